/*
 * Previews an attachment chosen in the host ServiceRequestTrackDetailsAttachmentActivity, either
 * as a zoomable image or as a PDF, and sends a reply message to a service request with that
 * attachment. The host supplies all shared state (selected request, reopen flag, crop URI, file
 * path, preference) and the fragment reads it back through casts, so it only works inside that
 * activity. PDFs are paged in a vertical RecyclerViewPager backed by PdfRenderer from Lollipop on,
 * and shown in a WebView page below that. Tapping send runs PrepareDataToReply, which fills the
 * request on the UI thread, Base64-encodes the image in the background, then placeReplyRequest
 * posts the JSON and finishes the activity with RESULT_OK on success.
 */
package com.dorbevio.vendor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.ServiceRequestModelResponse;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.model.newapis.enums.DocumentUploadedByType;
import com.dorbevio.vendor.model.newapis.enums.FileUploadType;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStageEnum;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.recyclerviewpager.RecyclerViewPager;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestTrackDetailsAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.ui.util.ImageUtils;
import com.dorbevio.vendor.ui.util.PDFPagesListAdapter;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;
import com.dorbevio.vendor.util.FileUtil;
import id.zelory.compressor.Compressor;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.io.FilenameUtils;

/**
 * The fragment is its own click listener for the send button and receives action results through
 * DorbevioActionListener; each result callback hops to the UI thread before touching views.
 */
public class SRTDAttachmentPreviewFragment extends BaseAbstractFragment implements DorbevioActionListener, View.OnClickListener {

    public static final String TAG = SRTDAttachmentPreviewFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; initUI looks every child view up through it, so it must
     * be set before initUI runs.
     */
    private View v;
    private WebView pdfView;
    private SubsamplingScaleImageView attachment_iv;

    /**
     * Request body being built for the reply; a fresh instance is made on each send tap and it is
     * set back to null after a successful reply.
     */
    private ServiceRequestModel serviceRequestReplyServiceCall;
    /**
     * Source of the guid and srn copied into each reply; replaced with the model the server
     * returns after a successful reply.
     */
    private ServiceRequestModel serviceRequestModelWithCompleteData;

    private AppCompatEditText sr_track_reply_msg_et;
    private AppCompatImageView sr_track_send_msg_btn;

    // Render a PDF on the device
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Only used inside isRendererNull as a probe and always closed and nulled again there; the
     * pages themselves are rendered by pdfRendererAdapter.
     */
    private PdfRenderer mPdfRenderer;
    private RecyclerViewPager pdfViewPager;
    /**
     * Holds the renderer for the displayed PDF; onCloseCalls closes it and drops the reference, so
     * it is non-null only while a PDF is shown.
     */
    private PDFPagesListAdapter pdfRendererAdapter;

    /**
     * Copied from the host once in onCreate; decides whether the reply carries the REOPEN or the
     * UNDERPROGRESS status code.
     */
    private boolean isReopen;

    private RelativeLayout pdfViewPager_container;
    private AppCompatTextView pdfViewPagerCountTv;
    private RelativeLayout image_viewer_layout;
    private RelativeLayout bottom_reply_bar;


