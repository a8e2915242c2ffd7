/*
 * Shows a quick-action screen of dropdowns that start sales, campaign and payment-link flows. The
 * sell and send-alerts choices open other activities with fixed extras, and the sell choices wait
 * 400 ms before doing so. The payment-link choice opens a dialog that collects amount,
 * description, name, mobile and email, and picks SMS and/or email notification. Its input is
 * checked field by field, packed into a PaymentPGModel and posted to the backend. The result shows
 * in a coloured card inside the dialog, which then closes on success, and closing the dialog
 * rebuilds every spinner's adapter.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PaymentPGModel;
import com.dorbevio.vendor.model.newapis.PaymentPGModelResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Activity behind the quick-action layout; its four spinners are found once in onCreate, while
 * their adapters and listeners are set on every resume.
 */
public class QuickActionActivity extends BaseFragmentActivity {

    /**
     * Log tag built from the fully qualified class name and used when logging the raw payment-link
     * response.
     */
    public static final String TAG = QuickActionActivity.class.getName();

    /**
     * Bound by initViews in onCreate, so they are non-null by the time onResume fills and wires
     * them.
     */
    private MaterialSpinner sellSpinner,paymentLinksSpinner,sendAlertsSpinner,reportsSpinner;

    /**
     * Runs after onCreate on every return to the screen, so each resume gives the spinners fresh
     * adapters and then replaces their selection listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initializeSpinners();

        // Each sell position starts an activity 400 ms later through a Handler created on the
        // calling thread; a position outside 0 to 2 matches no case and does nothing.
        sellSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);

                switch (position) {
                    case 0:
                        // Extended warranty
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent createCampaignIntent = new Intent(QuickActionActivity.this, CreateCampaignActivity.class);
                                // Same campaign type "1" as the Notifications alert option, with
                                // an added boolean flag that marks the extended-warranty sale.
                                createCampaignIntent.putExtra("intent_campaign_type", "1");
                                createCampaignIntent.putExtra("INTENT_SELL_EXTENDED_WARRANTY", true);
                                startActivity(createCampaignIntent);
                            }
                        }, 400);
                        break;
                    case 1:
                        // Accessories
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent sellIntent = new Intent(QuickActionActivity.this, SellAccessoriesActivity.class);
                                // Positions 1 and 2 open the same activity and differ only in this
                                // purchase_type extra, "ACCESORIES" or "PRODUCTS".
                                sellIntent.putExtra("purchase_type", "ACCESORIES");
                                startActivity(sellIntent);
                            }
                        }, 400);
                        break;
                    case 2:
                        // Other products
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent sellIntent = new Intent(QuickActionActivity.this, SellAccessoriesActivity.class);
                                sellIntent.putExtra("purchase_type", "PRODUCTS");
                                startActivity(sellIntent);
                            }
                        }, 400);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        paymentLinksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);

                // The single payment-link option sits at position 0, so that selection opens the
                // dialog.
                switch (position) {
                    case 0:
                        createPaymentLinkDialog();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sendAlertsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);

                // The three alert options all open CreateCampaignActivity at once, with campaign
                // type "1", "7" or "6" for positions 0, 1 and 2.
                switch (position) {
                    case 0:
                        Intent createCampaignIntent = new Intent(QuickActionActivity.this, CreateCampaignActivity.class);
                        createCampaignIntent.putExtra("intent_campaign_type", "1");
                        startActivity(createCampaignIntent);
                        break;

                    case 1:
                        Intent offersIntent = new Intent(QuickActionActivity.this, CreateCampaignActivity.class);
                        offersIntent.putExtra("intent_campaign_type", "7");
                        startActivity(offersIntent);
                        break;

                    case 2:
                        Intent feedbackIntent = new Intent(QuickActionActivity.this, CreateCampaignActivity.class);
                        feedbackIntent.putExtra("intent_campaign_type", "6");
                        startActivity(feedbackIntent);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The reports spinner is hidden in initViews, and this listener reads the selected item
        // but starts nothing.
        reportsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds the layout and navigation drawer before initViews, because findViewById needs the
     * content view to be set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_action);
        setUpNavigationDrawer(getString(R.string.quick_action_label), null, null, false);

        initViews();
    }

    private void initViews(){
        sellSpinner = (MaterialSpinner)findViewById(R.id.sell_spinner);
        paymentLinksSpinner = (MaterialSpinner)findViewById(R.id.payment_links_spinner);
        sendAlertsSpinner = (MaterialSpinner)findViewById(R.id.send_alerts_spinner);
        reportsSpinner = (MaterialSpinner)findViewById(R.id.reports_spinner);
        // Hidden right away, so only three spinners show even though all four get adapters.
        reportsSpinner.setVisibility(View.GONE);
    }

    /**
     * Builds new ArrayAdapters from fixed string arrays, whose order must match the position
     * switches in the onResume listeners. It is called from onResume and from the dialog's back
     * and dismiss listeners.
     */
    private void initializeSpinners() {
        String[] sellOptions = {"Extended Warranty", "Accessories", "Other Products"};
        ArrayAdapter<String> sellAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sellOptions);
        sellAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sellSpinner.setAdapter(sellAdapter);

