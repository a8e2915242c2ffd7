/*
 * Shows one purchase order's details, its timeline of tracking updates, and a form for posting a
 * new status with a reply. The order is first read locally by the id in the intent and shown. Its
 * guid then drives a GET of the full purchase log, whose sorted tracking list is bound to the
 * timeline; only after that are the selectable statuses loaded by a POST into the spinner.
 * Submitting checks the form, PUTs the order with one new tracking entry, and closes the screen
 * once the success dialog is confirmed. The purchaseLogModel, orderStatus and values fields carry
 * state between these steps.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.PurchaseLogModel;
import com.dorbevio.vendor.model.PurchaseTrackingModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.PurchaseLogModelResponse;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.PurchaseOrdersAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * Of the DorbevioActionListener callbacks, only the one taking a String message acts. The others
 * have empty bodies.
 */
public class PurchaseLogItemDetailsActivity extends BaseFragmentActivity implements DorbevioActionListener {

	private static final String TAG = PurchaseLogItemDetailsActivity.class.getName();

	public static final String PURCHASE_ORDER = "purchase_order";

	/**
	 * Intent extra key for the order id looked up in fetchOrderAndUpdateUI. A missing or empty
	 * value skips the local lookup entirely.
	 */
	public static final String PURCHASE_ORDER_ID = "purchase_order_id";
	public static final String IS_PURCHASE_UPDATE = "is_purchase_update";

	/**
	 * Local copy of the order. updateUI reads it, and changeOrderStatus replaces its tracking list
	 * and sends it as the PUT body. It stays null when no id arrives or the lookup throws, and on
	 * a reload a failed lookup keeps the earlier value.
	 */
	private PurchaseLogModel purchaseLogModel;

	private AppCompatTextView orderIDTv;
	private AppCompatTextView accesoryTv;
	private AppCompatTextView amountTv;
	private AppCompatTextView customerNameTv;
	private AppCompatTextView mobileNoTv;

	private AppCompatEditText replyEt;
	private RecyclerView trackingsRv;

	private MaterialSpinner statusSpinner;
	private String selectedStatus;
	private AppCompatButton submitBtn;

	private String purchaseOrderId = "";
	private boolean isPurchaseUpdate = false;

	private ArrayAdapter<String> statusTypesAdapter;

	/**
	 * Parallel arrays built from orderStatus in list order, so keys[i] and values[i] describe the
	 * same status. Only values is handed to the spinner adapter, so spinner positions index into
	 * values.
	 */
	private String[] keys;
	private String[] values;

	/**
	 * Status choices returned by the canned-response endpoint. This is null until
	 * fetchCannedResponse succeeds, and updateSpinnerItem reads it.
	 */
	private List<ItemList> orderStatus;

	private LinearLayout orderStatusLayout;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Set content view to Purchase Log Details Activity
		 */
		setContentView(R.layout.activity_purchase_log_details);

		/**
		 * Set drawer on the screen
		 */
		setUpNavigationDrawer(getString(R.string.purchase_details), null, null, false);

		// The boolean extra defaults to false when absent. A null string extra is tolerated later
		// by the null check in fetchOrderAndUpdateUI.
		if (getIntent() != null) {
			purchaseOrderId = getIntent().getStringExtra(PURCHASE_ORDER_ID);
			isPurchaseUpdate = getIntent().getBooleanExtra(IS_PURCHASE_UPDATE, false);
		}

		/**
		 * Initialize the activity components
		 */
		initViews();

