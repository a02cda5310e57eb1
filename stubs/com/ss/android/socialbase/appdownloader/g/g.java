package com.ss.android.socialbase.appdownloader.g;

/** Stand-in type of the ad SDK, only so that sl_2 compiles. */
public interface g {
}
