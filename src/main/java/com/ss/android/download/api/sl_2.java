/*
 * Declares a chainable interface: each one-argument sl overload takes a config, model, builder or
 * string and returns sl_2, so calls can be strung together. The no-argument void sl() returns
 * nothing and so ends such a chain.
 */
package com.ss.android.download.api;

import com.ss.android.download.api.config.e;
import com.ss.android.download.api.config.ey;
import com.ss.android.download.api.config.hs;
import com.ss.android.download.api.config.jc;
import com.ss.android.download.api.config.t;
import com.ss.android.download.api.config.tl;
import com.ss.android.download.api.config.v;
import com.ss.android.download.api.config.z;
import com.ss.android.download.api.model.sl;
import com.ss.android.socialbase.appdownloader.g.g;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public interface sl_2 {
    sl_2 sl(t config);

    sl_2 sl(ey config);

    sl_2 sl(v config);

    sl_2 sl(e config);

    sl_2 sl(z config);

    sl_2 sl(jc config);

    sl_2 sl(tl config);

    sl_2 sl(hs config);

    /**
     * The only overload that takes a plain String instead of a typed object.
     */
    sl_2 sl(String value);

    sl_2 sl(DownloaderBuilder downloaderBuilder);

    sl_2 sl(sl model);

    sl_2 sl(com.ss.android.socialbase.appdownloader.g.v config);

    sl_2 sl(g config);

    void sl();
}
