/*
 * Runs a one-attachment flow: it opens a picker, takes the chosen item in onActivityResult, copies
 * it into filePath and shows it in PreviewScanBrowseAttachmentFragment. Preference 4 hands the
 * pick to CropImage, and preference 5 opens a system content chooser after a storage-permission
 * check. Images are copied by the background task CapturePhotoAndPrepareForCrop, which sets
 * displayImageForCropUri before the preview loads; PDFs are copied by savePdfFile. The menu's crop
 * item swaps in CropScanBrowseAttachmentFragment, and done compresses images, checks a
 * 2097152-byte (2 MiB) limit and returns mCropImageUri under "CapturedPhotoResultOrFilePathTag".
 * Fragments read the shared filePath, mCropImageUri and flags through the getters.
 */
package com.dorbevio.vendor.ui.screens;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.document.capture.CropImage;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.fragments.CropScanBrowseAttachmentFragment;
import com.dorbevio.vendor.ui.fragments.PreviewScanBrowseAttachmentFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.dorbevio.vendor.ui.util.UserPermissionDeniedCallBack;
import com.dorbevio.vendor.util.FileUtil;
import id.zelory.compressor.Compressor;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen that holds the preview and crop fragments in R.id.container. It owns the picked file's
 * path and URI and ends with RESULT_OK carrying the URI, or with RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class ScanCropBrowseAttachmentActivity extends BaseFragmentActivity {

	public static final String TAG = ScanCropBrowseAttachmentActivity.class.getSimpleName();

	/**
	 * Key of the Bundle extra read in onCreate and again in showMaxFileSizeAlert; the bundle may
	 * hold "selectContent", "DOCUMENT_BROWSE_REQUIRED" and "CapturedPhotoResultOrFilePathTag".
	 */
	public static final String SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY = "SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY";

	public static final int SCAN_CROP_BROWSE_WITH_ATTACHMENT = 1235;

	/**
	 * Set by setCropPhotoActivityFragment: true for request 199 results and false for request 200
	 * results. It picks the "reCapture" or "browse" wording and button in the size dialogs.
	 */
	private boolean mIsPhotoCaptured;
	/**
	 * Starts at 4 when no extras are given. onActivityResult sets it to -1, so captureOrBrowse and
	 * prePareFilePathToStore do nothing until a retry restores it from selectedPreferenceToReDo.
	 */
	private int selectedPreference = 4;

	/**
	 * When true, the chooser also offers PDFs, picked PDFs are saved instead of rejected, and the
	 * picked item's extension is appended to filePath.
	 */
	private boolean includeDocuments;

	/**
	 * file: URI of the empty file made at filePath for preference 4. The chooser path sets it to
	 * null so the result URI is read from the returned intent instead.
	 */
	private Uri fileUri;

	/**
	 * Destination path for the copied attachment. Extensions may be appended in onActivityResult,
	 * and showMaxFileSizeAlert resets it from the intent extras.
	 */
	private String filePath;
	private ArrayList<String> photoPaths;

	private PreviewScanBrowseAttachmentFragment previewScanBrowseAttachmentFragment;
	/**
	 * Item currently shown. After a copy it is replaced by the file: URI of the local copy, and
	 * the done action returns it.
	 */
	private Uri mCropImageUri;
	private Uri displayImageForCropUri;
	private boolean cropScreenLoaded;
	/**
	 * Controls only the crop item. When false, onPrepareOptionsMenu hides crop but leaves done as
	 * it was.
	 */
	private boolean showCropIcon;
	private boolean loadCroppedImage;
	private static final int MAX_ATTACHMENT_COUNT = 1;

	/**
	 * Copy of the starting preference, kept so a retry after a size rejection can reopen the same
	 * picker.
	 */
	private int selectedPreferenceToReDo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container_without_drawer_layout);
		setUpNavigationDrawer(getResources().getString(R.string.preview), null,
				null, false);

		// A missing bundle keeps the defaults; any exception here is only printed, and the preview
		// fragment is still attached below.
		try{
			Bundle extras = getIntent().getBundleExtra(SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY);
			if(extras != null){
				selectedPreference = extras.getInt("selectContent", 4);
				selectedPreferenceToReDo = selectedPreference;
				includeDocuments = extras.getBoolean("DOCUMENT_BROWSE_REQUIRED", false);
				filePath = extras.getString("CapturedPhotoResultOrFilePathTag");
			}
			prePareFilePathToStore();			
		}catch(Exception e){
			e.printStackTrace();
		}
		// The fragment is kept in a field because savePdfFile and the background task call it to
		// load and show the result.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container,previewScanBrowseAttachmentFragment = new PreviewScanBrowseAttachmentFragment(), PreviewScanBrowseAttachmentFragment.TAG).commit();
	}

	/**
	 * Prepare the file name to store
	 */
	private void prePareFilePathToStore() {
		// With no path in the extras, the application provides a storage path.
		if(filePath == null){
			filePath = DorbevioApplication.getApplication().createStorageForSerReqFiles();
		}
		// Only preference 4 recreates an empty file at filePath and keeps its URI.
		// onActivityResult then uses that URI for request 199 instead of reading the intent.
		if(selectedPreference == 4){				
			if(filePath != null){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}		
				fileUri = Uri.fromFile(file);
			}
		}
	}

	/**
	 * Starts the picker for the current preference. Any other value, such as -1 after a result,
	 * does nothing.
	 */
	public void captureOrBrowse(){		
		if(selectedPreference == 4){
			CropImage.startBrowseOrPickImage(this, selectedPreference, includeDocuments, filePath);
		}else if(selectedPreference == 5){
			// The chooser needs READ_EXTERNAL_STORAGE first; TedPermission checks it and calls
			// back with the grant or denial.
			new TedPermission(this).setPermissionListener(new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					String [] browseMimeTypes = null;
					if(includeDocuments){						
						browseMimeTypes = new String[]{"application/pdf", "image/*"};
					}else{
						browseMimeTypes = new String[]{"image/*"};
					}
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, browseMimeTypes);
					// Cleared so request 200 reads its URI from the returned intent rather than
					// from a prepared file.
					fileUri = null;
					startActivityForResult(intent, 200);
				}
				@SuppressWarnings("deprecation")
				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {
					// Below API 23 a denial has no handling here and the activity stays open.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						PermissionsUtils.onPermissionDenied(new UserPermissionDeniedCallBack() {
							@Override
							public void takeActionOnOnlyPermissionDenied() {
								setResult(RESULT_CANCELED);
								System.gc();
								finish();
							}

							@Override
							public void takeActionOnCheckedDontAskAndPermissionDenied() {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package",
										getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								setResult(RESULT_CANCELED);
								System.gc();
								finish();
							}

							@Override
							public void noAction() {}
						}, ScanCropBrowseAttachmentActivity.this,deniedPermissions,null);
					}
				}
			})
			.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
			.check();
		}
	}

	public int getSelectedPreference() {
		return selectedPreference;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		showCropIcon = true;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scan_crop_browse_attachment_menu, menu);
		// PDFs get no crop item; the same flag keeps it hidden when the menu is prepared again.
		if(mCropImageUri != null && mCropImageUri.getPath().contains(".pdf")){
			showCropIcon = false;
			menu.findItem(R.id.crop_menu).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem cropIcon = menu.findItem(R.id.crop_menu);
		MenuItem doneIcon = menu.findItem(R.id.done_menu);

		// While the crop fragment is shown, both items are hidden; dismissing it calls
		// showCropIconAfterCropScreenDismiss, which brings done back without crop.
		if(!showCropIcon){
			cropIcon.setVisible(false);
		}else{
			if(cropScreenLoaded){
				cropIcon.setVisible(false);
				doneIcon.setVisible(false);
			}else{
				cropIcon.setVisible(true);
				doneIcon.setVisible(true);
			}
		}
		return true;
	}

	public boolean isLoadCroppedImageAvailable() {
		return loadCroppedImage;
	}

	public void setLoadCroppedImage(boolean loadCroppedImage) {
		this.loadCroppedImage = loadCroppedImage;
	}

	/**
	 * Called when the crop screen closes: it clears both flags and rebuilds the menu, leaving only
	 * done visible.
	 */
	public void showCropIconAfterCropScreenDismiss(){
		cropScreenLoaded = false;
		showCropIcon = false;
		this.invalidateOptionsMenu();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
		case R.id.crop_menu:
			// The flag is set before invalidating so onPrepareOptionsMenu hides both items. The
			// crop fragment goes on the back stack, so Back returns to the preview.
			cropScreenLoaded = true;
			ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new CropScanBrowseAttachmentFragment()).addToBackStack(null).commit();
			return super.onOptionsItemSelected(item);
		case R.id.done_menu:
			if(mCropImageUri != null){
				// Done on a PDF returns its URI at once with no size check.
				if(mCropImageUri.getPath().contains("pdf")){
					Intent openDocIntent = new Intent();
					openDocIntent.putExtra("CapturedPhotoResultOrFilePathTag", mCropImageUri);
					setResult(RESULT_OK, openDocIntent);
					finish();
				}else{
					// Images are compressed in place unless loadCroppedImage is set. The size
					// check below then reads the file at filePath, not mCropImageUri.
					if(!isLoadCroppedImageAvailable()){
						compressImage(ScanCropBrowseAttachmentActivity.this, mCropImageUri);
					}
					File file = new File(filePath);
					// 2097152 bytes is 2 × 1024 × 1024, a 2 MiB limit, inclusive.
					if(file.length() <= 2097152L){
						Intent openDocIntent = new Intent();
						openDocIntent.putExtra("CapturedPhotoResultOrFilePathTag", mCropImageUri);
						setResult(RESULT_OK, openDocIntent);
						finish();
					}else{
						String message = getResources().getString(R.string.max_file_length_warning_msg);
						if(mIsPhotoCaptured){
							message += " Would you like to reCapture again ?";
						}else{
							message += " Would you like to browse again ?";
						}				

						OnClickListener dialogListener = new OnClickListener() {
							@Override
							public void onClick(DialogPlus dialog, View view) {
								int viewId = view.getId();
								switch (viewId){
								case R.id.positive_btn:
									dialog.dismiss();
									// Restores the starting preference, which onActivityResult
									// reset to -1, so captureOrBrowse opens the same picker again.
									selectedPreference = selectedPreferenceToReDo;
									captureOrBrowse();
									break;
								case R.id.negative_btn:
									dialog.dismiss();
									setResult(RESULT_CANCELED);
									break;
								}
							}
						};					
						AlertUtil.showAlert(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.preview), message, 
								mIsPhotoCaptured ? getResources().getString(R.string.capture) : getResources().getString(R.string.browse),
										getResources().getString(R.string.cancel), dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());				
					}
				}
			}
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Writes a JPEG at quality 80 in the cache folder and copies it over the cropped image. The
	 * returned file is null when compression throws.
	 */
	private File compressImage(Context context, Uri croppedImageUri){		
		// The URI must resolve to a real file path, because both the compressor and the copy work
		// on File objects.
		File croppedImage = new File(FileUtil.getRealPathFromURI(context, croppedImageUri));
		File compressedImage = null;
		try {
			compressedImage = new Compressor(context)
			.setQuality(80)
			.setCompressFormat(Bitmap.CompressFormat.JPEG)
			.setDestinationDirectoryPath(context.getCacheDir().getAbsolutePath())
			.compressToFile(croppedImage);
			// Copying the compressed JPEG back over the source keeps the cropped image's path
			// while shrinking its bytes.
			FileUtil.copyFile(compressedImage, croppedImage);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return compressedImage;
	}
	
	
	public Uri getmCropImageUri() {
		return mCropImageUri;
	}

	public void setmCropImageUri(Uri mCropImageUri) {
		this.mCropImageUri = mCropImageUri;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result, even a cancel, disables captureOrBrowse until a retry restores the
		// preference.
		selectedPreference = -1;
		// Request 199: the prepared fileUri is used when set, otherwise the URI comes from the
		// intent.
		if (requestCode == 199) {
			if (resultCode == RESULT_OK) {
				if(fileUri == null){
					mCropImageUri = CropImage.getPickImageResultUri(ScanCropBrowseAttachmentActivity.this, intent);	
				} else {
					mCropImageUri = this.fileUri;
				}
				String mimeType = FileUtil.getMimeType(this, mCropImageUri);
				String extension = FileUtil.getFileExtension(mimeType);
				// For example, filePath "/d/att" with includeDocuments and an extension of "png"
				// becomes "/d/att.png", then "/d/att.png.jpg" below. Without includeDocuments it
				// becomes "/d/att.jpg".
				if(includeDocuments && !filePath.contains(".jpg")){
					filePath +=  "."+extension;
				}
				if(!filePath.contains(".jpg")){
					filePath +=  ".jpg";
				}

				// For API >= 23 we need to check specifically that we have permissions to read external storage.
				if (CropImage.isReadExternalStoragePermissionsRequired(ScanCropBrowseAttachmentActivity.this, mCropImageUri)) {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
				} else {
					setCropPhotoActivityFragment(true);
				}
			} else {
				setResult(RESULT_CANCELED);
				System.gc();
				finish();
			}
		} else if(requestCode == 200){			
			if(resultCode == RESULT_OK){
				if(fileUri == null){				
					mCropImageUri = CropImage.getPickImageResultUri(ScanCropBrowseAttachmentActivity.this, intent);	
				} 
				else {
					mCropImageUri = this.fileUri;
				}
				String mimeType = FileUtil.getMimeType(this, mCropImageUri);
				String extension = FileUtil.getFileExtension(mimeType);
				if(extension == null)
					extension = mCropImageUri.toString().lastIndexOf(".") < 0 ? "" : mCropImageUri.toString().substring(mCropImageUri.toString().lastIndexOf(".")).replace(".", "");
				
				// Unlike request 199, no ".jpg" is forced here, so an image keeps the name it had.
				if(includeDocuments && !filePath.contains(".jpg")){
					filePath +=  "."+extension;
				}
				// For API >= 23 we need to check specifically that we have permissions to read external storage.
				if (CropImage.isReadExternalStoragePermissionsRequired(ScanCropBrowseAttachmentActivity.this, mCropImageUri)) {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 202);
				} else if(extension != null && extension.length() > 0){
					try {
						String path = FileUtil.getPath(this, mCropImageUri);
						// A path that resolves to no existing file needs an active network before
						// it is read. With none, an alert is shown and OK finishes the activity
						// cancelled.
						if(path != null && !new File(path).exists()){
							boolean isNetworkAvailable = (mSystemService.getActiveNetworkInfo() != null);
							if (!isNetworkAvailable) {
								OnClickListener dialogListener = new OnClickListener() {
									@Override
									public void onClick(DialogPlus dialog, View view) {
										int viewId = view.getId();
										switch (viewId) {
										case R.id.positive_btn:
											dialog.dismiss();
											setResult(RESULT_CANCELED);
											finish();
											break;
										}
									}
								};

								AlertUtil.showAlert(
										ScanCropBrowseAttachmentActivity.this,
										getResources().getString(
												R.string.no_network_title),
												getResources().getString(
														R.string.no_network_message) + " To download File.",
														getResources().getString(
																R.string.ok), null, dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
							} else {
								// Checks use contains, so "pdf" wins first; PDFs are accepted only
								// with includeDocuments, and jpg, png or jpeg go to the crop
								// preparation task.
								if (extension.contains("pdf") ){	
									if(includeDocuments){
										savePdfFile();										
									}else{
										unsupportedFileFormatDialog();
									}
								} else if (extension.contains("jpg") || extension.contains("png") || extension.contains("jpeg")) {						
									// false marks the item as browsed, so the task copies it into
									// filePath before showing it.
									setCropPhotoActivityFragment(false);
									showCropIcon = true;
									ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
								} else {
									unsupportedFileFormatDialog();						
								}
							}
						} else {
							if (extension.contains("pdf") ){		
								if(includeDocuments){
									savePdfFile();
								}else{
									unsupportedFileFormatDialog();
								}
							} else if (extension.contains("jpg") || extension.contains("png") || extension.contains("jpeg")) {						
								setCropPhotoActivityFragment(false);
								showCropIcon = true;
								ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
							} else {
								unsupportedFileFormatDialog();						
							}					
						}
					} catch (DorbevioException e) {
						// Only FILE_LOCATION_NOT_SUPPORTED shows the exception text and finishes;
						// any other DorbevioException is reported as an unsupported format.
						if(e.getErrorType() == DorbevioException.FILE_LOCATION_NOT_SUPPORTED){
							OnClickListener dialogListener = new OnClickListener() {
								@Override
								public void onClick(DialogPlus dialog, View view) {
									int viewId = view.getId();
									switch (viewId) {
									case R.id.positive_btn:
										dialog.dismiss();
										setResult(RESULT_CANCELED);
										finish();
										break;
									}
								}
							};

							AlertUtil.showAlert(ScanCropBrowseAttachmentActivity.this,
									getResources().getString(R.string.preview),
									e.getMessage(),
									getResources().getString(R.string.ok), null, dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
						}else{
							unsupportedFileFormatDialog();								
						}
					}				
				}else{
					unsupportedFileFormatDialog();								
				}
			} else if(resultCode == RESULT_CANCELED){
				setResult(RESULT_CANCELED);
				System.gc();
				finish();
			}
		}
	}

	public Uri getDisplayImageForCropUri() {
		return displayImageForCropUri;
	}

	/**
	 * Records the capture flag for later dialogs and runs the copy and preview on a background
	 * task.
	 */
	private void setCropPhotoActivityFragment(boolean mIsphotoCaptured){
		this.mIsPhotoCaptured = mIsphotoCaptured;
		new CapturePhotoAndPrepareForCrop(mIsphotoCaptured).execute();
	}
	/**
	 * Ends the screen as cancelled and then shows a toast with the unsupported-format message.
	 */
	private void unsupportedFileFormatDialog(){
		setResult(RESULT_CANCELED);
		System.gc();
		finish();
		AlertUtil.showCustomToast(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.unsupportted_file_format_msg),ContextCompat.getColor(this, R.color.transparent_black));
	}

	/**
	 * Copies a picked PDF into this.filePath and shows it; the local filePath holds the source
	 * path and shadows the field. When the source path resolves, its size is checked before
	 * copying; otherwise the bytes are copied first and the copy is checked.
	 */
	private void savePdfFile() throws DorbevioException {
		if(mCropImageUri != null){
			String path = FileUtil.getPath(this, mCropImageUri);
			String filePath = null;
			if(path != null){
				filePath = path;
				File pdfFile = new File(filePath);
				// Over 2 MiB, nothing is copied and a retry dialog is offered.
				if(pdfFile.length() <= 2097152L){
					try {			
						File saveFile = new File(this.filePath);
						if (!saveFile.exists()){
							saveFile.createNewFile();
						}
						InputStream sourceStream = getContentResolver().openInputStream(mCropImageUri);
						if(sourceStream != null){
							FileUtil.savefile(sourceStream, saveFile.getAbsolutePath());
							System.gc();
							showCropIcon = false;
							ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
							// The preview is loaded before mCropImageUri is pointed at the local
							// copy.
							previewScanBrowseAttachmentFragment.initAndLoadDoc();
							previewScanBrowseAttachmentFragment.showingUpDocument();
							mCropImageUri = Uri.fromFile(new File(this.filePath));
						} else {
							setResult(RESULT_CANCELED);
							System.gc();
							finish();
						}
					} catch (IOException e) {
						e.printStackTrace();
						setResult(RESULT_CANCELED);
						System.gc();
						finish();
					}
				}else{
					showMaxFileSizeAlert();				
				}
			} else{
				// With no resolvable path, the size is only known after the stream has been
				// written out.
				try {			
					File file = new File(this.filePath);
					if (!file.exists()){
						file.createNewFile();
					}
					InputStream sourceStream = getContentResolver().openInputStream(mCropImageUri);
					if(sourceStream != null){
						FileUtil.savefile(sourceStream, file.getAbsolutePath());
						System.gc();
						if(file.length() <= 2097152L){
							showCropIcon = false;
							ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
							previewScanBrowseAttachmentFragment.initAndLoadDoc();
							previewScanBrowseAttachmentFragment.showingUpDocument();
							mCropImageUri = Uri.fromFile(new File(this.filePath));
						}else{
							showMaxFileSizeAlert();
						}
					} else {
						setResult(RESULT_CANCELED);
						System.gc();
						finish();
					}
				} catch (IOException e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					System.gc();
					finish();
				}
			}
		}
	}

	/**
	 * The dialog is posted 200 ms later on a Handler created on the calling thread's Looper rather
	 * than being shown at once.
	 */
	private void showMaxFileSizeAlert() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String message = getResources().getString(R.string.max_file_length_warning_msg);
				message += ". Would you like to browse again ?";				
				OnClickListener dialogListener = new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
						int viewId = view.getId();
						switch (viewId){
						case R.id.positive_btn:

							dialog.dismiss();
							selectedPreference = selectedPreferenceToReDo;
							// Restores the path from the extras so extensions appended earlier are
							// dropped; prePareFilePathToStore then recreates the empty file when
							// the preference is 4.
							if(getIntent().getBundleExtra(SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY) != null){
								filePath = getIntent().getBundleExtra(SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY).getString("CapturedPhotoResultOrFilePathTag");
							}
							prePareFilePathToStore();
							captureOrBrowse();
							break;
						case R.id.negative_btn:
							dialog.dismiss();
							setResult(RESULT_CANCELED);
							System.gc();
							finish();
							break;					
						}
					}
				};					
				AlertUtil.showAlert(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.preview), message, 
						getResources().getString(R.string.browse), getResources().getString(R.string.cancel), dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());

			}
		}, 200);
	}

	/**
	 * Streams mCropImageUri into filePath with no size check and shows it as a document. IO errors
	 * are only printed.
	 */
	private void saveExternalStorageNonPrimaryFiles() throws DorbevioException {
		if(mCropImageUri != null){
			try {			
				File saveFile = new File(filePath);
				if (!saveFile.exists()){
					saveFile.createNewFile();
				}
				InputStream sourceStream = getContentResolver().openInputStream(mCropImageUri);
				if(sourceStream != null){					
					FileUtil.savefile(sourceStream, saveFile.getAbsolutePath());
					System.gc();
					showCropIcon = false;
					ScanCropBrowseAttachmentActivity.this.invalidateOptionsMenu();
					previewScanBrowseAttachmentFragment.initAndLoadDoc();
					previewScanBrowseAttachmentFragment.showingUpDocument();
					mCropImageUri = Uri.fromFile(new File(this.filePath));
				} else {
					setResult(RESULT_CANCELED);
					System.gc();
					finish();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getFilePath() {
		return filePath;
	}


	/**
	 * Back first pops the crop fragment if it is on the stack; only from the preview does it end
	 * the screen as cancelled.
	 */
	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			LOG.i(TAG, "popping backstack");
			fm.popBackStack();       
		} else {
			LOG.i(TAG, "nothing on backstack, calling super");
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	// Copies the selected image into the target file in the background and shows it for cropping
	class CapturePhotoAndPrepareForCrop extends AsyncTask<Void, Void, Exception>{

		/**
		 * Separate from the activity's field of the same name; it decides whether doInBackground
		 * copies and how the size dialog is worded.
		 */
		private boolean mIsPhotoCaptured;

		CapturePhotoAndPrepareForCrop(boolean mIsPhotoCaptured){
			this.mIsPhotoCaptured = mIsPhotoCaptured;

		}

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it.
			showProgressDialog(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.please_wait));
		}

		@Override
		protected Exception doInBackground(Void... params) {
			Exception exception = null;
			try {
				// Captured items are used where they are; browsed ones are copied into a freshly
				// emptied file at filePath.
				if(!mIsPhotoCaptured){					
					File file = new File(filePath);
					if(file.exists()){
						file.delete();
					}
					file.createNewFile();
					fileUri = Uri.fromFile(file);
					String path = FileUtil.getPath(ScanCropBrowseAttachmentActivity.this, mCropImageUri);
					// A path with no file behind it is read through the content resolver into the
					// target.
					if(path != null && !new File(path).exists()){
						try{
							String newFilePath = FileUtil.getRealPathFromURI(ScanCropBrowseAttachmentActivity.this, fileUri);
							File saveFile = new File(newFilePath);
							if (!saveFile.exists()){
								saveFile.createNewFile();
							}
							InputStream sourceStream = getContentResolver().openInputStream(mCropImageUri);
							if(sourceStream != null){
								FileUtil.savefile(sourceStream, saveFile.getAbsolutePath());
								System.gc();
								mCropImageUri = Uri.fromFile(new File(newFilePath));
							} else {
								setResult(RESULT_CANCELED);
								System.gc();
								finish();
							}
						}catch(IOException e){
							e.printStackTrace();
							setResult(RESULT_CANCELED);
							System.gc();
							finish();
						}	
					} else {
						String newFilePath = FileUtil.getRealPathFromURI(ScanCropBrowseAttachmentActivity.this, fileUri);
						// A null path, or one equal to the target, is also copied from the stream,
						// while any other existing file is copied file to file; in both cases
						// mCropImageUri then names the target.
						if(path == null || path.equalsIgnoreCase(newFilePath)){									
							try{									
								File saveFile = new File(newFilePath);
								if (!saveFile.exists()){
									saveFile.createNewFile();
								}
								InputStream sourceStream = getContentResolver().openInputStream(mCropImageUri);
								if(sourceStream != null){
									FileUtil.savefile(sourceStream, saveFile.getAbsolutePath());
									System.gc();
									mCropImageUri = Uri.fromFile(new File(newFilePath));
								} else {
									setResult(RESULT_CANCELED);
									System.gc();
									finish();
								}									
							}catch(IOException e){
								e.printStackTrace();
								setResult(RESULT_CANCELED);
								System.gc();
								finish();
							}								
						}
						else{								
							FileUtil.copyFile(new File(path), new File(newFilePath));
							mCropImageUri = Uri.fromFile(new File(newFilePath));
						}
					}						
				}
				// Set on every successful run, captured or browsed, before the preview reads it
				// through getDisplayImageForCropUri.
				displayImageForCropUri = mCropImageUri;
			} catch (Exception e) {
				// Any exception is passed to onPostExecute instead of being thrown on the worker
				// thread.
				exception = e;
			}
			return exception;
		}
		@Override
		protected void onPostExecute(Exception exception) {
			// With no exception, the preview fragment reloads and shows the image.
			dismissProgressDialog();
			if(exception == null){
				previewScanBrowseAttachmentFragment.initAndLoadDoc();
				previewScanBrowseAttachmentFragment.showingUpImage();
			}else{
				// An exception whose message equals "Maximum File Size Reached." (ignoring case)
				// gets the retry dialog; any other one shows its message with a single OK.
				if("Maximum File Size Reached.".equalsIgnoreCase(exception.getLocalizedMessage())){
					String message = getResources().getString(R.string.max_file_length_warning_msg);
					if(mIsPhotoCaptured){
						message += " Would you like to reCapture again ?";
					}else{
						message += " Would you like to browse again ?";
					}				
					OnClickListener dialogListener = new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {
							int viewId = view.getId();
							switch (viewId){
							case R.id.positive_btn:
								dialog.dismiss();
								selectedPreference = selectedPreferenceToReDo;
								captureOrBrowse();
								break;
							case R.id.negative_btn:
								dialog.dismiss();
								setResult(RESULT_CANCELED);
								break;
							}
						}
					};					
					AlertUtil.showAlert(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.preview), message, 
							mIsPhotoCaptured ? getResources().getString(R.string.capture) : getResources().getString(R.string.browse),
									getResources().getString(R.string.cancel), dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
				}else{
					OnClickListener dialogListener = new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {
							int viewId = view.getId();
							switch (viewId) {
							case R.id.positive_btn:
								dialog.dismiss();
								setResult(RESULT_CANCELED);
								break;
							}
						}
					};
					AlertUtil.showAlert(ScanCropBrowseAttachmentActivity.this, getResources().getString(R.string.preview), exception.getLocalizedMessage(),getResources().getString(R.string.ok) , null, dialogListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
				}
			}
		}
	}

}
