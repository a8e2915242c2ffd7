package com.dorbevio.vendor.ui.util;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Sorts out a permission denial so that the caller can react to it.
 */
public class PermissionsUtils {

    public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The message, when given, is shown first. With nothing denied the caller gets noAction. A
     * permission that Android will no longer ask for ("don't ask again" was checked) gives
     * takeActionOnCheckedDontAskAndPermissionDenied; otherwise takeActionOnOnlyPermissionDenied.
     */
    public static void onPermissionDenied(UserPermissionDeniedCallBack callBack, Activity activity, ArrayList<String> deniedPermissions, String message) {
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            callBack.noAction();
            return;
        }
        if (message != null && message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callBack.takeActionOnCheckedDontAskAndPermissionDenied();
                return;
            }
        }
        callBack.takeActionOnOnlyPermissionDenied();
    }
}
