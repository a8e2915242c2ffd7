/*
 * Fragment for the product documents onboarding screen that inflates its layout and reacts to one
 * kind of asynchronous result. onActionResult with an Object outcome moves to the UI thread and
 * dismisses the host's progress dialog. For a FAILED result carrying a non-empty list, it also
 * alerts the first ErrorMessage's description. The remaining callbacks are empty, and
 * setDataToModelAndProceed returns true without reading any input.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.custom.DialogPlusCommon;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;

import java.util.List;

public class AddProductDocumentsFragment extends BaseAbstractFragment implements View.OnClickListener, DorbevioActionListener, DialogPlusCommon.PreferenceSelectedListener {

    public static final String TAG = AddProductDocumentsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens; getActivity() is
        // dereferenced without a check, so the fragment must already be attached here.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }



    public static Fragment newInstance() {
        AddProductDocumentsFragment mAddProductDocumentsFragment = new AddProductDocumentsFragment();
        return mAddProductDocumentsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = null;

        // attachToRoot is false; the container only supplies layout params.
        rootView =  inflater.inflate(R.layout.fragment_product_documents_onboard,
                container, false);

        return rootView;
    }


    @Override
    public void setSelectedPreference(int index) {


    }


    public void viewPhotoClicked() {

    }

    boolean setDataToModelAndProceed() {

        // Nothing is validated or copied, so callers are always told to proceed.
        boolean proceed = true;



        return proceed;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActionResult(ActionResult result, String outcome) {

    }

    @Override
    public void onActionResult(ActionResult result, Object outcome) {

        final ActionResult actionResult = result;

        final Object obj = outcome;


        // Reading the activity once keeps the null check and the post on the same reference; a
        // detached fragment simply drops the result.
        final FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {


            @Override
            public void run() {

                // The progress dialog is dismissed for every result, before the outcome is
                // inspected.
                try {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    if (actionResult == ActionResult.FAILED) {
                        if (obj != null) {
                            if (obj instanceof List<?>) {

                                List list = (List) obj;
                                if (list != null && list.size() > 0) {
                                    // Only index 0 is shown: a list of two ErrorMessage objects
                                    // gives one alert. An element of another type throws
                                    // ClassCastException, which the catch below handles.
                                    ErrorMessage errorMesage = (ErrorMessage) list.get(0);

                                    AlertUtil.showAlert(getActivity(),
                                            "Add Product Document",
                                            errorMesage.getMessageDescription(),
                                            DialogIconCodes.DIALOG_FAILED.getIconCode());


                                }

                            }

                        }

                    }

                } catch (Exception e) {
                    // Any exception from the block is printed, then shown by its localized message
                    // under the same title.
                    e.printStackTrace();
                    AlertUtil.showAlert(getActivity(),
                            "Add Product Document",
                            e.getLocalizedMessage(),
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }


            }


        });


    }

    /**
     * Does nothing, so a result of this type leaves the progress dialog as it is.
     */
    @Override
    public void onActionResult(ActionResult result, Exception outcome) {

    }

    @Override
    public void onActionResult(ActionResult result, Bundle outcome) {

    }

    @Override
    public void updateProgressMesage(String message) {

    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }
}
