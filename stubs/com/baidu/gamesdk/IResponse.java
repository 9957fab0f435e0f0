/*
 * Stand-in for Baidu's game SDK, which no registry serves; a game's real build links Baidu's jar
 * instead. Only the members the Baidu channel calls are here.
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