        String[] paymentLinkOptions = {"Any other payment"};
        ArrayAdapter<String> paymentLinkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentLinkOptions);
        paymentLinkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentLinksSpinner.setAdapter(paymentLinkAdapter);

        String[] sendAlertsOptions = {"Notifications", "Offers", "Feedback"};
        ArrayAdapter<String> sendAlertsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sendAlertsOptions);
        sendAlertsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendAlertsSpinner.setAdapter(sendAlertsAdapter);

        String[] reportsOptions = {"Report1", "Report2", "Summary Report"};
        ArrayAdapter<String> reportsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reportsOptions);
        reportsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportsSpinner.setAdapter(reportsAdapter);
    }

    /**
     * Builds and shows the payment-link dialog, finds its views, and wires watchers and listeners
     * that keep the two notify checkboxes in step with the typed mobile and email. The create
     * button runs the network check, then isDataValid, then createPaymentLink.
     */
    private void createPaymentLinkDialog() {

        // Centered, cancelable dialog on a transparent background whose content comes from the
        // general payment-link layout.
        final DialogPlus dialog = DialogPlus.newDialog(QuickActionActivity.this)
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ViewHolder(R.layout.dialog_create_general_payment_link))
                .setCancelable(true)
                .setContentBackgroundResource(R.color.transparent)
                .setOnBackPressListener(new OnBackPressListener() {
                    // Back rebuilds the spinners and dismisses, and dismissing then runs the
                    // dismiss listener, which rebuilds them a second time.
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        initializeSpinners();
                        dialogPlus.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    // Runs however the dialog closes (cancel button, back, outside touch or the
                    // success path), so the spinners get fresh adapters each time.
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        initializeSpinners();
                    }
                })
                .create();

        // The dialog's views are looked up from its holder view after show, and every listener
        // below captures those final references.
        dialog.show();
        final View view = dialog.getHolderView();
        final AppCompatEditText amountEt = (AppCompatEditText) view.findViewById(R.id.amount_et);
        final AppCompatEditText paymentForEt = (AppCompatEditText) view.findViewById(R.id.payment_for_et);
        final AppCompatEditText nameEt = (AppCompatEditText) view.findViewById(R.id.name_et);
        final AppCompatEditText mobileEt = (AppCompatEditText) view.findViewById(R.id.mobile_et);
        final AppCompatEditText emailEt = (AppCompatEditText) view.findViewById(R.id.email_et);
        final AppCompatCheckBox smsCb = (AppCompatCheckBox) view.findViewById(R.id.sms_cb);
        final AppCompatCheckBox emailCb = (AppCompatCheckBox) view.findViewById(R.id.email_cb);

        // Starts hidden; isDataValid shows it when the notify choice is missing or does not match
        // the entered data.
        final AppCompatTextView notifyViaErrorTv = (AppCompatTextView) view.findViewById(R.id.notify_via_error_tv);
        notifyViaErrorTv.setVisibility(View.GONE);

        final AppCompatButton createLinkAppCompatButton = (AppCompatButton) view.findViewById(R.id.positive_btn);
        AppCompatButton cancelLinkAppCompatButton = (AppCompatButton) view.findViewById(R.id.negative_btn);

        // Result card for server replies and errors; hidden until showNetworkAlert fills and shows
        // it.
        final CardView networkErrorCV = (CardView) view.findViewById(R.id.network_error_cv);
        networkErrorCV.setVisibility(View.GONE);
        final AppCompatImageView errorIv = (AppCompatImageView) view.findViewById(R.id.error_iv);
        final AppCompatTextView errorMsgTv = (AppCompatTextView) view.findViewById(R.id.error_msg_tv);

        // States and colors pair by index, and the first matching state wins, so an unchecked box
        // gets the not-selected color and a checked box the selected color.
        int[][] states = new int[][] {
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };

        int[] colors = new int[] {
                getResources().getColor(R.color.radio_button_not_selected),
                getResources().getColor(R.color.radio_button_selected),
        };

        ColorStateList list = new ColorStateList(states, colors);

        smsCb.setSupportButtonTintList(list);
        emailCb.setSupportButtonTintList(list);

        // Ticks the email checkbox only while the field holds a valid address; clearing the field
        // or typing an invalid one unticks it.
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0) {
                    if (Validator.isValidEmail(EditTextUtils.getText(emailEt))) {
                        emailCb.setChecked(true);
                    } else {
                        emailCb.setChecked(false);
                    }
                } else {
                    emailCb.setChecked(false);
                }
            }
        });

        // Any non-empty mobile text ticks the SMS checkbox; no format check happens here.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0) {
                    smsCb.setChecked(true);
                } else {
                    smsCb.setChecked(false);
                }
            }
        });

        // Hides the notify-via error as soon as either box changes, including changes the text
        // watchers above make.
        smsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(notifyViaErrorTv.isShown()) {
                    notifyViaErrorTv.setVisibility(View.GONE);
                }
            }
        });

        emailCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(notifyViaErrorTv.isShown()) {
                    notifyViaErrorTv.setVisibility(View.GONE);
                }
            }
        });

        createLinkAppCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked before validation, so with no network the user gets an alert and no
                // field errors are set.
                if(!Util.isNetworkAvailable(QuickActionActivity.this)) {
                    AlertUtil.showAlert(QuickActionActivity.this, R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                    return;
                }

                // Builds the request only when isDataValid returns true, reading the field values
                // again here.
                if(isDataValid(amountEt, paymentForEt, nameEt, mobileEt, emailEt, smsCb, emailCb, notifyViaErrorTv)) {
                    PaymentPGModel paymentPGModel = new PaymentPGModel();
                    // Amount is parsed from the field text, e.g. "250.50" becomes 250.5.
                    paymentPGModel.setAmount(Double.parseDouble(EditTextUtils.getText(amountEt)));
                    paymentPGModel.setRefDesc(EditTextUtils.getText(paymentForEt));
                    paymentPGModel.setEmail(EditTextUtils.getText(emailEt));
                    // The typed number gets a "91" prefix, so "9876543210" is sent as
                    // "919876543210".
                    paymentPGModel.setMobile("91" + EditTextUtils.getText(mobileEt));
                    paymentPGModel.setFirstName(EditTextUtils.getText(nameEt));
                    // Customer and tenant name both come from the current business name, not from
                    // the name field.
                    paymentPGModel.setCustomerName(Application.getInstance().getBusinessName());
                    paymentPGModel.setTenantName(Application.getInstance().getBusinessName());

                    // 1 = SMS only, 2 = e-mail only, 3 = both
                    Integer notifyVal = 0;

                    // Starts at 0, and isDataValid requires at least one checked box, so a
                    // validated form always ends at 1, 2 or 3.
                    if(smsCb.isChecked() && !emailCb.isChecked()) {
                        notifyVal = 1;
                    } else if(!smsCb.isChecked() && emailCb.isChecked()) {
                        notifyVal = 2;
                    } else if(smsCb.isChecked() && emailCb.isChecked()) {
                        notifyVal = 3;
                    }

                    paymentPGModel.setNotifyVia(notifyVal);
                    // Passes the dialog's result-card views and the dialog itself so the response
                    // handler can report into them and close the dialog.
                    createPaymentLink(paymentPGModel, networkErrorCV, errorIv, errorMsgTv, dialog);
                }
            }
        });

        // Dismissal triggers the dismiss listener, which rebuilds the spinners.
        cancelLinkAppCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Keeps the amount field's error cleared on edits and rewrites a leading dot as "0.".
        amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any validation error as soon as the user edits the field.
                amountEt.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!EditTextUtils.isEmpty(amountEt)) {
                    String amount = editable.toString();
                    // For example ".5" becomes "0.5"; setText runs this watcher again, but the
                    // text then starts with "0", so the rewrite happens only once.
                    if(amount.startsWith(".")) {
                        // String.replace swaps every dot in the text, not just the leading one.
                        amount = amount.replace(".", "0.");
                        amountEt.setText(amount);
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start.
                        amountEt.setSelection(amount.length());
                    }

                    Double.parseDouble(amount);
                }
            }
        });

        // Only clears the description field's error on edit.
        paymentForEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                paymentForEt.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A second watcher on the mobile field, separate from the SMS-checkbox one above; both run
        // on each change, and this one clears the field's error.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mobileEt.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A second watcher on the email field, next to the checkbox one, that clears its error on
        // edit.
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                emailEt.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Adds the common request parameters to the model, posts it as JSON to the payment-link
     * endpoint, and reports the outcome in the dialog's result card. Errors raised while building
     * or sending the request are caught here and shown the same way as errors from the callback.
     */
    private void createPaymentLink(PaymentPGModel paymentPGModel, final CardView networkErrorCV, final AppCompatImageView errorIv, final AppCompatTextView errorMsgTv, final DialogPlus dialog) {
        RestCall restCall = new RestCall();
        // The listener must be set before post is called so that the callbacks have a target.
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure: the progress dialog is dismissed and the exception message is
                // shown with the server-error icon.
                dismissProgressDialog();
                e.printStackTrace();
                showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String responseBody, List<ErrorMessage> errorMessageList, String providerName) {
                // FAILED and EXCEPTION both show the description of the first entry in the error
                // list.
                if(result== RestCall.Result.FAILED || result== RestCall.Result.EXCEPTION){
                    dismissProgressDialog();

                    ErrorMessage errorMessage = errorMessageList.get(0);
                    showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, errorMessage.getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    return;
                }
                try {
                    LOG.d(TAG, responseBody + "");
                    // Any result other than FAILED or EXCEPTION is parsed as
                    // PaymentPGModelResponse; a parse error lands in the catch below.
                    PaymentPGModelResponse response = (PaymentPGModelResponse) JSONAdaptor.fromJSON(responseBody, PaymentPGModelResponse.class);

                    PaymentPGModel message = response.getMessage();

                    if (message != null) {
                        // Success means the returned model has a non-empty guid; a null message or
                        // empty guid shows a generic connection error instead.
                        if (message.getGuid() != null && message.getGuid().length() > 0) {
                            showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, getResources().getString(R.string.payment_link_created), DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                            // The success card is posted to the UI thread first, then this thread
                            // waits 500 ms before posting the dismiss, and an interrupt falls into
                            // the catch below.
                            Thread.sleep(500L);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissal goes through runOnUiThread, like showNetworkAlert,
                                    // so the callback can close the dialog whatever thread it runs
                                    // on.
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    } else {
                        showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                    }

                } catch (Exception e) {
                    // Any exception in parsing or handling is shown with the failed icon instead
                    // of the server-error icon.
                    dismissProgressDialog();
                    e.printStackTrace();
                    showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });

        try {
            // Common parameters are added to the model before it is serialized, so they are part
            // of the posted JSON.
            new UserManagementAction().addCommonRequestParameters(paymentPGModel);
            // Posts to the backend URL plus "/paymentPG/getPaymentLink", passing true and the
            // please-wait text for RestCall's progress handling.
            restCall.post(QuickActionActivity.this, true, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/paymentPG/getPaymentLink", JSONAdaptor.toJSON(paymentPGModel));
        } catch (IOException e) {
            // IOException and DorbevioException get the same handling: dismiss progress, log, and
            // show the message with the failed icon.
            dismissProgressDialog();
            e.printStackTrace();
            showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            showNetworkAlert(networkErrorCV, errorIv, errorMsgTv, e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Fills the dialog's result card on the UI thread, so any callback thread can call it.
     */
    private void showNetworkAlert(final CardView networkErrorCV, final AppCompatImageView errorIv, final AppCompatTextView errorMsgTv, final String errorMsg, final String dialogType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // The success code gets a green card and every other code a light red one.
                if(dialogType == DialogIconCodes.DIALOG_SUCCESS.getIconCode()) {
                    networkErrorCV.setCardBackgroundColor(ContextCompat.getColor(QuickActionActivity.this, R.color.md_green_200));
                } else {
                    networkErrorCV.setCardBackgroundColor(ContextCompat.getColor(QuickActionActivity.this, R.color.md_red_50));
                }

                // The icon comes from the same code through DialogIconCodes.getIconByCode.
                errorIv.setImageDrawable(getResources().getDrawable(DialogIconCodes.getIconByCode(dialogType)));
                errorMsgTv.setText(errorMsg);
                networkErrorCV.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks the payment-link form in a fixed order and sets an error on the first field that
     * fails. It returns true only when it reaches the final else branch.
     */
    private boolean isDataValid(AppCompatEditText amountEt, AppCompatEditText paymentForEt, AppCompatEditText nameEt, AppCompatEditText mobileEt, AppCompatEditText emailEt, AppCompatCheckBox smsCb, AppCompatCheckBox emailCb, AppCompatTextView notifyViaErrorTv) {

        // Stays false unless every check in the chain below passes.
        boolean isValid = false;

        // This empty-amount check stands on its own, apart from the else-if chain that follows.
        if(EditTextUtils.isEmpty(amountEt)) {
            amountEt.setError(getResources().getString(R.string.please_enter_amount));
        }

        // Amounts up to 0.99 are rejected: 0.99 fails and 1.00 passes. The empty check guards the
        // parse, so an empty field skips this branch and moves on to the description check.
        if(!EditTextUtils.isEmpty(amountEt) && Double.parseDouble(EditTextUtils.getText(amountEt)) <= 0.99){
            amountEt.setError(getResources().getString(R.string.amount_should_be_atleast));
        } else if(EditTextUtils.isEmpty(paymentForEt)){
            paymentForEt.setError(getResources().getString(R.string.please_enter_remarks));
        } else {
            // A result of null or Validator.valid passes; any other value picks a name error in
            // the else branch below.
            String validString = Validator.isPersonNameValid(EditTextUtils.getText(nameEt), getResources().getInteger(R.integer.NAME_MIN_LENGTH), getResources().getInteger(R.integer.NAME_MAX_LENGTH));

            if (validString == null || validString.equals(Validator.valid)) {
                // Mobile must be 4 to 12 characters, e.g. "98765" (5) passes the length checks,
                // "123" is too short and 13 digits are too long.
                if(EditTextUtils.isEmpty(mobileEt)) {
                    mobileEt.setError(getResources().getString(R.string.please_enter_mobile_number));
                } else if(!EditTextUtils.isEmpty(mobileEt) && EditTextUtils.getText(mobileEt).length() < 4) {
                    mobileEt.setError(getResources().getString(R.string.mobile_number_min_count));
                } else if(!EditTextUtils.isEmpty(mobileEt) && EditTextUtils.getText(mobileEt).length() > 12) {
                    mobileEt.setError(getResources().getString(R.string.mobile_number_max_count));
                } else if(!EditTextUtils.isEmpty(mobileEt) && !EditTextUtils.getText(mobileEt).matches("\\S+")) {
                    mobileEt.setError(getResources().getString(R.string.whitespace_not_allowed));
                } else if(!EditTextUtils.isEmpty(mobileEt) && !Patterns.PHONE.matcher(EditTextUtils.getText(mobileEt)).matches() || EditTextUtils.getText(mobileEt).contains(".")) {
                    mobileEt.setError(getResources().getString(R.string.invalid_mobile_number));
                } else if(emailCb.isChecked() && EditTextUtils.isEmpty(emailEt)){
                    emailEt.setError(getResources().getString(R.string.please_enter_email_id));
                } else if(!EditTextUtils.isEmpty(emailEt) && !Validator.isValidEmail(EditTextUtils.getText(emailEt))) {
                    emailEt.setError(getResources().getString(R.string.please_enter_valid_email_id));
                } else if(!smsCb.isChecked() && !emailCb.isChecked()) {
                    notifyViaErrorTv.setVisibility(View.VISIBLE);
                } else if(!emailCb.isChecked() && Validator.isValidEmail(EditTextUtils.getText(emailEt))) {
                    notifyViaErrorTv.setText(getString(R.string.please_check_email_option));
                    notifyViaErrorTv.setVisibility(View.VISIBLE);
                } else if(!smsCb.isChecked() && !EditTextUtils.isEmpty(mobileEt)) {
                    notifyViaErrorTv.setText(getString(R.string.please_check_sms_option));
                    notifyViaErrorTv.setVisibility(View.VISIBLE);
                } else  {
                    // Reached only after amount, description, name, mobile, email and the notify
                    // choice all pass.
                    isValid = true;
                }
            } else {
                // Maps the known name-validator codes to messages and appends the configured
                // length limit to the min and max messages.
                if (validString.equals(Validator.empty)) {
                    nameEt.setError(getResources().getString(R.string.please_enter_name));
                } else if (validString.equals(Validator.minError)) {
                    nameEt.setError(getResources().getString(R.string.name_should_be_of_minimum) + " " + getResources().getInteger(R.integer.NAME_MIN_LENGTH) + " characters.");
                } else if (validString.equals(Validator.maxError)) {
                    nameEt.setError(getResources().getString(R.string.name_max_count) + " " + getResources().getInteger(R.integer.NAME_MAX_LENGTH) + " characters.");
                } else if (validString.equals(Validator.invalid)) {
                    nameEt.setError(getResources().getString(R.string.invalid_name));
                } else {
                    // Any other code is shown after the word "Name".
                    nameEt.setError("Name " + validString);
                }
                // Focus moves to the name field only when the name check fails.
                nameEt.requestFocus();
            }
        }
        // When this is false, the click handler sends nothing and the dialog stays open with its
        // errors shown.
        return isValid;
    }

}
