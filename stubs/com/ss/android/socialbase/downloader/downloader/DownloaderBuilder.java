package com.ss.android.socialbase.downloader.downloader;

/** Stand-in type of the ad SDK, only so that sl_2 compiles. */
public class DownloaderBuilder {
}
