/*
 * Stores and reads rows of the local document table through the shared
 * DorbevioApplication.applicationDataBase handle. The two store methods copy only the non-null
 * model fields into ContentValues. They then ask DBUtils whether a matching row exists and update
 * that row or insert a new one. The three read methods build a SELECT by string concatenation, run
 * it between beginTransaction and endTransaction, map each cursor row into a DocumentModel and
 * swallow any exception. The two delete overloads remove rows by numeric document id or by GUID.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.ServiceRequestHistory;
import com.dorbevio.vendor.model.newapis.DocumentModel;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds no per-instance state; every method works on the one application-wide database object, so
 * separate instances see and change the same rows.
 */
public class DocumentManagementAction 
{
	/**
	 * Log tag for every LOG.d call here, set to the fully qualified class name.
	 */
	public final static String TAG = DocumentManagementAction.class.getName();	
	
	/**
	 * Upserts one document tied to the given dk GUID and returns the model's GUID. When the model
	 * has no GUID it returns an empty string, and the row is still written.
	 */
	public String storeDKDocument(DocumentModel document, String dkGuid) throws DorbevioException
	{
		LOG.d(TAG, "storeDKDocument Details ->  "+document.toString());
		String documentGuid = "";
		try 
		{
			ContentValues values = new ContentValues();
			values.put(DocumentTable.COLUMN_FK_DK_GUID, dkGuid);
			if(document.getGuid() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_GUID, document.getGuid());
				documentGuid = document.getGuid();
			}
			if(document.getDocumentId() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_ID, document.getDocumentId());
			}
			// Only the first entry of the type list is stored, and only when it is positive. For
			// example, types [3, 5] store 3, while [0, 5] or an empty list leave the type column
			// out of the values.
			if(document.getDocumentTypes() != null && document.getDocumentTypes().size() >0 &&  document.getDocumentTypes().get(0) > 0)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_TYPE, document.getDocumentTypes().get(0));
			}
			if(document.getDocumentExtention() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_EXTENSION, document.getDocumentExtention());
			}
			if(document.getFilePath() != null)
			{
				values.put(DocumentTable.COLUMN_FILE_PATH, document.getFilePath());
			}
			if(document.getDocumentName() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_NAME, document.getDocumentName());
			}
			if(document.getDocumentPath() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_LINK, document.getDocumentPath());
			}
			if(document.getDocumentStatus() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_STATUS, document.getDocumentStatus());
			}
			if(document.getDocumentData() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_DATA, document.getDocumentData());
			}
			if(document.getFileUploadType() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE, document.getFileUploadType());
			}
			if(document.getDocumentUploadedByType() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE, document.getDocumentUploadedByType());
			}
			
			DBUtils dbUtil = new DBUtils();
			// A row counts as existing only when both the document id and the dk GUID match, so
			// the same document id under two dk GUIDs gives two rows. A null id becomes the text
			// "null" through String.valueOf, both here and in the update's where clause.
			if(dbUtil.valueDetailsExistsInTable(DocumentTable.DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_ID, String.valueOf(document.getDocumentId()), DocumentTable.COLUMN_FK_DK_GUID, dkGuid))
			{
				DorbevioApplication.applicationDataBase.update(DocumentTable.DOCUMENT_TABLE, values, DocumentTable.COLUMN_DOCUMENT_ID + " = ? AND " + DocumentTable.COLUMN_FK_DK_GUID + " = ? ", new String [] {String.valueOf(document.getDocumentId()), dkGuid});
			}
			else
			{
				// Columns whose model fields were null are absent from values, so an update leaves
				// them unchanged and an insert writes nothing for them.
				DorbevioApplication.applicationDataBase.insert(DocumentTable.DOCUMENT_TABLE, null, values);
			}
			
			return documentGuid;
		} catch (Exception e) 
		{
			// Any failure, including one from the existence check, becomes a generic save error;
			// the caught exception is not passed on.
			throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
		}
		
	}
	
	/**
	 * Upserts a document from a service request history entry. Unlike storeDKDocument it sets no
	 * dk GUID, type, status, data or upload columns. It matches on the document id alone, so it
	 * can update a row that was stored under any dk GUID.
	 */
	public void storeServiceRequestDocument(ServiceRequestHistory document) throws DorbevioException
	{
		try 
		{
			ContentValues values = new ContentValues();
			if(document.getDocumentGuid() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_GUID, document.getDocumentGuid());
			}
			if(document.getDocumentId() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_ID, document.getDocumentId());
			}
			if(document.getAttachedDocumentFormat() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_EXTENSION, document.getAttachedDocumentFormat());
			}
			if(document.getDocumentFilePathToStore() != null)
			{
				values.put(DocumentTable.COLUMN_FILE_PATH, document.getDocumentFilePathToStore());
			}
			if(document.getAttachedDocumentFileName() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_NAME, document.getAttachedDocumentFileName());
			}
			if(document.getDocumentLocation() != null)
			{
				values.put(DocumentTable.COLUMN_DOCUMENT_LINK, document.getDocumentLocation());
			}
			
			
			DBUtils dbUtil = new DBUtils();
			if(dbUtil.valueDetailsExistsInTable(DocumentTable.DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_ID, String.valueOf(document.getDocumentId()) ))
			{
				DorbevioApplication.applicationDataBase.update(DocumentTable.DOCUMENT_TABLE, values, DocumentTable.COLUMN_DOCUMENT_ID + " = ? ", new String [] {String.valueOf(document.getDocumentId())});
			}
			else
			{
				DorbevioApplication.applicationDataBase.insert(DocumentTable.DOCUMENT_TABLE, null, values);
			}
		} catch (Exception e) 
		{
			throw new DorbevioException(DorbevioException.DATABASE_SAVE_ERR);
		}

	}
	

	/**
	 * Returns every row for the dk GUID, or null rather than an empty list when the cursor is null
	 * or has no rows. It also returns null when the query fails before the first row. If an
	 * exception occurs partway through the rows, the rows mapped so far are returned.
	 */
	public List<DocumentModel> fetchDownloadedDKDocuments(String dkGuid) 
	{
		Cursor c = null;
		List<DocumentModel> documents = null;
		try 
		{
			// The transaction opens before the query, and the finally block closes the cursor and
			// then ends the transaction, so both happen on success and on failure.
			DorbevioApplication.applicationDataBase.beginTransaction();
			// quotes in the value are doubled so it stays a single SQL literal
			String query = "select * from " +DocumentTable.DOCUMENT_TABLE + " where "+ DocumentTable.COLUMN_FK_DK_GUID+ " = '" +String.valueOf(dkGuid).replace("'", "''")+"'";
			// No bind arguments are used because the GUID is already inlined. A null GUID becomes
			// the text 'null' through String.valueOf and matches only rows whose column holds that
			// text.
			String[] argString = null;
			LOG.d(TAG, "query : "+query);
			c = DorbevioApplication.applicationDataBase.getQueryResult(query, argString);
			if(c!= null)
			{
				if(c.moveToFirst())
				{
					documents = new LinkedList<DocumentModel>();
					do 
					{
						DocumentModel document = new DocumentModel();
						document.setGuid(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_GUID)));
						document.setDocumentId(c.getLong(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_ID)));
						document.setFilePath(c.getString(c.getColumnIndex(DocumentTable.COLUMN_FILE_PATH)));
						// The link column alone uses getColumnIndexOrThrow, so a result without
						// that column throws, and the catch block ends the mapping.
						document.setDocumentPath(c.getString(c.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)));
						document.setDocumentExtention(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_EXTENSION)));
						document.setDocumentType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_TYPE)));
						document.setDocumentName(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_NAME)));
						document.setDocumentStatus(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_STATUS)));
						document.setFileUploadType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE)));
						document.setDocumentUploadedByType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE)));
						documents.add(document);
					} while (c.moveToNext());
				}
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		
		return documents;
	}
	
	/**
	 * Works like fetchDownloadedDKDocuments, but it also filters on document type and also reads
	 * the document data column. The type is appended without quotes: a GUID of o'k with type 4
	 * ends the query with = 'o''k' AND, then the type column and = 4. A null type gives = null,
	 * which SQL never treats as true, so the result is null.
	 */
	public List<DocumentModel> fetchDownloadedDKDocumentsWithType(String dkGuid, Integer documentType) 
	{
		Cursor c = null;
		List<DocumentModel> documents = null;
		try 
		{
			DorbevioApplication.applicationDataBase.beginTransaction();
			String query = "select * from " +DocumentTable.DOCUMENT_TABLE + " where "+ DocumentTable.COLUMN_FK_DK_GUID+ " = '" +String.valueOf(dkGuid).replace("'", "''")+"'"+" AND "+ DocumentTable.COLUMN_DOCUMENT_TYPE+ " = "+documentType;
			String[] argString = null;
			LOG.d(TAG, "query : "+query);
			c = DorbevioApplication.applicationDataBase.getQueryResult(query, argString);
			if(c!= null)
			{
				if(c.moveToFirst())
				{
					documents = new LinkedList<DocumentModel>();
					do 
					{
						DocumentModel document = new DocumentModel();
						document.setGuid(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_GUID)));
						document.setDocumentId(c.getLong(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_ID)));
						document.setFilePath(c.getString(c.getColumnIndex(DocumentTable.COLUMN_FILE_PATH)));
						document.setDocumentPath(c.getString(c.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)));
						document.setDocumentExtention(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_EXTENSION)));
						document.setDocumentType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_TYPE)));
						document.setDocumentName(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_NAME)));
						document.setDocumentStatus(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_STATUS)));
						document.setDocumentUploadedByType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE)));
						document.setFileUploadType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE)));
						document.setDocumentData(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_DATA)));
						documents.add(document);
					} while (c.moveToNext());
				}
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		
		return documents;
	}
	
	
	/**
	 * Never returns null. With no matching row, or on an error before the first row, it returns
	 * the empty model created at the start.
	 */
	public DocumentModel getDocumentById(String documentId) 
	{
		Cursor c = null;
		DocumentModel document = new DocumentModel();
		try 
		{
			DorbevioApplication.applicationDataBase.beginTransaction();
			String query = "select * from " +DocumentTable.DOCUMENT_TABLE + " where "+ DocumentTable.COLUMN_DOCUMENT_ID + " = '" +String.valueOf(documentId).replace("'", "''")+"'";
			String[] argString = null;
			LOG.d(TAG, "query : "+query);
			c = DorbevioApplication.applicationDataBase.getQueryResult(query, argString);
			if(c!= null)
			{
				if(c.moveToFirst())
				{
					// Every row writes into the same object, so when several rows share the id the
					// last row's values win.
					do 
					{
						document.setGuid(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_GUID)));
						document.setDocumentId(c.getLong(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_ID)));
						document.setFilePath(c.getString(c.getColumnIndex(DocumentTable.COLUMN_FILE_PATH)));
						document.setDocumentPath(c.getString(c.getColumnIndexOrThrow(DocumentTable.COLUMN_DOCUMENT_LINK)));
						document.setDocumentExtention(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_EXTENSION)));
						document.setDocumentType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_TYPE)));
						document.setDocumentName(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_NAME)));
						document.setDocumentData(c.getString(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_DATA)));
						document.setDocumentStatus(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_STATUS)));
						document.setFileUploadType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_FILE_UPLOAD_TYPE)));
						document.setDocumentUploadedByType(c.getInt(c.getColumnIndex(DocumentTable.COLUMN_DOCUMENT_UPLOADED_BY_TYPE)));
					} while (c.moveToNext());
				}
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		
		return document;
	}
	
	/**
	 * Deletes by the numeric document id column, passing the long as its decimal text bind
	 * argument.
	 */
	public void deleteDocumentFromDB(long documentId)throws DorbevioException 
	{
		try 
		{
			// Only DorbevioException is mapped to the delete error; any other exception reaches the
			// caller unchanged.
			DorbevioApplication.applicationDataBase.delete(DocumentTable.DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_ID + " = ? ", new String [] {String.valueOf(documentId)});
		} catch (DorbevioException e) 
		{
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}
	
	
	/**
	 * This overload matches the value against the document GUID column. The long overload matches
	 * the numeric document id instead.
	 */
	public void deleteDocumentFromDB(String  documentGuid)throws DorbevioException 
	{
		try {
			// The GUID goes in as the bind argument without the String.valueOf conversion used in
			// the queries, so a null value reaches delete as null.
			DorbevioApplication.applicationDataBase.delete(DocumentTable.DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_GUID + " = ? ", new String [] {documentGuid});
		} catch (DorbevioException e) 
		{
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

}
