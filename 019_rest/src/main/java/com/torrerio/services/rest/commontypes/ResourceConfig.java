/*
 * Describes one resource registration. It holds a configuration ID, URL templates, a resource type
 * and implementation name, optional encoder, decoder and HTTP-action bean names, and the
 * GET-as-form, no-match, priority and parent settings. One constructor copies another config and
 * one takes the main settings; everything else comes through setters. equals and hashCode compare
 * all eleven instance fields, arrays by their elements.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 资源信息
 */
public class ResourceConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String configID;

	private List<String> urlTemplates;

	private ResourceType resourceType;

	private String resourceImpl;

	private String[] extensionEncoderBeanNames;

	private String[] extensionDecoderBeanNames;

	private String extensionHttpActionHandlerBeanName;

	private boolean noMatch;

	private boolean getMethodAsForm = false;

	private ResourceConfigPri pri;

	private String parent;

	public ResourceConfig() {
	}

	/**
	 * Copies every field of rConfig. The URL template list and both name arrays become new
	 * containers, so adding to or replacing entries in them here does not reach rConfig. pri is
	 * shared by reference.
	 */
	public ResourceConfig(ResourceConfig rConfig) {
		if (rConfig == null) {
			// A null source is rejected with an IllegalArgumentException that carries no message.
			throw new IllegalArgumentException();
		}
		this.configID = rConfig.getConfigID();
		if (rConfig.urlTemplates != null) {
			this.urlTemplates = new ArrayList<String>(rConfig.urlTemplates.size());
			this.urlTemplates.addAll(rConfig.urlTemplates);
		}
		this.resourceImpl = rConfig.resourceImpl;
		this.resourceType = rConfig.resourceType;
		this.extensionHttpActionHandlerBeanName = rConfig.extensionHttpActionHandlerBeanName;
		if (rConfig.extensionEncoderBeanNames != null) {
			int length = rConfig.extensionEncoderBeanNames.length;
			this.extensionEncoderBeanNames = Arrays.copyOf(rConfig.extensionEncoderBeanNames, length);
		}
		if (rConfig.extensionDecoderBeanNames != null) {
			int length = rConfig.extensionDecoderBeanNames.length;
			this.extensionDecoderBeanNames = Arrays.copyOf(rConfig.extensionDecoderBeanNames, length);
		}
		this.getMethodAsForm = rConfig.getMethodAsForm;
		this.noMatch = rConfig.noMatch;
		this.pri = rConfig.pri;
		this.parent = rConfig.parent;
	}


	/**
	 * @param configID 配置标识
	 * @param resourceType 资源类型
	 * @param urlTemplate 路径信息
	 * @param resourceImpl 资源实现类
	 * @param extensionEncoderBeanName bean定义文件的 bean Name，对应扩展的编码器
	 * @param extensionDecoderBeanNames  bean定义文件的 bean Name，对应扩展的解码器
	 * @param extensionHttpActionHandlerBeanName 扩展的HttpAction处理
	 */
	public ResourceConfig(String configID, ResourceType resourceType, List<String> urlTemplate, String resourceImpl,
						  String[] extensionEncoderBeanName, String[] extensionDecoderBeanNames, String extensionHttpActionHandlerBeanName) {
		// The caller's template list is stored as is, so the caller's later changes to it show up
		// in this config, while both bean-name arrays are copied. noMatch, getMethodAsForm, pri
		// and parent keep their defaults: false, false, null and null.
		this.configID = configID;
		this.urlTemplates = urlTemplate;
		this.resourceType = resourceType;
		this.resourceImpl = resourceImpl;
		this.extensionHttpActionHandlerBeanName = extensionHttpActionHandlerBeanName;
		if (extensionEncoderBeanName != null) {
			int length = extensionEncoderBeanName.length;
			this.extensionEncoderBeanNames = new String[length];
			System.arraycopy(extensionEncoderBeanName, 0, this.extensionEncoderBeanNames, 0, length);
		}
		if (extensionDecoderBeanNames != null) {
			int length = extensionDecoderBeanNames.length;
			this.extensionDecoderBeanNames = new String[length];
			System.arraycopy(extensionDecoderBeanNames, 0, this.extensionDecoderBeanNames, 0, length);
		}
	}

	/**
	 * Hashes the same eleven fields as equals. HashCodeBuilder hashes arrays by their elements, so
	 * two configs with distinct but equal name arrays get the same hash.
	 */
	public int hashCode() {
		return new HashCodeBuilder()
				.append(this.configID)
				.append(this.extensionDecoderBeanNames)
				.append(this.extensionEncoderBeanNames)
				.append(this.extensionHttpActionHandlerBeanName)
				.append(this.getMethodAsForm)
				.append(this.noMatch)
				.append(this.parent)
				.append(this.pri)
				.append(this.resourceImpl)
				.append(this.resourceType)
				.append(this.urlTemplates)
				.toHashCode();
	}

	public boolean equals(Object object) {
		// instanceof already rejects null, and instances of subclasses pass this check.
		if (object == null || !(object instanceof ResourceConfig)) {
			return false;
		}
		if (object == this) {
			return true;
		}
		ResourceConfig rhs = (ResourceConfig) object;
		// EqualsBuilder compares the name arrays element by element and the template lists through
		// List.equals, so order matters in both. A null array and an empty one count as different.
		return new EqualsBuilder()
				.append(this.configID, rhs.configID)
				.append(this.extensionDecoderBeanNames, rhs.extensionDecoderBeanNames)
				.append(this.extensionEncoderBeanNames, rhs.extensionEncoderBeanNames)
				.append(this.extensionHttpActionHandlerBeanName, rhs.extensionHttpActionHandlerBeanName)
				.append(this.getMethodAsForm, rhs.getMethodAsForm)
				.append(this.noMatch, rhs.noMatch)
				.append(this.parent, rhs.parent)
				.append(this.pri, rhs.pri)
				.append(this.resourceImpl, rhs.resourceImpl)
				.append(this.resourceType, rhs.resourceType)
				.append(this.urlTemplates, rhs.urlTemplates)
				.isEquals();
	}

	public String getConfigID() {
		return this.configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}

	public String getParent() {
		return this.parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public ResourceType getResourceType() {
		return this.resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public boolean isNoMatch() {
		return this.noMatch;
	}

	public void setNoMatch(boolean noMatch) {
		this.noMatch = noMatch;
	}

	/**
	 * Returns the live list, unlike the array getters, so changes made through it alter this
	 * config and its hash.
	 */
	public List<String> getUrlTemplates() {
		return urlTemplates;
	}

	public void setUrlTemplates(List<String> urlTemplate) {
		this.urlTemplates = urlTemplate;
	}

	public String getResourceImpl() {
		return this.resourceImpl;
	}

	public void setResourceImpl(String resourceImpl) {
		this.resourceImpl = resourceImpl;
	}

	/**
	 * 扩展编码器bean定义
	 *
	 * @return 扩展编码器的名称
	 */
	public String[] getExtensionEncoderBeanNames() {
		// Returns a copy, or null when no array or an empty one is stored; for example, after
		// setting new String[0] this getter returns null.
		String[] result = null;
		if (this.extensionEncoderBeanNames != null && this.extensionEncoderBeanNames.length > 0) {
			result = new String[this.extensionEncoderBeanNames.length];
			System.arraycopy(this.extensionEncoderBeanNames, 0, result, 0, result.length);
		}
		return result;

	}


	/**
	 * Keeps the caller's array itself, so the caller's later writes to it change this config.
	 */
	public void setExtensionEncoderBeanNames(String[] extensionEncoderBeanName) {
		this.extensionEncoderBeanNames = extensionEncoderBeanName;
	}

	/**
	 * 扩展解码器bean定义
	 *
	 * @return 扩展解码器的名称
	 */
	public String[] getExtensionDecoderBeanNames() {
		// Works like the encoder getter: a copy, or null when the stored array is missing or
		// empty.
		String[] result = null;
		if (this.extensionDecoderBeanNames != null && this.extensionDecoderBeanNames.length > 0) {
			result = new String[this.extensionDecoderBeanNames.length];
			System.arraycopy(this.extensionDecoderBeanNames, 0, result, 0, result.length);
		}
		return result;
	}

	/**
	 * As with the encoder setter, the array is kept by reference.
	 */
	public void setExtensionDecoderBeanNames(String[] extensionDecoderBeanNames) {
		this.extensionDecoderBeanNames = extensionDecoderBeanNames;
	}

	/**
	 * 扩展的HttpAction bean定义
	 *
	 * @return HttpAction 的名称
	 */
	public String getExtensionHttpActionHandlerBeanName() {
		return this.extensionHttpActionHandlerBeanName;
	}

	public void setExtensionHttpActionHandlerBeanName(String extensionHttpActionHandlerBeanName) {
		this.extensionHttpActionHandlerBeanName = extensionHttpActionHandlerBeanName;
	}

	public boolean isGetMethodAsForm() {
		return this.getMethodAsForm;
	}

	public void setGetMethodAsForm(boolean getMethodAsForm) {
		this.getMethodAsForm = getMethodAsForm;
	}

	public ResourceConfigPri getPri() {
		return this.pri;
	}

	public void setPri(ResourceConfigPri pri) {
		this.pri = pri;
	}

}
