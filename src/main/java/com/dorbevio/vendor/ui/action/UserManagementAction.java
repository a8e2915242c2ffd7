/*
 * Turns server replies for OTP request, OTP verification, login, password reset, password change
 * and logout into listener callbacks, and keeps the local user-profile, business-profile and
 * document tables in step with the shared Application singleton. onSuccess reads the request model
 * stored through DorbevioApplication.setModelToTakeAction and picks a branch from its request
 * type. Each branch parses the JSON reply and, on a zero or absent status code, passes the result
 * to a handle* method; those methods write the database and Application, then usually replace the
 * stored model with the reply's. Writes follow one pattern: check with valueDetailsExistsInTable,
 * then update, or else insert (some methods only update). Reads begin a database transaction, walk
 * a cursor, and close the cursor and end the transaction in finally.
 */
package com.dorbevio.vendor.ui.action;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.ChangePasswordModel;
import com.dorbevio.vendor.model.newapis.ChangePasswordModelResponse;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ResponseStatus;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.TaxConfigModel;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.model.newapis.UserAuthResponse;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.receiver.SmsReceiver;
import com.dorbevio.vendor.ui.fragments.BusinessProfileActivityFragment;
import com.dorbevio.vendor.util.AccessPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the SMS listener so that registerOTPSMSReceiver can hand this object to an
 * SmsReceiver and be called back with the OTP text.
 */
public class UserManagementAction extends BaseActions implements SmsReceiver.OnSmsReceivedListener, ApplicationConstants {
    UserManagementAction userManagementAction = null;
    /**
     * Receives every result and error message; it is null after the no-argument constructor or new
     * UserManagementAction(null), and then most handlers do their storage work but report nothing.
     * registerOTPSMSReceiver replaces it.
     */
    protected DorbevioActionListener actionListener;
    /**
     * Read from the application context at construction; loadBasicUserDetailsToApplicationModel
     * uses it to read the R.integer.application_type value.
     */
    protected Resources resources;
    private final String TAG = UserManagementAction.class.getName();
    private boolean isRequestedForResetPassword;
    /**
     * The receiver this instance last registered for incoming SMS; it is kept after unregistering,
     * so registration state is judged by the receivers list, not by this field being non-null.
     */
    private SmsReceiver mSmsReceiver;
    /**
     * Records which receivers this instance has registered, because the Context gives no way to
     * ask whether a receiver is registered; isReceiverRegistered checks membership and
     * unregisterOTPSMSReceiver sets it to null.
     */
    private List<BroadcastReceiver> receivers;

    /**
     * Builds an instance with no listener, so its handlers report nothing;
     * reloadApplicationContextDetails uses this form only to load database rows into Application.
     */
    public UserManagementAction() {
        this.userManagementAction = this;
        resources = DorbevioApplication.getContext().getResources();
    }

    public UserManagementAction(DorbevioActionListener actionListener) {
        this.userManagementAction = this;
        this.actionListener = actionListener;
        resources = DorbevioApplication.getContext().getResources();
    }

    /**
     * Same as the listener constructor, but also records the reset-password flag passed by the
     * caller.
     */
    public UserManagementAction(DorbevioActionListener actionListener, boolean isRequestedForResetPassword) {
        this.userManagementAction = this;
        this.actionListener = actionListener;
        this.isRequestedForResetPassword = isRequestedForResetPassword;
        resources = DorbevioApplication.getContext().getResources();
    }

