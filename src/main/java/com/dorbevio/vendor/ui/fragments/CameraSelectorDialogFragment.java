package com.dorbevio.vendor.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorbevio.vendor.R;

/**
 * Lists the device cameras with mCameraId preselected. The chosen index is reported to the
 * listener only when OK is pressed.
 */
public class CameraSelectorDialogFragment extends DialogFragment {

	private int mCameraId;
	private CameraSelectorDialogListener mListener;

	public interface CameraSelectorDialogListener {
		void onCameraSelected(int which);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Need this to retain fragment through orientation changes
		setRetainInstance(true);
	}

	/**
	 * The listener and id live in fields, not arguments. If the system recreates this fragment,
	 * mListener is null and onCreateDialog dismisses it; setRetainInstance keeps them across
	 * rotation.
	 */
	public static CameraSelectorDialogFragment newInstance(CameraSelectorDialogListener listener, int cameraId) {
		CameraSelectorDialogFragment fragment = new CameraSelectorDialogFragment();
		fragment.mCameraId = cameraId;
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// If listener is null, exit now
		if (mListener == null) {
			dismiss();
			return null;
		}

		// List position equals camera id, so the index picked in the dialog is the camera id.
		int numberOfCameras = Camera.getNumberOfCameras();
		// Create array of camera titles
		String[] cameraNames = new String[numberOfCameras];
		// Set default id
		int defaultId = 0;
		Camera.CameraInfo cameraInfo;
		for (int camId = 0; camId < numberOfCameras; camId++) {
			// Read camera info from the system
			cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camId, cameraInfo);

			// Label the camera by the direction it faces
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraNames[camId] = "Front Facing";
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraNames[camId] = "Rear Facing";
			} else {
				cameraNames[camId] = "Camera ID: " + camId;
			}
			// If this cam id is the selected cam id then it is the default
			if (camId == mCameraId) {
				defaultId = camId;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_camera).setSingleChoiceItems(cameraNames, defaultId,
				new DialogInterface.OnClickListener() {
					// Only stores the tap; the listener hears nothing until OK. Cancel closes the
					// dialog, but mCameraId keeps the last tapped index.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Store which option was clicked
						mCameraId = which;
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					// Tell the listener about the user's selection
					mListener.onCameraSelected(mCameraId);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
}
