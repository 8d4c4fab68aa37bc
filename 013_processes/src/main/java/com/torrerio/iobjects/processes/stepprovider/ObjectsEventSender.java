/*
 * Bridges stepped progress events into the annotated process's running listener and carries
 * cancellation back. The context constructor registers this sender with a SteppedHelper and makes
 * fast cancel both cancel that helper and raise the cancel flag. Each stepped event is then
 * forwarded through fire and, once the flag is up, marked cancelled.
 */
package com.torrerio.iobjects.processes.stepprovider;

import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedRunningListener;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

public class ObjectsEventSender extends AnnotatedEventSender implements SteppedListener {
	public ObjectsEventSender(AnnotatedRunningListener listener) {
		super(listener);
	}

	public ObjectsEventSender(AnnotatedStaticMethodProcessContext context) {
		if (context != null) {
			setRunningListener(context.getAnnotatedRunningListener());
			SteppedHelper helper = SteppedHelper.addListeners(new SteppedListener[]{this});
			context.setFastCancel(() -> {
						helper.cancel();
						setCancel(true);
					}
			);
		}
	}

	@Override
	public void stepped(SteppedEvent e) {
		fire(e.getSource(), e.getPercent(), e.getMessage(), e.getRemainTime());
		if (isCancel()) {
			e.setCancel(true);
		}
	}
}
