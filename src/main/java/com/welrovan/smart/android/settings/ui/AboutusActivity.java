/*
 * Shows the settings "about" screen and handles its actions through methods that take a View.
 * onCreate picks the dark or light settings theme from the "dark" flag in the "_theme"
 * preferences, falling back to the system night mode, and applies it before inflating the layout.
 * The handlers open the store listing, the in-app web screen with an "action_" code, or an email
 * chooser; privacy and terms first require a network connection. exportDatabase copies the
 * launcher database into the public Downloads folder.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutusActivity extends LocalizationActivity {
    /**
     * Static, and refreshed only on a fresh start, so an activity recreated from saved state
     * reuses the theme chosen at that start even if the preference has since changed.
     */
    static boolean isDark;
    private boolean isNightMode() {
        // Below API 21 this always reports day mode; otherwise the night bits of uiMode are masked
        // out and compared with UI_MODE_NIGHT_YES.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState==null) {
            isDark = this.getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE).getBoolean("dark", isNightMode());
            RequestServiceImpl.time=0L;
        }
        // Must precede super.onCreate and setContentView so the layout is inflated with the chosen
        // theme.
        setTheme(isDark ? R.style.Theme_Settings_Dark : R.style.Theme_Settings_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
    public void onFeedback(View v){
        ThemeUtils.openMarketPackage(this, "com.welrovan.smart.android");
    }

    public void exportDatabase() {
        File dbFile = getDatabasePath("launcher.db");
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // Find the downloads directory
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            // Create the downloads directory if it doesn't exist
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }

            // Create a timestamped filename
            long currentTimeMillis = System.currentTimeMillis();
            // The name embeds the current epoch milliseconds, e.g. 1700000000000 gives
            // db_1700000000000.db, so repeated exports do not overwrite each other.
            File exportFile = new File(downloadsDir, "db_"+currentTimeMillis+".db");

            fis = new FileInputStream(dbFile);
            fos = new FileOutputStream(exportFile);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of file; a read error goes
            // to the catch, which only logs, so the user sees no toast on failure.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            Log.d("TAG", "Database exported to: " + exportFile.getAbsolutePath());
            Toast.makeText(this, "DB Exported at "+exportFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            Log.e("TAG", "Error exporting database", e);
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.e("TAG", "Error closing streams", e);
            }
        }
    }

    public void onLicence(View v){
        // Code 2 here, 0 for privacy and 1 for terms tell the web screen which page to show; this
        // one skips the network check.
        startActivity(new Intent(this , WebActivity.class).putExtra("action_",2));
    }
    private void sendEmail(String sub) {
        try {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail-handling apps;
            // appending "" turns a null subject into the text "null", and any failure to launch is
            // swallowed without feedback.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub+"");
            startActivity(Intent.createChooser(emailIntent, "Email via..."));
        } catch (Exception ex) {

        }
    }
    public void onContactus(View v){
        sendEmail(getString(R.string.subject_contact));
    }

    public void onPrivacy(View v)
    {
        // With no connection a bottom toast is shown and the web screen is never started; onTerms
        // repeats the same guard.
        if(!Utilities.isNetworkAvailable(this)) {
            new CustomToast.Builder(this).setMessage(R.string.no_internet).setBottom().show();
            return;
        }
        startActivity(new Intent(this , WebActivity.class).putExtra("action_",0));
    }

    public void onTerms(View v)
    {
        if(!Utilities.isNetworkAvailable(this)) {
            new CustomToast.Builder(this).setMessage(R.string.no_internet).setBottom().show();
            return;
        }
        startActivity(new Intent(this , WebActivity.class).putExtra("action_",1));
    }
}
