/*
 * Builds and posts one local notification from a NotificationModel. doInBackground optionally
 * downloads the model's image. onPostExecute then runs on the UI thread: it makes sure the channel
 * exists, sets title and text, and shows the image as a big picture when one was fetched. It also
 * chooses what a tap opens from the model's action, logs an "Impression" event, and adds tap and
 * dismiss PendingIntents. The notification is posted under a random id, so each run adds a new
 * entry.
 */
package com.dorbevio.vendor.ui.action.asynctask;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.NotificationModel;
import com.dorbevio.vendor.receiver.NotificationClickListenerReceiver;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.PushNotificationsActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Send notification from local device */
public class TaskShowNotification extends AsyncTask<String, Void, Bitmap> implements ApplicationConstants {

	private static final String TAG = TaskShowNotification.class.getName();

	/**
	 * Source of the image URL, title, message, action and the codes copied into the event and the
	 * intent extras.
	 */
	private NotificationModel mNotificationModel;
	private Context mContext;

	private boolean isDKUpdateDialogShowing = false;

	private Map<String, List<String>> listOfDKCodeToUpdate;
	private List<String> dkCodeList;

	public static ArrayList<NotificationModel> notifications=new ArrayList<NotificationModel>(); 
	public static ArrayList<NotificationModel> onlyCampaignNotifications=new ArrayList<NotificationModel>(); 

	/**
	 * Set only in the NOTIFY_SR_UPDATE and NOTIFY_DK_REJECT branches. For the stack-using actions,
	 * a null builder is replaced later by one that holds only the result intent.
	 */
	private TaskStackBuilder stackBuilder;

	private NotificationChannel notificationChannel;

	// The user-visible name of the channel.
	private String name = "my_package_channel";
	// The id of the channel.
	private String id = "my_package_channel_1";
	// The user-visible description of the channel.
	private String description = "my_package_first_channel";

	/**
	 * Only stores its arguments; all the work happens once the task is executed.
	 */
	public TaskShowNotification(Context mContext, NotificationModel mNotificationModel) {
		this.mContext = mContext;
		this.mNotificationModel = mNotificationModel;
	}



