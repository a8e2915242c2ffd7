/*
 * Lists the vendor's purchase plans, ten per request, from the backend "/purchase/plans" endpoint,
 * and shows them grouped under day headers in a RecyclerView. A page is fetched in one of three
 * modes: plain sync, search by key, or filter by a criteria list. Each mode builds an
 * EntitySearchRequest and hands it to syncPurchases, which posts it and routes the reply to
 * dataResponseSuccess or dataResponseFailed on the main thread. A successful page goes to
 * RefreshDataToGroupedHashMap, which groups it by day and appends it to the adapter. Paging
 * counters and mode flags live in static fields that the scroll listener, the response handlers
 * and onResume all read, so each mode change resets them and refetches through
 * DeleteStoredRecords.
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
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DataSyncTrackModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.PurchaseModelFindResponse;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.ServiceOfferedModel;
import com.dorbevio.vendor.model.newapis.ServiceOfferedModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.adapters.PurchaseItemsAdapter;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.PurchasesFilterDialog;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.Validator;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.PurchaseItemGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * The static fields below outlive any one instance of this screen, which is why onDestroy puts
 * them back to their starting values.
 */
public class PurchaseItemsActivity extends BaseFragmentActivity {
    public static final String TAG = PurchaseItemsActivity.class.getName();

    private FloatingActionButton addItemFab;
    private Menu mMenu;
    /**
     * Whether the search and filter menu items are visible; showMenuItems applies it once the menu
     * exists.
     */
    private static boolean showMenu;
    /**
     * Public so it can be set from outside; onResume reads it and, when true, reloads the list
     * from page 1.
     */
    public static boolean IS_PLAN_ADDED = false;

    private PurchaseItemsAdapter adapter;
    private RecyclerView purchasesRv;
    private LinearLayout noInfoLayout;

    /**
     * Property names a SearchCriteria can target; the search key path matches its value against
     * PROPERTY_MODEL_NAME.
     */
    public static final String PROPERTY_MODEL_NAME = "model";
    public static final String PROPERTY_PURCHASE_TYPE = "purchaseType";
    public static final String PROPERTY_PURCHASE_TYPE_ALIAS = "purchaseTypeAlias";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_PSC = "productSubCategory";

    /**
     * False, so the server is asked for one page at a time using the page number and page size of
     * 10 set on each request.
     */
    private static final Boolean SKIP_PAGINATION = false;
    /**
     * Last page requested in plain sync mode; 0 means nothing requested yet, and each
     * syncPurchaseItems call advances it by one before use.
     */
    private static int SYNC_CURRENT_PAGE_NUM = 0;
    /**
     * Page counter shared by the search key mode and the filter mode; dataResponseSuccess and
     * dataResponseFailed step it back when those modes get no rows.
     */
    private static int SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
    /**
     * Count of items in pages already requested in plain sync, e.g. 20 when page 3 is about to be
     * fetched; mode changes reset it to 0.
     */
    private static int SYNC_SIZE_OFFSET = 0;

    /**
     * True only while paging by search key; filter mode sets it false and is recognised instead by
     * a non-empty mSearchCriteriaList.
     */
    private static boolean IS_SEARCH_FILTER_ON = false;
    /**
     * Set when a request starts and cleared when its reply or failure arrives, so the scroll
     * listener does not send a second request for the same page.
     */
    private static boolean IS_DATA_FETCHING = false;
    /**
     * The submitted search key; both null and the empty string mean no key search is active, and
     * code here sets either one.
     */
    private static String SEARCH_QUERY = "";

    /**
     * Read in onResume: when true with a position of 0 or more, that adapter row is removed
     * without refetching.
     */
    public static boolean DELETE_ITEM = false;
    public static int DELETE_ITEM_POSITION = -1;


    /**
     * Sync tracking record for the purchase items type; syncPurchases loads or creates it, marks
     * it in progress, and marks it completed when a reply parses.
     */
    private DataSyncTrackModel dataSyncTrackModel;

    private TypefaceButton clear_filter_button;

    private SearchView searchView;
    private TextView searchTv;
    private Menu menuThis;
    /**
     * Active filter from the filter dialog; null or empty means no filter, and a non-empty list
     * takes precedence over a search key in DeleteStoredRecords.
     */
    private List<SearchCriteria> mSearchCriteriaList;
    /**
     * Previous search key: a different key restarts search paging at page 1, and the search item
     * prefills the search box with it.
     */
    private String lastSearchKey = "";
    /**
     * Compared against mSearchCriteriaList in isLastSearch.
     */
    private List<SearchCriteria> lastSearchCriteriaList = new ArrayList<>();
    /**
     * Service names for the filter dialog, filled by fetchServicesOffered; null until that reply
     * arrives.
     */
    private List<String> servicesOffered;

