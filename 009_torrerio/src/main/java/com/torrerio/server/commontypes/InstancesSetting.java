/*
 * Holds a set of service configurations (interface, component and provider settings plus the
 * instance names derived from them) and builds narrowed, split, merged and compared versions of
 * it. Every derived setting goes through from and init. That pass walks the components and keeps
 * the enabled interfaces, or all of them, for each one. It rewrites component copies to match,
 * expands the providers they use through their inner providers, and trims the interface and
 * provider collections to what is used. The sub-setting methods, split and merge feed copies of
 * the collections back into from, so results are built on fresh collection objects. diff compares
 * two settings group by group and fills an InstancesSettingDifference.
 */
package com.torrerio.server.commontypes;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.CollectionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 服务实例配置
 */
public class InstancesSetting implements Serializable, Cloneable {
    private static final long serialVersionUID = 1424335858451702726L;
    /**
     * Instance names, one per component and interface pair kept by init and sorted there; split
     * and diff work on these.
     */
    public InstanceNameCollection instanceNames = new InstanceNameCollection();
    public NamedCollection<InterfaceSetting> interfaceSettings = new NamedCollection<>();
    public NamedCollection<ComponentSetting> componentSettings = new NamedCollection<>();
    public NamedCollection<ProviderSetting> providerSettings = new NamedCollection<>();
    /**
     * Carried into derived settings as a clone by setSequence and clone, but left out of equals
     * and hashCode.
     */
    public Sequence sequence;


    /**
     * 获取部分配置，组件或者接口名可能会重复
     * 获取本配置指定服务配置的一部分，只保留相应运行时所需的，其中包括那些接口和组件
     *
     * @param providerName
     * @return 只包含相应的配置项。其中可能包含重复的组件或接口配置。
     */
    public InstancesSetting subSettingByProvider(String[] providerName) {
        // Keeps each component whose comma-separated providers list shares at least one name with
        // providerName; e.g. providers "p1,p2" with providerName [p2] is kept. Interfaces and
        // providers are copied whole here and then narrowed by from, which also drops kept
        // components that have no enabled interface.
        List<ComponentSetting> list = Lists.newLinkedList();
        for (ComponentSetting setting : componentSettings.toList()) {
            if (containsAny(split(setting.providers), providerName)) {
                list.add(setting);
            }
        }

        NamedCollection<InterfaceSetting> interfaces = new NamedCollection<InterfaceSetting>().set(interfaceSettings.toList());
        NamedCollection<ComponentSetting> components = new NamedCollection<ComponentSetting>().set(list);
        NamedCollection<ProviderSetting> providers = new NamedCollection<ProviderSetting>().set(providerSettings.toList());
        // The result gets a clone of this sequence; a null sequence leaves the result's sequence
        // null.
        return InstancesSetting.from(interfaces, components, providers).setSequence(sequence);
    }

    /**
     * @param instanceName
     * @return
     * @see #subSettingByInstanceNames(Iterable)
     */
    public InstancesSetting subSettingByInstanceNames(String[] instanceName) {
        // Delegates to the Iterable overload; a null array makes Arrays.asList throw
        // NullPointerException.
        return subSettingByInstanceNames(Arrays.asList(instanceName));
    }

    public InstancesSetting subSettingByInstanceNames(String first, String... other) {
        // With no extra names the first name is used alone; otherwise first is appended after the
        // others, and order does not matter because only the component part of each name is kept.
        return other.length == 0 ?
                subSettingByInstanceNames(new String[]{first}) :
                subSettingByInstanceNames(ArrayUtils.add(other, first));
    }

    private String getComponentNameFromInstanceName(String instanceName) {
        // Takes the text before the first '/', e.g. "comp/iface" gives "comp"; a name without '/'
        // makes substring(0, -1) throw StringIndexOutOfBoundsException.
        return instanceName.substring(0, instanceName.indexOf('/'));
    }

    private boolean containsAny(String[] larger, String[] smaller) {
        // Returns true at the first element of smaller found in larger; an empty smaller gives
        // false.
        for (String string : smaller) {
            if (ArrayUtils.contains(larger, string))
                return true;
        }
        return false;
    }

