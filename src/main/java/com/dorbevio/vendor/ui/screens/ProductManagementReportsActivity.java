/*
 * Shows the vendor's product reports as a paged list grouped under date headings, and switches
 * between three fetch modes: plain sync, a search on the model property, and a criteria filter.
 * Each fetch method moves a static page counter on and asks SyncDataAction for that page, passing
 * this activity as the listener. The listener's onActionResult callbacks then either read the page
 * back from the local ProductTable or use the returned list, and RefreshDataToGroupedHashMap turns
 * it into header and product rows for the adapter. A new search, filter or clear first runs
 * DeleteStoredRecords, which wipes the local table and the adapter before restarting from page 1.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.ProductManagementAction;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.ProductReportsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.ProductManagementFilterDialog;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.ProductGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Acts as the DorbevioActionListener for its own sync requests, so every network result comes back
 * through one of the onActionResult overloads.
 */
public class ProductManagementReportsActivity extends BaseFragmentActivity implements DorbevioActionListener {
    public static final String                  TAG = ProductManagementReportsActivity.class.getName();
    /**
     * Sent with every request as false, so the server returns one PAGE_SIZE slice per call rather
     * than everything at once.
     */
    private static final Boolean SKIP_PAGINATION = false;
    /**
     * Set by updateUI to true whenever the list has rows, and reset to false when the list is
     * empty or the state is cleared.
     */
    private static boolean                      showMenu            = false;
    /**
     * Static, so the counter outlives a single activity instance until onDestroy resets it. Zero
     * means no page has been requested yet, and each fetch pre-increments it, so the first request
     * asks for page 1.
     */
    private static int                          SYNC_CURRENT_PAGE_NUM = 0;
    private static int                          SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    private static final int                    PAGE_SIZE           = 10;
    /**
     * Row offset used by getProductReportsList to read the matching slice of the local table. It
     * is kept equal to (page - 1) * PAGE_SIZE for plain sync.
     */
    private static int                          SYNC_SIZE_OFFSET    = 0;
    /**
     * True only in key-search mode. Filter mode leaves it false and is recognised instead by a
     * non-empty mSearchCriteriaList.
     */
    private static boolean                      IS_SEARCH_FILTER_ON = false;
    /**
     * Starts as "" and goes back to "" in onDestroy, but clearing sets it to null. Every reader
     * checks both null and length, so either value means no active search.
     */
    private static String                       SEARCH_QUERY = "";
    /**
     * Guards the scroll listener against firing a second request while one is in flight. It is set
     * by each fetch method and cleared at the top of the onActionResult callbacks.
     */
    private static boolean                      IS_DATA_FETCHING    = false;
    /**
     * Public so it can be set from outside this class. When it is true and DELETE_ITEM_POSITION is
     * not negative, onResume removes that adapter row and resets both values.
     */
    public static boolean                       DELETE_ITEM          = false;
    public static int                           DELETE_ITEM_POSITION = -1;

    private ProductReportsAdapter adapter;
    /**
     * Criteria from the filter dialog. A non-null, non-empty list puts the screen in filter mode,
     * and that mode takes precedence over a search key in DeleteStoredRecords.
     */
    private List<SearchCriteria> mSearchCriteriaList;

    private RecyclerView            prodReportsRv;
    private LinearLayoutManager     mLayoutManager;
    private FloatingActionButton    addProductFab;
    private LinearLayout            noInfoLayout;

