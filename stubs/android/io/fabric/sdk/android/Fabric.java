// Stand-in for the Fabric kit loader: the crash-report service is not available here, so the kits are accepted and not started.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts crash-report kits; the stand-in accepts them and does nothing.
 */
public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
