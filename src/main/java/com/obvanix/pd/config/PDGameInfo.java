/*
 * Holder for a game role's details. The class has only setters, and toString is its one reader,
 * used for the log line in PDManager.updateUserInfo.
 */
package com.obvanix.pd.config;

/**
 * 游戏角色信息，由 ChannelAccessImpl 在进入游戏、升级、创建角色时传给 PDManager.updateUserInfo
 */
public class PDGameInfo {

	private String roleLevel;
	private String rolename;
	private String roleId;
	private String serverId;
	private String serverName;
	private String channelOid;
	/**
	 * vipLevel and balance default to 0 when unset; unset strings print as "null".
	 */
	private int vipLevel;
	private String gameUid;
	private int balance;
	private String partyName;

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setChannelOid(String channelOid) {
		this.channelOid = channelOid;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setGameUid(String gameUid) {
		this.gameUid = gameUid;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPushInfo(String pushInfo) {
	}

	public void setToken(String token) {
	}

	@Override
	public String toString() {
		// Example: with only roleId set to "r1", this gives "gameUid=null, roleId=r1,
		// rolename=null, …, vipLevel=0, balance=0, …".
		return "gameUid=" + gameUid + ", roleId=" + roleId + ", rolename=" + rolename + ", roleLevel=" + roleLevel
				+ ", serverId=" + serverId + ", serverName=" + serverName + ", vipLevel=" + vipLevel
				+ ", balance=" + balance + ", partyName=" + partyName + ", channelOid=" + channelOid;
	}
}
