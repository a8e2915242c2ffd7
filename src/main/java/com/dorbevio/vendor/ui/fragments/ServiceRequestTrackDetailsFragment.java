/*
 * Shows one service request's number, stage, product and message history, and lets the user reply,
 * attach a file, reopen, resolve, or assign or unassign a service engineer. The request model
 * comes from the host activity in onCreate. FetchOfflineServiceRequestHistory flattens that
 * model's histories into display rows sorted newest first, and updateSRTrackHistory hands those
 * rows to a TrackStatusAdapter. A reply goes through PrepareDataToReply, which builds
 * serviceRequestReplyServiceCall on the UI thread, and then through replyToServiceRequest, which
 * posts it and replaces the model with the server's copy before rebuilding the history. The
 * isReopen and isResolved flags and the DorbevioApplication model-to-take-action slot carry state
 * between these steps.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.ServiceRequestHistory;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ServiceRequestHistoryModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelResponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStageEnum;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStatusEnum;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.TrackStatusAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ServiceEngineersSelectionActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestTrackDetailsActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestTrackDetailsAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.DateUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Handles two kinds of callback: DorbevioActionListener results, which close the host's progress
 * dialog and may show an alert, and clicks on the send, attach and reopen controls, which are
 * routed through onClick.
 */
