package com.dorbevio.vendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.SmsModel;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OTP out of an incoming SMS from the app (one that names ApplicationConstants.SMS_ORIGIN):
 * the first run of R.integer.OTP_LENGTH digits. An instance with a listener hands the message and
 * OTP to it; one without (the receiver the manifest declares) posts the OTP as an SmsModel on the
 * default EventBus for the OTP screens.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getName();

    private OnSmsReceivedListener onSmsReceivedListener;

    public void setOnSmsReceivedListener(OnSmsReceivedListener onSmsReceivedListener) {
        this.onSmsReceivedListener = onSmsReceivedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        String sender = messages[0].getOriginatingAddress();
        String message = body.toString();
        String origin = ApplicationConstants.SMS_ORIGIN.toUpperCase();
        if (!message.toUpperCase().contains(origin) && (sender == null || !sender.toUpperCase().contains(origin))) {
            return;
        }
        int otpLength = context.getResources().getInteger(R.integer.OTP_LENGTH);
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{" + otpLength + "}(?!\\d)").matcher(message);
        if (!matcher.find()) {
            return;
        }
        String otp = matcher.group();
        LOG.d(TAG, "OTP received from " + sender);
        if (onSmsReceivedListener != null) {
            onSmsReceivedListener.onSmsReceived(message, otp);
        } else {
            EventBus.getDefault().post(new SmsModel(otp));
        }
    }

    public interface OnSmsReceivedListener {
        void onSmsReceived(String message, String otp);

        void onOTPTimeOut();
    }
}
