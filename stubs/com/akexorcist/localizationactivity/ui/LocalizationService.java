// Stand-in for the LocalizationActivity library's service (not served by any registry here).
// The app never picks a language, so nothing is localized: it is a plain Service.
package com.akexorcist.localizationactivity.ui;

import android.app.Service;

public abstract class LocalizationService extends Service {
}
