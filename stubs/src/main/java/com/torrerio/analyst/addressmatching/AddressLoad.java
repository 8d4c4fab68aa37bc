package com.torrerio.analyst.addressmatching;

import com.torrerio.data.SteppedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): builds an address matching
 * index; needs the native GIS engine.
 */
public class AddressLoad {

    private AddressLoadSetting setting;
    private final List<SteppedListener> listeners = new CopyOnWriteArrayList<>();

    public void setSetting(AddressLoadSetting setting) {
        this.setting = setting;
    }

    public void addSteppedListener(SteppedListener listener) {
        listeners.add(listener);
    }

    public void removeSteppedListener(SteppedListener listener) {
        listeners.remove(listener);
    }

    public boolean load(boolean append) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
