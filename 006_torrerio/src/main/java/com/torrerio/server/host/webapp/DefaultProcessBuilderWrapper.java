/*
 * Adapts a ProcessBuilder to ProcessManager's ProcessBuilderWrapper contract. start runs the
 * builder as configured and hands back the Process wrapped in a DefaultProcessWrapper.
 */
package com.torrerio.server.host.webapp;

import java.io.IOException;

/**
 * Starts the process of a ProcessBuilder as it is configured.
 */
public class DefaultProcessBuilderWrapper implements ProcessManager.ProcessBuilderWrapper {

    /**
     * The builder is kept by reference, so changes made to it after construction affect the next
     * start.
     */
    private final ProcessBuilder processBuilder;

    public DefaultProcessBuilderWrapper(ProcessBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

    @Override
    public ProcessManager.ProcessWrapper start() throws IOException {
        // An IOException from ProcessBuilder.start, for example for a missing executable, reaches
        // the caller unchanged. Each call starts a new process.
        return new DefaultProcessWrapper(processBuilder.start());
    }
}