    @Override
    protected void onResume() {
        super.onResume();

        // The static flags are checked on every return to this screen. A newly added plan reloads
        // from page 1, which also clears the list in onPostExecute, so a pending delete is dropped
        // with it. A pending delete alone removes only that one row.
        if(IS_PLAN_ADDED){
            SYNC_CURRENT_PAGE_NUM = 0;
            IS_PLAN_ADDED = false;
            DELETE_ITEM = false;
            DELETE_ITEM_POSITION = -1;
            syncPurchaseItems();
        }else if(DELETE_ITEM && (DELETE_ITEM_POSITION > -1)){
            if(adapter != null){
                // Removing the row and then passing the adapter's remaining list to
                // updateUIFromAdapter switches to the empty view and hides the menu items when the
                // last row goes.
                adapter.removeItem(DELETE_ITEM_POSITION);
                updateUIFromAdapter(adapter.getPurchaseItemsList());
            }
        }
    }

    /**
     * Requests the next plain sync page. It leaves search mode and zeroes the search counter, so a
     * later search or filter starts at page 1. Example: with the sync counter at 2, the offset
     * becomes 20 and page 3 is requested without a progress dialog; from 0, page 1 is requested
     * with one.
     */
    private void syncPurchaseItems() {
        // Set before the request so that a scroll event arriving meanwhile does not fetch the same
        // page again.
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        boolean showProgress = false;

        if (SYNC_CURRENT_PAGE_NUM > 0) {
            SYNC_SIZE_OFFSET = SYNC_CURRENT_PAGE_NUM * 10;
        }
        SYNC_CURRENT_PAGE_NUM = SYNC_CURRENT_PAGE_NUM + 1;

        // Only the first page shows the loading indicator, so pages added while scrolling load
        // quietly.
        if (SYNC_CURRENT_PAGE_NUM > 1) {
            showProgress = false;
        } else {
            showProgress = true;
        }

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SYNC_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);

        // A DorbevioException from syncPurchases goes through dataResponseFailed, which steps the
        // sync counter back so this page can be retried.
        try {
            syncPurchases(entitySearchRequest, showProgress, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dataResponseFailed(e.getLocalizedMessage());
        }

    }

