/*
 * Saves products that arrive as ProductModel objects into a product table and two child tables,
 * and rebuilds those models from the same tables. On a write, the product's documents go to
 * DocumentManagementAction first. Its service-type and schedule rows are then deleted and inserted
 * again, and the product row itself is inserted or updated last, keyed by its guid. On a read, one
 * query loads the product rows, and each product then runs extra queries for its documents and
 * child rows. Most methods print a DorbevioException or other exception and carry on, but the
 * remove methods pass a DorbevioException on to their caller.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.datasets.ProductServiceTypeTable;
import com.dorbevio.vendor.datasets.ProductShceduleEventTable;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.ProductScheduleConfigModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes product rows and their service-type and schedule-config child rows in
 * DorbevioApplication.applicationDataBase, and hands product documents to DocumentManagementAction.
 */
public class ProductManagementAction {

	public static final String TAG = ProductManagementAction.class.getName();

	/**
	 * store all products
	 * 
	 * @param productModels
	 */
	public void storeOrUpdateAllProducts(List<ProductModel> productModels) {
		// A null or empty list is a no-op. A DorbevioException for one product is caught inside
		// storeOrUpdateProductToDB, so the loop goes on to the next product.
		if (productModels != null && productModels.size() > 0) {
			for (ProductModel model : productModels) {
				// Products are written in list order. If a later entry has the same guid as an
				// earlier one, it finds the row already there and updates it with its own
				// non-empty fields.
				storeOrUpdateProductToDB(model);
			}
		}

	}

