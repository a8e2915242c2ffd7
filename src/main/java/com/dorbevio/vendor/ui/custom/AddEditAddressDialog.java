/*
 * Builds its form in code on each call to show. The form has a title, five MaterialEditText fields
 * and Cancel and Save actions, placed in a DialogPlus sheet at the bottom of the screen. The
 * fields are filled from the given address, or from a fresh AddressModel in add mode. The dialog
 * field is assigned at the end of show, and the click handlers read it only when tapped later.
 * Save copies the trimmed texts into the address, with blank ones as null, then dismisses and
 * calls the listener.
 */
package com.dorbevio.vendor.ui.custom;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Bottom dialog for typing an address: address line, city, state, country and pin code. Opened
 * with an address it shows that address and saves the edits into it (its other parts are kept);
 * opened with null it makes a new default address. Save needs the first line, then hands the address to the
 * listener and closes.
 */
public class AddEditAddressDialog {

    private static final String TAG = AddEditAddressDialog.class.getSimpleName();

    public interface AddressAddOrUpdateInputListener {
        void onAddressAddOrUpdateInputCompleted(AddressModel addressModel);
    }

    private final Activity mActivity;
    private final AddressAddOrUpdateInputListener mListener;
    /**
     * May be null. Null means add mode, which sets the title and makes Save create a new model.
     */
    private final AddressModel mAddressModel;
    /**
     * Assigned in show; the handlers' dismiss calls need show to have built it first.
     */
    private DialogPlus dialog;

    public AddEditAddressDialog(Activity activity, AddressAddOrUpdateInputListener listener, AddressModel addressModel) {
        mActivity = activity;
        mListener = listener;
        mAddressModel = addressModel;
    }

    public void show() {
        // 16dp in pixels, used for the form's padding and for each action's padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mActivity.getResources().getDisplayMetrics());
        LinearLayout view = new LinearLayout(mActivity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, padding);

        AppCompatTextView titleTv = new AppCompatTextView(mActivity);
        titleTv.setText(mAddressModel == null ? mActivity.getString(R.string.add_address) : "Edit address");
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.addView(titleTv);

        // In add mode the fields start from a fresh AddressModel, and this object is not the one
        // Save fills later.
        AddressModel shown = mAddressModel != null ? mAddressModel : new AddressModel();
        // Each field gets a variation or flag, which addField ORs with TYPE_CLASS_TEXT.
        final MaterialEditText lineOneEt = addField(view, "Address", shown.getLineOne(), InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        final MaterialEditText cityEt = addField(view, "City", shown.getCity(), InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final MaterialEditText stateEt = addField(view, "State", shown.getState(), InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final MaterialEditText countryEt = addField(view, "Country", shown.getCountry(), InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final MaterialEditText pinCodeEt = addField(view, "Pin code", shown.getPinCode(), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        LinearLayout actions = new LinearLayout(mActivity);
        actions.setGravity(Gravity.END);
        // Cancel only dismisses: the listener is not called and the model is left unchanged.
        AppCompatTextView cancelTv = addAction(actions, mActivity.getString(android.R.string.cancel), padding);
        AppCompatTextView saveTv = addAction(actions, "Save", padding);
        view.addView(actions);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first line is required; the other fields may be left blank.
                if (TextUtils.isEmpty(text(lineOneEt))) {
                    lineOneEt.setError("Please enter the address");
                    lineOneEt.requestFocus();
                    return;
                }
                // In edit mode the passed-in model is changed in place, so the caller's own
                // reference holds the edits.
                AddressModel addressModel = mAddressModel;
                if (addressModel == null) {
                    addressModel = new AddressModel();
                    // New addresses are typed as DEFAULT, code 1.
                    addressModel.setAddressType(AddressType.DEFAULT.getCode());
                }
                addressModel.setLineOne(text(lineOneEt));
                addressModel.setCity(text(cityEt));
                addressModel.setState(text(stateEt));
                addressModel.setCountry(text(countryEt));
                // Blank fields are stored as null, so clearing a field in edit mode erases that
                // part of the address.
                addressModel.setPinCode(text(pinCodeEt));
                dialog.dismiss();
                // A null listener is allowed. In edit mode the edits still land in the caller's
                // model.
                if (mListener != null) {
                    mListener.onAddressAddOrUpdateInputCompleted(addressModel);
                }
            }
        });

        // Cancelable, so closing the sheet without Save changes nothing.
        dialog = DialogPlus.newDialog(mActivity).setContentHolder(new ViewHolder(view)).setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.white).setCancelable(true).setExpanded(false).create();
        dialog.show();
    }

    private MaterialEditText addField(LinearLayout parent, String hint, String value, int inputVariation) {
        MaterialEditText editText = new MaterialEditText(mActivity);
        editText.setHint(hint);
        // For example, TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS gives text that capitalises each
        // word.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputVariation);
        // A null value leaves the field empty.
        editText.setText(value);
        parent.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * Public and static, so other forms can reuse it. It takes its context from the parent, shows
     * the label in all caps in the primary colour, and returns the view so the caller can attach a
     * click listener.
     */
    public static AppCompatTextView addAction(LinearLayout parent, String label, int padding) {
        AppCompatTextView action = new AppCompatTextView(parent.getContext());
        action.setText(label);
        action.setAllCaps(true);
        action.setPadding(padding, padding, padding, padding);
        action.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
        parent.addView(action);
        return action;
    }

    /**
     * Trimmed text, or null when the field is empty, so empty parts stay unset.
     */
    private static String text(MaterialEditText editText) {
        // For example, "  Pune " becomes "Pune", and all-space input becomes null.
        String value = editText.getText() == null ? "" : editText.getText().toString().trim();
        return value.length() > 0 ? value : null;
    }
}
