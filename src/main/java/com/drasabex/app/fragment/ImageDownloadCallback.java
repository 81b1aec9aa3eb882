package com.drasabex.app.fragment;

import com.drasabex.app.utils.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the driver's portrait once it has been fetched to the device.
 */
class ImageDownloadCallback implements FileDownloader.DownloadCallback {
    final UserConfigFragment fragment;
    final ImageLoader imageLoader;
    final File imageFile;

    ImageDownloadCallback(UserConfigFragment fragment, ImageLoader imageLoader, File imageFile) {
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        this.imageFile = imageFile;
    }

    @Override
    public void onSuccess(Object result) {
        // The result argument is ignored; the image shown is always the file given at
        // construction.
        imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), fragment.headPortrait);
    }

    @Override
    public void onFailure(Object result) {
    }
}
