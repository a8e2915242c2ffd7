/*
 * Sends vendor requests that issue, update and fetch digital kits and that create or update
 * products. It also builds document entries from captured files and saves and reads kits in the
 * local kit table. A REST entry point takes its payload from the shared model slot in
 * DorbevioApplication, stamps a request type on it, adds the common request fields and sends it as
 * JSON. A parsed reply is written back into that slot before the listener hears SUCCESS, so
 * screens read results from the slot rather than from the callback message. The two background
 * tasks fill the document list of the model in the slot and then call the issuing or add-product
 * fragment, which goes on to start the matching REST call. The database methods write one row per
 * kit GUID and rebuild models from rows, using stored documents for the image and logo paths when
 * a row has none.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.app.MixPanelUtils;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.DigitalKitDataTable;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.PayUMoney;
import com.dorbevio.vendor.model.enums.DocumentTypeEnum;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelResponse;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelReponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.fragments.AddProductFragment;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.fragments.IssueDigitalKitFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Call;

import org.apache.commons.io.FilenameUtils;

/**
 * Issues and updates digital kits and adds products over REST. It also turns captured files into
 * document entries and stores or reads kits in the local database. Work is passed through the
 * single model slot in DorbevioApplication and the actionListener field. Every entry point
 * overwrites that field, and callbacks read the field when they fire, so a second call on the same
 * instance redirects results still pending from the first.
 */
public class DigitalKitOperationAction extends BaseActions {
	/**
	 * Log tag used by the REST callbacks, the background tasks and the query logging; it holds the
	 * fully qualified class name.
	 */
	private final String TAG = DigitalKitOperationAction.class.getName();

