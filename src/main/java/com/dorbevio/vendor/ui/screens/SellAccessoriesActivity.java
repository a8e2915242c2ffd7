/*
 * Hosts one of two selling screens, chosen by the purchase_type intent extra. ACCESORIES places a
 * SellAccessoryFragment into R.id.container and PRODUCTS places a SellOtherProductsFragment, both
 * under SellAccessoryFragment.TAG, and the fragment manager is searched by that tag before
 * anything is added. Any other or missing value adds no fragment. Back presses never close the
 * screen directly: they open a confirm dialog, and only its negative button leaves, returning to
 * the dashboard.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.fragments.SellAccessoryFragment;
import com.dorbevio.vendor.ui.fragments.SellOtherProductsFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

public class SellAccessoriesActivity extends BaseFragmentActivity {

    public static final String TAG = SellAccessoriesActivity.class.getName();
    /**
     * Extra key read in onCreate. Its value must match one of the two constants below exactly,
     * case included.
     */
    public static final String PURCHASE_TYPE = "purchase_type";
    public static final String PURCHASE_TYPE_ACCESSORY = "ACCESORIES";
    public static final String PURCHASE_TYPE_OTHER_PRODUCTS = "PRODUCTS";
    private SellAccessoryFragment sellAccessoryFragment;
    private SellOtherProductsFragment sellOtherProductsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase_plans);
        setUpNavigationDrawer(getString(R.string.add_accessory_label), null, null,
                false);

        // A null intent, or a missing or empty extra, skips fragment setup and leaves only the
        // generic title set above.
        if( getIntent() != null && getIntent().getStringExtra(PURCHASE_TYPE) != null
                && getIntent().getStringExtra(PURCHASE_TYPE).length() > 0) {
            String purchase_Type = getIntent().getStringExtra(PURCHASE_TYPE);
            if(purchase_Type.equals(PURCHASE_TYPE_ACCESSORY)){
                // After a recreation the fragment manager restores the earlier fragment, so
                // looking it up by tag first avoids stacking a second copy on top.
                sellAccessoryFragment = (SellAccessoryFragment) getSupportFragmentManager()
                        .findFragmentByTag(SellAccessoryFragment.TAG);
                if (sellAccessoryFragment == null) {
                    sellAccessoryFragment = new SellAccessoryFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, sellAccessoryFragment,
                                    SellAccessoryFragment.TAG).commit();
                }
                // The title is set again here, with the section's own label, after the fragment is
                // placed.
                setUpNavigationDrawer(getString(R.string.accessories), null, null, false);
            } else if(purchase_Type.equals(PURCHASE_TYPE_OTHER_PRODUCTS)){
                setUpNavigationDrawer(getString(R.string.add_product_title), null, null, false);
                sellOtherProductsFragment = (SellOtherProductsFragment) getSupportFragmentManager()
                        .findFragmentByTag(SellAccessoryFragment.TAG);
                if (sellOtherProductsFragment == null) {
                    sellOtherProductsFragment = new SellOtherProductsFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, sellOtherProductsFragment,
                                    SellAccessoryFragment.TAG).commit();
                }
                setUpNavigationDrawer(getString(R.string.products), null, null, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(final DialogPlus dialog, View view) {
                int vid = view.getId();
                switch (vid) {
                    // Leaves for the dashboard. CLEAR_TOP closes any activities above an existing
                    // dashboard instance in the task, and finish() removes this screen as well.
                    case R.id.negative_btn:

                        dialog.dismiss();
                        Intent intent=new Intent(SellAccessoriesActivity.this, DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;

                    // Only closes the dialog and stays on this screen.
                    case R.id.positive_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertUtil.showAlert(this, getResources().getString(R.string.sell),
                getResources().getString(R.string.add_product_back_pressed_message),
                getResources().getString(R.string.no_button), getResources().getString(R.string.yes_button), onClickListener,
                DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode());
    }


}
