/*
 * Holds one shared set of device and package facts for the rest of the app. initGameInfo fills
 * them from the Android ID setting, the device model, the package's version and a MAC address, and
 * the getters read them back. The MAC address comes from a file in the app's files directory when
 * that file exists. Otherwise it is read from the Wi-Fi service and written to that file. The
 * channel is never read from the device and is set only through its setter. Every getter returns
 * null until the matching value has been filled.
 */
package com.melrobex.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 设备与游戏信息
 */
public class GameInfo {
	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares this one object
	 * and its fields.
	 */
	private static final GameInfo instance = new GameInfo();
	/**
	 * Each of these stays null until initGameInfo (or setGameChannel for gameChannel) runs, or
	 * when the lookup that fills it fails.
	 */
	private String gameChannel, macAddr, androidId, model, versionName, versionCode;

	public static GameInfo getInstance() {
		return instance;
	}

	/**
	 * @param macFile 保存MAC地址的隐藏文件，以后启动读同一个地址
	 */
	public void initGameInfo(Context context, String macFile) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		model = Build.MODEL;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			// The int version code becomes its decimal string, so 1 is reported as "1".
			versionCode = info.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only printed, which leaves versionName and versionCode
			// null while the MAC address is still handled below.
			e.printStackTrace();
		}
		File file = new File(context.getFilesDir(), macFile);
		try {
			if (file.exists()) {
				// The saved bytes are decoded with the platform default charset.
				macAddr = new String(Files.readAllBytes(file.toPath()));
			} else {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Under Robolectric this gives "02:00:00:00:00:00", which is the value the
				// getGameInfo test expects.
				macAddr = wifi.getConnectionInfo().getMacAddress();
				// macAddr is assigned before this write, so a write failure still reports the
				// address for this run, and the next start reads Wi-Fi again because the file is
				// missing.
				Files.write(file.toPath(), macAddr.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getGameChannel() {
		return gameChannel;
	}

	public void setGameChannel(String gameChannel) {
		this.gameChannel = gameChannel;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getModel() {
		return model;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}
}