		// Returning false leaves the touch unconsumed, so the spinner still opens its dropdown as
		// usual.
		statusSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				event.getAction();
				return false;
			}
		});

		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The framework can report a negative position when nothing is selected. The guard
				// avoids reading an item at that position.
				if (position >= 0) {
					selectedStatus = (String) parent.getItemAtPosition(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateDetails();
			}
		});

		// Starts the load chain: local order, then the remote purchase log, then the status list.
		// This is the same entry point that a successful action result re-runs.
		fetchOrderAndUpdateUI();

	}

	private void fetchOrderAndUpdateUI() {
		// A DorbevioException is only printed, so the screen continues with whatever model the
		// field already holds.
		if (purchaseOrderId != null && purchaseOrderId.length() > 0) {
			try {
				purchaseLogModel = new PurchaseOrdersAction(null).getPurchaseOrder(purchaseOrderId);
			} catch (DorbevioException e) {
				e.printStackTrace();
			}
		}
		// updateUI runs even with no model; in that case it hides the tracking list instead of
		// filling fields.
		updateUI();

		// The remote detail fetch needs the guid. Without one, the timeline and the status spinner
		// are never filled.
		if (purchaseLogModel != null && purchaseLogModel.getGuid() != null) {
			fetchPurchaseDetailsBasedOnGuild(purchaseLogModel.getGuid());
		}
	}

	/**
	 * Copies the local order into the header views. Empty or null order id and plan name leave the
	 * layout's existing text. Amount, mobile and customer name are hidden when absent and shown
	 * otherwise, so a reload can bring them back.
	 */
	private void updateUI() {

		if (purchaseLogModel != null) {

			if (purchaseLogModel.getTxnReferenceNumber() != null && purchaseLogModel.getTxnReferenceNumber().length() > 0) {
				orderIDTv.setText(purchaseLogModel.getTxnReferenceNumber());
			}

			if (purchaseLogModel.getPlanName() != null && purchaseLogModel.getPlanName().length() > 0) {

				accesoryTv.setText(purchaseLogModel.getPlanName());
			}

			if (purchaseLogModel.getAmount() != null) {

				amountTv.setText(Util.getFormattedAmount(purchaseLogModel.getAmount().doubleValue()));
				amountTv.setVisibility(View.VISIBLE);
			} else {
				amountTv.setVisibility(View.GONE);
			}

			if (purchaseLogModel.getConsumerMobile() != null) {
				mobileNoTv.setText(purchaseLogModel.getConsumerMobile());
				mobileNoTv.setVisibility(View.VISIBLE);
			} else {
				mobileNoTv.setVisibility(View.GONE);
			}

			if (purchaseLogModel.getConsumerName() != null && purchaseLogModel.getConsumerName().length() > 0) {

				customerNameTv.setText(purchaseLogModel.getConsumerName());
				customerNameTv.setVisibility(View.VISIBLE);
			} else {
				customerNameTv.setVisibility(View.GONE);
			}

		} else {
			trackingsRv.setVisibility(View.GONE);
		}

	}

	/**
	 * Receives the server's copy of the order, not the field, and runs on the UI thread. Both
	 * branches end by calling fetchCannedResponse, so the status list is only requested after the
	 * detail response arrives.
	 */
	void updatePurchaseTrackimgLayout(PurchaseLogModel purchaseLogModel) {

		if (purchaseLogModel.getPurchaseTrackingModels() != null && purchaseLogModel.getPurchaseTrackingModels().size() > 0) {

			// The TreeMap orders entries by created time, ascending. For example, times 300, 100,
			// 200 come out as 100, 200, 300. Two entries with the same time collapse to the last
			// one put.
			Map<Long, PurchaseTrackingModel> sortedPurchaseModels = new TreeMap<Long, PurchaseTrackingModel>();

			for (PurchaseTrackingModel purchaseTrackingModel : purchaseLogModel.getPurchaseTrackingModels()) {
				sortedPurchaseModels.put(purchaseTrackingModel.getCreatedTime(), purchaseTrackingModel);
			}

			List<PurchaseTrackingModel> trackingModels = new LinkedList<>();

			// Walking the TreeMap's entry set yields values in ascending key order. That order is
			// what the timeline shows from top to bottom.
			Set set = sortedPurchaseModels.entrySet();

			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry mentry = (Map.Entry) iterator.next();
				trackingModels.add((PurchaseTrackingModel) mentry.getValue());

			}

			OrderTrackingAdapter adapter = new OrderTrackingAdapter(this, trackingModels);
			trackingsRv.setAdapter(adapter);

		} else {
			trackingsRv.setVisibility(View.GONE);
		}

		fetchCannedResponse();

	}

	/**
	 * Turns the backend's English status into a localised label, compared case-insensitively. For
	 * example, "DISPATCHED" becomes the dispatched label, and "Ordered" is shown as the unknown
	 * label. Any other text is returned unchanged. The argument must be non-null; the adapter only
	 * passes non-empty statuses.
	 */
	private String getOrderStatus(String status) {
		if (status.equalsIgnoreCase("Pending")) {
			status = getResources().getString(R.string.status_label_pending);
		} else if (status.equalsIgnoreCase("Dispatched")) {
			status = getResources().getString(R.string.status_label_dispatched);
		} else if (status.equalsIgnoreCase("Out for delivery")) {
			status = getResources().getString(R.string.status_label_out_for_delivery);
		} else if (status.equalsIgnoreCase("Delivered")) {
			status = getResources().getString(R.string.status_label_delivered);
		} else if (status.equalsIgnoreCase("Ordered")) {
			status = getResources().getString(R.string.status_label_unknown);
		}

		return status;
	}

	private void initViews() {

		orderIDTv = (AppCompatTextView) findViewById(R.id.order_id_tv);
		accesoryTv = (AppCompatTextView) findViewById(R.id.accessory_tv);
		amountTv = (AppCompatTextView) findViewById(R.id.amount_tv);
		customerNameTv = (AppCompatTextView) findViewById(R.id.customername_tv);
		mobileNoTv = (AppCompatTextView) findViewById(R.id.mobile_no_tv);

		replyEt = (AppCompatEditText) findViewById(R.id.reply_et);
		trackingsRv = (RecyclerView) findViewById(R.id.trackings_rv);

		// A vertical, non-reversed layout, so the earliest tracking entry appears first.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

		trackingsRv.setLayoutManager(mLayoutManager);
		trackingsRv.setItemAnimator(new DefaultItemAnimator());
		statusSpinner = (MaterialSpinner) findViewById(R.id.status_sp);
		addMandateMarkToSpinnerHint(statusSpinner, this.getResources().getString(R.string.select_status_lbl));
		submitBtn = (AppCompatButton) findViewById(R.id.submit_bttn);
	}

	@Override
	public void onActionResult(final ActionResult result, final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					dismissProgressDialog();

					// Its return value is not used. The catch below turns any DorbevioException
					// raised in this block into a failure alert.
					DorbevioApplication.getModelToTakeActions();

					if (result == ActionResult.SUCCESS) {

						fetchOrderAndUpdateUI();

					} else if (result == ActionResult.FAILED) {

						AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), message, DialogIconCodes.DIALOG_FAILED.getIconCode());
					}

				} catch (DorbevioException e) {
					e.printStackTrace();
					AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
				}
			}
		});

	}

	@Override
	public void onActionResult(final ActionResult result, Exception exception) {
	}

	@Override
	public void onActionResult(final ActionResult result, Object object) {

	}

	@Override
	public void onActionResult(final ActionResult result, final Bundle bundle) {

	}

	@Override
	public void updateProgressMesage(String message) {

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * POSTs a SyncModel carrying the common request parameters to findAllCannedResponse. The
	 * parsed results become orderStatus and are pushed into the spinner. Every failure path
	 * dismisses the progress dialog before alerting.
	 */
	void fetchCannedResponse() {
		showProgressDialog(PurchaseLogItemDetailsActivity.this, "Fetching Status");

		SyncModel syncModel = new SyncModel();

		RestCall restCall = new RestCall();
		restCall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onFailure(final Call call, final IOException e) {

				dismissProgressDialog();
				e.printStackTrace();

				AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
			}

			@Override
			public void onResponse(final RestCall.Result result, String responseData, List<ErrorMessage> errorMessages, String message) {
				// A FAILED or EXCEPTION result shows the description of the first error message
				// returned with the response.
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					dismissProgressDialog();
					AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
				} else {
					try {
						dismissProgressDialog();
						LOG.d(TAG, "" + responseData);

						// Any exception while parsing or filling the spinner falls to the catch
						// below, which shows its message.
						ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(responseData, ItemListFindResponse.class);

						orderStatus = itemListFindResponse.getResults();
						updateSpinnerItem();

					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();

						AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
					}
				}

			}

		});

		try {
			// Common parameters are added to the SyncModel before it is serialised, so they travel
			// in the POST body.
			new UserManagementAction().addCommonRequestParameters(syncModel);
			restCall.post(this, false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/masterdata/findAllCannedResponse", JSONAdaptor.toJSON(syncModel));
		} catch (final IOException e) {
			dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
		} catch (DorbevioException e) {
			dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
		}
	}

	/**
	 * Sizes both arrays on the calling thread, then fills them and swaps the adapter on the UI
	 * thread. For example, three results fill values[0..2] and give the spinner three entries. The
	 * selection is then moved to position 0 without animation.
	 */
	private void updateSpinnerItem() {

		keys = new String[orderStatus.size()];
		values = new String[orderStatus.size()];

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				int count = 0;
				for (ItemList itemList : orderStatus) {
					keys[count] = itemList.getKey();
					values[count] = itemList.getValue();
					count++;
				}

				statusTypesAdapter = new ArrayAdapter<String>(PurchaseLogItemDetailsActivity.this, android.R.layout.simple_spinner_item, values);
				statusTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				statusSpinner.setAdapter(statusTypesAdapter);

				statusSpinner.setSelected(false);

				statusSpinner.setSelection(0, false);
			}
		});

	}

	/**
	 * Checks the reply first, then the spinner, and shows only one error at a time. Position 0
	 * counts as no choice, so changeOrderStatus only runs with a position of 1 or more.
	 */
	void validateDetails() {

		if (EditTextUtils.getText(replyEt).isEmpty()) {
			replyEt.setError("please give some message ");
		}

		else if (statusSpinner.getSelectedItemPosition() <= 0) {
			statusSpinner.setError("please select status to proceed ");
		} else {

			changeOrderStatus();

		}
	}

	/**
	 * Appends "*" to the hint, so "Status" becomes "Status*". While the spinner has focus, that
	 * text moves to the floating label and the hint is cleared. Losing focus restores the hint and
	 * empties the label.
	 */
	private void addMandateMarkToSpinnerHint(final MaterialSpinner spinner, String hint) {

		final SpannableString spString = new SpannableString(hint + "*");
		spString.setSpan(new ForegroundColorSpan(Color.RED), spString.length() - 1, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spinner.setHint(spString.toString());
		spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					spinner.setFloatingLabelText(spString.toString());
					spinner.setHint("");
				} else {
					spinner.setFloatingLabelText("");
					spinner.setHint(spString.toString());
				}
			}
		});
	}

	/**
	 * Builds a single tracking entry from the reply text and the chosen status. It replaces the
	 * local order's tracking list with that entry and PUTs the whole order to the purchase-log
	 * endpoint keyed by its guid. It needs both purchaseLogModel and values to be filled by the
	 * earlier loads.
	 */
	void changeOrderStatus() {
		showProgressDialog(PurchaseLogItemDetailsActivity.this, "Fetching status");

		PurchaseTrackingModel purchaseTrackingModel = new PurchaseTrackingModel();

		purchaseTrackingModel.setResponseMessage(replyEt.getText().toString());
		// The status sent is the values entry one before the spinner position. For example,
		// position 2 sends values[1]. validateDetails rejects position 0, so the index is never
		// negative.
		purchaseTrackingModel.setResponseStatus(values[statusSpinner.getSelectedItemPosition() - 1]);

		List<PurchaseTrackingModel> purchaseTrackingModels = new ArrayList<>();

		purchaseTrackingModels.add(purchaseTrackingModel);

		// Mutates the shared field, so after this the local model holds only the new entry as its
		// tracking list.
		purchaseLogModel.setPurchaseTrackingModels(purchaseTrackingModels);

		RestCall restCall = new RestCall();
		restCall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onFailure(final Call call, final IOException e) {

				dismissProgressDialog();
				e.printStackTrace();

				AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
			}

			@Override
			public void onResponse(final RestCall.Result result, String responseData, List<ErrorMessage> errorMessages, String message) {
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					dismissProgressDialog();
					AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
				} else {
					try {
						dismissProgressDialog();
						LOG.d(TAG, "" + responseData);

						showSucessAlert();

					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();

						AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
					}
				}

			}

		});

		try {
			// Common parameters go onto the order itself before serialisation, so they are part of
			// the PUT body.
			new UserManagementAction().addCommonRequestParameters(purchaseLogModel);
			restCall.put(this, false, "updating..", DorbevioApplication.getApplication().getBackendUrl() + "/purchase/purchaseLog/" + purchaseLogModel.getGuid(), JSONAdaptor.toJSON(purchaseLogModel));

		} catch (final IOException e) {
			dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
		} catch (DorbevioException e) {
			dismissProgressDialog();
			e.printStackTrace();
			AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
		}
	}

	/**
	 * Only the positive button closes the screen. Any other click on the dialog leaves the
	 * activity open.
	 */
	private void showSucessAlert() {

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogPlus dialogPlus, View view) {
				switch (view.getId()) {
				case R.id.positive_btn:
					finish();
					break;
				default:
					break;
				}
			}
		};

		AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), getResources().getString(R.string.status_chage_succfully), getResources().getString(R.string.ok), clickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
	}

	/**
	 * Looks up the order by guid with request type 18 and a GET to the purchase-log endpoint. The
	 * response's message is a PurchaseLogModel that goes to updatePurchaseTrackimgLayout on the UI
	 * thread; the purchaseLogModel field is not replaced. A parse error is only printed, so
	 * neither the timeline nor the status list loads.
	 */
	private void fetchPurchaseDetailsBasedOnGuild(String purchaseLogGuidId) {
		showProgressDialog(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.fetching_product_category_types_details_progress_msg));

		// This local variable shadows the field of the same name. Only the guid and request type
		// are set on it.
		PurchaseLogModel purchaseLogModel = new PurchaseLogModel();
		purchaseLogModel.setGuid(purchaseLogGuidId);
		purchaseLogModel.setRequestType(18);

		RestCall restCall = new RestCall();
		restCall.setOnRestCallListener(new RestCall.RestCallListener() {

			@Override
			public void onFailure(final Call call, final IOException e) {
				e.printStackTrace();
				dismissProgressDialog();
				AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

			}

			@Override
			public void onResponse(final RestCall.Result result, String responseData, List<ErrorMessage> errorMessages, String message) {
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					dismissProgressDialog();
					AlertUtil.showAlert(PurchaseLogItemDetailsActivity.this, getResources().getString(R.string.purchase_details), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());

				} else {
					// The dialog is dismissed before parsing. fetchCannedResponse then opens its
					// own dialog once the timeline is bound.
					dismissProgressDialog();

					try {
						LOG.d(TAG, "" + responseData);

						PurchaseLogModelResponse purchaseLogModelResponse = JSONAdaptor.fromJSON(responseData, PurchaseLogModelResponse.class);

						final PurchaseLogModel purchaseLogModel = purchaseLogModelResponse.getMessage();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updatePurchaseTrackimgLayout(purchaseLogModel);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

		try {
			new UserManagementAction().addCommonRequestParameters(purchaseLogModel);
			restCall.get(this, false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/purchase/purchaseLog/" + purchaseLogModel.getGuid());
		} catch (final IOException e) {
			dismissProgressDialog();
			e.printStackTrace();
		} catch (Exception e) {
			dismissProgressDialog();
			e.printStackTrace();
		}

	}

	/**
	 * Binds each tracking entry to a row showing day and month, a localised and coloured status
	 * label, and the reply message.
	 */
	private class OrderTrackingAdapter extends RecyclerView.Adapter<OrderTrackingAdapter.MyViewHolder> {

		private Context context;
		private LayoutInflater inflater;
		private List<PurchaseTrackingModel> trackings;

		public OrderTrackingAdapter(Context context, List<PurchaseTrackingModel> purchaseTrackingModels) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.trackings = purchaseTrackingModels;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.order_tracking_row, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {

			PurchaseTrackingModel purchaseTrackingModel = trackings.get(position);

			// A null or non-positive time leaves the inflated date and month text in place.
			// Otherwise the same instant is formatted twice, once with "MMM" and once with "dd".
			if (purchaseTrackingModel.getCreatedTime() != null && purchaseTrackingModel.getCreatedTime() > 0) {
				String month = DateUtil.convertTimeInMillisToDateStr(purchaseTrackingModel.getCreatedTime(), "MMM");
				String day = DateUtil.convertTimeInMillisToDateStr(purchaseTrackingModel.getCreatedTime(), "dd");

				holder.dateTv.setText(day);
				holder.monthTv.setText(month);
			}

			if (purchaseTrackingModel.getResponseStatus() != null && purchaseTrackingModel.getResponseStatus().length() > 0) {
				String orderStatus = purchaseTrackingModel.getResponseStatus();

				holder.orderStatusTv.setText(getOrderStatus(orderStatus));

				// The colour is chosen by comparing the raw status with the localised label
				// strings. When nothing matches, no colour is set for that row.
				if (orderStatus.equalsIgnoreCase(context.getResources().getString(R.string.status_label_pending))) {
					holder.orderStatusTv.setTextColor(ContextCompat.getColor(context, R.color.md_red_A400));
				} else if (orderStatus.equalsIgnoreCase(context.getResources().getString(R.string.status_label_dispatched))) {
					holder.orderStatusTv.setTextColor(ContextCompat.getColor(context, R.color.md_amber_500));
				} else if (orderStatus.equalsIgnoreCase(context.getResources().getString(R.string.status_label_out_for_delivery))) {
					holder.orderStatusTv.setTextColor(ContextCompat.getColor(context, R.color.md_light_blue_A400));
				} else if (orderStatus.equalsIgnoreCase(context.getResources().getString(R.string.status_label_delivered))) {
					holder.orderStatusTv.setTextColor(ContextCompat.getColor(context, R.color.md_light_green_A700));
				}

			} else {
				// Empty or missing status shows the unknown label in grey.
				holder.orderStatusTv.setText(getResources().getString(R.string.status_label_unknown));
				holder.orderStatusTv.setTextColor(ContextCompat.getColor(context, R.color.md_grey_700));
			}

			if (purchaseTrackingModel.getResponseMessage() != null && purchaseTrackingModel.getResponseMessage().length() > 0) {
				holder.orderStatusMsgTv.setText(purchaseTrackingModel.getResponseMessage());
			}
		}

		@Override
		public int getItemCount() {
			return trackings.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the position gives every row its own view type. A holder is therefore only
			// reused for the same position, so fields that bind leaves untouched (date, message,
			// colour) cannot carry over from another row.
			return position;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			AppCompatTextView monthTv;
			AppCompatTextView dateTv;
			CardView statusCardView;
			AppCompatTextView orderStatusTv;
			AppCompatTextView orderStatusMsgTv;
			View dashedIv;

			public MyViewHolder(View itemView) {
				super(itemView);
				monthTv = (AppCompatTextView) itemView.findViewById(R.id.month_tv);
				dateTv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
				statusCardView = (CardView) itemView.findViewById(R.id.status_card_view);
				orderStatusTv = (AppCompatTextView) itemView.findViewById(R.id.order_status_tv1);
				orderStatusMsgTv = (AppCompatTextView) itemView.findViewById(R.id.order_status_msg_tv);
				dashedIv = itemView.findViewById(R.id.dashed_iv);

				dashedIv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

	}

}
