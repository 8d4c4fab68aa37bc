/*
 * Builds the JAX-RS application for one servlet. The constructor takes the injected ServletConfig,
 * publishes this instance in the ServletContext, fetches the servlet's components and runs the
 * plugin scan at once. loadClassByComponents turns plugin descriptors, filtered by interface name,
 * into one set holding resource implementations, validated encoders and decoders, and system
 * providers read from an XML file; getClasses serves copies of that cached set. The same set is
 * then walked by reflection over @Path and HTTP-method annotations to build a ResourceConfigList
 * of URL templates, stored in the ServletContext under a key prefixed by the servlet name.
 * toJerseryResourceConfig turns any Application into a Jersey ResourceConfig.
 */
package com.torrerio.services.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.ResourceFinder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@link javax.ws.rs.core.Application}的实现，为Jaxrs提供配置入口。
 * <p>
 *     该类根据插件信息加载接口实现类、编码器与解码器，并分析各个接口实现类中通过@javax.ws.rs注解所定义的rest接口。
 * </p>
 */
public class JaxrsApplication extends Application {
    /**
     * Source of the localised text for every log line in this class; the same instance is handed
     * to LogUtil when the logger is created.
     */
    private final static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager(
            "resource/rest");
    private static final LocLogger logger = LogUtil.getLocLogger(
            JaxrsApplication.class, resourceManager);
    /**
     * Components taken from the servlet's InterfaceContext and handed to the plugin loader; stays
     * null if the constructor returns early.
     */
    private List<Object> components = null;
    /**
     * Cache of the scanned class set, filled by initResourceConfigs; if that left it null,
     * getClasses fills it and replaces a null result with an empty set.
     */
    private Set<Class<?>> classes;
    /**
     * Prefix for both context attributes this class writes, so several servlets can share one
     * ServletContext without clashing.
     */
    private String servletName;
    private ServletContext servletContext;

    /**
     * Jaxrs框架默认会创建{@link JaxrsApplication}对象，
     * {@link ServletConfig}由框架注入，通过ServletConfig对象
     * 拿到ServletContext，并将创建的{@link JaxrsApplication}对象保存到ServletContext中以供其它地方使用。
     */
    public JaxrsApplication(@Context ServletConfig config) {
        // Without a ServletConfig nothing is published and components stays null, yet the object
        // is still returned to the framework.
        if (config == null) {
            logger.debug(resourceManager.getMessage("JaxrsApplication.create.servletConfig.null"));
            return;
        }

        servletName = config.getServletName();
        servletContext = config.getServletContext();

        if(servletContext == null){
            logger.debug(resourceManager.getMessage("JaxrsApplication.create.servletContext.null"));
            return;
        }

        // Published before the InterfaceContext lookup, so the instance is reachable under
        // servletName + "jaxrsApplicationObject" even when that lookup fails below.
        servletContext.setAttribute(servletName + "jaxrsApplicationObject", this);
        InterfaceContext context = HttpUtil.getInterfaceContext(servletName, servletContext);
        if(context == null){
            logger.debug(resourceManager.getMessage("JaxrsApplication.create.interfaceContext.null"));
            return;
        }

        components = context.getComponents(Object.class);


        // Runs the scan inside the constructor, so the resource config list is written before any
        // call to getClasses.
        initResourceConfigs();
    }

    @Override
    public Set<Class<?>> getClasses() {

        // A copy is returned each time so callers cannot change the cached set.
        if (classes != null) {
            return new HashSet<Class<?>>(classes);
        } else {
            classes = loadClassByComponents();
            // A null scan result means no plugin matched; caching an empty set stops later calls
            // from scanning again.
            if (classes == null) {
                classes = new HashSet<Class<?>>();
                return new HashSet<Class<?>>();
            }
        }
        return new HashSet<Class<?>>(classes);
    }

