/*
 * Builds and shows a bottom DialogPlus filter form, turns its filled fields into a list of
 * SearchCriteria name/value pairs, and hands that list to a CommonSearchFilterSelectListener. show
 * inflates and wires the view and creates the dialog only on its first call, prefilling the fields
 * from the criteria list given to the constructor; later calls show the same dialog again. The
 * status spinner's choice is tracked in selectedStatus by an item listener and read back on
 * submit. The created-date field opens the activity's date picker, and a text watcher swaps its
 * right icon between calendar and clear, which the field's touch handler relies on to choose
 * between picking and clearing. When earlier criteria exist, the cancel button becomes a clear
 * action that calls clearFilter.
 */
package com.dorbevio.vendor.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.util.DateUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DKManagementFilterDialog {
    private static final String TAG = DKManagementFilterDialog.class.getSimpleName();

    /**
     * Null until the first show. isShowing and dismiss check for that, and show uses it to decide
     * between building and reshowing.
     */
    DialogPlus dialog;

    private MaterialEditText dk_code_edittext;
    private MaterialEditText product_manufacturer_edittext;
    private MaterialEditText model_number_edittext;
    private MaterialEditText consumer_name_edittext;
    private MaterialEditText consumer_mobile_number_et;
    private MaterialEditText created_date_edittext;

    private MaterialSpinner dk_status_spinner;
    private AppCompatTextView submit_filter_tv;
    private AppCompatTextView title_tv;
    private AppCompatTextView cancel_filter_tv;

    private BaseFragmentActivity mActivity;
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
    private String mDialogTitle;
    /**
     * Criteria from an earlier filter. They are only read here: to prefill the fields and to
     * choose between plain cancel and clear behaviour.
     */
    private List<SearchCriteria> mSearchCriteriaList;

    /**
     * Text of the chosen spinner item. It starts as the placeholder label, which submit treats as
     * no status filter.
     */
    private String selectedStatus;

    AdapterView.OnItemSelectedListener dkStatusItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the item's toString. Submit later compares this text case-insensitively with
            // the Status texts.
            selectedStatus = parent.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Only stores its arguments; no views are touched until show.
     */
    public DKManagementFilterDialog(BaseFragmentActivity activity,
                                    CommonSearchFilterSelectListener listener,
                                    String dialogTitle,
                                    List<SearchCriteria> searchCriteriaList) {
        mActivity = activity;
        mCommonSearchFilterSelectListener = listener;
        mDialogTitle = dialogTitle;
        mSearchCriteriaList = searchCriteriaList;
    }

    public void show() {
        // The first call builds everything. Later calls reshow the same dialog, whose views still
        // hold the values entered before.
        if (dialog == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dk_management_filter_dialog, null);

            // The placeholder label stands for "no status chosen" until the user picks an item.
            selectedStatus = mActivity.getResources().getString(R.string.select_status_lbl);

            dk_code_edittext = (MaterialEditText) view.findViewById(R.id.dk_code_edittext);
            product_manufacturer_edittext = (MaterialEditText) view.findViewById(R.id.product_manufacturer_edittext);
            model_number_edittext = (MaterialEditText) view.findViewById(R.id.model_number_edittext);
            consumer_name_edittext = (MaterialEditText) view.findViewById(R.id.consumer_name_edittext);
            consumer_mobile_number_et = (MaterialEditText) view.findViewById(R.id.consumer_mobile_number_et);
            created_date_edittext = (MaterialEditText) view.findViewById(R.id.created_date_edittext);

            dk_status_spinner = (MaterialSpinner) view.findViewById(R.id.dk_status_spinner);

            // Prefill maps ACTIVE, INACTIVE and GENERATED to spinner positions 1, 2 and 3, so
            // those mappings depend on the order of this array.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item,
                    mActivity.getResources().getStringArray(R.array.status));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dk_status_spinner.setAdapter(adapter);
            dk_status_spinner.setOnItemSelectedListener(dkStatusItemSelectedListener);

            submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
            submit_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on ACTION_UP and returns true for every event, so the view's own
                    // touch handling never runs.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mActivity.hideSoftKeyPad();

                        // Dismissal comes first, but the field views keep their text, so the
                        // criteria below are still read from them.
                        dialog.dismiss();
                        // A new list on each submit. Only non-empty fields add entries, and an
                        // empty form yields an empty list that is still passed on.
                        List<SearchCriteria> searchCriteriaList = new ArrayList<>();

                        if (!EditTextUtils.isEmpty(dk_code_edittext)) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("digitalKitCode");
                            searchCriteria.setPropertyValue(EditTextUtils.getText(dk_code_edittext));
                            searchCriteriaList.add(searchCriteria);
                        }

                        if (!EditTextUtils.isEmpty(product_manufacturer_edittext)) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("manufacturerName");
                            searchCriteria.setPropertyValue(EditTextUtils.getText(product_manufacturer_edittext));
                            searchCriteriaList.add(searchCriteria);
                        }

                        if (!EditTextUtils.isEmpty(model_number_edittext)) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("productModelNumber");
                            searchCriteria.setPropertyValue(EditTextUtils.getText(model_number_edittext));
                            searchCriteriaList.add(searchCriteria);
                        }

                        if (!EditTextUtils.isEmpty(consumer_name_edittext)) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("consumerName");
                            searchCriteria.setPropertyValue(EditTextUtils.getText(consumer_name_edittext));
                            searchCriteriaList.add(searchCriteria);
                        }

                        // When the number fails validation, an error is set on the field and
                        // neither the isdCode nor the number is added. The other criteria are
                        // still sent.
                        if (!EditTextUtils.isEmpty(consumer_mobile_number_et)) {
                            if(!isMobileValid()){
                                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                            } else {
                                SearchCriteria searchCriteria = new SearchCriteria();
                                // The ISD code from the Application instance goes in as its own
                                // pair just before the number.
                                searchCriteria.setPropertyName("isdCode");
                                searchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
                                searchCriteriaList.add(searchCriteria);

                                searchCriteria = new SearchCriteria();
                                searchCriteria.setPropertyName("consumerMobileNumber");
                                searchCriteria.setPropertyValue(EditTextUtils.getText(consumer_mobile_number_et));
                                searchCriteriaList.add(searchCriteria);
                            }
                        }

                        // The text is parsed with the dd-MM-yyyy pattern and stored as epoch
                        // milliseconds in a Long. Prefill casts this value back to Long, so the
                        // type has to stay Long.
                        if (!EditTextUtils.isEmpty(created_date_edittext)) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("createdDate");
                            searchCriteria.setPropertyValue(
                                    Long.parseLong(""+DateUtil.convertDateStrToDate(EditTextUtils.getText(created_date_edittext), "dd-MM-yyyy").getTime()));
                            searchCriteriaList.add(searchCriteria);
                        }

                        // A status criterion is added only when the text is non-empty and not the
                        // placeholder. Its value is the status code as a String, which prefill
                        // parses with Integer.parseInt. Text that matches none of the three
                        // statuses adds nothing.
                        if (selectedStatus != null && selectedStatus.length() > 0
                                && !selectedStatus.equalsIgnoreCase(mActivity.getResources().getString(R.string.select_status_lbl))) {
                            SearchCriteria searchCriteria = new SearchCriteria();
                            searchCriteria.setPropertyName("dkStatus");

                            if(selectedStatus.equalsIgnoreCase(Status.ACTIVE.getText()))
                            {
                                searchCriteria.setPropertyValue(""+Status.ACTIVE.getCode());
                                searchCriteriaList.add(searchCriteria);
                            }
                            else if(selectedStatus.equalsIgnoreCase(Status.INACTIVE.getText()))
                            {
                                searchCriteria.setPropertyValue(""+Status.INACTIVE.getCode());
                                searchCriteriaList.add(searchCriteria);
                            }
                            else if(selectedStatus.equalsIgnoreCase(Status.GENERATED.getText()))
                            {
                                searchCriteria.setPropertyValue(""+Status.GENERATED.getCode());
                                searchCriteriaList.add(searchCriteria);
                            }
                        }

                        // Called on every submit, even when no criteria were collected.
                        mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriteriaList);
                    }
                    return true;
                }
            });

            created_date_edittext.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mActivity.hideSoftKeyPad();
                        // Index 2 of getCompoundDrawables is the right drawable (left, top, right,
                        // bottom). A tap counts as on the icon when its X in the field is within the
                        // icon width of the right edge: width 600 and icon 48 mean X of at least 552.
                        final int DRAWABLE_RIGHT = 2;
                        if(event.getX() >= (created_date_edittext.getWidth() - created_date_edittext.
                                getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))  {
                            // Tap on the right drawable: open the picker when empty, otherwise clear the date
                            if(EditTextUtils.isEmpty(created_date_edittext)) {
                                // Points the activity's date result at this field, then opens
                                // dialog 1111 through the activity.
                                mActivity.setDateResultTo(created_date_edittext, null, false);
                                mActivity.showDialog(1111);
                            } else {
                                // Clearing the text fires the watcher below, which puts the
                                // calendar icon back.
                                created_date_edittext.setText("");
                            }
                        } else {
                            // A tap anywhere outside the icon always opens the picker, even when a
                            // date is already set.
                            mActivity.setDateResultTo(created_date_edittext, null, false);
                            mActivity.showDialog(1111);
                        }

                    }

                    // Returning true keeps the EditText's own touch handling from running.
                    return true;
                }
            });

            // Keeps the right icon in step with the text: calendar when empty, clear when filled.
            // The touch handler reads that right drawable's width to find the icon area.
            created_date_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(EditTextUtils.isEmpty(created_date_edittext)) {
                        created_date_edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
                    } else {
                        created_date_edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
                    }
                }
            });
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
            // When the title is null or empty, the layout's own title text stays.
            if (mDialogTitle != null && mDialogTitle.length() > 0) {
                title_tv.setText(mDialogTitle);
            }

            cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);

            // Each non-null criterion is matched by name, ignoring case. The value casts assume a
            // String for text fields, a Long for createdDate, and a String holding an integer for
            // dkStatus. Names such as isdCode match no branch and are skipped.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                for (SearchCriteria searchCriteria : mSearchCriteriaList) {
                    if (searchCriteria != null) {

                        if (searchCriteria.getPropertyName().equalsIgnoreCase("digitalKitCode")) {
                            dk_code_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("manufacturerName")) {
                            product_manufacturer_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("productModelNumber")) {
                            model_number_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("consumerName")) {
                            consumer_name_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("createdDate")) {
                            Long createdTimeInMillis = (Long) searchCriteria.getPropertyValue();
                            // Setting the text fires the watcher, which switches the icon to
                            // clear, so a tap on it clears the restored date.
                            created_date_edittext.setText(DateUtil.convertTimeInMillisToDateStr(createdTimeInMillis, "dd-MM-yyyy"));
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("dkStatus")) {
                            if (searchCriteria.getPropertyValue() != null && ((String) searchCriteria.getPropertyValue()).length() > 0) {
                                // A stored code of ACTIVE selects position 1, INACTIVE position 2,
                                // and GENERATED position 3. Any other code leaves the spinner on
                                // its current item.
                                Integer status = Integer.parseInt((String) searchCriteria.getPropertyValue());
                                if(status == Status.ACTIVE.getCode().intValue()) {
                                    dk_status_spinner.setSelection(1);
                                } else if(status == Status.INACTIVE.getCode().intValue()) {
                                    dk_status_spinner.setSelection(2);
                                } else if(status == Status.GENERATED.getCode().intValue()) {
                                    dk_status_spinner.setSelection(3);
                                }
                            }
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("consumerMobileNumber")) {
                            if (searchCriteria.getPropertyValue() != null && ((String) searchCriteria.getPropertyValue()).length() > 0) {
                                consumer_mobile_number_et.setText(""+searchCriteria.getPropertyValue());
                            }
                        }
                    }
                }

                // With an active filter, the cancel button is relabelled and clears the filter
                // through the listener instead of submitting.
                cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dialog.dismiss();
                            mCommonSearchFilterSelectListener.clearFilter();
                        }
                        return true;
                    }
                });
            } else {
                // Without earlier criteria, cancel only dismisses, and the entered values stay in
                // the views for the next show.
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
            }

            OnCancelListener onCancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogPlus dialogPlus) {
                    // Because the dialog is built with setCancelable(true), back or outside taps
                    // land here and dismiss it.
                    dialogPlus.dismiss();
                }
            };
            // Anchored at the bottom with a transparent background and not expanded. It is created
            // once and reused by later show calls.
            dialog = DialogPlus.newDialog(mActivity)
                    .setContentHolder(new ViewHolder(view))
                    .setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(onCancelListener)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setCancelable(true)
                    .setExpanded(false)
                    .create();

            dialog.show();
        } else {
            dialog.show();
        }
    }

    public boolean isShowing() {
        // False before the first show.
        return dialog != null && dialog.isShowing();
    }

    /**
     * An empty field passes. Otherwise the first failing check sets its error and returns false:
     * digits only with no '@' or '.', then at least MIN_MOBILE_NO_LENGTH characters, then at most
     * MOBILE_NO_LENGTH. A 7-digit entry fails the minimum check whenever that minimum is 8 or
     * more.
     */
    private boolean isMobileValid() {
        if (EditTextUtils.getText(consumer_mobile_number_et).length() > 0) {
            if(!EditTextUtils.isNumeric(EditTextUtils.getText(consumer_mobile_number_et))
                    || EditTextUtils.getText(consumer_mobile_number_et).contains("@")
                    || EditTextUtils.getText(consumer_mobile_number_et).contains(".")) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.invalid_mobile_number));
                return false;
            } else if(EditTextUtils.getText(consumer_mobile_number_et).length() < mActivity.getResources().getInteger(R.integer.MIN_MOBILE_NO_LENGTH)) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_min_count));
                return false;
            } else if(EditTextUtils.getText(consumer_mobile_number_et).length() > mActivity.getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_max_count));
                return false;
            }
        }
        return true;
    }

    private void setConsumerMobileError(String message)
    {
        // Falls back to the generic wrong-number text when the message is null or empty.
        String error = mActivity.getResources().getString(R.string.wrong_mobile_num);
        if(message != null && message.length() > 0)
        {
            error = message;
        }
        consumer_mobile_number_et.setError(error);
    }


    public void dismiss() {
        // Does nothing before the first show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
