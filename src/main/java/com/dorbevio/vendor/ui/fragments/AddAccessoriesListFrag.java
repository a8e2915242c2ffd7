/*
 * Fragment that only inflates the accessories list layout and keeps it in rootView; its dialog
 * callback does nothing and setDataToModelAndProceed always returns false.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevio.vendor.R;

public class AddAccessoriesListFrag extends BaseAbstractFragment {

    public static final String TAG = AddAccessoriesListFrag.class.getName();
    private View rootView;

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }


    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager, not the inflater, adds this view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_add_accesories_list, container, false);

        return rootView;

    }
}
