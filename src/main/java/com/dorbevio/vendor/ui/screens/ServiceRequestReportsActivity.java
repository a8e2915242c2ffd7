package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.ServiceRequestTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.ProductManagementAction;
import com.dorbevio.vendor.ui.action.ServiceRequestAction;
import com.dorbevio.vendor.ui.action.SyncDataAction;
import com.dorbevio.vendor.ui.custom.adapters.ServiceRequestReportsAdapter;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.CommonSearchFilterSelectListener;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.ServiceRequestFilterDialog;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.ServiceRequestGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The outlet's service requests, 10 a page, grouped by the day of their last update, newest
 * first, paged in as the list is scrolled to its end. A search by the consumer's mobile number or
 * a filter (ServiceRequestFilterDialog) asks the server directly; the plain list is synced into
 * ServiceRequestTable and read back from it. A request opens in ServiceRequestTrackDetailsActivity;
 * a notification about a request opens that request at once. New requests are raised with
 * CreateServiceRequestActivity, after which the list reloads.
 */
public class ServiceRequestReportsActivity extends BaseFragmentActivity implements DorbevioActionListener {

    public static final String TAG = ServiceRequestReportsActivity.class.getName();
    public static final String STARTED_FROM_NOTIFICATION = DashboardActivity.STARTED_FROM_NOTIFICATION_FOR_SERV_REQ_TAG;
    public static final String SERVICE_REQUEST_TO_OPEN = DashboardActivity.SERVICE_REQUEST_TO_OPEN;
    private static final int PAGE_SIZE = 10;

    /**
     * Set when a request changed on the details screen, so the list reloads on return.
     */
    public static boolean SR_UPDATED = false;

    private LinearLayoutManager mLayoutManager;
    private LinearLayout noInfoLayout;
    private ServiceRequestReportsAdapter adapter;
    private RecyclerView srReportsRv;
    private SearchView searchView;
    private Button clear_filter_button;

