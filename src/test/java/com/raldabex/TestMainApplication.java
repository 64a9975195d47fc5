package com.raldabex;

/**
 * Robolectric makes this in place of the manifest's MainApplication. It does the host's part: a
 * device gives the app a native library folder, which SoLoader reads.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    // Must come before super.onCreate, where SoLoader reads this folder.
    getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
    super.onCreate();
  }
}
