package com.welvolia.push;

import android.graphics.Bitmap;

/**
 * The picture and the logo of one image notification, each null when it was not loaded.
 */
public class ResultDownload
{
    public Bitmap bitmapImage;
    public Bitmap bitmapLogo;
}
