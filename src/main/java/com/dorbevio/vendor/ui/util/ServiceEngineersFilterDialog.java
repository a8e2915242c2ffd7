/*
 * Builds and shows a bottom-anchored DialogPlus sheet where the user filters service engineers by
 * consumer name, mobile number or email, and reports the result to a
 * CommonSearchFilterSelectListener. The constructor only stores its inputs; show() inflates the
 * view and wires the listeners on the first call only, and pre-fills the fields from any criteria
 * passed in. On submit, each non-empty field becomes a pair of SearchCriteria entries, an isdCode
 * taken from Application plus the field itself. The list then goes to
 * onCommonDkManagementSearchFilter. The cancel button either only closes the sheet or, when
 * earlier criteria exist, becomes a clear button that calls clearFilter().
 */
package com.dorbevio.vendor.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views and the dialog across show() calls, so one instance should be kept per screen
 * and shown repeatedly rather than rebuilt.
 */
public class ServiceEngineersFilterDialog {
    
    private static final String TAG = ServiceEngineersFilterDialog.class.getSimpleName();
    
    /**
     * Used as the inflation context and the resource source, and for hiding the soft keyboard
     * before submitting.
     */
    private BaseFragmentActivity mActivity;
    private AppCompatTextView submit_filter_tv;
    private AppCompatTextView cancel_filter_tv;
    private AppCompatTextView title_tv;
    
    private MaterialEditText consumerNameEt;
    private MaterialEditText consumerMobileEt;
    private MaterialEditText consumerEmailEt;
    
    private String mDialogTitle;
    
    /**
     * Receives either the new criteria list on submit or clearFilter() from the clear button; it
     * is never null-checked, so callers must pass one.
     */
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
    
    /**
     * Stays null until the first show(); isShowing() and dismiss() check for that, but the touch
     * handlers assume it has already been built.
     */
    DialogPlus dialog;
    