    /**
     * The casts here require the host to be ServiceRequestTrackDetailsAttachmentActivity; any
     * other host throws ClassCastException before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceRequestModelWithCompleteData = ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getSelectedServiceRequestModel();
        isReopen = ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).isReopen();
    }

    /**
     * initUI runs before the host's captureOrBrowse is invoked, so all view fields are already
     * bound by the time that call is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_service_request_tracking_details_attachment, container, false);
        initUI();
        ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).captureOrBrowse();
        return v;
    }

    /**
     * The host's selected preference picks the starting viewer: the value 4 shows the image layout
     * and hides the WebView, every other value does the reverse.
     */
    private void initUI() {

        bottom_reply_bar = (RelativeLayout)v.findViewById(R.id.bottom_reply_bar);
        sr_track_reply_msg_et = (AppCompatEditText)v.findViewById(R.id.sr_track_reply_msg_et);
        sr_track_send_msg_btn = (AppCompatImageView)v.findViewById(R.id.sr_track_send_msg_btn);
        sr_track_send_msg_btn.setOnClickListener(this);

        pdfViewPager_container = (RelativeLayout)v.findViewById(R.id.pdfViewPager_container);
        pdfViewPager = (RecyclerViewPager)v.findViewById(R.id.pdfViewPager);
        pdfViewPagerCountTv = (AppCompatTextView)v.findViewById(R.id.pdf_page_count_tv);

        // The pager is configured before any adapter is set; showPdfViewPager attaches the adapter
        // later, once a file has been validated.
        setRecyclerViewPager();

        pdfView = v.findViewById(R.id.pdfView);
        image_viewer_layout = (RelativeLayout)v.findViewById(R.id.image_viewer_layout);
        attachment_iv = (SubsamplingScaleImageView)v.findViewById(R.id.attachment_iv);
        if(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getSelectedPreference() != 4) {
        	image_viewer_layout.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
        } else {
            image_viewer_layout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }

    }