    /**
     * 将当前implementation中的classes以及单例信息构建成{@link ResourceConfig}。
     */
    public static ResourceConfig toJerseryResourceConfig(Application implementation) {
        // Every class is registered by type and every singleton as an instance; a null class set
        // is tolerated, while the singleton set is passed on as returned.
        ResourceConfig resourceConfig = new ResourceConfig();
        Set<Class<?>> classes = implementation.getClasses();
        if (classes != null) {
            for (Class<?> cls : classes) {
                resourceConfig.register(cls);
            }
        }
        Set<Object> singletons = implementation.getSingletons();
        resourceConfig.registerInstances(singletons);

        return resourceConfig;
    }

    /**
     * 根据通过{@link ExtendedPluginLoader}加载到的{@link ExtendPluginInfo}信息，加载
     * 接口的资源配置，包括：编码、解码、接口的实现。
     * <p>{@link #loadClassByComponents()}在{@link #getClasses()}时会被调用，该函数默认实现是对插件
     * 机制的支持。我们在继承{@link JaxrsApplication}时，可以重写该函数，提供自己独有的处理逻辑来加载编码、解码与接口的
     * 实现。</p>
     */
    protected Set<Class<?>> loadClassByComponents() {
        // For each matching plugin, three sources feed one shared set: resource implementations
        // found through the plugin's config files, its encoder classes and its decoder classes;
        // system providers are added once at the end.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        List<ExtendPluginInfo> pluginInfos = ExtendedPluginLoader.loadPlugins(components);

        // Example: with interface name "ogcapi", a plugin listing only "restjsr" is dropped, while
        // a plugin listing no names is kept.
        pluginInfos = filterByInterfaceName(pluginInfos, getInterfaceName());

        // Returning null rather than an empty set also skips addSysProvider, so when no plugin
        // matches, not even the system providers are loaded.
        if (pluginInfos == null || pluginInfos.size() == 0) {
            return null;
        }
        //根据服务类配置文件和编解码器配置信息，设置资源配置信息
        for (ExtendPluginInfo pluginInfo : pluginInfos) {
            List<ResourceFinder> finders = new ArrayList<ResourceFinder>();
            List<String> resourcesConfigFileNames = pluginInfo.resourcesConfigFileNames;
            if (resourcesConfigFileNames != null && resourcesConfigFileNames.size() != 0) {
                for (String resourceConfigFileName : resourcesConfigFileNames) {
                    ResourceFinder finder = new DefaultResourceFinder(resourceConfigFileName, false);
                    //忽略模板
                    ((DefaultResourceFinder) finder).setIgnoreTemplates(true);
                    finders.add(finder);
                    logger.debug(resourceManager.getMessage(
                                    "JaxrsApplication.loadClassByComponents.loadResource.succeded",
                                    pluginInfo.name, resourceConfigFileName
                            )
                    );
                }
            }
            // Unqualified, this ResourceManager is the same-package class, not the util
            // ResourceManager used for log messages; it gathers the resource configs from this
            // plugin's finders.
            ResourceManager finderResourceManager = new ResourceManager(finders);
            ResourceConfigList resourceConfigList = finderResourceManager.getAllResourceConfigs();
            // Only entries whose implementation extends JaxrsResourceBase get into the set through
            // collectResourceImpls.
            if (resourceConfigList != null && resourceConfigList.size() != 0) {
                collectResourceImpls(resourceConfigList, classes);
            }
            // 根据encodingClasses字段加载编码器
            List<String> encodingClasses = pluginInfo.encodingClasses;
            if (encodingClasses != null && encodingClasses.size() != 0) {
                for (String encodingClass : encodingClasses) {
                    Class<?> cls = loadClassByName(encodingClass);
                    // An encoder is added only if it loads and passes checkEncoderValid; a failure
                    // is logged and skipped without stopping the loop.
                    if (cls != null && checkEncoderValid(cls)) {
                        classes.add(cls);
                        logger.debug(resourceManager.getMessage(
                                        "JaxrsApplication.loadClassByComponents.loadEncoder.succeded",
                                        pluginInfo.name, cls.getName()
                                )
                        );
                    }
                }
            }
            List<String> decoderClasses = pluginInfo.decoderClasses;
            if (decoderClasses != null && decoderClasses.size() != 0) {
                for (String decodingClass : decoderClasses) {
                    // Decoders follow the same rule with checkDecoderValid: a class that fails to
                    // load or to validate is skipped and the next one is tried.
                    Class<?> cls = loadClassByName(decodingClass);
                    if (cls == null) {
                        continue;
                    }
                    if (!checkDecoderValid(cls)) {
                        continue;
                    }
                    classes.add(cls);
                    logger.debug(resourceManager.getMessage(
                                    "JaxrsApplication.loadClassByComponents.loadDencoder.succeded",
                                    pluginInfo.name, cls.getName()
                            )
                    );
                }
            }
        }
        // System providers are added without the annotation and interface checks applied to
        // encoders and decoders.
        addSysProvider(classes);
        return classes;
    }

