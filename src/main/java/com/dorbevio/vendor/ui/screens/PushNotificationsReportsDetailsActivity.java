/*
 * Shows the details and engagement counts of one push-notification campaign, and lets the user
 * edit or delete it. The campaign arrives as JSON in the starting intent. Its guid drives a GET of
 * the full record, which is stored locally and then read back by guid to fill the card. The
 * fetched record then drives a POST to the analytics export endpoint, whose clicked-event size
 * fills the viewed count and gives the dismissed count. The fetched model is kept in a field so
 * the edit button can hand it on, and static flags tie this screen to the edit flow on resume and
 * to the list screen after a delete.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.CampaignModelResponse;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.JsonRespMapInner;
import com.dorbevio.vendor.model.newapis.MixpanelModel;
import com.dorbevio.vendor.model.newapis.MixpanelModelResponse;
import com.dorbevio.vendor.model.newapis.enums.MixpanelEnum;
import com.dorbevio.vendor.model.newapis.enums.SchedulerTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.CampaignAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.DateUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Every network callback shows its own progress dialog and alert, so failures stay on this screen
 * rather than finishing it; only the missing-guid case in onCreate and a successful delete close
 * it.
 */
public class PushNotificationsReportsDetailsActivity extends BaseFragmentActivity {

    /**
     * Public and static, so any code can raise it. While it is true, each onResume refetches the
     * campaign, and it stays true until this activity is destroyed.
     */
    public static boolean IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL = false;

    private LinearLayout detailsLayout;
    private CardView mainCardLayout;
    private AppCompatTextView campaignNameTv;
    private AppCompatTextView startDateTv;
    private AppCompatTextView endDateTv;
    private AppCompatTextView campaignIdTv;
    private AppCompatTextView campaignStatusTv;
    private AppCompatTextView totalSentTv;
    private AppCompatTextView totalViewedTv;
    private AppCompatTextView totalDismissedTv;
    private LinearLayout editLayout;
    private LinearLayout deleteLayout;

    /**
     * Campaign parsed from the intent; only its guid is relied on, to start the fetch.
     */
    private CampaignModel campaign;
    /**
     * Server copy from the latest successful GET; it is the model placed on the application for
     * the edit screen, and it stays null until that GET succeeds.
     */
    private CampaignModel campaignModelFetched;

    /**
     * Intent extra key whose value must be a CampaignModel serialised as JSON, because onCreate
     * parses it with Gson.
     */
    public static final String CAMPAIGN_REPORT = "campaign_report";
    /**
     * Intent extra key for the campaign's row index in the list; when absent the index defaults to
     * -1 and is passed back unchanged after a delete.
     */
    public static final String ITEM_POSITION = "campaign_item_position";

