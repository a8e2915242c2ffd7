/*
 * Builds and shows a bottom-sheet filter for campaigns with a code field, a title field and a
 * status spinner, and returns the chosen filters to a CommonSearchFilterSelectListener as
 * SearchCriteria entries. The view is inflated and wired only on the first show(); later calls
 * re-show the same DialogPlus, so typed text and the spinner choice stay as they were. Criteria
 * passed to the constructor pre-fill the fields and turn the cancel button into a clear action. On
 * submit a new list is built under the names "campaignCode", "campaignTitle" and "campaignStatus",
 * with the status sent as its enum code in string form.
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
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CampaignFilterDialog {
    private static final String TAG = CampaignFilterDialog.class.getSimpleName();
    private BaseFragmentActivity mActivity;
    private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
    private String mDialogTitle;
    /**
     * Stays null until the first show(); once set, later show() calls skip building the view.
     */
    DialogPlus dialog;
    private AppCompatTextView submit_filter_tv, title_tv, cancel_filter_tv;
    private MaterialEditText campaign_id_edittext, campaign_name_edittext;
    private MaterialSpinner campaign_status_spinner;
    /**
     * selectedStatus holds the spinner's current text label, or the placeholder label set on first
     * build; submit compares against that placeholder to decide whether a status filter is wanted.
     */
    private String selectedStatus, selectedCampaignStatus;
    /**
     * Criteria from an earlier filter, read only while the view is first built; may be null or
     * empty.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    /**
     * Only stores references; nothing is inflated until show() is called.
     */
    public CampaignFilterDialog(BaseFragmentActivity activity, CommonSearchFilterSelectListener searchListener, String dialogTitle, List<SearchCriteria> searchCriteriaList) {
        this.mActivity = activity;
        this.mCommonSearchFilterSelectListener = searchListener;
        this.mDialogTitle = dialogTitle;
        this.mSearchCriteriaList = searchCriteriaList;
    }

    /**
     * Builds the view once, pre-fills it from mSearchCriteriaList and shows it; every later call
     * just re-shows the existing dialog.
     */
    public void show() {
        if (dialog == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.campaign_search_filter_dialog, null);
            // The placeholder label acts as the "no status chosen" value until the spinner
            // listener overwrites it.
            selectedStatus = mActivity.getResources().getString(R.string.select_status_lbl);
            campaign_id_edittext = view.findViewById(R.id.campaign_id_edittext);
            campaign_name_edittext = view.findViewById(R.id.campaign_name_edittext);
            campaign_status_spinner = view.findViewById(R.id.campaign_status_spinner);
            // The pre-fill code below selects index 1 for active and index 2 for inactive, so the
            // general_status array must list those labels at exactly those positions.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity,
                    android.R.layout.simple_spinner_item, mActivity.getResources().getStringArray(R.array.general_status));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            campaign_status_spinner.setAdapter(dataAdapter);
            campaign_status_spinner.setOnItemSelectedListener(campaignStatusItemSelectedListener);

            submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
            // Work is done on ACTION_UP only, and true is returned for every event so the view
            // keeps receiving the gesture through to ACTION_UP.
            submit_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // The soft keyboard is hidden before the dialog goes away so it does
                            // not stay open over the screen behind.
                            mActivity.hideSoftKeyPad();
                            dialog.dismiss();
                            // A new list is built on each submit and only non-empty inputs are
                            // added, so it may be empty; e.g. code "C12", blank title and status
                            // "Active" give two entries, code then status.
                            List<SearchCriteria> searchCriteriaList = new ArrayList<>();
                            if (!EditTextUtils.isEmpty(campaign_id_edittext)) {
                                SearchCriteria criteria = new SearchCriteria();
                                criteria.setPropertyName("campaignCode");
                                criteria.setPropertyValue(EditTextUtils.getText(campaign_id_edittext));
                                searchCriteriaList.add(criteria);
                            }
                            if (!EditTextUtils.isEmpty(campaign_name_edittext)) {
                                SearchCriteria criteria = new SearchCriteria();
                                criteria.setPropertyName("campaignTitle");
                                criteria.setPropertyValue(EditTextUtils.getText(campaign_name_edittext));
                                searchCriteriaList.add(criteria);
                            }
                            // No status entry is added when the label is null, empty or equal to
                            // the placeholder, compared ignoring case.
                            if (selectedStatus != null && selectedStatus.length() > 0 && !selectedStatus.equalsIgnoreCase(mActivity.getResources().getString(R.string.select_status_lbl))) {
                                SearchCriteria criteria = new SearchCriteria();
                                criteria.setPropertyName("campaignStatus");
                                // The spinner's text is matched to the enum text ignoring case,
                                // and the value is the enum code turned into a string by
                                // concatenation; a label matching neither enum adds nothing.
                                if (selectedStatus.equalsIgnoreCase(Status.ACTIVE.getText())) {
                                    criteria.setPropertyValue("" + Status.ACTIVE.getCode());
                                    searchCriteriaList.add(criteria);
                                } else if (selectedStatus.equalsIgnoreCase(Status.INACTIVE.getText())) {
                                    criteria.setPropertyValue("" + Status.INACTIVE.getCode());
                                    searchCriteriaList.add(criteria);
                                }
                            }
                            // The listener is called even when no criteria were collected.
                            mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriteriaList);
                            break;
                        }
                    }
                    return true;
                }
            });

            // The title is replaced only when a non-empty one was given; otherwise the layout's
            // own text stays.
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
            if (mDialogTitle != null && mDialogTitle.length() > 0) {
                title_tv.setText(mDialogTitle);
            }

            cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);
            // This one check both pre-fills the fields and decides whether the cancel button
            // clears filters or only closes.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                for (SearchCriteria criteria : mSearchCriteriaList) {
                    if (criteria != null) {
                        // Property names must be non-null and values must be Strings for these
                        // calls and casts to succeed.
                        if (criteria.getPropertyName().equalsIgnoreCase("campaignCode")) {
                            campaign_id_edittext.setText((String) criteria.getPropertyValue());
                        } else if (criteria.getPropertyName().equalsIgnoreCase("campaignTitle")) {
                            campaign_name_edittext.setText((String) criteria.getPropertyValue());
                        }else if (criteria.getPropertyName().equalsIgnoreCase("campaignStatus")) {
                            if (criteria.getPropertyValue() != null && ((String) criteria.getPropertyValue()).length() > 0) {
                                // The stored status must be a numeric string; anything else makes
                                // parseInt throw.
                                Integer status = Integer.parseInt((String) criteria.getPropertyValue());
                                // Comparing intValue() avoids relying on Integer object identity.
                                if (status.intValue() == Status.ACTIVE.getCode().intValue()) {
                                    campaign_status_spinner.setSelection(1);
                                } else if (status.intValue() == Status.INACTIVE.getCode().intValue()) {
                                    campaign_status_spinner.setSelection(2);
                                }
                            }
                        }
                    }
                }

                // With earlier filters present, the cancel button is relabelled "Clear" and, on
                // release, closes the dialog and asks the listener to drop all filters.
                cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN: {

                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                dialog.dismiss();
                                mCommonSearchFilterSelectListener.clearFilter();
                                break;
                            }
                        }

                        return true;
                    }
                });
            } else {
                // With no earlier filters, cancel only closes the dialog and the listener is not
                // told.
                cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN: {

                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                dialog.dismiss();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }

            // Cancelling by tapping outside or pressing back only closes the dialog; neither
            // listener method is called.
            OnCancelListener onCancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogPlus dialog) {
                    dialog.dismiss();
                }

            };


            // Bottom-anchored, transparent background, cancelable and not expanded, so the sheet
            // sizes to its content.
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
            // Re-showing keeps the previous field values and spinner position.
            dialog.show();
        }

    }

    /**
     * Saves the selected item's text, which submit then turns into a status code.
     */
    AdapterView.OnItemSelectedListener campaignStatusItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            selectedStatus = parent.getItemAtPosition(position).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener srTypeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            selectedCampaignStatus = parent.getItemAtPosition(position).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returns false before the first show(), since no dialog exists yet.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing before the first show(), and never notifies the listener.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