    /**
     * Prefers the servletContext attribute "interfaceName". If that is blank, it falls back on the
     * runtime class name, so subclasses whose names contain OGCAPIApplication or
     * OpenApiJaxrsApplication get "ogcapi" or "restjsr". Any other class without the attribute
     * yields a blank or null name, which turns filtering off.
     */
    private String getInterfaceName() {
        String interfaceName = servletContext == null ? null
                : (String) servletContext.getAttribute("interfaceName");
        if (StringUtils.isBlank(interfaceName)) {
            String className = this.getClass().getName();
            if (className.contains("OGCAPIApplication")) {
                interfaceName = "ogcapi";
            } else if (className.contains("OpenApiJaxrsApplication")) {
                interfaceName = "restjsr";
            }
        }
        return interfaceName;
    }

    /**
     * 过滤配置信息里面不符合condition的信息,
     * 如果condition为对应value为空，直接返回原配置信息
     */
    public List<ExtendPluginInfo> filterByInterfaceName(List<ExtendPluginInfo> pluginInfos, String value) {
        // Empty input comes back as the same list object, not a copy, and a blank value filters
        // nothing out.
        if (pluginInfos == null || pluginInfos.size() == 0 || StringUtils.isBlank(value)) {
            return pluginInfos;
        } else {
            List<ExtendPluginInfo> list = new ArrayList<ExtendPluginInfo>();
            for (ExtendPluginInfo pluginInfo : pluginInfos) {
                // A plugin that declares no interface names applies to every interface and is
                // always kept.
                if (pluginInfo.interfaceNames != null && pluginInfo.interfaceNames.size() > 0) {
                    if (!pluginInfo.interfaceNames.contains(value)) {
                        continue;
                    }
                }
                list.add(pluginInfo);
            }
            return list;
        }
    }

    /**
     * 初始化、加载所有接口资源配置
     */
    private void initResourceConfigs() {
        // The scan result goes straight into the cache field, bypassing the copy that getClasses
        // makes.
        classes = loadClassByComponents();

        saveResourceConfigList(classes);

        // When the first scan returned null, the getClasses call in this condition scans again and
        // caches the result, or an empty set if that is also null; an empty set makes
        // saveResourceConfigList return without writing.
        if (classes == null && getClasses() != null) {
            saveResourceConfigList(getClasses());
        }
    }

    /**
     * Writes the list under servletName + "resourceConfigList"; a null or empty set writes
     * nothing, leaving any earlier attribute as it was.
     */
    private void saveResourceConfigList(Set<Class<?>> resourceClasses) {
        ResourceConfigList resourceConfigs = new ResourceConfigList();
        if (resourceClasses == null || resourceClasses.size() == 0) {
            return;
        }
        for (Class<?> c : resourceClasses) {
            // Top-level call with a null parent URI, so a class without its own @Path is skipped.
            addClassResources(c, null, resourceConfigs);
        }
        servletContext.setAttribute(servletName + "resourceConfigList", resourceConfigs);
    }