    /**
     * 指定接口，组件，服务配置集合,创建 Services 配置描述
     * 其中包含了所有配置了的接口。
     *
     * @param interfaceSettings
     * @param componentSettings
     * @param providerSettings
     */
    public static InstancesSetting from(NamedCollection<InterfaceSetting> interfaceSettings,
                                        NamedCollection<ComponentSetting> componentSettings,
                                        NamedCollection<ProviderSetting> providerSettings) {
        // Uses the enabled-only mode, so components whose interfaces are all disabled drop out.
        return new InstancesSetting().init(interfaceSettings, componentSettings, providerSettings, true);
    }

    /**
     * 指定接口，组件，服务配置集合,创建 Services 配置描述
     *
     * @param interfaceSettings
     * @param componentSettings
     * @param providerSettings
     * @param isOnlyReturnEnalbed 只包含启用接口
     *
     * @return isOnlyReturnEnalbed 为 false ，则包含配置未禁用的与+禁用的接口；isOnlyReturnEnalbed 为 true ，则只包含启用的接口
     */
    public static InstancesSetting from(NamedCollection<InterfaceSetting> interfaceSettings,
                                        NamedCollection<ComponentSetting> componentSettings,
                                        NamedCollection<ProviderSetting> providerSettings, boolean isOnlyReturnEnalbed) {
        // With isOnlyReturnEnalbed false, disabled interfaces are kept and still produce instance
        // names.
        return new InstancesSetting().init(interfaceSettings, componentSettings, providerSettings, isOnlyReturnEnalbed);
    }

    /**
     * init
     *
     * @param interfaceSettings
     * @param componentSettings
     * @param providerSettings
     * @param isOnlyReturnEnalbed
     * @return
     */
    public InstancesSetting init(NamedCollection<InterfaceSetting> interfaceSettings,
                                 NamedCollection<ComponentSetting> componentSettings,
                                 NamedCollection<ProviderSetting> providerSettings, boolean isOnlyReturnEnalbed) {
        // These sets collect what the kept components use; they decide below which interface and
        // provider settings survive.
        Set<String> enabledInterfaces = Sets.newHashSet();
        Set<String> usedProviders = Sets.newHashSet();
        Set<String> usedComponents = Sets.newHashSet();
        InstanceNameCollection instances = new InstanceNameCollection();
        List<ComponentSetting> list = Lists.newArrayListWithCapacity(componentSettings.size());
        for (ComponentSetting component : componentSettings.toList()) {
            // 启用的接口
            String[] enabledInterfaceNames = getEnabledInterfaceNames(component);
            // 所有接口
            String[] totalInterfaces = CollectionUtils.toArray(Sets.newHashSet(split(component.interfaceNames)));
            String[] interfacesToUseInComponent = isOnlyReturnEnalbed ? enabledInterfaceNames : totalInterfaces;
            // A component left with no interfaces is skipped entirely: it gets no instance names
            // and no copy, and its providers are not counted as used.
            if (ArrayUtils.isEmpty(interfacesToUseInComponent)) {
                continue;
            }
            for (String interfaceName : interfacesToUseInComponent) {
                instances.add(new InstanceName(component.name, interfaceName));
            }

            // Only the copy is rewritten, so the caller's component objects keep their interface
            // and disabled lists. Example: interfaceNames "a,b,c" with disabled "b" in
            // enabled-only mode gives a copy listing a and c, an empty disabled list, and two
            // instance names, (comp, a) and (comp, c).
            ComponentSetting componentSetting = component.copy();
            componentSetting.interfaceNames = BeanNameUtils.join(interfacesToUseInComponent);
            // 全部启用了，所以此时获取到的所有接口名中就不会包含任何非启用接口
            componentSetting.disabledInterfaceNames = StringUtils.EMPTY;
            list.add(componentSetting);

            usedComponents.add(component.name);
            CollectionUtils.addAll(enabledInterfaces, interfacesToUseInComponent);
            // The component's providers, plus everything reachable through their inner providers,
            // count as used.
            String[] innerProviders = expandByInnerProviders(providerSettings, split(component.providers));
            CollectionUtils.addAll(usedProviders, innerProviders);
        }


        this.componentSettings = new NamedCollection<ComponentSetting>().set(list);
        // Interface and provider settings are copied into new collections and narrowed with remain
        // to the names gathered above.
        this.interfaceSettings = new NamedCollection<InterfaceSetting>().set(interfaceSettings.toList()).remain(enabledInterfaces);
        this.providerSettings = new NamedCollection<ProviderSetting>().set(providerSettings.toList()).remain(usedProviders);
        this.instanceNames = instances;
        // Sorting fixes the order, which would otherwise follow hash-set iteration over each
        // component's interfaces.
        Collections.sort(this.instanceNames);

        // The summary lists each group sorted, one group per line ending in CRLF, and is what
        // toString returns.
        StringBuilder buf = new StringBuilder();
        append(buf, "instances", this.instanceNames.toStringArray());
        append(buf, "interfaces", this.interfaceSettings.names());
        append(buf, "components", this.componentSettings.names());
        append(buf, "providers", this.providerSettings.names());
        summaryString = buf.toString();
        return this;
    }

