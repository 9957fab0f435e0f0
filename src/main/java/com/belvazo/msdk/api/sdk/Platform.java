/*
 * Base for channel integrations. A subclass supplies init, login and payment against its channel's
 * SDK, and this class adds the order and role-info round trips to the SDK's server. The
 * constructor only stores its arguments and queues initPlatform on the main looper. pay first
 * creates an order on the server, then passes the server's moid and data to payPlatform.
 * loginSuccessCallBack turns the server's token answer into a Bundle. Logout, account and
 * lifecycle hooks do nothing here, so a channel overrides the ones it needs.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform layer a game calls; each channel extends it. Failures reach the game as code 203.
 */
public abstract class Platform {
	/**
	 * Set by the constructor and used by submitRoleInfo for its request. login, pay and the hooks
	 * take their own context argument instead.
	 */
	protected Context context;
	protected InitBean init;
	protected SQResultListener initListener;
	/** The current login listener. */
	protected SQResultListener listener;
	protected boolean uploadingData;
	/** Channel data sent with the next order. */
	protected String pdata;
	/** The last role info. */
	protected HashMap<String, String> userMap;

	public Platform(Context context, InitBean init, SQResultListener l) {
		this.context = context;
		this.init = init;
		this.initListener = l;
		// Posted so that the channel's init runs after its constructor and field initialisers.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initPlatform();
			}
		});
	}

	protected abstract void initPlatform();

	protected abstract void loginPlatform(SQResultListener loginListener);

	protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid,
			String dsname, String dext, String drid, String drname, int drlevel, float dmoney, int dradio,
			String moid, String data, SQResultListener payListener);

	/**
	 * l is stored before loginPlatform runs, so subclass code can still reach the latest login's
	 * listener after loginPlatform returns. The context argument is not used here.
	 */
	public void login(Context context, SQResultListener l) {
		listener = l;
		loginPlatform(l);
	}

	public void pay(final Context context, final String doid, final String productName, final String dcn,
			final String dsid, final String dsname, final String dext, final String drid, final String drname,
			final int drlevel, final float dmoney, final int dradio, final SQResultListener payListener) {
		// Every argument plus pdata becomes a form field. Numbers use their String.valueOf form,
		// so dmoney 6.0f is sent as "6.0" and drlevel 10 as "10". A null pdata is sent as an empty
		// field.
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("doid", doid);
		order.put("productname", productName);
		order.put("dcn", dcn);
		order.put("dsid", dsid);
		order.put("dsname", dsname);
		order.put("dext", dext);
		order.put("drid", drid);
		order.put("drname", drname);
		order.put("drlevel", String.valueOf(drlevel));
		order.put("dmoney", String.valueOf(dmoney));
		order.put("dradio", String.valueOf(dradio));
		order.put("pdata", pdata);
		// The request uses the context argument, not the stored field, and shows no progress
		// dialog.
		new MRequestManager(context).createOrderRequest(order, new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				String moid;
				String data;
				try {
					// The answer must be a JSON object holding both moid and data. A body that is
					// not JSON, or that lacks either key, fails the payment with 203, and
					// payPlatform is not called.
					JSONObject answer = new JSONObject(content);
					moid = answer.getString("moid");
					data = answer.getString("data");
				} catch (JSONException e) {
					payListener.onFailture(203, "下单失败");
					return;
				}
				// This runs on the main thread, because MRequestManager delivers its answers
				// there.
				payPlatform(context, doid, productName, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney,
						dradio, moid, data, payListener);
			}

			@Override
			public void onRequestError(String errorMsg) {
				BelvaZoCore.sendLog("下单失败: " + errorMsg);
				payListener.onFailture(203, "下单失败");
			}
		});
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		// The role info is sent without waiting for a result. infos is serialized by mapToJson
		// into the single field roleinfo, and both outcomes are only logged, so the caller is
		// never told.
		new MRequestManager(context).submitRoleRequest(mapToJson(infos), new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				BelvaZoCore.sendLog("角色信息已提交");
			}

			@Override
			public void onRequestError(String errorMsg) {
				BelvaZoCore.sendLog("角色信息提交失败: " + errorMsg);
			}
		});
	}

	public void logout(Context context, SQResultListener listener) {
	}

	public void changeAccount(Context context, SQResultListener listener) {
	}

	public void setSwitchAccountListener(SQResultListener listener) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * For example, {roleid=r1} becomes {"roleid":"r1"}.
	 */
	protected String mapToJson(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Hands each field of the server's answer to the token check to the listener as a string.
	 */
	protected void loginSuccessCallBack(String content, SQResultListener listener) {
		Bundle bundle = new Bundle();
		try {
			JSONObject answer = new JSONObject(content);
			// Each top-level key becomes a Bundle string, so {"uid":"10001","token":"t"} gives a
			// Bundle with uid and token. Any JSON error fails the whole login with 203.
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				String key = keys.next();
				bundle.putString(key, answer.getString(key));
			}
		} catch (JSONException e) {
			listener.onFailture(203, "登录失败");
			return;
		}
		// This is reached only after every key was copied, so the listener never sees a partly
		// filled Bundle and gets exactly one call.
		listener.onSuccess(bundle);
	}
}
