/*
 * Shows one service engineer's details and lets the user change their active status, open the edit
 * screen or delete them. onCreate reads the engineer from the intent as JSON, then
 * getServiceEngineerDetails fetches a fresh copy by guid, and updateUIWithDetails fills the card
 * and wires the switch, edit and delete actions. Results go back to
 * ServiceEngineersReportsActivity through its static fields: edit flag, position and model after
 * an edit, and delete flag and position after a deletion. The static IS_EDIT_SUCCESS flag makes
 * onResume reload the engineer, and isSettingStatusSwitch keeps switch changes made by code from
 * posting a status update.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class ServiceEngineerReportDetailsActivity extends BaseFragmentActivity {
    private UserModel userModel;
    private AppCompatTextView user_name_label_tv, mobileNoLabelTv
            , activeLabelTv, userNameTv, mobileNoTv, emailIdTv,
    emailIdLabelTv;
    private CardView mainCardLayout;
    private CardView profilePicCv;
    private AppCompatImageView profilePicIv;
    private SwitchCompat userStatusSwitch;
    /**
     * Intent extra key holding the engineer as a Gson JSON string. The edit click below reuses the
     * same literal key.
     */
    public static final String SERVICE_ENGINEER_REPORT = "serv_engr_report";
    /**
     * Extra key for the engineer's index in the list screen, passed back with edit and delete
     * results.
     */
    public static final String ITEM_POSITION = "serv_engr_item_position";
    /**
     * Static, so it is shared across instances and read on the next onResume, which clears it once
     * handled.
     */
    public static boolean IS_EDIT_SUCCESS = false;
    /**
     * Holds -1 when the intent carries no position.
     */
    private int servEngrPosition;
    /**
     * Last status the server accepted, used to set the switch back when a status change fails.
     */
    private int serviceEngineerStatus;
    /**
     * True only while setServiceEngineerStatus is moving the switch, so the switch listener can
     * skip those changes.
     */
    private boolean isSettingStatusSwitch;
    private LinearLayout editLayout;
    private LinearLayout deleteLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches so the card shows the edited data rather than the copy that came in the
        // intent.
        if (IS_EDIT_SUCCESS){
            if(userModel != null && userModel.getGuid() != null && userModel.getGuid().length() > 0){
                getServiceEngineerDetails(userModel.getGuid());
            } else {
                // Without a guid there is nothing to reload, so the alert's only button closes the
                // screen.
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        finish();
                    }
                };

                AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                        R.string.service_engineer_details_label,
                        R.string.connection_socket_ssl_exception,
                        getResources().getString(R.string.ok_label),
                        onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());

            }
            // Cleared here so the reload and handoff happen once per edit.
            IS_EDIT_SUCCESS = false;
            //Hand the edited engineer back to the list screen
            ServiceEngineersReportsActivity.IS_EDIT_ITEM = true;
            ServiceEngineersReportsActivity.EDIT_ITEM_POSITION = servEngrPosition;
            // This is the model held at this moment. Because IS_EDIT_ITEM is true,
            // getServiceEngineerDetails replaces it with the server's copy when its response
            // arrives.
            ServiceEngineersReportsActivity.EDITED_SERVICE_ENGINEER = userModel;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_engineer_report_details);
        if (getIntent() != null) {
            Gson gson = new Gson();
            String serviceEngineerReportStr = getIntent()
                    .getStringExtra(SERVICE_ENGINEER_REPORT);
            // A missing extra leaves userModel null, which ends in the failure alert below.
            if (serviceEngineerReportStr != null)
                userModel = gson.fromJson(serviceEngineerReportStr,
                        UserModel.class);
            servEngrPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
        }
        if (userModel != null) {
            if (userModel.getFirstName() != null) {
                if (userModel.getFirstName().length() > 0) {
                    // Title is the first name, a space, then the last name if it is non-empty. For
                    // example, first name "Ann" with no last name gives "Ann " with a trailing
                    // space.
                    setUpNavigationDrawer(
                            userModel.getFirstName()
                                    + " "
                                    + (userModel.getLastName() != null && userModel.getLastName().length() > 0
                                    ? userModel.getLastName() : ""), null, null, false);
                } else {
                    // An empty first name falls back to the generic label.
                    setUpNavigationDrawer(getString(R.string.service_engineer_details_label), null, null,
                            false);
                }
            } else {
                setUpNavigationDrawer(getString(R.string.service_engineer_details_label), null, null,
                        false);
            }
        } else {
            setUpNavigationDrawer(getString(R.string.service_engineer_details_label), null, null,
                    false);
        }

        // Views must be bound before the fetch, because updateUIWithDetails and
        // setServiceEngineerStatus use these fields.
        initViews();
        // The guid is the only key the detail fetch uses, so without one there is nothing to load.
        if (userModel != null && userModel.getGuid() != null && userModel.getGuid().length() > 0) {
            getServiceEngineerDetails(userModel.getGuid());
        } else {
            // The alert's only button closes the screen.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    finish();
                }
            };

            AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                    R.string.service_engineer_details_label,
                    R.string.connection_socket_ssl_exception,
                    getResources().getString(R.string.ok_label),
                    onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

    }

    /**
     * Binds every view field. This must run after setContentView, since findViewById searches that
     * layout.
     */
    private void initViews() {
        mainCardLayout = (CardView) findViewById(R.id.item_card_lay);
        // The card stays hidden until a fetch succeeds and updateUIWithDetails shows it.
        mainCardLayout.setVisibility(View.GONE);
        user_name_label_tv = (AppCompatTextView) findViewById(R.id.user_name_label_tv);
        mobileNoLabelTv = (AppCompatTextView) findViewById(R.id.mobile_no_label_tv);
        emailIdLabelTv = (AppCompatTextView) findViewById(R.id.email_id_label_tv);
        activeLabelTv = (AppCompatTextView) findViewById(R.id.user_status_label_tv);
        userNameTv = (AppCompatTextView) findViewById(R.id.user_name_tv);
        mobileNoTv = (AppCompatTextView) findViewById(R.id.mobile_no_tv);
        emailIdTv = (AppCompatTextView) findViewById(R.id.email_id_tv);
        userStatusSwitch = (SwitchCompat) findViewById(R.id.user_status_switch);
        profilePicCv = (CardView) findViewById(R.id.profile_pic_cv);
        profilePicIv = (AppCompatImageView) findViewById(R.id.profile_pic_iv);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
    }

    /**
     * Stores the fetched engineer as the current model, then does all view work through
     * runOnUiThread, so it runs on the UI thread whichever thread delivered the response. The
     * click listeners are set again on each call and capture this engineer and guid.
     */
    private void updateUIWithDetails(String serviceEngineerGuid, UserModel serviceEngineer) {
        this.userModel = serviceEngineer;
        ServiceEngineerReportDetailsActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mainCardLayout.setVisibility(View.VISIBLE);
                if (serviceEngineer.getFirstName() != null) {
                    userNameTv.setVisibility(View.VISIBLE);
                    user_name_label_tv.setVisibility(View.VISIBLE);
                    // A null last name becomes an empty string, but an empty last name is kept as
                    // is, so both give text such as "Ann " here.
                    userNameTv.setText(serviceEngineer.getFirstName() + " "
                            +
                            (serviceEngineer.getLastName() != null ? serviceEngineer.getLastName() : ""));
                    // The title is replaced only when the first name is non-empty; otherwise the
                    // title from onCreate stays.
                    if (serviceEngineer.getFirstName().length() > 0) {
                        setUpNavigationDrawer(serviceEngineer.getFirstName() + " "
                                        +
                                        (serviceEngineer.getLastName() != null &&
                                                serviceEngineer.getLastName().length()
                                                        > 0
                                                ? serviceEngineer.getLastName() : ""),
                                null, null, false);
                    }
                } else {
                    // The name and mobile rows are hidden here and shown again on a later
                    // load that has them.
                    userNameTv.setVisibility(View.GONE);
                    user_name_label_tv.setVisibility(View.GONE);
                }

                // Each row is shown only when its value is non-null, so a later load can hide or
                // reveal it.
                if (serviceEngineer.getMobile() != null) {
                    mobileNoTv.setVisibility(View.VISIBLE);
                    mobileNoLabelTv.setVisibility(View.VISIBLE);
                    mobileNoTv.setText(serviceEngineer.getMobile());
                } else {
                    mobileNoTv.setVisibility(View.GONE);
                    mobileNoLabelTv.setVisibility(View.GONE);
                }

                if (serviceEngineer.getEmail() != null) {
                    emailIdLabelTv.setVisibility(View.VISIBLE);
                    emailIdTv.setVisibility(View.VISIBLE);
                    emailIdTv.setText(serviceEngineer.getEmail());
                } else {
                    emailIdLabelTv.setVisibility(View.GONE);
                    emailIdTv.setVisibility(View.GONE);
                }

                // Setting the switch here posts no status change, as the listener ignores it.
                setServiceEngineerStatus(serviceEngineer.getUserStatus());

                // On the first load the switch has no listener yet when its state is set above. On
                // reloads this listener already exists, and the isSettingStatusSwitch guard is
                // what stops it firing.
                userStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         // For example, a failed change calls setServiceEngineerStatus to restore
                         // the old state. The flag is true during that setChecked, so the revert
                         // returns here instead of posting another change.
                         if (isSettingStatusSwitch) {
                             return;
                         }
                         // A user toggle sends the matching code while the switch already shows
                         // the new state. changeUserStatus moves it back if the request fails.
                         if (isChecked){
                                changeUserStatus(serviceEngineer.getGuid(),Status.ACTIVE.getCode());
                         } else {
                             changeUserStatus(serviceEngineer.getGuid(),Status.INACTIVE.getCode());
                         }
                    }
                });


                if (serviceEngineer.getUserProfileImage() != null) {
                    DocumentModel documentModel =
                            serviceEngineer.getUserProfileImage();
                    // The status is checked for null before it is unboxed into
                    // isDocumentCanViewAble's int parameter, which would otherwise throw. A null
                    // or DELETED status leaves the image view unchanged.
                    if (documentModel != null
                            && documentModel.getDocumentStatus() != null
                            && isDocumentCanViewAble(documentModel
                                    .getDocumentStatus())) {

                        String serverUrl = documentModel.getDocumentPath();
                        if (serverUrl != null && serverUrl.length() > 0) {

                            // Caches the image on disk and shows the default image while it loads.
                            Glide.with(ServiceEngineerReportDetailsActivity.this).load(serverUrl)
                                    .apply(RequestOptions
                                            .noTransformation()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.prod_default_image)
                                            .fallback(R.drawable.prod_default_image)).into(profilePicIv);
                        } else {
                            // Clearing cancels any earlier Glide load into this view, so that load
                            // cannot overwrite the default image set next.
                            Glide.with(ServiceEngineerReportDetailsActivity.this).clear(profilePicIv);
                            profilePicIv.setImageDrawable(ContextCompat.getDrawable(ServiceEngineerReportDetailsActivity.this,
                                    R.drawable.prod_default_image));
                        }
                    }

                } else {
                    Glide.with(ServiceEngineerReportDetailsActivity.this)
                            .clear(profilePicIv);
                    profilePicIv.setImageDrawable(ContextCompat.getDrawable(ServiceEngineerReportDetailsActivity.this,
                            R.drawable.prod_default_image));
                }

                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ServiceEngineerReportDetailsActivity.this,
                                AddServiceEngineerActivity.class);
                        // The edit screen gets the engineer as JSON under the same key this screen
                        // reads, plus a flag marking edit mode.
                        intent.putExtra("serv_engr_report",new Gson().toJson(serviceEngineer));
                        intent.putExtra("isEditServiceEngineer", true);
                        startActivity(intent);
                    }
                });

                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion goes through a confirmation dialog first.
                        deleteServiceEngineerCancelDialog(serviceEngineerGuid);
                   }
                });

            }
        });

    }

    /**
     * ACTIVE checks the switch, while INACTIVE, any other value and null uncheck it (the codes
     * changeUserStatus sends). A null status keeps
     * serviceEngineerStatus at its previous value, which is 0 before the first load.
     */
    private void setServiceEngineerStatus(Integer userStatus) {
        // Set before setChecked and reset after, so any listener callback that setChecked triggers
        // synchronously sees it as true.
        isSettingStatusSwitch = true;
        if (userStatus != null) {
            serviceEngineerStatus = userStatus;
            if (userStatus.intValue() == Status.ACTIVE.getCode()) {
                userStatusSwitch.setChecked(true);
            } else if (userStatus.intValue() == Status.INACTIVE.getCode()) {
                userStatusSwitch.setChecked(false);
            } else {
                userStatusSwitch.setChecked(false);
            }
        } else {
            userStatusSwitch.setChecked(false);
        }
        isSettingStatusSwitch = false;
    }

    /**
     * Shows a progress dialog, then GETs <backend>/user/<guid>, and both callbacks dismiss it. A
     * non-empty body is parsed as a UserModelResponse whose message is the engineer. A parse
     * error, a null engineer or an empty body opens the error dialog, which closes the screen.
     */
    private void getServiceEngineerDetails(String userGuid) {
        showProgressDialog(ServiceEngineerReportDetailsActivity.this, getResources().getString(R.string.fecthing_details));
        RestCall restCall = new RestCall();
        restCall.get(ServiceEngineerReportDetailsActivity.this, false, getResources().getString(R.string.please_wait),
                DorbevioApplication.getApplication().getBackendUrl() + "/user/" + userGuid, new RestCall.RestCallListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        // A network failure shows the exception's message and keeps the screen
                        // open.
                        AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this, R.string.service_engineer_details_label, e.getLocalizedMessage()
                                , DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }

                    @Override
                    public void onResponse(RestCall.Result result, String jsonResponse, List<ErrorMessage> errorMessages, String errorMessage) {
                        dismissProgressDialog();
                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            try {
                                UserModelResponse serviceEngineerDetails = JSONAdaptor.fromJSON
                                        (jsonResponse, UserModelResponse.class);
                                UserModel serviceEngineerModelDetails = serviceEngineerDetails.getMessage();
                                // During an edit handoff the list screen's copy is replaced with
                                // the server data, even when that is null.
                                if (ServiceEngineersReportsActivity.IS_EDIT_ITEM) {
                                    ServiceEngineersReportsActivity.EDITED_SERVICE_ENGINEER = serviceEngineerModelDetails;
                                }
                                if (serviceEngineerModelDetails != null) {
                                    updateUIWithDetails(serviceEngineerModelDetails.getGuid(), serviceEngineerModelDetails);
                                } else {
                                    showErrorDialog();

                                }
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                                showErrorDialog();
                            }
                        } else {
                            showErrorDialog();
                        }

                    }


                });
    }

    /**
     * Only the positive button dismisses the dialog and finishes; any other view id leaves the
     * dialog open.
     */
    private void showErrorDialog() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int id = view.getId();
                if (id == R.id.positive_btn) {
                    dialog.dismiss();
                    finish();
                } else {
                    return;
                }
            }
        };
        AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                R.string.service_engineer_details_label,
                R.string.connection_socket_ssl_exception,
                getResources().getString(R.string.ok),
                onClickListener,
                DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    /**
     * Every status other than the DELETED code counts as viewable, including codes not listed in
     * Status.
     */
    private boolean isDocumentCanViewAble(int documentStatus) {
        //STATUS IS DELETED THEN NOT VISIBLE

        return (documentStatus == Status.DELETED.getCode().intValue() ? false : true);
    }

    /**
     * Only the positive button starts the delete; the negative one just closes the dialog.
     */
    private void deleteServiceEngineerCancelDialog(String userGuid) {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        //delete Service Engineer
                        deleteServiceEngineer(userGuid);
                        break;

                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                R.string.service_engineer_details_label,
                R.string.would_you_like_to_delete,
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel),
                onClickListener,
                DialogIconCodes.DIALOG_DELETE.getIconCode());
    }

    /**
     * The listener is attached before delete() is called, so it is in place when the call
     * completes. A non-null body counts as success once it parses: master data sync starts with a
     * null argument, the list screen is told which position to remove, and this screen finishes. A
     * null body shows the server's errorMessage, while an empty string is not null and goes on to
     * parsing.
     */
    private void deleteServiceEngineer(String userGuid) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                        R.string.service_engineer_details_label,
                        e.getLocalizedMessage()
                        , DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String jsonResponse, List<ErrorMessage> errorMessages, String errorMessage) {
                dismissProgressDialog();
                if (jsonResponse != null) {
                    try {
                        UserModelResponse serviceEngineerDetails = JSONAdaptor.fromJSON
                                (jsonResponse, UserModelResponse.class);
                        UserModel serviceEngineerModelDetails = serviceEngineerDetails.getMessage();
                        new MasterDataAction().performSyncMaster(null);
                        ServiceEngineersReportsActivity.DELETE_ITEM = true;
                        ServiceEngineersReportsActivity.DELETE_ITEM_POSITION = servEngrPosition;
                        ServiceEngineerReportDetailsActivity.this.finish();
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                        // A parse failure shows the exception message and keeps the screen open,
                        // and the list screen is not told of a deletion.
                        AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this, R.string.service_engineer_details_label, e.getMessage()
                                , DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }

                } else {
                    AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this, R.string.service_engineer_details_label, errorMessage
                            , DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });

        try {
            restCall.delete(ServiceEngineerReportDetailsActivity.this, true,
                    getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() +
                            "/user/" + userGuid);

        } catch (IOException e) {
            // An IOException thrown here is only logged; no alert is shown for it.
            e.printStackTrace();
        }
    }

    /**
     * Sends the target guid, the acting user's id, the new status and the tenant. Any failure sets
     * the switch back to serviceEngineerStatus. An accepted change updates that field, so a later
     * failure reverts to the last accepted status.
     */
    private void changeUserStatus(String userGuid, int userStatus) {
        // Builds a new request model rather than sending the loaded engineer.
        UserModel changeUserStatusReq = new UserModel();
        changeUserStatusReq.setGuid(userGuid);
        changeUserStatusReq.setUserId(Application.getInstance().getUserProfileUserIdOrGuid());
        changeUserStatusReq.setUserStatus(userStatus);
        changeUserStatusReq.setTenantId(Application.getInstance().getTenantId());
        try {
            showProgressDialog(ServiceEngineerReportDetailsActivity.this, getResources().getString(R.string.fecthing_details));
           RestCall restCall = new RestCall();
           restCall.setOnRestCallListener(new RestCall.RestCallListener() {
               @Override
               public void onFailure(Call call, IOException e) {
                   // The progress dialog shown above is dismissed on every outcome, including both
                   // catch blocks below.
                   dismissProgressDialog();
                   e.printStackTrace();
                   ServiceEngineerReportDetailsActivity.this.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           setServiceEngineerStatus(serviceEngineerStatus);
                       }
                   });
                   AlertUtil.showAlert(ServiceEngineerReportDetailsActivity.this,
                           R.string.service_engineer_details_label, e.getLocalizedMessage()
                           , DialogIconCodes.DIALOG_FAILED.getIconCode());

               }

               @Override
               public void onResponse(RestCall.Result result, String jsonResponse, List<ErrorMessage> errorMessages, String errorMessage) {
                   dismissProgressDialog();
                    // Any non-empty body is taken as acceptance without being parsed; an empty or
                    // null one sets the switch back.
                    if (jsonResponse == null || jsonResponse.length() <= 0){
                        ServiceEngineerReportDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setServiceEngineerStatus(serviceEngineerStatus);
                            }
                        });
                    } else {
                        // userStatus is the code that was sent. For example, after switching on it
                        // becomes ACTIVE, so a later failed switch-off returns the switch to on.
                        serviceEngineerStatus = userStatus;
                    }
               }
           });

            UserManagementAction userManagementAction = new UserManagementAction();
            // The common parameters are added after the fields set above and before serialization,
            // so they are part of the posted JSON.
            userManagementAction.addCommonRequestParameters(changeUserStatusReq);

            restCall.post(ServiceEngineerReportDetailsActivity.this, false, getResources().getString(R.string.please_wait),
                    DorbevioApplication.getApplication().getBackendUrl() +
                            "/user/updateUserStatus", JSONAdaptor.toJSON(changeUserStatusReq));

        } catch (IOException e) {
            // Exceptions thrown in the try block get the same switch revert as a failed call, but
            // no alert is shown.
            e.printStackTrace();
            dismissProgressDialog();
            ServiceEngineerReportDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setServiceEngineerStatus(serviceEngineerStatus);
                }
            });
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
            ServiceEngineerReportDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setServiceEngineerStatus(serviceEngineerStatus);
                }
            });
        }
    }
}
