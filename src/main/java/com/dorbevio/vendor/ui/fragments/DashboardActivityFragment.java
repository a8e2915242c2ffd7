/*
 * Drives the dashboard screen from three sources. Kit, customer and service-request counts come
 * from the local database into syncMasterData and are copied into the card text views.
 * Subscription fields from UserProfileTable decide the renew button's text and colours and whether
 * the profile-completion card shows. Merchant earnings are fetched over REST and summed into one
 * total. Values refresh in two ways: onResume posts a reload one second later, and pull-to-refresh
 * starts a master sync whose result comes back through onActionResult and reloads the same values.
 * isSyncInProgress is shared between onRefresh and those callbacks, so a second pull during a
 * running sync starts nothing.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.datasets.DigitalKitCreditStatusTable;
import com.dorbevio.vendor.datasets.DigitalKitDataTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PaymentPGModel;
import com.dorbevio.vendor.model.newapis.PaymentPGModelFindResponse;
import com.dorbevio.vendor.model.newapis.PaymentPGModelResponse;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.TaxConfigModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.CreateCampaignActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.DkReportsActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.screens.MerchantEarningsActivity;
import com.dorbevio.vendor.ui.screens.PaymentWebPageActivity;
import com.dorbevio.vendor.ui.screens.SubscriptionsActivity;
import com.dorbevio.vendor.ui.screens.UniqueConsumersReportsActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.dorbevio.vendor.ui.util.URLFileInfo;
import com.dorbevio.vendor.ui.util.UserPermissionDeniedCallBack;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Dashboard tab showing issued and accessed kit counts, unique customers, open service requests,
 * subscription state and merchant earnings. It receives master-sync results through
 * DorbevioActionListener and starts a sync on pull-to-refresh.
 */