	/**
	 * Issue Digital Kit
	 */
	public void issueDigitalKit(final DorbevioActionListener actionListener) throws DorbevioException {
		// Assigned first because the callbacks below read the field, not this parameter, when the
		// network reply arrives later.
		this.actionListener = actionListener;
		// Runs before the shared model is read and sent; every REST entry point in this class
		// keeps this order.
		reloadApplicationContextDetails();
		// The slot must already hold a DigitalKitModel. Any other type makes this cast throw
		// ClassCastException before a request is built, and that exception is not caught by this
		// method.
		DigitalKitModel dkModel = (DigitalKitModel) DorbevioApplication.getModelToTakeActions();
		// The request type is stamped and the model written back, so onSuccess sends a reply for
		// this model to the issue branch.
		dkModel.setRequestType(RequestTypes.ISSUE_DIGITAL_KIT_REQ);
		DorbevioApplication.setModelToTakeAction(dkModel);
		RestCall restcall = new RestCall();
		// The callbacks go through DigitalKitOperationAction.this.actionListener, so they reach
		// whichever listener was set last on this instance and not only the one passed to this
		// call.
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A transport-level failure reports the IOException's localized message as the
				// FAILED text.
				e.printStackTrace();
				DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
			}

			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessage, String message) {
				// FAILED and EXCEPTION both report the first server error description. Any other
				// result is treated as a body to parse.
				if(result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION){
					DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage.get(0).getMessageDescription());
				} else {
					try {
						LOG.d(TAG, ""+response);
						// The reply wraps the kit in a message field. The unwrapped kit replaces
						// the outgoing model in the slot, so later readers of the slot see the kit
						// as the server returned it.
						DigitalKitModelResponse digitalKitResponse = JSONAdaptor.fromJSON(
								response,  DigitalKitModelResponse.class);
						DigitalKitModel dkModel =  digitalKitResponse.getMessage();
						// Re-stamped so the cached kit carries the issue request type whatever the
						// parsed JSON held.
						dkModel.setRequestType(RequestTypes.ISSUE_DIGITAL_KIT_REQ);
						/* Cache model for future references */
						DorbevioApplication.setModelToTakeAction(dkModel);
						// Fires the issue analytics events, then reports SUCCESS to the current
						// listener.
						handleIssueDigitalKitResponse(dkModel);

					} catch (Exception e) {
						// Any parse or handler exception, including a null message in the wrapper,
						// becomes a FAILED result instead of escaping the network callback.
						e.printStackTrace();
						DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
					}
				}
			}
		});
		try {
			// The common request fields are added after the callback is registered but before
			// serialization, so they are part of the JSON body that is sent.
			UserManagementAction uma = new UserManagementAction();
			uma.addCommonRequestParameters(dkModel);
			// Picks the host activity for the loading UI: the listener itself if it is a
			// BaseFragmentActivity, the fragment's activity if it is a BaseAbstractFragment, and
			// null in every other case.
			FragmentActivity activity = null;
			if(actionListener !=null && actionListener instanceof  BaseFragmentActivity) {
				activity = (BaseFragmentActivity) actionListener;
			} else if(actionListener !=null && actionListener instanceof BaseAbstractFragment) {
				activity = ((BaseAbstractFragment)actionListener).getActivity();
			}
			// POSTs the whole kit as JSON to the backend's /digitalKit path. The boolean flag and
			// the loading text are passed to RestCall as given.
			restcall.post(activity,
					false, "Loading items",
					DorbevioApplication.getApplication().getBackendUrl()+"/digitalKit",JSONAdaptor.toJSON(dkModel));
		} catch (IOException exception) {
			// A failure that happens while the request is built or sent is reported straight to
			// the parameter, which at this point is the same object as the field.
			exception.printStackTrace();
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, exception.getLocalizedMessage());
		} catch (DorbevioException e) {
			e.printStackTrace();
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
		}
	}

	/**
	 * Update Digital Kit
	 */
	public void updateDigitalKit(final DorbevioActionListener actionListener) throws DorbevioException {
		// Follows the issue flow, but sends a PUT to the kit's GUID path and reports success
		// without any analytics events.
		this.actionListener = actionListener;
		reloadApplicationContextDetails();
		DigitalKitModel dkModel = (DigitalKitModel) DorbevioApplication.getModelToTakeActions();
		// Stamped with the issue request type too, so a reply routed through onSuccess would take
		// the issue branch, analytics included.
		dkModel.setRequestType(RequestTypes.ISSUE_DIGITAL_KIT_REQ);
		DorbevioApplication.setModelToTakeAction(dkModel);
		RestCall restcall = new RestCall();
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				// A transport failure reports the IOException text as FAILED, as the issue flow
				// does.
				DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
			}

			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessage, String message) {
				if(result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION){
					// The first server error description becomes the FAILED text for both FAILED
					// and EXCEPTION results.
					DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage.get(0).getMessageDescription());
				} else {
					try {
						LOG.d(TAG, ""+response);
						// The reply is unwrapped the same way as for an issue. The returned kit
						// replaces the slot contents and keeps the issue request type.
						DigitalKitModelResponse digitalKitResponse = JSONAdaptor.fromJSON(
								response,  DigitalKitModelResponse.class);
						DigitalKitModel dkModel =  digitalKitResponse.getMessage();
						dkModel.setRequestType(RequestTypes.ISSUE_DIGITAL_KIT_REQ);
						/* Cache model for future references */
						DorbevioApplication.setModelToTakeAction(dkModel);
						// Replies report success directly, without the issue analytics events.
						if(DigitalKitOperationAction.this.actionListener != null) {
							DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Update digital kit successful.");
						}

					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure or a null wrapper message turns into a FAILED result for
						// the current listener.
						DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
					}
				}
			}
		});
		try {
			UserManagementAction uma = new UserManagementAction();
			// The common request fields are added to the kit before it is serialized as the PUT
			// body.
			uma.addCommonRequestParameters(dkModel);
			FragmentActivity activity = null;
			if(actionListener !=null && actionListener instanceof  BaseFragmentActivity) {
				activity = (BaseFragmentActivity) actionListener;
			} else if(actionListener !=null && actionListener instanceof BaseAbstractFragment) {
				activity = ((BaseAbstractFragment)actionListener).getActivity();
			}
			// PUT to /digitalKit/ followed by the GUID of the model in the slot, so that GUID has
			// to be set before this method is called.
			restcall.put(activity,
					false, "Loading items",
					DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/" + dkModel.getGuid(), JSONAdaptor.toJSON(dkModel));
		} catch (IOException exception) {
			exception.printStackTrace();
			// A failure while building or sending the request is reported at once to the listener
			// passed in.
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, exception.getLocalizedMessage());
		} catch (DorbevioException e) {
			e.printStackTrace();
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
		}
	}

	/**
	 * Get the product details
	 */
	public void getProductDetails(final DorbevioActionListener actionListener) throws DorbevioException {
		this.actionListener = actionListener;
		reloadApplicationContextDetails();
		// The slot must hold a ProductModel whose GUID names the product to fetch; any other type
		// fails this cast.
		ProductModel model = (ProductModel) DorbevioApplication.getModelToTakeActions();
		// Stamped with the product-details type so onSuccess would route a reply for this model to
		// handleGetProductDetails.
		model.setRequestType(RequestTypes.GET_PRODUCT_DETAILS_REQ);
		DorbevioApplication.setModelToTakeAction(model);
		RestCall restcall = new RestCall();
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
			}

			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessage, String message) {
				if(result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION){
					// A server-side failure reports the first error description to the current
					// listener.
					DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage.get(0).getMessageDescription());
				} else {
					try {
						LOG.d(TAG, ""+response);
						// This reply is not re-stamped, unlike the kit flows.
						// handleGetProductDetails caches the unwrapped product and reports
						// success.
						ProductModelReponse productResponse = JSONAdaptor.fromJSON(
								response,  ProductModelReponse.class);
						ProductModel model =  productResponse.getMessage();
						handleGetProductDetails(model);

					} catch (Exception e) {
						// A parse failure or a null message becomes a FAILED result.
						e.printStackTrace();
						DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
					}
				}
			}
		});
		try {
			UserManagementAction uma = new UserManagementAction();
			// The common request fields are added to the model even though this GET sends no body.
			uma.addCommonRequestParameters(model);
			FragmentActivity activity = null;
			if(actionListener !=null && actionListener instanceof  BaseFragmentActivity) {
				activity = (BaseFragmentActivity) actionListener;
			} else if(actionListener !=null && actionListener instanceof BaseAbstractFragment) {
				activity = ((BaseAbstractFragment)actionListener).getActivity();
			}
			// GET to /product/ followed by the GUID; the GUID in the path selects the record and
			// no JSON body is sent.
			restcall.get(activity,
					false, "Loading items",
					DorbevioApplication.getApplication().getBackendUrl() + "/product/" + model.getGuid());
		} catch (IOException exception) {
			exception.printStackTrace();
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, exception.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
		}
	}

	/**
	 * Reads a raw resource line by line and appends a newline after each line, so the result
	 * always ends with one even when the resource's last line lacks it. An empty resource gives an
	 * empty string.
	 */
	public static String readRawString(Resources resources, int id) {
		StringBuilder builder = new StringBuilder();

		Scanner s = new Scanner(resources.openRawResource(id));
		try {
			while (s.hasNextLine())
				builder.append(s.nextLine() + "\n");
		} finally {
			// Closing the Scanner in finally also closes the resource stream, even when reading
			// throws.
			s.close();
		}
		return builder.toString();
	}

	/**
	 * Logs one general issue event, then one event per attached document based on its first type
	 * code. An invoice logs either the generated-invoice or the uploaded-invoice event depending
	 * on its upload type, a warranty logs the warranty event, and other types log nothing. The
	 * listener hears SUCCESS only after all events have been logged.
	 */
	private void handleIssueDigitalKitResponse(DigitalKitModel response){
		try {
			MixPanelUtils mxpanel = new MixPanelUtils();
			mxpanel.issueDECSuccessful();
			// A kit with a null or empty document list logs just the general event before success
			// is reported.
			if (response.getDocumentModel() != null && response.getDocumentModel().size() > 0) {
				List<DocumentModel> docModels = response.getDocumentModel();
				for (DocumentModel docModel : docModels) {
					if (docModel.getDocumentTypes() != null && docModel.getDocumentTypes().size() > 0) {
						// Only the first type code of each document is checked. Documents whose
						// type list is null or empty are skipped.
						if (docModel.getDocumentTypes().get(0) == DocumentTypeEnum.INVOICE.getCode()) {
							// An invoice whose upload type is null, or matches neither code, logs
							// no extra event.
							if (docModel.getFileUploadType() != null && docModel.getFileUploadType() == FileUploadType.GENERATE_INVOICE.getCode()) {
								mxpanel.issueDECGenerateInvoiceSuccessful();
							} else if (docModel.getFileUploadType() != null && docModel.getFileUploadType() == FileUploadType.FILEUPLOAD.getCode()) {
								mxpanel.issueDECInvoiceAddedSuccessful();

							}
						} else if (docModel.getDocumentTypes().get(0) == DocumentTypeEnum.WARRANTY.getCode()) {
							mxpanel.issueDECWarrantyAddedSuccessful();
						}
					}
				}
			}
			// If any analytics call throws, this SUCCESS call is skipped and the message goes to
			// onError instead.
			if(actionListener!= null) {
				actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Issue digital kit successful.");
			}
		} catch (Exception e) {
			// onError is inherited. The exception's localized message is the only detail passed
			// on.
			onError(e.getLocalizedMessage());
		}
	}

	/**
	 * The PayUMoney reply itself becomes the cached model, so the listener reads it from
	 * DorbevioApplication.
	 */
	private void handleServerSideHashForPayUMoney(PayUMoney payUMoneyModel){
		DorbevioApplication.setModelToTakeAction(payUMoneyModel);
		// The success text is the description the server put in the PayUMoney reply.
		if(actionListener!= null) {
			actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, payUMoneyModel.getMessageDescription());
		}
	}

	/**
	 * Caches the fetched product so the listener can read it from the slot; the success string
	 * itself carries no data.
	 */
	private void handleGetProductDetails(ProductModel response){
		DorbevioApplication.setModelToTakeAction(response);
		if(actionListener!= null) {
			actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS, "Fetch details successful.");
		}
	}

	/**
	 * Sends a raw reply to a handler chosen by the request type stamped on the model now in the
	 * slot, so it must be called while that model is still cached. Three types are handled. For
	 * any other type, neither the slot nor the listener is touched.
	 */
	@Override
	public void onSuccess(String response) throws DorbevioException {
		MessageModel model = DorbevioApplication.getModelToTakeActions();
		Log.d(TAG, "onSuccess : response : " + response);
		int reqType = model.getRequestType();
		// The issue branch unwraps, re-stamps and caches the kit exactly as the issue callback
		// does, then runs the same analytics and success handler.
		if(reqType == RequestTypes.ISSUE_DIGITAL_KIT_REQ){
			DigitalKitModelResponse digitalKitResponse = JSONAdaptor.fromJSON(
					response,  DigitalKitModelResponse.class);
			DigitalKitModel dkModel =  digitalKitResponse.getMessage();
			dkModel.setRequestType(reqType);
			/* Cache model for future references */
			DorbevioApplication.setModelToTakeAction(dkModel);

			handleIssueDigitalKitResponse(dkModel);
		} else if(reqType == 12){
			PayUMoney payUMoneyModel =  JSONAdaptor.fromJSON(response,  PayUMoney.class);
			// A missing status counts as 0. Any positive status, for example 1, sends the
			// description to onError. Zero or a negative status caches the reply and reports
			// success.
			int status = payUMoneyModel.getStatus()!=null? payUMoneyModel.getStatus() : 0;
			if(status > 0){
				onError(payUMoneyModel.getMessageDescription());
			} else {
				handleServerSideHashForPayUMoney(payUMoneyModel);
			}
		} else if(reqType == RequestTypes.GET_PRODUCT_DETAILS_REQ){
			// The product branch unwraps the message and lets handleGetProductDetails cache it and
			// report success.
			ProductModelReponse productResponse = JSONAdaptor.fromJSON(
					response,  ProductModelReponse.class);
			ProductModel productModel =  productResponse.getMessage();
			handleGetProductDetails(productModel);
		}
	}

	/**
	 * Turns a map of document-type code to file path into DocumentModels appended to the kit in
	 * the slot. It runs in the background because each file is read and base64-encoded in full.
	 * onPostExecute then hands control back on the main thread.
	 */
	private class ReadDocumentsAndAddToModelTask extends AsyncTask<HashMap<Integer, String>, Void, Void> {
		/**
		 * Fallback extension, used only for paths that have no extension of their own.
		 */
		private String mExtension;
		ReadDocumentsAndAddToModelTask(String extension){
			this.mExtension = extension;
		}

		protected Void doInBackground(HashMap<Integer, String>... maps) {
			LOG.d(TAG, "doInBackground");
			DigitalKitModel dkModel = null;
			try {
				// Documents already on the kit are kept and the new ones are appended, so running
				// the task twice with the same map adds the same files twice.
				dkModel = (DigitalKitModel) DorbevioApplication.getModelToTakeActions();
				List<DocumentModel> docModels = dkModel.getDocumentModel();
				// A null list is replaced with a new one; an existing list, even an empty one, is
				// reused and grown in place.
				if (docModels == null) {
					docModels = new ArrayList<>();
				}
				// Each map entry produces at most one document, in the map's iteration order.
				for (HashMap<Integer, String> map : maps) {
					for (Map.Entry<Integer, String> entry : map.entrySet()) {
						DocumentModel docModel = new DocumentModel();
						Integer key = entry.getKey();
						String value = entry.getValue();
						// Null or empty paths are skipped without notice.
						if(value != null && value.length() > 0) {
							try {
								// The whole file is loaded into one base64 string. An IOException
								// drops only this entry and the loop carries on with the next one.
								String bData =
										FileUtil.encodeFileToBase64BinaryString(new File(value));
								// A null or empty encoding adds no document.
								if(bData !=null && bData.length() > 0) {
									// For /a/b/receipt.jpg the name is receipt and the extension
									// is jpg. For /a/b/receipt the extension is empty, so the
									// fallback is used if one was given, and otherwise the empty
									// extension is kept.
									String filename = FilenameUtils.getBaseName(value);
									String fileExt = FilenameUtils.getExtension(value);
									if(fileExt!= null && fileExt.length() == 0){
										if(mExtension != null && mExtension.length() > 0) {
											fileExt = mExtension;
										}
									}
									docModel.setDocumentData(bData);
									docModel.setDocumentName(filename);
									docModel.setDocumentExtention(fileExt);
									List<Integer> documentTypes = new ArrayList<Integer>();
									// The map key becomes the only document type.
									// handleIssueDigitalKitResponse and the database code later
									// read it at index 0.
									documentTypes.add(key);
									docModel.setDocumentTypes(documentTypes);
									// Every captured document is marked as brand-uploaded, file
									// upload and new. It keeps its local path, which the database
									// code prefers over the server path.
									docModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
									docModel.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
									docModel.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
									docModel.setFilePath(value);
									docModels.add(docModel);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Written back because the list may have been created above.
				dkModel.setDocumentModel(docModels);
			} catch (DorbevioException e) {
				// If reading the slot throws, dkModel stays null, and that null is what gets
				// cached below.
				e.printStackTrace();
			}
			/* Cache model for future references */
			DorbevioApplication.setModelToTakeAction(dkModel);
			return null;
		}

		/**
		 * Runs on the main thread once the background work is done. The cast means the current
		 * listener must be an IssueDigitalKitFragment, or this throws ClassCastException.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//once completes fire / call rest api
			((IssueDigitalKitFragment) actionListener).initiateDigitalKitIssue();
		}
	}

	/**
	 * Performs the same file-to-document conversion as the kit task, but adds the documents to the
	 * ProductModel in the slot and returns control to AddProductFragment.
	 */
	private class ReadDocumentsAndAddToAddProductModelTask extends AsyncTask<HashMap<Integer, String>, Void, Void> {
		private String mExtension;
		ReadDocumentsAndAddToAddProductModelTask(String extension){
			this.mExtension = extension;
		}

		protected Void doInBackground(HashMap<Integer, String>... maps) {
			LOG.d(TAG, "doInBackground");
			ProductModel productModel = null;
			try {
				// The slot is expected to hold a ProductModel at this point; any other type fails
				// this cast.
				productModel = (ProductModel) DorbevioApplication.getModelToTakeActions();
				List<DocumentModel> docModels;
				// The product's list is reused only when it is non-empty. A null or empty list
				// starts a new one.
				if(productModel!=null && productModel.getDocuments() != null && productModel.getDocuments().size() > 0){
					docModels = productModel.getDocuments();
				} else {
					docModels = new ArrayList<>();
				}
				for (HashMap<Integer, String> map : maps) {
					for (Map.Entry<Integer, String> entry : map.entrySet()) {
						DocumentModel docModel = new DocumentModel();
						Integer key = entry.getKey();
						String value = entry.getValue();
						// Null or empty paths are skipped; a path that cannot be read or encodes
						// to nothing adds no document.
						if(value != null && value.length() > 0) {
							try {
								String bData =
										FileUtil.encodeFileToBase64BinaryString(new File(value));
								if(bData !=null && bData.length() > 0) {
									String filename = FilenameUtils.getBaseName(value);
									// The extension comes from the path; the fallback fills it in
									// only when the path has none.
									String fileExt = FilenameUtils.getExtension(value);
									if(fileExt!= null && fileExt.length() == 0){
										if(mExtension != null && mExtension.length() > 0) {
											fileExt = mExtension;
										}
									}
									docModel.setDocumentData(bData);
									docModel.setDocumentName(filename);
									docModel.setDocumentExtention(fileExt);
									List<Integer> documentTypes = new ArrayList<Integer>();
									// The map key becomes the single document type, and the same
									// fixed brand, file-upload and new codes are set as in the kit
									// task.
									documentTypes.add(key);
									docModel.setDocumentTypes(documentTypes);
									docModel.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
									docModel.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
									docModel.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
									docModel.setFilePath(value);
									docModels.add(docModel);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Written back because the list may have been created above.
				productModel.setDocuments(docModels);
			} catch (DorbevioException e) {
				e.printStackTrace();
			}
			/* Cache model for future references */
			DorbevioApplication.setModelToTakeAction(productModel);
			return null;
		}

		/**
		 * The cast means the current listener must be an AddProductFragment, whose
		 * initiateAddProduct then sends the product.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//once completes fire / call rest api
			((AddProductFragment) actionListener).initiateAddProduct();
		}
	}

	public void fetchAndAddCapturedDocuments(DorbevioActionListener actionListener,
															HashMap<Integer, String> capturedDocuments){
		// With no fallback extension, a path that has no extension gets an empty one.
		this.actionListener = actionListener;
		// execute returns at once. The fragment is called only after the files are encoded, in
		// onPostExecute.
		new ReadDocumentsAndAddToModelTask(null).execute(capturedDocuments);
	}

	public void fetchAndAddCapturedDocuments(DorbevioActionListener actionListener,
											 HashMap<Integer, String> capturedDocuments,
											 String extension){
		// Overload with a fallback extension. For example, jpg turns the path /tmp/shot into name
		// shot with extension jpg.
		this.actionListener = actionListener;
		new ReadDocumentsAndAddToModelTask(extension).execute(capturedDocuments);
	}

	/**
	 * Default application storage location + user name
	 */
	private String getDefaultApplicationUserFolderPath(String mobileNo){
		// Returns the user folder under the default storage location. When that location is null
		// or empty it is returned as is, so callers can get null or an empty string.
		String defaultStorageLocation = DorbevioApplication.getApplication().defaultLocationToStore();
		if(defaultStorageLocation!=null && defaultStorageLocation.length() > 0) {
			return DorbevioApplication.getApplication().getAppUserFolderPath(defaultStorageLocation,
					mobileNo);
		}
		return defaultStorageLocation;
	}

	/**
	 * Storing all the downloaded digital kit details into the database
	 */
	public void storeOrUpdateAllDks(List<DigitalKitModel> dKitModels){
		// A null or empty list does nothing. Kits without a GUID are skipped because the GUID
		// decides whether a row is updated or inserted.
		if(dKitModels!= null && dKitModels.size() >0){
			for(DigitalKitModel dKitModel : dKitModels){
				if(dKitModel.getGuid() != null) {
					addDigitalKitToDB(dKitModel);
				}
			}
		}
	}

	/**
	 * Writes one kit into the kit table keyed by its GUID, first storing its documents and taking
	 * display image and logo paths from them. An existing row is updated with its last sync time
	 * carried over; a new row starts with sync time 0. The computed storage location is then set
	 * on the model.
	 */
	public void addDigitalKitToDB(DigitalKitModel model) {
		/* Add digital kit to kit model table */
		try {
			// A null or empty mobile number triggers a context reload and a second read. The
			// number is used both as the preference key and in the kit's folder id.
			String mobileNo = Application.getInstance().getMobileNumber();
			if (mobileNo == null || mobileNo != null && mobileNo.length() == 0) {
				reloadApplicationContextDetails();
				mobileNo = Application.getInstance().getMobileNumber();
			}
			/* Application default user folder path */
			String applicationUserFolderPath =  AccessPreferences.get(DorbevioApplication.getContext(),
					mobileNo, getDefaultApplicationUserFolderPath(mobileNo));
			// The folder id is the mobile number, an underscore and the kit code; for example,
			// number M and code K1 give M_K1.
			String dkCustId = mobileNo + "_"+model.getDigitalKitCode();
			String dkLocation = DorbevioApplication.getApplication().getUserDKStoragePath(applicationUserFolderPath, dkCustId);
			List<DocumentModel> docModels;
			// Each document is stored against the kit GUID. When several documents share the
			// PRODUCT or CUSTOMER_LOGO type, the last one sets the field, with the local file path
			// preferred over the server path.
			if (model != null && (docModels = model.getDocumentModel()) != null
					&& docModels.size() > 0) {
				for (DocumentModel docModel : docModels) {
					/* Store all the dk document details */
					new DocumentManagementAction().storeDKDocument(docModel, model.getGuid());
					if(docModel.getDocumentTypes()!= null && docModel.getDocumentTypes().size() > 0) {
						if (docModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode()) {
							String dkURL = docModel.getFilePath() != null?docModel.getFilePath() :
									docModel.getDocumentPath();
							model.setDkDisplayImageURL(dkURL);
						}
						if (docModel.getDocumentTypes().get(0) == DocumentType.CUSTOMER_LOGO.getCode()) {
							String dkLogo = docModel.getFilePath() != null?docModel.getFilePath() :
									docModel.getDocumentPath();
							model.setCustomerLogo(dkLogo);
						}
					}
				}
			} else if(model!=null){
				// A kit that arrives with no documents has any stored documents for its GUID
				// marked as deleted.
				if(DocumentTable.getTotalDocumentsBasedOn(-1, model.getGuid()) > 0){
					int status = Status.DELETED.getCode();
					DocumentTable.updateDkDocumentStatus(status, model.getGuid());
				}
			}

			// Optional fields that are null are left out of the values, so an update keeps their
			// old column values. Fields put unconditionally, such as the category ids and the
			// manufacturer name, are overwritten even with null.
			ContentValues values = new ContentValues();
			values.put(DigitalKitDataTable.COLUMN_DK_CODE,
					model.getDigitalKitCode());
			values.put(DigitalKitDataTable.COLUMN_DK_GUID,
					model.getGuid());
			values.put(DigitalKitDataTable.COLUMN_FK_USER_ID_OR_GUID,
					model.getUserGuid());
			// A null or zero warranty period is not written, which leaves the stored value in
			// place on update.
			if (model.getWarrantyPeriod() != null && model.getWarrantyPeriod() > 0) {
				values.put(DigitalKitDataTable.COLUMN_WARRANTY_PERIOD,
						model.getWarrantyPeriod());
			}
			if (dkLocation != null) {
				values.put(DigitalKitDataTable.COLUMN_DK_LOCATION,
						dkLocation);
			}
			if (model.getProductSerialNumber() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_SL_NO,
						model.getProductSerialNumber());
			}

			if (model.getProductName() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_NAME,
						model.getProductName());
			}

			values.put(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID,
					model.getProductCategoryGuid());

			values.put(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME,
					model.getProductCategory());

			values.put(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID,
					model.getProductSubCategoryGuid());

			values.put(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME,
					model.getProductSubCategory());

			if (model.getCustomerId() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_CODE,
						model.getCustomerId());
			}

			if (model.getTenantId() != null) {
				values.put(DigitalKitDataTable.COLUMN_TENANT_ID,
						model.getTenantId());
			}

			if (model.getCustomerName() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_NAME,
						model.getCustomerName());
			}

			if (model.getManufacturerGuid() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID,
						model.getManufacturerGuid());
			}

			values.put(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER,
					model.getManufacturerName());

			if (model.getProductModelNumber() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_MODEL_NUMBER,
						model.getProductModelNumber());
			}

			if (model.getPurchaseDate() != null) {
				values.put(DigitalKitDataTable.COLUMN_PURCHASE_DATE,
						model.getPurchaseDate());
			}

			if(model.getWarrantyExpiryDate()!= null){
				values.put(DigitalKitDataTable.COLUMN_WARRANTY_EXPIRY_DATE,
						(model.getWarrantyExpiryDate()!= null ? model.getWarrantyExpiryDate() : null));
			}

			// When the kit has a warranty model, its end date replaces the expiry date put just
			// above, even when that end date is null.
			if(model.getDigitalKitWarrantyModel() != null){
				values.put(DigitalKitDataTable.COLUMN_WARRANTY_EXPIRY_DATE,
						(model.getDigitalKitWarrantyModel().getWarrantyEndDate()!= null ?
								model.getDigitalKitWarrantyModel().getWarrantyEndDate() : null));
			}

			if (model.getIssueByType() != null) {
				values.put(DigitalKitDataTable.COLUMN_DK_TYPE,
						model.getIssueByType());
			}

			if (model.getAmount() != null) {
				values.put(DigitalKitDataTable.COLUMN_PRODUCT_PRICE,
						model.getAmount());
			}

			if (model.getDkDisplayImageURL() != null && model.getDkDisplayImageURL().length() > 0) {
				values.put(DigitalKitDataTable.COLUMN_DISPLAY_IMAGE_LINK,
						model.getDkDisplayImageURL());
			}
			if (model.getCustomerLogo() != null && model.getCustomerLogo().length() > 0) {
				values.put(DigitalKitDataTable.COLUMN_BRAND_LOGO,
						model.getCustomerLogo());
			}

			values.put(DigitalKitDataTable.COLUMN_DK_STATUS,
					model.getDkStatus());
			// The downloaded time is the local clock at the moment of writing, in milliseconds.
			values.put(DigitalKitDataTable.COLUMN_DOWNLOADED_DATE,
					System.currentTimeMillis());
			String dkCurrencyCode = model.getCurrencyCode();
			// A missing currency code is replaced by a fixed default string.
			values.put(DigitalKitDataTable.COLUMN_DK_CURRENCY_CODE,
					(dkCurrencyCode != null ? dkCurrencyCode : "20b9"));

			/* Getting issued details */
			{
				// The consumer name and mobile number are stored as empty strings rather than null
				// when absent.
				if (model.getConsumerName() != null) {
					values.put(DigitalKitDataTable.COLUMN_CONSUMER_NAME,
							model.getConsumerName());
				} else {
					values.put(DigitalKitDataTable.COLUMN_CONSUMER_NAME,
							"");
				}

				if (model.getConsumerMobileNumber() != null) {
					values.put(DigitalKitDataTable.COLUMN_CONSUMER_MOBILE_NUM,
							model.getConsumerMobileNumber());
				} else {
					values.put(DigitalKitDataTable.COLUMN_CONSUMER_MOBILE_NUM,
							"");
				}
			}

			// A missing created or updated date is stored as 0. The readers skip an updated time
			// of 0 and treat the created time as the issue date.
			if (model.getCreatedDate() != null) {
				values.put(DigitalKitDataTable.COLUMN_CREATED_TIME,
						model.getCreatedDate().getTime());
			} else {
				values.put(DigitalKitDataTable.COLUMN_CREATED_TIME, 0);
			}

			if (model.getUpdatedDate() != null) {
				values.put(DigitalKitDataTable.COLUMN_UPDATED_TIME,
						model.getUpdatedDate().getTime());
			} else {
				values.put(DigitalKitDataTable.COLUMN_UPDATED_TIME, 0);
			}

			// The GUID decides between update and insert. The current sync time is read and put
			// back into the values, so an update never changes it.
			if (valueDetailsExistsInTable(DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE,
					DigitalKitDataTable.COLUMN_DK_GUID, model.getGuid())) {

				long srLastSyncedTime = DigitalKitDataTable.getLongValue(DigitalKitDataTable.COLUMN_DK_GUID,
						model.getGuid(),
						DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME);

				values.put(DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME,
						srLastSyncedTime);

				DorbevioApplication.applicationDataBase.update(DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE,
						values, DigitalKitDataTable.COLUMN_DK_GUID + " = ?", new String[]{model.getGuid()});
			} else {
				/* Creating a new entry */
				/* Add default for all the digital kits */
				values.put(DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME, 0);

				// New rows are inserted with a null nullColumnHack.
				DorbevioApplication.applicationDataBase.insert(DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE,null, values);
			}
			// The location is set on the model only after the write. A DorbevioException anywhere
			// above skips this step and is only printed.
			if (dkLocation != null && dkLocation.length() > 0) {
				model.setDigitalKitStoredLocation(dkLocation);
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @return downloaded digital kit details to display on list screen offline
	 */

	public List<DigitalKitModel> fetchDownloadedDigitalKits(int pageSize, int startFrom){
		// Returns one page of stored kits, newest created first. In SQLite, LIMIT a, b skips a
		// rows and takes b, so startFrom 20 and pageSize 10 give rows 21 to 30.
		Cursor cursor = null;
		List<DigitalKitModel> dKitModels = new ArrayList<DigitalKitModel>();
		try {
			// The read runs inside a transaction that is ended in finally, whether or not the loop
			// throws.
			DorbevioApplication.applicationDataBase.beginTransaction();

			String queryToExecute = "select * from " + DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE
					+ " ORDER BY " + DigitalKitDataTable.COLUMN_CREATED_TIME + " DESC "
					+ " LIMIT " + startFrom + ", " + pageSize;
			LOG.d(TAG, "query : " + queryToExecute);
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryToExecute, null);
			// A null cursor or an empty table gives an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DigitalKitModel kitModel = new DigitalKitModel();
					kitModel.setIssueByType(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_TYPE)));
					kitModel.setGuid(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_GUID)));
					kitModel.setDigitalKitCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CODE)));
					kitModel.setDigitalKitStoredLocation(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_LOCATION)));

					kitModel.setProductSerialNumber(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SL_NO)));

					kitModel.setProductName(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_NAME)));

					// Category and sub-category fields are set only when the column is non-null,
					// leaving the model's defaults otherwise.
					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID))!=null) {
						kitModel.setProductCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME))!=null) {
						kitModel.setProductCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID))!=null) {
						kitModel.setProductSubCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME))!=null) {
						kitModel.setProductSubCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));
					}

					kitModel.setTenantId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_TENANT_ID)));

					kitModel.setCustomerId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_CODE)));

					kitModel.setCustomerName(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_NAME)));


					kitModel.setProductModelNumber(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MODEL_NUMBER)));


					String manName = cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER));
					// The literal DefaultVal, like null, becomes an empty manufacturer name.
					if (manName != null && !manName.equals("DefaultVal")) {


					} else {
						manName = "";
					}
					kitModel.setManufacturerName(manName);


					if (cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)) != null) {
						kitModel.setManufacturerGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)));
					}


					// The purchase date is set only when positive. A NULL column reads as 0 and
					// leaves it unset.
					if (cursor.getLong(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)) > 0) {

						kitModel.setPurchaseDate(cursor.getLong(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)));
					}

					// The warranty, status and time columns are read directly, so NULL values come
					// back as 0.
					kitModel.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_PERIOD)));

					kitModel.setWarrantyExpiryDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_EXPIRY_DATE)));

					kitModel.setDkDisplayImageURL(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DISPLAY_IMAGE_LINK)));

					kitModel.setCustomerLogo(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_BRAND_LOGO)));

					kitModel.setDkStatus(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_STATUS)));

					kitModel.setDkDownloadedDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DOWNLOADED_DATE)));

					kitModel.setCurrencyCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CURRENCY_CODE)));

					kitModel.setSrLastSyncTime(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME)));
					/* Getting issued details */
					{
						kitModel.setConsumerName(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_NAME)));
						kitModel.setConsumerMobileNumber(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_MOBILE_NUM)));
						// The issue date is taken from the created time column.
						kitModel.setIssueDate(cursor.getLong(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CREATED_TIME)));
					}
					// Only this paged reader sets createdDate; a stored 0 gives the epoch date.
					kitModel.setCreatedDate(new Date(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_CREATED_TIME))));

					long updatedOn = (cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_UPDATED_TIME)));
					if(updatedOn > 0){
						kitModel.setUpdatedDate(new Date(updatedOn));
					}
					// One document query is made for each kit row.
					List<DocumentModel> docModels = new DocumentManagementAction().
							fetchDownloadedDKDocuments(kitModel.getGuid());
					if(docModels!=null && docModels.size() > 0){
						kitModel.setDocumentModel(docModels);
						// When the row has no image link, the first PRODUCT document supplies one,
						// preferring its local path. The logo is filled the same way from the
						// first CUSTOMER_LOGO document.
						if (kitModel.getDkDisplayImageURL() == null) {
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() : docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode()) {
										kitModel.setDkDisplayImageURL(filePath);
										break;
									}
								}
							}
						}
						if(kitModel.getCustomerLogo() == null){
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() :
										docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.CUSTOMER_LOGO.getCode()) {
										kitModel.setCustomerLogo(filePath);
										break;
									}
								}
							}
						}
					}

					dKitModels.add(kitModel);
				} while (cursor.moveToNext());
			}
		} catch (Exception ae) {
			// Any exception stops reading, but the kits built so far are still returned.
			ae.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return dKitModels;
	}

	/**
	 *
	 * @return downloaded digital kit details to display on list screen offline
	 */

	public List<DigitalKitModel> fetchDownloadedDigitalKits(){

		// Maps rows the same way as the paged reader, but returns every row and does not set
		// createdDate.
		Cursor cursor = null;
		List<DigitalKitModel> dKitModels = new ArrayList<DigitalKitModel>();
		try {
			DorbevioApplication.applicationDataBase.beginTransaction();

			String queryToExecute = "select * from " + DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE+" ORDER BY "
					+ DigitalKitDataTable.COLUMN_CREATED_TIME + " DESC";
			LOG.d(TAG, "query : " + queryToExecute);
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryToExecute, null);
			// A null cursor or an empty table gives an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DigitalKitModel kitModel = new DigitalKitModel();
					kitModel.setIssueByType(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_TYPE)));
					kitModel.setGuid(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_GUID)));
					kitModel.setDigitalKitCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CODE)));
					kitModel.setDigitalKitStoredLocation(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_LOCATION)));

					kitModel.setProductSerialNumber(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SL_NO)));

					kitModel.setProductName(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_NAME)));

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID))!=null) {
						kitModel.setProductCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME))!=null) {
						kitModel.setProductCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID))!=null) {
						kitModel.setProductSubCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME))!=null) {
						kitModel.setProductSubCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));
					}

					kitModel.setTenantId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_TENANT_ID)));

					kitModel.setCustomerId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_CODE)));

					kitModel.setCustomerName(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_NAME)));


					kitModel.setProductModelNumber(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MODEL_NUMBER)));


					String manName = cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER));
					// The literal DefaultVal, like null, becomes an empty manufacturer name.
					if (manName != null && !manName.equals("DefaultVal")) {


					} else {
						manName = "";
					}
					kitModel.setManufacturerName(manName);


					if (cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)) != null) {
						kitModel.setManufacturerGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)));
					}


					// This reader checks the purchase date column for NULL rather than for a value
					// above 0, so a stored 0 is kept.
					if (cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)) != null) {

						kitModel.setPurchaseDate(cursor.getLong(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)));
					}

					kitModel.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_PERIOD)));

					kitModel.setWarrantyExpiryDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_EXPIRY_DATE)));

					kitModel.setDkDisplayImageURL(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DISPLAY_IMAGE_LINK)));

					kitModel.setCustomerLogo(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_BRAND_LOGO)));

					kitModel.setDkStatus(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_STATUS)));

					kitModel.setDkDownloadedDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DOWNLOADED_DATE)));

					kitModel.setCurrencyCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CURRENCY_CODE)));

					kitModel.setSrLastSyncTime(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME)));
					/* Getting issued details */
					{
						kitModel.setConsumerName(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_NAME)));
						kitModel.setConsumerMobileNumber(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_MOBILE_NUM)));
						kitModel.setIssueDate(cursor.getLong(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CREATED_TIME)));
					}

					long updatedOn = (cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_UPDATED_TIME)));
					if(updatedOn > 0){
						kitModel.setUpdatedDate(new Date(updatedOn));
					}
					// When no image or logo link is stored, documents fill them from the first
					// matching PRODUCT or CUSTOMER_LOGO entry.
					List<DocumentModel> docModels = new DocumentManagementAction().
							fetchDownloadedDKDocuments(kitModel.getGuid());
					if(docModels!=null && docModels.size() > 0){
						kitModel.setDocumentModel(docModels);
						if (kitModel.getDkDisplayImageURL() == null) {
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() : docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode()) {
										kitModel.setDkDisplayImageURL(filePath);
										break;
									}
								}
							}
						}
						if(kitModel.getCustomerLogo() == null){
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() :
										docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.CUSTOMER_LOGO.getCode()) {
										kitModel.setCustomerLogo(filePath);
										break;
									}
								}
							}
						}
					}

					dKitModels.add(kitModel);
				} while (cursor.moveToNext());
			}
		} catch (Exception ae) {
			// Any exception stops reading; the kits built so far are returned.
			ae.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}

		return dKitModels;
	}

	/**
	 * Fetch details for a specific digital kit
	 */
	public DigitalKitModel fetchDkDetails(String dkGuid){
		// Returns a new, empty DigitalKitModel when no row matches or reading fails, never null.
		Cursor cursor = null;
		DigitalKitModel kitModel = new DigitalKitModel();
		try {
			DorbevioApplication.applicationDataBase.beginTransaction();

			// The GUID is bound as a query argument rather than concatenated into the SQL.
			String queryToExecute = "select * from "+ DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE +
					" WHERE "+ DigitalKitDataTable.COLUMN_DK_GUID+" = ?";
			LOG.d(TAG, "query : " + queryToExecute);
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(queryToExecute, new String[]{dkGuid});
			if (cursor != null && cursor.moveToFirst()) {
				// If several rows matched, each later row overwrites the same model, so the last
				// one wins.
				do {

					kitModel.setIssueByType(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_TYPE)));
					kitModel.setGuid(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_GUID)));
					kitModel.setDigitalKitCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CODE)));
					kitModel.setDigitalKitStoredLocation(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_LOCATION)));

					kitModel.setProductSerialNumber(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SL_NO)));

					kitModel.setProductName(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_NAME)));

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID))!=null) {
						kitModel.setProductCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME))!=null) {
						kitModel.setProductCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_CATEGORY_NAME)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID))!=null) {
						kitModel.setProductSubCategoryGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_ID)));
					}

					if(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME))!=null) {
						kitModel.setProductSubCategory(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SUB_CATEGORY_NAME)));
					}

					kitModel.setTenantId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_TENANT_ID)));

					kitModel.setCustomerId(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_CODE)));

					kitModel.setCustomerName(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_SELLER_NAME)));


					kitModel.setProductModelNumber(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MODEL_NUMBER)));


					String manName = cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER));
					// The literal DefaultVal, like null, becomes an empty manufacturer name.
					if (manName != null && !manName.equals("DefaultVal")) {


					} else {
						manName = "";
					}
					kitModel.setManufacturerName(manName);


					if (cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)) != null) {
						kitModel.setManufacturerGuid(cursor.getString(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_MANUFACTURER_ID)));
					}


					// The purchase date is set only when positive, as in the paged reader.
					if (cursor.getLong(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)) > 0) {

						kitModel.setPurchaseDate(cursor.getLong(cursor.getColumnIndex(DigitalKitDataTable.COLUMN_PURCHASE_DATE)));
					}

					kitModel.setWarrantyPeriod(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_PERIOD)));

					kitModel.setWarrantyExpiryDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_WARRANTY_EXPIRY_DATE)));

					kitModel.setDkDisplayImageURL(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DISPLAY_IMAGE_LINK)));

					kitModel.setCustomerLogo(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_BRAND_LOGO)));

					kitModel.setDkStatus(cursor.getInt(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_STATUS)));

					kitModel.setDkDownloadedDate(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DOWNLOADED_DATE)));

					kitModel.setCurrencyCode(cursor.getString(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_DK_CURRENCY_CODE)));

					kitModel.setSrLastSyncTime(cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_SR_LAST_SYNC_TIME)));
					/* Getting issued details */
					{
						kitModel.setConsumerName(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_NAME)));
						kitModel.setConsumerMobileNumber(cursor.getString(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CONSUMER_MOBILE_NUM)));
						kitModel.setIssueDate(cursor.getLong(cursor
								.getColumnIndex(DigitalKitDataTable.COLUMN_CREATED_TIME)));
					}

					// Unlike the list readers, this one also loads the product price below, with
					// NULL reading as 0.0.
					long updatedOn = (cursor.getLong(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_UPDATED_TIME)));
					if(updatedOn > 0){
						kitModel.setUpdatedDate(new Date(updatedOn));
					}

					/* Product Amount */
					kitModel.setAmount((cursor.getDouble(cursor
							.getColumnIndex(DigitalKitDataTable.COLUMN_PRODUCT_PRICE))));

					List<DocumentModel> docModels = new DocumentManagementAction().
							fetchDownloadedDKDocuments(kitModel.getGuid());
					// Stored documents are attached, and they supply the image and logo paths when
					// the row has none.
					if(docModels!=null && docModels.size() > 0){
						kitModel.setDocumentModel(docModels);
						if (kitModel.getDkDisplayImageURL() == null) {
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() : docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.PRODUCT.getCode()) {
										kitModel.setDkDisplayImageURL(filePath);
										break;
									}
								}
							}
						}
						if(kitModel.getCustomerLogo() == null){
							for(DocumentModel docModel : docModels){
								String filePath = docModel.getFilePath() != null ?
										docModel.getFilePath() :
										docModel.getDocumentPath();
								LOG.d(TAG, "filepath : "+filePath);
								if(docModel.getDocumentTypes() != null
										&& docModel.getDocumentTypes().size() > 0) {
									if (docModel.getDocumentTypes().get(0) == DocumentType.CUSTOMER_LOGO.getCode()) {
										kitModel.setCustomerLogo(filePath);
										break;
									}
								}
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ae) {
			// A failure is only printed, leaving whatever fields had been filled so far.
			ae.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		return kitModel;
	}

	/**
	 * Deletes only the kit row for the GUID; document rows are not touched here.
	 */
	public void removeDKFromDB(String dkGuid) throws DorbevioException {
		try {
			/* Try to delete */
			DorbevioApplication.applicationDataBase
					.delete(DigitalKitDataTable.DIGITAL_KIT_DATA_TABLE,
							DigitalKitDataTable.COLUMN_DK_GUID + " = ?",
							new String[] { dkGuid });
		} catch (DorbevioException e) {
			// A database failure is rethrown with the delete error code, and the original
			// exception is not attached.
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}

	}

    public void capturedDocumentToAddProduct(DorbevioActionListener actionListener,
                                             HashMap<Integer, String> capturedDocument) {
        // Starts the product document task with no fallback extension. The listener must be an
        // AddProductFragment for the task to finish.
        this.actionListener = actionListener;
        new ReadDocumentsAndAddToAddProductModelTask(null).execute(capturedDocument);
    }

    public void capturedDocumentToAddProduct(DorbevioActionListener actionListener,
                                             HashMap<Integer, String> capturedDocument,
                                             String extension){
        // Overload whose extension fills in for paths that have none.
        this.actionListener = actionListener;
        new ReadDocumentsAndAddToAddProductModelTask(extension).execute(capturedDocument);
    }

    /**
     * Sends the ProductModel in the slot: a POST to /product when its GUID is null or empty,
     * otherwise a PUT to /product/ followed by that GUID.
     */
    public void addProduct(final DorbevioActionListener actionListener) throws DorbevioException {
        this.actionListener = actionListener;
        reloadApplicationContextDetails();
        ProductModel model = (ProductModel) DorbevioApplication.getModelToTakeActions();
        // Stamped before the request is sent so the slot model carries the add-product type.
        model.setRequestType(RequestTypes.ADD_PRODUCT);
        DorbevioApplication.setModelToTakeAction(model);
        RestCall restcall = new RestCall();
        restcall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport failure reports the IOException text as FAILED to the current
                // listener.
                DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessage, String message) {
                if(result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION){
                    // A server-side failure reports the first error description.
                    DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED, errorMessage.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, ""+response);
                        ProductModelReponse productResponse = JSONAdaptor.fromJSON(
                                response,  ProductModelReponse.class);
                        // The parsed product message goes to the listener as the result. When
                        // parsing yields null, the listener's message argument is reported as the
                        // failure text.
                        if(productResponse != null){
                            DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.SUCCESS,
                                    productResponse.getMessage());
                        } else {
                            DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED,
                                    message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse exception becomes a FAILED result carrying its localized
                        // message.
                        DigitalKitOperationAction.this.actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED,
                                e.getLocalizedMessage());
                    }
                }
            }
        });
        try {
            UserManagementAction uma = new UserManagementAction();
            // The common request fields are added before the model is serialized as the request
            // body.
            uma.addCommonRequestParameters(model);
            FragmentActivity activity = null;
            if(actionListener !=null && actionListener instanceof  BaseFragmentActivity) {
                activity = (BaseFragmentActivity) actionListener;
            } else if(actionListener !=null && actionListener instanceof BaseAbstractFragment) {
                activity = ((BaseAbstractFragment)actionListener).getActivity();
            }
            // The GUID decides between create and update. For example, an empty GUID sends a POST
            // to /product, and the GUID P1 sends a PUT to /product/P1.
            if(model != null && (model.getGuid() == null || (model.getGuid() != null
                    && model.getGuid().length() == 0))){
                restcall.post(activity,
                        false, "Loading items",
                        DorbevioApplication.getApplication().getBackendUrl()+"/product",JSONAdaptor.toJSON(model));
            } else if(model != null && model.getGuid() != null && model.getGuid().length() != 0){
                restcall.put(activity,
                        false, "Loading items",
                        DorbevioApplication.getApplication().getBackendUrl() + "/product/"
                                + model.getGuid(), JSONAdaptor.toJSON(model));
            }

        } catch (IOException exception) {
            exception.printStackTrace();
            // A failure while building or sending the request is reported at once to the listener
            // passed in.
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED,
                    exception.getLocalizedMessage());
        } catch (DorbevioException e) {
            e.printStackTrace();
            actionListener.onActionResult(DorbevioActionListener.ActionResult.FAILED,
                    e.getLocalizedMessage());
        }
        }
}
