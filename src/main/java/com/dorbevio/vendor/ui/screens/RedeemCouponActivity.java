/*
 * Lets a user fetch the coupons linked to a mobile number and redeem one, either picked from the
 * list or typed by hand. The go button validates the number, addRequiredParams builds the request,
 * and fetchCoupons posts it; when results arrive, setCouponsToUI installs a new adapter and
 * reveals the coupon section. The selectedCoupon field is shared by the list callback, the coupon
 * field's focus listener and the redeem button, and the code keeps the typed code and the list
 * selection from both being pending at once. redeemCoupon posts the chosen code with the current
 * number and shows the server's outcome message in a dialog.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ContactModel;
import com.dorbevio.vendor.model.newapis.CouponModel;
import com.dorbevio.vendor.model.newapis.CouponModelFindResponse;
import com.dorbevio.vendor.model.newapis.DiscountModel;
import com.dorbevio.vendor.model.newapis.DiscountModelResponse;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.RedeemCouponsAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Registers itself as the adapter's click listener, so picking a row in the list arrives here
 * through onCouponClick.
 */
public class RedeemCouponActivity extends BaseFragmentActivity implements RedeemCouponsAdapter.CouponClickListener {

    private CardView enterMobileCardView, enterCouponCardView;
    private TextInputLayout mobileInputLayout, couponInputLayout;
    private AppCompatEditText mobileEt, couponEt;
    private AppCompatButton goButton;
    private RecyclerView couponsRv;
    private RelativeLayout bottomLayout;
    /**
     * Null means no coupon is picked from the list; onCouponClick sets it, while focusing the
     * coupon field and loading a new list both reset it to null.
     */
    private CouponModel selectedCoupon = null;
    private AppCompatTextView selectedCouponLabelTv, selectedCouponTv;
    private AppCompatButton redeemButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coupon_activty);

        initViews();

        // The coupon lookup only starts when the validator accepts the number typed in the mobile
        // field.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyPad();

                String phoneNum = EditTextUtils.getText(mobileEt);
                if (Validator.isMobileNumValid(phoneNum, mobileEt, RedeemCouponActivity.this)) {
                    fetchCoupons(addRequiredParams(phoneNum));
                }
            }
        });

        // Focusing the coupon field drops any list selection, so a typed code and a picked coupon
        // are never both pending. selectedCoupon is only set through onCouponClick, the callback
        // handed to the RedeemCouponsAdapter that setCouponsToUI installs, so by then the cast
        // finds that adapter.
        couponEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && selectedCoupon != null) {
                    selectedCoupon = null;
                    selectedCouponTv.setText("");
                    // unselect all radio buttons
                    ((RedeemCouponsAdapter)couponsRv.getAdapter()).makeRadioButtonUnSelected();
                }
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A typed code is checked before the list selection, so if both existed the typed
                // one would be redeemed; for example, typing ABC while a listed coupon is selected
                // redeems ABC.
                String couponCode = EditTextUtils.getText(couponEt);
                if (couponCode != null && couponCode.length() > 0) {
                    // call redeem API with mobile num and coupon code
                    String phoneNum = EditTextUtils.getText(mobileEt);
                    // The number is re-read and re-validated at redeem time, so whatever the
                    // mobile field holds now is sent, not necessarily the number the coupons were
                    // fetched for.
                    if (Validator.isMobileNumValid(phoneNum, mobileEt, RedeemCouponActivity.this)) {
                        redeemCoupon(couponCode, phoneNum);
                    }

                }
                else {
                    // With an empty code field, the list selection is used; with neither, only a
                    // toast is shown and no request is made.
                    if (selectedCoupon != null) {
                        couponCode = selectedCoupon.getCouponCode();
                        // call redeem API with mobile num and coupon code
                        String phoneNum = EditTextUtils.getText(mobileEt);
                        if (Validator.isMobileNumValid(phoneNum, mobileEt, RedeemCouponActivity.this)) {
                            redeemCoupon(couponCode, phoneNum);
                        }
                    }
                    else {
                        Toast.makeText(RedeemCouponActivity.this, getString(R.string.select_coupon_to_redeem), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    private void initViews() {
        enterMobileCardView = (CardView) findViewById(R.id.enter_moile_card_view);
        mobileInputLayout = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        mobileEt = (AppCompatEditText) findViewById(R.id.input_mobile_et);
        goButton = (AppCompatButton) findViewById(R.id.go_bttn);

        enterCouponCardView = (CardView) findViewById(R.id.enter_coupon_card_view);
        couponInputLayout = (TextInputLayout) findViewById(R.id.input_layout_coupon);
        couponEt = (AppCompatEditText) findViewById(R.id.input_coupon_et);
        couponsRv = (RecyclerView) findViewById(R.id.coupons_rv);

        // Vertical scrolling is switched off in the layout manager, and nested scrolling is also
        // off below, so the list never scrolls on its own.
        couponsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        couponsRv.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on item changes.
        couponsRv.setHasFixedSize(true);
        couponsRv.setNestedScrollingEnabled(false);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        selectedCouponLabelTv = (AppCompatTextView) findViewById(R.id.selected_coupon_label_tv);
        selectedCouponTv = (AppCompatTextView) findViewById(R.id.selected_coupon_tv);

        redeemButton = (AppCompatButton) findViewById(R.id.redeem_bttn);

        // The coupon entry card, list and redeem bar stay hidden until a fetch returns at least
        // one coupon.
        showCouponsUI(false);
    }

    /**
     * Toggles the same three views together; GONE also removes them from layout, so hidden
     * sections take no space.
     */
    private void showCouponsUI(boolean isShow) {
        if (isShow) {
            enterCouponCardView.setVisibility(View.VISIBLE);
            couponsRv.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        else {
            enterCouponCardView.setVisibility(View.GONE);
            couponsRv.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list does nothing, leaving the screen as it was. Otherwise a fresh adapter
     * replaces any earlier one and the previous selection and its label are cleared, so no code
     * from an older list stays picked; the coupon text field is not cleared here.
     */
    private void setCouponsToUI(List<CouponModel> couponModelList) {
        if (couponModelList != null && couponModelList.size() > 0) {
            RedeemCouponsAdapter redeemCouponsAdapter = new RedeemCouponsAdapter(this, couponModelList, this);
            couponsRv.setAdapter(redeemCouponsAdapter);
            selectedCoupon = null;
            selectedCouponTv.setText("");
            showCouponsUI(true);
        }
    }

    /**
     * Picking a listed coupon empties and unfocuses the coupon field, so the redeem button falls
     * through to this selection. The label is updated only when the coupon has a non-empty code;
     * otherwise the field changes but the label keeps its old text.
     */
    @Override
    public void onCouponClick(View view, int position, CouponModel couponModel) {
        if (couponModel != null) {
            this.selectedCoupon = couponModel;
            couponEt.setText("");
            couponEt.clearFocus();
            if (selectedCoupon.getCouponCode() != null && selectedCoupon.getCouponCode().length() > 0) {
                selectedCouponTv.setText(selectedCoupon.getCouponCode());
            }
        }
    }

    /**
     * Builds the fetch request: common parameters added by UserManagementAction, then a contact
     * with ISD code and mobile and no email.
     */
    private UserAuthModel addRequiredParams(String phoneNum) {

        UserAuthModel userAuthModel = new UserAuthModel();
        UserManagementAction userManagementAction = new UserManagementAction();
        userManagementAction.addCommonRequestParameters(userAuthModel);

        ContactModel contactModel = new ContactModel();
        // Integer.parseInt throws NumberFormatException on a null or non-numeric ISD code, and
        // this call has no null check.
        contactModel.setIsdCode(Integer.parseInt(Application.getInstance().getIsdCode()));
        contactModel.setMobile(phoneNum);
        contactModel.setEmail(null);
        userAuthModel.setContact(contactModel);
        userAuthModel.setRequestType(RequestTypes.FETCH_COUPONS_REQ);

        return userAuthModel;
    }

    /**
     * Registers the response listener before posting, so the callbacks are in place when the
     * request completes. Every path that ends the request dismisses the progress dialog before
     * showing anything.
     */
    private void fetchCoupons(UserAuthModel userAuthModel) {

        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            public void onResponse(RestCall.Result result, String jsonRes, List<ErrorMessage> errors, String message) {

                // Only the first entry of the error list is shown, as the alert text.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {

                    try {
                        LOG.d(TAG, "" + jsonRes);
                        // If parsing fails or the parsed object is null, the resulting exception
                        // (a NullPointerException in the null case) is caught below and shown as a
                        // server error alert.
                        CouponModelFindResponse couponModelFindResponse = JSONAdaptor.fromJSON(jsonRes, CouponModelFindResponse.class);
                        final List<CouponModel> couponModels = couponModelFindResponse.getResults();
                        dismissProgressDialog();

                        if (couponModels != null && couponModels.size() > 0) {
                            // set coupons to UI
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setCouponsToUI(couponModels);
                                }
                            });
                        } else {
                            // An empty or missing result list only shows a no-coupons alert; the
                            // coupon section keeps its current state.
                            AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), getResources().getString(R.string.no_coupons_available), DialogIconCodes.DIALOG_FAILED.getIconCode());

                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        try {
            // The endpoint is the configured backend URL plus the fetch path, with the request
            // serialised to JSON. Exceptions thrown by this statement itself, before any callback,
            // are handled by the two catch blocks.
            call.post(this, true, "Fetching coupons...", DorbevioApplication.getApplication().getBackendUrl() + "/campaign/fetchCouponsByReference", JSONAdaptor.toJSON(userAuthModel));
        }
        catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
        catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Builds a CouponModel with the common parameters, contact and code, and posts it to the
     * redeem endpoint. The parsed DiscountModel decides the dialog: its couponMessage is the text,
     * and isCouponApplied picks the success or failed icon.
     */
    private void redeemCoupon(final String couponCode, String phoneNum) {

        CouponModel couponModel = new CouponModel();
        UserManagementAction userManagementAction = new UserManagementAction();
        userManagementAction.addCommonRequestParameters(couponModel);

        ContactModel contactModel = new ContactModel();
        // Unlike the fetch request, the ISD code is parsed only when present; otherwise the
        // contact is sent without setting it.
        if (Application.getInstance().getIsdCode() != null) {
            contactModel.setIsdCode(Integer.parseInt(Application.getInstance().getIsdCode()));
        }
        contactModel.setMobile(phoneNum);
        contactModel.setEmail(null);
        couponModel.setContact(contactModel);
        couponModel.setCouponCode(couponCode);

        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            public void onResponse(RestCall.Result result, String jsonRes, List<ErrorMessage> errors, String errorText) {

                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), errors.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {

                    try {
                        DiscountModelResponse discountModelResponse = JSONAdaptor.fromJSON(jsonRes, DiscountModelResponse.class);
                        final DiscountModel discountModel = discountModelResponse.getMessage();

                        dismissProgressDialog();

                        if (discountModel != null) {
                            // show coupon reedem success/failed message as dialog event on ui thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both outcomes show the server's own message; only the icon
                                    // differs, so a refused code is reported, not treated as an
                                    // error.
                                    if (discountModel.isCouponApplied()) {
                                        AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), discountModel.getCouponMessage(), DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                                    }
                                    else {
                                        AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), discountModel.getCouponMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }
                                }
                            });
                        } else {
                            // A response without a discount model falls back to the generic
                            // no-coupons message.
                            AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), getResources().getString(R.string.no_coupons_available), DialogIconCodes.DIALOG_FAILED.getIconCode());

                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(RedeemCouponActivity.this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }
                }
            }
        });

        try {
            // Same pattern as the fetch call: JSON body posted to the backend URL plus the redeem
            // path, with exceptions from this statement shown as failed alerts.
            call.post(this, true, "Redeeming coupon...", DorbevioApplication.getApplication().getBackendUrl() + "/campaign/redeemCoupon", JSONAdaptor.toJSON(couponModel));
        }
        catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
        catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(this, getResources().getString(R.string.redeem_coupons_label), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }
}