public class ServiceRequestTrackDetailsFragment extends BaseAbstractFragment implements
		DorbevioActionListener, View.OnClickListener {
	public static final String TAG = ServiceRequestTrackDetailsFragment.class.getSimpleName();

	/**
	 * Root view inflated in onCreateView; initUI looks up every widget from it, so initUI can only
	 * run after inflation.
	 */
	private View v;
	private AppCompatTextView srn_tv;
	private AppCompatTextView srn_stage_tv;
	private AppCompatTextView product_info_tv;
	private AppCompatButton reopen_bttn;
	private  AppCompatImageView sr_track_attach_ib;
	private  RelativeLayout btn_rl;

	private TrackStatusAdapter mAdapter;
	private RelativeLayout bottom_lay_with_reopen_button;
	private RelativeLayout bottom_reply_bar;
	private AppCompatImageView sr_track_send_msg_btn;
	private AppCompatEditText sr_track_reply_msg_et;
	private AppCompatButton assign_serv_eng_button;
	private AppCompatButton resolve_button;
	/**
	 * File path or document path of the customer logo document, passed to each new
	 * TrackStatusAdapter; stays null when no usable logo document is found.
	 */
	private String brandLogo;

	/**
	 * Display rows built from the model's histories. Each fetch replaces this with a new list and
	 * orders it newest first, so index 0 is the latest entry.
	 */
	private List<ServiceRequestHistory> mServiceRequestHistories = new ArrayList<>();
	/**
	 * Request body for the reply call. PrepareDataToReply builds it, replyToServiceRequest sends
	 * it, and both history tasks set it to null in onPostExecute.
	 */
	private ServiceRequestModel serviceRequestReplyServiceCall;
	/**
	 * Current service request. It is set from the host activity in onCreate, replaced by the reply
	 * response, and can be replaced through updateCompleteDataObject.
	 */
	private ServiceRequestModel serviceRequestModelWithCompleteData;
	/**
	 * Only ever set to the REOPEN code, by the reopen dialog; updateSRStage reads it to choose
	 * which bottom bar to show.
	 */
	private int currentStage;
	/**
	 * When set, the next reply is sent with the REOPEN status, taking precedence over isResolved.
	 */
	private boolean isReopen;
	/**
	 * When set and isReopen is not, the next reply is sent with the RESOLVED status and an empty
	 * message.
	 */
	private boolean isResolved;
	private RecyclerView inbox_message_history;

	public ServiceRequestTrackDetailsFragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts the host to ServiceRequestTrackDetailsActivity, so this fragment only works inside
		// that activity. Reading the model here, before onCreateView, lets initUI and
		// updateBottomLayout see it.
		serviceRequestModelWithCompleteData = ((ServiceRequestTrackDetailsActivity)getActivity()).getServiceRequestModel();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_service_request_tracking_details, container, false);
		initUI();
		// Must come after initUI, because updateBottomLayout uses the bars that initUI looks up.
		if(serviceRequestModelWithCompleteData != null && serviceRequestModelWithCompleteData.getSrStatus() != null) {
			updateBottomLayout(serviceRequestModelWithCompleteData.getSrStatus());
		}
		List<DocumentModel> documentModelList = null;
		try {
			// Fetches the signed-in user's customer logo documents. If this throws a
			// DorbevioException, the list stays null and no logo is used.
			documentModelList = new UserManagementAction().getDocuments(Application.getInstance().getUserProfileUserIdOrGuid(), DocumentType.CUSTOMER_LOGO.getCode());
		} catch (DorbevioException e) {
			e.printStackTrace();
		}

		if (documentModelList != null && documentModelList.size() > 0) {
			// Only the last document in the list is considered. It is used if it has an id, a
			// non-empty guid and a status other than DELETED, and its file path is preferred over
			// its document path. For example, if the last entry is deleted, brandLogo stays null
			// even when earlier entries are usable.
			DocumentModel document = documentModelList.get(documentModelList.size()-1);
			if (document.getDocumentId() != null
					&& document.getGuid() != null
					&& (document.getGuid().length() > 0)
					&& document.getDocumentStatus() != null &&
					(document.getDocumentStatus().intValue() != Status.DELETED.getCode().intValue())) {
				if (document.getFilePath() != null && document.getFilePath().length() > 0) {
					brandLogo = document.getFilePath();

				} else if (document.getDocumentPath() != null && document.getDocumentPath().length() > 0) {
					brandLogo = document.getDocumentPath();
				}
			}
		}
		// Builds the history rows from the model; its onPreExecute shows the host's progress
		// dialog.
		new FetchOfflineServiceRequestHistory().execute();
		return v;
	}

	private void initUI() {
		srn_tv = v.findViewById(R.id.srn_tv);
		srn_stage_tv = v.findViewById(R.id.srn_stage_tv);
		product_info_tv = v.findViewById(R.id.product_info_tv);
		inbox_message_history = v.findViewById(R.id.inbox_message_history);
		btn_rl = v.findViewById(R.id.btn_rl);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
				LinearLayoutManager.VERTICAL, false);
		// With reverse layout, adapter position 0 is drawn at the bottom. Because the list is
		// ordered newest first, the latest message sits next to the reply bar.
		layoutManager.setReverseLayout(true);
		inbox_message_history.setLayoutManager(layoutManager);

		inbox_message_history.setHasFixedSize(true);
		inbox_message_history.setItemAnimator(new SlideInUpAnimator());

		inbox_message_history.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(20));

		// On every SDK level above GINGERBREAD, replaces the calling thread's StrictMode thread
		// policy with one that permits all operations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		bottom_lay_with_reopen_button = v.findViewById(R.id.bottom_lay_with_reopen_button);
		bottom_reply_bar = v.findViewById(R.id.bottom_reply_bar);
		sr_track_reply_msg_et = v.findViewById(R.id.sr_track_reply_msg_et);

		reopen_bttn = v.findViewById(R.id.reopen_bttn);
		reopen_bttn.setOnClickListener(this);

		sr_track_attach_ib = v.findViewById(R.id.sr_track_attach_ib);
		sr_track_attach_ib.setOnClickListener(this);

		resolve_button = v.findViewById(R.id.resolve_button);
		assign_serv_eng_button = v.findViewById(R.id.assign_serv_eng_button);

		// The label switches to unassign when the model has a non-empty engineer user id. The
		// click handler repeats this test against the model at click time instead of reading the
		// label.
		if(serviceRequestModelWithCompleteData != null
				&& serviceRequestModelWithCompleteData.getServiceEngineerUserId() != null
				&& serviceRequestModelWithCompleteData.getServiceEngineerUserId().length() > 0){
			assign_serv_eng_button.setText(getResources().getString(R.string.un_assign_serv_eng));
		}
		assign_serv_eng_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(serviceRequestModelWithCompleteData == null){
						return;
					}
					// If an engineer is assigned, unassigning is delegated to the host activity.
					// Otherwise the selection screen opens with the model serialized as JSON under
					// "service_request".
					if(serviceRequestModelWithCompleteData.getServiceEngineerUserId() != null && serviceRequestModelWithCompleteData.getServiceEngineerUserId().length() > 0){
						((ServiceRequestTrackDetailsActivity) getActivity()).unassignServiceEngineer();
					}
					else {
						Intent assignServiceEngineer = new Intent(getActivity(), ServiceEngineersSelectionActivity.class);
						assignServiceEngineer.putExtra("service_request", new Gson().toJson(serviceRequestModelWithCompleteData));
						startActivity(assignServiceEngineer);
					}
				}
		});
		// Resolving goes through updateServiceRequestStatus, which sets isResolved before the
		// request body is built.
		resolve_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//resolve service request
				updateServiceRequestStatus();

			}
		});
		sr_track_send_msg_btn = v.findViewById(R.id.sr_track_send_msg_btn);
		sr_track_send_msg_btn.setOnClickListener(this);
	}

	/**
	 * Visibility depends only on whether stage equals the RESOLVED code. A resolved request hides
	 * the reply bar and action buttons and shows the reopen layout; every other stage, CLOSED
	 * included, shows the reply bar. The stage must be non-null, and both callers check this
	 * first.
	 */
	public void updateBottomLayout(Integer stage){
		bottom_reply_bar.setVisibility(stage.intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue() ? View.GONE : View.VISIBLE);
		btn_rl.setVisibility(stage.intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue() ? View.GONE : View.VISIBLE);
		bottom_lay_with_reopen_button.setVisibility(stage.intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue() ? View.VISIBLE :View.GONE);
		// The stage label and the closed colour are changed only in this branch; other stages keep
		// the label that updateSRTrackHistory set.
		if(stage == ServiceRequestStageEnum.RESOLVED.getCode()){
			if(stage.intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue()){
				srn_stage_tv.setText(ServiceRequestStageEnum.CLOSED.getText());
			}
			else if(stage.intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue()){
				srn_stage_tv.setText(ServiceRequestStageEnum.RESOLVED.getText());
			}
			srn_stage_tv.setTextColor(getResources().getColor(R.color.srn_landing_page_rc_closed_req_text_color));
		}
	}

	/**
	 * The model returned by the lookup is not used. The alert appears only when the lookup itself
	 * throws.
	 */
	@Override
	public void onActionResult(ActionResult result, final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ServiceRequestTrackDetailsActivity) getActivity()).dismissProgressDialog();
				try {
					DorbevioApplication.getModelToTakeActions();
				} catch (Exception e) {
					e.printStackTrace();

					AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(),
							DialogIconCodes.DIALOG_FAILED.getIconCode());
				}

			}
		});
	}

	/**
	 * Shows an alert only for FAILED or EXCEPTION, using the generic failed-to-fetch text when no
	 * exception is supplied.
	 */
	@Override
	public void onActionResult(ActionResult result, final Exception exception) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ServiceRequestTrackDetailsActivity) getActivity()).dismissProgressDialog();
				if (result == ActionResult.FAILED || result == ActionResult.EXCEPTION) {
					AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply),
							exception != null ? exception.getLocalizedMessage() : getResources().getString(R.string.failed_to_fetch_details),
							DialogIconCodes.DIALOG_FAILED.getIconCode());
				}
			}
		});
	}

	/**
	 * For FAILED with a list payload, shows the first entry's description. Other results only
	 * dismiss the dialog. A payload element that is not an ErrorMessage throws on the cast and is
	 * reported by the catch block.
	 */
	@Override
	public void onActionResult(ActionResult result, final Object actionResult) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					((BaseFragmentActivity) getActivity()).dismissProgressDialog();
					if (result == ActionResult.FAILED) {
						if (actionResult != null && actionResult instanceof List) {
							List<ErrorMessage> errorList = (List<ErrorMessage>) actionResult;
							if (errorList != null && errorList.size() > 0) {
								ErrorMessage errorMessage = errorList.get(0);

								AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply),
										errorMessage.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(),
							DialogIconCodes.DIALOG_FAILED.getIconCode());
				}
			}
		});
	}

	/**
	 * Bundle results are ignored, and the remaining overrides below are no-ops.
	 */
	@Override
	public void onActionResult(ActionResult result, Bundle actionResult) {

	}

	@Override
	boolean setDataToModelAndProceed() {
		return false;
	}

	@Override
	public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

	}

	@Override
	public void updateProgressMesage(String message) {

	}

	/**
	 * Called from FetchOfflineServiceRequestHistory.doInBackground, so it posts its work to the UI
	 * thread. CLOSED and RESOLVED use the closed colour; NEW, UNDERPROGRESS and REOPEN use the
	 * open colour. Any other positive code leaves the label unchanged.
	 */
	private void updateSRTrackHistory(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(serviceRequestModelWithCompleteData != null){
					if(serviceRequestModelWithCompleteData.getSrn() != null){
						srn_tv.setText(serviceRequestModelWithCompleteData.getSrn());
					}
					if(serviceRequestModelWithCompleteData.getSrStatus() != null && serviceRequestModelWithCompleteData.getSrStatus() > 0){
						if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue()
								|| serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.RESOLVED
								.getCode().intValue()) {

							if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue())
								srn_stage_tv.setText(ServiceRequestStageEnum.CLOSED.getText());
							else if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.RESOLVED
									.getCode().intValue())
								srn_stage_tv.setText(ServiceRequestStageEnum.RESOLVED.getText());

							srn_stage_tv.setTextColor(getResources()
									.getColor(R.color.srn_landing_page_rc_closed_req_text_color));
						} else if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.NEW.getCode().intValue()
								|| serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.UNDERPROGRESS
								.getCode().intValue()
								|| serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.REOPEN.getCode().intValue()) {

							if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.NEW.getCode().intValue())
								srn_stage_tv.setText(ServiceRequestStageEnum.NEW.getText());
							else if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.UNDERPROGRESS
									.getCode().intValue())
								srn_stage_tv.setText(ServiceRequestStageEnum.UNDERPROGRESS.getText());
							else if (serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStageEnum.REOPEN
									.getCode().intValue())
								srn_stage_tv.setText(ServiceRequestStageEnum.REOPEN.getText());

							srn_stage_tv.setTextColor(
									getResources().getColor(R.color.srn_landing_page_rc_open_req_text_color));
						}
					}
					if(serviceRequestModelWithCompleteData.getProductName() != null){
						product_info_tv.setText(serviceRequestModelWithCompleteData.getProductName());
					}
				}
				// A fresh adapter is built on every call, so it receives the list instance that
				// the latest fetch created, together with the current brandLogo.
				mAdapter = new TrackStatusAdapter((BaseFragmentActivity)getActivity(), mServiceRequestHistories, brandLogo);
				inbox_message_history.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sets isResolved and starts a reply. If isReopen is still set, PrepareDataToReply sends
	 * REOPEN instead.
	 */
	public void updateServiceRequestStatus(){
		isResolved = true;
		new PrepareDataToReply().execute();
	}

	/**
	 * Posts to the UI thread because it is called from a background task. mAdapter must already
	 * exist, which holds only after updateSRTrackHistory has run.
	 */
	private void updateSRH(final ServiceRequestHistory serviceRequestHistory){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateList(serviceRequestHistory);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Clears the application's model-to-take-action slot before checking. The subscription counts
	 * as valid only when DateUtil reports the stored billing date as later than now. For example,
	 * a stored "0" becomes the 1970 epoch, so the method shows the expired alert and returns
	 * false.
	 */
	private boolean isSubscriptionValid() {
		boolean status = false;
		DorbevioApplication.resetModelToTakeAction();

		try {
			String nextBillingDateString = UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,
					UserProfileTable.COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
			if (nextBillingDateString != null) {
				// The next billing date is stored as epoch milliseconds in text form. A missing
				// value is treated as an expired subscription, and a DorbevioException while reading
				// it returns false without an alert.
				Date nextBillingDate = new Date(Long.parseLong(nextBillingDateString));
				Date currentDate = new Date();
				if (DateUtil.isFirstDateIsGreaterThanLastDate(nextBillingDate, currentDate)) {
					status = true;
				} else {

					AlertUtil.showAlert(getActivity(), R.string.service_requests_report_label,
							R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
				}

			} else {
				AlertUtil.showAlert(getActivity(), R.string.service_requests_report_label,
						R.string.subscription_expired_please_renew, DialogIconCodes.DIALOG_FAILED.getIconCode());
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
		}

		return status;
	}

	@Override
	public void onClick(View v) {
		// Send runs its checks in order: subscription (which shows its own alert), then network,
		// then a non-empty message. Only when all pass does it build and post the reply.
		switch (v.getId()) {
			case R.id.sr_track_send_msg_btn:
				((BaseFragmentActivity) getActivity()).hideSoftKeyPad();
				if (isSubscriptionValid()) {
					if (mSystemService.getActiveNetworkInfo() == null) {
						AlertUtil.showAlert(getActivity(), R.string.no_network_title, R.string.no_network_message,
								DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
					} else if (!isPlaceRequestDataValid()){
						AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), getResources().getString(R.string.please_enter_service_request_message),
								DialogIconCodes.DIALOG_FAILED.getIconCode());
					} else {
						new PrepareDataToReply().execute();
					}
				}
				break;
			case R.id.sr_track_attach_ib:
				// Offers only the library and photo options. Both paths place the current model in
				// the application slot, create a temp storage path, and start the attachment
				// screen with the reopen flag. They differ in DOCUMENT_BROWSE_REQUIRED and
				// selectContent.
				final DialogPlusCommon documentDialogCommon = new DialogPlusCommon(getActivity(), new DialogPlusCommon.CallBackRequired() {

					@Override
					public void proceedWithBrowse() {

						// The model goes into the application-wide slot, which
						// updateCompleteDataObject reads back later.
						DorbevioApplication.setModelToTakeAction(serviceRequestModelWithCompleteData);
						String capturedPhotoPath = DorbevioApplication.getApplication().createStorageForTempFiles();

						Intent serviceRequestAttachment = new Intent(getActivity(), ServiceRequestTrackDetailsAttachmentActivity.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putInt("selectContent", 5);
						dataBundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", true);
						dataBundle.putString("CapturedPhotoResultOrFilePathTag", capturedPhotoPath);
						dataBundle.putBoolean("is_reopen", isReopen);
						serviceRequestAttachment.putExtra("SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY",
								dataBundle);
						// The result for this request code goes to the host activity's
						// onActivityResult, because it is started through the activity.
						getActivity().startActivityForResult(serviceRequestAttachment,
								ServiceRequestTrackDetailsActivity.REPLY_WITH_ATTACHMENT);

					}

					@Override
					public void proceedWithPhotoCapture() {

						DorbevioApplication.setModelToTakeAction(serviceRequestModelWithCompleteData);
						String capturedPhotoPath = DorbevioApplication.getApplication().createStorageForTempFiles();

						Intent serviceRequestAttachment = new Intent(getActivity(), ServiceRequestTrackDetailsAttachmentActivity.class);

						Bundle dataBundle = new Bundle();
						dataBundle.putInt("selectContent", 4);
						dataBundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", false);
						dataBundle.putBoolean("is_reopen", isReopen);
						dataBundle.putString("CapturedPhotoResultOrFilePathTag", capturedPhotoPath);
						serviceRequestAttachment.putExtra("SR_REPLY_WITH_ATTACHMENT_DATA_DEPENDENCY",
								dataBundle);
						getActivity().startActivityForResult(serviceRequestAttachment,
								ServiceRequestTrackDetailsActivity.REPLY_WITH_ATTACHMENT);

					}

					@Override
					public void viewPhotoClicked() {

					}

					@Override
					public void deleteCapturedDocument() {

					}
				});
				documentDialogCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY, DialogPlusCommonViewEnum.TAKE_A_PHOTO});
				documentDialogCommon.show();
				break;
			case R.id.reopen_bttn:
				// On confirmation, the stage is set to REOPEN and the reply bar is shown. A reply
				// is then sent with whatever text is in the field. This path skips the
				// subscription, network and empty-message checks used by send.
				OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						switch (view.getId()) {
							case R.id.positive_btn:
								dialog.dismiss();

								currentStage = ServiceRequestStageEnum.REOPEN.getCode();
								updateSRStage();
								bottom_reply_bar.setVisibility(View.VISIBLE);
								bottom_lay_with_reopen_button.setVisibility(View.GONE);
								isReopen = true;

								new PrepareDataToReply().execute();
								break;
							case R.id.negative_btn:
								dialog.dismiss();
								break;
						}
					}
				};
				AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), getString(R.string.reopen_service_request_msg)
						,getResources().getString(R.string.ok), getResources().getString(R.string.cancel_button_label), clickListener,
						DialogIconCodes.DIALOG_FAILED.getIconCode());
				break;
		}
	}

	/**
	 * Swaps only the model and does not refresh any view or the history; the caller has to trigger
	 * that separately.
	 */
	public void updateCompleteDataObject(){
		try {
			Object serviceRequestObj = DorbevioApplication.getModelToTakeActions();
			// The current model is replaced only when the stashed object is a ServiceRequestModel;
			// null, another type or a DorbevioException leave it unchanged.
			if (serviceRequestObj != null && serviceRequestObj instanceof ServiceRequestModel) {
				serviceRequestModelWithCompleteData = null;
				serviceRequestModelWithCompleteData = (ServiceRequestModel) serviceRequestObj;
			}
		} catch (DorbevioException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the UI thread. RESOLVED shows the reopen layout, CLOSED hides both bars, and any
	 * other stage shows the reply bar.
	 */
	public void updateSRStage(){
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringBuilder str = new StringBuilder();
				String srnInfo = str.toString();
				if (srnInfo != null && srnInfo.length() > 0) {
					product_info_tv.setText(srnInfo);
				}

				if (currentStage == ServiceRequestStageEnum.RESOLVED.getCode()) {
					bottom_lay_with_reopen_button.setVisibility(View.VISIBLE);
					bottom_reply_bar.setVisibility(View.GONE);
				} else if (currentStage == ServiceRequestStageEnum.CLOSED.getCode()) {
					bottom_lay_with_reopen_button.setVisibility(View.GONE);
					bottom_reply_bar.setVisibility(View.GONE);
				} else {
					bottom_lay_with_reopen_button.setVisibility(View.GONE);
					bottom_reply_bar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The message counts as valid when EditTextUtils returns non-empty text for the reply field.
	 */
	private boolean isPlaceRequestDataValid(){
		return EditTextUtils.getText(sr_track_reply_msg_et).length() == 0 ? false : true;
	}

	/**
	 * Exposes the flag that makes the next reply carry the RESOLVED status.
	 */
	public boolean isResolved() {
		return isResolved;
	}

	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}

	/**
	 * All the building happens in onPreExecute on the UI thread, because it reads the reply field;
	 * doInBackground does nothing. onPostExecute closes this task's dialog, and placeReplyRequest
	 * then opens its own.
	 */
	class PrepareDataToReply extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			((ServiceRequestTrackDetailsActivity) getActivity()).showProgressDialog(getActivity(),
					"");
			// Needs serviceRequestModelWithCompleteData to be non-null. Only the guid, SRN,
			// message and status are copied into the new request.
			serviceRequestReplyServiceCall = new ServiceRequestModel();
			serviceRequestReplyServiceCall.setGuid(serviceRequestModelWithCompleteData.getGuid());
			serviceRequestReplyServiceCall.setMessage(EditTextUtils.getText(sr_track_reply_msg_et));
			serviceRequestReplyServiceCall.setSrn(serviceRequestModelWithCompleteData.getSrn());
			serviceRequestReplyServiceCall.setLastSyncTime(0l);
			// Status precedence is reopen, then resolved, then under progress. Example: with
			// isReopen false and isResolved true, the request is sent as RESOLVED with an empty
			// message.
			if(isReopen){
				serviceRequestReplyServiceCall.setSrStatus(ServiceRequestStageEnum.REOPEN.getCode());
			}
			else if(isResolved){
				serviceRequestReplyServiceCall.setSrStatus(ServiceRequestStageEnum.RESOLVED.getCode());
				serviceRequestReplyServiceCall.setMessage("");
				isResolved = false;
			}
			else{
				serviceRequestReplyServiceCall.setSrStatus(ServiceRequestStageEnum.UNDERPROGRESS.getCode());
			}

		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void nothing) {
			((ServiceRequestTrackDetailsActivity) getActivity()).dismissProgressDialog();
			placeReplyRequest();
		}
	}
	/**
	 * Private method to place reply request.
	 */
	private void placeReplyRequest() {
		try {
			((ServiceRequestTrackDetailsActivity) getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.service_request_reply));
			replyToServiceRequest();

		} catch (DorbevioException e) {
			e.printStackTrace();
			AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode());

		}
	}
	/**
	 * Private method to handle reply to service request.
	 *
	 * @throws DorbevioException
	 */
	private void replyToServiceRequest() throws DorbevioException {
		// Set request type.
		serviceRequestReplyServiceCall.setRequestType(33);
		// Call rest call api now.
		RestCall restCall = new RestCall();
		// On FAILED or EXCEPTION, shows the first error description. On success, the response's
		// message becomes the new model and is handed back to the host. The host's reports are
		// refreshed when the status equals the ServiceRequestStatusEnum RESOLVED code.
		restCall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> errorMessages, String errorText) {
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					((BaseFragmentActivity) getActivity()).dismissProgressDialog();
					AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), errorMessages.get(0).getMessageDescription(),
							DialogIconCodes.DIALOG_FAILED.getIconCode(), false);

				} else {
					try{
						((BaseFragmentActivity) getActivity()).dismissProgressDialog();
						Log.d(TAG, "" + response);
						ServiceRequestModelResponse replyResponseModel = JSONAdaptor.fromJSON(
								response, ServiceRequestModelResponse.class);

						// Replaces the whole model, including its histories, so the fetch below
						// renders the server's view with the new reply included.
						serviceRequestModelWithCompleteData = replyResponseModel.getMessage();
						((ServiceRequestTrackDetailsActivity)getActivity()).setServiceRequestModel(serviceRequestModelWithCompleteData);
						// The resolve flag is also reset once the request is built. The reopen
						// flag is reset only on a successful response; after a failure it stays
						// set and the next plain reply would carry that status again.
						isReopen = false;
						isResolved = false;
						if(serviceRequestModelWithCompleteData.getSrStatus().intValue() == ServiceRequestStatusEnum.RESOLVED.getCode().intValue()){
							((ServiceRequestTrackDetailsActivity)getActivity()).updateSRReports();
						}
						// Rebuilds the rows from the new model. Its onPostExecute clears the reply
						// field and the request body and reapplies the bottom layout.
						new FetchOfflineServiceRequestHistory().execute();
					}catch (Exception e){
						((BaseFragmentActivity) getActivity()).dismissProgressDialog();
						e.printStackTrace();
						AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getMessage(),
								DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
					}
				}
			}
			@Override
			public void onFailure(Call call, final IOException exception) {
				((BaseFragmentActivity) getActivity()).dismissProgressDialog();
				exception.printStackTrace();
				AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception.getMessage(),
						DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
			}
		});
		// Common parameters are added before serialization, so they are part of the posted JSON. A
		// failure while adding them or while serializing closes the dialog and shows the error
		// message.
		try {
			//Add common request parameters.
			new UserManagementAction().addCommonRequestParameters(serviceRequestReplyServiceCall);
			// Make this object to take actions after getting the response from server.
			DorbevioApplication.setModelToTakeAction(serviceRequestReplyServiceCall);
			restCall.post(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl()
							+ "/serviceRequest/reply", JSONAdaptor.toJSON(serviceRequestReplyServiceCall));
		} catch (IOException e) {
			((BaseFragmentActivity) getActivity()).dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		} catch (DorbevioException e) {
			((BaseFragmentActivity) getActivity()).dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		}
	}

	/**
	 * Adds the rows for one history model to the front of the list without reloading the others.
	 * It makes one row per document, or a single row when there are none, and then pushes the
	 * newest row to the adapter. Unlike the full fetch, it repeats the message on every document
	 * row and does not resolve local file paths.
	 */
	public class UpdateReplyServiceRequestHistory extends AsyncTask<ServiceRequestHistoryModel, Void, Void> {

		@Override
		protected void onPreExecute() {
			((ServiceRequestTrackDetailsActivity) getActivity()).showProgressDialog(getActivity(), "Updating service request history.");
		}

		@Override
		protected Void doInBackground(ServiceRequestHistoryModel... serviceRequestHistoryModels) {
			// Only the first argument is used, so execute must be given at least one history
			// model.
			ServiceRequestHistoryModel serviceRequestHistorieModel = serviceRequestHistoryModels[0];
			if(serviceRequestHistorieModel.getDocuments() != null && serviceRequestHistorieModel.getDocuments().size() > 0) {
				for(DocumentModel documentModel :serviceRequestHistorieModel.getDocuments()) {

					ServiceRequestHistory serviceRequestHistory = new ServiceRequestHistory();

					if (serviceRequestHistorieModel.getMessage() != null)
						serviceRequestHistory.setMessage(serviceRequestHistorieModel.getMessage());

					if (serviceRequestHistorieModel.getSrhStatus() != null)
						serviceRequestHistory.setStage(serviceRequestHistorieModel.getSrhStatus());

					if (serviceRequestModelWithCompleteData.getSrn() != null)
						serviceRequestHistory.setServiceRequestNumber(serviceRequestModelWithCompleteData.getSrn());

					if(serviceRequestHistorieModel.getCreatedBy() != null)
						serviceRequestHistory.setCreatedBy(serviceRequestHistorieModel.getCreatedBy());

					if (documentModel.getDocumentPath() != null)
						serviceRequestHistory.setDocumentLocation(documentModel.getDocumentPath());

					if (documentModel.getDocumentExtention() != null)
						serviceRequestHistory.setAttachedDocumentFormat(documentModel.getDocumentExtention());

					if (documentModel.getDocumentName() != null)
						serviceRequestHistory.setAttachedDocumentFileName(documentModel.getDocumentName());

					if(serviceRequestHistorieModel.getCreatedDate() != null)
						serviceRequestHistory.setCreatedDate(serviceRequestHistorieModel.getCreatedDate());

					// A document with a non-empty guid whose first type is the user-profile code
					// also supplies the engineer picture path.
					if (documentModel.getGuid() != null && documentModel.getGuid().length() > 0) {
						if (documentModel.getDocumentTypes().get(0) == DocumentType.USER_PROFILE.getCode()) {
							serviceRequestHistory.setServiceEngineerPic(documentModel.getDocumentPath());
						}
					}
					// Inserting at index 0 keeps the newest-first order that the full fetch
					// produces.
					mServiceRequestHistories.add(0, serviceRequestHistory);
				}
			}
			else {
				ServiceRequestHistory serviceRequestHistory = new ServiceRequestHistory();

				if (serviceRequestHistorieModel.getMessage() != null)
					serviceRequestHistory.setMessage(serviceRequestHistorieModel.getMessage());

				if (serviceRequestHistorieModel.getSrhStatus() != null)
					serviceRequestHistory.setStage(serviceRequestHistorieModel.getSrhStatus());

				if(serviceRequestModelWithCompleteData.getSrn() != null)
					serviceRequestHistory.setServiceRequestNumber(serviceRequestModelWithCompleteData.getSrn());

				if(serviceRequestHistorieModel.getCreatedBy() != null)
					serviceRequestHistory.setCreatedBy(serviceRequestHistorieModel.getCreatedBy());

				if(serviceRequestHistorieModel.getCreatedDate() != null)
					serviceRequestHistory.setCreatedDate(serviceRequestHistorieModel.getCreatedDate());

				mServiceRequestHistories.add(0, serviceRequestHistory);
			}
			// Hands the newest row to updateSRH, which needs mAdapter to exist already.
			if (mServiceRequestHistories != null && mServiceRequestHistories.size() > 0) {
				updateSRH(mServiceRequestHistories.get(0));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// Runs on the UI thread after the rows are added, and clears the sent request and the
			// typed text.
			serviceRequestReplyServiceCall = null;
			sr_track_reply_msg_et.setText("");

			((ServiceRequestTrackDetailsActivity) getActivity()).dismissProgressDialog();
		}
	}

	/**
	 * Rebuilds every display row from the in-memory model, making no request of its own. Histories
	 * with documents give one row per document; those without give one row. Rows are sorted by
	 * created date and then reversed. Example: a 10:00 history with two documents and an 11:00
	 * history without any give [11:00, 10:00 second doc, 10:00 first doc with message].
	 */
	public class FetchOfflineServiceRequestHistory extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			((ServiceRequestTrackDetailsActivity) getActivity()).showProgressDialog(getActivity(), "Fetching service request history.");
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Starting from an empty list on each run keeps rows from being duplicated across
			// refreshes.
			mServiceRequestHistories = null;
			mServiceRequestHistories = new ArrayList<>();
			try {
				if (serviceRequestModelWithCompleteData.getServiceRequestHistories() != null
						&& serviceRequestModelWithCompleteData.getServiceRequestHistories().size() > 0
						) {
					for (ServiceRequestHistoryModel serviceRequestHistorieModel : serviceRequestModelWithCompleteData.getServiceRequestHistories()) {
						if (serviceRequestHistorieModel.getDocuments() != null && serviceRequestHistorieModel.getDocuments().size() > 0) {
							for (DocumentModel documentModel : serviceRequestHistorieModel.getDocuments()) {

								ServiceRequestHistory serviceRequestHistory = new ServiceRequestHistory();

								// The history's message goes only on its first document's row, so
								// a message with several attachments shows its text once.
								if (serviceRequestHistorieModel.getDocuments().indexOf(documentModel) == 0) {
									if (serviceRequestHistorieModel.getMessage() != null)
										serviceRequestHistory.setMessage(serviceRequestHistorieModel.getMessage());
								}
								if (serviceRequestHistorieModel.getSrhStatus() != null)
									serviceRequestHistory.setStage(serviceRequestHistorieModel.getSrhStatus());

								if (serviceRequestModelWithCompleteData.getSrn() != null)
									serviceRequestHistory.setServiceRequestNumber(serviceRequestModelWithCompleteData.getSrn());

								if (serviceRequestHistorieModel.getCreatedBy() != null)
									serviceRequestHistory.setCreatedBy(serviceRequestHistorieModel.getCreatedBy());

								if (serviceRequestHistorieModel.getCreatedByName() != null)
									serviceRequestHistory.setCreatedByName(serviceRequestHistorieModel.getCreatedByName());

								if (serviceRequestHistorieModel.getCreatedByImage() != null && serviceRequestHistorieModel.getCreatedByImage().length() > 0)
									serviceRequestHistory.setCreatedByImage(serviceRequestHistorieModel.getCreatedByImage());

								if (documentModel.getDocumentPath() != null)
									serviceRequestHistory.setDocumentLocation(documentModel.getDocumentPath());

								if (documentModel.getDocumentExtention() != null)
									serviceRequestHistory.setAttachedDocumentFormat(documentModel.getDocumentExtention());

								if (documentModel.getDocumentName() != null)
									serviceRequestHistory.setAttachedDocumentFileName(documentModel.getDocumentName());

								if (serviceRequestHistorieModel.getCreatedDate() != null)
									serviceRequestHistory.setCreatedDate(serviceRequestHistorieModel.getCreatedDate());

								// Profile documents set the engineer picture. For other documents,
								// the application maps the guid to a local path: an existing file
								// there becomes the document location, and otherwise the path is
								// recorded as where the file should be stored, while the remote
								// path stays as the location.
								try {
									if (documentModel.getGuid() != null && documentModel.getGuid().length() > 0) {
										serviceRequestHistory.setDocumentGuid(documentModel.getGuid());
										if (documentModel.getDocumentTypes().get(0) == DocumentType.USER_PROFILE.getCode()) {
											serviceRequestHistory.setServiceEngineerPic(documentModel.getDocumentPath());
										} else {
											String filePath = DorbevioApplication.getApplication().getServiceRequestFilePath(documentModel.getGuid());
											if (filePath != null && filePath.length() > 0) {
												File imageFile = new File(filePath);
												if (imageFile.exists()) {
													serviceRequestHistory.setDocumentLocation(filePath);
												} else {
													serviceRequestHistory.setDocumentFilePathToStore(
															filePath);
												}
											}
										}
									}
								} catch (DorbevioException e) {
									e.printStackTrace();
								}
								mServiceRequestHistories.add(serviceRequestHistory);
							}
						} else {
							ServiceRequestHistory serviceRequestHistory = new ServiceRequestHistory();

							if (serviceRequestHistorieModel.getMessage() != null)
								serviceRequestHistory.setMessage(serviceRequestHistorieModel.getMessage());

							if (serviceRequestHistorieModel.getSrhStatus() != null)
								serviceRequestHistory.setStage(serviceRequestHistorieModel.getSrhStatus());

							if (serviceRequestModelWithCompleteData.getSrn() != null)
								serviceRequestHistory.setServiceRequestNumber(serviceRequestModelWithCompleteData.getSrn());

							if (serviceRequestHistorieModel.getCreatedBy() != null)
								serviceRequestHistory.setCreatedBy(serviceRequestHistorieModel.getCreatedBy());

							if (serviceRequestHistorieModel.getCreatedByName() != null)
								serviceRequestHistory.setCreatedByName(serviceRequestHistorieModel.getCreatedByName());

							if (serviceRequestHistorieModel.getCreatedByImage() != null && serviceRequestHistorieModel.getCreatedByImage().length() > 0)
								serviceRequestHistory.setCreatedByImage(serviceRequestHistorieModel.getCreatedByImage());

							if (serviceRequestHistorieModel.getCreatedDate() != null)
								serviceRequestHistory.setCreatedDate(serviceRequestHistorieModel.getCreatedDate());

							mServiceRequestHistories.add(serviceRequestHistory);
						}
					}
					if (mServiceRequestHistories != null && mServiceRequestHistories.size() > 0) {
						// Every row needs a created date, because a null date makes compare throw.
						// The outer catch then swallows the error and the view is not refreshed.
						Collections.sort(mServiceRequestHistories, new Comparator<ServiceRequestHistory>() {
							@Override
							public int compare(ServiceRequestHistory o1, ServiceRequestHistory o2) {
								return o1.getCreatedDate().compareTo(
										o2.getCreatedDate());
							}
						});
						Collections.reverse(mServiceRequestHistories);
						// Runs only when at least one row exists. With no histories, the header
						// texts and the adapter keep their previous contents.
						updateSRTrackHistory();
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. It clears the pending request and the reply text even on the
		 * first load, reapplies the bottom layout from the current status, and closes the dialog.
		 */
		@Override
		protected void onPostExecute(Void nothing) {
			serviceRequestReplyServiceCall = null;
			sr_track_reply_msg_et.setText("");
			if(serviceRequestModelWithCompleteData != null && serviceRequestModelWithCompleteData.getSrStatus() != null) {
				updateBottomLayout(serviceRequestModelWithCompleteData.getSrStatus());
			}
			((ServiceRequestTrackDetailsActivity) getActivity()).dismissProgressDialog();
		}
	}
}
