/*
 * Fetches report data of several kinds (digital kits, unique consumers, service engineers,
 * products, purchases, service requests and campaigns or feedback) from the backend and hands the
 * outcome to a DorbevioActionListener. Each public method fills the caller's EntitySearchRequest
 * with the user id and a request type, posts it as JSON through a new RestCall, and reacts in an
 * anonymous callback. All but the service request sync first load a per-type DataSyncTrackModel
 * through MasterDataAction, mark it in progress, and on a parsed response mark it completed with a
 * new last sync time. For a full sync (no search key) most methods store the results locally
 * through the matching action class, while a search passes the list straight back to the listener.
 * The fields actionListener and dataSyncTrackModel are set at the start of each call and read
 * again inside that call's callback.
 */
package com.dorbevio.vendor.ui.action;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.PurchaseLogModel;
import com.dorbevio.vendor.model.PurchaseLogModelFindResponse;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.CampaignModelFindResponse;
import com.dorbevio.vendor.model.newapis.DataSyncTrackModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelFindResponse;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelFindResponse;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelFindResponse;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.ui.action.DorbevioActionListener.ActionResult;
import com.dorbevio.vendor.ui.fragments.BaseAbstractFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ServiceEngineersReportsActivity;
import com.dorbevio.vendor.ui.screens.UniqueConsumersReportsActivity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * One instance holds the listener and the sync record for the call it is running, and its
 * callbacks read those fields when the response arrives. A second sync started on the same
 * instance before then replaces both, so the first callback would update and notify the second
 * call's objects.
 */
public class SyncDataAction {
	
	/**
	 * Sync bookkeeping for the report type now running. Each sync method except
	 * syncServiceRequestReports replaces it, creating a fresh record when none is stored, so it is
	 * never null by the time updateSyncInProgress or a callback uses it.
	 */
	private DataSyncTrackModel dataSyncTrackModel;
	protected Resources resources;
	/**
	 * Receives every result. A constructor may set it, but each sync method overwrites it with its
	 * own argument, and every callback checks it for null before calling it.
	 */
	protected DorbevioActionListener actionListener;
	/**
	 * The full class name, used as the log tag for the raw response body.
	 */
	public static final String TAG = SyncDataAction.class.getName();
	
	/**
	 * Leaves actionListener null; a sync method supplies it later.
	 */
	public SyncDataAction() {
		super();
		this.resources = DorbevioApplication.getContext().getResources();
	}
	
	/**
	 * The listener given here is replaced by the one passed to whichever sync method is called.
	 */
	public SyncDataAction( DorbevioActionListener actionListener) {
		this.actionListener = actionListener;
		this.resources = DorbevioApplication.getContext().getResources();
	}

