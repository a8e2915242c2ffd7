/*
 * Sets up the purchase report screen in the same way as the coupon redemption screen: the drawer
 * is titled, the empty-state layout is hidden, and a vertical fixed-size RecyclerView gets row
 * spacing plus the touch and animation helpers from RecyclerViewUtils, with this activity
 * receiving the swipe and move callbacks.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.adapters.DkPurchaseReportsAdapter;
import com.dorbevio.vendor.ui.util.RecyclerViewUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.RvItemTouchHelperListeners;

public class DkPurchaseReportsActivity extends BaseFragmentActivity implements RvItemTouchHelperListeners {

  public static final String TAG = DkPurchaseReportsActivity.class.getName();
  private RecyclerView dkPurchaseReportsRv;
  private DkPurchaseReportsAdapter adapter;

  private LinearLayout noInfoLayout;
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dk_purchase_reports);
    setUpNavigationDrawer(getString(R.string.dk_purchase_reports_label),null,null,false);
    initViews();
  }

  /**
   * Hides the no-information layout from the start and lays the list out top to bottom with a
   * vertical, non-reversed LinearLayoutManager.
   */
  private void initViews() {
    noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
    noInfoLayout.setVisibility(View.GONE);

    dkPurchaseReportsRv = (RecyclerView) findViewById(R.id.dk_purchase_reports_rv);
    LinearLayoutManager linearLayoutManager;
    linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
    dkPurchaseReportsRv.setLayoutManager(linearLayoutManager);
    // Declares that adapter changes leave the RecyclerView's own size unchanged, which lets it
    // avoid a full re-measure on each update.
    dkPurchaseReportsRv.setHasFixedSize(true);
    // Uses a spacing of 13 between rows through VerticalSpaceItemDecoration, matching the coupon
    // redemption screen.
    dkPurchaseReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
    // Passes this activity as the listener, so the swipe-direction, swiped and move events for
    // this list are routed to the callbacks that follow.
    RecyclerViewUtils.setUpItemTouchHelper(dkPurchaseReportsRv, false, this);
    RecyclerViewUtils.setUpAnimationDecoratorHelper(dkPurchaseReportsRv);
  }
  @Override public void getSwipeDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position) {

  }
  @Override public void onSwiped(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, int position_dragged) {

  }
  @Override public void onMove(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {

  }
}
