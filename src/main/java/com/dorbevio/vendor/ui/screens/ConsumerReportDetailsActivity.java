/*
 * Shows one consumer's profile. The caller passes a UserModel as JSON in the DK_REPORT extra;
 * onCreate uses it to title the drawer and, if it has a non-empty GUID, getDkDetails posts that
 * GUID to the backend's /user/findConsumer endpoint. The first result of that lookup goes to
 * updateUIWithDetails, which reveals the card that initViews left hidden and fills it, hiding
 * every value and its label when the value is missing. Of the addresses, the profile-default one
 * (or else the first) becomes the main address and up to two of the rest fill the extra rows. A
 * missing GUID, an empty reply or an unreadable reply shows a failure dialog whose button closes
 * the screen.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelFindResponse;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.DateUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class ConsumerReportDetailsActivity extends BaseFragmentActivity {

  /**
   * Intent extra key whose value is the UserModel serialised as JSON; onCreate parses it back with
   * Gson.
   */
  public static final String DK_REPORT = "dk_report";
  /**
   * Intent extra key for the caller's list position, read into dkPosition with -1 when the extra
   * is absent.
   */
  public static final String ITEM_POSITION = "dk_item_position";
  private AppCompatImageView dkImageIv;
  private AppCompatTextView user_name_label_tv;
  private AppCompatTextView userNameTv;
  private AppCompatTextView mobileNoLabelTv;
  private AppCompatTextView mobileNoTv;
  private AppCompatTextView emailIdLabelTv;
  private AppCompatTextView emailIdTv;
  private AppCompatTextView dateOFBirthLabelTv;
  private AppCompatTextView dobTv;
  private AppCompatTextView addressLabelTv;
  private AppCompatTextView addressTv;
  private AppCompatTextView address1LabelTv;
  private AppCompatTextView address1Tv;
  private AppCompatTextView address2LabelTv;
  private AppCompatTextView address2Tv;
  private AppCompatTextView invoiceLabelTv;
  private LinearLayout deleteLayout;
  private LinearLayout editLayout;
  private CardView mainCardLayout;
  private CardView invoiceCardView;
  private LinearLayout invoice_ll;
  private LinearLayout warranty_ll;
  private CardView warrantyCardView;
  private int dkPosition;
  /**
   * Main address shown in addressTv, with selectedAddressIndex giving its place in the sorted
   * address list so it can be removed before the extra rows are filled.
   */
  private AddressModel selectedAddress;
  private int selectedAddressIndex;
  /**
   * Model decoded from the intent; it supplies the title and the GUID, while the fields on the
   * card come from the lookup result.
   */
  private UserModel userModel;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_report_details);
    // A missing or absent extra leaves userModel null, which gives the generic title and the alert
    // branch further down.
    if (getIntent() != null) {
      Gson gson = new Gson();
      String userModelStr = getIntent().getStringExtra(DK_REPORT);
      if(null!= userModelStr){
        userModel = gson.fromJson(userModelStr,UserModel.class);
      }
      dkPosition = getIntent().getIntExtra(ITEM_POSITION, -1);
    }
    // The title is the first name plus a space plus the last name when both are non-empty; a
    // non-empty first name with no last name gives, for first name "A", the title "A " with a
    // trailing space. A null or empty first name, or no model at all, gives the generic details
    // label.
    if (null != userModel) {
      if (null != userModel.getFirstName()) {
        if (userModel.getFirstName().length() > 0)
          setUpNavigationDrawer(userModel.getFirstName() + " " + (null != userModel.getLastName() && userModel.getLastName().length() > 0 ? userModel.getLastName() : ""),null,null,false);
        else
          setUpNavigationDrawer(getString(R.string.unique_consumer_details_label),null,null,false);
      } else {
        setUpNavigationDrawer(getString(R.string.unique_consumer_details_label),null,null,false);
      }
    } else {setUpNavigationDrawer(getString(R.string.unique_consumer_details_label),null,null,false);}
    // Views are bound before the lookup starts, because its response handler writes straight into
    // them.
    initViews();
    // Only a non-empty GUID can be looked up; otherwise the alert below appears and any tap on it
    // finishes the activity.
    if (null != userModel && null != userModel.getGuid() && userModel.getGuid().length() > 0) {
      getDkDetails(userModel.getGuid());
    } else {
      final OnClickListener onClickListener = new OnClickListener() {
        @Override public void onClick(DialogPlus dialog, View view) {
          finish();
        }
      };
      AlertUtil.showAlert(this, R.string.unique_consumer_details_label, R.string.connection_socket_ssl_exception,
          getResources().getString(R.string.ok_label), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }
  }

  /**
   * The card starts GONE, so nothing of the profile appears until updateUIWithDetails makes it
   * visible.
   */
  private void initViews() {

    mainCardLayout = (CardView) findViewById(R.id.item_card_lay);
    mainCardLayout.setVisibility(View.GONE);

    user_name_label_tv = (AppCompatTextView) findViewById(R.id.user_name_label_tv);
    mobileNoLabelTv = (AppCompatTextView) findViewById(R.id.mobile_no_label_tv);
    emailIdLabelTv = (AppCompatTextView) findViewById(R.id.email_id_label_tv);
    dateOFBirthLabelTv = (AppCompatTextView) findViewById(R.id.date_of_birth_label_tv);
    addressLabelTv = (AppCompatTextView) findViewById(R.id.address_label_tv);
    address1LabelTv = (AppCompatTextView) findViewById(R.id.address1_label_tv);
    address2LabelTv = (AppCompatTextView) findViewById(R.id.address2_label_tv);

    userNameTv = (AppCompatTextView) findViewById(R.id.user_name_tv);
    mobileNoTv = (AppCompatTextView) findViewById(R.id.mobile_no_tv);
    emailIdTv = (AppCompatTextView) findViewById(R.id.email_id_tv);
    dobTv = (AppCompatTextView) findViewById(R.id.date_of_birth_tv);
    addressTv = (AppCompatTextView) findViewById(R.id.address_tv);
    address1Tv = (AppCompatTextView) findViewById(R.id.address1_tv);
    address2Tv = (AppCompatTextView) findViewById(R.id.address2_tv);
  }


  /**
   * Runs its work through runOnUiThread because it is called from the network callback. Each field
   * pairs a value view with a label view, and the two are hidden together when the value is
   * missing.
   */
  private void updateUIWithDetails(final String userId, final UserModel userModel) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        mainCardLayout.setVisibility(View.VISIBLE);
        if (userModel.getFirstName() != null) {
          // A null last name is replaced by an empty string in the card; the drawer title is
          // refreshed only when the first name is non-empty, using the same rule as onCreate.
          userNameTv.setText(userModel.getFirstName() + " " + ((userModel.getLastName() != null) ? userModel.getLastName() : ""));
          if (userModel.getFirstName().length() > 0)
            setUpNavigationDrawer(userModel.getFirstName() + " " + (null != userModel.getLastName() && userModel.getLastName().length() > 0 ? userModel.getLastName() : ""),null,null,false);
        } else {
          userNameTv.setVisibility(View.GONE);
          user_name_label_tv.setVisibility(View.GONE);
        }
        if (userModel.getMobile() != null) {
          mobileNoTv.setText(userModel.getMobile());
        } else {
          mobileNoTv.setVisibility(View.GONE);
          mobileNoLabelTv.setVisibility(View.GONE);
        }
        if (userModel.getEmail() != null) {
          emailIdLabelTv.setVisibility(View.VISIBLE);
          emailIdTv.setVisibility(View.VISIBLE);
          emailIdTv.setText(userModel.getEmail());
        } else {
          emailIdLabelTv.setVisibility(View.GONE);
          emailIdTv.setVisibility(View.GONE);
        }

        if (userModel.getDob() != null) {
          // A date at or before the epoch (time of zero or less) counts as missing and hides the
          // row; a later one is shown as dd/MM/yyyy.
          if (userModel.getDob().getTime() > 0L) {
            setDOBDateVisible(true);
            dobTv.setText(DateUtil.convertTimeInMillisToDateStr(userModel.getDob().getTime(), "dd/MM/yyyy"));
          } else {
            setDOBDateVisible(false);
          }
        } else {
          setDOBDateVisible(false);
        }

        if (null != userModel.getAddress() && !userModel.getAddress().isEmpty()) {
          List<AddressModel> userAddressList = userModel.getAddress();
          // Sorts in place by AddressModel's natural order, so the positions counted below refer
          // to this sorted list.
          Collections.sort(userAddressList);
          // Prefer the profile default address; otherwise fall back to the first one
          int addrPosIndex = 0;
          // addrPosIndex counts positions as the loop walks, and the loop stops at the first
          // address whose type code equals the profile-default code, leaving selectedAddressIndex
          // at that position.
          for (AddressModel addressModel : userAddressList) {
            if ((null != addressModel.getAddressType()) && addressModel.getAddressType().intValue() == AddressType.USER_PROFILE_DEFAULT.getCode().intValue()) {
              selectedAddress = addressModel;
              selectedAddressIndex = addrPosIndex;
              addressTv.setText(getFormattedAddress(selectedAddress));
              break;
            }
            addrPosIndex++;
          }
          if (null == selectedAddress) {
            selectedAddress = userModel.getAddress().get(0);
            selectedAddressIndex = 0;
            addressTv.setText(getFormattedAddress(selectedAddress));
          }
          // Removing the main address leaves only the others for the extra rows. Example: four
          // addresses with the default at index 2 leave three; indexes 0 and 1 fill address1 and
          // address2 and the third is not shown.
          userAddressList.remove(selectedAddressIndex);


          if (userAddressList.size() >= 2) {
            address1Tv.setText(getFormattedAddress(userAddressList.get(0)));
            address2Tv.setText(getFormattedAddress(userAddressList.get(1)));
          } else if (userAddressList.size() == 1) {
            address1Tv.setText(getFormattedAddress(userAddressList.get(0)));
            address2Tv.setVisibility(View.GONE);
            address2LabelTv.setVisibility(View.GONE);
          } else {
            address1Tv.setVisibility(View.GONE);
            address1LabelTv.setVisibility(View.GONE);
            address2Tv.setVisibility(View.GONE);
            address2LabelTv.setVisibility(View.GONE);
          }
        } else {
          // No address list, or an empty one: all three address rows are hidden along with their
          // labels.
          addressLabelTv.setVisibility(View.GONE);
          addressTv.setVisibility(View.GONE);
          address1LabelTv.setVisibility(View.GONE);
          address1Tv.setVisibility(View.GONE);
          address2LabelTv.setVisibility(View.GONE);
          address2Tv.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Builds a UserModel holding only the GUID as userId and the tenant id, adds the common request
   * parameters, and posts its JSON to /user/findConsumer. The progress dialog shown first is
   * dismissed in both callbacks. A transport failure shows its message and leaves the screen open;
   * a non-empty body is parsed as UserModelFindResponse and its first result rendered; an empty
   * body or a parse error shows an alert whose positive button closes the screen.
   */
  private void getDkDetails(String userGuid) {
    UserModel deviceKeeper = new UserModel();

    deviceKeeper.setUserId(userGuid);
    deviceKeeper.setTenantId(Application.getInstance().getTenantId());
    try {
      showProgressDialog(this, getResources().getString(R.string.fecthing_details));
      RestCall restCall = new RestCall();
      restCall.setOnRestCallListener(new RestCall.RestCallListener() {

        @Override public void onFailure(Call call, IOException e) {
          dismissProgressDialog();
          e.printStackTrace();
          AlertUtil.showAlert(ConsumerReportDetailsActivity.this, R.string.unique_consumer_details_label, e.getLocalizedMessage(),
              DialogIconCodes.DIALOG_FAILED.getIconCode());
        }

        @Override public void onResponse(RestCall.Result result, String bodyResp, List<ErrorMessage> errMsgs, String message) {
          dismissProgressDialog();
          if (bodyResp != null && bodyResp.length() > 0) {
            try {
              UserModelFindResponse userModelFindResponse = JSONAdaptor.fromJSON(bodyResp, UserModelFindResponse.class);
              List<UserModel> userModelList = userModelFindResponse.getResults();
              // An empty result list shows nothing further: the card stays hidden and no alert is
              // raised.
              if (userModelList != null && userModelList.size() > 0) {
                updateUIWithDetails(userModelList.get(0).getGuid(), userModelList.get(0));
              }
            } catch (DorbevioException e) {
              e.printStackTrace();
              AlertUtil.showAlert(ConsumerReportDetailsActivity.this, R.string.unique_consumer_details_label,
                  R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok), new OnClickListener() {
                    @Override public void onClick(DialogPlus dialog, View view) {
                      if (view.getId() == R.id.positive_btn) {
                        dialog.dismiss();
                        finish();
                      }
                    }
                  }, DialogIconCodes.DIALOG_FAILED.getIconCode());
            }
          } else {
            OnClickListener onClickListener = new OnClickListener() {
              @Override public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                  dialog.dismiss();
                  finish();
                }
              }
            };
            AlertUtil.showAlert(ConsumerReportDetailsActivity.this, R.string.unique_consumer_details_label,
                R.string.connection_socket_ssl_exception, getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
          }
        }
      });
      (new UserManagementAction()).addCommonRequestParameters(deviceKeeper);
      // Set again after addCommonRequestParameters, so the request carries userGuid whatever that
      // call left in userId.
      deviceKeeper.setUserId(userGuid);
      restCall.post(this, false, getResources().getString(R.string.please_wait),
          (DorbevioApplication.getApplication().getBackendUrl() + "/user/findConsumer"), com.dorbevio.vendor.networking.json.JSONAdaptor.toJSON(deviceKeeper));
    } catch (IOException e) {
      e.printStackTrace();
    } catch (DorbevioException e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the date-of-birth label and value in the same state so one never shows without the
   * other.
   */
  private void setDOBDateVisible(boolean isVisible) {
    if (isVisible) {
      dateOFBirthLabelTv.setVisibility(View.VISIBLE);
      dobTv.setVisibility(View.VISIBLE);
    } else {
      dateOFBirthLabelTv.setVisibility(View.GONE);
      dobTv.setVisibility(View.GONE);
    }
  }

  /**
   * Joins the non-empty parts in the order line one, line two, city, state, country, pin code; the
   * first four are each followed by ", ", the country by a space, and the pin code is prefixed
   * with " - ". Example: line one "12 Main St", city "Pune", country "India", pin "411001" gives
   * "12 Main St, Pune, India  - 411001", with two spaces before the dash. A null model returns
   * null; a model with every part empty returns an empty string.
   */
  private String getFormattedAddress(AddressModel addressModel) {
    String formattedAddress = null;
    if (null != addressModel) {
      StringBuilder stringBuilder = new StringBuilder();
      if ((addressModel.getLineOne() != null) && addressModel.getLineOne().length() > 0)
        stringBuilder.append(addressModel.getLineOne() + ", ");
      if ((addressModel.getLineTwo() != null) && addressModel.getLineTwo().length() > 0)
        stringBuilder.append(addressModel.getLineTwo() + ", ");
      if ((addressModel.getCity() != null) && addressModel.getCity().length() > 0)
        stringBuilder.append(addressModel.getCity() + ", ");
      if ((addressModel.getState() != null) && addressModel.getState().length() > 0)
        stringBuilder.append(addressModel.getState() + ", ");
      if ((addressModel.getCountry() != null) && addressModel.getCountry().length() > 0)
        stringBuilder.append(addressModel.getCountry() + " ");
      if ((addressModel.getPinCode() != null) && addressModel.getPinCode().length() > 0)
        stringBuilder.append(" - " + addressModel.getPinCode());
      formattedAddress = stringBuilder.toString();
    }
    return formattedAddress;
  }
}
