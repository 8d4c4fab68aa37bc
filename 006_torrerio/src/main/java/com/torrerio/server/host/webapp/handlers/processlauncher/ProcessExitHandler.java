/*
 * Callback that receives the exit code of a finished child process.
 */
package com.torrerio.server.host.webapp.handlers.processlauncher;

public interface ProcessExitHandler {
    void exited(int code);
}
