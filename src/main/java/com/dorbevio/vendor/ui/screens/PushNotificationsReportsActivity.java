/*
 * Shows the push notification campaign reports for campaignType "1" as a date-grouped list. It
 * loads ten records a page and can be narrowed by a title search or by criteria from a filter
 * dialog. Each load sends an EntitySearchRequest through SyncDataAction, and the result comes back
 * through an onActionResult callback. That callback passes a list of campaigns, taken either from
 * the callback itself or from the local store, to RefreshDataToGroupedHashMap, which builds date
 * headers and appends rows to the adapter. The paging counters, search query and fetch guard are
 * static, so every instance shares them until onDestroy resets them. Every change of search or
 * filter goes through DeleteStoredRecords, which removes the stored campaigns of that type and
 * resets the adapter before it requests page one in the new mode.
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
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.action.CampaignAction;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.PushNotificationsReportsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CampaignFilterDialog;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.groupdata.CampaignGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Passes itself to SyncDataAction as the listener, so each page request is answered through one of
 * the onActionResult overloads below.
 */
public class PushNotificationsReportsActivity extends BaseFragmentActivity implements
        DorbevioActionListener {

    public static final String TAG = PushNotificationsReportsActivity.class
            .getName();
    /**
     * Kept as a field so the scroll listener can read the last visible row. initViews sets it
     * before onCreate adds that listener.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Passed as skipPagination in search and filter requests only. The plain sync passes false
     * directly, so changing this affects just those two modes.
     */
    private static final Boolean SKIP_PAGINATION = false;
    /**
     * Page last requested in plain sync mode, 0 before the first request. It is incremented before
     * each request and decremented when a request fails or returns nothing, so the next scroll
     * asks for the same page again.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Row offset into the local store read by getPushNotificationsReportsList. For every page
     * after the first, the plain sync sets it to (page - 1) * 10. The first page relies on a reset
     * having left it at 0. The 10 must match the page size used in every request.
     */
    private static int SYNC_SIZE_OFFSET = 0;
    /**
     * True only while title search mode is active. Filter mode is recognised by a non-empty
     * mSearchCriteriaList instead, so the scroll listener and the rollback code test both.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;
    /**
     * Set by updateUI to whether any report is shown, and cleared on every reset.
     */
    private static boolean showMenu = false;
    private Menu menuThis;
    /**
     * Submitted title search text. Null or empty means no search is active, and updateUI and
     * DeleteStoredRecords treat the two the same.
     */
    private static String SEARCH_QUERY = "";
    /**
     * Stops the scroll listener from sending another request while one is outstanding. Each
     * request method sets it, and the onActionResult callbacks and the reset paths clear it.
     */
    private static boolean IS_DATA_FETCHING = false;
    /**
     * Criteria chosen in the filter dialog, without the campaignType criterion. A non-empty list
     * means filter mode is active, and it takes priority over the search query in
     * DeleteStoredRecords.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    /**
     * Key of the previous search request. A different key restarts the search at page 1.
     */
    private String lastSearchKey = "";
    /**
     * Compared against mSearchCriteriaList by isLastSearch to decide whether filter paging
     * restarts.
     */
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<>();
    private RecyclerView pushNotificationsReportsRv;
    private PushNotificationsReportsAdapter adapter;
    private SearchView searchView;
    private TypefaceButton clear_filter_button;
    private LinearLayout noInfoLayout;
    /**
     * Read in onResume to drop one row; reset there after use and in onDestroy.
     */
    public static boolean DELETE_ITEM = false;
    /**
     * Adapter position of the row onResume should remove. -1 means none, and only values above -1
     * are acted on.
     */
    public static int DELETE_ITEM_POSITION = -1;

    /**
     * If the adapter does not exist yet, both flags are left set, so the removal can still happen
     * on a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A row is removed only when a position has been recorded, and the visibility state is
        // then refreshed from the local store. These flags are cleared once the row is removed.
        if (DELETE_ITEM && DELETE_ITEM_POSITION > -1) {
            if(adapter!=null){
                adapter.removeItem(DELETE_ITEM_POSITION);
                DELETE_ITEM = false;
                DELETE_ITEM_POSITION = -1;
                updateUI(getPushNotificationsReportsList());
            }
        }
    }

    /**
     * Requests the next page of all type "1" campaigns with no search or filter. The offset is
     * computed before the counter is incremented. Calls made with the counter at 0, 1 and 2
     * request pages 1, 2 and 3, with offsets 0 (left by the last reset), 10 and 20. This method
     * does not clear mSearchCriteriaList, so callers must clear it first, or the scroll listener
     * keeps taking the filter path.
     */
    private void syncPushNotificationsReports() {

        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM++;
        final boolean isFirstPage = SYNC_CURRENT_PAGE_NUM > 1 ? false : true;
        final SearchCriteria campaignTypeCriteria = new SearchCriteria();
        campaignTypeCriteria.setPropertyName("campaignType");
        campaignTypeCriteria.setPropertyValue("1");

        final List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(campaignTypeCriteria);
        final EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSkipPagination(false);
        request.setSearchCriteriaList(searchCriteriaList);
        try {
            new SyncDataAction()
                    .syncCampaignReports(request,
                            PushNotificationsReportsActivity.this, isFirstPage,
                            false, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            // A thrown DorbevioException goes through the same failure callback as an asynchronous
            // failure. That rolls the page counter back and shows the alert.
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Requests the next page of campaigns, sending searchKey as the campaignTitle criterion
     * alongside campaignType "1". Entering search mode zeroes the plain sync page. The counter
     * rises by one per call and restarts at 1 whenever the key differs from the previous one.
     * Searching "abc" gives page 1, scrolling then gives page 2, and searching "xyz" gives page 1
     * again.
     */
    private void getPushNotificationsReportsWithSearchKey(final String searchKey) {

        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM++;
        // A new search key restarts paging from the first page
        if (!lastSearchKey.equals(searchKey)) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }

        lastSearchKey = searchKey;
        boolean isFirstPage = SEARCH_QUERY_CURRENT_PAGE_NUM <= 1;
        final SearchCriteria campaignTypeCriteria = new SearchCriteria();
        campaignTypeCriteria.setPropertyName("campaignType");
        campaignTypeCriteria.setPropertyValue("1");
        final SearchCriteria titleCriteria = new SearchCriteria();
        titleCriteria.setPropertyName("campaignTitle");
        titleCriteria.setPropertyValue(searchKey);

        final List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(titleCriteria);
        searchCriteriaList.add(campaignTypeCriteria);
        final EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSearchCriteriaList(searchCriteriaList);
        request.setSkipPagination(SKIP_PAGINATION);

        try {
            new SyncDataAction()
                    .syncCampaignReports(request,
                            PushNotificationsReportsActivity.this, isFirstPage,
                            true, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    /**
     * Returns true only when both lists have the same size and the property values of their last
     * pair are equal, because each loop pass overwrites the result. Two empty lists give false.
     * mSearchCriteriaList must not be null, and both places that start a filter request check this
     * first.
     */
    private boolean isLastSearch() {
        boolean isLastSearch = false;

        if (lastSearchCriteriaList.size() == mSearchCriteriaList.size()) {
            for (int i = 0; i < lastSearchCriteriaList.size(); i++) {
                SearchCriteria lastSearchCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria currentSearchCriteria = mSearchCriteriaList.get(i);
                isLastSearch = lastSearchCriteria.getPropertyValue().equals(currentSearchCriteria.getPropertyValue());
            }
        }
        return isLastSearch;
    }

    /**
     * Requests the next page using the filter dialog's criteria plus campaignType "1".
     * IS_SEARCH_FILTER_ON is cleared because this mode is identified by the criteria list instead.
     * The page counter is shared with title search. DeleteStoredRecords zeroes it before the first
     * filtered call, so that call asks for page 1 and counts as the first page.
     */
    private void getPushNotificationsReportsWithFilter(final List<SearchCriteria> searchCriterias) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        // A true result restarts the counter so that this call requests page 1.
        if (isLastSearch())
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;

        SEARCH_QUERY_CURRENT_PAGE_NUM++;
        final boolean isFirstPage = SEARCH_QUERY_CURRENT_PAGE_NUM <= 1;
        final SearchCriteria campaignTypeCriteria = new SearchCriteria();
        campaignTypeCriteria.setPropertyName("campaignType");
        campaignTypeCriteria.setPropertyValue("1");

        // The campaignType criterion is added to a copy, not to the list passed in.
        final List<SearchCriteria> requestCriterias = new ArrayList<>(searchCriterias);
        requestCriterias.add(campaignTypeCriteria);
        final EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        request.setPageSize(10);
        request.setSearchCriteriaList(requestCriterias);
        request.setSkipPagination(SKIP_PAGINATION);
        try {
            new SyncDataAction().syncCampaignReports(request,
                    PushNotificationsReportsActivity.this, isFirstPage, true,
                    false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    /**
     * Builds the views, attaches an empty adapter, starts the first plain sync and adds the scroll
     * listener that requests further pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications_reports);
        setUpNavigationDrawer(this.getString(R.string.push_notifications_reports_label), null, null, false);

        initViews();

        adapter = new PushNotificationsReportsAdapter(this, pushNotificationsReportsRv);
        pushNotificationsReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        syncPushNotificationsReports();

        pushNotificationsReportsRv
                .addOnScrollListener(new RecyclerView.OnScrollListener() {

                    // Does nothing beyond the default. Loading is triggered only by scroll state
                    // changes below.
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                                           int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Load the next page once the last item is visible
                        if (mLayoutManager.findLastVisibleItemPosition() == adapter
                                .getItemCount() - 1 && !IS_DATA_FETCHING) {

                            // The mode is chosen in this order: title search, then a non-empty
                            // filter list, otherwise the plain sync. The page rollback in
                            // onActionResult uses the same test.
                            if (IS_SEARCH_FILTER_ON)
                                getPushNotificationsReportsWithSearchKey(SEARCH_QUERY);
                            else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                                getPushNotificationsReportsWithFilter(mSearchCriteriaList);
                            } else
                                syncPushNotificationsReports();
                        }
                    }

                });

    }

    /**
     * Handles the clear filter button. It resets all paging and mode state, so DeleteStoredRecords
     * finds neither a filter nor a query and reloads page 1 of the plain sync.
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
     * Finds the views and sets up the list. The no-info layout and the clear button both start
     * hidden until updateUI decides what to show.
     */
    private void initViews() {

        noInfoLayout = findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(LinearLayout.GONE);

        pushNotificationsReportsRv = (RecyclerView) findViewById(R.id.push_notifications_reports_rv);
        clear_filter_button = findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });

        mLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        pushNotificationsReportsRv.setLayoutManager(mLayoutManager);
        pushNotificationsReportsRv.setHasFixedSize(true);
        pushNotificationsReportsRv
                .addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(
                        13));
    }

    /**
     * Sets visibility from the given page and from what the adapter already holds. The clear
     * button shows while a non-empty query or a non-empty filter list is active. The list stays
     * visible if either the page or the adapter has rows, so an empty later page does not hide
     * earlier ones. The no-info layout appears only when both are empty.
     */
    public void updateUI(final List<CampaignModel> campaignReportsList) {

        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            clear_filter_button.setVisibility(View.GONE);
        }

        if (campaignReportsList != null && campaignReportsList.size() > 0) {
            showMenu = true;
            if (noInfoLayout.isShown())
                noInfoLayout
                        .setVisibility(LinearLayout.GONE);
            if (!pushNotificationsReportsRv.isShown())
                pushNotificationsReportsRv.setVisibility(View.VISIBLE);

        } else if(adapter != null && adapter.getItemCount()>0){
            showMenu = true;
            if (noInfoLayout.isShown())
                noInfoLayout
                        .setVisibility(LinearLayout.GONE);
            if (!pushNotificationsReportsRv.isShown())
                pushNotificationsReportsRv.setVisibility(View.VISIBLE);
        } else {
            showMenu = false;
            pushNotificationsReportsRv.setVisibility(View.INVISIBLE);
            noInfoLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Reads up to 10 locally stored campaigns of type 1, starting at SYNC_SIZE_OFFSET, the offset
     * of the page the plain sync last requested. The limit and the type match the values sent in
     * requests.
     */
    private List<CampaignModel> getPushNotificationsReportsList() {
        return new CampaignAction().fetchAllCampaigns(10, SYNC_SIZE_OFFSET,
                Integer.parseInt("1"));
    }

    /**
     * The paging and mode fields are static, so without this they would carry over into the next
     * instance of the screen. SEARCH_QUERY becomes an empty string, which every check in this
     * class treats like null.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * Called when the sync reports only a message. On success, the page is read back from the
     * local store and grouped. On failure, the counter of the active mode is decremented so the
     * next scroll retries the same page, and the message is shown in an alert. Everything runs on
     * the UI thread because it touches views and the adapter.
     */
    @Override
    public void onActionResult(final ActionResult result, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                // Cleared before the result is checked, so a later scroll can request again after
                // success, failure or a null result.
                IS_DATA_FETCHING = false;
                if (result != null
                        && result
                        .equals(ActionResult.SUCCESS)) {
                    if (PushNotificationsReportsActivity.this != null) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                new RefreshDataToGroupedHashMap(
                                        getPushNotificationsReportsList()).execute();
                            }
                        });

                    }
                } else if (result != null && result.equals(ActionResult.FAILED)) {
                    if ((IS_SEARCH_FILTER_ON) || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    AlertUtil.showAlert(PushNotificationsReportsActivity.this,
                            R.string.push_notifications_reports_label, message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });

    }

    /**
     * Results delivered as a Bundle are ignored by this screen.
     */
    @Override
    public void onActionResult(final ActionResult result,
                               final Bundle resultExtras) {

    }

    /**
     * Called when the sync returns the page as a list of CampaignModel. A non-empty list is
     * grouped directly rather than read from the local store. An empty list shows the no-info
     * layout only if the adapter holds nothing, and it rolls the active counter back by one. For
     * example, if the sync is at page 3 and gets nothing back, the counter returns to 2 and the
     * next scroll asks for page 3 again. A failure also rolls back and shows a fixed connection
     * error.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActionResult(final ActionResult result,
                               final Object actionResult) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (result != null
                        && result
                        .equals(ActionResult.SUCCESS)) {
                    if (PushNotificationsReportsActivity.this != null) {
                        List<CampaignModel> pushNotificationsReportsList = null;

                        if ((pushNotificationsReportsList = (List<CampaignModel>) actionResult) != null && pushNotificationsReportsList.size() > 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RefreshDataToGroupedHashMap(
                                            (List<CampaignModel>) actionResult).execute();
                                }
                            });

                        } else {
                            // An empty later page leaves the rows already shown in place.
                            if (adapter.getItemCount() == 0) {
                                updateUI(new ArrayList<CampaignModel>());
                            }
                            if ((IS_SEARCH_FILTER_ON) || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
                                SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                            } else {
                                SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                            }
                        }

                    }
                } else if (result != null && result.equals(ActionResult.FAILED)) {
                    if ((IS_SEARCH_FILTER_ON) || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    AlertUtil.showAlert(PushNotificationsReportsActivity.this,
                            R.string.push_notifications_reports_label,
                            getResources().getString(R.string.connection_socket_ssl_exception),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });

    }

    /**
     * Results delivered as an Exception are ignored by this screen.
     */
    @Override
    public void onActionResult(final ActionResult result,
                               final Exception exception) {

    }

    /**
     * Progress messages are not shown on this screen.
     */
    @Override
    public void updateProgressMesage(final String message) {
    }

    /**
     * Inflates the report menu and styles the search field. Submitting a non-empty query switches
     * to title search mode. It clears the filter list, resets both page counters to 0 and starts
     * DeleteStoredRecords, which then requests page 1 of the search. Typing alone starts nothing,
     * since onQueryTextChange returns false without acting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = ((SearchView) searchViewItem
                .getActionView());
        TextView searchTextView = (TextView) searchView
                .findViewById(R.id.search_src_text);
        searchTextView.setTextAppearance(this, R.style.regular_14sp);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        searchTextView.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
        searchView.setQueryHint(getResources().getString(
                R.string.campaign_title_label));
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        if (query != null && query.length() > 0) {
                            SEARCH_QUERY = query;
                            searchView.clearFocus();
                            searchViewItem.collapseActionView();
                            mSearchCriteriaList = null;
                            SYNC_CURRENT_PAGE_NUM = 0;
                            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                            new DeleteStoredRecords().execute();

                        } else {
                            // An empty submission only shows an alert and leaves the current mode
                            // and list unchanged.
                            AlertUtil.showAlert(
                                    PushNotificationsReportsActivity.this,
                                    R.string.push_notifications_reports_label,
                                    getResources().getString(R.string.empty_search_key),
                                    DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                        return true;
                    }
                });
        return true;
    }

    /**
     * The search item refills the field with the last key searched. setQuery is posted to the
     * search view's queue so it runs after this selection has been handled. The filter item opens
     * the filter dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ab_search:

                if (searchView != null) {
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lastSearchKey != null && lastSearchKey.length() > 0)
                                searchView.setQuery(lastSearchKey, false);
                        }
                    });
                }

                return true;

            case R.id.ab_filter:

                proceedWithCampaignReportFilter();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the adapter with a new empty one, discarding every row and the click listener.
     * DeleteStoredRecords.doInBackground calls this from a background thread, so the view work is
     * posted to the UI thread.
     */
    private void clearUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new PushNotificationsReportsAdapter(
                        PushNotificationsReportsActivity.this,
                        pushNotificationsReportsRv);
                pushNotificationsReportsRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the filter dialog preset with the current criteria. Choosing a non-empty list switches
     * to filter mode and clears the title search, while a null or empty choice is ignored.
     * Clearing the filter returns to the plain sync. Both paths reload through
     * DeleteStoredRecords, whose onPostExecute picks the mode from the state set here.
     */
    private void proceedWithCampaignReportFilter() {
        new CampaignFilterDialog(PushNotificationsReportsActivity.this,
                new CommonSearchFilterSelectListener() {

                    @Override
                    public void onCommonDkManagementSearchFilter(
                            final List<SearchCriteria> searchCriteriaList) {

                        if (searchCriteriaList != null
                                && searchCriteriaList.size() > 0) {
                            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                            SYNC_CURRENT_PAGE_NUM = 0;
                            IS_DATA_FETCHING = false;
                            IS_SEARCH_FILTER_ON = false;
                            SEARCH_QUERY = null;
                            mSearchCriteriaList = searchCriteriaList;

                            new DeleteStoredRecords().execute();
                        }
                    }

                    @Override
                    public void clearFilter() {
                        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                        IS_DATA_FETCHING = false;
                        mSearchCriteriaList = null;
                        SYNC_CURRENT_PAGE_NUM = 0;
                        // Zeroing the offset makes the reloaded plain sync read the local store
                        // from row 0.
                        SYNC_SIZE_OFFSET = 0;
                        SEARCH_QUERY = null;
                        new DeleteStoredRecords().execute();
                    }
                }, getResources().getString(
                R.string.filter_label), mSearchCriteriaList).show();
    }

    /**
     * Groups the campaign reports under date headers, newest date first,
     * and appends them to the adapter.
     */
    @SuppressWarnings("deprecation")
    class RefreshDataToGroupedHashMap extends
            AsyncTask<Void, Void, List<GroupDataListItem>> {

        /**
         * The page to group, taken either from the callback or from the local store.
         */
        private List<CampaignModel> campaignReportsList;

        private RefreshDataToGroupedHashMap(final List<CampaignModel> campaignReportsList) {
            this.campaignReportsList = campaignReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs updateUI on the UI thread with the raw page first, then groups the campaigns by the
         * day of their updated date. The TreeMap orders its keys with a reversed comparator over
         * the "EEE, d MMM, yyyy" strings, so the newest day comes first. The result is flat: each
         * day's header followed by that day's campaigns in input order. For example, two campaigns
         * from one day and one from the day before give header, item, item, header, item. A null
         * or empty page returns null.
         */
        @Override
        protected List<GroupDataListItem> doInBackground(final Void... params) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUI(campaignReportsList);
                }
            });
            List<GroupDataListItem> groupDataList = null;
            if (campaignReportsList != null && campaignReportsList.size() > 0) {
                Map<String, List<CampaignModel>> groupedHashMap = new TreeMap<String, List<CampaignModel>>(
                        Collections.reverseOrder(new DateUtil.StringDateComparator(
                                "EEE, d MMM, yyyy")));
                List<CampaignModel> groupList;
                for (CampaignModel campaignReport : campaignReportsList) {
                    // Only campaigns with an updated time above 0 are keyed by that day. The rest
                    // use today's key in the branch below.
                    if (campaignReport.getUpdatedDate() != null && campaignReport.getUpdatedDate().getTime() > 0) {
                        String hashMapKey = DateUtil.convertDateToDateStr(
                                new Date(campaignReport.getUpdatedDate().getTime()), "EEE, d MMM, yyyy");
                        if (groupedHashMap.containsKey(hashMapKey)) {
                            groupList = groupedHashMap.get(hashMapKey);
                            groupList.add(campaignReport);
                            groupedHashMap.put(hashMapKey, groupList);
                        } else {
                            groupList = new ArrayList<>();
                            groupList.add(campaignReport);
                            groupedHashMap.put(hashMapKey, groupList);
                        }
                    } else {
                        // Campaigns without an updated date are grouped under today
                        String hashMapKey = DateUtil.convertDateToDateStr(new Date(),
                                "EEE, d MMM, yyyy");
                        if (groupedHashMap.containsKey(hashMapKey)) {
                            groupList = groupedHashMap.get(hashMapKey);
                            groupList.add(campaignReport);
                            groupedHashMap.put(hashMapKey, groupList);
                        } else {
                            groupList = new ArrayList<>();
                            groupList.add(campaignReport);
                            groupedHashMap.put(hashMapKey, groupList);
                        }
                    }
                }
                if (groupedHashMap.size() > 0) {
                    groupDataList = new ArrayList<>();
                    for (String key : groupedHashMap.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(key);
                        groupDataList.add(dateItem);

                        for (CampaignModel campaignReport : groupedHashMap
                                .get(key)) {
                            CampaignGroupDataGeneralItem campaignGroupDataGeneralItem = new CampaignGroupDataGeneralItem();
                            campaignGroupDataGeneralItem
                                    .setCampaignReport(campaignReport);
                            groupDataList.add(campaignGroupDataGeneralItem);
                        }
                    }
                }
            }
            return groupDataList;
        }

        /**
         * Runs on the UI thread, and a null or empty grouping changes nothing. When either page
         * counter equals 1, the adapter is cleared first, so page 1 replaces the rows and later
         * pages are appended. If the adapter's list is then empty, a new adapter is attached in
         * its place before the rows are added.
         */
        @Override
        protected void onPostExecute(final List<GroupDataListItem> groupDataList) {

            if (groupDataList != null && groupDataList.size() > 0
                    && pushNotificationsReportsRv != null) {
                if ((SYNC_CURRENT_PAGE_NUM == 1)
                        || (SEARCH_QUERY_CURRENT_PAGE_NUM == 1)) {
                    adapter.clearAllItems();
                }
                if(adapter.getPushNotificationsReportList().size()==0){
                    adapter = new PushNotificationsReportsAdapter(
                            PushNotificationsReportsActivity.this,
                            pushNotificationsReportsRv);
                    pushNotificationsReportsRv.setAdapter(adapter);
                }
                adapter.addPushNotificationReports(groupDataList);

                // The listener is set again after every page and reads the adapter field at click
                // time. It casts the clicked row to a campaign row, serializes its CampaignModel
                // to JSON with Gson and opens the details screen with the JSON and the position.
                adapter.setOnItemClickListener(new PushNotificationsReportsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        final CampaignGroupDataGeneralItem pushNotification = (CampaignGroupDataGeneralItem) adapter
                                .getPushNotificationsReportList().get(position);

                        final Gson gson = new Gson();
                        String pushNotificationJson = gson
                                .toJson(pushNotification.getCampaignReport());

                        Intent intent = new Intent(PushNotificationsReportsActivity.this, PushNotificationsReportsDetailsActivity.class);
                        intent.putExtra("campaign_report", pushNotificationJson);
                        intent.putExtra("campaign_item_position", position);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Removes the locally stored push notification campaigns, then reloads
     * using the active filter, search query or a plain sync.
     */
    class DeleteStoredRecords extends
            AsyncTask<Void, Void, Void> {

        /**
         * Shows the progress dialog on the UI thread before the deletion starts. onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            PushNotificationsReportsActivity.this
                    .showProgressDialog(PushNotificationsReportsActivity.this,
                            "Processing...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A failed deletion is only printed. The adapter is still reset and the reload still
            // runs.
            try {
                new CampaignAction().removeAllPCampaignsByType(Integer.parseInt("1"));
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            clearUI();

            return null;
        }

        /**
         * Picks the reload mode, with the filter list taking priority over the search query. The
         * filter branch zeroes the shared search counter so its request is page 1, and
         * RefreshDataToGroupedHashMap then clears the adapter. The search branch relies on
         * onQueryTextSubmit having zeroed that counter. The plain branch relies on its callers
         * having zeroed SYNC_CURRENT_PAGE_NUM.
         */
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();

            if (mSearchCriteriaList != null
                    && mSearchCriteriaList.size() > 0) {
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getPushNotificationsReportsWithFilter(mSearchCriteriaList);
            } else if (SEARCH_QUERY!=null && SEARCH_QUERY.length() >0) {
                mSearchCriteriaList = null;
                getPushNotificationsReportsWithSearchKey(SEARCH_QUERY);
            } else {
                // No search or filter remains, so the clear button is hidden immediately rather
                // than waiting for updateUI.
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncPushNotificationsReports();
            }
        }
    }

}
