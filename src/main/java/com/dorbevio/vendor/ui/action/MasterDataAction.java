/*
 * Runs the master-data sync against the backend and keeps the local SQLite tables that hold its
 * results, along with the read helpers that other screens query. performSyncMaster posts a request
 * stamped with request type 6. The reply reaches handleSyncMasterDataResponse either from the
 * RestCall callback or through onSuccess. That method stores the credit status, model numbers,
 * labels and business profile, then reports to the listener. The actionListener field and
 * DorbevioApplication's model-to-take-action are shared between the request and the reply, and
 * onSuccess dispatches on that model's request type. Every read helper opens a database
 * transaction, closes its cursor in finally and then ends the transaction.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.BrandProductCategoryMappingTable;
import com.dorbevio.vendor.datasets.BrandTable;
import com.dorbevio.vendor.datasets.DataSyncTrackTable;
import com.dorbevio.vendor.datasets.DigitalKitCreditStatusTable;
import com.dorbevio.vendor.datasets.DigitalKitDynamicLabelsTable;
import com.dorbevio.vendor.datasets.EntityTypeTable;
import com.dorbevio.vendor.datasets.ModelNumberWithBrandTable;
import com.dorbevio.vendor.datasets.ProductCategoryTable;
import com.dorbevio.vendor.datasets.ProductTypeTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.Manufacturer;
import com.dorbevio.vendor.model.ModelNumberWithBrand;
import com.dorbevio.vendor.model.ProductType;
import com.dorbevio.vendor.model.newapis.DataSyncTrackModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.model.newapis.SyncModelReponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * This class is used to handle all the Master Data related actions
 */
public class MasterDataAction extends BaseActions {

    /**
     * Log tag built from the fully qualified class name, so log lines carry the package as well as
     * the class.
     */
    private final String TAG = MasterDataAction.class.getName();