	/**
	 * Stores the current record with an in-progress status before the request goes out. It needs
	 * dataSyncTrackModel to be assigned, which each caller does first. Only a parsed response
	 * replaces this status; the failure paths leave the stored record in progress.
	 */
	private void  updateSyncInProgress() throws DorbevioException {
		this.dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_IN_PROGRESS);
		MasterDataAction masterDataAction = new MasterDataAction();
		masterDataAction.storeOrUpdateDataSyncTrack(this.dataSyncTrackModel);
	}

	/**
	 * Syncs digital kit reports from /digitalKit/digitalKits. The stored last sync time is sent so
	 * the request carries the time of the previous sync. A full sync stores the kits in the local
	 * database and passes the list to the listener; a search passes the list without storing it. A
	 * DorbevioException from the record lookup or from updateSyncInProgress leaves the method,
	 * because neither call sits in the try block.
	 */
	public void syncDkReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;
		// On the first run there is no stored record, so a new one with time 0 is made and the
		// request carries 0 as its last sync time.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_DK_REPORTS);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_DK_REPORTS);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		// The caller's request object is changed in place; it keeps these values after the call.
		requestObject.setLastSyncTime(timeStamp);
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.PERFORM_SYNC_DK_REPORTS_REQ);

		DorbevioApplication.setModelToTakeAction(requestObject);
		// Runs after the request is filled and before the RestCall exists, so the in-progress
		// status is stored even when building or posting the request then fails.
		updateSyncInProgress();

		// The listener is attached before post so it is in place when the response comes back.
		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				// FAILED and EXCEPTION pass the description of the first server error message to
				// the listener. Every other result is handled as a success and parsed.
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						// Any exception from parsing, from storing the record or from the local
						// save lands in the catch below and reaches the listener as FAILED with
						// the exception's message.
						DigitalKitModelFindResponse digitalKitModelFindResponse 
						= JSONAdaptor.fromJSON( responseString, DigitalKitModelFindResponse.class);
						// Completed is set for searches as well as full syncs, so a search also
						// clears the in-progress status.
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// The server's last sync time is preferred. If the response has none, the
						// device clock is used instead (new Date().getTime(), in milliseconds), so
						// the next request sends the device time rather than the server's.
						// A search's results are not stored locally, so it leaves the last sync time
						// as it was, and the next full sync still fetches what changed since then.
						if( !isWithSearchKey ) {
							dataSyncTrackModel.setLastSyncTime( digitalKitModelFindResponse.getLastSyncTime() != null ? digitalKitModelFindResponse.getLastSyncTime() : new Date().getTime() );
						}
						// The record is stored for searches too; for a search only its status
						// changes, since its time is left alone above.
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<DigitalKitModel> dkList = digitalKitModelFindResponse.getResults();
						// A full sync saves only a non-empty list, then passes the list to the
						// listener as it is, so the listener may get an empty list or null.
						if( !isWithSearchKey ) {
							
							// update local db
							if( dkList != null && dkList.size() >0 ) {

								DigitalKitOperationAction digitalKitAction = new DigitalKitOperationAction();
								digitalKitAction.storeOrUpdateAllDks( dkList );
							}
							
							if( SyncDataAction.this.actionListener != null ) {
								SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, dkList );
							}
							
						}
						else {
							// Both branches send the same list, so a search listener receives null
							// when the response has no results.
							if( dkList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, dkList );
								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, dkList );
								}
							}
							
						}
					}
					catch( Exception nex ) {
						// Reports the parse or storage failure; a failure raised after the record
						// was stored leaves it stored as completed.
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			// Adds the common parameters to the request before it is serialized below, so they
			// travel in the JSON body.
			action.addCommonRequestParameters(requestObject);
			// Finds the activity to pass to post: the listener itself when it is a
			// BaseFragmentActivity, its hosting activity when it is a BaseAbstractFragment, and
			// null for any other listener or no listener.
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}

			// The progress text shown while loading comes from a string resource.
			String typeDescription = DorbevioApplication.getContext().getResources().getString(R.string.loading_dks);
			// The URL is the application's backend URL with the endpoint path appended. The body
			// is the request object as JSON, which is built before post is called.
			restcall.post(baseFragmentActivity, displayProgress,typeDescription ,
					DorbevioApplication.getApplication().getBackendUrl() + "/digitalKit/digitalKits",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Syncs the unique consumer report from /report/findConsumerDetailsReport using its own sync
	 * record. Unlike the kit sync, a full sync stores nothing locally. It hands a non-empty list
	 * to a UniqueConsumersReportsActivity listener and then signals SUCCESS with a text message. A
	 * search passes the list back as in syncDkReports.
	 */
	public void syncUniqueConsumersReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;
		// A first run finds no record and starts from time 0, as in syncDkReports.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_CONSUMERS_REPORTS);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_CONSUMERS_REPORTS);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		requestObject.setLastSyncTime(timeStamp);
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.PERFORM_SYNC_CONSUMERS_REPORTS_REQ);

		DorbevioApplication.setModelToTakeAction(requestObject);
		updateSyncInProgress();

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						// The response is parsed as UserModelFindResponse, the same type used by
						// the service engineer sync.
						UserModelFindResponse userModelFindResponse
						= JSONAdaptor.fromJSON( responseString, UserModelFindResponse.class);
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// As in syncDkReports, a search leaves the last sync time as it was.
						if( !isWithSearchKey ) {
							dataSyncTrackModel.setLastSyncTime( userModelFindResponse.getLastSyncTime() != null ? userModelFindResponse.getLastSyncTime() : new Date().getTime() );
						}
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<UserModel> usersList = userModelFindResponse.getResults();
						// In a full sync the listener is called only when the list is non-empty
						// and the listener is a UniqueConsumersReportsActivity. An empty or null
						// list, or any other listener, gets no callback at all on a success.
						if( !isWithSearchKey ) {
							
							if( usersList != null && usersList.size() >0 ) {
							// The list is given to the activity through its setter before the
							// SUCCESS call, so the activity already holds the data when it handles
							// the result.
							if( SyncDataAction.this.actionListener instanceof UniqueConsumersReportsActivity) {
								((UniqueConsumersReportsActivity)SyncDataAction.this.actionListener).setConsumersReportsList(usersList);
								SyncDataAction.this.actionListener.onActionResult(ActionResult.SUCCESS,"Proceed with update.");
							}
							
							}							
						}
						else {
							if( usersList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, usersList );
								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, usersList );
								}
							}
							
						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;

			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// The progress text comes from a string resource, as in syncDkReports.
			String typeDescription = DorbevioApplication.getContext().getResources().getString(R.string.loading_consumers);
			// Posts to the consumer details report endpoint.
			restcall.post(baseFragmentActivity, displayProgress,typeDescription ,
					DorbevioApplication.getApplication().getBackendUrl() + "/report/findConsumerDetailsReport",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Syncs the service engineer report from /user/users with its own sync record. A full sync
	 * stores nothing locally: a non-empty list goes to a ServiceEngineersReportsActivity through
	 * its setter, followed by SUCCESS with a text message. A search returns the list itself.
	 */
	public void syncServiceEngineersReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;
		// A missing record is created with time 0, so the first request carries 0.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_SERV_ENGGS_REPORTS);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_SERV_ENGGS_REPORTS);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		requestObject.setLastSyncTime(timeStamp);
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.PERFORM_SYNC_SERV_ENGG_REPORTS_REQ);

		DorbevioApplication.setModelToTakeAction(requestObject);
		updateSyncInProgress();

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						// Parsed as UserModelFindResponse, like the consumer report.
						UserModelFindResponse userModelFindResponse
						= JSONAdaptor.fromJSON( responseString, UserModelFindResponse.class);
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// As in syncDkReports, a search leaves the last sync time as it was.
						if( !isWithSearchKey ) {
							dataSyncTrackModel.setLastSyncTime( userModelFindResponse.getLastSyncTime() != null ? userModelFindResponse.getLastSyncTime() : new Date().getTime() );
						}
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<UserModel> serviceEngineersList = userModelFindResponse.getResults();
						if( !isWithSearchKey ) {
							
							// Other listener types, or an empty or null list, get no callback on a
							// full-sync success.
							if( serviceEngineersList != null && serviceEngineersList.size() >0 ) {
							if( SyncDataAction.this.actionListener instanceof ServiceEngineersReportsActivity) {
								((ServiceEngineersReportsActivity)SyncDataAction.this.actionListener).setServiceEngineersReportsList(serviceEngineersList);
								SyncDataAction.this.actionListener.onActionResult(ActionResult.SUCCESS,"Proceed with update.");
							}
							
							}
							
						}
						else {
							if( serviceEngineersList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, serviceEngineersList );
								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, serviceEngineersList );
								}
							}
							
						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// The loading text comes from a string resource.
			String typeDescription = DorbevioApplication.getContext().getResources().getString(R.string.loading_serv_engrs);
			restcall.post(baseFragmentActivity, displayProgress,typeDescription ,
					DorbevioApplication.getApplication().getBackendUrl() + "/user/users",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Syncs product reports from /product/products. Unlike the kit, consumer and engineer syncs,
	 * it does not copy the stored time into the request, so the request keeps whatever last sync
	 * time the caller set. A full sync saves products through ProductManagementAction and signals
	 * SUCCESS with a text message instead of the list.
	 */
	public void syncProductReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;
		// A missing record is created with time 0 for the product report type.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_PRODUCT_REPORTS);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_PRODUCT_REPORTS);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		// Only the user id and request type are set on the request here.
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.PERFORM_SYNC_PRODUCT_REPORTS_REQ);

		DorbevioApplication.setModelToTakeAction(requestObject);
		updateSyncInProgress();

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						ProductModelFindResponse productModelFindResponse 
						= JSONAdaptor.fromJSON( responseString, ProductModelFindResponse.class);
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// Here the last sync time is replaced for searches as well. For example, a
						// search whose response holds 5000 stores 5000, and a response without a
						// time stores the device clock in milliseconds.
						dataSyncTrackModel.setLastSyncTime( productModelFindResponse.getLastSyncTime() != null ? productModelFindResponse.getLastSyncTime() : new Date().getTime() );
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<ProductModel> productList = productModelFindResponse.getResults();
						// For a full sync the listener gets the text message even when the list
						// was empty and nothing was saved.
						if( !isWithSearchKey ) {

							// update local db							
							if( productList != null && productList.size() > 0 ) {
								ProductManagementAction pAction = new ProductManagementAction();
								// Only non-empty lists reach the local product store.
								pAction.storeOrUpdateAllProducts(productList);
							}

							if( SyncDataAction.this.actionListener != null ) {
								SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, "Proceed with update.");
							}

						}
						else {
							// Both branches send the list as it is, null included.
							if( productList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, productList );

								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, productList );
								}
							}

						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// This progress text is a fixed string, not a resource.
			restcall.post(baseFragmentActivity, displayProgress,"Loading Product Reports..." ,
					DorbevioApplication.getApplication().getBackendUrl() + "/product/products",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Syncs purchase reports from /purchase/viewPurchaseLog. It follows the product sync: the
	 * stored time is not copied into the request, the new time is stored for searches too, and a
	 * full sync saves purchase orders locally before signalling SUCCESS with a text message.
	 */
	public void syncPurchaseReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;
		// The same type value is used here and when a new record is created below, so the record
		// stored on success is the one found on the next call.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(4);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(4);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		requestObject.setUserId(userId);
		// Sets the request type directly as a number.
		requestObject.setRequestType(32);

		DorbevioApplication.setModelToTakeAction(requestObject);
		// A missing record is stored as in progress for the first time here.
		updateSyncInProgress();

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						PurchaseLogModelFindResponse purchaseLogModelFindResponse
						= JSONAdaptor.fromJSON( responseString, PurchaseLogModelFindResponse.class);
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// The time from the response is preferred; without one, the device clock
						// in milliseconds is stored.
						dataSyncTrackModel.setLastSyncTime( purchaseLogModelFindResponse.getLastSyncTime() != null ? purchaseLogModelFindResponse.getLastSyncTime() : new Date().getTime() );
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<PurchaseLogModel> purchaseList = purchaseLogModelFindResponse.getResults();
						// A search returns the purchase list itself; a full sync saves it and
						// returns only a text message.
						if( !isWithSearchKey ) {

							// update local db							
							if( purchaseList != null && purchaseList.size() > 0 ) {
								// The purchase action is built with a null argument and used only
								// for saving the synced list.
								PurchaseOrdersAction pAction = new PurchaseOrdersAction(null);
								pAction.storeAllPurchaseOrdersOnSync(purchaseList);
							}

							if( SyncDataAction.this.actionListener != null ) {
								SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS,"Proceed with update." );
							}

						}
						else {
							// Both branches send the list as it is, so a search may pass null.
							if( purchaseList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, purchaseList );
								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, purchaseList );
								}
							}
							
						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// The progress text is a fixed string.
			restcall.post(baseFragmentActivity, displayProgress,"Loading Purchase Reports..." ,
					DorbevioApplication.getApplication().getBackendUrl() + "/purchase/viewPurchaseLog",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Loads service requests from /serviceRequest/serviceRequests without any sync record. It
	 * sends no stored time, sets no in-progress status and stores no completion. A full sync saves
	 * the requests locally and signals SUCCESS with a text message, while a search returns the
	 * list.
	 */
	public void syncServiceRequestReports( final EntitySearchRequest requestObject , final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey) throws DorbevioException {
		this.actionListener = actionListener;

		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.LOAD_ALL_SERVICE_REQUEST_WITH_OR_WITHOUT_FILTER);

		// No updateSyncInProgress follows, since this method never assigns dataSyncTrackModel.
		DorbevioApplication.setModelToTakeAction(requestObject);

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						ServiceRequestModelFindResponse serviceRequestModelFindResponse
						= JSONAdaptor.fromJSON( responseString, ServiceRequestModelFindResponse.class);
						// If parsing yields null, no branch runs and the listener gets no callback
						// for this response.
						if( null != serviceRequestModelFindResponse) {
							List<ServiceRequestModel> serviceRequests = serviceRequestModelFindResponse.getResults();
						// A full sync saves only a non-empty list, then signals SUCCESS with a
						// text message whatever the list held.
						if( !isWithSearchKey ) {

							// update local db							
							if( serviceRequests != null && serviceRequests.size() > 0 ) {
								ServiceRequestAction serviceRequestAction = new ServiceRequestAction();
								serviceRequestAction.storeOrUpdateAllServiceRequest(serviceRequests);
							}

							if( SyncDataAction.this.actionListener != null ) {
								SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS,"Proceed with update." );
							}

						}
						else {
							if( serviceRequests != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, serviceRequests );
								}
							}
							else {
								// A search with no results gets the text message rather than null,
								// unlike the other search paths in this class.
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS,"Proceed with update." );
								}
							}
						}								
						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}
		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// The progress text is a fixed string.
			restcall.post(baseFragmentActivity, displayProgress,"Loading Service Request Reports..." ,
					DorbevioApplication.getApplication().getBackendUrl() + "/serviceRequest/serviceRequests",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}
	
	
	/**
	 * Syncs campaign reports from /campaign/campaigns. The isCampaign flag changes only the
	 * loading text: campaign and feedback reports use the same sync record, request type and
	 * endpoint. The stored time is not copied into the request, and the new time is stored even
	 * for searches. A full sync saves the campaigns locally and signals SUCCESS with a text
	 * message.
	 */
	public void syncCampaignReports( final EntitySearchRequest requestObject ,final DorbevioActionListener actionListener , boolean displayProgress,final boolean isWithSearchKey, final boolean isCampaign) throws DorbevioException {
		this.actionListener = actionListener;
		
		// Picks the progress text up front, because the flag plays no other part in the call.
		String loadingMessage = isCampaign ? "Loading Campaign Reports..." : "Loading Feedback Reports...";		

		// Campaign and feedback loads share this one record, so either one moves the time the
		// other will see.
		this.dataSyncTrackModel = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_CAMPAIGN_REPORTS);
		long timeStamp = 0l;
		if( null != dataSyncTrackModel ) {
			timeStamp = dataSyncTrackModel.getLastSyncTime();
		}
		else {
			dataSyncTrackModel = new DataSyncTrackModel();
			dataSyncTrackModel.setSyncType(ApplicationConstants.SYNC_CAMPAIGN_REPORTS);
			dataSyncTrackModel.setLastSyncTime(0l);
		}
		
		String userId = Application.getInstance().getUserProfileUserIdOrGuid();
		requestObject.setUserId(userId);
		requestObject.setRequestType(RequestTypes.PERFORM_SYNC_CAMPAIGN_REPORTS_REQ);

		DorbevioApplication.setModelToTakeAction(requestObject);
		updateSyncInProgress();

		RestCall restcall = new RestCall();
		
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onResponse(RestCall.Result result, final String responseString, List<ErrorMessage> errorMessages, String errorText) {
				switch ( result ) {
				case FAILED:
				case EXCEPTION:
					if( SyncDataAction.this.actionListener != null ) {
						SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, errorMessages.get(0).getMessageDescription() );
					}
					break;
				default:
					try {

						LOG.d(TAG,"" + responseString);

						CampaignModelFindResponse campaignModelFindResponse
						= JSONAdaptor.fromJSON( responseString, CampaignModelFindResponse.class);
						dataSyncTrackModel.setSyncStatus(ApplicationConstants.SYNC_COMPLETED);
						// Stores the response's time, or the device clock in milliseconds when the
						// response has none.
						dataSyncTrackModel.setLastSyncTime( campaignModelFindResponse.getLastSyncTime() != null ? campaignModelFindResponse.getLastSyncTime() : new Date().getTime() );
						MasterDataAction masterDataAction = new MasterDataAction();
						masterDataAction.storeOrUpdateDataSyncTrack(dataSyncTrackModel);

						List<CampaignModel> campaignModelList = campaignModelFindResponse.getResults();
						// A full sync saves non-empty lists through CampaignAction and then
						// signals SUCCESS with a text message; a search returns the list.
						if( !isWithSearchKey ) {

							// update local db							
							if( campaignModelList != null && campaignModelList.size() > 0 ) {
								CampaignAction campaignAction = new CampaignAction();
								campaignAction.storeOrUpdateAllCampaigns(campaignModelList);
							}

							if( SyncDataAction.this.actionListener != null ) {
								SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS,"Proceed with update." );
							}

						}
						else {
							// Both branches send the list as it is, so a search may pass null.
							if( campaignModelList != null) {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, campaignModelList );
								}
							}
							else {
								if( SyncDataAction.this.actionListener != null ) {
									SyncDataAction.this.actionListener.onActionResult( ActionResult.SUCCESS, campaignModelList );
								}
							}
							
						}
					}
					catch( Exception nex ) {
						nex.printStackTrace();
						if( SyncDataAction.this.actionListener != null ) {
							SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, nex.getLocalizedMessage() );
						}
					}
					break;
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if( SyncDataAction.this.actionListener != null ) {
					SyncDataAction.this.actionListener.onActionResult( ActionResult.FAILED, e.getLocalizedMessage() );
				}
			}



		});

		try {
			UserManagementAction action = new UserManagementAction();
			action.addCommonRequestParameters(requestObject);
			FragmentActivity baseFragmentActivity = null;
			if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseFragmentActivity) {
				baseFragmentActivity =(BaseFragmentActivity) SyncDataAction.this.actionListener;
			}
			else if( SyncDataAction.this.actionListener != null && SyncDataAction.this.actionListener instanceof BaseAbstractFragment) {
				baseFragmentActivity = ((BaseAbstractFragment)SyncDataAction.this.actionListener).getActivity();
			}
			// Posts with the loading message chosen from isCampaign.
			restcall.post(baseFragmentActivity, displayProgress,loadingMessage ,
					DorbevioApplication.getApplication().getBackendUrl() + "/campaign/campaigns",
					JSONAdaptor.toJSON(requestObject));
		} catch (IOException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
			if (actionListener != null) {
				actionListener.onActionResult(ActionResult.FAILED, e.getLocalizedMessage());
			}
		}
	}

}
