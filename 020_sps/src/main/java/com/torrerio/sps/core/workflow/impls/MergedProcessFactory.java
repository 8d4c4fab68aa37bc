/*
 * Combines several process factories that share one factory name into a single factory. merge
 * records each new process name under its namespace, in a flat list, and under the factory that
 * supplied it, and discards names already present. isProcessPresent decides what counts as a
 * duplicate, and its behavior depends on the namespace-locating mode taken from the first factory.
 * Creation, verification and version queries go to the first recorded factory that lists the name.
 * Deprecation and child-namespace queries are gathered from every recorded factory. Title,
 * description and mode come from the first factory and never change.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.DataBindingLocalization;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合并的流程工厂。
 * 合并仅限factoryName一致的流程工厂合并。
 */
public class MergedProcessFactory implements IProcessFactory {
    private static final Logger logger = LoggerFactory.getLogger(MergedProcessFactory.class);

    private String factoryName;
    private String title;
    private String description;
    /**
     * Maps each namespace to the names accepted for it from any factory; used for duplicate checks
     * and namespace listings.
     */
    private Map<Namespace, List<Name>> processesByNamespace;
    /**
     * Only factories that contributed at least one accepted name get an entry. A factory whose
     * names were all duplicates is never consulted by createProcess, reloadAll, verifyProcess or
     * the deprecation and namespace queries.
     */
    private Map<IProcessFactory, List<Name>> processesByFactory;
    /**
     * Accepted names across all factories, in merge order.
     */
    private List<Name> processNames;
    private boolean locateWithNamespace;
    /**
     * Merged from every factory's bindings; a later factory overwrites the entry for a class it
     * shares with an earlier one.
     */
    private Map<Class, DataBindingLocalization> dataBindings;

    public MergedProcessFactory(IProcessFactory firstFactory) {
        this.factoryName = firstFactory.getFactoryName();
        this.title = firstFactory.getTitle();
        this.description = firstFactory.getFactoryDescription();
        this.locateWithNamespace = firstFactory.locateProcessWithNamespace();
        this.processesByNamespace = new HashMap<>();
        this.processesByFactory = new HashMap<>();
        this.processNames = new ArrayList<>();
        this.dataBindings = new HashMap<>();
        this.merge(firstFactory);
    }

    /**
     * 合并指定的流程工厂到MergedProcessFactory，相同名称的流程仅保留第一个。
     * 仅限同名的factory才能合并，否则不会合并。
     *
     * @param factory 要合并的流程工厂
     */
    public void merge(IProcessFactory factory) {
        if (factory == null) {
            return;
        }
        // A factory with a different name is skipped silently, and nothing from it is recorded.
        if (!StringUtils.stringEquals(factoryName, factory.getFactoryName())) {
            return;
        }
        Name[] names = factory.getProcessNames();
        for (Name name : names) {
            Namespace namespace = name.getNamespace();
            if (!processesByNamespace.containsKey(namespace)) {
                processesByNamespace.put(namespace, new ArrayList<>());
            }
            List<Name> nsList = processesByNamespace.get(namespace);
            // Duplicates are checked only within the same namespace's list. Example: with
            // namespace locating on, ns.A from a second factory is dropped with a warning while
            // other.A is kept. With it off, names in that namespace are compared by simple name.
            if (isProcessPresent(nsList, name)) {
                logger.warn(MessageFormat
                        .format("Factory:{0} -- A process with the name {1} already exists and will be discarded except for the first one loaded.", this.factoryName, name));
                continue;
            }
            nsList.add(name);
            processNames.add(name);
            if (!processesByFactory.containsKey(factory)) {
                processesByFactory.put(factory, new ArrayList<>());
            }
            processesByFactory.get(factory).add(name);
        }
        if (factory.getDataBindings() != null) {
            this.dataBindings.putAll(factory.getDataBindings());
        }
    }

    @Override
    public boolean locateProcessWithNamespace() {
        return this.locateWithNamespace;
    }

    @Override
    public String getFactoryName() {
        return factoryName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFactoryDescription() {
        return description;
    }

    @Override
    public Name[] getProcessNames() {
        // Returns a new array on each call, so callers cannot change the merged list through it.
        return processNames.toArray(new Name[0]);
    }

    @Override
    public Name[] getProcessNames(Namespace namespace) {
        // Looks up the list merge built for that namespace; when there is none, the result is an
        // empty array.
        return Optional.ofNullable(namespace)
                .map(processesByNamespace::get)
                .orElse(new ArrayList<>())
                .toArray(new Name[0]);
    }

    @Override
    public Namespace[] getNamespaces() {
        return processesByNamespace.keySet().toArray(new Namespace[0]);
    }

    @Override
    public IProcess createProcess(Name processName) {
        // The first entry in the HashMap's iteration order whose list matches wins. Returns null
        // when no recorded factory lists the name.
        Iterator<Map.Entry<IProcessFactory, List<Name>>> iterator = processesByFactory.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<IProcessFactory, List<Name>> next = iterator.next();
            if (isProcessPresent(next.getValue(), processName)) {
                return next.getKey().createProcess(processName);
            }
        }
        return null;
    }

