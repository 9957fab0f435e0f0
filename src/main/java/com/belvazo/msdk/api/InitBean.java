/*
 * Holds a game's app id, app key and orientation flag for a channel. The constructor sets them
 * once and the getters read them back.
 */
package com.belvazo.msdk.api;

/**
 * The game's settings for its channel.
 */
public class InitBean {
	private String appid;
	private String appkey;
	private int landScape;

	/**
	 * @param landScape 0 for portrait, anything else for landscape
	 */
	public InitBean(String appid, String appkey, int landScape) {
		this.appid = appid;
		this.appkey = appkey;
		this.landScape = landScape;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public int getLandScape() {
		return landScape;
	}
}
