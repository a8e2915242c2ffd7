package com.dorbevio.vendor.util.spectrum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Colour palette dialog: the colours of an array resource as round swatches, the chosen one
 * outlined. Picking a swatch reports it at once when the dialog dismisses on selection; otherwise
 * OK reports the outlined colour. Cancel reports a negative result.
 */
public class SpectrumDialog extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(boolean positiveResult, int color);
    }

    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_DISMISS_ON_COLOR_SELECTED = "dismiss_on_color_selected";
    private static final String KEY_OUTLINE_WIDTH = "outline_width";
    private static final int COLUMNS = 4;

    private OnColorSelectedListener onColorSelectedListener;
    private int selectedColor;
    private GridLayout swatches;

    public static class Builder {

        private final Context context;
        private final Bundle arguments = new Bundle();
        private OnColorSelectedListener onColorSelectedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The colours to offer, from an array resource of colours.
         */
        public Builder setColors(int colorsArrayRes) {
            TypedArray typedArray = context.getResources().obtainTypedArray(colorsArrayRes);
            int[] colors = new int[typedArray.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = typedArray.getColor(i, Color.BLACK);
            }
            typedArray.recycle();
            arguments.putIntArray(KEY_COLORS, colors);
            return this;
        }

        public Builder setSelectedColorRes(int colorRes) {
            arguments.putInt(KEY_SELECTED_COLOR, ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Builder setDismissOnColorSelected(boolean dismissOnColorSelected) {
            arguments.putBoolean(KEY_DISMISS_ON_COLOR_SELECTED, dismissOnColorSelected);
            return this;
        }

        /**
         * Width in dp of the outline around the chosen swatch.
         */
        public Builder setOutlineWidth(int outlineWidth) {
            arguments.putInt(KEY_OUTLINE_WIDTH, outlineWidth);
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
            this.onColorSelectedListener = onColorSelectedListener;
            return this;
        }

        public SpectrumDialog build() {
            SpectrumDialog dialog = new SpectrumDialog();
            dialog.setArguments(arguments);
            dialog.onColorSelectedListener = onColorSelectedListener;
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = requireArguments();
        selectedColor = savedInstanceState != null ? savedInstanceState.getInt(KEY_SELECTED_COLOR)
                : arguments.getInt(KEY_SELECTED_COLOR, Color.BLACK);
        final boolean dismissOnColorSelected = arguments.getBoolean(KEY_DISMISS_ON_COLOR_SELECTED, true);
        int[] colors = arguments.getIntArray(KEY_COLORS);

        swatches = new GridLayout(requireContext());
        swatches.setColumnCount(COLUMNS);
        int size = dp(48);
        int margin = dp(8);
        swatches.setPadding(margin, margin, margin, margin);
        for (final int color : colors != null ? colors : new int[0]) {
            View swatch = new View(requireContext());
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    if (dismissOnColorSelected) {
                        report(true);
                        dismiss();
                    } else {
                        outlineSelected();
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatches.addView(swatch, params);
        }
        outlineSelected();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(swatches)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(false);
                    }
                });
        if (!dismissOnColorSelected) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    report(true);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_COLOR, selectedColor);
    }

    private void report(boolean positiveResult) {
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(positiveResult, selectedColor);
        }
    }

    private void outlineSelected() {
        int outlineWidth = dp(requireArguments().getInt(KEY_OUTLINE_WIDTH, 2));
        for (int i = 0; i < swatches.getChildCount(); i++) {
            View swatch = swatches.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == selectedColor) {
                circle.setStroke(outlineWidth, Color.DKGRAY);
            }
            swatch.setBackground(circle);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
