package com.torrerio.services.util;

import java.util.concurrent.Callable;

import org.slf4j.cal10n.LocLogger;

/**
 * Runs several calls one after another, each as if in its own finally block: a call that throws
 * does not stop the ones after it. The failures are logged.
 */
public final class FinallyCallUtil {
    private static final ResourceManager resourceManager = new ResourceManager("resource/Tool");
    private static final LocLogger logger = LogUtil.getLocLogger(FinallyCallUtil.class, resourceManager);

    private FinallyCallUtil() {
    }

    /**
     * @return the first exception thrown, or null when all calls ran through
     */
    public static Exception call(Callable<?>[] calls) {
        Exception first = null;
        if (calls == null) {
            return null;
        }
        for (Callable<?> call : calls) {
            if (call == null) {
                continue;
            }
            try {
                call.call();
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
                if (first == null) {
                    first = e;
                }
            }
        }
        return first;
    }
}