	/**
	 * params is ignored. A null image URL skips the network entirely, and a malformed URL or an
	 * I/O error is printed and gives a null bitmap.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		if (mNotificationModel.getImage() != null) {
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(mNotificationModel.getImage());
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				// The finally block runs after decodeStream has read the stream, so the bitmap is
				// complete before the stream is closed and the connection dropped.
				return BitmapFactory.decodeStream(input);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// A null bitmap keeps the big-text style in onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		// The user-visible name of the channel.
		name = mContext.getString(R.string.app_name);
		// The id of the channel.
		id = mContext.getApplicationContext().getPackageName();
		// The user-visible description of the channel.
		description = mContext.getString(R.string.app_name) + " will provide post sale experience..!!";

		// On Android O and later the channel id is the package name, and the name and description
		// come from the app name.
		NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			// The channel is created only when none exists with this id. Because of that, later
			// edits to its name, description or vibration never reach a channel that was already
			// created.
			NotificationChannel channel = mNotifyMgr.getNotificationChannel(id);
			if(channel == null) {
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				channel = new NotificationChannel(id, name, importance);
				// Configure the notification channel.
				channel.setDescription(description);
				channel.enableVibration(true);
				// Read as alternating milliseconds: wait 100, vibrate 200, pause 300, and so on.
				channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

				mNotifyMgr.createNotificationChannel(channel);
			}
		}


		// Get the current time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd hh:mm:ss");
		// One timestamp per notification; the same string goes into the event properties, the tap
		// intent and the dismiss intent.
		Date resultDate = new Date();
		String receivedTime = sdf.format(resultDate);
		NotificationCompat.Builder notificationBuilder = null;
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// From Android O the builder needs the channel id. Older versions have no channels, so
		// priority is set on the builder instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationBuilder = new NotificationCompat.Builder(mContext,id);
		} else {
			notificationBuilder = new NotificationCompat.Builder(mContext);
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		}

		// BigTextStyle shows the whole message when expanded, and auto-cancel removes the
		// notification once it is tapped.
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification).setColor(mContext.getResources().getColor(R.color.app_color))
		.setContentTitle(mNotificationModel.getTitle())
		.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(mNotificationModel.getMessage()))
				.setContentText(mNotificationModel.getMessage())
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
						R.mipmap.ic_launcher))
				;

		// The builder keeps only one style, so a downloaded image replaces the big-text style.
		if (result!=null) {

			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.bigPicture(result);
			notificationBuilder.setStyle(bigPictureStyle);
		}

		// When the notification is clicked, the matching activity is started.
		String action = mNotificationModel.getAction();
		Intent resultIntent = null;

		// With a null action, no event is logged and no intent is built, so the notification is
		// posted with no tap or dismiss action.
		if (action !=null) {

			String customerCodeForLog = Application.getInstance().getUserProfileUserIdOrGuid();
			// When no user id is loaded, the user saved under LOGGED_IN_USER is reloaded so the
			// event and the extras below carry user details. An empty saved value skips this, and
			// any failure is printed and ignored.
			if (customerCodeForLog == null) {
				try {
					String loggedInUsersEmailOrMobileNo = AccessPreferences.get(DorbevioApplication.getContext(), "LOGGED_IN_USER", "");
					LOG.d(TAG, "loggedInUsersEmailOrMobileNo : " + loggedInUsersEmailOrMobileNo);
					if (loggedInUsersEmailOrMobileNo!=null && loggedInUsersEmailOrMobileNo.length()>0) {
						//Load Application Instance Basic User Details
						UserManagementAction userManagementAction = new UserManagementAction();
						userManagementAction.loadBasicUserDetailsToApplicationModel(loggedInUsersEmailOrMobileNo);
						DorbevioApplication.getApplication().setAppUserFolderPath(Application.getInstance().getMobileNumber());
						customerCodeForLog = Application.getInstance().getUserProfileUserIdOrGuid();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<String, String> eventProperties = new HashMap<String, String>();
			eventProperties.put("ReceivedTime", receivedTime);
			eventProperties.put("CustomerCode", Application.getInstance().getUserProfileUserIdOrGuid());
			eventProperties.put("MobileNumber",  Application.getInstance().getMobileNumber());
			// The ISD code is stored as text, and RecurrenceIndex is added only when the model has
			// one.
			eventProperties.put("IsdCode", ""+Application.getInstance().getIsdCode() );
			eventProperties.put("NotificationCode", mNotificationModel.getNotificationCode());
			if (mNotificationModel.getRecurrenceIndex() != null) {
				eventProperties.put("RecurrenceIndex", ""+mNotificationModel.getRecurrenceIndex());
			}

			BaseFragmentActivity baseFragmentActivity = new BaseFragmentActivity();
			// Logged as soon as the notification is built, for every action including those that
			// open nothing.
			baseFragmentActivity.logMixpanelTrackdetails(DorbevioApplication.getContext(), "Impression", eventProperties);

			// Take actions
			if(action.equalsIgnoreCase("16000001")) {
				resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
			} else if (action.equalsIgnoreCase("16000002")) {
				resultIntent = new Intent(mContext, SplashActivity.class);

			} else if(action.equalsIgnoreCase("16000003")) {
				// No activity is started for this action.

			} else if(action.equalsIgnoreCase("NOTIFY_SR_UPDATE")) {

				// Opens the report screen only when the saved login state equals USER_LOGGED_IN
				// and the model has a PK_SRN.
				int isUserLoggedIn = AccessPreferences.get(mContext, "IS_USER_LOGGED_IN", USER_NEW);

				if(isUserLoggedIn == USER_LOGGED_IN) {
					String digitalKitId = mNotificationModel.getDigitalKitId();
					String digitalKitCode = mNotificationModel.getDigitalKitCode();

					String pk_SRN = null;
					if(mNotificationModel.getPK_SRN() != null) {
						pk_SRN = mNotificationModel.getPK_SRN();
					}
					if(pk_SRN != null) {
						resultIntent = new Intent(mContext,ServiceRequestReportsActivity.class);
						resultIntent.putExtra("started_from_notification_click", true);
						resultIntent.putExtra("dk_id_to_open", digitalKitId);
						resultIntent.putExtra("dk_code_to_open", digitalKitCode);
						resultIntent.putExtra("service_request_to_open", pk_SRN);

						// The parent stack declared for ServiceRequestReportsActivity goes under
						// the result intent, so Back from that screen moves through its parents.
						stackBuilder = TaskStackBuilder.create(mContext);
						stackBuilder.addParentStack(ServiceRequestReportsActivity.class);
						// Adds the Intent to the top of the stack
						stackBuilder.addNextIntent(resultIntent);
					}
				}

			} else if(action.equalsIgnoreCase("NOTIFY_DK_REJECT")) {
				resultIntent = new Intent(mContext, PushNotificationsActivity.class);
				stackBuilder = TaskStackBuilder.create(mContext);
			} else {
				// Any action not matched above opens SplashActivity; NOTIFY_CAMPAIGN, NOTIFY_OFFER
				// and the invoice actions all end up here.
				resultIntent = new Intent(mContext, SplashActivity.class);
			}

		}

		// Used both as the notification id and as the tap PendingIntent's request code. Because it
		// does not come from the model, the same notification posted twice appears twice.
		int notifyId = Util.generateRandom();
		// resultIntent is set only inside the non-null action block, so action is non-null
		// everywhere in this branch.
		if(resultIntent != null) {
			// With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity has the
			// activities above it finished and receives the intent through onNewIntent.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			String notificationCode = mNotificationModel.getNotificationCode();

			// Gives the opened screen the same code, time and user details as the logged event.
			resultIntent.putExtra("StartedFromNotificationClick", true);
			resultIntent.putExtra("NotificationCode", mNotificationModel.getNotificationCode());
			resultIntent.putExtra("ReceivedTime", receivedTime);

			resultIntent.putExtra("CustomerCode", Application.getInstance().getUserProfileUserIdOrGuid());
			resultIntent.putExtra("MobileNumber", Application.getInstance().getMobileNumber());
			resultIntent.putExtra("IsdCode", ""+Application.getInstance().getIsdCode());
			if (mNotificationModel.getRecurrenceIndex()!=null) {
				resultIntent.putExtra("RecurrenceIndex", ""+mNotificationModel.getRecurrenceIndex());
			}

			// The stack builder object will contain an artificial back stack for the
			// started Activity.
			// This ensures that navigating backward from the Activity leads out of
			// your app to the Home screen.
			PendingIntent resultPendingIntent;

			// Each PendingIntent uses this notification's id as its request code, since extras
			// play no part in matching. So FLAG_CANCEL_CURRENT and FLAG_UPDATE_CURRENT below act
			// only on this notification's own PendingIntent, not on an earlier one.
			if (!action.equalsIgnoreCase("NOTIFY_CAMPAIGN") && !action.equalsIgnoreCase("NOTIFY_OFFER") && !action.equalsIgnoreCase("NOTIFY_SR_UPDATE") && !action.equalsIgnoreCase("NOTIFY_SR_INVOICE_GENERATED") && !action.equalsIgnoreCase("NOTIFY_SR_INVOICE_PAID"))  {
				resultPendingIntent = PendingIntent.getActivity(mContext, notifyId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			} else {
				// For the stack-using actions without a builder, a new one holding only the result
				// intent is created; NOTIFY_SR_UPDATE always arrives here with the builder from
				// its branch.
				if(stackBuilder==null){
					stackBuilder = TaskStackBuilder.create(mContext);
					stackBuilder.addNextIntent(resultIntent);
				}
				resultPendingIntent = stackBuilder.getPendingIntent(notifyId,PendingIntent.FLAG_UPDATE_CURRENT);
			}

			notificationBuilder.setContentIntent(resultPendingIntent);


			// On dismiss, the receiver is notified with the notification details.
			Intent onDismissIntent = new Intent(mContext,NotificationClickListenerReceiver.class);
			onDismissIntent.putExtra("NotificationCodeExtra", mNotificationModel.getNotificationCode());
			onDismissIntent.putExtra("ReceivedTime", receivedTime);
			onDismissIntent.putExtra("CustomerCode", Application.getInstance().getUserProfileUserIdOrGuid());
			onDismissIntent.putExtra("MobileNumber", Application.getInstance().getMobileNumber());
			onDismissIntent.putExtra("IsdCode", ""+Application.getInstance().getIsdCode());
			if (mNotificationModel.getRecurrenceIndex()!=null) {
				onDismissIntent.putExtra("RecurrenceIndex", ""+mNotificationModel.getRecurrenceIndex());
			}
			onDismissIntent.setAction("dorbevio_push_notification_dismissed");
			// This request code is a second random value, separate from notifyId.
			PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(mContext, Util.generateRandom(),onDismissIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			notificationBuilder.setDeleteIntent(dismissPendingIntent);

			mNotifyMgr.notify(notifyId, notificationBuilder.build());

		} else {
			mNotifyMgr.notify(notifyId, notificationBuilder.build());	
		}
	}

	/** @return whether this process is in the foreground or visible */
	public boolean isAppOpenedAndVisible() {
		boolean result = false;
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		// getMyMemoryState fills in this process's importance, and only the FOREGROUND and VISIBLE
		// levels count as open.
		ActivityManager.getMyMemoryState(myProcess);
		result = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				|| myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
		return result;
	}

}
