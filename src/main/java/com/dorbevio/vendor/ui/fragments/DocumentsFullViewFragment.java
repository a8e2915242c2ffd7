/*
 * Shows one document full screen inside a dialog, picking a viewer from the document's local file
 * path, its remote path and its extension. updateSelectedImage is the dispatcher: JPG, JPEG and
 * PNG go to the zoomable subsampling image view, GIF goes through Glide into a plain ImageView,
 * and PDF goes to a WebView running the bundled pdf.js page below Lollipop or to a vertical pager
 * of rendered pages otherwise. A remote PDF on Lollipop and above is first downloaded into a
 * per-kit folder; its local path is then stored on the document and the pager is shown.
 * setSelectedDocument must be called before the view is created, because initViews and
 * updateSelectedImage read the document as soon as the view exists. The host is cast to
 * DocumentsFullViewActivity for progress dialogs, sharing and the kit code. Download and PDF
 * failures show an alert whose OK button finishes that activity.
 */
package com.dorbevio.vendor.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.ui.custom.recyclerviewpager.RecyclerViewPager;
import com.dorbevio.vendor.ui.screens.DocumentsFullViewActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.DownloadFile;
import com.dorbevio.vendor.ui.util.PDFPagesListAdapter;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;
import com.dorbevio.vendor.util.FileUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * Every getActivity() result in this class is cast to DocumentsFullViewActivity, so the fragment
 * can only be hosted by that activity.
 */
public class DocumentsFullViewFragment extends DialogFragment {
    private static final String TAG = DocumentsFullViewFragment.class.getName();
    private WebView pdfView;
    private ImageView image_view_gif;
    private com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView invoiceIV;
    private FloatingActionButton fab;
    private RelativeLayout image_viewer_layout;
    private CoordinatorLayout document_viewer_layout;
    /**
     * Carries both paths: getFilePath is a local file, and getDocumentPath is the remote location
     * that Glide or the downloader fetches. Dispatching always prefers the local path.
     */
    private DocumentModel selectedDocument = null;

    private RelativeLayout pdfViewPagerContainer;
    private RecyclerViewPager pdfViewPager;

    private PDFPagesListAdapter pdfRendererAdapter;
    private AppCompatTextView pdfViewPagerCountTv;
    /**
     * Only isRendererNull assigns mPdfRenderer and mFileDescriptor. They hold the probe renderer
     * and its descriptor, not the ones that draw the pages.
     */
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Created in onCreateView, so the PDF download in updateSelectedImage depends on onCreateView
     * having run first.
     */
    private DownloadFile df;
    private DigitalKitModel selectedDigitalKit;

    /**
     * Applies the no-title style and the MyDialog theme before the fragment is shown. The caller
     * still has to pass the document through setSelectedDocument.
     */
    public static DocumentsFullViewFragment newInstance() {
        DocumentsFullViewFragment documentsFragment = new DocumentsFullViewFragment();
        int style = STYLE_NO_TITLE;
        int theme = R.style.MyDialog;
        documentsFragment.setStyle(style, theme);
        return documentsFragment;
    }

