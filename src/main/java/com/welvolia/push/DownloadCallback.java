package com.welvolia.push;

/**
 * Called on the main thread when RequestBitmap finishes; result is a ResultDownload, or null when
 * a download failed.
 */
public interface DownloadCallback
{
    void onSuccess(Object result);
}