    /**
     * Sets up the PDF pager as a vertical, non-reversed list with 30 spacing between pages, and
     * two listeners that shrink pages away from the centre to give a card-stack look.
     */
    private void setRecyclerViewPager()
    {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // A drag past 15% of a page triggers a page change, and fling velocity is scaled to a
        // quarter before snapping.
        pdfViewPager.setTriggerOffset(0.15f);
        pdfViewPager.setFlingFactor(0.25f);
        pdfViewPager.setLayoutManager(layoutManager);
        pdfViewPager.setItemAnimator(new DefaultItemAnimator());
        pdfViewPager.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(30));
        pdfViewPager.setHasFixedSize(true);
        pdfViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            // Rescales every visible page on each scroll. padding is half of the pager width minus
            // the first child's width, and it is compared with each child's top edge.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = pdfViewPager.getChildCount();
                int width = pdfViewPager.getChildAt(0).getWidth();
                int padding = (pdfViewPager.getWidth() - width) / 2;

                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);

                    // A page whose top is at or above padding shrinks as it scrolls up: rate =
                    // (padding - top) / height, capped at 1, and scale = 1 - 0.1 × rate. With
                    // padding 0, height 1000 and top -500, rate is 0.5 and scale is 0.95; once the
                    // page has moved fully past, scale stays at 0.9.
                    if (v.getTop() <= padding) {
                        float rate = 0;
                        if (v.getTop() >= padding - v.getHeight()) {
                            rate = (padding - v.getTop()) * 1f / v.getHeight();
                        } else {
                            rate = 1;
                        }
                        v.setScaleX(1 - rate * 0.1f);
                        v.setScaleY(1 - rate * 0.1f);

                    } else {
                        float rate = 0;
                        if (v.getTop() <= recyclerView.getHeight() - padding) {
                            rate = Math.min(1f, (recyclerView.getHeight() - padding - v.getTop()) * 1f / v.getHeight());
                        }
                        v.setScaleX(0.9f + rate * 0.1f);
                        v.setScaleY(0.9f + rate * 0.1f);
                    }

                }

            }
        });

        // Scroll callbacks do not fire on the first layout, so this sets the starting vertical
        // shrink: with fewer than three children only the child at index 1 is shrunk, otherwise
        // the children at indexes 0 and 2, leaving the middle page at full height.
        pdfViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (pdfViewPager.getChildCount() < 3) {
                    if (pdfViewPager.getChildAt(1) != null) {
                        pdfViewPager.getChildAt(1).setScaleY(0.9f);
                    }
                } else {
                    if (pdfViewPager.getChildAt(0) != null) {
                        pdfViewPager.getChildAt(0).setScaleY(0.9f);
                    }
                    if (pdfViewPager.getChildAt(2) != null) {
                        pdfViewPager.getChildAt(2).setScaleY(0.9f);
                    }
                }
            }
        });

    }

    /**
     * The flag is cleared after showing the image, so a later resume does not load the same
     * cropped image again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).isLoadCroppedImageAvailable()){
            showingUpImage();
            ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).setLoadCroppedImage(false);
        }
    }

    /**
     * Releases the WebView cache and the PDF renderer before the view hierarchy goes away, while
     * pdfView and the adapter are still reachable.
     */
    @Override
    public void onDestroyView() {
        onCloseCalls();
        super.onDestroyView();
    }

    /**
     * initialize the screen and start loading
     */
    public void initAndLoadDoc() {
        // The JavaScript bridge is registered under the name filePathGetter, so pages loaded later
        // in pdfView can call getFilePath; showingUpDocument depends on this having run first on
        // pre-Lollipop devices.
        WebSettings settings = pdfView.getSettings();
        settings.setJavaScriptEnabled(true);
        pdfView.addJavascriptInterface(new FilePathGetter(), "filePathGetter");

        // These two setters exist from API 16 on, so older devices keep the WebView defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(true);
        }

        //for zoom in and out
        settings.setBuiltInZoomControls(true);
        pdfView.setWebChromeClient(new WebChromeClient());

        // Initial Image Settings
        attachment_iv.setBitmapDecoderClass(RapidImageDecoder.class);
        attachment_iv.setRegionDecoderClass(RapidImageRegionDecoder.class);
        // Software layer rendering is forced on the image view; the decoders above are set before
        // any setImage call so they apply to the first image loaded.
        attachment_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        attachment_iv.setZoomEnabled(true);
        // Lets the user zoom in up to five times the image's base scale.
        attachment_iv.setMaxScale(5);

    }

    /**
     * Does nothing when the host has no crop URI. Otherwise it hides the WebView, shows the image
     * layout, normalizes the image at that URI, then loads the URI into the zoomable view.
     */
    public void showingUpImage() {
        if(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getmCropImageUri() != null){
            pdfView.clearCache(true);
            pdfView.setVisibility(View.INVISIBLE);
            image_viewer_layout.setVisibility(View.VISIBLE);
            try {
                // If normalizing throws, an alert is shown whose OK button finishes the activity;
                // control still falls through to setImage below.
                ImageUtils.normalizeImageForUri(getActivity(), ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getmCropImageUri());
            } catch (DorbevioException e) {
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.positive_btn:
                                dialog.dismiss();
                                getActivity().finish();
                                break;
                        }
                    }
                };
                AlertUtil.showAlert(getActivity(), "Scan Document", "File is corrupt or damaged.Please choose another file", getActivity().getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                e.printStackTrace();
            }
            // Runs whether or not normalizing succeeded, because it sits after the catch block.
            attachment_iv.setImage(ImageSource.uri(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getmCropImageUri()));
        }
    }

    /**
     * Needs a non-empty file path from the host. The image view is recycled to free its bitmap
     * before the document is shown.
     */
    public void showingUpDocument() {
        if(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getFilePath() != null && ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getFilePath().length() > 0){
            attachment_iv.recycle();
            image_viewer_layout.setVisibility(View.INVISIBLE);
            // PdfRenderer needs API 21 (Lollipop), so older devices load the bundled pdf.js page,
            // which can read the path through the filePathGetter bridge; newer devices page the
            // file natively.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            	pdfView.setVisibility(View.VISIBLE);
                pdfView.loadUrl("file:///android_asset/pdfjs/index.html");
            } else {
	        	showPdfViewPager(((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getFilePath());
            }
        }
    }

    private class FilePathGetter {

        String filePath = "";

        /**
         * Looks through the public Downloads folder for a file named Angu.pdf, ignoring case, and
         * keeps its absolute path in filePath; the loop stops at the first match, and filePath
         * stays empty when the folder is missing, empty or has no match.
         */
        public FilePathGetter() {
        	File downloadFolderPath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS);
        	Log.d("downloadFolderPath : ", downloadFolderPath.getAbsolutePath());
        	if(downloadFolderPath.exists()) {
	            File[] downloadedPdfFiles = downloadFolderPath.listFiles();
	            if(downloadedPdfFiles != null && downloadedPdfFiles.length != 0) {
		            for(int iFileIndex = 0; iFileIndex < downloadedPdfFiles.length; iFileIndex++) {
		            	if(downloadedPdfFiles[iFileIndex].getName().equalsIgnoreCase("Angu.pdf")) {
		            		filePath = downloadedPdfFiles[iFileIndex].getAbsolutePath();
		            		Log.d("FilePath : ", filePath);
		            		break;
		            	}
		            }
	            }
        	}
        }

        /**
         * Returns the host's current file path at call time, not the filePath field, and runs on
         * the WebView's JavaScript thread rather than the UI thread.
         */
        @JavascriptInterface
        public String getFilePath() {
        	return ((ServiceRequestTrackDetailsAttachmentActivity) getActivity()).getFilePath();
        }
    }

    /**
     * Can run more than once (from onDestroyView and from the alert OK buttons); nulling the
     * adapter after closing keeps a second call from closing the renderer again.
     */
    private void onCloseCalls() {
    	if(pdfView.getVisibility() == View.VISIBLE){
            pdfView.clearCache(true);
        }
        if(pdfRendererAdapter != null){
            try {
                pdfRendererAdapter.closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdfRendererAdapter = null;
        }
    }

    /**
     * Returns true when the file cannot be opened as a PDF. It opens the file read-only and builds
     * a PdfRenderer only as a probe; any exception leaves mPdfRenderer null, and both the renderer
     * and the descriptor are closed and nulled on every path.
     */
    private boolean isRendererNull(File file) {
        try {
        	mFileDescriptor =  ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The result is captured before the cleanup below sets mPdfRenderer back to null.
        boolean rendererNull = (mPdfRenderer == null);
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
            mPdfRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileDescriptor = null;
        }
        return rendererNull;
    }

    /**
     * Shows a failure alert that cannot be dismissed by tapping outside; OK releases the renderer
     * and finishes the activity, so the user cannot stay on an unreadable document.
     */
    private void closeDocumentViewer()
    {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        onCloseCalls();
                        getActivity().finish();
                        break;
                }
            }
        };
        AlertUtil.showAlert(getActivity(), "Document corrupted", "The document cannot be opened because it is corrupted or damaged.", getActivity().getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
    }
    /**
     * Checks the file with isRendererNull before building the adapter, so a corrupt file leads to
     * closeDocumentViewer instead of an empty pager.
     */
    private void showPdfViewPager(String filePath) {
    	pdfViewPager_container.setVisibility(View.VISIBLE);
        image_viewer_layout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);

        File file = new File(filePath);
        if (isRendererNull(file)){
            closeDocumentViewer();
        }
        else {
            try {
                // The adapter opens the file on its own; its renderer is the one onCloseCalls
                // later closes.
                pdfRendererAdapter = new PDFPagesListAdapter(getActivity(), filePath);
                pdfViewPager.setAdapter(pdfRendererAdapter);

                // The page label is 1-based: for a 5-page file it starts as "1 / 5", and moving to
                // position 2 shows "3 / 5".
                pdfViewPagerCountTv.setText("1 / " + pdfViewPager.getAdapter().getItemCount());
                pdfViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                    @Override
                    public void OnPageChanged(int oldPosition, int newPosition) {
                        Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                        pdfViewPagerCountTv.setText(String.valueOf((newPosition + 1)) + " / " + pdfViewPager.getAdapter().getItemCount());
                    }
                });
            } catch (Exception e) {
            	OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.positive_btn:
                                dialog.dismiss();
                            	onCloseCalls();
                                getActivity().finish();
                                break;
                        }
                    }
                };
            	// An IllegalStateException thrown while showing this alert is swallowed, so the
            	// failure path itself cannot crash the fragment.
            	try {
                    AlertUtil.showAlert(getActivity(), "Document View", "Failed to load file. Please try again.", getActivity().getResources().getString(R.string.ok), onClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
            	} catch (IllegalStateException stateException) {
            	}
            }
        }
    }

    /**
     * Handles a reply result delivered as a message string; the whole body runs on the UI thread
     * and always dismisses the progress dialog first.
     */
    @Override
    public void onActionResult(final ActionResult result, final String actionResult) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).dismissProgressDialog();
                try {

                    DorbevioApplication.getModelToTakeActions();
                    // On success the alert shows the server message when it is non-empty,
                    // otherwise a default text; OK clears the input, drops the request, stores the
                    // selected model in the application, and finishes with RESULT_OK.
                    if (result == ActionResult.SUCCESS) {

                        OnClickListener listener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialog, View view) {
                                switch (view.getId()) {
                                    case R.id.positive_btn:

                                        dialog.dismiss();
                                        sr_track_reply_msg_et.setText("");
                                        serviceRequestReplyServiceCall = null;
                                        DorbevioApplication.setModelToTakeAction(((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedServiceRequestModel());
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply),(actionResult!= null && actionResult.length() > 0)? actionResult :"Reply service request successful.", getResources().getString(R.string.ok), listener, DialogIconCodes.DIALOG_SUCCESS.getIconCode());
                    } else if (result == ActionResult.FAILED) {
                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), actionResult != null ? actionResult : getResources().getString(R.string.failed_to_fetch_details), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedServiceRequestModel());
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });
    }

    @Override
    public void onActionResult(ActionResult result, Bundle bundle) {

    }

    /**
     * Resets the application's model to the selected request on every call, but shows an alert
     * only for FAILED or EXCEPTION, using the exception message or a default text when exception
     * is null.
     */
    @Override
    public void onActionResult(final ActionResult result, final Exception exception) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).dismissProgressDialog();
                DorbevioApplication.setModelToTakeAction(((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedServiceRequestModel());
                if (result == ActionResult.FAILED || result == ActionResult.EXCEPTION) {
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception != null ? exception.getLocalizedMessage() : getResources().getString(R.string.failed_to_fetch_details), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        });
    }

    /**
     * Shows only the first ErrorMessage, and only when the result is FAILED and the payload is a
     * non-empty List; any other payload just dismisses the dialog and resets the model.
     */
    @Override
    public void onActionResult(final ActionResult result, final Object actionResult) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try{
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    DorbevioApplication.setModelToTakeAction(((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedServiceRequestModel());

                    if(result == ActionResult.FAILED){
                        if(actionResult != null){
                            if (actionResult instanceof List<?>) {
                                // The instanceof check cannot see the element type, so the cast
                                // assumes the list holds ErrorMessage items; a different element
                                // type would throw when get(0) is used, and the catch below would
                                // report it.
                                List<ErrorMessage> errorMessages = (List<ErrorMessage>) actionResult;
                                if (errorMessages != null) {
                                    if (errorMessages.size() > 0) {
                                        ErrorMessage errorMessage = errorMessages.get(0);
                                        AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), errorMessage.getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                                    }
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    DorbevioApplication.setModelToTakeAction(((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedServiceRequestModel());
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                }

            }
        });

    }


    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    @Override
    public void updateProgressMesage(String progressMesage) {

    }

    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }

    private void updateSRTrackHistory() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // replying SR
    @Override
    public void onClick(View v) {
        // The network check comes first so an offline tap never builds a request. A new request
        // model is made before the message check, so an empty message still replaces any earlier
        // request.
        switch(v.getId()){
            case R.id.sr_track_send_msg_btn:
                if (mSystemService.getActiveNetworkInfo() == null) {
                    AlertUtil.showAlert(getActivity(),R.string.no_network_title, R.string.no_network_message, DialogIconCodes.DIALOG_NETWORK_ERROR.getIconCode());
                    return;
                }
                serviceRequestReplyServiceCall = new ServiceRequestModel();
                if(!isReplyMessageEntered()){
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), getResources().getString(R.string.please_enter_service_request_message), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    return;
                }
                ((BaseFragmentActivity)getActivity()).hideSoftKeyPad();
                // The task's onPreExecute reads serviceRequestReplyServiceCall, so it must be
                // created above before this runs.
                new PrepareDataToReply().execute();
                break;
        }
    }

    /**
     * Counts as entered when EditTextUtils returns any text at all; whether surrounding spaces are
     * trimmed depends on EditTextUtils.getText.
     */
    private boolean isReplyMessageEntered(){
        return (EditTextUtils.getText(sr_track_reply_msg_et).length() != 0);
    }

    /**
     * Shows the reply progress dialog before posting; only a DorbevioException from
     * replyToServiceRequest reaches this catch, which reports its message.
     */
    private void placeReplyRequest(){
        try {
            ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).showProgressDialog(getActivity(), getResources().getString(R.string.service_request_reply));
            replyToServiceRequest();
        } catch (DorbevioException e) {
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Posts serviceRequestReplyServiceCall as JSON to the backend's /serviceRequest/reply path.
     * The listener is attached before post is called, so every outcome reaches it and dismisses
     * the progress dialog.
     */
    private void replyToServiceRequest() throws DorbevioException {
        RestCall.RestCallListener listener = new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException exception) {

                ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                exception.printStackTrace();
                AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
            }

            @Override
            public void onResponse(RestCall.Result result, String responseString, List<ErrorMessage> errorMessages, String errorText) {
                // FAILED and EXCEPTION results show the first error message's description and
                // stop, leaving the activity open for another try.
                if (result == RestCall.Result.FAILED || result == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                    return;
                }

                try {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    Log.d(TAG, "" + responseString);
                    // On success the response's message becomes the new complete model and is
                    // stored in the application before the activity finishes with RESULT_OK for
                    // its caller.
                    ServiceRequestModelResponse replyResponse = JSONAdaptor.fromJSON(responseString, ServiceRequestModelResponse.class);
                    serviceRequestModelWithCompleteData = replyResponse.getMessage();
                    DorbevioApplication.setModelToTakeAction(serviceRequestModelWithCompleteData);

                    serviceRequestReplyServiceCall = null;
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } catch (Exception exception) {
                    ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
                    exception.printStackTrace();
                    AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                }
            }
        };

        RestCall restCall = new RestCall();
        restCall.setOnRestCallListener(listener);

        try {
            final UserManagementAction userManagementAction = new UserManagementAction();
            // Common request parameters are added to the model before it is serialized, so they
            // are part of the posted JSON.
            userManagementAction.addCommonRequestParameters(serviceRequestReplyServiceCall);
            DorbevioApplication.setModelToTakeAction(serviceRequestReplyServiceCall);
            // The request URL is built from the backend URL in the application object on every
            // call.
            restCall.post(getActivity(), false, "Loading items", DorbevioApplication.getApplication().getBackendUrl() + "/serviceRequest/reply", JSONAdaptor.toJSON(serviceRequestReplyServiceCall));
        } catch (IOException exception) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            exception.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        } catch (DorbevioException exception) {
            ((BaseFragmentActivity)getActivity()).dismissProgressDialog();
            exception.printStackTrace();
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.service_request_reply), exception.getMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
        }
    }

    /**
     * Runs in three steps: onPreExecute fills the request on the UI thread, doInBackground
     * attaches the image off the UI thread, and onPostExecute hands over to placeReplyRequest.
     */
    class PrepareDataToReply extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).showProgressDialog(getActivity(), "");
            // Copies guid and srn from the complete model so the server can match the reply to its
            // request; lastSyncTime is always sent as 0.
            serviceRequestReplyServiceCall.setGuid(serviceRequestModelWithCompleteData.getGuid());
            serviceRequestReplyServiceCall.setMessage(EditTextUtils.getText(sr_track_reply_msg_et));
            serviceRequestReplyServiceCall.setSrn(serviceRequestModelWithCompleteData.getSrn());
            serviceRequestReplyServiceCall.setLastSyncTime(0L);

            if (isReopen) {
                serviceRequestReplyServiceCall.setSrStatus(ServiceRequestStageEnum.REOPEN.getCode());
            } else {
                serviceRequestReplyServiceCall.setSrStatus(ServiceRequestStageEnum.UNDERPROGRESS.getCode());
            }
        }

        /**
         * Always returns null; its work is the side effect of setting a one-element documents list
         * on the request. Without a crop URI, without a path, over the size limit or when encoding
         * fails, the reply goes out with no document.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Attachments related work
            Uri imageUri = ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getmCropImageUri();
            if (imageUri != null) {
                String selectedImageFilePath = imageUri.getPath();
                if (selectedImageFilePath != null) {

                    String extension = FilenameUtils.getExtension(selectedImageFilePath);
                    // The match is case-sensitive, so "JPG" or "PNG" skips compression.
                    // Compression is also skipped while a cropped image is waiting to load. When
                    // compression succeeds, the size check and encoding below read the file
                    // compressImage returns.
                    if(extension.contains("jpg") || extension.contains("png") || extension.contains("jpeg")) {
                        if (!((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).isLoadCroppedImageAvailable()) {
                            File compressedFile = compressImage(getActivity(), imageUri);
                            if (compressedFile != null) {
                                selectedImageFilePath = compressedFile.getAbsolutePath();
                            }
                        }
                    }

                    // Files larger than 2 MB are not attached
                    File selectedImageFile = new File(selectedImageFilePath);
                    // 2097152 is 2 × 1024 × 1024 bytes, so a file of exactly that size is still
                    // attached.
                    if (selectedImageFile.length() > 2097152L) {
                        return null;
                    }

                    String base64Data;
                    try {
                        // Encodes the compressed file when compression succeeded, otherwise the
                        // original file at the URI's path.
                        base64Data = FileUtil.encodeFileToBase64BinaryString(new File(selectedImageFilePath));
                        if (base64Data != null) {
                            DocumentModel documentModel = new DocumentModel();
                            documentModel.setDocumentData(base64Data);
                            String basename = FilenameUtils.getBaseName(selectedImageFilePath);
                            // The extension here is the one read from the original path, even when
                            // a compressed file was encoded. When it is empty, "jpg" is used only
                            // for preference 4 or -1; for any other preference no extension is
                            // set.
                            if (basename != null) {
                                documentModel.setDocumentName(basename);
                                if(extension == null || extension.length() <= 0) {
                                    if (((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedPreference() == 4
                                            || ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).getSelectedPreference() == -1) {
                                        extension = "jpg";
                                        documentModel.setDocumentExtention(extension);
                                    }
                                }else{
                                	documentModel.setDocumentExtention(extension);
                                }
                            }

                            // Marks the attachment as a new document file-uploaded by the
                            // consumer; filePath records which file was encoded.
                            documentModel.setDocumentType(DocumentType.DOCUMENTS.getCode());
                            documentModel.setDocumentUploadedByType(DocumentUploadedByType.CONSUMER.getCode());
                            documentModel.setFileUploadType(FileUploadType.FILEUPLOAD.getCode());
                            documentModel.setDocumentStatus(com.dorbevio.vendor.model.newapis.enums.Status.NEW.getCode());
                            documentModel.setFilePath(selectedImageFilePath);
                            List<DocumentModel> documentModels = new ArrayList<DocumentModel>();
                            documentModels.add(documentModel);
                            serviceRequestReplyServiceCall.setDocuments(documentModels);
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Dismisses the task's own progress dialog before placeReplyRequest opens the reply one;
         * it runs even when no document was attached.
         */
        @Override
        protected void onPostExecute(Void result) {
            ((ServiceRequestTrackDetailsAttachmentActivity)getActivity()).dismissProgressDialog();
            placeReplyRequest();
        }
    }




    /**
     * Resolves the URI to a real file path and writes a JPEG copy at quality 80 into the app's
     * cache directory. Returns null when compression throws IOException, so the caller keeps the
     * original path.
     */
    private File compressImage(Context context, Uri capturedImageUri) {
        File actualImage = new File(FileUtil.getRealPathFromURI(context, capturedImageUri));
        File compressedImage = null;
        try {
            compressedImage = new Compressor(context).setQuality(80).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(context.getCacheDir().getAbsolutePath()).compressToFile(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return compressedImage;
    }
}
