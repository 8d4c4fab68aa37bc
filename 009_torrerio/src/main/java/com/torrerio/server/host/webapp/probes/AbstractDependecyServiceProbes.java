/*
 * Forwards the alive-probe contract to an inner probe that a subclass supplies through
 * setInnerProbe; with none set, the probe reports disabled but alive.
 */
package com.torrerio.server.host.webapp.probes;

public abstract class AbstractDependecyServiceProbes implements AliveProbes {
    private AliveProbes innerProbe;

    protected void setInnerProbe(AliveProbes innerProbe){
        this.innerProbe=innerProbe;
    }

    @Override
    public boolean isEnabled() {
        return innerProbe!=null && innerProbe.isEnabled();
    }

    @Override
    public boolean isAlive(int timeOut) {
        return innerProbe==null || innerProbe.isAlive(timeOut);
    }

    @Override
    public String getServiceName() {
        return innerProbe.getServiceName();
    }
}
