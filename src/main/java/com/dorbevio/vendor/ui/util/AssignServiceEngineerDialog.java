/*
 * Shows a bottom-anchored DialogPlus list of service engineers that can be filtered through a
 * search box, and reports the outcome to an AssignServiceEngineerSelectListener. The constructor
 * only stores its arguments. The first show() inflates the view, wires the adapter, search box and
 * buttons, and builds the dialog, and later calls simply re-show that same dialog. Picking a row
 * dismisses the dialog and passes the engineer on, while a cancel or an explicit dismiss() passes
 * the current search text to onSelectionDismissed.
 */
package com.dorbevio.vendor.ui.util;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.ui.custom.adapters.AssignServiceEngineerDialogAdapter;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Field;
import java.util.List;

public class AssignServiceEngineerDialog {

    private static final String TAG = AssignServiceEngineerDialog.class.getSimpleName();
    /**
     * Null until the first show(); once it is set, later show() calls reuse the view, adapter and
     * search text built that first time.
     */
    DialogPlus dialog;
    private final boolean showCancelButton;
    private BaseFragmentActivity mActivity;
    private AssignServiceEngineerSelectListener mAssignServiceEngineerSelectListener;
    private AppCompatTextView title_tv;
    private View addYourModelSeparaterView;
    private AppCompatTextView addModelTv;
    private AppCompatTextView submit_address_tv;
    private AppCompatTextView cancel_select_brand_tv;
    private SearchView mSearch;
    private RecyclerView rv;
    private List<UserModel> mServiceEngineers;
    private String mDialogTitle;
    private LinearLayout layout;

    /**
     * Only stores the arguments and touches no view, so the engineer list and title are read at
     * the first show() and not again.
     */
    public AssignServiceEngineerDialog(final BaseFragmentActivity activity,
                                       final AssignServiceEngineerSelectListener assignServiceEngineerSelectListener,
                                       List<UserModel> serviceEngineers, final String title,
                                       boolean showCancelButton) {
        this.mActivity = activity;
        this.mAssignServiceEngineerSelectListener = assignServiceEngineerSelectListener;
        this.mServiceEngineers = serviceEngineers;
        this.mDialogTitle = title;
        this.showCancelButton = showCancelButton;
    }

