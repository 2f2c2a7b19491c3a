/*
 * Bridges the Lua game code to the channel SDK. Lua calls the static methods, which store Lua
 * function handles in static fields and post work to the UI thread, where the private instance
 * methods run on the one live activity. SDK results come back through the listener registered in
 * initSDK and are posted to the GL thread, where the matching stored handle is called with a
 * string, then released and reset to -1. Init is started by network-change events routed through
 * the handler. Login proceeds only after init succeeded and while no user is logged in, and pay
 * requires a login.
 */
package com.melrobex.sanguo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYExitListener;
import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;
import com.melrobex.entity.GameInfo;
import com.melrobex.entity.PayConfig;
import com.melrobex.util.CleanMessageUtil;
import com.melrobex.util.NetListener;
import com.melrobex.util.ToastTool;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SGActivity extends Cocos2dxActivity implements NetListener.OnNetChangeListener {
	
	/**
	 * Lua handles are usable only when positive, and -1 means none is registered, which is why
	 * every check below tests > 0.
	 */
	private static int initedCallBack = -1;	//sdk初始化完成回调
	private static int payCallBack = -1;	//sdk支付完成回调
	private static int loginCallBack = -1;	//sdk登陆成功回调
	private static int logoutCallBack = -1;	//sdk注销登陆回调
	/**
	 * Set in onCreate, and the static Lua entry points reach instance state through it; most of
	 * them do nothing while it is still null.
	 */
	private static SGActivity activity;	
	/**
	 * Parses the product JSON passed to userRecharge into a PayConfig.
	 */
	private static Gson gson = new Gson();
	
	private NetListener listener;
	/**
	 * Set by the SDK login and switch callbacks and cleared by logout or onLogout; login() and
	 * pay() gate on it.
	 */
	private boolean isLogin = false;	//是否已登陆
	/**
	 * Set only by onInitResult; while false, login() does nothing and network events keep retrying
	 * init.
	 */
	private boolean isInit = false;	//sdk是否已初始化
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// -1 is the delayed network-error message. It retries init only while init has not
			// yet succeeded.
			if (msg.what == -1) {
				ToastTool.show(getApplicationContext(), "网络异常，请注意检查！");
				if (!isInit) {
					initSDK();
				}
			} else {
				// The network is back, so init is restarted, any error toast is hidden and a
				// queued -1 message is dropped so it neither shows nor retries.
				initSDK();
				ToastTool.cancel();
				removeMessages(-1);
			}
		}
	};
	
	/**
	 * 清理缓存
	 * @param callback
	 */
	public static void clearAllCache(int callback){
		if (activity != null) {
			CleanMessageUtil.clearAllCache(activity);
			initedCallBack = callback;
		}
	}
	
	/**
	 * 退出
	 */
	private void exit() {
		SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {

			@Override
			public void onGameExit() {
				// System.exit ends the whole process, not just this screen.
				finish();
				System.exit(0);
			}
		});
	}
	
	/**
	 * 退出游戏
	 */
	public static void exitGame() {
		// Lua calls arrive off the UI thread, so the SDK exit dialog is started on it.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.exit();
			}
		});
	}
	
	/**
	 * 获取游戏信息，以JSON字符串传给Lua回调
	 * @param callBack
	 */	
	public static void getGameInfo(int callBack) {
		// Runs on the caller's thread and calls the Lua handle synchronously, then releases it, so
		// Lua must not reuse this handle.
		String channel = GameInfo.getInstance().getGameChannel();
		String macAddr = GameInfo.getInstance().getMacAddr();
		String androidID = GameInfo.getInstance().getAndroidId();
		String model = GameInfo.getInstance().getModel();
		String versionName = GameInfo.getInstance().getVersionName();
		String versionCode = GameInfo.getInstance().getVersionCode();
		JSONObject info = new JSONObject();
		try {
			info.put("channel", channel);
			info.put("macAddr", macAddr);
			info.put("androidId", androidID);
			info.put("model", model);
			info.put("versionName", versionName);
			info.put("versionCode", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, info.toString());
		Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
	}
	
	/**
	 * 初始化sdk
	 */
	private void initSDK() {
		// Can run more than once before init succeeds, because the handler calls it on every
		// network event it receives.
		SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
			
			@Override
			public void onSwitchAccount(String userID, String token) {
				// 切换账号
				runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						isLogin = true;
						if (loginCallBack > 0) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, userID + ";" + token);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
							loginCallBack = -1;
						}						
					}
				});				
			}
			
			@Override
			public void onPayResult(int res, String msg) {
				Log.d("SuperSYSDK", "pay result. code:" + res + ";msg:" + msg);
				switch (res) {
				case 10:	//支付成功
					ToastTool.show(getApplicationContext(), "支付成功");
					// Only success calls the pay handle, with an empty string, on the GL thread.
					runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							if (payCallBack > 0) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallBack, "");
								Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
								payCallBack = -1;
							}	
						}
					});
					break;

				// Any other result code releases the handle without calling Lua, so Lua hears only
				// about success.
				default:
					if (payCallBack > 0) {
						runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
								payCallBack = -1;
							}
						});
					}
					break;
				}
			}
			
			@Override
			public void onLogout() {
				//注销登录
				runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						isLogin = false;
						if (logoutCallBack > 0) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutCallBack, "");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutCallBack);
							logoutCallBack = -1;
						}
					}
				});				
			}
			
			@Override
			public void onLoginResult(int res, String userID, String token) {
				hideVirtualKey();
				switch (res) {
				case 4:	//登录成功
					runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							isLogin = true;
							if (loginCallBack > 0) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, userID + ";" + token);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
							}
							loginCallBack = -1;
						}
					});					
					break;
				// Failure neither calls nor releases the login handle, so it stays stored for the
				// next login attempt or the next init success.
				case 5:	//登录失败
					isLogin = false;
					ToastTool.show(getApplicationContext(), "游戏登录失败");
					break;
				}
			}
			
			@Override
			public void onInitResult(int code, String msg) {
				switch (code) {
				case 1:	//初始化成功
					isInit = true;
					// A login asked for before init finished stored its handle, but login()
					// skipped the SDK call because isInit was false, so the login starts here.
					if (loginCallBack > 0) {
						activity.login(false);
					}
					runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							if (initedCallBack > 0) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initedCallBack, "");
								Cocos2dxLuaJavaBridge.releaseLuaFunction(initedCallBack);
								initedCallBack = -1;
							}
						}
					});
					break;
				case 2:	//初始化失败
					isInit = false;
					break;
				}
			}
		});
	}
	
	/**
	 * 注销登陆
	 */
	private void logout() {
		// Clearing isLogin before the SDK call lets login() start a fresh SDK login right after,
		// without waiting for onLogout.
		if (isLogin) {
			isLogin = false;
			SuperSYSDK.getInstance().logout();
		}		
	}
			
	/**
	 * 支付
	 */
	private void pay(float price, String productId, String productName, String productDesc, 
					int coinNum, int roleId, 
					int roleLevel, String roleName, String serverId, String serverName, String vip) {
		if (!isLogin) {
			ToastTool.show(getApplicationContext(), "您还尚未登录！");
		} else {
			// Buy count is fixed at 1, roleId becomes a string, and the extension is the current
			// time in milliseconds as text.
			PayParams params = new PayParams();
			params.setBuyNum(1);
			params.setCoinNum(coinNum);
			params.setPrice(price);
			params.setProductId(productId);
			params.setProductName(productName);
			params.setProductDesc(productDesc);
			params.setRoleId(roleId + "");
			params.setRoleLevel(roleLevel);
			params.setRoleName(roleName);
			params.setServerId(serverId);
			params.setServerName(serverName);
			params.setVip(vip);
			params.setExtension(System.currentTimeMillis() + "");			
			SuperSYSDK.getInstance().pay(this, params);
		}
	}
	
	/**
	 * sdk初始化完成callback
	 * @param handle
	 */
	public static void sdkInitedCall(int handle){
		// Only stores the handle; onInitResult calls it on success.
		if (activity != null) {
			initedCallBack = handle;
		}
	}
	
	/**
	 * 设置注销回调
	 * @param callback
	 */
	public static void setLogoutCallback(int callback) {
		if (activity != null) {
			logoutCallBack = callback;
		}
	}
	
	/**
	 * 设置支付回调
	 * @param callback
	 */
	public static void setPayCallback(int callback) {
		if (activity != null) {
			// Registering a different handle releases the old one first, while registering the
			// same handle again keeps it.
			if (payCallBack > 0 && payCallBack != callback) {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
			}
			payCallBack = callback;
		}
	}
	
	/**
	 * 提交游戏数据
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param serverName
	 * @param vipLevel
	 * @param type
	 * @param gold
	 * @param serverID
	 */
	public static void submitData(final String roleId, 
			final String roleName, 
			final String level, 
			final String serverName, 
			final String vipLevel,
			final int type,
			final int gold,
			final int serverID) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The argument order differs from submitData's, so a new parameter must be
					// placed in both lists.
					activity.submitExtraData(type, gold, serverID, roleId, roleName, level, vipLevel, serverName);
				}
			});
		}
	}
	
	/**
	 * 上传用户数据
	 * @param type
	 * @param gold
	 * @param serverID
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param vipLevel
	 * @param serverName
	 */
	private void submitExtraData(int type, int gold, int serverID, String roleId, String roleName, String level, String vipLevel, String serverName) {
	    UserExtraData data = new UserExtraData();
	    data.setDataType(type);
	    data.setMoneyNum(gold);
	    // Both the create time and the level-up time are the moment of submit in seconds; for
	    // example 12345678 ms becomes 12345.
	    data.setRoleCreateTime(System.currentTimeMillis() / 1000);  //单位为s
	    data.setRoleID(roleId);
	    data.setRoleName(roleName);
	    data.setRoleLevel(level);
	    data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
	    data.setServerID(serverID);
	    data.setServerName(serverName);
	    data.setVip(vipLevel);
	    SuperSYSDK.getInstance().submitExtraData(data);
	}
	
	/**
	 * 渠道sdk登陆
	 * @param callback
	 * @param changeAccount
	 */
	public static void userLogin(int callback, boolean changeAccount) {
		if (activity != null) {
			if (loginCallBack > 0 && loginCallBack != callback) {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
			}
			// Stored before the login is posted, so the SDK callback, or onInitResult if init is
			// still pending, can find it.
			loginCallBack = callback;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.login(changeAccount);
				}
			});
		}
	}
	
	
	/**
	 * 注销
	 */
	public static void userLogout() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.logout();
				}
			});
		}
	}
	
	
	/**
	 * 支付
	 * @param product
	 * @param rname
	 * @param serverID
	 * @param sname
	 * @param vipLevel
	 * @param zhuans
	 * @param roleID
	 * @param rlevel
	 */
	public static void userRecharge(final String product, 
			String rname, 
			String serverID, 
			String sname,
			final String vipLevel,
			int zhuans, 
			int roleID, 
			int rlevel) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// configType picks the product name: 1 and 2 are fixed names, 3 is the gold
					// count plus 钻石 (needGold 60 gives "60钻石"), and any other type leaves it
					// empty.
					PayConfig payConfig = gson.fromJson(product, PayConfig.class);
					String coinName = "";
					switch (payConfig.getConfigType()) {
					case 1:	//月卡
						coinName = "月卡";
						break;

					case 2:	//至尊卡
						coinName = "至尊卡";
						break;

					case 3:	//钻石
						coinName = payConfig.getNeedGold() + "钻石";
						break;
					}
					// configId becomes the product id as text, and zhuans is passed on as the coin
					// count.
					activity.pay(payConfig.getNeedRMB(), payConfig.getConfigId()+"", coinName, payConfig.getDescribe(), zhuans, roleID, rlevel, rname, serverID, sname, vipLevel);
				}
			});
		}
	}	
	
	/**
	 * 登陆
	 */
	public void login(boolean changeAccount) {
		if (changeAccount) {
			logout();
		}
		// Before init this returns silently; onInitResult starts the login later if a login handle
		// is waiting.
		if (isInit && !isLogin) {
			SuperSYSDK.getInstance().login(this);
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling never runs and the SDK decides what
		// Back does.
		SuperSYSDK.getInstance().onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SuperSYSDK.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		// Keeps the screen on while this activity's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		GameInfo.getInstance().setGameChannel("185SY");
		// Its callback is attached in onResume and removed in onPause, so network events, and with
		// them init attempts, arrive only while the activity is resumed.
		listener = new NetListener(activity);
	}
	
	@Override
	public void onDestroy() {
		SuperSYSDK.getInstance().onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onNetChange(NetListener.NetState type) {
		if (NetListener.NetState.MOBILE_OPEN == type || NetListener.NetState.WIFI_CONNECTED == type) {
			// Network is up but init has not succeeded yet, so message 0 starts it.
			if (handler != null && !isInit) {
				handler.sendEmptyMessage(0);			
			} else if (handler != null) {
				// Back before the delayed network-error message fired: no toast.
				handler.removeMessages(-1);
			}
		} else {
			//网络异常
			if (handler != null) {
				// A drop is reported only after 3.5 s, so a reconnect within that time cancels it
				// through removeMessages(-1).
				handler.sendEmptyMessageDelayed(-1, 3500);
			}
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		SuperSYSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onPause() {
		SuperSYSDK.getInstance().onPause();
		listener.setOnNetChangedListener(null);
		super.onPause();
	}

	@Override
	public void onRestart() {
		SuperSYSDK.getInstance().onRestart();
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		SuperSYSDK.getInstance().onResume();
		listener.setOnNetChangedListener(SGActivity.this);
		super.onResume();
	}
	
	@Override
	public void onStart() {
		SuperSYSDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	public void onStop() {
		SuperSYSDK.getInstance().onStop();
		super.onStop();
	}
}
