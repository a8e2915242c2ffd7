/*
 * Shows purchase logs as a date-grouped list that loads ten rows per page from the server as the
 * user scrolls to the end. It has three modes: a default sync with an isAccessories=1 criterion, a
 * search on the model property by key, and a search by a filter criteria list. Each request goes
 * through SyncDataAction with this activity as listener, and results come back through
 * onActionResult on the UI thread. RefreshDataToGroupedHashMap then turns each page into date
 * headers and rows and appends them to the adapter. Page counters and mode flags are static, so
 * they outlive one instance until onDestroy or clearSearchOrFilter resets them.
 */
package com.dorbevio.vendor.ui.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.dorbevio.vendor.model.PurchaseLogModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.PurchaseOrdersAction;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.PurchaseLogsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.PurchaseLogDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PurchaseManagementReportsActivity extends BaseFragmentActivity implements DorbevioActionListener, PurchaseLogsAdapter.onOrderClickListener {

    /**
     * Set true by updateUI whenever rows are shown and false when the empty view is shown; reset
     * to false on clear and on destroy.
     */
    private static boolean showMenu;
    private Menu menuThis;
    public static final String TAG = PurchaseManagementReportsActivity.class.getName();
    private FloatingActionButton addProductFab;
    private RecyclerView prodReportsRv;
    private PurchaseLogsAdapter adapter;
    /**
     * Search and filter requests send this false, so the server returns one page of pageSize rows.
     */
    private static final Boolean SKIP_PAGINATION = false;
    /**
     * One-based number of the last default-sync page requested; 0 means none yet, so the next
     * request is page 1, which reloads the list.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    /**
     * Page counter shared by key search and filter search; it is separate from the sync counter,
     * and each mode zeroes the other's counter when it starts.
     */
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Row offset into the local store read by getPurchaseReportsList; syncPurchaseReports sets it
     * to the counter times 10 before incrementing, so the third request reads from row 20.
     */
    private static int SYNC_SIZE_OFFSET = 0;
    /**
     * True only in key-search mode; filter mode sets it false and is recognized instead by a
     * non-empty mSearchCriteriaList.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;
    /**
     * Key the scroll listener re-sends for the next search page; updateUI and DeleteStoredRecords
     * treat null and empty alike as no query.
     */
    private static String SEARCH_QUERY = "";
    /**
     * Set before each request and cleared in the callbacks; while true, reaching the list end
     * starts no new load, so one page is in flight at a time.
     */
    private static boolean IS_DATA_FETCHING = false;
    private TypefaceButton clear_filter_button;
    private LinearLayout noInfoLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Public static state reset to false and -1 in onDestroy, where -1 means no position.
     */
    public static boolean DELETE_ITEM = false;
    public static int DELETE_ITEM_POSITION = -1;
    /**
     * Previous search key; a different key restarts the search at page 1.
     */
    private String lastSearchKey = "";
    /**
     * Baseline list compared against mSearchCriteriaList by isLastSearch; it starts empty.
     */
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<>();
    /**
     * Active filter criteria; non-null and non-empty selects filter mode in the scroll listener,
     * updateUI, DeleteStoredRecords and the failure rollback.
     */
    private List<SearchCriteria> mSearchCriteriaList;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks for the next default page, so the first resume after a reset loads page
        // 1 with a reload.
        syncPurchaseReports();
    }

    /**
     * To sync the next page of purchase reports from the server.
     */
    private void syncPurchaseReports() {
        // Entering default mode turns the key search off and zeroes its counter, so a later search
        // starts at page 1.
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        // Uses the counter before the increment: a counter of 2 gives offset 20 and then requests
        // page 3. With a counter of 0 the offset is left as it is, which is 0 after any reset.
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM + 1;
        // Only page 1 counts as a reload; it is passed to the sync action and mirrored by
        // onPostExecute clearing the adapter.
        boolean isPageReload = SYNC_CURRENT_PAGE_NUM <= 1;
        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSkipPagination(false);
        // Every default-sync request carries the single criterion isAccessories=1.
        SearchCriteria criteria = new SearchCriteria();
        criteria.setPropertyName("isAccessories");
        criteria.setPropertyValue(1);
        List<SearchCriteria> criteriaList = new LinkedList<>();
        criteriaList.add(criteria);
        request.setSearchCriteriaList(criteriaList);
        try {
            // Results return through the onActionResult overloads of this listener.
            new SyncDataAction().syncPurchaseReports(request, this, isPageReload, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
            // Routes a thrown sync error into the string failure path, which rolls back the sync
            // counter and shows the connection alert.
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * To search products by the given search key
     *
     * @param key - Search key from the query
     */
    private void getProductReportsWithSearchKey(String key) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;
        // The counter advances for a repeated key and restarts for a new one: searching "abc"
        // twice asks for pages 1 and 2, then "abd" asks for page 1.
        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;
        if (!this.lastSearchKey.equals(key)) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }
        this.lastSearchKey = key;
        boolean isPageReload = SEARCH_QUERY_CURRENT_PAGE_NUM <= 1;
        SearchCriteria criteria = new SearchCriteria();
        // Key search matches on the model property only.
        criteria.setPropertyName("model");
        criteria.setPropertyValue(key);
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(criteria);
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);
        try {
            // Unlike the default sync, this uses syncProductReports with the final flag true.
            new SyncDataAction().syncProductReports(entitySearchRequest, this, isPageReload, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Compares the property values of lastSearchCriteriaList and mSearchCriteriaList pair by pair,
     * but the result holds only the last pair's comparison. It returns false when the sizes differ
     * or both lists are empty. mSearchCriteriaList must be non-null, because its size is read.
     */
    private boolean isLastSearch() {
        boolean isSameCriteria = false;
        if (lastSearchCriteriaList.size() == mSearchCriteriaList.size()) {
            for (int i = 0; i < lastSearchCriteriaList.size(); i++) {
                SearchCriteria lastSearchCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria searchCriteria = mSearchCriteriaList.get(i);
                isSameCriteria = lastSearchCriteria.getPropertyValue().equals(searchCriteria.getPropertyValue());
            }
        }
        return isSameCriteria;
    }

    /**
     * To get the products by filter criteria
     *
     * @param criteriaList - search criteria list
     */
    private void getProductReportsWithFilter(List<SearchCriteria> criteriaList) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        boolean isPageReLoad = false;
        // When isLastSearch is true the counter restarts at 0, so the increment below asks for
        // page 1 with a reload; otherwise paging continues from the current page.
        if (isLastSearch()) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }
        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;
        isPageReLoad = SEARCH_QUERY_CURRENT_PAGE_NUM <= 1;
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(criteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);
        try {
            new SyncDataAction().syncProductReports(entitySearchRequest, this, isPageReLoad, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_management_reports);
        setUpNavigationDrawer(getString(R.string.product_management_reports_label), null, null, false);
        initViews();
        // Starts with an empty adapter; rows arrive later from RefreshDataToGroupedHashMap once a
        // page returns.
        adapter = new PurchaseLogsAdapter(this, this);
        prodReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        prodReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the last item is visible and no fetch is running
                if (mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if(!IS_DATA_FETCHING){
                        // Chooses the next page in priority order: key search, then filter
                        // criteria, then the default sync, matching the mode the state variables
                        // record.
                        if (IS_SEARCH_FILTER_ON) {
                            getProductReportsWithSearchKey(SEARCH_QUERY);
                        } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                            getProductReportsWithFilter(mSearchCriteriaList);
                        } else {
                            syncPurchaseReports();
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The add button is wired with a click listener that does nothing.
        addProductFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * This method is called when user clicks on the clear filter button
     */
    private void clearSearchOrFilter() {
        // Reset the static variables
        SYNC_CURRENT_PAGE_NUM = 0;
        // With every counter zeroed, the next request is page 1 in its mode, which clears and
        // reloads the adapter.
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;
        showMenu = false;
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        mSearchCriteriaList = null;
        // Nulling both the query and the criteria makes DeleteStoredRecords.onPostExecute take its
        // default-sync branch.
        SEARCH_QUERY = null;
        // Now delete and empty the db and sync again
        new DeleteStoredRecords().execute();

    }

    private void initViews() {
        clear_filter_button = findViewById(R.id.clear_filter_button);
        // Hidden until updateUI sees an active query or filter.
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });
        noInfoLayout = findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);
        addProductFab = findViewById(R.id.add_product_fab);
        prodReportsRv = findViewById(R.id.prod_management_reports_rv);
        // Kept in a field because the scroll listener reads the last visible position from it to
        // detect the list end.
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        prodReportsRv.setLayoutManager(mLayoutManager);
        prodReportsRv.setHasFixedSize(true);
        prodReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
    }

    /**
     * Shows the clear button when a query or filter is active. A non-empty page shows the list. An
     * empty page still keeps the list visible if the adapter already holds rows, as when page 3
     * returns nothing after 20 rows are shown. Only an empty adapter shows the no-info layout.
     */
    public void updateUI(List<PurchaseLogModel> logModelList) {
        // Check if search query is available then enable the clear button
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                clear_filter_button.setVisibility(View.VISIBLE);
            } else {
                clear_filter_button.setVisibility(View.GONE);
            }
        }
        if (logModelList != null && logModelList.size() > 0) {
            showMenu = true;
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!prodReportsRv.isShown()) {
                prodReportsRv.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null && adapter.getItemCount() > 0) {
                showMenu = true;
                if (noInfoLayout.isShown()) {
                    noInfoLayout.setVisibility(View.GONE);
                }
                if (!prodReportsRv.isShown()) {
                    prodReportsRv.setVisibility(View.VISIBLE);
                }
            } else {
                showMenu = false;
                // INVISIBLE keeps the list's place in the layout while the empty message is shown.
                prodReportsRv.setVisibility(View.INVISIBLE);
                noInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads up to 10 stored purchase orders starting at SYNC_SIZE_OFFSET, so it matches the page
     * the default sync just stored.
     */
    private List<PurchaseLogModel> getPurchaseReportsList() throws DorbevioException {
        PurchaseOrdersAction purchaseOrdersAction = new PurchaseOrdersAction(null);
        return purchaseOrdersAction.getAllPurchaseOrders(10, SYNC_SIZE_OFFSET);
    }

    @Override
    public void onActionResult(final ActionResult result, final String alerMessage) {
        // Sync callbacks may arrive off the main thread, so all view and state work is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // Cleared before the result is handled, so the next end-of-list scroll can request
                // another page.
                IS_DATA_FETCHING = false;
                if (result != null && result.equals(ActionResult.SUCCESS)) {
                    if (PurchaseManagementReportsActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // On success this overload takes the page from the local
                                    // store, not from the callback, and groups it in the
                                    // background.
                                    new RefreshDataToGroupedHashMap(getPurchaseReportsList()).execute();
                                } catch (DorbevioException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } else if (result != null && result.equals(ActionResult.FAILED)) {
                    // Rolls back the counter of the failed mode, so the next scroll asks for the
                    // same page again: a failed page 3 leaves the counter at 2.
                    if (!IS_SEARCH_FILTER_ON && (mSearchCriteriaList == null || mSearchCriteriaList.size() <= 0)) {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    } else {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    }
                    // Shows the message passed in by the caller, such as the connection text from
                    // syncPurchaseReports.
                    AlertUtil.showAlert(PurchaseManagementReportsActivity.this, R.string.product_management_reports_label, alerMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult result, final Bundle args) {

    }

    @Override
    public void onActionResult(final ActionResult result, final Object actionResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (result != null && result.equals(ActionResult.SUCCESS)) {
                    if (PurchaseManagementReportsActivity.this != null) {
                        if (actionResult != null && ((List) actionResult).size() > 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RefreshDataToGroupedHashMap(((List) actionResult)).execute();
                                }
                            });
                        } else {
                            // This will happen when there is no records from server
                            if (adapter.getItemCount() == 0) {
                                List<PurchaseLogModel> tempModels = new ArrayList<>();
                                updateUI(tempModels);
                            }
                            // Since there are no records, roll back the page number.
                            if (IS_SEARCH_FILTER_ON) {
                                SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                            } else {
                                SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                            }
                        }
                    }
                } else if (result != null && result.equals(ActionResult.FAILED)) {
                    if (IS_SEARCH_FILTER_ON) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    // The alert always uses the fixed connection message, whatever the failure
                    // was.
                    AlertUtil.showAlert(PurchaseManagementReportsActivity.this, R.string.product_management_reports_label, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());

                }
            }
        });
    }

    /**
     * This method is used to update the UI on main thread
     * The purchase logs are grouped by date to show in UI
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {
        private List<PurchaseLogModel> purchaseLogModels;

        private RefreshDataToGroupedHashMap(List<PurchaseLogModel> purchaseLogModels) {
            this.purchaseLogModels = purchaseLogModels;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... params) {
            // Visibility is updated on the UI thread before grouping, so an empty or fully skipped
            // page still reaches updateUI.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(purchaseLogModels);
                }
            });

            if (purchaseLogModels != null && purchaseLogModels.size() > 0) {
                // Grouping the purchase logs by purchase date, newest first.
                Map<String, List<PurchaseLogModel>> purchaseLogModelMap = new TreeMap<>(Collections.reverseOrder(new DateUtil.StringDateComparator("EEE, d MMM, yyyy")));
                for (PurchaseLogModel model : purchaseLogModels) {
                    // Logs with a null or non-positive purchase date are left out, so a page made
                    // only of such logs yields null.
                    if (model.getPurchaseDate() != null && model.getPurchaseDate() > 0) {
                        // Converts the epoch milliseconds to a day string, so all logs from the
                        // same day share one key and keep their page order inside it.
                        String currentDate = DateUtil.convertDateToDateStr(new Date(model.getPurchaseDate()), "EEE, d MMM, yyyy");
                        if (purchaseLogModelMap.containsKey(currentDate)) {
                            List<PurchaseLogModel> currentItemList = purchaseLogModelMap.get(currentDate);
                            currentItemList.add(model);
                            purchaseLogModelMap.put(currentDate, currentItemList);
                        } else {
                            List<PurchaseLogModel> newItemList = new ArrayList<>();
                            newItemList.add(model);
                            purchaseLogModelMap.put(currentDate, newItemList);
                        }
                    }
                }
                if (purchaseLogModelMap.size() > 0) {
                    List<GroupDataListItem> groupDataListItems = new ArrayList<>();
                    // Flattens the map into a header and then that day's rows: three logs, two on
                    // one day and one on an earlier day, give header, row, row, header, row, five
                    // items in all.
                    for (String date : purchaseLogModelMap.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(date);
                        groupDataListItems.add(dateItem);
                        for (PurchaseLogModel model : purchaseLogModelMap.get(date)) {
                            PurchaseLogDataGeneralItem purchaseLogDataGeneralItem = new PurchaseLogDataGeneralItem();
                            purchaseLogDataGeneralItem.setPurchaseLogModel(model);
                            groupDataListItems.add(purchaseLogDataGeneralItem);
                        }
                    }
                    return groupDataListItems;
                }
            }
            // Null signals nothing to show; onPostExecute then leaves the adapter untouched.
            return null;
        }

        @Override
        protected void onPostExecute(List<GroupDataListItem> groupDataListItems) {
            if (groupDataListItems != null && groupDataListItems.size() > 0 && prodReportsRv != null) {
                // Page 1 of either counter means a reload, so the old rows are cleared before the
                // new page is added.
                if (SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1) {
                    adapter.clearAllItems();
                }
                // When the adapter holds no rows, a new adapter is built with this list and
                // attached; the list is then passed to addProductReports in both cases.
                if (adapter.getPurchaseReportList().size() == 0) {
                    adapter = new PurchaseLogsAdapter(PurchaseManagementReportsActivity.this, groupDataListItems, PurchaseManagementReportsActivity.this);
                    prodReportsRv.setAdapter(adapter);
                }
                adapter.addProductReports(groupDataListItems);
            }
        }
    }

    /**
     * Deletes the stored records, clears the UI and loads the data again
     */
    class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(PurchaseManagementReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread because it writes to the application database.
            ProductTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            clearUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            // Filter criteria take priority over the search query.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                // Filter path: clears the query and zeroes the offset and search counter, so the
                // filter request asks for page 1.
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getProductReportsWithFilter(mSearchCriteriaList);
            } else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
                // Search path: the counter is not zeroed here; getProductReportsWithSearchKey
                // restarts at page 1 only if the key differs from lastSearchKey.
                mSearchCriteriaList = null;
                getProductReportsWithSearchKey(SEARCH_QUERY);
            } else {
                // Default path: nothing is active, so the clear button is hidden and the sync
                // restarts from the counters zeroed by clearSearchOrFilter.
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                // Sync default way
                syncPurchaseReports();
            }

        }

    }

    /**
     * The UI will be cleared and the Set up new adapter
     */
    private void clearUI() {
        // Called from doInBackground, so the adapter swap is posted to the UI thread; the fresh
        // empty adapter drops every listed row.
        PurchaseManagementReportsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new PurchaseLogsAdapter(PurchaseManagementReportsActivity.this, PurchaseManagementReportsActivity.this);
                prodReportsRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * To make the search UI in light colors
     *
     * @param searchView
     */
    @SuppressLint("PrivateResource")
    private void formatSearchView(SearchView searchView) {
        // Looks up the SearchView's inner text field by the appcompat search_src_text id, then
        // gives it the regular 14sp style, a grey hint and white text.
        TextView txtSearch = (TextView) searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextAppearance(this, R.style.regular_14sp);
        txtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        txtSearch.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
    }

    @Override
    protected void onDestroy() {
        // Reset the static variables
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;
        showMenu = false;
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        DELETE_ITEM = false;
        DELETE_ITEM_POSITION = -1;
        SEARCH_QUERY = "";
        super.onDestroy();
    }

    @Override
    public void onActionResult(ActionResult result, Exception e) {

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public void onOrderClick(View v, PurchaseLogModel model, AppCompatImageView mItemImage, AppCompatTextView mItemName) {
        Intent intent = new Intent(this, PurchaseLogItemDetailsActivity.class);
        Gson gson = new Gson();
        gson.toJson(model);
        intent.putExtra("purchase_order_id", model.getGuid());
        intent.putExtra("is_purchase_update", false);
        startActivity(intent);
    }
}
