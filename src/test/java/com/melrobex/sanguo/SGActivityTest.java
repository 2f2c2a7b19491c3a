/*
 * Robolectric tests of SGActivity, driven through its static Lua-facing methods. They assert what
 * reaches the logging Lua bridge and SDK stubs, plus toasts and dialogs. resetStatics clears the
 * static Lua handles before each test. start builds the activity and drains the looper, idle
 * advances the looper clock, lua and logs join logged lines, and network swaps the active network
 * and broadcasts the change. answerLogin fills and clicks the stub's login dialog.
 */
package com.melrobex.sanguo;

import static android.content.DialogInterface.*;
import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.EditText;

import com.melrobex.entity.GameInfo;
import com.melrobex.util.NetListener;
import com.melrobex.util.NetListener.NetState;
import com.ssy185.sdk.*;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class SGActivityTest {
	/**
	 * The tests expect this toast exactly 3.5 s after the network is lost.
	 */
	private static final String NET_ERROR = "网络异常，请注意检查！";
	/**
	 * %d is the configType. configId 9 and needGold 60 show up as productId "9" and, for type 3,
	 * the name "60钻石".
	 */
	private static final String PRODUCT = "{\"configId\":9,\"configType\":%d,\"needGold\":60,\"needRMB\":6,\"describe\":\"d\"}";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SGActivity> controller;

	@Before
	public void resetStatics() throws Exception {
		// The handles are static, so they would otherwise carry a handle from one test into the
		// next. Writing -1 keeps an old handle from being called or released here.
		for (String name : new String[] {"initedCallBack", "payCallBack", "loginCallBack", "logoutCallBack"}) {
			Field field = SGActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, -1);
		}
	}

	private SGActivity start() {
		// setup runs create through visible, and idle(0) then runs whatever those steps posted.
		controller = Robolectric.buildActivity(SGActivity.class).setup();
		idle(0);
		return controller.get();
	}

	private static void idle(long ms) {
		// The main looper is paused. idleFor moves its clock forward by ms and runs every task due
		// by then, so idle(0) runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String lua() {
		// The bridge stub logs one line per call, such as call 7 "..." followed by release 7.
		return logs(Cocos2dxLuaJavaBridge.TAG);
	}

	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (LogItem log : ShadowLog.getLogsForTag(tag)) {
			text.append(log.msg).append('\n');
		}
		return text.toString();
	}

	private void network(NetworkInfo info) {
		// The shadow changes what getActiveNetworkInfo returns, with null meaning no network. The
		// broadcast then reaches every registered receiver.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		idle(0);
	}

	private static NetworkInfo connected(int type) {
		// A connected network of the given type, with subtype 0 and marked available.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static void answerLogin(int button) {
		// In the stub dialog, positive reports login code 4, neutral reports a switch of account,
		// and negative reports failure code 5.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("player1");
		dialog.getButton(button).performClick();
		idle(0);
	}

	private void startLoggedIn() {
		start();
		SGActivity.userLogin(2, false);
		answerLogin(BUTTON_POSITIVE);
		// Logs are cleared so the test sees only the calls that follow login.
		ShadowLog.reset();
	}

	@Test
	public void startsApplicationAndActivity() {
		SGActivity activity = start();
		assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
		assertEquals("185SY", GameInfo.getInstance().getGameChannel());
		// A non-zero result of the AND means the keep-screen-on flag is set.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(CONNECTIVITY_ACTION)));
	}

	@Test
	public void sdkInitFollowsNetwork() {
		controller = Robolectric.buildActivity(SGActivity.class).create();
		SGActivity.sdkInitedCall(1);
		controller.start().resume();
		idle(0);
		// The init result reaches handle 1 with an empty string, and the handle is then released,
		// so each handle is called once.
		assertEquals("call 1 \"\"\nrelease 1\n", lua());
		network(null);
		// Up to 3499 ms after the loss no toast exists, and one more millisecond brings it.
		idle(3499);
		assertNull(ShadowToast.getTextOfLatestToast());
		idle(1);
		assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
		// Already initialised: no init again without network, so login still starts.
		SGActivity.userLogin(2, false);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void initRules() {
		// Network down at start: a login asked for before init starts once init succeeds.
		controller = Robolectric.buildActivity(SGActivity.class).create();
		// With no network at start, init fails and the login request waits.
		network(null);
		SGActivity.userLogin(2, false);
		controller.start().resume();
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Wi-Fi returning lets init succeed, and the waiting login dialog then opens.
		network(connected(TYPE_WIFI));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Back before 3.5 s, also after init succeeded: no toast, and init is not repeated.
		SGActivity.sdkInitedCall(4);
		network(null);
		network(connected(TYPE_WIFI));
		idle(4000);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Handle 4 is neither called nor released, because init had already succeeded.
		assertEquals("", lua());
	}

	@Test
	public void getGameInfoReportsDeviceAndPackage() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		// The Android ID is set before onCreate is run again, so GameInfo is filled anew with
		// "a1b2".
		app.onCreate();
		start();
		SGActivity.getGameInfo(7);
		assertEquals("call 7 \"{\"channel\":\"185SY\",\"macAddr\":\"02:00:00:00:00:00\",\"androidId\":\"a1b2\",\"model\":\"robolectric\","
				+ "\"versionName\":\"1.0\",\"versionCode\":\"1\"}\"\nrelease 7\n", lua());
	}

	@Test
	public void userLoginReportsUserAndToken() {
		start();
		SGActivity.userLogin(2, false);
		answerLogin(BUTTON_POSITIVE);
		// The value is the account and the token joined by ";", and the token is a 36-character
		// UUID.
		assertTrue(lua().matches("call 2 \"player1;[-0-9a-f]{36}\"\nrelease 2\n"));
	}

	@Test
	public void loginRules() {
		// A failed login keeps the handle; the SDK's switch of account reports to it.
		SGActivity activity = start();
		SGActivity.userLogin(2, false);
		answerLogin(BUTTON_NEGATIVE);
		assertEquals("游戏登录失败", ShadowToast.getTextOfLatestToast());
		// A failed login calls nothing in Lua, so handle 2 stays open.
		assertEquals("", lua());
		// Calling login on the activity directly lets the neutral button's switch of account
		// report to the kept handle 2.
		activity.login(false);
		answerLogin(BUTTON_NEUTRAL);
		assertTrue(lua().startsWith("call 2 \"player1;"));
		// Changing account logs out first, then logs in again.
		SGActivity.setLogoutCallback(3);
		SGActivity.userLogin(4, true);
		answerLogin(BUTTON_POSITIVE);
		// With true, logout handle 3 is called and released before login handle 4 receives the
		// account.
		assertTrue(lua().matches("(?s).*call 3 \"\"\nrelease 3\ncall 4 \"player1;.*"));
	}

	@Test
	public void userLogoutCallsLogoutHandle() {
		startLoggedIn();
		SGActivity.setLogoutCallback(3);
		SGActivity.userLogout();
		idle(0);
		assertEquals("call 3 \"\"\nrelease 3\n", lua());
	}

	@Test
	public void userRechargePaysWithRoleData() throws Exception {
		startLoggedIn();
		SGActivity.setPayCallback(4);
		// Type 3 names the product from needGold as "60钻石". coinNum 100 and roleLevel 10 come from
		// the arguments, and the extension is digits only.
		SGActivity.userRecharge(String.format(PRODUCT, 3), "Liu Bei", "7", "S7", "2", 100, 42, 10);
		idle(0);
		assertTrue(logs("SuperSYSDK").matches("pay \\{\"buyNum\":1,\"coinNum\":100,\"roleLevel\":10,\"price\":6.0,\"productId\":\"9\","
				+ "\"productName\":\"60钻石\",\"productDesc\":\"d\",\"roleId\":\"42\",\"roleName\":\"Liu Bei\",\"serverId\":\"7\","
				+ "\"serverName\":\"S7\",\"vip\":\"2\",\"extension\":\"\\d+\"}\n.*\n"));
		// The SDK stub answers unpaid, so pay handle 4 is only released and never called.
		assertEquals("release 4\n", lua());
		// Only test code answers paid.
		SGActivity.setPayCallback(5);
		// Reflection reaches the listener the SDK stub holds, so that it can be sent the paid code
		// 10.
		Field listener = SuperSYSDK.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((SuperSYInitListener) listener.get(SuperSYSDK.getInstance())).onPayResult(10, "paid");
		idle(0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(lua().endsWith("call 5 \"\"\nrelease 5\n"));
	}

	@Test
	public void payRules() {
		start();
		// Before login the order is refused with a toast, and nothing reaches the SDK.
		SGActivity.userRecharge(String.format(PRODUCT, 1), "r", "7", "S7", "2", 1, 1, 1);
		assertEquals("您还尚未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("", logs("SuperSYSDK"));
		startLoggedIn();
		// Types 1 to 3 map to the month card, the supreme card and needGold diamonds. The unknown
		// type 4 gets an empty name.
		String[] names = {"", "月卡", "至尊卡", "60钻石", ""};
		for (int type = 1; type < 5; type++) {
			SGActivity.userRecharge(String.format(PRODUCT, type), "r", "7", "S7", "2", 1, 1, 1);
			assertTrue(logs("SuperSYSDK").contains("\"productName\":\"" + names[type] + "\""));
			ShadowLog.reset();
		}
		// The same pay handle again stays; another releases the old one.
		SGActivity.setPayCallback(4);
		SGActivity.setPayCallback(4);
		// Setting the same handle twice releases nothing.
		assertEquals("", lua());
		SGActivity.setPayCallback(5);
		assertEquals("release 4\n", lua());
	}

	@Test
	public void submitDataReachesSdk() {
		start();
		SGActivity.submitData("42", "Liu Bei", "10", "S7", "2", 3, 100, 7);
		// serverID arrives as the int 7, and both times are numbers.
		assertTrue(logs("SuperSYSDK").matches("submitExtraData \\{\"dataType\":3,\"moneyNum\":100,\"serverID\":7,"
				+ "\"roleCreateTime\":\\d+,\"roleLevelUpTime\":\\d+,\"roleID\":\"42\",\"roleName\":\"Liu Bei\",\"roleLevel\":\"10\","
				+ "\"serverName\":\"S7\",\"vip\":\"2\"\\}\n"));
	}

	@Test
	public void clearAllCacheEmptiesCaches() throws Exception {
		start();
		// A nested directory with a file checks that deletion recurses, and the external file
		// checks the second cache.
		File dir = new File(app.getCacheDir(), "d");
		dir.mkdir();
		new File(dir, "f").createNewFile();
		new File(app.getExternalCacheDir(), "g").createNewFile();
		SGActivity.clearAllCache(6);
		assertEquals(0, app.getCacheDir().list().length);
		assertEquals(0, app.getExternalCacheDir().list().length);
		// Handle 6 is never called or released.
		assertEquals("", lua());
	}

	@Test
	public void exitGameAsksTheSdk() {
		SGActivity activity = start();
		SGActivity.exitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		idle(0);
		// Cancel in the exit dialog leaves the activity running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void lifecycleDetachesNetworkWhilePaused() {
		SGActivity activity = start();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// While paused, the network loss raises no toast even after 4 s.
		controller.pause();
		network(null);
		idle(4000);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Resuming picks up the network state again, and the toast follows 3.5 s later.
		controller.resume();
		idle(3500);
		assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void netListenerMapsNetwork() {
		List<NetState> states = new ArrayList<>();
		NetListener listener = new NetListener(app);
		// Setting the listener reports Robolectric's default mobile network at once, which
		// produces the first MOBILE_OPEN.
		listener.setOnNetChangedListener(states::add);
		network(connected(TYPE_WIFI));
		// A Wi-Fi network that is disconnected maps to NET_CLOSED, because connectedness is
		// checked before the type.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertEquals(List.of(NetState.MOBILE_OPEN, NetState.WIFI_CONNECTED, NetState.NET_CLOSED), states);
	}
}
