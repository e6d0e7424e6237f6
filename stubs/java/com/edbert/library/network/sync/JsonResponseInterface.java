// Stand-in for the edbert network-sync library (not served by any registry): only what the app uses,
// the reply type LoginRequest.makeRequest returns.
package com.edbert.library.network.sync;

public interface JsonResponseInterface {
    /** Whether the parsed reply holds usable data. */
    boolean isValid();
}
