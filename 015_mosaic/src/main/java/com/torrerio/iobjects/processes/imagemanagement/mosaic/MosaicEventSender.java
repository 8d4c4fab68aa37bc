/*
 * Forwards progress and cancellation between a mosaic operation and the running listener taken
 * from the process context. step() moves fixed-size steps after setStepCount has been called, and
 * mosaicStepped relays percentages and messages sent by the mosaic itself.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.torrerio.data.MosaicSteppedEvent;
import com.torrerio.data.MosaicSteppedListener;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

public class MosaicEventSender extends AnnotatedEventSender implements MosaicSteppedListener {

    private double stepIncrement = 0d;
    /**
     * Running total as a double, so fractional increments add up before each value is cut to an
     * int for firing.
     */
    private double progress = 0;

    /**
     * 设置步骤数
     */
    public void setStepCount(int stepCount) {
        // With 4 steps each step adds 25, so step() fires 25, 50, 75 and 100. Without this call
        // the increment stays 0.
        this.stepIncrement = 100.0 / stepCount;
    }

    public MosaicEventSender(AnnotatedStaticMethodProcessContext context) {
        // A null context leaves no running listener set.
        if (context != null) {
            this.setRunningListener(context.getAnnotatedRunningListener());
        }
    }

    /**
     * 发送当前进度
     */
    public void step() {
        progress += stepIncrement;
        this.fire((int) progress, "");
    }

    @Override
    public void mosaicStepped(MosaicSteppedEvent mosaicSteppedEvent) {
        this.fire((int) mosaicSteppedEvent.getPercent(), mosaicSteppedEvent.getMessage());
        // Writes cancellation back into the event so the sender of the event can see it and stop.
        if (this.isCancel()) {
            mosaicSteppedEvent.setCancel(true);
        }
    }
}