public class DashboardActivityFragment extends BaseAbstractFragment implements DorbevioActionListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * The class name serves as the log tag and as the label of the clipboard entry made in
     * showAlertDialogFragment.
     */
    public static final String TAG = DashboardActivityFragment.class.getName();
    /**
     * Static, so every instance shares it and it holds the layout from the most recently created
     * view. initViews assigns it, so the listener and colour setup in onCreateView must come after
     * initViews.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    private CardView prepaidDetailsCv, dksIssuesCv, dksAccessedCv, uniqueCustomersCv, serviceRequestsCv, businessProfileAlertCv, dailyEarningsCv;
    private PaymentPGModel payUModel;
    private LinearLayout mainBoxLayout, subscription_period_ll;
    /**
     * Set to true in onRefresh just before a sync starts. It is cleared by either onActionResult
     * result handler or by the catch in syncAndUpdate, and while it is true a pull-to-refresh only
     * stops the spinner.
     */
    private boolean isSyncInProgress;
    /**
     * Kit credit and count summary read from the database. loadMasterData copies its non-null
     * counts into the cards; it stays null until the first successful database read.
     */
    SyncModel syncMasterData = null;
    private AppCompatTextView issuedDksCountTv, accessedDksCountTv, uniqueCustomersCountTv,
            earningsTv, serviceRequestsCountTv, subscription_date_tv, subscription_amount_lbl_tv, subscription_amount_tv, subscription_days_tv;
    /**
     * Written by updateSubscriptionUI and read by doesBusinessProfileNeedsAttention, which must
     * only run after a non-null check on this field.
     */
    private SyncModel businessProfileDetails;
    private AppCompatButton renew_subscription_button;
    /**
     * Set by the issued and accessed card taps before the kit table is cleared.
     * DeleteDKTableStoredRecords.onPostExecute reads it to tell DkReportsActivity which list to
     * show.
     */
    private boolean showAccessedCards = false;
    private AppCompatImageView intercomMessengerButton;
    private AppCompatTextView unreadCountView;
    /**
     * Request code handed to the Play Services error dialog, so the dialog's result can be told
     * apart from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Applied to the refresh layout in onCreateView; nothing shown here changes it from true.
     */
    private boolean enableSwipeRefresh = true;
    /** Runs onResume's delayed refresh. onPause removes it, and the next onResume posts it again. */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored flag is read with a default of false, so a missing preference also leads to
        // the Play Services check below.
        Boolean isTokenSentToServer = AccessPreferences.get(DorbevioApplication.getContext(), "sentTokenToServer", false);
        if(!isTokenSentToServer) {
            // The return value is ignored here. The call's effect is either an error dialog for a
            // fixable problem or finishing the activity on an unsupported device.
            isPlayServicesInstalled();

        }
        // The counts are only loaded into the field here. They reach the card views later, when
        // loadMasterData runs from onResume's delayed task or from a sync result.
        loadCreditValuesFromDB();

    }


    /**
     * Reads the kit credit and count summary from the database. On DorbevioException, syncMasterData
     * keeps its previous value; on the first call that is null, and loadMasterData then shows
     * nothing.
     */
    private void loadCreditValuesFromDB() {
        try {
            syncMasterData = new MasterDataAction().getDKCreditDetailsFromDB();
        } catch (DorbevioException e) {
            e.printStackTrace();
            LOG.d(TAG, e.getLocalizedMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must be inflated and initViews must run before updateSubscriptionUI, because
        // that method writes straight into the text views and button that initViews looks up.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initViews(view);
        updateSubscriptionUI();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Enables or disables pull-to-refresh from the field, which is true unless changed
        // elsewhere.
        enableDisableSwipeRefresh(enableSwipeRefresh);
        dksIssuesCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the task starts because onPostExecute reads it when it
                // builds the report intent; the accessed card sets it to true the same way.
                showAccessedCards = false;
                // The cast requires the host activity to be a DashboardActivity. Without an
                // activated bill plan the tap does nothing visible here.
                if (((DashboardActivity)getActivity()).isBillPlanActivated()) {
                    // Clears the stored kit rows on a background thread, then opens the kit
                    // report; see DeleteDKTableStoredRecords.
                    new DeleteDKTableStoredRecords().execute();
                }
            }
        });

        dksAccessedCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccessedCards = true;
                if (((DashboardActivity)getActivity()).isBillPlanActivated()) {
                    new DeleteDKTableStoredRecords().execute();
                }
            }
        });
        // Unique-customer reports open directly, with no table clearing, but still only when the
        // bill plan is active.
        uniqueCustomersCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((DashboardActivity)getActivity()).isBillPlanActivated()) {
                    Intent intent = new Intent(getActivity(), UniqueConsumersReportsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Service requests use the activity's own inner task, which clears the stored request
        // rows, instead of a task defined in this fragment.
        serviceRequestsCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((DashboardActivity)getActivity()).isBillPlanActivated()) {
                    ((DashboardActivity) getActivity()).new DeleteSRTableStoredRecords().execute();
                }
            }
        });
        dailyEarningsCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the four count cards, the earnings card opens its screen without checking
                // the bill plan.
                Intent intent = new Intent(getActivity(), MerchantEarningsActivity.class);
                startActivity(intent);
            }
        });
        return view;

    }
    /**
     * Opens campaign creation only when the stored next billing date is after now. A missing or
     * past date shows the renew alert instead. The value is parsed as epoch milliseconds, and only
     * DorbevioException is caught.
     */
    public void moveToCreateCampaignScreen() {

        DorbevioApplication.resetModelToTakeAction();
        try {
            String billingValueStr = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            if(billingValueStr != null) {
                // The stored column is parsed as epoch milliseconds and compared with the current
                // time. A value such as "1700000000000" becomes a Date, while a non-numeric value
                // throws NumberFormatException, which the catch below does not handle.
                Date eventDate = new Date(Long.parseLong(billingValueStr));
                boolean isNextBillingDateIsGreater = DateUtil.isFirstDateIsGreaterThanLastDate(eventDate, (new Date()));
                if(isNextBillingDateIsGreater) {
                    Intent intent = new Intent(getActivity(), CreateCampaignActivity.class);
                    startActivity(intent);
                } else {
                    AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            } else {
                AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same next-billing-date check as moveToCreateCampaignScreen but opens
     * IssueDigitalKitActivity. When the date has passed, the alert depends on the plan code, and
     * unlike the campaign path, resetModelToTakeAction is not called.
     */
    public void moveToIssueDEC() {
        try {
            String billingValueStr = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            String planCode = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_PLAN_CODE,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            if(billingValueStr != null) {
                Date eventDate = new Date(Long.parseLong(billingValueStr));
                boolean isNextBillingDateIsGreater = DateUtil.isFirstDateIsGreaterThanLastDate(eventDate, (new Date()));
                if(isNextBillingDateIsGreater) {
                    Intent intent = new Intent(getActivity(), IssueDigitalKitActivity.class);
                    startActivity(intent);
                } else {
                    // An expired date with a stored plan code asks the user to activate the
                    // account. An expired date with no plan code, or no billing date at all, asks
                    // for a renewal.
                    if(planCode != null) {
                        AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.activate_account_msg, DialogIconCodes.DIALOG_FAILED.getIconCode());

                    } else {
                        AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            } else {
                AlertUtil.showAlert(getActivity(), R.string.issue_digital_kit_tilte, R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom navigation is set to the first tab only while the fragment is visible, so a
        // hidden fragment resuming does not take over the selection.
        if (isVisible()) {
            ((DashboardActivity)getActivity()).setBottomNavigationCurrentSelectedItem(0);
        }
        // Runs on the main thread 1000 ms after resume, unless the fragment pauses first. It
        // reloads the database values, counts and subscription state, and requests earnings.
        handler = new Handler();
        // The reload order matters: loadCreditValuesFromDB refreshes syncMasterData before
        // loadMasterData copies it into the views. The earnings request is made again on every
        // resume that reaches this task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCreditValuesFromDB();
                loadMasterData();
                updateSubscriptionUI();
                fetchMerchantEarnings();
            }
        }, 1000);
        // Paired with the removal in onPause, so the unread badge only receives updates while the
        // fragment is resumed.
        Intercom.client().addUnreadConversationCountListener(unreadConversationCountListener);
        Intercom.client().handlePushMessage();
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        prepaidDetailsCv                    = (CardView) view.findViewById(R.id.prepaid_details_cv);
        // Gives focus to the prepaid details card when the view is built.
        prepaidDetailsCv.requestFocus();
        subscription_period_ll = (LinearLayout) view.findViewById(R.id.subscription_period_ll);

        subscription_date_tv = (AppCompatTextView) view.findViewById(R.id.subscription_date_tv);
        subscription_days_tv = (AppCompatTextView) view.findViewById(R.id.subscription_days_tv);
        subscription_amount_lbl_tv = (AppCompatTextView) view.findViewById(R.id.subscription_amount_lbl_tv);
        subscription_amount_tv = (AppCompatTextView) view.findViewById(R.id.subscription_amount_tv);
        renew_subscription_button = (AppCompatButton) view.findViewById(R.id.renew_subscription_button);
        dailyEarningsCv                = (CardView) view.findViewById(R.id.daily_earnings_cv);
        earningsTv                = (AppCompatTextView) view.findViewById(R.id.earnings_tv);
        // Sets the currency symbol, a space and "0.00" as placeholder text. It remains until
        // populateUIWithData receives a non-empty payment list.
        String symbol = Util.getCurrencySymbolFromUniCode(Application.getInstance().getCurrencyCode()) + " ";
        earningsTv.setText(symbol + "0.00");
        dksIssuesCv                         = (CardView) view.findViewById(R.id.dks_issued_cv);
        issuedDksCountTv                    = (AppCompatTextView) view.findViewById(R.id.issued_dks_count_tv);
        dksAccessedCv                       = (CardView) view.findViewById(R.id.dks_accessed_cv);
        accessedDksCountTv                  = (AppCompatTextView) view.findViewById(R.id.accessed_dks_count_tv);
        uniqueCustomersCv                   = (CardView) view.findViewById(R.id.unique_customers_cv);
        uniqueCustomersCountTv              = (AppCompatTextView) view.findViewById(R.id.unique_customers_count_tv);
        serviceRequestsCv                   = (CardView) view.findViewById(R.id.service_requests_cv);
        serviceRequestsCountTv                   = (AppCompatTextView) view.findViewById(R.id.service_requests_count_tv);
        mainBoxLayout = (LinearLayout) view.findViewById(R.id.main_row);

        // size the four dashboard cards as squares once the row has been laid out
        mainBoxLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int screenWidth = mainBoxLayout.getWidth();
                int screenHeight = mainBoxLayout.getHeight();

                // Each card side is half the row width after 20 px are taken off. For a width of
                // 1080 px that gives (1080 - 20) / 2 = 530 px per side.
                int cardSidePx =  (screenWidth - 20) /2;

                final int cardW= cardSidePx;
                Handler handler = new Handler();

                // The new layout params are applied 100 ms later in a separate message, not inside
                // the layout callback that measured the row.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // params puts a 12 px right margin on the left-column cards, and params1
                        // puts a 12 px left margin on the right-column cards. Each object is
                        // shared by the two cards of its column, with weight 1.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardW, cardW, 1);
                        params.setMargins(0,0,12,0);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(cardW, cardW,1);
                        params1.setMargins(12,0,0,0);
                        dksIssuesCv.setLayoutParams(params);
                        dksAccessedCv.setLayoutParams(params1);
                        uniqueCustomersCv.setLayoutParams(params);
                        serviceRequestsCv.setLayoutParams(params1);
                    }
                }, 100);
                // Removing the listener after its first call makes the sizing run once per view
                // creation; otherwise every later layout pass would post new params again. Older
                // API levels only offer the deprecated removal method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainBoxLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mainBoxLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        businessProfileAlertCv = (CardView) view.findViewById(R.id.business_profile_alert_cv);
        // Hidden at first; updateSubscriptionUI shows it only when a loaded business profile is
        // missing required details.
        businessProfileAlertCv.setVisibility(View.GONE);
        configureIntercom(view);
    }

    private void configureIntercom(View view) {
        intercomMessengerButton = (AppCompatImageView) view.findViewById(R.id.intercom_messenger_button);
        // The messenger button stays hidden if either of the two strings is empty. Otherwise the
        // user is registered with Intercom, the library's default launcher is hidden and the
        // custom button opens the messenger.
        if (TextUtils.isEmpty("YOUR_INTERCOM_API_KEY") || TextUtils.isEmpty("YOUR_INTERCOM_APP_ID")) {
            intercomMessengerButton.setVisibility(View.GONE);
        }else {
            ((DashboardActivity)getActivity()).registerUserToIntercom(Application.getInstance().getUserProfileUserIdOrGuid());
            //hide default floating action button
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
            intercomMessengerButton.setVisibility(View.VISIBLE);
            intercomMessengerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //show messenger when custom button is clicked
                    Intercom.client().displayMessenger();
                }
            });

            // unreadCountView is only looked up in this branch, and the count listener later
            // writes into it.
            unreadCountView = (AppCompatTextView) view.findViewById(R.id.unread_counter);

            // Seeds the badge with the current unread count; later changes come through the
            // listener registered in onResume.
            int unreadConversations = Intercom.client().getUnreadConversationCount();
            unreadCountView.setText(String.valueOf(unreadConversations));
            setBadgeVisibility(unreadConversations, unreadCountView);
        }
    }

    /**
     * Receives unread conversation counts from Intercom and keeps the badge text and visibility in
     * step with them.
     */
    private final UnreadConversationCountListener unreadConversationCountListener = new
            UnreadConversationCountListener() {
                @Override
                public void onCountUpdate(int unreadCount) {
                    setBadgeVisibility(unreadCount, unreadCountView);
                    unreadCountView.setText(String.valueOf(unreadCount));
                }
            };

    private void setBadgeVisibility(int unreadCount, TextView textView) {
        // A count of zero makes the badge INVISIBLE rather than GONE, so it keeps its space in the
        // layout; any other count shows it.
        textView.setVisibility(unreadCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }
    @Override
    public void onPause() {
        Intercom.client().removeUnreadConversationCountListener(unreadConversationCountListener);
        // Removes the delayed reload posted in onResume if it has not run yet, so it cannot touch
        // the views after the fragment pauses. The handler is assigned in onResume, which always
        // runs before onPause.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Reads plan code, bill amount and next billing date for the current user and sets the
     * subscription card from them. It also loads the business profile and toggles the completion
     * alert, but only when a billing date exists. Any exception stops the method where it is
     * thrown, leaving the views in their earlier state.
     */
    private void updateSubscriptionUI() {
        String plancode = null;
        try {
            plancode = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_PLAN_CODE,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            String billAmount = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_BILL_AMOUNT,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            String billNextCycleDateSt = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
            // The amount is truncated to whole units for display. "499.99" parses to 499.99 and is
            // cast to 499, giving "499"; an empty string skips this step and stays empty.
            if(billAmount != null && billAmount.length() > 0) {
                double billAmountDbl = Double.parseDouble(billAmount);
                long billAmountLong = (long)billAmountDbl;
                billAmount = Long.toString(billAmountLong);
            }
            subscription_amount_lbl_tv.setText(getResources().getString(R.string.subscription_amount_lbl));
            // A missing amount shows as "0". Later checks treat "0", like an empty amount, as a
            // free or trial plan.
            if (billAmount == null){ billAmount = "0";}
            // When the application has no currency code, the code stored in
            // DigitalKitCreditStatusTable is converted to a symbol instead.
            String currencySymbol = Application.getInstance().getCurrencyCode() == null ? DigitalKitCreditStatusTable.getStringColumnValue(DigitalKitCreditStatusTable.COLUMN_CURRENCY_CODE) : Application.getInstance().getCurrencyCode();
            String s = Util.convertUnicodeToString(currencySymbol) + " " + billAmount;
            subscription_amount_tv.setText(s);
            // With no billing date, the period row and date text are hidden, the button keeps its
            // layout text and the business-profile check below is skipped.
            if (billNextCycleDateSt == null) {
                subscription_period_ll.setVisibility(View.GONE);
                subscription_date_tv.setVisibility(View.GONE);
                subscription_amount_lbl_tv.setText(getResources().getString(R.string.subscription_amount_lbl));
                renew_subscription_button.setOnClickListener(onClickListener);
            }else {
                subscription_period_ll.setVisibility(View.VISIBLE);
                // A stored plan code always labels the button Activate. The period row is hidden
                // when a non-zero amount is due and shown when the amount is zero or empty.
                if(plancode != null) {
                    if (billAmount != null && billAmount.length() != 0 && !billAmount.equals("0")) {
                        subscription_period_ll.setVisibility(View.GONE);
                        renew_subscription_button.setText(R.string.activate);
                    } else {
                        subscription_period_ll.setVisibility(View.VISIBLE);
                        renew_subscription_button.setText(R.string.activate);
                    }
                    renew_subscription_button.setOnClickListener(onClickListener);
                }else {
                    // Without a plan code, the billing date decides between the counting-down
                    // layout and the expired layout. A non-numeric date throws
                    // NumberFormatException, which the generic catch at the end handles.
                    Date eventDate = new Date(Long.parseLong(billNextCycleDateSt));
                    boolean isNextBillingDateIsGreater = DateUtil.isFirstDateIsGreaterThanLastDate(eventDate, (new Date()));
                    if(isNextBillingDateIsGreater) {
                        renew_subscription_button.setText(R.string.renew_label);
                        // A future date with a zero or empty amount is treated as a trial: the
                        // button reads Activate, the amount reads Trial and the activity is told
                        // to switch mode with true.
                        if (billAmount == null || billAmount.length() == 0 || billAmount.equals("0")) {
                            renew_subscription_button.setText(R.string.activate);
                            subscription_period_ll.setVisibility(View.VISIBLE);
                            ((DashboardActivity)getActivity()).updateMode(true);
                            subscription_amount_tv.setText(R.string.trial);
                        }
                        // The day count from DateUtil.daysBetween is rounded up and then cast to
                        // long, so any fraction counts as a whole day; a result of 1.2 becomes 2.
                        long datesDiff=  (long) Math.ceil(DateUtil.daysBetween(Long.parseLong(billNextCycleDateSt), Calendar.getInstance().getTimeInMillis()));
                        // More than two days left shows the count in green, as for example "7Days"
                        // with "Remaining".
                        if(datesDiff > 2) {
                            renew_subscription_button.setOnClickListener(onClickListener);
                            subscription_days_tv.setText(String.valueOf(datesDiff) + "Days");
                            subscription_days_tv.setTextColor(getResources().getColor(R.color.green_dashboard_color));
                            subscription_date_tv.setText("Remaining");
                            subscription_date_tv.setVisibility(View.VISIBLE);
                            subscription_days_tv.setVisibility(View.VISIBLE);
                        } else if(datesDiff > 0 && datesDiff <= 5){
                            renew_subscription_button.setOnClickListener(onClickListener);
                            String days = datesDiff == 1 ? "Day" : "Days";
                            subscription_days_tv.setText(String.valueOf(datesDiff) + days);
                            subscription_days_tv.setTextColor(getResources().getColor(R.color.subscription_expired));
                            subscription_date_tv.setText("Remaining");
                            subscription_date_tv.setVisibility(View.VISIBLE);
                            subscription_days_tv.setVisibility(View.VISIBLE);
                        }  else {
                            renew_subscription_button.setOnClickListener(onClickListener);

                            subscription_date_tv.setVisibility(View.VISIBLE);
                            subscription_date_tv.setText(getResources().getString(R.string.subscription_expires_today));
                            subscription_date_tv.setTextColor(getResources().getColor(R.color.subscription_expired));
                            subscription_days_tv.setText("");
                            subscription_days_tv.setVisibility(View.GONE);
                        }
                    } else {
                        // A passed billing date shows the expired label and the date in weekday,
                        // day and short-month form after " on ", both in the expired colour.
                        renew_subscription_button.setOnClickListener(onClickListener);
                        subscription_days_tv.setVisibility(View.VISIBLE);
                        subscription_days_tv.setText(getResources().getString(R.string.subscription_expired_on));
                        subscription_days_tv.setTextColor(getResources().getColor(R.color.subscription_expired));
                        subscription_date_tv.setText(" on " + DateUtil.convertDateToDateStr(new Date(Long.parseLong(billNextCycleDateSt)),"EEE, d MMM"));
                        subscription_date_tv.setTextColor(getResources().getColor(R.color.subscription_expired));
                    }
                }
                // The profile is fetched again on every call. If the fetch throws,
                // businessProfileDetails keeps its earlier value, which is null before any
                // successful load.
                try {
                    businessProfileDetails = new UserManagementAction().getBusinessProfileWithDoc(Application.getInstance().getUserProfileUserIdOrGuid());
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
                // With no profile loaded, the alert card keeps its current visibility, which
                // initViews set to GONE.
                if(businessProfileDetails != null) {
                    boolean pleaseCompleteProfile = doesBusinessProfileNeedsAttention();
                    if (pleaseCompleteProfile) {
                        businessProfileAlertCv.setVisibility(View.VISIBLE);
                        businessProfileAlertCv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(), BusinessProfileActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        businessProfileAlertCv.setVisibility(View.GONE);
                        // Clearing the click listener makes a hidden card from an earlier state do
                        // nothing if it is tapped.
                        businessProfileAlertCv.setOnClickListener(null);
                    }
                }


            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        } catch(Exception em) {
            // This also catches NumberFormatException from the amount or date parsing, so a
            // malformed stored value leaves the rest of the card unchanged instead of crashing.
            em.printStackTrace();
        }

    }

    /**
     * Returns true, after logging the first missing field, when any of these is null or empty:
     * business name, address, contact, contact email, mobile or ISD code. The name is checked for
     * null and empty, and the address only for null. The ISD code is compared through its toString
     * length. When every one of these is present it returns false.
     */
    private boolean doesBusinessProfileNeedsAttention() {
        if(businessProfileDetails.getBusinessName() != null) {
            if(businessProfileDetails.getBusinessName() != null && businessProfileDetails.getBusinessName().length() == 0) {
                LOG.d(TAG, "Business Name missing");
                return true;
            }
            // Only presence is tested for the address; none of its inner fields are examined.
            if (businessProfileDetails.getBusinessAddress() == null) {
                LOG.d(TAG, "Business Address missing");
                return true;
            } else {
                if (businessProfileDetails.getContact() == null) {
                    LOG.d(TAG, "Business contact missing");
                    return true;
                } else {
                    // Email, mobile and ISD code are checked in that order, and the first one that
                    // is null or empty ends the check with true.
                    if (businessProfileDetails.getContact() != null) {
                        if(businessProfileDetails.getContact().getEmail() == null) {
                            LOG.d(TAG, "Business email missing");
                            return true;
                        } else if((businessProfileDetails.getContact().getEmail() != null && businessProfileDetails.getContact().getEmail().length() == 0)) {
                            LOG.d(TAG, "Business email missing");
                            return true;
                        }
                        if(businessProfileDetails.getContact().getMobile() == null) {
                            LOG.d(TAG, "Business mobile missing");
                            return true;
                        } else if(businessProfileDetails.getContact().getMobile() != null && businessProfileDetails.getContact().getMobile().length() == 0) {
                            LOG.d(TAG, "Business mobile missing");
                            return true;
                        }
                        if(businessProfileDetails.getContact().getIsdCode() == null) {
                            LOG.d(TAG, "Business ISD code missing");
                            return true;
                        } else if(businessProfileDetails.getContact().getIsdCode() != null && businessProfileDetails.getContact().getIsdCode().toString().length() == 0) {
                            LOG.d(TAG, "Business ISD code missing");
                            return true;
                        }
                    } else {
                        if(businessProfileDetails.getTaxNumber() == null) {
                            LOG.d(TAG, "Business TaxNumber missing");
                            return true;
                        } else if(businessProfileDetails.getTaxNumber() != null && businessProfileDetails.getTaxNumber().length() == 0) {
                            LOG.d(TAG, "Business TaxNumber missing");
                            return true;
                        }
                        if(businessProfileDetails.getTaxConfig() == null) {
                            LOG.d(TAG, "Business TaxConfig missing");
                            return true;
                        } else {
                            if(businessProfileDetails.getTaxConfig() != null) {
                                if(businessProfileDetails.getTaxConfig().size() == 0) {
                                    LOG.d(TAG, "Business TaxConfig missing");
                                    return true;
                                } else if(businessProfileDetails.getTaxConfig().size() > 0) {
                                    if(businessProfileDetails.getTaxConfig().get(0) == null) {
                                        LOG.d(TAG, "Business TaxConfig missing");
                                        return true;
                                    } else if(businessProfileDetails.getTaxConfig().get(0) != null) {
                                        TaxConfigModel taxConfigModel = businessProfileDetails.getTaxConfig().get(0);
                                        if(taxConfigModel.getName() == null) {
                                            LOG.d(TAG, "Business TaxConfig Name missing");
                                            return true;
                                        } else if(taxConfigModel.getName() != null && taxConfigModel.getName().length() == 0) {
                                            LOG.d(TAG, "Business TaxConfig Name missing");
                                            return true;
                                        }
                                        if(taxConfigModel.getRate() == null) {
                                            LOG.d(TAG, "Business TaxConfig Name missing");
                                            return true;
                                        } else if(taxConfigModel.getRate() != null && taxConfigModel.getRate().length() == 0) {
                                            LOG.d(TAG, "Business TaxConfig Name missing");
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when every required field was present, so the alert card is hidden.
            return false;
        } else {
            // A null business name is treated the same as an empty one.
            LOG.d(TAG, "Business Name missing");
            return true;
        }
    }

    /**
     * Builds a payment request from the stored bill amount, the business name and the user's
     * profile fields, then asks the backend for a transaction reference. Nothing is sent when the
     * bill amount is null or empty.
     */
    private void proceedWithPayment() {
        PaymentPGModel model = new PaymentPGModel();
        String billAmount = null;
        try {
            billAmount = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_BILL_AMOUNT,UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        if(billAmount != null && billAmount.length() > 0) {
            // Defaults to an empty first name if the business name cannot be read.
            String billName = "" ;
            try {
                billName = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_BUSINESS_NAME);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            // A non-numeric amount makes Double.parseDouble throw NumberFormatException, which is
            // not caught here.
            double billAmountDbl = Double.parseDouble(billAmount);
            model.setAmount(billAmountDbl);

            Application application = Application.getInstance();
            String emailId = application.getEmailId();
            model.setEmail(emailId);

            String userIdOrGuid = application.getUserProfileUserIdOrGuid();
            model.setUserId(userIdOrGuid);

            // The ISD code and mobile number are joined with no separator, so a code of "1" and a
            // number of "5550100" become "15550100".
            String mobile = application.getIsdCode() + application.getMobileNumber();
            model.setMobile(mobile);

            String tenantId = Application.getInstance().getTenantId();
            model.setTenantId(tenantId);

            Integer applicationType = application.getApplicationType();
            model.setApplicationType(applicationType);

            String firstName = billName;
            model.setFirstName(firstName);

            // The locale sent with the payment request is fixed and does not follow the device.
            String defaultLocale = "en_US";
            model.setDefaultLocale(defaultLocale);
            // The request result is handled asynchronously inside getServerSideHashForPayUMoney,
            // and its return value is not used here.
            getServerSideHashForPayUMoney(model);
        }
    }


    /**
     * Copies the counts from syncMasterData into the four cards on the UI thread. It returns early
     * when the fragment is detached, since getActivity() is then null.
     */
    private void loadMasterData() {
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null summary, or any null count, leaves that card's previous text in place
                // instead of showing zero.
                if(syncMasterData != null) {
                    if(syncMasterData.getUniqueConsumers() != null) {
                        uniqueCustomersCountTv.setText(String.valueOf(syncMasterData.getUniqueConsumers()));
                    }
                    if(syncMasterData.getKitsIssued() != null) {
                        issuedDksCountTv.setText(String.valueOf(syncMasterData.getKitsIssued()));
                    }
                    if(syncMasterData.getKitsAccessed() != null) {
                        accessedDksCountTv.setText(String.valueOf(syncMasterData.getKitsAccessed()));
                    }
                    if(syncMasterData.getNoOfOpenServiceRequest() != null) {
                        serviceRequestsCountTv.setText(String.valueOf(syncMasterData.getNoOfOpenServiceRequest()));
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A null active network info is treated as offline: the spinner is stopped and a network
        // alert is shown, and no sync starts.
        if(mSystemService.getActiveNetworkInfo()  == null) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            AlertUtil.showAlert(getActivity(), R.string.app_name, R.string.network_error, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            return;
        }
        // Only one sync may run at a time. A pull while the flag is set just stops the spinner.
        if(!isSyncInProgress) {
            isSyncInProgress = true;
            // The swipe spinner is stopped right away, because the progress dialog from
            // syncAndUpdate shows progress instead.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            syncAndUpdate();
        } else {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * handles sync and update actions on swipe refresh
     */
    public void syncAndUpdate() {
        try {
            ((BaseFragmentActivity)getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.gethering_info));
            // The sync result arrives later through an onActionResult callback, which closes the
            // dialog, clears isSyncInProgress and reloads the views.
            new MasterDataAction().performSyncMaster(this);
        } catch (DorbevioException e) {
            e.printStackTrace();
            // No result will come, so the dialog is closed and the next pull-to-refresh may sync.
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            isSyncInProgress = false;
            AlertUtil.showAlert(getContext(),
                    getResources().getString(R.string.app_name),
                    e.getLocalizedMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    public void enableDisableSwipeRefresh(boolean enable ) {
        // Uses the static layout field, so it affects the view from the most recently created
        // fragment.
        swipeRefreshLayout.setEnabled(enable);
    }


    /**
     * Returns true when Play Services is available. Otherwise it shows the resolution dialog for a
     * fixable problem, or logs and finishes the host activity when the device cannot be supported,
     * and returns false in both cases.
     */
    private boolean isPlayServicesInstalled() {
        // First check for any problem with the Google Play Services library
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Requires an attached activity, which holds in onCreate where this method is called.
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            // A fixable problem opens Google's resolution dialog under
            // PLAY_SERVICES_RESOLUTION_REQUEST; the result arrives at the host activity.
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.i("MainActivity", "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onActionResult(final ActionResult result,final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                        }
                    });
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    // The flag is cleared before the results are processed, so a pull-to-refresh
                    // can start a new sync even if the reload below throws.
                    isSyncInProgress = false;// reset for swipe refresh
                    if(result == ActionResult.SUCCESS) {
                        // The database read has to come before loadMasterData, which only copies
                        // whatever syncMasterData holds.
                        loadCreditValuesFromDB();
                        loadMasterData();
                        updateSubscriptionUI();
                    } else if(result == ActionResult.FAILED) {
                        AlertUtil.showAlert(getActivity(),
                                R.string.app_name,
                                message != null ? message  : getResources().getString(R.string.unable_to_fetch_dk_packages),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result handler that carries a return value. The subscription card is refreshed for every
     * result, while counts are reloaded only on SUCCESS. It shows no failure alert; an alert
     * appears only if the refresh itself throws.
     */
    @Override
    public void onActionResult(final ActionResult result, Object returnValue) {
        // After the user has left the dashboard there is no screen to update.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                try {
                    // As in the other handler, the flag is cleared first so that any result allows
                    // the next pull-to-refresh.
                    isSyncInProgress = false;// reset for swipe refresh
                    if(result == ActionResult.SUCCESS) {
                        loadCreditValuesFromDB();
                        loadMasterData();
                    }
                    updateSubscriptionUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while refreshing the views is shown to the user as an alert
                    // with its message.
                    AlertUtil.showAlert(getContext(), R.string.app_name, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode() );
                }

            }
        });
    }

    /**
     * This screen does nothing with Bundle results.
     */
    @Override
    public void onActionResult(ActionResult result, Bundle data) {

    }

    /**
     * Exception results are ignored here as well; failures reach the user only through the other
     * result handlers.
     */
    @Override
    public void onActionResult(ActionResult result, Exception exception) {

    }

    /**
     * The fragment shows no dialogs that route their button clicks back here.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    @Override
    public void updateProgressMesage(String message) {

    }
    /**
     * Shared click handler for the renew/activate button. It opens the subscriptions screen when a
     * network is present and shows the network alert otherwise.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(mSystemService.getActiveNetworkInfo()  == null) {
                AlertUtil.showAlert(getActivity(), R.string.app_name, R.string.network_error,DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
            } else {
              Intent intent = new Intent(getActivity(), SubscriptionsActivity.class);
              startActivity(intent);
            }
        }
    };
    /**
     * Posts the payment model as JSON to the transaction-reference endpoint and handles the reply
     * in the listener. A usable reply stores the returned page content and opens
     * PaymentWebPageActivity once storage permission is granted. The method itself always returns
     * null; all outcomes are delivered through the listener.
     */
    protected String getServerSideHashForPayUMoney(PaymentPGModel model) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure shows the IOException message under the confirm-payment
                // title.
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result  result,final String successResponse, final List<ErrorMessage> errorMessageList, final String message) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    final String alertMessage;
                    // The first error's description is shown when present, otherwise a generic
                    // unable-to-process message.
                    if(errorMessageList.get(0).getMessageDescription() != null) {
                        alertMessage = errorMessageList.get(0).getMessageDescription();
                    } else {
                        alertMessage =  getResources().getString(R.string.unable_to_process_request);
                    }
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),alertMessage,DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    return;
                }

                LOG.d(TAG, successResponse);

                PaymentPGModelResponse response;
                try {
                    // The reply is parsed into PaymentPGModelResponse, and its message becomes the
                    // payment model holding the page content and host base URL.
                    response = JSONAdaptor.fromJSON(successResponse, PaymentPGModelResponse.class);
                    payUModel = new PaymentPGModel();
                    payUModel = response.getMessage();
                    final String pageContent = payUModel.getTxnPGResponseMessage();
                    // The page opens only when the host base URL is non-empty and passes
                    // URLFileInfo's format check and the page content is non-null. The empty-URL,
                    // invalid-URL and missing-content cases each show the server-error alert.
                    if(payUModel.getHostBaseUrl() != null) {
                        if(payUModel.getHostBaseUrl().length() > 0) {
                            final String  paymentHostBaseUrl = payUModel.getHostBaseUrl();
                            if(paymentHostBaseUrl.length() > 0 && URLFileInfo.isValidURLFormat(paymentHostBaseUrl)) {
                                if(pageContent != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Storage permission is requested on the UI thread
                                            // before the payment page opens.
                                            new TedPermission(getActivity())
                                                    .setPermissionListener(new PermissionListener() {
                                                        @Override
                                                        public void onPermissionGranted()
                                                        {
                                                            // The page content goes through shared preferences
                                                            // under "page_content" rather than the intent, and
                                                            // only the host URL travels as an extra.
                                                            AccessPreferences.put(DorbevioApplication.getContext(),"page_content", pageContent );
                                                            Intent intent = new Intent(((DashboardActivity) getActivity()), PaymentWebPageActivity.class);
                                                            intent.putExtra("hostBaseUrl", paymentHostBaseUrl);
                                                            // The activity, not the fragment, starts the payment
                                                            // page, so the result with request code 100 goes to
                                                            // the activity's onActivityResult.
                                                            getActivity().startActivityForResult(intent, 100);

                                                        }

                                                        @Override
                                                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                                            // Denial is only handled on API 23 and above. There
                                                            // PermissionsUtils decides which callback to run.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                // Marshmallow+
                                                                PermissionsUtils.onPermissionDenied(new UserPermissionDeniedCallBack() {
                                                                    @Override
                                                                    public void takeActionOnOnlyPermissionDenied() {

                                                                    }
                                                                    @Override
                                                                    public void noAction() {

                                                                    }
                                                                    @Override
                                                                    public void takeActionOnCheckedDontAskAndPermissionDenied() {
                                                                        // When the user denied the permission and chose not
                                                                        // to be asked again, the app's system settings page
                                                                        // is opened so the permission can be granted there.
                                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                                        intent.setData(uri);
                                                                        getActivity().startActivity(intent);
                                                                    }
                                                                }, getActivity(), deniedPermissions, null);
                                                            }
                                                        }
                                                    })
                                                    .setPermissions(PermissionsUtils.PERMISSIONS_STORAGE).check();
                                        }
                                    });
                                } else {
                                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),getResources().getString(R.string.unable_to_process_request),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                                }

                            } else {
                                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),getResources().getString(R.string.unable_to_process_request),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                            }
                        } else {
                            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),getResources().getString(R.string.unable_to_process_request),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                        }
                    }
                } catch (DorbevioException e) {
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.confirm_payment_label),getResources().getString(R.string.unable_to_process_request),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), false);
                }
            }
        });
        try {
            // The second argument is true here but false in fetchMerchantEarnings, and RestCall
            // also receives a progress message. IOException and DorbevioException from the post or
            // JSON conversion are only printed.
            restCall.post(getActivity(),
                    true,
                    getResources().getString(R.string.fetching_required_parameters),
                    DorbevioApplication.getApplication().getBackendUrl() + "/payment/getTxnReferenceForPG",
                    JSONAdaptor.toJSON(model));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Clears the stored kit rows, then opens DkReportsActivity. The database reset runs off the
     * main thread between showing and dismissing the progress dialog.
     */
    class DeleteDKTableStoredRecords extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(getActivity(), "Processing...");
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The reset finishes before onPostExecute runs, so the report screen opens with an
            // empty stored kit table.
            DigitalKitDataTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            Intent intent = new Intent(getActivity(), DkReportsActivity.class);
            // Passes the flag set by the tapped card: false for issued kits, true for accessed
            // kits.
            intent.putExtra("showOnlyAccessed", showAccessedCards);
            startActivity(intent);
        }
    }
    /**
     * Builds and shows a centred, cancelable dialog from subscription_dialog_fragment on the main
     * looper. It fills a pay-to number, hides the row that contains it, and lets the copy icon put
     * the number on the clipboard.
     */
    private void showAlertDialogFragment() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                AppCompatTextView pay_to_number_tv;
                AppCompatImageView copy_iv;
                AppCompatImageView paytm_qr_code_iv;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.subscription_dialog_fragment, null);
                paytm_qr_code_iv = (AppCompatImageView) view.findViewById(R.id.paytm_qr_code_iv);
                pay_to_number_tv = (AppCompatTextView) view.findViewById(R.id.pay_to_number_tv);
                copy_iv = (AppCompatImageView) view.findViewById(R.id.copy_iv);

                String payTo = "0123456789";
                pay_to_number_tv.setText(payTo);
                pay_to_number_tv.setOnLongClickListener(null);
                // The pay-to row is made INVISIBLE, which keeps its space in the dialog.
                view.findViewById(R.id.pay_to_ll).setVisibility(View.INVISIBLE);
                ViewHolder viewHolder = new ViewHolder(view);
                // Transparent background, fade animations and center gravity come from the
                // DialogPlus builder. Tapping outside or pressing back closes the dialog because
                // it is cancelable.
                DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                        .setContentHolder(viewHolder)
                        .setGravity(Gravity.CENTER)
                        .setInAnimation(R.anim.fade_in_center)
                        .setOutAnimation(R.anim.fade_out_center)
                        .setContentBackgroundResource(android.R.color.transparent)
                        .setCancelable(true)
                        .create();
                dialogPlus.show();
                final AppCompatTextView finalPay_to_number_tv = pay_to_number_tv;
                copy_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only non-empty text is copied; the clip carries TAG as its label, and a
                        // toast confirms the copy.
                        if(finalPay_to_number_tv.getText().toString() != null  && finalPay_to_number_tv.getText().toString().length() > 0) {

                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(TAG, finalPay_to_number_tv.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            String messageToCopy = getActivity().getResources().getString(R.string.mobile_number_copied);
                            Toast.makeText(getActivity(), messageToCopy,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    /**
     * Requests the merchant's earnings with the common request parameters and passes a non-null
     * result list to populateUIWithData. Errors and failed results only close the progress dialog,
     * so the earnings text keeps its previous value.
     */
    private void fetchMerchantEarnings() {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Transport failure closes the dialog opened before the request, with no alert.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(RestCall.Result  result,final String successResponse, final List<ErrorMessage> errorMessageList, final String message) {
                // The dialog is closed before the result is checked, so every reply path leaves it
                // dismissed.
                dismissProgressDialog();

                // FAILED and EXCEPTION results are dropped silently.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    return;
                }

                try {
                    LOG.d(TAG, successResponse + "");
                    PaymentPGModelFindResponse response = null;
                    try {
                        response = JSONAdaptor.fromJSON(successResponse, PaymentPGModelFindResponse.class);
                        // A null result list leaves the earnings view untouched. Parse errors are
                        // printed by the inner catch.
                        List<PaymentPGModel> paymentModelList = response.getResults();
                        if (paymentModelList != null) {
                            populateUIWithData(paymentModelList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            PaymentPGModel  model = new PaymentPGModel();
            new UserManagementAction().addCommonRequestParameters(model);
            // The progress dialog is shown before posting; every path that follows, including the
            // two catches below, dismisses it.
            showProgressDialog(getActivity(), getResources().getString(R.string.please_wait));
            restCall.post(getActivity(),
                    false,
                    getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/purchase/findMerchantEarnings",
                    JSONAdaptor.toJSON(model));

        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    // sums the amounts of all returned payments and shows the total
    private void populateUIWithData(final List<PaymentPGModel> paymentModelList) {
        // Runs on the UI thread because the REST callback may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list leaves the placeholder or last shown total unchanged instead of
                // showing zero.
                if(paymentModelList.size() > 0) {
                    double daysEarnings = 0;
                    List<PaymentPGModel> todayPayments = new ArrayList<PaymentPGModel>();
                    for (PaymentPGModel payment : paymentModelList) {
                        // Payments with a null amount are skipped. Amounts 120.5, null and 79.5
                        // add up to 200.0.
                        if(payment.getAmount() != null) {
                            daysEarnings = daysEarnings + payment.getAmount();
                        }
                    }
                    String symbol = Util.getCurrencySymbolFromUniCode(Application.getInstance().getCurrencyCode()) + " ";
                    // The total is shown after the currency symbol and a space, formatted by
                    // Util.getFormattedAmount.
                    earningsTv.setText( symbol + Util.getFormattedAmount(daysEarnings));
                }
            }
        });
    }
}
