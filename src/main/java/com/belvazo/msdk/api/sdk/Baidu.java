/*
 * Connects the Baidu game SDK to the Platform base class. It starts the SDK on the UI thread, logs
 * the user in with a retry when automatic login fails, and has the game server check the Baidu
 * token. It also builds payment orders from server data, handles exit and account switching, and
 * passes activity lifecycle events to the SDK. initBaiduSuccess decides whether login can start at
 * once or must first start the SDK. bdUid, set on each successful login, is read later by pay and
 * payPlatform, so login has to come before payment. Fields such as listener, initListener,
 * uploadingData, pdata and userMap are inherited from Platform.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONObject;

public class Baidu extends Platform {
	/**
	 * Set true only when BDGameSDK.init reports code 0, either in init() or in the fallback inside
	 * loginPlatform; loginPlatform reads it to choose between logging in directly and starting the
	 * SDK first.
	 */
	private boolean initBaiduSuccess = false;
	private ActivityAdPage mActivityAdPage = null; // AD
	private ActivityAnalytics mActivityAnalytics = null;// Analytics
	/**
	 * Uid from the latest successful Baidu login; it is null until one succeeds, and pay puts it
	 * in pdata as puid while payPlatform puts it in the order as cpUid.
	 */
	private String bdUid;
	public Baidu(Context _context, InitBean _init, SQResultListener l) {
		super(_context, _init, l);
	}
	@Override
	protected void initPlatform() {
		init();
	}
	private void init() {
		BelvaZoCore.sendLog("调用百度初始化");
		/*
		 * ****************** 以下是活动页面的代码************************
		 */
		((Activity) context).runOnUiThread(new Runnable() { // 必须放在主线程中做初始化
			// The ad page and analytics objects are created before the SDK is started. An app id
			// that is not an integer makes parseInt throw, the catch below only prints the trace,
			// and initListener gets no callback.
			public void run() {
				try {
					// ****活动统计
					// ****活动页面
					mActivityAnalytics = new ActivityAnalytics(
							(Activity) context);
					mActivityAdPage = new ActivityAdPage(
							(Activity) context,
							new ActivityAdPage.Listener() {
								// 点击活动页面的关闭按钮后的回调
								public void onClose() {
									BelvaZoCore.sendLog("继续游戏");
								}
							});

					/**
					 * 调用初始化方法。
					 */
					BDGameSDKSetting mBDGameSDKSetting=new BDGameSDKSetting();
					// 设置您的AppID
					mBDGameSDKSetting.setAppID(Integer.parseInt(init.getAppid()));
					// 设置您的AppKey
					mBDGameSDKSetting.setAppKey(init.getAppkey());
					// 设置Domain,RELEASE表示是正式环境，DEBUG表示是测试环境
					mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
					// 设置屏幕方向，landScape为0时竖屏，否则横屏
					mBDGameSDKSetting.setOrientation(init.getLandScape()==0?BDGameSDKSetting.Orientation.PORTRAIT:BDGameSDKSetting.Orientation.LANDSCAPE);
					BDGameSDK.init((Activity) context,mBDGameSDKSetting, new IResponse<Void>(){

						@Override
						public void onResponse(int resultCode, String resultDesc,
								Void extraData) {

							// Only code 0 counts as success; -10 and every other code reach
							// initListener as failure 203 and differ only in the logged text. The
							// default branch sits before case 0, which does not change matching.
							switch (resultCode) {
							case -10:
								BelvaZoCore.sendLog("启动失败!");
							if(initListener!=null) {
								initListener.onFailture(
										203, "百度初始化失败");
							}
							break;
							default:
								BelvaZoCore.sendLog("默认初始化失败");
							if(initListener!=null) {
								initListener.onFailture(
										203, "默认初始化失败");
							}
							break;

							case 0:
								// 初始化成功
								initBaiduSuccess = true;
								if(initListener!=null) {
									initListener.onSuccess(new Bundle());
								}
								// 获取公告
								BDGameSDK.getAnnouncementInfo((Activity) context);
								// The account-switch listener is registered only after the SDK
								// reports a successful start.
								setSuspendWindowChangeAccountListener();
								BelvaZoCore.sendLog("百度初始化完成");
								break;
							}
						
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Handles account switches made from the SDK's floating window. Codes -21 and -20 retry
	 * through logintoBaidu with the current listener field. Code 0 reads the new token and uid and
	 * verifies them with the server on behalf of switchAccountListener. Other codes are only
	 * logged.
	 */
	private void setSuspendWindowChangeAccountListener() {
		// 设置悬浮窗切换帐号回调监听器
		BDGameSDK
				.setSuspendWindowChangeAccountListener(new IResponse<Void>(){
					@Override
                    public void onResponse(int resultCode, String resultDesc,
                            Void extraData) {
                            BelvaZoCore.sendLog("个人中心切换账号");
                        switch(resultCode){
                        case -21:// 返回自动登録失败，需要用户手动登录
                        	BelvaZoCore.sendLog(resultDesc);
							logintoBaidu(listener);
                        break;

                        case -20:// 登录失败
                        	BelvaZoCore.sendLog(resultDesc);
							logintoBaidu(listener);
                        break;

                        case 0:// 登录成功
                            String ptoken=BDGameSDK.getLoginAccessToken();
                            bdUid = BDGameSDK.getLoginUid();

                            // 在此处添加CP的相应逻辑
                        	listener = switchAccountListener;
							loginServer(switchAccountListener,bdUid,ptoken);

                        break;
                        default:
                        	BelvaZoCore.sendLog(resultDesc);
                        break;
                        }
                    }
			
				});
	}
	/**
	 * Registered after each successful login. When the session expires (code 0), login runs again
	 * and reports to switchAccountListener; other codes are only logged.
	 */
	private void setSessionInvalidListener() {
        // 设置session登录过期回调监听器
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>(){

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				BelvaZoCore.sendLog("会话失效监听：resultCode"+resultCode+" resultDesc="+resultDesc);
				if(resultCode==0){
					BelvaZoCore.sendLog("会话失效，请重新登录");
					// session过期后重新调用登录接口
					logintoBaidu(switchAccountListener);
				}
				
			}
        	
        });
	}
	@Override
	protected void loginPlatform(final SQResultListener loginListener) {
		BelvaZoCore.sendLog("百度登录");
		BelvaZoCore.sendLog("initBaiduSuccess="+initBaiduSuccess);
		// A null listener makes the whole call do nothing.
		if(null!=loginListener){
			uploadingData = false;
			if(initBaiduSuccess){
				// Codes -21 and -20 pass to logintoBaidu with the same listener. Code 0 registers
				// the session listener and then does the server check.
				BDGameSDK.login(new IResponse<Void>(){

					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						uploadingData = false;
						switch (resultCode) {
						case -21:// 返回自动登録失败，需要用户手动登录
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							logintoBaidu(loginListener);
							break;
							
						case -20:// 登录失败
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							logintoBaidu(loginListener);
							break;
							
						case 0:// 登录成功
							//获取登录成功后的 session
							setSessionInvalidListener();
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							String ptoken=BDGameSDK.getLoginAccessToken();
							bdUid = BDGameSDK.getLoginUid();
	
							// 在此处添加CP的相应逻辑
							loginServer(loginListener,bdUid,ptoken);
	
							break;
						}					
					}
				});	
			}else{
				BelvaZoCore.sendLog("百度在登录中初始化");
				BDGameSDKSetting mBDGameSDKSetting=new BDGameSDKSetting();
				// 设置您的AppID
				mBDGameSDKSetting.setAppID(Integer.parseInt(init.getAppid()));
				// 设置您的AppKey
				mBDGameSDKSetting.setAppKey(init.getAppkey());
				// 设置Domain,RELEASE表示是正式环境，DEBUG表示是测试环境
				mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
				// 设置屏幕方向，landScape为0时竖屏，否则横屏
				mBDGameSDKSetting.setOrientation(init.getLandScape()==0?BDGameSDKSetting.Orientation.PORTRAIT:BDGameSDKSetting.Orientation.LANDSCAPE);
				// The settings match those in init(), so a login that arrives before init
				// succeeded can start the SDK itself.
				BDGameSDK.init((Activity) context,mBDGameSDKSetting, new IResponse<Void>(){

					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {

						// Any code other than 0 reaches the login caller as failure 203.
						switch (resultCode) {
						case -10:
						default:
							BelvaZoCore.sendLog("启动失败!");
							if(loginListener!=null) {
								loginListener.onFailture(
										203,"初始化失败");
							}
						break;

						case 0:
							// 初始化成功后继续登录
							BelvaZoCore.sendLog("百度 在登录中 初始化成功");
		                    initBaiduSuccess = true;
							
		                    // 获取公告
		                    BDGameSDK.getAnnouncementInfo((Activity) context);
		                    setSuspendWindowChangeAccountListener();
		                    // Recursion stops after one step, because initBaiduSuccess was just
		                    // set and the call now takes the direct-login branch. It passes the
		                    // inherited listener field, not loginListener, so the result goes to
		                    // whatever that field holds.
		                    loginPlatform(listener);

						break;
						}
					
					}
				});
			}
		}
	}
	
	/**
	 * 真实登录方法
	 * @param loginListene
	 */
	private void logintoBaidu(final SQResultListener loginListene) {
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one. Code -21 schedules this again after 1000 ms; -20 reaches loginListene as failure 203.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				BDGameSDK.login(new IResponse<Void>(){

					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						uploadingData = false;
						switch (resultCode) {
						case -21:// 返回自动登録失败，需要用户手动登录
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							logintoBaidu(loginListene);
							break;
							
						case -20:// 登录失败
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							loginListene.onFailture(203,"登录失败");
							break;
							
						// Same as the success branch in loginPlatform: register the session
						// listener, read the token and uid, then verify them with the server.
						case 0:// 登录成功
							//获取登录成功后的 session
							setSessionInvalidListener();
							BelvaZoCore.sendLog("调用登录接口:"+resultDesc+"，开始处理逻辑");
							String ptoken=BDGameSDK.getLoginAccessToken();
							bdUid = BDGameSDK.getLoginUid();

							// 在此处添加CP的相应逻辑
							loginServer(loginListene,bdUid,ptoken);

							break;
						}					
					}
				});		
			}
		}, 1000);
	}

	/**
	 * 服务端验证登录信息方法
	 * @param listener
	 * @param puid
	 * @param ptoken
	 */
	public void loginServer(final SQResultListener listener,String puid,String ptoken) {
		// The Baidu floating view is shown as soon as verification starts, before the server has
		// answered.
		BDGameSDK.showFloatView((Activity) context);
		HashMap<String, String> loginMap=new HashMap<String, String>();
		// The fields are put in a map and turned into JSON by the inherited mapToJson. That JSON
		// is sent together with the Baidu token.
		loginMap.put("puid", puid);
		loginMap.put("ptype", "baidu");
		loginMap.put("pversion", "3.7.4");
		String loginPdata=mapToJson(loginMap);
		MRequestManager mRequestManager=new MRequestManager(context);
		// On success the response body goes to the inherited loginSuccessCallBack with this
		// listener; on a request error the listener gets failure 203. Both paths clear
		// uploadingData first.
		mRequestManager.verifyTokenRequst(loginPdata,ptoken, new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				uploadingData = false;
				loginSuccessCallBack(content,listener);
			}

			@Override
			public void onRequestError(String errorMsg) {
				uploadingData = false;
				listener.onFailture(203,"登录验证失败");
			}
		}, true);
	}

	@Override
	public void login(Context context, SQResultListener loginListener) {
		// The base login runs first; this override only adds a log line after it.
		super.login(context, loginListener);
		BelvaZoCore.sendLog("sq登录");
	}

	@Override
	public void pay(Context _context, final String doid, final String productName,
			final String dcn, final String dsid, final String dsname,final String dext, final String drid, final String drname, final int drlevel,
			final float dmoney,final  int dradio,final SQResultListener payListener) {
		System.out.println("come pay");
		// pdata is set before super.pay, so it holds this user's puid and product name whenever
		// the base class reads it.
		HashMap<String, String> payMap=new HashMap<String, String>();
		payMap.put("puid", bdUid);
		payMap.put("productname", productName);
		super.pdata=mapToJson(payMap);
		super.pay(_context,doid, productName, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, payListener);
		System.out.println("come super");
	}

	@Override
	protected void payPlatform(Context _context, String doid,final String dpt, String dcn,
			String dsid, String dsname, String dext, final String drid,
			String drname, final int drlevel, float dmoney, final int dradio,
			String moid, final String data, final SQResultListener payListener) {
		
		try {
			// 创建订单信息对象
			JSONObject jsonObj_data = new JSONObject(data);
			// data must be JSON holding gamebiname and exchangeratio. If either is missing, a
			// JSONException is thrown, and the catch below reports failure 203.
			String gamebiname=jsonObj_data.getString("gamebiname");
			// These two values come from the data passed in, not from the caller's product fields.
			// The order shows gamebiname as its product name and uses exchangeratio as its ratio.
			int exchangeratio=jsonObj_data.getInt("exchangeratio");
			// Turns the amount into cents and truncates it with the int cast. For example, 6.0
			// becomes 600, and 12.345 becomes 1234.5 and then 1234.
			float money=dmoney*100;
			int total_fee = (int) money;
			String totalAmount = String.valueOf(total_fee);
			if (TextUtils.isEmpty(totalAmount))
				totalAmount = "0";// 充值金额 以分为单位的long类型
			
			PayOrderInfo payOrderInfo = new PayOrderInfo();
			// moid is used as the cooperator order serial, which ties the Baidu order to the order
			// the base class passed in.
			payOrderInfo.setCooperatorOrderSerial(moid);
			payOrderInfo.setProductName(gamebiname);
			long totalPriceCent=Long.parseLong(totalAmount);   
			payOrderInfo.setTotalPriceCent(totalPriceCent);
			payOrderInfo.setRatio(exchangeratio);
			payOrderInfo.setExtInfo("");
			payOrderInfo.setCpUid(bdUid);
			if (payOrderInfo != null) {
				BDGameSDK.pay(payOrderInfo,null, new IResponse<PayOrderInfo>(){

					@Override
					public void onResponse(int resultCode, String resultDesc,
							PayOrderInfo extraData) {
						String resultStr = "";
						// Only code 0 reports success. Codes -30 (cancel), -31 (failure) and -32
						// (submitted with unknown result) all report failure 203 with the SDK's
						// resultDesc. Any other code is only logged, and as an empty string.
						switch (resultCode) {
						case -32:
								// 订单已提交，但支付结果未知
								resultStr = "订单已经提交，支付结果未知";
								payListener.onFailture(203,resultDesc);
								break;
						case -31:
							resultStr = "支付失败：" + resultDesc;
							payListener.onFailture(203,resultDesc);
							break;
						
						case -30:
							resultStr = "取消支付";
							payListener.onFailture(203,resultDesc);
							break;
					
						case 0:
							resultStr = "支付成功:" + resultDesc;
							payListener.onSuccess(new Bundle());
							break;
						
						}
						BelvaZoCore.sendLog(resultStr);
					}
				});
			}
		} catch (Exception e) {
			uploadingData = false;
			payListener.onFailture(203,"充值失败"+", 0x"
					+ "00000000");
			e.printStackTrace();
		}
	}

	@Override
	public void logout(final Context context,final SQResultListener listener) {
		// The listener gets success only when Baidu's exit callback fires; failure 203 is reported
		// only if gameExit throws right away.
		super.logout(context, listener);
		try {
			BDGameSDK.gameExit(context, new OnGameExitListener() {
				public void onGameExit() {
						BelvaZoCore.sendLog("百度退出游戏");
							listener.onSuccess(new Bundle());
					}
				});
		} catch (Exception e1) {
			e1.printStackTrace();
			listener.onFailture(203,"退出游戏失败");
		}
	}
	/**
	 * Kept here as well as in the base class. It is read by the floating-window switch (code 0)
	 * and by the new login after the session expires.
	 */
	public SQResultListener switchAccountListener;
    @Override
    public void setSwitchAccountListener(SQResultListener listener) {
             super.setSwitchAccountListener(listener);
			 switchAccountListener = listener;
    }
    @Override
    public void onResume() {
    	super.onResume();
		// Checked for null because both objects are created later on the UI thread in init(), and
		// stay null if that block throws before reaching them.
		if (mActivityAnalytics != null) {
			mActivityAnalytics.onResume();
		}
        
		if (mActivityAdPage != null) {
			mActivityAdPage.onResume();
		}
    	BDGameSDK.onResume((Activity)context); 
		
		
    }
    @Override
    public void onPause() {
    	super.onPause();
		if (mActivityAnalytics != null) {
			mActivityAnalytics.onPause();
		}
		if (mActivityAdPage != null) {
			mActivityAdPage.onPause();
		}
		BDGameSDK.onPause((Activity)context);
    }
    @Override
    public void onStop() {
    	super.onStop();
		// Only the ad page receives stop and destroy events; analytics and BDGameSDK get only
		// resume and pause.
		if (mActivityAdPage != null) {
			mActivityAdPage.onStop();
		}
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
		if (mActivityAdPage != null) {
			mActivityAdPage.onDestroy();
		}
    }
    @Override
    public void changeAccount(Context context,SQResultListener listener) {
    	super.changeAccount(context, listener);
    	// The Baidu session is ended before login runs again with the caller's listener, so the
    	// user is asked for an account again.
    	BDGameSDK.logout();
    	login(context, listener);
    	
    }

	@Override
	public void submitRoleInfo(HashMap<String, String> infos) {
		super.submitRoleInfo(infos);
		// After the base call, the role info is kept in the inherited userMap.
		userMap=infos;
	}

}
