// Stand-in for the Fabric crash-reporting SDK, which no registry serves: it only logs which kits
// the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    /** A service started through Fabric. */
    public abstract static class Kit {
    }

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