    /**
     * Criteria already applied by the caller; only firstName, mobile and email entries are read
     * back into the fields, and any other property names are ignored.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    
    public ServiceEngineersFilterDialog(BaseFragmentActivity activity, CommonSearchFilterSelectListener listener, String dialogTitle,
            List<SearchCriteria> searchCriteriaList) {
        
        mActivity = activity;
        mCommonSearchFilterSelectListener = listener;
        mDialogTitle = dialogTitle;
        mSearchCriteriaList = searchCriteriaList;
        
    }
    
    /**
     * Builds the sheet lazily, so the pre-fill from the criteria list and the choice of cancel
     * behaviour happen once, on the first call; later calls re-show the same views with whatever
     * text the user left in them.
     */
    public void show() {
        if (dialog == null) {
            
            View view = LayoutInflater.from(mActivity).inflate(R.layout.service_engineer_filter_dialog, null);
            
            consumerNameEt = (MaterialEditText) view.findViewById(R.id.consumer_name_et);
            consumerMobileEt = (MaterialEditText) view.findViewById(R.id.consumer_mobile_number_et);
            consumerEmailEt = (MaterialEditText) view.findViewById(R.id.consumer_email_et);
            
            submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
            // Each touch listener returns true, so it consumes the whole gesture and acts only
            // when the finger lifts, never on down or move events.
            submit_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        
                        // The keyboard is hidden and the sheet is closed before the criteria are
                        // built, so the field values are still read from the now-hidden views.
                        mActivity.hideSoftKeyPad();
                        dialog.dismiss();
                        List<SearchCriteria> searchCriterias = new ArrayList<>();
                        // Each filled field adds its own isdCode entry, so filling name and email
                        // yields four criteria with isdCode present twice, in field order:
                        // isdCode, firstName, isdCode, email.
                        if (!EditTextUtils.isEmpty(consumerNameEt)) {
                            
                            SearchCriteria criteria = new SearchCriteria();
                            criteria.setPropertyName("isdCode");
                            criteria.setPropertyValue(Application.getInstance().getIsdCode());
                            searchCriterias.add(criteria);
                            
                            criteria = new SearchCriteria();
                            criteria.setPropertyName("firstName");
                            criteria.setPropertyValue(EditTextUtils.getText(consumerNameEt));
                            searchCriterias.add(criteria);
                        }
                        if (!EditTextUtils.isEmpty(consumerMobileEt)) {
                            
                            // When isMobileValid() fails, it has already set the error text on the
                            // field; the mobile criteria are left out and building continues with
                            // the email field.
                            if (!isMobileValid()) {
                                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
                            } else {
                                SearchCriteria criteria = new SearchCriteria();
                                criteria.setPropertyName("isdCode");
                                criteria.setPropertyValue(Application.getInstance().getIsdCode());
                                searchCriterias.add(criteria);
                                
                                criteria = new SearchCriteria();
                                criteria.setPropertyName("mobile");
                                criteria.setPropertyValue(EditTextUtils.getText(consumerMobileEt));
                                searchCriterias.add(criteria);
                            }
                        }
                        if (!EditTextUtils.isEmpty(consumerEmailEt)) {
                            
                            // An invalid email such as "a@b" is left out; the empty string passed
                            // below makes setConsumerEmailError fall back to the
                            // please_enter_valid_email_id message.
                            if (!Validator.isValidEmail(EditTextUtils.getText(consumerEmailEt))) {
                                setConsumerEmailError("");
                            } else {
                                SearchCriteria criteria = new SearchCriteria();
                                criteria.setPropertyName("isdCode");
                                criteria.setPropertyValue(Application.getInstance().getIsdCode());
                                searchCriterias.add(criteria);
                                
                                criteria = new SearchCriteria();
                                criteria.setPropertyName("email");
                                criteria.setPropertyValue(EditTextUtils.getText(consumerEmailEt));
                                searchCriterias.add(criteria);
                            }
                        }
                        // The listener is called even when every field is empty or invalid, in
                        // which case it receives an empty list.
                        mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriterias);
                        
                    }
                    return true;
                }
            });
            
            // Both watchers clear an error as soon as the text changes, so a message from a failed
            // check disappears once the user starts correcting the value.
            consumerMobileEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {
                    if (consumerMobileEt.getError() != null && consumerMobileEt.getError().toString().length() > 0) {
                        consumerMobileEt.setError(null);
                    }
                    
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            consumerEmailEt.addTextChangedListener(new TextWatcher() {
                
                public void afterTextChanged(Editable s) {
                    
                    if (consumerEmailEt.getError() != null && consumerEmailEt.getError().toString().length() > 0) {
                        consumerEmailEt.setError(null);
                    }
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
            // A null or empty title leaves whatever text the layout defines.
            if (mDialogTitle != null && mDialogTitle.length() > 0) {
                title_tv.setText(mDialogTitle);
            }
            
            cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);
            
            // A non-empty prior criteria list switches the cancel button into a clear button; with
            // null or an empty list it only closes the sheet.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                
                for (SearchCriteria searchCriteria : mSearchCriteriaList) {
                    if (searchCriteria != null) {
                        if (searchCriteria.getPropertyName().equalsIgnoreCase("firstName")) {
                            // The value is cast to String, so a criterion with a non-String value
                            // here throws ClassCastException while the sheet is being built.
                            consumerNameEt.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("mobile")) {
                            consumerMobileEt.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("email")) {
                            consumerEmailEt.setText((String) searchCriteria.getPropertyValue());
                        }
                    }
                }
                
                cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            
                            dialog.dismiss();
                            // Dismissing comes first, then the listener is told to drop all
                            // filters; the field text is not reset here.
                            mCommonSearchFilterSelectListener.clearFilter();
                            
                        }
                        return true;
                    }
                });
            } else {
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
            
            // Runs when the sheet is cancelled by back press or an outside tap, which
            // setCancelable(true) allows; the parameter shadows the field but refers to the same
            // dialog.
            OnCancelListener mCancelClickListener = new OnCancelListener() {
                
                @Override
                public void onCancel(com.orhanobut.dialogplus.DialogPlus dialog) {
                    dialog.dismiss();
                    
                }
            };
            
            // The content is not expanded, sits at the bottom of the screen and has a transparent
            // background, so the inflated layout supplies its own visible backdrop.
            dialog = DialogPlus.newDialog(mActivity).setContentHolder(new ViewHolder(view)).setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(mCancelClickListener).setContentBackgroundResource(android.R.color.transparent).setCancelable(true)
                    .setExpanded(false).create();
            
            dialog.show();
        } else {
            dialog.show();
        }
    }
    
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }
    
    /**
     * Returns true for empty text, so callers check emptiness first; otherwise the text must pass
     * three checks in order, and the first failure sets its own message and returns false.
     */
    private boolean isMobileValid() {
        if (EditTextUtils.getText(consumerMobileEt).length() > 0) {
            // Rejects text that is not numeric or that contains '@' or '.', so "98.76" or "a@b"
            // both get invalid_mobile_number.
            if (!EditTextUtils.isNumeric(EditTextUtils.getText(consumerMobileEt)) || EditTextUtils.getText(consumerMobileEt).contains("@")
                    || EditTextUtils.getText(consumerMobileEt).contains(".")) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.invalid_mobile_number));
                return false;
            }
            
            else if (EditTextUtils.getText(consumerMobileEt).length() < mActivity.getResources().getInteger(R.integer.MIN_MOBILE_NO_LENGTH)) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_min_count));
                return false;
            } else if (EditTextUtils.getText(consumerMobileEt).length() > mActivity.getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
                setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_max_count));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * A null or empty argument falls back to the generic wrong_mobile_num string; any other text
     * is shown as given.
     */
    private void setConsumerMobileError(String errorString) {
        String setString = mActivity.getResources().getString(R.string.wrong_mobile_num);
        if (errorString != null && errorString.length() > 0) {
            setString = errorString;
        }
        consumerMobileEt.setError(setString);
    }
    
    /**
     * Follows the same fallback rule as the mobile helper; the submit path always passes "", so it
     * always shows please_enter_valid_email_id.
     */
    private void setConsumerEmailError(String errorString) {
        String setString = mActivity.getResources().getString(R.string.please_enter_valid_email_id);
        if (errorString != null && errorString.length() > 0) {
            setString = errorString;
        }
        consumerEmailEt.setError(setString);
    }
    
    /**
     * Safe to call before show(), since the null check makes it a no-op until the sheet exists.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
}
