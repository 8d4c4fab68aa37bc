package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 关于组件信息类，包含了组件资源 ID 、提供组件相关功能的 bean 的名称和该 bean 的实现类名以及组件内有关子组件
 * （如编解码组件）的信息。
 */
public class DomainComponentInfo implements Serializable {

    private static final long serialVersionUID = -8800079664583612438L;
    /**
     * 关于组件的资源标识。
     */
    private String domainResourceID;
    /**
     * 该组件提供数据功能的 bean 名称。
     */
    private String domainInstanceBeanName;
    /**
     * 该组件提供数据功能的 bean 的实现类名。
     */
    private String domainImplClassName;
    /**
     * 编码类 bean 的名称。如果数据组件内无编码类，则该对象为 <code>null</code>。
     */
    private String[] extensionEncoderBeanName;
    /**
     * 解码类 bean 的名称。如果数据组件内无解码类，则该对象为 <code>null</code> 。
     */
    private String[] extensionDecoderBeanNames;

    /**
     * Stores a copy of the array, so later changes to the caller's array don't reach this object.
     * Null stays null and an empty array stays empty.
     */
    public void setExtensionEncoderBeanName(String[] extensionEncoderBeanName) {
        if (extensionEncoderBeanName == null) {
            this.extensionEncoderBeanName = null;
        } else {
            int length = extensionEncoderBeanName.length;
            this.extensionEncoderBeanName = new String[length];
            for (int i = 0; i < length; i++) {
                this.extensionEncoderBeanName[i] = extensionEncoderBeanName[i];
            }
        }
    }

    /**
     * 返回解码 bean 的名称。如果数据组件内无解码类，则该方法返回长度为 0 的数组。
     *
     * @return 解码 bean 的名称
     */
    public String[] getExtensionDecoderBeanNames() {
        // A null array and an empty array both yield a new zero-length array, so this getter never
        // returns null.
        if (this.extensionDecoderBeanNames == null || this.extensionDecoderBeanNames.length <= 0) {
            return new String[0];
        }

        // Returns a copy so callers can't change the stored names.
        String[] ids = new String[this.extensionDecoderBeanNames.length];
        System.arraycopy(this.extensionDecoderBeanNames, 0, ids, 0, ids.length);
        return ids;
    }

    /**
     * 设置解码 bean 的名称。
     *
     * @param extensionDecoderBeanNames 解码 bean 的名称
     */
    public void setExtensionDecoderBeanNames(String[] extensionDecoderBeanNames) {
        // Copies on the way in. Null stays null, and the getter later turns that into an empty
        // array.
        this.extensionDecoderBeanNames = extensionDecoderBeanNames == null ? null
                : Arrays.copyOf(extensionDecoderBeanNames, extensionDecoderBeanNames.length);
    }
    /**
     * 返回关于数据组件的资源 ID。
     *
     * @return 返回关于数据组件的资源 ID。
     */
    public String getDomainResourceID() {
        return domainResourceID;
    }

    /**
     * 复制构造函数。
     *
     * @param dcInfo 被复制的组件信息
     */
    public DomainComponentInfo(DomainComponentInfo dcInfo) {
        // dcInfo must not be null, because a null argument throws NullPointerException on this
        // first field access.
        this.domainResourceID = dcInfo.domainResourceID;
        this.domainInstanceBeanName = dcInfo.domainInstanceBeanName;
        this.domainImplClassName = dcInfo.domainImplClassName;
        // Each array is copied element by element, so the two objects never share an array. A null
        // array stays null.
        if (dcInfo.extensionEncoderBeanName != null) {
            int length = dcInfo.extensionEncoderBeanName.length;
            this.extensionEncoderBeanName = new String[length];
            for (int i = 0; i < length; i++) {
                this.extensionEncoderBeanName[i] = dcInfo.extensionEncoderBeanName[i];
            }
        }
        if (dcInfo.extensionDecoderBeanNames != null) {
            int length = dcInfo.extensionDecoderBeanNames.length;
            this.extensionDecoderBeanNames = new String[length];
            for (int i = 0; i < length; i++) {
                this.extensionDecoderBeanNames[i] = dcInfo.extensionDecoderBeanNames[i];
            }
        }
    }

