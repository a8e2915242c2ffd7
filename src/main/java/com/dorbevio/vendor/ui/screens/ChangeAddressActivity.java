/*
 * Shows the address book, lets the user pick an address for a service request, and adds new
 * addresses through the backend. The address list and user id sit in static fields that other code
 * fills in through the static setters before this screen opens. The same list object backs the
 * RecyclerView adapter. Picking an address asks for confirmation, then stores the address in
 * DorbevioApplication and finishes with RESULT_OK. Adding an address goes from
 * AddEditAddressDialog through addressAddOrUpdateInputListener to addNewAddress, which posts to
 * the backend and, on success, appends the saved address and rebuilds the adapter.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MobileDeviceInfo;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.AddressModelResponse;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.custom.AddEditAddressDialog;
import com.dorbevio.vendor.ui.custom.adapters.AddressAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * AddressAdapter reports row actions back to this activity through the
 * EditOrDeleteAddressAdapterInterface methods below; the activity passes itself as that callback
 * when it builds each adapter.
 */
public class ChangeAddressActivity extends BaseFragmentActivity implements AddressAdapter.EditOrDeleteAddressAdapterInterface {


    /**
     * Used as the log tag when the raw add-address response is logged.
     */
    public static final String TAG = ChangeAddressActivity.class.getName();

    private RecyclerView addressRv;

    private CardView addNewAddressCv;

    private AddressAdapter mAdapter;

    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them;
     * setLocationsAdapter swaps in an empty list when it is still null, so adds always have a list
     * to append to.
     */
    private static List<AddressModel> addressModels;

    /**
     * Copied into the userId of every address sent by addNewAddress.
     */
    private static String currentUserId;

    public String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(final String currentUserId) {
        ChangeAddressActivity.currentUserId = currentUserId;
    }

    public List<AddressModel> getAddressModels() {
        return addressModels;
    }

    public static void setAddressModels(final List<AddressModel> addressModels) {
        ChangeAddressActivity.addressModels = addressModels;
    }

