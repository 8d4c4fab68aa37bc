/*
 * Builds the list of REST resource configurations from two sources: every META-INF/Resources.xml
 * that the thread's context class loader can see, and an optional list of class names given
 * through the constructor or setter. Both sources end in loadResourceByImplName, which loads the
 * named class and turns its Resource annotation into a ResourceConfig. I/O, parse and
 * class-loading failures are logged as warnings rather than thrown, so loadResource returns
 * whatever could be collected.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.Resource;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 该类负责在jar包中获取资源配置列表。
 * 
 * 资源在jar包中的配置信息在每个包的/META-INF目录下面，文件名为Resources.xml。
 * 
 * <p> 假设有个myres包，存放path/to/xx/path/Test.class，则对应的
 * /META-INF/Resources.xml的写作如下：
 * <br>
<pre>
&lt;resources&gt;  
  &lt;resource&gt;  
    &lt;resourceImplName&gt;path.to.xx.path.Test  
    &lt;/resourceImplName&gt;
  &lt;/resource&gt;
&lt;/resources&gt;
</pre>
 * 
 */
public class JarResourceFinder implements ResourceFinder {
    /**
     * Log messages are localized through cal10n using the JVM's default locale at class-load time.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(JarResourceFinder.class);
    /**
     * Supplies localized warning text looked up by key, used here when an annotation's
     * resourceType is not a ResourceType constant.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    
    /**
     * Extra fully-qualified class names loaded after the XML-declared ones; null means none. The
     * caller's list is kept by reference, so later changes to it affect the next loadResource
     * call.
     */
    private List<String> resourceImplNames;
    /**
     * 设置使用注解配置准备发布的资源配置类的名称集合。
     * @param resourceImplNames 使用注解配置准备发布的资源配置类的名称集合
     */
    public void setResourceImplNames(List<String> resourceImplNames) {
        this.resourceImplNames = resourceImplNames;
    }

    /**
     * 默认的构造函数(什么也不做)。
     */
    public JarResourceFinder() {
    }

    /**
     * 构造函数。
     * @param resourceImplNames 使用注解配置准备发布的资源配置类的名称集合
     */
    public JarResourceFinder(List<String> resourceImplNames) {
        this.resourceImplNames = resourceImplNames;
    }