    /**
     * Thiss method gets executed when request OTP successfully executed and
     * response received.
     */
    public void handleRequestOtpResponse() {
        // Called from the OTP_REQ branch of onSuccess only when the reply's status code is zero or
        // absent; the message text is fixed and does not come from the server.
        try {
            if (actionListener != null) {
                actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "You will receive your OTP shortly.");
            }
        } catch (Exception e) {
            onError(e.getLocalizedMessage());
        }
    }

    /**
     * this method handle otp verficication response.
     */
    public void handleVerifyOTPResponse(ChangePasswordModel changePasswordModel) {
        LOG.d(TAG, "handleVerifyOTPResponse");

        try {
            if (actionListener != null) {
                // The verified model is made the current model before the listener runs, so code
                // that later calls DorbevioApplication.getModelToTakeActions sees it; with no
                // listener this step is skipped too.
                DorbevioApplication.setModelToTakeAction(changePasswordModel);
                actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Congrats ! OTP has been verified successfully.");
            }
        } catch (Exception e) {
            onError(e.getLocalizedMessage());
        }
    }

    /*
        Stores the signed up user's name, mobile number, email id and user id in database
     */

    public void storeUserDetailsAfterSignUp() throws DorbevioException {
        // Each column is added only when its Application value is non-null (ISD code and password
        // must also be non-empty), so an update leaves missing columns as they were. Any failure,
        // whatever its cause, is rethrown as DATABASE_SAVE_ERR.
        try {
            Application application = Application.getInstance();
            ContentValues values = new ContentValues();

            if (application.getLoggedInUserName() != null) {
                values.put(UserProfileTable.COLUMN_USER_NAME, application.getLoggedInUserName());
            }
            if (application.getIsdCode() != null && application.getIsdCode().length() > 0) {
                values.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, application.getIsdCode());
            }

            // check for mobile number
            if (application.getMobileNumber() != null) {
                values.put(UserProfileTable.COLUMN_MOBILE_NO, application.getMobileNumber());
            }

            // check for email id
            if (application.getEmailId() != null) {
                values.put(UserProfileTable.COLUMN_EMAIL_ID, application.getEmailId());
            }

            if (application.getUserProfileUserIdOrGuid() != null) {
                values.put(UserProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid());
            }

            if (application.getPassword() != null && !application.getPassword().equalsIgnoreCase("")) {
                values.put(UserProfileTable.COLUMN_PASSWORD, application.getPassword());
            }


            if (application.getUserProfileUserIdOrGuid() != null && valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid())) {
                String whereClause = UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{application.getUserProfileUserIdOrGuid()});

            } else {
                DorbevioApplication.applicationDataBase.insert(UserProfileTable.USER_PROFILE_TABLE, null, values);
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
        }
    }

    /*
     * Stores the login details and passes the login data to the listener.
     */
    public void handleLoginResponse(UserAuthModel loginData) {
        // A null loginData is still reported as SUCCESS with a null payload, so listeners must
        // check it. The profile is stored before the listener is called, so the listener already
        // sees the updated Application values.
        try {
            if (actionListener != null) {
                if (loginData != null) {
                    storeUserDetailsAfterSignIn(loginData);
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, loginData);
                } else {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, loginData);
                }
            }
        } catch (Exception e) {
            // Unlike the other handlers, a failure here goes straight to the listener as FAILED
            // with the exception's message instead of going through onError.
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
        }
    }


    /**
     * Store User and Customer Details into local storage for reuse purpose
     *
     * @param customer
     * @throws DorbevioException
     */
    public void storeUserDetailsAfterSignIn(UserAuthModel customer) throws DorbevioException {
        // Merges three sources in order: Application's stored ISD code, mobile and email; then the
        // login principal; then the reply's contact block. Later puts with the same key replace
        // earlier ones in ContentValues, so the contact wins for the row. Application, though, is
        // updated only from the principal. For example, with principal 5550001 and contact mobile
        // 5550002, the row stores 5550002 while Application keeps 5550001.
        try {
            String principalName = customer.getLoginPrincipal();
            Application application = Application.getInstance();
            ContentValues values = new ContentValues();

            if (application.getIsdCode() != null && application.getIsdCode().length() > 0) {
                values.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, application.getIsdCode());
            }

            // An '@' in the principal marks it as an email; anything else is taken as a mobile
            // number. When the principal does not fill a field, the value already held in
            // Application is kept.
            if (principalName != null && !principalName.contains("@")) {
                values.put(UserProfileTable.COLUMN_MOBILE_NO, principalName);
                application.setMobileNumber(principalName);
            } else if (application.getMobileNumber() != null) {
                values.put(UserProfileTable.COLUMN_MOBILE_NO, application.getMobileNumber());
            }

            if (principalName != null && principalName.contains("@")) {
                values.put(UserProfileTable.COLUMN_EMAIL_ID, principalName);
                application.setEmailId(principalName);
            } else if (application.getEmailId() != null) {
                values.put(UserProfileTable.COLUMN_EMAIL_ID, application.getEmailId());
            }

            if (customer.getContact() != null) {
                if (customer.getContact().getMobile() != null) {
                    values.put(UserProfileTable.COLUMN_MOBILE_NO, customer.getContact().getMobile());
                }

                if (customer.getContact().getIsdCode() != null && customer.getContact().getIsdCode() > 0) {
                    values.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, customer.getContact().getIsdCode());
                }

                if (customer.getContact().getEmail() != null) {
                    values.put(UserProfileTable.COLUMN_EMAIL_ID, customer.getContact().getEmail());
                }
            }

            if (customer.getUserId() != null) {
                values.put(UserProfileTable.COLUMN_USER_ID_OR_GUID, customer.getUserId());
                application.setUserProfileUserIdOrGuid(customer.getUserId());
            }

            if (customer.getCustomerId() != null) {
                // The reply's customer id is stored as the seller code, and the tenant name as the
                // seller name.
                values.put(UserProfileTable.COLUMN_SELLER_CODE, customer.getCustomerId());
                application.setSellerCode(customer.getCustomerId());
            }

            if (customer.getTenantId() != null) {
                values.put(UserProfileTable.COLUMN_TENANT_ID, customer.getTenantId());
                application.setTenantId(customer.getTenantId());
            }

            if (customer.getTenantName() != null) {
                values.put(UserProfileTable.COLUMN_SELLER_NAME, customer.getTenantName());
                application.setSellerName(customer.getTenantName());
            }



            if (customer.getFirstName() != null) {
                values.put(UserProfileTable.COLUMN_USER_NAME, customer.getFirstName());
                application.setLoggedInUserName(customer.getFirstName());
            }

            // The password comes from Application, which holds what the user typed; the login
            // reply is not read for it.
            if (application.getPassword() != null && !application.getPassword().equalsIgnoreCase("")) {
                values.put(UserProfileTable.COLUMN_PASSWORD, application.getPassword());
            }

            if (application.getUserProfileUserIdOrGuid() != null && valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid())) {
                String whereClause = UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{application.getUserProfileUserIdOrGuid()});

            } else {
                DorbevioApplication.applicationDataBase.insert(UserProfileTable.USER_PROFILE_TABLE, null, values);
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
        }
    }

    /**
     * This method stores the user details returned after a password reset
     * and notifies the listener.
     *
     * @param changePasswordModel
     */

    public void handleResetPasswordResponse(ChangePasswordModel changePasswordModel) {
        // Copies the reset reply into Application, builds a UserModel, and persists it through
        // storeUserDetails. Application's user id and password are set first, so storeUserDetails
        // keys its upsert on this user id and falls back to this password, since the UserModel
        // carries no security code. A null reply is still reported as SUCCESS, with an empty
        // message.
        try {
            if (actionListener != null) {
                if (changePasswordModel != null) {
                    Application application = Application.getInstance();
                    application.setUserProfileUserIdOrGuid(changePasswordModel.getUserId());
                    application.setTenantId(changePasswordModel.getTenantId());
                    application.setLoggedInUserName(changePasswordModel.getUserName());
                    application.setLoggedInUserProfilePicPath(changePasswordModel.getProfileImage());

                    application.setPassword(changePasswordModel.getNewPassword());

                    UserModel user = new UserModel();
                    user.setFirstName(changePasswordModel.getFirstName());
                    user.setTenantName(changePasswordModel.getTenantName());
                    user.setTenantId(changePasswordModel.getTenantId());

                    // A principal containing '@' becomes the email. Anything else, including null,
                    // goes to the mobile, so a null principal sets the mobile to null until the
                    // contact block below fills it.
                    if (changePasswordModel.getLoginPrincipal() != null && changePasswordModel.getLoginPrincipal().contains("@")) {
                        user.setEmail(changePasswordModel.getLoginPrincipal());
                        application.setEmailId(user.getEmail());
                    } else {
                        user.setMobile(changePasswordModel.getLoginPrincipal());
                        application.setMobileNumber(user.getMobile());
                    }

                    // Contact values, when non-empty (ISD code when positive), override what the
                    // principal set, both on the UserModel and in Application.
                    if (changePasswordModel.getContact() != null) {

                        if (changePasswordModel.getContact().getMobile() != null && changePasswordModel.getContact().getMobile().length() > 0) {

                            user.setMobile(changePasswordModel.getContact().getMobile());
                            application.setMobileNumber(user.getMobile());
                        }

                        if (changePasswordModel.getContact().getIsdCode() != null && changePasswordModel.getContact().getIsdCode() > 0) {
                            user.setIsdCode(changePasswordModel.getContact().getIsdCode());
                            application.setIsdCode(String.valueOf(user.getIsdCode()));
                        }
                        if (changePasswordModel.getContact().getEmail() != null && changePasswordModel.getContact().getEmail().length() > 0) {
                            user.setEmail(changePasswordModel.getContact().getEmail());
                            application.setEmailId(user.getEmail());
                        }
                    }

                    // storeUserDetails may throw DorbevioException; the catch below routes it
                    // through onError, and the listener's success call is then skipped.
                    storeUserDetails(user);
                    DorbevioApplication.setModelToTakeAction(changePasswordModel);
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Your password has been created.");
                } else {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "");
                }
            }
        } catch (Exception e) {
            onError(e.getLocalizedMessage());
        }
    }


    /**
     * this method store logged in user details after successfully login.
     *
     * @param user
     * @throws DorbevioException
     */

    public void storeUserDetails(UserModel user) throws DorbevioException {
        // Writes only the non-empty fields of user and mirrors most of them into Application.
        // Password order is the user's security code, then Application's password. The upsert key
        // is Application's user id, or user.getUserId() when that is null or empty. Any failure
        // prints the stack trace and becomes DATABASE_SAVE_ERR.
        try {


            ContentValues values = new ContentValues();
            Application application = Application.getInstance();

            if (user.getFirstName() != null && user.getFirstName().length() > 0) {
                values.put(UserProfileTable.COLUMN_USER_NAME, user.getFirstName());
                application.setLoggedInUserName(user.getFirstName());
            }

            // The tenant name goes into the row only; unlike the other fields, it is not copied
            // into Application here.
            if (user.getTenantName() != null && user.getTenantName().length() > 0) {
                values.put(UserProfileTable.COLUMN_SELLER_NAME, user.getTenantName());
            }

            if (user.getTenantId() != null && user.getTenantId().length() > 0) {
                application.setTenantId(user.getTenantId());
                values.put(UserProfileTable.COLUMN_TENANT_ID, user.getTenantId());
            }

            if (user.getMobile() != null && user.getMobile().length() > 0) {
                values.put(UserProfileTable.COLUMN_MOBILE_NO, user.getMobile());
                application.setMobileNumber(user.getMobile());
            }

            if (user.getIsdCode() != null && user.getIsdCode() > 0) {
                values.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, user.getIsdCode());
                application.setIsdCode(String.valueOf(user.getIsdCode()));
            }

            // Runs after the user's own code has been copied into Application, so the final column
            // value is always Application's code, stored as a String. For example, user ISD 44
            // gives "44"; a user with no code but Application holding "91" gives "91".
            if (application.getIsdCode() != null && application.getIsdCode().length() > 0) {
                values.put(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE, application.getIsdCode());
            }

            if (user.getEmail() != null && user.getEmail().length() > 0) {
                values.put(UserProfileTable.COLUMN_EMAIL_ID, user.getEmail());
                application.setEmailId(user.getEmail());
            }

            if (application.getUserProfileUserIdOrGuid() != null) {
                values.put(UserProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid());
            }


            if (user.getSecurityCode() != null && !user.getSecurityCode().equalsIgnoreCase("")) {
                String password = user.getSecurityCode();
                values.put(UserProfileTable.COLUMN_PASSWORD, password);
            } else if (application != null && application.getPassword() != null && application.getPassword().length() > 0) {
                String password = application.getPassword();
                values.put(UserProfileTable.COLUMN_PASSWORD, password);
            }


            String userIdOrGuid = Application.getInstance().getUserProfileUserIdOrGuid();

            // Null and empty are treated alike; either one makes the method fall back to the id
            // carried on the UserModel.
            if (userIdOrGuid == null || (userIdOrGuid != null && userIdOrGuid.length() == 0)) {
                userIdOrGuid = user.getUserId();
            }

            if (userIdOrGuid != null && valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, userIdOrGuid)) {
                String whereClause = UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{userIdOrGuid});

            } else {
                DorbevioApplication.applicationDataBase.insert(UserProfileTable.USER_PROFILE_TABLE, null, values);
            }

            // Runs only after the row is written. A non-null mobile, even an empty one, is passed
            // on as the per-user folder path.
            if (user.getMobile() != null) {
                DorbevioApplication.getApplication().setAppUserFolderPath(user.getMobile());
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
        }
    }

    /**
     * This method handle the response after executing change password api
     */

    public void handleChangePasswordResponse(ChangePasswordModel changePasswordModel) {
        // onSuccess passes the request model here, so the new password is the one the client sent.
        // The database is written before Application. If setUserPasswordToDB throws, Application
        // keeps the old password and onError is called instead of the success message.
        try {
            if (actionListener != null) {
                if (changePasswordModel != null) {
                    setUserPasswordToDB(Application.getInstance().getUserProfileUserIdOrGuid(), changePasswordModel.getNewPassword());
                    Application.getInstance().setPassword(changePasswordModel.getNewPassword());
                    DorbevioApplication.setModelToTakeAction(changePasswordModel);
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Your password has been updated.");
                } else {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "");
                }
            }
        } catch (Exception e) {
            onError(e.getLocalizedMessage());
        }
    }


    @Override
    public void onSuccess(String response) throws DorbevioException {
        MessageModel model = DorbevioApplication.getModelToTakeActions();
        Log.d(TAG, "onSuccess : response : " + response);


        int requestTyp = model.getRequestType();

        if (requestTyp == RequestTypes.OTP_REQ) {
            UserAuthResponse userAuthResponse = JSONAdaptor.fromJSON(response, UserAuthResponse.class);
            ResponseStatus responseStatus = userAuthResponse.getStatus();
            // A missing status or status code counts as 0, meaning success. For example,
            // {"status":{"statusCode":1,...}} gives 1 and takes the error branch, while a reply
            // with no status object takes the success branch.
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;

            if (statusCode > 0) {
                // Only the first error message is reported. If the error list is null or empty, a
                // failed reply produces no callback at all.
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {

                handleRequestOtpResponse();

            }
        } else if (requestTyp == RequestTypes.VERIFY_OTP_REQ) {
            ChangePasswordModelResponse changePasswordModelResponse = JSONAdaptor.fromJSON(response, ChangePasswordModelResponse.class);
            ResponseStatus responseStatus = changePasswordModelResponse.getStatus();
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;

            if (statusCode > 0) {
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {
                // When the reply has no message body, the request model itself is passed on; this
                // cast requires that the stored request model is a ChangePasswordModel.
                ChangePasswordModel changePasswordModel = changePasswordModelResponse.getMessage();

                if (changePasswordModel == null) {
                    changePasswordModel = (ChangePasswordModel) model;
                }
                changePasswordModel.setRequestType(requestTyp);
                DorbevioApplication.setModelToTakeAction(changePasswordModel);
                handleVerifyOTPResponse(changePasswordModel);
            }
        } else if (requestTyp == RequestTypes.LOGIN_REQ) {

            UserAuthResponse userAuthResponse = JSONAdaptor.fromJSON(response, UserAuthResponse.class);
            ResponseStatus responseStatus = userAuthResponse.getStatus();
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;

            if (statusCode > 0) {
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {

                UserAuthModel userAuthModel = userAuthResponse.getMessage();
                // The parsed login model replaces the stored request model and is tagged with
                // LOGIN_REQ, so later readers of the current model can tell which request produced
                // it.
                userAuthModel.setRequestType(requestTyp);
                DorbevioApplication.setModelToTakeAction(userAuthModel);
                handleLoginResponse(userAuthModel);

            }
        } else if (requestTyp == RequestTypes.RESET_PASSWORD_REQ) {
            ChangePasswordModelResponse changePasswordModelResponse = JSONAdaptor.fromJSON(response, ChangePasswordModelResponse.class);
            ResponseStatus responseStatus = changePasswordModelResponse.getStatus();
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;

            if (statusCode > 0) {
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {
                ChangePasswordModel changePasswordModel = changePasswordModelResponse.getMessage();

                // A reset reply without a body writes the requested password straight to the
                // database, marks the user as logged out in preferences, and notifies the listener
                // directly. This bypasses handleResetPasswordResponse, so Application's profile
                // fields are not refreshed here.
                if (changePasswordModel == null) {
                    changePasswordModel = (ChangePasswordModel) model;
                    setUserPasswordToDB(Application.getInstance().getUserProfileUserIdOrGuid(), changePasswordModel.getNewPassword());
                    AccessPreferences.put(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", USER_LOGGED_OUT);
                    DorbevioApplication.setModelToTakeAction(changePasswordModel);
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Your password has been created.");

                } else {
                    changePasswordModel.setRequestType(requestTyp);
                    // The login principal and new password are taken from the request model and
                    // overwrite what the reply carried, so handleResetPasswordResponse can sort
                    // the principal into email or mobile and store the password the user chose.
                    ChangePasswordModel requestModel = (ChangePasswordModel) model;
                    changePasswordModel.setLoginPrincipal(requestModel.getLoginPrincipal());
                    changePasswordModel.setNewPassword(requestModel.getNewPassword());
                    DorbevioApplication.setModelToTakeAction(changePasswordModel);
                    handleResetPasswordResponse(changePasswordModel);
                }

            }
        } else if (requestTyp == RequestTypes.CHANGE_PASSWORD_REQ) {
            ChangePasswordModelResponse changePasswordModelResponse = JSONAdaptor.fromJSON(response, ChangePasswordModelResponse.class);
            ResponseStatus responseStatus = changePasswordModelResponse.getStatus();
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;
            if (statusCode > 0) {
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {
                // The change-password branch ignores the reply's body and passes on the request
                // model, whose new password is what gets stored.
                handleChangePasswordResponse((ChangePasswordModel) model);
            }
        } else if (requestTyp == RequestTypes.LOGOUT_REQ) {
            UserAuthResponse userAuthResponse = JSONAdaptor.fromJSON(response, UserAuthResponse.class);
            ResponseStatus responseStatus = userAuthResponse.getStatus();
            int statusCode = (responseStatus != null && responseStatus.getStatusCode() != null) ? responseStatus.getStatusCode() : 0;
            if (statusCode > 0) {
                List<ErrorMessage> errorMessageList = responseStatus.getErrorMessages();
                if (errorMessageList != null && errorMessageList.size() > 0) {
                    ErrorMessage errorMessage = errorMessageList.get(0);
                    onError(errorMessage.getMessageDescription());
                }
            } else {
                // On logout the reply model, or the request model when the reply has none, becomes
                // the current model; this branch clears no local profile data or preferences.
                UserAuthModel userAuthModel = userAuthResponse.getMessage();
                if (userAuthModel == null) {
                    userAuthModel = (UserAuthModel) model;
                }
                userAuthModel.setRequestType(requestTyp);
                DorbevioApplication.setModelToTakeAction(userAuthModel);
                if (actionListener != null) {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Logout successful.");
                }
            }
        }


    }

    @Override
    public void onError(String errorMessage) {
        super.onError(errorMessage);
    }

    /**
     * Replaces the listener and unregisters any receiver this instance registered earlier, so at
     * most one of its receivers is active at a time. The receiver is registered on the application
     * object, so it stays active until unregistered, whatever screen started it.
     */
    public void registerOTPSMSReceiver(DorbevioActionListener actionListener) {
        this.actionListener = actionListener;
        unregisterOTPSMSReceiver();
        receivers = new ArrayList<>();
        mSmsReceiver = new SmsReceiver();
        receivers.add(mSmsReceiver);
        mSmsReceiver.setOnSmsReceivedListener(this);
        final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 99999 ranks this receiver ahead of lower-priority receivers for the
        // SMS_RECEIVED action.
        filter.setPriority(99999);
        DorbevioApplication.getApplication().registerReceiver(mSmsReceiver, filter);
    }

    @Override
    public void onSmsReceived(String message, String OTP) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("MESSAGE", message);
        bundle.putCharSequence("OTP", OTP);

        unregisterOTPSMSReceiver();
        actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, bundle);
    }

    /**
     * Returns true only when this instance's list holds the receiver; a null or empty list gives
     * false, which is how unregisterOTPSMSReceiver knows nothing is registered.
     */
    public boolean isReceiverRegistered(BroadcastReceiver receiver) {
        if (receivers != null && receivers.size() > 0) {
            boolean registered = receivers.contains(receiver);
            LOG.i(TAG, "is receiver " + receiver + " registered? " + registered);
            return registered;
        }
        return false;
    }

    @Override
    public void onOTPTimeOut() {

    }

    /**
     * Does nothing when no receiver was registered or it was already removed. Setting the list to
     * null makes a second call a no-op instead of asking Android to unregister twice.
     */
    public void unregisterOTPSMSReceiver() {

        if (mSmsReceiver != null && isReceiverRegistered(mSmsReceiver)) {

            DorbevioApplication.getApplication().unregisterReceiver(mSmsReceiver);
            receivers = null;
        }
    }


    /**
     * Matches rows on the mobile-number column, whatever the argument is called. If several rows
     * match, the last one read wins; with no match the result is 0. String.valueOf turns a null
     * argument into the text "null", so that literal is what gets searched.
     */
    public long getUserLastLoginDateFromDB(String loggedUserId) throws DorbevioException {
        long lastLoggedinDate = 0;
        Cursor cursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String userProfileQuery = "select * from " + UserProfileTable.USER_PROFILE_TABLE + " where " + UserProfileTable.COLUMN_MOBILE_NO + " = ?";

            cursor = DorbevioApplication.applicationDataBase.getQueryResult(userProfileQuery, new String[]{String.valueOf(loggedUserId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lastLoggedinDate = cursor.getLong(cursor.getColumnIndex(UserProfileTable.COLUMN_LAST_LOGIN_DATE));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            // Any failure in the query, including a missing column, is rethrown as
            // DATABASE_RETREIVAL_ERR; the finally block still closes the cursor and ends the
            // transaction.
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return lastLoggedinDate;
    }

    /**
     * Update only: when no row has this mobile number, nothing is written and no error is raised.
     */
    public void setUserLoginDateToDB(String loggedUserId, long lastUserLogedinDate) throws DorbevioException {
        try {
            ContentValues values = new ContentValues();
            values.put(UserProfileTable.COLUMN_LAST_LOGIN_DATE, lastUserLogedinDate);

            if (valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_MOBILE_NO, loggedUserId)) {
                String whereClause = UserProfileTable.COLUMN_MOBILE_NO + " = ?";
                DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{loggedUserId});
            }

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }


    /**
     * Same lookup as getUserLastLoginDateFromDB, keyed on the mobile-number column, but reads the
     * last sync date; it returns 0 when no row matches.
     */
    public long getLastSyncDateFromDB(String loggedUserId) throws DorbevioException {
        long lastSyncedDate = 0;
        Cursor cursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String userProfileQuery = "select * from " + UserProfileTable.USER_PROFILE_TABLE + " where " + UserProfileTable.COLUMN_MOBILE_NO + " = ?";

            cursor = DorbevioApplication.applicationDataBase.getQueryResult(userProfileQuery, new String[]{String.valueOf(loggedUserId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    lastSyncedDate = cursor.getLong(cursor.getColumnIndex(UserProfileTable.COLUMN_LAST_SYNC_DATE));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return lastSyncedDate;
    }

    /**
     * A null model does nothing. The sync time is the device clock in milliseconds at the time of
     * the call, not a value from the model. Bill amount and next billing date are stored as their
     * string form, and the plan code is put even when null, which sets that column to NULL. Only
     * an existing row for the model's user id is updated.
     */
    public void setSyncDateAndBillingToDB(SyncModel syncModel) throws DorbevioException {
        if (syncModel != null) {
            try {
                ContentValues values = new ContentValues();

                values.put(UserProfileTable.COLUMN_LAST_SYNC_DATE, new Date().getTime());
                if (syncModel.getBillAmount() != null) {
                    values.put(UserProfileTable.COLUMN_BILL_AMOUNT, "" + syncModel.getBillAmount());
                }
                values.put(UserProfileTable.COLUMN_PLAN_CODE, syncModel.getPlanCode());

                if (syncModel.getNextBillingDate() != null) {
                    values.put(UserProfileTable.COLUMN_NEXT_BILLING_DATE, "" + syncModel.getNextBillingDate());
                }

                if (valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, syncModel.getUserId())) {
                    String whereClause = UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                    DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{syncModel.getUserId()});
                }

            } catch (Exception e) {
                throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
            }
        }
    }

    /**
     * A null user id is replaced by the "LOGGED_IN_USER" preference, or "" when that is unset, and
     * that value is also written into Application. Update only: when no row matches, the password
     * is not saved anywhere.
     */
    public void setUserPasswordToDB(String userId, String newPswd) throws DorbevioException {
        try {

            if (userId == null) {
                userId = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
                Application.getInstance().setUserProfileUserIdOrGuid(userId);
            }

            ContentValues values = new ContentValues();
            values.put(UserProfileTable.COLUMN_PASSWORD, newPswd);

            if (valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, userId)) {
                String whereClause = UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                DorbevioApplication.applicationDataBase.update(UserProfileTable.USER_PROFILE_TABLE, values, whereClause, new String[]{userId});
            }

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    /**
     * Copies the matching profile row into the Application singleton; with no match Application is
     * left unchanged. Every listed field is overwritten, even with null, except the user name,
     * which is replaced only by a non-empty value.
     */
    public void loadBasicUserDetailsToApplicationModel(String userIdOrGuid) throws DorbevioException {
        Cursor cursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String userProfileQuery = "select * from " + UserProfileTable.USER_PROFILE_TABLE + " where " + UserProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";

            cursor = DorbevioApplication.applicationDataBase.getQueryResult(userProfileQuery, new String[]{String.valueOf(userIdOrGuid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Application application = Application.getInstance();

                    application.setUserProfileUserIdOrGuid(userIdOrGuid);
                    // The ISD code is read as an int and turned back into a String; a stored text
                    // such as "91" is converted by SQLite to 91 and becomes "91" again.
                    application.setIsdCode(String.valueOf(cursor.getInt(cursor.getColumnIndex(UserProfileTable.COLUMN_CUSTOMER_ISD_CODE))));
                    application.setEmailId(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_EMAIL_ID)));
                    application.setSellerCode(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_SELLER_CODE)));
                    application.setTenantId(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_TENANT_ID)));
                    application.setMobileNumber(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_MOBILE_NO)));
                    application.setUserProfileUserIdOrGuid(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_USER_ID_OR_GUID)));
                    application.setPassword(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_PASSWORD)));
                    String userUpdatedName = cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_USER_NAME));
                    application.setSellerName(cursor.getString(cursor.getColumnIndex(UserProfileTable.COLUMN_SELLER_NAME)));
                    if (userUpdatedName != null && userUpdatedName.length() > 0) {
                        application.setLoggedInUserName(userUpdatedName);
                    }

                    // The application type always ends up as the resource value, whatever
                    // Application held before.
                    int applicationType = resources.getInteger(R.integer.application_type);
                    if (application.getApplicationType() != applicationType) {
                        application.setApplicationType(applicationType);
                    }

                    application.setApplicationType(resources.getInteger(R.integer.application_type));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

    /**
     * Checks the user id or GUID column, not the mobile number, whatever the argument is called.
     */
    public boolean isUserProfileDetailsExists(String loggedUserId) throws DorbevioException {
        return valueDetailsExistsInTable(UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_USER_ID_OR_GUID, loggedUserId);
    }


    @Override
    public void reloadApplicationContextDetails() {
        try {
            Application application = Application.getInstance();
            if (application == null || (application != null && (application.getUserProfileUserIdOrGuid() == null || (application.getUserProfileUserIdOrGuid() != null && application.getUserProfileUserIdOrGuid().length() == 0)))) {
                int isLoggedIn = AccessPreferences.get(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", USER_NEW);
                if (isLoggedIn == USER_LOGGED_IN) {

                    String loggedInUsersMobileNo = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
                    LOG.d(TAG, "loggedInUsersMobileNo : " + loggedInUsersMobileNo);

                    if (loggedInUsersMobileNo != null && loggedInUsersMobileNo.length() > 0) {
                        UserManagementAction userManagementAction = new UserManagementAction();
                        userManagementAction.loadBasicUserDetailsToApplicationModel(loggedInUsersMobileNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the synced business profile and its documents, then updates the user profile from the
     * contact block and reloads Application from the database. A null model returns at once; any
     * failure becomes DATABASE_SAVE_ERR.
     */
    public void storeOrUpdateBusinessProfileDetails(SyncModel syncModel) throws DorbevioException {
        if (syncModel == null) {
            return;
        }

        try {
            Application application = Application.getInstance();
            ContentValues values = new ContentValues();

            // The round-off flag is stored as 1 or 0 in either branch;
            // getBusinessProfileWithOutDoc reads 1 back as true.
            if (syncModel.isRoundOffFlag()) {
                int roundOffFlag = ((syncModel.isRoundOffFlag()) ? 1 : 0);
                values.put(BusinessProfileTable.COLUMN_ROUND_OFF_FLAG, roundOffFlag);
            } else {
                values.put(BusinessProfileTable.COLUMN_ROUND_OFF_FLAG, 0);
            }

            if (syncModel.getBusinessName() != null && syncModel.getBusinessName().length() > 0) {
                values.put(BusinessProfileTable.COLUMN_BUSINESS_NAME, syncModel.getBusinessName());
                application.setBusinessName(syncModel.getBusinessName());
            }

            if (syncModel.getCurrencyCode() != null && syncModel.getCurrencyCode().length() > 0) {
                values.put(BusinessProfileTable.COLUMN_CURRENCY_CODE, syncModel.getCurrencyCode());
                application.setCurrencyCode(syncModel.getCurrencyCode());
            }

            if (syncModel.getBusinessAddress() != null) {
                AddressModel address = syncModel.getBusinessAddress();
                // The address is stored as Gson JSON text; getBusinessProfileWithOutDoc parses it
                // back into an AddressModel.
                String jsonString = new Gson().toJson(address);
                values.put(BusinessProfileTable.COLUMN_BUSINESS_ADDRESS, jsonString);
            }

            if (syncModel.getContact() != null) {
                if (syncModel.getContact().getMobile() != null && syncModel.getContact().getMobile().length() > 0) {
                    values.put(BusinessProfileTable.COLUMN_MOBILE_NO, syncModel.getContact().getMobile());
                    application.setMobileNumber(syncModel.getContact().getMobile());
                }

                if (syncModel.getContact().getEmail() != null && syncModel.getContact().getEmail().length() > 0) {
                    values.put(BusinessProfileTable.COLUMN_EMAIL_ID, syncModel.getContact().getEmail());
                    application.setEmailId(syncModel.getContact().getEmail());
                }

                // A non-null ISD code is stored as decimal text both in the row and in
                // Application; zero is not filtered out here, unlike in the user-profile writers.
                if (syncModel.getContact().getIsdCode() != null) {
                    values.put(BusinessProfileTable.COLUMN_ISD_CODE, Integer.toString(syncModel.getContact().getIsdCode()));
                    application.setIsdCode(Integer.toString(syncModel.getContact().getIsdCode()));
                }

            }


            // Only a storage path, built from the "Business Logo" label, is saved in the row and
            // in Application's profile picture path; the logo's own document record is written
            // later by storeDocument.
            if (syncModel.getBusinessLogo() != null) {
                String filePath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Business Logo");
                values.put(BusinessProfileTable.COLUMN_BUSINESS_LOGO_PATH, filePath);
                application.setLoggedInUserProfilePicPath(filePath);
            }

            // Only the first tax configuration is used. Its GUID is used when present, else the
            // tax number. The rate is parsed with Double.parseDouble, so "18" becomes 18.0, and a
            // non-numeric rate throws and ends the whole save with DATABASE_SAVE_ERR.
            if (syncModel.getTaxConfig() != null && syncModel.getTaxConfig().size() > 0) {
                TaxConfigModel taxConfigModel = syncModel.getTaxConfig().get(0);

                if (taxConfigModel != null) {
                    if (taxConfigModel.getGuid() != null && taxConfigModel.getGuid().length() > 0) {
                        values.put(BusinessProfileTable.COLUMN_TAX_GUID, taxConfigModel.getGuid());
                    } else if (syncModel.getTaxNumber() != null && syncModel.getTaxNumber().length() > 0) {
                        values.put(BusinessProfileTable.COLUMN_TAX_GUID, syncModel.getTaxNumber());
                    }

                    if (taxConfigModel.getName() != null && taxConfigModel.getName().length() > 0) {
                        values.put(BusinessProfileTable.COLUMN_TAX_NAME, taxConfigModel.getName());
                    }

                    if (taxConfigModel.getRate() != null && taxConfigModel.getRate().length() > 0) {
                        values.put(BusinessProfileTable.COLUMN_TAX_PERCENT, Double.parseDouble(taxConfigModel.getRate()));
                    }

                }
            }

            if (syncModel.getTaxNumber() != null && syncModel.getTaxNumber().length() > 0) {
                values.put(BusinessProfileTable.COLUMN_TAX_NUMBER, syncModel.getTaxNumber());
            }

            if (syncModel.getTotalEarnings() != null) {
                values.put(BusinessProfileTable.COLUMN_TOTAL_EARNINGS, syncModel.getTotalEarnings());
            }

            // Upsert on the business table keyed by Application's user id. The id column is added
            // only on insert, because an update's where clause already fixes it.
            if (application.getUserProfileUserIdOrGuid() != null && valueDetailsExistsInTable(BusinessProfileTable.BUSINESS_PROFILE_TABLE, BusinessProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid())) {
                String whereClause = BusinessProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
                DorbevioApplication.applicationDataBase.update(BusinessProfileTable.BUSINESS_PROFILE_TABLE, values, whereClause, new String[]{application.getUserProfileUserIdOrGuid()});
            } else {
                values.put(BusinessProfileTable.COLUMN_USER_ID_OR_GUID, application.getUserProfileUserIdOrGuid());

                DorbevioApplication.applicationDataBase.insert(BusinessProfileTable.BUSINESS_PROFILE_TABLE, null, values);
            }


            // Documents are stored only after the profile row, each tied to Application's current
            // user id.
            if (syncModel.getDocModelList() != null && syncModel.getDocModelList().size() > 0) {
                List<DocumentModel> docModelList = syncModel.getDocModelList();

                for (DocumentModel documentModel : docModelList) {
                    storeDocument(documentModel, Application.getInstance().getUserProfileUserIdOrGuid());
                }
            }

            if (syncModel.getBusinessLogo() != null) {
                storeDocument(syncModel.getBusinessLogo(), Application.getInstance().getUserProfileUserIdOrGuid());
            }

            // The contact's non-empty fields and the sync user id are sent through
            // storeUserDetails on a separate instance with no listener, so the user-profile row
            // and Application pick up the business contact. Application is then refreshed from
            // that row.
            if (syncModel.getContact() != null) {

                String emailId = syncModel.getContact().getEmail();
                String phoneNo = syncModel.getContact().getMobile();
                Integer isdCode = syncModel.getContact().getIsdCode();
                UserModel userModel = null;
                if (emailId != null && emailId.length() > 0) {
                    userModel = new UserModel();
                    userModel.setEmail(emailId);
                }

                if (phoneNo != null && phoneNo.length() > 0) {
                    if (userModel == null) {
                        userModel = new UserModel();
                    }
                    userModel.setMobile(phoneNo);
                }

                if (isdCode != null && isdCode > 0) {
                    if (userModel == null) {
                        userModel = new UserModel();
                    }
                    userModel.setIsdCode(isdCode);
                }

                if (syncModel.getUserId() != null) {
                    if (userModel == null) {
                        userModel = new UserModel();
                    }
                    userModel.setUserId(syncModel.getUserId());
                }
                UserManagementAction userManagementAction = new UserManagementAction(null);
                userManagementAction.storeUserDetails(userModel);
                UserManagementAction userManagementAction1 = new UserManagementAction(null);
                userManagementAction1.loadBasicUserDetailsToApplicationModel(Application.getInstance().getUserProfileUserIdOrGuid());
            }


            if (actionListener != null) {

                // Only a listener that is a BusinessProfileActivityFragment is told of success;
                // any other listener gets no callback from this method.
                if ((actionListener instanceof BusinessProfileActivityFragment)) {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Business profile updated successfully");
                }
            }

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
        }
    }


    /**
     * Only non-null fields go into values, so an update keeps other stored columns. The returned
     * id is computed before the try, so a null document id returns the text "null". Any database
     * failure becomes DATABASE_SAVE_ERR.
     */
    public String storeDocument(DocumentModel documentModel, String userIdOrGuid) throws DorbevioException {
        LOG.d(TAG, "storeDKDocument Details ->  " + documentModel.toString());
        String docId = String.valueOf(documentModel.getDocumentId());

        try {
            ContentValues values = new ContentValues();

            if (userIdOrGuid != null) {
                values.put(DocumentTable.COLUMN_FK_UNIQUE_ID, userIdOrGuid);
            }

            if (documentModel.getGuid() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_GUID, documentModel.getGuid());
            }
            if (documentModel.getDocumentId() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_ID, documentModel.getDocumentId());
            }

            // The document type column is set from the first listed type, and only when that type
            // is positive.
            if (documentModel.getDocumentTypes() != null && documentModel.getDocumentTypes().size() > 0 && documentModel.getDocumentTypes().get(0) > 0) {
                values.put(DocumentTable.COLUMN_DOCUMENT_TYPE, documentModel.getDocumentTypes().get(0));
            }

            if (documentModel.getDocumentExtention() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_EXTENSION, documentModel.getDocumentExtention());
            }

            if (documentModel.getFilePath() != null) {
                values.put(DocumentTable.COLUMN_FILE_PATH, documentModel.getFilePath());
            }

            if (documentModel.getDocumentName() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_NAME, documentModel.getDocumentName());
            }

            if (documentModel.getDocumentPath() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_LINK, documentModel.getDocumentPath());
            }

            if (documentModel.getDocumentStatus() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_STATUS, documentModel.getDocumentStatus());
            }

            if (documentModel.getDocumentData() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_DATA, documentModel.getDocumentData());
            }

            if (documentModel.getFileUploadType() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE, documentModel.getFileUploadType());
            }

            if (documentModel.getDocumentUploadedByType() != null) {
                values.put(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE, documentModel.getDocumentUploadedByType());
            }

            if (documentModel.getDocumentTypes() != null && documentModel.getDocumentTypes().size() > 0) {
                DocumentTable.removeAllDocsByType(documentModel.getDocumentTypes().get(0));
            }

            if (new DBUtils().valueDetailsExistsInTable(DocumentTable.DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_ID, String.valueOf(documentModel.getDocumentId()))) {
                String whereClause = DocumentTable.COLUMN_DOCUMENT_ID + " = ? ";
                DorbevioApplication.applicationDataBase.update(DocumentTable.DOCUMENT_TABLE, values, whereClause, new String[]{String.valueOf(documentModel.getDocumentId())});
            } else {
                DorbevioApplication.applicationDataBase.insert(DocumentTable.DOCUMENT_TABLE, null, values);
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
        }
        return docId;
    }

    /**
     * get Documents by documentType
     *
     * @throws DorbevioException
     */
    public List<DocumentModel> getDocuments(String userIdOrGuid, int documentType) throws DorbevioException {
        // Returns null, not an empty list, when no row matches, so callers must check for null.
        // The int type is concatenated into the SQL while the user id is bound.
        // getColumnIndexOrThrow turns a missing column into an exception, which is rethrown as
        // DATABASE_RETREIVAL_ERR.
        List<DocumentModel> documentModelList = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String documentQuery = "select * from " + DocumentTable.DOCUMENT_TABLE + " where " + DocumentTable.COLUMN_DOCUMENT_TYPE + " = " + documentType + " and " + DocumentTable.COLUMN_FK_UNIQUE_ID + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(documentQuery, new String[]{String.valueOf(userIdOrGuid)});

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                documentModelList = new ArrayList<DocumentModel>();
                DocumentModel documentModel = null;

                do {
                    documentModel = new DocumentModel();

                    // GUID, file path, link and extension are copied only when non-empty, and id
                    // and type only when positive; the remaining fields below are copied as they
                    // are.
                    if (cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_GUID)) != null && cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_GUID)).length() > 0) {
                        documentModel.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_GUID)));
                    }

                    if (cursor.getLong(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_ID)) > 0) {
                        documentModel.setDocumentId(cursor.getLong(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_ID)));
                    }

                    if (cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_FILE_PATH)) != null && cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_FILE_PATH)).length() > 0) {
                        documentModel.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_FILE_PATH)));
                    }

                    if (cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)) != null && cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)).length() > 0) {
                        documentModel.setDocumentPath(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)));
                    }

                    if (cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_EXTENSION)) != null && cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_EXTENSION)).length() > 0) {
                        documentModel.setDocumentExtention(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_EXTENSION)));
                    }

                    if (cursor.getInt(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_TYPE)) > 0) {
                        documentModel.setDocumentType(cursor.getInt(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_TYPE)));
                    }

                    documentModel.setDocumentName(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_NAME)));
                    documentModel.setDocumentStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_STATUS)));
                    documentModel.setFileUploadType(cursor.getInt(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE)));
                    documentModel.setDocumentUploadedByType(cursor.getInt(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE)));
                    documentModel.setUniqueId(cursor.getString(cursor.getColumnIndexOrThrow(DocumentTable.COLUMN_FK_UNIQUE_ID)));

                    documentModelList.add(documentModel);

                } while (cursor.moveToNext());

            }


        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return documentModelList;
    }


    /**
     * Builds the profile, then picks one document for each of three types: the last row
     * getDocuments returns. A document is accepted only with a non-null id, a non-empty GUID and a
     * status other than DELETED. The logo goes to the business-logo field and the map;
     * establishment image and invoice sample go to both the map and the document list.
     */
    public SyncModel getBusinessProfileWithDoc(String userIdOrGuid) throws DorbevioException {
        SyncModel syncModel = null;
        HashMap<Integer, DocumentModel> documentModelHashMap = new HashMap<Integer, DocumentModel>();
        List<DocumentModel> finalDocumentList = new ArrayList<>();

        try {

            // getBusinessProfileWithOutDoc returns a non-null model even when no row matches, so
            // the document lookups below run in every case where it does not throw.
            syncModel = getBusinessProfileWithOutDoc(userIdOrGuid);

            if (syncModel != null) {

                List<DocumentModel> documentModelList = getDocuments(userIdOrGuid, DocumentType.CUSTOMER_LOGO.getCode());

                if (documentModelList != null && documentModelList.size() > 0) {

                    DocumentModel documentModel = documentModelList.get(documentModelList.size() - 1);

                    if (documentModel.getDocumentId() != null && documentModel.getGuid() != null && documentModel.getGuid().length() > 0 && documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                        syncModel.setBusinessLogo(documentModel);
                        documentModelHashMap.put(DocumentType.CUSTOMER_LOGO.getCode(), documentModel);
                    }
                }

                documentModelList = getDocuments(userIdOrGuid, DocumentType.ESTABLISHMENT_IMAGE.getCode());

                if (documentModelList != null && documentModelList.size() > 0) {

                    DocumentModel documentModel = documentModelList.get(documentModelList.size() - 1);

                    if (documentModel.getDocumentId() != null && documentModel.getGuid() != null && documentModel.getGuid().length() > 0 && documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                        documentModelHashMap.put(DocumentType.ESTABLISHMENT_IMAGE.getCode(), documentModel);
                        finalDocumentList.add(documentModel);
                    }
                }

                documentModelList = getDocuments(userIdOrGuid, DocumentType.INVOICE_SAMPLE.getCode());

                if (documentModelList != null && documentModelList.size() > 0) {

                    DocumentModel documentModel = documentModelList.get(documentModelList.size() - 1);

                    if (documentModel.getDocumentId() != null && documentModel.getGuid() != null && documentModel.getGuid().length() > 0 && documentModel.getDocumentStatus() != null && documentModel.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue()) {
                        documentModelHashMap.put(DocumentType.INVOICE_SAMPLE.getCode(), documentModel);
                        finalDocumentList.add(documentModel);
                    }
                }

                syncModel.setDocumentModelHashMap(documentModelHashMap);
                syncModel.setDocModelList(finalDocumentList);
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        }

        return syncModel;
    }


    /**
     * Returns a fresh, empty SyncModel when no row matches, and reads only the first row
     * otherwise. The contact stays null unless at least one of mobile, email or a positive ISD
     * code is stored.
     */
    public SyncModel getBusinessProfileWithOutDoc(String userIdOrGuid) throws DorbevioException {

        SyncModel syncModel = new SyncModel();
        Cursor cursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String businessProfileQuery = "select * from " + BusinessProfileTable.BUSINESS_PROFILE_TABLE + " where " + BusinessProfileTable.COLUMN_USER_ID_OR_GUID + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(businessProfileQuery, new String[]{String.valueOf(userIdOrGuid)});

            if (cursor != null && cursor.moveToFirst()) {


                String businessName = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_BUSINESS_NAME));
                if (businessName != null && businessName.length() > 0) {
                    syncModel.setBusinessName(businessName);
                }

                String address = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_BUSINESS_ADDRESS));

                if (address != null && address.length() > 0) {
                    Type type = new TypeToken<AddressModel>() {
                    }.getType();
                    AddressModel addressModel = new Gson().fromJson(address, type);
                    if (addressModel != null) {
                        syncModel.setBusinessAddress(addressModel);
                    }
                }

                ContactModel contact = null;


                String phone = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_MOBILE_NO));

                if (phone != null && phone.length() > 0) {
                    if (contact == null) {
                        contact = new ContactModel();
                    }
                    contact.setMobile(phone);
                }

                String emailId = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_EMAIL_ID));

                if (emailId != null && emailId.length() > 0) {
                    if (contact == null) {
                        contact = new ContactModel();
                    }
                    contact.setEmail(emailId);
                }

                int isdCode = cursor.getInt(cursor.getColumnIndex(BusinessProfileTable.COLUMN_ISD_CODE));

                if (isdCode > 0) {
                    if (contact == null) {
                        contact = new ContactModel();
                    }
                    contact.setIsdCode(isdCode);
                }

                syncModel.setContact(contact);

                boolean roundOFFFlag = cursor.getInt(cursor.getColumnIndex(BusinessProfileTable.COLUMN_ROUND_OFF_FLAG)) == 1;
                syncModel.setRoundOffFlag(roundOFFFlag);


                String taxNumber = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_TAX_NUMBER));
                if (taxNumber != null && taxNumber.length() > 0) {
                    syncModel.setTaxNumber(taxNumber);
                }

                String taxGUID = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_TAX_GUID));
                // A tax configuration is rebuilt only when both the tax GUID and tax name are
                // non-empty. The rate is set when the stored percentage is above -1, so 18.0
                // becomes "18.0".
                if (taxGUID != null && taxGUID.length() > 0) {

                    String taxName = cursor.getString(cursor.getColumnIndex(BusinessProfileTable.COLUMN_TAX_NAME));
                    if (taxName != null && taxName.length() > 0) {

                        TaxConfigModel taxConfigModel = new TaxConfigModel();
                        taxConfigModel.setGuid(taxGUID);
                        taxConfigModel.setName(taxName);

                        Double taxPercentage = cursor.getDouble(cursor.getColumnIndex(BusinessProfileTable.COLUMN_TAX_PERCENT));
                        if (taxPercentage != null && taxPercentage > -1) {
                            taxConfigModel.setRate(Double.toString(taxPercentage));
                        }

                        List<TaxConfigModel> taxConfigModelList = new ArrayList<>();
                        taxConfigModelList.add(taxConfigModel);

                        syncModel.setTaxConfig(taxConfigModelList);

                    }
                }

                // Total earnings is always set, read with getColumnIndexOrThrow, so a missing
                // column fails the whole read with DATABASE_RETREIVAL_ERR.
                Double totalEarnings = cursor.getDouble(cursor.getColumnIndexOrThrow(BusinessProfileTable.COLUMN_TOTAL_EARNINGS));
                syncModel.setTotalEarnings(totalEarnings);


            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return syncModel;
    }
}
