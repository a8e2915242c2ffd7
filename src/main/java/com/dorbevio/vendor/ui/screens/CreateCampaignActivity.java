/*
 * Collects, checks and sends one campaign of four kinds: push, event-triggered push, feedback or
 * offer. onCreate wires every view listener and starts three background lookups for filter names,
 * product categories and product models. It then either fills the form from the CampaignModel held
 * by DorbevioApplication (edit mode, chosen by a non-empty guid extra) or resets it for a new
 * one-time push. Listeners share form state through fields such as campaignType,
 * selectedNotificationType, targetedAudience, predicateValue, currentFilter and the start and
 * expiry times, and setCampaignType clears the content fields, so loaded data must be set after
 * it. On send, isDataValid runs first, setCampaignData builds the model, its cron string and its
 * server-keyed filters, and createCampaign posts or puts it and stores the reply locally, while
 * offer images pass through an activity result and two background tasks before they join the
 * model.
 */
package com.dorbevio.vendor.ui.screens;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.MultiChoiceItem;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.CampaignFilterModel;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.CampaignModelResponse;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.FeedbackQuestionModel;
import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ItemListFindResponse;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;
import com.dorbevio.vendor.model.newapis.PcPscMappingModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.AnswerTypeEnum;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.SchedulerTypeEnum;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.CampaignAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.custom.DialogPlusCommonViewEnum;
import com.dorbevio.vendor.ui.custom.adapters.CampaignUserFiltersAdapter;
import com.dorbevio.vendor.ui.custom.adapters.MultiChoiceListDialogAdapter;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.FileUtil;
import jp.wasabeef.richeditor.RichEditor;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * Acts as its own listener for edits and removals in the selected-filters list, for ticks in the
 * multi-choice dialog, and for TimePickerDialog results.
 */
public class CreateCampaignActivity extends BaseFragmentActivity implements CampaignUserFiltersAdapter.CampaignFilterListener, MultiChoiceListDialogAdapter.ItemClickListener,TimePickerDialog.OnTimeSetListener  {
    /**
     * Intent extra key; a non-empty value switches the screen to update mode, which changes the
     * title, the success text, the button label and the request from POST to PUT.
     */
    public static final String CAMPAIGN_GUID = "campaign_guid";
    /**
     * Campaign type codes written into the model; 1 and 4 are both push campaigns, and 4 is used
     * only when the "triggered" option is chosen under a checked push button.
     */
    private final int CAMPAIGN_PUSH = 1;
    private final int CAMPAIGN_PUSH_TRIGGER = 4;
    private final int CAMPAIGN_FEEDBACK = 6;
    private final int CAMPAIGN_OFFERS = 7;
    private RadioGroup campaignTypeRG;
    private TabLayout tabLayout;
    private RelativeLayout campaignLayout;
    private TextInputLayout titleInputLay;
    private TextInputEditText titleInputEt;
    private TextInputLayout msgInputLay;
    private TextInputEditText msgInputEt;
    private RelativeLayout campaignStatusLayout;
    private LinearLayout questionLayout;
    private AppCompatTextView questionTv;

    private SwitchCompat campaignStatusSwitch;
    private RelativeLayout scheduleLayout;
    private RadioGroup scheduleTypeRG;
    private AppCompatRadioButton sendNowRB;
    private AppCompatRadioButton sendOnRB;
    private RelativeLayout dateLayout;
    private MaterialEditText dateEt;
    private AppCompatImageView dateIv;
    private AppCompatImageView clearDateIv;
    private TextInputEditText timePikcerEt;
    private MaterialSpinner timezoneSpinner;
    private CardView userSegmentLayout;
    private RadioGroup userSegmentRG;
    private AppCompatRadioButton allUsersRB;
    private AppCompatRadioButton doNotMsgRB;
    private AppCompatRadioButton consumersRB;
    private RelativeLayout filtersLayout;
    private CardView campaingEventLayout;
    private RadioGroup fromRG;
    private AppCompatRadioButton fromAllRB;
    private AppCompatRadioButton fromAnyRB;
    private AppCompatRadioButton rb_one_time;
    private AppCompatRadioButton rb_triggered;
    private RecyclerView selectedFiltersRv;
    private MaterialSpinner filterNameSpinner;
    private MaterialSpinner filterOperatorSpinner;
    private RadioGroup triggerRg;
    private AppCompatEditText filterValueEt;
    private AppCompatTextView addAnotherFilterTv;
    private AppCompatButton sendCampaignButton;
    /**
     * Starts as the ID of the device's default zone; sendNow resets it the same way, and edit mode
     * replaces it with the first zone stored on the campaign.
     */
    private String selectedTimezoneID = getUserTimezone().getID();
    private List<FeedbackQuestionModel> questionModels;
    /**
     * Current type code; setCampaignType sets it for push, feedback and offer, and
     * setEventTriggerLayout and the notification spinner switch it between push and triggered
     * push.
     */
    private Integer campaignType = CAMPAIGN_PUSH;
    /**
     * Sent as the campaign predicate when consumers are targeted; the from-radio group sets "ALL"
     * or "ANY".
     */
    private String predicateValue = "ALL";
    /**
     * 1 when the all-users button is checked and 2 for consumers; only 2 makes setCampaignData
     * send the filters.
     */
    private Integer targetedAudience = 1;
    private Integer operatingSystem = 3;
    /**
     * Read by the image tasks to pick the storage path, the document type and the name; the attach
     * click sets it before the picker opens.
     */
    private Integer documentType;
    /**
     * Decides in setCampaignData whether the cron string, start and end come from the picked start
     * time or from the current time.
     */
    private Integer schedulerType = SchedulerTypeEnum.SPECIFIC_TIME.getCode();
    private List<String> filterNames;
    private ArrayAdapter<String> filterNamesAdapter;
    private List<String> filterOperators;
    private ArrayAdapter<String> filterOperatorsAdapter;
    private ArrayAdapter<String> timezoneAdapter;
    private List<String> filterProductModels;
    private List<String> filterProductCategories;
    private List<String> filterProductSubCategories;
    private List<String> filterManufacturers;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout offersLayout;
    private LinearLayout descriptionLayout;
    private RichEditor richTextEditor;
    private LinearLayout textFormattingOptionsLayout;
    private AppCompatImageView boldOptionIv;
    private AppCompatImageView italicOptionIv;
    private AppCompatImageView underlineOptionIv;
    private LinearLayout textColorOptionLayout;
    private View textColorOptionIndicatorView;
    private LinearLayout bgFillColorOptionLayout;
    private View bgColorOptionIndicatorView;
    private AppCompatImageView undoOptionIv;
    private AppCompatImageView redoOptionIv;
    private RelativeLayout attachImageLayout;
    /**
     * The image document loaded from the campaign being edited; its guid and id are reused when a
     * replacement image is built, and it is sent when no new image exists.
     */
    private DocumentModel offerImageDocToEdit;
    /**
     * The document built from a newly attached image; setCampaignData prefers it over
     * offerImageDocToEdit, and setCampaignType and the delete icon reset it to null.
     */
    private DocumentModel newOfferImageDoc = null;
    private AppCompatTextView offerImageNameTv;
    private AppCompatImageView deleteOfferImageIv;
    private RelativeLayout offerExpiryLayout;
    private AppCompatImageView offerExpiryIv;
    private MaterialEditText offerExpiryEt;
    private AppCompatImageView clearOfferExpiryIv;
    AppCompatEditText eventDaysEt;
    /**
     * Set by UpdateImage after a successful copy and cleared by ProcessUpdatedOfferImage once the
     * document is built; UpdateImage returns the new path only while it is true.
     */
    private boolean isImageUpdated;
    private String newOfferImageFilePath;
    private AppCompatTextView descriptionCountTv;
    /**
     * Template names sent as the campaign's templateName; selectedNotificationType holds one of
     * them, set by the campaign type and the notification spinner.
     */
    private String NOTIFICATION_TYPE_OFFER = "offer";
    private String NOTIFICATION_TYPE_FEEDBACK = "feedback";
    private String NOTIFICATION_TYPE_EW = "extendedWarranty";
    private String NOTIFICATION_TYPE_GENERAL = "generalMessage";
    private String selectedNotificationType = NOTIFICATION_TYPE_GENERAL;
    private AppCompatTextView scheduleLabelTv;
    private RelativeLayout notificationTypeLayout;
    private AppCompatRadioButton campaignPushRB;
    private AppCompatRadioButton campaignFeedbackRB;
    private AppCompatRadioButton campaignOffersRB;
    private MaterialSpinner notificationTypeSpinner;
    private ArrayAdapter<String> notificationTypesAdapter;
    private AppCompatCheckBox timezoneTypeCB;
    private RelativeLayout sendMsgTypeRLayout;
    private RadioGroup sendMsgTypeRG;
    private  AppCompatRadioButton sendMsgRB;
    private AppCompatTextView doNotMsgAlertTv;

    /**
     * Sent as the timezone type; the timezone checkbox sets 1 when checked and 0 when cleared, and
     * edit mode restores it from the campaign.
     */
    private Integer TIME_ZONE_TYPE = 0;
    /**
     * Null or empty means create mode; any other value is appended to the update URL and set as
     * the model's guid.
     */
    private String campaignGuid = "";
    private String ab_title = "";
    private String campaign_successful_msg = "";
    /**
     * These three flags only drive the highlight on the format buttons; they are toggled on each
     * click and reset to false by setCampaignType.
     */
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderlined = false;
    public static final String TAG = CreateCampaignActivity.class.getName();
    public static final String INTENT_CAMPAIGN_TYPE = "intent_campaign_type";
    public static final String INTENT_SELL_EXTENDED_WARRANTY = "INTENT_SELL_EXTENDED_WARRANTY";

    /**
     * Picked start time in milliseconds; 0 means nothing was picked, in which case isDataValid
     * parses the date field's text instead.
     */
    private long campaignStartDateTime;
    /**
     * Picked offer expiry in milliseconds; 0 means not picked, and isDataValid then parses
     * offerExpiryEt's text with the same pattern as the display.
     */
    private long offerExpiryDateTime;
    private SingleDateAndTimePickerDialog.Builder mSingleDateAndTimePickerDialog;
    /**
     * Maps each display name shown in the filter spinner to the key the server expects, in
     * insertion order; used to convert filters on send and, through getKeyByValue, back on load.
     */
    private Map<String, String> filterNamesMap = new LinkedHashMap<>();
    private CampaignUserFiltersAdapter campaignUserFiltersAdapter;
    /**
     * Snapshot of the filter being typed, with display name, operator and value; rebuilt on each
     * non-empty change of the value field and replaced by a blank model when it empties.
     */
    private CampaignFilterModel currentFilter;
    /**
     * Documents of the campaign being edited; non-offer campaigns resend these, as new list
     * entries, on update.
     */
    private List<DocumentModel> documentsFetched;
    /**
     * Filter list of the loaded campaign; its entries are converted in place to display names and
     * values.
     */
    private List<CampaignFilterModel> filtersFetched;
    private CampaignModel campaignToEdit;
    /**
     * Zero-padded two-digit hour and minute from the event time picker; they become the cron hour
     * and minute of a triggered push and are compared with the start time during validation.
     */
    private   String triggerHour;
    private   String triggerMinutes;

