package com.ss.android.download.api.model;

/** Stand-in type of the ad SDK, only so that sl_2 compiles. */
public class sl {
}