    private TypefaceButton          clear_filter_button;
    /**
     * Remembers the previous search key so that a different key restarts paging at page 1.
     */
    private String                  lastSearchKey = "";
    /**
     * Compared element by element with mSearchCriteriaList in isLastSearch to decide whether
     * filter paging restarts.
     */
    private List<SearchCriteria>    lastSearchCriteriaList = new ArrayList<>();
    private Menu                          menuThis;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when a deletion was flagged and the adapter exists. The flags are reset right
        // after the removal so the same row is not removed again on the next resume.
        if (DELETE_ITEM && DELETE_ITEM_POSITION > -1 && adapter != null) {
            adapter.removeItem(DELETE_ITEM_POSITION);
            DELETE_ITEM = false;
            DELETE_ITEM_POSITION = -1;
            // Re-reads the current page from the local store so that updateUI can switch to the
            // empty-state layout if the removal left nothing to show.
            updateUI(getProductReportsList());
        }
    }

    /**
     * Requests the next unfiltered page. Entering this mode zeroes the search counter and turns
     * search mode off.
     */
    private void syncProductReports() {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        // The offset is computed from the page count before the increment. For example, the second
        // call sees page 1 and sets the offset to 10, then requests page 2; the third call sets
        // the offset to 20 and requests page 3. On the first call the offset keeps its prior
        // value, which is 0 after any reset.
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = (SYNC_CURRENT_PAGE_NUM) * PAGE_SIZE;
        }
        ++SYNC_CURRENT_PAGE_NUM;
        // True only when page 1 is being requested. It is passed on to the sync action together
        // with false, marking this as a plain sync rather than a search.
        boolean isFirstPage = SYNC_CURRENT_PAGE_NUM > 1 ? false : true;

        EntitySearchRequest productModelListRequest = new EntitySearchRequest ();
        productModelListRequest.setPageNumber (SYNC_CURRENT_PAGE_NUM);
        productModelListRequest.setPageSize (PAGE_SIZE);
        productModelListRequest.setSkipPagination (SKIP_PAGINATION);
        // Call the action to perform sync operation to populate Model details data to local storage
        try {
            SyncDataAction dataAction = new SyncDataAction ();
            dataAction.syncProductReports (productModelListRequest, this, isFirstPage, false);
        } catch (DorbevioException e) {
            e.printStackTrace ();
            dismissProgressDialog ();
            onActionResult (ActionResult.FAILED, getResources ().getString (R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Requests the next page of a key search. It zeroes the sync counter so that onPostExecute's
     * page-1 check refers only to the search counter.
     */
    private void getProductReportsWithSearchKey (String key) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;
        ++SEARCH_QUERY_CURRENT_PAGE_NUM;
        // The counter is incremented before this comparison, so a new key is pulled back to 1. For
        // example, after pages 1 and 2 of "abc", submitting "xyz" requests page 1; scrolling again
        // with "xyz" requests page 2.
        if (!lastSearchKey.equals (key)) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }
        lastSearchKey = key;
        boolean isFirstPage = SEARCH_QUERY_CURRENT_PAGE_NUM > 1 ? false : true;

        SearchCriteria searchCriteria = new SearchCriteria ();
        // The key is always matched against the "model" property as a single criterion.
        searchCriteria.setPropertyName ("model");
        searchCriteria.setPropertyValue (key);
        List<SearchCriteria> searchCriteriaList = new ArrayList<> ();
        searchCriteriaList.add (searchCriteria);

        EntitySearchRequest productSearchRequest = new EntitySearchRequest ();
        productSearchRequest.setPageNumber (SEARCH_QUERY_CURRENT_PAGE_NUM);
        productSearchRequest.setPageSize (PAGE_SIZE);
        productSearchRequest.setSearchCriteriaList (searchCriteriaList);
        productSearchRequest.setSkipPagination (SKIP_PAGINATION);
        // Call the action to perform sync operation to populate product details data to local storage

        try {
            SyncDataAction dataAction = new SyncDataAction ();
            // The final true marks this as a search request, unlike plain sync.
            dataAction.syncProductReports (productSearchRequest, this, isFirstPage, true);
        } catch (DorbevioException e) {
            e.printStackTrace ();
            dismissProgressDialog ();
            onActionResult (ActionResult.FAILED, getResources ().getString (R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Returns false when the two lists differ in size. Otherwise the result comes only from the
     * final pair compared, because each loop pass overwrites isEqual. With two empty lists the
     * loop never runs and the result is false.
     */
    private boolean isLastSearch() {
        boolean isEqual = false;
        if (lastSearchCriteriaList.size () == mSearchCriteriaList.size ()) {
            for (int i = 0; i < lastSearchCriteriaList.size (); i++) {
                SearchCriteria lastCriteria = lastSearchCriteriaList.get (i);
                SearchCriteria thisCriteria = mSearchCriteriaList.get (i);
                isEqual = lastCriteria.getPropertyValue ().equals (thisCriteria.getPropertyValue ());
            }
        }
        return isEqual;
    }

    /**
     * Requests the next page for the given criteria. It leaves IS_SEARCH_FILTER_ON false, so the
     * scroll listener and the result callbacks detect filter mode through mSearchCriteriaList
     * instead.
     */
    private void getProductReportsWithFilter (List<SearchCriteria> searchCriteriaList) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;

        // When isLastSearch reports a match, the counter is zeroed, so the increment below
        // requests page 1 again rather than the next page.
        if (isLastSearch ()) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }

        ++SEARCH_QUERY_CURRENT_PAGE_NUM;
        boolean isFirstPage = SEARCH_QUERY_CURRENT_PAGE_NUM > 1 ? false : true;

        EntitySearchRequest productSearchRequest = new EntitySearchRequest();
        productSearchRequest.setPageNumber (SEARCH_QUERY_CURRENT_PAGE_NUM);
        productSearchRequest.setPageSize (PAGE_SIZE);
        productSearchRequest.setSearchCriteriaList (searchCriteriaList);
        productSearchRequest.setSkipPagination (SKIP_PAGINATION);
        // Call the action to perform sync operation to populate product details data to local storage

        try {
            SyncDataAction dataAction = new SyncDataAction();
            dataAction.syncProductReports (productSearchRequest, this, isFirstPage, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
            onActionResult (ActionResult.FAILED, getResources ().getString (R.string.connection_socket_ssl_exception));
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_product_management_reports);
        setUpNavigationDrawer (getString(R.string.product_management_reports_label), null, null, false);

        initViews ();
        // An empty adapter is attached before any data arrives, so the scroll listener's
        // getItemCount calls work from the start.
        adapter = new ProductReportsAdapter (this, prodReportsRv);
        prodReportsRv.setAdapter (adapter);
        adapter.notifyDataSetChanged ();

        // The first page of plain sync starts loading as soon as the screen is created.
        syncProductReports ();

        prodReportsRv.addOnScrollListener (new RecyclerView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only once the user has scrolled to the last row and
                // no fetch is in flight. An empty list counts too, because -1 == 0 - 1.
                if (mLayoutManager.findLastVisibleItemPosition () == adapter.getItemCount () - 1 && !IS_DATA_FETCHING) {
                    if (IS_SEARCH_FILTER_ON) {
                        // Key-search mode continues with the stored query. Because the key is
                        // unchanged, the search counter advances instead of restarting.
                        getProductReportsWithSearchKey (SEARCH_QUERY);
                    } else {
                        // A non-empty filter continues paging by criteria; with no filter or
                        // search, plain sync continues.
                        if (mSearchCriteriaList != null && mSearchCriteriaList.size () > 0) {
                            getProductReportsWithFilter (mSearchCriteriaList);
                        } else {
                            syncProductReports ();
                        }
                    }
                }
            }

            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        addProductFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Wired to the clear-filter button. It drops the search and the filter and zeroes every
     * counter, so the store wipe that follows falls through to a fresh plain sync from page 1.
     */
    private void clearSearchOrFilter () {
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;
        showMenu = false;
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        mSearchCriteriaList = null;
        SEARCH_QUERY = null;

        // The reset only takes effect after DeleteStoredRecords empties the local table, because
        // its onPostExecute starts the new fetch.
        new DeleteStoredRecords().execute ();
    }

    private void initViews() {
        // The clear-filter button starts hidden. updateUI shows it only while a search key or
        // filter criteria are active.
        clear_filter_button = (TypefaceButton) findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                clearSearchOrFilter();
            }
        });

        noInfoLayout      = (LinearLayout) findViewById (R.id.no_info_layout);
        noInfoLayout.setVisibility (View.GONE);
        addProductFab       = (FloatingActionButton) findViewById (R.id.add_product_fab);

        // Initiate the recycler view to display the data
        prodReportsRv      = (RecyclerView) findViewById(R.id.prod_management_reports_rv);

        // Initialize LayoutManager and set it to product reports RecyclerView
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        prodReportsRv.setLayoutManager(mLayoutManager);

        // Set fixed size to improve performance
        prodReportsRv.setHasFixedSize(true);
        prodReportsRv.addItemDecoration (new RecyclerviewClickListeners.VerticalSpaceItemDecoration (13));
    }

    /**
     * Sets the clear-filter button and switches between the list and the empty-state layout. The
     * list passed in may be only the newest page, so the adapter's existing row count is checked
     * as well.
     */
    public void updateUI (List<ProductModel> productReportsList) {
        if (SEARCH_QUERY != null && SEARCH_QUERY.length () > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            if (mSearchCriteriaList != null && mSearchCriteriaList.size () > 0) {
                clear_filter_button.setVisibility(View.VISIBLE);
            } else {
                clear_filter_button.setVisibility (View.GONE);
            }
        }

        // An empty or null page does not by itself mean there is nothing to show. If earlier pages
        // already filled the adapter, the list stays visible.
        if (productReportsList == null || productReportsList.size () <= 0) {
            if (adapter != null && adapter.getItemCount () > 0) {
                showMenu = true;
                // Show dataList and hide the noInfoLayout
                if (noInfoLayout.isShown ()) {
                    noInfoLayout.setVisibility (View.GONE);
                }
                if (!prodReportsRv.isShown ()) {
                    prodReportsRv.setVisibility (View.VISIBLE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the RecyclerView's space in the layout while
                // the empty-state layout is shown.
                showMenu = false;
                // Hide dataList and show the noInfoLayout
                prodReportsRv.setVisibility (View.INVISIBLE);
                noInfoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showMenu = true;
            // Show dataList and hide the noInfoLayout
            if (noInfoLayout.isShown ()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!prodReportsRv.isShown ()) {
                prodReportsRv.setVisibility (View.VISIBLE);
            }
        }
    }

    /**
     * Reads one PAGE_SIZE slice of stored products starting at SYNC_SIZE_OFFSET. This offset only
     * advances in plain sync, so in search or filter mode it stays at whatever the last sync left
     * it.
     */
    private List<ProductModel> getProductReportsList() {
        int offset          = SYNC_SIZE_OFFSET;
        int size            = PAGE_SIZE;
        ProductManagementAction action   = new ProductManagementAction ();
        return action.fetchAllProducts (size, offset);
    }

    @Override
    public void onActionResult (final ActionResult result, final String message) {
        ProductManagementReportsActivity.this.runOnUiThread (new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog ();
                IS_DATA_FETCHING = false;
                if (result != null && result.equals (ActionResult.SUCCESS)) {
                    if (ProductManagementReportsActivity.this != null) {
                        ProductManagementReportsActivity.this.runOnUiThread (new Runnable() {
                            @Override
                            public void run() {
                                // The grouping task is started from the UI thread, which
                                // AsyncTask.execute requires.
                                RefreshDataToGroupedHashMap refreshDataToGroupedHashMap = new RefreshDataToGroupedHashMap(getProductReportsList());
                                refreshDataToGroupedHashMap.execute();
                            }
                        });
                    }
                } else {
                    if (result != null && result.equals (ActionResult.FAILED)) {
                        if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size () > 0)) {
                            // A failed page is handed back by decrementing the counter of the
                            // active mode, so the next scroll requests the same page again. For
                            // example, if page 3 fails the counter returns to 2, and the next call
                            // asks for 3 again.
                            SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                        } else {
                            SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                        }
                        AlertUtil.showAlert(ProductManagementReportsActivity.this, R.string.product_management_reports_label, message, DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });
    }

    @Override
    public void onActionResult (ActionResult result, Bundle actionResult) {
        // WILL NOT BE USED
    }

    @Override
    public void onActionResult (final ActionResult result, final Object actionResult) {
        ProductManagementReportsActivity.this.runOnUiThread (new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog ();
                IS_DATA_FETCHING = false;
                if (result != null && result.equals (ActionResult.SUCCESS)) {
                    if (ProductManagementReportsActivity.this != null) {
                        // A non-empty page is grouped and appended. An empty page means there are
                        // no more results.
                        if (actionResult != null && ((List<ProductModel>)actionResult).size () > 0) {
                            ProductManagementReportsActivity.this.runOnUiThread (new Runnable() {
                                @Override
                                public void run() {
                                    RefreshDataToGroupedHashMap refreshDataToGroupedHashMap = new RefreshDataToGroupedHashMap ((List<ProductModel>)actionResult);
                                    refreshDataToGroupedHashMap.execute ();
                                }
                            });
                        } else {
                            // The empty state is shown only when nothing has been loaded yet,
                            // because updateUI keeps the list visible whenever the adapter already
                            // has rows.
                            if (adapter.getItemCount() == 0) {
                                List<ProductModel> productReportList = new ArrayList<ProductModel> ();
                                updateUI (productReportList);
                            }

                            // Search or filter mode steps back the search counter; plain sync
                            // steps back the sync counter.
                            if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size () > 0)) {
                                SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                            } else {
                                SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                            }
                        }
                    }
                } else {
                    if (result != null && result.equals (ActionResult.FAILED)) {
                        if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size () > 0)) {
                            SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                        } else {
                            SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                        }
                        // This overload receives no message, so the alert always shows the generic
                        // connection error string.
                        AlertUtil.showAlert(ProductManagementReportsActivity.this, R.string.product_management_reports_label, getResources ().getString (R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });
    }

    @Override
    public void onActionResult (ActionResult result, Exception exception) {
        // WILL NOT BE USED
    }

    @Override
    public void updateProgressMesage (String message) {
        // WILL NOT BE USED
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.dk_reports_menu, menu);

        // The search action view is taken from the inflated menu item, so it must be an AppCompat
        // SearchView for the cast to succeed.
        final MenuItem searchViewItem = menu.findItem (R.id.ab_search);
        final SearchView searchView = (SearchView) searchViewItem.getActionView ();
        formatSearchView (searchView);
        searchView.setQueryHint (getResources ().getString (R.string.product_reports_search_hint));
        searchView.setOnQueryTextListener (new SearchView.OnQueryTextListener () {

            @Override
            public boolean onQueryTextChange (String query) {
                // Not required.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit (String query) {
                // An empty submit does not change any state and only shows an alert. Returning
                // true in both branches stops the SearchView's default submit handling.
                if (query != null && query.length () > 0) {
                    SEARCH_QUERY = query;
                    searchView.clearFocus ();
                    searchViewItem.collapseActionView ();
                    // A key search replaces any active filter, because DeleteStoredRecords checks
                    // the criteria list before the search key.
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;

                    // Both counters are already zero, so after the local table is wiped the search
                    // starts at page 1.
                    new DeleteStoredRecords ().execute ();
                } else {
                    AlertUtil.showAlert(ProductManagementReportsActivity.this, R.string.product_management_reports_label, getResources ().getString (R.string.empty_search_key), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId ();

        if (id == R.id.ab_search) {
            return true;
        }
        if (id == R.id.ab_filter) {
            // The dialog is seeded with the current criteria, and its listener restarts loading
            // through a store wipe.
            new ProductManagementFilterDialog(ProductManagementReportsActivity.this, new CommonSearchFilterSelectListener() {
                @Override
                public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList) {
                    // An empty selection changes nothing. A non-empty one becomes the active
                    // filter and restarts paging from page 1 after the wipe.
                    if (searchCriteriaList != null && searchCriteriaList.size() > 0) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                        SYNC_CURRENT_PAGE_NUM = 0;
                        IS_DATA_FETCHING = false;
                        IS_SEARCH_FILTER_ON = false;
                        mSearchCriteriaList = searchCriteriaList;
                        new DeleteStoredRecords ().execute ();
                    }
                }

                @Override
                public void clearFilter() {
                    // Clearing inside the dialog resets the same state as the clear-filter button,
                    // apart from the flags, and ends in a fresh plain sync.
                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                    IS_DATA_FETCHING = false;
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    SYNC_SIZE_OFFSET = 0;
                    SEARCH_QUERY = null;

                    new ProductManagementReportsActivity.DeleteStoredRecords().execute();
                }
            }, getResources ().getString (R.string.filter_label), mSearchCriteriaList).show ();
            return true;
        }

        return super.onOptionsItemSelected (item);
    }

    private void formatSearchView (SearchView searchView) {
        // Reaches the SearchView's inner text field by its AppCompat id so the query text can be
        // restyled: regular 14sp, grey hint, white text.
        TextView textView = (TextView) searchView.findViewById (R.id.search_src_text);
        textView.setTextAppearance (this, R.style.regular_14sp);
        int grey = ContextCompat.getColor (this, R.color.md_grey_500);
        textView.setHintTextColor (grey);
        int white  = ContextCompat.getColor (this, R.color.md_white_1000);
        textView.setTextColor(white);
    }

    @Override
    protected void onDestroy() {
        // The paging state lives in static fields, so it must be reset here. Otherwise the next
        // instance of this screen would continue from stale page numbers, offsets or flags.
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;
        showMenu = false;
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        DELETE_ITEM = false;
        DELETE_ITEM_POSITION = -1;
        // Resets to "" rather than null. updateUI and DeleteStoredRecords treat both as no search.
        SEARCH_QUERY = "";
        super.onDestroy();
    }

    /**
     * Turns a page of products into a flat row list: one DateItem header per distinct updated
     * date, followed by that date's products. It then appends the rows to the adapter on the UI
     * thread.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {
        private List<ProductModel> productReportsList;

        private RefreshDataToGroupedHashMap(List<ProductModel> productReportsList) {
            this.productReportsList = productReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void ... params) {
            // View updates cannot run on the background thread, so updateUI is posted to the UI
            // thread. This can happen before or after the grouping below finishes.
            ProductManagementReportsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(productReportsList);
                }
            });

            if (productReportsList != null && productReportsList.size() > 0) {
                // Group the products by updated date, newest date first
                Map<String, List<ProductModel>> groupedHashMap = new TreeMap<String, List<ProductModel>> (Collections.<String>reverseOrder(new DateUtil.StringDateComparator ("EEE, d MMM, yyyy")));
                for (ProductModel product : productReportsList) {
                    // Skip products without a valid updated date
                    if (product.getUpdatedDate () != null && product.getUpdatedDate ().getTime () > 0) {
                        // Products on the same calendar day get the same key and end up in one
                        // group. Within a group they keep their input order.
                        String  hashMapKey  = DateUtil.convertDateToDateStr (product.getUpdatedDate (), "EEE, d MMM, yyyy");
                        List<ProductModel> list         = null;
                        // If group name is already, then get the list object by group name
                        if (groupedHashMap.containsKey (hashMapKey)) {
                            list = groupedHashMap.get (hashMapKey);
                            // Add the product to the list with the same group name
                            list.add(product);
                            groupedHashMap.put(hashMapKey, list);
                        } else {
                            // If group name is not available, then create new object for group name
                            list = new ArrayList<>();
                            list.add(product);
                            groupedHashMap.put(hashMapKey, list);
                        }
                    }
                }
                // Creating an ArrayList of GroupDataListItem objects using the Map data
                if (groupedHashMap.size () > 0) {
                    // For example, two products updated on one day and one on another give five
                    // rows: header, product, product, header, product.
                    List<GroupDataListItem> arrDateGeneralItems = new ArrayList<GroupDataListItem>();
                    for (String key : groupedHashMap.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(key);
                        arrDateGeneralItems.add(dateItem);

                        ProductGroupDataGeneralItem dateGeneralItem;
                        for (ProductModel product : groupedHashMap.get (key)) {
                            dateGeneralItem = new ProductGroupDataGeneralItem();
                            dateGeneralItem.setProductReport(product);

                            arrDateGeneralItems.add(dateGeneralItem);
                        }
                    }
                    return arrDateGeneralItems;
                }
            }
            // Returned when the page is empty or no product had a usable updated date. In that
            // case onPostExecute leaves the adapter untouched.
            return null;
        }

        @Override
        protected void onPostExecute (List<GroupDataListItem> arrDateGeneralItems) {
            // When either counter is 1, this result is the first page of a freshly started mode,
            // so older rows are removed before appending. Later pages are appended to what is
            // already there.
            if (arrDateGeneralItems != null && arrDateGeneralItems.size() > 0 && prodReportsRv != null) {
                // Clear all the items of the adapter to perform refresh
                if (SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1) {
                    adapter.clearAllItems ();
                }
                // An empty adapter is replaced with a new one before the rows are added, which
                // also re-attaches it to the RecyclerView.
                if (adapter.getProductReportList().size() == 0) {
                    // Input the data to the adapter to render the data in the recycler view
                    adapter = new ProductReportsAdapter(ProductManagementReportsActivity.this, prodReportsRv);
                    prodReportsRv.setAdapter(adapter);
                }
                // Add the data / items to the adapter
                adapter.addProductReports (arrDateGeneralItems);

                // Attach listener to handle click event of the recycler view
                adapter.setOnItemClickListener (new ProductReportsAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The clicked row is cast to a product item, and its product is serialised
                        // with Gson so it can travel as a String extra. The position is passed
                        // along so that a later deletion can be mapped back to this row through
                        // DELETE_ITEM_POSITION.
                        ProductGroupDataGeneralItem  item = (ProductGroupDataGeneralItem) adapter.getProductReportList ().get (position);
                        String productReportJson = new Gson ().toJson (item.getProductReport ());
                        Intent mIntent = new Intent (ProductManagementReportsActivity.this, ProductReportDetailsActivity.class);
                        mIntent.putExtra ("prod_report", productReportJson);
                        mIntent.putExtra ("prod_item_position", position);
                        startActivity (mIntent);
                    }
                });
            }
        }
    }

    /**
     * Swaps in a new empty adapter so the old rows disappear. It is posted to the UI thread
     * because it is called from DeleteStoredRecords' background thread.
     */
    private void clearUI () {
        ProductManagementReportsActivity.this.runOnUiThread (new Runnable () {
            @Override
            public void run () {
                adapter = new ProductReportsAdapter (ProductManagementReportsActivity.this, prodReportsRv);
                prodReportsRv.setAdapter (adapter);
                adapter.notifyDataSetChanged ();
            }
        });
    }

    /**
     * Resets the local product table and the list, then restarts loading in whichever mode is
     * active: filter first, then search key, otherwise plain sync. Callers set the mode fields
     * before running it.
     */
    class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute () {
            showProgressDialog (ProductManagementReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground (Void... params) {
            // The table reset runs off the UI thread, and it must finish before any new fetch
            // starts, which is why the restart happens in onPostExecute.
            ProductTable.reset (DorbevioApplication.applicationDataBase.getDatabase());
            clearUI ();
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid) {
            // Perform sync request from beginning
            dismissProgressDialog ();
            // Perform Sync operation
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                // Filter mode drops any search key, and its counter is zeroed so the request below
                // is page 1.
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getProductReportsWithFilter (mSearchCriteriaList);
            } else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
                mSearchCriteriaList = null;
                getProductReportsWithSearchKey (SEARCH_QUERY);
            } else {
                // Neither filter nor search is active, so the clear-filter button is hidden and
                // the state is reset before plain sync restarts. SYNC_CURRENT_PAGE_NUM is not
                // reset here, so callers zero it beforehand.
                clear_filter_button.setVisibility (View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncProductReports ();
            }
        }
    }
}
