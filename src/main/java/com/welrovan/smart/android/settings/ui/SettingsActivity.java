/*
 * Places a PermissionsCheckFragment in the activity's content area and relays both kinds of
 * activity-level result to it.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the permissions screen. The rows ask through this activity, so their answers are
 * forwarded to the fragment.
 */
public class SettingsActivity extends Activity {
	private PermissionsCheckFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the fragment is added. After recreation the fragment manager has
		// already restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			mFragment = new PermissionsCheckFragment();
			getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
		} else {
			mFragment = (PermissionsCheckFragment) getFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mFragment is null if no fragment was found after recreation; the result is then dropped.
		if (mFragment != null) mFragment.onActivityResultHandle(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mFragment != null) mFragment.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
	}
}
