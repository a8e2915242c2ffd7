/*
 * Converts ServiceRequestModel objects into rows of the service request table in the shared
 * DorbevioApplication.applicationDataBase, and rebuilds models from those rows. Writes go through
 * storeOrUpdateServiceRequestToDB, which the list method calls once per item: it asks DBUtils
 * whether a row with the same guid exists, then updates that row or inserts a new one. Both
 * readers open a transaction on the shared database, copy each column back through the model
 * setters, and close the cursor and end the transaction in their finally blocks. Dates are stored
 * as epoch milliseconds and become Date objects again only when the stored number is positive.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.ServiceRequestTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class@ServiceRequestAction stores service requests in the local database
 * and reads them back.
 */
public class ServiceRequestAction {

	public static final String TAG = ServiceRequestAction.class.getName();

	/**
	 * A null or empty list does nothing. Otherwise items are written one at a time in list order,
	 * and this method opens no transaction of its own around them.
	 */
	public void storeOrUpdateAllServiceRequest(List<ServiceRequestModel> serviceRequestLst){
		if(serviceRequestLst != null && serviceRequestLst.size() > 0){
			for(ServiceRequestModel srm: serviceRequestLst){
				storeOrUpdateServiceRequestToDB(srm);
			}
		}
	}

	public void storeOrUpdateServiceRequestToDB(ServiceRequestModel srm){

		try {
			// Only fields that are non-null are put into the values. On the update path a null
			// field therefore leaves the stored column as it was instead of clearing it. On the
			// insert path that column gets whatever the table gives an omitted column.
			ContentValues initialValues = new ContentValues();

			if (srm.getSrn() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SRN, srm.getSrn());
			if (srm.getSubject() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SUBJECT, srm.getSubject());
			if (srm.getMessage() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_MESSAGE, srm.getMessage());
			if (srm.getAmount() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_AMOUNT, srm.getAmount());
			if (srm.getMessage() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_MESSAGE, srm.getMessage());
			if (srm.getDigitalKitGuid() != null)
				initialValues.put(ServiceRequestTable.COLUMN_DK_GUID, srm.getDigitalKitGuid());
			if (srm.getConsumerName() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CONSUMER_NAME, srm.getConsumerName());
			if (srm.getConsumerMobileNumber() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CONSUMER_MOBILE_NUMBER, srm.getConsumerMobileNumber());
			if (srm.getConsumerGuid() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CONSUMER_GUID, srm.getConsumerGuid());
			if (srm.getSrStatus() !=null)
				initialValues.put(ServiceRequestTable.COLUMN_SR_STATUS, srm.getSrStatus());
			if (srm.getServiceTypeGuid() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_TYPE_GUID, srm.getServiceTypeGuid());
			if (srm.getServiceTypeName() != null)
				initialValues.put(ServiceRequestTable.COLUMN_SERVICE_TYPE_NAME, srm.getServiceTypeName());
			if (srm.getProductName() != null)
				initialValues.put(ServiceRequestTable.COLUMN_PRODUCT_NAME, srm.getProductName());
			if (srm.getProductImageUrl() != null)
				initialValues.put(ServiceRequestTable.COLUMN_PRODUCT_IMAGE_URL, srm.getProductImageUrl());
			if (srm.getCreatedByName() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CREATED_BY_NAME, srm.getCreatedByName());
			if (srm.getCreatedByImage() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CREATED_BY_IMAGE, srm.getCreatedByImage());
			if (srm.getTenantId() != null)
				initialValues.put(ServiceRequestTable.COLUMN_TENANT_ID, srm.getTenantId());
			if (srm.getUserId() != null)
				initialValues.put(ServiceRequestTable.COLUMN_USER_ID, srm.getUserId());

			if (srm.getCreatedBy() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CREATED_BY, srm.getCreatedBy());
			if (srm.getUpdatedBy() != null)
				initialValues.put(ServiceRequestTable.COLUMN_UPDATED_BY, srm.getUpdatedBy());
			// Dates are written as milliseconds since the epoch via getTime(). The fetch methods
			// turn a positive stored number back into a Date.
			if (srm.getCreatedDate() != null)
				initialValues.put(ServiceRequestTable.COLUMN_CREATED_DATE, srm.getCreatedDate().getTime());
			if (srm.getUpdatedDate() != null)
				initialValues.put(ServiceRequestTable.COLUMN_UPDATED_DATE, srm.getUpdatedDate().getTime());



			// The guid is the row key. A null or zero-length guid throws DorbevioException with
			// DATABASE_UPDATE_ERR, which the catch below only prints, so that record is not
			// written and the caller gets no return value or exception to show it.
			if (srm.getGuid() != null && srm.getGuid().length() > 0) {
				// The existence check decides between update and insert. A second item with the
				// same guid in one batch therefore updates the row inserted by the first.
				boolean exist = new DBUtils().valueDetailsExistsInTable(ServiceRequestTable.SERVICE_REQUEST_TABLE, ServiceRequestTable.COLUMN_SERVICE_REQUEST_GUID, srm.getGuid());
				if (exist) {
					// The guid itself is not among the values here. The row is matched through the
					// bound "= ?" argument, so only the non-null fields of srm change.
					DorbevioApplication.applicationDataBase.update(ServiceRequestTable.SERVICE_REQUEST_TABLE, initialValues, ServiceRequestTable.COLUMN_SERVICE_REQUEST_GUID + " = ?", new String[]{srm.getGuid()});
				} else {
					// The guid column is added only when inserting, so the new row can be found by
					// later existence checks and guid-based updates.
					if (srm.getGuid() != null)
						initialValues.put(ServiceRequestTable.COLUMN_SERVICE_REQUEST_GUID, srm.getGuid());
					DorbevioApplication.applicationDataBase.insert(ServiceRequestTable.SERVICE_REQUEST_TABLE, null, initialValues);
				}
			} else {
				throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
			}
		} catch (DorbevioException ne) {
			ne.printStackTrace();
		}


	}

