/*
 * Shows a bottom-sheet picker that lists the keyValueMapping entries in a RecyclerView, with a
 * SearchView that filters the list as the user types and an optional "add now" line that offers
 * the typed text as a custom value. Outcomes go to CommonKeyValueSelectListener: tapping a row
 * reports that value, cancel and dismiss() report the current query, and the add line reports the
 * trimmed query as a custom value. The view is built on the first show() only; later calls re-show
 * the same dialog with its query and filter intact. The addCustomValue and showCancelButton flags
 * decide which of the submit, cancel and add controls are visible.
 */
package com.dorbevio.vendor.ui.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.commonrecyclerviewsearchfilter.CommonSelectKeyValueAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Field;

public class CommonSearchFilterWithKeyValueDialog {

    private static final String TAG = CommonSearchFilterWithKeyValueDialog.class.getSimpleName();

    private BaseFragmentActivity mActivity;
    private CommonKeyValueSelectListener mSelectListener;
    /**
     * Passed unchanged to CommonSelectKeyValueAdapter, which decides how the entries are shown and
     * filtered.
     */
    private String[] mKeyValueMapping;
    private String mDialogTitle;
    /**
     * When true the add line is shown and submit is hidden; it also stops submit from reporting a
     * dismissal and lets onAddCustomValueSelected be called.
     */
    private boolean addCustomValue;
    private final boolean showCancelButton;

    /**
     * Null until the first show(); a non-null value makes later show() calls skip building.
     */
    DialogPlus dialog;
    private LinearLayout layout;

    private AppCompatTextView submit_address_tv, title_tv, cancel_select_brand_tv, addYourModelTv;
    private View addYourModelSeparaterView;

    private SearchView mSearch;
    private RecyclerView rv;

    public CommonSearchFilterWithKeyValueDialog(BaseFragmentActivity activity, CommonKeyValueSelectListener selectListener, String[] keyValueMapping, String dialogTitle, boolean addCustomVal, boolean showCancelBtn) {
        this.mActivity = activity;
        this.mSelectListener = selectListener;
        this.mKeyValueMapping = keyValueMapping;
        this.mDialogTitle = dialogTitle;
        this.addCustomValue = addCustomVal;
        this.showCancelButton = showCancelBtn;
    }

    /**
     * Builds and wires the view once, then shows the dialog; later calls only re-show it.
     */
    public void show() {
        if (dialog == null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.common_search_filter_key_value_dialog, null);
            title_tv = (AppCompatTextView) view.findViewById(R.id.title_tv);
            addYourModelTv = (AppCompatTextView) view.findViewById(R.id.add_model_tv);
            addYourModelSeparaterView = (View) view.findViewById(R.id.separator_v);;
            submit_address_tv = (AppCompatTextView) view.findViewById(R.id.submit_address_tv);
            cancel_select_brand_tv = (AppCompatTextView) view.findViewById(R.id.cancel_select_brand_tv);


            mSearch = (SearchView) view.findViewById(R.id.mSearch);
            rv = (RecyclerView) view.findViewById(R.id.myRecycler);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            // The text is the "cannot find" message, a space, then the add-now text, and the spans
            // below style only the add-now part.
            SpannableString cannot_find_model = new SpannableString(mActivity.getResources().getString(R.string.cannot_find_ur_model) + " "+ mActivity.getResources().getString(R.string.add_now));
            // indexOf finds the first occurrence, so if the add-now text also appeared inside the
            // first message the styled range would start there instead.
            int startIndex = cannot_find_model.toString().indexOf(mActivity.getResources().getString(R.string.add_now));
            int lastIndex = cannot_find_model.length();
            Typeface typeface = ResourcesCompat.getFont(DorbevioApplication.getApplication(), R.font.opensans_bold);
            // Only the bold font's style flags go into the StyleSpan, not the font family itself.
            cannot_find_model.setSpan(new StyleSpan(typeface.getStyle()), startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cannot_find_model.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorAccent)), startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text holds no ClickableSpan, so taps are handled by the touch and click
            // listeners set below, not by the movement method.
            addYourModelTv.setMovementMethod(LinkMovementMethod.getInstance());
            addYourModelTv.setText(cannot_find_model);

            if(mDialogTitle != null){
                title_tv.setText(mDialogTitle);
            }
            if(addCustomValue){
                addYourModelTv.setVisibility(View.VISIBLE);
                addYourModelSeparaterView.setVisibility(View.VISIBLE);
                submit_address_tv.setVisibility(View.GONE);
            } else {
                addYourModelTv.setVisibility(View.GONE);
                addYourModelSeparaterView.setVisibility(View.GONE);
                cancel_select_brand_tv.setVisibility(View.INVISIBLE);
            }
            // Traces: addCustomValue true with no cancel gives add line shown and submit INVISIBLE
            // (GONE replaced by INVISIBLE); false with no cancel hides both buttons as INVISIBLE;
            // false with cancel shows cancel and leaves submit as laid out.
            if(showCancelButton) {
                cancel_select_brand_tv.setVisibility(View.VISIBLE);
            } else {
                submit_address_tv.setVisibility(View.INVISIBLE);
            }

