// Stand-in for the channel SDK (sign-in and billing service): local dialogs instead of the channel's
// server. Billing always answers unpaid.
package com.ssy185.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.UUID;

public class SuperSYSDK {

	private static final String TAG = "SuperSYSDK";
	private static final Gson gson = new Gson();
	private static final SuperSYSDK instance = new SuperSYSDK();
	private Activity activity;
	private SuperSYInitListener listener;

	public static SuperSYSDK getInstance() {
		return instance;
	}

	public void init(Activity activity, SuperSYInitListener listener) {
		this.activity = activity;
		this.listener = listener;
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		listener.onInitResult(online ? 1 : 2, online ? "init ok" : "no network");
	}

	public void login(Activity activity) {
		EditText account = new EditText(activity);
		account.setHint("account");
		new AlertDialog.Builder(activity).setTitle("185SY login").setView(account).setCancelable(false)
				.setPositiveButton("Log in", (d, w) -> listener.onLoginResult(4, account.getText().toString(), UUID.randomUUID().toString()))
				.setNeutralButton("Switch account", (d, w) -> listener.onSwitchAccount(account.getText().toString(), UUID.randomUUID().toString()))
				.setNegativeButton("Cancel", (d, w) -> listener.onLoginResult(5, null, null)).show();
	}

	public void logout() {
		listener.onLogout();
	}

	public void pay(Activity activity, PayParams params) {
		Log.i(TAG, "pay " + gson.toJson(params));
		listener.onPayResult(11, "billing unavailable: unpaid");
	}

	public void submitExtraData(UserExtraData data) {
		Log.i(TAG, "submitExtraData " + gson.toJson(data));
	}

	public void exitSDK(SuperSYExitListener exitListener) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", (d, w) -> exitListener.onGameExit()).setNegativeButton("Cancel", null).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onBackPressed() {}
	public void onConfigurationChanged(Configuration newConfig) {}
	public void onNewIntent(Intent intent) {}
	public void onPause() {}
	public void onResume() {}
	public void onStart() {}
	public void onStop() {}
	public void onRestart() {}
	public void onDestroy() {}
}
