/*
 * Shows the details and rating statistics of one feedback campaign, passed in as a JSON extra, and
 * lets the user edit or delete it. Creation parses the extra and starts a GET by the campaign
 * GUID. The reply is stored locally, the card is filled from the stored copy, and a second POST
 * then fetches per-rating counts. Edit is offered only for specific-time campaigns whose start
 * lies in the future, and it hands the fetched model over through DorbevioApplication. Deletion
 * runs after a confirm dialog, removes the local copy and reports the list position to
 * FeedbackReportsActivity through its static fields before finishing.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRatingBar;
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
import com.dorbevio.vendor.model.newapis.ItemList;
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
import java.util.List;

import okhttp3.Call;

public class FeedbackReportDetailsActivity extends BaseFragmentActivity {

    /**
     * Intent extra key whose value is the campaign serialized as JSON; onCreate reads it back with
     * Gson.
     */
    public static final String CAMPAIGN_REPORT = "campaign_report";
    /**
     * Intent extra key for the campaign's position in the calling list, read with a default of -1
     * and passed back to FeedbackReportsActivity after a delete.
     */
    public static final String ITEM_POSITION = "campaign_item_pos";
    public static final String TAG = FeedbackReportDetailsActivity.class.getName();

    private RelativeLayout detailsLayout;
    private CardView mainCardLayout;
    private AppCompatTextView campaignNameTv, campaignIdTv, startDateTv, endDateTv, campaignStatusTv;
    private AppCompatTextView totalSentTv, totalParticipantsTv, totalUnansweredTv, totalDismissedTv;
    private LinearLayout editLayout, deleteLayout;

    /**
     * campaign comes from the intent and only supplies the GUID to fetch; campaignModelFetched
     * holds the server reply and is the model the edit screen receives.
     */
    private CampaignModel campaign, campaignModelFetched;
    /**
     * Stays -1 when the extra is absent, and that value is passed on unchanged after a delete.
     */
    private int campaignPosition;

    private AppCompatRatingBar avgRatingBar, oneRatingBar, twoRatingBar, threeRatingBar,
            fourRatingBar, fiveRatingBar;
    /**
     * avgRatingTv shows the labelled mean rating; the five other views show how many answers gave
     * each star value, filled from the statistics reply.
     */
    private AppCompatTextView avgRatingTv, oneRatingTv, twoRatingTv, threeRatingTv,
            fourRatingTv, fiveRatingTv;

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is static and shared with PushNotificationsReportsDetailsActivity. While it is
        // set, each resume re-fetches the details by GUID, and only onDestroy clears it here, so
        // the reload repeats on every resume until then.
        if(PushNotificationsReportsDetailsActivity.IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL) {
            if(campaign != null && campaign.getGuid() != null && campaign.getGuid().length() > 0) {
                getCampaignDetails(campaign.getGuid());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared flag here ends the reload-on-resume behaviour once this screen is
        // gone.
        PushNotificationsReportsDetailsActivity.IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_report_details);

        if(getIntent() != null) {
            Gson gson = new Gson();
            // A missing extra leaves campaign null, which sends onCreate to the alert branch
            // below.
            String campaignStr = getIntent().getStringExtra(CAMPAIGN_REPORT);
            if(campaignStr != null) {
                campaign = gson.fromJson(campaignStr, CampaignModel.class);
            }
            campaignPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }

        setUpNavigationDrawer(getString(R.string.feedback_details_label), null,
                null, false);
        // Views must be bound after setContentView and before the fetch, since the network
        // callbacks write straight into these fields.
        initViews();

        // A GUID is needed to build the request URL; without one the user sees an alert, and the
        // screen closes when OK is tapped.
        if(campaign != null && campaign.getGuid() != null && campaign.getGuid().length() > 0) {
            getCampaignDetails(campaign.getGuid());
        } else {
            OnClickListener okListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };
            AlertUtil.showAlert(this, R.string.feedback_details_label, R.string.connection_socket_ssl_exception,
                    getResources().getString(R.string.ok_label), okListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    private void initViews() {
        mainCardLayout = (CardView) findViewById(R.id.item_card_lay);
        // The card stays hidden until updateUIWithDetails finds the campaign in local storage, so
        // a failed fetch shows no campaign data.
        mainCardLayout.setVisibility(View.GONE);

        detailsLayout = (RelativeLayout) findViewById(R.id.details_layout);
        campaignNameTv = (AppCompatTextView) findViewById(R.id.campaign_name_tv);
        startDateTv = (AppCompatTextView) findViewById(R.id.start_date_tv);
        endDateTv = (AppCompatTextView) findViewById(R.id.end_date_tv);
        // The date views are hidden here and nothing in this class shows them again, though
        // updateUIWithDetails still fills their text.
        startDateTv.setVisibility(View.GONE);
        endDateTv.setVisibility(View.GONE);
        campaignIdTv = (AppCompatTextView) findViewById(R.id.campaign_id_tv);
        campaignStatusTv = (AppCompatTextView) findViewById(R.id.campaign_status_tv);

        totalSentTv = (AppCompatTextView) findViewById(R.id.total_sent_count_tv);
        totalParticipantsTv = (AppCompatTextView) findViewById(R.id.total_participants_count_tv);
        totalUnansweredTv = (AppCompatTextView) findViewById(R.id.total_unanswered_count_tv);
        totalDismissedTv = (AppCompatTextView) findViewById(R.id.total_dismissed_count_tv);

        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        // Edit starts hidden and is shown only when updateUIWithDetails finds a specific-time
        // schedule that has not started yet.
        editLayout.setVisibility(View.GONE);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

        avgRatingBar = (AppCompatRatingBar) findViewById(R.id.avg_rating_bar);
        oneRatingBar = (AppCompatRatingBar) findViewById(R.id.one_rating_bar);
        twoRatingBar = (AppCompatRatingBar) findViewById(R.id.two_rating_bar);
        threeRatingBar = (AppCompatRatingBar) findViewById(R.id.three_rating_bar);
        fourRatingBar = (AppCompatRatingBar) findViewById(R.id.four_rating_bar);
        fiveRatingBar = (AppCompatRatingBar) findViewById(R.id.five_rating_bar);

        avgRatingTv = (AppCompatTextView) findViewById(R.id.avg_rating_tv);
        oneRatingTv = (AppCompatTextView) findViewById(R.id.one_rating_count_tv);
        twoRatingTv = (AppCompatTextView) findViewById(R.id.two_rating_count_tv);
        threeRatingTv = (AppCompatTextView) findViewById(R.id.three_rating_count_tv);
        fourRatingTv = (AppCompatTextView) findViewById(R.id.four_rating_count_tv);
        fiveRatingTv = (AppCompatTextView) findViewById(R.id.five_rating_count_tv);
    }

    /**
     * Reads the campaign back from local storage by GUID rather than taking the server object
     * directly, so getCampaignDetails must store it first. A null lookup leaves the card hidden
     * and the edit button untouched. Each field is written only when present and non-empty, so
     * missing values keep the layout's defaults.
     */
    private void updateUIWithDetails(final String campaignGuid) {
        // This local shadows the campaign field; everything below, including the edit click, uses
        // this stored copy.
        final CampaignModel campaign = (new CampaignAction()).fetchCampaign(campaignGuid);

        if(campaign != null) {
            FeedbackReportDetailsActivity.this.runOnUiThread(new Runnable() {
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
                    if(campaign.getCampaignTitle() != null && campaign.getCampaignTitle().length() > 0) {
                        campaignNameTv.setText(campaign.getCampaignTitle());
                    }
                    if(campaign.getStartDate() != null && campaign.getStartDate() > 0) {
                        startDateTv.setText(DateUtil.convertTimeInMillisToDateStr(campaign.getStartDate(),
                                "dd/MM/yyyy"));
                    }
                    if(campaign.getEndDate() != null && campaign.getEndDate() > 0) {
                        endDateTv.setText(DateUtil.convertTimeInMillisToDateStr(campaign.getEndDate(),
                                "dd/MM/yyyy"));
                    }
                    if(campaign.getCampaignCode() != null && campaign.getCampaignCode().length() > 0) {
                        campaignIdTv.setText(campaign.getCampaignCode());
                    }
                    // Status code 1 maps to the active text; 2 and any other non-null code map to
                    // inactive, so for example 3 also shows inactive.
                    if(campaign.getCampaignStatus() != null) {
                        String campaignStatus = Status.INACTIVE.getText();
                        if(campaign.getCampaignStatus() == 1) {
                            campaignStatus = Status.ACTIVE.getText();
                        } else if(campaign.getCampaignStatus() == 2) {
                            campaignStatus = Status.INACTIVE.getText();
                        }
                        campaignStatusTv.setText(campaignStatus);
                    }
                    if(campaign.getTotalSent() != null) {
                        totalSentTv.setText(""+campaign.getTotalSent());
                    }
                    if(campaign.getAverage() != null) {
                        // The average becomes a float through its string form; for example 4.25
                        // gives 4.25f, shown as the label, " : " and 4.25, and set on the bar.
                        float avgRating = Float.valueOf(String.valueOf(campaign.getAverage()));
                        avgRatingTv.setText(getResources().getString(R.string.avg_rating_label) + " : " + avgRating);
                        avgRatingBar.setRating(avgRating);
                    }
                    if(campaign.getFeedbackParticipants() != null) {
                        totalParticipantsTv.setText(""+campaign.getFeedbackParticipants());
                    }
                    if(campaign.getNoOfUnAnswered() != null) {
                        totalUnansweredTv.setText(""+campaign.getNoOfUnAnswered());
                    }
                }
            });

            // Editing is offered only while a specific-time campaign has not started: its start
            // must be later than the current clock time in milliseconds. A null start date, or any
            // other scheduler type, takes the hiding branch.
            if (campaign.getSchedulerType() == SchedulerTypeEnum.SPECIFIC_TIME.getCode() &&
                    campaign.getStartDate() != null &&
                    campaign.getStartDate() > Calendar.getInstance().getTimeInMillis()) {

                FeedbackReportDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editLayout.setVisibility(View.VISIBLE);
                        editLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This is the freshly read local campaign, not the field. The edit
                                // screen receives campaignModelFetched through DorbevioApplication
                                // and the GUID as an extra.
                                if (campaign != null) {
                                    DorbevioApplication.resetModelToTakeAction();
                                    DorbevioApplication.setModelToTakeAction(campaignModelFetched);

                                    Intent intent = new Intent(FeedbackReportDetailsActivity.this, CreateCampaignActivity.class);
                                    intent.putExtra("campaign_guid", campaign.getGuid());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            } else{
                // A Handler on the main looper runs the hide on the main thread, after a 100 ms
                // delay.
                final Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }
    }

    /**
     * Fills the statistics part of the card from the POST reply: average, participant and
     * unanswered counts, then per-star counts. A null model does nothing, and each value is
     * written only when present.
     */
    private void updateCampaignStats(final CampaignModel campaignModel) {
        if (campaignModel != null) {
            FeedbackReportDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(campaignModel.getAverage() != null) {
                        float avgRating = Float.valueOf(String.valueOf(campaignModel.getAverage()));
                        avgRatingBar.setRating(avgRating);
                        avgRatingTv.setText(getResources().getString(R.string.avg_rating_label) + " : " + avgRating);
                    }

                    if (campaignModel.getFeedbackParticipants() != null) {
                        totalParticipantsTv.setText("" + campaignModel.getFeedbackParticipants());
                    }

                    if (campaignModel.getNoOfUnAnswered() != null) {
                        totalUnansweredTv.setText("" + campaignModel.getNoOfUnAnswered());
                    }

                    // Each stat entry's key is a star value written as a decimal string. Keys
                    // "1.0" to "5.0" pick the matching count view and any other key is skipped;
                    // for example key "3.0" with value "12" sets threeRatingTv to 12. Entries with
                    // an empty key or value are skipped too.
                    if(campaignModel.getStatCount() != null && campaignModel.getStatCount().size() > 0) {
                        for (ItemList item : campaignModel.getStatCount()) {
                            if(item != null && item.getKey() != null && item.getKey().length() > 0
                                    && item.getValue() != null && item.getValue().length() > 0) {

                                switch (item.getKey()) {
                                    case "1.0":
                                        oneRatingTv.setText(item.getValue());
                                        break;
                                    case "2.0":
                                        twoRatingTv.setText(item.getValue());
                                        break;
                                    case "3.0":
                                        threeRatingTv.setText(item.getValue());
                                        break;
                                    case "4.0":
                                        fourRatingTv.setText(item.getValue());
                                        break;
                                    case "5.0":
                                        fiveRatingTv.setText(item.getValue());
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Method to get selected campaign details.
     */
    private void getCampaignDetails(final String campaignGuid) {
        // Issues a GET to the backend URL plus "/campaign/" and the GUID, so GUID abc gives
        // <backend>/campaign/abc. Each callback dismisses the progress dialog first, then either
        // shows an alert or loads the card.
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));

        RestCall restCall = new RestCall();
        restCall.get(this, false, getResources().getString(R.string.please_wait),
                DorbevioApplication.getApplication().getBackendUrl()+"/campaign/"+campaignGuid,
                new RestCall.RestCallListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                                e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }

                    @Override
                    public void onResponse(RestCall.Result result, String resultResponse, List<ErrorMessage> errors, String errorMsg) {
                        dismissProgressDialog();
                        // A null body means the call failed, and errorMsg is shown instead. A
                        // parse failure is logged and reported, and the card stays hidden.
                        if(resultResponse != null) {
                            try {
                                // Order matters: the reply is kept in campaignModelFetched for the
                                // edit screen and stored locally, and only then is
                                // updateUIWithDetails called, since it reads the campaign back
                                // from storage by GUID. The statistics request starts last with
                                // the same model.
                                CampaignModelResponse campaignModelResponse = JSONAdaptor.fromJSON(resultResponse, CampaignModelResponse.class);

                                campaignModelFetched = campaignModelResponse.getMessage();
                                (new CampaignAction()).storeOrUpdateCampaignToDB(campaignModelFetched);
                                updateUIWithDetails(campaignModelFetched.getGuid());

                                getCampaignStatistics(campaignModelFetched);
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                                AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                                        e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            }
                        } else {
                            AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                                    errorMsg, DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    }
                });
    }

    private void getCampaignStatistics(CampaignModel campaignModel) {
        // Requires at least one feedback question: the first question's GUID is set on the model
        // as the one to report on, and an empty list makes get(0) throw before any request starts.
        campaignModel.setQuestionGuid(campaignModel.getFeedbackQuestionModels().get(0).getGuid());

        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        // The listener is registered separately, before post, since this post call is given none.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();

                AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                        e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String resultResponse, List<ErrorMessage> errors, String errorMsg) {
                dismissProgressDialog();

                if(resultResponse != null) {
                    try {
                        CampaignModelResponse campaignModelResponse = JSONAdaptor.fromJSON(resultResponse, CampaignModelResponse.class);
                        if (campaignModelResponse != null) {
                            CampaignModel campaign = campaignModelResponse.getMessage();
                            if (campaign != null) {
                                updateCampaignStats(campaign);
                            }
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                            errorMsg, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

        UserManagementAction userManagementAction = new UserManagementAction();
        // Common request parameters are added to the same model that is then serialized as the
        // POST body. That object is campaignModelFetched, so the question GUID and these
        // parameters stay on it and later go to the edit screen too.
        userManagementAction.addCommonRequestParameters(campaignModel);
        try
        {
            restCall.post(this, false, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl()+"/campaign/campaignFeedbackStatistic/",
                    JSONAdaptor.toJSON(campaignModel));
        } catch (IOException e) {
            // An I/O or serialization failure at send time is only logged.
            e.printStackTrace();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog to show cancel delete option for the selected campaign.
     */
    private void deleteCampaignCancelDialog(final String campaignGuid) {
        OnClickListener deleteDialogListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                // The positive button runs the delete, the negative one closes the dialog, and
                // clicks from any other view are ignored.
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        deleteCampaign(campaignGuid);
                        dialog.dismiss();
                        break;
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        AlertUtil.showAlert(FeedbackReportDetailsActivity.this,
                R.string.feedback_details_label,
                R.string.would_you_like_to_delete,
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel),
                deleteDialogListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
    }

    /**
     * Method to delete selected campaign.
     */
    private void deleteCampaign(final String campaignGuid) {
        // Sends a DELETE for the campaign GUID. A parseable reply removes the local copy, hands
        // the position back through FeedbackReportsActivity's static fields and closes this
        // screen.
        showProgressDialog(this, getResources().getString(R.string.please_wait));

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();

                AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                        e.getLocalizedMessage(),  DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String resultResponse, List<ErrorMessage> errors, String errorMsg) {
                dismissProgressDialog();

                if(resultResponse != null) {
                    try {
                        // The reply must parse for the delete to be applied locally; a parse
                        // failure is only logged and the screen stays open.
                        CampaignModelResponse campaignModelResponse = JSONAdaptor.fromJSON(resultResponse, CampaignModelResponse.class);
                        campaignModelResponse.getMessage();
                        (new CampaignAction()).removeCampaign(campaignGuid);

                        FeedbackReportsActivity.DELETE_ITEM = true;
                        // The position comes from the intent and is -1 if the extra was absent.
                        FeedbackReportsActivity.DELETE_ITEM_POSITION = campaignPosition;
                        FeedbackReportDetailsActivity.this.finish();
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(FeedbackReportDetailsActivity.this, R.string.feedback_details_label,
                            errorMsg, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

        try
        {
            restCall.delete(this, true, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl()+"/campaign/"+campaignGuid);
        } catch (IOException e) {
            // Only an IOException from sending the request is caught here, and it is only logged.
            e.printStackTrace();
        }
    }
}