    /**
     * 通过反射方式，分析类构造{@link com.torrerio.services.rest.commontypes.ResourceConfig}
     */
    private void addClassResources(Class<?> c, String parentUri, ResourceConfigList resourceConfigs) {
        // Paths are joined with one "/" and no normalising: class @Path("maps") with method @GET
        // @Path("{name}") gives "maps/{name}", and any leading or trailing slash in either value
        // stays as written. A method with @Path but no HTTP annotation is treated as a
        // sub-resource: its return type is scanned with the joined path as parent, so that type's
        // own @Path is never read.
        String path = parentUri;
        if (path == null) {
            Path classPath = c.getAnnotation(Path.class);
            if (classPath == null) {
                return;
            }
            path = classPath.value();
        }
        boolean isCollectionResource = false;
        // getMethods lists public methods, inherited ones included, so for a class, Object's
        // methods such as toString carry no HTTP annotation and set isCollectionResource to true.
        Method[] methods = c.getMethods();
        for (Method method : methods) {
            boolean isHttpMethod = isHttpMethod(method);
            if (!isHttpMethod) {
                isCollectionResource = true;
            }
            Path methodPath = method.getAnnotation(Path.class);
            // 如果方法没有Path注解，则跳过
            if (methodPath == null) {
                // Methods without @Path are skipped after the flag is updated, so an HTTP method
                // on the class path itself gets no entry of its own; only the class-level entry
                // added after the loop stands for that path.
                continue;
            }
            // 构造请求路径
            String currentPath = path + "/" + methodPath.value();
            // 如果是http调用，则添加对应的ResourceConfig
            if (isHttpMethod) {
                addResourceConfigByPath(currentPath, c.getCanonicalName(), resourceConfigs);
            } else {
                // 子资源，则递归收集注解信息
                addClassResources(method.getReturnType(), currentPath, resourceConfigs);
            }
        }

        // Registers the type's own path, for example "maps" in the case above, under the same
        // implementation name; for a sub-resource this is the return type's canonical name.
        if (isCollectionResource) {
            addResourceConfigByPath(path, c.getCanonicalName(), resourceConfigs);
        }

    }

