/*
 * Shows a screen of service engineers grouped under day headings, loaded 10 per request in one of
 * three modes: plain sync, search by mobile number, or search by filter criteria chosen in a
 * dialog. Each request goes through SyncDataAction with this activity as listener, and the Object
 * onActionResult hands a returned page to RefreshDataToGroupedHashMap, which groups it by created
 * day and appends it to the adapter. Mode changes run DeleteStoredRecords, which swaps in an empty
 * adapter and then sends page 1 of the chosen mode. Page counters and mode flags are static and
 * shared by every step. The public static edit, delete and add flags are applied in onResume and
 * cleared once used.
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
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.ServiceEngineersReportsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.ServiceEngineersFilterDialog;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.UniqueConsumerDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServiceEngineersReportsActivity extends BaseFragmentActivity implements DorbevioActionListener{

    public static final String TAG = ServiceEngineersReportsActivity.class.getName();

    private RecyclerView serviceEngineersReportsRv;
    private LinearLayoutManager mLayoutManager;
    private ServiceEngineersReportsAdapter adapter;
    private Menu menuThis;

    /**
     * User to write back into the list at EDIT_ITEM_POSITION; read by onResume and the layout
     * listener, and set to null once applied or once a delete drops the pending edit.
     */
    public static UserModel EDITED_SERVICE_ENGINEER = null;
    private static boolean showMenu = false;

    /**
     * Passed as the skip-pagination value of search and filter requests; plain sync passes false
     * directly.
     */
    private static final Boolean SKIP_PAGINATION = false;
    /**
     * 1-based page number of the last plain sync request, with 0 meaning none sent yet. It is
     * raised before each request and lowered again on failure or on an empty page, so the next
     * scroll asks for the same page.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    /**
     * Page counter shared by mobile-number search and filter mode, kept the same way as the sync
     * counter.
     */
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Number of rows before the current sync page, worked out from the previous page count.
     */
    private static int SYNC_SIZE_OFFSET = 0;
    /**
     * True only while a mobile-number search is paging; filter mode sets it false and is
     * recognised by a non-empty mSearchCriteriaList instead.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;
    /**
     * Submitted search text; both null and empty mean no search is active.
     */
    private static String SEARCH_QUERY = "";
    /**
     * Set before each request and cleared when a result arrives, so the scroll listener cannot
     * send a second request for the next page while one is still running.
     */
    private static boolean IS_DATA_FETCHING = false;

    public static boolean DELETE_ITEM = false;
    public static int DELETE_ITEM_POSITION = -1;
    public static boolean IS_ADD_ITEM = false;
    public static boolean IS_EDIT_ITEM = false;
    public static int EDIT_ITEM_POSITION = -1;

    /**
     * Assigned only through setServiceEngineersReportsList; read when a deleted user is removed
     * and when the String onActionResult reports success.
     */
    private List<UserModel> serviceEngineersReportsList;
    private FloatingActionButton addServiceEngineerFab;
    private SearchView searchView;
    private TextView searchTv;
    /**
     * Last mobile search key sent; a different key restarts search paging at page 1, and the
     * search field is prefilled with it when opened.
     */
    private String lastSearchKey = "";
    /**
     * Criteria compared by isLastSearch against the active filter to decide whether filter paging
     * restarts.
     */
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<>();
    /**
     * Active filter criteria; null or empty means no filter, and when set it takes priority over
     * SEARCH_QUERY in DeleteStoredRecords.
     */
    private List<SearchCriteria> mSearchCriteriaList;

    private LinearLayout noInfoLayout;
    private TypefaceButton clear_filter_button;

    @Override
    protected void onResume() {
        super.onResume();
        if (IS_EDIT_ITEM
                && EDIT_ITEM_POSITION > -1
                && EDITED_SERVICE_ENGINEER != null && adapter != null){
            // After a 100 ms pause on a worker thread, the edited report is written into the
            // adapter list and the adapter is notified, both on the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the layout listener may already have applied
                            // the same edit during the delay; whichever path runs second finds the
                            // flags cleared and returns.
                            if (!IS_EDIT_ITEM || EDIT_ITEM_POSITION < 0 || EDITED_SERVICE_ENGINEER == null) {
                                return;
                            }
                            final UniqueConsumerDataGeneralItem generalItem = new UniqueConsumerDataGeneralItem();
                            generalItem.setConsumerReport(EDITED_SERVICE_ENGINEER);
                            // The row at the edited position is replaced by a new item wrapping
                            // the edited user, so the position must be an index into the adapter's
                            // list.
                            adapter.getServiceEngineersList().set(EDIT_ITEM_POSITION, generalItem);
                            adapter.notifyItemChanged(EDIT_ITEM_POSITION, generalItem);
                            adapter.notifyDataSetChanged();
                            EDIT_ITEM_POSITION = -1;
                            IS_EDIT_ITEM = false;
                            EDITED_SERVICE_ENGINEER = null;
                            updateUI(getServiceEngineersReportsList());
                        }
                    });
                }
            });
            thread.start();
        }
        if (DELETE_ITEM
                && DELETE_ITEM_POSITION > -1
                && adapter != null){
            // The row is removed through the adapter by its position; the returned user is then
            // also taken out of the backing list if that list holds it.
            UserModel userModel = adapter.removeItem(DELETE_ITEM_POSITION);
            // the pending delete is handled once
            DELETE_ITEM = false;
            DELETE_ITEM_POSITION = -1;
            // a pending edit of the removed row is dropped with it
            IS_EDIT_ITEM = false;
            EDIT_ITEM_POSITION = -1;
            EDITED_SERVICE_ENGINEER = null;
            if (getServiceEngineersReportsList().contains(userModel)){
                getServiceEngineersReportsList().remove(userModel);
            }
            updateUI(getServiceEngineersReportsList());
        }
        // A newly added engineer is picked up by loading the list again from page 1, where the
        // newest engineers are.
        if (IS_ADD_ITEM && serviceEngineersReportsRv != null){
            clearSearchOrFilter();
            IS_ADD_ITEM = false;
        }
    }

    /**
     * Requests the next page of the unfiltered list and marks plain sync as the active mode by
     * clearing the search flag and the search page counter.
     */
    private void syncServiceEngineersReports(){
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;

        // The offset is taken from the counter before it is raised: with the counter at 2 the
        // offset becomes 20 and the counter 3. On the first call the counter is 0, so the offset
        // is left as it is and the counter becomes 1.
        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM + 1;

        // Only the first page shows a progress dialog; later pages load silently while the user
        // scrolls.
        boolean displayProgress = true;
        if (SYNC_CURRENT_PAGE_NUM > 1){
            displayProgress = false;
        }
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(false);
        try {
            new SyncDataAction().syncServiceEngineersReports(entitySearchRequest, this, displayProgress, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Sends one page of a search on the mobile property for the given key and makes mobile search
     * the active mode.
     */
    private void getServiceEngineersReportsWithSearchKey(String searchKey){
        // A key holding "@" or "." is refused with an alert, because only mobile numbers are
        // searched; updateUI with an empty list shows the empty layout unless the adapter already
        // has rows.
        if (searchKey.contains("@") || searchKey.contains(".")){
            AlertUtil.showAlert(this,
                    R.string.service_engineers_label,
                    R.string.search_with_only_moibile_number,
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
            updateUI(new ArrayList<UserModel>());
            return;
        }
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        SYNC_CURRENT_PAGE_NUM = 0;
        // The counter is raised first and then forced back to 1 when the key differs from the last
        // one: the same key with the counter at 2 asks for page 3, while a new key asks for page
        // 1.
        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;

        if (!lastSearchKey.equals(searchKey)){
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }
        lastSearchKey = searchKey;

        boolean displayProgress = false;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1){
            displayProgress = true;
        }
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("mobile");
        searchCriteria.setPropertyValue(searchKey);
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(searchCriteria);
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);
        try {
            new SyncDataAction().syncServiceEngineersReports(entitySearchRequest, this, displayProgress, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    /**
     * Returns true only when both criteria lists have the same size and the property values of
     * their last pair are equal; each loop pass overwrites the result, so earlier pairs do not
     * change it, and two empty lists give false.
     */
    private boolean isLastSearch(){
        boolean isSearchCriteriaMatched = false;
        if (lastSearchCriteriaList.size() == mSearchCriteriaList.size()){
            for (int i = 0; i < lastSearchCriteriaList.size(); i++){
                SearchCriteria lastSearchCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria searchCriteria = mSearchCriteriaList.get(i);
                isSearchCriteriaMatched = lastSearchCriteria.getPropertyValue().equals(searchCriteria.getPropertyValue());
            }
        }
        else{
            isSearchCriteriaMatched = false;
        }
        return isSearchCriteriaMatched;
    }
    /**
     * Sends one page of a filter search; clearing IS_SEARCH_FILTER_ON makes the scroll listener
     * and the result handlers treat the non-empty mSearchCriteriaList as the active mode.
     */
    private void getServiceEngineersReportsWithFilter(List<SearchCriteria> searchCriteriaList){
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;

        boolean displayProgress = false;
        // When isLastSearch matches, the counter is set to 0 so that this request asks for page 1;
        // otherwise the next page is requested.
        if (isLastSearch()){
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }
        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;
        if (SEARCH_QUERY_CURRENT_PAGE_NUM <= 1){
            displayProgress = true;
        }
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);
        try {
            new SyncDataAction().syncServiceEngineersReports(entitySearchRequest, this, displayProgress, true);
        } catch (DorbevioException e) {
            e.printStackTrace();
            onActionResult(ActionResult.FAILED, getResources().getString(R.string.connection_socket_ssl_exception));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_engineers_reports);

        setUpNavigationDrawer(getString(R.string.service_engineers_label), null, null, false);

        initViews();

        // Starts with an empty adapter; the first page from syncServiceEngineersReports fills it
        // once grouped.
        adapter = new ServiceEngineersReportsAdapter(this, serviceEngineersReportsRv);
        serviceEngineersReportsRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        syncServiceEngineersReports();
        serviceEngineersReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the last adapter row is visible and no request is running, the next page of
                // the active mode is asked for, checked in order: mobile search, then filter, then
                // plain sync.
                if (mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() -1){
                    if (!IS_DATA_FETCHING){
                        if (IS_SEARCH_FILTER_ON){
                            getServiceEngineersReportsWithSearchKey(SEARCH_QUERY);
                        }
                        else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                            getServiceEngineersReportsWithFilter(mSearchCriteriaList);
                        }
                        else{
                            syncServiceEngineersReports();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        addServiceEngineerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen in add mode; a newly added engineer shows up when onResume
                // sees IS_ADD_ITEM and reloads from page 1.
                Intent addServiceEngineerIntent = new Intent(ServiceEngineersReportsActivity.this, AddServiceEngineerActivity.class);
                addServiceEngineerIntent.putExtra("isEditServiceEngineer", false);
                startActivity(addServiceEngineerIntent);
            }
        });

        // Applies a pending edit in the same way as onResume, triggered by a layout change of the
        // list instead of by resuming.
        serviceEngineersReportsRv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (IS_EDIT_ITEM
                        && EDIT_ITEM_POSITION > -1
                        && EDITED_SERVICE_ENGINEER != null && adapter != null){
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!IS_EDIT_ITEM || EDIT_ITEM_POSITION < 0 || EDITED_SERVICE_ENGINEER == null) {
                                        return;
                                    }
                                    final UniqueConsumerDataGeneralItem generalItem = new UniqueConsumerDataGeneralItem();
                                    generalItem.setConsumerReport(EDITED_SERVICE_ENGINEER);
                                    adapter.getServiceEngineersList().set(EDIT_ITEM_POSITION, generalItem);
                                    adapter.notifyItemChanged(EDIT_ITEM_POSITION, generalItem);
                                    adapter.notifyDataSetChanged();
                                    EDIT_ITEM_POSITION = -1;
                                    IS_EDIT_ITEM = false;
                                    EDITED_SERVICE_ENGINEER = null;
                                    updateUI(getServiceEngineersReportsList());
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    /**
     * Leaves search and filter mode by resetting every counter and mode field; DeleteStoredRecords
     * then finds neither a filter nor a query and sends page 1 of a plain sync.
     */
    private void clearSearchOrFilter(){
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;
        showMenu = false;
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        mSearchCriteriaList = null;
        SEARCH_QUERY = null;

        DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
        deleteStoredRecords.execute();
    }

    private void initViews(){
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

        // The list view is looked up by this id in the layout set in onCreate.
        serviceEngineersReportsRv = (RecyclerView) findViewById(R.id.unique_consumers_reports_rv);

        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        serviceEngineersReportsRv.setLayoutManager(mLayoutManager);
        serviceEngineersReportsRv.setHasFixedSize(true);
        // Adds vertical spacing between rows.
        serviceEngineersReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

        addServiceEngineerFab = (FloatingActionButton) findViewById(R.id.add_se_fab);
    }

    /**
     * Shows the clear-filter button while a search or filter is active, and shows the list while
     * either the passed page or the adapter has rows. Only when both are empty is the list hidden
     * and the empty layout shown, so an empty later page keeps the rows already loaded.
     */
    public void updateUI(List<UserModel> serviceEngineersReportsList){
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0){
            clear_filter_button.setVisibility(View.VISIBLE);
        }
        else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0){
            clear_filter_button.setVisibility(View.VISIBLE);
        }else{
            clear_filter_button.setVisibility(View.GONE);
        }
        if (serviceEngineersReportsList != null && serviceEngineersReportsList.size() > 0) {
            showMenu = true;
            if (noInfoLayout.isShown()){
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!serviceEngineersReportsRv.isShown()){
                serviceEngineersReportsRv.setVisibility(View.VISIBLE);
            }
        }else{
            if (adapter != null && adapter.getItemCount() > 0){
                showMenu = true;
                if (noInfoLayout.isShown()){
                    noInfoLayout.setVisibility(View.GONE);
                }
                if (!serviceEngineersReportsRv.isShown()){
                    serviceEngineersReportsRv.setVisibility(View.VISIBLE);
                }
            }else {
                showMenu = false;
                serviceEngineersReportsRv.setVisibility(View.INVISIBLE);
                noInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<UserModel> getServiceEngineersReportsList() {
        return serviceEngineersReportsList;
    }

    /**
     * The static page counters and flags outlive this activity, so they are reset here and the
     * next instance starts from page 1 in plain sync mode.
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

    public void setServiceEngineersReportsList(List<UserModel> serviceEngineersReportsList) {
        this.serviceEngineersReportsList = serviceEngineersReportsList;
    }

    @Override
    public void onActionResult(ActionResult actionResult, Bundle bundle) {

    }

    /**
     * Handles results that carry only a message, including send failures raised in this class. On
     * success the activity's own stored list is grouped and shown; on failure the page counter of
     * the active mode is lowered so the same page is asked for again, and the message is shown in
     * an alert.
     */
    @Override
    public void onActionResult(ActionResult actionResult, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (actionResult != null && actionResult.equals(ActionResult.SUCCESS)) {
                    if (ServiceEngineersReportsActivity.this != null){
                        ServiceEngineersReportsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new RefreshDataToGroupedHashMap(getServiceEngineersReportsList()).execute();
                            }
                        });
                    }
                } else if (actionResult != null && actionResult.equals(ActionResult.FAILED)) {
                    // The empty layout is shown only when no rows are loaded at all, keeping
                    // earlier pages visible after a failed later page.
                    if (adapter.getItemCount() == 0) {
                        updateUI(new ArrayList<UserModel>());
                    }
                    if (!IS_SEARCH_FILTER_ON && (mSearchCriteriaList == null || mSearchCriteriaList.size() <= 0)){
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    else{
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    }
                    AlertUtil.showAlert(
                            ServiceEngineersReportsActivity.this,
                            R.string.service_engineers_label,
                            message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(ActionResult actionResult, final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (actionResult != null && actionResult.equals(ActionResult.SUCCESS)) {
                    List<UserModel> serviceEngineersReportsList = (List<UserModel>) object;
                    if (serviceEngineersReportsList != null && serviceEngineersReportsList.size() > 0) {
                        if (ServiceEngineersReportsActivity.this != null){
                            ServiceEngineersReportsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RefreshDataToGroupedHashMap(serviceEngineersReportsList).execute();
                                }
                            });
                        }
                    } else {
                        if (adapter.getItemCount() == 0) {
                            updateUI(new ArrayList<UserModel>());
                        }
                        // Search and filter share one counter, so either mode being active lowers
                        // the search counter; otherwise the sync counter is lowered.
                        if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)){
                            SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                        }
                        else{
                            SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                        }
                    }
                } else if (actionResult != null && actionResult.equals(ActionResult.FAILED)) {
                    if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)){
                        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM - 1;
                    }
                    else{
                        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM - 1;
                    }
                    AlertUtil.showAlert(
                            ServiceEngineersReportsActivity.this,
                            R.string.service_engineers_label,
                            getString(R.string.connection_socket_ssl_exception),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(ActionResult actionResult, Exception e) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchViewItem.getActionView();

        searchTv = (TextView) searchView.findViewById(R.id.search_src_text);
        searchTv.setTextAppearance(this, R.style.regular_14sp);
        searchTv.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        searchTv.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));

        searchView.setQueryHint(getResources().getString(R.string.dk_reports_search_hint));
        // Only a submitted query starts a search; text changes return false and send nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query.length() > 0) {
                    SEARCH_QUERY = query;
                    searchView.clearFocus();
                    searchViewItem.collapseActionView();
                    // The filter is cleared because DeleteStoredRecords checks the filter before
                    // the query, and a leftover filter would otherwise run instead of this search.
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                    DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                    deleteStoredRecords.execute();
                }
                else {
                    AlertUtil.showAlert(
                            ServiceEngineersReportsActivity.this,
                            R.string.service_engineers_label,
                            getResources().getString(R.string.empty_search_key),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.ab_filter:
                // The dialog receives the current criteria and reports either a new selection or a
                // request to clear the filter.
                ServiceEngineersFilterDialog serviceEngineersFilterDialog = new ServiceEngineersFilterDialog(this, new CommonSearchFilterSelectListener() {
                    @Override
                    public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList) {
                        if (searchCriteriaList != null && searchCriteriaList.size() > 0){
                            SYNC_CURRENT_PAGE_NUM = 0;
                            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                            // Cleared so that the scroll listener can request later pages of the
                            // new filter even if an earlier request never reported back.
                            IS_DATA_FETCHING = false;
                            mSearchCriteriaList = searchCriteriaList;
                            DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                            deleteStoredRecords.execute();
                        }
                    }

                    @Override
                    public void clearFilter() {
                        // SEARCH_QUERY is left as it is, so DeleteStoredRecords resumes a search
                        // that was set before the filter, and otherwise runs a plain sync from
                        // page 1.
                        mSearchCriteriaList = null;
                        SYNC_CURRENT_PAGE_NUM = 0;
                        DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                        deleteStoredRecords.execute();
                    }
                }, getResources().getString(R.string.filter_label), mSearchCriteriaList);
                serviceEngineersFilterDialog.show();
                return true;
            case R.id.ab_search:
                if (searchView != null){
                    // Posted so the query is set after the search view has expanded, prefilling it
                    // with the last mobile search key.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lastSearchKey != null && lastSearchKey.length() > 0){
                                searchView.setQuery(lastSearchKey, false);
                            }
                        }
                    });
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the adapter with an empty one on the main thread, because it is called from
     * DeleteStoredRecords' background step.
     */
    private void clearUI(){
        ServiceEngineersReportsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new ServiceEngineersReportsAdapter(ServiceEngineersReportsActivity.this, serviceEngineersReportsRv);
                serviceEngineersReportsRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateProgressMesage(String message) {

    }

    /**
     * Empties the list behind a progress dialog and then, in onPostExecute, sends page 1 of the
     * mode chosen by the current fields.
     */
    class DeleteStoredRecords extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(ServiceEngineersReportsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            clearUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            // The filter is checked first, then the search query, and plain sync is the fallback;
            // callers that want a search must therefore set mSearchCriteriaList to null
            // beforehand.
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0){
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getServiceEngineersReportsWithFilter(mSearchCriteriaList);
            }else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0){
                mSearchCriteriaList = null;
                getServiceEngineersReportsWithSearchKey(SEARCH_QUERY);
            }else {
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncServiceEngineersReports();
            }
        }
    }

    /**
     * Turns one page of users into adapter rows: a DateItem heading for each created day, followed
     * by that day's users.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>>{

        private List<UserModel> serviceEngineersReportsList;

        private RefreshDataToGroupedHashMap(List<UserModel> serviceEngineersReportsList) {
            this.serviceEngineersReportsList = serviceEngineersReportsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... voids) {
            // The visibility of the list and the empty layout is updated on the main thread before
            // grouping starts.
            ServiceEngineersReportsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(serviceEngineersReportsList);
                }
            });

            if (serviceEngineersReportsList != null && serviceEngineersReportsList.size() > 0) {
                // Days are keyed by their formatted text and kept in the reverse order of the date
                // comparator for that same pattern, so the keys sort as dates rather than as text.
                Map<String, List<UserModel>> engineersByDay = new TreeMap<String, List<UserModel>>(Collections.reverseOrder(new DateUtil.StringDateComparator("EEE, d MMM, yyyy")));
                for (UserModel serviceEngineersReport : serviceEngineersReportsList) {
                    // Users with no created date, or with a time of zero or less, are left out of
                    // the grouped result.
                    if (serviceEngineersReport.getCreatedDate() != null && serviceEngineersReport.getCreatedDate().getTime() > 0) {
                        String date = DateUtil.convertDateToDateStr(serviceEngineersReport.getCreatedDate(), "EEE, d MMM, yyyy");
                        if (engineersByDay.containsKey(date)) {
                            List<UserModel> dayEngineers = engineersByDay.get(date);
                            dayEngineers.add(serviceEngineersReport);
                            engineersByDay.put(date, dayEngineers);
                        } else {
                            List<UserModel> dayEngineers = new ArrayList<UserModel>();
                            dayEngineers.add(serviceEngineersReport);
                            engineersByDay.put(date, dayEngineers);
                        }
                    }
                }
                // For example, two users created on one day and one on another give five rows: a
                // heading, two users, a heading and one user. Null is returned when no user could
                // be grouped.
                if (engineersByDay.size() > 0) {
                    List<GroupDataListItem> groupedConsumerServiceEngineersReportsList = new ArrayList<GroupDataListItem>();
                    for (String dateStr : engineersByDay.keySet()) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(dateStr);
                        groupedConsumerServiceEngineersReportsList.add(dateItem);
                        for (UserModel serviceEngineer : engineersByDay.get(dateStr)) {
                            UniqueConsumerDataGeneralItem generalItem = new UniqueConsumerDataGeneralItem();
                            generalItem.setConsumerReport(serviceEngineer);
                            groupedConsumerServiceEngineersReportsList.add(generalItem);
                        }
                    }
                    return groupedConsumerServiceEngineersReportsList;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<GroupDataListItem> groupedConsumerServiceEngineersReportsList) {
            if (groupedConsumerServiceEngineersReportsList != null && groupedConsumerServiceEngineersReportsList.size() > 0){
                if (serviceEngineersReportsRv != null){
                    // Page 1 of either mode replaces the loaded rows instead of being appended to
                    // them.
                    if (SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1){
                        adapter.clearAllItems();
                    }
                    // An empty adapter is swapped for a new one before the page is added to it.
                    if (adapter.getServiceEngineersList().size() == 0){
                        adapter = new ServiceEngineersReportsAdapter(
                                ServiceEngineersReportsActivity.this, serviceEngineersReportsRv);
                        serviceEngineersReportsRv.setAdapter(adapter);
                    }
                    adapter.addServiceEngineers(groupedConsumerServiceEngineersReportsList);
                    adapter.setOnItemClickListener(new ServiceEngineersReportsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The position indexes the adapter's own list, which is the index that
                            // onResume's edit and delete steps use; the user is passed to the
                            // details screen as JSON together with that position.
                            UniqueConsumerDataGeneralItem generalItem = (UniqueConsumerDataGeneralItem) adapter.getServiceEngineersList().get(position);
                            String serviceEngineerReport = new Gson().toJson(generalItem.getConsumerReport());
                            Intent reportDetailsIntent = new Intent(ServiceEngineersReportsActivity.this, ServiceEngineerReportDetailsActivity.class);
                            reportDetailsIntent.putExtra("serv_engr_report", serviceEngineerReport);
                            reportDetailsIntent.putExtra("serv_engr_item_position", position);
                            startActivity(reportDetailsIntent);
                        }
                    });
                }
            }
        }
    }
}
