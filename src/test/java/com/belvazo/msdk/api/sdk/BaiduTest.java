/*
 * Robolectric tests that drive the Baidu channel end to end, against BDGameSDK from stubs and a
 * local HTTP server from SdkServerStandIn. Each test starts a fresh server, points msdk.server at
 * it and logs BDGameSDK out, because BDGameSDK keeps its account in static fields. Main-looper
 * work, such as the initPlatform that the constructor posts, runs only when a test idles the
 * shadow looper. Server answers come back from worker threads, so await polls and idles until a
 * result lands. Retry delays are checked with idleFor, which advances the looper clock instead of
 * sleeping.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.server.SdkServerStandIn;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduTest {
	private SdkServerStandIn server;
	private Activity activity;

	/**
	 * The fields are volatile so that await's polling loop sees values written by another thread.
	 */
	static class Result implements SQResultListener {
		volatile Bundle bundle;
		volatile Integer code;
		volatile String msg;

		public void onSuccess(Bundle b) {
			bundle = b;
		}

		public void onFailture(int c, String m) {
			code = c;
			msg = m;
		}

		/**
		 * True once either callback has fired. A success that passed a null Bundle would not
		 * count.
		 */
		boolean done() {
			return bundle != null || code != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The property must name this test's server before any request, and logout clears the
		// account left by an earlier test.
		server = new SdkServerStandIn();
		System.setProperty("msdk.server", server.address());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BDGameSDK.logout();
	}

	@After
	public void tearDown() throws Exception {
		// paid is static in BDGameSDK, so it is reset here; otherwise a paid test would leak into
		// the next one.
		setPaid(false);
		server.stop();
		System.clearProperty("msdk.server");
	}

	/** Billing answers unpaid; only a test sets it to paid. */
	private static void setPaid(boolean paid) throws Exception {
		// Reflection is used because paid is private and has no setter. The receiver is null
		// because the field is static.
		Field field = BDGameSDK.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
	}

	private Baidu start(String appkey, Result initResult) {
		// Uses app id "1234" and orientation 0. idle runs the initPlatform that the Platform
		// constructor posted, so initResult is filled by the time start returns.
		Baidu baidu = new Baidu(activity, new InitBean("1234", appkey, 0), initResult);
		shadowOf(Looper.getMainLooper()).idle();
		return baidu;
	}

	private static void await(Result result) throws InterruptedException {
		// Waits at most 500 × 10 ms = 5 s, idling the main looper each round so that callbacks
		// posted from MRequestManager's worker thread run. On timeout it returns silently, and the
		// asserts that follow fail.
		for (int i = 0; i < 500 && !result.done(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Result login(Baidu baidu) throws InterruptedException {
		Result result = new Result();
		baidu.login(activity, result);
		await(result);
		// login asserts success, so callers may use result.bundle directly.
		assertNotNull(result.bundle);
		return result;
	}

	@Test
	public void initReportsSuccessOrItsFailure() {
		Result good = new Result();
		// Covers three cases in order: a good key succeeds, an empty key makes BDGameSDK answer
		// -10, and a queued -1 fails. The test expects a distinct message for -10 and for other
		// codes.
		start("key", good);
		assertNotNull(good.bundle);

		Result noKey = new Result();
		start("", noKey);
		assertEquals("百度初始化失败", noKey.msg);
		assertEquals(Integer.valueOf(203), noKey.code);

		// answerNext applies to one call only, so only the third start sees -1.
		BDGameSDK.answerNext("init", -1);
		Result other = new Result();
		start("key", other);
		assertEquals("默认初始化失败", other.msg);
	}

	@Test
	public void loginVerifiesTheBaiduAccountWithTheServer() throws Exception {
		Result result = login(start("key", new Result()));
		// The server takes uid from the puid inside pdata. Equality with BDGameSDK's uid therefore
		// shows that the channel put the logged-in uid into pdata.
		assertEquals(BDGameSDK.getLoginUid(), result.bundle.getString("uid"));
		assertNotNull(result.bundle.getString("token"));
	}

	@Test
	public void loginFailsWhenTheTokenCheckFails() throws Exception {
		Baidu baidu = start("key", new Result());
		BDGameSDK.answerNext("login", 0); // answered without an account: the server refuses the empty token
		Result refused = new Result();
		baidu.login(activity, refused);
		await(refused);
		assertEquals(Integer.valueOf(203), refused.code);
		assertEquals("登录验证失败", refused.msg);

		// With msdk.server cleared, send throws at once. A request that reaches no server must
		// report the same message as a refused token.
		System.clearProperty("msdk.server");
		Result noServer = new Result();
		baidu.login(activity, noServer);
		await(noServer);
		assertEquals("登录验证失败", noServer.msg);
	}

	@Test
	public void loginRetriesAfterOneSecondThenReportsAFailure() throws Exception {
		Baidu baidu = start("key", new Result());
		// The queued code covers one login only. The first attempt fails, no account exists yet,
		// and one simulated second later a retry succeeds.
		BDGameSDK.answerNext("login", -20);
		Result result = new Result();
		baidu.login(activity, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BDGameSDK.getLoginUid());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		await(result);
		assertEquals(BDGameSDK.getLoginUid(), result.bundle.getString("uid"));

		BDGameSDK.answerNext("login", -20);
		Result failed = new Result();
		baidu.login(activity, failed);
		// A second code is queued before the retry fires, so the retry fails as well and the
		// failure message is expected.
		BDGameSDK.answerNext("login", -20);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("登录失败", failed.msg);
	}

	@Test
	public void loginAfterFailedInitInitsAgain() throws Exception {
		// Init fails at start, and the next -1 makes the re-init on login fail too. The login
		// after that expects init to be retried successfully and then to log in.
		BDGameSDK.answerNext("init", -1);
		Result initResult = new Result();
		Baidu baidu = start("key", initResult);
		assertEquals(Integer.valueOf(203), initResult.code);
		BDGameSDK.answerNext("init", -1);
		Result failed = new Result();
		baidu.login(activity, failed);
		assertEquals("初始化失败", failed.msg);
		Result result = login(baidu);
		assertEquals(BDGameSDK.getLoginUid(), result.bundle.getString("uid"));
	}

	private Result pay(Baidu baidu) throws InterruptedException {
		Result result = new Result();
		// dmoney 6.0f with ratio 10, so the order check below expects 6.0 × 100 = 600 cents.
		baidu.pay(activity, "order1", "礼包", "1", "s1", "一区", "", "r1", "角色", 10, 6.0f, 10, result);
		await(result);
		return result;
	}

	@Test
	public void payOrdersWithTheServerThenPaysWithBaidu() throws Exception {
		Baidu baidu = start("key", new Result());
		login(baidu);
		// The first pay fails because BDGameSDK's billing answers -31 until setPaid(true).
		assertEquals(Integer.valueOf(203), pay(baidu).code);

		setPaid(true);
		assertNotNull(pay(baidu).bundle);
		PayOrderInfo order = BDGameSDK.lastOrder;
		// The Baidu order must carry the server's moid. Its product name must be the server's
		// gamebiname 元宝, not the game's product name 礼包.
		assertEquals(server.lastOrderId, order.getCooperatorOrderSerial());
		assertEquals("元宝", order.getProductName());
		assertEquals(10, order.getRatio());
		assertEquals(600, order.getTotalPriceCent());
		assertEquals(BDGameSDK.getLoginUid(), order.getCpUid());

		// Without gamebiname in the order data, the test expects payment to fail with this exact
		// message.
		server.gamebiname = null;
		assertEquals("充值失败, 0x00000000", pay(baidu).msg);
	}

	@Test
	public void logoutExitsTheGame() {
		Baidu baidu = start("key", new Result());
		Result result = new Result();
		baidu.logout(activity, result);
		// Expects logout to answer synchronously through BDGameSDK.gameExit, with no idling.
		assertNotNull(result.bundle);
	}

	@Test
	public void changeAccountLogsInAgain() throws Exception {
		Baidu baidu = start("key", new Result());
		login(baidu);
		String token = BDGameSDK.getLoginAccessToken();
		Result result = new Result();
		baidu.changeAccount(activity, result);
		await(result);
		// BDGameSDK mints a new token only when no account is logged in, so a changed token shows
		// that changeAccount logged out before logging in again.
		assertNotEquals(token, BDGameSDK.getLoginAccessToken());
		assertEquals(BDGameSDK.getLoginUid(), result.bundle.getString("uid"));
	}

	@Test
	public void floatingWindowSwitchReachesTheSwitchListener() throws Exception {
		Baidu baidu = start("key", new Result());
		login(baidu);
		Result switched = new Result();
		baidu.setSwitchAccountListener(switched);
		// Fires the listener that the channel registered through
		// setSuspendWindowChangeAccountListener. If it was never registered, this line throws a
		// NullPointerException.
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		await(switched);
		assertEquals(BDGameSDK.getLoginUid(), switched.bundle.getString("uid"));
	}

	@Test
	public void expiredSessionLogsInAgainAfterOneSecond() throws Exception {
		Baidu baidu = start("key", new Result());
		login(baidu);
		Result switched = new Result();
		baidu.setSwitchAccountListener(switched);
		BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
		// A plain idle must not log in yet. The re-login is expected only after the looper clock
		// advances one second.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(switched.bundle);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		await(switched);
		assertEquals(BDGameSDK.getLoginUid(), switched.bundle.getString("uid"));
	}

	@Test
	public void roleInfoReachesTheServer() throws Exception {
		Baidu baidu = start("key", new Result());
		HashMap<String, String> role = new HashMap<String, String>();
		role.put("roleid", "r1");
		baidu.submitRoleInfo(role);
		// No looper idling is needed because submitRoleInfo only logs its outcome. The test polls
		// the server's field directly, for up to 5 s.
		for (int i = 0; i < 500 && server.lastRoleInfo == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("r1", new JSONObject(server.lastRoleInfo).getString("roleid"));
	}

	@Test
	public void lifecycleReachesSdkAdPageAndAnalytics() {
		Baidu baidu = start("key", new Result());
		baidu.onResume();
		// onStop and onDestroy are checked only on ActivityAdPage, because BDGameSDK and
		// ActivityAnalytics record only resume and pause.
		assertEquals("resume", BDGameSDK.state);
		assertEquals("resume", ActivityAdPage.state);
		assertEquals("resume", ActivityAnalytics.state);
		baidu.onPause();
		assertEquals("pause", BDGameSDK.state);
		assertEquals("pause", ActivityAdPage.state);
		assertEquals("pause", ActivityAnalytics.state);
		baidu.onStop();
		assertEquals("stop", ActivityAdPage.state);
		baidu.onDestroy();
		assertEquals("destroy", ActivityAdPage.state);
	}
}
