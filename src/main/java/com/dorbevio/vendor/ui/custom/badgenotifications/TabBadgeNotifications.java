/*
 * Each builder resolves one tab's custom view when it is created. It reuses the view already on
 * the tab, or builds a row of title and hidden badge, copying the tab's text into the title. Every
 * setter writes straight into those views. So on a tab that already shows its custom view, changes
 * appear at once, while on a fresh tab nothing shows until createBadgeTab() attaches the row. The
 * badge's background is a GradientDrawable that the colour, stroke and corner setters change in
 * place.
 */
package com.dorbevio.vendor.ui.custom.badgenotifications;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab layout whose tabs can carry a count badge beside their title. selectBadgeTab(i) returns a
 * builder for tab i; createBadgeTab() puts the result on the tab. A tab keeps what was set on it
 * before, so a later builder only needs the parts that change.
 */
public class TabBadgeNotifications extends TabLayout {

    public TabBadgeNotifications(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builder for the tab at that index; its tab must exist when createBadgeTab() runs.
     */
    public BadgeTabBuilder selectBadgeTab(int position) {
        return new BadgeTabBuilder(position);
    }

    public class BadgeTabBuilder {

        private final Tab tab;
        private final View customView;
        private final TextView titleView;
        private final TextView badgeView;
        private final GradientDrawable badgeBackground;

        BadgeTabBuilder(int position) {
            // getTabAt gives null for an index outside the tabs, and the next line then fails.
            tab = getTabAt(position);
            View tabCustomView = tab.getCustomView();
            // A custom view already on the tab is taken as it stands. It must be a LinearLayout
            // with the title TextView first and the badge TextView second, and the badge must have
            // a GradientDrawable background, or the casts below fail.
            if (tabCustomView == null) {
                Context context = getContext();
                LinearLayout tabView = new LinearLayout(context);
                tabView.setGravity(Gravity.CENTER);
                TextView title = new TextView(context);
                title.setText(tab.getText());
                TextView badge = new TextView(context);
                badge.setGravity(Gravity.CENTER);
                badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                badge.setPadding(padding, 0, padding, 0);
                badge.setBackground(new GradientDrawable());
                // A new badge starts hidden; tabBadge(true) shows it, while setting a count alone
                // does not.
                badge.setVisibility(GONE);
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                badgeParams.leftMargin = padding;
                tabView.addView(title);
                tabView.addView(badge, badgeParams);
                tabCustomView = tabView;
            }
            customView = tabCustomView;
            titleView = (TextView) ((LinearLayout) customView).getChildAt(0);
            badgeView = (TextView) ((LinearLayout) customView).getChildAt(1);
            badgeBackground = (GradientDrawable) badgeView.getBackground();
        }

        public BadgeTabBuilder tabTitle(String title) {
            titleView.setText(title);
            return this;
        }

        public BadgeTabBuilder tabTitleColorStateList(ColorStateList colors) {
            titleView.setTextColor(colors);
            return this;
        }

        /**
         * Shows or hides the badge.
         */
        public BadgeTabBuilder tabBadge(boolean show) {
            // GONE rather than INVISIBLE, so a hidden badge takes no space and the title stays
            // centred.
            badgeView.setVisibility(show ? VISIBLE : GONE);
            return this;
        }

        public BadgeTabBuilder tabBadgeCount(int count) {
            badgeView.setText(String.valueOf(count));
            return this;
        }

        public BadgeTabBuilder tabBadgeBgColor(int colorRes) {
            // Takes a colour resource id, not a colour value; the same holds for the other colour
            // setters.
            badgeBackground.setColor(ContextCompat.getColor(getContext(), colorRes));
            return this;
        }

        public BadgeTabBuilder tabBadgeTextColor(int colorRes) {
            badgeView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            return this;
        }

        public BadgeTabBuilder tabBadgeStroke(int width, int colorRes) {
            // The width is in pixels, with no dp conversion, and so is the radius below.
            badgeBackground.setStroke(width, ContextCompat.getColor(getContext(), colorRes));
            return this;
        }

        public BadgeTabBuilder tabBadgeCornerRadius(int radius) {
            badgeBackground.setCornerRadius(radius);
            return this;
        }

        public void createBadgeTab() {
            // The same view is not set again; in that case the earlier setters have already
            // changed what is shown.
            if (tab.getCustomView() != customView) {
                tab.setCustomView(customView);
            }
        }
    }
}