	/**
	 * The two numbers go into SQLite's "LIMIT offset, limit" form, which means skip offset rows and
	 * return limit rows. For example, offset=20 and limit=10 returns rows 21 to 30 of the ordered
	 * result.
	 */
	public List<ServiceRequestModel> fetchAllServiceRequests(int limit, int offset){
		List<ServiceRequestModel> serviceRequestList  = new ArrayList<>();

		Cursor crs = null;
		String query = "";
		try {
			DorbevioApplication.applicationDataBase.beginTransaction();
			// Newest updates come first because of ORDER BY updated date DESC. For example,
			// limit=10 and offset=0 yields the ten most recently updated requests.
			query = "select * from " + ServiceRequestTable.SERVICE_REQUEST_TABLE  + " ORDER BY " + ServiceRequestTable.COLUMN_UPDATED_DATE + " DESC " +" LIMIT " + offset +", " + limit;
			crs = DorbevioApplication.applicationDataBase.getQueryResult(query, null);

			// A null cursor or an empty result skips the loop, so the caller gets an empty list,
			// never null.
			if (crs != null && crs.moveToFirst()) {
				// Each row builds a fresh model. Columns are found by name with getColumnIndex, so
				// the column order of "select *" does not matter.
				do {
					ServiceRequestModel srm = new ServiceRequestModel();
					srm.setGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_GUID)));
					srm.setSrn(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SRN)));
					srm.setSubject(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SUBJECT)));
					srm.setMessage(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_MESSAGE)));
					srm.setAmount(crs.getDouble(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_AMOUNT)));
					srm.setDigitalKitGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_DK_GUID)));
					srm.setConsumerName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_NAME)));
					srm.setConsumerMobileNumber(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_MOBILE_NUMBER)));
					srm.setConsumerGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_GUID)));
					srm.setSrStatus(crs.getInt(crs.getColumnIndex(ServiceRequestTable.COLUMN_SR_STATUS)));
					srm.setServiceTypeGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_TYPE_GUID)));
					srm.setServiceTypeName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_TYPE_NAME)));
					srm.setProductName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_PRODUCT_NAME)));
					srm.setProductImageUrl(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_PRODUCT_IMAGE_URL)));
					srm.setCreatedByName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY_NAME)));
					srm.setCreatedByImage(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY_IMAGE)));
					srm.setTenantId(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_TENANT_ID)));
					srm.setUserId(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_USER_ID)));

					srm.setCreatedBy(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY)));
					srm.setUpdatedBy(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_BY)));

					// A stored value of 0 or less leaves the model's updated date untouched, so
					// absent dates are not turned into Date objects at the epoch.
					if (crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_DATE)) > 0) {
						srm.setUpdatedDate(new Date(crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_DATE))));
					}
					if (crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_DATE)) > 0) {
						srm.setCreatedDate(new Date(crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_DATE))));
					}
					serviceRequestList.add(srm);

				} while (crs.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the transaction ends. endTransaction runs on every path,
			// matching the beginTransaction at the top of the try.
			if (crs != null) {
				crs.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		return serviceRequestList;
	}

	/**
	 * Returns a newly created model on every path: if no row matches, or reading fails early, its
	 * fields stay at the model's defaults. The caller has to check a field such as the guid to
	 * tell "not found" apart from a real row.
	 */
	public ServiceRequestModel fetchServiceRequestBySRN(String srn){
		ServiceRequestModel srm  = new ServiceRequestModel();
		Cursor crs = null;
		String query = "";
		try {
			DorbevioApplication.applicationDataBase.beginTransaction();
			// The srn is passed as a bound argument, not concatenated, so quotes inside it cannot
			// change the SQL.
			query = "select * from " + ServiceRequestTable.SERVICE_REQUEST_TABLE  + " where "+ ServiceRequestTable.COLUMN_SERVICE_REQUEST_SRN + " = ?";
			crs = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{srn});

			// Only the first matching row is read. The query has no ORDER BY, so if several rows
			// share an srn, which one is returned is not fixed.
			if (crs != null && crs.moveToFirst()) {

					srm.setGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_GUID)));
					srm.setSrn(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SRN)));
					srm.setSubject(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_SUBJECT)));
					srm.setMessage(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_MESSAGE)));
					srm.setAmount(crs.getDouble(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_REQUEST_AMOUNT)));
					srm.setDigitalKitGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_DK_GUID)));
					srm.setConsumerName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_NAME)));
					srm.setConsumerMobileNumber(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_MOBILE_NUMBER)));
					srm.setConsumerGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CONSUMER_GUID)));
					srm.setSrStatus(crs.getInt(crs.getColumnIndex(ServiceRequestTable.COLUMN_SR_STATUS)));
					srm.setServiceTypeGuid(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_TYPE_GUID)));
					srm.setServiceTypeName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_SERVICE_TYPE_NAME)));
					srm.setProductName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_PRODUCT_NAME)));
					srm.setProductImageUrl(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_PRODUCT_IMAGE_URL)));
					srm.setCreatedByName(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY_NAME)));
					srm.setCreatedByImage(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY_IMAGE)));
					srm.setTenantId(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_TENANT_ID)));
					srm.setUserId(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_USER_ID)));

					srm.setCreatedBy(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_BY)));
					srm.setUpdatedBy(crs.getString(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_BY)));

					// As in the list fetch, only positive millisecond values become Date objects.
					if (crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_DATE)) > 0) {
						srm.setUpdatedDate(new Date(crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_UPDATED_DATE))));
					}
					if (crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_DATE)) > 0) {
						srm.setCreatedDate(new Date(crs.getLong(crs.getColumnIndex(ServiceRequestTable.COLUMN_CREATED_DATE))));
					}

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (crs != null) {
				crs.close();
			}
			// Ends the transaction begun at the top of the try, after closing the cursor, whether
			// or not the read succeeded.
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		return srm;
	}
}
