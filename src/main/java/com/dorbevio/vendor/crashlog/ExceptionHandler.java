/*
 * Captures package and device details once at registration, then installs a
 * DefaultExceptionHandler as the process-wide default uncaught-exception handler, wrapping
 * whatever handler was there before. The crash-log folder path found in register goes both to that
 * handler and, through startServiceToUpload, to CrashLogUploadService. register must run before
 * startServiceToUpload so that the context and folder path are set. The public static version,
 * package, model and Android-version fields read "unknown" until register fills them.
 */
package com.dorbevio.vendor.crashlog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.service.CrashLogUploadService;

import java.io.IOException;

public class ExceptionHandler {

    public static String TAG = ExceptionHandler.class.getName();
    /**
     * Set by register; startServiceToUpload builds its intent from it and calls startService on
     * it, so it throws NullPointerException if register never ran.
     */
    private Context context;

    /**
     * Stays null if the folder lookup throws an IOException; both the installed handler and the
     * upload intent then receive null.
     */
    private String folderPath = null;
    public static String APP_VERSION = "unknown";
    public static String APP_PACKAGE = "unknown";
    public static String PHONE_MODEL = "unknown";
    public static String ANDROID_VERSION = "unknown";


    /**
     * Registers the exception handler.
     */
    public void register(Context context) {
        this.context = context;
        Log.i(ExceptionHandler.TAG, "Registering default exceptions handler");
        // One try covers both lookups. An IOException from the folder lookup skips the package and
        // device fields, leaving all four at "unknown". A NameNotFoundException keeps the folder
        // path but still leaves the four fields unchanged.
        try {
            folderPath = DorbevioApplication.getApplication().getAppCrashLogFolderPath("CrashLogs");
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // Retrieve package version info:
            APP_VERSION = packageInfo.versionName;
            APP_PACKAGE = packageInfo.packageName;
            // Retrieve phone model info:
            PHONE_MODEL = Build.MODEL;

            // Retrieve Android version info:
            ANDROID_VERSION = Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(ExceptionHandler.TAG, "APP_VERSION: " + ExceptionHandler.APP_VERSION);
        Log.d(ExceptionHandler.TAG, "APP_PACKAGE: " + ExceptionHandler.APP_PACKAGE);
        Log.d(ExceptionHandler.TAG, "FILES_PATH: " + folderPath);

        // The handler swap runs on a new thread, so register returns before the default handler is
        // replaced; an exception thrown right after register can still reach the old handler.
        new Thread() {
            @Override
            public void run() {
                Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (oldHandler != null) {
                    Log.d(ExceptionHandler.TAG,
                            "current handler class=" + oldHandler.getClass().getName());
                }

                // The instanceof check stops a repeated register from wrapping a
                // DefaultExceptionHandler inside another one; the previous handler, which may be
                // null, is passed to the new handler's constructor.
                if (!(oldHandler instanceof DefaultExceptionHandler)) {
                    Thread.setDefaultUncaughtExceptionHandler(
                            new DefaultExceptionHandler(
                                    oldHandler,
                                    context,
                                    folderPath));
                }

            }
        }.start();
    }

    /**
     * Reads contact details from the Application singleton and sends them, with the crash-log
     * folder path, as extras to CrashLogUploadService; startService only requests the start and
     * returns without waiting for any upload.
     */
    public void startServiceToUpload() throws Exception {
        Application application = Application.getInstance();
        Intent intent = new Intent(this.context, CrashLogUploadService.class);
        intent.putExtra("MOBILE_NO", application.getMobileNumber());
        intent.putExtra("EMAIL_ID", application.getEmailId());
        intent.putExtra("APPLICATION_TYPE", application.getApplicationType());
        intent.putExtra("CRASH_LOG_FOLDER_PATH", folderPath);
        this.context.startService(intent);
    }

    public String getFolderPath() {
        return folderPath;
    }

}