    /**
     * Only written in onCreate and only read when a delete succeeds.
     */
    private int campaignPosition;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on resume picks up changes made on the edit screen. The guid check matches
        // the one in onCreate, so a resume never requests "/campaign/" with an empty id.
        if (IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL) {
            if (campaign != null && campaign.getGuid() != null && campaign.getGuid().length() > 0) {
                getCampaignDetails(campaign.getGuid());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared flag here stops a later instance of this screen from refetching on
        // its first resume because of an edit made during this one.
        IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications_reports_details);

        if (getIntent() != null) {
            Gson gson = new Gson();
            String campaignStr = getIntent().getStringExtra(CAMPAIGN_REPORT);
            if (campaignStr != null) {
                // A malformed string makes Gson throw here rather than return null, so only a
                // missing extra takes the alert path below.
                campaign = gson.fromJson(campaignStr, CampaignModel.class);
            }
            campaignPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }
        setUpNavigationDrawer(getString(R.string.push_notification_details_label), null, null, false);
        initViews();
        // Without a usable guid there is nothing to request, so the user sees a failure alert
        // whose OK button finishes the activity.
        if (campaign != null && campaign.getGuid() != null && campaign.getGuid().length() > 0) {
            getCampaignDetails(campaign.getGuid());
        } else {
            OnClickListener okClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };
            AlertUtil.showAlert(this, R.string.push_notification_details_label,
                    R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok_label),
                    okClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Views are looked up once here; the card and edit button stay hidden until
     * updateUIWithDetails decides what to show. The start and end date views are hidden here and
     * are not made visible again anywhere in this class.
     */
    private void initViews() {
        mainCardLayout = findViewById(R.id.item_card_lay);
        mainCardLayout.setVisibility(View.GONE);
        detailsLayout = findViewById(R.id.details_layout);
        campaignNameTv = findViewById(R.id.campaign_name_tv);
        startDateTv = findViewById(R.id.start_date_tv);
        endDateTv = findViewById(R.id.end_date_tv);
        startDateTv.setVisibility(View.GONE);
        endDateTv.setVisibility(View.GONE);
        campaignIdTv = findViewById(R.id.campaign_id_tv);
        campaignStatusTv = findViewById(R.id.campaign_status_tv);
        totalSentTv = findViewById(R.id.total_sent_count_tv);
        totalViewedTv = findViewById(R.id.total_viewed_count_tv);
        totalDismissedTv = findViewById(R.id.total_dismissed_count_tv);
        editLayout = findViewById(R.id.edit_layout);
        editLayout.setVisibility(View.GONE);
        deleteLayout = findViewById(R.id.delete_layout);
    }

    /**
     * Rebuilds the card from the record stored under this guid rather than from the network
     * response, so it shows whatever getCampaignDetails just saved. If the lookup returns null,
     * nothing changes and the card stays hidden.
     */
    private void updateUIWithDetails(final String campaignGuid) {
        // This local shadows the intent-derived field, so the runnables and click handler below
        // use the stored copy.
        final CampaignModel campaign = new CampaignAction().fetchCampaign(campaignGuid);
        if (campaign != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainCardLayout.setVisibility(View.VISIBLE);
                    // Set here on the main thread: a view touched from the calling thread throws
                    // once the card has been laid out.
                    deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCampaignCancelDialog(campaignGuid);
                        }
                    });
                    // Each field is set only when it holds a value, so an empty title, a zero date
                    // or a null count leaves the text from the layout or from an earlier refresh
                    // in place.
                    if (campaign.getCampaignTitle() != null && campaign.getCampaignTitle().length() > 0) {
                        campaignNameTv.setText(campaign.getCampaignTitle());
                    }
                    if (campaign.getStartDate() != null && campaign.getStartDate() > 0) {
                        startDateTv.setText(DateUtil.convertTimeInMillisToDateStr(
                                campaign.getStartDate(), "dd/MM/yyyy"));
                    }

                    if (campaign.getEndDate() != null && campaign.getEndDate() > 0) {
                        endDateTv.setText(DateUtil.convertTimeInMillisToDateStr(
                                campaign.getEndDate(), "dd/MM/yyyy"));
                    }
                    if (campaign.getCampaignCode() != null && campaign.getCampaignCode().length() > 0) {
                        campaignIdTv.setText(campaign.getCampaignCode());
                    }

