package com.mitatra;

import com.mitatra.application.ApplicationController;

/** Robolectric leaves ApplicationInfo.nativeLibraryDir null; SoLoader (inside Fresco.initialize) needs a path. */
public class TestApplication extends ApplicationController {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }

    /** Robolectric ends each test's app here: what the test set going ends with it (see StandIn.endTest). */
    @Override
    public void onTerminate() {
        StandIn.endTest();
        super.onTerminate();
    }
}
