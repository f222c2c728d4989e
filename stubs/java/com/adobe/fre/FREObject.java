// Stand-in for Adobe AIR's native-extension value: wraps what the AIR runtime passes in.
package com.adobe.fre;

public class FREObject {

    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public String getAsString() throws Exception {
        // A value that is not a string throws ClassCastException here, where AIR throws
        // FRETypeMismatchException.
        return (String) value;
    }

    public int getAsInt() throws Exception {
        return ((Number) value).intValue();
    }
}
