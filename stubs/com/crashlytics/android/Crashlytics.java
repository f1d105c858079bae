// Stand-in for the Fabric-era Crashlytics kit: not served (never on Maven Central), and its
// crash-reporting service is gone. A kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
