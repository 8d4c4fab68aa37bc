package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示名称：URLBindingInfo</p> <p>
 * 表示描述：资源 URL绑定信息，URLBindingInfo
 *用来描述资源实现类与对应的 URL 模板
*/
public class URLBindingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> urlTemplate;
	private String resourceImplName;

	public URLBindingInfo() {

	}

	/**
	 * Both references are kept as given. Later changes to the list show here.
	 */
	public URLBindingInfo(List<String> urlTemplate, String resourceImplName) {
		this.urlTemplate = urlTemplate;
		this.resourceImplName = resourceImplName;
	}

	/**
	 * 复制构造函数
	 * 
	 * @param urlBindingInfo
	 *            传入的资源信息
	 */
	public URLBindingInfo(URLBindingInfo urlBindingInfo) {
		if (urlBindingInfo == null) {
			throw new IllegalArgumentException();
		}
		this.resourceImplName = urlBindingInfo.getResourceImplName();
		// The template list is copied into a new ArrayList, so adding or removing templates in
		// either object leaves the other unchanged.
		if (null != urlBindingInfo.getURLTemplates()) {
			this.urlTemplate = new ArrayList<String>();
			for (String template : urlBindingInfo.getURLTemplates()) {
				this.urlTemplate.add(template);
			}
		}
	}

	/**
	 * A null config leaves both fields null. This constructor makes no copy of the list it is
	 * given.
	 */
	public URLBindingInfo(ResourceConfig rInfo) {
		if (null != rInfo) {
			this.resourceImplName = rInfo.getResourceImpl();
			this.urlTemplate = rInfo.getUrlTemplates();
		}
	}

	/**
	 * <p>
	 * 表示名称：URL模板</p> <p>
	 * 表示描述：描述可用的 URL 模板。
	 * 
	 * 
	 * @return URL模板
	 */
	public List<String> getURLTemplates() {
		return this.urlTemplate;
	}

	/**
	 * <p>
	 * 表示名称：URL模板</p> <p>
	 * 表示描述：描述可用的 URL 模板。
	 * 
	 * @see String
	 * @param urlTemplate
	 *            URL模板
	 */
	public void setURLTemplates(List<String> urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	/**
	 * 表示名称：资源实现类</p> <p>
	 * 表示描述：资源实现类所对应的类名字符串。
	 * 
	 * 
	 * @return 资源实现类
	 */
	public String getResourceImplName() {
		return resourceImplName;
	}

	/**
	 * 表示名称：资源实现类</p> <p>
	 * 表示描述：资源实现类所对应的类名字符串。
	 * 
	 * @see String
	 * @param resourceImplName
	 *            资源实现类
	 */
	public void setResourceImplName(String resourceImplName) {
		this.resourceImplName = resourceImplName;
	}

}
