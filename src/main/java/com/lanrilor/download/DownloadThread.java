package com.lanrilor.download;

/**
 * Thread that runs the owner's download work and then notifies the owner.
 */
final class DownloadThread extends Thread {

    /**
     * The owning download manager
     */
    final DownloadManager owner;

    /**
     * Instantiates a new DownloadThread.
     *
     * @param owner the owning download manager
     */
    DownloadThread(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The owner is notified only after processDownloads returns normally; an exception thrown
        // from it skips onThreadFinished.
        owner.processDownloads();
        owner.onThreadFinished();
    }
}