    /**
     * Method to perform sync master operations
     */
    public void performSyncMaster(final DorbevioActionListener actionListner) throws DorbevioException {
        // Storing the listener in the inherited field lets the callbacks and
        // handleSyncMasterDataResponse report to it later. A second call before the reply arrives
        // replaces it, so the first reply is reported to the newer listener.
        this.actionListener = actionListner;
        reloadApplicationContextDetails();
        final SyncModel syncMasterRequestModel = new SyncModel();
        // The last sync time stored for the current mobile number goes out in the request.
        // setSyncDateAndBillingToDB in handleSyncMasterDataResponse runs only after every storing
        // step succeeds, so a failed store leaves this stored value as it was.
        Long lastSyncDate = (new UserManagementAction()).getLastSyncDateFromDB(Application.getInstance().getMobileNumber());
        syncMasterRequestModel.setLastSyncTime(lastSyncDate);
        // Request type 6 marks this as a master-data sync. onSuccess acts only on this value, and
        // the parsed response is stamped with the same number so that it keeps matching.
        syncMasterRequestModel.setRequestType(6);
        // The request model is published before posting, so a reply that arrives through the
        // inherited onSuccess path can read its request type.
        DorbevioApplication.setModelToTakeAction(syncMasterRequestModel);
        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // This is a transport-level failure with no HTTP response. Without a listener the
                // failure only reaches the stack trace.
                e.printStackTrace();
                if (actionListener != null) {
                    actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(RestCall.Result result, String responseString, List<ErrorMessage> errorMessageDTOs, String errorDescription) {
                // For a FAILED or EXCEPTION result, the first server error description wins over
                // the generic text. For example, errors with descriptions "A" and "B" report "A",
                // while a null or empty error list falls back to errorDescription.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    final String erroMessage = errorMessageDTOs != null && errorMessageDTOs.size() > 0 ? errorMessageDTOs.get(0).getMessageDescription() : errorDescription;
                    if (actionListener != null) {
                        actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, erroMessage);
                    }
                } else {
                    try {
                        LOG.d(TAG, "" + responseString);
                        // If the response body has no message, setRequestType on the next line
                        // throws a NullPointerException. The catch below reports that as FAILED.
                        // Errors thrown while storing never reach this catch, because
                        // handleSyncMasterDataResponse handles them itself.
                        final SyncModelReponse syncMasterResponseModel = JSONAdaptor.fromJSON(responseString, SyncModelReponse.class);
                        final SyncModel syncMasterModelResponse = syncMasterResponseModel.getMessage();
                        // The number is restamped on the parsed model so that it carries 6
                        // whatever the JSON held, matching the check in onSuccess.
                        syncMasterModelResponse.setRequestType(6);
                        // The published model is replaced by the response, so later readers of the
                        // action model see the server's data rather than the request.
                        DorbevioApplication.setModelToTakeAction(syncMasterModelResponse);
                        handleSyncMasterDataResponse(syncMasterModelResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (actionListener != null) {
                            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
                        }
                    }
                }
            }
        });
        try {
            (new UserManagementAction()).addCommonRequestParameters(syncMasterRequestModel);
            // The activity handed to RestCall comes from the listener. An activity listener is
            // used as is, and a fragment listener supplies its host activity, which is null when
            // the fragment is detached. Any other listener leaves it null.
            FragmentActivity baseActivity = null;
            if (actionListener != null && (actionListener instanceof BaseFragmentActivity)) {
                baseActivity = (BaseFragmentActivity) actionListener;
            } else if (actionListener != null && (actionListener instanceof BaseAbstractFragment)) {
                baseActivity = ((BaseAbstractFragment) actionListener).getActivity();
            }
            // The body is the JSON form of the request model. The URL is the backend base URL with
            // the sync path appended, and "Loading items" and false are passed through to
            // RestCall.post.
            restCall.post(baseActivity, false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/sync/outletManager/", JSONAdaptor.toJSON(syncMasterRequestModel));
        } catch (IOException e) {
            // Errors raised while preparing or posting the request are reported as FAILED straight
            // away on the calling thread, before any network callback.
            e.printStackTrace();
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
        }
    }

    /**
     * Method to handle sync master response
     */
    public void handleSyncMasterDataResponse(SyncModel syncMasterResponse) {
        try {
            // Storing comes first. If it throws, the sync-date update and the SUCCESS report are
            // both skipped and only onError runs.
            storeMasterDataToDB(syncMasterResponse);
            (new UserManagementAction()).setSyncDateAndBillingToDB(syncMasterResponse);
            if (actionListener != null) {
                // SUCCESS carries the response model itself, so the listener can read the credit
                // counts without a database round trip.
                actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, syncMasterResponse);
            }
        } catch (Exception e) {
            // Any exception from the storing or the sync-date step goes to the inherited onError
            // with its localized message only.
            onError(e.getLocalizedMessage());
        }
    }

    /**
     * Inherited response path. It reads the published action model and acts only when its request
     * type is 6, so replies for any other type are logged and then ignored. For type 6 it parses
     * and stores the reply exactly as the RestCall callback does.
     */
    @Override
    public void onSuccess(String response) throws DorbevioException {
        final MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
        Log.d(TAG, "onSuccess : response : " + response);
        int requestType = messageModel.getRequestType();
        if (requestType == 6) {
            final SyncModelReponse syncModelReponse = JSONAdaptor.fromJSON(response, SyncModelReponse.class);
            final SyncModel syncMasterModelResponse = syncModelReponse.getMessage();
            // The stored request type is copied onto the new model, so the next onSuccess still
            // sees 6.
            syncMasterModelResponse.setRequestType(requestType);
            DorbevioApplication.setModelToTakeAction(syncMasterModelResponse);
            handleSyncMasterDataResponse(syncMasterModelResponse);
        }
    }

    /**
     * Each step throws DorbevioException and stops the ones after it. For example, a failure storing
     * credit status leaves model numbers, labels and the business profile unchanged.
     */
    private void storeMasterDataToDB(SyncModel masterDataModel) throws DorbevioException {
        // Credit status is stored first, and its table is reset before any other table is touched.
        storeDigitakKitCreditStatus(masterDataModel);
        storeProductModelNoWithBrandToDB(masterDataModel.getModelList());
        storeDynamicLabelsForIssueDK(masterDataModel);
        // The published action model is set to the stored data before the business profile step,
        // which receives the same model.
        DorbevioApplication.setModelToTakeAction(masterDataModel);
        //Download and store the business profile details
        (new UserManagementAction()).storeOrUpdateBusinessProfileDetails(masterDataModel);
    }

    /**
     * Keeps one labels row per user, holding the response's product labels serialized as a single
     * JSON string.
     */
    private void storeDynamicLabelsForIssueDK(SyncModel masterDataModel) throws DorbevioException {
        // The reset runs unconditionally, before the emptiness check below, including when the
        // response carries no labels.
        DigitalKitDynamicLabelsTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
        if (masterDataModel.getProductLabels() != null && masterDataModel.getProductLabels().size() > 0) {
            // The whole labels collection is stored as one Gson JSON text rather than one row per
            // label, and getProductLabelsForDk decodes it back into a map.
            String labelsMapString = JSONAdaptor.getGson().toJson(masterDataModel.getProductLabels());
            if (labelsMapString != null && labelsMapString.length() > 0) {
                ContentValues cv = new ContentValues();
                cv.put(DigitalKitDynamicLabelsTable.COLUMN_FK_USER_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
                cv.put(DigitalKitDynamicLabelsTable.COLUMN_PRODUCT_LABELS, labelsMapString);
                // The check on the user guid decides between update and insert, so a repeated sync
                // overwrites that user's row rather than adding another one.
                if (valueDetailsExistsInTable(DigitalKitDynamicLabelsTable.DIGITAL_KIT_DYNAMIC_LABELS_TABLE, DigitalKitDynamicLabelsTable.COLUMN_FK_USER_GUID, Application.getInstance().getUserProfileUserIdOrGuid())) {
                    DorbevioApplication.applicationDataBase.update(DigitalKitDynamicLabelsTable.DIGITAL_KIT_DYNAMIC_LABELS_TABLE, cv,
                            DigitalKitDynamicLabelsTable.COLUMN_FK_USER_GUID + " = ?", new String[]{Application.getInstance().getUserProfileUserIdOrGuid()});
                } else {
                    DorbevioApplication.applicationDataBase.insert(DigitalKitDynamicLabelsTable.DIGITAL_KIT_DYNAMIC_LABELS_TABLE, null, cv);
                }
            }
        }
    }


    /**
     * Reads the labels row for the given user and decodes its JSON text into a string-to-string
     * map. It returns null when there is no row or the stored text is empty, and any failure
     * becomes a DATABASE_RETREIVAL_ERR.
     */
    public Map<String, String> getProductLabelsForDk(String userId) throws DorbevioException {
        Map<String, String> labelsMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + DigitalKitDynamicLabelsTable.DIGITAL_KIT_DYNAMIC_LABELS_TABLE + " where " + DigitalKitDynamicLabelsTable.COLUMN_FK_USER_GUID + " = ?";
            // String.valueOf turns a null userId into the text "null", so a null argument looks up
            // a user with that literal value rather than throwing.
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                String labelsMapString = cursor.getString(cursor.getColumnIndex(DigitalKitDynamicLabelsTable.COLUMN_PRODUCT_LABELS));
                if (labelsMapString != null && labelsMapString.length() > 0) {
                    // The TypeToken subclass keeps the generic Map<String, String> type at
                    // runtime, so Gson builds a map of strings rather than an untyped structure.
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    labelsMap = JSONAdaptor.getGson().fromJson(labelsMapString, type);
                }
            }
        } catch (Exception e) {
            // The original exception is dropped and only the retrieval error code reaches the
            // caller. The finally block still closes the cursor and ends the transaction.
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelsMap;
    }

    /**
     * Method to store the digital kit credit status to DB
     */
    public void storeDigitakKitCreditStatus(SyncModel masterDataModel) throws DorbevioException {
        // The table is reset before each store. Only fields that are present are written: numbers
        // must be non-null and text must be non-empty. For example, a response with kitsIssued 5
        // and everything else null or empty writes a row holding only the kit-issued column.
        DigitalKitCreditStatusTable.reset(DorbevioApplication.applicationDataBase.getDatabase());
        ContentValues cv = new ContentValues();
        if (masterDataModel.getKitsIssued() != null) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_KIT_ISSUED, masterDataModel.getKitsIssued());
        }
        if (masterDataModel.getKitsAccessed() != null) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_KIT_DOWNLOADED, masterDataModel.getKitsAccessed());
        }
        if (masterDataModel.getUniqueConsumers() != null) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_TOTAL_UNIQUE_CONSUMERS, masterDataModel.getUniqueConsumers());
        }
        if (masterDataModel.getNoOfOpenServiceRequest() != null) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_OPEN_SERVICE_REQUESTS_COUNT, masterDataModel.getNoOfOpenServiceRequest());
        }
        if (masterDataModel.getMyReferralCode() != null && masterDataModel.getMyReferralCode().length() > 0) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_MY_REFERRAL_CODE, masterDataModel.getMyReferralCode());
        }
        if (masterDataModel.getPromotionalMessage() != null && masterDataModel.getPromotionalMessage().length() > 0) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_PROMOTIONAL_MESSAGE, masterDataModel.getPromotionalMessage());
        }
        if (masterDataModel.getCurrencyCode() != null && masterDataModel.getCurrencyCode().length() > 0) {
            cv.put(DigitalKitCreditStatusTable.COLUMN_CURRENCY_CODE, masterDataModel.getCurrencyCode());
        }
        // When every field is missing, no row is inserted, and getDKCreditDetailsFromDB then
        // returns null.
        if (cv.size() > 0) {
            DorbevioApplication.applicationDataBase.insert(DigitalKitCreditStatusTable.DIGITAL_KIT_CREDIT_STATUS_TABLE, null, cv);
        }
    }

    /**
     * Builds one SyncModel from the credit status table, or returns null when the table has no
     * rows. Every row overwrites the same model fields, so with several rows the last one read
     * wins.
     */
    public SyncModel getDKCreditDetailsFromDB() throws DorbevioException {
        SyncModel syncModel = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + DigitalKitCreditStatusTable.DIGITAL_KIT_CREDIT_STATUS_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                syncModel = new SyncModel();
                do {
                    syncModel.setUniqueConsumers(cursor.getInt(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_TOTAL_UNIQUE_CONSUMERS)));
                    syncModel.setKitsIssued(cursor.getInt(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_KIT_ISSUED)));
                    syncModel.setKitsAccessed(cursor.getInt(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_KIT_DOWNLOADED)));
                    syncModel.setMyReferralCode(cursor.getString(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_MY_REFERRAL_CODE)));
                    syncModel.setPromotionalMessage(cursor.getString(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_PROMOTIONAL_MESSAGE)));
                    syncModel.setCurrencyCode(cursor.getString(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_CURRENCY_CODE)));
                    syncModel.setNoOfOpenServiceRequest(cursor.getInt(cursor.getColumnIndex(DigitalKitCreditStatusTable.COLUMN_OPEN_SERVICE_REQUESTS_COUNT)));
                    // Each row read also pushes its currency code into the Application singleton,
                    // so reading credit details changes the currency the app uses.
                    Application.getInstance().setCurrencyCode(syncModel.getCurrencyCode());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return syncModel;
    }

    /**
     * For each product type, the type row is inserted first and then its categories, each tagged
     * with that type's id. A null or empty list stores nothing.
     */
    private void storeProductTypeDetailsToDB(List<ProductType> productTypeDTOs) throws DorbevioException {
        if (productTypeDTOs != null && productTypeDTOs.size() > 0) {
            for (ProductType productTypeDTO : productTypeDTOs) {
                ContentValues cv = new ContentValues();
                cv.put(ProductTypeTable.COLUMN_PRODUCT_TYPE_ID, productTypeDTO.getProductTypeId());
                cv.put(ProductTypeTable.COLUMN_PRODUCT_NAME, productTypeDTO.getProductType());
                DorbevioApplication.applicationDataBase.insert(ProductTypeTable.PRODUCT_TYPE_TABLE, null, cv);
                // The parent id is passed along so each category row can be linked back to its
                // product type.
                storeProductCategoryDetailsToDB(productTypeDTO.getProductTypeId(), productTypeDTO.getProductCatagoryDTOs());
            }
        }
    }

    /**
     * Inserts one category row per DTO, each carrying the given product type id as its foreign
     * key. There is no existence check, so calling it twice for the same list adds the rows twice.
     */
    private void storeProductCategoryDetailsToDB(Long productTypeId, List<ProductType.ProductCategoryDTO> dtos) throws DorbevioException {
        if (dtos != null && dtos.size() > 0) {
            for (ProductType.ProductCategoryDTO productCatagoryDTO : dtos) {
                ContentValues cv = new ContentValues();
                cv.put(ProductCategoryTable.COLUMN_CATEGORY_TYPE_ID, productCatagoryDTO.getProductCategoryId());
                cv.put(ProductCategoryTable.COLUMN_CATEGORY_NAME, productCatagoryDTO.getProductCategory());
                cv.put(ProductCategoryTable.COLUMN_FK_PRODUCT_TYPE_ID, productTypeId);
                DorbevioApplication.applicationDataBase.insert(ProductCategoryTable.PRODUCT_CATEGORY_TABLE, null, cv);
            }
        }
    }

    /**
     * For each manufacturer, a brand row is inserted and then its category mapping rows. A null or
     * empty list stores nothing.
     */
    private void storeBrandManufacturerDetailsToDB(List<Manufacturer> manufacturers) throws DorbevioException {
        if (manufacturers != null && manufacturers.size() > 0) {
            for (Manufacturer manufacturerDTO : manufacturers) {
                ContentValues cv = new ContentValues();
                cv.put(BrandTable.COLUMN_BRAND_ID, manufacturerDTO.getManufacturerId());
                cv.put(BrandTable.COLUMN_BRAND_NAME, manufacturerDTO.getManufacturerName());
                DorbevioApplication.applicationDataBase.insert(BrandTable.BRAND_TABLE, null, cv);
                storeBrandProductCategoryMappingToDB(manufacturerDTO);

            }
        }
    }

    /**
     * Adds one brand-to-category mapping row per category id listed on the manufacturer. An id
     * listed twice produces two identical rows, and a null or empty list adds none.
     */
    private void storeBrandProductCategoryMappingToDB(Manufacturer manufacturerDTO) throws DorbevioException {
        List<Long> productCategoryTypeIds = manufacturerDTO.getProdCatId();
        if (productCategoryTypeIds != null && productCategoryTypeIds.size() > 0) {
            for (Long productCategoryTypeId : productCategoryTypeIds) {
                ContentValues cv = new ContentValues();
                cv.put(BrandProductCategoryMappingTable.COLUMN_FK_BRAND_ID, manufacturerDTO.getManufacturerId());
                cv.put(BrandProductCategoryMappingTable.COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID, productCategoryTypeId);
                DorbevioApplication.applicationDataBase.insert(BrandProductCategoryMappingTable.BRAND_PRODUCT_MAPPING_TABLE, null, cv);
            }
        }
    }

    /**
     * Method to get product types from DB
     */
    public HashMap<Long, String> getProductTypesFromDB() throws DorbevioException {
        // Returns a map from product type id to name, or null when the table is empty rather than
        // an empty map. If two rows share an id, the later row replaces the earlier one in the
        // map.
        HashMap<Long, String> labelValuePairMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + ProductTypeTable.PRODUCT_TYPE_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                labelValuePairMap = new HashMap<Long, String>();
                do {
                    labelValuePairMap.put(cursor.getLong(cursor.getColumnIndex(ProductTypeTable.COLUMN_PRODUCT_TYPE_ID)), cursor.getString(cursor.getColumnIndex(ProductTypeTable.COLUMN_PRODUCT_NAME)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelValuePairMap;
    }

    /**
     * Looks up a single product type name by id. The id is compared against a quoted literal, so
     * the match relies on SQLite's type affinity for that column. It returns the first matching
     * row's name, or null when nothing matches.
     */
    public String getProductTypeNameFromDB(long productTypeId) throws DorbevioException {
        String productTypeName = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + ProductTypeTable.PRODUCT_TYPE_TABLE + " where " + ProductTypeTable.COLUMN_PRODUCT_TYPE_ID + " = '" + productTypeId + "'";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                productTypeName = cursor.getString(cursor.getColumnIndex(ProductTypeTable.COLUMN_PRODUCT_NAME));
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return productTypeName;
    }

    /**
     * Returns a map from category id to name covering every product type, or null when the table
     * is empty. Category ids shared across types collapse into one entry.
     */
    public HashMap<Long, String> getProductCategoryTypesFromDB() throws DorbevioException {
        HashMap<Long, String> labelValuePairMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + ProductCategoryTable.PRODUCT_CATEGORY_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                labelValuePairMap = new HashMap<Long, String>();
                do {
                    labelValuePairMap.put(cursor.getLong(cursor.getColumnIndex(ProductCategoryTable.COLUMN_CATEGORY_TYPE_ID)), cursor.getString(cursor.getColumnIndex(ProductCategoryTable.COLUMN_CATEGORY_NAME)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelValuePairMap;
    }

    /**
     * Returns a map from category id to name for one product type, or null when that type has no
     * categories.
     */
    public HashMap<Long, String> getProductCategoryTypesFromDB(long productTypeId) throws DorbevioException {
        HashMap<Long, String> labelValuePairMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + ProductCategoryTable.PRODUCT_CATEGORY_TABLE + " where " + ProductCategoryTable.COLUMN_FK_PRODUCT_TYPE_ID + " = '" + productTypeId + "'";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                labelValuePairMap = new HashMap<Long, String>();
                do {
                    labelValuePairMap.put(cursor.getLong(cursor.getColumnIndex(ProductCategoryTable.COLUMN_CATEGORY_TYPE_ID)), cursor.getString(cursor.getColumnIndex(ProductCategoryTable.COLUMN_CATEGORY_NAME)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelValuePairMap;
    }

    /**
     * Both ids must match. The same category id under a different product type returns null.
     */
    public String getProductCategoryNameFromDB(long productTypeId, long productCategoryTypeId) throws DorbevioException {
        String productCategoryName = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + ProductCategoryTable.PRODUCT_CATEGORY_TABLE + " where " + ProductCategoryTable.COLUMN_CATEGORY_TYPE_ID + " = '" + productCategoryTypeId + "' and "
                    + ProductCategoryTable.COLUMN_FK_PRODUCT_TYPE_ID + " = '" + productTypeId + "'";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                productCategoryName = cursor.getString(cursor.getColumnIndex(ProductCategoryTable.COLUMN_CATEGORY_NAME));
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return productCategoryName;
    }

    /**
     * Method to get all brands from DB
     */
    public HashMap<Long, String> getBrandsFromDB() throws DorbevioException {
        // Returns a map from brand id to name for every stored brand, or null when the table is
        // empty.
        HashMap<Long, String> labelValuePairMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + BrandTable.BRAND_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                labelValuePairMap = new HashMap<Long, String>();
                do {
                    labelValuePairMap.put(cursor.getLong(cursor.getColumnIndex(BrandTable.COLUMN_BRAND_ID)), cursor.getString(cursor.getColumnIndex(BrandTable.COLUMN_BRAND_NAME)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelValuePairMap;
    }

    /**
     * Returns the brands mapped to one product category as a map from id to name, or null when
     * none are mapped.
     */
    public HashMap<Long, String> getBrandsFromDB(long productCategoryTypeId) throws DorbevioException {
        HashMap<Long, String> labelValuePairMap = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            // The join pairs each brand with its mapping rows and keeps those for the requested
            // category. Duplicate mapping rows repeat a brand, but the map keeps it once.
            String query = "select * from " + BrandTable.BRAND_TABLE + " seller join " + BrandProductCategoryMappingTable.BRAND_PRODUCT_MAPPING_TABLE + " bpcmt on seller." + BrandTable.COLUMN_BRAND_ID + " = bpcmt." + BrandProductCategoryMappingTable.COLUMN_FK_BRAND_ID
                    + " where bpcmt." + BrandProductCategoryMappingTable.COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID + " = '" + productCategoryTypeId + "'";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                labelValuePairMap = new HashMap<Long, String>();
                do {
                    labelValuePairMap.put(cursor.getLong(cursor.getColumnIndex(BrandTable.COLUMN_BRAND_ID)), cursor.getString(cursor.getColumnIndex(BrandTable.COLUMN_BRAND_NAME)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return labelValuePairMap;
    }

    /**
     * Returns only the first brand name that the join yields for the category, or null when none
     * is mapped. Which brand comes first when several are mapped is not fixed by the query.
     */
    public String getBrandNameFromDB(long productCategoryTypeId) throws DorbevioException {
        String brandName = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + BrandTable.BRAND_TABLE + " seller join " + BrandProductCategoryMappingTable.BRAND_PRODUCT_MAPPING_TABLE + " bpcmt on seller." + BrandTable.COLUMN_BRAND_ID + " = bpcmt." + BrandProductCategoryMappingTable.COLUMN_FK_BRAND_ID
                    + " where bpcmt." + BrandProductCategoryMappingTable.COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID + " = '" + productCategoryTypeId + "'";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                brandName = cursor.getString(cursor.getColumnIndex(BrandTable.COLUMN_BRAND_NAME));
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return brandName;
    }

    /**
     * Case-sensitive LIKE is not assumed here: the text is matched as a substring of either the
     * product guid or the model/brand name. For example, "AB" matches a name "XAB1". The method
     * never returns null; no match or any error gives an empty list.
     */
    public List<ModelNumberWithBrand> getProductModelNumbersFromDB(String guid) {
        List<ModelNumberWithBrand> productModelNum = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE;
            query = query + " WHERE " + ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID + " LIKE ? OR ";
            query = query + ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME + " LIKE ?";
            // The search text is wrapped in % on both sides and bound twice. Any % or _ inside the
            // text acts as a LIKE wildcard, and a null guid becomes the text "null".
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{"%" + guid + "%", "%" + guid + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ModelNumberWithBrand model = new ModelNumberWithBrand();
                    String product_guid = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID));
                    String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                    model.setProduct_guid(product_guid);
                    model.setModelNumber_brandName(brand_model_number);
                    productModelNum.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return productModelNum;
    }

    /**
     * Getting Brand details with model number for selected model number
     */
    public ModelNumberWithBrand getSelectedProductModelNumberFromDB(String modelNumberBrandName) {
        // Exact match on the model/brand name, returning the first matching row, or null when none
        // matches or the read fails. Errors are printed rather than thrown.
        ModelNumberWithBrand model = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE + " where " + ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{modelNumberBrandName});
            if (cursor != null && cursor.moveToFirst()) {
                model = new ModelNumberWithBrand();
                String product_guid = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID));
                String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                model.setProduct_guid(product_guid);
                model.setModelNumber_brandName(brand_model_number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return model;
    }

    /**
     * Returns every stored model-number row. An empty table or a failed read gives an empty list
     * rather than null.
     */
    public List<ModelNumberWithBrand> getProductModelNumbersFromDB() {
        List<ModelNumberWithBrand> productModelNum = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ModelNumberWithBrand model = new ModelNumberWithBrand();
                    String product_guid = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID));
                    String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                    model.setProduct_guid(product_guid);
                    model.setModelNumber_brandName(brand_model_number);
                    productModelNum.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return productModelNum;
    }

    /**
     * Returns only the model/brand name column of every row, in cursor order, as plain strings. An
     * empty table or a failed read gives an empty list.
     */
    public List<String> getOnlyProductModelNumbersFromDB() {
        List<String> productModelNum = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                    productModelNum.add(brand_model_number);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return productModelNum;
    }

    /**
     * Exact match on the product guid, returning the first row or null. Read errors are printed
     * and also yield null.
     */
    public ModelNumberWithBrand getProductModelNumbersFromDBByGuid(String guid) {
        ModelNumberWithBrand model = null;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE;
            query = query + " WHERE " + ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{String.valueOf(guid)});
            if (cursor != null && cursor.moveToFirst()) {
                model = new ModelNumberWithBrand();
                String product_guid = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID));
                String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                model.setProduct_guid(product_guid);
                model.setModelNumber_brandName(brand_model_number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return model;
    }

    /**
     * Substring match on the model/brand name only, unlike the one-argument
     * getProductModelNumbersFromDB, which also searches the guid. It returns an empty list when
     * nothing matches or the read fails.
     */
    public List<ModelNumberWithBrand> getProductModelNumbersListFromDB(String productModelNumber) {
        List<ModelNumberWithBrand> modelLists = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "SELECT * FROM " + ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE;
            query = query + " WHERE " + ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME + " LIKE ? ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{"%" + productModelNumber + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ModelNumberWithBrand model = new ModelNumberWithBrand();
                    String product_guid = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID));
                    String brand_model_number = cursor.getString(cursor.getColumnIndex(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME));
                    model.setProduct_guid(product_guid);
                    model.setModelNumber_brandName(brand_model_number);
                    modelLists.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return modelLists;
    }

    /**
     * Each map entry is a product guid and its model/brand name. This table is not reset on sync,
     * so entries accumulate across syncs, and a pair that is already stored is skipped rather than
     * inserted again.
     */
    private void storeProductModelNoWithBrandToDB(Map<String, String> maps) throws DorbevioException {
        if (maps != null && maps.size() > 0) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                String productGuid = entry.getKey();
                String modelNumberBrandName = entry.getValue();
                if (!ModelNumberWithBrandTable.isModelNoAndBrandExists(productGuid, modelNumberBrandName)) {
                    ContentValues cv = new ContentValues();
                    cv.put(ModelNumberWithBrandTable.COLUMN_PRODUCT_GUID, productGuid);
                    cv.put(ModelNumberWithBrandTable.COLUMN_MODEL_NUMBER_BRAND_NAME, modelNumberBrandName);
                    DorbevioApplication.applicationDataBase.insert(ModelNumberWithBrandTable.MODEL_NUMBER_WITH_BRAND_TABLE, null, cv);
                }
            }
        }
    }

    /**
     * Upserts the sync record for the current user and the model's sync type, so each user keeps
     * at most one row per sync type. A null model does nothing.
     */
    public void storeOrUpdateDataSyncTrack(DataSyncTrackModel dataSyncModel) throws DorbevioException {
        if (dataSyncModel != null) {
            String userGuid = Application.getInstance().getUserProfileUserIdOrGuid();
            ContentValues cv = new ContentValues();
            cv.put(DataSyncTrackTable.COLUMN_FK_USER_ID_OR_GUID, userGuid);
            cv.put(DataSyncTrackTable.COLUMN_LAST_SYNC_DATE, dataSyncModel.getLastSyncTime());
            cv.put(DataSyncTrackTable.COLUMN_SYNC_STATUS, dataSyncModel.getSyncStatus());
            cv.put(DataSyncTrackTable.COLUMN_SYNC_TYPE, dataSyncModel.getSyncType());
            // The existence check and the update's where clause use the same user-and-type pair,
            // so an update only touches the row that the check found.
            if (valueDetailsExistsInTable(DataSyncTrackTable.DATA_SYNC_TRACK_TABLE, DataSyncTrackTable.COLUMN_FK_USER_ID_OR_GUID, userGuid, DataSyncTrackTable.COLUMN_SYNC_TYPE, dataSyncModel.getSyncType())) {
                DorbevioApplication.applicationDataBase.update(DataSyncTrackTable.DATA_SYNC_TRACK_TABLE, cv, DataSyncTrackTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + DataSyncTrackTable.COLUMN_SYNC_TYPE + " = ?", new String[]{userGuid, String.valueOf(dataSyncModel.getSyncType())});
            } else {
                DorbevioApplication.applicationDataBase.insert(DataSyncTrackTable.DATA_SYNC_TRACK_TABLE, null, cv);
            }
        }
    }

    /**
     * Reads the sync record for the current user and the given sync type, or returns null when
     * there is none. Any failure becomes a DATABASE_RETREIVAL_ERR.
     */
    public DataSyncTrackModel getDataSyncTrackFromType(Integer syncType) throws DorbevioException {
        DataSyncTrackModel dataSyncTrackModel = null;
        Cursor cursor = null;
        try {
            String userGuid = Application.getInstance().getUserProfileUserIdOrGuid();
            DorbevioApplication.applicationDataBase.beginTransaction();
            // The guid is quoted and the type is appended as a number. A null syncType produces "=
            // null", which no row matches in SQL, so the method returns null.
            String query = "select * from " + DataSyncTrackTable.DATA_SYNC_TRACK_TABLE + " where " + DataSyncTrackTable.COLUMN_FK_USER_ID_OR_GUID + " ='" + userGuid + "' and " + DataSyncTrackTable.COLUMN_SYNC_TYPE + " = " + syncType;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                dataSyncTrackModel = new DataSyncTrackModel();
                dataSyncTrackModel.setLastSyncTime(cursor.getLong(cursor.getColumnIndex(DataSyncTrackTable.COLUMN_LAST_SYNC_DATE)));
                dataSyncTrackModel.setSyncStatus(cursor.getInt(cursor.getColumnIndex(DataSyncTrackTable.COLUMN_SYNC_STATUS)));
                dataSyncTrackModel.setSyncType(cursor.getInt(cursor.getColumnIndex(DataSyncTrackTable.COLUMN_SYNC_TYPE)));
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return dataSyncTrackModel;
    }

    /**
     * Upserts paging progress for the current user and the request's entity type, keeping one row
     * per user and entity type. A null request does nothing.
     */
    public void storeOrUpdateEntitySyncType(EntitySearchRequest entitySearchRequest) throws DorbevioException {
        if (entitySearchRequest != null) {
            String userGuid = Application.getInstance().getUserProfileUserIdOrGuid();
            ContentValues cv = new ContentValues();
            cv.put(EntityTypeTable.COLUMN_FK_USER_ID_OR_GUID, userGuid);
            cv.put(EntityTypeTable.COLUMN_ENTITY_SYNC_TYPE, entitySearchRequest.getEntityType());
            // The page number goes into the pages-count column and the page size into the items
            // column, and getEntityForSyncType reads them back the same way round.
            cv.put(EntityTypeTable.COLUMN_DOWNLOADED_PAGES_COUNT, entitySearchRequest.getPageNumber());
            cv.put(EntityTypeTable.COLUMN_DOWNLOADED_ITEMS, entitySearchRequest.getPageSize());
            if (valueDetailsExistsInTable(EntityTypeTable.ENTITY_TYPE_TABLE, EntityTypeTable.COLUMN_FK_USER_ID_OR_GUID, userGuid, EntityTypeTable.COLUMN_ENTITY_SYNC_TYPE, entitySearchRequest.getEntityType())) {
                DorbevioApplication.applicationDataBase.update(EntityTypeTable.ENTITY_TYPE_TABLE, cv, EntityTypeTable.COLUMN_FK_USER_ID_OR_GUID + " = ? and " + EntityTypeTable.COLUMN_ENTITY_SYNC_TYPE + " = ?", new String[]{userGuid, String.valueOf(entitySearchRequest.getEntityType())});
            } else {
                DorbevioApplication.applicationDataBase.insert(EntityTypeTable.ENTITY_TYPE_TABLE, null, cv);
            }
        }
    }

    /**
     * Rebuilds an EntitySearchRequest from the stored paging row for the current user and sync
     * type, or returns null when none is stored. Only the entity type, page number and page size
     * are filled in.
     */
    public EntitySearchRequest getEntityForSyncType(Integer syncType) throws DorbevioException {
        EntitySearchRequest entitySearchRequest = null;
        Cursor cursor = null;
        try {
            String userGuid = Application.getInstance().getUserProfileUserIdOrGuid();
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from " + EntityTypeTable.ENTITY_TYPE_TABLE + " where " + EntityTypeTable.COLUMN_FK_USER_ID_OR_GUID + " ='" + userGuid + "' and " + EntityTypeTable.COLUMN_ENTITY_SYNC_TYPE + " = " + syncType;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                entitySearchRequest = new EntitySearchRequest();
                entitySearchRequest.setEntityType(cursor.getInt(cursor.getColumnIndex(EntityTypeTable.COLUMN_ENTITY_SYNC_TYPE)));
                entitySearchRequest.setPageNumber(cursor.getInt(cursor.getColumnIndex(EntityTypeTable.COLUMN_DOWNLOADED_PAGES_COUNT)));
                entitySearchRequest.setPageSize(cursor.getInt(cursor.getColumnIndex(EntityTypeTable.COLUMN_DOWNLOADED_ITEMS)));
            }
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return entitySearchRequest;
    }

    /**
     * Returns true when at least one row matches both conditions: the string column equals the
     * bound value and the int column equals the given number. It is used as the update-or-insert
     * test by the upsert methods.
     */
    public boolean valueDetailsExistsInTable(String tableName, String columnName, String columnValue, String extraColumn, int extraColumnValue) throws DorbevioException {
        boolean result = false;
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            // The string value is bound as a parameter while the int is appended directly to the
            // SQL. The table and column names come from the caller and are placed into the query
            // as written.
            String query = "select * from " + tableName + " where " + columnName + " = ? AND " + extraColumn + " = " + extraColumnValue;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{String.valueOf(columnValue)});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return result;
    }
}
