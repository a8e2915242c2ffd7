/*
 * Provides shared plumbing for action classes that report outcomes to a DorbevioActionListener.
 * Subclasses implement onSuccess for the result string, and the onError overloads pass failures to
 * the listener as FAILED. The addCommonRequestParameters overloads fill request models with common
 * fields taken from the Application singleton, resyncing the stored application type from
 * resources first. The existence checks run a parameterised select inside a database transaction
 * that the finally block ends. When the singleton has no user id, reloadApplicationContextDetails
 * can restore user details from preferences.
 */
package com.dorbevio.vendor.ui.action;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.BaseModel;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.util.AccessPreferences;

import java.util.Map;

/**
 * Abstract base class for all the actions, provides the basic functionality of basic action
 *                          
 */
public abstract class BaseActions {

    /**
     * Receives every success or failure result; when it is null, the onError overloads do nothing.
     */
    protected DorbevioActionListener actionListener;

    Map<String, String> headers;

    String serviceUrl;

    BaseModel requestModel;

    private final String TAG = BaseActions.class.getName();

    private int RES_SUCCESS = 0;

    /**
     * Incremented on each userRetry call and never reset here.
     */
    private int userRetryCounter = 0;

    private boolean isUserRetrying = false;
    /**
     * Resolved from the application context when the action is constructed, so it does not depend
     * on any activity.
     */
    protected Resources resources = DorbevioApplication.getContext().getResources();

    /**
     * Lock object that userRetry blocks on until another thread calls notify on it.
     */
    private Object synchronizer = new Object();

    private MessageModel newApiRequestModel;


    /**
     * Each subclass parses the raw result string here and may signal failure by throwing
     * DorbevioException.
     */
    public abstract void onSuccess(String result) throws DorbevioException;

    public void reloadApplicationContextDetails() {

        Application applicationInstance = null;
        try {
            applicationInstance = Application.getInstance();
            // Reload is needed only when there is no singleton or its user id is null or empty; a
            // populated id skips the preference lookup entirely.
            if (applicationInstance == null || (applicationInstance != null && (applicationInstance.getUserProfileUserIdOrGuid() == null || ((applicationInstance
                    .getUserProfileUserIdOrGuid() != null &&
                    applicationInstance.getUserProfileUserIdOrGuid().length() == 0))))) {
                // A missing preference falls back to USER_NEW, so only an explicit USER_LOGGED_IN
                // state triggers reloading.
                if (AccessPreferences.get(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN",
                        Integer.valueOf(ApplicationConstants.USER_NEW)).intValue() == ApplicationConstants.USER_LOGGED_IN) {
                    String loggedInUsersMobileNo = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
                    LOG.d(TAG, "loggedInUsersMobileNo : " + loggedInUsersMobileNo);
                    // An empty stored mobile number leaves the singleton unchanged.
                    if (loggedInUsersMobileNo != null && loggedInUsersMobileNo.length() > 0) {
                        UserManagementAction userManagementAction = new UserManagementAction();
                        userManagementAction.loadBasicUserDetailsToApplicationModel(loggedInUsersMobileNo);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the reload is printed and swallowed, so callers carry on with
            // whatever state the singleton already has.
            e.printStackTrace();
        }
    }

    public void addCommonRequestParameters(BaseModel model) {
        Application applicationInstance = Application.getInstance();
        model.setMobileNumber(applicationInstance.getMobileNumber());
        model.setEmailId(applicationInstance.getEmailId());
        model.setIsdCode(applicationInstance.getIsdCode());
        // The resource value overrides the singleton's application type, so the model always
        // carries the build's configured type.
        int applicationTypeFromResources = resources.getInteger(R.integer.application_type);
        if (applicationInstance.getApplicationType() != applicationTypeFromResources)
            applicationInstance.setApplicationType(applicationTypeFromResources);
        model.setAppType(applicationInstance.getApplicationType());
        model.setDefaultLocale("en_US");
    }

    /**
     * The listener may be an activity or a fragment; a fragment reaches the dialog through its
     * hosting BaseFragmentActivity.
     */
    private void dismissProgressDialog() {
        if (actionListener != null && actionListener instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) actionListener).dismissProgressDialog();
        } else if (actionListener != null && actionListener instanceof BaseAbstractFragment) {
            ((BaseAbstractFragment) actionListener).getBaseFragmentActivity().dismissProgressDialog();
        }
    }

    public void addCommonRequestParameters(MessageModel messageModel) {
        Application applicationInstance = Application.getInstance();
        int applicationTypeFromResources = resources.getInteger(R.integer.application_type);
        if (applicationInstance.getApplicationType() != applicationTypeFromResources)
            applicationInstance.setApplicationType(applicationTypeFromResources);
        messageModel.setApplicationType(applicationInstance.getApplicationType());
        messageModel.setDefaultLocale("en_US");
        messageModel.setUserId(applicationInstance.getUserProfileUserIdOrGuid());
        messageModel.setTenantId(applicationInstance.getTenantId());
        messageModel.setApplicationVersion(Application.getInstance().getVersionNumber());
        // A device id the caller has already set is kept; otherwise the MAC address is used, and
        // the field stays null if that address is null or empty.
        if (messageModel.getDeviceId() == null) {
            String macAddress = MobileDeviceInfo.getMacAddr();
            if (macAddress != null && macAddress.length() > 0) {
                messageModel.setDeviceId(macAddress);
            }
        }
        ContactModel contactInformation = new ContactModel();
        contactInformation.setEmail(applicationInstance.getEmailId());
        contactInformation.setMobile(applicationInstance.getMobileNumber());
        // The ISD code must be numeric text, because Integer.parseInt throws NumberFormatException
        // for anything else.
        if (applicationInstance.getIsdCode() != null)
            contactInformation.setIsdCode(Integer.parseInt(applicationInstance.getIsdCode()));
        messageModel.setContact(contactInformation);
    }

    public void onError(String errorMessage) {
        if (actionListener != null) {
            Log.e(TAG, "errorMessage: " + errorMessage);
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage);
        }
    }

