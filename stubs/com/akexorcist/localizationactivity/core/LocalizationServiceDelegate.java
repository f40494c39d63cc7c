// Stand-in for the LocalizationActivity library's service delegate (not served by any registry
// here). The app never picks a language, so each call hands back what it is given.
package com.akexorcist.localizationactivity.core;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;

public class LocalizationServiceDelegate {

	public LocalizationServiceDelegate(Service service) {
	}

	public Context getBaseContext(Context baseContext) {
		return baseContext;
	}

	public Context getApplicationContext(Context applicationContext) {
		return applicationContext;
	}

	public Resources getResources(Resources resources) {
		return resources;
	}
}
