package com.welrovan.smart.android.theme.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The theme server's client. The list from GET {theme_api_url}/themes is kept for an hour; within
 * that time a search filters the kept list.
 */
public class RequestServiceImpl {
	private static final long CACHE_TIME = 60 * 60 * 1000;
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * When the list was last fetched; 0 makes the next search fetch it again.
	 */
	public static long time = 0;
	private static List<JSONObject> sThemes = new ArrayList<>();

	public interface ThemesCallback {
		void onThemes(List<JSONObject> themes);
	}

	public static boolean isNetworkAvailable(Context context) {
		return Utilities.isNetworkAvailable(context);
	}

	/**
	 * Answers on the main thread with the themes whose names hold the query, ignoring case; an empty
	 * list when the server cannot be reached.
	 */
	public static void searchThemes(Context context, final String query, final ThemesCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (System.currentTimeMillis() - time < CACHE_TIME) {
			main.post(() -> callback.onThemes(filter(sThemes, query)));
			return;
		}
		final String url = context.getString(R.string.theme_api_url) + "/themes";
		sExecutor.execute(() -> {
			List<JSONObject> themes = new ArrayList<>();
			boolean fetched = false;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
					JSONArray array = new JSONArray(out.toString("UTF-8"));
					for (int i = 0; i < array.length(); i++) themes.add(array.getJSONObject(i));
					fetched = true;
				} finally {
					connection.disconnect();
				}
			} catch (Exception ignored) {
			}
			final boolean ok = fetched;
			main.post(() -> {
				if (ok) {
					sThemes = themes;
					time = System.currentTimeMillis();
				}
				callback.onThemes(filter(themes, query));
			});
		});
	}

	private static List<JSONObject> filter(List<JSONObject> themes, String query) {
		String q = query.toLowerCase(Locale.ROOT);
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject theme : themes) {
			if (theme.optString("name").toLowerCase(Locale.ROOT).contains(q)) result.add(theme);
		}
		return result;
	}
}
