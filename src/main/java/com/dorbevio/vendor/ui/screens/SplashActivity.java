/*
 * Shows the splash layout, waits 3000 ms after the screen resumes, then reads the stored user
 * status from preferences. Based on that status it opens login, the terms web page, the
 * set-password screen or the dashboard path. For a logged-in user it loads the user details, and
 * then either forces a logout after a security release, goes straight on when there is no active
 * network, or shows a progress dialog and starts a master-data sync with this activity as the
 * listener. The sync result arrives through the onActionResult overloads, which dismiss the dialog
 * and call moveToDashBoardActivity, where the stored privacy flag chooses between the dashboard
 * and the terms page.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.AccessPreferences;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.List;

/**
 * Splash screen that waits a fixed delay and then routes by the stored user status. It also
 * receives the master-data sync results as the DorbevioActionListener.
 */
public class SplashActivity extends BaseFragmentActivity implements DorbevioActionListener{

    // Splash screen timer
    private static final long SPLASH_TIME_OUT = 3000;
    private static final String TAG = SplashActivity.class.getName();
    /**
     * Created in onCreate and used by onResume and onPause to post and cancel the single delayed
     * routing task.
     */
    private Handler mSplashHandler;
    private Runnable mSplashRunnable;
    /**
     * Stays true until the routing task has run once, so no later onResume posts routing a second
     * time.
     */
    private boolean mSplashPending = true;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler is created on the main thread in onCreate, so routing runs there 3000 ms
        // after onResume posts it.
        mSplashHandler = new Handler();
        mSplashRunnable = new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // Cleared before routing so that any later onResume, such as when routing leaves
                // this screen open behind a dialog, posts nothing.
                mSplashPending = false;
                loadScreenWithRespectiveUserStatus();
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSplashPending) {
            // Restarts the full delay on every resume: if the screen is paused at 2000 ms and
            // resumed later, the user waits another 3000 ms, not the remaining 1000.
            mSplashHandler.postDelayed(mSplashRunnable, SPLASH_TIME_OUT);
        }
    }

    @Override
    protected void onPause() {
        // Cancels the pending task so no screen is started while this activity is in the
        // background; onResume reposts it while mSplashPending is still true.
        mSplashHandler.removeCallbacks(mSplashRunnable);
        super.onPause();
    }

    private void moveToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
        // stacking a new one, and finish removes the splash so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * To Force Logout Due To Security Update
     */
    private void forceLogoutDueSecurityUpdate() {
        OnClickListener logoutListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                // Only the positive button logs out; any other click leaves the dialog open and
                // the user on the splash screen.
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    proceedToLogout(SplashActivity.this, false);
                }
            }
        };
        AlertUtil.showAlert(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.security_update_available_do_login),
                getResources().getString(R.string.logout),logoutListener ,DialogIconCodes.DIALOG_LOGOUT.getIconCode());
    }

    /**
     * Load Screen based on User Status
     * */
    private void loadScreenWithRespectiveUserStatus(){
        // A missing status defaults to USER_NEW, so a fresh install goes to login. A value that
        // matches none of the branches starts nothing and leaves the splash screen shown.
        Integer userStatus = AccessPreferences.get(DorbevioApplication.getContext(), "IS_USER_LOGGED_IN", ApplicationConstants.USER_NEW);
        LOG.d(TAG, "User Status : userStatus : "+userStatus);
        if(userStatus == ApplicationConstants.USER_NEW){
            LOG.d(TAG, "User Status : ApplicationConstants.USER_NEW");
            moveToLoginActivity();
        }else if(userStatus == ApplicationConstants.USER_LOGGED_IN){
            String loggedInUserIdOrGuid = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
            LOG.d(TAG, "loggedInUsersMobileNo : "+loggedInUserIdOrGuid);
            try {
                // An empty user id skips loading the user details, but the security and
                // network checks below still run.
                if(loggedInUserIdOrGuid != null && loggedInUserIdOrGuid.length() > 0){
                    // Runs before setAppUserFolderPath, whose argument is read from
                    // UserProfileTable. A DorbevioException from either call skips the checks
                    // below and goes to login.
                    new UserManagementAction().loadBasicUserDetailsToApplicationModel(loggedInUserIdOrGuid);
                    DorbevioApplication.getApplication().setAppUserFolderPath(UserProfileTable.getColumnMobileNo());
                }
            // The security check comes before the network check, so a pending security release
            // forces logout even when offline.
            boolean isMajorSecurityReleased = AccessPreferences.get(this, "IS_MAJOR_SECURITY_RELEASED", false);
            if(isMajorSecurityReleased){
                forceLogoutDueSecurityUpdate();
            }else{
            // With no active network the sync is skipped and routing goes straight on;
            // moveToDashBoardActivity then still needs a network unless the privacy flag is
            // already saved.
            if(mSystemService.getActiveNetworkInfo() == null){
                moveToDashBoardActivity();
            }else{
                // The progress dialog stays up until an onActionResult overload dismisses it after
                // the sync answers.
                showProgressDialog(this, getResources().getString(R.string.gethering_info));
                // Passes this activity as the DorbevioActionListener, so the result comes back
                // through the onActionResult methods below.
                new MasterDataAction().performSyncMaster(this);
            }
            }
            } catch (DorbevioException exception) {
                exception.printStackTrace();
                moveToLoginActivity();
            }
            // Logged after the try/catch, so it also appears when loading failed and login was
            // started.
            LOG.d(TAG, "User Status : ApplicationConstants.USER_LOGGED_IN");
        }else if(userStatus == ApplicationConstants.FORCE_USER_TO_ACCEPT_TERMS){
            String loggedInUserIdOrGuid = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
            LOG.d(TAG, "loggedInUsersMobileNo : "+loggedInUserIdOrGuid);
            // For codes 4 and 5, an empty user id starts no activity.
            if(loggedInUserIdOrGuid != null && loggedInUserIdOrGuid.length() > 0){
                try {
                    // A DorbevioException here goes to login instead of the terms page; the
                    // page_type extra matches the one moveToDashBoardActivity sends.
                    new UserManagementAction().loadBasicUserDetailsToApplicationModel(loggedInUserIdOrGuid);
                    DorbevioApplication.getApplication().setAppUserFolderPath(UserProfileTable.getColumnMobileNo());

                    Intent termsIntent = new Intent(this, LoadWebPageActivity.class);
                    termsIntent.putExtra("page_type", "terms_conditions");
                    startActivity(termsIntent);
                    finish();
                    LOG.d(TAG, "User Status : ApplicationConstants.FORCE_USER_TO_ACCEPT_TERMS");
                } catch (DorbevioException exception) {
                    exception.printStackTrace();
                    moveToLoginActivity();
                }
            }
        }else if(userStatus == ApplicationConstants.FORCE_CHANGE_PASSWORD){
            String loggedInUserIdOrGuid = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
            LOG.d(TAG, "loggedInUsersMobileNo : "+loggedInUserIdOrGuid);
            if(loggedInUserIdOrGuid != null && loggedInUserIdOrGuid.length() > 0){
                try {
                    // As in the terms branch, the user details are loaded first, and a
                    // DorbevioException sends the user to login instead of SetPasswordActivity.
                    new UserManagementAction().loadBasicUserDetailsToApplicationModel(loggedInUserIdOrGuid);
                    DorbevioApplication.getApplication().setAppUserFolderPath(UserProfileTable.getColumnMobileNo());

                    Intent setPasswordIntent = new Intent(this, SetPasswordActivity.class);
                    startActivity(setPasswordIntent);
                    finish();
                    LOG.d(TAG, "User Status : ApplicationConstants.FORCE_CHANGE_PASSWORD");
                } catch (DorbevioException exception) {
                    exception.printStackTrace();
                    moveToLoginActivity();
                }
            }
        }else if(userStatus == ApplicationConstants.USER_LOGGED_OUT){
            LOG.d(TAG, "User Status : ApplicationConstants.USER_LOGGED_OUT");
            moveToLoginActivity();
        }

    }

    @Override
    public void onActionResult(final ActionResult result, final String message) {
        // Posts to the UI thread, which dismissing the dialog and starting activities need. Both
        // SUCCESS and FAILED go on to moveToDashBoardActivity, and any other result only dismisses
        // the dialog.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                if (result == ActionResult.SUCCESS) {
                    // Move TO Dashboard Activity only if the SYNC is successfull.
                    try {
                        moveToDashBoardActivity();
                    } catch(Exception e){
                        // A routing exception leaves the user on this screen, with the exception's
                        // message in an alert.
                        dismissProgressDialog();
                        AlertUtil.showAlert(SplashActivity.this, R.string.sign_in_screen_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } else if (result == ActionResult.FAILED) {
                    // Move To Dashboard Activity even if the sync fails.
                    moveToDashBoardActivity();
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult result, final Object actionResult) {
        // Unlike the String overload, success routes only when the result is a SyncModel for
        // PERFORM_SYNC_MASTER_DATA_REQ; any other success value just dismisses the dialog and
        // leaves this screen open.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    dismissProgressDialog();
                    if (result == ActionResult.SUCCESS) {
                        // Move TO Dashboard Activity only if the SYNC is successfull.
                        try {
                            if (actionResult != null && actionResult instanceof SyncModel) {
                                SyncModel syncModel = (SyncModel) actionResult;
                                if (syncModel.getRequestType() == RequestTypes.PERFORM_SYNC_MASTER_DATA_REQ) {
                                    moveToDashBoardActivity();
                                }
                            }
                        } catch (Exception e) {
                            dismissProgressDialog();
                            AlertUtil.showAlert(SplashActivity.this, R.string.sign_in_screen_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    } else if (result == ActionResult.FAILED) {
                        // Move To Dashboard Activity even if the sync fails.
                        if (actionResult != null && actionResult instanceof SyncModel) {
                            // A failed sync that still returns a SyncModel continues routing,
                            // while a list of errors stops here with an alert.
                            moveToDashBoardActivity();
                        } else if (actionResult != null && actionResult instanceof List<?>) {
                            // The cast does not check element types: a first element that is not
                            // an ErrorMessage throws ClassCastException at get(0), which the outer
                            // catch shows as an alert. An empty list shows nothing and leaves the
                            // screen open.
                            List<ErrorMessage> errorMessageList = (List<ErrorMessage>) actionResult;
                            if (errorMessageList != null && errorMessageList.size() > 0) {
                                ErrorMessage errorMessage = errorMessageList.get(0);
                                AlertUtil.showAlert(SplashActivity.this, R.string.sign_in_screen_title, errorMessage.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches anything from dialog dismissal or the error branch and reports its
                    // message instead of letting the callback throw.
                    e.printStackTrace();
                    AlertUtil.showAlert(SplashActivity.this, R.string.sign_in_screen_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Move Of Vendor To next Activity
     */
    private void moveToDashBoardActivity(){

        // A missing flag counts as false, so a user who never saved the privacy choice is sent to
        // the terms page.
        boolean polycCheckedAndSaved  = AccessPreferences.get(DorbevioApplication.getContext(), "privacy_and_policy_status", false);

        if (polycCheckedAndSaved){
            Intent dashboardIntent = new Intent(this, DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(dashboardIntent);
            finish();
        } else {
            // The terms page needs a network; without one, the alert is shown and this activity
            // stays open with no retry.
            if(mSystemService.getActiveNetworkInfo() == null) {
                AlertUtil.showAlert(this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                return;
            }

            Intent termsIntent = new Intent(this, LoadWebPageActivity.class);
            termsIntent.putExtra("page_type", "terms_conditions");
            startActivity(termsIntent);
            finish();
        }
    }


    /**
     * Bundle results, Exception results and progress messages are ignored; only the String and
     * Object overloads dismiss the dialog or route.
     */
    @Override
    public void onActionResult(final ActionResult result, final Bundle result1) {}

    @Override
    public void onActionResult(final ActionResult result, final Exception exception) {}

    @Override
    public void updateProgressMesage(String message) {}
}