    /**
     * DomainComponentInfo 构造函数。
     *
     * @param domainResourceID 组件的资源标识。
     * @param domainInstanceBeanName 组件提供数据功能的 bean 名称。
     * @param domainImplClassName 组件提供数据功能的 bean 的实现类名。
     * @param extensionEncoderBeanName 组件内编码的 bean 名称。
     * @param extensionDecoderBeanNames 组件内解码的bean 名称。
     */
    public DomainComponentInfo(String domainResourceID, String domainInstanceBeanName,
                               String domainImplClassName,
                               String[] extensionEncoderBeanName,
                               String[] extensionDecoderBeanNames) {

        this.domainResourceID = domainResourceID;
        this.domainInstanceBeanName = domainInstanceBeanName;
        this.domainImplClassName = domainImplClassName;
        // Both arrays are copied, so later changes to the caller's arrays don't reach this object.
        // Null arguments leave the fields null.
        if (extensionEncoderBeanName != null) {
            int length = extensionEncoderBeanName.length;
            this.extensionEncoderBeanName = new String[length];
            for (int i = 0; i < length; i++) {
                this.extensionEncoderBeanName[i] = extensionEncoderBeanName[i];
            }
        }

        if (extensionDecoderBeanNames != null) {
            int length = extensionDecoderBeanNames.length;
            this.extensionDecoderBeanNames = new String[length];
            for (int i = 0; i < length; i++) {
                this.extensionDecoderBeanNames[i] = extensionDecoderBeanNames[i];
            }
        }
    }

    /**
     * All fields start null. The array getters still return empty arrays, never null.
     */
    public DomainComponentInfo() {
    }

    /**
     * 设置关于数据组件的资源 ID。
     *
     * @param domainResourceID 关于数据组件的资源 ID。
     */
    public void setDomainResourceID(String domainResourceID) {
        this.domainResourceID = domainResourceID;
    }

    /**
     * 返回组件提供数据功能的 bean 名称。
     *
     * @return 返回组件提供数据功能的 bean 名称。
     */
    public String getDomainInstanceBeanName() {
        return domainInstanceBeanName;
    }

    /**
     * 设置组件提供数据功能的 bean 名称。
     *
     * @param domainInstanceBeanName 组件提供数据功能的 bean 名称。
     */
    public void setDomainInstanceBeanName(String domainInstanceBeanName) {
        this.domainInstanceBeanName = domainInstanceBeanName;
    }

    /**
     * 返回组件提供数据功能的 bean 的实现类名。
     *
     * @return 组件提供数据功能的 bean 的实现类名。
     */
    public String getDomainImplClassName() {
        return domainImplClassName;
    }

    /**
     * 设置组件提供数据功能的 bean 的实现类名。
     *
     * @param domainImplClassName 组件提供数据功能的 bean 的实现类名。
     */
    public void setDomainImplClassName(String domainImplClassName) {
        this.domainImplClassName = domainImplClassName;
    }

    /**
     * 返回编码 bean 的名称。如果数据组件内无编码类，则该方法返回长度为 0 的数组。
     *
     * @return 编码 bean 的名称。如果数据组件内无编码类，则该方法返回长度为 0 的数组。
     */
    public String[] getExtensionEncoderBeanName() {
        // A null or empty array yields a new empty array. Otherwise the result is a copy, so the
        // stored array is never handed out.
        if (this.extensionEncoderBeanName == null || this.extensionEncoderBeanName.length <= 0) {
            return new String[0];
        }
        String[] tempNames = new String[this.extensionEncoderBeanName.length];
        System.arraycopy(this.extensionEncoderBeanName, 0, tempNames, 0, tempNames.length);

        return tempNames;
    }
}
