/*
 * Keeps the last toast in a static field so that show can cancel it before showing a new short
 * toast. cancel does nothing when no toast is held.
 */
package com.melrobex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示，新提示替换仍在显示的旧提示
 */
public class ToastTool {
	private static Toast toast;

	public static void show(Context context, String text) {
		cancel();
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
