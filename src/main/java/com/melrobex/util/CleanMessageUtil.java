/*
 * Empties the app's internal and external cache directories, depth first, and leaves the two
 * directories themselves in place.
 */
package com.melrobex.util;

import android.content.Context;

import java.io.File;

/**
 * 清理缓存
 */
public class CleanMessageUtil {

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// A null directory (no external cache) or a plain file (listFiles gives null) ends the
		// recursion here.
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteContents(child);
				// Children are emptied first because a non-empty directory cannot be deleted, and
				// a failed delete is ignored.
				child.delete();
			}
		}
	}
}
