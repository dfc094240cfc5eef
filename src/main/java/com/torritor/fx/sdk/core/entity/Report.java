/*
 * Game events for reportedData, which forwards them together with the role and user id only while
 * a user is stored.
 */
package com.torritor.fx.sdk.core.entity;

public enum Report {
    SELECT_SERVER_PAGE, CREATE_ROLE_PAGE, CREATE_ROLE, ENTER_GAME, UPGRADE_LEVEL
}