    /**
     * 判断流程是否存在
     */
    private boolean isProcessPresent(List<Name> nsList, Name processName) {
        // With namespace locating on, Name.equals decides. Otherwise only simple names are
        // compared, using StringUtils.stringEquals with its flag set.
        if (locateProcessWithNamespace()) {
            return nsList.contains(processName);
        } else {
            return nsList.stream().anyMatch(o -> StringUtils
                    .stringEquals(o.getSimpleName(), processName.getSimpleName(), true));
        }
    }

    @Override
    public boolean reloadProcess(Namespace namespace) {
        // Per-namespace reload is not passed on to the merged factories and always reports false.
        return false;
    }

    @Override
    public boolean reloadAll() {
        Iterator<IProcessFactory> iterator = processesByFactory.keySet().iterator();
        while (iterator.hasNext()) {
            // Stops at the first factory that reports failure; later factories are not reloaded,
            // and the result is false.
            if (!iterator.next().reloadAll()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<Name> findName(String simpleName, boolean firstOnly) {
        // Searches only the accepted names, in merge order. With firstOnly set, the loop stops
        // after the first match, so the list has at most one element.
        List<Name> result = new ArrayList<>();
        for (Name name : processNames) {
            if (!StringUtils.stringEquals(name.getSimpleName(), simpleName, true)) {
                continue;
            }
            result.add(name);
            if (firstOnly) {
                break;
            }
        }
        return result;
    }

    @Override
    public List<IProcess> findDeprecateProcesses(Name processName) {
        // Results from all recorded factories are concatenated without removing duplicates; null
        // or empty lists are skipped.
        List<IProcess> result = new ArrayList<>();
        Set<IProcessFactory> factories = processesByFactory.keySet();
        for (IProcessFactory factory : factories) {
            List<IProcess> list = factory.findDeprecateProcesses(processName);
            if (CollUtil.isNotEmpty(list)) {
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public List<Name> findDeprecateName(String simpleName, boolean firstOnly) {
        List<Name> result = new ArrayList<>();
        Set<IProcessFactory> factories = processesByFactory.keySet();
        for (IProcessFactory factory : factories) {
            List<Name> list = factory.findDeprecateName(simpleName, firstOnly);
            if (CollUtil.isNotEmpty(list)) {
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public Namespace[] getNamespaces(Namespace parentNs) {
        List<Namespace> result = new ArrayList<>();
        Set<IProcessFactory> factories = processesByFactory.keySet();
        for (IProcessFactory factory : factories) {
            Namespace[] nss = factory.getNamespaces(parentNs);
            if (nss != null) {
                // Arrays from different factories are appended as returned, so one namespace can
                // appear more than once.
                CollUtil.addAll(result, nss);
            }
        }
        return result.toArray(new Namespace[0]);
    }

    @Override
    public double getVersion(Name processName) {
        // The interface default is evaluated on every call, because orElse receives it as an
        // argument even when a factory is found.
        return Optional.ofNullable(findFactoryForProcess(processName))
                .map(o -> o.getVersion(processName))
                .orElse(IProcessFactory.super.getVersion(processName));
    }

    @Override
    public double getCompatibleVersion(Name processName) {
        return Optional.ofNullable(findFactoryForProcess(processName))
                .map(o -> o.getCompatibleVersion(processName))
                .orElse(IProcessFactory.super.getCompatibleVersion(processName));
    }

    private IProcessFactory findFactoryForProcess(Name processName) {
        // Uses the same first-match rule as createProcess, over the same map.
        return processesByFactory.entrySet().stream()
                .filter(o -> isProcessPresent(o.getValue(), processName))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    @Override
    public Map<Class, DataBindingLocalization> getDataBindings() {
        return this.dataBindings;
    }

    @Override
    public boolean verifyProcess(Name processName) {
        Iterator<Map.Entry<IProcessFactory, List<Name>>> iterator = processesByFactory.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<IProcessFactory, List<Name>> next = iterator.next();
            if (isProcessPresent(next.getValue(), processName)) {
                return next.getKey().verifyProcess(processName);
            }
        }
        // Reached only when no recorded factory lists the name.
        return false;
    }

}
