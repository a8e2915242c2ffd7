package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RestConstants;
import com.dorbevio.vendor.ui.action.ServiceRequestAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.fragments.ServiceRequestTrackDetailsFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * One service request with its conversation (ServiceRequestTrackDetailsFragment). The request,
 * given by its SRN, is fetched in full from /serviceRequest/findBySrn; offline the stored copy is
 * shown. The screen is reloaded after a reply with an attachment (1233) and after an engineer is
 * assigned or unassigned.
 */
public class ServiceRequestTrackDetailsActivity extends BaseFragmentActivity {

    public static final String TAG = ServiceRequestTrackDetailsActivity.class.getName();
    public static final int REPLY_WITH_ATTACHMENT = 1233;

    /**
     * Set by ServiceEngineersSelectionActivity once an engineer is assigned.
     */
    public static boolean SERVICE_ENGINEER_ASSIGNED = false;

    private String srn;
    private ServiceRequestModel serviceRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_fragment_container);
        setUpNavigationDrawer(getString(R.string.service_request_details_label), null, null, false);
        srn = getIntent().getStringExtra(ServiceRequestReportsActivity.SERVICE_REQUEST_TO_OPEN);
        loadServiceRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SERVICE_ENGINEER_ASSIGNED) {
            SERVICE_ENGINEER_ASSIGNED = false;
            ServiceRequestReportsActivity.SR_UPDATED = true;
            loadServiceRequest();
        }
    }

    public ServiceRequestModel getServiceRequestModel() {
        return serviceRequestModel;
    }

    public void setServiceRequestModel(ServiceRequestModel serviceRequestModel) {
        this.serviceRequestModel = serviceRequestModel;
    }

    /**
     * Keeps the changed request in the local table and has the list reload it.
     */
    public void updateSRReports() {
        if (serviceRequestModel != null) {
            new ServiceRequestAction().storeOrUpdateServiceRequestToDB(serviceRequestModel);
        }
        ServiceRequestReportsActivity.SR_UPDATED = true;
    }

    private void showServiceRequest() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ServiceRequestTrackDetailsFragment(), TAG).commitAllowingStateLoss();
    }

    private void loadServiceRequest() {
        ServiceRequestModel request = new ServiceRequestModel();
        request.setSrn(srn);
        post(RestConstants.LOAD_SERVICE_REQUEST_DETAILS, request, getString(R.string.fecthing_details));
    }

    /**
     * Takes the engineer off the request; the request is then shown again.
     */
    public void unassignServiceEngineer() {
        ServiceRequestModel request = new ServiceRequestModel();
        request.setGuid(serviceRequestModel.getGuid());
        request.setServiceEngineerUserId("");
        post(RestConstants.ASSIGN_SERVICE_ENGINEER, request, getString(R.string.please_wait));
    }

    /**
     * Both calls answer with the whole request, which replaces the one shown.
     */
    private void post(final String path, ServiceRequestModel request, String progressMessage) {
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errors, String message) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    onLoadFailed(errors != null && errors.size() > 0 ? errors.get(0).getMessageDescription() : message);
                    return;
                }
                try {
                    final ServiceRequestModel loaded = JSONAdaptor.fromJSON(response, ServiceRequestModelResponse.class).getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            serviceRequestModel = loaded;
                            if (path.equals(RestConstants.ASSIGN_SERVICE_ENGINEER)) {
                                updateSRReports();
                            }
                            showServiceRequest();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFailed(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                onLoadFailed(e.getMessage());
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(request);
            restCall.post(this, true, progressMessage, DorbevioApplication.getApplication().getBackendUrl() + path, JSONAdaptor.toJSON(request));
        } catch (IOException | DorbevioException e) {
            e.printStackTrace();
            onLoadFailed(e.getMessage());
        }
    }

    /**
     * Without the server's copy the stored one is shown, if there is none yet.
     */
    private void onLoadFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (serviceRequestModel == null) {
                    ServiceRequestModel stored = new ServiceRequestAction().fetchServiceRequestBySRN(srn);
                    if (stored.getGuid() != null) {
                        serviceRequestModel = stored;
                        showServiceRequest();
                    }
                }
                AlertUtil.showAlert(ServiceRequestTrackDetailsActivity.this, getString(R.string.service_request_details_label),
                        message != null && message.length() > 0 ? message : getString(R.string.connection_socket_ssl_exception),
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.d(TAG, "onActivityResult : " + requestCode + ", " + resultCode);
        // The reply screen leaves the answered request in the shared model slot.
        if (requestCode == REPLY_WITH_ATTACHMENT && resultCode == RESULT_OK) {
            try {
                MessageModel model = DorbevioApplication.getModelToTakeActions();
                if (model instanceof ServiceRequestModel) {
                    serviceRequestModel = (ServiceRequestModel) model;
                    updateSRReports();
                    showServiceRequest();
                }
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
        }
    }
}
