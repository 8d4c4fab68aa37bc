/*
 * Builds and holds the runtime state of a REST service: configuration, resource finders, encoders,
 * decoders, verifiers and a concurrent attribute map. Every constructor except the four-argument
 * one loads a Spring XML context from the classpath or a file and passes it to
 * initFromSpringContext. That method copies all beans, plus those of the core bean file, into an
 * "appBeanMap" attribute and parses restConfig. It then runs plugin loading, assembles the
 * resource finders for a ResourceManager, and loads encoders and decoders. Caller components must
 * be stored under "components" before that call, because it reads them back through get.
 */
package com.torrerio.services.rest;

import com.google.common.collect.Lists;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.DomainResourceFinder;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.ResourceFinder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.security.Verifier;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class RestContext {
    private static final com.torrerio.services.util.ResourceManager resourceMessages = new com.torrerio.services.util.ResourceManager("resource/rest");
    private static final LocLogger logger = LogUtil.getLocLogger(RestContext.class, resourceMessages);
    public static final String DEFAULT_CONTEXT_FILENAME = "applications/default/services/rest/AppContext.xml";
    public static final String DEFAULT_CONTEXT_JARPATH = "config/rest/AppContext.xml";
    public static final String CORE_BEAN_FILENAME = "config/rest/RestCoreBeans.xml";
    public static final String EXTENDS_RESOURCE_FILENAME = "applications/default/services/rest/Resources.xml";
    public static final String APPBEANMAP = "appBeanMap";
    public static final String ERROR = "ERROR";
    /**
     * Holds "components", APPBEANMAP and any caller keys. While this default ConcurrentHashMap is
     * in place, a null key or value passed to get or put throws NullPointerException.
     */
    private Map<Object, Object> attributes = new ConcurrentHashMap<>();
    /**
     * Built at the end of initFromSpringContext from the assembled finder list; stays null if that
     * method returns early.
     */
    private ResourceManager resourceManager;
    private RestConfig restConfig;
    private TempObjRepository tempObjRepository;
    private ResourceStatusManager resourceStatusManager;
    private List<Encoder> systemEncoders;
    private List<Decoder> systemDecoders;
    private InterfaceContext interfaceContext;
    private Verifier verifier;
    /**
     * Collects every verifier that loadExpandPlugin manages to instantiate. The verifier field
     * above keeps only the last one added.
     */
    private List<Verifier> verifiers = Lists.newArrayList();

    /**
     * Passes an empty list rather than null, so "components" is present and no component beans
     * from the XML are picked up.
     */
    public RestContext() {
        this(new ArrayList<>());
    }

    // 若需要加载配置文件中定义的组件，需传入 null，否则只加载接口框架传入的组件
    public RestContext(List<Object> interfaceComponents) {
        // Must be stored before initFromSpringContext runs, since that method reads "components"
        // back through get.
        if (interfaceComponents != null) {
            this.attributes.put("components", interfaceComponents);
        }
        ClassPathXmlApplicationContext appContext = null;
        try {
            // Loads the context from DEFAULT_CONTEXT_JARPATH on the classpath.
            appContext = new ClassPathXmlApplicationContext(DEFAULT_CONTEXT_JARPATH);
            this.initFromSpringContext(appContext);
        } catch (Exception e) {
            throw new IllegalStateException(resourceMessages.getMessage("RestContext.create.initSpringBean.failed"), e);
        } finally {
            // Runs whether or not initialisation succeeded; closeQuietly ignores a null context
            // when construction itself failed.
            IOUtils.closeQuietly(appContext);
        }
    }

    /**
     * Leaves "components" unset, so get("components") in initFromSpringContext falls back to a
     * bean of that name in appBeanMap, if one exists.
     */
    public RestContext(String appContextXmlName) {
        this.loadAppContextFile(appContextXmlName);
    }

    public RestContext(File appContextXmlFile, List<Object> interfaceComponents) {
        if (appContextXmlFile == null) {
            throw new IllegalArgumentException(resourceMessages.getMessage("argument.file.null"));
        }
        if (!appContextXmlFile.exists()) {
            throw new IllegalArgumentException(resourceMessages.getMessage("argument.file.notExist", appContextXmlFile.getName()));
        }
        if (interfaceComponents != null) {
            this.attributes.put("components", interfaceComponents);
        }
        FileSystemXmlApplicationContext fileAppContext = null;
        try {
            String filePath = appContextXmlFile.getAbsolutePath().replace("\\", "/");
            fileAppContext = new FileSystemXmlApplicationContext("file:///" + filePath);
            this.initFromSpringContext(fileAppContext);
        } catch (Exception e) {
            throw new IllegalStateException(resourceMessages.getMessage("RestContext.create.initSpringBeanFactory.failed"));
        } finally {
            IOUtils.closeQuietly(fileAppContext);
        }
    }

    // 若需要加载配置文件中定义的组件，需传入 null，否则只加载接口框架传入的组件
    public RestContext(String appContextXmlName, List<Object> interfaceComponents) {
        if (interfaceComponents != null) {
            this.attributes.put("components", interfaceComponents);
        }
        this.loadAppContextFile(appContextXmlName);
    }

    /**
     * Skips all Spring loading. No APPBEANMAP is stored, so get only reads the attributes, and the
     * encoder and decoder lists stay null.
     */
    public RestContext(ResourceManager resourceManager, RestConfig restConfig, TempObjRepository tempObjRepository, ResourceStatusManager resourceStatusManager) {
        this.resourceManager = resourceManager;
        this.restConfig = restConfig;
        this.tempObjRepository = tempObjRepository;
        this.resourceStatusManager = resourceStatusManager;
    }

    private void loadAppContextFile(String appContextXmlName) {
        if (appContextXmlName == null) {
            throw new IllegalArgumentException(resourceMessages.getMessage("RestContext.create.argument.illegal"));
        }

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Checks the context class loader first, so a missing file raises an
        // IllegalArgumentException naming it instead of a Spring failure.
        if (classLoader.getResource(appContextXmlName) != null) {
            ClassPathXmlApplicationContext namedAppContext = null;
            try {
                namedAppContext = new ClassPathXmlApplicationContext(appContextXmlName);
                this.initFromSpringContext(namedAppContext);
            } catch (Exception e) {
                throw new IllegalStateException(resourceMessages.getMessage("RestContext.create.initSpringBeanFactory.failed"));
            } finally {
                IOUtils.closeQuietly(namedAppContext);
            }
        } else {
            throw new IllegalArgumentException(resourceMessages.getMessage("RestContext.create.findAppContextFile.fromClassPath.failed", appContextXmlName));
        }
    }

    /**
     * Copies beans, parses the configuration and builds every collaborator in a fixed order. Later
     * steps depend on earlier ones: plugins must run before the component mapping is read and
     * before encoders are loaded.
     */
    private void initFromSpringContext(ApplicationContext appContext) {
        String[] beans = null;
        // Receives beans from both contexts and, later, plugin encoders and decoders from
        // registerExtendClass. Core beans are copied second, so a core bean with the same name
        // replaces an application bean.
        ConcurrentHashMap appBeanMap = new ConcurrentHashMap();

        String errorMessage;
        try {
            beans = appContext.getBeanDefinitionNames();
            if (beans != null && beans.length != 0) {
                // 把xml里的Bean定义加到环境里
                for (String aBeanName : beans) {
                    appBeanMap.put(aBeanName, appContext.getBean(aBeanName));
                }

            }
        } catch (Exception e) {
            // Failures here are only logged; any beans copied before the failure stay in the map.
            errorMessage = Tool.getExceptionMsg(resourceMessages.getMessage(ERROR), e);
            logger.warn(errorMessage);
        }

        //加载rest通用Bean定义的XML, 如编解码器等。
        ClassPathXmlApplicationContext coreAppContext = null;

        try {
            // Loaded fresh from CORE_BEAN_FILENAME on the classpath and closed in finally once its
            // beans are copied.
            coreAppContext = new ClassPathXmlApplicationContext(CORE_BEAN_FILENAME);
            beans = coreAppContext.getBeanDefinitionNames();
            if (beans != null && beans.length != 0) {
                // 把xml里的Bean定义加到环境里
                for (String aBeanName : beans) {
                    appBeanMap.put(aBeanName, coreAppContext.getBean(aBeanName));
                }
            }
        } catch (Exception e) {
            errorMessage = Tool.getExceptionMsg(resourceMessages.getMessage(ERROR), e);
            logger.warn(errorMessage);
        } finally {
            IOUtils.closeQuietly(coreAppContext);
        }

        // Stored before the early-return checks, so get can reach the copied beans even when
        // initialisation stops here.
        attributes.put(APPBEANMAP, appBeanMap);
        if (appContext == null) {
            logger.warn(resourceMessages.getMessage("RestContext.init.initAppBean.failed"));
            return;
        }
        // Null only if the core context could not be constructed. Configuration, finders, encoders
        // and decoders are then never built, and their fields stay null.
        if (coreAppContext == null) {
            logger.warn(resourceMessages.getMessage("RestContext.init.initcooreBean.failed"));
            return;
        }

        // 1.创建常量. initialize Environment.constants
        Map<String, Object> configMap = (Map<String, Object>) appContext.getBean("restConfig");
        this.restConfig = RestConfig.parse(configMap);
        tempObjRepository = TempObjRepository.getInstance();
        resourceStatusManager = new ResourceStatusManager();

        // 2.创建接口框架注册的组件中定义的所有资源.
        // 需要加载的资源来自三处：配置在appcontext.xml里的，组件注解所指向的，以及restconfig里的ResourceFinder
        List<Object> interfaceComponents = (List<Object>) this.get("components");
        // Runs before componentResourceMapping is read below, because plugins may add mapping
        // entries. It also runs before the loaders, because plugins may register encoders and
        // decoders in appBeanMap.
        this.loadExpandPlugin(interfaceComponents);
        List<ResourceFinder> extraFinders = new ArrayList<>();

        // 2.1 添加资源查找器接口类
        List<String> resourceFinderNames = this.restConfig.getExtensionResourceFinderBeanNames();
        // A name that resolves to no bean, or to a bean that is not a ResourceFinder, is logged
        // and skipped.
        if (resourceFinderNames != null) {
            Iterator resourceFinderNameIterator = resourceFinderNames.iterator();

            while (resourceFinderNameIterator.hasNext()) {
                String aResourceFinderName = (String) resourceFinderNameIterator.next();
                Object obj = appBeanMap.get(aResourceFinderName);
                if (obj == null) {
                    logger.warn(resourceMessages.getMessage("RestContext.init.find.resourceFinder.failed", aResourceFinderName));
                } else if (obj instanceof ResourceFinder) {
                    ResourceFinder tmpFinder = (ResourceFinder) obj;
                    extraFinders.add(tmpFinder);
                } else {
                    logger.warn(resourceMessages.getMessage("RestContext.init.tempFinder.notResourceFinder", aResourceFinderName));
                }
            }
        }

        // 2.2 添加默认配置文件的路径
        String resourcePaths = this.restConfig.getResourceFileNames();
        // Falls back to EXTENDS_RESOURCE_FILENAME when the configuration names no resource files.
        if (resourcePaths == null) {
            resourcePaths = EXTENDS_RESOURCE_FILENAME;
        }

        // 2.3 定义默认资源查找器：Resources.xml 中的资源
        DomainResourceFinder resourceFinder = new DomainResourceFinder("config/rest/Resources.xml", appBeanMap);
        // 2.4 定义默认资源查找器：通过SDKPlugin为加载SDK提供资源
        DefaultResourceFinder sdkClassFinder = new DefaultResourceFinder();
        Map<String, Object> componentMap = new HashMap<>();

        // 2.5 组件 ResourcesFilePath 定义的资源，包括SDK注册的Rest服务，并且优先加载配置此路径的资源
        Map<String, String> componentResourceMapping = this.getRestConfig().getComponentResourceMapping();
        List<String> loadedResourcePaths;
        // A component whose class matches a mapping entry gets one DefaultResourceFinder per
        // listed file. Any other component, including all of them when the mapping is null, goes
        // into componentMap under its simple class name. Two components with the same simple name
        // keep only the later one.
        if (interfaceComponents != null) {
            loadedResourcePaths = new ArrayList<>();
            Iterator<Object> interfaceComponentIterator = interfaceComponents.iterator();

            while (interfaceComponentIterator.hasNext()) {
                Object interfaceComponent = interfaceComponentIterator.next();
                if (interfaceComponent != null) {
                    List<String> resourceFileNames = this.getResourceFileNamesForComponent(interfaceComponent, componentResourceMapping);
                    if (componentResourceMapping != null && resourceFileNames != null) {
                        Iterator resourceFileNameIterator = resourceFileNames.iterator();
                        while (resourceFileNameIterator.hasNext()) {
                            String resourceConfigFileName = (String) resourceFileNameIterator.next();
                            // Empty entries, such as the middle one in "a.xml;;b.xml", are
                            // skipped. A file already taken for an earlier component is also
                            // skipped, so it gets only one finder.
                            if (resourceConfigFileName.length() > 1 && !loadedResourcePaths.contains(resourceConfigFileName)) {
                                extraFinders.add(new DefaultResourceFinder(resourceConfigFileName, false));
                                loadedResourcePaths.add(resourceConfigFileName);
                            }
                        }
                    } else {
                        componentMap.put(interfaceComponent.getClass().getSimpleName(), interfaceComponent);
                    }
                }
            }
        }
        // 接口框架传入的组件资源
        DomainResourceFinder appBeanResourceFinder = new DomainResourceFinder(componentMap);

        // Finder order so far: extension finders, mapped component files, then this component-bean
        // finder. ResourceManager receives them in exactly this order.
        extraFinders.add(appBeanResourceFinder);


        // 2.6 :SDK,通过DefaultResourceFinder加载注册在AppContext.xml中bean标签中类的rest注解
        // 2.7 :Resources.xml文件的默认路径和resourceFileNames指定路径载入DefaultResourceFinder
        String[] resourcePathArray = null;
        // A single path is used as is; otherwise "a.xml;b.xml" becomes two entries. split drops
        // trailing empty pieces, so "a.xml;" gives one.
        if (resourcePaths.indexOf(';') == -1) {
            resourcePathArray = new String[]{resourcePaths};
        } else {
            resourcePathArray = resourcePaths.split(";");
        }
        for (String resourcePath : resourcePathArray) {
            File resourcesFile = new File(resourcePath);
            // A filesystem path is tried first, then the classpath. A path found in neither place
            // adds no finder and logs nothing.
            if (resourcesFile.exists()) {
                logger.debug(resourceMessages.getMessage("RestContext.init.loadResource.fromFile", resourcesFile.getPath()));
                DefaultResourceFinder finder = new DefaultResourceFinder(resourcesFile);
                // 用配置文件里的bean定义创建相应的资源
                DomainResourceFinder resourceFinder2nd = new DomainResourceFinder(resourcesFile.getAbsolutePath(), appBeanMap);
                // 资源列表里放资源定义类和来自资源定义文件描述
                extraFinders.add(finder);
                extraFinders.add(resourceFinder2nd);
            } else if (Thread.currentThread().getContextClassLoader().getResource(resourcePath) != null) {
                DefaultResourceFinder defaultResourceFinder = new DefaultResourceFinder(resourcePath, false);
                // 用配置文件里的bean定义创建相应的资源
                DomainResourceFinder resourceFinder2nd = new DomainResourceFinder(resourcePath, appBeanMap);
                // 资源列表里放资源定义类和来自资源定义文件描述
                extraFinders.add(defaultResourceFinder);
                extraFinders.add(resourceFinder2nd);
            }
        }

        // Only "false", in any letter case, turns SDK loading off. For example, "FALSE" disables
        // it but "no" or "0" leaves it on.
        boolean loadSDKResource = true;
        String loadSDKResourceStr = (String) getRestConfig().getRestConfigMap().get("loadSDKResources");
        if (loadSDKResourceStr != null) {
            loadSDKResource = !loadSDKResourceStr.equalsIgnoreCase("false");
        }
        if (loadSDKResource) {
            extraFinders.add(sdkClassFinder);
            extraFinders.add(resourceFinder);
        }

        //加载资源
        resourceManager = new ResourceManager(extraFinders);

        // 加载编码器，同时保存默认编码器的索引
        EncoderLoader encoderLoader = new EncoderLoader(appBeanMap, restConfig);
        systemEncoders = encoderLoader.loadEncoders();
        // 加载解码器，同时保存默认解码器的索引
        DecoderLoader decoderLoader = new DecoderLoader(appBeanMap, restConfig);
        systemDecoders = decoderLoader.loadDecoders(this);
    }

    /**
     * 加载扩展插件，添加全局过滤器Verifier和资源路径
     *
     * @param interfaceComponents
     */
    protected void loadExpandPlugin(List<Object> interfaceComponents) {
        List<ExtendPluginInfo> extendPluginInfos = ExtendedPluginLoader.loadPlugins(interfaceComponents);
        if (extendPluginInfos == null || extendPluginInfos.isEmpty()) {
            return;
        }
        for (ExtendPluginInfo extendPluginInfo : extendPluginInfos) {
            List<String> interfaces = extendPluginInfo.interfaceNames;
            // A plugin is skipped only when it lists interfaces and "rest" is not among them. A
            // null or empty list means it applies.
            if (interfaces != null && interfaces.size() > 0 && !interfaces.contains("rest")) {
                continue;
            }
            List<String> verifierClasss = extendPluginInfo.verifierClasss;
            if (verifierClasss != null) {
                for (String verifierClass : verifierClasss) {
                    Verifier verifier = null;
                    try {
                        // Loaded through the context class loader and created with its no-argument
                        // constructor. Any failure, including a class that is not a Verifier, is
                        // logged and that entry is skipped.
                        verifier = (Verifier) loadClassByName(verifierClass).newInstance();
                    } catch (Exception e) {
                        logger.warn(e.getMessage());
                        continue;
                    }
                    // When reached from initFromSpringContext, this context is still being built.
                    // resourceManager, the encoders and the decoders are not yet set.
                    if (verifier instanceof ContextAware) {
                        ContextAware contextAware = (ContextAware) verifier;
                        contextAware.setContext(this);
                    }
                    this.verifier = verifier;
                    verifiers.add(verifier);
                }

            }
            if (extendPluginInfo.resourcesConfigFileNames != null) {
                Map<String, String> componentResourceMapping = getRestConfig().getComponentResourceMapping();
                // The new map is stored in the configuration so that the component mapping read
                // later in initFromSpringContext sees what plugins add.
                if (componentResourceMapping == null) {
                    componentResourceMapping = new HashMap<>();
                    getRestConfig().setComponentResourceMapping(componentResourceMapping);
                }
                String resourceConfigName = null;
                String currentResourceConfigName = null;
                // Merges plugin files into any existing entry. For example, existing "a.xml" plus
                // plugin ["a.xml","b.xml"] gives "a.xml;b.xml". With no existing entry,
                // ["a.xml","a.xml"] gives "a.xml;a.xml"; the duplicate check in
                // initFromSpringContext later stops a second finder for it.
                if (componentResourceMapping.containsKey(extendPluginInfo.componentName)) {
                    currentResourceConfigName = componentResourceMapping.get(extendPluginInfo.componentName);
                    resourceConfigName = currentResourceConfigName;
                }
                for (String item : extendPluginInfo.resourcesConfigFileNames) {
                    if (resourceConfigName == null || resourceConfigName.isEmpty()) {
                        resourceConfigName = item;
                    } else if (!item.equalsIgnoreCase(currentResourceConfigName)) {
                        resourceConfigName += ";" + item;
                    }
                }
                // Stays null only when there was no existing entry and the plugin's file list is
                // empty; nothing is stored then.
                if (resourceConfigName != null) {
                    // getResourceFileNamesForComponent later resolves these keys with
                    // Class.forName.
                    componentResourceMapping.put(extendPluginInfo.componentName, resourceConfigName);
                }
            }

            if (extendPluginInfo.encodingClasses != null) {
                for (String encoderClass : extendPluginInfo.encodingClasses) {
                    registerExtendClass(encoderClass, true);
                }
            }

            if (extendPluginInfo.decoderClasses != null) {
                for (String decoderClass : extendPluginInfo.decoderClasses) {
                    registerExtendClass(decoderClass, false);
                }
            }
        }
    }

    /**
     * Creates one instance and registers it in appBeanMap under both its canonical and its simple
     * name. For example, com.x.JsonEncoder is stored as "com.x.JsonEncoder" and "JsonEncoder". Any
     * exception, including a missing APPBEANMAP, is only logged.
     */
    private void registerExtendClass(String className, boolean isEncoder) {
        try {
            Class clazz = loadClassByName(className);
            Object instance = clazz.newInstance();

            // 以全限定名和简单类名两种键登记到 appBeanMap
            if ((isEncoder && instance instanceof Encoder) || (!isEncoder && instance instanceof Decoder)) {
                String simpleName1 = clazz.getCanonicalName();
                Map appBeanMap = (Map) this.attributes.get(APPBEANMAP);
                appBeanMap.put(simpleName1, instance);
                String simpleName2 = clazz.getSimpleName();
                appBeanMap.put(simpleName2, instance);
            } else {
                if (isEncoder) {
                    logger.warn(resourceMessages.getMessage("RestContext.extendEncoderOrDecoder.className.NotEncoder", className));
                } else {
                    logger.warn(resourceMessages.getMessage("RestContext.extendEncoderOrDecoder.className.NotDecoder", className));
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * Uses the thread's context class loader, the same loader loadAppContextFile uses to find
     * files.
     */
    private Class loadClassByName(String clazz) throws ClassNotFoundException {
        return Thread.currentThread().getContextClassLoader().loadClass(clazz);
    }

    /**
     * Returns the ';'-split file list of the first mapping entry whose key names a class
     * assignable from the component's class and whose value is not blank. For example, key
     * "com.x.Service" with value "a.xml;b.xml" and a component implementing Service gives
     * ["a.xml","b.xml"]. With several matches, the winner depends on the map's iteration order.
     */
    private List<String> getResourceFileNamesForComponent(Object component, Map<String, String> componentResourceMapping) {
        if (component == null) {
            return null;
        } else if (componentResourceMapping != null) {
            Iterator entryIterator = componentResourceMapping.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) entryIterator.next();
                String className = entry.getKey();
                Class componentClass = null;
                try {
                    if (className == null) {
                        continue;
                    }
                    // Resolves with Class.forName, not loadClassByName. Names that cannot be
                    // resolved are logged at info level and the loop moves on.
                    componentClass = Class.forName(className);
                    if (!componentClass.isAssignableFrom(component.getClass())) {
                        continue;
                    }
                    String resourceFileNames = entry.getValue();
                    // Skips entries whose value is null, empty or whitespace.
                    if (!StringUtils.isNotBlank(resourceFileNames)) {
                        continue;
                    }
                    return Arrays.asList(resourceFileNames.split(";"));
                } catch (ClassNotFoundException e) {
                    logger.info(resourceMessages.getMessage("RestContext.getResourceFileNameForComponent.componentInterface.notFound", className));
                } catch (NoClassDefFoundError e) {
                    logger.info(resourceMessages.getMessage("RestContext.getResourceFileNameForComponent.componentInterface.notDefined", className));
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Looks in the attributes first, then in the bean map under APPBEANMAP. If setAttributes(null)
     * was called, a fresh map is created and null is returned.
     */
    public Object get(String key) {
        Object obj = null;
        if (this.attributes == null) {
            this.attributes = new ConcurrentHashMap<>();
        } else {
            obj = this.attributes.get(key);
            if (obj == null) { //若属性中找不到对应的属性，需在定义的Bean里面探查一下。
                Map beanMap = (Map) this.attributes.get(APPBEANMAP);
                if (beanMap != null) {
                    obj = beanMap.get(key);
                }
            }
        }
        return obj;
    }

    /**
     * Returns the previous value. Beans with the same key in appBeanMap are shadowed, not
     * replaced.
     */
    public Object put(String key, Object obj) {
        return this.attributes.put(key, obj);
    }

    public void remove(String key) {
        this.attributes.remove(key);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void setRestConfig(RestConfig restConfig) {
        this.restConfig = restConfig;
    }

    public RestConfig getRestConfig() {
        return restConfig;
    }

    /**
     * Returns the live map, so changes made through it are visible to get.
     */
    public Map getAttributes() {
        return attributes;
    }

    public TempObjRepository getTempObjRepository() {
        return tempObjRepository;
    }

    public void setTempObjRepository(TempObjRepository tempObjRepository) {
        this.tempObjRepository = tempObjRepository;
    }

    /**
     * Replaces everything at once, including APPBEANMAP and "components".
     */
    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public ResourceStatusManager getResourceStatusManager() {
        return resourceStatusManager;
    }

    public void setResourceStatusManager(ResourceStatusManager resourceStatusManager) {
        this.resourceStatusManager = resourceStatusManager;
    }

    public List<Encoder> getSystemEncoders() {
        return systemEncoders;
    }

    public List<Decoder> getSystemDecoders() {
        return systemDecoders;
    }

    public InterfaceContext getInterfaceContext() {
        return interfaceContext;
    }

    public void setInterfaceContext(InterfaceContext interfaceContext) {
        this.interfaceContext = interfaceContext;
    }

    public Verifier getVerifier() {
        return verifier;
    }

    public List<Verifier> getVerifiers() {
        return verifiers;
    }

    /**
     * Changes only this field; the verifiers list is left as it is.
     */
    public void setVerifier(Verifier verifier) {
        this.verifier = verifier;
    }
}
