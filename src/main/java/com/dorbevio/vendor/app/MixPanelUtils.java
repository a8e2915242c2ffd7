/*
 * Sends analytics events to Mixpanel for screen visits and completed actions in the digital kit,
 * service request and purchase flows. Each event method fills a map with menu level, code, name
 * and parent code, adds tenant and user details through loadCommonProperties, and passes the map
 * to logMixpanelTrackDetails under the event name BusinessAppActivity. That method sets up the
 * Mixpanel instance on first use, picking a token from the package name and, for the production
 * package, from the SIM dial code and the backend URL. It then stamps the time, copies the map
 * into a JSONObject and tracks it. The mixpanel field is the only state, and it is created lazily
 * per instance.
 */
package com.dorbevio.vendor.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.util.MPLog;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtils implements MixpanelConstants {

	private final String TAG = MixPanelUtils.class.getName();
	/**
	 * Null until the first tracking call; from then on, the context passed to the context overload
	 * is no longer used.
	 */
	private MixpanelAPI mixpanel = null;

	/**
	 * Load the name of the business
	 */
	private void loadBusinessName() {
		// The name is cached on the Application singleton, so the table is queried only while the
		// cached value is null or empty. A lookup that returns null or empty is cached as it is
		// and retried on the next event. Any exception is printed and ignored, leaving the event
		// without a business name.
		String businessName = Application.getInstance().getBusinessName();
		try {
			if (businessName == null || businessName.length() == 0) {
				String keyColumn = BusinessProfileTable.COLUMN_USER_ID_OR_GUID;
				String whereArgs = Application.getInstance().getUserProfileUserIdOrGuid();
				businessName = BusinessProfileTable.getStringColumnValue(BusinessProfileTable.COLUMN_BUSINESS_NAME,
						keyColumn, whereArgs);
				Application.getInstance().setBusinessName(businessName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logMixpanelTrackDetails(final Context context, final String eventTag,
			final HashMap<String, String> mapProperties) {
		// The supplied context matters only when Mixpanel is not yet set up; otherwise the call
		// goes straight to the two-argument form.
		if (mixpanel == null) {
			initializeMixpanelLib(context);
		}
		logMixpanelTrackDetails(eventTag, mapProperties);
	}

	public void logMixpanelTrackDetails(final String eventTag, final HashMap<String, String> mapProperties) {
		if (mixpanel == null) {
			// Without a caller context, the application context is used; every event method in
			// this class relies on this path.
			initializeMixpanelLib(DorbevioApplication.getApplication().getApplicationContext());
		}
		// Uses the default locale and a 12-hour clock with an AM/PM marker, so a time of 14:05:09
		// is written as 02:05:09 PM after the day:month:year part.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss a");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		// The caller's map is used directly, not copied. TrackEventTime is added and every entry
		// is then removed, so the map is empty when this method returns. The event methods pass a
		// fresh local map each time, so nothing is lost there.
		HashMap<String, String> mapProps = mapProperties;
		if (mapProps == null) {
			mapProps = new HashMap<String, String>();
		}
		mapProps.put("TrackEventTime", strDate);
		JSONObject props = new JSONObject();
		if (mapProps != null) {
			// Move every entry into the JSON object, emptying the map
			for (Iterator<Map.Entry<String, String>> it = mapProps.entrySet().iterator(); it.hasNext();) {
				try {
					Map.Entry<String, String> entry = it.next();
					// JSONObject.put with a null value removes the key, so level-1 events, whose
					// ParentMenuCode is null, send no ParentMenuCode property.
					props.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The removal sits outside the try, so an entry is dropped from the map even if
				// copying it to JSON failed.
				it.remove();
			}
		} else {
			if (mixpanel != null) {
				mixpanel.track(eventTag);
			}
			return;
		}

		if (mixpanel != null) {
			mixpanel.track(eventTag, props);
			// Logged only when an instance exists, with the JSON braces stripped for the log line.
			LOG.d(TAG, "MixpanelTrack : ", eventTag + " : " + JsonObjectToString(props));
		}
	}

	private void initializeMixpanelLib(Context context) {
		String MIXPANEL_TOKEN = "";

		// Package names are compared case-insensitively against four known builds. A package that
		// matches none of them, or a production build whose dial code and backend URL match none
		// of the checks, keeps the initial token value.
		if (DorbevioApplication.PACKAGE_NAME.equalsIgnoreCase(DorbevioApplication.devPackageName)) {
			MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
		} else if (DorbevioApplication.PACKAGE_NAME.equalsIgnoreCase(DorbevioApplication.qaPackageName)) {
			MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
		} else if (DorbevioApplication.PACKAGE_NAME.equalsIgnoreCase(DorbevioApplication.demoPackageName)) {
			MIXPANEL_TOKEN = "YOUR_MIXPANEL_DEMO_TOKEN";
		} else if (DorbevioApplication.PACKAGE_NAME.equalsIgnoreCase(DorbevioApplication.prodPackageName)) {
			// The SIM dial code is checked first, so a 971 SIM picks the first production token
			// whatever backend URL is configured. Otherwise the configured backend URL is compared
			// with the production URL resources in turn.
			if (getCountryDialCode().equalsIgnoreCase("971")
					|| DorbevioApplication.getApplication().getBackendUrl()
							.equalsIgnoreCase(DorbevioApplication.getApplication().getResources()
									.getString(R.string.ae_production_backend_url))) {
				MIXPANEL_TOKEN = "YOUR_MIXPANEL_AE_PROD_TOKEN";
			} else if (DorbevioApplication.getApplication().getBackendUrl()
					.equalsIgnoreCase(context.getResources().getString(R.string.in_production_backend_url))) {
				MIXPANEL_TOKEN = "YOUR_MIXPANEL_IN_PROD_TOKEN";
			} else if (DorbevioApplication.getApplication().getBackendUrl()
					.equalsIgnoreCase(context.getResources().getString(R.string.usa_production_backend_url))) {
				MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
			}
		}
		LOG.d(TAG, MIXPANEL_TOKEN);

		// Runs once per MixPanelUtils instance, on its first event.
		mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);

		// At LOGLEVEL 0, the library's log threshold is set above every level, which silences its
		// own logging.
		if (LOG.LOGLEVEL == 0) {
			MPLog.setLevel(Integer.MAX_VALUE);
		}
	}

	/**
	 * Removes every brace, including any inside string values; for {"MenuLevel":"1"} the result is
	 * "MenuLevel":"1". Used only for the debug log line.
	 */
	private String JsonObjectToString(JSONObject mJSONObject) {
		String mJsonString = mJSONObject.toString();
		mJsonString = mJsonString.replace("{", "");
		mJsonString = mJsonString.replace("}", "");
		return mJsonString;
	}

	/**
	 * Looks up the SIM's ISO country code in the CountryCodes array. Each entry must have the form
	 * dialCode,ISO with at least two comma-separated parts. The first entry whose second part
	 * matches wins: for an entry "1,US" and a SIM ISO of "us", the result is "1". With no match,
	 * "91" is returned.
	 */
	public static String getCountryDialCode() {
		String mContryCode = ((TelephonyManager) DorbevioApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
		String[] countryCodeEntries = DorbevioApplication.getContext().getResources().getStringArray(R.array.CountryCodes);
		String dialCode = "";
		for (int i = 0; i < countryCodeEntries.length; i++) {
			String[] entryParts = countryCodeEntries[i].split(",");
			// Both sides are trimmed, so a space after the comma in an entry does not prevent a
			// match.
			if (entryParts[1].trim().equals(mContryCode.trim())) {
				dialCode = entryParts[0];
				break;
			}
		}
		if (dialCode != null && dialCode.length() >= 1)
			return dialCode;
		else
			return "91";
	}

	/**
	 * Mutates and returns the same map. TenantName is read from the cache that loadBusinessName
	 * may have just filled, so the business name must be loaded before these puts.
	 */
	private HashMap<String, String> loadCommonProperties(HashMap<String, String> props) {
		loadBusinessName();
		props.put("TenantId", Application.getInstance().getTenantId());
		props.put("TenantName", Application.getInstance().getBusinessName());
		props.put("CustomerCode", Application.getInstance().getUserProfileUserIdOrGuid());
		return props;
	}

	/**
	 * Level-1 entry of the digital kit issue flow. Its MenuCode MC_ISSUE_DK is the ParentMenuCode
	 * used by the level-2 invoice, warranty and success events that follow.
	 */
	public void issueDECPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "1");
		mapProperties.put("MenuCode", "MC_ISSUE_DK");
		mapProperties.put("MenuName", "Issue Digital Kit");
		mapProperties.put("ParentMenuCode", null);
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Carries the same keys as the other level-2 issue events; only MenuCode and MenuName tell
	 * them apart in the analytics data.
	 */
	public void issueDECGenerateInvoicePageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_GENERATE_INVOICE_ENTERED");
		mapProperties.put("MenuName", "Generate Invoice");
		mapProperties.put("ParentMenuCode", "MC_ISSUE_DK");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Puts its keys in a different order from issueDECGenerateInvoicePageVisited; the HashMap and
	 * JSONObject do not keep insertion order, so the payload is unaffected.
	 */
	public void issueDECGenerateInvoiceSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("ParentMenuCode", "MC_ISSUE_DK");
		mapProperties.put("MenuCode", "SC_GENERATE_INVOICE_SUCCESS");
		mapProperties.put("MenuName", "Generate Invoice Success");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * SC_ADD_INVOICE is separate from SC_GENERATE_INVOICE_SUCCESS, so attaching an invoice and
	 * generating one are counted as different events.
	 */
	public void issueDECInvoiceAddedSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("ParentMenuCode", "MC_ISSUE_DK");
		mapProperties.put("MenuCode", "SC_ADD_INVOICE");
		mapProperties.put("MenuName", "Invoice Attached");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Like the invoice events, this is a level-2 child of MC_ISSUE_DK. TenantId, TenantName and
	 * CustomerCode are added after the menu keys and do not overlap with them.
	 */
	public void issueDECWarrantyAddedSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("ParentMenuCode", "MC_ISSUE_DK");
		mapProperties.put("MenuCode", "SC_ADD_WARRANTY");
		mapProperties.put("MenuName", "Warranty Attached");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * The event name stays BusinessAppActivity for every method here, so SC_DK_SUCCESS is the only
	 * field that separates this completion event.
	 */
	public void issueDECSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_DK_SUCCESS");
		mapProperties.put("MenuName", "DEC Successful");
		mapProperties.put("ParentMenuCode", "MC_ISSUE_DK");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Second level-1 screen; MC_DK_MGMT is the parent code for the accessed, issued and details
	 * events below.
	 */
	public void DECReportsPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "1");
		mapProperties.put("MenuCode", "MC_DK_MGMT");
		mapProperties.put("MenuName", "DK Management");
		mapProperties.put("ParentMenuCode", null);
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Each call repeats the business-name check in loadCommonProperties, so a name missing at
	 * startup can still appear on later events.
	 */
	public void accessedDECPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_DK_ACCESSED");
		mapProperties.put("MenuName", "DEC Accessed");
		mapProperties.put("ParentMenuCode", "MC_DK_MGMT");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	public void issuedDECPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_DK_ISSUED");
		mapProperties.put("MenuName", "DEC Issued");
		mapProperties.put("ParentMenuCode", "MC_DK_MGMT");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Last child of MC_DK_MGMT; as with its siblings, the level is sent as the string "2", not a
	 * number.
	 */
	public void DECDetailsPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_DK_DETAILS");
		mapProperties.put("MenuName", "DEC Details");
		mapProperties.put("ParentMenuCode", "MC_DK_MGMT");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/******************************************************************
	 * SR Tracking
	 ***********************************************************************************/
	public void SRListPageVisited() {
		// Level-1 root of the service request events; like the other level-1 events, its null
		// ParentMenuCode is dropped from the JSON.
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "1");
		mapProperties.put("MenuCode", "MC_SR");
		mapProperties.put("MenuName", "SR List screen");
		mapProperties.put("ParentMenuCode", null);
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * SC_CREATE_SR events point back to MC_SR through ParentMenuCode, linking them to the list
	 * screen.
	 */
	public void createSRSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_CREATE_SR");
		mapProperties.put("MenuName", "Create SR");
		mapProperties.put("ParentMenuCode", "MC_SR");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	public void SRAssignEngineer() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_SE_ASSIGN");
		// The value keeps its trailing spaces, since nothing on the way to Mixpanel trims property
		// values.
		mapProperties.put("MenuName", "Service Engineer Assign  ");
		mapProperties.put("ParentMenuCode", "MC_SR");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Shares the MC_SR parent with the create and assign events; the screen is identified only by
	 * SC_SR_DETAILS.
	 */
	public void SRDetailsPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_SR_DETAILS");
		mapProperties.put("MenuName", "SR details");
		mapProperties.put("ParentMenuCode", "MC_SR");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/****************************************************************
	 * PURCHASE Tracking
	 *************************************************************************************/
	public void purchaseListPageVisited() {
		// Level-1 root for purchase events; MC_PURCHASE is the parent code for the details and
		// success events that follow.
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "1");
		mapProperties.put("MenuCode", "MC_PURCHASE");
		mapProperties.put("MenuName", "Purchase Screen");
		mapProperties.put("ParentMenuCode", null);
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * SC_PLAN_DETAILS identifies this screen, and the event is tied to the purchase list through
	 * its MC_PURCHASE parent code.
	 */
	public void purchaseItemDetailsPageVisited() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_PLAN_DETAILS");
		mapProperties.put("MenuName", "Purchase Details");
		mapProperties.put("ParentMenuCode", "MC_PURCHASE");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

	/**
	 * Repeated calls for the same tenant and user send identical properties except TrackEventTime,
	 * which is added later in logMixpanelTrackDetails.
	 */
	public void purchasePlanAddEditSuccessful() {
		HashMap<String, String> mapProperties = new HashMap<String, String>();
		mapProperties.put("MenuLevel", "2");
		mapProperties.put("MenuCode", "SC_PLAN_SUCCESS");
		mapProperties.put("MenuName", "Purchase Success");
		mapProperties.put("ParentMenuCode", "MC_PURCHASE");
		mapProperties = loadCommonProperties(mapProperties);
		logMixpanelTrackDetails("BusinessAppActivity", mapProperties.size() <= 0 ? null
				: mapProperties);
	}

}
