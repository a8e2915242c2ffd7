package com.dorbevio.vendor.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.util.Util;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the crash logs that DefaultExceptionHandler left in the crash log folder to the backend,
 * one request per file, on a worker thread. A log the backend accepted is deleted; the others
 * stay for the next start. Started by ExceptionHandler.startServiceToUpload with the user's
 * mobile number, email id, application type and the folder path as extras.
 */
public class CrashLogUploadService extends IntentService {

    private static final String TAG = CrashLogUploadService.class.getName();
    private static final String UPLOAD_CRASH_LOG_URL = "/crashLog/upload";

    public CrashLogUploadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String folderPath = intent == null ? null : intent.getStringExtra(ApplicationConstants.CRASH_LOG_FOLDER_PATH_EXTRA);
        File[] crashLogs = folderPath == null ? null : new File(folderPath).listFiles(
                (dir, name) -> name.startsWith(ApplicationConstants.CRASH_LOG_FILES_NAME)
                        && name.endsWith(ApplicationConstants.CRASH_LOG_FILES_EXTENSION));
        // Without a network the logs wait for the next start (RestCall would raise its alert).
        if (crashLogs == null || crashLogs.length == 0 || !Util.isNetworkAvailable(this)) {
            return;
        }
        String url = DorbevioApplication.getApplication().getBackendUrl() + UPLOAD_CRASH_LOG_URL;
        for (File crashLog : crashLogs) {
            try {
                Map<String, Object> request = new HashMap<>();
                request.put("requestType", RequestTypes.UPLOAD_CRASH_LOG_URL);
                request.put("mobileNumber", intent.getStringExtra(ApplicationConstants.MOBILE_NO_EXTRA));
                request.put("emailId", intent.getStringExtra(ApplicationConstants.EMAIL_ID_EXTRA));
                request.put("applicationType", intent.getIntExtra(ApplicationConstants.APPLICATION_TYPE_EXTRA, 0));
                request.put("fileName", crashLog.getName());
                request.put("crashLog", FileUtils.readFileToString(crashLog, StandardCharsets.UTF_8));
                String response = new RestCall().postSynchronous(this, false, null, url, new JSONObject(request).toString());
                if (response == null) {
                    LOG.d(TAG, "Crash log upload refused, keeping " + crashLog.getName());
                    return;
                }
                crashLog.delete();
            } catch (Exception e) {
                LOG.e(TAG, "Crash log upload failed", e);
                return;
            }
        }
    }
}
