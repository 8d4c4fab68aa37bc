package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.Member;

public class Reporter {
    public void setMonitorAddress(String arg0) {
    }
    public void stop(String arg0, boolean arg1) {
    }
    public void destroy() {
    }
    public void report(Member arg0) {
    }
}
