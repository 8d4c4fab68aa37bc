/*
 * Event sender wired to a process context: it adopts the context's running listener and installs a
 * fast-cancel action, by default one that only sets this sender's cancel flag; a null context
 * wires nothing.
 */
package com.torrerio.iobjects.processes.stepprovider;

import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

import java.util.Optional;

public class DefaultEventSender extends AnnotatedEventSender {
	public DefaultEventSender(AnnotatedStaticMethodProcessContext context) {
		this(context, null);
	}

	public DefaultEventSender(AnnotatedStaticMethodProcessContext context, Runnable fastCancel) {
		if (context != null) {
			setRunningListener(context.getAnnotatedRunningListener());
			context.setFastCancel(Optional.ofNullable(fastCancel).orElse(() -> setCancel(true)));
		}
	}
}
