package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's AssetPackState. */
public class AssetPackState {
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(int status, long bytesDownloaded, long totalBytesToDownload) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    /**
     * Always 0, even for a FAILED pack; Play Core gives the pack's error code.
     */
    public int errorCode() {
        return 0;
    }
}
