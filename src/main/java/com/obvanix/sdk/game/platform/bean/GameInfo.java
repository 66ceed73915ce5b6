/*
 * A mutable holder for role data that the game fills with chained setters. Each setter returns
 * this, so new GameInfo().setRoleId(a).setServerId(b) builds it in one expression. PlatformGame's
 * gameStarted reads it back through the getters. Unset String fields stay null, the two int fields
 * stay 0 and rolecreatetime stays null.
 */
package com.obvanix.sdk.game.platform.bean;

/**
 * Role information the game reports at game start; gameName carries the role name.
 */
public class GameInfo {

    private String roleId;
    private String gameUid;
    /**
     * The role level is held as text, not as a number.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String gameName;
    /**
     * balance and vipLevel are primitives, so a game that never sets them reports 0.
     */
    private int balance;
    private String partyName;
    private int vipLevel;
    /**
     * Boxed, so it can stay null when unset; any caller that unboxes it to long would then throw
     * NullPointerException.
     */
    private Long rolecreatetime;
    private String pushInfo;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Returning this is what lets the setters chain.
     */
    public GameInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getGameUid() {
        return gameUid;
    }

    public GameInfo setGameUid(String gameUid) {
        this.gameUid = gameUid;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public GameInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public GameInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public GameInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getGameName() {
        return gameName;
    }

    public GameInfo setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public int getBalance() {
        return balance;
    }

    public GameInfo setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public GameInfo setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public GameInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public Long getRolecreatetime() {
        return rolecreatetime;
    }

    public GameInfo setRolecreatetime(Long rolecreatetime) {
        this.rolecreatetime = rolecreatetime;
        return this;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public GameInfo setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        return this;
    }
}
