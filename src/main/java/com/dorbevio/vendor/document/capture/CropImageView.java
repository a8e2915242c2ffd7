/*
 * Keeps one decoded bitmap and two rectangles in view pixels: imageRect, where the bitmap is drawn
 * after being scaled and centred, and cropRect, the frame, which every code path keeps inside
 * imageRect. A load decodes on one shared worker thread, then calls setBitmap on the main thread,
 * which refits the image and resets the frame to cover the whole image. A crop maps cropRect back
 * to bitmap pixels through the same fit scale. A touch down chooses which edges, or the whole
 * frame, to drag, and each move event applies a clamped delta.
 */
package com.dorbevio.vendor.document.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image fitted inside the view with a crop frame over it. Dragging inside the frame
 * moves it; dragging near an edge or corner resizes it; it always stays on the image. Loading
 * and cropping run off the main thread and report to their listeners on it.
 */
public class CropImageView extends View {

    /**
     * Called on the main thread. The error is null on success; on failure the view keeps its
     * previous image.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Called on the main thread; the bitmap is null whenever the error is set.
     */
    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /** Longest side an image is decoded to, to bound its memory. */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * One static thread serves all instances, so loads and crops from every CropImageView run one
     * at a time, in the order they were submitted.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Matrix imageMatrix = new Matrix();
    private final float touchRadius;
    /**
     * The smallest frame width and height that a resize allows, 48 dp in pixels; a move keeps the
     * frame's size.
     */
    private final float minCropSize;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener onGetCroppedImageCompleteListener;
    /**
     * Null until the first load succeeds; drawing and touch handling do nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Set on ACTION_DOWN. Two adjacent edges can both be true, which gives a corner drag; dragMove
     * is true only when no edge is.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    /**
     * The last pointer position; each move applies the difference from it, not from the down
     * event.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = dp(24);
        minCropSize = dp(48);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        onGetCroppedImageCompleteListener = listener;
    }

    /**
     * Decodes the image (scaled down to at most 2048 px a side) and shows it with the frame
     * around all of it.
     */
    public void setImageUriAsync(final Uri uri) {
        // Only the application context is handed to the worker, where it is used to reach the
        // content resolver.
        final Context context = getContext().getApplicationContext();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(context, uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception loadError = error;
                // post runs the result on the main thread, so the bitmap and the rectangles are
                // only ever changed there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves the current image and frame as they were.
                        if (result != null) {
                            setBitmap(result);
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, loadError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cuts the framed part out of the image at the image's own resolution.
     */
    public void getCroppedImageAsync() {
        // The bitmap and the frame are read on the calling thread, so later drags, or a load
        // queued ahead of this crop, do not change what is cut.
        final Bitmap source = bitmap;
        // Gives screen pixels per bitmap pixel; the fit uses one scale for both axes, so the width
        // alone gives it. Example: a 1000 px bitmap shown 500 px wide gives 0.5, and a frame
        // starting 100 px inside the image starts at bitmap x 200. Dividing by 1 when there is no
        // bitmap only avoids a division by zero; the worker then reports the error.
        float scale = imageRect.width() / (source == null ? 1 : source.getWidth());
        final int left = Math.round((cropRect.left - imageRect.left) / scale);
        final int top = Math.round((cropRect.top - imageRect.top) / scale);
        final int width = Math.round(cropRect.width() / scale);
        final int height = Math.round(cropRect.height() / scale);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    // Clamps away rounding overshoot so the region stays inside the bitmap and is
                    // at least 1x1. Example: left 999 and width 5 on a 1000 px bitmap give x 999
                    // and width 1.
                    int x = Math.max(0, Math.min(left, source.getWidth() - 1));
                    int y = Math.max(0, Math.min(top, source.getHeight() - 1));
                    cropped = Bitmap.createBitmap(source, x, y,
                            Math.max(1, Math.min(width, source.getWidth() - x)), Math.max(1, Math.min(height, source.getHeight() - y)));
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = cropped;
                final Exception cropError = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onGetCroppedImageCompleteListener != null) {
                            onGetCroppedImageCompleteListener.onGetCroppedImageComplete(CropImageView.this, result, cropError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns the image clockwise by the given degrees; the frame goes back around all of it.
     */
    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix rotation = new Matrix();
            // Rotates about the origin; createBitmap with a matrix sizes its result to the rotated
            // bounds, so a 90-degree turn swaps width and height.
            rotation.postRotate(degrees);
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
        }
    }

    private static Bitmap decode(Context context, Uri uri) throws Exception {
        // The first pass reads only the dimensions and allocates no pixels; the stream is then
        // reopened, because the first one has been consumed.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is 2048 or less. Example: a
        // 5000x3000 image gives 5000, then 2500, then 1250, so the sample size is 4 and the result
        // is about 1250x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
            // decodeStream returns null for content it cannot decode, and that case reaches the
            // listener as the error.
            if (decoded == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return decoded;
        }
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        fitImage();
        // Any new image resets the frame to cover all of it.
        cropRect.set(imageRect);
        invalidate();
    }

    private void fitImage() {
        // Before layout the view has no size; onSizeChanged fits the image once the view has one.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller of the two ratios makes the whole image fit. Example: a 1000x500 image in a
        // 400x400 view scales by 0.4 to 400x200, centred with 100 px above and below it.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        // Scale first and then translate, so bitmap pixel (0,0) lands at the top-left corner of
        // imageRect.
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(imageRect.left, imageRect.top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image and resets the frame to the whole image, discarding the
        // current selection.
        if (bitmap != null) {
            fitImage();
            cropRect.set(imageRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, null);
        // Four shade bands cover the image outside the frame: full width above and below the
        // frame, then left and right of it between its top and bottom, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An edge counts as hit only if the touch also lies within the frame's span, plus
                // the touch radius, along the other axis; touching the edge's extension far from
                // the frame does not grab it.
                boolean withinY = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
                boolean withinX = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
                dragLeft = withinY && Math.abs(x - cropRect.left) < touchRadius;
                dragRight = withinY && Math.abs(x - cropRect.right) < touchRadius;
                dragTop = withinX && Math.abs(y - cropRect.top) < touchRadius;
                dragBottom = withinX && Math.abs(y - cropRect.bottom) < touchRadius;
                // A touch inside the frame but within the touch radius of an edge resizes rather
                // than moves.
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false when nothing was hit means the view receives no further events
                // from this gesture.
                return dragLeft || dragRight || dragTop || dragBottom || dragMove;
            case MotionEvent.ACTION_MOVE:
                dragFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag and let the parent intercept
                // touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }

    private void dragFrame(float dx, float dy) {
        if (dragMove) {
            // The delta is clamped so the frame cannot leave imageRect on any side and keeps its
            // size; e.g. with 10 px left to the right edge, a dx of 30 becomes 10.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            // Each dragged edge is clamped between the image edge and the opposite frame edge less
            // minCropSize.
            cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minCropSize));
        }
        if (dragRight) {
            cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minCropSize));
        }
        if (dragTop) {
            cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minCropSize));
        }
        if (dragBottom) {
            cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minCropSize));
        }
    }

    private float dp(int value) {
        // Converts density-independent pixels to screen pixels using the display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