    /**
     * Requests the next page for a search key. Plain sync paging is zeroed so returning to it
     * starts at page 1. The search counter advances by one unless the key differs from
     * lastSearchKey, in which case it restarts at 1. Example: after two pages of "abc", calling
     * with "abc" asks for page 3, while calling with "xyz" asks for page 1.
     */
    private void getPurchaseItemsWithSearchKey(String searchQuery) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = true;
        boolean showProgress = false;
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;
        if (!lastSearchKey.equals(searchQuery)) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 1;
        }
        lastSearchKey = searchQuery;

        if (SEARCH_QUERY_CURRENT_PAGE_NUM > 1) {
            showProgress = false;
        } else {
            showProgress = true;
        }

        SearchCriteria searchCriteria = new SearchCriteria();
        // Only a key that passes Validator.isAlphaNumeric is sent, as a single criterion on
        // PROPERTY_MODEL_NAME; any other key shows an alert, clears the fetching flag and
        // refreshes the views with an empty list, which leaves rows already in the adapter on
        // screen.
        if (Validator.isAlphaNumeric(searchQuery)) {
            searchCriteria.setPropertyName(PROPERTY_MODEL_NAME);
            searchCriteria.setPropertyValue(searchQuery);

            List<SearchCriteria> searchCriteriaList = new ArrayList<>();
            searchCriteriaList.add(searchCriteria);

            EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
            entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
            entitySearchRequest.setPageSize(10);
            entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
            entitySearchRequest.setSkipPagination(SKIP_PAGINATION);
            try {
                syncPurchases(entitySearchRequest, showProgress, true);
            } catch (DorbevioException e) {
                e.printStackTrace();
                dataResponseFailed(e.getLocalizedMessage());
            }
        } else {
            AlertUtil.showAlert(this, R.string.purchase_items_label, R.string.search_with_only_moibile_number, DialogIconCodes.DIALOG_FAILED.getIconCode());
            IS_DATA_FETCHING = false;
            updateUI(new ArrayList<PurchasePlanModel>());
        }

    }

    /**
     * When the sizes match, each pair's propertyValue is compared in turn and the result of the
     * final pair is returned; lists of different sizes, or two empty lists, give false.
     * mSearchCriteriaList must be non-null and its values non-null, which the callers of
     * getPurchaseItemsWithFilter check before calling.
     */
    private boolean isLastSearch() {
        boolean isSame = false;
        //Checking whether the last search criteria match the new search criteria
        if(lastSearchCriteriaList.size() == mSearchCriteriaList.size()){
            for (int i = 0; i < lastSearchCriteriaList.size(); i++) {
                SearchCriteria lastCriteria = lastSearchCriteriaList.get(i);
                SearchCriteria newCriteria = mSearchCriteriaList.get(i);
                isSame = lastCriteria.getPropertyValue().equals(newCriteria.getPropertyValue());
            }
        }
        return isSame;
    }

    /**
     * Requests a page for a filter criteria list. If isLastSearch reports the criteria match the
     * last ones, the counter is zeroed so page 1 is requested; otherwise it advances by one.
     * IS_SEARCH_FILTER_ON is set false, so the scroll listener and the rollback in the response
     * handlers recognise filter mode by the non-empty mSearchCriteriaList.
     */
    private void getPurchaseItemsWithFilter(List<SearchCriteria> searchCriteriaList) {
        IS_DATA_FETCHING = true;
        IS_SEARCH_FILTER_ON = false;
        boolean showProgress = true;
        if (isLastSearch()) {
            SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        }

        SEARCH_QUERY_CURRENT_PAGE_NUM = SEARCH_QUERY_CURRENT_PAGE_NUM + 1;

        // As in the other modes, only page 1 shows the loading indicator.
        if (SEARCH_QUERY_CURRENT_PAGE_NUM > 1) {
            showProgress = false;
        } else {
            showProgress = true;
        }

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        entitySearchRequest.setPageNumber(SEARCH_QUERY_CURRENT_PAGE_NUM);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSearchCriteriaList(searchCriteriaList);
        entitySearchRequest.setSkipPagination(SKIP_PAGINATION);

        try {
            syncPurchases(entitySearchRequest, showProgress, false);
        } catch (DorbevioException e) {
            e.printStackTrace();
            dataResponseFailed(e.getLocalizedMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_items);
        setUpNavigationDrawer(getString(R.string.purchase_items_label), null, null, false);


        // Must run before the adapter and scroll listener are set up, since it assigns purchasesRv
        // and mLayoutManager.
        initViews();

        MixPanelUtils mixPanelUtils = new MixPanelUtils();
        mixPanelUtils.purchaseListPageVisited();

        // Loads the service names for the filter dialog in the background, without a progress
        // dialog, alongside the first page of plans.
        fetchServicesOffered(false);

        addItemFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPurchaseIntent = new Intent(PurchaseItemsActivity.this, AddPurchasePlansActivity.class);
                startActivity(addPurchaseIntent);
            }
        });

        // The adapter exists before the first fetch, because dataResponseSuccess and
        // dataResponseFailed read its item count when a reply arrives.
        adapter = new PurchaseItemsAdapter(PurchaseItemsActivity.this, purchasesRv);
        purchasesRv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        syncPurchaseItems();

        // When the scroll state changes while the last row is visible and no request is running,
        // the next page is fetched in the current mode: search key first, then filter, then plain
        // sync.
        purchasesRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 25 rows in the adapter, the next page is requested once the row at
                // index 24 is visible.
                if (mLayoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1)) {
                    if (!IS_DATA_FETCHING) {
                        if (IS_SEARCH_FILTER_ON) {
                            getPurchaseItemsWithSearchKey(SEARCH_QUERY);
                        } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                            getPurchaseItemsWithFilter(mSearchCriteriaList);
                        } else {
                            syncPurchaseItems();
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
     * Handler for the clear filter button. It resets every counter and mode flag and hides the
     * search and filter items until data returns. DeleteStoredRecords then finds no criteria and
     * no key, so it takes the plain sync branch from page 1. lastSearchKey is kept, so the search
     * box still prefills the old key.
     */
    private void clearSearchOrFilter() {
        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;

        showMenu = false;
        showMenuItems(showMenu);
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        mSearchCriteriaList = null;
        SEARCH_QUERY = null;
        DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
        deleteStoredRecords.execute();

    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu; the inflated menu must contain
     * both ab_search and ab_filter.
     */
    private void showMenuItems(boolean showMenu) {
        if (mMenu != null) {
            mMenu.findItem(R.id.ab_search).setVisible(showMenu);
            mMenu.findItem(R.id.ab_filter).setVisible(showMenu);
        }
    }

    /**
     * Created in initViews; the scroll listener compares its last visible position with the
     * adapter size to decide when to page.
     */
    private LinearLayoutManager mLayoutManager;

    // refresh data to group hash map
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {

        private List<PurchasePlanModel> purchaseItems;

        private RefreshDataToGroupedHashMap(List<PurchasePlanModel> purchaseItems) {
            this.purchaseItems = purchaseItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... params) {
            // doInBackground runs off the main thread, so the view updates are posted back to it;
            // they run independently of the grouping below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(purchaseItems);
                }
            });
            List<GroupDataListItem> groupDataListItemList = null;
            if (purchaseItems != null && purchaseItems.size() > 0) {
                // Keys are day strings in the pattern "EEE, d MMM, yyyy". The comparator parses
                // them in the same pattern and is reversed, so iterating the map yields later days
                // first rather than alphabetical order.
                Map<String, List<PurchasePlanModel>> mapList = new TreeMap<>(Collections.reverseOrder(new DateUtil.StringDateComparator("EEE, d MMM, yyyy")));
                for (PurchasePlanModel purchasePlanModel : purchaseItems) {
                    Date createdDate = null;
                    // The updated date, when set and positive, overrides the created date; a plan
                    // with neither set and positive gets no day key and is left out of the grouped
                    // list.
                    if (purchasePlanModel.getCreatedDate() != null && purchasePlanModel.getCreatedDate().getTime() > 0) {
                        createdDate = purchasePlanModel.getCreatedDate();
                    }

                    if (purchasePlanModel.getUpdatedDate() != null && purchasePlanModel.getUpdatedDate().getTime() > 0) {
                        createdDate = purchasePlanModel.getUpdatedDate();
                    }

                    if (createdDate != null && createdDate.getTime() > 0) {
                        String dateStr = DateUtil.convertDateToDateStr(new Date(createdDate.getTime()), "EEE, d MMM, yyyy");
                        // Plans that fall on the same day keep the order in which the response
                        // listed them.
                        if (mapList.containsKey(dateStr)) {
                            List<PurchasePlanModel> dayPlans = mapList.get(dateStr);
                            dayPlans.add(purchasePlanModel);
                            mapList.put(dateStr, dayPlans);
                        } else {
                            List<PurchasePlanModel> dayPlans = new ArrayList<>();
                            dayPlans.add(purchasePlanModel);
                            mapList.put(dateStr, dayPlans);
                        }
                    }
                }

                // Flattens the map: each day's DateItem header is added first, then one
                // PurchaseItemGroupDataGeneralItem per plan, which is the mixed list the adapter
                // positions refer to.
                if (mapList.size() > 0) {
                    groupDataListItemList = new ArrayList<>();
                    Set<String> dKeys = mapList.keySet();
                    for (String key : dKeys) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(key);
                        groupDataListItemList.add(dateItem);
                        for (PurchasePlanModel purchasePlanModel : mapList.get(key)) {
                            PurchaseItemGroupDataGeneralItem purchaseItemGroupDataGeneralItem = new PurchaseItemGroupDataGeneralItem();
                            purchaseItemGroupDataGeneralItem.setPurchasePlanModel(purchasePlanModel);
                            groupDataListItemList.add(purchaseItemGroupDataGeneralItem);
                        }
                    }
                }
            }
            // Null when the page was empty or no plan had a usable date; onPostExecute then leaves
            // the list as it is.
            return groupDataListItemList;
        }

        @Override
        protected void onPostExecute(List<GroupDataListItem> groupDataListItemList) {
            if (groupDataListItemList != null && groupDataListItemList.size() > 0) {
                if (purchasesRv != null) {
                    // Page 1 in either counter means a fresh sync, search or filter, so the old
                    // rows are replaced; later pages are appended. Example: sync page 2 with the
                    // search counter at 0 appends.
                    if (SYNC_CURRENT_PAGE_NUM == 1 || SEARCH_QUERY_CURRENT_PAGE_NUM == 1) {
                        adapter.clearAllItems();
                    }

                    // An adapter left empty by the clear is swapped for a new one before the page
                    // is added.
                    if (adapter.getPurchaseItemsList().size() == 0) {
                        adapter = new PurchaseItemsAdapter(PurchaseItemsActivity.this, purchasesRv);
                        purchasesRv.setAdapter(adapter);
                    }

                    adapter.addPurchaseItem(groupDataListItemList);
                    // The listener is set again for each page. The position indexes the adapter's
                    // mixed list and that entry is cast to a plan row, whose plan is passed to
                    // AccessoryDetailsActivity as Gson JSON along with the position.
                    adapter.setOnItemClickListener(new PurchaseItemsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            PurchaseItemGroupDataGeneralItem purchaseItemGroupDataGeneralItem = ((PurchaseItemGroupDataGeneralItem) adapter.getPurchaseItemsList().get(position));
                            String purchasePlanJson = new Gson().toJson(purchaseItemGroupDataGeneralItem.getPurchasePlanModel());
                            Intent i = new Intent(PurchaseItemsActivity.this, AccessoryDetailsActivity.class);
                            i.putExtra("purchase_item", purchasePlanJson);
                            i.putExtra("item_position", position);
                            startActivity(i);
                        }
                    });
                }
            }
        }
    }

    /**
     * Finds the views and configures the list. The clear button starts hidden, and updateUI shows
     * it only while a search key or a filter is active.
     */
    private void initViews() {
        addItemFab = findViewById(R.id.add_item_fab);
        clear_filter_button = (TypefaceButton) findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });

        noInfoLayout = findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);

        purchasesRv = findViewById(R.id.purchase_items_rv);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        purchasesRv.setLayoutManager(mLayoutManager);
        purchasesRv.setHasFixedSize(true);
        purchasesRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
    }

    /**
     * Sets the clear button from the active key or filter, then shows the list when either this
     * page or the adapter has rows, and the empty view otherwise. Example: an empty later page
     * with 30 rows already in the adapter keeps the list and the menu items visible.
     */
    public void updateUI(List<PurchasePlanModel> purchasePlanModels) {
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                clear_filter_button.setVisibility(View.VISIBLE);
            } else {
                clear_filter_button.setVisibility(View.GONE);
            }
        }
        if (purchasePlanModels != null && purchasePlanModels.size() > 0) {
            showMenu = true;
            showMenuItems(showMenu);
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!purchasesRv.isShown()) {
                purchasesRv.setVisibility(View.VISIBLE);
            }
        } else if (adapter != null && adapter.getItemCount() > 0) {
            showMenu = true;
            showMenuItems(showMenu);
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!purchasesRv.isShown()) {
                purchasesRv.setVisibility(View.VISIBLE);
            }
        } else {
            showMenu = false;
            showMenuItems(showMenu);
            // INVISIBLE keeps the list's layout space while the empty view is shown.
            purchasesRv.setVisibility(View.INVISIBLE);
            noInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same rules as updateUI but takes the adapter's grouped list, for use after a row
     * has been removed in onResume.
     */
    public void updateUIFromAdapter(List<GroupDataListItem> groupDataListItems) {
        if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
            clear_filter_button.setVisibility(View.VISIBLE);
        } else {
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                clear_filter_button.setVisibility(View.VISIBLE);
            } else {
                clear_filter_button.setVisibility(View.GONE);
            }
        }
        if (groupDataListItems != null && groupDataListItems.size() > 0) {
            showMenu = true;
            showMenuItems(showMenu);
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!purchasesRv.isShown()) {
                purchasesRv.setVisibility(View.VISIBLE);
            }
        } else if (adapter != null && adapter.getItemCount() > 0) {
            showMenu = true;
            showMenuItems(showMenu);
            if (noInfoLayout.isShown()) {
                noInfoLayout.setVisibility(View.GONE);
            }
            if (!purchasesRv.isShown()) {
                purchasesRv.setVisibility(View.VISIBLE);
            }
        } else {
            showMenu = false;
            showMenuItems(showMenu);
            purchasesRv.setVisibility(View.INVISIBLE);
            noInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the static paging state and flags so the next instance of this screen starts from
     * page 1 in plain sync mode; the empty SEARCH_QUERY is treated the same as null.
     */
    @Override
    protected void onDestroy() {

        SYNC_CURRENT_PAGE_NUM = 0;
        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
        SYNC_SIZE_OFFSET = 0;

        showMenu = false;
        showMenuItems(showMenu);
        IS_SEARCH_FILTER_ON = false;
        IS_DATA_FETCHING = false;
        DELETE_ITEM = false;
        DELETE_ITEM_POSITION = -1;
        SEARCH_QUERY = "";
        super.onDestroy();
    }

    /**
     * Keeps the menu for showMenuItems, styles the search field, and starts a key search when a
     * query is submitted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        final MenuItem search = menu.findItem(R.id.ab_search);
        searchView = (SearchView) search.getActionView();
        searchTv = (TextView) searchView.findViewById(R.id.search_src_text);
        searchTv.setTextAppearance(this, R.style.regular_14sp);
        searchTv.setHintTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        searchTv.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
        searchView.setQueryHint(getResources().getString(R.string.product_reports_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A non-empty key replaces any filter, and DeleteStoredRecords then takes its
                // search key branch; an empty key only shows an alert.
                if (s != null && s.length() > 0) {
                    SEARCH_QUERY = s;

                    searchView.clearFocus();
                    search.collapseActionView();

                    mSearchCriteriaList = null; //removing the data which was filtered earlier.
                    // Both counters are reset: a later plain sync starts from page 1, and the
                    // search, for the same key or a new one, starts again at page 1.
                    SYNC_CURRENT_PAGE_NUM = 0;
                    SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                    DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                    deleteStoredRecords.execute();

                } else {
                    AlertUtil.showAlert(PurchaseItemsActivity.this, R.string.purchase_items_label, getResources().getString(R.string.empty_search_key), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
                // Returning true marks the submit as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never searches; only submitting does.
                return false;
            }
        });
        return true;
    }

    /**
     * The filter item opens PurchasesFilterDialog with the current criteria and service names, and
     * its callback restarts paging with the chosen criteria. The search item prefills the search
     * box with the previous key. Any other item falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.ab_filter) {
            CommonSearchFilterSelectListener commonSearchFilterSelectListener = new CommonSearchFilterSelectListener() {
                @Override
                public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList) {
                    // An empty or null criteria list is ignored. Clearing the fetching flag lets
                    // the new filter start even while an older request is still open.
                    if (searchCriteriaList != null && searchCriteriaList.size() > 0) {
                        SYNC_CURRENT_PAGE_NUM = 0;
                        SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                        IS_DATA_FETCHING = false;
                        mSearchCriteriaList = searchCriteriaList;
                        DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                        deleteStoredRecords.execute();
                    }
                }

                @Override
                public void clearFilter() {
                    mSearchCriteriaList = null;
                    SYNC_CURRENT_PAGE_NUM = 0;
                    DeleteStoredRecords deleteStoredRecords = new DeleteStoredRecords();
                    deleteStoredRecords.execute();
                }
            };
            PurchasesFilterDialog purchasesFilterDialog = new PurchasesFilterDialog(PurchaseItemsActivity.this, commonSearchFilterSelectListener, getResources().getString(R.string.filter_label), mSearchCriteriaList, servicesOffered);
            purchasesFilterDialog.show();

        } else if (itemId == R.id.ab_search) {
            if (searchView != null) {
                // Posted so it runs after the current menu event has been handled; passing false
                // fills in the key without submitting it.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lastSearchKey != null && lastSearchKey.length() > 0) {
                            searchView.setQuery(lastSearchKey, false);
                        }
                    }
                });
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shared restart step for every mode change: it shows a progress dialog, swaps in an empty
     * adapter, then on the main thread picks the mode to fetch page 1 of. A filter takes
     * precedence over a search key, and plain sync is the fallback.
     */
    private class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(PurchaseItemsActivity.this, "Processing...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            clearUI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();

            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                // The filter branch drops the search key, so a filter and a key search never apply
                // together.
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                getPurchaseItemsWithFilter(mSearchCriteriaList);

            } else if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 0) {
                mSearchCriteriaList = null;
                getPurchaseItemsWithSearchKey(SEARCH_QUERY);
            } else {
                // Neither a filter nor a key is active, so the screen returns to plain sync from
                // page 1 with the clear button hidden.
                clear_filter_button.setVisibility(View.GONE);
                mSearchCriteriaList = null;
                SEARCH_QUERY = null;
                SYNC_SIZE_OFFSET = 0;
                SEARCH_QUERY_CURRENT_PAGE_NUM = 0;
                syncPurchaseItems();
            }
        }
    }

    /**
     * Called from a background thread, so the adapter swap is posted to the main thread; the new
     * adapter starts with no rows.
     */
    private void clearUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new PurchaseItemsAdapter(PurchaseItemsActivity.this, purchasesRv);
                purchasesRv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Loads the sync record for purchase items, or creates one with last sync time 0, and sends
     * that time with the user id and request type. The record is stored as in progress before the
     * post. A parsed reply marks it completed and stores the server's last sync time, or the
     * device's current time when the server gives none. Failure results report the first error
     * message, so the server must send at least one. Errors while building the request are
     * reported through dataResponseFailed.
     */
    public void syncPurchases(EntitySearchRequest entitySearchRequest, boolean showLoadingIcon, boolean isWithSearchStr) throws DorbevioException {
        dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_PURCHASE_ITEMS);
        long lastSyncTime = 0;
        if (dataSyncTrackModel != null) {
            lastSyncTime = dataSyncTrackModel.getLastSyncTime();
        } else {
            dataSyncTrackModel = new DataSyncTrackModel();
            dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_PURCHASE_ITEMS);
            dataSyncTrackModel.setLastSyncTime(0L);
        }

        String userId = Application.getInstance().getUserProfileUserIdOrGuid();
        entitySearchRequest.setLastSyncTime(lastSyncTime);
        entitySearchRequest.setUserId(userId);
        entitySearchRequest.setRequestType(RequestTypes.PERFORM_SYNC_PURCHASE_ITEMS_REQ);

        // Registers the request with DorbevioApplication before it is posted.
        DorbevioApplication.setModelToTakeAction(entitySearchRequest);

        updateSyncInProgress();

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException ioException) {
                ioException.printStackTrace();
                dataResponseFailed(ioException.getLocalizedMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String responseMessage) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dataResponseFailed(errorMessages.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, response + "");
                        PurchaseModelFindResponse purchaseModelFindResponse = JSONAdaptor.fromJSON(response, PurchaseModelFindResponse.class);
                        dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
                        // The stored time comes from the server when it is present; otherwise the
                        // device clock is used.
                        dataSyncTrackModel.setLastSyncTime(purchaseModelFindResponse.getLastSyncTime() != null ? purchaseModelFindResponse.getLastSyncTime().longValue() : new Date().getTime());
                        MasterDataAction masterDataAction = new MasterDataAction();
                        masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

                        List<PurchasePlanModel> purchaseItems = purchaseModelFindResponse.getResults();
                        // Every branch passes the list, null included, to dataResponseSuccess,
                        // which treats null like an empty page.
                        if (!isWithSearchStr) {
                            dataResponseSuccess(purchaseItems);
                        } else {
                            if (purchaseItems != null) {
                                dataResponseSuccess(purchaseItems);
                            } else {
                                dataResponseSuccess(purchaseItems);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataResponseFailed(e.getLocalizedMessage());
                    }
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(entitySearchRequest);
            String requestUrl = DorbevioApplication.getApplication().getBackendUrl() + "/purchase/plans";
            restCall.post(PurchaseItemsActivity.this, showLoadingIcon, getResources().getString(R.string.loading_purchase_items), requestUrl, JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e1) {
            e1.printStackTrace();
            dataResponseFailed(e1.getLocalizedMessage());
        } catch (DorbevioException e1) {
            e1.printStackTrace();
            dataResponseFailed(e1.getLocalizedMessage());
        }
    }

    /**
     * Requires dataSyncTrackModel to be set; syncPurchases assigns it just before calling this.
     */
    public void updateSyncInProgress() throws DorbevioException {
        dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_IN_PROGRESS);
        MasterDataAction masterDataAction = new MasterDataAction();
        masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);
    }

    /**
     * Runs on the main thread. It dismisses the dialog and clears the fetching flag. A non-empty
     * page is grouped and added. An empty or null page shows the empty view only when the adapter
     * has no rows, and steps back the counter advanced for this request. Example: sync page 3
     * comes back empty, so the counter returns to 2 and the next scroll asks for page 3 again.
     */
    private void dataResponseSuccess(final List<PurchasePlanModel> purchaseItems) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                IS_DATA_FETCHING = false;
                if (purchaseItems != null && purchaseItems.size() > 0) {
                    if (PurchaseItemsActivity.this != null) {
                        // Already on the main thread here, so runOnUiThread runs this at once, and
                        // the AsyncTask is started from the main thread as AsyncTask requires.
                        PurchaseItemsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RefreshDataToGroupedHashMap refreshDataToGroupedHashMap = new RefreshDataToGroupedHashMap(purchaseItems);
                                refreshDataToGroupedHashMap.execute();
                            }
                        });
                    }
                } else {
                    if (adapter.getItemCount() == 0) {
                        List<PurchasePlanModel> purchasePlanModels = new ArrayList<>();
                        updateUI(purchasePlanModels);
                    }

                    if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
                        --SEARCH_QUERY_CURRENT_PAGE_NUM;
                    } else {
                        --SYNC_CURRENT_PAGE_NUM;
                    }
                }
            }
        });

    }


    /**
     * Runs on the main thread. It clears the fetching flag so scrolling can retry, and shows the
     * empty view only when the adapter has no rows. It then shows an alert with the given message,
     * or a default connection message when the message is null or empty.
     */
    private void dataResponseFailed(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IS_DATA_FETCHING = false;

                if (adapter.getItemCount() == 0) {
                    List<PurchasePlanModel> purchasePlanModels = new ArrayList<>();
                    updateUI(purchasePlanModels);
                }

                // A failed request rolls back the counter that was advanced for it, so paging can
                // retry the same page. The search key and filter paths page with the search
                // counter; the plain sync pages with the sync counter.
                if (IS_SEARCH_FILTER_ON || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
                    --SEARCH_QUERY_CURRENT_PAGE_NUM;
                } else {
                    --SYNC_CURRENT_PAGE_NUM;
                }

                String alertBoxMessage = getResources().getString(R.string.connection_socket_ssl_exception);
                if (errorMessage != null && errorMessage.length() > 0) {
                    alertBoxMessage = errorMessage;
                }
                AlertUtil.showAlert(PurchaseItemsActivity.this, R.string.purchase_items_label, alertBoxMessage, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        });

    }

    /**
     * Posts an EntitySearchRequest that carries only the common request parameters to
     * "/partner/getPartnerServiceOffered", and collects the non-empty service names into
     * servicesOffered for the filter dialog. Any failure is only logged, so servicesOffered keeps
     * its earlier value, null on the first load. A failed result reads the first error message, so
     * at least one must be present.
     */
    private void fetchServicesOffered(boolean showProgress) {
        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException ioException) {
                dismissProgressDialog();
                ioException.printStackTrace();
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessage, String responseMessage) {
                if (result != RestCall.Result.FAILED && result != RestCall.Result.EXCEPTION) {
                    try {
                        LOG.d(TAG, response + "");
                        ServiceOfferedModelFindResponse serviceOfferedModelFindResponse = JSONAdaptor.fromJSON(response, ServiceOfferedModelFindResponse.class);
                        List<ServiceOfferedModel> serviceOfferedModelList = serviceOfferedModelFindResponse.getResults();
                        dismissProgressDialog();
                        // Replaced on each successful reply, so the names always come from the
                        // latest response.
                        servicesOffered = new ArrayList<>();
                        if (serviceOfferedModelList != null && serviceOfferedModelList.size() > 0) {
                            for (ServiceOfferedModel serviceOfferedModel : serviceOfferedModelList) {
                                if (serviceOfferedModel.getServiceOfferedName() != null && serviceOfferedModel.getServiceOfferedName().length() > 0) {
                                    if (!servicesOffered.contains(serviceOfferedModel.getServiceOfferedName())) {
                                        // Names are trimmed as they are added;
                                        // filterOutDuplicatesInList then reduces the list to
                                        // distinct values.
                                        servicesOffered.add(serviceOfferedModel.getServiceOfferedName().trim());
                                    }
                                }
                            }
                            if(servicesOffered != null && servicesOffered.size() > 0){
                                servicesOffered = filterOutDuplicatesInList(servicesOffered);
                            }
                        } else {
                            dismissProgressDialog();
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.d(TAG, e.getMessage());

                    }
                } else {
                    dismissProgressDialog();
                    LOG.d(TAG, errorMessage.get(0).getMessageDescription());

                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            userManagementAction.addCommonRequestParameters(entitySearchRequest);
            String requestUrl = DorbevioApplication.getApplication().getBackendUrl() + "/partner/getPartnerServiceOffered";
            restCall.post(PurchaseItemsActivity.this, showProgress, getResources().getString(R.string.fetching_services), requestUrl, JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e1) {
            dismissProgressDialog();
            LOG.d(TAG, e1.getMessage());
        } catch (DorbevioException e1) {
            dismissProgressDialog();
            LOG.d(TAG, e1.getMessage());
        }
    }

    /**
     * Passes the strings through a HashSet and refills the same list object, which is returned.
     * The resulting order is the set's iteration order, not the response order. Example: [a, b, a]
     * becomes two entries in either order.
     */
    private List<String> filterOutDuplicatesInList(List<String> serviceOfferedList){
        Set<String> uniqueServices = new HashSet<>();
        uniqueServices.addAll(serviceOfferedList);

        serviceOfferedList.clear();
        serviceOfferedList.addAll(uniqueServices);

        return serviceOfferedList;
    }


}
