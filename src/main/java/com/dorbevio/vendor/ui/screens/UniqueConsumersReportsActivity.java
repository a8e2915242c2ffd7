/*
 * Shows a paged list of consumer records grouped under date headers, loading ten records per
 * request through SyncDataAction in one of three modes: a plain listing filtered by the app's
 * isdCode, a mobile-number search, or a criteria list from the filter dialog. Each request
 * advances a static page counter for its mode. Results come back through onActionResult, are
 * grouped by day in a background task and appended to the adapter; a failed or empty page rolls
 * the counter back so the next scroll asks for it again. Submitting a search, applying or clearing
 * a filter and the clear button all run DeleteStoredRecords, which swaps in an empty adapter and
 * then picks the mode to fetch from page 1. Counters and mode flags are static, so they outlive an
 * instance and are reset in onDestroy.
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
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.UniqueConsumersAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.UniqueConsumersFilterDialog;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.UniqueConsumerDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Passes itself to SyncDataAction as the result listener; only the String and Object forms of
 * onActionResult act on results.
 */
public class UniqueConsumersReportsActivity extends BaseFragmentActivity
                        implements DorbevioActionListener{

    public static final String TAG                 = UniqueConsumersReportsActivity.class.getName();
    /**
     * Sent with every request, so the server always returns one page of at most ten records.
     */
    private static final Boolean SKIP_PAGINATION                     = false;

    /**
     * Holds the last page requested in plain-listing mode; 0 means the next plain request asks for
     * page 1.
     */
    private static int SYNC_CURRENT_PAGE_NUM        = 0; /* for general list pagination */
    /**
     * Holds the last page requested in search or filter mode; those two modes share this counter.
     */
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM   = 0; /* for search query */
    /**
     * Set from the plain counter before it is incremented, e.g. a counter of 2 gives 20.
     */
    private static int SYNC_SIZE_OFFSET                = 0;

    private static boolean showMenu                       = false;
    /**
     * True only in mobile-number search mode; filter mode leaves it false and is recognised by a
     * non-empty mSearchCriteriaList instead.
     */
    private static boolean IS_SEARCH_FILTER_ON            = false;
    /**
     * Submitted search text; both null and "" mean no search is active.
     */
    private static String SEARCH_QUERY                   = "";
    /**
     * Set before each request and cleared in the result callbacks, so the scroll listener never
     * sends a second request while one is outstanding.
     */
    private static boolean IS_DATA_FETCHING               = false;
    public static boolean DELETE_ITEM = false;
    public static int DELETE_ITEM_POSITION = -1;

    private LinearLayout noInfoLayout;
    private TypefaceButton clear_filter_button;
    private Menu menuThis;
    private UniqueConsumersAdapter adapter;
    private RecyclerView uniqueConsumersReportsRv;
    /**
     * Read by onResume and by the String-form success result; it is written only through
     * setConsumersReportsList.
     */
    private List<UserModel> consumersReportsList;
    private LinearLayoutManager mLayoutManager;
    private SearchView searchView;
    /**
     * Filter criteria from the dialog; a non-empty list puts the screen in filter mode and takes
     * precedence over a search query in DeleteStoredRecords.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    /**
     * Previous search text; a different key restarts search paging at page 1, and the search view
     * is prefilled with it.
     */
    private String lastSearchKey = "";
    /**
     * Compared with mSearchCriteriaList by isLastSearch to decide whether filter paging restarts.
     */
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<SearchCriteria>();
    private TextView searchTv;

    @Override
    protected void onResume() {
        super.onResume();
        // A row is removed only when DELETE_ITEM is set and the position is non-negative. Both are
        // public static fields and are reset to their defaults once the row is removed and in onDestroy.
        if(DELETE_ITEM && DELETE_ITEM_POSITION > -1){
            if(adapter != null){
                // updateUI also checks the adapter's count, so once the last row is removed and
                // the stored list is empty the no-info layout appears.
                adapter.removeItem(DELETE_ITEM_POSITION);
                updateUI(getConsumersReportsList());
                DELETE_ITEM = false;
                DELETE_ITEM_POSITION = -1;
            }
        }
    }

    /**
     * Requests the next page of the plain listing, constrained only by the app's isdCode, and
     * turns search mode off.
     */
    private void syncConsumersReports() {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        // Zeroing the search counter means a later search or filter starts again from page 1.
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        boolean displayProgress = false;

        // The offset is taken before the increment, so page 1 leaves whatever offset was last set;
        // clear and destroy paths reset it to 0.
        if(SYNC_CURRENT_PAGE_NUM>0) SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM*10;
        // After this the counter equals the page being requested, e.g. from 0 the request asks for
        // page 1.
        SYNC_CURRENT_PAGE_NUM++;

        // displayProgress is true only for page 1, the first request after the counter was zeroed.
        if(SYNC_CURRENT_PAGE_NUM > 1) displayProgress = false;
        else displayProgress = true;

        List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("isdCode");
        searchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
        searchCriteriaList.add(searchCriteria);

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);

        try {
            new SyncDataAction().syncUniqueConsumersReports(entitySearchRequest, this, displayProgress, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            // Reporting the failure through the String callback rolls the page counter back and
            // shows an alert.
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Sends a mobile-number search for the next page of results for searchKey together with the
     * isdCode criterion.
     */
    private void getConsumersReportsWithSearchKey(final String searchKey) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        boolean displayProgress = false;

        // Zeroing the plain counter makes a later plain listing start from page 1.
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM++;

        // A new key restarts at page 1 while the same key continues, e.g. "123" pages 1 then 2,
        // then "456" goes to 1 rather than 3.
        if(!lastSearchKey.equals(searchKey))
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;

        lastSearchKey = searchKey;

        if(SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) displayProgress = true;
        else displayProgress = false;

        SearchCriteria searchCriteria = new SearchCriteria();

        // Any key containing '@' or '.' is refused with an alert; all other text is sent as the
        // mobile value.
        if(!searchKey.contains("@") && !searchKey.contains(".")){
            searchCriteria.setPropertyName("mobile");
            searchCriteria.setPropertyValue(searchKey);
            List<SearchCriteria> searchCriteriaList = new ArrayList<SearchCriteria>();
            searchCriteriaList.add(searchCriteria);
            SearchCriteria countryCodeCriteria = new SearchCriteria();
            countryCodeCriteria.setPropertyName("isdCode");
            countryCodeCriteria.setPropertyValue(Application.getInstance().getIsdCode());
            searchCriteriaList.add(countryCodeCriteria);
            EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
            entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
            entitySearchRequest.setPageSize(10);
            entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
            entitySearchRequest.setSkipPagination(SKIP_PAGINATION);

            try {
                new SyncDataAction().syncUniqueConsumersReports(entitySearchRequest, this, displayProgress, true);
            } catch (DorbevioException e) {
                e.printStackTrace();
                onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
            } }else {
            // No request is made, so the fetching flag is cleared here; updateUI with an empty
            // list shows the no-info layout only if the adapter is empty too.
            IS_DATA_FETCHING = false;
            updateUI(new ArrayList<UserModel>());
            AlertUtil.showAlert( UniqueConsumersReportsActivity.this,
                    R.string.unique_consumers_reports_label,
                    R.string.search_with_only_moibile_number,
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Compares the two criteria lists position by position on propertyValue; differing sizes, or
     * two empty lists, give false. The returned value is the outcome of the final pair's
     * comparison.
     */
    private boolean isLastSearch() {
        boolean isLastSearch = false;
        if(lastSearchCriteriaList.size() == mSearchCriteriaList.size()){
            for(int i = 0; i<lastSearchCriteriaList.size(); i++){
                SearchCriteria lastCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria currentCriteria = mSearchCriteriaList.get(i);
                isLastSearch = lastCriteria.getPropertyValue().equals(currentCriteria.getPropertyValue());
            }
        }
        return isLastSearch;
    }

    /**
     * Requests the next page for the given filter criteria; the parameter shadows the field of the
     * same name.
     */
    private void getConsumersReportsWithFilter(List<SearchCriteria> mSearchCriteriaList) {
        IS_DATA_FETCHING = true;
        // The search flag is left off; the scroll listener recognises filter mode from the
        // non-empty criteria field.
        IS_SEARCH_FILTER_ON = false;

        // Matching criteria reset the counter to 0, so the increment below requests page 1.
        if(isLastSearch()) SEARCH_QUERY_CURRENT_PAGE_NUM = 0;

        SEARCH_QUERY_CURRENT_PAGE_NUM++;
        boolean displayProgress = false;
        if(SEARCH_QUERY_CURRENT_PAGE_NUM <= 1) displayProgress = true;
        else displayProgress = false;

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        // The criteria go out as given, with no isdCode criterion added as the other two modes do.
        entitySearchRequest.setSearchCriteriaList(mSearchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);

        try {
            new SyncDataAction().syncUniqueConsumersReports(entitySearchRequest, this, displayProgress, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the adapter is built, because the adapter takes the
        // RecyclerView it finds.
        setContentView(R.layout.activity_unique_consumers_reports);

        setUpNavigationDrawer(getString(R.string.unique_consumers_reports_label), null, null, false);

        initViews();
        adapter = new UniqueConsumersAdapter(UniqueConsumersReportsActivity.this, uniqueConsumersReportsRv);
        uniqueConsumersReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Counters are zero on first launch and after onDestroy, so this loads page 1 of the plain
        // listing.
        syncConsumersReports();

        uniqueConsumersReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the last item is visible
                if(mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1){
                    // The mode for the next page is chosen in order: search, then filter, then
                    // plain listing.
                    if(!IS_DATA_FETCHING){
                        if(IS_SEARCH_FILTER_ON){
                            getConsumersReportsWithSearchKey(SEARCH_QUERY);
                        }else{
                            if(mSearchCriteriaList!=null && mSearchCriteriaList.size()>0)
                                getConsumersReportsWithFilter(mSearchCriteriaList);
                            else syncConsumersReports();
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
     * After every flag and counter is reset, DeleteStoredRecords finds neither criteria nor query
     * and reloads the plain listing.
     */
    private void clearSearchOrFilter() {
        SYNC_CURRENT_PAGE_NUM         = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET              = 0;
        showMenu                      = false;
        IS_SEARCH_FILTER_ON           = false;
        IS_DATA_FETCHING              = false;
        mSearchCriteriaList           = null;
        SEARCH_QUERY                  = null;
        new DeleteStoredRecords().execute();
    }

    private void initViews() {

        clear_filter_button = (TypefaceButton)findViewById(R.id.clear_filter_button);
        // The clear button and no-info layout start hidden; updateUI decides later whether they
        // show.
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });
        noInfoLayout = (LinearLayout) findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);
        uniqueConsumersReportsRv = (RecyclerView)findViewById(R.id.unique_consumers_reports_rv);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        uniqueConsumersReportsRv.setLayoutManager(mLayoutManager);
        uniqueConsumersReportsRv.setHasFixedSize(true);
        uniqueConsumersReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
    }

    /**
     * Must run on the UI thread because it changes view visibility; background callers post it
     * with runOnUiThread.
     */
    public void updateUI(List<UserModel> consumersReportsList){

        // The clear button shows whenever a search query or filter criteria are active.
        if(SEARCH_QUERY!=null && SEARCH_QUERY.length()>0)
            clear_filter_button.setVisibility(View.VISIBLE);
        else if(mSearchCriteriaList!=null && mSearchCriteriaList.size()>0)
            clear_filter_button.setVisibility(View.VISIBLE);
        else
            clear_filter_button.setVisibility(View.GONE);

        if(consumersReportsList!=null && consumersReportsList.size()>0){
            showMenu = true;
            if(noInfoLayout.isShown()) noInfoLayout.setVisibility(View.GONE);
            if(!uniqueConsumersReportsRv.isShown()) uniqueConsumersReportsRv.setVisibility(View.VISIBLE);
        }else{
            // An empty page after earlier pages keeps the existing rows visible instead of
            // switching to the no-info layout.
            if(adapter!=null && adapter.getItemCount()>0) {
                showMenu = true;
                if (noInfoLayout.isShown()) noInfoLayout.setVisibility(View.GONE);
                if (!uniqueConsumersReportsRv.isShown())
                    uniqueConsumersReportsRv.setVisibility(View.VISIBLE);
            }else {
                // The list is made INVISIBLE rather than GONE, so it keeps its layout space behind
                // the no-info layout.
                showMenu = false;
                uniqueConsumersReportsRv.setVisibility(View.INVISIBLE);
                noInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<UserModel> getConsumersReportsList() {
        return consumersReportsList;
    }

    /**
     * Stores the list that the String-form success path groups and onResume passes to updateUI.
     */
    public void setConsumersReportsList(List<UserModel> consumersReportsList) {
        this.consumersReportsList = consumersReportsList;
    }

    @Override
    public void onActionResult(ActionResult actionResult, Exception e) {
    }

    @Override
    public void onActionResult(ActionResult actionResult, final String message) {

        // runOnUiThread makes the body run on the UI thread whichever thread delivers the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;

                // This form of success carries no records, so the list held in
                // consumersReportsList is grouped instead.
                if (actionResult != null && actionResult.equals(ActionResult.SUCCESS))
                {
                    // success
                    if(UniqueConsumersReportsActivity.this != null)
                        UniqueConsumersReportsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                               new RefreshDataToGroupedHashMap(getConsumersReportsList()).execute();
                            }
                        });
                }
                else if (actionResult != null && actionResult.equals(ActionResult.FAILED))
                {
                    // failed

                    if(adapter.getItemCount()==0){
                        updateUI(new ArrayList<UserModel>());
                    }

                    // Rolls back the active mode's counter, e.g. a failed plain page 3 leaves the
                    // counter at 2, so the next scroll asks for page 3 again.
                    if(!IS_SEARCH_FILTER_ON && (mSearchCriteriaList==null || mSearchCriteriaList.size()<=0))
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    else SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;

                    AlertUtil.showAlert( UniqueConsumersReportsActivity.this,
                            R.string.unique_consumers_reports_label,
                            message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Main result path: on success the payload is cast unchecked to a list of UserModel, so any
     * other non-null type would throw ClassCastException.
     */
    @Override
    public void onActionResult(final ActionResult actionResult, final Object object) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dismissProgressDialog();
                IS_DATA_FETCHING = false;

                if (actionResult != null && actionResult.equals(ActionResult.SUCCESS)) {
                    // success

                    @SuppressWarnings("unchecked")
                    final List<UserModel> consumersList = (List<UserModel>) object;

                    // A non-empty page is grouped and appended; an empty one rolls the counter
                    // back without an alert, so reaching the end keeps asking for the same page.
                    if(consumersList!=null && consumersList.size()>0)
                    {
                        if(UniqueConsumersReportsActivity.this != null)
                            UniqueConsumersReportsActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    new RefreshDataToGroupedHashMap(consumersList).execute();
                                }
                            });
                    }else {
                        if(adapter.getItemCount()==0){
                            updateUI(new ArrayList<UserModel>());
                        }
                        if(!IS_SEARCH_FILTER_ON && (mSearchCriteriaList==null || mSearchCriteriaList.size()<=0))
                            SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                        else SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    }

                } else if (actionResult != null && actionResult.equals(ActionResult.FAILED)) {
                    // failed
                    if(!IS_SEARCH_FILTER_ON && (mSearchCriteriaList==null || mSearchCriteriaList.size()<=0))
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    else SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    // The alert shows a fixed connection message, since this form carries no
                    // message text.
                    AlertUtil.showAlert( UniqueConsumersReportsActivity.this,
                            R.string.unique_consumers_reports_label,
                            getResources().getString(R.string.connection_socket_ssl_exception),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Groups one page of records by creation day into a flat list of date headers and rows, then
     * appends it to the adapter on the UI thread.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>>
    {
        private List<UserModel> consumersReportsList;

        private RefreshDataToGroupedHashMap(List<UserModel> consumersReportsList) {
            this.consumersReportsList = consumersReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... params)
        {
            // doInBackground runs on a worker thread, so updateUI is posted; it sees the raw page
            // before grouping.
            UniqueConsumersReportsActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    updateUI(consumersReportsList);
                }
            });

            if(consumersReportsList!=null && consumersReportsList.size()>0)
            {

                // group consumers by creation date, newest date first
                Map<String, List<UserModel>> groupedHashMap =
                        new TreeMap<String, List<UserModel>>(Collections.reverseOrder(
                                new DateUtil.StringDateComparator("EEE, d MMM, yyyy")));

                for(UserModel consumersReport : consumersReportsList)
                {
                    // Records with no creation date, or a timestamp at or before the epoch, are
                    // dropped and never shown.
                    if(consumersReport.getCreatedDate()!=null && consumersReport.getCreatedDate().getTime()>0)
                    {
                        String dayKey = DateUtil.convertDateToDateStr(consumersReport.getCreatedDate(), "EEE, d MMM, yyyy");
                        if(groupedHashMap.containsKey(dayKey))
                        {
                            List<UserModel> list = groupedHashMap.get(dayKey);
                            list.add(consumersReport);
                            groupedHashMap.put(dayKey, list);
                        }
                        else
                        {
                            List<UserModel> list = new ArrayList<UserModel>();
                            list.add(consumersReport);
                            groupedHashMap.put(dayKey, list);
                        }
                    }
                }

                // If every record was dropped, null is returned and onPostExecute leaves the
                // adapter untouched.
                if(groupedHashMap.size() > 0)
                {
                    List<GroupDataListItem> consumersListItems = new ArrayList<GroupDataListItem>();
                    // Each day adds its header followed by its rows, e.g. two days holding 3 and 2
                    // records give 7 items.
                    for (String dateKey : groupedHashMap.keySet())
                    {
                        DateItem date = new DateItem();
                        date.setDate(dateKey);
                        consumersListItems.add(date);

                        List<UserModel> consumersList = groupedHashMap.get(dateKey);
                        for (UserModel consumer : consumersList)
                        {
                            UniqueConsumerDataGeneralItem consumerDataGeneralItem = new UniqueConsumerDataGeneralItem();
                            consumerDataGeneralItem.setConsumerReport(consumer);
                            consumersListItems.add(consumerDataGeneralItem);
                        }
                    }
                    return consumersListItems;
                }
            }
            // Also reached for a null or empty page.
            return null;
        }

        @Override
        protected void onPostExecute(final List<GroupDataListItem> consumersListItems) {

            if(consumersListItems!=null && consumersListItems.size()>0 && uniqueConsumersReportsRv!=null)
            {

                // Page 1 of either counter clears the adapter so fresh results replace earlier
                // rows instead of being appended to them.
                if(SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1){
                    adapter.clearAllItems();
                }
                // An emptied adapter is replaced by a new one attached to the RecyclerView before
                // the items are added.
                if(adapter.getConsumersList().size() == 0){
                    adapter = new UniqueConsumersAdapter(UniqueConsumersReportsActivity.this, uniqueConsumersReportsRv);
                    uniqueConsumersReportsRv.setAdapter(adapter);
                }

                adapter.addConsumers(consumersListItems);
                // The click listener is set again after every page, so it always refers to the
                // current adapter.
                adapter.setOnItemClickListener(new UniqueConsumersAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // The clicked record is serialised with Gson and sent with its list
                        // position under "dk_report" and "dk_item_position".
                        UniqueConsumerDataGeneralItem uniqueConsumerDataGeneralItem = (UniqueConsumerDataGeneralItem) adapter.getConsumersList().get(position);
                        UserModel userModel = uniqueConsumerDataGeneralItem.getConsumerReport();
                        String myJson = new Gson().toJson(userModel);
                        Intent intent = new Intent(UniqueConsumersReportsActivity.this,ConsumerReportDetailsActivity.class);
                        intent.putExtra("dk_report",myJson);
                        intent.putExtra("dk_item_position",position);
                        startActivity(intent);
                    }

                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        final MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView)searchViewItem.getActionView();
        searchTv = (TextView)searchView.findViewById(R.id.search_src_text);

        // Restyles the SearchView's internal text field, found by its id, so the hint and entered
        // text get the menu's colours.
        searchTv.setTextAppearance(UniqueConsumersReportsActivity.this, R.style.regular_14sp);
        searchTv.setHintTextColor(ContextCompat.getColor(this,R.color.md_grey_500));
        searchTv.setTextColor(ContextCompat.getColor(this,R.color.md_white_1000));

        searchView.setQueryHint(getResources().getString(R.string.dk_reports_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A non-empty query drops any filter and resets the plain counter, so
                // DeleteStoredRecords takes its search branch; an empty submit only shows an
                // alert.
                if(query!=null && query.length()>0){
                    SEARCH_QUERY   = query;
                    searchView.clearFocus();
                    searchViewItem.collapseActionView(); /* collapse searchview */
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    new DeleteStoredRecords().execute();
                } else AlertUtil.showAlert( UniqueConsumersReportsActivity.this,
                        R.string.unique_consumers_reports_label,
                        getResources().getString(R.string.empty_search_key),
                        DialogIconCodes.DIALOG_FAILED.getIconCode());
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; no request is sent until
                // submit.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.ab_search:

                if(searchView!=null){
                    // Posted to the view's message queue so the last key is set after the menu
                    // item finishes handling the tap.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(lastSearchKey!=null && lastSearchKey.length()>0)
                                searchView.setQuery(lastSearchKey, false);
                        }
                    });
                }
                break;
            case R.id.ab_filter:

                CommonSearchFilterSelectListener commonSearchFilterSelectListener = new CommonSearchFilterSelectListener() {

                    @Override
                    public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteria) {
                        // Null or empty criteria are ignored; non-empty criteria reset both
                        // counters and reload through the filter branch of DeleteStoredRecords.
                        if(searchCriteria!=null && searchCriteria.size()>0){

                            SYNC_CURRENT_PAGE_NUM = 0;
                            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                            IS_DATA_FETCHING = false;
                            mSearchCriteriaList = searchCriteria;
                            new DeleteStoredRecords().execute();
                        }
                    }

                    @Override
                    public void clearFilter() {
                        // Only the criteria are dropped, so DeleteStoredRecords falls back to any
                        // search query still set, otherwise the plain listing.
                        mSearchCriteriaList = null;
                        SYNC_CURRENT_PAGE_NUM = 0;
                        new DeleteStoredRecords().execute();
                    }
                };
                // The current criteria are passed in so the dialog can show the active filter.
                UniqueConsumersFilterDialog dlg = new UniqueConsumersFilterDialog(
                        this,
                        commonSearchFilterSelectListener,
                        getResources().getString(R.string.filter_label),
                        mSearchCriteriaList);
                dlg.show();

                break;

            default:

                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the search and filter items as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The counters and flags are static and outlive this instance, so a new instance would
        // otherwise resume mid-page; SEARCH_QUERY goes back to "", which counts as no search.
        SYNC_CURRENT_PAGE_NUM         = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET              = 0;
        showMenu                      = false;
        IS_SEARCH_FILTER_ON           = false;
        IS_DATA_FETCHING              = false;
        DELETE_ITEM                   = false;
        DELETE_ITEM_POSITION          = -1;
        SEARCH_QUERY                  = "";
        super.onDestroy();
    }

    /**
     * Shows a progress dialog, empties the list, then fetches page 1 for the active mode: filter
     * first, then search, else plain listing.
     */
    class DeleteStoredRecords extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(UniqueConsumersReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // clearUI only posts the adapter swap to the UI thread; the swap is queued ahead of
            // onPostExecute on that same thread.
            clearUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            dismissProgressDialog();
            if(mSearchCriteriaList!=null && mSearchCriteriaList.size() > 0) {
                // Filter takes precedence, so any stored search query is discarded here.
                SEARCH_QUERY                    = null;
                SYNC_SIZE_OFFSET                = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM   = 0;
                getConsumersReportsWithFilter(mSearchCriteriaList);
            }
            else if(SEARCH_QUERY != null && SEARCH_QUERY.length()>0){
                mSearchCriteriaList = null;
                SEARCH_QUERY_CURRENT_PAGE_NUM   = 0;
                getConsumersReportsWithSearchKey(SEARCH_QUERY);
            }
            else {
                // Neither filter nor search is active, so the clear button is hidden before the
                // plain listing reloads.
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList             = null;
                SEARCH_QUERY                    = null;
                SYNC_SIZE_OFFSET                = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM   = 0;
                syncConsumersReports();
            }
        }
    }

    @Override
    public void updateProgressMesage(final String progressMessage) {
        //Nothing to do
    }

    @Override
    public void onActionResult(ActionResult actionResult, Bundle results) {
        // Nothing to do
    }

    /**
     * Replaces the adapter with a new empty one, discarding every row; the swap is posted because
     * this is called from doInBackground.
     */
    private void clearUI() {

            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    adapter = new UniqueConsumersAdapter(UniqueConsumersReportsActivity.this, uniqueConsumersReportsRv);
                    uniqueConsumersReportsRv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
    }
}