    private int syncCurrentPageNum = 0;
    private int searchQueryCurrentPageNum = 0;
    private int syncSizeOffset = 0;
    private boolean isSearchOn = false;
    private boolean isDataFetching = false;
    private String searchQuery = "";
    private String lastSearchKey = "";
    private List<SearchCriteria> mSearchCriteriaList;
    private String[] productServiceTypesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request_reports);
        setUpNavigationDrawer(getString(R.string.service_requests_report_label), null, null, false);
        initViews();
        adapter = new ServiceRequestReportsAdapter(this, srReportsRv);
        srReportsRv.setAdapter(adapter);
        syncServiceRequests();

        srReportsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mLayoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1) && !isDataFetching) {
                    if (isSearchOn) {
                        getServiceRequestsWithSearchKey(searchQuery);
                    } else if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                        getServiceRequestsWithFilter(mSearchCriteriaList);
                    } else {
                        syncServiceRequests();
                    }
                }
            }
        });

        // A notification about a request opens that request straight away.
        if (getIntent() != null && getIntent().getBooleanExtra(STARTED_FROM_NOTIFICATION, false)
                && getIntent().getStringExtra(SERVICE_REQUEST_TO_OPEN) != null) {
            openServiceRequest(getIntent().getStringExtra(SERVICE_REQUEST_TO_OPEN));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CreateServiceRequestActivity.SERVICE_REQUEST_CREATED || SR_UPDATED) {
            CreateServiceRequestActivity.SERVICE_REQUEST_CREATED = false;
            SR_UPDATED = false;
            clearSearchOrFilter();
        }
    }

    private void initViews() {
        clear_filter_button = findViewById(R.id.clear_filter_button);
        clear_filter_button.setVisibility(View.GONE);
        clear_filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchOrFilter();
            }
        });
        noInfoLayout = findViewById(R.id.no_info_layout);
        noInfoLayout.setVisibility(View.GONE);
        srReportsRv = findViewById(R.id.sr_reports_rv);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        srReportsRv.setLayoutManager(mLayoutManager);
        srReportsRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));
        findViewById(R.id.create_service_request_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServiceRequestReportsActivity.this, CreateServiceRequestActivity.class));
            }
        });
    }

    private void openServiceRequest(String srn) {
        Intent intent = new Intent(this, ServiceRequestTrackDetailsActivity.class);
        intent.putExtra(SERVICE_REQUEST_TO_OPEN, srn);
        startActivity(intent);
    }

    /**
     * The names of the service types that the stored products offer, for the filter's type list;
     * read from the stored products each time the filter is opened.
     */
    public String[] getProductServiceTypesList() {
        return productServiceTypesList;
    }

    private String[] readProductServiceTypesList() {
        Set<String> names = new LinkedHashSet<>();
        ProductManagementAction productManagementAction = new ProductManagementAction();
        for (ProductModel product : productManagementAction.fetchAllProducts()) {
            List<ProductServiceConfigModel> serviceTypes = productManagementAction.fetchAllProductServiceTypesByProduct(product.getGuid());
            if (serviceTypes != null) {
                for (ProductServiceConfigModel serviceType : serviceTypes) {
                    if (serviceType.getServiceTypeName() != null) {
                        names.add(serviceType.getServiceTypeName());
                    }
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private void syncServiceRequests() {
        isDataFetching = true;
        isSearchOn = false;
        searchQueryCurrentPageNum = 0;
        if (syncCurrentPageNum > 0) {
            syncSizeOffset = syncCurrentPageNum * PAGE_SIZE;
        }
        // Raised before the request; a failure or an empty page lowers it again.
        syncCurrentPageNum++;
        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(syncCurrentPageNum);
        request.setPageSize(PAGE_SIZE);
        request.setSkipPagination(false);
        sendRequest(request, syncCurrentPageNum <= 1, false);
    }

    private void getServiceRequestsWithSearchKey(String key) {
        // The same key asks for the next page; a new key starts again at page 1.
        searchQueryCurrentPageNum = lastSearchKey.equals(key) ? searchQueryCurrentPageNum + 1 : 1;
        lastSearchKey = key;
        if (key.contains("@") || key.contains(".")) {
            AlertUtil.showAlert(this, R.string.service_requests_report_label, R.string.search_with_only_moibile_number, DialogIconCodes.DIALOG_FAILED.getIconCode());
            searchQuery = null;
            syncServiceRequests();
            return;
        }
        isDataFetching = true;
        isSearchOn = true;
        syncCurrentPageNum = 0;
        SearchCriteria criteria = new SearchCriteria();
        criteria.setPropertyName("consumerMobileNumber");
        criteria.setPropertyValue(key);
        List<SearchCriteria> searchCriteriaList = new ArrayList<>();
        searchCriteriaList.add(criteria);
        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(searchQueryCurrentPageNum);
        request.setPageSize(PAGE_SIZE);
        request.setSearchCriteriaList(searchCriteriaList);
        request.setSkipPagination(false);
        sendRequest(request, searchQueryCurrentPageNum <= 1, true);
    }

    private void getServiceRequestsWithFilter(List<SearchCriteria> searchCriteriaList) {
        isDataFetching = true;
        isSearchOn = false;
        searchQueryCurrentPageNum++;
        EntitySearchRequest request = new EntitySearchRequest();
        request.setPageNumber(searchQueryCurrentPageNum);
        request.setPageSize(PAGE_SIZE);
        request.setSearchCriteriaList(searchCriteriaList);
        request.setSkipPagination(false);
        sendRequest(request, searchQueryCurrentPageNum <= 1, true);
    }

    private void sendRequest(EntitySearchRequest request, boolean firstPage, boolean isWithSearchKey) {
        try {
            new SyncDataAction().syncServiceRequestReports(request, this, firstPage, isWithSearchKey);
        } catch (DorbevioException e) {
            e.printStackTrace();
            isDataFetching = false;
            undoPageCount();
            updateUI(null);
            AlertUtil.showAlert(this, getString(R.string.service_requests_report_label),
                    getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Drops the search and the filter, empties the stored requests and loads the plain list again
     * from page 1.
     */
    private void clearSearchOrFilter() {
        syncCurrentPageNum = 0;
        searchQueryCurrentPageNum = 0;
        syncSizeOffset = 0;
        isSearchOn = false;
        isDataFetching = false;
        mSearchCriteriaList = null;
        searchQuery = null;
        new DeleteStoredRecords().execute();
    }

    private void undoPageCount() {
        if (isSearchOn || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0)) {
            searchQueryCurrentPageNum--;
        } else {
            syncCurrentPageNum--;
        }
    }

    public void updateUI(List<ServiceRequestModel> serviceRequests) {
        boolean searchOrFilter = (searchQuery != null && searchQuery.length() > 0)
                || (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0);
        clear_filter_button.setVisibility(searchOrFilter ? View.VISIBLE : View.GONE);
        if ((serviceRequests != null && serviceRequests.size() > 0) || adapter.getItemCount() > 0) {
            noInfoLayout.setVisibility(View.GONE);
            srReportsRv.setVisibility(View.VISIBLE);
        } else {
            srReportsRv.setVisibility(View.INVISIBLE);
            noInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActionResult(final ActionResult result, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                isDataFetching = false;
                if (result == ActionResult.SUCCESS) {
                    // The synced page now sits in the table.
                    List<ServiceRequestModel> page = new ServiceRequestAction().fetchAllServiceRequests(PAGE_SIZE, syncSizeOffset);
                    if (page.isEmpty() && !isSearchOn) {
                        undoPageCount();
                    }
                    new RefreshDataToGroupedHashMap(page).execute();
                } else if (result == ActionResult.FAILED) {
                    undoPageCount();
                    updateUI(null);
                    AlertUtil.showAlert(ServiceRequestReportsActivity.this, getString(R.string.service_requests_report_label), message,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(final ActionResult result, final Object data) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                isDataFetching = false;
                if (result == ActionResult.SUCCESS && data instanceof List) {
                    List<ServiceRequestModel> serviceRequests = (List<ServiceRequestModel>) data;
                    if (serviceRequests.isEmpty()) {
                        undoPageCount();
                    }
                    new RefreshDataToGroupedHashMap(serviceRequests).execute();
                } else if (result == ActionResult.FAILED) {
                    undoPageCount();
                    AlertUtil.showAlert(ServiceRequestReportsActivity.this, getString(R.string.service_requests_report_label),
                            getString(R.string.connection_socket_ssl_exception), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    @Override
    public void onActionResult(ActionResult result, Bundle resultData) {
    }

    @Override
    public void onActionResult(ActionResult result, Exception exception) {
    }

    @Override
    public void updateProgressMesage(String progressMsg) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dk_reports_menu, menu);
        menu.add(Menu.NONE, R.id.service_engineers_menu, Menu.NONE, R.string.service_engineers_label)
                .setIntent(new Intent(this, ServiceEngineersReportsActivity.class));
        final MenuItem searchViewItem = menu.findItem(R.id.ab_search);
        searchView = (SearchView) searchViewItem.getActionView();
        searchView.setQueryHint(getString(R.string.sr_reports_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query.length() > 0) {
                    searchQuery = query;
                    searchView.clearFocus();
                    searchViewItem.collapseActionView();
                    mSearchCriteriaList = null;
                    syncCurrentPageNum = 0;
                    new DeleteStoredRecords().execute();
                } else {
                    AlertUtil.showAlert(ServiceRequestReportsActivity.this, getString(R.string.service_requests_report_label),
                            getString(R.string.empty_search_key), DialogIconCodes.DIALOG_FAILED.getIconCode());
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
        if (item.getItemId() == R.id.ab_filter) {
            productServiceTypesList = readProductServiceTypesList();
            new ServiceRequestFilterDialog(this, new CommonSearchFilterSelectListener() {
                @Override
                public void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList) {
                    if (searchCriteriaList != null && searchCriteriaList.size() > 0) {
                        syncCurrentPageNum = 0;
                        isDataFetching = false;
                        mSearchCriteriaList = searchCriteriaList;
                        new DeleteStoredRecords().execute();
                    }
                }

                @Override
                public void clearFilter() {
                    mSearchCriteriaList = null;
                    syncCurrentPageNum = 0;
                    new DeleteStoredRecords().execute();
                }
            }, getString(R.string.filter_label), mSearchCriteriaList).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the stored requests before another mode is loaded, so that the table paging does not
     * mix in rows of the previous mode, then loads the filter, the search or the plain list.
     */
    private class DeleteStoredRecords extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(ServiceRequestReportsActivity.this, getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceRequestTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            dismissProgressDialog();
            adapter = new ServiceRequestReportsAdapter(ServiceRequestReportsActivity.this, srReportsRv);
            srReportsRv.setAdapter(adapter);
            syncSizeOffset = 0;
            searchQueryCurrentPageNum = 0;
            if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
                searchQuery = null;
                getServiceRequestsWithFilter(mSearchCriteriaList);
            } else if (searchQuery != null && searchQuery.length() > 0) {
                lastSearchKey = "";
                getServiceRequestsWithSearchKey(searchQuery);
            } else {
                searchQuery = null;
                syncServiceRequests();
            }
        }
    }

    /**
     * Groups a page of requests under day headers, newest day first, and appends them to the list.
     */
    class RefreshDataToGroupedHashMap extends AsyncTask<Void, Void, List<GroupDataListItem>> {
        private final List<ServiceRequestModel> serviceRequests;

        RefreshDataToGroupedHashMap(List<ServiceRequestModel> serviceRequests) {
            this.serviceRequests = serviceRequests;
        }

        @Override
        protected List<GroupDataListItem> doInBackground(Void... voids) {
            TreeMap<String, List<ServiceRequestModel>> groupedMap = new TreeMap<>(
                    Collections.reverseOrder(new DateUtil.StringDateComparator("EEE, d MMM, yyyy")));
            for (ServiceRequestModel serviceRequest : serviceRequests) {
                Date date = serviceRequest.getUpdatedDate() != null ? serviceRequest.getUpdatedDate() : serviceRequest.getCreatedDate();
                if (date == null || date.getTime() <= 0) {
                    continue;
                }
                String key = DateUtil.convertDateToDateStr(date, "EEE, d MMM, yyyy");
                if (!groupedMap.containsKey(key)) {
                    groupedMap.put(key, new ArrayList<ServiceRequestModel>());
                }
                groupedMap.get(key).add(serviceRequest);
            }
            List<GroupDataListItem> groupedList = new ArrayList<>();
            for (String key : groupedMap.keySet()) {
                DateItem dateItem = new DateItem();
                dateItem.setDate(key);
                groupedList.add(dateItem);
                for (ServiceRequestModel serviceRequest : groupedMap.get(key)) {
                    ServiceRequestGroupDataGeneralItem item = new ServiceRequestGroupDataGeneralItem();
                    item.setServiceRequestModel(serviceRequest);
                    groupedList.add(item);
                }
            }
            return groupedList;
        }

        @Override
        protected void onPostExecute(List<GroupDataListItem> groupedList) {
            // The first page of a mode replaces the rows instead of adding to them.
            if ((syncCurrentPageNum == 1 || searchQueryCurrentPageNum == 1) && !serviceRequests.isEmpty()) {
                adapter.clearAllItems();
            }
            if (!groupedList.isEmpty()) {
                adapter.addServiceRequestReports(groupedList);
            }
            updateUI(serviceRequests);
            adapter.setOnItemClickListener(new ServiceRequestReportsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    GroupDataListItem item = adapter.getServiceRequestReportList().get(position);
                    if (item instanceof ServiceRequestGroupDataGeneralItem) {
                        ServiceRequestModel serviceRequest = ((ServiceRequestGroupDataGeneralItem) item).getServiceRequestModel();
                        LOG.d(TAG, "open service request " + serviceRequest.getSrn());
                        openServiceRequest(serviceRequest.getSrn());
                    }
                }
            });
        }
    }
}
