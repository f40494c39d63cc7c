package com.welrovan.smart.android.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

public class ThemeUtils {

	/**
	 * Registers a receiver for the app's own broadcasts.
	 */
	public static void register(BroadcastReceiver receiver, IntentFilter filter, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(receiver, filter);
	}

	/**
	 * Registers a receiver for broadcasts from the system or other apps.
	 */
	public static void registerExported(BroadcastReceiver receiver, IntentFilter filter, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else context.registerReceiver(receiver, filter);
	}

	/**
	 * Opens the store page of the package, or its web page when no store app takes it.
	 */
	public static void openMarketPackage(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (intent.resolveActivity(context.getPackageManager()) == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