            // Closes on ACTION_DOWN, not on release, and calls no listener method.
            cancel_select_brand_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    switch ( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN: {
                            dialog.dismiss();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {

                            break;
                        }
                    }

                    return true;
                }
            } );

            // Also acts on ACTION_DOWN; the current query is reported as a dismissal only when
            // custom values are off.
            submit_address_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            dialog.dismiss();
                            if(!addCustomValue) {
                                mSelectListener.onCommonSearchKeyValueDismissed(mSearch.getQuery().toString());
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {

                            break;
                        }
                    }
                    return true;
                }
            });


            rv.setLayoutManager(new LinearLayoutManager(mActivity));
            rv.setItemAnimator(new DefaultItemAnimator());
            // Choosing a row closes the dialog first, then reports the chosen value.
            final CommonSelectKeyValueAdapter adapter = new CommonSelectKeyValueAdapter(mActivity, mKeyValueMapping, new CommonSelectKeyValueAdapter.CommonKeyValueSelectedCallBack() {
                @Override
                public void onCommonKeyValueSelected(String keyValue) {
                    dialog.dismiss();
                    mSelectListener.onCommonSearchKeyValueSelected(keyValue);
                }
            });
            rv.setAdapter(adapter);

            // The 50 ms delay gives the first layout pass a chance to run so both heights are
            // measured; e.g. scroll range 400 against a container of 380 gives 400 < 440, so
            // search is hidden because the whole list already fits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(rv.computeVerticalScrollRange() < (layout.getHeight() + 60)) {
                        //height of all items < height of recyclerview.
                        mSearch.setVisibility(View.GONE);
                    }
                }
            }, 50);

            mSearch.setIconifiedByDefault(true);
            // Iconified by default but expanded at once, so the query field appears open.
            mSearch.setIconified(false);
            // Returns false so the SearchView still handles every touch itself.
            mSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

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
                    // Each keystroke filters through the adapter's Filter; submit returns false
                    // and keeps the SearchView's default handling.
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });

            addYourModelTv.setOnTouchListener(new View.OnTouchListener() {
                // Maximum movement, in pixels, on either axis between press and release for a
                // touch to count as a click.
                private int CLICK_ACTION_THRESHOLD = 200;
                private float startX;
                private float startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float endX = event.getX();
                            float endY = event.getY();
                            // E.g. press at (10,10) and release at (150,30) gives 140 and 20, a
                            // click; a release at (250,10) gives 240, not a click.
                            if (isAClick(startX, endX, startY, endY)) {
                                handled = true;
                                dialog.dismiss();
                                // The custom-value callback runs 200 ms after the dismissal, with
                                // the query trimmed of surrounding spaces.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(addCustomValue) {
                                            mSelectListener.onAddCustomValueSelected(true, mSearch.getQuery().toString().trim());
                                        }
                                    }
                                }, 200);
                            }
                            break;
                    }
                    // This stops the parent from taking over the touch. A recognised click is
                    // consumed here, so the click listener below does not fire for it as well;
                    // other events are left to the view's own handling.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return handled;
                }

                // The bounds are inclusive, so a movement of exactly 200 pixels still counts as a
                // click.
                private boolean isAClick(float startX, float endX, float startY, float endY) {
                    float differenceX = Math.abs(startX - endX);
                    float differenceY = Math.abs(startY - endY);
                    if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                        return false;
                    }
                    return true;
                }
            });
            // Does the same dismissal and custom-value callback as the touch path, but without the
            // delay.
            addYourModelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(addCustomValue) {
                        mSelectListener.onAddCustomValueSelected(true, mSearch.getQuery().toString().trim());
                    }
                }
            });
            // Reflection reads SearchView's private mCloseButton and disables and blanks it so the
            // query cannot be cleared that way; any failure, such as the field not existing, is
            // caught and printed and the button is left as it was.
            try {
                Field searchField = SearchView.class.getDeclaredField("mCloseButton");
                searchField.setAccessible(true);
                ImageView closeBtn = (ImageView) searchField.get(mSearch);
                if(closeBtn != null) {
                    closeBtn.setEnabled(false);
                    closeBtn.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike back press below, cancelling also reports the current query to the listener.
            OnCancelListener onCancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogPlus dialog) {
                    dialog.dismiss();
                    mSelectListener.onCommonSearchKeyValueDismissed(mSearch.getQuery().toString());
                }

            };

            dialog = DialogPlus.newDialog(mActivity)
                    .setContentHolder(new ViewHolder(view))
                    .setGravity(Gravity.BOTTOM)
                    .setOnCancelListener(onCancelListener)
                    .setContentBackgroundResource(android.R.color.transparent)
                    .setCancelable(true)
                    .setOnBackPressListener(new OnBackPressListener() {
                        @Override
                        public void onBackPressed(DialogPlus dialog) {
                            CommonSearchFilterWithKeyValueDialog.this.dialog.dismiss();
                        }
                    })
                    .setExpanded(false)
                    .create();
            dialog.show();
        } else {
            // Re-showing keeps the earlier query, filtered list and visibility settings.
            dialog.show();
        }


    }

    /**
     * Returns false before the first show(), since no dialog exists yet.
     */
    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    /**
     * Reports the current query before closing, and does nothing before the first show().
     */
    public void dismiss(){
        if(dialog != null) {
            mSelectListener.onCommonSearchKeyValueDismissed(mSearch.getQuery().toString());
            dialog.dismiss();
        }
    }

    public interface CommonKeyValueSelectListener {
    	/*Called when the user selects a value from the list.*/
        void onCommonSearchKeyValueSelected(String value);
    	/*Called when the dialog is dismissed, with the current search query.*/
        void onCommonSearchKeyValueDismissed(String queryCriteria);
    	/*Called when the user wants to add the typed query as a custom value.*/
        void onAddCustomValueSelected(boolean confirm, String value);
    }
}