                    if (campaign.getCampaignStatus() != null) {
                        // Status 1 maps to active, and every other non-null code maps to inactive,
                        // for example 2 or 3; a null status leaves the text untouched.
                        String status = Status.INACTIVE.getText();
                        if (campaign.getCampaignStatus() == 1) {
                            status = Status.ACTIVE.getText();
                        } else if (campaign.getCampaignStatus() == 2) {
                            status = Status.INACTIVE.getText();
                        }
                        campaignStatusTv.setText(status);
                    }
                    if (campaign.getTotalSent() != null) {
                        // Appending "" turns the Integer into a String; passing an int to setText
                        // would be taken as a string resource id.
                        totalSentTv.setText(campaign.getTotalSent() + "");
                    }
                }
            });

            // Editing is offered only for campaigns scheduled at a specific time whose start is
            // still in the future. A campaign starting an hour from now gets the edit button, one
            // that started yesterday does not. The check runs on the calling thread and only the
            // view change is posted.
            if (campaign.getSchedulerType() == SchedulerTypeEnum.SPECIFIC_TIME.getCode() &&
                    campaign.getStartDate() != null &&
                    campaign.getStartDate() > Calendar.getInstance().getTimeInMillis()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editLayout.setVisibility(View.VISIBLE);
                        editLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (campaign != null) {
                                    // The fetched server model goes on the application for the
                                    // edit screen, and the guid travels as an extra. The button
                                    // only appears after a successful fetch, so
                                    // campaignModelFetched is set by then.
                                    DorbevioApplication.resetModelToTakeAction();
                                    DorbevioApplication.setModelToTakeAction(campaignModelFetched);
                                    Intent createCampaignIntent = new Intent(PushNotificationsReportsDetailsActivity.this,
                                            CreateCampaignActivity.class);
                                    createCampaignIntent.putExtra("campaign_guid", campaign.getGuid());
                                    startActivity(createCampaignIntent);
                                }
                            }
                        });
                    }
                });
            } else {
                // Hiding is posted to the main looper with a 100 ms delay instead of running
                // directly, so it is queued behind the card update posted above.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }
    }

    /**
     * Only the clicked-event entry of the response map is used; it becomes the viewed count, and
     * the dismissed count is derived from it. A null map leaves both counts as they were.
     */
    private void updateCampaignStats(final MixpanelModel mixpanelModel, final CampaignModel campaign) {
        if (mixpanelModel.getJsonRespMap() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> jsonMap = mixpanelModel.getJsonRespMap();
                    parseMapValueIntoJson(jsonMap, MixpanelEnum.EVENT_CLICKED, totalViewedTv, campaign);
                }
            });
        }
    }

    /**
     * Reads one entry of the analytics map, whose value is itself JSON text, turns escaped quotes
     * (backslash-quote) into plain quotes so it parses, and shows its legend size. A missing entry
     * returns early and changes nothing.
     */
    private void parseMapValueIntoJson(Map<String, String> jsonMap, MixpanelEnum filedName, AppCompatTextView appCompatTextView,
                                       CampaignModel campaign) {
        JsonRespMapInner inner;
        try {
            String value = jsonMap.get(filedName.getFieldName());
            if (value == null) {
                return;
            }
            inner = JSONAdaptor.fromJSON(value.replace("\\\"", "\""),
                    JsonRespMapInner.class);
            appCompatTextView.setText(inner.getLegend_size() + "");
            if (campaign.getTotalSent() != null) {
                // Dismissed is total sent minus viewed, with no lower bound: 120 sent and 45
                // viewed shows 75, while 10 sent and 12 viewed shows -2.
                int count = campaign.getTotalSent() - inner.getLegend_size();// Total sent - Total viewed
                totalDismissedTv.setText(count + "");
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the campaign by guid from the backend. Both the first load and every flagged resume
     * come through here.
     */
    private void getCampaignDetails(final String id) {
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        restCall.get(this, false, getResources().getString(R.string.please_wait),
                DorbevioApplication.getApplication().getBackendUrl() + "/campaign/" + id,
                new RestCall.RestCallListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                                R.string.push_notification_details_label, e.getLocalizedMessage(),
                                DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }

                    @Override
                    public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String message) {
                        dismissProgressDialog();
                        if (response != null) {
                            CampaignModelResponse modelResponse;
                            try {
                                modelResponse = JSONAdaptor.fromJSON(response,
                                        CampaignModelResponse.class);
                                // The record is saved before updateUIWithDetails runs, because
                                // that method reads the card's data back by guid and would
                                // otherwise show a stale or missing row.
                                campaignModelFetched = modelResponse.getMessage();
                                new CampaignAction().storeOrUpdateCampaignToDB(campaignModelFetched);
                                // Stats are requested only after a successful fetch, and they use
                                // the fresh model, whose campaign code and updated date shape the
                                // analytics query.
                                updateUIWithDetails(campaignModelFetched.getGuid());
                                // get campaign stats details
                                getCampaignStats(campaignModelFetched);

                            } catch (DorbevioException e) {
                                e.printStackTrace();
                                AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                                        R.string.push_notification_details_label, e.getLocalizedMessage(),
                                        DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else {
                            AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                                    R.string.push_notification_details_label, message,
                                    DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                });
    }

    /**
     * Builds the analytics query for this campaign's notification code. It assumes getUpdatedDate
     * is non-null, since its time is read without a check.
     */
    private void getCampaignStats(final CampaignModel campaign) {
        MixpanelModel mixpanelModel = new MixpanelModel();
        // forming the json object with the different fields
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        // The window starts at the later of the campaign's last update and 60 days ago. Updated 10
        // days ago, it starts on that day; updated 90 days ago, it starts 60 days back. It always
        // ends today, formatted yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_YEAR, -60);
        Long dateLimit = calendar.getTimeInMillis();
        if (campaign.getUpdatedDate().getTime() > dateLimit) {
            mixpanelModel.setFromDate(DateUtil.convertTimeInMillisToDateStr(campaign.getUpdatedDate().getTime(), "yyyy-MM-dd"));
        } else {
            mixpanelModel.setFromDate(DateUtil.convertTimeInMillisToDateStr(dateLimit, "yyyy-MM-dd"));
        }
        mixpanelModel.setToDate(DateUtil.convertTimeInMillisToDateStr(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd"));
        // Daily general segmentation grouped by recurrence index, filtered so only events carrying
        // this campaign's code are counted.
        mixpanelModel.setType("General");
        mixpanelModel.setUnit("Day");
        mixpanelModel.setGroupBy(MixpanelEnum.PROP_RECURRENCE_INDEX);
        // filter by the campaign's notification code
        Map<MixpanelEnum, String> whereMap = new HashMap<>();
        whereMap.put(MixpanelEnum.PROP_NOTIFICATION_CODE, campaign.getCampaignCode());
        mixpanelModel.setWhere(whereMap);
        // A second progress dialog opens here after the first was dismissed in the details
        // callback, so the user sees two loading phases in a row.
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        // The listener is registered before post is called, since post takes no listener argument
        // and the response is delivered through the one set here.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                        R.string.push_notification_details_label, e.getLocalizedMessage(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages,
                                   String message) {
                dismissProgressDialog();
                if (response != null) {
                    try {
                        MixpanelModelResponse mixpanelModelResponse =
                                JSONAdaptor.fromJSON(response, MixpanelModelResponse.class);
                        // A missing response body or missing message shows the server's message
                        // text as a failure alert; a body that will not parse is only logged.
                        if (mixpanelModelResponse != null &&
                                mixpanelModelResponse.getMessage() != null) {
                            MixpanelModel stats = mixpanelModelResponse.getMessage();
                            if (stats != null) {
                                updateCampaignStats(stats, campaign);
                            } else {
                                AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                                        R.string.push_notification_details_label, message,
                                        DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else {
                            AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                                    R.string.push_notification_details_label, message,
                                    DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                            R.string.push_notification_details_label, message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

        // this method will add common request parameters
        new UserManagementAction().addCommonRequestParameters(mixpanelModel);
        // Common request parameters are added just before this call so they are part of the JSON
        // produced by toJSON. Both a serialisation error and an I/O error close the dialog and
        // show the same failure alert.
        try {
            restCall.post(this, false, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() +
                            "/adapter/mixpanel/exportNotifySegmentData",
                    JSONAdaptor.toJSON(mixpanelModel));
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, R.string.push_notification_details_label,
                    e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, R.string.push_notification_details_label,
                    e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Asks for confirmation before deleting. Only the positive button starts the delete; the
     * negative button just closes the dialog, and taps on any other view are ignored.
     */
    private void deleteCampaignCancelDialog(final String campaignGuid) {
        OnClickListener confirmClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        deleteCampaign(campaignGuid);
                        break;
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertUtil.showAlert(this, R.string.push_notification_details_label,
                R.string.would_you_like_to_delete, getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel), confirmClickListener,
                DialogIconCodes.DIALOG_DELETE.getIconCode());
    }

    /**
     * Deletes the campaign on the backend, then locally, then tells the list screen which row to
     * drop and closes.
     */
    private void deleteCampaign(final String campaignGuid) {
        showProgressDialog(this, getResources().getString(R.string.please_wait));
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                        R.string.push_notification_details_label, e.getLocalizedMessage(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages,
                                   String message) {
                dismissProgressDialog();
                if (response != null) {
                    try {
                        // The parsed result is discarded; parsing only gates success. If the body
                        // does not parse, the exception skips the local removal, the list flags
                        // and finish, and is only logged, so the screen stays open with no alert.
                        JSONAdaptor.fromJSON(response, CampaignModelResponse.class).getMessage();
                        new CampaignAction().removeCampaign(campaignGuid);
                        // These static fields on the list screen carry the deletion back to it;
                        // the position is -1 if this screen was started without a position extra.
                        PushNotificationsReportsActivity.DELETE_ITEM = true;
                        PushNotificationsReportsActivity.DELETE_ITEM_POSITION = campaignPosition;
                        finish();
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(PushNotificationsReportsDetailsActivity.this,
                            R.string.push_notification_details_label, message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
        try {
            // The listener set above receives the result; an I/O error from starting the request
            // closes the dialog and shows the error text instead.
            restCall.delete(this, true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() + "/campaign/" + campaignGuid);
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, R.string.push_notification_details_label,
                    e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }
}
