/*
 * Stand-in for Baidu's game SDK, which no registry serves; a game's real build links Baidu's jar
 * instead. Only the members the Baidu channel calls are here.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {
	public enum Domain {
		RELEASE, DEBUG
	}

	public enum Orientation {
		PORTRAIT, LANDSCAPE
	}

	int appId;
	String appKey;
	Domain domain;
	Orientation orientation;

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
