package com.welrovan.smart.android;

import android.app.Activity;

/**
 * The home screen activity. Only its permission request is reached from this part of the app.
 */
public class Launcher extends Activity {
}
