/*
 * Sets up a vertical list with item spacing, an item touch helper and an animation decorator, and
 * keeps the no-information layout hidden. This activity registers itself as the touch helper's
 * listener, but its move and swipe callbacks are empty, so dragging or swiping changes no data
 * here.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.adapters.SubscitptionReportsAdapter;
import com.dorbevio.vendor.ui.util.RecyclerViewUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.RvItemTouchHelperListeners;

public class SubscriptionReportActivity extends BaseFragmentActivity implements RvItemTouchHelperListeners {

    private RecyclerView couponRedemptionReportsRv;
    private LinearLayout noInfoLayout;
    private SubscitptionReportsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_redemption_reports);
        setContentView(R.layout.activity_subscription_report);
        setUpNavigationDrawer(getString(R.string.subscription_summary), null, null, false);
        initViews();
    }

    /**
     * Init the UI Components
     */
    private void initViews(){
         noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
         // Starts hidden, and nothing in this class makes it visible again.
         noInfoLayout.setVisibility(View.GONE);
        couponRedemptionReportsRv = (RecyclerView) findViewById(R.id.coupon_redemption_reports_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        couponRedemptionReportsRv.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize the list view
        // itself, so it can skip a full relayout.
        couponRedemptionReportsRv.setHasFixedSize(true);
        couponRedemptionReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
        //swipe
        RecyclerViewUtils.setUpItemTouchHelper(couponRedemptionReportsRv, false, this);
        RecyclerViewUtils.setUpAnimationDecoratorHelper(couponRedemptionReportsRv);
    }

    /**
     * This and the two callbacks below are empty, so a swipe or move triggers no action in this
     * activity.
     */
    @Override
    public void getSwipeDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

    }

    @Override
    public void onSwiped(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int direction, int swipedPosition) {

    }
}
