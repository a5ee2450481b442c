package com.vellafen.nwsociallib.Utils;

/**
 * One avatar download: its index in the users list (-1 when it failed) and the PNG bytes.
 */
public class ImageDownloaderProgress {

    private final int index;
    private final byte[] imageContent;

    public ImageDownloaderProgress(int index, byte[] imageContent) {
        this.index = index;
        this.imageContent = imageContent;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getImageContent() {
        return imageContent;
    }
}
