/*
 * Wraps the caller's adapter in the inner HintAdapter, which puts the hint at row 0 and shifts
 * every other row by hintOffset(). It also wraps the caller's item-selected listener so the
 * positions that listener receives are shifted back. The hint field is the shared state:
 * hintOffset() reads it live, so setting or clearing the hint changes counts and offsets at once,
 * and refresh() tells the spinner about it. Picking a real item clears the error. onDraw paints
 * the label and the error inside the extra top and bottom padding that the constructor reserves.
 */
package com.dorbevio.vendor.ui.custom.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner with a hint, a floating label and an error line.
 * <p>
 * Once a hint is set (even ""), it is row 0 of the list, ahead of the adapter's items: the
 * spinner's own positions (setSelection, getSelectedItemPosition, getSelectedItem) count it,
 * while the item-selected listener and getItemAtPosition use the adapter's indexes, the hint
 * being -1. The label is drawn small above the spinner and the error in red below it.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one 12sp label line, added to both the top and bottom padding. It is fixed at
     * construction, so a later setTypeface does not resize the bands.
     */
    private final int lineSpace;
    /**
     * The caller's adapter; HintAdapter reads counts, items and views from it with hint positions
     * removed.
     */
    private SpinnerAdapter itemsAdapter;
    private HintAdapter hintAdapter;
    private OnItemSelectedListener itemSelectedListener;
    private CharSequence hint;
    private CharSequence hintAppend;
    private CharSequence floatingLabelText;
    private CharSequence error;
    private Typeface typeface;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        lineSpace = (int) labelPaint.getFontSpacing();
        // Reserves one label line above the content for the floating label and one below it for
        // the error text.
        setPadding(getPaddingLeft(), getPaddingTop() + lineSpace, getPaddingRight(), getPaddingBottom() + lineSpace);
        // Spinner is a ViewGroup, which skips onDraw by default; without this, neither the label
        // nor the error would be painted.
        setWillNotDraw(false);
        // android:hint in a layout sets the hint
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        // Stays null when the layout has no android:hint, which keeps hintOffset() at 0 and leaves
        // the list unshifted.
        hint = attributes.getText(0);
        attributes.recycle();
        // Registered on super because this class's own setOnItemSelectedListener only stores the
        // caller's listener. This inner listener is the one that stays attached.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With a hint set, row 0 is the hint, so only rows 1 and up are real choices that
                // clear the error. Example: spinner row 3 reaches the caller as index 2, and the
                // hint row reaches it as -1.
                if (position >= hintOffset()) {
                    setError(null);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position - hintOffset(), id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        itemsAdapter = adapter;
        // itemsAdapter must be assigned first because HintAdapter captures it when created. A null
        // adapter passes null to super, so there is no hint row.
        hintAdapter = adapter == null ? null : new HintAdapter();
        super.setAdapter(hintAdapter);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Only stored; the wrapping listener set in the constructor forwards to it with shifted
        // positions.
        itemSelectedListener = listener;
    }

    /**
     * The adapter's item at that index; -1 is the hint.
     */
    @Override
    public Object getItemAtPosition(int position) {
        // Example with a hint: getItemAtPosition(-1) reads spinner row 0, which is the hint text,
        // and getItemAtPosition(0) reads the adapter's first item. Without a hint, indexes pass
        // through unchanged.
        return super.getItemAtPosition(position + hintOffset());
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        refresh();
    }

    /**
     * Text shown after the hint, e.g. a mark for a required field.
     */
    public void setHintAppend(CharSequence hintAppend) {
        this.hintAppend = hintAppend;
        refresh();
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    /**
     * Shown until an item is chosen or null is set.
     */
    public void setError(CharSequence error) {
        this.error = error;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        labelPaint.setTypeface(typeface);
        refresh();
    }

    private int hintOffset() {
        // Only null is tested, so an empty hint still occupies row 0.
        return hint != null ? 1 : 0;
    }

    /**
     * Redraws the rows. The chosen position is kept, so a hint set after the adapter takes row 0
     * and is what the spinner then shows.
     */
    private void refresh() {
        if (hintAdapter != null) {
            // The count and the row mapping depend on the hint, so the spinner must recount;
            // before any adapter is set there is nothing to notify.
            hintAdapter.notifyDataSetChanged();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(floatingLabelText)) {
            labelPaint.setColor(Color.GRAY);
            // The baseline sits a descent above lineSpace, so the label fits inside the top band
            // reserved in the constructor.
            canvas.drawText(floatingLabelText.toString(), getPaddingLeft(), lineSpace - labelPaint.descent(), labelPaint);
        }
        if (!TextUtils.isEmpty(error)) {
            labelPaint.setColor(Color.RED);
            // Drawn at the view's bottom edge, inside the extra bottom padding.
            canvas.drawText(error.toString(), getPaddingLeft(), getHeight() - labelPaint.descent(), labelPaint);
        }
    }

    /**
     * The adapter's items with the hint row in front while a hint is set. The hint row can't be
     * picked from the list.
     */
    private class HintAdapter extends BaseAdapter {

        /**
         * Captured once. setAdapter builds a new HintAdapter for each adapter, so this one never
         * follows a later replacement.
         */
        private final SpinnerAdapter items = itemsAdapter;

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Forwards the spinner's observer so that notifyDataSetChanged on the caller's adapter
            // also reaches the spinner.
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // Example: 3 items with a hint gives 4 rows; with no hint, 3.
            return itemsAdapter.getCount() + hintOffset();
        }

        @Override
        public Object getItem(int position) {
            return isHint(position) ? hint : itemsAdapter.getItem(position - hintOffset());
        }

        @Override
        public long getItemId(int position) {
            return isHint(position) ? -1 : itemsAdapter.getItemId(position - hintOffset());
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the hint's inflated view out of recycling, so it is
            // never handed to the caller's adapter as convertView.
            return isHint(position) ? IGNORE_ITEM_VIEW_TYPE : itemsAdapter.getItemViewType(position - hintOffset());
        }

        @Override
        public int getViewTypeCount() {
            // Unchanged because the hint row uses the ignored type rather than an extra one.
            return itemsAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Tells the list that some rows are disabled, so it checks isEnabled for each row.
            return hint == null;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows can't be tapped in the drop-down, so the hint can only be shown, never
            // chosen.
            return !isHint(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The hint row inflates a fresh platform layout each time and ignores convertView,
            // which may belong to the caller's adapter.
            return isHint(position) ? hintView(android.R.layout.simple_spinner_item, parent)
                    : withTypeface(itemsAdapter.getView(position - hintOffset(), convertView, parent));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return isHint(position) ? hintView(android.R.layout.simple_spinner_dropdown_item, parent)
                    : withTypeface(itemsAdapter.getDropDownView(position - hintOffset(), convertView, parent));
        }

        private boolean isHint(int position) {
            return hint != null && position == 0;
        }

        private View hintView(int layout, ViewGroup parent) {
            TextView hintView = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            SpannableStringBuilder text = new SpannableStringBuilder(hint);
            if (hintAppend != null) {
                text.append(hintAppend);
            }
            hintView.setText(text);
            // Uses the layout's own hint colours so the hint row reads as a placeholder.
            hintView.setTextColor(hintView.getHintTextColors());
            return withTypeface(hintView);
        }

        private View withTypeface(View view) {
            // Only applied when the row's root view is a TextView; other row layouts keep their
            // own fonts.
            if (typeface != null && view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
            return view;
        }
    }
}
