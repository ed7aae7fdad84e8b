// Stand-in for the Crashlytics kit, which no registry serves: started through Fabric, reports
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
