/*
 * Static helpers the server implementation uses around provider and component settings. A setting
 * is deep-copied by copying it and then its config through a chain of three strategies.
 * Placeholder properties in a config are filled by running each ReplaceableSetting of its class
 * against a global property map. License checks decide whether a component type may be used. The
 * other helpers parse "component/interface" instance names and edit comma-separated name lists;
 * the class keeps no state beyond constants and has only a private constructor.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.Component;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTransformUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;

/**
 * 存放server impl中使用的工具方法。
 */
public class ServerImplTool {

    protected static final String PROPERTY_NAME_OUTPUT_SITE = "outputSite";
    /**
     * Default for outputSite when the global map lacks it; ReplaceableSetting resolves only
     * {contextPath}, while {ip} and {port} stay as written.
     */
    protected static final String DEFAULT_OUTPUT_SITE = "http://{ip}:{port}/{contextPath}/output/";

    /**
     * 名称列表的分隔符
     */
    public static final char SEPARATOR_CHAR = ',';

    private ServerImplTool() {
    }

    /**
     * 对ProviderSetting对象进行深copy，其中的config也会被深度复制。
     */
    public static ProviderSetting deepCopyProviderSetting(final ProviderSetting settingToCopy) {
        // The config reference taken over from copy() is replaced with the one built by
        // deepCopyConfig.
        ProviderSetting setting = settingToCopy.copy();
        setting.config = deepCopyConfig(setting.config);
        return setting;
    }

    /**
     * 对 {@link ComponentSetting}进行深copy，其中的config也会被深度复制。
     */
    public static ComponentSetting deepCopyComponentSetting(final ComponentSetting settingToCopy) {
        ComponentSetting setting = settingToCopy.copy();
        setting.config = deepCopyConfig(setting.config);
        return setting;
    }

    /**
     * 连续尝试三种深度复制方法来进行config对象的深度复制。
     */
    private static Object deepCopyConfig(final Object o) {
        // A null config stays null in the copy.
        if (o == null) {
            return null;
        }
        Class cls = o.getClass();

        /**
         * 方法 1: 找一个参数类型和自己一致的构造函数。
         */
        try {
            // getConstructor finds only a public constructor taking exactly the config's own class
            // and throws when there is none, so the catch, not the null check, moves on to the
            // next strategy.
            Constructor constructor = cls.getConstructor(o.getClass());
            if (constructor != null) {
                return constructor.newInstance(o);
            }
        } catch (Exception e) {
            //do nothing
        }

        /**
         * 方法 2: 一些config定义了clone方法
         */
        try {
            // getMethod finds only a public no-argument clone, so a class that does not declare
            // one falls through; exceptions thrown by the constructor or clone are swallowed the
            // same way.
            Method method = cls.getMethod("clone");
            if (method != null) {
                return method.invoke(o);
            }
        } catch (Exception e) {
            //do nothing
        }

        /**
         * 方法3： 使用 xmlTransformUtils 转化为Node，再从Node转化出一个新的config对象.
         */
        Class clz = o.getClass();
        // Last resort: the config is written to an XML node under the name "config" and read back
        // as a new instance of the same class.
        return XMLTransformUtils.fromNode(
                XMLTransformUtils.toNode(o, new String[]{"config"}, new Class[]{clz}),
                new String[]{"config"},
                new Class[]{clz}
        );
    }

    /**
     * 对在配置默认值中注明全局属性的字段，进行替换。
     */
    public static void setReplaceableFieldWithGlobalProperty(final ProviderSetting setting, final Map<String, String> globalProperties) {
        // The default is written into the caller's map, so the caller sees it afterwards; a
        // read-only map throws UnsupportedOperationException, which is ignored and leaves
        // outputSite without that default.
        try {
            if (!globalProperties.containsKey(PROPERTY_NAME_OUTPUT_SITE)) {
                globalProperties.put(PROPERTY_NAME_OUTPUT_SITE, DEFAULT_OUTPUT_SITE);
            }
        } catch (UnsupportedOperationException e) {
            //更新globalProperties失败
        }
        setReplaceableFields(setting.config, globalProperties);
    }

    /**
     * 对在配置默认值中注明全局属性的字段，进行替换。
     */
    public static void setReplaceableFieldWithGlobalProperty(final ComponentSetting setting, final Map<String, String> globalProperties) {
        // Same steps as the ProviderSetting overload.
        try {
            if (!globalProperties.containsKey(PROPERTY_NAME_OUTPUT_SITE)) {
                globalProperties.put(PROPERTY_NAME_OUTPUT_SITE, DEFAULT_OUTPUT_SITE);
            }
        } catch (UnsupportedOperationException e) {
            //更新globalProperties失败
        }
        setReplaceableFields(setting.config, globalProperties);
    }

