/*
 * Shows a captured or chosen photo and lets the user retake it or go on. The photo's Uri arrives
 * in the fragment arguments under CapturedPhotoResultOrFilePathTag. onCreateView loads it into a
 * SubsamplingScaleImageView, and each button sends the same Uri back to the host activity with a
 * retake or proceed result code, then finishes the activity.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.dorbevio.vendor.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;
import com.dorbevio.vendor.ui.screens.CaptureOrBrowsePhotoActivity;

public class CaptureOrBrowsePhotoActivityFragment extends BaseAbstractFragment {

	private Uri fileUri;
	private String filePath;
	private AppCompatButton reTakeButton;
	private AppCompatButton proceedButton;
	/**
	 * Retake and proceed differ only in the result code. Both first release the static bitmap and
	 * then return the unchanged Uri under the same key the arguments used.
	 */
	View.OnClickListener retakeClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			releaseBitmap();
			Intent intent = new Intent();
			intent.putExtra("CapturedPhotoResultOrFilePathTag", fileUri);
			getActivity().setResult(CaptureOrBrowsePhotoActivity.REQUEST_CODE_RETAKE, intent);
			getActivity().finish();
		}
	};
	View.OnClickListener proceedClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			releaseBitmap();
			Intent intent = new Intent();
			intent.putExtra("CapturedPhotoResultOrFilePathTag", fileUri);
			getActivity().setResult(CaptureOrBrowsePhotoActivity.REQUEST_CODE_PROCEED, intent);
			getActivity().finish();
		}
	};

	/**
	 * Static, so all instances share it; releaseBitmap recycles it and clears it.
	 */
	static Bitmap mImage;
	private SubsamplingScaleImageView scannedImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu callbacks below only call the superclass, so this fragment adds no menu items
		// of its own.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This fragment shows no alerts, so there is no button tap to handle.
	 */
	@Override
	public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {
	}

	@Override
	boolean setDataToModelAndProceed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The arguments must hold a Uri under this key; if the bundle or the key is missing, the
		// next line throws.
		fileUri = getArguments().getParcelable("CapturedPhotoResultOrFilePathTag");
		filePath = fileUri.getPath();

		View view = inflater.inflate(R.layout.capture_or_browse_photo_fragment, parent, false);
		reTakeButton = (AppCompatButton) view.findViewById(R.id.retake_button);
		reTakeButton.setOnClickListener(retakeClickListner);

		proceedButton = (AppCompatButton) view.findViewById(R.id.proceed_button);
		proceedButton.setOnClickListener(proceedClickListner);

		scannedImageView = (SubsamplingScaleImageView) view.findViewById(R.id.scanned_imageview);
		setScannedAndCroppedBitmap();
		return view;

	}

	private void setScannedAndCroppedBitmap() {
		// Custom decoders replace the library defaults for both whole-image decoding and tiled
		// region decoding.
		scannedImageView.setBitmapDecoderClass(RapidImageDecoder.class);
		scannedImageView.setRegionDecoderClass(RapidImageRegionDecoder.class);

		// Rendering is forced onto a software layer, and zoom is off, so the user cannot zoom into
		// the photo.
		scannedImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		scannedImageView.setZoomEnabled(false);
		// Only the Uri's path is passed, so the image is read as a file at that path.
		scannedImageView.setImage(ImageSource.uri(fileUri.getPath()));

	}

	private void releaseBitmap() {
		// Recycling frees the pixel memory, and clearing the field makes a repeated call from
		// either button do nothing.
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
	}
}
