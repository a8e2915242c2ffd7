/*
 * Builds the dialog's view in code as a vertical layout with a title, a service-type
 * MaterialSpinner, an amount field and Cancel/Add actions, then shows it with DialogPlus at the
 * bottom of the screen. The spinner's rows are built from mServiceTypes in list order, so a
 * selected row maps back to an entry by index. Add validates the selection and the amount,
 * dismisses the dialog and reports the new ProductServiceConfigModel. Every dismissal, whether by
 * Cancel, Add, back or an outside tap, ends in onDialogDismissed.
 */
package com.dorbevio.vendor.ui.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.model.newapis.ItemList;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.ui.custom.AddEditAddressDialog;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog that adds one service type with its charge to a product: the type is picked from
 * the offered ones (key = service type guid, value = name) and the amount typed. Add hands the
 * new config to the listener, or null when no service type is offered at all.
 */
public class AddProductServiceTypeDialog {

    private static final String TAG = AddProductServiceTypeDialog.class.getSimpleName();

    /**
     * onDialogDismissed runs on every dismissal, so it also fires after a successful add, not only
     * on cancel.
     */
    public interface AddServiceTypeListener {
        void onProductServiceTypeAdded(ProductServiceConfigModel productServiceConfigModel);

        void onDialogDismissed();
    }

    private final Activity mActivity;
    private final List<ItemList> mServiceTypes;
    private final AddServiceTypeListener mListener;
    private final String mTitle;
    private DialogPlus dialog;

    public AddProductServiceTypeDialog(Activity activity, List<ItemList> serviceTypes, AddServiceTypeListener listener, String title) {
        mActivity = activity;
        // A null list becomes empty, which makes Add report null instead of failing.
        mServiceTypes = serviceTypes != null ? serviceTypes : new ArrayList<ItemList>();
        mListener = listener;
        mTitle = title;
    }

    public void show() {
        // 16dp converted to pixels, used for the layout padding and for the action spacing.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mActivity.getResources().getDisplayMetrics());
        LinearLayout view = new LinearLayout(mActivity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, padding);

        AppCompatTextView titleTv = new AppCompatTextView(mActivity);
        titleTv.setText(mTitle);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.addView(titleTv);

        List<String> names = new ArrayList<>();
        for (ItemList serviceType : mServiceTypes) {
            // A null name becomes an empty row rather than being skipped, which keeps row indexes
            // aligned with mServiceTypes.
            names.add(serviceType.getValue() != null ? serviceType.getValue().trim() : "");
        }
        final MaterialSpinner serviceTypeSp = new MaterialSpinner(mActivity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With the hint set, spinner row 0 is the hint and stays selected until the user picks a
        // type, so every type sits one row down.
        serviceTypeSp.setHint("Service type");
        serviceTypeSp.setAdapter(adapter);
        view.addView(serviceTypeSp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final MaterialEditText amountEt = new MaterialEditText(mActivity);
        amountEt.setHint("Amount");
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        view.addView(amountEt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout actions = new LinearLayout(mActivity);
        actions.setGravity(Gravity.END);
        AppCompatTextView cancelTv = AddEditAddressDialog.addAction(actions, mActivity.getString(android.R.string.cancel), padding);
        AppCompatTextView addTv = AddEditAddressDialog.addAction(actions, "Add", padding);
        view.addView(actions);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned below before show(), and clicks can only come after that, so
                // it is set by the time this runs.
                dialog.dismiss();
            }
        });
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing to choose, Add still closes the dialog and reports null instead of
                // asking for a selection.
                if (mServiceTypes.isEmpty()) {
                    dialog.dismiss();
                    mListener.onProductServiceTypeAdded(null);
                    return;
                }
                // Row 0 is the hint, so the chosen type is one row further down.
                int typeIndex = serviceTypeSp.getSelectedItemPosition() - 1;
                // Example: the hint row (position 0) gives -1 and is rejected; the third type
                // (position 3) gives index 2.
                if (typeIndex < 0) {
                    serviceTypeSp.setError("Please select a service type");
                    return;
                }
                Double amount = parseAmount(amountEt);
                if (amount == null) {
                    amountEt.setError("Please enter a valid amount");
                    amountEt.requestFocus();
                    return;
                }
                // Valid because names was built from this list in the same order, and the hint
                // shift has already been removed.
                ItemList serviceType = mServiceTypes.get(typeIndex);
                ProductServiceConfigModel productServiceConfigModel = new ProductServiceConfigModel();
                productServiceConfigModel.setServiceTypeGuid(serviceType.getKey());
                // The name is trimmed the same way as the spinner row, and null stays null; the
                // guid key is passed unchanged.
                productServiceConfigModel.setServiceTypeName(serviceType.getValue() != null ? serviceType.getValue().trim() : null);
                productServiceConfigModel.setAmount(amount);
                dialog.dismiss();
                mListener.onProductServiceTypeAdded(productServiceConfigModel);
            }
        });

        // setCancelable(true) lets back or an outside tap close the dialog, and those paths also
        // report through onDialogDismissed.
        dialog = DialogPlus.newDialog(mActivity).setContentHolder(new ViewHolder(view)).setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.white).setCancelable(true).setExpanded(false)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialogPlus) {
                        mListener.onDialogDismissed();
                    }
                }).create();
        dialog.show();
    }

    /**
     * The amount typed, or null when it is empty, not a number or negative.
     */
    private static Double parseAmount(MaterialEditText amountEt) {
        try {
            // Null or blank text fails to parse and returns null. Examples: "12.5" gives 12.5,
            // "-3" gives null, "abc" gives null.
            double amount = Double.parseDouble(amountEt.getText() == null ? "" : amountEt.getText().toString().trim());
            return amount >= 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
