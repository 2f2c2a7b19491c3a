/*
 * Scripted Robolectric run through SGActivity's static Lua-facing entry points, in a game's order.
 * Before announcing each next call, step runs the main looper. It then prints the new log lines
 * from the Lua bridge and SDK stubs and the latest toast if it changed. Because of this, each
 * block of output belongs to the call announced above it. The order matters: the init handle is
 * registered before start, and the first recharge comes before login so that it shows the refusal.
 */
package com.melrobex.sanguo;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): Android starts SGApplication and SGActivity, then this plays the Lua side,
 * printing what reaches Lua and the SDK, and each toast. Confirming the exit ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * A configType of 1 means a month card.
	 */
	private static final String PRODUCT = "{\"configId\":1,\"configType\":1,\"needGold\":0,\"needRMB\":30,\"describe\":\"月卡\"}";
	/**
	 * These hold the last toast printed and the number of log lines already printed, so each step
	 * prints only what is new.
	 */
	private static CharSequence toast;
	private static int seen;

	@Test
	public void play() {
		ActivityController<SGActivity> controller = Robolectric.buildActivity(SGActivity.class).create();
		step("sdkInitedCall(1), then start");
		// Registered after create and before start, so the init result reaches handle 1.
		SGActivity.sdkInitedCall(1);
		controller.start().postCreate(null).resume().visible();
		step("getGameInfo(2)");
		SGActivity.getGameInfo(2);
		step("userRecharge before login");
		// This is not logged in yet, so the expected output is the not-logged-in toast and no SDK
		// pay line.
		SGActivity.userRecharge(PRODUCT, "Liu Bei", "7", "S7", "2", 100, 42, 10);
		step("userLogin(3, false), logging in as player1");
		SGActivity.userLogin(3, false);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText("player1");
		login.getButton(BUTTON_POSITIVE).performClick();
		step("setPayCallback(4), userRecharge of a month card");
		SGActivity.setPayCallback(4);
		// This time the order reaches the SDK stub, which logs it and answers unpaid.
		SGActivity.userRecharge(PRODUCT, "Liu Bei", "7", "S7", "2", 100, 42, 10);
		step("submitData");
		SGActivity.submitData("42", "Liu Bei", "10", "S7", "2", 3, 100, 7);
		step("setLogoutCallback(5), userLogout()");
		SGActivity.setLogoutCallback(5);
		SGActivity.userLogout();
		step("clearAllCache(6)");
		SGActivity.clearAllCache(6);
		step("exitGame(), confirmed");
		SGActivity.exitGame();
		// Confirms the SDK stub's exit dialog, which calls the game's exit listener.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		// This header is printed only if the click above returned.
		step("exit did not end the process");
	}

	private static void step(String next) {
		// Runs everything posted to the main looper first, so that callbacks the previous call
		// triggered are logged before printing.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem log : logs.subList(seen, logs.size())) {
			if (log.tag.equals("LuaBridge") || log.tag.equals("SuperSYSDK")) {
				System.out.println(log.tag + ": " + log.msg);
			}
		}
		seen = logs.size();
		// The comparison is by identity. The same toast returns the same text object on every
		// step, so it prints once, and nothing prints before the first toast.
		if (ShadowToast.getTextOfLatestToast() != toast) {
			System.out.println("toast: " + (toast = ShadowToast.getTextOfLatestToast()));
		}
		System.out.println("\n== " + next);
	}
}
