/*
 * Shows a service request history attachment full-screen when its thumbnail image or container
 * view is tapped. A tap first resolves a local copy of the document. It uses a stored target path,
 * or a path looked up from the application by document GUID, and downloads from the http location
 * when that file is missing. It then opens a DialogPlus that holds a WebView, a zoomable image
 * view and a vertical page pager. Images go to the zoomable view. PDFs go to a pdf.js page in the
 * WebView below API 21, and to a PDFPagesListAdapter in the pager otherwise. The history object's
 * document location is rewritten to the local path before display, and the view fields are
 * refilled each time a dialog opens.
 */
package com.dorbevio.vendor.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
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
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.ServiceRequestHistory;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.ui.action.DocumentManagementAction;
import com.dorbevio.vendor.ui.custom.recyclerviewpager.RecyclerViewPager;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.PDFPagesListAdapter;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Response;

/**
 * Each instance is bound to one history entry and one clickable view; all work starts from that
 * view's click listener.
 */
public class TrackStatusHistoryAttachmentFullView {

    private BaseFragmentActivity mContext;
    private ServiceRequestHistory mServiceRequestHistory;
    /**
     * Set only by the thumbnail constructor; the other constructor leaves it null, and init, the
     * download callback and the Glide loads rely on that null check.
     */
    private AppCompatImageView mImageView;
    /**
     * Set only by the container constructor, so at most one of the two click targets is wired per
     * instance.
     */
    private ViewGroup mViewGroup;

    /**
     * This field and the view fields below are null until the first dialog opens; initViews
     * reassigns them from each newly inflated dialog, so close handling always acts on the latest
     * dialog.
     */
    private WebView pdfView;
    private RelativeLayout document_viewer_layout;
    private SubsamplingScaleImageView attachmentIv;
    private RelativeLayout image_viewer_layout;
    private RecyclerViewPager pdfViewPager;
    private RelativeLayout pdfViewPagerContainer;
    private AppCompatTextView pdfViewPagerCountTv;
    private PDFPagesListAdapter pdfRendererAdapter;

    /**
     * Used only inside isRendererNull to probe a PDF; both fields are reset to null before that
     * method returns.
     */
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;


    /**
     * Besides wiring the click, init loads an already-cached local copy into this image view as a
     * thumbnail.
     */
    public TrackStatusHistoryAttachmentFullView(BaseFragmentActivity context, AppCompatImageView imagView, ServiceRequestHistory serviceRequestHistory) {
        this.mContext = context;
        this.mImageView = imagView;
        this.mServiceRequestHistory = serviceRequestHistory;
        init();
    }

