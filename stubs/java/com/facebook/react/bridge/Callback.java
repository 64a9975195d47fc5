/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
