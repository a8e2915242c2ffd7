/*
 * Builds a bottom-anchored DialogPlus sheet for filtering service requests by request number,
 * consumer name, status and service type, and hands the result to a
 * CommonSearchFilterSelectListener. show() builds the views once; it fills the status spinner from
 * a string-array resource and the type spinner from the activity's getProductServiceTypesList().
 * Two item-selected listeners record the chosen spinner texts in selectedStatus and
 * selectedSRType, which the submit handler later reads. On submit, status text is translated to a
 * ServiceRequestStageEnum code. When the dialog is opened with earlier criteria, that mapping runs
 * in reverse to restore spinner positions, and the cancel button becomes a clear button calling
 * clearFilter().
 */
package com.dorbevio.vendor.ui.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStageEnum;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestFilterDialog {
    
    private static final String TAG = ServiceRequestFilterDialog.class.getSimpleName();
    
    /**
     * The concrete activity type is needed because getProductServiceTypesList() supplies the
     * service-type spinner entries and the names matched when restoring a prior type filter.
     */
    private ServiceRequestReportsActivity mActivity;
    private AppCompatTextView submit_filter_tv;
    private AppCompatTextView cancel_filter_tv;
    private AppCompatTextView title_tv;
    
    private MaterialEditText service_request_id_edittext;
    private MaterialEditText consumer_name_edittext;
    
    private MaterialSpinner sr_status_spinner;
    private MaterialSpinner sr_type_spinner;
    
    /**
     * Holds the display text of the current status choice; it starts at select_status_lbl in
     * show(), and that placeholder text is treated as "no status filter" at submit.
     */
    private String selectedStatus;
    
    /**
     * Holds the display text of the current type choice and stays null until the type spinner
     * reports a selection; at submit, null, empty or the select_sr_type_hint text adds no
     * criterion.
     */
    private String selectedSRType;
    
    private String mDialogTitle;
    
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
    
    /**
     * Null until the first show(); the touch handlers dereference it directly, which holds because
     * they are only attached inside show() right before it is assigned.
     */
    DialogPlus dialog;
    
    /**
     * Prior criteria from the caller; entries named srn, consumerName, srStatus and
     * serviceTypeName are restored into the views, and other names are ignored.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    
    public ServiceRequestFilterDialog(ServiceRequestReportsActivity activity, CommonSearchFilterSelectListener listener, String dialogTitle,
            List<SearchCriteria> searchCriteriaList) {
        
        mActivity = activity;
        mCommonSearchFilterSelectListener = listener;
        mDialogTitle = dialogTitle;
        mSearchCriteriaList = searchCriteriaList;
        
    }
    
    /**
     * Builds everything on the first call only, so the spinner adapters, the pre-fill and the
     * cancel-button mode reflect the state at that moment; later calls just re-show the existing
     * sheet.
     */
    public void show() {
        if (dialog == null) {
            
            View view = LayoutInflater.from(mActivity).inflate(R.layout.service_request_filter_dialog, null);
            // Setting the placeholder before any spinner selection ensures submit skips the status
            // filter if the spinner never reports an item.
            selectedStatus = mActivity.getResources().getString(R.string.select_status_lbl);
            
            service_request_id_edittext = (MaterialEditText) view.findViewById(R.id.service_request_id_edittext);
            consumer_name_edittext = (MaterialEditText) view.findViewById(R.id.consumer_name_edittext);
            sr_status_spinner = (MaterialSpinner) view.findViewById(R.id.sr_status_spinner);
            sr_type_spinner = (MaterialSpinner) view.findViewById(R.id.sr_type_spinner);
            submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
            
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, mActivity.getResources()
                    .getStringArray(R.array.service_request_status));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            sr_status_spinner.setAdapter(dataAdapter);
            // The listeners are fields initialised with the object, so they already exist when
            // show() attaches them here.
            sr_status_spinner.setOnItemSelectedListener(srStatusItemSelectedListener);
            
            ArrayAdapter<String> srDataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,
                    mActivity.getProductServiceTypesList());
            srDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            sr_type_spinner.setAdapter(srDataAdapter);
            sr_type_spinner.setOnItemSelectedListener(srTypeItemSelectedListener);
            
            // Consumes every touch event and acts only on ACTION_UP, closing the sheet before
            // collecting criteria.
            submit_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        
                        dialog.dismiss();
                        
                        List<SearchCriteria> searchCriterias = new ArrayList<>();
                        
                        // Text fields are sent as raw strings under srn and consumerName, with no
                        // isdCode entry, unlike the engineer filter.
                        if (!EditTextUtils.isEmpty(service_request_id_edittext)) {
                            SearchCriteria criteria = new SearchCriteria();
                            criteria.setPropertyName("srn");
                            criteria.setPropertyValue(EditTextUtils.getText(service_request_id_edittext));
                            searchCriterias.add(criteria);
                        }
                        
                        if (!EditTextUtils.isEmpty(consumer_name_edittext)) {
                            SearchCriteria criteria = new SearchCriteria();
                            criteria.setPropertyName("consumerName");
                            criteria.setPropertyValue(EditTextUtils.getText(consumer_name_edittext));
                            searchCriterias.add(criteria);
                            
                        }
                        
                        // The placeholder is compared case-insensitively against the resource
                        // string, so the status criterion is added only after a real choice.
                        if (selectedStatus != null
                                && selectedStatus.length() > 0
                                && !selectedStatus.equalsIgnoreCase(mActivity.getResources().getString(R.string.select_status_lbl))) {
                            SearchCriteria criteria = new SearchCriteria();
                            criteria.setPropertyName("srStatus");
                            
                            // Translates display text to a numeric code sent as a String; for
                            // example, a choice equal to RESOLVED.getText() becomes "" +
                            // RESOLVED.getCode(). Text matching none of the five enum texts adds
                            // nothing, even though the criterion object was created.
                            if (selectedStatus.equalsIgnoreCase(ServiceRequestStageEnum.NEW.getText())) {
                                criteria.setPropertyValue("" + ServiceRequestStageEnum.NEW.getCode());
                                searchCriterias.add(criteria);
                            } else if (selectedStatus.equalsIgnoreCase(ServiceRequestStageEnum.UNDERPROGRESS.getText())) {
                                criteria.setPropertyValue("" + ServiceRequestStageEnum.UNDERPROGRESS.getCode());
                                searchCriterias.add(criteria);
                            } else if (selectedStatus.equalsIgnoreCase(ServiceRequestStageEnum.RESOLVED.getText())) {
                                criteria.setPropertyValue("" + ServiceRequestStageEnum.RESOLVED.getCode());
                                searchCriterias.add(criteria);
                            } else if (selectedStatus.equalsIgnoreCase(ServiceRequestStageEnum.CLOSED.getText())) {
                                criteria.setPropertyValue("" + ServiceRequestStageEnum.CLOSED.getCode());
                                searchCriterias.add(criteria);
                            } else if (selectedStatus.equalsIgnoreCase(ServiceRequestStageEnum.REOPEN.getText())) {
                                criteria.setPropertyValue("" + ServiceRequestStageEnum.REOPEN.getCode());
                                searchCriterias.add(criteria);
                            }
                        }
                        // The type filter sends the chosen display name itself under
                        // serviceTypeName, not an index or code.
                        if (selectedSRType != null && selectedSRType.length() > 0
                                && !selectedSRType.equalsIgnoreCase(mActivity.getResources().getString(R.string.select_sr_type_hint))) {
                            SearchCriteria criteria = new SearchCriteria();
                            criteria.setPropertyName("serviceTypeName");
                            criteria.setPropertyValue(selectedSRType);
                            searchCriterias.add(criteria);
                        }
                        
                        // Called whenever submit is released, with an empty list if nothing was
                        // chosen or typed.
                        mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriterias);
                        
                    }
                    return true;
                }
            });
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
            // An empty or null title keeps the layout's own title text.
            if (mDialogTitle != null && mDialogTitle.length() > 0) {
                title_tv.setText(mDialogTitle);
            }
            
            cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);
            
            // With earlier criteria present, the fields and spinners are restored and the cancel
            // button turns into clear; otherwise it only dismisses.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                
                for (SearchCriteria searchCriteria : mSearchCriteriaList) {
                    if (searchCriteria != null) {
                        if (searchCriteria.getPropertyName().equalsIgnoreCase("srn")) {
                            service_request_id_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("consumerName")) {
                            consumer_name_edittext.setText((String) searchCriteria.getPropertyValue());
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("srStatus")) {
                            
                            // The stored value must be a numeric String; a non-numeric value makes
                            // Integer.parseInt throw NumberFormatException, and a non-String value
                            // fails the cast.
                            if (searchCriteria.getPropertyValue() != null && ((String) searchCriteria.getPropertyValue()).length() > 0) {
                                Integer srStatus = Integer.parseInt((String) searchCriteria.getPropertyValue());
                                // Reverses the submit mapping by comparing int values, setting the
                                // spinner to position 1 for NEW through 5 for REOPEN, and position
                                // 0 is left for the placeholder label; a code outside these five
                                // leaves the spinner unchanged.
                                if (srStatus.intValue() == ServiceRequestStageEnum.NEW.getCode().intValue()) {
                                    sr_status_spinner.setSelection(1);
                                } else if (srStatus.intValue() == ServiceRequestStageEnum.UNDERPROGRESS.getCode().intValue()) {
                                    sr_status_spinner.setSelection(2);
                                } else if (srStatus.intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue()) {
                                    sr_status_spinner.setSelection(3);
                                } else if (srStatus.intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue()) {
                                    sr_status_spinner.setSelection(4);
                                } else if (srStatus.intValue() == ServiceRequestStageEnum.REOPEN.getCode().intValue()) {
                                    sr_status_spinner.setSelection(5);
                                }
                            }
                            
                        } else if (searchCriteria.getPropertyName().equalsIgnoreCase("serviceTypeName")) {
                            if (searchCriteria.getPropertyValue() != null && ((String) searchCriteria.getPropertyValue()).length() > 0) {
                                String propertyValue = (String) searchCriteria.getPropertyValue();
                                // Searches the activity's type names case-insensitively and stops
                                // at the first match; a name not found leaves the type spinner at
                                // its current position.
                                if (mActivity.getProductServiceTypesList() != null && mActivity.getProductServiceTypesList().length > 0) {
                                    
                                    for (int i = 0; i < mActivity.getProductServiceTypesList().length; i++) {
                                        if (propertyValue.equalsIgnoreCase(mActivity.getProductServiceTypesList()[i])) {
                                            // Selects the position one past the matching array
                                            // index i, so a match at index 0 selects position 1.
                                            sr_type_spinner.setSelection(i + 1);
                                            break;
                                        }
                                    }
                                    
                                }
                            }
                            
                        }
                    }
                }
                
                cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            
                            dialog.dismiss();
                            // Closes the sheet, then asks the listener to drop all filters; the
                            // restored field and spinner values stay in the views.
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
            
            // Handles cancel by back press or outside tap, which setCancelable(true) enables; the
            // parameter shadows the field but is the same dialog.
            OnCancelListener mCancelClickListener = new OnCancelListener() {
                
                @Override
                public void onCancel(com.orhanobut.dialogplus.DialogPlus dialog) {
                    dialog.dismiss();
                    
                }
            };
            
            // The sheet is anchored to the bottom, not expanded and given a transparent
            // background, so the inflated layout provides its own visible surface.
            dialog = DialogPlus.newDialog(mActivity).setContentHolder(new ViewHolder(view)).setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(mCancelClickListener).setContentBackgroundResource(android.R.color.transparent).setCancelable(true)
                    .setExpanded(false).create();
            
            dialog.show();
        } else {
            dialog.show();
        }
    }
    
    /**
     * Stores the item's text rather than its position, because submit matches status by text
     * against the placeholder and enum texts.
     */
    AdapterView.OnItemSelectedListener srStatusItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            selectedStatus = parent.getItemAtPosition(pos).toString();
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Records the chosen type name; position 0 of this adapter is the first entry of
     * getProductServiceTypesList(), with no placeholder item of its own.
     */
    AdapterView.OnItemSelectedListener srTypeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            selectedSRType = parent.getItemAtPosition(pos).toString();
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Returns false before the first show(), because the dialog does not exist yet.
     */
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }
    
    /**
     * A no-op until show() has created the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
}
