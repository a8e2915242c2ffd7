/*
 * Logs the user-visible label of each app named in an incoming broadcast's extras. It treats every
 * extra value as a ComponentName and resolves that component's package through the PackageManager.
 */
package com.dorbevio.vendor.ui.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ApplicationSelectorReceiver extends BroadcastReceiver {

    public static final String TAG = ApplicationSelectorReceiver.class
            .getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bd = intent.getExtras();
        for (String key : bd.keySet()) {
            // Each key is handled inside its own try, so an extra that is not a ComponentName, or
            // that names an uninstalled package, is printed and the loop moves on to the next key.
            try {
                ComponentName selectedApp = (ComponentName) intent.getExtras()
                        .get(key);
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(
                        selectedApp.getPackageName(),
                        PackageManager.GET_META_DATA);
                String SelectedAppName = (String) pm.getApplicationLabel(info);
                Log.i(TAG, "Selected Application Name: " + SelectedAppName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
