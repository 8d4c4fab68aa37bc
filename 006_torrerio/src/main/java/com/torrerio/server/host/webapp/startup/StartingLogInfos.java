/*
 * Reply to a log poll: new lines, the offset to ask from next, a status and any startup failure
 * details.
 */
package com.torrerio.server.host.webapp.startup;

import java.util.List;

public class StartingLogInfos {
    public static enum Status {
        STARTING, SUCCESS, FAILED
    }

    public int nextOffset;

    public List<LogInfo> content;

    public Status status;

    public String[] stackTraceInfos;

    public String failedMessage;



}
