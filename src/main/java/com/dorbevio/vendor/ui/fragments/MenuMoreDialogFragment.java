/*
 * Builds the option list from a fixed array of string ids and forwards taps to a listener given
 * through newInstance. An option tap reports its row position, which equals its index in OPTIONS.
 * The two text links report a TermsAndPolicies page type. Every callback passes the fragment's
 * dialog so the receiver can close it, and with no listener every tap does nothing.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.TermsAndPolicies;

/**
 * The dashboard's "More" menu. A tapped option is reported by its position (0 add product to 11
 * logout, then 12 redeem coupons, the order the dashboard acts on), and the terms and privacy links
 * by their page type.
 */
public class MenuMoreDialogFragment extends DialogFragment {

    public static final String TAG = MenuMoreDialogFragment.class.getName();

    /**
     * Option labels in position order.
     */
    private static final int[] OPTIONS = {R.string.add_product_title, R.string.business_profile_screen_title,
            R.string.master_data_mapping_label, R.string.product_management_reports_label, R.string.purchase_items_label,
            R.string.purchase_reports_label, R.string.nav_item_reports, R.string.send_feedback_label,
            R.string.change_pswd_label, R.string.nav_item_help_center, R.string.contact_support_label, R.string.logout,
            R.string.redeem_coupons_label};

    /**
     * Implemented by the host screen; the Dialog argument is whatever getDialog returns at the
     * moment of the tap.
     */
    public interface MenuMoreOnCallBackListener {
        void onOptionSelected(Dialog dialog, int position);

        void termsOrPoliciesToShow(Dialog dialog, String type);
    }

    private MenuMoreOnCallBackListener listener;

    /**
     * The only place the listener is assigned; an instance created any other way has none and
     * ignores taps.
     */
    public static MenuMoreDialogFragment newInstance(MenuMoreOnCallBackListener listener) {
        MenuMoreDialogFragment fragment = new MenuMoreDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_more_dialog, container, false);
        // Labels are resolved in OPTIONS order, so adding or moving an entry shifts the positions
        // that onOptionSelected reports. For example, inserting an entry before logout moves
        // logout from 11 to 12.
        String[] labels = new String[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i++) {
            labels[i] = getString(OPTIONS[i]);
        }
        ListView optionsLv = v.findViewById(R.id.menu_more_lv);
        // Each label becomes one plain text row of the platform's single-line list layout.
        optionsLv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        optionsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The reported position is the tapped row's index, the same as its index into
                    // OPTIONS.
                    listener.onOptionSelected(getDialog(), position);
                }
            }
        });
        v.findViewById(R.id.terms_conditions_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.termsOrPoliciesToShow(getDialog(), TermsAndPolicies.TERMS_CONDITIONS);
                }
            }
        });
        v.findViewById(R.id.privacy_policies_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.termsOrPoliciesToShow(getDialog(), TermsAndPolicies.PRIVACY_POLICIES);
                }
            }
        });
        return v;
    }
}
