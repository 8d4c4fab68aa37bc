/*
 * Builds the process catalogue for one ProcessRegistry by scanning its classes for
 * ProcessDef-annotated methods at construction. Each method becomes a Name in its NamespaceDef
 * namespace or in the registry's default namespace. Per name, the highest version is the current
 * process and every other candidate goes into a deprecated list sorted by version, highest first.
 * Lookups, version queries and createProcess read processMethods, findDeprecateProcesses reads
 * deprecatedMethods, and namespace listings read processNamesByNamespace; the maps are only filled
 * during construction.
 */
package com.torrerio.sps.impl.annotated;

import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.NamespaceImpl;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotatedStaticMethodProcessFactory implements IProcessFactory {

    private static final Logger logger = LoggerFactory.getLogger(AnnotatedStaticMethodProcessFactory.class);

    private final ProcessRegistry registry;
    /**
     * Registry-defined namespaces start with empty lists so they are listed even when they hold no
     * processes.
     */
    private final Map<Namespace, List<Name>> processNamesByNamespace = new HashMap<>();
    private final Map<Name, Method> processMethods = new HashMap<>();
    /**
     * Per name: methods marked deprecated, superseded by a higher version, or tied with one
     * registered earlier.
     */
    private final Map<Name, List<Method>> deprecatedMethods = new HashMap<>();
    private final String factoryName;
    private String title;
    private final String description;
    private Namespace defaultNamespace;
    private final String resourceBundleName;


    public AnnotatedStaticMethodProcessFactory(ProcessRegistry registry) {
        this.registry = registry;
        this.factoryName = registry.getName();
        this.resourceBundleName = registry.getResourceBundleName();
        // Title and description are resource bundle lookups keyed by the registry's values.
        this.title = Properties.getString(resourceBundleName, registry.getTitle());
        this.description = Properties.getString(resourceBundleName, registry.getDescription());

        initialize();
    }

    private void initialize() {
        Namespace[] namespaces = registry.defineNamespaces();

        for (Namespace namespace : namespaces) {
            processNamesByNamespace.put(namespace, new ArrayList<>());
        }

        Class[] classes = registry.getClasses();

        Arrays.stream(classes).forEach(this::scanClass);
    }

    /**
     * Sorting matters because getDeclaredMethods returns methods in no particular order, and a tie
     * on version is decided by which method registers first.
     */
    private void scanClass(Class c) {
        if (c == null) {
            return;
        }

        // 对方法排序，优先加载名称小的方法。
        Arrays.stream(c.getDeclaredMethods())
                .sorted((m1, m2) -> StrUtil.compareIgnoreCase(m1.getName(), m2.getName(), true))
                .forEach(this::registerMethod);

        // 对废弃的方法列表按版本从大到小排序
        for (List<Method> deprecatedList : deprecatedMethods.values()) {
            // Re-sorts every deprecated list after each class, including lists from earlier
            // classes; for example versions 1.0, 2.0, 1.5 become 2.0, 1.5, 1.0.
            deprecatedList.sort(((method1, method2) -> {
                return Double.compare(method2.getAnnotation(ProcessDef.class).version(), method1.getAnnotation(ProcessDef.class).version());
            }));
        }
    }

    private void registerMethod(Method m) {
        if (m == null) {
            return;
        }

        Namespace namespace = resolveNamespace(m);
        ProcessDef def = m.getAnnotation(ProcessDef.class);

        // Methods without ProcessDef are skipped, so other methods in a scanned class are ignored.
        if (def == null) {
            return;
        }

        String caption = Properties.getString(resourceBundleName, def.caption());
        String desc = Properties.getString(resourceBundleName, def.description());

        Name name = new NameImpl(namespace, def.name(), caption, desc);

        // Either the annotation flag or Java's @Deprecated sends the method straight to the
        // deprecated list without competing for the current slot.
        if (def.isDeprecated() || m.getAnnotation(Deprecated.class) != null) {
            registerDeprecated(m, name);
        } else {
            registerProcess(m, name);
        }
    }

    private void registerProcess(Method m, Name name) {
        // Example: with 1.0 registered and 2.0 arriving, compare gives -1, so 2.0 becomes current
        // and 1.0 is deprecated; with 2.0 registered and 1.0 arriving it gives 1 and the newcomer
        // is deprecated.
        if (processMethods.containsKey(name)) {
            double maxVersion = processMethods.get(name).getAnnotation(ProcessDef.class).version();
            int result = Double.compare(maxVersion, m.getAnnotation(ProcessDef.class).version());
            if (result == 0) {
                // 同版本的，先注册的优先，当前的deprecated
                registerDeprecated(m, name);
            } else if (result == 1) {
                // 已注册的版本更大，则当前的deprecated
                registerDeprecated(m, name);
            } else if (result == -1) {
                // 当前的版本更大，则m替换原有的，原有的变deprecated
                Method old = processMethods.get(name);
                processMethods.put(name, m);
                registerDeprecated(old, name);
            }
            // Logged in every branch, including when the new method replaced the old one.
            logger.info("The process is registered as deprecated process because {}.{} already exists. Please mark it as deprecated.", factoryName, name.toString());
            return;
        }
        processMethods.put(name, m);
        // Only a first registration adds the name to its namespace list; a replacement keeps the
        // existing entry.
        processNamesByNamespace.computeIfAbsent(name.getNamespace(), k -> new ArrayList<>()).add(name);
    }

    private void registerDeprecated(Method m, Name name) {
        // Registration order until scanClass re-sorts the list.
        deprecatedMethods.computeIfAbsent(name, list -> new ArrayList<Method>()).add(m);
    }

    /**
     * A NamespaceDef yields a new NamespaceImpl per method with localized title and description;
     * whether such methods share a list in processNamesByNamespace depends on how Namespace
     * compares as a map key.
     */
    private Namespace resolveNamespace(Method method) {
        Namespace namespace;
        NamespaceDef namespaceDef = method.getAnnotation(NamespaceDef.class);
        if (namespaceDef != null) {
            namespace = new NamespaceImpl(namespaceDef.namespace());
            namespace.setTitle(Properties.getString(resourceBundleName, namespaceDef.title()));
            namespace.setDescription(Properties.getString(resourceBundleName, namespaceDef.description()));
        } else {
            namespace = getDefaultNamespace();
        }
        return namespace;
    }

    private Namespace getDefaultNamespace() {
        // Created lazily once and shared by every method without NamespaceDef, using the factory's
        // title and description as they are at that moment.
        if (defaultNamespace == null) {
            defaultNamespace = new NamespaceImpl(registry.getDefaultNamespace());
            defaultNamespace.setTitle(title);
            defaultNamespace.setDescription(description);
        }
        return defaultNamespace;
    }

    @Override
    public String getFactoryName() {
        return factoryName;
    }

    @Override
    public String getTitle() {
        // Falls back to the factory name when the title is null or empty.
        return StringUtils.isNullOrEmpty(title) ? getFactoryName() : title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getFactoryDescription() {
        return description;
    }

    @Override
    public Name[] getProcessNames() {
        return processMethods.keySet().toArray(new Name[0]);
    }

    @Override
    public Name[] getProcessNames(Namespace namespace) {
        // A null or unknown namespace gives an empty array.
        return Optional.ofNullable(namespace).map(processNamesByNamespace::get).orElse(new ArrayList<>()).toArray(new Name[0]);
    }

    @Override
    public Namespace[] getNamespaces() {
        return processNamesByNamespace.keySet().toArray(new Namespace[0]);
    }

    @Override
    public Namespace[] getNamespaces(Namespace parentNamespace) {
        // A null parent yields an empty array; otherwise every known namespace for which
        // parentNamespace.isParentOf returns true.
        return Optional.ofNullable(parentNamespace)
                .map(p -> processNamesByNamespace.keySet())
                .map(Collection::stream)
                .orElseGet(Collections.<Namespace>emptyList()::stream)
                .filter(n -> parentNamespace.isParentOf(n))
                .toArray(Namespace[]::new);
    }

    @Override
    public double getVersion(Name name) {
        // 0.0 when name is null or no current process matches.
        return Optional.ofNullable(name).map(this::findMethod).map(method -> method.getAnnotation(ProcessDef.class).version()).orElse(0.0);
    }

    @Override
    public double getCompatibleVersion(Name name) {
        return Optional.ofNullable(name).map(this::findMethod).map(method -> method.getAnnotation(ProcessDef.class).compatibleVersion()).orElse(0.0);
    }

    /**
     * Matches on the simple name only, ignoring the namespace; if several entries match, the
     * HashMap's iteration order decides which is returned, and null means no match.
     */
    private Method findMethod(Name name) {
        return processMethods.entrySet().stream().filter(e ->
                StringUtils.stringEquals(e.getKey().getSimpleName(), name.getSimpleName(), true)
        ).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @Override
    public IProcess createProcess(Name name) {
        Method method = findMethod(name);
        if (method != null) {
            // The process carries the requested name, not the registered key.
            return new AnnotatedStaticMethodProcess(registry, method, name);
        }
        return null;
    }

    @Override
    public List<IProcess> findDeprecateProcesses(Name name) {
        List<IProcess> processes = new ArrayList<>();
        // A null name returns null, while an unknown name returns an empty list; lookup is by
        // exact key rather than findMethod's simple-name match, and the list keeps the
        // version-descending order.
        if (name == null) {
            return null;
        }

        Optional.ofNullable(deprecatedMethods.get(name)).ifPresent(l ->
                l.stream().map(m -> new AnnotatedStaticMethodProcess(registry, m, name, true)).forEach(processes::add)
        );

        return processes;
    }

    @Override
    public boolean reloadProcess(Namespace namespace) {
        // Returns false without rescanning; registration happens only in the constructor.
        return false;
    }

    @Override
    public boolean reloadAll() {
        return false;
    }

    /**
     * Searches current processes only; deprecated ones are found through findDeprecateName.
     */
    @Override
    public List<Name> findName(String name, boolean firstOnly) {
        // firstOnly参数未使用
        return processMethods.keySet().stream().filter(processName -> StringUtils.stringEquals(processName.getSimpleName(), name, true)).collect(Collectors.toList());
    }

    @Override
    public List<Name> findDeprecateName(String name, boolean firstOnly) {
        return deprecatedMethods.keySet().stream().filter(processName -> StringUtils.stringEquals(processName.getSimpleName(), name, true)).collect(Collectors.toList());
    }

    /**
     * Verification and licensing are decided by the registry.
     */
    @Override
    public boolean verifyProcess(Name name) {
        return registry.verifyProcess(name);
    }

    @Override
    public String getProcessLicense(Name name) {
        return registry.getProcessLicense(name);
    }
}