    /**
     * Returns the time zone of a fresh Calendar, that is the device default zone; only its ID is
     * used by the callers.
     */
    private TimeZone getUserTimezone(){
        Calendar c = Calendar.getInstance();
        Long timeInMillis =c.getTimeInMillis();

        TimeZone localTimezone = c.getTimeZone();

        int offset = localTimezone.getRawOffset();
        if (localTimezone.inDaylightTime(new Date())) {
            offset = offset + localTimezone.getDSTSavings();
        }

        timeInMillis = timeInMillis - offset;
        return localTimezone;
    }
    /**
     * Builds the screen in a fixed order: intent and stored model first, then the network lookups,
     * then views, default filter data, listeners, edit-mode loading, and finally the intent-driven
     * campaign type, which therefore overrides what the earlier steps set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_campaign_activty);

        // A missing extra leaves campaignGuid null; every later check tests for null and for zero
        // length.
        if(getIntent() != null){
            campaignGuid = getIntent().getStringExtra(CAMPAIGN_GUID);
        }
        // The model to edit comes from application-wide state, not from the intent; anything other
        // than a CampaignModel is ignored, and a DorbevioException only prints its trace, leaving
        // campaignToEdit null.
        try {
            MessageModel messageModel = DorbevioApplication.getModelToTakeActions();
            if(messageModel != null){
                if(messageModel instanceof CampaignModel){
                    campaignToEdit = (CampaignModel) messageModel;
                }
            }
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        // Create-mode strings are the default and are replaced only when an update guid is
        // present.
        ab_title = this.getString(R.string.create_campaign_label);
        campaign_successful_msg = this.getString(R.string.create_campaign_successful);
        if(campaignGuid != null && campaignGuid.length() > 0){
            ab_title = this.getString(R.string.update_campaign_label);
            campaign_successful_msg = this.getString(R.string.update_campaign_successful);
        }

        // Both calls are asynchronous; until their replies arrive the product lists stay null, and
        // setDataToMultiChoiceDialog then shows nothing.
        fetchCampaignFiltersData();
        fetchProductModels();
        // Raises a static flag on the reports details screen whenever this screen opens in edit
        // mode, before any update is sent.
        if(campaignGuid != null && campaignGuid.length() > 0){
            PushNotificationsReportsDetailsActivity.IS_CAMPAIGN_EDIT_CALLED_SUCCESSFUL = true;
        }
        setUpNavigationDrawer(ab_title, null, null, false);
        // Every findViewById lookup happens here, so all listener wiring below must come after
        // this call.
        initViews();

        // The full list of zone IDs backs the hidden timezone spinner; the same array is passed to
        // sendNow so it can select the default zone by index.
        final String[] timezonesArray = TimeZone.getAvailableIDs();

        // The spinner adapters built below read filterNames and filterOperators, so both lists are
        // filled first; getCampaignFilter later replaces the names with the server's list.
        setDefaultFilterNames();
        setDefaultFilterOperators();

        // Fetches the server's filter names under a progress dialog; the reply replaces both
        // filterNames and filterNamesMap and rebuilds the name spinner.
        getCampaignFilter();
        // Starts on the Display tab with the schedule, segment and event cards hidden, and with
        // the filter value field as plain editable text.
        showDisplayLayout(true);
        showDateSelection(false);

        // Switching the campaign type resets the form through setCampaignType, so any typed title,
        // message or offer content is lost on each switch.
        campaignTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_push:
                        findViewById(R.id.first_card_lay).setVisibility(View.VISIBLE);
                        setCampaignType(CAMPAIGN_PUSH);
                        // setCampaignType(CAMPAIGN_PUSH) hides the one-time/triggered group, so it
                        // is shown again here after that call; feedback and offers keep it hidden.
                        triggerRg.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_feedback:
                        // Runs before setCampaignType, while the push button is no longer checked,
                        // so it only hides the event card and resets labels without touching
                        // campaignType.
                        setEventTriggerLayout(false);
                        triggerRg.setVisibility(View.GONE);
                        setCampaignType(CAMPAIGN_FEEDBACK);
                        break;
                    case R.id.rb_offers:
                        setEventTriggerLayout(false);
                        triggerRg.setVisibility(View.GONE);
                        setCampaignType(CAMPAIGN_OFFERS);
                        break;
                    default:
                        break;
                }
            }
        });

        // Choosing one-time or triggered switches the event card and, under a checked push button,
        // campaignType between 1 and 4.
        triggerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_one_time:
                        setEventTriggerLayout(false);
                        break;
                    case R.id.rb_triggered:

                        setEventTriggerLayout(true);
                        break;
                    default:
                        break;
                }
            }
        });

        // Tab 0 shows the content card and tab 1 shows schedule, segment and, for triggered push,
        // the event card; reselecting a tab redraws the same state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        showDisplayLayout(true);
                        break;
                    case 1:
                        showDisplayLayout(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        showDisplayLayout(true);
                        break;
                    case 1:
                        showDisplayLayout(false);
                        break;
                    default:
                        break;
                }
            }
        });

        // Both buttons reset the schedule area through sendNow, which clears the picked date and
        // selects the default zone again.
        scheduleTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_send_now:
                        sendNow(true, timezonesArray);
                        break;
                    case R.id.rb_send_later:
                        sendNow(false, timezonesArray);
                        break;

                    default:
                        break;
                }
            }
        });
        // The calendar icon and the date field open the same bottom-sheet picker after hiding the
        // keyboard.
        dateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyPad();
                openDateTimePicker();
            }
        });
        // One builder is shared by the start and expiry pickers; each open call sets its own
        // listener and minimum date before showing it.
        mSingleDateAndTimePickerDialog = new SingleDateAndTimePickerDialog.Builder(this);

        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyPad();
                openDateTimePicker();
            }
        });
        // Clearing only empties the text; campaignStartDateTime keeps its last value until a new
        // pick or the parse in isDataValid.
        clearDateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateEt.setText("");
            }
        });
        // Swaps the calendar icon for the clear icon while the field has text and clears its
        // error; setting the text from code triggers this too.
        dateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (EditTextUtils.getText(dateEt).length() == 0) {
                    dateIv.setVisibility(View.VISIBLE);
                    clearDateIv.setVisibility(View.GONE);
                } else if (EditTextUtils.getText(dateEt).length() > 0) {
                    dateIv.setVisibility(View.GONE);
                    clearDateIv.setVisibility(View.VISIBLE);
                    removeEditTextError(dateEt);
                }
            }
        });
        // The expiry picker needs a start time to compare against, so with an empty start field it
        // only puts an error on that field.
        offerExpiryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyPad();
                if (EditTextUtils.getText(dateEt).length() > 0) {
                    openOfferExpiryDateTimePicker();
                } else {
                    dateEt.setError(getResources().getString(R.string.set_start_date_first));
                }
            }
        });
        offerExpiryEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyPad();
                if (EditTextUtils.getText(dateEt).length() > 0) {
                    openOfferExpiryDateTimePicker();
                } else {
                    dateEt.setError(getResources().getString(R.string.set_start_date_first));
                }
            }
        });
        clearOfferExpiryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offerExpiryEt.setText("");
            }
        });
        // Mirrors the start-date watcher for the expiry field: calendar icon when empty, clear
        // icon and no error when filled.
        offerExpiryEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (EditTextUtils.getText(offerExpiryEt).length() == 0) {
                    offerExpiryIv.setVisibility(View.VISIBLE);
                    clearOfferExpiryIv.setVisibility(View.GONE);
                } else if (EditTextUtils.getText(offerExpiryEt).length() > 0) {
                    offerExpiryIv.setVisibility(View.GONE);
                    clearOfferExpiryIv.setVisibility(View.VISIBLE);
                    removeEditTextError(offerExpiryEt);
                }
            }
        });

        // Preselects the default zone by its index in the ID array; the spinner itself is hidden
        // by initViews.
        timezoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timezonesArray);
        timezoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner.setAdapter(timezoneAdapter);
        timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
        // Stores the chosen zone ID for the model; selecting nothing puts back the device default
        // zone.
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TimeZone selectedTimezone = TimeZone.getTimeZone((String) parent.getItemAtPosition(position));
                selectedTimezoneID = selectedTimezone.getID();
                int timezoneOffset = selectedTimezone.getRawOffset() / 60000;
                int timezoneHourDiff = timezoneOffset / 60;
                int timezoneMinuteDiff = (timezoneOffset % 60);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedTimezoneID = getUserTimezone().getID();
                timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));

            }
        });
        // Showing the filter card is tied to the consumers choice; hiding it for all users keeps
        // any added filters, but they are not sent because targetedAudience is 1.
        userSegmentRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_all_users:
                        filtersLayout.setVisibility(View.GONE);
                        targetedAudience = 1;
                        break;
                    case R.id.rb_consumers:
                        filtersLayout.setVisibility(View.VISIBLE);
                        targetedAudience = 2;
                        break;
                }
            }
        });

        // The predicate decides how the server combines several filters; only the two values shown
        // here are produced by the form.
        fromRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_from_all:
                        predicateValue = "ALL";
                        break;

                    case R.id.rb_from_any:
                        predicateValue = "ANY";
                        break;

                    default:
                        break;
                }
            }
        });
        // Opens a 24-hour picker for the event trigger time and clears any previous error on the
        // field.
        timePikcerEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePikcerEt.setError(null);
                Calendar c = Calendar.getInstance();
                // The picker starts one minute ahead of now, for example 14:07 when opened at
                // 14:06.
                c.setTimeInMillis(c.getTimeInMillis()+(1 * 60 * 1000));
                int minute = c.get(Calendar.MINUTE);
                int hour = c.get(Calendar.HOUR_OF_DAY);

                TimePickerDialog timePickerDialog = new TimePickerDialog(CreateCampaignActivity.this,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Pads both parts to two digits, so 9 and 5 become "09" and "05" and the
                        // field reads "09:05"; the padded strings go straight into the cron
                        // expression.
                        if(hour < 10){
                            triggerHour = "0"+hour;
                        }
                        else{
                            triggerHour = String.valueOf(hour);
                        }

                        if(minute < 10){
                            triggerMinutes = "0"+minute;
                        }
                        else {
                            triggerMinutes = String.valueOf(minute);
                        }
                        timePikcerEt.setText(triggerHour + ":" + triggerMinutes);
                    }
                }, hour, minute, true);

                timePickerDialog.show();
            }
        });
        // Binds the name spinner to the default names; getCampaignFilter rebinds it when the
        // server list arrives.
        setFiltersAdapter();

        // Each name selection rebuilds the operator list and adapter for that name's family and
        // sets how the value field behaves.
        filterNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String selectedFilterName = (String) parent.getItemAtPosition(position);
                if (filterOperators == null) {
                    filterOperators = new ArrayList<>();
                }
                filterOperators.clear();
                // Mobile, Email and Purchase Date offer only "is"; Purchase Date also turns the
                // value field into a date picker driven by its right icon.
                if (selectedFilterName.equalsIgnoreCase("Mobile") || selectedFilterName.equalsIgnoreCase("Email") || selectedFilterName.equalsIgnoreCase("Purchase Date")) {
                    filterOperators.add("is");
                    addFilterOperatorsSpinner();
                    if(selectedFilterName.equalsIgnoreCase("Purchase Date")){
                        showDateSelection(true);
                    }
                    else {
                        showDateSelection(false);
                    }
                } else if (selectedFilterName.equalsIgnoreCase("Product Model") || selectedFilterName.contains("Product Category") || selectedFilterName.contains("Product SubCategory") || selectedFilterName.contains("Product Manufacturer")) {
                    // Product names get five operators, including "in the following", which picks
                    // values from a multi-choice list instead of typing.
                    filterOperators.add("contains");
                    filterOperators.add("starts with");
                    filterOperators.add("in the following");
                    filterOperators.add("is");
                    filterOperators.add("is not");
                    addFilterOperatorsSpinner();
                    showDateSelection(false);
                    // The operator adapter was just rebuilt, so this reads its new selection; the
                    // field is made read-only only for the list-picking operators.
                    if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                        setFilterValueFieldEditable(false);
                    } else {
                        setFilterValueFieldEditable(true);
                    }
                    // This listener is installed after showDateSelection(false), which would
                    // otherwise remove it. It captures selectedFilterName, so each new name selection
                    // replaces it with one bound to the new name.
                    filterValueEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                                if (selectedFilterName.equalsIgnoreCase("Product Model")) {
                                    setDataToMultiChoiceDialog(filterProductModels);
                                } else if (selectedFilterName.contains("Product Category")) {
                                    setDataToMultiChoiceDialog(filterProductCategories);
                                } else if (selectedFilterName.contains("Product SubCategory")) {
                                    setDataToMultiChoiceDialog(filterProductSubCategories);
                                } else if (selectedFilterName.contains("Product Manufacturer")) {
                                    setDataToMultiChoiceDialog(filterManufacturers);
                                }
                            }
                        }
                    });
                } else {
                    // All remaining names, such as Name, City or Pincode, get four typed
                    // operators.
                    filterOperators.add("contains");
                    filterOperators.add("starts with");
                    filterOperators.add("is");
                    filterOperators.add("is not");
                    addFilterOperatorsSpinner();
                    showDateSelection(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the four typed operators when the spinner has no selection.
                if (filterOperators == null) {
                    filterOperators = new ArrayList<>();
                }
                filterOperators.clear();
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                addFilterOperatorsSpinner();
            }
        });
        // Binds the operator spinner to the five defaults from setDefaultFilterOperators until the
        // name listener replaces them.
        addFilterOperatorsSpinner();
        // Keeps currentFilter in step with the value field so the send path can include a filter
        // that was typed but not yet added.
        filterValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The close icon appears only for a filled Purchase Date "is" filter, where
                // tapping it clears the date.
                if (editable.length() > 0) {
                    setCurrentFilter();
                    removeEditTextError(filterValueEt);
                    if(filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is")){
                        filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                    }
                } else if (editable.length() == 0) {
                    // An empty field discards the snapshot, and a Purchase Date "is" filter shows
                    // the calendar icon again.
                    currentFilter = new CampaignFilterModel();
                    if(filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("is")){
                        filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
                    }
                }
            }
        });
        // The adapter reports edits and removals back to this activity through the
        // CampaignFilterListener callbacks.
        campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(this, this);
        selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);

        // Adds the typed filter to the list; an empty value only shows an error on the field.
        addAnotherFilterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditTextUtils.getText(filterValueEt).length() > 0) {
                    if (campaignUserFiltersAdapter == null) {
                        campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(CreateCampaignActivity.this, CreateCampaignActivity.this);
                        selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);
                    }
                    // Takes a fresh snapshot from the spinners and field so the added filter
                    // matches what is on screen.
                    setCurrentFilter();

                    // A filter counts as a duplicate only if name, value and operator all match
                    // with case-sensitive equals, so "Abc" and "abc" under the same name and
                    // operator are both accepted.
                    if(campaignUserFiltersAdapter.getFilters().size() > 0){//To prevent duplicate filter add
                        boolean isDuplicate = false;
                        for(int i = 0 ; i < campaignUserFiltersAdapter.getFilters().size(); i++){
                            CampaignFilterModel campaignFilterModel = campaignUserFiltersAdapter.getFilters().get(i);
                            if(campaignFilterModel.getFilterName().equals(currentFilter.getFilterName())
                                    && campaignFilterModel.getFilterValue().equals(currentFilter.getFilterValue())
                                    && campaignFilterModel.getOperator().equals(currentFilter.getOperator())){
                                isDuplicate = true;
                                break;
                            }
                        }
                        // A duplicate is not added; the snapshot is discarded, and the form is
                        // still reset below.
                        if (isDuplicate) {
                            filterValueEt.setError(getResources().getString(R.string.filter_value_already_taken));
                            currentFilter = new CampaignFilterModel();
                        } else {
                            campaignUserFiltersAdapter.addFilter(currentFilter);
                        }
                    }
                    else {
                        campaignUserFiltersAdapter.addFilter(currentFilter);
                    }

                    if (campaignUserFiltersAdapter.getFilters().size() > 0) {
                        selectedFiltersRv.setVisibility(View.VISIBLE);
                    }
                    // After an add or a rejected duplicate the editor is blanked: spinners go back
                    // to their first entries and the value field is emptied.
                    currentFilter = new CampaignFilterModel();
                    clearFilters();
                } else {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                }
            }
        });
        // Edit mode is chosen by the guid extra, but the campaign data comes from the model stored
        // on DorbevioApplication. New campaigns start as one-time push.
        if(campaignGuid != null && campaignGuid.length() > 0){
            setCampaignDataFetched(campaignToEdit);
        }
        else{
            setCampaignType(CAMPAIGN_PUSH);
            sendNow(true, timezonesArray);
        }
        // Sending stops early when there is no active network, and when validation fails
        // isDataValid has already set the error and switched tabs.
        sendCampaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSystemService.getActiveNetworkInfo() == null){
                    AlertUtil.showAlert(CreateCampaignActivity.this, getResources().getString(R.string.no_network_title),getResources().getString(R.string.no_network_message),DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }
                if(isDataValid()){
                    setCampaignData();
                }

            }
        });
        // Sets up the offer description editor: a 200 height, 14 size text in the primary color,
        // and a placeholder.
        richTextEditor.clearFocusEditor();
        richTextEditor.setEditorHeight(200);
        richTextEditor.setPlaceholder(getResources().getString(R.string.offer_description));
        richTextEditor.setEditorFontSize(14);
        richTextEditor.setEditorFontColor(ContextCompat.getColor(this, R.color.colorPrimary));
        richTextEditor.setPadding(10, 10, 10, 10);
        // Starts the counter at "0/1500" before any text change arrives.
        setSpanOnDescriptionCount("0");
        richTextEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Counts the plain text, not the HTML, so "<b>Hi</b>" shows as "2/1500".
                String plainText = Html.fromHtml(text).toString();
                setSpanOnDescriptionCount("" + plainText.length());
            }
        });
        // Once the editor has loaded, a single setBold call is sent to it; the bold button's
        // highlight flag is not changed.
        richTextEditor.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
                richTextEditor.setBold();
            }
        });

        // The highlight changes at once while the editor command runs 30 ms later on the main
        // thread; italic and underline work the same way.
        boldOptionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBold = !isBold;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        richTextEditor.setBold();
                    }
                }, 30);
                if (isBold) {
                    boldOptionIv.setBackground(ContextCompat.getDrawable(CreateCampaignActivity.this, R.drawable.rounded_grey_button));
                } else {
                    boldOptionIv.setBackground(null);
                }
            }
        });
        italicOptionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isItalic = !isItalic;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        richTextEditor.setItalic();
                    }
                }, 30);
                if (isItalic) {
                    italicOptionIv.setBackground(ContextCompat.getDrawable(CreateCampaignActivity.this, R.drawable.rounded_grey_button));
                } else {
                    italicOptionIv.setBackground(null);
                }
            }
        });
        underlineOptionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUnderlined = !isUnderlined;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        richTextEditor.setUnderline();
                    }
                }, 30);
                if (isUnderlined) {
                    underlineOptionIv.setBackground(ContextCompat.getDrawable(CreateCampaignActivity.this, R.drawable.rounded_grey_button));
                } else {
                    underlineOptionIv.setBackground(null);
                }
            }
        });
        attachImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the pick starts. UpdateImage and ProcessUpdatedOfferImage
                // read it to choose the storage path and the document type.
                documentType = DocumentType.NOTIFICATION.getCode();
                addImage();
            }
        });
        // With both documents cleared, an offer is sent with an empty document list, and a
        // ProcessUpdatedOfferImage still running will discard its result because the delete icon
        // is now hidden.
        deleteOfferImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newOfferImageDoc != null) {
                    newOfferImageDoc = null;
                }
                if (offerImageDocToEdit != null) {
                    offerImageDocToEdit = null;
                }
                deleteOfferImageIv.setVisibility(View.GONE);
                attachImageLayout.setVisibility(View.VISIBLE);
                offerImageNameTv.setText("Image");
            }
        });
        // Text color and background fill use the same palette dialog; the flag picks which editor
        // command and indicator are changed.
        textColorOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPalette(true);
            }
        });
        bgFillColorOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPalette(false);
            }
        });
        // Undo and redo are posted with the same 30 ms delay as the format commands.
        undoOptionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        richTextEditor.undo();
                    }
                }, 30);
            }
        });
        redoOptionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        richTextEditor.redo();
                    }
                }, 30);
            }
        });
        // Recolors the two buttons and shows the warning text only when "do not message" is
        // chosen.
        sendMsgTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb_do_not_msg:
                        doNotMsgRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        sendMsgRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        doNotMsgAlertTv.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_send_msg_in_def_timezone:
                        doNotMsgRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
                        sendMsgRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
                        doNotMsgAlertTv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs after the new-or-edit setup, so an entry type from the intent overrides the default
        // push type.
        if(getIntent() != null){
            if(getIntent().getStringExtra(INTENT_CAMPAIGN_TYPE) != null){
                // The extra is a numeric string; a value that is not a number makes parseInt
                // throw.
                Integer type = Integer.parseInt(getIntent().getStringExtra(INTENT_CAMPAIGN_TYPE));
                if(type == CAMPAIGN_OFFERS) {
                    // clearCheck first ensures that checking the offers or feedback button fires
                    // the type listener even if that button was already checked.
                    campaignTypeRG.clearCheck();
                    campaignOffersRB.setChecked(true);
                    setCampaignType(type);
                    // setCampaignType always turns the switch off, so it is turned on here
                    // afterwards.
                    campaignStatusSwitch.setChecked(true);
                    selectedNotificationType = NOTIFICATION_TYPE_OFFER;
                    setEventTriggerLayout(false);
                    triggerRg.setVisibility(View.GONE);
                }
                if(type == CAMPAIGN_FEEDBACK){
                    campaignTypeRG.clearCheck();
                    campaignFeedbackRB.setChecked(true);
                    setCampaignType(type);
                    campaignStatusSwitch.setChecked(true);
                    selectedNotificationType = NOTIFICATION_TYPE_FEEDBACK;
                    setEventTriggerLayout(false);
                    triggerRg.setVisibility(View.GONE);
                }
            }
            // Turning the switch on shows the notification type row through the push switch
            // listener; the template name is then set to the extended warranty key directly.
            if(getIntent().getBooleanExtra(INTENT_SELL_EXTENDED_WARRANTY,false)){
                campaignStatusSwitch.setChecked(true);
                notificationTypeSpinner.setSelected(true);
                notificationTypeSpinner.setSelection(2);
                selectedNotificationType = NOTIFICATION_TYPE_EW;
            }
        }
    }

    /**
     * Shows or hides the event card and relabels the schedule heading; campaignType changes only
     * while the push button is checked, so feedback and offer types are never overwritten.
     */
    void setEventTriggerLayout(boolean isTriggerEvent){


        if (isTriggerEvent){

            campaingEventLayout.setVisibility(View.VISIBLE);
            // Under push, triggered mode uses code 4 and one-time mode code 1, and setCampaignData
            // builds a different cron string and filter list for each.
            if(campaignPushRB.isChecked()){
                campaignType = CAMPAIGN_PUSH_TRIGGER;
            }
            rb_triggered.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
            rb_one_time.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            rb_one_time.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            scheduleLabelTv.setText(R.string.start);
        }
        else {

            campaingEventLayout.setVisibility(View.GONE);
            if(campaignPushRB.isChecked()){
                campaignType = CAMPAIGN_PUSH;
            }
            rb_one_time.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
            rb_triggered.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            rb_triggered.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            scheduleLabelTv.setText(getText(R.string.schedule_label));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Offers two sources, library or camera; both open the same attachment activity, and the
     * result comes back through onActivityResult.
     */
    private void addImage() {
        DialogPlusCommon dialogPlusCommon = new DialogPlusCommon(this, new DialogPlusCommon.CallBackRequired() {
            @Override
            public void proceedWithBrowse() {
                browseFile();
            }

            @Override
            public void proceedWithPhotoCapture() {
                capturePhoto();
            }

            @Override
            public void deleteCapturedDocument() {
            }

            @Override
            public void viewPhotoClicked() {
            }
        });
        // Only the library and photo options are shown, so the delete and view callbacks above are
        // never reached from this dialog.
        dialogPlusCommon.setDialogViewRequired(new DialogPlusCommonViewEnum[]{
                DialogPlusCommonViewEnum.CHOOSE_FROM_LIBRARY,
                DialogPlusCommonViewEnum.TAKE_A_PHOTO});
        dialogPlusCommon.show();
    }

    /**
     * Both launchers pass the target path under the same bundle keys and use the same request
     * code, so onActivityResult handles their results alike.
     */
    private void capturePhoto() {
        String toBeCapturedFile = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(this, ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 4);
        bundle.putString("CapturedPhotoResultOrFilePathTag", toBeCapturedFile);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    private void browseFile() {
        String toBeCapturedFile = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempBusinessLogo");
        Intent intent = new Intent(this, ScanCropBrowseAttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("selectContent", 5);
        bundle.putBoolean("DOCUMENT_BROWSE_REQUIRED", false);
        bundle.putString("CapturedPhotoResultOrFilePathTag", toBeCapturedFile);
        intent.putExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY", bundle);
        startActivityForResult(intent, ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT);
    }

    /**
     * Colors only the count before "/1500" green; for "42" the span covers characters 0 to 2 of
     * "42/1500".
     */
    private void setSpanOnDescriptionCount(String charCount) {
        SpannableString countSpannableString = new SpannableString(charCount + "/1500");
        countSpannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, countSpannableString.toString().indexOf("/1500"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionCountTv.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionCountTv.setText(countSpannableString);
    }

    /**
     * Switches the value field between a date field, read-only with a calendar or close icon on
     * its right, and a plain editable text field.
     */
    private void showDateSelection(boolean shouldShow) {
        if (shouldShow) {
            setFilterValueFieldEditable(false);
            if(EditTextUtils.getText(filterValueEt).length() > 0){
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            }
            else {
                filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
            }
            // A tap that ends on the right icon either clears a filled date or, when empty, opens
            // dialog 1111 with this field registered as its result target; only icon taps are
            // consumed.
            filterValueEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The icon is hit when the touch x lies within its width from the right
                        // edge; for a 600 px field and a 48 px icon that is x at or above 552.
                        if (filterValueEt.getCompoundDrawables()[2] != null && motionEvent.getX() >= filterValueEt.getWidth() - filterValueEt.getCompoundDrawables()[2].getBounds().width()) {
                            if (EditTextUtils.getText(filterValueEt).length() > 0) {
                                filterValueEt.setText("");
                            } else {
                                hideSoftKeyPad();
                                setDateResultTo(filterValueEt, null, false);
                                showDialog(1111);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            // Removing the right icon makes the touch listener's hit test fail, so the listener
            // stays attached but lets touches pass; the click listener is removed so a product
            // list does not open.
            filterValueEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setFilterValueFieldEditable(true);
            filterValueEt.setOnClickListener(null);
        }
    }

    /**
     * Read-only mode drops focus, so no keyboard or typing, but keeps the field clickable so the
     * date icon and the multi-choice click listener still work.
     */
    private void setFilterValueFieldEditable(boolean isEditable) {
        if (isEditable) {
            filterValueEt.setFocusable(true);
            filterValueEt.setFocusableInTouchMode(true);
            filterValueEt.setClickable(true);
        } else {
            filterValueEt.setFocusable(false);
            filterValueEt.setFocusableInTouchMode(false);
            filterValueEt.setClickable(true);
        }
    }

    /**
     * Builds a new adapter over the current filterNames list and replaces the old one.
     */
    private void setFiltersAdapter() {
        filterNamesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filterNames);
        filterNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterNameSpinner.setAdapter(filterNamesAdapter);
    }

    /**
     * Called each time the operator list changes, because the adapter is rebuilt over the
     * filterOperators list that callers clear and refill.
     */
    private void addFilterOperatorsSpinner() {
        filterOperatorsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filterOperators);
        filterOperatorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterOperatorSpinner.setAdapter(filterOperatorsAdapter);
        // A filter loaded for editing keeps its operator when its name's listener rebuilds the list.
        if (currentFilter != null && currentFilter.getOperator() != null && filterOperators.contains(currentFilter.getOperator())
                && String.valueOf(filterNameSpinner.getSelectedItem()).equals(currentFilter.getFilterName())) {
            filterOperatorSpinner.setSelection(filterOperators.indexOf(currentFilter.getOperator()));
        }

        // Keeps the value field read-only for product names with a list operator and for Purchase
        // Date with "is"; any other pair makes it typeable.
        filterOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedOperator = (String) parent.getItemAtPosition(position);
                if ((filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Product Model") || filterNameSpinner.getSelectedItem().toString().contains("Product Category") || filterNameSpinner.getSelectedItem().toString().contains("Product SubCategory") || filterNameSpinner.getSelectedItem().toString().contains("Product Manufacturer")) && (selectedOperator.equalsIgnoreCase("in the following") || selectedOperator.equalsIgnoreCase("not in the following"))) {
                    setFilterValueFieldEditable(false);
                }
                else if(filterNameSpinner.getSelectedItem().toString().equalsIgnoreCase("Purchase Date") && selectedOperator.equalsIgnoreCase("is")){
                    setFilterValueFieldEditable(false);
                }
                else {
                    setFilterValueFieldEditable(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The picker's minimum date is now, but a pick still has to be strictly later than the moment
     * it is confirmed, or it is rejected with an alert and a field error.
     */
    private void openDateTimePicker() {
        Calendar c = Calendar.getInstance();
        mSingleDateAndTimePickerDialog.bottomSheet()
                .curved()
                .minDateRange(c.getTime())
                .minutesStep(1)
                .backgroundColor(ContextCompat.getColor(this, R.color.white))
                .mainColor(ContextCompat.getColor(this, R.color.app_dark_color))
                .headerBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_200))
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Accepted picks go through setCampaignDateTime, which fills the field and
                        // stores the start time.
                        if (date.getTime() > Calendar.getInstance().getTimeInMillis()) {
                            setCampaignDateTime(date.getTime(), dateEt);
                        } else {
                            AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, getResources().getString(R.string.selected_time_cannot_be_less_than_current_time), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            dateEt.setError(getResources().getString(R.string.selected_time_cannot_be_less_than_current_time));
                        }
                    }
                }).display();
    }

    /**
     * Uses the same minimum date as the start picker, but validates against the stored start time.
     */
    private void openOfferExpiryDateTimePicker() {
        Calendar c = Calendar.getInstance();
        mSingleDateAndTimePickerDialog.bottomSheet()
                .curved()
                .minDateRange(c.getTime())
                .minutesStep(1)
                .backgroundColor(ContextCompat.getColor(this, R.color.white))
                .mainColor(ContextCompat.getColor(this, R.color.app_dark_color))
                .headerBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_200))
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // The expiry must be strictly after campaignStartDateTime; an equal or
                        // earlier pick shows the alert and the field error.
                        if (date.getTime() > campaignStartDateTime) {
                            setOfferExpiryDateTime(date.getTime(), offerExpiryEt);
                        } else {
                            AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, getResources().getString(R.string.expiry_time_should_be_greater_than_start_time), DialogIconCodes.DIALOG_FAILED.getIconCode());
                            offerExpiryEt.setError(getResources().getString(R.string.expiry_time_should_be_greater_than_start_time));
                        }
                    }
                }).display();
    }

    /**
     * Looks up all views and sets their starting visibility: the timezone spinner, filter card,
     * selected-filter list, offer card, expiry row, notification row and message-type row all
     * start hidden.
     */
    private void initViews(){
        // State lists match the first row that fits, so the unchecked row, written as the negated
        // checked state, comes first and the checked row second; every radio button gets this
        // tint.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{

                        getResources().getColor(R.color.radio_button_not_selected),
                        getResources().getColor(R.color.radio_button_selected)
                }
        );
        campaignTypeRG = (RadioGroup) findViewById(R.id.campaign_type_rg);
        campaignPushRB = (AppCompatRadioButton) findViewById(R.id.rb_push);
        campaignPushRB.setSelected(true);
        scheduleLabelTv = (AppCompatTextView) findViewById(R.id.schedule_label_tv);

        campaignPushRB.setSupportButtonTintList(colorStateList);
        campaignFeedbackRB = (AppCompatRadioButton) findViewById(R.id.rb_feedback);
        campaignFeedbackRB.setSelected(false);
        campaignFeedbackRB.setSupportButtonTintList(colorStateList);

        campaignOffersRB = (AppCompatRadioButton) findViewById(R.id.rb_offers);
        campaignOffersRB.setSelected(false);
        campaignOffersRB.setSupportButtonTintList(colorStateList);

        triggerRg = (RadioGroup) findViewById(R.id.trigger_rg);

        // Tab order fixes the indices used everywhere else: 0 is Display and 1 is Settings.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.display_label)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.settings_label)));
        tabLayout.getTabAt(0).select();
        timePikcerEt = (TextInputEditText) findViewById(R.id.time_picker_tv);
        campaignLayout = (RelativeLayout) findViewById(R.id.campaign_details_layout);
        titleInputLay = (TextInputLayout) findViewById(R.id.input_lay_title);
        titleInputEt = (TextInputEditText) findViewById(R.id.input_title);
        msgInputLay = (TextInputLayout) findViewById(R.id.input_lay_msg);
        msgInputEt = (TextInputEditText) findViewById(R.id.input_msg);
        campaignStatusLayout = (RelativeLayout) findViewById(R.id.campaign_status_layout);
        questionLayout = (LinearLayout) findViewById(R.id.question_layout);
        questionTv = (AppCompatTextView) findViewById(R.id.question_tv);

        campaignStatusSwitch = (SwitchCompat) findViewById(R.id.campaign_status_switch);
        scheduleLayout = (RelativeLayout) findViewById(R.id.schedule_layout);
        scheduleTypeRG = (RadioGroup) findViewById(R.id.schedule_type_rg);
        sendNowRB = (AppCompatRadioButton) findViewById(R.id.rb_send_now);
        sendNowRB.setSupportButtonTintList(colorStateList);
        sendOnRB = (AppCompatRadioButton) findViewById(R.id.rb_send_later);
        sendOnRB.setSupportButtonTintList(colorStateList);
        dateLayout = (RelativeLayout) findViewById(R.id.date_rl);
        dateEt = (MaterialEditText) findViewById(R.id.date_et);
        dateIv = (AppCompatImageView) findViewById(R.id.date_iv);
        clearDateIv = (AppCompatImageView) findViewById(R.id.clear_date_iv);
        timezoneSpinner = (MaterialSpinner) findViewById(R.id.time_zone_spinner);
        // The zone spinner stays hidden, so the zone sent is the device default or, in edit mode,
        // the campaign's stored zone.
        timezoneSpinner.setVisibility(View.GONE);
        userSegmentLayout = (CardView) findViewById(R.id.user_segment_card_lay);
        userSegmentRG = (RadioGroup) findViewById(R.id.user_segment_rg);
        allUsersRB = (AppCompatRadioButton) findViewById(R.id.rb_all_users);
        allUsersRB.setSupportButtonTintList(colorStateList);
        consumersRB = (AppCompatRadioButton) findViewById(R.id.rb_consumers);
        consumersRB.setSupportButtonTintList(colorStateList);
        filtersLayout = (RelativeLayout) findViewById(R.id.filters_layout);
        campaingEventLayout = (CardView) findViewById(R.id.campain_event_layout);
        filtersLayout.setVisibility(View.GONE);
        fromRG = (RadioGroup) findViewById(R.id.from_rg);
        fromAllRB = (AppCompatRadioButton) findViewById(R.id.rb_from_all);
        fromAllRB.setSupportButtonTintList(colorStateList);
        fromAnyRB = (AppCompatRadioButton) findViewById(R.id.rb_from_any);
        rb_one_time = (AppCompatRadioButton) findViewById(R.id.rb_one_time);
        rb_triggered = (AppCompatRadioButton) findViewById(R.id.rb_triggered);

        rb_one_time.setSupportButtonTintList(colorStateList);
        rb_triggered.setSupportButtonTintList(colorStateList);
        fromAnyRB.setSupportButtonTintList(colorStateList);
        selectedFiltersRv = (RecyclerView) findViewById(R.id.selected_filters_rv);
        selectedFiltersRv.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        selectedFiltersRv.setLayoutManager(mLayoutManager);
        selectedFiltersRv.setHasFixedSize(false);
        selectedFiltersRv.setNestedScrollingEnabled(false);
        selectedFiltersRv.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(13));

        filterNameSpinner = (MaterialSpinner) findViewById(R.id.filter_name_spinner);
        filterOperatorSpinner = (MaterialSpinner) findViewById(R.id.filter_operator_spinner);
        filterValueEt = (AppCompatEditText) findViewById(R.id.filter_value_et);
        addAnotherFilterTv = (AppCompatTextView) findViewById(R.id.add_another_filter_tv);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_add_product1);
        // Scales the add icon to 90 percent of the text line height, so a 40 px line gives a 36 px
        // square icon.
        int width = (int) Math.round(addAnotherFilterTv.getLineHeight() * 0.9);
        drawable.setBounds(0, 0, width, width);
        addAnotherFilterTv.setCompoundDrawables(drawable, null, null, null);
        sendCampaignButton = (AppCompatButton) findViewById(R.id.send_now_bttn);
        checkAndRemoveEditTextError(titleInputEt, titleInputLay);
        checkAndRemoveEditTextError(msgInputEt, msgInputLay);


        offersLayout = (LinearLayout) findViewById(R.id.offers_layout);
        offersLayout.setVisibility(View.GONE);
        descriptionLayout = (LinearLayout) findViewById(R.id.desc_layout);
        textFormattingOptionsLayout = (LinearLayout) findViewById(R.id.text_format_options_layout);
        boldOptionIv = (AppCompatImageView) findViewById(R.id.bold_option_iv);
        italicOptionIv = (AppCompatImageView) findViewById(R.id.italic_option_iv);
        underlineOptionIv = (AppCompatImageView) findViewById(R.id.underline_option_iv);
        textColorOptionLayout = (LinearLayout) findViewById(R.id.text_color_option_layout);
        textColorOptionIndicatorView = (View) findViewById(R.id.text_color_option_indicator_view);
        bgFillColorOptionLayout = (LinearLayout) findViewById(R.id.bg_fill_color_option_layout);
        bgColorOptionIndicatorView = (View) findViewById(R.id.bg_color_option_indicator_view);
        richTextEditor = (RichEditor) findViewById(R.id.rich_text_editor);
        descriptionCountTv = (AppCompatTextView) findViewById(R.id.description_count_tv);
        offerImageNameTv = (AppCompatTextView) findViewById(R.id.image_name_tv);
        deleteOfferImageIv = (AppCompatImageView) findViewById(R.id.delete_image_iv);
        deleteOfferImageIv.setVisibility(View.GONE);
        attachImageLayout = (RelativeLayout) findViewById(R.id.attach_image_layout);
        offerExpiryLayout = (RelativeLayout) findViewById(R.id.offer_expiry_rl);
        offerExpiryEt = (MaterialEditText) findViewById(R.id.offer_expiry_et);
        offerExpiryIv = (AppCompatImageView) findViewById(R.id.offer_expiry_iv);
        clearOfferExpiryIv = (AppCompatImageView) findViewById(R.id.clear_offer_expiry_iv);
        eventDaysEt = (AppCompatEditText)findViewById(R.id.event_days_et);

        offerExpiryLayout.setVisibility(View.GONE);
        undoOptionIv = (AppCompatImageView) findViewById(R.id.undo_option_iv);
        redoOptionIv = (AppCompatImageView) findViewById(R.id.redo_option_iv);

        notificationTypeLayout = (RelativeLayout) findViewById(R.id.notification_type_layout);
        notificationTypeSpinner = (MaterialSpinner) findViewById(R.id.notification_types_spinner);
        notificationTypeLayout.setVisibility(View.GONE);

        addMandateMarkToSpinnerHint(notificationTypeSpinner, getResources().getString(R.string.notification_type));
        // A touch on the spinner moves focus off any text field before the dropdown opens.
        notificationTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    clearEditTextsFocus();
                }
                return false;
            }
        });
        setNotificationSpinner();
        timezoneTypeCB = (AppCompatCheckBox) findViewById(R.id.timezone_type_cb);
        // Checking the box sets timezone type 1 and shows the message-type choices; the listener
        // uses sendMsgTypeRLayout, which is looked up a few lines below, before any toggle can
        // happen.
        timezoneTypeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    TIME_ZONE_TYPE = 1;
                    sendMsgTypeRLayout.setVisibility(View.VISIBLE);
                }
                else {
                    TIME_ZONE_TYPE = 0;
                    sendMsgTypeRLayout.setVisibility(View.GONE);
                }
            }
        });

        sendMsgTypeRLayout = (RelativeLayout) findViewById(R.id.send_msg_type_rl);
        sendMsgTypeRG = (RadioGroup) findViewById(R.id.send_msg_type_rg);
        doNotMsgRB = (AppCompatRadioButton) findViewById(R.id.rb_do_not_msg);
        sendMsgRB = (AppCompatRadioButton) findViewById(R.id.rb_send_msg_in_def_timezone);
        doNotMsgAlertTv = (AppCompatTextView) findViewById(R.id.do_not_send_alert_tv);
        sendMsgTypeRLayout.setVisibility(View.GONE);
        doNotMsgRB.setSupportButtonTintList(colorStateList);
        sendMsgRB.setSupportButtonTintList(colorStateList);
    }
    /**
     * The two display labels are mapped to template keys in the listener; setSelection with
     * animate false selects "General message" quietly.
     */
    private void setNotificationSpinner(){
        String[] types = {"General message", "Sell Extended Warranty"};
        notificationTypesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        notificationTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notificationTypeSpinner.setAdapter(notificationTypesAdapter);
        notificationTypeSpinner.setSelected(false);
        notificationTypeSpinner.setSelection(0,false);
        notificationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw label is stored first and then replaced by the matching key for either
                // known label.
                if(position >= 0){
                    selectedNotificationType = (String) parent.getItemAtPosition(position);


                    if(parent.getItemAtPosition(position).toString().equalsIgnoreCase("General message")){
                        selectedNotificationType = NOTIFICATION_TYPE_GENERAL;
                        triggerRg.setVisibility(View.VISIBLE);
                    }
                    else  if(parent.getItemAtPosition(position).toString().equalsIgnoreCase("Sell Extended Warranty")){
                        // Extended warranty campaigns are one-time only: code 4 becomes 1 and the
                        // one-time button is checked.
                        selectedNotificationType = NOTIFICATION_TYPE_EW;
                        if(campaignType == CAMPAIGN_PUSH_TRIGGER){
                            campaignType = CAMPAIGN_PUSH;

                        }
                        // Checking one-time fires the trigger group listener, which already hides
                        // the event card; the direct call below repeats that.
                        rb_one_time.setChecked(true);

                        setEventTriggerLayout(false);

                        triggerRg.setVisibility(View.GONE);

                    }
                }
                else{
                    if(campaignPushRB.isChecked()){
                        triggerRg.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Giving focus to the container takes it away from whichever text field had it.
     */
    private void clearEditTextsFocus() {
        campaignLayout.setFocusable(true);
        campaignLayout.setFocusableInTouchMode(true);
        campaignLayout.setClickable(true);
        campaignLayout.requestFocus();
    }

    /**
     * Appends "*" to the hint and moves the hint into the floating label while the spinner has
     * focus.
     */
    private void addMandateMarkToSpinnerHint(final MaterialSpinner spinnerEt, final String label) {
        SpannableString hint = new SpannableString(label + "*");
        hint.setSpan(new ForegroundColorSpan(Color.RED), hint.length() - 1, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spinnerEt.setHint(hint.toString());
        spinnerEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {//This is to change hint name when focus is there using setFloatingLabelText method
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    spinnerEt.setFloatingLabelText(hint.toString());
                    spinnerEt.setHint("");
                } else {
                    spinnerEt.setFloatingLabelText("");
                    spinnerEt.setHint(hint.toString());
                }
            }
        });
    }

    /**
     * Applies a campaign type to the whole form: it recolors the type buttons, shows the cards for
     * that type, places the status row, sets the template name and installs a switch listener,
     * then clears every content field.
     */
    private void setCampaignType(Integer campaignType) {
        // Turned off before the new listener is installed, so the change is handled by the
        // previous type's listener.
        campaignStatusSwitch.setChecked(false);
        if (campaignType == CAMPAIGN_PUSH) {
            campaignPushRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
            campaignFeedbackRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignOffersRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignStatusLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
            offersLayout.setVisibility(View.GONE);
            offerExpiryLayout.setVisibility(View.GONE);
            this.campaignType = CAMPAIGN_PUSH;
            notificationTypeSpinner.setSelection(0);
            triggerRg.setVisibility(View.GONE);
            notificationTypeLayout.setVisibility(View.GONE);
            // Places the status row 20 px below the offer card; the feedback branch places it
            // below the question card instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.offers_layout);
            layoutParams.setMargins(0, 20, 0, 0);
            campaignStatusLayout.setLayoutParams(layoutParams);
            selectedNotificationType = NOTIFICATION_TYPE_GENERAL;
            // Checking one-time fires the trigger group listener, which keeps campaignType at push
            // and hides the event card.
            rb_one_time.setChecked(true);
            // For push only, turning the switch on shows the notification type row; the other
            // types install listeners that do nothing.
            campaignStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        notificationTypeLayout.setVisibility(View.VISIBLE);
                    } else {
                        notificationTypeLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else if (campaignType == CAMPAIGN_FEEDBACK) {
            campaignPushRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignFeedbackRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
            campaignOffersRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignStatusLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.VISIBLE);
            offersLayout.setVisibility(View.GONE);
            offerExpiryLayout.setVisibility(View.GONE);
            this.campaignType = CAMPAIGN_FEEDBACK;
            selectedNotificationType = NOTIFICATION_TYPE_FEEDBACK;
            notificationTypeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.question_layout);
            layoutParams.setMargins(0, 20, 0, 0);
            campaignStatusLayout.setLayoutParams(layoutParams);

            campaignStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        } else if (campaignType == CAMPAIGN_OFFERS) {
            campaignPushRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignFeedbackRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
            campaignOffersRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
            campaignStatusLayout.setVisibility(View.VISIBLE);
            questionLayout.setVisibility(View.GONE);
            offersLayout.setVisibility(View.VISIBLE);
            offerExpiryLayout.setVisibility(View.VISIBLE);
            this.campaignType = CAMPAIGN_OFFERS;
            selectedNotificationType = NOTIFICATION_TYPE_OFFER;
            notificationTypeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.offers_layout);
            layoutParams.setMargins(0, 20, 0, 0);
            campaignStatusLayout.setLayoutParams(layoutParams);

            campaignStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }
        // Clears title, message, editor, new image, format highlights, expiry and color
        // indicators, so callers that load data call this first.
        titleInputEt.setText("");
        msgInputEt.setText("");
        richTextEditor = (RichEditor) findViewById(R.id.rich_text_editor);
        richTextEditor.setHtml("");
        richTextEditor.setPlaceholder(getResources().getString(R.string.offer_description));
        offerImageNameTv.setText("Image");
        deleteOfferImageIv.setVisibility(View.GONE);
        attachImageLayout.setVisibility(View.VISIBLE);
        newOfferImageDoc = null;
        isBold = false;
        isItalic = false;
        isUnderlined = false;
        boldOptionIv.setBackground(null);
        italicOptionIv.setBackground(null);
        underlineOptionIv.setBackground(null);
        offerExpiryEt.setText("");
        offerExpiryIv.setVisibility(View.VISIBLE);
        clearOfferExpiryIv.setVisibility(View.GONE);
        textColorOptionIndicatorView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bgColorOptionIndicatorView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
    }

    private void setSelectedTab(int index) {
        tabLayout.getTabAt(index).select();
    }

    /**
     * Also recomputes the event card on the Settings tab from the current type and trigger choice,
     * because the Display tab hides it.
     */
    private void showDisplayLayout(boolean isDisplay) {
        hideSoftKeyPad();
        if (isDisplay) {
            campaignLayout.setVisibility(View.VISIBLE);
            scheduleLayout.setVisibility(View.GONE);
            userSegmentLayout.setVisibility(View.GONE);
            campaingEventLayout.setVisibility(View.GONE);

        } else {

            campaignLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.VISIBLE);
            userSegmentLayout.setVisibility(View.VISIBLE);
            //here we have to show or hide event layout onTabChange
            if(campaignType == CAMPAIGN_PUSH_TRIGGER && rb_triggered.isChecked()){
                // Reapplies the triggered layout, which also keeps campaignType at 4 while push is
                // checked.
                setEventTriggerLayout(true);
            }
            else {
                setEventTriggerLayout(false);
            }
        }
    }

    /**
     * Resets the schedule area: recolors both buttons, shows the date row, keeps the specific-time
     * scheduler, labels the button Create or Update, selects the default zone again and clears the
     * picked date text.
     */
    private void sendNow(boolean isNow, String[] timezonesArray) {
        sendNowRB.setTextColor(getResources().getColor(R.color.radio_button_text_not_selected));
        sendOnRB.setTextColor(getResources().getColor(R.color.radio_button_text_selected));
        dateLayout.setVisibility(View.VISIBLE);
        schedulerType = SchedulerTypeEnum.SPECIFIC_TIME.getCode();
        sendCampaignButton.setText(getResources().getString(R.string.create_label));
        if(campaignGuid != null && campaignGuid.length() > 0){
            sendCampaignButton.setText(getResources().getString(R.string.update));
        }
        // Any earlier zone choice is replaced here, so edit mode sets the stored zone after
        // calling this.
        selectedTimezoneID = getUserTimezone().getID();
        timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
        dateEt.setText("");
    }

    /**
     * Shows the pick as abbreviated month, day, year and 12-hour time with AM/PM, then stores the
     * value returned by DateUtil.getDateTimeWithoutSeconds for that instant.
     */
    private void setCampaignDateTime(long timeInMillisToDate, AppCompatEditText editText) {
        campaignStartDateTime = timeInMillisToDate;
        editText.setText(DateUtil.convertTimeInMillisToDateStr(timeInMillisToDate, "MMM dd, yyyy hh:mm a"));
        Date date = new Date(campaignStartDateTime);
        campaignStartDateTime = DateUtil.getDateTimeWithoutSeconds(date).getTime();
    }

    /**
     * Same handling as the start time, applied to the offer expiry.
     */
    private void setOfferExpiryDateTime(long timeInMillisToDate, AppCompatEditText editText) {
        offerExpiryDateTime = timeInMillisToDate;
        editText.setText(DateUtil.convertTimeInMillisToDateStr(timeInMillisToDate, "MMM dd, yyyy hh:mm a"));
        Date date = new Date(offerExpiryDateTime);
        offerExpiryDateTime = DateUtil.getDateTimeWithoutSeconds(date).getTime();
    }

    /**
     * Loads the chosen filter back into the editor row and hides the list once the adapter reports
     * no filters left.
     */
    @Override
    public void onFilterEdit(CampaignFilterModel filterModel, int position) {
        setFilters(filterModel, true);
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
            selectedFiltersRv.setVisibility(View.GONE);
        }
    }

    /**
     * A removal blanks the editor and hides the list if it is now empty.
     */
    @Override
    public void onFilterRemoved(CampaignFilterModel filtersModel, int position) {
        clearFilters();
    }

    /**
     * Returns both spinners to their first entries and empties the value field, which also resets
     * currentFilter through the text watcher.
     */
    private void clearFilters() {
        filterNameSpinner.setSelection(0);
        filterOperatorSpinner.setSelection(0);
        filterValueEt.setText("");
        if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
            selectedFiltersRv.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one filter into the editor row: a new operator list for its name family, value-field
     * behavior, the value text, and a matching currentFilter; filters lacking a name or value are
     * ignored.
     */
    private void setFilters(final CampaignFilterModel filter, boolean canDeleteFilterAdapter) {
        if (filter != null && filter.getFilterName() != null && filter.getFilterValue() != null) {
            if(!canDeleteFilterAdapter){
                filterValueEt.setText("");
            }
            // The name spinner is set after a delay, and its listener rebuilds filterOperators
            // after the next layout; addFilterOperatorsSpinner then keeps the loaded operator.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterNameSpinner.setSelected(false);
                    filterNameSpinner.setSelection(filterNames.indexOf(filter.getFilterName()), false);
                }
            }, 1000);
            // The operator list is cleared at once, while its adapter is rebuilt at once only for
            // the "is" family and after 1000 ms for the others.
            filterOperators.clear();
            if (filter.getFilterName().contains("Mobile") || filter.getFilterName().contains("Email") || filter.getFilterName().equalsIgnoreCase("Purchase Date")) {
                filterOperators.add("is");
                addFilterOperatorsSpinner();
                if(filter.getFilterName().contains("Purchase Date")){
                    showDateSelection(true);
                }
                else {
                    showDateSelection(false);
                }
            } else if (filter.getFilterName().contains("Product Model") || filter.getFilterName().contains("Product Category") || filter.getFilterName().contains("Product SubCategory") || filter.getFilterName().contains("Product Manufacturer")) {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("in the following");
                filterOperators.add("is");
                filterOperators.add("is not");
                // The product family gets the list operators and a click listener that opens the
                // multi-choice dialog for this filter's name.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);
                showDateSelection(false);
                setFilterValueFieldEditable(false);
                filterValueEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("in the following") || filterOperatorSpinner.getSelectedItem().toString().equalsIgnoreCase("not in the following")) {
                            if (filter.getFilterName().equalsIgnoreCase("Product Model")) {
                                setDataToMultiChoiceDialog(filterProductModels);
                            } else if (filter.getFilterName().contains("Product Category")) {
                                setDataToMultiChoiceDialog(filterProductCategories);
                            } else if (filter.getFilterName().contains("Product SubCategory")) {
                                setDataToMultiChoiceDialog(filterProductSubCategories);
                            } else if (filter.getFilterName().contains("Product Manufacturer")) {
                                setDataToMultiChoiceDialog(filterManufacturers);
                            }
                        }
                    }
                });
            } else {
                filterOperators.add("contains");
                filterOperators.add("starts with");
                filterOperators.add("is");
                filterOperators.add("is not");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFilterOperatorsSpinner();
                    }
                }, 1000);
                showDateSelection(false);
            }

            // The stored operator is selected after the same 1000 ms delay as the rebuilt adapter;
            // indexOf gives -1 if the operator is not in the new list.
            if (filter.getOperator() != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterOperatorSpinner.setSelection(filterOperators.indexOf(filter.getOperator()));
                    }
                }, 1000);
            }

            // Setting the text fires the watcher, which snapshots the spinners before the delayed
            // selections have run.
            filterValueEt.setText(filter.getFilterValue());

            // Rebuilt right after setText, so it holds the loaded name, value and operator rather
            // than the stale snapshot.
            currentFilter = new CampaignFilterModel();
            currentFilter.setFilterName(filter.getFilterName());
            currentFilter.setFilterValue(filter.getFilterValue());
            if(filter.getOperator() != null) {
                currentFilter.setOperator(filter.getOperator());
            }
        }

    }
    /**
     * Starts with a blank model and fills name, typed value and operator from the spinners and the
     * field.
     */
    private void setCurrentFilter(){
        currentFilter = new CampaignFilterModel();
        if (filterNameSpinner != null && filterValueEt != null && filterOperatorSpinner != null) {
            final String selectedFilterName = filterNameSpinner.getSelectedItem().toString();

            currentFilter.setFilterName(selectedFilterName);
            currentFilter.setFilterValue(EditTextUtils.getText(filterValueEt));
            currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
        }
    }
    /**
     * GETs the filter types under a progress dialog; the dialog is dismissed in both callbacks,
     * and a failure or empty result shows an alert while keeping the default names.
     */
    private void getCampaignFilter() {
        showProgressDialog(this, getResources().getString(R.string.fecthing_details));
        RestCall call = new RestCall();
        call.get(this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/campaign/campaignFilterType", new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, final String errorText) {
                dismissProgressDialog();
                if (message != null) {
                    try {
                        ItemListFindResponse findResponse = null;
                        findResponse = JSONAdaptor.fromJSON(message, ItemListFindResponse.class);
                        if (findResponse != null && findResponse.getResults() != null) {
                            List<ItemList> filtersResults = findResponse.getResults();
                            filterNames = new ArrayList<>();
                            // The server's value-to-key pairs replace the defaults, so the keys
                            // sent and the display names shown both follow the server from here
                            // on.
                            filterNamesMap = new LinkedHashMap<>();
                            for (ItemList itemList : filtersResults) {
                                filterNames.add(itemList.getValue());
                                filterNamesMap.put(itemList.getValue(), itemList.getKey());
                            }

                            // The spinner adapter is rebuilt through runOnUiThread once the lists
                            // are replaced.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFiltersAdapter();
                                }
                            });
                        } else {
                            AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, errorText, DialogIconCodes.DIALOG_FAILED.getIconCode());
                        }
                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, errorText, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Seeds ten display names with their server keys; the LinkedHashMap keeps put order, so "Name"
     * is the first spinner entry.
     */
    private void setDefaultFilterNames() {
        if (filterNames == null) {
            filterNames = new ArrayList<>();
        }
        filterNamesMap.put("Name", "p_ConsumerName");
        filterNamesMap.put("Mobile", "p_ConsumerMobile");
        filterNamesMap.put("Email", "p_ConsumerEmail");
        filterNamesMap.put("Product Model", "p_ProductModel");
        filterNamesMap.put("Product Category", "p_ProductCategory");
        filterNamesMap.put("Product SubCategory", "p_ProductSubCategory");
        filterNamesMap.put("City", "p_City");
        filterNamesMap.put("Pincode", "p_PinCode");
        filterNamesMap.put("Product Manufacturer", "p_Brand");
        filterNamesMap.put("Purchase Date", "p_PurchaseDate");
        // Copies the keys into a new list, so later changes to the map do not change the list.
        filterNames = new ArrayList<>(filterNamesMap.keySet());
    }

    /**
     * Starts the operator list with five entries, "is" first; the name spinner listener replaces
     * it for the selected name.
     */
    private void setDefaultFilterOperators() {
        if (filterOperators == null) {
            filterOperators = new ArrayList<>();
        }
        filterOperators.clear();
        filterOperators.add("is");
        filterOperators.add("contains");
        filterOperators.add("starts with");
        filterOperators.add("in the following");
        filterOperators.add("is not");
    }

    /**
     * Checks fields in a fixed order and stops at the first failure after marking the field and,
     * in most cases, switching to the tab that holds it.
     */
    private boolean isDataValid() {
        if (EditTextUtils.getText(titleInputEt).length() <= 0) {
            titleInputLay.setError(getResources().getString(R.string.title_empty_msg));
            titleInputLay.requestFocus();
            setSelectedTab(0);
            return false;
        }
        if (EditTextUtils.getText(msgInputEt).length() <= 0) {
            msgInputLay.setError(getResources().getString(R.string.message_empty_msg));
            msgInputLay.requestFocus();
            setSelectedTab(0);
            return false;
        }

        // Offer checks: the editor must return non-empty HTML, the expiry must be filled, and the
        // expiry must not be before the start.
        if (campaignType == CAMPAIGN_OFFERS) {
            if (richTextEditor.getHtml() == null) {
                richTextEditor.focusEditor();
                setSelectedTab(1);
                return false;
            } else if (richTextEditor.getHtml() != null && richTextEditor.getHtml().length() == 0) {
                richTextEditor.focusEditor();
                setSelectedTab(1);

                return false;
            }
            if (EditTextUtils.getText(offerExpiryEt).length() <= 0) {
                offerExpiryEt.setError(getResources().getString(R.string.offer_expiry_date_empty));
                offerExpiryEt.requestFocus();
                setSelectedTab(1);
                return false;
            }
            // When the expiry text was filled without the picker, it is parsed with the display
            // pattern.
            if (offerExpiryEt.getText().length() > 0 && offerExpiryDateTime == 0) {
                Date d = DateUtil.convertDateStrToDate(offerExpiryEt.getText().toString(), "MMM dd, yyyy hh:mm a");
                offerExpiryDateTime = d.getTime();
            }
            // Only an expiry strictly before the start fails here; an equal time passes.
            if (offerExpiryDateTime < campaignStartDateTime) {
                offerExpiryEt.setError(getResources().getString(R.string.expiry_time_should_be_greater_than_start_time));
                return false;
            }
        }
        // Triggered push needs a days count and an event time; a zero count is rejected, and
        // parseInt throws on non-numeric text.
        if(campaignType == CAMPAIGN_PUSH_TRIGGER) {
            if (EditTextUtils.getText(eventDaysEt).length() <= 0) {
                eventDaysEt.setError("please enter number of days from which the warranty expires");
                return false;
            }else if(EditTextUtils.getText(eventDaysEt).length() > 0 && Integer.parseInt(EditTextUtils.getText(eventDaysEt)) == 0){
                eventDaysEt.setError(" Warranty expires Days should be greater than 0");
                return false;
            }
            if (EditTextUtils.getText(timePikcerEt).length() <= 0) {
                timePikcerEt.setError("please select time for Event trigger");
                return false;
            }

            // Compares the start time's hour and minute with the trigger time; start 14:30 with
            // trigger 14:15 fails, while trigger 14:30 or 15:00 passes.
            String selectedTimeminit = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "mm");
            String selectedTimehours = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "HH");
            int min = Integer.parseInt(selectedTimeminit);
            int hour = Integer.parseInt(selectedTimehours);

            // triggerHour and triggerMinutes are parsed here, so they must already hold the
            // picker's strings when this runs.
            if(hour > Integer.parseInt(triggerHour)){
                timePikcerEt.setError("Please select schedule time greater than Event Start time ");
                return false;

            }else{

                if(hour == Integer.parseInt(triggerHour) && min > Integer.parseInt(triggerMinutes)){
                    timePikcerEt.setError("Please select schedule time greater than Event Start time ");
                    return false;

                }

            }
        }

        // The start date is required for every type.
        if (EditTextUtils.getText(dateEt).length() <= 0) {
            dateEt.setError(getResources().getString(R.string.date_empty_msg));
            dateEt.requestFocus();
            setSelectedTab(1);
            return false;
        }
        // Handles text entered without the picker by parsing it with the display pattern.
        if (dateEt.getText().length() > 0 && campaignStartDateTime == 0) {
            Date d = DateUtil.convertDateStrToDate(dateEt.getText().toString(), "MMM dd, yyyy hh:mm a");
            campaignStartDateTime = d.getTime();
        }
        // A start time already in the past fails even if it was valid when picked.
        if (campaignStartDateTime < Calendar.getInstance().getTimeInMillis()) {
            dateEt.setError(getResources().getString(R.string.selected_time_cannot_be_less_than_current_time));
            return false;
        }
        // With consumers targeted, an empty list fails, with an empty-value or an add-your-filter
        // error; a filled list also fails while a value is still typed but not added.
        if (userSegmentRG.getCheckedRadioButtonId() == R.id.rb_consumers) {
            if (campaignUserFiltersAdapter != null) {
                if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() == 0) {
                    if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                        filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                        setSelectedTab(1);
                        return false;
                    } else {
                        filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                        setSelectedTab(1);
                        return false;
                    }
                } else if (campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0 && EditTextUtils.getText(filterValueEt).length() > 0) {
                    // A typed but unadded value blocks sending even when other filters exist.
                    filterValueEt.setError(getResources().getString(R.string.please_add_filter));
                    setSelectedTab(1);
                    return false;
                }
            } else {
                if (EditTextUtils.getText(filterValueEt).length() <= 0) {
                    filterValueEt.setError(getResources().getString(R.string.filter_value_empty_msg));
                    setSelectedTab(1);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the request model from the form and hands it to createCampaign; name and title both
     * come from the title field, and message and description from the message field.
     */
    private void setCampaignData() {
        CampaignModel campaignModel = new CampaignModel();
        campaignModel.setCampaignType(campaignType);
        campaignModel.setCampaignName(EditTextUtils.getText(titleInputEt));
        campaignModel.setCampaignTitle(EditTextUtils.getText(titleInputEt));
        campaignModel.setCampaignMessage(EditTextUtils.getText(msgInputEt));
        campaignModel.setCampaignDescription(EditTextUtils.getText(msgInputEt));
        // The template follows the type or the notification spinner; offers and triggered push
        // override it further down.
        campaignModel.setTemplateName(selectedNotificationType);
        campaignModel.setSendSms(campaignStatusSwitch.isChecked() ? 1 : 0);
        // Feedback reuses the first loaded question, keeping its ids, or creates one from the
        // question text with the feedback answer type.
        if (campaignModel.getCampaignType() == CAMPAIGN_FEEDBACK) {
            List<FeedbackQuestionModel> questionModelList = new ArrayList<>();
            if (questionModels != null && questionModels.size() > 0) {
                questionModelList.add(questionModels.get(0));
            } else {
                FeedbackQuestionModel questionModel = new FeedbackQuestionModel();
                questionModel.setAnswerTypeId(AnswerTypeEnum.FEEDBACK.getCode());
                questionModel.setQuestion(questionTv.getText().toString());
                questionModelList.add(questionModel);
            }
            campaignModel.setFeedbackQuestionModels(questionModelList);
        }

        // Offers carry at most one image, the new one first, and use the editor's HTML as
        // description when it is non-empty.
        if (campaignModel.getCampaignType() == CAMPAIGN_OFFERS) {
            List<DocumentModel> documentModelList = new ArrayList<>();
            if (newOfferImageDoc != null) {
                documentModelList.add(newOfferImageDoc);
            } else if (offerImageDocToEdit != null) {
                documentModelList.add(offerImageDocToEdit);
            }
            campaignModel.setDocumentModels(documentModelList);

            // Replaces the plain-message description set above.
            if (richTextEditor.getHtml() != null && richTextEditor.getHtml().length() > 0) {
                campaignModel.setCampaignDescription(richTextEditor.getHtml());
            }
            if (offerExpiryDateTime > 0) {
                campaignModel.setExpiryDate(offerExpiryDateTime);
                campaignModel.setExpiryTime(DateUtil.getTimeOfDayInMillis(offerExpiryDateTime));
            }
            campaignModel.setOfferType(1);
            campaignModel.setTemplateName(NOTIFICATION_TYPE_OFFER);
        }
        campaignModel.setSchedulerType(schedulerType);
        // The scheduler type starts as specific time and sendNow sets it to the same value, so the
        // cron branch below is the one these paths reach.
        if (schedulerType == SchedulerTypeEnum.SPECIFIC_TIME.getCode()) {
            // Zone IDs containing "Calcutta" are rewritten with "Kolkata", so "Asia/Calcutta"
            // becomes "Asia/Kolkata".
            if(selectedTimezoneID.contains("Calcutta")){
                selectedTimezoneID = selectedTimezoneID.replace("Calcutta","Kolkata");
            }
            List<String> timeZoneList = new ArrayList<>();
            timeZoneList.add(selectedTimezoneID);
            campaignModel.setTimeZone(timeZoneList);

            // Each part is formatted from the start time with a zero-padded pattern, giving two
            // digits for minute, hour, day and month and four for the year.
            String min = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "mm");
            String hours = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "HH");
            String date = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "dd");
            String month = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "MM");
            String year = DateUtil.convertTimeInMillisToDateStr(campaignStartDateTime, "yyyy");

            // Triggered push keeps only the picked time of day and puts "*" in day, month and
            // year.
            if(campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER){
              hours = String.valueOf(triggerHour);
              min = String.valueOf(triggerMinutes);
              year = "*";
              date = "*";
              month = "*";

            }
             // 0 min hours date month day Year
            final String cronExp = "0 " + min + " " + hours + " " + date + " " + month + " ? " + year;
            // The string has seconds 0, then minute, hour, day, month, "?" in the day-of-week slot
            // and year; a trigger time of 09:05 gives "0 05 09 * * ? *".
            campaignModel.setCronExpression(cronExp);
            campaignModel.setStartDate(campaignStartDateTime);
            // End is one millisecond after the start unless the type sets it below.
            campaignModel.setEndDate(campaignStartDateTime + 1);
            campaignModel.setStartTime(DateUtil.getTimeOfDayInMillis(campaignStartDateTime));
            campaignModel.setEndTime(DateUtil.getTimeOfDayInMillis(campaignStartDateTime + 1));
            // Offers end at their expiry when one was picked or parsed.
            if (campaignModel.getCampaignType() == CAMPAIGN_OFFERS) {
                if(offerExpiryDateTime > 0) {
                    campaignModel.setEndDate(offerExpiryDateTime);
                    campaignModel.setEndTime(DateUtil.getTimeOfDayInMillis(offerExpiryDateTime));
                }
            }
            else if(campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER){
                // Triggered push ends five years from now, computed with DateUtil.addDate, and is
                // sent with no template name.
                campaignModel.setEndDate(DateUtil.addDate(new Date(),Calendar.YEAR,5).getTime());
                campaignModel.setTemplateName(null);
            }
        } else {
            // The other scheduler path uses the current time for start and end.
            long curTime = Calendar.getInstance().getTimeInMillis();
            campaignModel.setStartDate(curTime);
            campaignModel.setEndDate(curTime);
            campaignModel.setStartTime(curTime);
            if(campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER){

                campaignModel.setEndTime(DateUtil.addDate(new Date(),Calendar.YEAR,5).getTime());
            }
            if (campaignModel.getCampaignType() == CAMPAIGN_OFFERS) {
                if(offerExpiryDateTime > 0) {
                    campaignModel.setEndDate(offerExpiryDateTime);
                    campaignModel.setEndTime(DateUtil.getTimeOfDayInMillis(offerExpiryDateTime));
                }
            }
        }
        campaignModel.setTargetedAudience(targetedAudience);
        // Filters are sent only for consumer campaigns; for all users an empty list is sent.
        if (targetedAudience == 2) {
            campaignModel.setPredicate(predicateValue);
            List<CampaignFilterModel> campaignFilterModels = new ArrayList<>();
            if (campaignUserFiltersAdapter != null && campaignUserFiltersAdapter.getFilters() != null && campaignUserFiltersAdapter.getFilters().size() > 0) {
                // Each listed filter is copied into a new model, so the adapter's entries keep
                // their display names and values.
                for (CampaignFilterModel adapterFilter : campaignUserFiltersAdapter.getFilters()) {
                    CampaignFilterModel filterModel = new CampaignFilterModel();
                    filterModel.setOperator(adapterFilter.getOperator());
                    String filterKey = filterNamesMap.get(adapterFilter.getFilterName());
                    filterModel.setFilterName(filterKey);
                    filterModel.setFilterValue(adapterFilter.getFilterValue());
                    // Mobile values get the account's ISD code and an underscore in front, so
                    // "12345" becomes that code, then "_12345"; load reverses this.
                    if (filterKey != null && filterKey.equalsIgnoreCase("p_ConsumerMobile")) {
                        filterModel.setFilterValue(Application.getInstance().getIsdCode() + "_" + filterModel.getFilterValue());
                    }
                    // Purchase dates typed as dd-MM-yyyy are sent as epoch milliseconds in text;
                    // values without "-" are left as they are.
                    if (filterKey != null && filterKey.equalsIgnoreCase("p_PurchaseDate")) {
                        if(filterModel.getFilterValue().contains("-")){
                            filterModel.setFilterValue(String.valueOf(DateUtil.getDateTimeInMillis(filterModel.getFilterValue(),"dd-MM-yyyy")));
                        }
                    }
                    // List values lose every space, so "A, B" becomes "A,B", and the operator
                    // becomes IN_THE_FOLLOWING.
                    if(filterModel.getOperator().equalsIgnoreCase("in the following")){
                        filterModel.setOperator("IN_THE_FOLLOWING");
                        filterModel.setFilterValue(filterModel.getFilterValue().replaceAll(" ",""));
                    }
                    // Turns display operators into server form, for example "starts with" into
                    // "STARTS_WITH".
                    filterModel.setOperator(formatFilterOperator(filterModel.getOperator()));
                    campaignFilterModels.add(filterModel);
                }
            }
            // Adds the typed editor filter when the value field is not empty, converted the same
            // way as the listed ones.
            if (currentFilter != null && !EditTextUtils.getText(filterValueEt).isEmpty()) {
                // A copy is converted, so the editor's filter keeps its display values for a retry.
                CampaignFilterModel currentFilter = new CampaignFilterModel();
                currentFilter.setFilterName(this.currentFilter.getFilterName());
                currentFilter.setFilterValue(this.currentFilter.getFilterValue());
                String filterKey = filterNamesMap.get(currentFilter.getFilterName());
                currentFilter.setFilterName(filterKey);
                currentFilter.setOperator(filterOperatorSpinner.getSelectedItem().toString());
                if (filterKey != null && filterKey.equalsIgnoreCase("p_ConsumerMobile")) {
                    currentFilter.setFilterValue(Application.getInstance().getIsdCode() + "_" + currentFilter.getFilterValue());
                }
                if (filterKey != null && filterKey.equalsIgnoreCase("p_PurchaseDate")) {
                    currentFilter.setFilterValue(String.valueOf(DateUtil.getDateTimeInMillis(currentFilter.getFilterValue(), "dd-MM-yyyy")));
                }
                if(currentFilter.getOperator().equalsIgnoreCase("in the following")){
                    currentFilter.setOperator("IN_THE_FOLLOWING");
                    currentFilter.setFilterValue(currentFilter.getFilterValue().replaceAll(" ", ""));
                }
                currentFilter.setOperator(formatFilterOperator(currentFilter.getOperator()));
                campaignFilterModels.add(currentFilter);
            }
            // Triggered push appends a "warranty_expires" filter with operator "Exactly" and the
            // days text, and sets event name "1" and the predicate.
            if(campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER){
                if(campaignFilterModels.size() != 0){
                    campaignFilterModels = campaignModel.getCampaignFilterModels();
                }
                else
                {
                    campaignFilterModels = new ArrayList<>();
                }
                CampaignFilterModel campaignFilterModel = new CampaignFilterModel();
                campaignFilterModel.setFilterName("warranty_expires");
                campaignFilterModel.setOperator("Exactly");
                campaignFilterModel.setFilterValue(eventDaysEt.getText().toString());

                campaignFilterModels.add(campaignFilterModel);
                campaignModel.setCampaignFilterModels(campaignFilterModels);
                campaignModel.setEventName("1");
                campaignModel.setPredicate(predicateValue);
            }
            campaignModel.setCampaignFilterModels(campaignFilterModels);
        } else {
            campaignModel.setCampaignFilterModels(new ArrayList<CampaignFilterModel>());
        }
        // Non-offer types resend the documents loaded in edit mode, copied into a new list.
        if (campaignModel.getCampaignType() != CAMPAIGN_OFFERS) {
            List<DocumentModel> documentModels = new ArrayList<>();
            if (documentsFetched != null && documentsFetched.size() > 0) {
                for (DocumentModel documentModel : documentsFetched) {
                    documentModels.add(documentModel);
                }
            }
            campaignModel.setDocumentModels(documentModels);
        }
        // Fixed values are sent for operating system, status, frequency and end event.
        campaignModel.setOperatingSystem(operatingSystem + "");
        campaignModel.setCampaignStatus(1);
        campaignModel.setCampaignFrequency(1);
        campaignModel.setEndDateEvent("Never");
        campaignModel.setTimezoneType(TIME_ZONE_TYPE);
        // Sending is on only when the default-timezone option is checked; "do not message" or no
        // choice both send false.
        if(sendMsgTypeRG.getCheckedRadioButtonId() == R.id.rb_do_not_msg){
            campaignModel.setSendMessage(false);
        }
        else if(sendMsgTypeRG.getCheckedRadioButtonId() == R.id.rb_send_msg_in_def_timezone){
            campaignModel.setSendMessage(true);
        }
        else{
            campaignModel.setSendMessage(false);
        }
        createCampaign(campaignModel);
    }

    /**
     * Replaces every whitespace character with "_" and upper-cases, so "is not" becomes "IS_NOT";
     * in the replacement string "\\_" is a literal underscore.
     */
    private String formatFilterOperator(String operatorValue){
        String formattedString = "";
        if(operatorValue.contains(" ")){
            formattedString = operatorValue.replaceAll("\\s","\\_");
        }
        else {
            formattedString = operatorValue;
        }
        return formattedString.toUpperCase();
    }

    /**
     * Adds the guid in edit mode and the tenant as customer id, then PUTs to /campaign/{guid} or
     * POSTs to /campaign with a progress dialog.
     */
    private void createCampaign(CampaignModel campaignModel) {
        if(campaignGuid != null && campaignGuid.length() > 0){
            campaignModel.setGuid(campaignGuid);
        }
        campaignModel.setCustomerId(Application.getInstance().getTenantId());
        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, final String errorText) {
                // A failed result shows the first server error message; an error list with no
                // entries would make get(0) throw.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    dismissProgressDialog();
                    AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                } else {
                    try {
                        LOG.d(TAG, message + "");
                        CampaignModelResponse campaignModelResponse = JSONAdaptor.fromJSON(message, CampaignModelResponse.class);
                        CampaignModel campaignModel = campaignModelResponse.getMessage();
                        if (campaignModel != null) {
                            // A reply with a guid replaces the local copy and shows a success
                            // dialog whose OK button closes the screen; without a model or guid
                            // the connection error string is shown.
                            if(campaignModel.getGuid() != null && campaignModel.getGuid().length() > 0) {
                                // Replace any stored copy of the campaign with the saved one
                                new CampaignAction().removeCampaign(campaignModel.getGuid());
                                new CampaignAction().storeOrUpdateCampaignToDB(campaignModel);
                                // Only the positive button finishes the screen, so other taps
                                // leave the dialog open.
                                OnClickListener onClickListener = new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialogPlus, View view) {
                                        switch (view.getId()){
                                            case R.id.positive_btn:
                                                dialogPlus.dismiss();
                                                CreateCampaignActivity.this.finish();
                                                break;

                                        }
                                    }
                                };
                                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, campaign_successful_msg, getResources().getString(R.string.ok),onClickListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                            }
                            else {
                                showServerError(getResources().getString(R.string.connection_socket_ssl_exception),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                            }
                        } else {
                            showServerError(getResources().getString(R.string.connection_socket_ssl_exception),DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });

        // Common request fields are added before serializing; an IOException or DorbevioException
        // here dismisses the progress dialog and shows its message.
        try {
            new UserManagementAction().addCommonRequestParameters(campaignModel);
            if(campaignGuid != null && campaignGuid.length() > 0) {
                call.put(this, true, "Updating Campaign", DorbevioApplication.getApplication().getBackendUrl() + "/campaign/" + campaignGuid, JSONAdaptor.toJSON(campaignModel));
            }
            else {
                call.post(this, true, "Sending Campaign", DorbevioApplication.getApplication().getBackendUrl() + "/campaign", JSONAdaptor.toJSON(campaignModel));
            }
        } catch (IOException e) {
            dismissProgressDialog();
            e.printStackTrace();
            showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            dismissProgressDialog();
            e.printStackTrace();
            showServerError(e.getMessage(),DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }
    /**
     * Shows an alert titled with the screen title and the given message and icon code.
     */
    private void showServerError(String message,String messageType){
        AlertUtil.showAlert(this, ab_title, message, messageType);
    }
    /**
     * GETs one campaign by guid and, on success, fills the form with it on the UI thread; a parse
     * error only prints its trace.
     */
    private void getCampaignDetails(String campaignGuid) {
        RestCall call = new RestCall();
        call.get(this, false, getResources().getString(R.string.please_wait), DorbevioApplication.getApplication().getBackendUrl() + "/campaign/" + campaignGuid, new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, final String errorText) {
                dismissProgressDialog();
                if (message != null) {
                    try {
                        CampaignModelResponse campaignModelResponse = null;
                        campaignModelResponse = JSONAdaptor.fromJSON(message, CampaignModelResponse.class);
                        final CampaignModel campaignModel = campaignModelResponse.getMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCampaignDataFetched(campaignModel);
                            }
                        });

                    } catch (DorbevioException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, errorText, DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Fills the form from a stored campaign. Each type branch calls setCampaignType, which
     * clears title, message, editor, image and expiry, so every content field is set after that
     * call. Only the radio button for the campaign's own type stays visible, so the type cannot be
     * changed while editing.
     */
    private void setCampaignDataFetched(CampaignModel campaignModel) {
        // sendNow needs the zone ID array, taken here the same way as in onCreate.
        final String[] timezonesArray = TimeZone.getAvailableIDs();
        if (campaignModel.getCampaignType() == CAMPAIGN_PUSH || campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER) {
            // Checking the button can fire the type listener, and setCampaignType is then called
            // directly so the reset always happens before data is set.
            campaignTypeRG.check(R.id.rb_push);
            setCampaignType(CAMPAIGN_PUSH);
            campaignPushRB.setVisibility(View.VISIBLE);
            campaignFeedbackRB.setVisibility(View.GONE);
            campaignOffersRB.setVisibility(View.GONE);
            // Checking "triggered" fires the trigger listener, which turns campaignType into 4
            // because push is checked.
            if (campaignModel.getCampaignType() == CAMPAIGN_PUSH_TRIGGER) {
                triggerRg.setVisibility(View.VISIBLE);
                rb_triggered.setChecked(true);
                // The Display tab is active, so the event card is hidden; opening Settings shows
                // it again through showDisplayLayout.
                campaingEventLayout.setVisibility(View.GONE);
                if (campaignModel.getCampaignFilterModels() != null) {
                    for (CampaignFilterModel triggerFilter : campaignModel.getCampaignFilterModels()) {
                        if ("warranty_expires".equals(triggerFilter.getFilterName())) {
                            eventDaysEt.setText(triggerFilter.getFilterValue());
                        }
                    }
                }
            }
        } else if (campaignModel.getCampaignType() == CAMPAIGN_FEEDBACK) {
            campaignTypeRG.check(R.id.rb_feedback);
            setCampaignType(CAMPAIGN_FEEDBACK);
            campaignPushRB.setVisibility(View.GONE);
            campaignFeedbackRB.setVisibility(View.VISIBLE);
            campaignOffersRB.setVisibility(View.GONE);
            if (campaignModel.getFeedbackQuestionModels() != null && campaignModel.getFeedbackQuestionModels().size() > 0) {
                questionModels = campaignModel.getFeedbackQuestionModels();
                FeedbackQuestionModel questionModel = questionModels.get(0);
                // The question text is shown only for the feedback answer type; other questions
                // stay in questionModels and are still sent.
                if (questionModel.getAnswerTypeId() == AnswerTypeEnum.FEEDBACK.getCode().intValue()) {
                    questionTv.setText(questionModel.getQuestion());
                }
            }

        } else if (campaignModel.getCampaignType() == CAMPAIGN_OFFERS) {
            campaignTypeRG.check(R.id.rb_offers);
            setCampaignType(CAMPAIGN_OFFERS);
            campaignPushRB.setVisibility(View.GONE);
            campaignFeedbackRB.setVisibility(View.GONE);
            campaignOffersRB.setVisibility(View.VISIBLE);
            // The expiry row is shown explicitly here as well.
            offerExpiryLayout.setVisibility(View.VISIBLE);
            if (campaignModel.getExpiryDate() != null) {
                setOfferExpiryDateTime(campaignModel.getExpiryDate(), offerExpiryEt);
            }
            if (campaignModel.getCampaignDescription() != null && campaignModel.getCampaignDescription().length() > 0) {
                richTextEditor.setHtml(campaignModel.getCampaignDescription());
            }
            if (campaignModel.getDocumentModels() != null && campaignModel.getDocumentModels().size() > 0) {
                if (campaignModel.getDocumentModels().get(0) != null) {
                    offerImageDocToEdit = campaignModel.getDocumentModels().get(0);
                    if (offerImageDocToEdit.getDocumentName() != null && offerImageDocToEdit.getDocumentName().length() > 0) {
                        offerImageNameTv.setText(offerImageDocToEdit.getDocumentName());
                    }
                    // A document without a path keeps the attach option visible, so only a stored
                    // image can be deleted.
                    if(offerImageDocToEdit.getDocumentPath() !=null && offerImageDocToEdit.getDocumentPath().length() > 0) {
                        attachImageLayout.setVisibility(View.GONE);
                        deleteOfferImageIv.setVisibility(View.VISIBLE);
                    }
                    else {
                        attachImageLayout.setVisibility(View.VISIBLE);
                        deleteOfferImageIv.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Content is set after setCampaignType cleared it; the switch state comes from sendSms
        // equal to 1.
        titleInputEt.setText(campaignModel.getCampaignTitle());
        msgInputEt.setText(campaignModel.getCampaignMessage());
        campaignStatusSwitch.setChecked(campaignModel.getSendSms() == 1);
        // sendNow clears dateEt and resets the zone, so the stored zone and start time are applied
        // after it.
        if (campaignModel.getSchedulerType() == SchedulerTypeEnum.NOW.getCode().intValue()) {
            scheduleTypeRG.check(R.id.rb_send_now);
            sendNow(true, timezonesArray);
        } else if (campaignModel.getSchedulerType() == SchedulerTypeEnum.SPECIFIC_TIME.getCode().intValue()) {
            scheduleTypeRG.check(R.id.rb_send_later);
            sendNow(false, timezonesArray);
        }
        // The first stored zone ID becomes the one sent on update.
        selectedTimezoneID = campaignModel.getTimeZone().get(0);
        timezoneSpinner.setSelection(Arrays.asList(timezonesArray).indexOf(selectedTimezoneID));
        setCampaignDateTime(campaignModel.getStartDate(), dateEt);
        targetedAudience = campaignModel.getTargetedAudience();
        // Restores the audience code and shows the filter card only for consumers.
        if (targetedAudience == 1) {
            userSegmentRG.check(R.id.rb_all_users);
            filtersLayout.setVisibility(View.GONE);
        } else if (targetedAudience == 2) {
            userSegmentRG.check(R.id.rb_consumers);
            filtersLayout.setVisibility(View.VISIBLE);
        }

        // Without a stored predicate the current "ALL" default is kept.
        if (campaignModel.getPredicate() != null && campaignModel.getPredicate().length() > 0) {
            predicateValue = campaignModel.getPredicate();
        }
        if (predicateValue.equals("ALL")) {
            fromRG.check(R.id.rb_from_all);
        } else if (predicateValue.equals("ANY")) {
            fromRG.check(R.id.rb_from_any);
        }
        // Stored filters are converted back to display form; all but the last go into the list and
        // the last is loaded into the editor row.
        if (campaignModel.getCampaignFilterModels() != null && campaignModel.getCampaignFilterModels().size() > 0) {
            filtersFetched = campaignModel.getCampaignFilterModels();
            // Taken before conversion; the same object is converted in the loop and then removed
            // from the display list.
            final CampaignFilterModel lastFilter = filtersFetched.get(filtersFetched.size() - 1);
            if (campaignModel.getCampaignFilterModels().size() > 1) {
                List<CampaignFilterModel> filterModels = new ArrayList<>();
                for (CampaignFilterModel filterModel : filtersFetched) {
                    // Server keys become display names through a reverse lookup; unknown keys
                    // become null, and the checks below skip null names.
                    String filterDisplayName = getKeyByValue(filterNamesMap, filterModel.getFilterName());
                    filterModel.setFilterName(filterDisplayName);
                    // Strips the ISD prefix through the underscore, or the first three characters
                    // when there is none, so "12_3456" becomes "3456"; replace removes every
                    // occurrence of that prefix.
                    if(filterDisplayName != null && filterDisplayName.equalsIgnoreCase("Mobile")){
                        String isdPrefix = null;
                        int lenth = 3;
                        if(filterModel.getFilterValue().contains("_")){
                            lenth = filterModel.getFilterValue().indexOf("_") + 1;
                            isdPrefix = filterModel.getFilterValue().substring(0, lenth);
                        }
                        else{
                            lenth = 3;
                            isdPrefix = filterModel.getFilterValue().substring(0, lenth);
                        }
                        filterModel.setFilterValue(filterModel.getFilterValue().replace(isdPrefix, ""));
                    }
                    // Stored milliseconds are shown again as dd-MM-yyyy text.
                    if(filterDisplayName != null && filterDisplayName.equalsIgnoreCase("Purchase Date")){
                        filterModel.setFilterValue(DateUtil.convertTimeInMillisToDateStr(Long.parseLong(filterModel.getFilterValue()),"dd-MM-yyyy"));
                    }
                    if(filterModel.getOperator().equals("IN_THE_FOLLOWING")){
                        filterModel.setOperator("in the following");
                    }
                    // Turns server operators back into display text, for example "IS_NOT" into "is
                    // not".
                    filterModel.setOperator(reformatFilterOperator(filterModel.getOperator()));
                    filterModels.add(filterModel);
                }
                // Removal is by reference, so only the last entry leaves the list and the rest
                // fill a new adapter.
                filterModels.remove(lastFilter);
                campaignUserFiltersAdapter = new CampaignUserFiltersAdapter(CreateCampaignActivity.this, filterModels, CreateCampaignActivity.this);
                selectedFiltersRv.setAdapter(campaignUserFiltersAdapter);
                selectedFiltersRv.setVisibility(View.VISIBLE);
            } else if (campaignModel.getCampaignFilterModels().size() == 1) {
                String filterDisplayName = getKeyByValue(filterNamesMap, lastFilter.getFilterName());
                lastFilter.setFilterName(filterDisplayName);
                if(filterDisplayName != null && filterDisplayName.equalsIgnoreCase("Mobile")){
                    String isdPrefix = null;
                    int lenth = 3;
                    if(lastFilter.getFilterValue().contains("_")){
                        lenth = lastFilter.getFilterValue().indexOf("_") + 1;
                        isdPrefix = lastFilter.getFilterValue().substring(0, lenth);
                    }
                    else {
                        lenth = 3;
                        isdPrefix = lastFilter.getFilterValue().substring(0, lenth);
                    }
                    lastFilter.setFilterValue(lastFilter.getFilterValue().replace(isdPrefix, ""));
                }
                if(filterDisplayName != null && filterDisplayName.equalsIgnoreCase("Purchase Date")){
                    lastFilter.setFilterValue(DateUtil.convertTimeInMillisToDateStr(Long.parseLong(lastFilter.getFilterValue()),"dd-MM-yyyy"));
                }
                if(lastFilter.getOperator().equals("IN_THE_FOLLOWING")){
                    lastFilter.setOperator("in the following");
                }
                lastFilter.setOperator(reformatFilterOperator(lastFilter.getOperator()));
            }
            // Also runs for a single filter; its delayed spinner updates finish about 1000 ms
            // later.
            setFilters(lastFilter, false);

        }
        // Kept so non-offer updates resend the same documents.
        documentsFetched = campaignModel.getDocumentModels();
        // Timezone type 0 or 1 sets the checkbox and the message-type row; a null value leaves the
        // current state.
        if(campaignModel.getTimezoneType() != null){
            if(campaignModel.getTimezoneType() == 0){
                timezoneTypeCB.setChecked(false);
                sendMsgTypeRLayout.setVisibility(View.GONE);
            }
            else if(campaignModel.getTimezoneType() == 1){
                timezoneTypeCB.setChecked(true);
                sendMsgTypeRLayout.setVisibility(View.VISIBLE);
            }
        }
        // clearCheck first so the following check always fires the recolor listener, even if the
        // same button was checked.
        sendMsgTypeRG.clearCheck();
        if(campaignModel.isSendMessage()){
            sendMsgTypeRG.check(R.id.rb_send_msg_in_def_timezone);
        }
        else {
            sendMsgTypeRG.check(R.id.rb_do_not_msg);
        }
    }

    /**
     * Replaces underscores with spaces and lower-cases, so "STARTS_WITH" becomes "starts with".
     */
    private String reformatFilterOperator(String filterOperator){
        String formattedString = "";
        if(filterOperator.contains("_")){
            formattedString = filterOperator.replace("_"," ");
        }
        else {
            formattedString = filterOperator;
        }
        return formattedString.toLowerCase();
    }
    /**
     * Returns the first key whose value equals the given one in the map's iteration order, or
     * null; Objects.equals lets a null value match a null entry.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The event time picker in onCreate passes its own listener, so its picks do not arrive here.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


    }

    /**
     * POSTs an empty mapping model with common parameters and, on success, fills the category,
     * subcategory and manufacturer lists for the multi-choice dialog; failures are only logged.
     */
    private void fetchCampaignFiltersData() {
        final PcPscMappingModel pcPscMappingModel = new PcPscMappingModel();
        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, final String errorText) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errorMessages.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, message + "");
                        PcPscMappingModelFindResponse pcPscMappingModelFindResponse = JSONAdaptor.fromJSON(message, PcPscMappingModelFindResponse.class);
                        List<PcPscMappingModel> modelList = pcPscMappingModelFindResponse.getResults();
                        filterProductCategories = new ArrayList<>();
                        filterProductSubCategories = new ArrayList<>();
                        filterManufacturers = new ArrayList<>();
                        // Skips empty categories and subcategories and adds each manufacturer
                        // once; the later HashSet pass removes duplicates from all three lists.
                        if (modelList != null && modelList.size() > 0) {
                            for (PcPscMappingModel model : modelList) {
                                if (model.getProductCategory() != null && model.getProductCategory().length() > 0) {
                                    filterProductCategories.add(model.getProductCategory());
                                }
                                if (model.getProductSubCategory() != null && model.getProductSubCategory().length() > 0) {
                                    filterProductSubCategories.add(model.getProductSubCategory());
                                }
                                if (model.getManufacturers() != null && model.getManufacturers().size() > 0) {
                                    for (String str : model.getManufacturers()) {
                                        if (!filterManufacturers.contains(str)) {
                                            filterManufacturers.add(str);
                                        }
                                    }
                                }
                            }
                            // Deduplication goes through a HashSet, so the lists lose the server's
                            // order.
                            if (filterProductCategories != null && filterProductCategories.size() > 0) {
                                filterOutDuplicatesInList(filterProductCategories);
                            }
                            if (filterProductSubCategories != null && filterProductSubCategories.size() > 0) {
                                filterOutDuplicatesInList(filterProductSubCategories);
                            }
                            if (filterManufacturers != null && filterManufacturers.size() > 0) {
                                filterOutDuplicatesInList(filterManufacturers);
                            }
                        }

                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                }
            }
        });

        try {
            new UserManagementAction().addCommonRequestParameters(pcPscMappingModel);
            // The false flag and empty message mean this request runs without a progress dialog of
            // its own.
            call.post(this, false, "", DorbevioApplication.getApplication().getBackendUrl() + "/product/findPcPscMappings", JSONAdaptor.toJSON(pcPscMappingModel));
        } catch (IOException e) {
            LOG.d(TAG, e.getMessage());
        } catch (DorbevioException e) {
            LOG.d(TAG, e.getMessage());
        }
    }

    /**
     * POSTs an ItemList with common parameters and keeps each non-empty, unseen product value as a
     * choice for the Product Model filter.
     */
    private void fetchProductModels() {
        final ItemList itemList = new ItemList();
        RestCall call = new RestCall();
        call.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, e.getMessage(), DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result result, String message, List<ErrorMessage> errorMessages, final String errorText) {
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    LOG.d(TAG, errorMessages.get(0).getMessageDescription());
                } else {
                    try {
                        LOG.d(TAG, message + "");
                        ItemListFindResponse itemListFindResponse = JSONAdaptor.fromJSON(message, ItemListFindResponse.class);
                        List<ItemList> modelList = itemListFindResponse.getResults();
                        filterProductModels = new ArrayList<>();
                        if (modelList != null && modelList.size() > 0) {
                            for (ItemList item : modelList) {
                                // The contains check already keeps each value once, and the
                                // following HashSet pass only reorders the list.
                                if (item.getValue() != null && item.getValue().length() > 0 && !filterProductModels.contains(item.getValue())) {
                                    filterProductModels.add(item.getValue());
                                }
                            }
                            if (filterProductModels != null && filterProductModels.size() > 0) {
                                filterOutDuplicatesInList(filterProductModels);
                            }
                        }

                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                }
            }
        });
        try {
            new UserManagementAction().addCommonRequestParameters(itemList);
            call.post(this, false, "", DorbevioApplication.getApplication().getBackendUrl() + "/product/getProducts", JSONAdaptor.toJSON(itemList));
        } catch (IOException e) {
            LOG.d(TAG, e.getMessage());
        } catch (DorbevioException e) {
            LOG.d(TAG, e.getMessage());
        }
    }

    /**
     * Builds the tick list for a product filter; a null or empty source list shows no dialog.
     */
    private void setDataToMultiChoiceDialog(final List<String> listItems) {
        hideSoftKeyPad();
        if (listItems != null && listItems.size() > 0) {
            List<MultiChoiceItem> dataList = new ArrayList<>();
            // Values already in the field are ticked, so a field reading "A, B" marks items A and
            // B.
            if(!EditTextUtils.getText(filterValueEt).isEmpty()){
                ArrayList<String> selectedElementsList = csvToList(EditTextUtils.getText(filterValueEt));
                if(selectedElementsList != null && selectedElementsList.size() > 0){
                    for(int i=0; i<listItems.size(); i++){
                        MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                        multiChoiceItem.setName(listItems.get(i));
                        if(selectedElementsList.contains(listItems.get(i))){
                            multiChoiceItem.setSelected(true);
                        }
                        else{
                            multiChoiceItem.setSelected(false);
                        }
                        dataList.add(multiChoiceItem);
                    }
                }
                else{
                    for (String str : listItems) {
                        MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                        multiChoiceItem.setName(str);
                        multiChoiceItem.setSelected(false);
                        dataList.add(multiChoiceItem);
                    }
                }
            }
            else {
                for (String str : listItems) {
                    MultiChoiceItem multiChoiceItem = new MultiChoiceItem();
                    multiChoiceItem.setName(str);
                    multiChoiceItem.setSelected(false);
                    dataList.add(multiChoiceItem);
                }
            }
            showMultipleChoiceListDialog(dataList);
        }
    }

    /**
     * Shows the list at the bottom; ticking items writes the value field through onItemClick,
     * submit only closes the dialog, and cancel also empties the field.
     */
    private void showMultipleChoiceListDialog(List<MultiChoiceItem> multiChoiceItems) {
        hideSoftKeyPad();
        final DialogPlus dialogPlus = DialogPlus.newDialog(this)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(R.layout.multi_choice_list_dialog_lay))
                .setCancelable(true)
                .setContentBackgroundResource(R.color.transparent)
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialogPlus.dismiss();
                    }
                }).create();
        dialogPlus.show();
        View dialogPlusLay = dialogPlus.getHolderView();
        AppCompatTextView noResultTV = (AppCompatTextView) dialogPlusLay.findViewById(R.id.no_result_tv);
        AppCompatTextView cancelFilterTv = (AppCompatTextView) dialogPlusLay.findViewById(R.id.cancel_filter_tv);
        AppCompatTextView submitFilterTv = (AppCompatTextView) dialogPlusLay.findViewById(R.id.submit_filter_tv);
        RecyclerView dialogList = (RecyclerView) dialogPlusLay.findViewById(R.id.dialog_lv);
        if (multiChoiceItems != null && multiChoiceItems.size() > 0) {
            noResultTV.setVisibility(View.GONE);
            dialogList.setVisibility(View.VISIBLE);
            // Touch listeners act on finger-up and return true, so each touch on these labels is
            // consumed.
            submitFilterTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        dialogPlus.dismiss();
                    }
                    return true;
                }
            });
            cancelFilterTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        filterValueEt.setText("");
                        dialogPlus.dismiss();
                    }
                    return true;
                }
            });
            // This activity is the adapter's click listener, so each tick calls onItemClick with
            // the joined values.
            MultiChoiceListDialogAdapter adapter = new MultiChoiceListDialogAdapter(this, multiChoiceItems, this);
            dialogList.setAdapter(adapter);
            dialogList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            noResultTV.setVisibility(View.VISIBLE);
            dialogList.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the field to empty and then to the joined values, so the watcher first resets
     * currentFilter and then snapshots the new value.
     */
    @Override
    public void onItemClick(View view, int position, MultiChoiceItem item, String filterValues) {
        filterValueEt.setText("");
        filterValueEt.setText(filterValues);
    }

    /**
     * Splits on commas and trims each part, so "A , B" gives ["A", "B"]; null or empty input gives
     * an empty list.
     */
    private ArrayList<String> csvToList(String commaSeperatedList) {
        ArrayList<String> list;
        if (commaSeperatedList != null && commaSeperatedList.length() > 0) {
            list = new ArrayList<String>(Arrays.asList(commaSeperatedList.split(",")));
            if (list.size() > 0) {
                for (String str : list) {
                    list.set(list.indexOf(str), str.trim());
                }
            }
        } else {
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * Works in place and returns the same list, with duplicates removed and the order set by the
     * HashSet.
     */
    private List<String> filterOutDuplicatesInList(List<String> listSource) {
        Set<String> elements = new HashSet<>();
        /** Use hashset to avoid duplication of data**/
        elements.addAll(listSource);
        listSource.clear();
        listSource.addAll(elements);
        return listSource;
    }

    /**
     * Handles the attachment activity's result: the file must exist and pass
     * FileUtil.isFileSizeAcceptable, otherwise an alert is shown, and an oversized file is deleted
     * first.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT && responseCode == RESULT_OK) {
            Uri capturedPhotoUri = intent.getParcelableExtra("CapturedPhotoResultOrFilePathTag");
            if (capturedPhotoUri != null) {
                File loadePhotoFile = new File(capturedPhotoUri.getPath());
                if (loadePhotoFile != null && loadePhotoFile.exists()) {
                    final String filePath = capturedPhotoUri.getPath();
                    // A file that is too large is deleted from storage before the warning is
                    // shown.
                    if (!FileUtil.isFileSizeAcceptable(loadePhotoFile)) {
                        if (loadePhotoFile != null && loadePhotoFile.exists()) {
                            loadePhotoFile.delete();
                        }
                        AlertUtil.showAlert(CreateCampaignActivity.this, this.getResources().getString(R.string.create_campaign_label), this.getResources().getString(R.string.max_file_length_warning_msg), DialogIconCodes.DIALOG_FAILED.getIconCode());
                        return;
                    } else {
                        // Paths without ".pdf" are decoded as ARGB_8888 bitmaps; PDF paths pass a
                        // null bitmap, and both continue to updateImage.
                        if (!capturedPhotoUri.getPath().contains(".pdf")) {
                            BitmapFactory.Options loPhotoOptions = new BitmapFactory.Options();
                            loPhotoOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath, loPhotoOptions);
                            updateImage(imageBitmap, filePath);
                            return;
                        } else {
                            updateImage(null, filePath);
                            return;
                        }
                    }
                }
            }
            // Reached when the result has no Uri or the file does not exist.
            AlertUtil.showAlert(CreateCampaignActivity.this, this.getResources().getString(R.string.create_campaign_label), "Could not find the profile pic.", DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Starts the copy task for the picked file; the bitmap travels with the tasks but the document
     * is built from the copied file.
     */
    public void updateImage(final Bitmap offerImageBitmap, final String filePath) {
      new UpdateImage(offerImageBitmap).execute(new String[]{filePath});
    }

    /**
     * Copies the picked file into app storage, then chains ProcessUpdatedOfferImage to build the
     * upload document. The progress dialog covers the copy only.
     */
    class UpdateImage extends AsyncTask<String, Void, String> {
        private Bitmap offerImageBitmap;

        UpdateImage(Bitmap bitmap) {
            this.offerImageBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(CreateCampaignActivity.this, "Please wait..");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Copies into the notification image path when documentType is NOTIFICATION,
                // otherwise into the business logo path.
                String src = strings[0];
                File source = new File(src);
                if (source != null && source.exists()) {
                    String destPath = DorbevioApplication.getApplication().getApplicationUserStoragePath("Business Logo");
                    if (documentType == DocumentType.NOTIFICATION.getCode()) {
                        destPath = DorbevioApplication.getApplication().getApplicationUserStoragePath("TempNotificationImage");
                    }
                    File dest = new File(destPath);
                    // An existing destination is deleted and created empty before the copy.
                    if (dest.exists()) {
                        dest.delete();
                        dest.createNewFile();
                    }
                    FileUtil.copyFile(source, dest);
                    newOfferImageFilePath = dest.getAbsolutePath();
                    isImageUpdated = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The copied path is returned while isImageUpdated is set; null leads to the attach
            // failure alert.
            if (isImageUpdated) {
                return newOfferImageFilePath;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String newFilePath) {
            dismissProgressDialog();
            // The document is built in a second task, while the row at once shows the image as
            // attached with the delete icon.
            if (newFilePath != null) {
                new ProcessUpdatedOfferImage(offerImageBitmap).execute();
                if (documentType == DocumentType.NOTIFICATION.getCode()) {
                    attachImageLayout.setVisibility(View.GONE);
                    deleteOfferImageIv.setVisibility(View.VISIBLE);
                    offerImageNameTv.setText("Notification Image");
                }
            } else {
                AlertUtil.showAlert(CreateCampaignActivity.this, ab_title, "Could not attach the image.", DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
        }
    }

    /**
     * Builds the upload document from the copied file in the background and hands it to
     * newOfferImageDoc on the main thread.
     */
    class ProcessUpdatedOfferImage extends AsyncTask<Void, Void, Exception> {
        private Bitmap offerImageBitmap;
        private DocumentModel builtDoc;

        ProcessUpdatedOfferImage(Bitmap bitmap) {
            offerImageBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                // Every document is new, uploaded by the brand, a file upload and marked "jpg";
                // the notification branch adds the type and name.
                DocumentModel doc = new DocumentModel();
                doc.setDocumentUploadedByType(DocumentUploadedByType.BRAND.getCode());
                doc.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                doc.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                doc.setDocumentExtention("jpg");
                if (documentType == DocumentType.NOTIFICATION.getCode()) {
                    doc.setDocumentType(DocumentType.NOTIFICATION.getCode());
                    doc.setDocumentName("Notification Image");
                    // When replacing an edited image, its guid and id are reused, and a known id
                    // changes the status to updated.
                    if (offerImageDocToEdit != null) {
                        if (offerImageDocToEdit.getGuid() != null && offerImageDocToEdit.getGuid().length() > 0) {
                            doc.setGuid(offerImageDocToEdit.getGuid());
                        }
                        if (offerImageDocToEdit.getDocumentId() != null) {
                            doc.setDocumentId(offerImageDocToEdit.getDocumentId());
                            doc.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.UPDATED.getCode());
                        }
                    }
                }

                if (newOfferImageFilePath != null && newOfferImageFilePath.length() > 0) {
                    doc.setFilePath(newOfferImageFilePath);
                    // The file is embedded as a base64 string next to its path.
                    doc.setDocumentData(FileUtil.encodeFileToBase64BinaryString(new File(newOfferImageFilePath)));
                }
                builtDoc = doc;
                isImageUpdated = false;
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return ex;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception ex) {
            // The document is kept only if building succeeded and the delete icon is still shown,
            // so an image removed meanwhile is not reattached.
            if (ex == null && builtDoc != null && deleteOfferImageIv.getVisibility() == View.VISIBLE) {
                newOfferImageDoc = builtDoc;
            }
        }
    }

    /**
     * Shows the palette and applies the chosen color to the editor text or background and to the
     * matching indicator; a dismissed dialog changes nothing.
     */
    private void showPalette(final boolean isTextColorSpectrum) {
        new SpectrumDialog.Builder(this)
                .setColors(R.array.palette_colors)
                .setSelectedColorRes(R.color.md_blue_500)
                .setDismissOnColorSelected(true)
                .setOutlineWidth(2)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(boolean positiveResult, int color) {
                        if (positiveResult && richTextEditor != null) {
                            if (isTextColorSpectrum) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The color goes through a hex string, so 0xFF2196F3
                                        // becomes "#FF2196F3"; text color is applied after 30 ms
                                        // and background color at once.
                                        richTextEditor.setTextColor(Color.parseColor("#" + Integer.toHexString(color).toUpperCase()));
                                    }
                                }, 30);
                                textColorOptionIndicatorView.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(color).toUpperCase()));
                            } else {
                                richTextEditor.setTextBackgroundColor(Color.parseColor("#" + Integer.toHexString(color).toUpperCase()));
                                bgColorOptionIndicatorView.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(color).toUpperCase()));
                            }
                        }
                    }
                }).build().show(getSupportFragmentManager(), "Palette_dialog");
    }
}