    public void show() {
        if (dialog == null) {
            final View view =
                    LayoutInflater.from(mActivity).inflate(R.layout.common_search_filter_key_value_dialog, null);
            this.title_tv = (AppCompatTextView) view.findViewById(R.id.title_tv);
            this.addYourModelSeparaterView = view.findViewById(R.id.separator_v);
            this.addModelTv = (AppCompatTextView) view.findViewById(R.id.add_model_tv);
            // The add-model link and its separator are made INVISIBLE rather than GONE, so they
            // still take up their space in the layout.
            this.addYourModelSeparaterView.setVisibility(View.INVISIBLE);
            this.addModelTv.setVisibility(View.INVISIBLE);

            this.submit_address_tv = (AppCompatTextView) view.findViewById(R.id.submit_address_tv);
            this.cancel_select_brand_tv = (AppCompatTextView) view.findViewById(R.id.cancel_select_brand_tv);
            this.mSearch = (SearchView) view.findViewById(R.id.mSearch);
            this.rv = (RecyclerView) view.findViewById(R.id.myRecycler);
            layout = (LinearLayout) view.findViewById(R.id.layout);

            if (mDialogTitle != null) {
                title_tv.setText(mDialogTitle);
            }

            // With showCancelButton false only the submit button is hidden; the cancel button
            // keeps whatever visibility the layout gives it.
            if (showCancelButton) {
                this.cancel_select_brand_tv.setVisibility(View.VISIBLE);
            } else {
                submit_address_tv.setVisibility(View.INVISIBLE);
            }

            // Both buttons dismiss on the first ACTION_DOWN and return true to consume every
            // touch. They call dialog.dismiss() directly rather than this class's dismiss(), so
            // this class sends no onSelectionDismissed for them.
            cancel_select_brand_tv.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dialog.dismiss();
                    }

                    return true;
                }
            });

            submit_address_tv.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dialog.dismiss();
                    }

                    return true;
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this.mActivity, RecyclerView
                    .VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(false);
            rv.setLayoutManager(layoutManager);
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.addItemDecoration(new MyDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, 16));

            // Selecting a row dismisses the dialog first and only then hands the engineer to the
            // listener, so the listener runs with the dialog already closed.
            final AssignServiceEngineerDialogAdapter adapter = new AssignServiceEngineerDialogAdapter(mActivity,
                    mServiceEngineers, new AssignServiceEngineerDialogAdapter.ServiceEngineerSelectedCallBack() {
                @Override
                public void onServiceEngineerSelected(UserModel serviceEngineer) {
                    dialog.dismiss();
                    mAssignServiceEngineerSelectListener.onServiceEngineerSelected(serviceEngineer);
                }
            });
            rv.setAdapter(adapter);

            // Hide the search box when the list is short enough to fit without scrolling
            Handler handler = new Handler();
            // Waits 50 ms so the list and its container have been laid out before measuring. If
            // the list's full content height is below the container height plus a 60 px margin,
            // the search box is removed with GONE; for example, 400 < 380 + 60 hides it. The
            // Handler is bound to the calling thread's Looper, so show() must run on a thread that
            // has one, such as the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rv.computeVerticalScrollRange() < layout.getHeight() + 60) {
                        mSearch.setVisibility(View.GONE);
                    }
                }
            }, 50);

            // Iconified by default but expanded straight away, so the search field is already open
            // when the dialog appears.
            mSearch.setIconifiedByDefault(true);
            mSearch.setIconified(false);
            mSearch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves every touch to the SearchView's own handling.
                    return false;
                }
            });

            mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke re-filters the adapter's list. Returning false keeps the
                    // SearchView's default handling as well.
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });

            try {
                // Reaches SearchView's private close button by its field name to disable it and
                // clear its icon. If the field is absent or inaccessible, the exception is only
                // printed and the button stays as it was.
                Field cancelField = SearchView.class.getDeclaredField("mCloseButton");
                cancelField.setAccessible(true);

                // Get a reference to the button.
                ImageView crossImage = (ImageView) cancelField.get(mSearch);

                // Disable the button.
                if (crossImage != null) {
                    crossImage.setEnabled(false);
                    // Remove the image
                    crossImage.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cancelling the dialog dismisses it and reports the search text typed so far, so the
            // caller can keep the query.
            OnCancelListener onCancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogPlus dialog1) {
                    dialog1.dismiss();
                    mAssignServiceEngineerSelectListener.onSelectionDismissed(mSearch.getQuery().toString());
                }
            };

            dialog = DialogPlus.newDialog(this.mActivity)
                    .setContentHolder(new ViewHolder(view))
                    .setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(onCancelListener)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setCancelable(true)
                    .setOnBackPressListener(new OnBackPressListener() {
                        // A back press only dismisses the dialog; no listener callback is made
                        // from here.
                        @Override
                        public void onBackPressed(DialogPlus dialogPlus) {
                            dialog.dismiss();
                        }
                    })
                    .setExpanded(false)
                    .create();

            dialog.show();
        } else {
            this.dialog.show();
        }
    }

    /**
     * False before the first show(), since no dialog exists yet.
     */
    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * Does nothing if show() was never called. Otherwise it reports the current query before
     * dismissing, so the listener receives what was typed.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.mAssignServiceEngineerSelectListener.onSelectionDismissed(mSearch.getQuery().toString());
            this.dialog.dismiss();
        }
    }

    /**
     * Receives either the chosen engineer or, on cancel or dismiss(), the search text at that
     * moment.
     */
    public static interface AssignServiceEngineerSelectListener {

        void onServiceEngineerSelected(UserModel serviceEngineer);

        void onSelectionDismissed(String searchQuery);
    }
}
