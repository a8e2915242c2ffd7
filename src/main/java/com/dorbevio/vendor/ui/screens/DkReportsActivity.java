/*
 * Shows a paged list of digital kit reports grouped under day headings, with three ways to load
 * them: a plain sync, a mobile-number search and a filter dialog. Each request goes through
 * SyncDataAction, which calls back one of the onActionResult overloads; results are then grouped
 * by creation day on a background task and appended to DkReportsAdapter. Paging and mode state
 * live in static fields shared by every instance, so onDestroy and clearSearchOrFilter reset them.
 * Any change of search or filter first wipes the local DigitalKitDataTable through
 * DeleteStoredRecords, which then starts page one of whichever mode is active. Scrolling to the
 * last row requests the next page in the current mode.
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

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DigitalKitDataTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.DigitalKitOperationAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.DkReportsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.DKManagementFilterDialog;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.DkGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own DorbevioActionListener, so every sync request passes this activity and gets its
 * outcome back through onActionResult, which may be called off the UI thread.
 */
public class DkReportsActivity extends BaseFragmentActivity implements
        DorbevioActionListener {

    public static final String TAG = DkReportsActivity.class.getName();

    /**
     * Intent extra key; when true, plain syncs add an isAccessed criterion and log the
     * accessed-page event instead of the issued one.
     */
    public static final String SHOW_ONLY_ACCESSED_CARDS = "showOnlyAccessed";
    private boolean showOnlyAccessedCards = false;

    private LinearLayoutManager mLayoutManager;

    private LinearLayout noInfoLayout;
    private DkReportsAdapter adapter;
    private RecyclerView dksReportsRv;
    private Menu menuThis;
    private SearchView searchView;
    private TypefaceButton clear_filter_button;

    /**
     * Set by updateUI and cleared by the resets; it is static, so its value outlives this activity
     * instance.
     */
    private static boolean showMenu = false;
    private TextView searchTv;

    /**
     * One-based page counters, raised before each request and lowered again on failure or an empty
     * result, so the next scroll asks for the same page again.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Row offset into the local store used by getDkReportsList; syncDkReports sets it to ten times
     * the page number already fetched.
     */
    private static int SYNC_SIZE_OFFSET = 0;
    /**
     * Passed to every request, so the server is always asked for pages of ten rather than the full
     * set.
     */
    private static final Boolean SKIP_PAGINATION = false;


    /**
     * True only while the active mode is a mobile-number search; the scroll listener uses it to
     * choose the next-page call.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;

    private static String SEARCH_QUERY = "";
    /**
     * Guards the scroll listener so that only one page request is in flight; each result callback
     * clears it on the UI thread.
     */
    private static boolean IS_DATA_FETCHING = false;
    /**
     * Last key sent; a different key restarts search paging at page one, and the search menu item
     * refills the search box with it.
     */
    private String lastSearchKey = "";
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<SearchCriteria>();

    /**
     * Criteria chosen in the filter dialog; when non-null and non-empty it takes priority over the
     * search query in DeleteStoredRecords and updateUI.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    private MixPanelUtils mixPanelUtils;
    /**
     * Public static flags read once in onResume, which removes the row at that adapter position
     * and then clears both, so a removal is applied only once.
     */
    public static boolean DELETE_ITEM=false;
    public static int DELETE_ITEM_POSITION=-1;
    /**
     * The removal needs both the flag and a position of zero or more; after removing the row,
     * updateUI is fed the local store's current page so the empty-state view shows if nothing
     * remains.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(DELETE_ITEM&&DELETE_ITEM_POSITION>-1){
            if(adapter!=null){
                adapter.removeItem(DELETE_ITEM_POSITION);
                updateUI(getDkReportsList());
            }
            DELETE_ITEM=false;
            DELETE_ITEM_POSITION=-1;

        }
    };
    /**
     * Requests the next unfiltered page. Example: counter 0 leaves the offset at 0 and sends page
     * 1; the next call sets the offset to 10 and sends page 2; the one after sets it to 20 and
     * sends page 3. Search mode is switched off and search paging reset, so a later search starts
     * at page one.
     */
    private void syncDkReports() {

        IS_DATA_FETCHING = true;

        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM++;

        // firstPage is true only for page one; it is handed to SyncDataAction along with the
        // request.
        boolean firstPage = false;
        if (SYNC_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }
        // The isAccessed criterion is built on every call but only attached when
        // showOnlyAccessedCards is set; otherwise the request carries no criteria.
        List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
        SearchCriteria criteria = new SearchCriteria();
        criteria.setPropertyName("isAccessed");
        criteria.setPropertyValue(""
                + Status.DOWNLOADED.getCode());
        searchCriteriaList.add(criteria);

        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSkipPagination(SKIP_PAGINATION);
        if (showOnlyAccessedCards) {
            if (searchCriteriaList.size() > 0) {
                request.setSearchCriteriaList(searchCriteriaList);
            }

            mixPanelUtils.accessedDECPageVisited();

        } else {
            mixPanelUtils.issuedDECPageVisited();
        }
        // A DorbevioException thrown before the request starts goes through the same failure path
        // as a failed response, which lowers the page counter and shows the connection error
        // alert.
        try {
            SyncDataAction mSyncDataAction = new SyncDataAction();
            mSyncDataAction.syncDkReports(request, this, firstPage, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    /**
     * Requests the next page of results for a mobile-number key, together with the current ISD
     * code from Application. The counter is raised first and then forced to 1 if the key differs
     * from lastSearchKey, so a new key always starts at page one while the same key keeps paging.
     */
    private void getDkReportsWithSearchKey(String key) {

        IS_DATA_FETCHING = true;

        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM++;

        if (!lastSearchKey.equals(key)) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }
        lastSearchKey = key;

        boolean firstPage = false;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }
        SearchCriteria criteria = new SearchCriteria();

        // Keys containing @ or . are refused with an alert and no request; the list is cleared of
        // its empty state through updateUI and the fetching guard is released, since no callback
        // will come to release it.
        if(key.contains("@") || key.contains(".")){

            AlertUtil.showAlert(this, R.string.dks_reports_label,
                    R.string.search_with_only_moibile_number,
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
            IS_DATA_FETCHING = false;
            updateUI(new ArrayList<DigitalKitModel>());
        }else {

            criteria.setPropertyName("consumerMobileNumber");
            criteria.setPropertyValue(key);

            List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
            searchCriteriaList.add(criteria);


            SearchCriteria criteriaIsdCode = new SearchCriteria();
            criteriaIsdCode.setPropertyName("isdCode");
            criteriaIsdCode.setPropertyValue(Application.getInstance().getIsdCode());
            searchCriteriaList.add(criteriaIsdCode);

            EntitySearchRequest request = new EntitySearchRequest();
            request.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
            request.setPageSize(10);
            request.setSearchCriteriaList(searchCriteriaList);
            request.setSkipPagination(SKIP_PAGINATION);

            try {
                SyncDataAction mSyncDataAction = new SyncDataAction();
                mSyncDataAction.syncDkReports(request, this, firstPage, true);
            } catch (DorbevioException e) {
                e.printStackTrace();
                onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
            }
        }
    }

    /**
     * Compares the stored criteria list with mSearchCriteriaList value by value, in order. Lists
     * of different sizes, or two empty lists, give false; for equal sizes the flag is overwritten
     * on each pass, so the result is the outcome of the final pair compared.
     */
    private boolean isLastSearch() {
        boolean isLastSearchWise = false;
        if (lastSearchCriteriaList.size() == mSearchCriteriaList.size()) {
            for (int i = 0; i < lastSearchCriteriaList.size(); i++) {

                SearchCriteria mCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria mSearchCriteria = mSearchCriteriaList.get(i);
                // Calls getPropertyValue on the stored criterion, so that value must be non-null
                // here; mSearchCriteriaList must also be non-null for the size check above.
                isLastSearchWise = mCriteria.getPropertyValue().equals(
                        mSearchCriteria.getPropertyValue());
            }
        }

        return isLastSearchWise;
    }

    /**
     * Requests the next page for the filter criteria. Search mode is turned off, so the scroll
     * listener pages through this method because mSearchCriteriaList is non-empty.
     */
    private void getDkReportsWithFilter(List<SearchCriteria> searchCriteriaList) {

        IS_DATA_FETCHING = true;

        IS_SEARCH_FILTER_ON = false;
        // When isLastSearch holds, the counter is reset before the increment, so the request goes
        // out as page 1.
        if (isLastSearch()) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }
        SEARCH_QUERY_CURRENT_PAGE_NUM++;

        boolean firstPage = false;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }

        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSearchCriteriaList(searchCriteriaList);
        request.setSkipPagination(SKIP_PAGINATION);

        try {
            SyncDataAction mSyncDataAction = new SyncDataAction();
            mSyncDataAction.syncDkReports(request, this, firstPage, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Order matters: initViews must run before the adapter is built because it assigns
     * dksReportsRv, and mixPanelUtils must exist before syncDkReports, which logs through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dk_reports);

        // The extra defaults to false, so without it the issued list is shown.
        if (getIntent() != null) {
            showOnlyAccessedCards = getIntent().getBooleanExtra(
                    DkReportsActivity.SHOW_ONLY_ACCESSED_CARDS, false);
        }

        setUpNavigationDrawer(getString(R.string.dks_reports_label), null, null, false);

        initViews();

        mixPanelUtils = new MixPanelUtils();
        mixPanelUtils.DECReportsPageVisited();

        adapter = new DkReportsAdapter(this, dksReportsRv);
        dksReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        syncDkReports();

        // Loads the next page when scrolling changes state while the last row is visible and no
        // request is running, choosing search, filter or plain sync in that order.
        dksReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = mLayoutManager
                        .findLastVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                // Example: with 25 rows, last visible position 24 equals count minus one, so the
                // next page is requested; at 23 nothing happens.
                if (lastVisibleItem == (itemCount - 1) && !IS_DATA_FETCHING) {

                    if (IS_SEARCH_FILTER_ON) {
                        getDkReportsWithSearchKey(SEARCH_QUERY);
                    } else {
                        if (mSearchCriteriaList != null
                                && mSearchCriteriaList.size() > 0) {
                            getDkReportsWithFilter(mSearchCriteriaList);
                        } else {
                            syncDkReports();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Drops search and filter, resets all paging, then wipes the local store; DeleteStoredRecords
     * finds neither criteria nor query and starts a plain sync from page one.
     */
    private void clearSearchOrFilter() {

        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;

        showMenu = false;

        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        mSearchCriteriaList = null;
        SEARCH_QUERY = null;
        new DeleteStoredRecords().execute();
    }

    /**
     * Must run before any use of the clear button, empty-state layout or list; the clear button
     * starts hidden and updateUI shows it again while a search or filter is active.
     */
    private void initViews() {

        clear_filter_button = (TypefaceButton) findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });

        noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);

        dksReportsRv = (RecyclerView) findViewById(R.id.dks_reports_rv);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayout.VERTICAL, false);
        dksReportsRv.setLayoutManager(mLayoutManager);
        dksReportsRv.setHasFixedSize(true);
        // designed for configuring margin around the cards
        dksReportsRv
                .addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

    }

    /**
     * Sets the clear button and chooses between the list and the empty-state layout. The list
     * stays visible when either the new batch is non-empty or the adapter already holds rows, so
     * an empty later page does not hide earlier results; only when both are empty is the list
     * hidden and the no-info layout shown.
     */
    public void updateUI(List<DigitalKitModel> dkList) {
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            clear_filter_button.setVisibility(View.GONE);
        }

        if (dkList != null && dkList.size() > 0) {
            showMenu = true;
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }

            if (!dksReportsRv.isShown()) {
                dksReportsRv.setVisibility(View.VISIBLE);
            }

        } else {
            // Covers an empty next page while earlier pages are still shown in the adapter.
            if (adapter != null && adapter.getItemCount() > 0) {
                showMenu = true;
                if (noInfoLayout.isShown()) {
                    noInfoLayout.setVisibility(View.GONE);
                }

                if (!dksReportsRv.isShown()) {
                    dksReportsRv.setVisibility(View.VISIBLE);
                }

            } else {
                showMenu = false;
                dksReportsRv.setVisibility(View.INVISIBLE);
                noInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads ten stored reports starting at SYNC_SIZE_OFFSET; it is the data source after a
     * successful String-message callback and after a row removal in onResume.
     */
    private List<DigitalKitModel> getDkReportsList() {
        return new DigitalKitOperationAction()
                .fetchDownloadedDigitalKits(10, SYNC_SIZE_OFFSET);
    }

    /**
     * The static counters, flags and query would otherwise carry into the next instance of this
     * screen, so they are reset before the activity goes away.
     */
    @Override
    protected void onDestroy() {

        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;

        showMenu = false;

        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        DELETE_ITEM=false;
        DELETE_ITEM_POSITION=-1;
        SEARCH_QUERY = "";
        super.onDestroy();
    }

    @Override
    public void updateProgressMesage(String progressMsg) {


        // function defined if would like to report the progress bar
    }

    /**
     * Message-style result callback. Success reloads the current page from the local store and
     * regroups it; failure lowers the active mode's page counter so the page is retried on the
     * next scroll, shows the empty state if nothing is loaded, and alerts with the given message.
     */
    @Override
    public void onActionResult(final ActionResult result, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                // Cleared on any result, including null, so a later scroll can request again.
                IS_DATA_FETCHING = false;

                if (result != null
                        && result.equals(ActionResult.SUCCESS)) {



                    if (DkReportsActivity.this != null) {
                        DkReportsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                                // Reads the local store with the offset syncDkReports set before
                                // this request.
                                new RefreshDataToGroupedHashMap(
                                        getDkReportsList()).execute();
                            }
                        });

                    }
                }else if(result != null
                        && result.equals(ActionResult.FAILED)){
                    if(adapter.getItemCount()==0){
                        ArrayList<DigitalKitModel> mDigitalKitModels=new ArrayList<>();
                        updateUI(mDigitalKitModels);
                    }
                    // Filter or search paging is rolled back whenever either mode is active;
                    // otherwise the plain sync counter is.
                    if (IS_SEARCH_FILTER_ON
                            || (mSearchCriteriaList != null && mSearchCriteriaList
                            .size() > 0)) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    AlertUtil.showAlert(DkReportsActivity.this, R.string.dks_reports_label, message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());

                }
            }
        });

    }

    @Override
    public void onActionResult(ActionResult result, Bundle resultData) {


        // to handle the specific action events like sync actions
    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {


        // to handle the specific action events like sync actions
    }

    /**
     * Data-style result callback carrying the fetched reports. A non-empty list is grouped and
     * appended; an empty list counts as the end of results, lowering the page counter so the same
     * page is asked for again later. Failure rolls back the counter and shows the connection error
     * alert without touching the empty state.
     */
    @Override
    public void onActionResult(final ActionResult result, final Object data) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (result != null
                        && result.equals(ActionResult.SUCCESS)) {
                    // The payload must be a List of DigitalKitModel on success; any other type
                    // fails at this cast or when the list is read.
                    final List<DigitalKitModel> dks = (List<DigitalKitModel>) data;

                    if (dks != null && dks.size() > 0) {

                        if (DkReportsActivity.this != null) {
                            DkReportsActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    new RefreshDataToGroupedHashMap(dks).execute();
                                }
                            });

                        }
                    } else {
                        // Shows the empty-state layout only when nothing at all has been loaded.
                        if(adapter.getItemCount()==0){
                            ArrayList<DigitalKitModel> mDigitalKitModels=new ArrayList<>();
                            updateUI(mDigitalKitModels);
                        }
                        if (IS_SEARCH_FILTER_ON
                                || (mSearchCriteriaList != null && mSearchCriteriaList
                                .size() > 0)) {
                            SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                        } else {
                            SYNC_CURRENT_PAGE_NUM =
                                    SYNC_CURRENT_PAGE_NUM - 1;
                        }


                    }

                } else if (result != null
                        && result.equals(ActionResult.FAILED)) {

                    if (IS_SEARCH_FILTER_ON
                            || (mSearchCriteriaList != null && mSearchCriteriaList
                            .size() > 0)) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }

                    AlertUtil.showAlert(DkReportsActivity.this, R.string.dks_reports_label,
                            getResources().getString(R.string.connection_socket_ssl_exception),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

    }

    /**
     * Builds the search action view, styles its text field and installs the submit handler;
     * searching runs only on submit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchViewItem.getActionView();
        searchTv = (TextView) searchView
                .findViewById(R.id.search_src_text);
        searchTv.setTextAppearance(this,
                R.style.regular_14sp);
        searchTv.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        searchTv.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
        searchView.setQueryHint(getResources().getString(
                R.string.dk_reports_search_hint));

        // A non-empty submit stores the query, closes the search view, drops any filter and wipes
        // the local store, after which DeleteStoredRecords starts page one of the search. An empty
        // or null query only shows an alert.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query.length() > 0) {
                    SEARCH_QUERY = query;

                    searchView.clearFocus();
                    searchViewItem.collapseActionView();

                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    new DeleteStoredRecords().execute();
                } else {
                    AlertUtil.showAlert(DkReportsActivity.this, R.string.dks_reports_label,
                            getResources().getString(R.string.empty_search_key),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                return true;
            }

            // Returning false leaves text changes to the default handling, so typing does not
            // trigger a search.
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    /**
     * The search item refills the box with the last key; the filter item opens the filter dialog
     * preloaded with the current criteria.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.ab_search:
                if (searchView != null) {
                    // Posted to the view so the query is set after the action view has been laid
                    // out; submit is false, so no new search starts.
                    searchView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (lastSearchKey != null && lastSearchKey.length() > 0) {
                                searchView.setQuery(lastSearchKey, false);
                            }
                        }
                    });
                }
                return true;
            case R.id.ab_filter:
                // A non-empty selection resets both page counters, releases the fetching guard and
                // stores the criteria before wiping the store; an empty selection changes nothing.
                new DKManagementFilterDialog(this, new CommonSearchFilterSelectListener() {

                    @Override
                    public void onCommonDkManagementSearchFilter(
                            List<SearchCriteria> mSearchCriteriaList) {
                        // to do the operation on selecting the filters
                        if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                            SYNC_CURRENT_PAGE_NUM = 0;
                            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                            IS_DATA_FETCHING = false;
                            DkReportsActivity.this.mSearchCriteriaList = mSearchCriteriaList;

                            new DeleteStoredRecords().execute();
                        }
                    }

                    @Override
                    public void clearFilter() {
                        mSearchCriteriaList = null;
                        SYNC_CURRENT_PAGE_NUM = 0;
                        new DeleteStoredRecords().execute();
                    }
                }, getResources().getString(R.string.filter_label),
                        mSearchCriteriaList).show();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the adapter with an empty one on the UI thread; it is called from a background
     * thread, which is why it posts instead of touching the view directly.
     */
    private void clearUI() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                adapter = new DkReportsAdapter(DkReportsActivity.this, dksReportsRv);
                dksReportsRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Shows a progress dialog, wipes the local DigitalKitDataTable and empties the list in the
     * background, then starts page one of the active mode. The filter takes priority over the
     * query; with neither, the clear button is hidden and a plain sync runs.
     */
    private class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(DkReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The local table is cleared so offset-based reads by getDkReportsList see only rows
            // from the new request.
            DigitalKitDataTable.reset(DorbevioApplication.applicationDataBase
                    .getDatabase());
            clearUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            dismissProgressDialog();

            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getDkReportsWithFilter(mSearchCriteriaList);
            } else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
                mSearchCriteriaList = null;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getDkReportsWithSearchKey(SEARCH_QUERY);
            } else {
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncDkReports();
            }

        }
    }


    /**
     * Turns a batch of reports into a flat list of day headers, each followed by that day's
     * reports, newest day first, and appends it to the adapter. Example: two reports from an
     * earlier day and one from a later day give the later header, its report, the earlier header,
     * then its two reports.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {
        private List<DigitalKitModel> dkReportsList;

        private RefreshDataToGroupedHashMap(List<DigitalKitModel> dkReportsList) {
            this.dkReportsList = dkReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... voids) {
            // The empty-state check runs on the UI thread while grouping continues here.
            DkReportsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    updateUI(dkReportsList);
                }
            });
            if (dkReportsList != null && dkReportsList.size() > 0) {

                // reports grouped by creation day, newest day first
                TreeMap<String, List<DigitalKitModel>> refreashingMap = new TreeMap<String,
                        List<DigitalKitModel>>(
                        Collections
                                .reverseOrder(new DateUtil.StringDateComparator(
                                        "EEE, d MMM, yyyy")));


                for (DigitalKitModel digitalKit : dkReportsList) {

                    // Reports with no creation time or a time of zero or less are skipped and
                    // never appear in the list.
                    if (digitalKit.getCreatedDate() == null || digitalKit.getCreatedDate().
                            getTime() <= 0) {
                        continue;
                    }
                    Date date = new Date(digitalKit.getCreatedDate().getTime());
                    String key = DateUtil.convertDateToDateStr(date,
                            "EEE, d MMM, yyyy");
                    // Reports sharing a day string are appended in arrival order, so order within
                    // a day follows the input list.
                    if (refreashingMap.containsKey(key)) {
                        List<DigitalKitModel> list = refreashingMap
                                .get(key);
                        list.add(digitalKit);
                        refreashingMap.put(key, list);
                    } else {
                        List<DigitalKitModel> list = new ArrayList<DigitalKitModel>();
                        list.add(digitalKit);
                        refreashingMap.put(key, list);
                    }

                }
                // Returns null when the input is empty or every report was skipped, and
                // onPostExecute then leaves the adapter unchanged.
                if (refreashingMap.size() > 0) {
                    List<GroupDataListItem> dataGroupedList = new ArrayList<GroupDataListItem>();
                    for (String key : refreashingMap.keySet()) {
                        DateItem item = new DateItem();
                        item.setDate(key);

                        dataGroupedList.add(item);
                        List<DigitalKitModel> dkReportsList = refreashingMap
                                .get(key);
                        for (DigitalKitModel dkReports : dkReportsList) {

                            DkGroupDataGeneralItem dkSubGroupItem = new DkGroupDataGeneralItem();
                            dkSubGroupItem.setDKReport(dkReports);

                            dataGroupedList.add(dkSubGroupItem);
                        }

                    }
                    return dataGroupedList;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(List<GroupDataListItem> groupedList) {
            // Page one of either mode clears the adapter before adding, so a fresh sync, search or
            // filter replaces old rows while later pages append.
            if (groupedList != null && groupedList.size() > 0
                    && dksReportsRv != null) {
                if(SYNC_CURRENT_PAGE_NUM==1
                        || SEARCH_QUERY_CURRENT_PAGE_NUM==1){
                    adapter.clearAllItems();
                }
                // An empty adapter is swapped for a new one before adding, and the click listener
                // is set again on every batch.
                if (adapter.getDkReportList().size() == 0) {
                    adapter = new DkReportsAdapter(
                            DkReportsActivity.this, dksReportsRv);
                    dksReportsRv.setAdapter(adapter);
                }
                adapter.addDkReports(groupedList);
                adapter.setOnItemClickListener(
                        new DkReportsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Position is an index into the adapter's flat list; the report is
                                // sent to the details screen as JSON with that position, matching
                                // the position later read back by onResume.
                                DkGroupDataGeneralItem dkSubGroupItem = (DkGroupDataGeneralItem) adapter.getDkReportList().get(position);
                                if (dkSubGroupItem != null && dkSubGroupItem.getDKReport().getGuid() != null) {
                                    String jsonInString = new Gson().toJson(dkSubGroupItem.getDKReport());
                                    Intent intent = new Intent(DkReportsActivity.this, DkReportDetailsActivity.class);
                                    intent.putExtra("dk_report", jsonInString);
                                    intent.putExtra("dk_item_position", position);
                                    startActivity(intent);
                                }
                            }
                        });

            }

        }
    }
}
