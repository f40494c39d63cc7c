/*
 * Fills the screen with a WebView and loads one page chosen by an intent extra.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;

/**
 * Shows the page that the "action_" extra names: 0 privacy policy, 1 terms, 2 licences.
 */
public class WebActivity extends LocalizationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		int action = getIntent().getIntExtra("action_", 0);
		// A missing extra reads as 0, and any value other than 1 or 2, such as 5, loads the
		// privacy URL.
		if (action == 2) webView.loadUrl("file:///android_asset/licenses.html");
		else webView.loadUrl(getString(action == 1 ? R.string.url_terms : R.string.url_privacy));
	}
}
