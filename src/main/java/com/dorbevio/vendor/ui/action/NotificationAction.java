package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.NotificationTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.DataSyncTrackModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.NotificationModel;
import com.dorbevio.vendor.model.newapis.NotificationModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.PushNotificationsActivity;
import com.dorbevio.vendor.util.AccessPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class NotificationAction {
    private final String TAG = NotificationAction.class.getName();
    private DorbevioActionListener actionListener;
    protected Resources resources;
    private DataSyncTrackModel dataSyncTrackModel;

    public NotificationAction(DorbevioActionListener actionListener) {
        this.actionListener = actionListener;
        resources = DorbevioApplication.getContext().getResources();
    }

    /**
     * Update Sync Status
     */
    private void updateSyncInProgress() throws DorbevioException {
        // 1: sync in progress
        dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_IN_PROGRESS);
        MasterDataAction masterDataAction = new MasterDataAction();
        masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);
    }

    /**
     * Fetches notifications changed since the last sync from the backend and stores them locally.
     */
    public void syncNotifications(final DorbevioActionListener actionListener) throws DorbevioException {
        this.actionListener = actionListener;
        final NotificationModel pushNotificationSyncModel = new NotificationModel();

        // Get Last Sync Time
        MasterDataAction masterDataAction = new MasterDataAction();
        // Sync type of the notification table
        Integer dataTableSyncType = ApplicationConstants.SYNC_NOTIFICATION;
        this.dataSyncTrackModel = masterDataAction.getDataSyncTrackFromType(dataTableSyncType);
        long lastSyncTime = 0L;
        if (this.dataSyncTrackModel != null) {
            lastSyncTime = this.dataSyncTrackModel.getLastSyncTime();
        } else {
            this.dataSyncTrackModel = new DataSyncTrackModel();
            this.dataSyncTrackModel.setSyncType(dataTableSyncType);
            this.dataSyncTrackModel.setLastSyncTime(0L);
        }

        String userProfileUserIdOrGuid = Application.getInstance().getUserProfileUserIdOrGuid();

        //Setting Model Values
        pushNotificationSyncModel.setLastSyncTime(lastSyncTime);
        pushNotificationSyncModel.setUserId(userProfileUserIdOrGuid);
        pushNotificationSyncModel.setRequestType(RequestTypes.PERFORM_SYNC_NOTIFICATION_REQ);

        // Set model to take action
        DorbevioApplication.setModelToTakeAction(pushNotificationSyncModel);

        // Update Sync Status
        updateSyncInProgress();

        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                if (NotificationAction.this.actionListener != null) {
                    // improper response
                    NotificationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(final RestCall.Result result, final String json, final List<ErrorMessage> errorMessageList, final String responseMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    if (NotificationAction.this.actionListener != null) {
                        NotificationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessageList.get(0).getMessageDescription());
                    }
                } else {
                    // success response
                    try {
                        LOG.d(TAG, "" + json);
                        final NotificationModelFindResponse notificationModelFindResponse = JSONAdaptor.fromJSON(json, NotificationModelFindResponse.class);
                        dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
                        if (notificationModelFindResponse.getLastSyncTime() == null || (notificationModelFindResponse.getLastSyncTime() != null && notificationModelFindResponse.getLastSyncTime() == 0L)) {
                            dataSyncTrackModel.setLastSyncTime(new Date().getTime());
                        } else {
                            dataSyncTrackModel.setLastSyncTime(notificationModelFindResponse.getLastSyncTime());
                        }

                        MasterDataAction masterDataAction = new MasterDataAction();
                        masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);
                        List<NotificationModel> pushNotificationModelList = notificationModelFindResponse.getResults();
                        if (pushNotificationModelList != null && pushNotificationModelList.size() > 0) {
                            NotificationAction notificationAction = new NotificationAction(null);
                            notificationAction.storeAllNotificationOnSync(pushNotificationModelList, notificationModelFindResponse.getNotifyDaysToLive(), notificationModelFindResponse.getOfferTimeToLive());
                        }
                        if (NotificationAction.this.actionListener != null && NotificationAction.this.actionListener instanceof PushNotificationsActivity) {
                            NotificationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Sync successful.");
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (NotificationAction.this.actionListener != null) {
                            // improper response
                            NotificationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
                        }
                    }
                }
            }
        });
        try {
            final UserManagementAction userAction = new UserManagementAction();
            userAction.addCommonRequestParameters(pushNotificationSyncModel);
            FragmentActivity baseFragmentActivity = null;
            if (actionListener != null && actionListener instanceof BaseFragmentActivity) {
                baseFragmentActivity = (BaseFragmentActivity) actionListener;
            } else if (actionListener != null && actionListener instanceof BaseAbstractFragment) {
                baseFragmentActivity = ((BaseAbstractFragment) actionListener).getActivity();
            }
            restCall.post(baseFragmentActivity, baseFragmentActivity != null, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/sync/syncNotification", JSONAdaptor.toJSON(pushNotificationSyncModel));
        } catch (final IOException e) {
            e.printStackTrace();
            if (actionListener != null) {
                // improper response
                actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
            }
        } catch (final DorbevioException e) {
            e.printStackTrace();
            if (actionListener != null) {
                // improper response
                actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
            }
        }
    }

    public void storeAllNotificationOnSync(final List<NotificationModel> pushNotificationModelList, Integer notifyDaysToLive, Integer offerTimeToLive) throws DorbevioException {
        if (pushNotificationModelList != null && pushNotificationModelList.size() > 0) {
            for (final NotificationModel notificationModel : pushNotificationModelList) {
                storeOrUpdatePushNotification(notificationModel, notifyDaysToLive, offerTimeToLive);
            }
        }
    }

    public void storeOrUpdatePushNotification(final NotificationModel notificationModel, Integer notifyDaysToLive, Integer offerTimeToLive) throws DorbevioException {
        final ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID, notificationModel.getGuid());
        if (notificationModel.getNotificationCode() != null && notificationModel.getNotificationCode().length() > 0) {
            values.put(NotificationTable.COLUMN_NOTIFICATION_CODE, notificationModel.getNotificationCode());
        }
        if (notifyDaysToLive != null && notifyDaysToLive > 0) {
            values.put(NotificationTable.COLUMN_NOTIFICATION_DAYS_TO_LIVE, notifyDaysToLive);
        }
        if (offerTimeToLive != null && offerTimeToLive > 0) {
            values.put(NotificationTable.COLUMN_OFFER_TIME_TO_LIVE, offerTimeToLive);
        }
        // 1: not logged in, 2: logged in
        Integer loginStatus = AccessPreferences.get(DorbevioApplication.mContext, "IS_USER_LOGGED_IN", Integer.valueOf(ApplicationConstants.USER_NEW));
        if (loginStatus == ApplicationConstants.USER_LOGGED_IN) {
            String loggedInUser = AccessPreferences.get(DorbevioApplication.mContext, "LOGGED_IN_USER", "");
            values.put(NotificationTable.COLUMN_FK_USER_ID_OR_GUID, loggedInUser);
        }

        if (notificationModel.getTitle() != null) {
            values.put(NotificationTable.COLUMN_TITLE, notificationModel.getTitle());
        }
        if (notificationModel.getMessage() != null) {
            values.put(NotificationTable.COLUMN_MESSAGE, notificationModel.getMessage());
        }
        if (notificationModel.getImage() != null) {
            values.put(NotificationTable.COLUMN_IMAGE_URL, notificationModel.getImage());
        }
        if (notificationModel.getActionType() != null) {
            values.put(NotificationTable.COLUMN_ACTION_TYPE, notificationModel.getActionType());
        }
        if (notificationModel.getAction() != null) {
            values.put(NotificationTable.COLUMN_ACTION, notificationModel.getAction());
        }
        if (notificationModel.getDigitalKitCode() != null) {
            values.put(NotificationTable.COLUMN_DK_CODE, notificationModel.getDigitalKitCode());
        }
        if (notificationModel.getImage() != null && notificationModel.getImage().length() > 0) {
            values.put(NotificationTable.COLUMN_IMAGE_URL, notificationModel.getImage());
        }
        if (notificationModel.getNotificationStatus() != null) {
            values.put(NotificationTable.COLUMN_STATUS, notificationModel.getNotificationStatus());
        }
        if (notificationModel.getMessageDescription() != null) {
            values.put(NotificationTable.COLUMN_MESSAGE_DESCRIPTION, notificationModel.getMessageDescription());
        }
        if (notificationModel.getBrandName() != null) {
            values.put(NotificationTable.COLUMN_BRAND_NAME, notificationModel.getBrandName());
        }
        if (notificationModel.getBrandLogo() != null) {
            values.put(NotificationTable.COLUMN_BRAND_LOGO, notificationModel.getBrandLogo());
        }
        if (notificationModel.getExpiryDate() != null && notificationModel.getExpiryDate() > 0L) {
            values.put(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME, notificationModel.getExpiryDate());
        }
        if (notificationModel.getNotificationCreatedDate() != null && notificationModel.getNotificationCreatedDate() > 0L) {
            values.put(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME, notificationModel.getNotificationCreatedDate());
        }

        if (notificationModel.getCouponCode() != null && notificationModel.getCouponCode().length() > 0) {
            values.put(NotificationTable.COLUMN_COUPON_CODE, notificationModel.getCouponCode());
        }
        if (notificationModel.getDiscountValue() != null) {
            values.put(NotificationTable.COLUMN_DISCOUNT_VALUE, notificationModel.getDiscountValue());
        }
        if (notificationModel.getDiscountType() != null && notificationModel.getDiscountType() > 0) {
            values.put(NotificationTable.COLUMN_DISCOUNT_TYPE, notificationModel.getDiscountType());
        }
        if (notificationModel.getCurrencyCode() != null && notificationModel.getCurrencyCode().length() > 0) {
            values.put(NotificationTable.COLUMN_CURRENCY_CODE, notificationModel.getCurrencyCode());
        }
        if (notificationModel.getRecurrenceIndex() != null && notificationModel.getRecurrenceIndex() > 0) {
            values.put(NotificationTable.COLUMN_RECURRENCE_INDEX, notificationModel.getRecurrenceIndex());
        }
        if (notificationModel.getTenantId() != null && notificationModel.getTenantId().length() > 0) {
            values.put(NotificationTable.COLUMN_TENANT_ID, notificationModel.getTenantId());
        }
        if (notificationModel.getGuid() != null && notificationModel.getGuid().length() > 0) {
            if (checkIfNotificationDetailsExistsInTable(notificationModel.getGuid())) {
                DorbevioApplication.applicationDataBase.update(NotificationTable.NOTIFICATION_TABLE, values, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?", new String[]{notificationModel.getGuid()});
            } else {
                DorbevioApplication.applicationDataBase.insert(NotificationTable.NOTIFICATION_TABLE, null, values);
            }
        } else {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    public void storeOrUpdatePushNotification(final Context context, final NotificationModel notificationModel) throws DorbevioException {
        final ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID, notificationModel.getGuid());
        if (notificationModel.getNotificationCode() != null && notificationModel.getNotificationCode().length() > 0) {
            values.put(NotificationTable.COLUMN_NOTIFICATION_CODE, notificationModel.getNotificationCode());
        }
        // 1: not logged in, 2: logged in
        Integer loginStatus = AccessPreferences.get(context, "IS_USER_LOGGED_IN", Integer.valueOf(ApplicationConstants.USER_NEW));
        if (loginStatus == ApplicationConstants.USER_LOGGED_IN) {
            String loggedInUser = AccessPreferences.get(context, "LOGGED_IN_USER", "");
            values.put(NotificationTable.COLUMN_FK_USER_ID_OR_GUID, loggedInUser);
        }
        if (notificationModel.getMessage() != null) {
            values.put(NotificationTable.COLUMN_MESSAGE, notificationModel.getMessage());
        }
        if (notificationModel.getTitle() != null) {
            values.put(NotificationTable.COLUMN_TITLE, notificationModel.getTitle());
        }
        if (notificationModel.getImage() != null) {
            values.put(NotificationTable.COLUMN_IMAGE_URL, notificationModel.getImage());
        }
        if (notificationModel.getActionType() != null) {
            values.put(NotificationTable.COLUMN_ACTION_TYPE, notificationModel.getActionType());
        }
        if (notificationModel.getAction() != null) {
            values.put(NotificationTable.COLUMN_ACTION, notificationModel.getAction());
        }
        if (notificationModel.getDigitalKitCode() != null) {
            values.put(NotificationTable.COLUMN_DK_CODE, notificationModel.getDigitalKitCode());
        }
        if (notificationModel.getImage() != null && notificationModel.getImage().length() > 0) {
            values.put(NotificationTable.COLUMN_IMAGE_URL, notificationModel.getImage());
        }
        if (notificationModel.getNotificationStatus() != null) {
            values.put(NotificationTable.COLUMN_STATUS, notificationModel.getNotificationStatus());
        }
        if (notificationModel.getPK_SRN() != null) {
            values.put(NotificationTable.PK_SRN, notificationModel.getPK_SRN());
        }
        if (notificationModel.getMessageDescription() != null) {
            values.put(NotificationTable.COLUMN_MESSAGE_DESCRIPTION, notificationModel.getMessageDescription());
        }
        if (notificationModel.getBrandName() != null) {
            values.put(NotificationTable.COLUMN_BRAND_NAME, notificationModel.getBrandName());
        }
        if (notificationModel.getBrandLogo() != null) {
            values.put(NotificationTable.COLUMN_BRAND_LOGO, notificationModel.getBrandLogo());
        }
        if (notificationModel.getExpiryDate() != null && notificationModel.getExpiryDate() > 0L) {
            values.put(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME, notificationModel.getExpiryDate());
        }
        if (notificationModel.getNotificationCreatedDate() != null && notificationModel.getNotificationCreatedDate() > 0L) {
            values.put(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME, notificationModel.getNotificationCreatedDate());
        }
        //Coupon

        if (notificationModel.getCouponCode() != null && notificationModel.getCouponCode().length() > 0) {
            values.put(NotificationTable.COLUMN_COUPON_CODE, notificationModel.getCouponCode());
        }
        if (notificationModel.getDiscountValue() != null) {
            values.put(NotificationTable.COLUMN_DISCOUNT_VALUE, notificationModel.getDiscountValue());
        }
        if (notificationModel.getDiscountType() != null && notificationModel.getDiscountType() > 0) {
            values.put(NotificationTable.COLUMN_DISCOUNT_TYPE, notificationModel.getDiscountType());
        }
        if (notificationModel.getCurrencyCode() != null && notificationModel.getCurrencyCode().length() > 0) {
            values.put(NotificationTable.COLUMN_CURRENCY_CODE, notificationModel.getCurrencyCode());
        }
        if (notificationModel.getRecurrenceIndex() != null && notificationModel.getRecurrenceIndex() > 0) {
            values.put(NotificationTable.COLUMN_RECURRENCE_INDEX, notificationModel.getRecurrenceIndex());
        }
        if (notificationModel.getTenantId() != null && notificationModel.getTenantId().length() > 0) {
            values.put(NotificationTable.COLUMN_TENANT_ID, notificationModel.getTenantId());
        }
        if (notificationModel.getGuid() != null && notificationModel.getGuid().length() > 0) {
            if (checkIfNotificationDetailsExistsInTable(notificationModel.getGuid())) {
                DorbevioApplication.applicationDataBase.update(NotificationTable.NOTIFICATION_TABLE, values, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?", new String[]{notificationModel.getGuid()});
            } else {
                DorbevioApplication.applicationDataBase.insert(NotificationTable.NOTIFICATION_TABLE, null, values);
            }
        } else {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    public void updatePushNotificationStatus(final NotificationModel notificationModel, int status) throws DorbevioException {
        final ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_STATUS, status);
        if (notificationModel.getGuid() != null && notificationModel.getGuid().length() > 0) {
            if (valueDetailsExistsInTable(NotificationTable.NOTIFICATION_TABLE, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID, notificationModel.getGuid())) {
                DorbevioApplication.applicationDataBase.update(NotificationTable.NOTIFICATION_TABLE, values, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?", new String[]{notificationModel.getGuid()});
            } else {
                throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
            }
        } else {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    public List<NotificationModel> getListOfNotifications() throws DorbevioException {
        // extract the notification model details
        Cursor cursor = null;
        List<NotificationModel> notificationModelList = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, null);
            if (cursor != null && cursor.moveToFirst()) {
                notificationModelList = new ArrayList<>();
                do {
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID)));
                    notificationModel.setNotificationCode(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_NOTIFICATION_CODE)));
                    notificationModel.setMessage(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_MESSAGE)));
                    notificationModel.setTitle(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_TITLE)));
                    notificationModel.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NotificationTable.COLUMN_STATUS)));
                    notificationModel.setImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_IMAGE_URL)));
                    notificationModel.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION_TYPE)));
                    notificationModel.setAction(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION)));
                    notificationModel.setDigitalKitCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DK_CODE)));
                    notificationModel.setMessageDescription(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_MESSAGE_DESCRIPTION)));
                    notificationModel.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_NAME)));
                    notificationModel.setBrandLogo(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_LOGO)));
                    notificationModel.setExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME)));
                    notificationModel.setNotificationCreatedDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME)));
                    notificationModel.setRecurrenceIndex(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_RECURRENCE_INDEX)));
                    notificationModel.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_TENANT_ID)));
                    notificationModelList.add(notificationModel);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return notificationModelList;
    }

    public List<NotificationModel> getListOfNotifications(String dkCode) throws DorbevioException {
        // extract the notification model details
        Cursor cursor = null;
        List<NotificationModel> notificationModelList = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE + " where " + NotificationTable.COLUMN_DK_CODE + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{dkCode});
            if (cursor != null && cursor.moveToFirst()) {
                notificationModelList = new ArrayList<>();
                do {
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID)));
                    notificationModel.setNotificationCode(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_NOTIFICATION_CODE)));
                    notificationModel.setMessage(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_MESSAGE)));
                    notificationModel.setTitle(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_TITLE)));
                    notificationModel.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NotificationTable.COLUMN_STATUS)));
                    notificationModel.setImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_IMAGE_URL)));
                    notificationModel.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION_TYPE)));
                    notificationModel.setAction(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION)));
                    notificationModel.setDigitalKitCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DK_CODE)));
                    notificationModel.setMessageDescription(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_MESSAGE_DESCRIPTION)));
                    notificationModel.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_NAME)));
                    notificationModel.setBrandLogo(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_LOGO)));
                    notificationModel.setExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME)));
                    notificationModel.setNotificationCreatedDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME)));
                    notificationModel.setRecurrenceIndex(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_RECURRENCE_INDEX)));
                    notificationModel.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_TENANT_ID)));
                    notificationModelList.add(notificationModel);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return notificationModelList;
    }

    public List<NotificationModel> getListOfNotificationsForUser(String userId) throws DorbevioException {
        // extract the notification model details
        Cursor cursor = null;
        List<NotificationModel> notificationModelList = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE + " where " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? ORDER BY " + NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME + " DESC";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                notificationModelList = new ArrayList<>();
                do {
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID)));
                    notificationModel.setNotificationCode(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_NOTIFICATION_CODE)));
                    notificationModel.setMessage(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_MESSAGE)));
                    notificationModel.setTitle(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_TITLE)));
                    notificationModel.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NotificationTable.COLUMN_STATUS)));
                    notificationModel.setImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_IMAGE_URL)));
                    notificationModel.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION_TYPE)));
                    notificationModel.setAction(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION)));
                    notificationModel.setDigitalKitCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DK_CODE)));
                    notificationModel.setMessageDescription(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_MESSAGE_DESCRIPTION)));
                    notificationModel.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_NAME)));
                    notificationModel.setBrandLogo(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_LOGO)));
                    notificationModel.setExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME)));
                    notificationModel.setNotificationCreatedDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME)));
                    notificationModel.setRecurrenceIndex(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_RECURRENCE_INDEX)));
                    notificationModel.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_TENANT_ID)));
                    notificationModelList.add(notificationModel);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return notificationModelList;
    }

    public void updateNotificationViewStatus(int status, String pn_guid, String dk_code) throws DorbevioException {
        // update the notification status
        final ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_STATUS, status);
        DorbevioApplication.applicationDataBase.update(NotificationTable.NOTIFICATION_TABLE, values, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ? and " + NotificationTable.COLUMN_DK_CODE + " = ?", new String[]{pn_guid, dk_code});
    }

    public int getTotalDetails(String tableName, int value, String columnName) throws DorbevioException {
        // count the matching rows
        Cursor cursor = null;
        int totalDetails = 0;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            final String query = "SELECT COUNT(*) as count FROM " + tableName + " WHERE " + columnName + " = " + value;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                totalDetails = cursor.getInt(cursor.getColumnIndex("count"));
                return totalDetails;
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return totalDetails;
    }

    public void removeNotificationFromDB(String notificationTrimmedCode) throws DorbevioException {
        try {
            DorbevioApplication.applicationDataBase.delete(NotificationTable.NOTIFICATION_TABLE, NotificationTable.COLUMN_DK_CODE + " = ?", new String[]{notificationTrimmedCode});
        } catch (final DorbevioException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }

    public NotificationModel getNotificationByGuid(String guid) throws DorbevioException {
        // extract the notification model details
        Cursor cursor = null;
        NotificationModel notificationModel = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE + " where " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{Application.getInstance().getUserProfileUserIdOrGuid(), guid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    notificationModel = new NotificationModel();
                    notificationModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID)));
                    notificationModel.setNotificationCode(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_NOTIFICATION_CODE)));
                    notificationModel.setMessage(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_MESSAGE)));
                    notificationModel.setTitle(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_TITLE)));
                    notificationModel.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NotificationTable.COLUMN_STATUS)));

                    notificationModel.setImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_IMAGE_URL)));
                    notificationModel.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION_TYPE)));

                    String action = cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION));
                    notificationModel.setAction(action);

                    notificationModel.setDigitalKitCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DK_CODE)));
                    notificationModel.setMessageDescription(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_MESSAGE_DESCRIPTION)));
                    notificationModel.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_NAME)));
                    notificationModel.setBrandLogo(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_LOGO)));
                    notificationModel.setExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME)));
                    notificationModel.setNotificationCreatedDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME)));
                    notificationModel.setRecurrenceIndex(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_RECURRENCE_INDEX)));
                    notificationModel.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_TENANT_ID)));
                    if ("NOTIFY_COUPON".equals(action)) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_COUPON_CODE)) != null) {
                            notificationModel.setCouponCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_COUPON_CODE)));
                        }
                        notificationModel.setDiscountValue(cursor.getDouble(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DISCOUNT_VALUE)));
                        notificationModel.setDiscountType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DISCOUNT_TYPE)));
                        if (cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_CURRENCY_CODE)) != null) {
                            notificationModel.setCurrencyCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_CURRENCY_CODE)));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return notificationModel;
    }

    public List<NotificationModel> getNotifications() throws DorbevioException {
        List<NotificationModel> notificationModelList = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE + " where " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + NotificationTable.COLUMN_ACTION + " NOT IN ('NOTIFY_OFFER', 'NOTIFY_COUPON')" + " ORDER BY " + NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME + " DESC";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID)));
                    notificationModel.setNotificationCode(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_NOTIFICATION_CODE)));
                    notificationModel.setMessage(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_MESSAGE)));
                    notificationModel.setTitle(cursor.getString(cursor.getColumnIndex(NotificationTable.COLUMN_TITLE)));
                    notificationModel.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NotificationTable.COLUMN_STATUS)));
                    notificationModel.setImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_IMAGE_URL)));
                    notificationModel.setActionType(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION_TYPE)));
                    notificationModel.setPK_SRN(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.PK_SRN)));

                    notificationModel.setAction(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_ACTION)));

                    notificationModel.setDigitalKitCode(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_DK_CODE)));
                    notificationModel.setMessageDescription(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_MESSAGE_DESCRIPTION)));
                    notificationModel.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_NAME)));
                    notificationModel.setBrandLogo(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_BRAND_LOGO)));
                    notificationModel.setExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_OFFER_EXPIRY_DATE_TIME)));
                    notificationModel.setNotificationCreatedDate(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME)));
                    notificationModel.setRecurrenceIndex(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_RECURRENCE_INDEX)));
                    notificationModel.setTenantId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_TENANT_ID)));

                    notificationModelList.add(notificationModel);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return notificationModelList;
    }

    public boolean removeAllPushNotificationFromDB() throws DorbevioException {
        try {
            DorbevioApplication.applicationDataBase.delete(NotificationTable.NOTIFICATION_TABLE, NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? ", new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
            return true;
        } catch (final DorbevioException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }

    public void removeNotificationFromDBWithID(String notificationGuId) throws DorbevioException {
        if (notificationGuId != null && notificationGuId.length() > 0) {
            try {
                DorbevioApplication.applicationDataBase.delete(NotificationTable.NOTIFICATION_TABLE, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?", new String[]{notificationGuId});
            } catch (final DorbevioException e) {
                throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
            }
        }
    }

    public void updateNotificationReadStatus(String guid, int readStatus) throws DorbevioException {
        // update the notification model details
        final ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_STATUS, readStatus);
        DorbevioApplication.applicationDataBase.update(NotificationTable.NOTIFICATION_TABLE, values, NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?", new String[]{guid});
    }

    public int getUnreadPushNotificationsCount() throws DorbevioException {
        final String tableName = NotificationTable.NOTIFICATION_TABLE;
        int totalDetails = 0;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            final String query = "select * from " + tableName + " where " + NotificationTable.COLUMN_STATUS + " = '" + Status.UNREAD.getCode() + "' and " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + NotificationTable.COLUMN_ACTION + " NOT IN ('NOTIFY_OFFER', 'NOTIFY_COUPON')" + " ORDER BY " + NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME + " DESC";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
            if (cursor != null) {
                totalDetails = cursor.getCount();
                return totalDetails;
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return totalDetails;
    }

    public int getUnreadNotificationsCount() throws DorbevioException {
        final String tableName = NotificationTable.NOTIFICATION_TABLE;
        int totalDetails = 0;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            final String query = "select * from " + tableName + " where " + NotificationTable.COLUMN_STATUS + " = '" + Status.UNREAD.getCode() + "' and " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ?" + " ORDER BY " + NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME + " DESC";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
            if (cursor != null) {
                totalDetails = cursor.getCount();
                return totalDetails;
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return totalDetails;
    }

    public boolean checkIfNotificationDetailsExistsInTable(String guid) throws DorbevioException {
        // check for a notification with this guid
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String queryString = "select * from " + NotificationTable.NOTIFICATION_TABLE + " where " + NotificationTable.COLUMN_NOTIFICATION_ID_OR_GUID + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{guid});
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

    public boolean valueDetailsExistsInTable(String tableName, String columnToSearch, String valueToSearch) throws DorbevioException {
        // check for a row with the given column value
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String queryString = "select * from " + tableName + " where " + columnToSearch + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryString, new String[]{valueToSearch});
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

    public int getUnreadOffersCount() throws DorbevioException {
        final String tableName = NotificationTable.NOTIFICATION_TABLE;
        int totalDetails = 0;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            final String query = "select * from " + tableName + " where " + NotificationTable.COLUMN_STATUS + " = '" + Status.UNREAD.getCode() + "' and " + NotificationTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + NotificationTable.COLUMN_ACTION + " IN ('NOTIFY_OFFER', 'NOTIFY_COUPON')" + " ORDER BY " + NotificationTable.COLUMN_NOTIFICATION_CREATION_TIME + " DESC";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
            if (cursor != null) {
                totalDetails = cursor.getCount();
                return totalDetails;
            }
        } catch (final Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return totalDetails;
    }
}
