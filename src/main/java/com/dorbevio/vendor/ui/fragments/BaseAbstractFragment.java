/*
 * Base fragment that shows and updates progress and alert dialogs by posting work to a Handler
 * created in onCreate, so the dialog calls run on the thread that created the fragment. The most
 * recent progress dialog and the most recent alert dialog are kept in fields, and the dismiss and
 * message-change methods act on those. Alert buttons that use this fragment as their listener go
 * through onClick to the abstract onDialogButtonClick, along with the alertCode field, which holds
 * the code from the latest show call. Subclasses must supply onDialogButtonClick and
 * setDataToModelAndProceed.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;

public abstract class BaseAbstractFragment extends Fragment implements DialogInterface.OnClickListener {
	private static final String TAG = BaseAbstractFragment.class.getName();
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;
	private Handler handler;
	/**
	 * Each show call overwrites this before its dialog appears, so if two alerts are open, a tap
	 * on either one reports the later code.
	 */
	private int alertCode;

	/**
	 * Points at whichever instance last ran onCreate; nothing here clears it.
	 */
	public static BaseAbstractFragment mBaseAbstractFragment;

	protected ConnectivityManager mSystemService;
	/**
	 * Read by the changeMessage runnable and set just before that runnable is queued.
	 */
	private String progressMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseAbstractFragment = this;
		mSystemService = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Created without a Looper argument, so it binds to the thread running onCreate; every
		// show, dismiss and change method posts to it and throws if called before onCreate has
		// run.
		handler = new Handler();
	}

	public void showProgressDialog(final Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(message);
				progressDialog.setMessage("Please wait ...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	private String mButtonText;

	private ProgressDialogActionListener mProgressDialogActionListener;

	public void showProgressDialog(final Context context, final String message, ProgressDialogActionListener pProgressDialogActionListener, String pButtonText) {
		// The listener and the button text live in fields that are read when the button is tapped,
		// so a later call to this overload changes what an earlier dialog reports.
		mProgressDialogActionListener = pProgressDialogActionListener;
		mButtonText = pButtonText;
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(message);
				progressDialog.setMessage("Please wait ...");
				progressDialog.setCancelable(false);
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, mButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialogActionListener.onButtonClickListener(mButtonText);
					}
				});
				progressDialog.show();
			}
		});
	}

	public interface ProgressDialogActionListener {
		void onButtonClickListener(String pButtonName);
	}

	public void dismissProgressDialog() {
		handler.post(new Runnable() {
			public void run() {
				// Only the latest progress dialog is dismissed, because each show call replaces
				// the field.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void changeProgressMessage(final String progressMessage) {
		LOG.d("", "changeProgressMessage");
		handler.post(new Runnable() {
			public void run() {
				// Nothing happens if no dialog was ever shown or it has already been dismissed.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(progressMessage);
				}
			}
		});
	}

	public void showAlertDialog(final Context context, final String alertMessage) {
		// The literal 0 selects the int overload, which gives an Ok button that reports alert code
		// 0.
		showAlertDialog(context, alertMessage, 0);
	}

	public void showAlertDialog(final Context context, final String alertMessage, final DialogInterface.OnClickListener onClicklistener) {
		// The code is reset to 0, but the Ok button goes to the given listener, not to
		// onDialogButtonClick.
		alertCode = 0;
		handler.post(new Runnable() {
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(alertMessage);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", onClicklistener);
				alertDialog.show();
			}
		});
	}

	public void showAlertDialog(final Context context, final String alertMessage, final int alertCode, final String buttonName) {
		this.alertCode = alertCode;
		handler.post(new Runnable() {
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(alertMessage);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonName, BaseAbstractFragment.this);
				alertDialog.show();
			}
		});
	}

	public void showAlertDialog(final Context context, final String alertMessage, final String title) {
		alertCode = 0;
		handler.post(new Runnable() {
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(alertMessage);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				// Unlike the overload that takes a listener, this one sends its Ok tap to
				// onDialogButtonClick with code 0.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", BaseAbstractFragment.this);
				alertDialog.show();
			}
		});
	}

	public void showAlertDialog(final Context context, final String alertMessage, final int alertCode) {
		// The delegate sets the same value again and shows a single Ok button.
		this.alertCode = alertCode;
		showAlertDialog(context, alertMessage, alertCode, "Ok");
	}

	public void showAlertDialog(final Context context, final String alertMessage, final int alertCode, final String[] buttonNames) {

		this.alertCode = alertCode;
		handler.post(new Runnable() {
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(alertMessage);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				// buttonNames needs at least two entries: index 0 labels the positive button and
				// index 1 the negative one. A shorter array throws inside the posted runnable.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonNames[0], BaseAbstractFragment.this);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNames[1], BaseAbstractFragment.this);
				alertDialog.show();
			}
		});

	}

	public void showAlertDialogWithNeutralButton(final Context context, final String alertMessage, final int alertCode, final String[] buttonNames) {

		this.alertCode = alertCode;
		handler.post(new Runnable() {
			public void run() {
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(alertMessage);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonNames[0], BaseAbstractFragment.this);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNames[1], BaseAbstractFragment.this);
				// Needs at least three names; index 2 labels the neutral button.
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttonNames[2], BaseAbstractFragment.this);
				alertDialog.show();
			}
		});
	}

	public void dismissAlertDialog(DialogInterface dialog) {
		handler.post(new Runnable() {
			public void run() {
				// The dialog argument is not used; this cancels the last alert the fragment
				// created.
				if (null != alertDialog && alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the DialogInterface button constant (positive, negative or neutral) and is
		// passed on with the stored alert code.
		onDialogButtonClick(dialog, which, alertCode);
	}

	public abstract void onDialogButtonClick(DialogInterface dialog, int which, int alertCode);

	private Runnable changeMessage = new Runnable() {
		@Override
		public void run() {
			// Expects a progress dialog to exist already, because progressDialog is dereferenced
			// directly.
			progressDialog.setMessage(progressMessage);
		}
	};

	public void setProgessTitle(final String title, BaseFragmentActivity pBaseFragmentActivity) {
		// The null check runs on the calling thread before the post, so a dialog whose creation is
		// still waiting in the handler queue does not get this title.
		if (progressDialog != null) {
			pBaseFragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setTitle(title);
				}
			});
		}
	}

	public void changeProgressMessage(String progressMessage, BaseFragmentActivity baseFragmentActivity) {
		// Unlike the one-argument version, this does not check isShowing, so it also updates the
		// message of a dismissed dialog.
		this.progressMessage = progressMessage;
		baseFragmentActivity.runOnUiThread(changeMessage);
	}

	abstract boolean setDataToModelAndProceed();

	public BaseFragmentActivity getBaseFragmentActivity() {
		// Returns null when the fragment is detached, and throws ClassCastException if the host is
		// not a BaseFragmentActivity.
		return (BaseFragmentActivity) getActivity();
	}

	public boolean onBackPressed() {
		return false;
	}

	public void hideSoftKeyPad() {
		// A new Handler on the calling thread, not the field, so this works before onCreate but
		// needs the calling thread to have a Looper. Posting delays the work until the current
		// message has finished.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only a focused view supplies the window token the keyboard is hidden from; focus
				// is then cleared from that view.
				if (getActivity().getWindow().getCurrentFocus() != null) {
					mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
					getActivity().getWindow().getCurrentFocus().clearFocus();
				}
			}
		});
	}

}