	/**
	 * store or update product info to database
	 * 
	 * @param record
	 */
	public void storeOrUpdateProductToDB(ProductModel record) {
		// Builds one ContentValues from the record's non-empty fields and stores the documents. It
		// then replaces the child rows and writes the product row. Only DorbevioException is
		// caught here, so a runtime exception such as one from a null record reaches the caller.
		try {
			// Columns are added only for fields that are set. On an update, any column left out
			// keeps its stored value instead of being cleared.
			ContentValues values = new ContentValues();
			// The guid is written as a column, and it is also the key used below to choose between
			// update and insert.
			if (record.getGuid() != null && record.getGuid().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_GUID, record.getGuid());

			if (record.getProductCatGuid() != null
					&& record.getProductCatGuid().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_CATEGORY_GUID,
						record.getProductCatGuid());

			if (record.getProductCatName() != null
					&& record.getProductCatName().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME,
						record.getProductCatName());

			// This writes to the same column as productCatName above, and the later put replaces
			// the earlier one. When both fields are non-empty, productCategory is the value
			// stored.
			if (record.getProductCategory() != null
					&& record.getProductCategory().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME,
						record.getProductCategory());

			if (record.getProductSubCatGuid() != null
					&& record.getProductSubCatGuid().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_GUID,
						record.getProductSubCatGuid());

			if (record.getProductSubCatName() != null
					&& record.getProductSubCatName().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME,
						record.getProductSubCatName());

			if (record.getManufacturerGuid() != null
					&& record.getManufacturerGuid().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_MANUFACTURER_GUID,
						record.getManufacturerGuid());
			
			if (record.getScheduleNotifyTitle() != null
					&& record.getScheduleNotifyTitle().length() > 0)
				values.put(ProductTable.COLUMN_NOTIFY_TITLE,
						record.getScheduleNotifyTitle());
			
			if (record.getScheduleNotifyRunsAt() != null
					&& record.getScheduleNotifyRunsAt().length() > 0)
				values.put(ProductTable.COLUMN_NOTIFY_RUNS_AT,
						record.getScheduleNotifyRunsAt());

			if (record.getManufacturerName() != null
					&& record.getManufacturerName().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_MANUFACTURER_NAME,
						record.getManufacturerName());

			if (record.getModel() != null && record.getModel().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_MODEL_NO,
						record.getModel());

			if (record.getDescription() != null
					&& record.getDescription().length() > 0)
				values.put(ProductTable.COLUMN_PRODUCT_DESCRIPTION,
						record.getDescription());

			// Numeric and flag fields are checked for null only. A value of 0 or false is still
			// written, unlike an empty string, which is skipped.
			if (record.getWarrantyPeriod() != null)
				values.put(ProductTable.COLUMN_WARRANTY_PERIOD,
						record.getWarrantyPeriod());

			if (record.getEligibleForTestdrive() != null)
				values.put(ProductTable.COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE,
						record.getEligibleForTestdrive());

			if (record.getIsPortable() != null)
				values.put(ProductTable.COLUMN_IS_PORTABLE,
						record.getIsPortable());

			if (record.getProductDiscoverable() != null)
				values.put(ProductTable.COLUMN_IS_PRODUCT_DISCOVERABLE,
						record.getProductDiscoverable());

			if (record.getProductStatus() != null)
				values.put(ProductTable.COLUMN_PRODUCT_STATUS,
						record.getProductStatus());

			// The updated date is stored as epoch milliseconds in the created-date column, which
			// the fetch methods sort by. A Date of 1500 ms stores 1500, while a date at or before
			// the epoch is skipped.
			if (record.getUpdatedDate() != null
					&& record.getUpdatedDate().getTime() > 0)
				values.put(ProductTable.COLUMN_CREATED_DATE_TIME,
						record.getUpdatedDate().getTime());

			if (record.getDocuments() != null
					&& record.getDocuments().size() > 0) {

				// Each document is handed over with the product guid before its type is looked at,
				// so every document is stored whatever its type.
				for (DocumentModel model : record.getDocuments()) {

					/*
					 * Inserting product image
					 */

					new DocumentManagementAction().storeDKDocument(model,
							record.getGuid());

					if (model.getDocumentTypes() != null
							&& model.getDocumentTypes().size() > 0) {

						// Only the first entry in the document's type list is compared. Types
						// [PRODUCT, other] set the image URL and [other, PRODUCT] do not. When
						// several documents match, the last one's path is kept.
						if (model.getDocumentTypes().get(0) == DocumentType.PRODUCT
								.getCode()) {
							values.put(ProductTable.COLUMN_PRODUCT_IMAGE_URL,
									model.getDocumentPath());
						}
					}
				}
			} else {
				// When the incoming record has no documents, the documents already stored for this
				// guid are marked with the DELETED status. The rows stay in the table.
				if (DocumentTable.getTotalDocumentsBasedOn(-1, record.getGuid()) > 0)
					DocumentTable.updateDkDocumentStatus(
							Status.DELETED.getCode(), record.getGuid());
			}

			/*
			 * Inserting ProductServiceConfigModels
			 */
			removeServiceTypesForProductFromDB(record.getGuid());
			// Both child tables are emptied for this guid before the new rows go in, so the lists
			// in the record replace what was stored instead of being merged. This also stops the
			// plain insert in storeOrUpdateScheduleConfigModel from piling up duplicates. A
			// DorbevioException from either delete jumps to the catch below and skips the product
			// row write.
			removeScheduleConfigForProductFromDB(record.getGuid());
			// A null or empty list leaves this product with no service-type rows, since the delete
			// above has already run.
			if (record.getServiceConfigs() != null
					&& record.getServiceConfigs().size() > 0) {
				for (ProductServiceConfigModel model : record
						.getServiceConfigs()) {

					// Each child write checks its own guids and catches its own DorbevioException,
					// so one bad entry does not stop the rest.
					storeOrUpdateServiceType(record.getGuid(), model);
				}

			}

			/*
			 * Inserting ScheduleConfigs
			 */
			if (record.getScheduleConfigs() != null
					&& record.getScheduleConfigs().size() > 0) {
				for (ProductScheduleConfigModel model : record
						.getScheduleConfigs()) {

					storeOrUpdateScheduleConfigModel(record.getGuid(), model);
				}

			}

			// The product row is written after the documents and child rows, so a failure here
			// leaves those earlier writes in place.
			if (record.getGuid() != null && record.getGuid().length() > 0) {
				// Existence is checked on the guid column alone. A match means update and no match
				// means insert, which makes this an upsert keyed by guid.
				if (new DBUtils().valueDetailsExistsInTable(
						ProductTable.PRODUCT_TABLE,
						ProductTable.COLUMN_PRODUCT_GUID, record.getGuid())) {
					// The update changes only the columns present in values, as set up above.
					DorbevioApplication.applicationDataBase.update(
							ProductTable.PRODUCT_TABLE,
							values,
							ProductTable.COLUMN_PRODUCT_GUID + " = ?",
							new String[] { record.getGuid() });
				} else {
					// On insert, columns with no entry in values are left to the table's defaults.
					DorbevioApplication.applicationDataBase.insert(
							ProductTable.PRODUCT_TABLE, null, values);
				}
			} else {
				// Reached when the guid is null or empty. The exception is caught just below and
				// only printed, so the caller cannot tell that nothing was written.
				throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
			}
		} catch (DorbevioException exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * store or update service type for products to database
	 * 
	 * @param productGuid
	 * @param record
	 */
	public void storeOrUpdateServiceType(String productGuid,
			ProductServiceConfigModel record) {
		// Upserts one service-type row keyed by the pair of product guid and service type guid.
		// The same service type can therefore appear once under each product.
		try {
			ContentValues values = new ContentValues();

			// Without a product guid the row would have no parent, so the method throws here,
			// catches the exception below and writes nothing.
			if (productGuid != null && productGuid.length() > 0)
				values.put(ProductServiceTypeTable.COLUMN_PRODUCT_GUID,
						productGuid);
			else
				throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);

			if (record.getServiceTypeGuid() != null
					&& record.getServiceTypeGuid().length() > 0)
				values.put(
						ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID,
						record.getServiceTypeGuid());

			if (record.getServiceTypeName() != null
					&& record.getServiceTypeName().length() > 0)
				values.put(
						ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_NAME,
						record.getServiceTypeName());

			// The amount is checked for null only, so an amount of 0 is still stored.
			if (record.getAmount() != null)
				values.put(
						ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT,
						record.getAmount());

			if (record.getCode() != null && record.getCode().length() > 0)
				values.put(
						ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE,
						record.getCode());

			// The service type guid makes up the second half of the key. Without it there is
			// nothing to match on, so the method throws, catches the exception below and writes no
			// row.
			if (record.getServiceTypeGuid() != null
					&& record.getServiceTypeGuid().length() > 0) {
				// The existence check uses the same two columns as the update's WHERE clause. A
				// row is therefore updated only when both guids match.
				if (new DBUtils()
						.valueDetailsExistsInTable(
								ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE,
								ProductServiceTypeTable.COLUMN_PRODUCT_GUID,
								productGuid,
								ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID,
								record.getServiceTypeGuid())) {
					DorbevioApplication.applicationDataBase
							.update(ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE,
									values,
									ProductServiceTypeTable.COLUMN_PRODUCT_GUID
											+ " = ? AND "
											+ ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID
											+ " = ?",
									new String[] { productGuid,
											record.getServiceTypeGuid() });
				} else {
					DorbevioApplication.applicationDataBase.insert(
							ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE,
							null, values);
				}
			} else {
				throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
			}
		} catch (DorbevioException exp) {
			// The exception is printed and not rethrown, so callers such as the loop in
			// storeOrUpdateProductToDB go on to the next entry.
			exp.printStackTrace();
		}

	}

	/**
	 * store or update schedule config
	 * 
	 * @param productGuid
	 * @param record
	 */
	public void storeOrUpdateScheduleConfigModel(String productGuid,
			ProductScheduleConfigModel record) {
		// Always inserts and never looks for an existing row, so two calls with the same data
		// leave two rows. storeOrUpdateProductToDB clears this product's schedule rows before
		// calling it.
		try {
			ContentValues values = new ContentValues();

			// The product guid is the only required field here. Without it the method throws,
			// catches the exception and inserts nothing.
			if (productGuid != null && productGuid.length() > 0)
				values.put(ProductShceduleEventTable.COLUMN_PRODUCT_GUID,
						productGuid);
			else
				throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);

			if (record.getMessage() != null && record.getMessage().length() > 0)
				values.put(
						ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_MESSAGE,
						record.getMessage());

			// Duration and order are checked for null only, so a value of 0 is still stored.
			if (record.getScheduleDuration() != null)
				values.put(
						ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_DURATION_GUID,
						record.getScheduleDuration());

			if (record.getScheduleOrder() != null)
				values.put(
						ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_ORDER_NAME,
						record.getScheduleOrder());

			DorbevioApplication.applicationDataBase.insert(
					ProductShceduleEventTable.PRODUCT_SCHEDULE_EVENT_TABLE,
					null, values);

		} catch (DorbevioException exp) {
			exp.printStackTrace();
		}

	}