    /**
     * 从各个包的META-INF/Resources.xml以及设置的实现类名称中加载资源信息。
     * @return ResourceConfig集合，其中的值为从每个包中加载出来的资源。
     * @see com.torrerio.services.rest.commontypes.ResourceConfig
     */
    @Override
    public ResourceConfigList loadResource() {
        // Shared accumulator: XML-declared configs are added first, then those from
        // resourceImplNames, and that order is kept in the result. This method does no
        // de-duplication of its own.
        ResourceConfigList resourceList = new ResourceConfigList();
        
        // An IOException from getResources or from opening any one file ends the scan of the
        // remaining files, because the catch sits outside the loop, but the configured class names
        // below are still processed.
        try {
            // 1 找到所有包目录下面的Resources.xml
            Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(
                    "META-INF/Resources.xml");
            if (resources != null) {
                
                while (resources.hasMoreElements()) {
                    URL url = resources.nextElement();
                    
                    // 2. 将每个包下面的资源都加载进来
                    try (InputStream in = url.openStream()) {
                        // The enclosing try-with-resources closes the stream after this call
                        // returns, even if it throws.
                        loadResourcesFromStream(in, resourceList);
                    }
                }
                
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        
        // Null or empty names yield no config and are skipped, as are classes without the Resource
        // annotation.
        if (resourceImplNames != null) {
            for (String resourceImplName : resourceImplNames) {
                ResourceConfig config = loadResourceByImplName(resourceImplName);
                if (config != null) {
                    resourceList.add(config);
                }
            }
        }
        
        return resourceList;
    }

    /**
     * 从指定输入流中解析出资源配置信息。
     * 
     * @param in 输入流。
     */
    private void loadResourcesFromStream(InputStream in, ResourceConfigList resourceList) {
        Node element = null;
        Document tempdoc = null;
        
        // 1 解析文件，并得到根元素
        try {
            // A parse failure is logged and only this file is ignored, so one malformed
            // Resources.xml does not stop the others.
            tempdoc = XMLTool.parse(in);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        if (tempdoc == null) {
            return;
        }
        element = tempdoc.getDocumentElement();
        
        // 2. 循环处理resourceConfig
        Node[] nodes = XMLTool.getChildNodes(element, "resource");
        // Each resource child of the root contributes at most one config; a missing or empty
        // resourceImplName gives null text, which loadResourceByImplName turns into no config.
        for (int i = 0; i < nodes.length; i++) {
            String implName = getChildNodeText(nodes[i], "resourceImplName");
            
            // 3. 生成资源配置类对象
            ResourceConfig config = null;
            config = loadResourceByImplName(implName);
            
            // 4. 将资源配置对象添加到资源列表中
            if (config != null) {
                resourceList.add(config);
            }
        }
    }

    /**
     * 获得子元素的文本值。
     * 
     * @param node 父元素。
     * @param name 子元素的名称。
     * @return 获得子元素的文本值。
     */
    private String getChildNodeText(Node node, String name) {
        String text = null;
        // Null arguments, a missing child and a child with no content all return null, so callers
        // can treat the three cases alike.
        if (node == null || name == null) {
            return text;
        }
        
        Node child = XMLTool.getChildNode(node, name);
        // The hasChildNodes check makes an empty element such as <resourceImplName/> return null
        // rather than an empty string.
        if (child != null && child.hasChildNodes()) {
            text = child.getTextContent();
        }
        
        return text;
    }

    /**
     * 供注解配置方式使用。
     * <p>
     * 从指定的实现类中获取配置信息。
     * 
     * @param strResourceImplName 资源实现类的名称。
     * @return 资源实现类。
     * 
     * 
     * @see com.torrerio.services.rest.commontypes.ResourceConfig
     */
    public ResourceConfig loadResourceByImplName(String strResourceImplName) {
        ResourceConfig config = null;
        String implName = strResourceImplName;
        
        // A null or empty name returns null without attempting to load a class.
        if (implName == null || implName.equals("")) {
            return config;
        }
        
        Class<?> resourceImplClass = null;
        try {
            // Class.forName(String) uses the loader that defined this class, not the context
            // loader used to find the XML files; a ClassNotFoundException here is caught below,
            // logged, and the result stays null.
            resourceImplClass = Class.forName(implName);
            Resource annotationConfig = resourceImplClass.getAnnotation(Resource.class);
            // A class without the Resource annotation produces no config and no warning.
            if (annotationConfig != null) {
                String configID = annotationConfig.configID();
                String strResourceType = annotationConfig.resourceType();
                String urlTemplate = annotationConfig.urlTemplate();
                String encTemp = annotationConfig.extensionEncoderBeanNames();
                String decTemp = annotationConfig.extensionDecoderBeanNames();
                String httpMethods = annotationConfig.extensionHttpMethodBeanName();
                
                String[] encoderBeanNames = null;
                String[] decoderBeanNames = null;
                ResourceType resourceType = null;
                
                // An unknown resourceType is logged and left null, and the config is still built.
                if (strResourceType != null && !strResourceType.equals("")) {
                    try {
                        resourceType = ResourceType.valueOf(strResourceType);
                    } catch (Exception e) {
                        logger.warn(resourceManager
                                .getMessage("JarResourceFinder.loadResourceByImplName.argument.strResourceType.notResourceType"));
                    }
                }
                
                // Bean names are comma-separated; an empty attribute leaves the array null rather
                // than empty.
                if (encTemp != null && !encTemp.equals("")) {
                    encoderBeanNames = splitImplNames(encTemp);
                }
                if (decTemp != null && !decTemp.equals("")) {
                    decoderBeanNames = splitImplNames(decTemp);
                }
                
                List<String> urlTemplates = new ArrayList<String>();
                String temp = urlTemplate.trim();
                urlTemplates.add(temp);
                
                // 模板不以}结尾时，再增加一个带扩展名的模板
                String urlTemplateFormated = temp + ".{postfix}";
                if (!temp.endsWith("}") && !urlTemplates.contains(urlTemplateFormated)) {
                    urlTemplates.add(urlTemplateFormated);
                }
                
                config = new ResourceConfig(configID, resourceType, urlTemplates, strResourceImplName, encoderBeanNames,
                        decoderBeanNames, httpMethods);
                // getMethodAsForm is not a constructor argument, so it is set after construction.
                config.setGetMethodAsForm(annotationConfig.getMethodAsForm());
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        
        return config;
    }

    /**
     * 字符串分割。
     * @param str 用逗号将字符串进行分隔，并去除每一项首尾的空白。
     * @return 分割以后的字符串数组。
     */
    private String[] splitImplNames(String str) {
        // Example: " a, b ,c " becomes ["a","b","c"]; an inner empty item is kept, so "a,,b" gives
        // an empty middle entry, while String.split drops trailing empty items.
        String temp = str.trim();
        String[] retStr = temp.split(",");
        for (int i = 0; i < retStr.length; i++) {
            retStr[i] = retStr[i].trim();
        }
        return retStr;
        
    }

}
