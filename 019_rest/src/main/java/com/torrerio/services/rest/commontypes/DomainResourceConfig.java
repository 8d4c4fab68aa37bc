/*
 * Holds the extra settings that bind a custom resource path to a component bean and to a reflected
 * Method that runs for it, on top of the base ResourceConfig settings. It also keeps flags for
 * whether that method is simple or polymorphic, and the id used when a second-level custom
 * resource is turned into a resource. The full constructor passes its first seven arguments to the
 * base class and keeps the last six here. The copy constructor copies the base state and then
 * these six fields. equals and hashCode fold in the base class result plus all six fields.
 */
package com.torrerio.services.rest.commontypes;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DomainResourceConfig 为自定义资源动态配置类，支持 REST 扩展对域模型的扩展注册。
 */
@SuppressWarnings("serial")
public class DomainResourceConfig extends ResourceConfig {

    private static final long serialVersionUID = 1L;
    /**
     * 自定义资源路径中引用的组件实例 id
     */
    private String domainInstanceBeanName;
    /**
     * 自定义资源路径
     */
    private String domianPath;
    /**
     * 自定义资源路径对象的执行函数
     */
    private Method domainMethod;
    /**
     * 是否为简单的执行函数
     */
    private boolean simapleMethod;
    /**
     * 二级自定义资源转换成资源时使用的 id
     */
    private String domainResourceID;

    /** 是否是多态方法 */
    private boolean isPolymorphiomMethod;

    /**
     * Leaves every domain field null or false, so they must be filled through the setters before
     * the config is used.
     */
    public DomainResourceConfig() {
        super();
    }

    public DomainResourceConfig (String configID, ResourceType resourceType,
                                 List<String> urlTemplate, String resourceImpl,
                                 String [] extensionEncoderBeanName, String[]  extensionDecoderBeanNames,
                                 String extensionHttpActionHandlerBeanName, String domainInstanceBeanName,
                                 String domainResourcePath, Method domainMethod, boolean isSimpleMethod,
                                 String domainResourceID, boolean isPolymorphiomMethod) {
        // The first seven arguments go to ResourceConfig unchanged; only the domain arguments are
        // stored in this class.
        super(configID, resourceType, urlTemplate, resourceImpl, extensionEncoderBeanName,
                extensionDecoderBeanNames, extensionHttpActionHandlerBeanName);
        this.domainInstanceBeanName = domainInstanceBeanName;
        // The domainResourcePath argument is stored in domianPath, the field that getDomianPath
        // and setDomianPath use.
        this.domianPath = domainResourcePath;
        this.domainMethod = domainMethod;
        this.simapleMethod = isSimpleMethod;
        this.domainResourceID = domainResourceID;
        this.isPolymorphiomMethod = isPolymorphiomMethod;
    }

    /**
     * 获取自定义资源路径对应的组件 id
     *
     * @return  组件 id
     */
    public String getDomainInstanceBeanName() {
        return domainInstanceBeanName;
    }

    /**
     * 设置自定义资源路径对应的组件 id
     *
     * @param domainInstanceBeanName  组件 id
     */
    public void setDomainInstanceBeanName(String domainInstanceBeanName) {
        this.domainInstanceBeanName = domainInstanceBeanName;
    }

    /**
     * 获取自定义资源路径
     *
     * @return 资源路径
     */
    public String getDomianPath() {
        return domianPath;
    }

    /**
     * 设置自定义资源路径
     *
     * @param domianPath 资源路径
     */
    public void setDomianPath(String domianPath) {
        this.domianPath = domianPath;
    }

    /**
     * 获取是否多态方法类型
     */
    public boolean isPolymorphiomMethod() {
        return isPolymorphiomMethod;
    }

    /**
     * 设置是否多态方法类型
     */
    public void setPolymorphiomMethod(boolean isPolymorphiomMethod) {
        this.isPolymorphiomMethod = isPolymorphiomMethod;
    }

    /**
     * 获取自定义资源路径对象的执行函数
     *
     * @return  执行函数
     */
    public Method getDomainMethod() {
        return domainMethod;
    }

    /**
     * 设置自定义资源路径对象的执行函数
     *
     * @param domainMethod  执行函数
     */
    public void setDomainMethod(Method domainMethod) {
        this.domainMethod = domainMethod;
    }

    /**
     * Reads the simapleMethod flag set by the constructor's isSimpleMethod argument or by
     * setSimapleMethod.
     */
    public boolean isSimapleMethod() {
        return simapleMethod;
    }

    public void setSimapleMethod(boolean isSimapleMethod) {
        this.simapleMethod = isSimapleMethod;
    }

    public String getDomainResourceID() {
        return domainResourceID;
    }

    public void setDomainResourceID(String domainResourceID) {
        this.domainResourceID = domainResourceID;
    }

    /**
     * 复制构造函数
     *
     * @param config  自定义资源配置信息
     */
    public DomainResourceConfig(DomainResourceConfig config) {
        super(config);
        // With a null config the domain fields stay null and false; otherwise the six fields are
        // copied one by one, and the Method reference is shared rather than duplicated.
        if(config != null) {
            this.domainInstanceBeanName = config.domainInstanceBeanName;
            this.domianPath = config.domianPath;
            this.domainMethod = config.domainMethod;
            this.simapleMethod = config.simapleMethod;
            this.domainResourceID = config.domainResourceID;
            this.isPolymorphiomMethod = config.isPolymorphiomMethod;
        }
    }

    @Override
    public int hashCode() {
        // appendSuper mixes in the base hash first and then each domain field, so configs that are
        // equal under equals also hash alike; a field added to equals must be appended here too.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(this.domainInstanceBeanName)
                .append(this.domianPath)
                .append(this.domainMethod)
                .append(this.simapleMethod)
                .append(this.domainResourceID)
                .append(this.isPolymorphiomMethod)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and unrelated types before the cast below, so a plain
        // ResourceConfig passed here is never equal.
        if (!(obj instanceof DomainResourceConfig)) {
            return false;
        }
        DomainResourceConfig rhs = (DomainResourceConfig) obj;
        // The base equality result is combined with all six domain fields; the order differs from
        // hashCode but does not affect the outcome, and domainMethod uses Method.equals.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.isPolymorphiomMethod, rhs.isPolymorphiomMethod)
                .append(this.simapleMethod, rhs.simapleMethod)
                .append(this.domainInstanceBeanName, rhs.domainInstanceBeanName)
                .append(this.domainMethod, rhs.domainMethod)
                .append(this.domainResourceID, rhs.domainResourceID)
                .append(this.domianPath, rhs.domianPath)
                .isEquals();
    }
}