	/**
	 * fetch all products based on pagination
	 * 
	 * @param limit
	 * @param offSet
	 * @return
	 */
	public List<ProductModel> fetchAllProducts(int limit, int offSet) {

		// Returns one page of products, newest first, each with its documents and service types.
		// Schedule configs are not loaded here, unlike the no-argument overload.
		List<ProductModel> productList = new ArrayList<ProductModel>();

		Cursor cursor = null;

		try {

			// Every exit path from the try block passes through the finally below, and
			// endTransaction there closes this transaction.
			DorbevioApplication.applicationDataBase.beginTransaction();

			// In SQLite, "LIMIT a, b" skips a rows and returns up to b. With limit 20 and offSet
			// 40 the query ends in "LIMIT 40, 20", which gives the 41st to 60th newest rows.
			String selectQuery = "select * from " + ProductTable.PRODUCT_TABLE
					+ " ORDER BY " + ProductTable.COLUMN_CREATED_DATE_TIME
					+ " DESC " + " LIMIT " + offSet + ", " + limit;
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, null);
			// An empty table or a page past the end skips the loop and returns an empty list,
			// never null.
			if (cursor != null && cursor.moveToFirst()) {
				do {

					ProductModel record = new ProductModel();

					record.setGuid(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_GUID)));

					record.setProductCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_GUID)));

					record.setProductCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					// Both category fields are read from the same column, so after a read they
					// always hold the same value.
					record.setProductCategory(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					record.setProductSubCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_GUID)));

					record.setProductSubCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));

					record.setManufacturerGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_GUID)));

					record.setManufacturerName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_NAME)));

					record.setModel(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_MODEL_NO)));

					record.setDescription(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_DESCRIPTION)));

					// This is the URL taken from the last PRODUCT-type document during
					// storeOrUpdateProductToDB.
					record.setProductImageUrl(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_IMAGE_URL)));
					
					record.setScheduleNotifyTitle(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_TITLE)));
					
					record.setScheduleNotifyRunsAt(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_RUNS_AT)));

					record.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_WARRANTY_PERIOD)));

					record.setEligibleForTestdrive(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE)));

					record.setIsPortable(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_IS_PORTABLE)));

					record.setProductDiscoverable(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_PRODUCT_DISCOVERABLE)));

					record.setProductStatus(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_STATUS)));

					// The date is set only when the stored millis are above 0. Otherwise
					// updatedDate is left as the new model has it.
					if (cursor.getLong(cursor
							.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME)) > 0) {
						Long date = cursor
								.getLong(cursor
										.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME));
						record.setUpdatedDate(new Date(date));
					}

					/*
					 * Fetch product image details
					 */
					List<DocumentModel> documentModels = new DocumentManagementAction()
							.fetchDownloadedDKDocuments(record.getGuid());
					// The documents are set only when the list is non-empty. An empty result
					// leaves the model's own default.
					if (documentModels != null && documentModels.size() > 0) {
						record.setDocuments(documentModels);
					}

					/*
					 * Fetch product service types(ProductServiceConfigModel)
					 */
					if (fetchAllProductServiceTypesByProduct(record.getGuid()) != null
							&& fetchAllProductServiceTypesByProduct(
									record.getGuid()).size() > 0) {
						// Each call to fetchAllProductServiceTypesByProduct is a separate query. A
						// product with service types runs it three times, and the list set here
						// comes from this last call.
						record.setServiceConfigs(fetchAllProductServiceTypesByProduct(record
								.getGuid()));
					}

					// Each row becomes a new ProductModel, so the list keeps the query's order of
					// newest first.
					productList.add(record);

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			// Any exception ends the loop early. The products added up to that point are still
			// returned.
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return productList;

	}

	/**
	 * fetch all products
	 * 
	 * @return
	 */
	public List<ProductModel> fetchAllProducts() {

		// Returns every product, newest first. Each one is loaded with its documents, service
		// types and schedule configs.
		List<ProductModel> productList = new ArrayList<ProductModel>();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();

			String selectQuery = "select * from " + ProductTable.PRODUCT_TABLE
					+ " ORDER BY " + ProductTable.COLUMN_CREATED_DATE_TIME
					+ " DESC ";
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {

					ProductModel record = new ProductModel();

					record.setGuid(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_GUID)));

					record.setProductCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_GUID)));

					record.setProductCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					record.setProductCategory(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					record.setProductSubCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_GUID)));

					record.setProductSubCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));

					record.setManufacturerGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_GUID)));

					record.setManufacturerName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_NAME)));

					record.setModel(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_MODEL_NO)));

					record.setDescription(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_DESCRIPTION)));

					record.setProductImageUrl(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_IMAGE_URL)));

					record.setScheduleNotifyTitle(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_TITLE)));

					record.setScheduleNotifyRunsAt(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_RUNS_AT)));

					record.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_WARRANTY_PERIOD)));

					record.setEligibleForTestdrive(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE)));

					record.setIsPortable(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_IS_PORTABLE)));

					record.setProductDiscoverable(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_PRODUCT_DISCOVERABLE)));

					record.setProductStatus(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_STATUS)));

					if (cursor.getLong(cursor
							.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME)) > 0) {
						Long date = cursor
								.getLong(cursor
										.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME));
						record.setUpdatedDate(new Date(date));
					}

					/*
					 * Fetch product image details
					 */
					List<DocumentModel> documentModels = new DocumentManagementAction()
							.fetchDownloadedDKDocuments(record.getGuid());
					if (documentModels != null && documentModels.size() > 0) {
						record.setDocuments(documentModels);
					}

					/*
					 * Fetch product service types(ProductServiceConfigModel)
					 */
					if (fetchAllProductServiceTypesByProduct(record.getGuid()) != null
							&& fetchAllProductServiceTypesByProduct(
									record.getGuid()).size() > 0) {
						record.setServiceConfigs(fetchAllProductServiceTypesByProduct(record
								.getGuid()));
					}

					/*
					 * Fetch product Schedule Config details
					 */
					if (fetchAllProductScheduleConfigProduct(record.getGuid()) != null
							&& fetchAllProductScheduleConfigProduct(
									record.getGuid()).size() > 0) {
						// As with the service types, the schedule-config query runs up to three
						// times per product, and the list set here comes from this last run.
						record.setScheduleConfigs(fetchAllProductScheduleConfigProduct(record
								.getGuid()));
					}

					productList.add(record);

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			// A failure partway through returns the products read so far and does not throw.
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return productList;

	}

	/*
	 * Fetching Details of One Particular Product
	 */

	public ProductModel fetchProductDetails(String productGuid) {

		// A new, empty model is returned even when no row matches, so callers cannot use null to
		// detect a missing product.
		ProductModel record = new ProductModel();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();
			String selectQuery = "select * from " + ProductTable.PRODUCT_TABLE
					+ " WHERE " + ProductTable.COLUMN_PRODUCT_GUID + " = ?";

			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, new String[] { productGuid });
			if (cursor != null && cursor.moveToFirst()) {
				do {

					// If more than one row has this guid, the loop leaves the last row's values in
					// the single model.
					record.setGuid(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_GUID)));

					record.setProductCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_GUID)));

					record.setProductCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					record.setProductCategory(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_CATEGORY_NAME)));

					record.setProductSubCatGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_GUID)));

					record.setProductSubCatName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));

					record.setManufacturerGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_GUID)));

					record.setManufacturerName(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_MANUFACTURER_NAME)));

					record.setModel(cursor.getString(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_MODEL_NO)));

					record.setDescription(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_DESCRIPTION)));

					record.setProductImageUrl(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_PRODUCT_IMAGE_URL)));
					
					record.setScheduleNotifyTitle(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_TITLE)));
					
					record.setScheduleNotifyRunsAt(cursor
							.getString(cursor
									.getColumnIndex(ProductTable.COLUMN_NOTIFY_RUNS_AT)));

					record.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_WARRANTY_PERIOD)));

					record.setEligibleForTestdrive(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE)));

					record.setIsPortable(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_IS_PORTABLE)));

					record.setProductDiscoverable(cursor
							.getInt(cursor
									.getColumnIndex(ProductTable.COLUMN_IS_PRODUCT_DISCOVERABLE)));

					record.setProductStatus(cursor.getInt(cursor
							.getColumnIndex(ProductTable.COLUMN_PRODUCT_STATUS)));

					if (cursor.getLong(cursor
							.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME)) > 0) {
						Long date = cursor
								.getLong(cursor
										.getColumnIndex(ProductTable.COLUMN_CREATED_DATE_TIME));
						record.setUpdatedDate(new Date(date));
					}

					/*
					 * Fetch product image details
					 */
					List<DocumentModel> documentModels = new DocumentManagementAction()
							.fetchDownloadedDKDocuments(record.getGuid());
					if (documentModels != null && documentModels.size() > 0) {
						record.setDocuments(documentModels);
					}

					/*
					 * Fetch product service types(ProductServiceConfigModel)
					 */
					if (fetchAllProductServiceTypesByProduct(record.getGuid()) != null
							&& fetchAllProductServiceTypesByProduct(
									record.getGuid()).size() > 0) {
						record.setServiceConfigs(fetchAllProductServiceTypesByProduct(record
								.getGuid()));
					}

					/*
					 * Fetch product Schedule Config details
					 */
					if (fetchAllProductScheduleConfigProduct(record.getGuid()) != null
							&& fetchAllProductScheduleConfigProduct(
									record.getGuid()).size() > 0) {
						record.setScheduleConfigs(fetchAllProductScheduleConfigProduct(record
								.getGuid()));
					}

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		// When an exception occurs, the model holds whatever fields were set before it.
		return record;

	}

	/*
	 * Fetch all service Types for a product
	 */

	public List<ProductServiceConfigModel> fetchAllProductServiceTypesByProduct(
			String productGuid) {

		// Returns every service-type row for the product, or an empty list when it has none or the
		// query fails.
		List<ProductServiceConfigModel> productServiceConfigModels = new ArrayList<ProductServiceConfigModel>();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();
			String selectQuery = "select * from "
					+ ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE
					+ " WHERE "
					+ ProductServiceTypeTable.COLUMN_PRODUCT_GUID + " = ?";
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, new String[] { productGuid });
			if (cursor != null && cursor.moveToFirst()) {
				do {

					ProductServiceConfigModel record = new ProductServiceConfigModel();

					record.setProductGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_GUID)));

					record.setServiceTypeGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID)));

					record.setServiceTypeName(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_NAME)));

					// The amount is read back as a double, whatever type it had in the model when
					// it was written.
					record.setAmount(cursor.getDouble(cursor
							.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT)));

					record.setCode(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE)));

					productServiceConfigModels.add(record);

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		// This list is also what the product fetch methods attach as serviceConfigs.
		return productServiceConfigModels;

	}

	/*
	 * Fetch all product schedule config for a product
	 */
	public List<ProductScheduleConfigModel> fetchAllProductScheduleConfigProduct(
			String productGuid) {

		// Returns the schedule rows for the product in cursor order, which has no ORDER BY. Their
		// scheduleOrder values are not used to sort them.
		List<ProductScheduleConfigModel> productScheduleConfigModels = new ArrayList<ProductScheduleConfigModel>();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();
			String selectQuery = "select * from "
					+ ProductShceduleEventTable.PRODUCT_SCHEDULE_EVENT_TABLE
					+ " WHERE "
					+ ProductShceduleEventTable.COLUMN_PRODUCT_GUID + " = ?";
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, new String[] { productGuid });
			if (cursor != null && cursor.moveToFirst()) {
				do {

					ProductScheduleConfigModel record = new ProductScheduleConfigModel();

					// Only message, order and duration are read back. The product guid is not set
					// on these models.
					record.setMessage(cursor
							.getString(cursor
									.getColumnIndex(ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_MESSAGE)));

					record.setScheduleOrder(cursor.getInt(cursor
							.getColumnIndex(ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_ORDER_NAME)));

					record.setScheduleDuration(cursor
							.getInt(cursor
									.getColumnIndex(ProductShceduleEventTable.COLUMN_PRODUCT_SCHEDULE_DURATION_GUID)));

					productScheduleConfigModels.add(record);

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return productScheduleConfigModels;

	}

	/*
	 * Fetch Details of One Particular Service
	 */

	public ProductServiceConfigModel getProductServiceType(String productGuid,
			String serviceGuid) {

		// Looks up one service type by the same two-column key that storeOrUpdateServiceType
		// writes with. If nothing matches, a fresh model with no setters called is returned.
		ProductServiceConfigModel record = new ProductServiceConfigModel();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();

			String selectQuery = "select * from "
					+ ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE
					+ " WHERE "
					+ ProductServiceTypeTable.COLUMN_PRODUCT_GUID + " = ?"
					+ " AND "
					+ ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID
					+ " = ?";

			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, new String[] { productGuid, serviceGuid });
			if (cursor != null && cursor.moveToFirst()) {
				do {

					record.setProductGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_GUID)));

					record.setServiceTypeGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID)));

					record.setServiceTypeName(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_NAME)));

					record.setAmount(cursor.getDouble(cursor
							.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT)));

					record.setCode(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE)));

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return record;

	}

	/**
	 * Matches on the service type guid alone. The same service type can be stored under several
	 * products, so the values kept come from whichever matching row the cursor yields last.
	 */
	public ProductServiceConfigModel getProductServiceTypeByGuid(
			String serviceGuid) {

		ProductServiceConfigModel record = new ProductServiceConfigModel();

		Cursor cursor = null;

		try {

			DorbevioApplication.applicationDataBase.beginTransaction();

			String selectQuery = "select * from "
					+ ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE
					+ " WHERE "
					+ ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID
					+ " = ?";

			cursor = DorbevioApplication.applicationDataBase.getQueryResult(
					selectQuery, new String[] { serviceGuid });
			if (cursor != null && cursor.moveToFirst()) {
				do {

					record.setProductGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_GUID)));

					record.setServiceTypeGuid(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID)));

					record.setServiceTypeName(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_NAME)));

					record.setAmount(cursor.getDouble(cursor
							.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT)));

					record.setCode(cursor
							.getString(cursor
									.getColumnIndex(ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE)));

				} while (cursor.moveToNext());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return record;

	}

	/**
	 * @param productGuid
	 * @throws DorbevioException
	 */
	public void removeProductFromDB(String productGuid) throws DorbevioException {
		// Deletes only the product row. Its service types, schedule configs and documents are left
		// in their own tables.
		try {
			DorbevioApplication.applicationDataBase.delete(
					ProductTable.PRODUCT_TABLE,
					ProductTable.COLUMN_PRODUCT_GUID + " = ?",
					new String[] { productGuid });

		} catch (DorbevioException exp) {
			// The DorbevioException from the delete is replaced by a new one with the
			// DATABASE_DELETE_ERR code, and the original is not chained.
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

	/**
	 * @param productGuid
	 * @param serviceGuid
	 * @throws DorbevioException
	 */
	public void removeProductServiceTypeFromDB(String productGuid,
			String serviceGuid) throws DorbevioException {
		try {
			// Deletes the service type only for this product. Rows with the same service type guid
			// under other products are kept.
			DorbevioApplication.applicationDataBase.delete(
					ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE,
					ProductServiceTypeTable.COLUMN_PRODUCT_GUID + " = ? AND "
							+ ProductServiceTypeTable.COLUMN_PRODUCT_SERVICE_TYPE_GUID
							+ " = ? ",
					new String[] { productGuid, serviceGuid });

		} catch (DorbevioException exp) {
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

	/**
	 * Removes all service-type rows for the product. storeOrUpdateProductToDB calls this before
	 * inserting the record's current list.
	 */
	public void removeServiceTypesForProductFromDB(String productGuid)
			throws DorbevioException {
		try {
			DorbevioApplication.applicationDataBase.delete(
					ProductServiceTypeTable.PRODUCT_SERVICE_TYPE_TABLE,
					ProductServiceTypeTable.COLUMN_PRODUCT_GUID + " = ? ",
					new String[] { productGuid });

		} catch (DorbevioException exp) {
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

	/**
	 * Removes all schedule rows for the product. storeOrUpdateProductToDB calls this before
	 * inserting, which keeps the insert-only schedule writes from adding duplicates.
	 */
	public void removeScheduleConfigForProductFromDB(String productGuid)
			throws DorbevioException {
		try {
			DorbevioApplication.applicationDataBase.delete(
					ProductShceduleEventTable.PRODUCT_SCHEDULE_EVENT_TABLE,
					ProductShceduleEventTable.COLUMN_PRODUCT_GUID + " = ? ",
					new String[] { productGuid });

		} catch (DorbevioException exp) {
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

}
