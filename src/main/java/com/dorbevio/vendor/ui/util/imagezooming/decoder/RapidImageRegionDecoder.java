package com.dorbevio.vendor.ui.util.imagezooming.decoder;

import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;

/**
 * Tile decoder handed to SubsamplingScaleImageView; decodes regions with the platform's
 * BitmapRegionDecoder through the library's Skia decoder.
 */
public class RapidImageRegionDecoder extends SkiaImageRegionDecoder {
}