    /**
     * A new adapter is built on each call instead of notifying the old one. It is called from
     * onCreate and again after each successful add, and it needs addressRv to be set up by
     * initViews first.
     */
    private void setLocationsAdapter() {
        if (getAddressModels() != null) {
            mAdapter = new AddressAdapter(this, getAddressModels(), this);
            addressRv.setAdapter(mAdapter);
        } else {
            // no addresses yet, start with an empty list so new ones can be added
            addressModels = new ArrayList<AddressModel>();
            mAdapter = new AddressAdapter(this, addressModels, this);
            addressRv.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        // initViews must run before setLocationsAdapter, because that method sets the adapter on
        // addressRv.
        initViews();
        setLocationsAdapter();

        addNewAddressCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the dialog with null as its third argument and the shared input listener,
                // so completed input reaches addNewAddress.
                final AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(ChangeAddressActivity.this, addressAddOrUpdateInputListener, null);
                addEditAddressDialog.show();
            }
        });
    }

    private void initViews() {
        setUpNavigationDrawer(getResources().getString(R.string.address_book), null, null, false);

        addressRv = (RecyclerView) findViewById(R.id.address_rv);
        final LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        verticalLayoutManager.setAutoMeasureEnabled(false);
        addressRv.setLayoutManager(verticalLayoutManager);

        addressRv.setItemAnimator(new DefaultItemAnimator());
        addressRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(15));

        addNewAddressCv = (CardView) findViewById(R.id.add_new_address_card_view);
    }

    /**
     * Activity lifecycle, when activity goes into foreground this method will be called to set the animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }


    /**
     * Sets the slide-out animation when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void deleteAddress(final AddressModel addressModel, final int position) {
        // TODO write the delete logic here
    }

    @Override
    public void editAddress(final AddressModel addressModel, final int position) {
        // TODO write the edit logic here..
    }

    /**
     * The only path that returns a result: on confirm, the chosen address is left in
     * DorbevioApplication and the screen finishes with RESULT_OK.
     */
    @Override
    public void selectedAddressToProcess(final AddressModel selectedAddress, final int position) {

        // Only positive_btn returns a result; negative_btn just dismisses the dialog, and any
        // other view id is ignored.
        final OnClickListener dialogClickListener = new OnClickListener() {
            @Override
            public void onClick(final DialogPlus dialogPlus, final View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialogPlus.dismiss();
                        // The chosen address is put in a static holder before finish(), so it is
                        // still reachable after this activity is gone.
                        DorbevioApplication.setModelToTakeAction(selectedAddress);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case R.id.negative_btn:
                        dialogPlus.dismiss();
                        break;
                }
            }
        };

        AlertUtil.showAlert(this, getResources().getString(R.string.select_address),
            getResources().getString(R.string.select_address_for_place_service_request),
            getResources().getString(R.string.continue_button_label), getResources().getString(R.string.cancel_button_label), dialogClickListener,
            DialogIconCodes.DIALOG_SUCCESS.getIconCode());


    }

    private void addNewAddress(final AddressModel addressModel) {
        // The request type is set first, then the remaining request fields are filled from the
        // Application singleton.
        addressModel.setRequestType(RequestTypes.ADD_ADDRESS_REQ);
        final Application application = Application.getInstance();
        final int applicationType = getResources().getInteger(R.integer.application_type);
        // The application_type resource overrides the singleton's value when they differ, so the
        // request always carries this build's type.
        if (application.getApplicationType() != applicationType) {
            application.setApplicationType(applicationType);
        }
        addressModel.setApplicationType(application.getApplicationType());
        addressModel.setDefaultLocale("en_US");
        addressModel.setUserId(getCurrentUserId());
        addressModel.setTenantId(application.getTenantId());
        addressModel.setApplicationVersion(Application.getInstance().getVersionNumber());
        // use the mac address as device id when no device id is set.
        if (addressModel.getDeviceId() == null) {
            final String macAddress = MobileDeviceInfo.getMacAddr();
            if (macAddress != null && macAddress.length() > 0) {
                addressModel.setDeviceId(macAddress);
            }
        }

        final ContactModel contactModel = new ContactModel();
        contactModel.setEmail(application.getEmailId());
        contactModel.setMobile(application.getMobileNumber());
        // The ISD code is stored as a string and parsed to an int, for example "91" becomes 91; a
        // non-numeric value throws NumberFormatException here, before any request is made.
        if(application.getIsdCode() != null){
            contactModel.setIsdCode(Integer.parseInt(application.getIsdCode()));
        }

        addressModel.setContact(contactModel);
        // The listener is attached before post is called so that every outcome of the request is
        // handled.
        final RestCall restCall2 = new RestCall();
        restCall2.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(final Call call, final IOException ex) {
                dismissProgressDialog();
                ex.printStackTrace();
                AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address), ex.getMessage(),
                    DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(final RestCall.Result result, final String message, final List<ErrorMessage> errorMessages, final String errorText) {
                // FAILED and EXCEPTION results show the description of the first entry in
                // errorMessages.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address), errorMessages.get(0).getMessageDescription(),
                        DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                } else {
                    try {
                        LOG.d(TAG, message + "");
                        // The response body wraps the saved address; getMessage returns it as an
                        // AddressModel.
                        final AddressModel addressModel1 = JSONAdaptor.fromJSON(message, AddressModelResponse.class).getMessage();
                        // The response model carries no request type of its own, so it is tagged
                        // as an add before being shared through DorbevioApplication.
                        addressModel1.setRequestType(RequestTypes.ADD_ADDRESS_REQ);
                        DorbevioApplication.setModelToTakeAction(addressModel1);
                        // The list, the adapter and the alert are changed inside a Runnable posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends to the same shared list the adapter shows, then hands
                                // that list to CreateServiceRequestActivity so it sees the new
                                // address too.
                                getAddressModels().add(addressModel1);
                                setAddressModels(getAddressModels());
                                CreateServiceRequestActivity.updateCurrentUserAddressList(getAddressModels());
                                // Rebuilds the adapter only when the RecyclerView exists.
                                if(addressRv != null){
                                    setLocationsAdapter();
                                }
                                // The success alert has only an OK button, which just dismisses
                                // it.
                                final OnClickListener dialogClickListener = new OnClickListener() {
                                    @Override
                                    public void onClick(final DialogPlus dialogPlus, final View view) {
                                        switch (view.getId()) {
                                            case R.id.positive_btn:
                                                dialogPlus.dismiss();
                                        }
                                    }
                                };

                                AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address),
                                    getResources().getString(R.string.address_added_successfully),
                                    getResources().getString(R.string.ok), null, dialogClickListener,
                                    DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                            }
                        });
                    } catch (final Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address), e.getMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    }
                }
            }
        });

        try {
            // The body is the JSON form of the filled-in model, posted to the backend base URL
            // plus "/user/addAddress" with the please_wait message; the error paths here and in
            // the callbacks call dismissProgressDialog.
            restCall2.post(this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/user/addAddress", JSONAdaptor.toJSON(addressModel));
        } catch (final IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address), e.getMessage(),
                DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (final DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(ChangeAddressActivity.this, getResources().getString(R.string.select_address), e.getMessage(),
                DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }

    /**
     * AddEditAddressDialog calls this when the user completes the address form; every completed
     * form goes straight to addNewAddress, which always sends it as an add request.
     */
    AddEditAddressDialog.AddressAddOrUpdateInputListener addressAddOrUpdateInputListener = new AddEditAddressDialog.AddressAddOrUpdateInputListener() {
        @Override
        public void onAddressAddOrUpdateInputCompleted(final AddressModel addressModel) {
            addNewAddress(addressModel);
        }
    };
}
