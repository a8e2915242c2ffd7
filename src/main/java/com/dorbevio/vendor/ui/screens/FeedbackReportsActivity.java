/*
 * Shows a paged list of campaign records whose campaignType is "6", grouped under date headers and
 * fetched 10 at a time in one of three modes: plain sync, title search or criteria filter. Each
 * request goes to SyncDataAction with this activity as listener. The onActionResult callbacks
 * either read the page back through CampaignAction or take the returned list.
 * RefreshDataToGroupedHashMap then groups it by day and appends it to FeedbackReportsAdapter. Page
 * counters, the query and the fetch flag are static fields, so onDestroy resets them. Changing
 * mode first runs DeleteStoredRecords, which clears stored records and the adapter and then
 * requests page 1 for whichever mode is set.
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
import com.dorbevio.vendor.ui.custom.adapters.FeedbackReportsAdapter;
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

public class FeedbackReportsActivity extends BaseFragmentActivity implements DorbevioActionListener {

    public static final String TAG = FeedbackReportsActivity.class.getName();
    /**
     * Set to true by updateUI when there is something to list and to false when the list is empty;
     * reset to false in onDestroy and when the search or filter is cleared.
     */
    private static boolean showMenu = false;
    /**
     * Passed as setSkipPagination in the search and filter requests, so those are paged like the
     * plain sync.
     */
    private static final Boolean SKIP_PAGINATION = false;
    private SearchView searchView;

    private LinearLayout noInfoLayout;
    private RecyclerView feedbackReportsRv;
    private LinearLayoutManager mLayoutManager;
    /**
     * One-based number of the last plain-sync page requested; 0 means nothing has been requested
     * yet, so the next request is page 1. Static, so it outlives this instance until onDestroy
     * resets it.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    /**
     * Page counter shared by the title search and the criteria filter; syncFeedbackReports sets it
     * to 0, and the search path sets the sync counter to 0.
     */
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Row offset getFeedbackReportsList uses to read a plain-sync page back; it is the number of
     * rows on the pages before the current one, for example 20 when page 3 is requested.
     */
    private static int SYNC_SIZE_OFFSET = 0;
    private FeedbackReportsAdapter adapter;
    /**
     * True only while the title search is the active mode; the scroll listener and the failure
     * rollbacks use it to pick which counter to advance or undo.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;
    /**
     * Submitted title query; null or empty means no search, and updateUI shows the clear button
     * when it is non-empty.
     */
    private static String SEARCH_QUERY = "";
    /**
     * Set before each request and cleared in every onActionResult callback that runs, so scrolling
     * to the end cannot start a second request while one is pending.
     */
    private static boolean IS_DATA_FETCHING = false;
    /**
     * Public and static, so code outside this class can ask for one row to be removed; onResume
     * acts on it together with DELETE_ITEM_POSITION and then resets both.
     */
    public static boolean DELETE_ITEM = false;
    public static int DELETE_ITEM_POSITION = -1;

    private Menu menuThis;
    /**
     * Title of the previous search; getFeedbackReportsWithSearchKey restarts at page 1 when the
     * new key differs, and the search menu item puts it back into the SearchView.
     */
    private String lastSearchKey = "";
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<SearchCriteria>();
    private TypefaceButton clear_filter_button;
    /**
     * Criteria from the filter dialog; non-null and non-empty means the filter mode is active. It
     * is passed back to the dialog so the dialog opens with the current selection.
     */
    private List<SearchCriteria> mSearchCriteriaList;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when a removal was requested with a valid position. The adapter row is
        // removed, the empty or list state is recomputed from a fresh read, and both flags are
        // reset so the removal happens once.
        if (DELETE_ITEM && DELETE_ITEM_POSITION > -1) {
            if (adapter != null) {
                adapter.removeItem(DELETE_ITEM_POSITION);
                updateUI(getFeedbackReportsList());
            }
            DELETE_ITEM = false;
            DELETE_ITEM_POSITION = -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_reports);
        setUpNavigationDrawer(getString(R.string.feedback_reports_label), null, null, false);
        initViews();
        adapter = new FeedbackReportsAdapter(FeedbackReportsActivity.this, feedbackReportsRv);
        feedbackReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        syncFeedbackReports();

        feedbackReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling settles with the last adapter row visible, which is how the
                // next page is loaded.
                if (mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Checks the modes in order: title search first, then a non-empty filter, else
                    // plain sync, so the next page comes from the same mode as the rows already
                    // shown.
                    if (!IS_DATA_FETCHING) {
                        if (IS_SEARCH_FILTER_ON) {
                            getFeedbackReportsWithSearchKey(SEARCH_QUERY);
                        } else {
                            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)
                                getFeedbackReportsWithFilter(mSearchCriteriaList);
                            else {
                                syncFeedbackReports();
                            }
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
     * Requests the next plain-sync page. It leaves search mode and resets the search counter, then
     * advances SYNC_CURRENT_PAGE_NUM and SYNC_SIZE_OFFSET. The result comes back through
     * onActionResult.
     */
    private void syncFeedbackReports() {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        // The offset is taken from the page count before the increment. The first call keeps
        // offset 0 and asks for page 1; the second sets offset 10 and asks for page 2; the third
        // sets 20 for page 3.
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM += 1;
        boolean firstPage = false;
        // Page 1 is flagged as the first page to syncCampaignReports. RefreshDataToGroupedHashMap
        // also clears the adapter when a counter equals 1.
        if (SYNC_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }

        // Every plain-sync request carries only the campaignType "6" criterion.
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("campaignType");
        searchCriteria.setPropertyValue("6");
        List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
        searchCriteriaList.add(searchCriteria);

        EntitySearchRequest campaignSearchRequest = new EntitySearchRequest();
        campaignSearchRequest.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        campaignSearchRequest.setPageSize(10);
        campaignSearchRequest.setSkipPagination(false);
        campaignSearchRequest.setSearchCriteriaList(searchCriteriaList);

        try {
            new SyncDataAction().syncCampaignReports(campaignSearchRequest, FeedbackReportsActivity.this, firstPage, false, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            // A thrown exception is routed through the normal failure callback, so the page
            // counter is rolled back and the alert is shown just as for a failed request.
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    /**
     * Requests the next page of records whose campaignTitle matches searchKey, plus the
     * campaignType "6" criterion. It also switches the activity into search mode and resets the
     * sync counter.
     */
    private void getFeedbackReportsWithSearchKey(String searchKey) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;

        SEARCH_QUERY_CURRENT_PAGE_NUM += 1;
        // Example: the first search for "abc" goes from 0 to 1. A scroll goes to 2. A new key
        // "xyz" would give 3 but is reset to 1, so a changed key always starts from page 1.
        if (!lastSearchKey.equals(searchKey))
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        lastSearchKey = searchKey;
        boolean firstPage = false;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }


        SearchCriteria campaignType = new SearchCriteria();
        campaignType.setPropertyName("campaignType");
        campaignType.setPropertyValue("6");
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("campaignTitle");
        searchCriteria.setPropertyValue(searchKey);


        List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
        // Title criterion first, type criterion second.
        searchCriteriaList.add(searchCriteria);
        searchCriteriaList.add(campaignType);
        EntitySearchRequest campaignSearchRequest = new EntitySearchRequest();
        campaignSearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        campaignSearchRequest.setPageSize(10);

        campaignSearchRequest.setSearchCriteriaList(searchCriteriaList);
        campaignSearchRequest.setSkipPagination(SKIP_PAGINATION);
        try {
            new SyncDataAction().syncCampaignReports(campaignSearchRequest, FeedbackReportsActivity.this, firstPage, true, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    /**
     * Compares lastSearchCriteriaList with mSearchCriteriaList pairwise by property value when
     * their sizes match, and returns the value of the last index compared. It returns false when
     * the sizes differ or both are empty. mSearchCriteriaList must be non-null here.
     */
    private boolean isLastSearch() {
        boolean searchMatch = false;
        if (lastSearchCriteriaList.size() == mSearchCriteriaList.size()) {
            for (int i = 0; i < lastSearchCriteriaList.size(); i++) {
                SearchCriteria lastSearchCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria presentSearchCriteria = mSearchCriteriaList.get(i);
                searchMatch = lastSearchCriteria.getPropertyValue().equals(presentSearchCriteria.getPropertyValue());
            }

        } else {
            searchMatch = false;
        }

        return searchMatch;

    }

    /**
     * Requests the next filter page from SEARCH_QUERY_CURRENT_PAGE_NUM, using the caller's
     * criteria plus campaignType "6". It sets IS_SEARCH_FILTER_ON to false, so the scroll listener
     * and the rollbacks recognise filter mode through a non-empty mSearchCriteriaList.
     */
    private void getFeedbackReportsWithFilter(List<SearchCriteria> searchCriteriaList) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        // When isLastSearch returns true the counter goes to 0 and then to 1 below, so the request
        // is page 1 again.
        if (isLastSearch()) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }

        SEARCH_QUERY_CURRENT_PAGE_NUM += 1;
        boolean firstPage = false;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) {
            firstPage = true;
        }

        SearchCriteria campaignType = new SearchCriteria();
        campaignType.setPropertyName("campaignType");
        campaignType.setPropertyValue("6");
        // This appends to a copy of the list passed in, so the caller's list is not modified.
        List<SearchCriteria> requestCriteriaList = new ArrayList<SearchCriteria>(searchCriteriaList);
        requestCriteriaList.add(campaignType);

        EntitySearchRequest campaignSearchRequest = new EntitySearchRequest();
        campaignSearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        campaignSearchRequest.setPageSize(10);

        campaignSearchRequest.setSearchCriteriaList(requestCriteriaList);
        campaignSearchRequest.setSkipPagination(SKIP_PAGINATION);

        try {
            new SyncDataAction().syncCampaignReports(campaignSearchRequest, FeedbackReportsActivity.this, firstPage, true, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }

    }

    @Override
    protected void onDestroy() {
        // The paging state is static and would otherwise carry over into the next launch of this
        // screen, which would then start at a later page or believe a fetch is still pending.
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
     * Bound to the clear-filter button. With both mSearchCriteriaList and SEARCH_QUERY null,
     * DeleteStoredRecords falls through to its last branch and restarts plain sync from page 1.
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

    private void initViews() {

        noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);
        feedbackReportsRv = (RecyclerView) findViewById(R.id.feedback_reports_rv);
        clear_filter_button = (TypefaceButton) findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchOrFilter();
            }
        });

        // Vertical list with fixed size and 13 of vertical spacing per item; mLayoutManager is
        // kept because the scroll listener asks it for the last visible position.
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        feedbackReportsRv.setLayoutManager(mLayoutManager);
        feedbackReportsRv.setHasFixedSize(true);
        feedbackReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));


    }


    /**
     * Sets the clear-filter button and the list versus no-info visibility. The list stays visible
     * when the new page is empty but the adapter already holds rows, so an empty later page does
     * not blank the screen.
     */
    public void updateUI(final List<CampaignModel> campaignReportsList) {

        // The clear button shows whenever a query or a non-empty filter is active, even if it
        // found nothing.
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            clear_filter_button.setVisibility(View.GONE);

        }
        if ((campaignReportsList != null && campaignReportsList.size() > 0)) {
            showMenu = true;
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }

            if (!feedbackReportsRv.isShown()) {
                feedbackReportsRv.setVisibility(View.VISIBLE);
            }

        } else if (adapter != null && adapter.getItemCount() > 0) {
            showMenu = true;
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }

            if (!feedbackReportsRv.isShown()) {
                feedbackReportsRv.setVisibility(View.VISIBLE);
            }


        } else {
            // Only when neither the new page nor the adapter has rows: the list is made INVISIBLE
            // and the no-info layout is shown.
            showMenu = false;

            feedbackReportsRv.setVisibility(View.INVISIBLE);
            noInfoLayout.setVisibility(View.VISIBLE);


        }

    }

    /**
     * Reads up to 10 campaigns of type 6 starting at SYNC_SIZE_OFFSET, the same window the
     * plain-sync page counter points at; Integer.parseInt("6") yields 6.
     */
    private List<CampaignModel> getFeedbackReportsList() {
        CampaignAction action = new CampaignAction();
        return action.fetchAllCampaigns(10, SYNC_SIZE_OFFSET, Integer.parseInt("6"));
    }


    @Override
    public void onActionResult(ActionResult result, String resultMessage) {

        // Callback for results that carry only a message. On success the page is read back through
        // getFeedbackReportsList and grouped. On failure the counter of the active mode is
        // decremented so the next scroll asks for the same page, and the message is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (result != null && result.equals(ActionResult.SUCCESS)) {
                    if (FeedbackReportsActivity.this != null) {
                        FeedbackReportsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // AsyncTask.execute must be called on the main thread, which is
                                // why the task starts inside runOnUiThread.
                                new RefreshDataToGroupedHashMap(getFeedbackReportsList()).execute();
                            }
                        });
                    }


                } else if (result != null && result.equals(ActionResult.FAILED)) {
                    // && binds tighter than ||, so this is search mode, or a non-empty filter.
                    if (IS_SEARCH_FILTER_ON || mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM -= 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM -= 1;
                    }
                    AlertUtil.showAlert(FeedbackReportsActivity.this,
                            R.string.feedback_reports_label, resultMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());


                }
            }
        });

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    /**
     * Callback for results that carry the fetched page itself; entity is cast to
     * List<CampaignModel>, so callers must pass that type.
     */
    @Override
    public void onActionResult(ActionResult result, Object entity) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (result != null && result.equals(ActionResult.SUCCESS)) {
                    if (FeedbackReportsActivity.this != null) {
                        // A non-empty page is grouped and appended. An empty page means there is
                        // nothing more to show, so the counter is undone below and the next scroll
                        // asks for the same page again.
                        if (entity != null && ((List<CampaignModel>) entity).size() > 0)
                            FeedbackReportsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RefreshDataToGroupedHashMap((List<CampaignModel>) entity).execute();
                                }
                            });
                        else {
                            // Only when nothing has been shown yet does an empty page switch the
                            // screen to the no-info layout.
                            if (adapter.getItemCount() == 0) {
                                List<CampaignModel> campaignReportsList = new ArrayList<CampaignModel>();
                                updateUI(campaignReportsList);
                            }

                            if (IS_SEARCH_FILTER_ON || mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                                SEARCH_QUERY_CURRENT_PAGE_NUM -= 1;
                            } else {
                                SYNC_CURRENT_PAGE_NUM -= 1;
                            }
                        }
                    }


                } else if (result != null && result.equals(ActionResult.FAILED)) {

                    // Same rollback as the message callback; this failure shows a fixed connection
                    // message instead of a server text.
                    if (IS_SEARCH_FILTER_ON || mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                        SEARCH_QUERY_CURRENT_PAGE_NUM -= 1;
                    } else {
                        SYNC_CURRENT_PAGE_NUM -= 1;
                    }
                    AlertUtil.showAlert(FeedbackReportsActivity.this,
                            R.string.feedback_reports_label, getResources().getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });

    }

    @Override
    public void onActionResult(ActionResult result, Bundle entity) {

    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {

    }


    /**
     * Inflates the menu and styles the SearchView text. Submitting a non-empty query replaces any
     * filter and restarts from page 1 through DeleteStoredRecords.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        final MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchViewItem.getActionView();
        TextView searchTextView = (TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchTextView.setTextAppearance(FeedbackReportsActivity.this, R.style.regular_14sp);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        searchTextView.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
        searchView.setQueryHint(getResources().getString(R.string.feedback_title_label));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty or null submission leaves the current mode and list untouched and only
                // shows an alert.
                if (query != null && query.length() > 0) {
                    SEARCH_QUERY = query;
                    searchView.clearFocus();
                    searchViewItem.collapseActionView();
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                    // mSearchCriteriaList is null and SEARCH_QUERY is set, so DeleteStoredRecords'
                    // second branch runs and starts the title search.
                    new DeleteStoredRecords().execute();


                } else {
                    AlertUtil.showAlert(FeedbackReportsActivity.this,
                            R.string.feedback_reports_label, getResources().getString(R.string.empty_search_key), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default handling; nothing is fetched while typing.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.ab_filter: {
                proceedWithCampaignReportFilter();
                return true;
            }
            case R.id.ab_search: {
                if (searchView != null) {
                    // Posted to the view's queue so it runs after the current click is handled;
                    // the last non-empty key is put back as text without being submitted.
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
            }
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Replaces the adapter with an empty one on the main thread. It is called from
     * DeleteStoredRecords' background step, where views must not be touched directly.
     */
    private void clearUI() {
        FeedbackReportsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new FeedbackReportsAdapter(FeedbackReportsActivity.this, feedbackReportsRv);
                feedbackReportsRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Runs before every mode change. It shows a progress dialog, removes the stored campaigns of
     * type 6 and resets the adapter in the background, then requests page 1 of the selected mode.
     */
    class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(FeedbackReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(final Void... params) {

            try {
                // A failed removal is only printed; the task still clears the UI and issues the
                // new request.
                new CampaignAction().removeAllPCampaignsByType(Integer.parseInt("6"));
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            clearUI();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();

            // Filter wins over search, and search over plain sync. Each branch clears the other
            // mode's state so the scroll listener and rollbacks follow the mode actually
            // requested.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getFeedbackReportsWithFilter(mSearchCriteriaList);
            } else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
                mSearchCriteriaList = null;
                getFeedbackReportsWithSearchKey(SEARCH_QUERY);
            } else {
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncFeedbackReports();
            }
        }
    }

    /**
     * Turns one page of campaigns into a flat list of date headers, each followed by that day's
     * items, and appends it to the adapter. It also refreshes the empty or list visibility through
     * updateUI.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {
        private List<CampaignModel> campaignReportsList;

        private RefreshDataToGroupedHashMap(final List<CampaignModel> campaignReportsList) {
            this.campaignReportsList = campaignReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(final Void... params) {
            // Visibility is updated on the main thread before grouping, so the no-info state
            // appears even when this task returns null.
            FeedbackReportsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(campaignReportsList);
                }
            });

            if (this.campaignReportsList != null && this.campaignReportsList.size() > 0) {
                // A TreeMap keyed by the formatted day string, ordered by the reverse of
                // DateUtil.StringDateComparator for the same pattern; reports on the same day
                // share one key and list.
                Map<String, List<CampaignModel>> feedbackReportsByDate = new TreeMap<String, List<CampaignModel>>(
                        Collections.reverseOrder(new DateUtil.StringDateComparator(
                                "EEE, d MMM, yyyy")));
                for (CampaignModel feedbackReport : campaignReportsList) {
                    // A missing updatedDate or one at or before the epoch has no usable day, so
                    // those reports are filed under today's date in the branch below.
                    if (feedbackReport.getUpdatedDate() != null && feedbackReport.getUpdatedDate().getTime() > 0) {
                        String dateStr = DateUtil.convertDateToDateStr(new Date(feedbackReport.getUpdatedDate()
                                .getTime()), "EEE, d MMM, yyyy");
                        if (feedbackReportsByDate.containsKey(dateStr)) {
                            List<CampaignModel> feedbackReportsList = feedbackReportsByDate.get(dateStr);
                            feedbackReportsList.add(feedbackReport);
                            feedbackReportsByDate.put(dateStr, feedbackReportsList);
                        } else {
                            List<CampaignModel> feedbackReportsList = new ArrayList<CampaignModel>();
                            feedbackReportsList.add(feedbackReport);
                            feedbackReportsByDate.put(dateStr, feedbackReportsList);
                        }
                    } else {
                        String dateStr = DateUtil.convertDateToDateStr(new Date(), "EEE, d MMM, yyyy");
                        if (feedbackReportsByDate.containsKey(dateStr)) {
                            List<CampaignModel> feedbackReportsList = feedbackReportsByDate.get(dateStr);
                            feedbackReportsList.add(feedbackReport);
                            feedbackReportsByDate.put(dateStr, feedbackReportsList);
                        } else {
                            List<CampaignModel> feedbackReportsList = new ArrayList<CampaignModel>();
                            feedbackReportsList.add(feedbackReport);
                            feedbackReportsByDate.put(dateStr, feedbackReportsList);
                        }
                    }

                }


                // Example: reports A and B on one day and C on another give header, A, B, header,
                // C, with the days in key order; an empty input returns null and the adapter is
                // left as it is.
                if (feedbackReportsByDate.size() > 0) {
                    List<GroupDataListItem> feedbackReportsListItems = new ArrayList<GroupDataListItem>();
                    Set<String> feedbackReportsKeys = feedbackReportsByDate.keySet();
                    for (String dateStr : feedbackReportsKeys) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(dateStr);
                        feedbackReportsListItems.add(dateItem);
                        List<CampaignModel> listFeedbackReport = feedbackReportsByDate.get(dateStr);
                        for (CampaignModel cp : listFeedbackReport) {
                            CampaignGroupDataGeneralItem campaignGroupDataGeneralItem = new CampaignGroupDataGeneralItem();
                            campaignGroupDataGeneralItem.setCampaignReport(cp);
                            feedbackReportsListItems.add(campaignGroupDataGeneralItem);
                        }
                    }
                    return feedbackReportsListItems;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(final List<GroupDataListItem> mGroupDataListItems) {
            if (mGroupDataListItems != null && mGroupDataListItems.size() > 0) {

                if (feedbackReportsRv != null) {

                    // A counter equal to 1 means this is a first page, which replaces the current
                    // rows instead of being appended. Sync resets the search counter and the
                    // search resets the sync counter, so normally only the active mode's counter
                    // can be 1.
                    if (SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1)
                        adapter.clearAllItems();

                    // An adapter left empty, either just cleared or fresh from clearUI, is
                    // replaced by a new one bound to the RecyclerView before rows are added.
                    if (adapter.getFeedbackReportsList().size() == 0) {
                        adapter = new FeedbackReportsAdapter(FeedbackReportsActivity.this, feedbackReportsRv);
                        feedbackReportsRv.setAdapter(adapter);
                    }
                    // The click listener is set again after every page, so it always refers to the
                    // current adapter field.
                    adapter.addFeedbackReports(mGroupDataListItems);
                    adapter.setOnItemClickListener(new FeedbackReportsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(final View view, final int position) {
                            // The clicked row is cast to CampaignGroupDataGeneralItem. Its
                            // campaign is sent as Gson JSON under "campaign_report", with the
                            // adapter position under "campaign_item_pos".
                            CampaignGroupDataGeneralItem feedbackReportGroupDataItem = (CampaignGroupDataGeneralItem) adapter.getFeedbackReportsList().get(position);
                            String feedbackReportJson = new Gson().toJson(feedbackReportGroupDataItem.getCampaignReport());
                            Intent goToFeedbackReportsDetailsActivity = new Intent(FeedbackReportsActivity.this, FeedbackReportDetailsActivity.class);
                            goToFeedbackReportsDetailsActivity.putExtra("campaign_report", feedbackReportJson);
                            goToFeedbackReportsDetailsActivity.putExtra("campaign_item_pos", position);
                            FeedbackReportsActivity.this.startActivity(goToFeedbackReportsDetailsActivity);
                        }
                    });

                }

            }
        }
    }

    /**
     * Opens the filter dialog with the current criteria. A non-empty selection starts filter mode
     * from page 1, and clearing returns to plain sync; both go through DeleteStoredRecords.
     */
    private void proceedWithCampaignReportFilter() {
        new CampaignFilterDialog(this, new CommonSearchFilterSelectListener() {

            @Override
            public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList) {
                // An empty or null selection is ignored, so the current mode and list stay as they
                // are.
                if (searchCriteriaList != null && searchCriteriaList.size() > 0) {

                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                    SYNC_CURRENT_PAGE_NUM = 0;

                    IS_DATA_FETCHING = false;
                    IS_SEARCH_FILTER_ON = false;
                    SEARCH_QUERY = null;

                    mSearchCriteriaList = searchCriteriaList;

                    new DeleteStoredRecords().execute();


                }

            }

            // With both the criteria and the query null, DeleteStoredRecords runs its plain-sync
            // branch and starts again from page 1.
            @Override
            public void clearFilter() {
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;


                IS_DATA_FETCHING = false;

                mSearchCriteriaList = null;
                SYNC_CURRENT_PAGE_NUM = 0;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY = null;

                new DeleteStoredRecords().execute();

            }
        }, getResources().getString(R.string.filter_label), mSearchCriteriaList).show();
    }
}
