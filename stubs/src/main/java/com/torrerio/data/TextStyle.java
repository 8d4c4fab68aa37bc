package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the style of a text.
 */
public class TextStyle extends InternalHandleDisposable {

    TextStyle(long handle) {
        setHandle(handle, true);
    }

    public TextStyle() {
    }

    static TextStyle createInstance(long handle) {
        return new TextStyle(handle);
    }

    void initialize() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public TextStyle clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
