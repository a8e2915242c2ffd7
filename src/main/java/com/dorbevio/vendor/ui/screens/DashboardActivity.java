/*
 * Runs the merchant's main dashboard screen. onCreate builds the toolbar and a four-item bottom
 * navigation bar, then loads a DashboardActivityFragment into R.id.container. Taps on the bottom
 * bar and picks in the more-menu dialog go through isBillPlanActivated, which reads the plan code
 * and next billing date from UserProfileTable and shows an alert instead of navigating when the
 * date has passed or is missing. The inbox badge is refreshed on resume and on each
 * NotificationReceived event, which arrives only between onStart and onStop. onActivityResult
 * reads a payment JSON response for request code 100 and opens a confirmation screen whose return
 * triggers a dashboard resync.
 */
package com.dorbevio.vendor.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.ServiceRequestTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.service.gcm.NotificationReceived;
import com.dorbevio.vendor.ui.action.NotificationAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.spacenavigation.SpaceItem;
import com.dorbevio.vendor.ui.custom.spacenavigation.SpaceNavigationView;
import com.dorbevio.vendor.ui.custom.spacenavigation.SpaceOnClickListener;
import com.dorbevio.vendor.ui.fragments.DashboardActivityFragment;
import com.dorbevio.vendor.ui.fragments.MenuMoreDialogFragment;
import com.dorbevio.vendor.ui.util.ActionItemCountDrawable;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.dorbevio.vendor.ui.util.UserPermissionDeniedCallBack;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the more-menu callback so MenuMoreDialogFragment can hand the picked position or
 * terms page type back here; all navigation from that dialog enters through onOptionSelected or
 * termsOrPoliciesToShow.
 */
public class DashboardActivity extends BaseFragmentActivity implements MenuMoreDialogFragment.MenuMoreOnCallBackListener {
    /**
     * Sent as the "tab_to_open" extra when the inbox action opens PushNotificationsActivity, so
     * that screen starts on tab 0.
     */
    public static final int DASHBOARD_VIEW = 0;
    public static final String SERVICE_REQUEST_TO_OPEN = "service_request_to_open";
    public static final String STARTED_FROM_NOTIFICATION_FOR_SERV_REQ_TAG = "started_from_notification_click";
    public static final String DK_CODE_TO_OPEN = "dk_code_to_open";
    public static final String DK_ID = "dk_id_to_open";
    /**
     * Used as a request code and compared with the int requestCode by auto-unboxing, so setting it
     * to null would make onActivityResult throw NullPointerException for any request code other
     * than 100.
     */
    public static Integer BACK_FROM_PURCHASE_PREVIEW = 11;

    private String helpCenterURL = "http://support.helpdesk.example/business-app-for-merchants-and-partners";

    /**
     * Holds only the latest transaction; each loadFragment call overwrites it.
     */
    private FragmentTransaction mFragmentTransaction;
    /**
     * Replaced by every initiateDashBoardFrag call; onResume and onActivityResult call
     * syncAndUpdate on it, which relies on onCreate having assigned it first.
     */
    private DashboardActivityFragment dashBoardActivityFragment;
    private SpaceNavigationView bottomNavigationView;
    /**
     * Stays null until onCreateOptionsMenu runs; updateNotificationBadge checks it, but setCount
     * assumes it is already set.
     */
    private Menu mMenu;
    /**
     * Last unread count read; if the read throws, the previous value (starting at 0) is drawn
     * again.
     */
    private int messageCenterBadgeCount = 0;
    private MenuMoreDialogFragment menuMoreDialogFragment;
    /**
     * Reloaded on each onResume; if the lookup throws, the earlier value (or null) is kept, and
     * the mail subjects then leave out the business name.
     */
    private SyncModel businessProfileDetails;

    /**
     * Sets enabled and clickable to the same value; it must not be called before initViews has
     * assigned bottomNavigationView, or it throws NullPointerException.
     */
    public void updateMode(boolean enabled) {
        bottomNavigationView.setEnabled(enabled);
        bottomNavigationView.setClickable(enabled);
    }

