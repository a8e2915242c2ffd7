/*
 * Runs the OTP step of sign-up: the user's number is shown and the code arrives typed, from the
 * launch intent, from an SmsReceiver callback or from an SmsModel posted on the event bus.
 * Finishing the code or tapping send goes through validateAndProceed, which checks the network and
 * the length and builds a ChangePasswordModel. verifyOTP then posts that model, saves the returned
 * tokens, reads the subject claim from the access token's payload and offers a dialog that leads
 * to SignUpActivity. The resend link posts a fresh UserModel to the sign-up endpoint instead. Bus
 * registration follows onResume/onPause, and one MediaPlayer is reused for the alert sound.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.io.BaseEncoding;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.SmsModel;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AccessTokenModel;
import com.dorbevio.vendor.model.newapis.ChangePasswordModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.UserAuthModel;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.networking.util.RequestTypes;
import com.dorbevio.vendor.receiver.SmsReceiver;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.SmoothCheckBox;
import com.dorbevio.vendor.ui.custom.otpview.OTPListener;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.util.AlertUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dorbevio.vendor.util.AccessPreferences;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class OTPVerificationActivity extends BaseFragmentActivity implements OTPListener, DorbevioActionListener {

	public static final String TAG = OTPVerificationActivity.class.getName();
	
	/**
	 * Intent extra key; a non-empty value pre-fills the OTP view and plays the alert when the
	 * screen opens.
	 */
	public static final String REQUESTED_OTP = "otp";
	public static final String COUNTRY_ISD_CODE = "country_isd_code";
	private static final long SHOW_TICK_DURATION = 2500;
	
	private AppCompatTextView greetingTv, resendOTPbttn, loginPrincipalTv;
	private TextView otpErrorTV;
	private OtpTextView otpEt;
	private SmoothCheckBox tickView;
	private AppCompatButton sendOTPbttn;

	/**
	 * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent, hence
	 * the null check before use.
	 */
	private String OTP = "";

	private SmsReceiver mSmsReceiver;
	/**
	 * Only one player is kept: playAlertSound releases the old one before creating the next, and
	 * onDestroy releases the last.
	 */
	private MediaPlayer mp;
	private RelativeLayout mainLayout;

	private int resId;

	private EventBus bus;

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with unregister in onPause, so onEvent only fills the OTP while
		// the screen is in the foreground; EventBus throws if the same subscriber registers twice.
		bus.register(this);
		startSMSListener(this);
	}

	@Override
	public void onPause() {
		bus.unregister(this);
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otpverfication);
		
		// Must be set here, before the first onResume uses it.
		bus = EventBus.getDefault();

		if (getIntent() != null) {
			this.OTP = getIntent().getStringExtra(REQUESTED_OTP);
		}

		// Every view field is null until initViews runs, so it has to come before the focus change
		// and any setOTP call below.
		initViews();
		// Moves focus to the root layout so the OTP field is not focused when the screen opens.
		clearEditTextsFocus();

		if (this.OTP != null && this.OTP.length() > 0) {
			if (otpErrorTV != null) {
				if (otpErrorTV.isShown()) {
					otpErrorTV.setVisibility(View.INVISIBLE);
				}
			}
			otpEt.setOTP(this.OTP);
			playAlertSound();
		}
		
		if (Application.getInstance().getMobileNumber() != null && Application.getInstance().getMobileNumber().length() > 0) {
			// Shows the number with its ISD code, e.g. ISD "44" and number "7000000000" give "+44
			// 7000000000".
			String msg = "+" + Application.getInstance().getIsdCode() + " " + Application.getInstance().getMobileNumber();
			loginPrincipalTv.setText(msg);
		}
		
		this.sendOTPbttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyPad();
				validateAndProceed();
			}
		});

		this.resendOTPbttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (otpErrorTV.isShown()) {
					otpErrorTV.setVisibility(View.INVISIBLE);
				}
				
				try {
					// No active network means no connection, so the resend stops with an alert
					// before any request is built.
					NetworkInfo activeNetwork = mSystemService.getActiveNetworkInfo();
					if (activeNetwork == null) {
						AlertUtil.showAlert(OTPVerificationActivity.this, R.string.no_network_title, R.string.no_network_message,
								DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
						return;
					}
				
					// The login principal is the mobile number when present, otherwise the email;
					// with neither, the model is handed over without one.
					ChangePasswordModel cPassModel = new ChangePasswordModel();
					if (Application.getInstance().getMobileNumber() != null
							&& Application.getInstance().getMobileNumber().length() > 0) {
						cPassModel.setLoginPrincipal(Application.getInstance().getMobileNumber());
					} else if (Application.getInstance().getEmailId() != null
							&& Application.getInstance().getEmailId().length() > 0) {
						cPassModel.setLoginPrincipal(Application.getInstance().getEmailId());
					}
					DorbevioApplication.setModelToTakeAction(cPassModel);
					
					// The old digits and the view's state are cleared so a stale code is not
					// resubmitted alongside the new one.
					otpEt.setOTP("");
					otpEt.resetState();
					
					resendOTP();
				} catch (DorbevioException nhex) {
					nhex.printStackTrace();
					AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
							nhex.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
				}
			}
		});

		/**
		 * This block of code executes the code to extract OTP from the SMS
		 */
		mSmsReceiver = new SmsReceiver();
		// An OTP read from an SMS replaces whatever was typed: clear, reset, then set, as in
		// onEvent; a timeout is ignored.
		mSmsReceiver.setOnSmsReceivedListener(new SmsReceiver.OnSmsReceivedListener() {
			@Override
			public void onSmsReceived(String sender, String otp) {
				if (otpErrorTV.isShown()) {
					otpErrorTV.setVisibility(View.INVISIBLE);
				}
				otpEt.setOTP("");
				otpEt.resetState();
				otpEt.setOTP(otp);
				playAlertSound();

				LOG.d("Checking", "" + otp);
			}

			@Override
			public void onOTPTimeOut() {
			}
		});
	}

	private void clearEditTextsFocus() {
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.setClickable(true);
		mainLayout.requestFocus();
	}

	private void initViews() {

		mainLayout = (RelativeLayout) findViewById(R.id.main_lay);
		greetingTv = (AppCompatTextView) findViewById(R.id.greeting_tv);
		otpEt = (OtpTextView) findViewById(R.id.otp_et);
		// Routes typing and completion events from the OTP view to onInteractionListener and
		// onOTPComplete.
		otpEt.setOtpListener(this);
		tickView = (SmoothCheckBox) findViewById(R.id.tick_view);
		otpErrorTV = (TextView) findViewById(R.id.error_tv);
		otpErrorTV.setVisibility(View.INVISIBLE);
		sendOTPbttn = (AppCompatButton) findViewById(R.id.send_bttn);
		resendOTPbttn = (AppCompatTextView) findViewById(R.id.resend_bttn);
		loginPrincipalTv = (AppCompatTextView) findViewById(R.id.login_pricipal);
		
	}



	/**
	 * Posts the filled model to the OTP validation endpoint; every failure path closes the
	 * progress dialog and shows an alert, and success shows a dialog whose OK button moves on to
	 * SignUpActivity.
	 */
	private void verifyOTP(ChangePasswordModel cPassModel) throws DorbevioException {
		cPassModel.setRequestType(RequestTypes.VERIFY_OTP_REQ);
		
		RestCall restcall = new RestCall();
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				dismissProgressDialog();
				e.printStackTrace();
				AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
						e.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
			}

			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> messages,
					String contentLength) {
				// The server's first error message becomes the alert text.
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					dismissProgressDialog();
					AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
							messages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
				} else {
					try {
						LOG.d(TAG, "OTP validation response received");
						
						//fetching the response in UserAuthModel
						UserAuthModel userAuthModel = JSONAdaptor.fromJSON(response, UserAuthModel.class);
						if (userAuthModel != null) {
							String accessToken = userAuthModel.getAccess_token();
							// Both tokens are saved as returned, before the access token is
							// checked for being empty.
							AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_access_token", accessToken);

							String refreshToken = userAuthModel.getRefresh_token();
							AccessPreferences.put(DorbevioApplication.getContext(), "nhancenow_refresh_token", refreshToken);

							if (accessToken != null && accessToken.length() > 0) {
								// the token payload is the second dot-separated part
								String encodedString = accessToken.split("\\.", 3)[1];
								if (encodedString != null && encodedString.length() > 0) {
									// Guava's decoder throws IllegalArgumentException on
									// characters outside its alphabet; the catch below turns that
									// into an alert.
									String accessTokenJsonData = new String(BaseEncoding.base64().decode(encodedString));
									if (accessTokenJsonData.length() > 0) {
										AccessTokenModel accessTokenModel = JSONAdaptor.fromJSON(accessTokenJsonData, AccessTokenModel.class);
										if (accessTokenModel != null && accessTokenModel.getSub() != null
												&&accessTokenModel.getSub().length() > 0) {
											// The token's subject becomes the user id used by
											// later screens, before the success dialog opens.
											Application.getInstance().setUserProfileUserIdOrGuid(accessTokenModel.getSub());
											OnClickListener posBtnListener = new OnClickListener() {

												@Override
												public void onClick(DialogPlus dialog, View view) {
													int id = view.getId();
													if (id == R.id.positive_btn) {
														dialog.dismiss();
														Intent goToSignUp = new Intent(OTPVerificationActivity.this, SignUpActivity.class);
														startActivity(goToSignUp);
														finish();
													}
												}
											};
											AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
													getResources().getString(R.string.congrats_OTP_has_been_verified_successfully), getResources().getString(R.string.ok),
														posBtnListener, DialogIconCodes.DIALOG_SUCCESS.getIconCode(), false);
										}
									}
								}
							} else {
								AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
										getResources().getString(R.string.failed_to_fetch_or_update_details),
										DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
							}
						} else {
							AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
									getResources().getString(R.string.failed_to_fetch_or_update_details),
									DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
						}
					} catch (Exception nex) {
						dismissProgressDialog();
						nex.printStackTrace();
						AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
								nex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
					}
				}
			}
		});

		try
		{
			// Common parameters must be added before serialization, or the posted JSON would not
			// contain them.
			new UserManagementAction().addCommonRequestParameters(cPassModel);
			restcall.post(
					OTPVerificationActivity.this,
					true,
					getResources().getString(R.string.verifying_otp),
					DorbevioApplication.getApplication().getBackendUrl()+"/auth/validateOtpR1",
					JSONAdaptor.toJSON(cPassModel));
		}
		catch( IOException ioe )
		{
			dismissProgressDialog();
			ioe.printStackTrace();
			AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
					ioe.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		}
		catch ( DorbevioException nex )
		{
			dismissProgressDialog();
			nex.printStackTrace();
			AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.validate_otp_screen_title),
					nex.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		}
	}
	
	/**
	 * Requests a new OTP by sending the sign-up model again with request type OTP_REQ; the
	 * returned guid replaces the stored user id.
	 */
	private void resendOTP() throws DorbevioException {
		Application appInstance = Application.getInstance();
		UserModel userModel = new UserModel();
		userModel.setIsdCode(Integer.parseInt(appInstance.getIsdCode()));
		userModel.setOs("Android");
		userModel.setMobile(appInstance.getMobileNumber());
		userModel.setRequestType(RequestTypes.OTP_REQ); // for resending OTP
		// The backend URL is chosen from the ISD code here, so this must run before getBackendUrl
		// builds the request URL below.
		DorbevioApplication.getApplication().setBackendUrlOnRequest(appInstance.getIsdCode()+"");
		RestCall restcall = new RestCall();
		restcall.setOnRestCallListener(new RestCall.RestCallListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				dismissProgressDialog();
				e.printStackTrace();
				AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label), e.getMessage(),
						DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
			}

			@Override
			public void onResponse(RestCall.Result result, String response, List<ErrorMessage> messages,
					String contentLength) {
				if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
					dismissProgressDialog();
					AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label), messages.get(0).getMessageDescription(),
							DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
				} else {
					try {
						LOG.d(TAG, ""  + response);
						UserModelResponse userModelResponse = JSONAdaptor.fromJSON(response, UserModelResponse.class);
						UserModel userModel = userModelResponse.getMessage();
						userModel.setRequestType(RequestTypes.OTP_REQ);
						// The user id stored for this number is taken from the guid in the
						// response.
						Application.getInstance().setUserProfileUserIdOrGuid(userModel.getGuid());
						AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label),
								getResources().getString(R.string.otp_resend_request_successfull), DialogIconCodes.DIALOG_SUCCESS.getIconCode());
					} catch (Exception nex) {
						dismissProgressDialog();
						nex.printStackTrace();
						AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label), nex.getMessage(),
								DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
					}
				}
			}
		});

		try
		{
			new UserManagementAction().addCommonRequestParameters(userModel);
			restcall.post(
					OTPVerificationActivity.this,
					true,
					getResources().getString(R.string.please_wait),
					DorbevioApplication.getApplication().getBackendUrl()+"/customer/signUpForOutletMgr",
					JSONAdaptor.toJSON(userModel));
		}
		catch( IOException ioe )
		{
			dismissProgressDialog();
			ioe.printStackTrace();
			AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label), ioe.getMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		}
		catch ( DorbevioException nex )
		{
			dismissProgressDialog();
			nex.printStackTrace();
			AlertUtil.showAlert(OTPVerificationActivity.this, getResources().getString(R.string.sign_up_label), nex.getMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
		}
	}

	/**
	 * Receives an OTP posted on the event bus and fills it into the OTP view.
	 * @param p_smsModel
	 */
	@Subscribe
	public void onEvent(SmsModel p_smsModel) {
		// Same steps as the SMS receiver callback: hide the error, clear and reset the view, fill
		// the new code and play the alert.
		if (otpErrorTV.isShown()) {
			otpErrorTV.setVisibility(View.INVISIBLE);
		}
		otpEt.setOTP("");
		otpEt.resetState();
		otpEt.setOTP(p_smsModel.getOTP());
		playAlertSound();

		LOG.d("Checking", "" + p_smsModel.getOTP());
	}

	/**
	 * Checks in order: network, then OTP content; only when both pass is the request built and
	 * sent.
	 */
	private void validateAndProceed() {
		NetworkInfo activeNetwork = mSystemService.getActiveNetworkInfo();
		if (activeNetwork == null) {
			AlertUtil.showAlert(this, R.string.no_network_title, R.string.no_network_message,
					DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
			return;
		}
		if (!isValidateOtpDataValid()) {
			LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
			return;
		}

		this.setDataToModelAndProceed();

	}

	/**
	 * The ISD code is set only when a mobile number is present and its ISD string is non-empty.
	 */
	private void setDataToModelAndProceed() {
		Application appInstance = Application.getInstance();
		String otp = otpEt.getOtp();
		LOG.d("getOTP", "" + otp);

		ChangePasswordModel cPassModel = new ChangePasswordModel();
		cPassModel.setOtp(otp);
		if (Application.getInstance().getMobileNumber() != null
				&& Application.getInstance().getMobileNumber().length() > 0) {
			cPassModel.setLoginPrincipal(Application.getInstance().getMobileNumber());
			if (appInstance.getIsdCode() != null && appInstance.getIsdCode().length() > 0) {
				cPassModel.setIsdCode(Integer.parseInt(appInstance.getIsdCode()));
			}
		}

		try {
			this.verifyOTP(cPassModel);
		} catch (DorbevioException e) {
			e.printStackTrace();
			AlertUtil.showAlert(this, getResources().getString(R.string.sign_up_label), e.getLocalizedMessage(),
					DialogIconCodes.DIALOG_FAILED.getIconCode());
		}
	}

	/**
	 * Compares the trimmed length with the OTP_LENGTH resource: 0 asks for an OTP, anything from 1
	 * up to one short is incomplete, and that length or more passes; with OTP_LENGTH 4, "12" is
	 * incomplete.
	 */
	private boolean isValidateOtpDataValid() {
		boolean isValid = false;
		if (otpEt.getOtp().trim().length() == 0) {
			setOTPError(true, getString(R.string.please_enter_otp));
		} else if (otpEt.getOtp().trim().length() > 0
				&& otpEt.getOtp().trim().length() < getResources().getInteger(R.integer.OTP_LENGTH)) {
			setOTPError(true, getString(R.string.incoomplete_otp));
		} else {
			setOTPError(false, "");
			isValid = true;
		}
		return isValid;
	}

	/**
	 * The text is always written, so passing "" with false both hides and empties the error line.
	 */
	private void setOTPError(boolean needToShowError, String errorMessage) {
		if (otpErrorTV != null) {
			if (needToShowError) {
				// isShown is true only when the view and all its ancestors are visible, so the
				// visibility is changed only when it really differs.
				if (!otpErrorTV.isShown()) {
					otpErrorTV.setVisibility(View.VISIBLE);
				}
			} else {
				if (otpErrorTV.isShown()) {
					otpErrorTV.setVisibility(View.INVISIBLE);
				}
			}
			otpErrorTV.setText(errorMessage);
		}
	}

	private void playAlertSound() {
		// Makes the volume keys adjust the music stream the alert plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (mp != null) {
			mp.release();
		}
		resId = R.raw.alert2;
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	@Override
	public void onDestroy() {
		// Frees the last player created by playAlertSound, if any.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(DialogPlus dialog, View view) {
				int selectionId = view.getId();
				switch (selectionId) {
				case R.id.negative_btn: {
					dialog.dismiss();
					finish();
				}
					break;

				case R.id.positive_btn: {
					dialog.dismiss();
					Intent goToLogin = new Intent(OTPVerificationActivity.this, LoginActivity.class);
					startActivity(goToLogin);
					finish();
				}
					break;
				default:
					break;
				}
				
			}
		};
		
		AlertUtil.showAlert(this, R.string.sign_up_label,
				getResources().getString(R.string.quit_sign_up_msg),
				getResources().getString(R.string.yes_button),
				getResources().getString(R.string.change_mobile_number),
				listener, DialogIconCodes.DIALOG_WANT_2_GO_BACK.getIconCode(), false, true);
	}

	@Override
	public void onInteractionListener() {
		setOTPError(false, "");
	}

	@Override
	public void onOTPComplete(String otp) {
		validateAndProceed();
		hideSoftKeyPad();
	}

	@Override
	public void onActionResult(ActionResult result, Bundle bundle) {
		//Dont do any thing
	}

	@Override
	public void onActionResult(ActionResult result, String message) {
		//Dont do any thing
	}

	@Override
	public void onActionResult(ActionResult result, Exception exception) {
		//Dont do any thing
	}

	@Override
	public void onActionResult(ActionResult result, Object resultObject) {
		//Dont do any thing
	}

	@Override
	public void updateProgressMesage(String p_strProgressInfo) {
		//Dont do any thing
	}
}
