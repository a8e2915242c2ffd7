/*
 * Shows a picked attachment in one of three viewers: a zoomable subsampling view for a cropped
 * scan image, a plain image view that Glide fills with a GIF, or a PDF. A PDF goes either to a
 * pdf.js page in a WebView or to a vertical pager of PdfRenderer pages. onCreateView wires the
 * views, then hands control to the host's captureOrBrowse. The host activity supplies the crop
 * URI, the file path and a reload flag. showingUpImage, showingUpDocument and showGifImage each
 * read these and switch visibility. Every failure dialog's OK button releases the page adapter
 * through onCloseCalls and finishes the activity.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.graphics.pdf.PdfRenderer;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.custom.recyclerviewpager.RecyclerViewPager;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.ImageUtils;
import com.dorbevio.vendor.ui.util.PDFPagesListAdapter;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Project Name	: com.dorbevio.vendor.ui.fragments
 * File Name	: PreviewScanBrowseAttachmentFragment
 * Description  : It will contains the preview of scan and selection of image or PDF.
 */

public class PreviewScanBrowseAttachmentFragment extends BaseAbstractFragment {
    /**
     * Shows a scanned or cropped image, a GIF, or a PDF, and switches which viewer is visible for
     * each. The host must be a ScanCropBrowseAttachmentActivity, since its methods cast
     * getActivity() to it.
     */
    public static final String TAG = PreviewScanBrowseAttachmentFragment.class.getSimpleName();
    /**
     * Root view set in onCreateView; initUI finds every child view through it, so it must be
     * assigned first.
     */
    private View v;
    /**
     * Only a scratch value inside isRendererNull, which closes it and sets it back to null before
     * returning, like mFileDescriptor below.
     */
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * The WebView hosts the pdf.js page below Lollipop; onCloseCalls clears its cache only while
     * it is visible.
     */
    private WebView pdfView;
    private RelativeLayout image_viewer_layout,pdfViewPager_container;
    private RecyclerViewPager pdfViewPager;
    private AppCompatTextView pdfViewPagerCountTv;
    /**
     * Created in showPdfViewPager and owns its own renderer; onCloseCalls closes that renderer and
     * sets this back to null.
     */
    private PDFPagesListAdapter pdfRendererAdapter;
    private SubsamplingScaleImageView attachment_iv;
    private AppCompatImageView gifIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_preview_scan_browse_attachment, container, false);
        // Views are looked up before captureOrBrowse runs, so the show methods can use them if the
        // host calls back from there.
        initUI();
        ((ScanCropBrowseAttachmentActivity)getActivity()).captureOrBrowse();
        return v;
    }

    private void initUI(){
        pdfViewPager_container = v.findViewById(R.id.pdfViewPager_container);
        pdfViewPager = v.findViewById(R.id.pdfViewPager);
        pdfViewPagerCountTv = v.findViewById(R.id.pdf_page_count_tv);
        setRecyclerViewPager();

        pdfView = v.findViewById(R.id.pdfView);
        image_viewer_layout = v.findViewById(R.id.image_viewer_layout);
        attachment_iv = v.findViewById(R.id.attachment_iv);
        gifIv = v.findViewById(R.id.gif_iv);
        // A preference of exactly 4 starts with the image viewer showing; any other value starts
        // with the WebView showing.
        if(((ScanCropBrowseAttachmentActivity)getActivity()).getSelectedPreference() != 4) {
            image_viewer_layout.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
        }else{
            image_viewer_layout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }
    }

    private void setRecyclerViewPager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        pdfViewPager.setTriggerOffset(0.15f);
        pdfViewPager.setFlingFactor(0.25f);
        pdfViewPager.setLayoutManager(linearLayoutManager);
        pdfViewPager.setItemAnimator(new DefaultItemAnimator());
        pdfViewPager.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(30));
        pdfViewPager.setHasFixedSize(true);

        pdfViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shrinks pages as they scroll off the top and grows them as they come in from the
                // bottom, between scales 0.9 and 1. padding is half of the pager width minus the
                // first child's width. For example, a pager 1080 wide with a child 1000 wide gives
                // 40.
                int childCount = pdfViewPager.getChildCount();
                int width = pdfViewPager.getChildAt(0).getWidth();
                float mScaleFactor = 0.1f;
                float mScale = 0.9f;
                int padding = (pdfViewPager.getWidth() - width) / 2;
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    if (v.getTop() <= padding) {
                        float rate = 0;
                        if (v.getTop() >= padding - v.getHeight()) {
                            // The part of the child above padding, as a share of its height. Top
                            // -560 with height 1200 gives (40+560)/1200 = 0.5, so the scale is 1 -
                            // 0.05 = 0.95. A child wholly above gets rate 1 and scale 0.9.
                            rate = (padding - v.getTop()) * 1f / v.getHeight();
                        } else {
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * mScaleFactor);
                        v.setScaleX(1 - rate * mScaleFactor);
                    } else {
                        float rate = 0;
                        if (v.getTop() <= recyclerView.getHeight() - padding) {
                            // For a pager 1800 high, top 1160 and height 1200: (1800-40-1160)/1200
                            // = 0.5, so the scale is 0.9 + 0.05 = 0.95. Tops below 1760 keep rate
                            // 0 and scale 0.9.
                            rate = Math.min(1f, (recyclerView.getHeight() - padding - v.getTop()) * 1f / v.getHeight());
                        }
                        v.setScaleY(mScale + rate * mScaleFactor);
                        v.setScaleX(mScale + rate * mScaleFactor);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        pdfViewPager.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // After each layout, neighbours of the page in focus get Y scale 0.9, the
                        // resting size used by the scroll listener. With fewer than three children
                        // only index 1 is shrunk. Otherwise indexes 0 and 2 are shrunk, around the
                        // middle child.
                        if(pdfViewPager.getChildCount() < 3) {
                            if (pdfViewPager.getChildAt(1) != null) {
                                pdfViewPager.getChildAt(1).setScaleY(0.9f);
                            }
                        }else {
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
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the image loads, so later resumes do not load it again until
        // the host sets it.
        if (((ScanCropBrowseAttachmentActivity) getActivity()).isLoadCroppedImageAvailable()) {
            //load the cropped image
            showingUpImage();
            ((ScanCropBrowseAttachmentActivity) getActivity()).setLoadCroppedImage(false);

        }
    }

    /**
     * Sets up both viewers. The WebView gets JavaScript and the filePathGetter bridge for the
     * pdf.js page, and the image view gets custom decoders and zoom limits.
     */
    public void initAndLoadDoc() {

        //settings for webview
        WebSettings ws = pdfView.getSettings();
        ws.setJavaScriptEnabled(true);
        // The pdf.js page must call the bridge under this exact name.
        pdfView.addJavascriptInterface(new FilePathGetter(), "filePathGetter");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ws.setAllowFileAccessFromFileURLs(true);
        ws.setBuiltInZoomControls(true);
        //enable webview javascript alert popup's
        pdfView.setWebChromeClient(new WebChromeClient());

        // Pass the custom decoders
        attachment_iv.setBitmapDecoderClass(RapidImageDecoder.class);
        attachment_iv.setRegionDecoderClass(RapidImageRegionDecoder.class);

        attachment_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        attachment_iv.setZoomEnabled(true);
        // Pinch zoom stops at five times the scale that fits the image.
        attachment_iv.setMaxScale(5.0f);

    }

    /**
     * To set up the selected image for trimming
     */
    public void showingUpImage() {
        // With a null URI nothing changes, and the views keep what they showed before.
        if (null != ((ScanCropBrowseAttachmentActivity) getActivity()).getmCropImageUri()) {
            pdfView.clearCache(true);
            pdfView.setVisibility(View.INVISIBLE);

            //showing image viewr and invisible Pdf view
            image_viewer_layout.setVisibility(View.VISIBLE);
            // Frees the bitmap and tiles of any earlier image before the new one is set.
            attachment_iv.recycle();
            //normalising the image
            try {
                // On failure the alert is shown, but the catch does not return, so setImage below
                // still runs with the same URI.
                ImageUtils.normalizeImageForUri(getActivity(), ((ScanCropBrowseAttachmentActivity) getActivity()).getmCropImageUri());
            } catch (DorbevioException e) {
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.positive_btn:
                                dialog.dismiss();
                                // Releases any PDF renderer before the activity closes.
                                onCloseCalls();
                                getActivity().finish();
                                break;
                        }
                    }
                };
                AlertUtil.showAlert(getActivity(), "Scan Document", "File is corrupt or damaged.Please choose another file", getActivity().getResources().getString(R.string.ok), listener, DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
                e.printStackTrace();
            }
            //setting the image
            attachment_iv.setImage(ImageSource.uri(((ScanCropBrowseAttachmentActivity) getActivity()).getmCropImageUri()));
            gifIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * To show a PDF document on WebView
     */
    public void showingUpDocument() {
        // A null or empty path leaves every view unchanged.
        if (null != ((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath() &&
                ((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath().length() > 0) {
            attachment_iv.recycle();
            image_viewer_layout.setVisibility(View.INVISIBLE);
            // PdfRenderer exists only from API 21, so older devices load the bundled pdf.js page.
            // That page gets the path through the filePathGetter bridge added in initAndLoadDoc.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pdfView.setVisibility(View.VISIBLE);
                pdfView.loadUrl("file:///android_asset/pdfjs/index.html");
            } else {
                // API 21 and up shows the PDF in the native page pager.
                showPdfViewPager(((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath());
            }
        }
    }

    /***
     * Setting image and will load with Glide.
     */
    public void showGifImage() {
        // Same null-or-empty path guard as showingUpDocument.
        if (null != ((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath() &&
                ((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath().length() > 0) {
            //To clear the attachment_iv in case gif
            attachment_iv.recycle();
            //setting image viewer to visible for Glide Gif Image represent
            image_viewer_layout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);

            gifIv.setVisibility(View.VISIBLE);
            // Decodes the path as an animated GIF. It may use the memory cache and caches both
            // source and decoded data on disk.
            Glide.with(getActivity()).asGif().load(((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath()).apply(RequestOptions.noTransformation().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).into(gifIv);
        }
    }

    private void onCloseCalls() {
        if (pdfView.getVisibility() == View.VISIBLE) {
            pdfView.clearCache(true);
        }
        if(pdfRendererAdapter != null) {
            try {
                // If closing throws, the error is logged and the adapter is still cleared, so it
                // is not closed again.
                pdfRendererAdapter.closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdfRendererAdapter = null;
        }
    }

    /**
     * Returns true when the file cannot be opened or is not a readable PDF. Both exceptions are
     * swallowed, leaving mPdfRenderer unset. The descriptor and renderer are closed before returning.
     */
    private boolean isRendererNull(File outputFile) {
        try {
            mFileDescriptor = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Captured before both fields are nulled below, which would otherwise always make this
        // true.
        boolean rendererNull = mPdfRenderer == null;
        try {
            if (mPdfRenderer != null) {
                mPdfRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPdfRenderer = null;
        mFileDescriptor = null;
        return rendererNull;
    }

    /**
     * WebView bridge. Its constructor stores the absolute path of the first Downloads file named
     * "Angu.pdf", ignoring case, in filePath. getFilePath ignores that field and returns the
     * host's path.
     */
    private class FilePathGetter {
        String filePath = "";

        public FilePathGetter() {
            // Look up the public downloads directory
            File downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Log.d("downloadFolderPath : ", downloadFolderPath.getAbsolutePath());
            // With no Downloads folder, filePath stays as its initial value.
            if (!downloadFolderPath.exists()) {
                return;
            }
            File file[] = downloadFolderPath.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so both
            // null and empty skip the scan.
            if (file != null && file.length != 0) {
                for (int i = 0; i < file.length; i++) {
                    if (file[i].getName().equalsIgnoreCase("Angu.pdf")) {
                        filePath = file[i].getAbsolutePath();
                        Log.d("FilePath : ", filePath);
                        return;
                    }
                }
            }
        }

        /**
         * From API 17 on, only methods with this annotation can be called from page script. Such
         * calls arrive on a WebView background thread, not the main thread.
         */
        @JavascriptInterface
        public String getFilePath() {
            return ((ScanCropBrowseAttachmentActivity) getActivity()).getFilePath();
        }
    }


    /**
     * Shown when isRendererNull reports the file cannot be opened as a PDF. OK releases the
     * adapter and finishes the activity.
     */
    private void closeDocumentViewer() {
        OnClickListener listener = new OnClickListener() {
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
        AlertUtil.showAlert(getActivity(), "Document corrupted", "The document cannot be opened because it is corrupted or damaged.",
                getActivity().getResources().getString(R.string.ok), listener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }


    private void showPdfViewPager(String filePath) {

        // The pager container is shown and the image layout removed. The WebView is also made
        // visible alongside the pager.
        pdfViewPager_container.setVisibility(View.VISIBLE);
        image_viewer_layout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        File file = new File(filePath);

        // Opens and closes a renderer once, only to check the file. The adapter then opens its
        // own.
        if (isRendererNull(file)) {
            closeDocumentViewer();
        } else {
            try {
                pdfRendererAdapter = new PDFPagesListAdapter(getActivity(), filePath);
                pdfViewPager.setAdapter(pdfRendererAdapter);
                // The counter starts on the first page; a five-page file shows "1 / 5".
                pdfViewPagerCountTv.setText("1 / "+pdfViewPager.getAdapter().getItemCount());
                pdfViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                    @Override
                    public void OnPageChanged(int oldPosition, int newPosition) {
                        Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                        // Positions start at zero, so moving to position 2 of five pages shows "3
                        // / 5".
                        pdfViewPagerCountTv.setText((newPosition+1) +" / "+pdfViewPager.getAdapter().getItemCount());
                    }
                });
            } catch (Exception e) {
                OnClickListener listener = new OnClickListener() {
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
                // An IllegalStateException from showing the alert is swallowed, so no dialog
                // appears and the activity stays open.
                try {
                    AlertUtil.showAlert(getActivity(), "Document View", "Failed to load file. Please try again.",
                            getActivity().getResources().getString(R.string.ok), listener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } catch (IllegalStateException ie) {

                }
            }

        }
    }

    /**
     * Dialog button callbacks from the base class are not acted on here.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, int alertCode) {

    }

    /**
     * Always returns false; the fragment has no model data to save or proceed with.
     */
    @Override
    boolean setDataToModelAndProceed() {
        return false;
    }
}