    /**
     * 判断给定方法是否为有效http接口
     */
    private boolean isHttpMethod(Method method) {
        // Only GET, POST, PUT, DELETE and HEAD count, so a method with @Path and any other HTTP
        // annotation, such as OPTIONS, is scanned as a sub-resource by addClassResources.
        if (method.getAnnotation(GET.class) != null
                || method.getAnnotation(POST.class) != null
                || method.getAnnotation(PUT.class) != null
                || method.getAnnotation(DELETE.class) != null
                || method.getAnnotation(HEAD.class) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据给定参数，添加一个新的ResourceConfig
     */
    private void addResourceConfigByPath(String uri, String implClassName, ResourceConfigList resourceConfigs) {
        // Each call makes a config with exactly one URL template, so one class with three paths
        // yields three entries rather than one entry with three templates.
        com.torrerio.services.rest.commontypes.ResourceConfig resourceConfig = new com.torrerio.services.rest.commontypes.ResourceConfig();
        resourceConfig.setResourceImpl(implClassName);

        List<String> uriTemplates = new ArrayList<String>();
        uriTemplates.add(uri);

        resourceConfig.setUrlTemplates(uriTemplates);
        resourceConfigs.add(resourceConfig);
        logger.debug(
                resourceManager.getMessage("JaxrsApplication.addResourceConfigByPath.succeded",
                        implClassName, uri
                )
        );
    }

    /**
     * Reads config/rest/jaxrsSysClasses.xml through the thread context class loader and adds every
     * class named by a jaxrsSysClass child of the root. A missing file, a null parse result or no
     * such entries leave the set unchanged. Being protected, the method can be replaced in a
     * subclass.
     */
    protected void addSysProvider(Set<Class<?>> resourceClzs) {
        InputStream inputStream = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("config/rest/jaxrsSysClasses.xml");
        if (inputStream == null) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.addSysProvider.file.jaxrsSysClasses.xml.notExist"
                    )
            );
            return;
        }
        Document jaxrsSysClassesDoc = XMLTool.parse(inputStream);
        if (jaxrsSysClassesDoc == null) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.addSysProvider.file.jaxrsSysClasses.xml.null"
                    )
            );
            return;
        }
        Element root = jaxrsSysClassesDoc.getDocumentElement();
        if (root == null) return;
        Node[] sysClassNodes = XMLTool.getChildNodes(root, "jaxrsSysClass");
        if (sysClassNodes == null || sysClassNodes.length == 0) {
            return;
        }
        for (Node sysClassNode : sysClassNodes) {
            // Whitespace around the class name in the element text is trimmed; a name that fails
            // to load is logged and skipped.
            String clzName = sysClassNode.getTextContent().trim();
            Class<?> clz = loadClassByName(clzName);
            if (clz != null) {
                resourceClzs.add(clz);
            }
        }
    }

    /**
     * 检查解码器是否合法
     */
    private boolean checkDecoderValid(Class<?> cls) {
        //类需要拥有@Provider标注，表明为Jaxrs系统内部组件
        Provider provider = cls.getAnnotation(Provider.class);
        //解码器需要拥有@Consumes标注，表明接受外部数据
        Consumes consumer = cls.getAnnotation(Consumes.class);
        // A decoder must have @Provider, have @Consumes and implement MessageBodyReader, checked
        // in that order; the first failure logs a warning naming the class and rejects it.
        if (provider == null) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.checkDecoderValid.annotation.provider.null",
                            cls.getName()
                    )
            );
            return false;
        }
        if (consumer == null) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.checkEncoderValid.annotation.consumes.null",
                            cls.getName()
                    )
            );
            return false;
        }
        Class<?> interfaceClz = MessageBodyReader.class;
        if (!interfaceClz.isAssignableFrom(cls)) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.checkEncoderValid.isMessageBodyReader.false",
                            cls.getName()
                    )
            );
            return false;
        }
        return true;
    }

    /**
     * 检查编码器是否合法
     */
    private boolean checkEncoderValid(Class<?> cls) {
        //类需要拥有@Provider标注，表明为Jaxrs系统内部组件
        Provider provider = cls.getAnnotation(Provider.class);
        //编码器需要拥有@Produces标注，表明输出外部数据
        Produces produces = cls.getAnnotation(Produces.class);
        // Same three-step rule as for decoders, with @Produces and MessageBodyWriter instead, but
        // the two missing-annotation cases log only at debug level, while the wrong-interface case
        // warns.
        if (provider == null) {
            logger.debug(resourceManager.getMessage(
                            "JaxrsApplication.checkEncoderValid.annotation.provider.null",
                            cls.getName()
                    )
            );
            return false;
        }
        if (produces == null) {
            logger.debug(resourceManager.getMessage(
                            "JaxrsApplication.checkEncoderValid.annotation.produces.null",
                            cls.getName()
                    )
            );
            return false;
        }
        Class<?> interfaceClz = MessageBodyWriter.class;
        if (!interfaceClz.isAssignableFrom(cls)) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.checkEncoderValid.isMessageBodyWriter.false",
                            cls.getName()
                    )
            );
            return false;
        }
        return true;
    }

    /**
     * 从资源配置列表中收集继承自{@link JaxrsResourceBase}的资源实现类。
     */
    private void collectResourceImpls(ResourceConfigList resourceConfigs, Set<Class<?>> classes) {
        // Entries with a null or empty implementation name, a class that does not resolve, or a
        // class not extending JaxrsResourceBase are dropped without logging here.
        int count = resourceConfigs.size();
        for (int i = 0; i < count; i++) {
            com.torrerio.services.rest.commontypes.ResourceConfig resourceConfig = resourceConfigs.get(i);
            String implClassName = resourceConfig.getResourceImpl();
            if (implClassName == null || implClassName.equals("")) {
                continue;
            }
            Class<?> resourceClz = Tool.safeClassForName(implClassName);
            if ((resourceClz != null)
                    && JaxrsResourceBase.class.isAssignableFrom(resourceClz)) {
                classes.add(resourceClz);
            }

        }
    }

    /**
     * 根据类所处的包路径完全名称加载类
     */
    private Class<?> loadClassByName(String className) {
        // Uses the thread context class loader, so the lookup depends on the calling thread; only
        // ClassNotFoundException is caught and turned into a warning and a null result, while
        // linkage errors propagate.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Class<?> cls = null;
        try {
            cls = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(
                            "JaxrsApplication.loadClass.ClassNotFoundException", className
                    )
            );
        }
        return cls;
    }

    /**
     * Gives subclasses that override loadClassByComponents the same components; null when the
     * constructor stopped early.
     */
    protected List<Object> getComponents() {
        return components;
    }
}
