package com.torrerio.server.host.webapp;

import java.io.InputStream;

/**
 * A named thread that reads the output of a child process; subclasses say what to do with it.
 */
public class ReadInputThread extends Thread {
    protected final InputStream inputStream;

    public ReadInputThread(InputStream inputStream, String name) {
        super(name);
        this.inputStream = inputStream;
        setDaemon(true);
    }
}