    /**
     * No thumbnail is loaded for a plain container; init only attaches the click listener.
     */
    public TrackStatusHistoryAttachmentFullView(BaseFragmentActivity context, ViewGroup viewGroup, ServiceRequestHistory serviceRequestHistory) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.mServiceRequestHistory = serviceRequestHistory;
        init();
    }


    /**
     * Looks up the local path by document GUID; if that file exists, the document location is
     * switched to it, so a later tap takes showDocument's local branch without downloading.
     */
    private void init() {
        try{
            String filePath = DorbevioApplication.getApplication().
                    getServiceRequestFilePath(mServiceRequestHistory.getDocumentGuid());
            if(mImageView != null && filePath != null
                    && filePath.length() > 0
                    && new File(filePath).exists()){
                mServiceRequestHistory.setDocumentLocation(filePath);
                // The current-time signature gives Glide a new cache key on every load, so an
                // earlier cached bitmap for the same path is never reused; thumbnail(0.1f) shows a
                // 10%-size preview while the full bitmap loads.
                Glide.with(mContext)
                        .asBitmap()
                        .load(mServiceRequestHistory.getDocumentLocation())
                        .apply(RequestOptions
                                .noTransformation()
                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                .skipMemoryCache(false)
                        )
                        .thumbnail(0.1f)
                        .into(mImageView);
            }
        }catch (DorbevioException e) {
            // A failed path lookup is only logged; the click listeners below are still attached.
            e.printStackTrace();
        }

        if(this.mImageView != null) {
            this.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDocument();
                }
            });
        }

        if(this.mViewGroup != null) {
            this.mViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDocument();
                }
            });
        }
    }

    /**
     * Resolves a displayable file. For example, an http location with no stored path whose GUID
     * path "/d/a.pdf" does not exist records that path and downloads to it. If the GUID lookup
     * gives null or an empty path, nothing is shown and no alert appears.
     */
    private void showDocument() {

        if (mServiceRequestHistory != null) {
            if (mServiceRequestHistory.getDocumentLocation() != null && mServiceRequestHistory.getDocumentLocation().length() > 0) {
                // Any location containing the substring "http", https included, is treated as
                // remote.
                if(mServiceRequestHistory.getDocumentLocation().contains("http")) {

                    if(mServiceRequestHistory.getDocumentFilePathToStore() != null
                            && mServiceRequestHistory.getDocumentFilePathToStore().length() > 0){

                        String filePath = mServiceRequestHistory.getDocumentFilePathToStore();
                        // A previous download to the stored path is reused instead of fetched
                        // again.
                        if(new File(filePath).exists()){
                            mServiceRequestHistory.setDocumentLocation(filePath);
                            prepareAndShowDialog();
                        }else {
                            downloadDocument(filePath, false);
                        }
                    }else {
                        try{
                            String filePath = DorbevioApplication.getApplication().
                                    getServiceRequestFilePath(mServiceRequestHistory.getDocumentGuid());

                            if (filePath != null && filePath.length() > 0) {

                                if (new File(filePath).exists()) {
                                    mServiceRequestHistory.setDocumentLocation(filePath);
                                    prepareAndShowDialog();
                                } else {

                                    // Recording the target lets the next tap take the stored-path
                                    // branch above once the file is there.
                                    mServiceRequestHistory.setDocumentFilePathToStore(filePath);
                                    downloadDocument(filePath, false);
                                }
                            }
                        }catch (DorbevioException e) {
                            e.printStackTrace();
                            docDownloadFailure();
                        }
                    }
                } else {
                    // A non-remote location is assumed to be a local path and is shown without an
                    // existence check.
                    prepareAndShowDialog();
                }
            } else {
                docDownloadFailure();
            }
        } else {
            docDownloadFailure();
        }
    }

    /**
     * Download callbacks arrive off the UI thread, so both of them hop to it. The progress dialog
     * is dismissed on success and on failure alike. When reloadThumbnail is true, the thumbnail
     * is reloaded into mImageView.
     */
    private void downloadDocument(final String filePath, final boolean reloadThumbnail) {
        // showing progressdialog
        mContext.showProgressDialog(mContext, "Downloading..");
        // The source URL is read from the history object's current location, so this must run
        // before that location is switched to filePath.
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.DownloadAsync(mServiceRequestHistory.getDocumentLocation(), filePath, new DownloadFile.DownloadFileListener() {
            @Override
            public void onDownloadCompleted(final Response response, String doc) {
                mContext.runOnUiThread(new Runnable() { // runOnUiThread
                    public void run() {
                        //Dismissing progressdialog
                        mContext.dismissProgressDialog();
                        // A non-successful HTTP status counts as failure; the progress dialog was
                        // already dismissed just above.
                        if (!response.isSuccessful()) {
                            docDownloadFailure();
                        } else {
                            try {
                                // storeServiceRequestDocument receives the entry while its
                                // location is still the remote URL; a store error is only logged
                                // and display continues.
                                DocumentManagementAction documentManagementAction = new DocumentManagementAction();
                                documentManagementAction.storeServiceRequestDocument(mServiceRequestHistory);
                            } catch (DorbevioException e) {
                                e.printStackTrace();
                            }

                            // From here on the entry points at the downloaded file, so later taps
                            // take the local branch.
                            mServiceRequestHistory.setDocumentLocation(filePath);
                            if (reloadThumbnail) {

                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(mServiceRequestHistory.getDocumentLocation())
                                        .apply(RequestOptions
                                                .noTransformation()
                                                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                                                .skipMemoryCache(false)
                                        )
                                        .thumbnail(0.1f)
                                        .into(mImageView);
                            }
                            // This callback already runs on the UI thread, and
                            // prepareAndShowDialog's own runOnUiThread then runs its body
                            // directly.
                            prepareAndShowDialog();
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(IOException e, String doc) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Dismissing progressdialog
                        mContext.dismissProgressDialog();
                        docDownloadFailure();
                    }
                });
            }
        });
    }

    /**
     * One generic alert covers every failure path, including a null history entry or an empty
     * location.
     */
    private void docDownloadFailure(){
        AlertUtil.showAlert(mContext, "Document View", "Unable to download document.", DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    private void prepareAndShowDialog(){

        // Activity.runOnUiThread runs the block at once on the UI thread and posts it from any
        // other thread, so callers need not care which thread they are on.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogPlus dialog =  DialogPlus.newDialog( mContext)
                        .setContentHolder(new ViewHolder(R.layout.track_status_history_attachment_full_view_layout))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogPlus dialog) {
                                onCloseCalls();
                            }
                        })
                        .setPadding(10,40,10,40)
                        .setContentBackgroundResource(R.color.transparent)
                        .setOnBackPressListener(new OnBackPressListener() {
                            @Override
                            public void onBackPressed(DialogPlus dialog) {
                                onCloseCalls();
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
                // The holder view only exists once the dialog is created; initViews must run
                // before pdfView or attachmentIv are touched below.
                View view = dialog.getHolderView();

                initViews(view);

                // Javascript enabled on web view
                WebSettings webSettings = pdfView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Exposes getFilePath to the pdf.js page as window.filePathGetter, so the page can
                // ask which local file to open. Creating FilePathGetter also scans the public
                // Downloads folder.
                pdfView.addJavascriptInterface(new FilePathGetter(), "filePathGetter");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // On API 16 and above, pages loaded from file URLs may read other file URLs,
                    // such as the local PDF, while access from file pages to any origin stays off.
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }

                webSettings.setBuiltInZoomControls(true);
                pdfView.setWebChromeClient(new WebChromeClient());

                // initializing subscallingScaleImageview with RapidImageDecoder,RapidImageRegionDecoder
                attachmentIv.setBitmapDecoderClass(RapidImageDecoder.class);
                attachmentIv.setRegionDecoderClass(RapidImageRegionDecoder.class);
                attachmentIv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                attachmentIv.setZoomEnabled(true);
                // Lets the image be zoomed up to five times its base scale.
                attachmentIv.setMaxScale(5F);

                // Chooses which viewer becomes visible based on the entry's format.
                showingUpDocument();
            }
        });
    }

    /**
     * Each dialog inflates fresh views, so the pager setup, with its listeners and decoration, is
     * applied to a new pager every time.
     */
    private void initViews(View view){
        pdfView = (WebView) view.findViewById(R.id.pdfView);
        image_viewer_layout = (RelativeLayout)view.findViewById(R.id.image_viewer_layout);
        document_viewer_layout = (RelativeLayout)view.findViewById(R.id.document_viewer_layout);
        attachmentIv = (SubsamplingScaleImageView) view.findViewById(R.id.invoice_iv);
        pdfViewPagerContainer = view.findViewById(R.id.pdfViewPager_container);
        pdfViewPager = (RecyclerViewPager) view.findViewById(R.id.pdfViewPager);
        setRecyclerViewPager();
        pdfViewPagerCountTv = (AppCompatTextView) view.findViewById(R.id.pdf_page_count_tv);
    }

    /**
     * JPG must match exactly after lowercasing, while JPEG, PNG and PDF only need to appear as
     * substrings. A null or other format makes neither viewer visible, so the dialog shows
     * nothing.
     */
    private void showingUpDocument(){

        if(mServiceRequestHistory != null && mServiceRequestHistory.getDocumentLocation() != null
                && mServiceRequestHistory.getDocumentLocation().length() > 0){
            Log.d("ImgPath", "" + mServiceRequestHistory.getDocumentLocation());
            if (mServiceRequestHistory.getAttachedDocumentFormat() != null
                    && (mServiceRequestHistory.getAttachedDocumentFormat().toLowerCase().contentEquals(DocumentSupportTypeEnum.JPG.getText())
                    || mServiceRequestHistory.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText())
                    || mServiceRequestHistory.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText()))) {
                // clearing the cache of webview
                pdfView.clearCache(true);

                // loading image in the zoomable image view
                pdfView.setVisibility(View.INVISIBLE);
                // Only the image container is made visible; the web view is hidden and its cache
                // cleared.
                image_viewer_layout.setVisibility(View.VISIBLE);
                Log.d("MyPathInvoice", mServiceRequestHistory.getDocumentLocation());
                attachmentIv.setImage(ImageSource.uri(mServiceRequestHistory.getDocumentLocation()));

            } else if (mServiceRequestHistory.getAttachedDocumentFormat() != null && mServiceRequestHistory.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {

                Log.d("PDF Doc File Path ", "" + mServiceRequestHistory.getDocumentLocation());

                // Frees the zoomable view's resources before a PDF viewer takes over.
                attachmentIv.recycle();
                image_viewer_layout.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    pdfView.setVisibility(View.VISIBLE);
                    //Show PDF doc using javascript in webview for < Api 21
                    pdfView.loadUrl("file:///android_asset/pdfjs/index.html");
                } else {
                    // A no-argument Handler posts to the current (UI) thread's looper, so the
                    // pager is set up after the rest of this dialog setup has finished running.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //Show PDF doc using PdfRenderer for >= Api 21
                            showPdfViewPager(mServiceRequestHistory.getDocumentLocation());
                        }
                    });
                }
            }
        }
    }

    /**
     * This opens the file into the descriptor and renderer fields, closes both again, and returns
     * true when no renderer could be created. A missing file or an unreadable PDF is only logged.
     */
    private boolean isRendererNull(File filePath) {
        // On either exception the renderer stays null. If the descriptor opened but PdfRenderer
        // failed, the descriptor is still closed below.
        try {

            mFileDescriptor = ParcelFileDescriptor.open(filePath, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result must be captured before the cleanup below sets the fields back to null.
        boolean rendererIsNull = (mPdfRenderer == null);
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
        return rendererIsNull;
    }

    /**
     * Confirming the alert releases PDF resources and then finishes the whole host activity, not
     * just the dialog.
     */
    private void closeDocumentViewer() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    onCloseCalls();
                    mContext.finish();
                }
            }
        };

        AlertUtil.showAlert(mContext, "Document corrupted", "The document cannot be opened because it is corrupted or damaged.",
                mContext.getResources().getString(R.string.ok), onClickListener,
                DialogIconCodes.DIALOG_FAILED.getIconCode(), false);
    }

    /**
     * The file is probed with a throwaway renderer first; PDFPagesListAdapter is given the path
     * and not the probe renderer.
     */
    private void showPdfViewPager(String locationPath) {
        pdfViewPagerContainer.setVisibility(View.VISIBLE);

        if (isRendererNull(new File(locationPath))) {
            closeDocumentViewer();
        } else {
            try {
                pdfRendererAdapter = new PDFPagesListAdapter(mContext, locationPath);

                pdfViewPager.setAdapter(pdfRendererAdapter);
                // The counter is 1-based. A 3-page PDF starts as "1 / 3" and reads "3 / 3" after
                // moving to position 2.
                pdfViewPagerCountTv.setText("1" + " / " + pdfViewPager.getAdapter().getItemCount());

                pdfViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                    @Override
                    public void OnPageChanged(int oldPosition, int newPosition) {
                        Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                        pdfViewPagerCountTv.setText((newPosition + 1) + " / " + pdfViewPager.getAdapter().getItemCount());
                    }
                });

            }catch (Exception e) {
                // Any exception while building the adapter or its listener leads to an alert whose
                // OK also finishes the activity.
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.positive_btn) {
                            dialog.dismiss();
                            onCloseCalls();
                            mContext.finish();
                        }
                    }
                };
                // An IllegalStateException from showing the alert is swallowed, so no alert
                // appears in that case.
                try {
                    AlertUtil.showAlert(mContext, "Document View", "Failed to load file. Please try again.",
                            mContext.getResources().getString(R.string.ok), onClickListener,
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                } catch (IllegalStateException ex) {

                }
            }
        }
    }

    /**
     * The web view cache is cleared only when the pdf.js viewer was visible. The adapter's
     * renderer is then closed and the reference dropped, so a reopened dialog builds a new one.
     */
    private void onCloseCalls() {
        if(pdfView.getVisibility() == View.VISIBLE) {
            // clearing the cache of webview
            pdfView.clearCache(true);
        }
        if(pdfRendererAdapter != null) {
            try {
                // closing the pdf renderer of the page list
                pdfRendererAdapter.closeRenderer();
            }catch (IOException e) {
                e.printStackTrace();
            }
            pdfRendererAdapter = null;
        }
    }

    /**
     * Only a BitmapDrawable's bitmap is recycled; null and other drawable types are ignored.
     */
    private void recycleImageView(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable)drawable).getBitmap().recycle();
            }
        }
    }

    /**
     * Configures the PDF pager as a vertical, page-snapping list whose pages shrink slightly as
     * they move away from the snap point.
     */
    private void setRecyclerViewPager(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        // Set the scroll offset ratio needed to move to the next page.
        pdfViewPager.setTriggerOffset(0.15f);

        //Set swipe fling factor, the higher this value, the faster you need to fling the view to trigger animation.
        pdfViewPager.setFlingFactor(0.25f);

        // Set up layout manager.
        pdfViewPager.setLayoutManager(linearLayoutManager);

        // Set item animator.
        pdfViewPager.setItemAnimator(new DefaultItemAnimator());

        // Adds a vertical gap of 30 between pages.
        pdfViewPager.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(30));

        // Set has fixed size, it will make it has better performance if items do not change the RecyclerView's size.
        pdfViewPager.setHasFixedSize(true);

        // Scales each visible page between 0.9 and 1.0. The threshold is half the pager's width
        // minus the first child's width, applied to each child's top. With threshold 50, height
        // 400 and top -150: (50+150)/400=0.5, giving 0.95. With pager height 1000 and top 800:
        // (1000-50-800)/400=0.375, giving 0.9375.
        pdfViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = pdfViewPager.getChildCount();
                int width = 0;
                int padding = 0;
                // With no children the threshold stays 0.
                if (pdfViewPager.getChildAt(0) != null) {
                    width = pdfViewPager.getChildAt(0).getWidth();
                    padding = (pdfViewPager.getWidth() - width) / 2;
                }
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    float scale = 0;
                    if (v.getTop() <= padding) {
                        // A page lying entirely above the threshold band gets scale 1, which
                        // shrinks it to the minimum 0.9.
                        if (v.getTop() >= (padding - v.getHeight()))
                            scale = (padding - v.getTop()) * 1.0f / v.getHeight();
                        else
                            scale = 1.0f;
                        float scaley = 1 - 0.1f * scale;
                        v.setScaleX(scaley);
                        v.setScaleY(scaley);
                    } else {
                        // A page whose top is below height minus the threshold keeps scale 0 and
                        // shows at 0.9; Math.min caps the ratio at full size.
                        if (v.getTop() <= (recyclerView.getHeight() - padding))
                            scale = Math.min(1.0f, (recyclerView.getHeight() - padding - v.getTop()) * 1.0f / v.getHeight());
                        float scaley = 0.9f + 0.1f * scale;
                        v.setScaleX(scaley);
                        v.setScaleY(scaley);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // After each layout, the neighbour pages get a vertical scale of 0.9 (horizontal scale
        // untouched): the second child when fewer than three are attached, otherwise the first and
        // third.
        pdfViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                View v1 = null;
                View v2 = null;
                if (pdfViewPager.getChildCount() < 3) {
                    v1 =  pdfViewPager.getChildAt(1);
                } else {

                    v1 =  pdfViewPager.getChildAt(0);
                    v2 = pdfViewPager.getChildAt(2);
                }

                if (v1 != null) {
                    v1.setScaleY(0.9f);
                }
                if (v2 != null) {
                    v2.setScaleY(0.9f);
                }
            }
        });
    }

    /**
     * Bridge object handed to the pdf.js page; only methods marked with the JavascriptInterface
     * annotation are callable from JavaScript on API 17 and above.
     */
    private class FilePathGetter {

        /**
         * Stays empty when the Downloads folder is missing or holds no matching file.
         */
        String filePath = "";

        public FilePathGetter() {

            // Looks for a file named "Angu.pdf" (case-insensitive) in the public Downloads folder
            // and keeps the first match's absolute path; getFilePath does not read this field.
            final File downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Log.d("downloadFolderPath : ", downloadFolderPath.getAbsolutePath());
            if (downloadFolderPath.exists()) {
                File[] downloadedfiles = downloadFolderPath.listFiles();
                if (downloadedfiles != null && downloadedfiles.length != 0) {
                    for(int i=0; i<downloadedfiles.length; i++) {
                        if (downloadedfiles[i].getName().equalsIgnoreCase("Angu.pdf")) {
                            filePath = downloadedfiles[i].getAbsolutePath();
                            Log.d("FilePath : ", filePath);
                            return;
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        public String getFilePath() {
            // Path of the document handed to the pdf.js page in the web view.
            if(mServiceRequestHistory.getDocumentLocation() != null) {
                return mServiceRequestHistory.getDocumentLocation();
            } else {
                // Falls back to the attached document value when no location has been set.
                return mServiceRequestHistory.getAttachedDocument();
            }

        }

    }



}
