/*
 * Binds and animates a parent row in an expandable list. The constructor looks up the card, the
 * name and price range texts, the edit, delete and quotation-add layouts, and an arrow icon, all
 * in one pass. The arrow then follows the expanded state in two ways. setExpanded snaps it
 * straight to its end angle, while onExpansionToggled plays a short turn when the user toggles the
 * row. Because shouldItemViewClickToggleExpansion returns true, a click anywhere on the row drives
 * that toggle.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.dorbevio.vendor.R;

public class PurchaseSlabViewHolder extends ParentViewHolder {

    /**
     * Arrow angles in degrees: 0 while collapsed and 180 while expanded.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    public CardView mainCardViewLayout;

    public AppCompatTextView nameLabelTv;
    public AppCompatTextView nameTv;
    public AppCompatTextView priceRangeLabelTv;
    public AppCompatTextView priceRangeTv;
    public LinearLayout slabButtonsLayout;

    public LinearLayout slabEditLayout;
    public LinearLayout slabDeleteLayout;
    public LinearLayout quotationAddLayout;

    private final AppCompatImageView mArrowExpandImageView;

    public PurchaseSlabViewHolder(View itemView) {
        super(itemView);
        mainCardViewLayout = (CardView) itemView.findViewById(R.id.item_card_lay);

        nameLabelTv = (AppCompatTextView) itemView.findViewById(R.id.name_label_tv);
        nameTv = (AppCompatTextView) itemView.findViewById(R.id.name_tv);
        priceRangeLabelTv = (AppCompatTextView) itemView.findViewById(R.id.price_range_label_tv);
        priceRangeTv = (AppCompatTextView) itemView.findViewById(R.id.price_range_tv);
        slabButtonsLayout = (LinearLayout) itemView.findViewById(R.id.slab_buttons_layout);
        slabEditLayout = (LinearLayout) itemView.findViewById(R.id.slab_edit_layout);
        slabDeleteLayout = (LinearLayout) itemView.findViewById(R.id.slab_delete_layout);
        quotationAddLayout = (LinearLayout) itemView.findViewById(R.id.quotation_add_layout);
        mArrowExpandImageView = (AppCompatImageView) itemView.findViewById(R.id.arrow_expand_iv);
    }

    /**
     * Set the expanded state of the item and rotate the arrow to match.
     *
     * @param isExpanded The new expanded state of the item.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        super.setExpanded(isExpanded);
        // View.setRotation only exists from Honeycomb onward, so on older devices the arrow keeps
        // whatever angle it has.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (isExpanded) {
                mArrowExpandImageView.setRotation(ROTATED_POSITION);
            } else {
                mArrowExpandImageView.setRotation(INITIAL_POSITION);
            }
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            // Both branches end the animation at 0 and differ only in the start angle, +180 or
            // -180, so expanding and collapsing turn the arrow in opposite directions. The pivot
            // is the icon's own centre, 0.5 of its width and height.
            if (expanded) { // rotate counterclockwise
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else { // rotate clockwise
                rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            // The turn lasts 200 ms. setFillAfter keeps the last frame on screen once it ends,
            // instead of jumping back to the start angle.
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            mArrowExpandImageView.startAnimation(rotateAnimation);
        }
    }
    /**
     * Returning true means a click on the whole item view toggles expansion, not only a click on a
     * dedicated trigger view.
     */
    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }
}