    /**
     * replace removes whatever fragment is in R.id.container and adds this one under the given
     * tag; commit only schedules the change, so the fragment is not yet attached when this method
     * returns.
     */
    private void loadFragment(Fragment fragment, String FragmentTag) {
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.container, fragment, FragmentTag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Passes the container view found after setContentView, so this call must stay after the
        // layout is inflated.
        setUpNavigationDrawer(getResources().getString(R.string.nav_title_dashboard), findViewById(R.id.container));
        setToolbarBackground(getResources().getColor(R.color.md_white_1000));
        setToolbarTitleColor(getResources().getColor(R.color.colorPrimary));
        // Receives savedInstanceState so the navigation view is given the saved state before its
        // items are added.
        initViews(savedInstanceState);
        initiateDashBoardFrag();
    }

    /**
     * Creates a new fragment on each call, so earlier fragment state is not carried over and the
     * field always points at the newest instance.
     */
    private void initiateDashBoardFrag() {
        dashBoardActivityFragment = new DashboardActivityFragment();
        loadFragment(dashBoardActivityFragment, DashboardActivityFragment.TAG);
    }

    /**
     * Items are added in the order quick actions, campaign, requests, more, which gives them the
     * indices 0 to 3 that the click listener switches on.
     */
    private void initViews(Bundle state) {
        bottomNavigationView = findViewById(R.id.bottom_navigation_container);
        bottomNavigationView.setActiveCentreButtonBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigationView.setCentreButtonColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigationView.setSpaceBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavigationView.initWithSaveInstanceState(state);
        bottomNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.nav_title_quickie), R.drawable.ic_dashboard_nav));
        bottomNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.nav_title_campaign), R.drawable.ic_campaign_nav));
        bottomNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.nav_title_requests), R.drawable.ic_requests_nav));
        bottomNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.nav_title_more), R.drawable.ic_more_menu));
        bottomNavigationView.shouldShowFullBadgeText(true);
        bottomNavigationView.setCentreButtonIconColorFilterEnabled(false);
        bottomNavigationView.setSpaceItemTextSize(20);

        // The listener is set before onCreate calls initiateDashBoardFrag, so the fragment field
        // can still be null when the centre button callback first becomes reachable.
        bottomNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                // The centre button forwards to the dashboard fragment's moveToIssueDEC; without
                // the null check a tap before the fragment exists would throw.
                if (dashBoardActivityFragment != null) {
                    dashBoardActivityFragment.moveToIssueDEC();
                }
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Index 3 opens the more-menu before the plan check, so a user with an expired
                // plan can still reach logout; each tap builds a new dialog and overwrites
                // menuMoreDialogFragment.
                if (itemIndex == 3) {
                    FragmentManager fm = getSupportFragmentManager();
                    menuMoreDialogFragment = MenuMoreDialogFragment.newInstance(DashboardActivity.this);
                    menuMoreDialogFragment.show(fm, MenuMoreDialogFragment.TAG);
                } else if (isBillPlanActivated()) {
                    switch (itemIndex) {
                        // Resets the toolbar to the dashboard title and colours, then opens
                        // QuickActionActivity on top of this activity.
                        case 0:
                            setUpNavigationDrawer(getResources().getString(R.string.nav_title_dashboard), findViewById(R.id.container));
                            setToolbarBackground(getResources().getColor(R.color.md_white_1000));
                            setToolbarTitleColor(getResources().getColor(R.color.colorPrimary));
                            Intent intentDashboard = new Intent(DashboardActivity.this, QuickActionActivity.class);
                            startActivity(intentDashboard);
                            break;
                        case 1:
                            Intent intentCampaign = new Intent(DashboardActivity.this, CreateCampaignActivity.class);
                            startActivity(intentCampaign);
                            break;
                        // Stored service request rows are cleared on a background thread first;
                        // the AsyncTask opens the requests screen only after the reset finishes.
                        case 2:

                            new DeleteSRTableStoredRecords().execute();


                            break;
                        case 3:
                            FragmentManager fm = getSupportFragmentManager();
                            menuMoreDialogFragment = MenuMoreDialogFragment.newInstance(DashboardActivity.this);
                            menuMoreDialogFragment.show(fm, MenuMoreDialogFragment.TAG);
                            break;
                        // Any other index resets the toolbar and reloads a fresh dashboard
                        // fragment; posting to a Handler on the main looper defers the fragment
                        // replace until the click callback has returned.
                        default:
                            setUpNavigationDrawer(getResources().getString(R.string.nav_title_dashboard), findViewById(R.id.container));
                            setToolbarBackground(getResources().getColor(R.color.md_white_1000));
                            setToolbarTitleColor(getResources().getColor(R.color.colorPrimary));
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    initiateDashBoardFrag();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                // Mirrors onItemClick, so tapping the item that is already selected repeats its
                // action instead of doing nothing.
                if (itemIndex == 3) {
                    FragmentManager fm = getSupportFragmentManager();
                    menuMoreDialogFragment = MenuMoreDialogFragment.newInstance(DashboardActivity.this);
                    menuMoreDialogFragment.show(fm, MenuMoreDialogFragment.TAG);
                } else if (isBillPlanActivated()) {
                    switch (itemIndex) {
                        case 0:
                            setUpNavigationDrawer(getResources().getString(R.string.nav_title_dashboard), findViewById(R.id.container));
                            setToolbarBackground(getResources().getColor(R.color.md_white_1000));
                            setToolbarBackground(getResources().getColor(R.color.md_white_1000));
                            setToolbarTitleColor(getResources().getColor(R.color.colorPrimary));
                            Intent intentDashboard = new Intent(DashboardActivity.this, QuickActionActivity.class);
                            startActivity(intentDashboard);
                            break;
                        case 1:
                            Intent intentCampaign = new Intent(DashboardActivity.this, CreateCampaignActivity.class);
                            startActivity(intentCampaign);
                            break;
                        case 2:
                            new DeleteSRTableStoredRecords().execute();
                            break;
                        case 3:
                            FragmentManager fm = getSupportFragmentManager();
                            menuMoreDialogFragment = MenuMoreDialogFragment.newInstance(DashboardActivity.this);
                            menuMoreDialogFragment.show(fm, MenuMoreDialogFragment.TAG);
                            break;
                        default:
                            setUpNavigationDrawer(getResources().getString(R.string.nav_title_dashboard), findViewById(R.id.container));
                            setToolbarBackground(getResources().getColor(R.color.md_white_1000));
                            setToolbarTitleColor(getResources().getColor(R.color.colorPrimary));
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    initiateDashBoardFrag();
                                }
                            });
                            break;
                    }
                }

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setCount can reach the inbox item; no badge can be drawn until this has run.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the inbox action is handled here; every other item falls through to the superclass.
        if (itemId != R.id.action_inbox) {
            return super.onOptionsItemSelected(item);
        }
        Intent notificationsIntent = new Intent(this, PushNotificationsActivity.class);
        notificationsIntent.putExtra("tab_to_open", DASHBOARD_VIEW);
        startActivity(notificationsIntent);
        return true;
    }

    /**
     * Changes the selection only when it differs from the current one, and does nothing before
     * initViews has assigned the view.
     */
    public void setBottomNavigationCurrentSelectedItem(int position) {
        if (bottomNavigationView != null) {
            if (bottomNavigationView.getCurrentSelectedItem() != position) {
                bottomNavigationView.setCurrentSelectedItem(position);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SUBSCRIPTION_BOUGHT is a static flag that this method does not reset, so while it stays
        // true every resume triggers a resync.
        if (SubscriptionsActivity.SUBSCRIPTION_BOUGHT){
            dashBoardActivityFragment.syncAndUpdate();
        }

        // The EventBus subscription is dropped in onStop, so notifications that arrived while the
        // activity was stopped are counted here instead.
        updateNotificationBadge();



        try {
            // Reloaded on each resume for use in the feedback and support mail subjects; a failure
            // keeps the previous value.
            businessProfileDetails = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps exactly one registration per
        // visible period; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Without a threadMode this runs on the posting thread; updateNotificationBadge then moves the
     * work onto the UI thread.
     */
    @Subscribe
    public void onEvent(NotificationReceived notificationReceived) {
        // Events not flagged as received leave the badge unchanged.
        if (notificationReceived.isReceived()) {
            updateNotificationBadge();
        }

    }

    private void updateNotificationBadge() {
        // Both the count query and the menu update run on the main thread; when called from the
        // main thread, runOnUiThread runs the Runnable at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    messageCenterBadgeCount = new NotificationAction(null).getUnreadNotificationsCount();
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                // A negative count skips the redraw, and a null menu means onCreateOptionsMenu has
                // not run yet; a count of 3 is drawn as the string "3".
                if (mMenu != null && messageCenterBadgeCount > -1) {
                    setCount(DashboardActivity.this, messageCenterBadgeCount + "");
                }
            }
        });

    }

    /**
     * The inbox icon must be a LayerDrawable with an ic_inbox_count layer, or the cast throws
     * ClassCastException. An existing ActionItemCountDrawable in that layer is reused; otherwise a
     * new one is created from context and put into the layer.
     */
    public void setCount(Context context, String count) {
        MenuItem menuItem = mMenu.findItem(R.id.action_inbox);
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();

        Drawable badge;

// Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_inbox_count);
        if (reuse != null && reuse instanceof ActionItemCountDrawable) {
            badge = reuse;
        } else {
            badge = new ActionItemCountDrawable(context);
        }

        ((ActionItemCountDrawable) badge).setCount(count);
        // mutate gives this icon its own drawable state, so swapping the layer does not change
        // other drawables that share the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_inbox_count, badge);
    }

    /** Opens the screen chosen in the more menu */
    private void selectItem(int position) {

        // Position 11 (logout) is handled before the plan check, so a user with an expired plan
        // can still log out. Positions 0 to 10 and 12 each open one screen or start one mail.
        if(position == 11){
            logout();
        }else if(isBillPlanActivated()){
            if (position == 0) {
                Intent intent = new Intent(DashboardActivity.this, AddProductActivity.class);
                startActivity(intent);
            }else if (position == 1) {
                Intent intent = new Intent(DashboardActivity.this, BusinessProfileActivity.class);
                startActivity(intent);
            } else if (position == 2) {
                Intent intent = new Intent(DashboardActivity.this, MasterDataMappingActivity.class);
                startActivity(intent);
            }else if (position == 3) {
                Intent intent = new Intent(DashboardActivity.this, ProductManagementReportsActivity.class);
                startActivity(intent);
            }else if (position == 4) {
                Intent intent = new Intent(DashboardActivity.this, PurchaseItemsActivity.class);
                startActivity(intent);

            }else if (position == 5) {
                Intent intent = new Intent(DashboardActivity.this, PurchaseManagementReportsActivity.class);
                startActivity(intent);
            }else if (position == 6) {
                Intent intent = new Intent(DashboardActivity.this, ReportsDashBoardActivity.class);
                startActivity(intent);
            }else if (position == 7) {
                // Builds the mail subject from the stored mobile number, adding the business name
                // only when the profile loaded and the name is non-empty; mobile 5550100 and name
                // Corner Shop give "Feedback - Mobile# 5550100, Business name# Corner Shop".
                String feedbackMsg = "Feedback - Mobile# "+Application.getInstance().getMobileNumber();
                if (businessProfileDetails != null){
                    if (businessProfileDetails.getBusinessName()!=null && businessProfileDetails.getBusinessName().length()>0){
                        feedbackMsg = feedbackMsg + ", Business name# "+businessProfileDetails.getBusinessName();
                    }
                }
                // Asks for the phone-state permission first; the mail is passed to sendEmail only
                // from the granted callback.
                checkPermissionToSendMail(feedbackMsg);
            }else if (position == 8) {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
            } else if(position == 9){
                Intent intent = new Intent(this, TermsAndPolicies.class);
                // Unlike termsOrPolicies, this also passes the help-center URL as "page_url" along
                // with the page type.
                intent.putExtra("page_type", "help_center");
                intent.putExtra("page_url", helpCenterURL);
                startActivity(intent);
            }else if (position == 10) {

                // Same subject pattern as feedback, with the "Support - " prefix.
                String supportMsg = "Support - Mobile# "+Application.getInstance().getMobileNumber();
                if (businessProfileDetails != null){
                    if (businessProfileDetails.getBusinessName()!=null && businessProfileDetails.getBusinessName().length()>0){
                        supportMsg = supportMsg + ", Business name# "+businessProfileDetails.getBusinessName();
                    }
                }
                checkPermissionToSendMail(supportMsg);
            } else if (position == 12) {
                startActivity(new Intent(this, RedeemCouponActivity.class));
            }
        }
    }

    @Override
    public void onOptionSelected(Dialog dialog, int position) {
        // Acts only while the dialog is still showing, so a callback for a dialog that is already
        // dismissed opens nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                selectItem(position);
            }
        }
    }

    @Override
    public void termsOrPoliciesToShow(Dialog dialog, final String type) {
        // Unlike onOptionSelected, the page is opened even when the dialog is null or no longer
        // showing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();

            }
        }
        termsOrPolicies(type);
    }

    public void termsOrPolicies(final String type) {

        // Opens the page 200 ms later on the main looper, after the dialog dismissal has been
        // posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DashboardActivity.this, TermsAndPolicies.class);
                intent.putExtra("page_type", type);
                startActivity(intent);
            }
        }, 200);

    }

    /**
     * TedPermission reports the result asynchronously through this listener, so the mail goes out
     * after check returns, and only if the permission is granted.
     */
    private void checkPermissionToSendMail(final String mailSubject) {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                sendEmail(mailSubject);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // Denials are handled only on API 23 and above, where PermissionsUtils shows the
                // cannot_send_mail message; all three callbacks are empty, so nothing else
                // follows, and below API 23 a denial does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionsUtils.onPermissionDenied(new UserPermissionDeniedCallBack() {
                        @Override
                        public void noAction() {

                        }

                        @Override
                        public void takeActionOnCheckedDontAskAndPermissionDenied() {

                        }

                        @Override
                        public void takeActionOnOnlyPermissionDenied() {

                        }

                        ;
                    }, DashboardActivity.this, deniedPermissions, getResources().getString(R.string.cannot_send_mail));
                }
            }
        };

        new TedPermission(DashboardActivity.this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check();

    }


    //Close the application from main screen.

    boolean doubleBackToExitPressedOnce = false;

    /**
     * The first press sets the flag and shows a toast, and the delayed Runnable clears it after
     * 2000 ms; presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit Business App", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For request code 100, a "payu_response" extra decides the outcome from its JSON status;
        // without that extra the plain resultCode is used instead.
        if (requestCode == 100) {
            // resultData keeps this initial value unless the response has a "txnid" key, and a
            // missing "status" leaves responsePayUmoney empty, which leads to the generic error
            // alert below.
            String resultData = "0000000";
            String responsePayUmoney = "";
            String errorCode = "";
            String errorMessage = "";
            String unmappedStatus = "";
            if (data != null && data.getStringExtra("payu_response") != null) {

                try {
                    String payuResponse = data.getStringExtra("payu_response");
                    JSONObject jsonResponse = new JSONObject(payuResponse);
                    LOG.d("PAYU_RESPONSE", jsonResponse.toString());
                    String amountPaid = "";
                    String payUTxnId = "";
                    String payUStatus = "";

                    // Each key is read only when present, so an absent key leaves its variable as
                    // an empty string instead of throwing JSONException.
                    if (jsonResponse.has("mihpayid")) {
                        payUTxnId = jsonResponse.getString("mihpayid");
                    }
                    if (jsonResponse.has("status")) {
                        payUStatus = jsonResponse.getString("status");
                    }
                    responsePayUmoney = payUStatus;
                    if (jsonResponse.has("unmappedstatus")) {
                        unmappedStatus = jsonResponse.getString("unmappedstatus");
                    }

                    if (jsonResponse.has("txnid")){
                        resultData = jsonResponse.getString("txnid");
                    }

                    // Error code and message are read only for a failure status; for other
                    // statuses they stay empty.
                    if (payUStatus.trim().equalsIgnoreCase("failure")) {
                        if (jsonResponse.has("error_code")) {
                            errorCode = jsonResponse.getString("error_code");
                        }
                        if (jsonResponse.has("Error_Message")) {
                            errorMessage = jsonResponse.getString("Error_Message");
                        }

                    }

                    LOG.d("PAYU_RESPONSE_DATA", "paymentId : " + resultData + "\n" +
                            "payUStatus : " + payUStatus + "\n" +
                            "payUTxnId : " + payUTxnId + "\n" +
                            "error_code : " + errorCode + "\n" +
                            "error_msg : " + errorMessage + "\n" +
                            "amount : " + amountPaid + "\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                LOG.d(TAG, "responsePayUmoney : " + responsePayUmoney);
                if (resultData != null) {
                    LOG.d(TAG, "Payment ID : " + resultData);
                }

                // A success status opens the confirmation screen with the txnid as
                // "txnReferenceNo" and the bill amount read from the profile table, which is null
                // if that lookup throws.
                if (responsePayUmoney.trim().equalsIgnoreCase("success")) {
                    //caller needs to confirm the payment and wait for the update here.
                    Intent intentToConfirmBill = new Intent(DashboardActivity.this, PurchaseConfirmationActivity.class);
                    intentToConfirmBill.putExtra("txnReferenceNo", resultData);
                    String billAmount = null;
                    try {
                        billAmount = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_BILL_AMOUNT,
                                UserProfileTable.COLUMN_USER_ID_OR_GUID,
                                Application.getInstance().getUserProfileUserIdOrGuid());
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }

                    intentToConfirmBill.putExtra("PurchaseAmount", billAmount);
                    // Started for result so that the return from the confirmation screen reaches
                    // the BACK_FROM_PURCHASE_PREVIEW branch and resyncs the dashboard.
                    startActivityForResult(intentToConfirmBill, BACK_FROM_PURCHASE_PREVIEW);
                } else {
                    // A failure with unmapped status userCancelled shows the cancel message; any
                    // other failure shows transaction_failed; every other status, including empty,
                    // shows the server error alert with the extra false argument.
                    if (responsePayUmoney.trim().equalsIgnoreCase("failure") && unmappedStatus.trim().equalsIgnoreCase("userCancelled")) {
                        LOG.d(TAG, "failure - RESULT_CANCELED");
                        String failed_msg = responsePayUmoney + " - Error code - " + errorCode + " Error Msg - " + errorMessage;
                        AlertUtil.showAlert(this, getResources().getString(R.string.confirm_payment_label), getResources().getString(R.string.txn_failed_due_to_cancel_button_press), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else if (responsePayUmoney.trim().equalsIgnoreCase("failure") && !unmappedStatus.trim().equalsIgnoreCase("userCancelled")) {
                        LOG.d(TAG, "failure - RESULT_FAILED");
                        String failed_msg = responsePayUmoney + " - Error code - " + errorCode + " Error Msg - " + errorMessage;
                        AlertUtil.showAlert(this, getResources().getString(R.string.confirm_payment_label), getResources().getString(R.string.transaction_failed), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    } else {
                        LOG.d(TAG, "No Data Received From PayUmoney.");
                        AlertUtil.showAlert(this, getResources().getString(R.string.confirm_payment_label), getResources().getString(R.string.unable_to_process_request), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                initiateDashBoardFrag();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AlertUtil.showAlert(this, getResources().getString(R.string.confirm_payment_label), getResources().getString(R.string.transaction_failed), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }else if (requestCode == BACK_FROM_PURCHASE_PREVIEW){
            dashBoardActivityFragment.syncAndUpdate();
        }else{
            // Other request codes go to the superclass so that results for fragments are still
            // delivered.
            super.onActivityResult(requestCode,resultCode,data);
        }

    }

    /**
     * Reads the plan code and the next billing date, which is stored as epoch milliseconds in
     * text; a non-numeric value makes Long.parseLong throw NumberFormatException. It returns true
     * only when DateUtil finds that date later than now; otherwise it shows one alert and returns
     * false. For example, a date one day ahead returns true, while a past date with a plan code
     * shows activate_account_msg.
     */
    public boolean isBillPlanActivated(){
        String planCode = null, nextBillingDate = null;
        try {
            planCode = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_PLAN_CODE,
                    UserProfileTable.COLUMN_USER_ID_OR_GUID,
                    Application.getInstance().getUserProfileUserIdOrGuid());
            nextBillingDate = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,
                    UserProfileTable.COLUMN_USER_ID_OR_GUID,
                    Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

        // A missing date shows the expired alert whatever the plan code is; the plan code only
        // picks the message when a past date is present.
        if (nextBillingDate!=null){
            if (DateUtil.isFirstDateIsGreaterThanLastDate(new Date(Long.parseLong(nextBillingDate)), new Date())){
                return true;
            }else if (planCode != null){
                AlertUtil.showAlert(DashboardActivity.this, R.string.business, R.string.activate_account_msg, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }else{
                AlertUtil.showAlert(DashboardActivity.this, R.string.business, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }else{
            AlertUtil.showAlert(DashboardActivity.this, R.string.business, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
        return false;

    }

    /**
     * Returning true keeps the menu shown, and the menu is not changed here before each display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    //Navigate to SR Page

    public class DeleteSRTableStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog is up while
            // the table is cleared.
            showProgressDialog(DashboardActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clears the service request table on the worker thread, using the database held by
            // the application object.
            ServiceRequestTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the reset; the dialog is dismissed before the requests
            // report screen is started.
            dismissProgressDialog();
            Intent intent = new Intent(DashboardActivity.this, ServiceRequestReportsActivity.class);
            startActivity(intent);
        }
    }
}
