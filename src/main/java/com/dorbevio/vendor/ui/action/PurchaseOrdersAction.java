/*
 * Keeps purchase orders and their tracking history in the app's local database and reads them back
 * as PurchaseLogModel and PurchaseTrackingModel objects. On the write path,
 * storeAllPurchaseOrdersOnSync hands each synced order to storeOrUpdatePurchaseOrder. That method
 * first upserts every tracking entry through storePurchaseOrderTracking, then upserts the order
 * row; both use the exists-check methods to choose between update and insert. On the read path,
 * getAllPurchaseOrders and getPurchaseOrder rebuild order models from rows and attach the tracking
 * list from getAllPurchaseOrderTracking. Every read wraps its query in its own begin/end
 * transaction pair on the shared DorbevioApplication.applicationDataBase, and every failure
 * surfaces as a DorbevioException.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.PurchaseOrdersTable;
import com.dorbevio.vendor.datasets.PurchaseTrackingStatusTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.PurchaseLogModel;
import com.dorbevio.vendor.model.PurchaseTrackingModel;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrdersAction {

    private final String TAG = PurchaseOrdersAction.class.getName();
    /**
     * Looked up once in the constructor from the application context, so that context must already
     * be available when this class is built.
     */
    protected Resources resources;
    /**
     * Listener supplied by the caller. It is kept for the object's lifetime but is not called by
     * any method here.
     */
    private DorbevioActionListener actionListener;

    public PurchaseOrdersAction(DorbevioActionListener actionListener) {
        this.actionListener = actionListener;
        resources = DorbevioApplication.getContext().getResources();
    }

    /**
     * A null or empty list is a no-op. The loop stops at the first order that throws, and orders
     * after it in the list are not processed.
     */
    public void storeAllPurchaseOrdersOnSync(List<PurchaseLogModel> purchaseLogModels) throws DorbevioException {
        if (purchaseLogModels != null && purchaseLogModels.size() > 0) {
            for (PurchaseLogModel purchaseLogModel : purchaseLogModels) {
                storeOrUpdatePurchaseOrder(purchaseLogModel);
            }
        }
    }

    /**
     * Builds one column set from the model and writes it under the order guid. String fields are
     * written only when non-null and non-empty, and boxed numeric fields only when non-null. On
     * the update path, a missing field therefore leaves that column's stored value as it was
     * instead of clearing it.
     */
    public void storeOrUpdatePurchaseOrder(PurchaseLogModel purchaseLogModel) throws DorbevioException {
        ContentValues values = new ContentValues();

        // The owning user comes from the model when present. Otherwise it falls back to the
        // logged-in profile's id, which is also the id the exists-check and the count query filter
        // on.
        if(purchaseLogModel.getUserId() != null && purchaseLogModel.getUserId().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_FK_USER_GUID, purchaseLogModel.getUserId());
        } else {
            values.put(PurchaseOrdersTable.COLUMN_FK_USER_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
        }

        if (purchaseLogModel.getGuid() != null && purchaseLogModel.getGuid().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_ORDER_GUID, purchaseLogModel.getGuid());
        }

        if (purchaseLogModel.getPlanName() != null && purchaseLogModel.getPlanName().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_ORDER_NAME, purchaseLogModel.getPlanName());
        }

        if (purchaseLogModel.getConsumerName() != null && purchaseLogModel.getConsumerName().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_CONSUMER_NAME, purchaseLogModel.getConsumerName());
        }

        if (purchaseLogModel.getConsumerMobile() != null && purchaseLogModel.getConsumerMobile().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_MOBILE_NO, purchaseLogModel.getConsumerMobile());
        }

        if (purchaseLogModel.getTxnReferenceNumber() != null && purchaseLogModel.getTxnReferenceNumber().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_ORDER_ID, purchaseLogModel.getTxnReferenceNumber());
        }

        if (purchaseLogModel.getPurchaseType() != null && purchaseLogModel.getPurchaseType().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_PURCHASE_TYPE, purchaseLogModel.getPurchaseType());
        }

        // Amount, date, year, month and the accessories flag are boxed values, so only null is
        // checked. A zero amount is still written.
        if (purchaseLogModel.getAmount() != null ) {
            values.put(PurchaseOrdersTable.COLUMN_PURCHASE_AMOUNT, purchaseLogModel.getAmount());
        }

        if (purchaseLogModel.getPurchaseDate() != null ) {
            values.put(PurchaseOrdersTable.COLUMN_PURCHASE_DATE, purchaseLogModel.getPurchaseDate());
        }

        if (purchaseLogModel.getYear() != null ) {
            values.put(PurchaseOrdersTable.COLUMN_PURCHASE_YEAR, purchaseLogModel.getYear());
        }

        if (purchaseLogModel.getMonth() != null ) {
            values.put(PurchaseOrdersTable.COLUMN_PURCHASE_MONTH, purchaseLogModel.getMonth());
        }

        if (purchaseLogModel.getIsAccessories() != null ) {
            values.put(PurchaseOrdersTable.COLUMN_IS_ACCESSORIES, purchaseLogModel.getIsAccessories());
        }

        if (purchaseLogModel.getPartnerGuid() != null && purchaseLogModel.getPartnerGuid().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_PARTNER_GUID, purchaseLogModel.getPartnerGuid());
        }

        if (purchaseLogModel.getPartnerName() != null && purchaseLogModel.getPartnerName().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_PARTNER_NAME, purchaseLogModel.getPartnerName());
        }

        if (purchaseLogModel.getPartnerLogoUrl() != null && purchaseLogModel.getPartnerLogoUrl().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_PARTNER_LOGO_URL, purchaseLogModel.getPartnerLogoUrl());
        }

        if (purchaseLogModel.getUserName() != null && purchaseLogModel.getUserName().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_USER_NAME, purchaseLogModel.getUserName());
        }

        if (purchaseLogModel.getCurrentStatus() != null && purchaseLogModel.getCurrentStatus().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_ORDER_CURRENT_STATUS, purchaseLogModel.getCurrentStatus());
        }

        if (purchaseLogModel.getDigitalKitId() != null && purchaseLogModel.getDigitalKitId().length() > 0) {
            values.put(PurchaseOrdersTable.COLUMN_ORDER_DK_ID, purchaseLogModel.getDigitalKitId());
        }

        /*All order tracking from order details*/
        if (purchaseLogModel.getPurchaseTrackingModels() != null && purchaseLogModel.getPurchaseTrackingModels().size() > 0) {
            for (PurchaseTrackingModel purchaseTrackingModel : purchaseLogModel.getPurchaseTrackingModels()) {
                // Null entries inside the tracking list are skipped rather than treated as an
                // error.
                if (purchaseTrackingModel != null) {
                    storePurchaseOrderTracking(purchaseLogModel, purchaseTrackingModel);
                }
            }
        }

        // The order guid is the upsert key. Without it the row cannot be matched later, so the
        // method refuses to write and throws.
        if (purchaseLogModel.getGuid() != null && purchaseLogModel.getGuid().length() > 0) {
            // Exists-check and write are separate database calls, not one atomic step.
            if (checkIfPurchaseOrderExists(purchaseLogModel.getGuid())) {
                // The update matches on the order guid alone and overwrites only the columns
                // present in values.
                DorbevioApplication.applicationDataBase.update(PurchaseOrdersTable.PURCHASE_ORDERS_TABLE, values,
                        PurchaseOrdersTable.COLUMN_ORDER_GUID + " = ? ",
                        new String[]{purchaseLogModel.getGuid()});
            } else {
                DorbevioApplication.applicationDataBase.insert(PurchaseOrdersTable.PURCHASE_ORDERS_TABLE, null, values);
            }
        } else {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    /**
     * Writes one tracking entry as its own row, copying the parent order's guid, name and
     * transaction reference into it. The row is keyed by the tracking entry's own guid, stored in
     * the response id column.
     */
    public void storePurchaseOrderTracking(PurchaseLogModel purchaseLogModel, PurchaseTrackingModel purchaseTrackingModel) throws DorbevioException {
        ContentValues values = new ContentValues();

        if (purchaseLogModel.getGuid() != null && purchaseLogModel.getGuid().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_FK_ORDER_GUID, purchaseLogModel.getGuid());
        }

        if (purchaseLogModel.getPlanName() != null && purchaseLogModel.getPlanName().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_ORDER_NAME, purchaseLogModel.getPlanName());
        }

        if (purchaseLogModel.getTxnReferenceNumber() != null && purchaseLogModel.getTxnReferenceNumber().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_ORDER_ID, purchaseLogModel.getTxnReferenceNumber());
        }

        if (purchaseTrackingModel.getGuid() != null && purchaseTrackingModel.getGuid().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_RESPONSE_ID, purchaseTrackingModel.getGuid());
        }

        if (purchaseTrackingModel.getResponseStatus() != null && purchaseTrackingModel.getResponseStatus().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_RESPONSE_STATUS, purchaseTrackingModel.getResponseStatus());
        }

        if (purchaseTrackingModel.getCreatedTime() != null ) {
            values.put(PurchaseTrackingStatusTable.COLUMN_RESPONSE_CREATED_TIME, purchaseTrackingModel.getCreatedTime());
        }

        if (purchaseTrackingModel.getResponseMessage() != null && purchaseTrackingModel.getResponseMessage().length() > 0) {
            values.put(PurchaseTrackingStatusTable.COLUMN_RESPONSE_MESSAGE, purchaseTrackingModel.getResponseMessage());
        }

        // Both guids are required: the order guid links the row to its order, and the tracking
        // guid is the upsert key. If either is missing, nothing is written and the update error is
        // thrown.
        if (purchaseLogModel.getGuid() != null && purchaseLogModel.getGuid().length() > 0 && purchaseTrackingModel.getGuid() != null && purchaseTrackingModel.getGuid().length() > 0) {
            // The lookup is by response id only, across all orders, so a tracking guid already
            // stored under another order updates that row and re-points it to this order.
            if (checkIfPurchaseOrderResponseExists(purchaseTrackingModel.getGuid())) {
                DorbevioApplication.applicationDataBase.update(PurchaseTrackingStatusTable.PURCHASE_ORDERS_TRACKING_TABLE, values,
                        PurchaseTrackingStatusTable.COLUMN_RESPONSE_ID + " = ? ",
                        new String[]{purchaseTrackingModel.getGuid()});
            } else {
                DorbevioApplication.applicationDataBase.insert(PurchaseTrackingStatusTable.PURCHASE_ORDERS_TRACKING_TABLE, null, values);
            }
        } else {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    /**
     * Returns one page of stored orders, newest purchase date first, each with its tracking list
     * attached. The query has no where clause, so it reads every stored order row. An empty page
     * comes back as an empty list, never null.
     */
    public List<PurchaseLogModel> getAllPurchaseOrders(int limit, int offset) throws DorbevioException {
        List<PurchaseLogModel> purchaseLogModels = new ArrayList<PurchaseLogModel>();
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            // SQLite's "LIMIT offset, count" form puts the skip count first. For limit 10 and
            // offset 20 the query becomes "LIMIT 20, 10", skipping the 20 newest rows and
            // returning up to the next 10. The values are concatenated into the SQL rather than
            // bound.
            String query = "select * from "
                    + PurchaseOrdersTable.PURCHASE_ORDERS_TABLE
                    + " ORDER BY "
                    + PurchaseOrdersTable.COLUMN_PURCHASE_DATE
                    + " DESC "
                    + " LIMIT "
                    + offset
                    + ", "
                    + limit;

            // A null cursor or an empty result leaves the list empty instead of failing.
            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    PurchaseLogModel purchaseLogModel = new PurchaseLogModel();

                    purchaseLogModel.setUserId(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_FK_USER_GUID)));
                    purchaseLogModel.setUserName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_USER_NAME)));
                    // The plan guid and the order guid are both filled from the same order guid
                    // column.
                    purchaseLogModel.setPlanGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_GUID)));
                    purchaseLogModel.setGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_GUID)));
                    purchaseLogModel.setPlanName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_NAME)));
                    purchaseLogModel.setConsumerName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_CONSUMER_NAME)));
                    purchaseLogModel.setConsumerMobile(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_MOBILE_NO)));
                    purchaseLogModel.setTxnReferenceNumber(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_ID)));
                    purchaseLogModel.setPurchaseType(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_TYPE)));
                    // Numeric columns are read with primitive getters, so the model receives plain
                    // values even for columns the upsert skipped.
                    purchaseLogModel.setAmount(dbCursor.getDouble(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_AMOUNT)));
                    purchaseLogModel.setPurchaseDate(dbCursor.getLong(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_DATE)));
                    purchaseLogModel.setYear(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_YEAR)));
                    purchaseLogModel.setMonth(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_MONTH)));
                    purchaseLogModel.setIsAccessories(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_IS_ACCESSORIES)));
                    purchaseLogModel.setPartnerGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_GUID)));
                    purchaseLogModel.setPartnerName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_NAME)));
                    purchaseLogModel.setPartnerLogoUrl(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_LOGO_URL)));
                    purchaseLogModel.setCurrentStatus(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_CURRENT_STATUS)));
                    purchaseLogModel.setDigitalKitId(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_DK_ID)));

                    // The tracking query runs twice per row, once for the check and once for the
                    // set. Each run opens and ends its own transaction inside this method's
                    // transaction. It returns an empty list rather than null when an order has no
                    // tracking, so the order always gets a list.
                    if (getAllPurchaseOrderTracking(purchaseLogModel.getGuid()) != null)
                        purchaseLogModel.setPurchaseTrackingModels(getAllPurchaseOrderTracking(purchaseLogModel.getGuid()));

                    purchaseLogModels.add(purchaseLogModel);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception exp) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            // The cursor is closed before the transaction is ended, on both the success and the
            // error path.
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return purchaseLogModels;
    }

    /**
     * Counts only the orders owned by the logged-in profile's user. The ORDER BY does not change a
     * COUNT result.
     */
    public int getTotalPurchaseOrders() throws DorbevioException {
        int total = 0;
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String query = "select COUNT(*) as count from "
                    + PurchaseOrdersTable.PURCHASE_ORDERS_TABLE
                    + " where "
                    + PurchaseOrdersTable.COLUMN_FK_USER_GUID
                    + " = ? ORDER BY "
                    + PurchaseOrdersTable.COLUMN_PURCHASE_DATE
                    + " DESC";

            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query,
                    new String[]{String.valueOf(Application.getInstance().getUserProfileUserIdOrGuid())});

            // With no result row the count stays 0.
            if (dbCursor != null && dbCursor.moveToFirst()) {
                    total = dbCursor.getInt(dbCursor.getColumnIndex("count"));
            }
        } catch (Exception exp) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return total;
    }

    /**
     * Looks up one order by guid, limited to the logged-in profile's user. When nothing matches,
     * the result is a fresh, empty PurchaseLogModel rather than null, so callers cannot tell "not
     * found" from the return value's identity alone.
     */
    public PurchaseLogModel getPurchaseOrder(String purchaseOrderGuid) throws DorbevioException {
        PurchaseLogModel purchaseLogModel = new PurchaseLogModel();
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String query = "select * from "
                    + PurchaseOrdersTable.PURCHASE_ORDERS_TABLE
                    + " where "
                    + PurchaseOrdersTable.COLUMN_FK_USER_GUID
                    + " = ? AND "
                    + PurchaseOrdersTable.COLUMN_ORDER_GUID
                    + " = ?";

            // String.valueOf turns a null guid into the text "null", so a null argument runs a
            // normal query for that literal value.
            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query,
                    new String[]{String.valueOf(Application.getInstance().getUserProfileUserIdOrGuid()),
                            String.valueOf(purchaseOrderGuid)});

            if (dbCursor != null && dbCursor.moveToFirst()) {
                // Every matching row writes into the same model object, so if more than one row
                // matched, the last row's values win.
                do {
                    purchaseLogModel.setUserId(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_FK_USER_GUID)));
                    purchaseLogModel.setUserName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_USER_NAME)));
                    purchaseLogModel.setPlanGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_GUID)));
                    purchaseLogModel.setGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_GUID)));
                    purchaseLogModel.setPlanName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_NAME)));
                    purchaseLogModel.setConsumerName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_CONSUMER_NAME)));
                    purchaseLogModel.setConsumerMobile(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_MOBILE_NO)));
                    purchaseLogModel.setTxnReferenceNumber(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_ID)));
                    purchaseLogModel.setPurchaseType(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_TYPE)));
                    purchaseLogModel.setAmount(dbCursor.getDouble(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_AMOUNT)));
                    purchaseLogModel.setPurchaseDate(dbCursor.getLong(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_DATE)));
                    purchaseLogModel.setYear(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_YEAR)));
                    purchaseLogModel.setMonth(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PURCHASE_MONTH)));
                    purchaseLogModel.setIsAccessories(dbCursor.getInt(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_IS_ACCESSORIES)));
                    purchaseLogModel.setPartnerGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_GUID)));
                    purchaseLogModel.setPartnerName(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_NAME)));
                    purchaseLogModel.setPartnerLogoUrl(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_PARTNER_LOGO_URL)));
                    purchaseLogModel.setCurrentStatus(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_CURRENT_STATUS)));
                    purchaseLogModel.setDigitalKitId(dbCursor.getString(dbCursor.getColumnIndex(PurchaseOrdersTable.COLUMN_ORDER_DK_ID)));

                    // As in the paged read, this runs the tracking query twice and always attaches
                    // a list.
                    if (getAllPurchaseOrderTracking(purchaseLogModel.getGuid()) != null)
                        purchaseLogModel.setPurchaseTrackingModels(getAllPurchaseOrderTracking(purchaseLogModel.getGuid()));
                } while (dbCursor.moveToNext());
            }
        } catch (Exception exp) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return purchaseLogModel;
    }

    /**
     * Returns all tracking entries for one order guid, newest created time first. The result is
     * never null: no rows yields an empty list, and any failure throws the retrieval error
     * instead.
     */
    public List<PurchaseTrackingModel> getAllPurchaseOrderTracking(String purchaseOrderGuid) throws DorbevioException {
        List<PurchaseTrackingModel> purchaseTrackingModels = new ArrayList<PurchaseTrackingModel>();
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            // Only the response id, status, message and created time are read back. The order name
            // and transaction reference copied into each tracking row are not mapped onto the
            // model.
            String query = "select * from "
                    + PurchaseTrackingStatusTable.PURCHASE_ORDERS_TRACKING_TABLE
                    + " where "
                    + PurchaseTrackingStatusTable.COLUMN_FK_ORDER_GUID
                    + " = ? ORDER BY "
                    + PurchaseTrackingStatusTable.COLUMN_RESPONSE_CREATED_TIME
                    + " DESC";

            // A null guid becomes the string "null" here too, and it matches only rows stored with
            // that literal text.
            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query,
                    new String[]{String.valueOf(purchaseOrderGuid)});

            if (dbCursor != null && dbCursor.moveToFirst()) {
                do {
                    PurchaseTrackingModel purchaseTrackingModel = new PurchaseTrackingModel();

                    purchaseTrackingModel.setGuid(dbCursor.getString(dbCursor.getColumnIndex(PurchaseTrackingStatusTable.COLUMN_RESPONSE_ID)));
                    purchaseTrackingModel.setResponseStatus(dbCursor.getString(dbCursor.getColumnIndex(PurchaseTrackingStatusTable.COLUMN_RESPONSE_STATUS)));
                    purchaseTrackingModel.setResponseMessage(dbCursor.getString(dbCursor.getColumnIndex(PurchaseTrackingStatusTable.COLUMN_RESPONSE_MESSAGE)));
                    purchaseTrackingModel.setCreatedTime(dbCursor.getLong(dbCursor.getColumnIndex(PurchaseTrackingStatusTable.COLUMN_RESPONSE_CREATED_TIME)));

                    purchaseTrackingModels.add(purchaseTrackingModel);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception exp) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return purchaseTrackingModels;
    }


    /**
     * True when a row exists for this order guid and the logged-in profile's user, false
     * otherwise. storeOrUpdatePurchaseOrder uses it to choose between update and insert.
     */
    public boolean checkIfPurchaseOrderExists(String purchaseOrderGuid) throws DorbevioException {
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String query = "select * from "
                    + PurchaseOrdersTable.PURCHASE_ORDERS_TABLE
                    + " where "
                    + PurchaseOrdersTable.COLUMN_FK_USER_GUID
                    + " = ? AND "
                    + PurchaseOrdersTable.COLUMN_ORDER_GUID
                    + " = ?";

            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query,
                    new String[]{String.valueOf(Application.getInstance().getUserProfileUserIdOrGuid()),
                            String.valueOf(purchaseOrderGuid)});

            // Returning from inside try still runs the finally block, so the cursor is closed and
            // the transaction ended before the boolean reaches the caller.
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return true;
            } else
                return false;
        } catch (Exception exp) {
            // Unlike the read methods, this prints the original stack trace before replacing it
            // with the retrieval error code.
            exp.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }

    /**
     * True when any tracking row already holds this response id, whichever order it belongs to.
     * storePurchaseOrderTracking uses it as its upsert test.
     */
    public boolean checkIfPurchaseOrderResponseExists(String responseGuid) throws DorbevioException {
        Cursor dbCursor = null;

        try {
            DorbevioApplication.applicationDataBase.beginTransaction();

            String query = "select * from "
                    + PurchaseTrackingStatusTable.PURCHASE_ORDERS_TRACKING_TABLE
                    + " where "
                    + PurchaseTrackingStatusTable.COLUMN_RESPONSE_ID
                    + " = ?";

            dbCursor = DorbevioApplication.applicationDataBase.getQueryResult(query,
                    new String[]{String.valueOf(responseGuid)});

            // Only whether a first row exists matters; the cursor is closed in finally without its
            // columns being read.
            if (dbCursor != null && dbCursor.moveToFirst()) {
                return true;
            } else
                return false;
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            DorbevioApplication.applicationDataBase.endTransaction();
        }
    }
}
