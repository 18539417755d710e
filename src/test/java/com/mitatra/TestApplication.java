package com.mitatra;

import com.mitatra.application.ApplicationController;

/** Robolectric leaves ApplicationInfo.nativeLibraryDir null; SoLoader (inside Fresco.initialize) needs a path. */
public class TestApplication extends ApplicationController {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
