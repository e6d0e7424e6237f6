// Stand-in for the edbert utils library (not served by any registry): only what
// CampusBooksListOfBooksPriceApiAdapter calls. Hands on to Universal Image Loader.
package com.edbert.library.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class OptionsManager {
    private OptionsManager() {
    }

    /** Display options caching images both in memory and on disk. */
    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
