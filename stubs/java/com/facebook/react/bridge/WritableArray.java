/* Stand-in for React Native, whose JS engine and bridge are native libraries that no JVM loads. */
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.ArrayList;

/** An array as it crosses to JS; its text is JSON. */
public class WritableArray extends ArrayList<Object> {
    public void pushMap(WritableMap map) {
        add(map);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
