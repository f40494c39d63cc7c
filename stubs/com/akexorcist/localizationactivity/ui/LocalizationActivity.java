// Stand-in for the LocalizationActivity library's activity (not served by any registry here).
// The app never picks a language, so nothing is localized: it is a plain Activity.
package com.akexorcist.localizationactivity.ui;

import android.app.Activity;

public class LocalizationActivity extends Activity {
}
