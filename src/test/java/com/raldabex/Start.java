package com.raldabex;

import static org.robolectric.Shadows.shadowOf;

import com.raldabex.server.BundleServer;

import org.junit.Test;

import java.io.File;

/**
 * Starts the app with Robolectric as its host, as a device would: the bundle server stand-in on
 * loopback, MainApplication and MainActivity, then the "start" bundle's JS reporting that it is
 * ready. The README's start command runs it; the plain test command leaves it out.
 */
public class Start extends AppTestBase {
  @Test
  public void start() throws Exception {
    // Serves stubs/server/data over loopback until stopped.
    BundleServer server = new BundleServer(new File("stubs/server/data"));
    try {
      MainActivity activity = launch();
      BundleManager bundleManager = BundleManager.getInstance(activity.getApplication());
      // Set after launch, so any fetch during the run reaches this server.
      bundleManager.getConfig().setServerBasePath(server.getBasePath());
      // Plays the start bundle's JS reporting that it is ready, which makes MainActivity show its
      // view.
      nativeManager().onBundleInitialized();
      String shown = ((BundleReactRootView) shadowOf(activity).getContentView()).getBundleName();
      System.out.println("Bundle server at " + server.getBasePath());
      System.out.println("Shown bundle: " + shown + ", from " + bundleManager.getBundlePath(shown));
    } finally {
      // Stops the server even if launch or a lookup throws.
      server.stop();
    }
  }
}
