/*
 * Stand-in for Baidu's game SDK, which no registry serves; a game's real build links Baidu's jar
 * instead. Only the members the Baidu channel calls are here. It answers at once, on the caller's
 * thread, for one account of its own; its billing answers unpaid.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.HashMap;
import java.util.UUID;

public class BDGameSDK {
	private static final String ACCOUNT_UID = "10001";
	private static final HashMap<String, Integer> nextCodes = new HashMap<String, Integer>();
	private static boolean paid;
	private static String loginUid;
	private static String loginAccessToken;
	/** Kept for the floating window's account switch. */
	public static IResponse<Void> changeAccountListener;
	/** Kept for an expired session. */
	public static IResponse<Void> sessionInvalidListener;
	/** The last order handed to pay. */
	public static PayOrderInfo lastOrder;
	/** The last of onResume and onPause. */
	public static String state;

	/**
	 * Makes the next call of init, login or pay answer this code, doing none of its work. A pay
	 * answered 0 this way still answers unpaid.
	 */
	public static void answerNext(String call, int code) {
		nextCodes.put(call, code);
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		Integer code = nextCodes.remove("init");
		if (code == null) {
			code = TextUtils.isEmpty(setting.appKey) ? -10 : 0;
		}
		response.onResponse(code, code == 0 ? "初始化成功" : "初始化失败", null);
	}

	public static void login(IResponse<Void> response) {
		Integer code = nextCodes.remove("login");
		if (code == null) {
			code = 0;
			if (loginUid == null) {
				loginUid = ACCOUNT_UID;
				loginAccessToken = UUID.randomUUID().toString();
			}
		}
		response.onResponse(code, code == 0 ? "登录成功" : "登录失败", null);
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return loginAccessToken;
	}

	public static void logout() {
		loginUid = null;
		loginAccessToken = null;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	/**
	 * Empty in this stub, so no floating window appears. Baidu's SDK shows its floating toolbar
	 * over the activity.
	 */
	public static void showFloatView(Activity activity) {
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		lastOrder = order;
		Integer code = nextCodes.remove("pay");
		if (code == null || code == 0 && !paid) {
			code = paid ? 0 : -31;
		}
		response.onResponse(code, code == 0 ? "支付成功" : "未支付", order);
	}

	public static void gameExit(Context context, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void onResume(Activity activity) {
		state = "resume";
	}

	public static void onPause(Activity activity) {
		state = "pause";
	}
}
