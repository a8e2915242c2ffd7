package com.dorbevio.vendor.ui.custom.spacenavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.dorbevio.vendor.ui.custom.CurvedBottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Curved bottom bar with a round centre button sitting in its dip. The tabs are split around an
 * empty, disabled middle slot, and each tab's menu item id is its index.
 */
public class SpaceNavigationView extends CurvedBottomNavigationView {

    /** Menu id of the empty slot under the centre button. */
    private static final int CENTRE_SLOT_ID = 1000;

    private final FloatingActionButton centreButton;
    private SpaceOnClickListener spaceOnClickListener;
    private int itemCount;
    private int centreButtonColor = Color.GRAY;
    private int activeCentreButtonBackgroundColor = Color.GRAY;
    /** True while the selection is moved from code, so no click is reported. */
    private boolean selectingSilently;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        getMenu().add(Menu.NONE, CENTRE_SLOT_ID, 2, "").setEnabled(false);

        centreButton = new FloatingActionButton(context);
        centreButton.setSize(FloatingActionButton.SIZE_MINI);
        centreButton.setImageResource(android.R.drawable.ic_input_add);
        addView(centreButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        centreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onCentreButtonClick();
                }
            }
        });
        updateCentreButtonColors();

        setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (!selectingSilently && spaceOnClickListener != null) {
                    spaceOnClickListener.onItemClick(item.getItemId(), String.valueOf(item.getTitle()));
                }
                return true;
            }
        });
        setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onItemReselected(item.getItemId(), String.valueOf(item.getTitle()));
                }
            }
        });
    }

    /**
     * Tabs go left to right, the first two before the centre button and the rest after it.
     */
    public void addSpaceItem(SpaceItem spaceItem) {
        int index = itemCount++;
        getMenu().add(Menu.NONE, index, index < 2 ? index : index + 1, spaceItem.getItemName())
                .setIcon(spaceItem.getItemIcon());
    }

    /**
     * The selected tab is kept by the bar's own saved state, so nothing is read from here.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The bar shows no badges, so there is no badge text to shorten.
     */
    public void shouldShowFullBadgeText(boolean showFullBadgeText) {
    }

    /**
     * Label size in pixels for every tab; call it after the tabs are added.
     */
    public void setSpaceItemTextSize(int textSize) {
        setLabelTextSize(this, textSize);
    }

    private void setLabelTextSize(ViewGroup group, int textSize) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else if (child instanceof ViewGroup && child != centreButton) {
                setLabelTextSize((ViewGroup) child, textSize);
            }
        }
    }

    /**
     * The bar's shape stays white (CurvedBottomNavigationView), so this colour marks the tabs:
     * full for the selected one, faded for the others.
     */
    public void setSpaceBackgroundColor(int color) {
        ColorStateList tabColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{color, ColorUtils.setAlphaComponent(color, 0x80)});
        setItemIconTintList(tabColors);
        setItemTextColor(tabColors);
    }

    public void setCentreButtonColor(int color) {
        centreButtonColor = color;
        updateCentreButtonColors();
    }

    /**
     * Colour of the centre button while it is pressed.
     */
    public void setActiveCentreButtonBackgroundColor(int color) {
        activeCentreButtonBackgroundColor = color;
        updateCentreButtonColors();
    }

    /**
     * When enabled the centre icon is drawn white; otherwise in its own colours.
     */
    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        centreButton.setImageTintList(enabled ? ColorStateList.valueOf(Color.WHITE) : null);
    }

    public void setSpaceOnClickListener(SpaceOnClickListener spaceOnClickListener) {
        this.spaceOnClickListener = spaceOnClickListener;
    }

    public int getCurrentSelectedItem() {
        return getSelectedItemId();
    }

    /**
     * Marks the tab as selected without reporting a click.
     */
    public void setCurrentSelectedItem(int itemIndex) {
        selectingSilently = true;
        setSelectedItemId(itemIndex);
        selectingSilently = false;
    }

    /**
     * Turns every tab and the centre button on or off with the bar.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem item = getMenu().getItem(i);
            item.setEnabled(enabled && item.getItemId() != CENTRE_SLOT_ID);
        }
        if (centreButton != null) {
            centreButton.setEnabled(enabled);
        }
    }

    private void updateCentreButtonColors() {
        centreButton.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{activeCentreButtonBackgroundColor, centreButtonColor}));
    }
}