    private InstancesSetting append(StringBuilder buf, String name, String[] array) {
        // Writes one line, such as "interfaces:", followed by the joined and sorted names.
        buf.append(name).append(':').append(BeanNameUtils.join(sort(array))).append("\r").append("\n");
        return this;
    }

    private String[] sort(String[] array) {
        // Null or empty arrays are returned as they are; otherwise a sorted copy is returned and
        // the input array is not reordered.
        if (ArrayUtils.isEmpty(array)) {
            return array;
        }
        String[] array2 = ArrayUtils.clone(array);
        Arrays.sort(array2);
        return array2;
    }

    /**
     * 服务注册只需要注册当前用到的服务，这些服务可能还需要其他的服务一起来配合实现
     *
     * @param providerSettings
     * @param providerNames
     * @return 如果服务名字未定义，这些服务不会再展开其内部服务
     */
    private static String[] expandByInnerProviders(NamedCollection<ProviderSetting> providerSettings, String[] providerNames) {
        final String dummy = "";
        Set<String> providers = Sets.newHashSet(Arrays.asList(providerNames));
        Set<String> done = Sets.newHashSet();
        Set<String> todo = Sets.newHashSet(providerNames);
        while (!todo.isEmpty()) {
            String one = Iterables.getFirst(todo, dummy);
            if (dummy.equals(one)) {
                continue;
            }
            todo.remove(one);
            if (done.contains(one))
                continue;
            done.add(one);

            ProviderSetting service = providerSettings.get(one);
            String[] innerProviders = service == null ? null : service.innerProviders;
            if (!ArrayUtils.isEmpty(innerProviders)) {
                List<String> innerProviderList = Arrays.asList(innerProviders);
                providers.addAll(innerProviderList);
                todo.addAll(innerProviderList);
            }
        }
        return providers.toArray(new String[providers.size()]);
    }

    private static String[] getEnabledInterfaceNames(ComponentSetting component) {
        return getEnabledInterfaceNames(component.interfaceNames, component.disabledInterfaceNames);
    }

    private static String[] getEnabledInterfaceNames(String interfaceNames, String disabledInterfaceNames) {
        // Set difference of the two comma lists, e.g. "a,b,a" minus "b" gives [a]; duplicates
        // collapse and the order is that of the hash set.
        Set<String> set = Sets.newHashSet(split(interfaceNames));
        Set<String> disabled = Sets.newHashSet(split(disabledInterfaceNames));
        set.removeAll(disabled);
        return CollectionUtils.toArray(set);
    }

    public static String[] split(String str) {
        // Null or empty input gives an empty array; StringUtils.split drops empty tokens, so
        // "a,,b" gives [a, b], but it does not trim spaces.
        return StringUtils.isEmpty(str) ? ArrayUtils.EMPTY_STRING_ARRAY : StringUtils.split(str, ',');

    }

