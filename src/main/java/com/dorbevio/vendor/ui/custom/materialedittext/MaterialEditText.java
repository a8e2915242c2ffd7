package com.dorbevio.vendor.ui.custom.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text with a floating label: once the field holds text, the label (or the hint when no
 * label is set) is drawn small above it, in the space this view reserves over its text.
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getFontSpacing(),
                getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = TextUtils.isEmpty(floatingLabelText) ? getHint() : floatingLabelText;
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(getText())) {
            labelPaint.setColor(getCurrentHintTextColor());
            labelPaint.setTypeface(getTypeface());
            canvas.drawText(label.toString(), getScrollX() + getCompoundPaddingLeft(),
                    getScrollY() + getPaddingTop() - labelPaint.descent(), labelPaint);
        }
    }
}