    /**
     * 判断组件在当前许可下是否可用。
     * 1.  express版本下，全部可用。
     * 2.  地图、数据、地址匹配、几何组件：非独立扩展模块启动模式下可用。
     * 3.  三维：具有基础三维或三维许可时可用。
     * 4.  交通网络分析、视频、知识图谱：企业版、高级版、标准版、16核版具有对应模块许可时可用。
     * 5.  空间分析：上述版本具有空间分析许可，或基础版具有基础空间分析许可时可用。
     * 6.  其他组件可用。
     *
     * @param setting ComponentSetting
     * @return 返回是否可用。
     */
    public static boolean isComponentLegal(ComponentSetting setting) {
        boolean flag = true;
        //express版本下，全部可用
        if (ServerLicenseChecker.isExpress()) {
            return flag;
        }

        // Type names are compared case-insensitively against fully qualified class names.
        if ("com.torrerio.services.components.impl.MapImpl".equalsIgnoreCase(setting.type) || "com.torrerio.services.components.impl.DataImpl".equalsIgnoreCase(setting.type) || "com.torrerio.services.components.impl.AddressMatchImpl".equalsIgnoreCase(setting.type) || "com.torrerio.services.components.impl.GeometryComponentImpl".equalsIgnoreCase(setting.type)) {
            if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
                return false;
            } else {
                return true;
            }
        } else if ("com.torrerio.services.components.impl.RealspaceImpl".equalsIgnoreCase(setting.type)) {
            // Either of the two licenses is enough.
            if (LicenseChecker.isAllowed(LicenseType.SPACE_BASIC) || LicenseChecker.isAllowed(LicenseType.SPACE)) {
                return true;
            } else {
                return false;
            }
        } else if ("com.torrerio.services.components.impl.TransportationAnalystImpl".equalsIgnoreCase(setting.type)) {
            // The network, spatial, video and knowledge graph checks pass the same four edition
            // licenses; only the module license given with them differs.
            List<LicenseType> licenses = new ArrayList<>();
            licenses.add(LicenseType.ENTERPRISE);
            licenses.add(LicenseType.PROFESSIONAL);
            licenses.add(LicenseType.STANDARD);
            licenses.add(LicenseType.ULTRA_16CORES);
            if (LicenseChecker.isAllowed(licenses, LicenseType.NETWORK)) {
                return true;
            } else {
                return false;
            }
        } else if ("com.torrerio.services.components.impl.SpatialAnalystImpl".equalsIgnoreCase(setting.type)) {
            List<LicenseType> licenses = new ArrayList<>();
            licenses.add(LicenseType.ENTERPRISE);
            licenses.add(LicenseType.PROFESSIONAL);
            licenses.add(LicenseType.STANDARD);
            licenses.add(LicenseType.ULTRA_16CORES);
            if (LicenseChecker.isAllowed(licenses, LicenseType.SPATIAL)) {
                return true;
            } else {
                //判断有无基础版能力
                List<LicenseType> basicLicenses = new ArrayList<>();
                basicLicenses.add(LicenseType.BASIC);
                if (LicenseChecker.isAllowed(basicLicenses, LicenseType.BASIC_SPATIAL_ANALYSIS)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if ("com.torrerio.services.components.impl.VideoHLSComponentImpl".equalsIgnoreCase(setting.type)) {
            List<LicenseType> licenses = new ArrayList<>();
            licenses.add(LicenseType.ENTERPRISE);
            licenses.add(LicenseType.PROFESSIONAL);
            licenses.add(LicenseType.STANDARD);
            licenses.add(LicenseType.ULTRA_16CORES);
            if (LicenseChecker.isAllowed(licenses, LicenseType.VIDEO_SERVICE)) {
                return true;
            } else {
                return false;
            }
        } else if ("com.torrerio.services.components.impl.KnowledgeGraphImpl".equalsIgnoreCase(setting.type)) {
            List<LicenseType> licenses = new ArrayList<>();
            licenses.add(LicenseType.ENTERPRISE);
            licenses.add(LicenseType.PROFESSIONAL);
            licenses.add(LicenseType.STANDARD);
            licenses.add(LicenseType.ULTRA_16CORES);
            if (LicenseChecker.isAllowed(licenses, LicenseType.KNOWLEDGE_SERVICE)) {
                return true;
            } else {
                return false;
            }
        }
        // Reached for any other type, including a null one, so unlisted components are allowed.
        return flag;
    }

    /**
     * 用全局属性设置config中可替换的属性。
     */
    private static void setReplaceableFields(Object config, Map<String, String> properties) {
        // A setting without a config is left as is.
        if (config == null) {
            return;
        }
        Class cls = config.getClass();
        // The replaceable settings come from a ConfigClass built from the config's runtime class
        // on each call.
        ConfigClass configClass = new ConfigClass(cls);

        for (ReplaceableSetting replaceableSetting : configClass.getReplaceableFields()) {
            // Each setting catches its own read and write errors, so one failing property does not
            // stop the rest.
            replaceableSetting.setValue(config, properties);
        }
    }

    /**
     * 获取component的类型名称
     */
    public static String getComponentType(Class<?> componentClz) {
        // The annotation's type is used only when non-empty; otherwise the simple class name, e.g.
        // "MapImpl".
        Component componentAnnotation = Tool.getAnnotation(componentClz, Component.class);
        return componentAnnotation != null && !StringUtils.isEmpty(componentAnnotation.type()) ? componentAnnotation
                .type() : componentClz.getSimpleName();
    }

    /**
     * 获取接口支持的协议。
     * 优先从类定义的注解中获取，如果没有，默认为简单类名称。
     */
    public static String[] getProtocolsFromInterfaceClass(Class<?> interfaceClass) {
        Protocol protocolAnnoatation = Tool.getAnnotation(interfaceClass, Protocol.class);
        List<String> protocols = new ArrayList<String>();

        String[] protocolNames;
        if (protocolAnnoatation != null) {
            protocolNames = protocolAnnoatation.names();
            if (protocolNames != null) {
                for (String name : protocolNames) {
                    // isNotEmpty accepts whitespace-only names, which trim turns into empty
                    // strings.
                    if (StringUtils.isNotEmpty(name)) {
                        protocols.add(name.trim());
                    }
                }
            }
        }

        // With no annotation or no usable names, the simple interface name becomes the only
        // protocol.
        if (protocols.size() == 0) {
            protocols.add(interfaceClass.getSimpleName());
        }

        return protocols.toArray(new String[protocols.size()]);
    }

    public static Set<String> getComponentNamesFromInstanceNames(Collection<String> instanceNames) {
        Set<String> componentNames = new HashSet<>();
        for (String instanceName : instanceNames) {
            // StringUtils.split drops empty tokens, so "comp//iface" still gives two parts, while
            // "a/b/c" gives three and is skipped; a null entry gives null and is skipped.
            String[] names = StringUtils.split(instanceName, '/');
            if (names != null && names.length == 2) {
                componentNames.add(names[0]);
            }
        }
        return componentNames;
    }

    /**
     * 接口名在逗号分隔的字符串中，替换去除。
     *
     * @param interfaceNames 逗号分隔格式字符串
     * @param servicesToRemove 要删除的接口集合
     * @return 删除后的字符串
     */
    public static String removeInterfaceNames(String interfaceNames, Collection<String> servicesToRemove) {
        //1. 分隔
        String[] interfaceNameArray = StringUtils.split(interfaceNames, SEPARATOR_CHAR);
        // split returns null for null input and an empty array for "" or only commas; both give
        // "".
        if (interfaceNameArray == null || interfaceNameArray.length == 0) {
            return "";
        }
        //2. 转化为list，删除
        List<String> interfaceNameList = new ArrayList<>(Arrays.asList(interfaceNameArray));
        // removeAll drops every occurrence of each name, and tokens are not trimmed, so matches
        // must be exact; e.g. "MapRest,WFS,WMS" minus {WFS} gives "MapRest,WMS", while " WFS"
        // would stay.
        interfaceNameList.removeAll(servicesToRemove);
        //3. 合并
        return StringUtils.join(interfaceNameList, SEPARATOR_CHAR);
    }

    public static Set<String> getComponentNamesFromInstanceNames(String[] instanceNames) {
        // Arrays.asList throws NullPointerException for a null array; the same holds for the other
        // array overloads.
        return getComponentNamesFromInstanceNames(Arrays.asList(instanceNames));
    }

    public static Set<String> getInterfaceNamesFromInstanceNames(String[] instanceNames) {
        Set<String> interfaceNames = new HashSet<>();
        for (String instanceName : instanceNames) {
            // Same parsing as getComponentNamesFromInstanceNames, keeping the second part.
            String[] names = StringUtils.split(instanceName, '/');
            if (names != null && names.length == 2) {
                interfaceNames.add(names[1]);
            }
        }
        return interfaceNames;
    }


    /**
     * 接口名 在逗号分隔的字符串中，替换去除。
     *
     * @param interfaceNames 逗号分隔格式字符串
     * @param servicesToRemove 要删除的接口数组
     * @return 删除后的字符串
     */
    public static String removeInterfaceNames(String interfaceNames, String[] servicesToRemove) {
        return removeInterfaceNames(interfaceNames, Arrays.asList(servicesToRemove));
    }


    /**
     * 将需要新增的接口名，合并添加到之前的接口名中。
     *
     * @param interfaceNames 逗号分隔格式字符串 .现有接口
     * @param servicesToAdd 要新增的接口集合
     * @return 合并后的字符串
     */
    public static String addInterfaceNames(String interfaceNames, Collection<String> servicesToAdd) {
        Set<String> serviceSet;
        String[] interfaceNameArray = StringUtils.split(interfaceNames, SEPARATOR_CHAR);
        if (interfaceNameArray == null || interfaceNameArray.length == 0) {
            // With no existing names the set starts empty.
            serviceSet = new HashSet<String>(servicesToAdd.size());
        } else {
            // The HashSet merges duplicates but keeps no order, so "b,a" plus {a,c} gives a, b and
            // c joined in hash order.
            serviceSet = new HashSet<>(Arrays.asList(interfaceNameArray));
        }
        serviceSet.addAll(servicesToAdd);
        return StringUtils.join(serviceSet, SEPARATOR_CHAR);
    }


    /**
     * 将需要新增的接口名，合并添加到之前的接口名中。
     *
     * @param interfaceNames 逗号分隔格式字符串 ,现有接口
     * @param serviceNameArray  要新增的接口集合
     * @return 合并后的字符串
     */
    public static String addInterfaceNames(String interfaceNames, String[] serviceNameArray) {
        return addInterfaceNames(interfaceNames, Arrays.asList(serviceNameArray));
    }


    /**
     * 根据「componentName/interfaceName」将接口名按组件名分组
     *
     * @param instanceNames 例：{"commoncomponent/MapRest", "commoncomponent/WFS"}
     * @return 例：{"commoncomponent": ["MapRest", "WFS"]}
     */
    public static Map<String, Collection<String>> groupInterfaceNameByComponentName(String[] instanceNames) {
        // Each component maps to a HashSet, so a repeated instance name adds its interface once;
        // entries without exactly two parts are ignored.
        Map<String, Collection<String>> result = new HashMap<>();
        for (String instanceName : instanceNames) {
            String[] names = StringUtils.split(instanceName, '/');
            if (names == null || names.length != 2) {
                continue;
            }
            Collection<String> interfaces = result.get(names[0]);
            if (interfaces == null) {
                interfaces = new HashSet<>();
                result.put(names[0], interfaces);
            }
            interfaces.add(names[1]);
        }
        return result;
    }


    /**
     * 对象是 HttpServlet 时，调用其 destroy()。
     */
    public static void destroyHttpServlet(Object component) {
        // Other objects are left untouched.
        if (component instanceof HttpServlet) {
            ((HttpServlet) component).destroy();
        }
    }

    /**
     * 根据逗号分隔的提供者名称，例如「name1,name2」，获取提供者配置项.
     *
     * @param providerNames 例如 "name1,name2"
     * @param serverConfig1 服务器config
     * @return 对应名称的提供者config的集合
     */
    public static List<ProviderSetting> getProviderSettings(final String providerNames, final Config serverConfig1) {
        // providerNames must not be null: split would return null and the loop would throw.
        String[] expects = StringUtils.split(providerNames, SEPARATOR_CHAR);
        List<ProviderSetting> providerSettings = new ArrayList<>();
        // First pass: settings found by single-name lookup, in the order of the names.
        for (String expect : expects) {
            ProviderSetting set = serverConfig1.getProviderSetting(expect);
            if (set != null) {
                providerSettings.add(set);
            }
        }
        // Second pass appends the list lookups after all single matches; nothing is de-duplicated,
        // so a setting returned by both lookups appears twice.
        for (String expect : expects) {
            List<ProviderSetting> set = serverConfig1.getProviderSettings(expect);
            if (set != null) {
                providerSettings.addAll(set);
            }
        }
        return providerSettings;
    }

}
