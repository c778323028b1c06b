/*
 * Starts the trusted web activity through the inherited launcher and appends the installed version
 * code to the start URL as an "app" query parameter.
 */
package online.renvaza.twa;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

   }
    @Override
    protected Uri getLaunchingUrl() {
        Uri baseUrl = super.getLaunchingUrl();
        try {
            // Version code of this package; any exception here skips tagging and returns the
            // inherited URL unchanged.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // An existing app value is kept, so ?app=7 stays 7; otherwise version 12 yields
            // ?app=12.
            if (baseUrl != null && baseUrl.getQueryParameter("app") == null) {
                return baseUrl.buildUpon()
                        .appendQueryParameter("app", String.valueOf(versionCode))
                        .build();
            }
        } catch (Exception ignore) {}
        return baseUrl;
    }
}
