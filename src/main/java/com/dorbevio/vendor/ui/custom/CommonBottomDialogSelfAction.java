/*
 * Inflates the shared bottom-sheet layout and shows it in a cancelable DialogPlus dialog anchored
 * to the bottom of the given activity. The constructor supplies the activity and a callback, and
 * the option map is set separately.
 */
package com.dorbevio.vendor.ui.custom;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbevio.vendor.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.LinkedHashMap;

public class CommonBottomDialogSelfAction {

    private Activity mActivity;
    private String title;
    private CallBackRequired mCallBackRequired;
    private static final String FRAGMENT_TAG = CommonBottomDialogSelfAction.class.getSimpleName();
    /**
     * Implemented by the caller and passed in through the constructor, which keeps it in
     * mCallBackRequired.
     */
    public interface CallBackRequired {
        void takeSelfAction(String title,int pos);
    }

    private LinkedHashMap<Integer,String> integerStringLinkedHashMap;


    /**
     * Stores the reference as given, and a LinkedHashMap keeps its keys in insertion order.
     */
    public void setIntegerStringLinkedHashMap(LinkedHashMap<Integer, String> integerStringLinkedHashMap) {
        this.integerStringLinkedHashMap = integerStringLinkedHashMap;
    }




    public CommonBottomDialogSelfAction(Activity mActivity, CallBackRequired callBackRequired) {
        this.mActivity = mActivity;
        this.mCallBackRequired = callBackRequired;
    }

    public void show() {



        //Now first let the dialog plus lib know which view we want to inflate
        View subView = LayoutInflater.from(mActivity).inflate(R.layout.custom_dialogplus_common, null);

        // The body is empty, so taps inside the dialog content trigger no action from this class.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
            }
        };

        // Cancelable lets the user dismiss the sheet, and setExpanded(false) opens it without
        // expanding it.
        DialogPlus dialog = DialogPlus.newDialog(mActivity)
                .setContentHolder(new ViewHolder(subView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(clickListener)
                .setExpanded(false)
                .create();

        // Each call to show builds and displays a new dialog instance.
        dialog.show();
    }



}
