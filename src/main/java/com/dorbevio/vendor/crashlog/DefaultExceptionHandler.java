package com.dorbevio.vendor.crashlog;

import android.content.Context;
import android.util.Log;

import com.dorbevio.vendor.app.ApplicationConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught exception to its own file in the crash log folder (CrashLog_<time>.stacktrace,
 * with the app and device details ExceptionHandler gathered), then hands the exception on to the
 * handler that was installed before, which ends the process or shows the crash screen.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = DefaultExceptionHandler.class.getName();

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String folderPath;

    /**
     * With a null folderPath (the folder could not be made) nothing is written.
     */
    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, Context context, String folderPath) {
        this.previousHandler = previousHandler;
        this.folderPath = folderPath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (folderPath != null) {
            long time = System.currentTimeMillis();
            File logFile = new File(folderPath, ApplicationConstants.CRASH_LOG_FILES_NAME + time
                    + ApplicationConstants.CRASH_LOG_FILES_EXTENSION);
            try (PrintWriter writer = new PrintWriter(new FileWriter(logFile))) {
                writer.println("App version: " + ExceptionHandler.APP_VERSION);
                writer.println("App package: " + ExceptionHandler.APP_PACKAGE);
                writer.println("Phone model: " + ExceptionHandler.PHONE_MODEL);
                writer.println("Android version: " + ExceptionHandler.ANDROID_VERSION);
                writer.println("Time: " + new Date(time));
                writer.println("Thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                Log.e(TAG, "Crash log not written", e);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
