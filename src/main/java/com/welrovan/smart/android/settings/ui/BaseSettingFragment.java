package com.welrovan.smart.android.settings.ui;

import android.app.Fragment;

/**
 * The base of the settings screens' fragments.
 */
public class BaseSettingFragment extends Fragment {
}
