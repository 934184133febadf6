package com.lanrilor.download;

/**
 * Owner of a DownloadThread: the thread runs its downloads and then tells it the thread is done.
 */
abstract class DownloadManager {

    abstract void processDownloads();

    abstract void onThreadFinished();
}
