/*
 * Carries one role's reported details as an immutable value: the constructor sets every field
 * once, the getters hand them back unchanged, and toString joins most of them into a single line.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * Role information the game reports at game start. gameName carries the role name.
 */
public class ChannelGameInfo {

    private final String channelOid;
    private final String token;
    private final String gameUid;
    private final String roleId;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private final String gameName;
    private final String partyName;
    private final String pushInfo;
    /**
     * Balance and VIP level are primitives, so they can never be null; every other field may be.
     */
    private final int balance;
    private final int vipLevel;
    /**
     * A boxed Long, so it can be null, and toString then prints the word null for it.
     */
    private final Long rolecreatetime;

    /**
     * Copies each argument straight into its field with no checks, so empty or null values pass
     * through to the getters as given.
     */
    public ChannelGameInfo(String channelOid, String token, String gameUid, String roleId, String roleLevel,
                           String serverId, String serverName, String gameName, String partyName, String pushInfo,
                           int balance, int vipLevel, Long rolecreatetime, String exinfo1, String exinfo2) {
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameName = gameName;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.rolecreatetime = rolecreatetime;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public String getToken() {
        return token;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public int getBalance() {
        return balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    @Override
    public String toString() {
        // Omits channelOid, token and pushInfo from the text; null strings appear as null through
        // string concatenation.
        return "ChannelGameInfo{gameUid=" + gameUid + ", roleId=" + roleId + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", gameName=" + gameName
                + ", partyName=" + partyName + ", balance=" + balance + ", vipLevel=" + vipLevel
                + ", rolecreatetime=" + rolecreatetime + "}";
    }
}