    /**
     * Fills in a missing extension from the last dot of documentPath, falling back to filePath.
     * For example, "docs/bill.PDF" gives "PDF", and later checks lower-case it to "pdf". An
     * extension that is already set is never overwritten, and a null document is stored as null.
     */
    public void setSelectedDocument(DocumentModel selectedDocument) {
        if (selectedDocument != null && selectedDocument.getDocumentExtention() == null) {
            String extension = "";
            if (selectedDocument.getDocumentPath() != null) {
                extension = FilenameUtils.getExtension(selectedDocument.getDocumentPath());
            } else if (selectedDocument.getFilePath() != null) {
                extension = FilenameUtils.getExtension(selectedDocument.getFilePath());
            }
            // A path with no dot yields an empty string, which is not stored. The extension then
            // stays null, and every extension branch in updateSelectedImage is skipped.
            if (extension.length() > 0)
                selectedDocument.setDocumentExtention(extension);
        }
        this.selectedDocument = selectedDocument;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The downloader and all view references are set up here, before onViewCreated triggers
        // updateSelectedImage. initViews dereferences selectedDocument, so it must already be set.
        View layoutView = inflater.inflate(R.layout.fragment_fullscreen_popup, container, false);
        df = new DownloadFile();
        initViews(layoutView);

        WebSettings webSettings = pdfView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Makes FilePathGetter reachable from JavaScript as "filePathGetter"; the pdf.js page asks
        // it for the path to open. JavaScript has to be enabled on the line above for that page to
        // run at all.
        pdfView.addJavascriptInterface(new FilePathGetter(), "filePathGetter");


        // These two setters exist from API 16. Pages loaded from file URLs may read other file
        // URLs, such as a local PDF, but universal cross-origin access from them stays off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(true);

        }

        webSettings.setBuiltInZoomControls(true);
        pdfView.setWebChromeClient(new WebChromeClient());


