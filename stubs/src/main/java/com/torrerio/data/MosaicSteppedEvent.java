package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the progress of a mosaic
 * dataset operation; a listener may ask to cancel it.
 */
public class MosaicSteppedEvent extends EventObject {

    private final double percent;
    private final String message;
    private boolean cancel;

    public MosaicSteppedEvent(Object source, double percent, String message) {
        super(source);
        this.percent = percent;
        this.message = message;
    }

    public double getPercent() {
        return percent;
    }

    public String getMessage() {
        return message;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
