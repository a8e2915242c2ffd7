package com.dorbevio.vendor.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.commonrecyclerviewsearchfilter.CommonSelectKeyValueAdapter;

import java.lang.reflect.Field;

/**
 * Full-screen searchable list. Tapping an item reports it as selected; tapping the submit view
 * reports the current query as dismissed.
 */
public class ProductManagementReportDialogFragment extends DialogFragment {
    public static final String TAG = ProductManagementReportDialogFragment.class.getName();

    private BaseFragmentActivity mActivity;
    private SearchView mSearch;
    private AppCompatTextView title_tv, cancel_select_brand_tv, submit_address_tv;
    private String mDialogTitle;
    private String[] mKeyValueMapping;
    private ProductReportKeyValueSelectListener mProductReportKeyValueSelectListener;

    /**
     * Used to set data passed as argument of newInstance()
     *
     * @param callBack        listener notified on selection or dismissal
     * @param keyValueMapping values shown in the list
     * @param dialogTitle     title of the dialog
     */
    public void setInitData(ProductReportKeyValueSelectListener callBack, String[] keyValueMapping, String dialogTitle) {
        mProductReportKeyValueSelectListener = callBack;
        mKeyValueMapping = keyValueMapping;
        mDialogTitle = dialogTitle;
    }

    /**
     * Used to create new instance of ProductManagementReportDialogFragment with required parameters
     *
     * @param callBack        listener notified on selection or dismissal
     * @param keyValueMapping values shown in the list
     * @param dialogTitle     title of the dialog
     * @return new instance of ProductManagementReportDialogFragment
     */
    public static ProductManagementReportDialogFragment newInstance(ProductReportKeyValueSelectListener callBack,
                                                               String[] keyValueMapping, String dialogTitle) {
        // The data lives in fields, not the arguments bundle, so only this instance carries it; a
        // copy the system makes again closes itself in onViewCreated.
        ProductManagementReportDialogFragment fragment = new ProductManagementReportDialogFragment();
        fragment.setInitData(callBack, keyValueMapping,
                dialogTitle
        );
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen1);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set; super returns a
        // dialog with no content yet.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_report_search_filter_key_value_dialog, container);
    }

    @Override

    public void onResume() {
        // The window is sized before super.onResume(), so the dialog fills the screen when it
        // appears.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Make the dialog fill the screen
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made again by the system (the phone turned), it has no listener or list, which only
        // newInstance sets, and the filter dialog that opened it is gone: it closes.
        if (mProductReportKeyValueSelectListener == null) {
            dismiss();
            return;
        }
        mActivity = (BaseFragmentActivity) getActivity();
        title_tv = view.findViewById(R.id.title_tv);
        if (mDialogTitle != null) {
            title_tv.setText(mDialogTitle);
        }

        submit_address_tv =  view.findViewById(R.id.submit_address_tv);
        submit_address_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener fires on ACTION_DOWN, and every event is consumed, so no click
                // event follows. mSearch is assigned later in this method but before any touch can
                // arrive.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    // The listener gets whatever text is in the search field, which may be empty.
                    mProductReportKeyValueSelectListener.onCommonSearchKeyValueDismissed(mSearch.getQuery().toString());
                }
                return true;
            }
        });
        cancel_select_brand_tv =  view.findViewById(R.id.cancel_select_brand_tv);
        mSearch = view.findViewById(R.id.mSearch);
        RecyclerView rv = view.findViewById(R.id.myRecycler);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setItemAnimator(new DefaultItemAnimator());

        final CommonSelectKeyValueAdapter adapter = new CommonSelectKeyValueAdapter(mActivity, mKeyValueMapping,
                new CommonSelectKeyValueAdapter.CommonKeyValueSelectedCallBack() {
                    @Override
                    public void onCommonKeyValueSelected(String selected_text) {
                        // The dialog is dismissed before the listener is told, so the listener
                        // sees a closed dialog.
                        dismiss();
                        mProductReportKeyValueSelectListener.onCommonSearchKeyValueSelected(selected_text);
                    }
                }
        );
        rv.setAdapter(adapter); // Attach the adapter to the recyclerview to populate items
        mSearch.setActivated(true);
        mSearch.setQueryHint("Search..");
        // Iconified by default, then expanded at once, so the field opens ready for typing.
        mSearch.setIconifiedByDefault(true);
        mSearch.setIconified(false);
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the list on every keystroke. Returning false leaves the SearchView's
                // default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Hide and disable the search view's close button
        try {
            // Reaches SearchView's private "mCloseButton" field by reflection. If the field is not
            // found, the exception is logged and the close button stays as it is.
            Field closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
            closeButtonField.setAccessible(true);
            ImageView closeBtn = (ImageView) closeButtonField.get(mSearch);
            if (closeBtn != null) {
                closeBtn.setEnabled(false);
                // Removing the drawable hides the button while it keeps its place in the layout.
                closeBtn.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ProductReportKeyValueSelectListener {
        void onCommonSearchKeyValueSelected(String selectedValue);
        void onCommonSearchKeyValueDismissed(String query);
    }
}
