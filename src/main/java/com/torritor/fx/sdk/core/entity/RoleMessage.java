/*
 * Role snapshot sent with a Report through reportedData. Every field is written through a setter,
 * and only vipLevel can be read back. Unset fields keep Java defaults: 0 for numbers and null for
 * strings, BigDecimal and Date.
 */
package com.torritor.fx.sdk.core.entity;

import java.math.BigDecimal;
import java.util.Date;

public class RoleMessage {
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private int level;
    private String guild;
    /**
     * BigDecimal keeps decimal amounts exact, where double would round values such as 0.1.
     */
    private BigDecimal money;
    /**
     * long allows values past the int limit of 2147483647.
     */
    private long battlePower;
    /**
     * Exact decimal like money, and null until set.
     */
    private BigDecimal totalRecharge;
    private int vipLevel;
    private Date serverCreatedTime;
    private int turnLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setBattlePower(long battlePower) {
        this.battlePower = battlePower;
    }

    public void setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setServerCreatedTime(Date serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
    }

    public void setTurnLevel(int turnLevel) {
        this.turnLevel = turnLevel;
    }
}
