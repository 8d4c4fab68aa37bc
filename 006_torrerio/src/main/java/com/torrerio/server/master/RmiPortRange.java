/*
 * Hands out ports in order from an inclusive range, skipping any that Tool.isPortFree rejects.
 * next and reset are synchronized, so concurrent callers never get the same port before a reset.
 * For example, with 5000 to 5002 and 5000 busy, next returns 5001, then 5002, then throws. Skipped
 * ports are not tried again until reset moves the cursor back to the start.
 */
package com.torrerio.server.master;

import com.torrerio.services.util.Tool;

public class RmiPortRange {
    private int startPort;
    private int endPort;
    private int nextPort;

    public RmiPortRange(int workerPortStart, int workerPortEnd) {
        this.startPort = workerPortStart;
        this.endPort = workerPortEnd;
        nextPort = startPort;
    }

    public synchronized int next() {
        int result = nextPort++;
        if (result > endPort) {
            throw new IllegalStateException(" not enought worker port ");
        }
        while (!Tool.isPortFree(result)) {
            result = nextPort++;
            if (result > endPort) {
                throw new IllegalStateException(" not enought worker port ");
            }
        }
        return result;
    }

    public synchronized void reset() {
        this.nextPort = this.startPort;
    }
}
