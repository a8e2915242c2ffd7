/*
 * Screen that lets the user pick a service engineer for one service request and send that choice
 * to the backend. onCreate reads the request as JSON from the intent, builds the views and starts
 * the engineer fetch. The fetch posts a role filter, then fills the list on the UI thread and
 * marks the engineer already on the request as selected. Row taps store the chosen engineer in
 * selectedEngineer, which the submit button reads before posting the assignment. The reply must
 * echo both the request id and the engineer id; only then does a success dialog set a flag on
 * ServiceRequestTrackDetailsActivity and close the screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.RoleModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelResponse;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.ServiceEngineersAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.MyDividerItemDecoration;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class ServiceEngineersSelectionActivity extends BaseFragmentActivity implements ServiceEngineersAdapter.ItemClickListener {

    public static final String TAG = ServiceEngineersSelectionActivity.class.getName();
    /**
     * Intent extra key whose value is the service request serialized as a JSON string, which
     * onCreate parses with Gson.
     */
    public static final String SERVICE_REQUEST = "service_request";
    private ServiceRequestModel serviceRequest;
    private LinearLayout noInfoLayout;
    private RecyclerView servEngsRv;
    private ServiceEngineersAdapter adapter;
    /**
     * Set only by onItemClick; stays null until the user taps a row, even when a row was
     * preselected.
     */
    private UserModel selectedEngineer;
    private AppCompatButton submitButton;
    /**
     * Built only from the request's engineer id and name, so it is matched against fetched users
     * through UserModel's equals in populateServiceEngsOnUI.
     */
    private UserModel alreadyAssignedEngineer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_engineers_selection);
        // A missing or null extra leaves serviceRequest null, and the submit handler then never
        // posts an assignment.
        if (getIntent() != null) {
            final String serRequestStr = getIntent().getStringExtra(SERVICE_REQUEST);
            serviceRequest = new Gson().fromJson(serRequestStr, ServiceRequestModel.class);
        }
        // Views must exist before the fetch starts, because its callbacks write into servEngsRv
        // and noInfoLayout.
        initViews();
        fetchServiceEngineers();
        // Both the engineer id and the name must be non-null and non-empty for the request to
        // count as already assigned; if either is missing, no row is preselected.
        if (serviceRequest != null && serviceRequest.getServiceEngineerUserId() != null
                && serviceRequest.getServiceEngineerName() != null && serviceRequest.getServiceEngineerUserId().length() > 0
                && serviceRequest.getServiceEngineerName().length() > 0) {
            alreadyAssignedEngineer = new UserModel();
            alreadyAssignedEngineer.setGuid(serviceRequest.getServiceEngineerUserId());
            alreadyAssignedEngineer.setFirstName(serviceRequest.getServiceEngineerName());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedEngineer != null) {
                    // If an engineer is chosen but either guid is null or empty, the click does
                    // nothing and shows no alert.
                    if (selectedEngineer.getGuid() != null && selectedEngineer.getGuid().length() > 0
                            && serviceRequest != null && serviceRequest.getGuid() != null && serviceRequest.getGuid().length() > 0) {
                        assignServiceEngineer();
                    }
                } else {
                    AlertUtil.showAlert(ServiceEngineersSelectionActivity.this, "",
                            getResources().getString(R.string.serv_eng_not_selected), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    private void initViews() {
        setUpNavigationDrawer(getResources().getString(R.string.select_serv_eng), true);
        noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
        // Hidden with GONE until the fetch result decides between the list and the empty view;
        // later toggles use INVISIBLE instead.
        noInfoLayout.setVisibility(View.GONE);
        servEngsRv = (RecyclerView) findViewById(R.id.serv_eng_rv);
        final RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // Auto-measure is turned off, so the RecyclerView is sized by its layout parameters and
        // not by its items.
        manager.setAutoMeasureEnabled(false);
        servEngsRv.setLayoutManager(manager);
        servEngsRv.setItemAnimator(new DefaultItemAnimator());
        // The 16 is passed through to MyDividerItemDecoration as its third argument.
        servEngsRv.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 16));
        submitButton = (AppCompatButton) findViewById(R.id.submit_button);
    }

    /**
     * Asks the backend for users whose role name is ROLE_SERVICE_ENGINEER and hands the results to
     * populateServiceEngsOnUI. Each failure path goes to showFetchServEngError: a network failure,
     * a FAILED or EXCEPTION result, a parse error, or a request-building error.
     */
    private void fetchServiceEngineers() {
        final UserModel userModel = new UserModel();
        final RoleModel roleModel = new RoleModel();
        roleModel.setName("ROLE_SERVICE_ENGINEER");
        userModel.setRole(roleModel);
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A null or empty exception message makes showFetchServEngError fall back to the
                // default connection text.
                showFetchServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), e.getMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseBodyString, List<ErrorMessage> errorMessages, String message) {
                // Any result other than FAILED or EXCEPTION is treated as success and parsed.
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, responseBodyString + "");
                        // A body that does not parse, or a null response object, throws here and
                        // is reported through the catch with DIALOG_FAILED.
                        final UserModelFindResponse response = JSONAdaptor.fromJSON(responseBodyString, UserModelFindResponse.class);
                        final List<UserModel> engineers = response.getResults();
                        populateServiceEngsOnUI(engineers);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
                    }
                } else {
                    // On failure the first entry of the server's error list supplies the text.
                    showFetchServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), errorMessages.get(0).getMessageDescription());
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            // Common request fields are added to the model before it is serialized, so they go
            // into the posted JSON body.
            userManagementAction.addCommonRequestParameters(userModel);
            restCall.post(this, true, "Fetching service engineers...", DorbevioApplication.getApplication().getBackendUrl() + "/user/findUserListWithImgDoc", JSONAdaptor.toJSON(userModel));
        } catch (IOException e) {
            e.printStackTrace();
            showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            showFetchServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the UI thread because it may be called from the network callback. A null or empty
     * list shows the no-info view. Otherwise it marks the assigned engineer and builds a fresh
     * adapter with this activity as the click listener.
     */
    private void populateServiceEngsOnUI(final List<UserModel> userModels) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userModels != null) {
                    if (userModels.size() > 0) {
                        showNoInfoLayout(false);
                        // contains and indexOf compare with UserModel's equals. If
                        // alreadyAssignedEngineer is null, or no user matches, nothing is marked.
                        // Marking does not fill selectedEngineer.
                        if (userModels.contains(alreadyAssignedEngineer)) {
                            final int idx = userModels.indexOf(alreadyAssignedEngineer);
                            final UserModel model = userModels.get(idx);
                            model.setSelected(true);
                        }
                        adapter = new ServiceEngineersAdapter(ServiceEngineersSelectionActivity.this, userModels, ServiceEngineersSelectionActivity.this);
                        servEngsRv.setAdapter(adapter);
                    } else {
                        showNoInfoLayout(true);
                    }
                } else {
                    showNoInfoLayout(true);
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden view still takes its space in the layout.
     */
    private void showNoInfoLayout(final boolean show) {
        if (show) {
            noInfoLayout.setVisibility(View.VISIBLE);
            servEngsRv.setVisibility(View.INVISIBLE);
        } else {
            noInfoLayout.setVisibility(View.INVISIBLE);
            servEngsRv.setVisibility(View.VISIBLE);
        }
    }

    private void showFetchServEngError(final String code, final String msg) {
        // For example, a msg of null or "" shows the connection_socket_ssl_exception string, while
        // "Timeout" is shown as is.
        final String defaultMsg = getResources().getString(R.string.connection_socket_ssl_exception);
        AlertUtil.showAlert(ServiceEngineersSelectionActivity.this, "",
                msg == null || msg.length() <= 0 ? defaultMsg : msg, code);
    }

    @Override
    public void onItemClick(View view, int position, UserModel engineerSelected) {
        // Only the last tapped engineer is kept; the view and position are not used.
        this.selectedEngineer = engineerSelected;
    }

    /**
     * Sends a new ServiceRequestModel that holds only the request guid and the chosen engineer's
     * guid, plus the common request parameters. The caller has already checked that both guids are
     * non-empty.
     */
    private void assignServiceEngineer() {
        final ServiceRequestModel serviceRequestModel = new ServiceRequestModel();
        serviceRequestModel.setServiceEngineerUserId(selectedEngineer.getGuid());
        serviceRequestModel.setGuid(serviceRequest.getGuid());

        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), e.getMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseBodyString, List<ErrorMessage> errorMessageList, String message) {
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, responseBodyString + "");
                        final ServiceRequestModelResponse response = JSONAdaptor.fromJSON(responseBodyString, ServiceRequestModelResponse.class);
                        final ServiceRequestModel assignedRequest = response.getMessage();
                        if (assignedRequest != null) {
                            // When the returned guid is null or empty, the default error text is
                            // shown.
                            if (assignedRequest.getGuid() != null) {
                                if (assignedRequest.getGuid().length() > 0) {
                                    // Comparison ignores case, so a returned "AB12" matches a
                                    // local "ab12". A different request id falls through to the
                                    // default error text.
                                    if (assignedRequest.getGuid().equalsIgnoreCase(serviceRequest.getGuid())) {
                                        if (assignedRequest.getServiceEngineerUserId() != null && assignedRequest.getServiceEngineerUserId().length() > 0) {
                                            // Success needs the returned engineer id to match the
                                            // chosen one, again ignoring case. A missing, empty or
                                            // different id shows the default error with
                                            // DIALOG_SERVER_ERROR.
                                            if (assignedRequest.getServiceEngineerUserId().equalsIgnoreCase(selectedEngineer.getGuid())) {
                                                showAssignServEngSuccessAlert();
                                            } else {
                                                showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                                            }
                                        } else {
                                            showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                                        }
                                    } else {
                                        showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                                    }
                                } else {
                                    showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                                }
                            } else {
                                showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                            }
                        } else {
                            showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAssignServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
                    }
                } else {
                    // The first server error description is the message; an empty description
                    // falls back to the default text.
                    showAssignServEngError(DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode(), errorMessageList.get(0).getMessageDescription());
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(serviceRequestModel);
            restCall.post(this, true, "Assigning service engineer...", DorbevioApplication.getApplication().getBackendUrl() + "/serviceRequest/assignServiceEngineer", JSONAdaptor.toJSON(serviceRequestModel));
        } catch (IOException e) {
            e.printStackTrace();
            showAssignServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            showAssignServEngError(DialogIconCodes.DIALOG_FAILED.getIconCode(), e.getLocalizedMessage());
        }
    }

    /**
     * Same fallback as showFetchServEngError: a null or empty msg becomes the
     * connection_socket_ssl_exception string.
     */
    private void showAssignServEngError(final String code, final String msg) {
        final String defaultMsg = getResources().getString(R.string.connection_socket_ssl_exception);
        AlertUtil.showAlert(ServiceEngineersSelectionActivity.this, "",
                msg == null || msg.length() <= 0 ? defaultMsg : msg, code);
    }

    /**
     * The activity closes only when the positive button is pressed; taps on other views in the
     * dialog leave it open.
     */
    private void showAssignServEngSuccessAlert() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialogPlus, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialogPlus.dismiss();
                    // The static flag is set before finish(), so
                    // ServiceRequestTrackDetailsActivity can read it once this screen closes.
                    ServiceRequestTrackDetailsActivity.SERVICE_ENGINEER_ASSIGNED = true;
                    finish();
                }
            }
        };
        AlertUtil.showAlert(ServiceEngineersSelectionActivity.this, getResources().getString(R.string.assign_serv_eng),
                getResources().getString(R.string.serv_eng_assigned), getResources().getString(R.string.ok_label), listener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Slides the screen in from the bottom with no exit animation for the screen underneath.
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slides this screen out to the bottom when it pauses, paired with the enter animation in
        // onResume.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
