/*
 * Login result handed to LoginCallback on success: the sign-in authorize code together with the
 * game id, secret and channel read from the manifest. extInfo has only a getter.
 */
package com.torritor.fx.sdk.core.entity;

public class FxAuthInfo {
    private String authorizeCode;
    private String gameId;
    private String gameSecret;
    private String channel;
    private String extInfo;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