    public void onError(Object errorMessage) {
        if (actionListener != null) {
            LOG.e(TAG, "errorMessage: " + errorMessage);
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage);
        }
    }

    /**
     * Uses the exception message when there is one; if it is null, the listener gets the localized
     * unable_to_process_request text instead.
     */
    public void onError(Exception e) {
        if (actionListener != null) {
            Log.e(TAG, "exception: " + e.getLocalizedMessage());
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED,
                    e.getMessage() != null ? e.getMessage() : DorbevioApplication.getContext().getResources().getString(
                            R.string.unable_to_process_request));
        }
    }

    /**
     * Method to close cursor
     *
     * @param cursor
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Starts a background lookup of the top running task and waits on the
     * synchronizer until the retry decision is signalled
     *
     * @return whether the user is retrying
     * @throws DorbevioException
     */
    private boolean userRetry() throws DorbevioException {
        // Clears the flag before waiting, so the method returns false unless another thread sets
        // it before notifying.
        userRetryCounter++;
        isUserRetrying = false;

        // The background thread asks ActivityManager for the single top running task.
        Thread thread = new Thread() {

            @Override
            public void run() {
                final ActivityManager activityManager = (ActivityManager) DorbevioApplication.getContext()
                        .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                final ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);

            }

        };
        thread.start();

        synchronized (synchronizer) {
            try {
                // Blocks the calling thread until another thread calls notify on synchronizer.
                synchronizer.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting is turned into a GPRS_EXCEPTION that carries the
                // interrupt message.
                throw new DorbevioException(DorbevioException.GPRS_EXCEPTION, e.getMessage());
            }
        }

        return isUserRetrying;
    }

    /**
     * @param tableName
     * @param field
     * @param value
     * @return true is data exists else false
     * @throws DorbevioException Method checks whether provided values exists in table
     */
    public boolean valueDetailsExistsInTable(String tableName, String field, String value) throws DorbevioException {
        Cursor cursor = null;
        try {
            // The lookup runs inside a transaction, and the finally block ends it whether the
            // method returns or throws.
            DorbevioApplication.applicationDataBase.beginTransaction();

            // The table and column names are concatenated into the SQL, and only the value is
            // bound. For example, ("users", "mobile", "123") gives "select * from users where
            // mobile = ?" with "123" as the argument.
            String sql = "select * from " + tableName + " where " + field + " = ?";

            cursor = DorbevioApplication.applicationDataBase.getQueryResult(sql, new String[]{value});

            // A non-null cursor with at least one row means a match; a null cursor counts as no
            // match.
            if (cursor != null && cursor.moveToFirst())
                return true;
            else
                return false;
        } catch (Exception e) {
            // Any failure is replaced by DATABASE_RETREIVAL_ERR, and the original exception is
            // discarded.
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null)
                cursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

    /**
     * @param tableName
     * @param field1
     * @param value1
     * @param field2
     * @param value2
     * @return true is data exists else false
     * @throws DorbevioException Method checks whether provided values exists in table
     */
    public boolean valueDetailsExistsInTable(String tableName, String field1, String value1, String field2, String value2) throws DorbevioException {
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            // Both conditions must hold on the same row; for example, a row with only field1 equal
            // to value1 does not count.
            String sql = "select * from " + tableName + " where " + field1 + " = ? and " + field2 + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(sql, new String[]{value1, value2});
            if (cursor != null && cursor.moveToFirst())
                return true;
            else
                return false;
        } catch (Exception e) {
            // Any failure is mapped to the same retrieval error code as in the single-field check.
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null)
                cursor.close();
            // Runs after the cursor is closed, so the transaction ends on every path, including
            // the early returns.
            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

}
