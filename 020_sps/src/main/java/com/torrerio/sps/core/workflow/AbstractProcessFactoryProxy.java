/*
 * Stands in for another process factory and forwards the IProcessFactory calls to it. While no
 * factory is attached, it answers with neutral defaults: empty arrays or lists, the expected name,
 * -1, null, true, false or "CORE". Subclasses give the expected name through
 * getProxiedFactoryName. They can take over creation of chosen processes by overriding needProxy
 * and implementing proxiedCreateProcess. A factory is attached only through setProxiedFactory, and
 * only when its factory name equals that expected name.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Namespace;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProcessFactoryProxy implements IProcessFactoryProxy {

    /**
     * Stays null until a factory with the matching name is attached; each method that forwards to
     * it checks for null first.
     */
    private IProcessFactory proxiedFactory;

    @Override
    public IProcessFactory getProxiedFactory() {

        return this.proxiedFactory;
    }

    /**
     * A null or mismatched value is ignored, so any factory attached earlier stays in place and
     * passing null cannot detach it.
     */
    @Override
    public void setProxiedFactory(IProcessFactory value) {

        // only accept a factory whose name matches the proxied factory name
        if (value != null && StringUtils.stringEquals(this.getProxiedFactoryName(), value.getFactoryName())) {
            this.proxiedFactory = value;
        }
    }

    /**
     * Returning false sends every name to the proxied factory. Subclasses override this to claim
     * names for proxiedCreateProcess, which also makes getVersion report -1 for those names.
     */
    @Override
    public boolean needProxy(Name name) {

        return false;
    }

    /**
     * Always the expected name, even with nothing attached; this is the same name
     * setProxiedFactory compares against.
     */
    @Override
    public String getFactoryName() {

        return this.getProxiedFactoryName();
    }

    @Override
    public String getFactoryDescription() {

        return this.getProxiedFactory() == null ? this.getProxiedFactoryName() : this.getProxiedFactory().getFactoryDescription();
    }

    @Override
    public String getTitle() {

        return this.getProxiedFactory() == null ? this.getProxiedFactoryName() : this.getProxiedFactory().getTitle();
    }

    @Override
    public void setTitle(String value) {

        if (this.getProxiedFactory() != null) {
            this.getProxiedFactory().setTitle(value);
        }
    }

    @Override
    public Name[] getProcessNames() {

        return this.getProxiedFactory() == null ? new Name[0] : this.getProxiedFactory().getProcessNames();
    }

    @Override
    public Name[] getProcessNames(Namespace pNamespace) {

        return this.getProxiedFactory() == null ? new Name[0] : this.getProxiedFactory().getProcessNames(pNamespace);
    }

    @Override
    public Namespace[] getNamespaces() {

        return this.getProxiedFactory() == null ? new Namespace[0] : this.getProxiedFactory().getNamespaces();
    }

    @Override
    public Namespace[] getNamespaces(Namespace pRootNamespace) {

        return this.getProxiedFactory() == null ? new Namespace[0] : this.getProxiedFactory().getNamespaces(pRootNamespace);
    }

    @Override
    public double getVersion(Name pName) {
        if (this.getProxiedFactory() == null) {
            return -1;
        }
        // Names this proxy handles itself report -1, the same value as when no factory is
        // attached.
        if (this.needProxy(pName)) {
            return -1;
        }
        return this.getProxiedFactory().getVersion(pName);
    }

    @Override
    public IProcess createProcess(Name pName) {

        // Exceptions from needProxy or proxiedCreateProcess are logged, and creation then falls
        // back to the proxied factory. A null returned by the override, however, is passed on
        // unchanged.
        try {
            if (this.needProxy(pName)) {
                return this.proxiedCreateProcess(pName);
            }
        } catch (Exception ex) {
            LoggerUtils.getLogger(this.getClass()).warn(ex.getMessage(), ex);
        }

        if (getProxiedFactory() == null) {
            return null;
        }

        return this.getProxiedFactory().createProcess(pName);
    }

    protected abstract IProcess proxiedCreateProcess(Name pName);

    @Override
    public boolean reloadProcess(Namespace pRootNamespace) {

        // With no proxied factory there is nothing to reload, so this reports success; otherwise
        // the proxied result is passed through.
        if (this.getProxiedFactory() != null) {
            if (!this.getProxiedFactory().reloadProcess(pRootNamespace)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean reloadAll() {

        if (this.getProxiedFactory() != null) {
            if (!this.getProxiedFactory().reloadAll()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<Name> findName(String pNameText, boolean shortMatch) {

        return this.getProxiedFactory() == null ? new ArrayList<>() : this.getProxiedFactory().findName(pNameText, shortMatch);
    }

    @Override
    public boolean verifyProcess(Name pName) {

        // Without a proxied factory, no process counts as verified.
        if (this.getProxiedFactory() != null && this.getProxiedFactory().verifyProcess(pName)) {
            return true;
        }
        return false;
    }

    @Override
    public String getProcessLicense(Name name) {

        if (this.getProxiedFactory() != null) {
            return this.getProxiedFactory().getProcessLicense(name);
        }

        // without a proxied factory the process falls under the core license
        return "CORE";
    }

}
