package com.dorbevio.vendor.ui.util.imagezooming.decoder;

import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;

/**
 * Whole-image decoder handed to SubsamplingScaleImageView; decodes with the platform's
 * BitmapFactory through the library's Skia decoder.
 */
public class RapidImageDecoder extends SkiaImageDecoder {
}
