package com.dorbevio.vendor.ui.screens;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.CampaignLogsModel;
import com.dorbevio.vendor.model.CampaignLogsModelResponse;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.service.gcm.NotificationReceived;
import com.dorbevio.vendor.service.gcm.OffersNotificationReceived;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.NotificationAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.NonSwipeableViewPager;
import com.dorbevio.vendor.ui.custom.badgenotifications.TabBadgeNotifications;
import com.dorbevio.vendor.ui.fragments.PushNotificationsFrag;
import com.dorbevio.vendor.ui.util.AlertUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class PushNotificationsActivity extends BaseFragmentActivity implements DorbevioActionListener {
    private static final String TAG = PushNotificationsActivity.class.getName();
    public static final String TAB_TO_OPEN = "tab_to_open";
    public static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;
    public static final int NOTIFICATIONS_TAB = 0;
    public static ColorStateList colorStateList;
    private static ViewPagerAdapter adapterTab;
    public static PushNotificationsActivity mPushNotificationsActivityInstance;
    public TabBadgeNotifications tabLayout;
    private EventBus bus;
    private RelativeLayout viewpagerContainer;
    private NonSwipeableViewPager tabViewPager;
    private PushNotificationsFrag mPushNotificationsFrag;
    private Integer currentTabToShow = 0;
    private Menu menuThis;

    private int mNotificationsBadgeCount = 0;
    private int mOffersBadgeDrawableCount = 0;

    private void setupTabIcons() {

        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        getResources().getColor(R.color.md_white_1000),
                        getResources().getColor(R.color.greyed_out_button)
                }
        );

        tabLayout.selectBadgeTab(0).
                tabTitle("NOTIFICATIONS").
                tabTitleColorStateList(colorStateList).
                tabBadge(true).
                tabBadgeCount(0).
                tabBadgeBgColor(R.color.transparent).
                tabBadgeTextColor(R.color.transparent).
                tabBadgeStroke(0, R.color.transparent).
                tabBadgeCornerRadius(30).
                createBadgeTab();

        updatePushNotificationBadge();
        updateOffersBadge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            currentTabToShow = bundle.getInt(TAB_TO_OPEN);
            if (currentTabToShow == null)
                currentTabToShow = NOTIFICATIONS_TAB;

            String notificationCODE = getIntent().getStringExtra("NotificationCode");
            String receivedTime = getIntent().getStringExtra("ReceivedTime");
            String mobileNumber = getIntent().getStringExtra("MobileNumber");
            String isdCode = getIntent().getStringExtra("IsdCode");
            String customerCode = getIntent().getStringExtra("CustomerCode");
            String recurrenceIndex = getIntent().getStringExtra("RecurrenceIndex");


            HashMap<String, java.lang.String> initProperties = new HashMap<String, java.lang.String>();
            initProperties.put("ReceivedTime", receivedTime);
            initProperties.put("CustomerCode", customerCode);
            initProperties.put("MobileNumber", mobileNumber);
            initProperties.put("NotificationCode", notificationCODE);
            initProperties.put("IsdCode", isdCode);
            if (recurrenceIndex != null)
                initProperties.put("RecurrenceIndex", recurrenceIndex);
            logMixpanelTrackdetails("Clicked", initProperties);
        }


        mPushNotificationsActivityInstance = this;

        setUpNavigationDrawer(getString(R.string.msg_center), null, null, false);
        viewpagerContainer = (RelativeLayout) findViewById(R.id.viewpager_container);
        tabViewPager = (NonSwipeableViewPager) findViewById(R.id.tab_vp);
        tabViewPager.setPagingEnabled(false);
        tabLayout = (TabBadgeNotifications) findViewById(R.id.tabs);

        setupViewPager(tabViewPager);
        tabLayout.setupWithViewPager(tabViewPager);
        setupTabIcons();
        fetchAllNotifications();
    }


    public void fetchAllNotifications() {
        try {
            if (mSystemService.getActiveNetworkInfo() != null) {
                NotificationAction mNotificationAction = new NotificationAction(null);
                mNotificationAction.syncNotifications(PushNotificationsActivity.this);
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(final ViewPager viewPager) {
        viewPager.setOffscreenPageLimit(1);

        mPushNotificationsFrag = new PushNotificationsFrag();
        adapterTab = new ViewPagerAdapter(getSupportFragmentManager());
        adapterTab.addFragment(mPushNotificationsFrag, "Notifications");

        viewPager.setAdapter(adapterTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FragmentLifecycle fragmentToShow = (FragmentLifecycle) adapterTab.getItem(position);
                fragmentToShow.onResumeFragment();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentTabToShow, true);
            }
        }, 100);
    }

    @Override
    public void onActionResult(final ActionResult result, final String message) {
        PushNotificationsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                try {
                    MessageModel msg = DorbevioApplication.getModelToTakeActions();
                    if (result == ActionResult.SUCCESS) {
                        // The badge is counted even when the list is not shown yet: a sync
                        // that answers before the screen is visible left it at 0.
                        if (msg != null) {
                            updatePushNotificationBadge();
                            if (mPushNotificationsFrag != null && mPushNotificationsFrag.isVisible()) {
                                mPushNotificationsFrag.refreshOnEvent();
                            }
                        }
                    } else if (result == ActionResult.FAILED) {
                        AlertUtil.showAlert(PushNotificationsActivity.this, getResources().getString(R.string.msg_center),
                                (message != null) ? message
                                        : getResources().getString(R.string.failed_to_fetch_details),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    int backStackEntryCount = manager.getBackStackEntryCount();

                    if (backStackEntryCount == 0) {
                        finish();
                        return;
                    }
                    List<Fragment> fragments = manager.getFragments();
                    Fragment fragment = fragments.get(backStackEntryCount - 1);
                    fragment.onResume();
                }
            }
        };
        return result;
    }


    @Override
    public void onActionResult(ActionResult result, Exception e) {


    }

    @Override
    public void onActionResult(ActionResult result, Bundle responseBundle) {

    }

    @Override
    public void onActionResult(ActionResult result, Object model) {

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuThis = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.push_notifications_menu, menuThis);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus = EventBus.getDefault();
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    protected void onPause() {

        bus.unregister(this);

        super.onPause();
    }

    @Subscribe
    public void onEvent(NotificationReceived event) {
        boolean eventOn = event.isReceived();
        updatePushNotificationBadge();
        mPushNotificationsFrag.refreshOnEvent();
    }

    public void updatePushNotificationBadge() {
        try {
            NotificationAction mNotificationAction = new NotificationAction(null);
            mNotificationsBadgeCount = mNotificationAction.
                    getUnreadPushNotificationsCount();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }

        if (mNotificationsBadgeCount == 0) {
            showBadge(0, false, mNotificationsBadgeCount);
        } else {
            showBadge(0, true, mNotificationsBadgeCount);
        }
    }

    @Subscribe
    public void onEvent(OffersNotificationReceived event) {
        event.isReceived();
    }

    public void updateOffersBadge() {

        try {
            NotificationAction mNotificationAction = new NotificationAction(null);
            mOffersBadgeDrawableCount = mNotificationAction.
                    getUnreadOffersCount();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    private void showBadge(final int tab, final boolean show, final int count) {
        //Refresh tabs
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabLayout = (TabBadgeNotifications) findViewById(R.id.tabs);
                tabLayout.selectBadgeTab(tab).
                        tabBadge(show).
                        tabBadgeCount(count).
                        tabBadgeBgColor(R.color.app_color).
                        tabBadgeTextColor(R.color.space_white).
                        tabBadgeStroke(0, R.color.space_white).
                        createBadgeTab();
            }
        });

    }

    public void updateNotificationReadStatus(final String id, final int logStatus,
                                             final int tab, final int position) {

        ArrayList<String> mID = new ArrayList<>();
        mID.add(String.valueOf(id));

        CampaignLogsModel logsModel = new CampaignLogsModel();
        logsModel.setNotificationIds(mID);
        logsModel.setLogStatus(logStatus);
        RestCall mRestCall = new RestCall();

        mRestCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(RestCall.Result result, String resultString,
                                   List<ErrorMessage> errorMessageList, String resultStringWithDetails) {

                if (result == RestCall.Result.FAILED ||
                        result == RestCall.Result.EXCEPTION)
                    return;

                LOG.d(TAG, "" + resultString);
                try {
                    CampaignLogsModel mCampaignLogsModel = JSONAdaptor.
                            fromJSON(resultString, CampaignLogsModelResponse.class).getMessage();

                    if (mCampaignLogsModel.getNotificationIds() != null &&
                            mCampaignLogsModel.getNotificationIds().size() > 0 &&
                            mCampaignLogsModel.getLogStatus() == Status.READ.getCode()) {

                        NotificationAction mNotificationAction = new NotificationAction(null);

                        mNotificationAction.
                                updateNotificationReadStatus(
                                        (mCampaignLogsModel.getNotificationIds().get(0)).toString(),
                                        mCampaignLogsModel.getLogStatus());

                        if (tab == 0) {
                            updatePushNotificationBadge();
                            mPushNotificationsFrag.notifyNotification(position);
                        }
                    }
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
            }
        });

        try {

            new UserManagementAction().addCommonRequestParameters(logsModel);

            mRestCall.post(PushNotificationsActivity.this, false,
                    PushNotificationsActivity.this.getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/campaign/updateCampaignLogs",
                    JSONAdaptor.toJSON(logsModel));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException nhanice) {
            nhanice.printStackTrace();
        }
    }

    public void deleteNotificationFromDB(String id) {
        try {
            NotificationAction mNotificationAction = new NotificationAction(null);
            mNotificationAction.
                    removeNotificationFromDBWithID(id);
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotification(final ArrayList<String> ids, final boolean singleRowDeletion,
                                   final int tab, final boolean isExpired) {

        CampaignLogsModel logsModel = new CampaignLogsModel();
        logsModel.setNotificationIds(ids);
        logsModel.setLogStatus(Status.DELETED.getCode());
        RestCall mRestCall = new RestCall();

        mRestCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(RestCall.Result result, String resultString,
                                   List<ErrorMessage> errorMessageList, String resultStringWithDetails) {

                if (result == RestCall.Result.FAILED ||
                        result == RestCall.Result.EXCEPTION)
                    return;

                LOG.d(TAG, "" + resultString);
                try {
                    CampaignLogsModel mCampaignLogsModel = JSONAdaptor.
                            fromJSON(resultString, CampaignLogsModelResponse.class).getMessage();

                    if (mCampaignLogsModel.getNotificationIds() != null &&
                            mCampaignLogsModel.getNotificationIds().size() > 0 &&
                            mCampaignLogsModel.getLogStatus() == Status.DELETED.getCode()) {

                        PushNotificationsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (singleRowDeletion) {
                                    if (tab == 0) {
                                        updatePushNotificationBadge();
                                        mPushNotificationsFrag.refreshOnEvent();
                                    }
                                } else {
                                    if (tab == 0) {

                                        try {
                                            NotificationAction mNotificationAction =
                                                    new NotificationAction(null);
                                            mNotificationAction.removeAllPushNotificationFromDB();
                                        } catch (DorbevioException e) {
                                            e.printStackTrace();
                                        }
                                        updatePushNotificationBadge();
                                        mPushNotificationsFrag.refreshOnEvent();

                                        AlertUtil.showAlert(PushNotificationsActivity.this, getResources().getString(R.string.notification),
                                                "Deleted all notifications", DialogIconCodes.DIALOG_DELETE.getIconCode(), true);

                                    }
                                }
                            }
                        });

                    }
                } catch (DorbevioException e) {
                    e.printStackTrace();
                }
            }
        });

        try {

            new UserManagementAction().addCommonRequestParameters(logsModel);

            mRestCall.post(PushNotificationsActivity.this, false,
                    PushNotificationsActivity.this.getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/campaign/updateCampaignLogs",
                    JSONAdaptor.toJSON(logsModel));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DorbevioException nhanice) {
            nhanice.printStackTrace();
        }


    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            manager.addOnBackStackChangedListener(getListener());

            if (mFragmentList.size() > 3) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
