package com.ss.android.download.api.config;

/** Stand-in type of the ad SDK, only so that sl_2 compiles. */
public interface tl {
}
