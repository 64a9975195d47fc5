package com.raldabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.raldabex.bridge.NativeManagerModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Starts the app as a device does and plays the JS of its bundles through NativeManager. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  @Before
  public void killProcess() {
    // Clears the BundleManager singleton so each test starts like a fresh process, without a
    // config or bundles left over from the previous test.
    ReflectionHelpers.setStaticField(BundleManager.class, "instance", null);
  }

  /** Starts MainActivity from the launcher and waits until its "start" bundle is preloaded. */
  static MainActivity launch() {
    // lastCreated is static and survives between tests, so only a new instance proves that this
    // launch preloaded its start bundle.
    ReactInstanceManager before = ReactInstanceManager.getLastCreated();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitFor(() -> ReactInstanceManager.getLastCreated() != before);
    return activity;
  }

  /** NativeManager as the JS of the bundle that was loaded last reaches it. */
  static NativeManagerModule nativeManager() {
    return ReactInstanceManager.getLastCreated().getCurrentReactContext().getNativeModule(NativeManagerModule.class);
  }

  /** The data of the events under this name that reached the JS of an instance, in order. */
  static List<Object> jsEvents(ReactInstanceManager instance, String eventName) {
    return instance.getCurrentReactContext().getJSEvents().stream()
        .filter(event -> event.getKey().equals(eventName)).map(Map.Entry::getValue).collect(Collectors.toList());
  }

  /** Calls a method with a success and a failure callback; "ok" when the first answers, else the message. */
  static String answer(BiConsumer<Callback, Callback> call) {
    AtomicReference<String> answer = new AtomicReference<>();
    // Success records "ok" whatever its arguments are. Failure must pass a String message first.
    call.accept(args -> answer.set("ok"), args -> answer.set((String) args[0]));
    waitFor(() -> answer.get() != null);
    return answer.get();
  }

  /** Calls a method with one callback and returns what the callback got. */
  static Object[] result(Consumer<Callback> call) {
    AtomicReference<Object[]> result = new AtomicReference<>();
    call.accept(result::set);
    waitFor(() -> result.get() != null);
    return result.get();
  }

  static void waitFor(BooleanSupplier condition) {
    // Ten seconds. After that the assert fails the test instead of hanging.
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      // Tasks posted to the main looper run only when it is idled. The sleep gives background
      // threads time to progress.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // A last idle so that tasks posted alongside the met condition run before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
