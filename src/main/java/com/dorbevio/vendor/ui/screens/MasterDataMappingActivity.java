/*
 * Shows the master data mappings returned by the backend's viewPcPscMapping path as a vertical
 * list, or an empty-state layout when there are none or the load fails. onCreate builds the views
 * in the empty state and calls fetchMasterDataMappings. Its RestCall listener parses the reply and
 * passes the result list to showMappings on the UI thread. showMappings either installs a fresh
 * adapter and reveals the list and add button, or falls back to the empty state. The empty-state
 * layout and the floating button both open the create screen, and tapping a row passes the
 * selected model as JSON to the details screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;
import com.dorbevio.vendor.model.newapis.PcPscMappingModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.MasterDataMappingsAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

public class MasterDataMappingActivity extends BaseFragmentActivity {

    private static final String TAG = MasterDataMappingActivity.class.getName();
    private LinearLayout noInfoLayout;
    private RecyclerView dataMappingRv;
    private FloatingActionButton createMasterDataMappingFab;

    @Override
    protected void onResume() {
        super.onResume();
        // IS_COMBINATION_CREATED is a static field of the create screen, so its value outlives
        // that activity. It is cleared right after the refetch, so later resumes, such as coming
        // back from the details screen, do not reload the list again.
        if(CreateMasterDataMappingActivity.IS_COMBINATION_CREATED){
            fetchMasterDataMappings();
            CreateMasterDataMappingActivity.IS_COMBINATION_CREATED = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_data_mapping);
        setUpNavigationDrawer(getResources().getString(R.string.master_data_mappings_label),null,null,false);
        initViews();
        fetchMasterDataMappings();

        // The empty-state layout also acts as a button. When no mappings are shown, tapping it
        // opens the create screen, since the floating button is hidden in that state.
        noInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MasterDataMappingActivity.this,CreateMasterDataMappingActivity.class);
                startActivity(intent);
            }
        });

        createMasterDataMappingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MasterDataMappingActivity.this,CreateMasterDataMappingActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initViews(){
        noInfoLayout = findViewById(R.id.no_info_layout);
        dataMappingRv = findViewById(R.id.data_mapping_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        dataMappingRv.setLayoutManager(linearLayoutManager);
        dataMappingRv.setHasFixedSize(true);
        dataMappingRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
        createMasterDataMappingFab = findViewById(R.id.create_mdm_fab);
        // Starts in the empty state, so the list and the floating button stay hidden until a
        // non-empty result reaches showMappings.
        showNoInfoLayout(true);
    }


    /**
     * Switches between two exclusive states. True shows only the empty-state layout; false shows
     * the list together with the floating create button.
     */
    private void showNoInfoLayout(boolean show){
        if(show){
            noInfoLayout.setVisibility(View.VISIBLE);
            dataMappingRv.setVisibility(View.GONE);
            createMasterDataMappingFab.setVisibility(View.GONE);
        }else {
            noInfoLayout.setVisibility(View.GONE);
            dataMappingRv.setVisibility(View.VISIBLE);
            createMasterDataMappingFab.setVisibility(View.VISIBLE);
        }
    }


    private void fetchMasterDataMappings(){
        // The progress dialog is opened here. Every outcome below dismisses it: a success, a
        // transport failure, an error result or a thrown exception.
        showProgressDialog(this,getResources().getString(R.string.fetching_master_data_mappings));
        EntitySearchRequest request = new EntitySearchRequest();
        final RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                showNoInfoLayout(true);
                e.printStackTrace();
                AlertUtil.showAlert(MasterDataMappingActivity.this,getResources().getString(R.string.master_data_mappings_label),e.getMessage(),
                        DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode() );
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, String errorText) {
                // FAILED and EXCEPTION results carry server error messages. Only the first entry's
                // description is shown, and the screen drops back to the empty state.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    showNoInfoLayout(true);
                    AlertUtil.showAlert(MasterDataMappingActivity.this, getResources().getString(R.string.master_data_mappings_label),
                            errorMessages.get(0).getMessageDescription(),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    return;
                }
                try {
                    LOG.d(TAG, "" + message);
                    // The reply body is parsed into a find response, and its results list is
                    // handed to showMappings on the UI thread. A parse error or a null response
                    // ends in the catch block, which shows the failed-dialog icon instead of the
                    // server-error one.
                    PcPscMappingModelFindResponse mappingModelFindResponse = JSONAdaptor.fromJSON(message,PcPscMappingModelFindResponse.class);
                    final List<PcPscMappingModel> pcPscMappingModels = mappingModelFindResponse.getResults();
                    MasterDataMappingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMappings(pcPscMappingModels);
                        }
                    });
                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showNoInfoLayout(true);
                    e.printStackTrace();
                    AlertUtil.showAlert(MasterDataMappingActivity.this, getResources().getString(R.string.master_data_mappings_label), e.getMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            // The request goes through addCommonRequestParameters before it is serialised.
            // Whatever that call sets ends up in the JSON posted to the viewPcPscMapping path
            // under the application's backend URL.
            userManagementAction.addCommonRequestParameters(request);
            String url = DorbevioApplication.getApplication().getBackendUrl() + "/product/viewPcPscMapping";
            restCall.post(MasterDataMappingActivity.this,false,getResources().getString(R.string.fetching_master_data_mappings),
                    url, JSONAdaptor.toJSON(request));
        } catch (IOException e) {
            dismissProgressDialog();
            showNoInfoLayout(true);
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.master_data_mappings_label), e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            showNoInfoLayout(true);
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.master_data_mappings_label), e.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    private void showMappings(List<PcPscMappingModel> mappingModels){
        // A null or empty list, such as a reply with no results, shows the empty state. Otherwise
        // a new adapter replaces any earlier one, so a refetch after creation shows the whole
        // fresh list.
        if(mappingModels != null && mappingModels.size() > 0){
            MasterDataMappingsAdapter masterDataMappingsAdapter = new MasterDataMappingsAdapter(this,mappingModels);
            dataMappingRv.setAdapter(masterDataMappingsAdapter);
            masterDataMappingsAdapter.setDataMappingListener(new MasterDataMappingsAdapter.DataMappingListener() {
                @Override
                public void onMappingSelected(int position, PcPscMappingModel pcPscMappingModel) {
                    // The model travels as a Gson JSON string under
                    // MASTER_DATA_MAPPING_COMBINATION, and the details screen parses it back into
                    // a PcPscMappingModel with Gson.
                    String pcPscMappingModelStringForm = new Gson().toJson(pcPscMappingModel,PcPscMappingModel.class);
                    Intent intent = new Intent(MasterDataMappingActivity.this,MasterDataMappingDetailsActivity.class);
                    intent.putExtra(MasterDataMappingDetailsActivity.MASTER_DATA_MAPPING_COMBINATION,pcPscMappingModelStringForm);
                    startActivity(intent);
                }
            });
            showNoInfoLayout(false);
        }else{
            showNoInfoLayout(true);
        }
    }



    public class dataMappingComparator implements Comparator<PcPscMappingModel> {
        @Override
        public int compare(PcPscMappingModel o1, PcPscMappingModel o2) {
            if(o1.getUpdatedDate() != null &&  o2.getUpdatedDate() != null){
                return (o1.getUpdatedDate().compareTo(o2.getUpdatedDate()));
            }
            return 0;
        }
    }
}
