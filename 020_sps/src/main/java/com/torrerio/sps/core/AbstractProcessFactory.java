/*
 * Keeps a registry of process prototypes keyed by Name, plus an index from each namespace to the
 * names registered under it. Subclasses fill both maps through registerProcess. Lookups for
 * version, compatible version and creation go through findProcess, which matches on simple name
 * only. createProcess returns a fresh reflective instance of the matched prototype's class, not
 * the registered object.
 */
package com.torrerio.sps.core;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProcessFactory implements IProcessFactory {
    /**
     * 分组信息
     */
    protected Map<Namespace, List<Name>> namespaceMap = new HashMap<>();

    /**
     * 算法信息
     */
    protected Map<Name, IProcess> processMap = new HashMap<>();

    /**
     * 插件名称
     */
    private String factoryName;

    private String title;

    /**
     * applicationName 应用名称，用于标识日志名称
     */
    private Logger logger;

    public AbstractProcessFactory(String factoryName, String applicationName) {
        this.factoryName = factoryName;
        this.logger = LoggerFactory.getLogger(applicationName);
    }

    /**
     * The first process registered under a given Name wins; a later process with an equal Name is
     * added to neither map.
     */
    protected void registerProcess(IProcess process) {
        Optional.ofNullable(process).ifPresent(p -> {
            Name processName = p.getName();

            if (!processMap.containsKey(processName)) {
                processMap.put(processName, p);

                // 按照分组建立映射
                if (!namespaceMap.containsKey(processName.getNamespace())) {
                    namespaceMap.put(processName.getNamespace(), new ArrayList<>());
                }
                namespaceMap.get(processName.getNamespace()).add(processName);
            }
        });
    }

    @Override
    public Name[] getProcessNames() {
        // Order follows HashMap iteration, not registration order.
        return processMap.keySet().toArray(new Name[0]);
    }

    @Override
    public Name[] getProcessNames(Namespace namespace) {
        // Reads from the namespace index, so names come out in registration order within that
        // namespace.
        return Optional.ofNullable(namespace)
                       .map(namespaceMap::get)
                       .orElse(new ArrayList<>())
                       .toArray(new Name[0]);
    }

    @Override
    public Namespace[] getNamespaces() {
        return namespaceMap.keySet().toArray(new Namespace[0]);
    }

    @Override
    public boolean reloadProcess(Namespace namespace) {
        return false;
    }

    @Override
    public double getVersion(Name processName) {
        // A null name or a name with no simple-name match gives 0.0 instead of an exception.
        return java.util.Optional.ofNullable(processName)
                       .map(this::findProcess)
                       .map(IProcess::getVersion)
                       .orElse(0.0d);
    }

    /**
     * Compares simple names only and ignores the namespace, so if two namespaces register the same
     * simple name, whichever key HashMap iteration reaches first is returned; returns null when
     * nothing matches.
     */
    private IProcess findProcess(Name processName) {
        for (Name key : processMap.keySet()) {
            if (StringUtils.stringEquals(key.getSimpleName(), processName.getSimpleName(), true)){
                return processMap.get(key);
            }
        }
        return null;
    }

    @Override
    public double getCompatibleVersion(Name processName) {
        return java.util.Optional.ofNullable(processName)
                .map(this::findProcess)
                       .map(IProcess::getCompatibleVersion)
                       .orElse(0.0d);
    }

    @Override
    public IProcess createProcess(Name processName) {
        // A null name, no match, or a failed instantiation all end in null.
        return java.util.Optional.ofNullable(processName)
                       .map(this::findProcess)
                       .map(this::newProcessInstance)
                       .orElse(null);
    }

    @Override
    public boolean reloadAll() {
        return false;
    }


    @Override
    public List<Name> findName(String processName, boolean firstOnly) {
        // Each key is matched as "namespace:simpleName" by substring. Example: a key in namespace
        // "raster.analysis" with simple name "slope" reads "raster.analysis:slope", so the query
        // "analysis:sl" matches it. With firstOnly the loop stops at the first hit in HashMap
        // order, so at most one name is returned.
        List<Name> names = new ArrayList<>();
        for (Name key : processMap.keySet()) {
            if ((key.getNamespace() + ":" + key.getSimpleName()).contains(processName)) {
                names.add(key);
                if (firstOnly) {
                    break;
                }
            }
        }
        return names;
    }

    /**
     * Builds a new object of the prototype's runtime class through its no-argument constructor, so
     * each call returns an independent instance; if construction fails, the message is logged as a
     * warning and null is returned.
     */
    private IProcess newProcessInstance(IProcess processInstance) {
        return java.util.Optional.ofNullable(processInstance)
                       .map(p -> {
                           IProcess process = null;
                           try {
                               process = p.getClass().newInstance();
                           } catch (InstantiationException | IllegalAccessException e) {
                               logger.warn(e.getMessage());
                           }
                           return process;
                       })
                       .orElse(null);
    }

    @Override
    public String getFactoryName() {
        return this.factoryName;
    }

    @Override
    public String getFactoryDescription() {
        // The description is the factory name itself.
        return this.factoryName;
    }

    @Override
    public String getTitle() {
        // Falls back to the factory name while no non-empty title has been set.
        return StringUtils.isNullOrEmpty(title) ? this.factoryName : title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }
}
