package com.dorbevio.vendor.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageDecoder;
import com.dorbevio.vendor.ui.util.imagezooming.decoder.RapidImageRegionDecoder;

import java.io.File;
import java.io.IOException;

/**
 * Shows one PDF page per list item. Every page is drawn through the one renderer and its single
 * open page, so closeRenderer must be called once the list is no longer shown.
 */
public class PDFPagesListAdapter extends RecyclerView.Adapter<PDFPagesListAdapter.MyViewHolder> {


private Context mContext;
private PdfRenderer mPdfRenderer;
/**
 * The only page open at a time; it stays open after rendering until the next page or closeRenderer
 * closes it.
 */
private PdfRenderer.Page mCurrentPage;
private ParcelFileDescriptor mFileDescriptor;
private boolean mClosed;

    /**
     * Sets up a {@link android.graphics.pdf.PdfRenderer} and related resources.
     */
    private void openRenderer(Context context,File file) throws IOException {

        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        // This is the PdfRenderer we use to render the PDF.
        try {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException | RuntimeException e) {
            mFileDescriptor.close();
            throw e;
        }

    }

    public PDFPagesListAdapter(Context context, String FILE_PATH) throws IOException {
        mContext = context;
        // A file that cannot be opened or read as a PDF fails here, so an adapter never exists
        // without a renderer.
        try {
            openRenderer(context,new File(FILE_PATH));//call to setup the Pdf renderer.
        } catch (IOException e) {
            throw e;
        }
    }

    @NonNull
    @Override
    public PDFPagesListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_pdf_page, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PDFPagesListAdapter.MyViewHolder holder, int position) {
        holder.pdfImage.setBitmapDecoderClass(RapidImageDecoder.class);
        holder.pdfImage.setRegionDecoderClass(RapidImageRegionDecoder.class);
        holder.pdfImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.pdfImage.setZoomEnabled(true);
        holder.pdfImage.setMaxScale(4.0f);
        // AsyncTask.execute runs tasks one at a time on a single background thread, so showPage
        // calls never overlap on the shared page field.
        new BindEncryptedThumbnail(holder,position).execute();
    }

    @Override
    public int getItemCount() {
        // Must not be called after closeRenderer, since a closed PdfRenderer throws
        // IllegalStateException.
        return mPdfRenderer.getPageCount();
    }

    /**
     * Renders the specified page of the PDF into a bitmap.
     *
     * @param index The page index.
     */
    private synchronized Bitmap showPage(int index) {
        // An index past the last page, or a closed renderer, gives null instead of an exception.
        if (mClosed || mPdfRenderer.getPageCount() <= index) {
            return null;
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);

        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mCurrentPage.getWidth() * mContext.getResources().getDisplayMetrics().densityDpi / 144),
                Math.max(1, mCurrentPage.getHeight() * mContext.getResources().getDisplayMetrics().densityDpi / 144), Bitmap.Config.ARGB_8888);

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get
        // the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        return bitmap;

    }



    /**
     * Closes the {@link android.graphics.pdf.PdfRenderer} and related resources.
     *
     * @throws java.io.IOException When the PDF file cannot be closed.
     */
    public synchronized void closeRenderer() throws IOException {
        mClosed = true;
        // Close order is page, then renderer, then the descriptor the renderer reads from.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        mPdfRenderer.close();
        mFileDescriptor.close();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public SubsamplingScaleImageView pdfImage;

        public MyViewHolder(View view) {
            super(view);
            // The layout's imageView must be a SubsamplingScaleImageView, or this cast throws
            // ClassCastException.
            pdfImage = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);

        }
    }

    class BindEncryptedThumbnail extends AsyncTask<Object, Void, Bitmap> {

        private MyViewHolder mHolder;
        private int pageIndex;

        public BindEncryptedThumbnail( MyViewHolder mHolder,int pageIndex) {
            this.mHolder = mHolder;
            this.pageIndex=pageIndex;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {


            return showPage(pageIndex);

        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // Runs on the main thread, so it may touch the view.
            if (image != null) {
                mHolder.pdfImage.setImage(ImageSource.bitmap(image));
            }


        }

    }


}
