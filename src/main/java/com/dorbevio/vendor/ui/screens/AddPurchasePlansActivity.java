package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.AddAccessoryFragment;
import com.dorbevio.vendor.ui.fragments.AddPurchasePlanCombinationFrag;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;

/**
 * Hosts the purchase-plan forms in R.id.container. A new plan starts with the model and service
 * choice (AddPurchasePlanCombinationFrag), which opens the accessory or extended-warranty form. A
 * plan to edit comes as the "purchase_item" extra and goes straight to the accessory form, as its
 * argument.
 */
public class AddPurchasePlansActivity extends BaseFragmentActivity {

    public static final String TAG = AddPurchasePlansActivity.class.getName();
    public static final String PURCHASE_ITEM = "purchase_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase_plans);
        setUpNavigationDrawer(getString(R.string.add_plan_label), null, null, false);

        String purchaseItem = getIntent() != null ? getIntent().getStringExtra(PURCHASE_ITEM) : null;
        if (savedInstanceState == null) {
            if (purchaseItem != null && purchaseItem.length() > 0) {
                AddAccessoryFragment addAccessoryFragment = new AddAccessoryFragment();
                Bundle args = new Bundle();
                args.putString(PURCHASE_ITEM, purchaseItem);
                addAccessoryFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, addAccessoryFragment, AddAccessoryFragment.TAG).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AddPurchasePlanCombinationFrag(), TAG).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof BaseAbstractFragment && ((BaseAbstractFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