        // The zoomable view decodes with the Rapid decoder classes, draws on a software layer and
        // lets the user zoom up to 5x.
        invoiceIV.setBitmapDecoderClass(RapidImageDecoder.class);
        invoiceIV.setRegionDecoderClass(RapidImageRegionDecoder.class);
        invoiceIV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        invoiceIV.setZoomEnabled(true);
        invoiceIV.setMaxScale(5.0F);
        // Share button. A local file is shared as the whole document. Otherwise the remote path is
        // shared with the document name, but only for JPG, JPEG, PNG or PDF. JPG and PDF must
        // match the lower-cased extension exactly, while JPEG and PNG only need to appear inside
        // it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
                    ((DocumentsFullViewActivity) getActivity()).shareImage(selectedDocument);
                }else if (selectedDocument.getDocumentPath() != null && selectedDocument.getDocumentPath().length() > 0 &&
                        (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().
                                contentEquals(DocumentSupportTypeEnum.JPG.getText()) ||
                                selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText()) ||
                                selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText()) ||
                                selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contentEquals(DocumentSupportTypeEnum.PDF.getText()))) {
                    ((DocumentsFullViewActivity) getActivity()).shareImage(selectedDocument.getDocumentName() ,selectedDocument.getDocumentPath());
                }else{
                    // Shown when there is no local path and either there is no remote path or the
                    // extension is not one of the four shareable types. A remote GIF is one
                    // example.
                    Toast.makeText(getActivity(), "File is download is in progress. Please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound every view, so the dispatcher can change view
        // visibility safely.
        updateSelectedImage();
    }

    /**
     * Chooses the first branch that applies: a non-empty local path, then a non-empty remote path,
     * then a name-only document that shows a placeholder. Each viewer branch hides the other
     * viewers and frees their content before showing its own, so only one viewer is visible at a
     * time.
     */
    public void updateSelectedImage() {
        if (selectedDocument != null && selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
            File file = new File(selectedDocument.getFilePath());

            // A zero-length local file counts as a failed earlier write. The file is deleted and
            // the path cleared so that the remote branch below runs instead. For example, an empty
            // PDF at the stored path leads to a fresh download from documentPath.
            if (file.exists() && file.length() == 0) {
                selectedDocument.setFilePath(null);
                file.delete();
            }

        }




        if (selectedDocument != null && selectedDocument.getFilePath() != null && selectedDocument.getFilePath().length() > 0) {
            Log.d("ImgPath", "" + selectedDocument.getFilePath());

            // Local image. JPG needs an exact extension match, while JPEG and PNG use a substring
            // test, so an extension of "png" or "xpng" both qualify.
            if ((selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contentEquals(DocumentSupportTypeEnum.JPG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText()))) {
                pdfView.clearCache(true);
                pdfView.setVisibility(View.INVISIBLE);
                // The GIF view's bitmap is recycled before the view is hidden. The view must not
                // be shown again until it is given new content.
                recycleImageView(image_view_gif.getDrawable());
                image_view_gif.setVisibility(View.INVISIBLE);
                image_viewer_layout.setVisibility(View.VISIBLE);
                Log.d("MyPathInvoice", selectedDocument.getFilePath());
                invoiceIV.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(selectedDocument.getFilePath()));


            } else if (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.GIF.getText())) {
                invoiceIV.recycle();
                image_viewer_layout.setVisibility(View.INVISIBLE);
                pdfView.clearCache(true);
                pdfView.setVisibility(View.INVISIBLE);
                image_view_gif.setVisibility(View.VISIBLE);
                DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(image_view_gif);
                Glide.with(this).load(selectedDocument.getFilePath()).into(imageViewTarget);

            } else if (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                Log.d("PDF Doc File Path ", "" + selectedDocument.getFilePath());
                invoiceIV.recycle();
                image_viewer_layout.setVisibility(View.INVISIBLE);
                recycleImageView(image_view_gif.getDrawable());
                image_view_gif.setVisibility(View.INVISIBLE);
                // PdfRenderer is only available from API 21 (Lollipop). Older devices fall back to
                // the pdf.js page, which reads the path through filePathGetter.
                if (FileUtil.isFileExists(selectedDocument.getFilePath())) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        pdfView.setVisibility(View.VISIBLE);
                        pdfView.loadUrl("file:///android_asset/pdfjs/index.html");

                    } else {

                        showPdfViewPager(selectedDocument.getFilePath());
                    }
                } else {
                    // The local file has disappeared, so the path is cleared and the method calls
                    // itself once. With filePath now null, that call takes the remote branch or
                    // the name-only branch and cannot come back here.
                    selectedDocument.setFilePath(null);
                    updateSelectedImage();
                }
            }


        } else if (selectedDocument.getDocumentPath() != null && selectedDocument.getDocumentPath().length() > 0) {
            Log.d("ImgLink", "" + selectedDocument.getDocumentPath());

            if ((selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.JPG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText()))) {
                pdfView.clearCache(true);
                pdfView.setVisibility(View.INVISIBLE);
                recycleImageView(image_view_gif.getDrawable());
                image_view_gif.setVisibility(View.INVISIBLE);
                image_viewer_layout.setVisibility(View.VISIBLE);
                Log.d("MyPathInvoice", selectedDocument.getDocumentPath());
                loadImage(selectedDocument.getDocumentPath());

            } else if (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.GIF.getText())) {
                invoiceIV.recycle();
                image_viewer_layout.setVisibility(View.INVISIBLE);
                pdfView.clearCache(true);
                pdfView.setVisibility(View.INVISIBLE);
                image_view_gif.setVisibility(View.VISIBLE);

                DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(image_view_gif);
                Glide.with(this).load(selectedDocument.getDocumentPath()).into(imageViewTarget);
            } else if (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                Log.d("PDF Doc File Link ", "" + selectedDocument.getDocumentPath());
                invoiceIV.recycle();
                image_viewer_layout.setVisibility(View.INVISIBLE);
                recycleImageView(image_view_gif.getDrawable());
                image_view_gif.setVisibility(View.INVISIBLE);

                // Below Lollipop, getFilePath returns the remote documentPath to the pdf.js page
                // because filePath is null. No download is started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    pdfView.setVisibility(View.VISIBLE);
                    pdfView.loadUrl("file:///android_asset/pdfjs/index.html");
                } else {
                    // Locate the File


                    String mobileNumber = Application.getInstance().getMobileNumber();
                    String digitalKitCode = ((DocumentsFullViewActivity)(getActivity())).getDigitalKitCode();
                    // Downloaded kits are stored per user and kit. For example, mobile "9000" and
                    // kit code "DK7" give the folder name "9000_DK7", which the application maps
                    // to a storage path.
                    String kitFolderName = mobileNumber + "_" + digitalKitCode;

                    String kitStoragePath = DorbevioApplication.getApplication().getUserDKStoragePath(kitFolderName);

                    String docFileName;
                    if (selectedDocument.getDocumentName() != null && selectedDocument.getDocumentName().length() > 0)
                        docFileName = selectedDocument.getDocumentName();
                    else
                        docFileName = FilenameUtils.getBaseName(selectedDocument.getDocumentPath());


                    // The download is saved under the document id alone, with no extension. For
                    // example, id 42 becomes the file "42" inside the kit folder, so the same
                    // document always writes to the same file.
                    final File downloadFile = new File(kitStoragePath, String.valueOf(selectedDocument.getDocumentId()));
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the download dialog stops the download and closes the
                            // whole viewer screen, not just the dialog.
                            ((DocumentsFullViewActivity) getActivity()).cancelDownload();
                            getActivity().finish();
                        }
                    };

                    ((DocumentsFullViewActivity) getActivity()).showProgressDialog(getActivity(),
                            "Downloading...", true, onCancelListener);

                    // Records the remote path of the current download in the activity's static
                    // field before the download starts.
                    DocumentsFullViewActivity.DOWNLOAD_TAG = selectedDocument.getDocumentPath();
                    // Callbacks do no view work directly: the success path posts to the UI thread
                    // with runOnUiThread, and downloadErrorAlert posts its own runnable.
                    df.DownloadAsync(selectedDocument.getDocumentPath(), downloadFile.toString(), new DownloadFile.DownloadFileListener() {
                        @Override
                        public void onDownloadCompleted(Response response, final String path) {
                            // OkHttp reports a status outside 200–299 as unsuccessful. The alert
                            // only appears while both the activity and this fragment are visible.
                            if (!response.isSuccessful()) {
                                //something wrong
                                if (DocumentsFullViewActivity.isActivityVisible && DocumentsFullViewFragment.this.isVisible())
                                    downloadErrorAlert();

                            } else {
                                //success ! change ui
                                try {
                                    // The local path is stored before the visibility check. Even
                                    // if the screen is hidden, a later updateSelectedImage call
                                    // takes the local branch instead of downloading again.
                                    selectedDocument.setFilePath(downloadFile.toString());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (DocumentsFullViewActivity.isActivityVisible && DocumentsFullViewFragment.this.isVisible())
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((DocumentsFullViewActivity) getActivity()).dismissProgressDialog();
                                            // Dismisses the download dialog, then probes and
                                            // renders the saved file.
                                            showPdfViewPager(downloadFile.getAbsolutePath());

                                            Log.d(TAG, selectedDocument.getDocumentPath());
                                        }
                                    });
                            }
                        }

                        // Transport errors such as a broken connection or a failed write arrive
                        // here and get the same visibility-gated alert as an unsuccessful
                        // response.
                        @Override
                        public void onDownloadFailed(IOException e, String path) {
                            //something wrong
                            if (DocumentsFullViewActivity.isActivityVisible && DocumentsFullViewFragment.this.isVisible())
                                downloadErrorAlert();

                        }
                    });


                }
            }
        }else if (selectedDocument.getDocumentPath() == null && selectedDocument.getFilePath() == null
                && selectedDocument.getDocumentName() != null && selectedDocument.getDocumentName().length() > 0) {

            // The document has a name but no path. An image extension shows a placeholder bitmap
            // from the app's assets; any other extension leaves every viewer in its current state.
            if ((selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contentEquals(DocumentSupportTypeEnum.JPG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText())) ||
                    (selectedDocument.getDocumentExtention() != null && selectedDocument.getDocumentExtention().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText()))) {

                pdfView.clearCache(true);
                pdfView.setVisibility(View.INVISIBLE);
                recycleImageView(image_view_gif.getDrawable());
                image_view_gif.setVisibility(View.INVISIBLE);
                image_viewer_layout.setVisibility(View.VISIBLE);
                // Default placeholder image from assets
                invoiceIV.setImage(ImageSource.bitmap(FileUtil.ImageViaAssets(getActivity(), "insurance_viewdetails.jpg")));
            }

        }
    }

    /**
     * Returns true when no renderer is available. After success the probe renderer is closed,
     * which also closes the descriptor it owns.
     */
    private boolean isRendererNull(File downloadFile) {
        // Opens the file read-only and builds a PdfRenderer, which throws IOException when the
        // content is not a readable PDF. The renderer is closed at once, because only construction
        // is being tested.
        try {
            mFileDescriptor = ParcelFileDescriptor.open(
                    downloadFile, ParcelFileDescriptor.MODE_READ_ONLY);
            if (mFileDescriptor != null) {
                mPdfRenderer = new PdfRenderer(mFileDescriptor);
                mPdfRenderer.close();
            }

        } catch (FileNotFoundException e) {
            // If opening or parsing fails, the descriptor opened here is closed so that it does
            // not stay open.
            if (mFileDescriptor != null) {
                try {
                    mFileDescriptor.close();
                } catch (IOException em) {
                    em.printStackTrace();
                }
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (mFileDescriptor != null) {
                try {
                    mFileDescriptor.close();
                } catch (IOException em) {
                    em.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        // The result reads the field, so it reflects any renderer assigned in this call or an
        // earlier one. The renderer being closed does not make it null.
        return mPdfRenderer == null;
    }


    /**
     * Shows the "Document corrupted" alert. Tapping OK closes the probe descriptor if one is held
     * and finishes the host activity.
     */
    private void closeDocumentViewer() {
        Log.d(TAG, selectedDocument.getDocumentExtention());


        OnClickListener alertButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                if (view.getId() == R.id.positive_btn) {
                    dialog.dismiss();
                    if(mFileDescriptor != null)
                        try {
                            mFileDescriptor.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    getActivity().finish();
                }
            }
        };
        AlertUtil.showAlert(getActivity(),
                "Document corrupted",
                "The document cannot be opened because it is corrupted or damaged.",
                getResources().getString(R.string.ok),
                alertButtonClickListener,
                DialogIconCodes.DIALOG_FAILED.getIconCode(),
                false);
    }


    /**
     * The pager container is made visible before the probe. A file that cannot be parsed leads to
     * the corrupted-document alert instead of an empty pager.
     */
    private void showPdfViewPager(String path) {
        pdfViewPagerContainer.setVisibility(View.VISIBLE);
        if (isRendererNull(new File(path))) {
            closeDocumentViewer();
        } else {
            try {
                // PDFPagesListAdapter renders pages from the path. onDestroy calls its
                // closeRenderer, so the adapter is kept in a field.
                pdfRendererAdapter = new PDFPagesListAdapter(this.getActivity(), path);

                pdfViewPager.setAdapter(pdfRendererAdapter);

                // The counter is 1-based. The listener turns a zero-based position into "position
                // + 1 / total", so newPosition 2 out of 5 pages shows "3 / 5".
                pdfViewPagerCountTv.setText("1 / " + pdfViewPager.getAdapter().getItemCount());
                pdfViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                    @Override
                    public void OnPageChanged(int oldPosition, int newPosition) {
                        Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                        pdfViewPagerCountTv.setText(newPosition + 1 + " / " + pdfViewPager.getAdapter().getItemCount());
                    }
                });
            } catch (Exception e) {
                // Any failure while building or attaching the adapter shows a generic failure
                // alert whose OK button finishes the activity.
                OnClickListener alertButtonClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        int viewId = view.getId();
                        if (viewId == R.id.positive_btn) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                };
                try {
                    AlertUtil.showAlert(getActivity(), "Document View", "Failed to load file. Please try again.", getResources().getString(R.string.ok), alertButtonClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } catch (java.lang.IllegalStateException invState) {
                    //fragment not in foreground
                }
            }
        }
    }


    /**
     * Glide delivers the decoded bitmap here. The zoomable view then shows it from memory instead
     * of from a file.
     */
    SimpleTarget imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            invoiceIV.setImage(ImageSource.bitmap(bitmap));
        }
    };

    /**
     * Shows a progress dialog, then fetches the image as a bitmap. There is no transformation, no
     * disk cache and no memory cache. A signature built from the current time gives every request
     * a new cache key, so each call fetches the image again.
     */
    private void loadImage(String imagePath) {
        ((DocumentsFullViewActivity) getActivity()).showProgressDialog(getActivity(), "");
        Glide.with(this)
                .asBitmap()
                .load(imagePath)
                .apply(RequestOptions.noTransformation()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(true))
                .listener(imageLoadingRequestingListener).into(imageTarget);

    }

    /**
     * Dismisses the progress dialog on both success and failure. Returning false lets Glide
     * continue its normal handling, so imageTarget still receives the bitmap on success.
     */
    RequestListener imageLoadingRequestingListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            ((DocumentsFullViewActivity) getActivity()).dismissProgressDialog();
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            ((DocumentsFullViewActivity) getActivity()).dismissProgressDialog();
            return false;
        }
    };

    /**
     * Binds the views from the inflated layout. It reads selectedDocument directly, so the
     * document must be set before onCreateView runs.
     */
    private void initViews(View layoutView) {
        pdfView = layoutView.findViewById(R.id.pdfView);
        image_viewer_layout = layoutView.findViewById(R.id.image_viewer_layout);
        document_viewer_layout = layoutView.findViewById(R.id.document_viewer_layout);
        image_view_gif = layoutView.findViewById(R.id.image_view_gif);
//Subsampling Image View
        invoiceIV = layoutView.findViewById(R.id.invoice_iv);
        fab = layoutView.findViewById(R.id.fab);

        // Sharing is hidden only for a name-only document: no extension, no local file, and a
        // non-empty name. Such a document has nothing behind it to share.
        if (selectedDocument.getDocumentExtention() == null && selectedDocument.getFilePath() == null
                && selectedDocument.getDocumentName() != null && selectedDocument.getDocumentName().length() > 0) {
            fab.setVisibility(View.GONE);
        }

        pdfViewPagerContainer = layoutView.findViewById(R.id.pdfViewPager_container);
        pdfViewPager = layoutView.findViewById(R.id.pdfViewPager);
        // The pager is configured here, before any adapter is attached in showPdfViewPager.
        setRecyclerViewPager();

        pdfViewPagerCountTv = layoutView.findViewById(R.id.pdf_page_count_tv);
    }

    private void setRecyclerViewPager() {

        // Pages stack vertically. The trigger offset, fling factor and spacing decoration are
        // passed to RecyclerViewPager and RecyclerviewClickListeners as they stand.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pdfViewPager.setTriggerOffset(0.15f);
        pdfViewPager.setFlingFactor(0.25f);
        pdfViewPager.setLayoutManager(layoutManager);
        pdfViewPager.setItemAnimator(new DefaultItemAnimator());
        pdfViewPager.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(30));
        pdfViewPager.setHasFixedSize(true);

        pdfViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The reference gap is half the difference between the pager width and the first
                // child's width; each child's top is compared against it. For example, a pager
                // 1080 wide with children 1000 wide gives a gap of 40.
                int childCount = pdfViewPager.getChildCount();
                int width = pdfViewPager.getChildAt(0).getWidth();
                int padding = (pdfViewPager.getWidth() - width) / 2;

                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    // Children at or above the gap shrink as they move up. With height 800 and top
                    // -360, rate = (40 - (-360)) / 800 = 0.5 and the scale is 0.95. A top above
                    // -760 gives rate 1 and scale 0.9.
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
                        // Children below the gap grow toward full size as they rise. With a pager
                        // height of 1800, height 800 and top 1360, rate = (1800 - 40 - 1360) / 800
                        // = 0.5 and the scale is 0.95. A top at 41 gives rate 1 and scale 1.0.
                        float rate = 0;
                        if (v.getTop() <= recyclerView.getHeight() - padding) {
                            rate = Math.min(1f, (recyclerView.getHeight() - padding - v.getTop()) * 1f / v.getHeight());
                        } else {
                            rate = 0;
                        }
                        v.setScaleX(0.9f + rate * 0.1f);
                        v.setScaleY(0.9f + rate * 0.1f);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Sets a starting vertical shrink before any scroll. With fewer than three children only
        // child 1 is shrunk; otherwise children 0 and 2 are, leaving the middle child at full
        // height. Only scaleY is set here.
        pdfViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the pdf.js page when returning to the screen, but only if the WebView viewer is
        // the one showing.
        if(pdfView.getVisibility() == View.VISIBLE)
            pdfView.loadUrl("file:///android_asset/pdfjs/index.html");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the WebView cache when leaving the screen, but only if the pdf.js viewer is
        // showing.
        if(pdfView.getVisibility() == View.VISIBLE)
            pdfView.clearCache(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the page renderer held by the adapter and drops the reference, so a second call
        // does nothing.
        if (pdfRendererAdapter != null) {
            try {
                pdfRendererAdapter.closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdfRendererAdapter = null;
        }

    }

    private class FilePathGetter {

        /**
         * Stays empty when the Downloads folder is missing, empty or has no matching file.
         */
        String filePath = "";

        public FilePathGetter() {

            // Scans the public Downloads folder for a file whose name matches "Angu.pdf", ignoring
            // case, and keeps the first match. listFiles returns null when the folder cannot be
            // listed, which is handled together with an empty folder.
            File downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Log.d("downloadFolderPath : ", downloadFolderPath.getAbsolutePath());
            if (downloadFolderPath.exists()) {
                File[] list = downloadFolderPath.listFiles();
                if (list == null || list.length == 0)
                    return;
                for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().equalsIgnoreCase("Angu.pdf")) {
                        filePath = list[i].getAbsolutePath();
                        Log.d("FilePath : ", filePath);
                        break;
                    }
                }


            }

        }

        /**
         * Called by the pdf.js page. It falls back to the document's remote path when no local
         * path is set.
         */
        @JavascriptInterface
        public String getFilePath() {
            // WebView calls JavaScript-bridge methods on its own background thread, not the UI
            // thread, so this method only reads the document's paths.
            return selectedDocument.getFilePath() != null ? selectedDocument.getFilePath() : selectedDocument.getDocumentPath();
        }
    }

    /**
     * Only bitmap-backed drawables are recycled; other drawable types, such as Glide's animated
     * GIF drawable, are ignored. A recycled bitmap cannot be drawn, so every caller hides the view
     * right after this call.
     */
    private void recycleImageView(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.recycle();
        }
    }


    /**
     * Called from download callbacks, so the work is posted to the UI thread. It dismisses the
     * download dialog, then shows a failure alert whose OK button finishes the activity. If the
     * fragment is no longer in the foreground, the alert is skipped.
     */
    private void downloadErrorAlert() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((DocumentsFullViewActivity) getActivity()).dismissProgressDialog();
                OnClickListener alertButtonClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        int viewId = view.getId();
                        if (viewId == R.id.positive_btn) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                };
                try {
                    AlertUtil.showAlert(getActivity(), "Document View", "Failed to load file. Please try again.", getResources().getString(R.string.ok), alertButtonClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
                } catch (java.lang.IllegalStateException invState) {
                    //fragment not in foreground
                }
            }
        });

    }


}