    /**
     * 按接口名字拆分为多个小的 InstancesSetting，多个的 InstancesSetting 可以分别存在于多个实例中，所有子实例集合并在不一定等于原始拆分的对象（子实例可能包含重复的配置项）；
     * 相同的接口不会被该函数拆分，同样，没有任何接口配置的组件也会被忽略（所属接口禁用）
     *
     * @return
     */
    public InstancesSetting[] split() {
        // Each pass picks any remaining instance name, takes the sub-setting of its component with
        // that component's instances, and removes all of those names, so the result holds one
        // setting per component. Example: c1/x, c1/y and c2/z give two settings, one with c1's two
        // instances and one with c2's.
        Set<String> names = Sets.newHashSet(instanceNames.toStringList());
        List<InstancesSetting> subs = Lists.newLinkedList();
        while (!names.isEmpty()) {
            String nextName = names.iterator().next();
            InstancesSetting sub = subSettingByInstanceNames(nextName);
            names.removeAll(sub.instanceNames.toStringList());
            subs.add(sub);
        }
        return subs.toArray(new InstancesSetting[subs.size()]);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the four collections and isRecycleWorkers; sequence and the summary string are
        // not compared, and hashCode uses the same fields.
        if (other == this)
            return true;
        if (!(other instanceof InstancesSetting)) {
            return false;
        }
        InstancesSetting aother = (InstancesSetting) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.instanceNames, aother.instanceNames);
        builder.append(this.componentSettings, aother.componentSettings);
        builder.append(this.interfaceSettings, aother.interfaceSettings);
        builder.append(this.providerSettings, aother.providerSettings);
        builder.append(this.isRecycleWorkers, aother.isRecycleWorkers);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder().append(this.instanceNames).append(this.componentSettings)
                .append(this.interfaceSettings).append(this.providerSettings)
                .append(this.isRecycleWorkers);
        return builder.toHashCode();
    }

    /**
     * Set only by init; it stays null for a setting that never went through init, and toString
     * then returns null.
     */
    private String summaryString;
    /**
     * Part of equals and hashCode but not set by init, so settings built by from, merge or the
     * sub-setting methods start with false; clone carries it over.
     */
    public boolean isRecycleWorkers;

    @Override
    public String toString() {
        return summaryString;
    }

    @Override
    public InstancesSetting clone() {
        InstancesSetting clone;
        try {
            // super.clone copies every field; the collections are rebuilt below so later changes
            // to the clone's collections do not reach this setting.
            clone = (InstancesSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        clone.componentSettings = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
        clone.interfaceSettings = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
        clone.providerSettings = new NamedCollection<ProviderSetting>().set(this.providerSettings.toList());
        clone.instanceNames = this.instanceNames.clone();
        if (sequence != null)
            clone.sequence = sequence.clone();
        return clone;
    }

    public InstancesSettingDifference diff(InstancesSetting from) {
        InstancesSettingDifference diff = new InstancesSettingDifference();
        // Equal settings return early with same set to true and every name list left empty.
        if (equals(from)) {
            return diff.same(true);
        } else {
            diff.same(false);
        }

        // 计算关键配置项是否改变
        calculateUpdated(diff, from);
        // 计算新增的实例
        diff.addedInstanceNames = from.instanceNames.clone();
        // Added instances are those in from but not in this; removed ones are the reverse,
        // computed on the string forms.
        diff.addedInstanceNames.removeAll(this.instanceNames);
        // 计算移除的实例
        diff.removedInstanceNames = ArrayUtils.removeElements(this.instanceNames.toStringArray(),
                from.instanceNames.toStringArray());

        {// 接口
            NamedCollectionDifference interfaceSettingDiff = this.interfaceSettings.diff(from.interfaceSettings);
            diff.removedInterfaceNames = interfaceSettingDiff.removed.names();
            diff.updatedInterfaceNames = interfaceSettingDiff.updated.names();
        }
        Set<String> updatedProviderNameSet;
        {// 服务
            NamedCollectionDifference providerDiff = this.providerSettings.diff(from.providerSettings);
            diff.removedProviderNames = providerDiff.removed.names();
            diff.updatedProviderNames = providerDiff.updated.names();
            updatedProviderNameSet = Sets.newHashSet(diff.updatedProviderNames);
        }
        {// 组件
            NamedCollectionDifference componentDiff = this.componentSettings.diff(from.componentSettings);
            diff.removedComponentNames = componentDiff.removed.names();
            diff.addedComponentNames = componentDiff.added.names();
            Set<String> updatedComponentNameSet = Sets.newHashSet(componentDiff.updated.names());
            // 查找修改了服务的服务产生的影响，包含相关联的服务
            Set<String> finalUpdatedComponentNameSet = updatedComponentNameSet;
            // The predicate always returns false, so find walks every component of from and
            // returns the default. The walk only adds components that use a provider listed as
            // updated. finalUpdatedComponentNameSet is the same set object as
            // updatedComponentNameSet, so those additions reach the result.
            Iterables.find(from.componentSettings.toList(), new Predicate<ComponentSetting>() {

                @Override
                public boolean apply(ComponentSetting input) {
                    String[] providerNames = BeanNameUtils.split(input.providers);
                    if (ArrayUtils.isNotEmpty(providerNames)) {
                        if (org.apache.commons.collections4.CollectionUtils.containsAny(Arrays.asList(providerNames), updatedProviderNameSet)) {
                            finalUpdatedComponentNameSet.add(input.name);
                        }
                    }
                    return false;
                }
            }, new ComponentSetting());

            diff.updatedComponentNames = updatedComponentNameSet.toArray(new String[updatedComponentNameSet.size()]);
        }
        return diff;
    }

    private void calculateUpdated(InstancesSettingDifference diff, InstancesSetting from) {
        // Only instance names present in both settings are checked; the intersection becomes a
        // mutable list so checked names can be removed in groups.
        List<String> intersection = Lists.newLinkedList(ClassUtils.transformToCollection(org.apache.commons.collections4.CollectionUtils.intersection(from.instanceNames.toStringList(), this.instanceNames.toStringList()), String.class));
        List<String> updated = Lists.newArrayListWithExpectedSize(intersection.size());

        while (!intersection.isEmpty()) {
            // Takes the sub-setting of the first unchecked name's component from this setting,
            // builds the matching sub-setting from from with the same instance names, and marks
            // the group updated when the two differ. Removing the group's names keeps each
            // component from being compared twice.
            InstancesSetting one = subByInstanceName(intersection.get(0));
            intersection.removeAll(one.instanceNames.toStringList());

            InstancesSetting sub = from.subSettingByInstanceNames(one.instanceNames.toStringArray());
            if (!one.equals(sub)) {
                updated.addAll(one.instanceNames.toStringList());
                // Names of this group that exist only in this setting are removed again, so only
                // shared names are reported; e.g. for group c1/x, c1/y where from lacks c1/y, only
                // c1/x is reported.
                updated.removeAll(Lists.newLinkedList(ClassUtils.transformToCollection(org.apache.commons.collections4.CollectionUtils.subtract(this.instanceNames.toStringList(), from.instanceNames.toStringList()), String.class)));
            }
        }
        diff.updatedInstanceNames = updated.toArray(new String[updated.size()]);
    }

    private InstancesSetting subByInstanceName(String instanceName) {
        return subSettingByInstanceNames(new String[]{instanceName});
    }


    /**
     * 获取部分配置
     *
     * @param instanceNames
     * @return
     */
    public InstancesSetting subSettingByInstanceNames(Iterable<String> instanceNames) {
        // Only the component part of each name is used, so asking for one instance of a component
        // keeps all of that component's enabled interfaces; duplicate names are harmless.
        List<String> componentNames = Lists.newLinkedList();
        for (String instanceName : instanceNames) {
            String componentName = getComponentNameFromInstanceName(instanceName);
            componentNames.add(componentName);
        }

        NamedCollection<InterfaceSetting> interfaces = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
        NamedCollection<ComponentSetting> components = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
        // remain narrows the copy to the listed component names; interfaces and providers are
        // narrowed afterwards by from.
        components.remain(componentNames);
        NamedCollection<ProviderSetting> providers = new NamedCollection<ProviderSetting>().set(this.providerSettings.toList());
        return from(interfaces, components, providers).setSequence(this.sequence);
    }

    public InstancesSetting setSequence(Sequence instancesSettingSequence) {
        // A null argument leaves the current sequence unchanged; otherwise a clone is stored so
        // the caller's object is not shared.
        if (instancesSettingSequence != null) {
            this.sequence = instancesSettingSequence.clone();
        }
        return this;
    }


    /**
     * 通过内部接口、组件、服务配置重构INstancesSetting，
     * 更新实例配置
     */
    public void refresh() {
        // Rebuilds instanceNames, the trimmed collections and the summary from the current
        // collections in enabled-only mode; without this, direct edits to the collections are not
        // reflected in instanceNames or toString.
        init(this.interfaceSettings, this.componentSettings, this.providerSettings, true);
    }

    /**
     * 合并配置
     *
     * @param other
     * @return
     */
    public InstancesSetting merge(InstancesSetting other) {
        // This setting's entries go in first and other's are added with addAllQuietly; the result
        // comes from from, so it has no sequence and isRecycleWorkers is false.
        NamedCollection<InterfaceSetting> interfaces = new NamedCollection<InterfaceSetting>().set(this.interfaceSettings.toList());
        interfaces.addAllQuietly(other.interfaceSettings);
        NamedCollection<ComponentSetting> components = new NamedCollection<ComponentSetting>().set(this.componentSettings.toList());
        components.addAllQuietly(other.componentSettings);
        NamedCollection<ProviderSetting> providers = new NamedCollection<ProviderSetting>().set(this.providerSettings.toList());
        providers.addAllQuietly(other.providerSettings);
        return InstancesSetting.from(interfaces, components, providers);
    }
}
