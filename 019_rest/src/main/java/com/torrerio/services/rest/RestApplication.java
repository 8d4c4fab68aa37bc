/*
 * A Restlet application that builds its routing tree from resource bindings supplied by a
 * RestContext, plus bindings added by hand. The RestContext is stored as a context attribute.
 * loadUrlBindings asks the RestContext's resource manager for URL binding information and
 * registers the ServerResource class under every template. createInboundRoot attaches the class
 * bindings and then the Restlet bindings to a prefix-matching, best-match Router, and places it
 * behind the filter chain if filters were added. Bindings added after createInboundRoot has run
 * are not in the router it returned.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.URLBindingInfo;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Filter;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 包名:			com.torrerio.services.rest
 * 类名称：		RestApplication
 * 类描述：		RESTful服务应用类。
 */
public class RestApplication extends Application {
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	
	static LocLogger logger = locLoggerFactory
			.getLocLogger(RestApplication.class);
	
	private com.torrerio.services.util.ResourceManager resourceManager =
			new com.torrerio.services.util.ResourceManager("resource/rest");

	/**
	 * 第一个filter
	 */
	private Filter firstFilter = null;
	/**
	 * 最后一个filter
	 */
	private Filter lastFilter = null;
	/**
	 * 映射集合，key=url,value=restlet
	 */
	private Map<String, Restlet>restletBindings = new HashMap<String, Restlet>();
	/**
     * 类型常量：资源配置上下文
     */
    public final static String RESTCONTEXTNAME = "org.supermap.rest.restContext";

	public RestApplication(RestContext context) {
		// The no-arg constructor gives the application a fresh Context before the rest context is
		// stored in it.
		this();
		this.setRestContext(context);
		// 加载资源配置
		this.loadUrlBindings();
	}

	public RestApplication() {
		super();
		this.setContext(new Context());
	}

	/**
     * setRestContext:(设置资源上下文的上下文)
     *
     * @param context
     *            资源上下文
     */
    public void setRestContext(RestContext context) {
        Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
        // setAttributes replaces the context's attributes with this map, which holds only the rest
        // context.
        attributes.put(RESTCONTEXTNAME, context);
        if (this.getContext() == null) {
            this.setContext(new Context());
        }
        this.getContext().setAttributes(attributes);
    }
    
    /**
     * getRestContext:(得到资源上下文对象)
     *
     * @return RestContext 资源上下文对象
     */
    public RestContext getRestContext() {
        RestContext result = null;
        if (this.getContext() != null) {
            // 取出上下文对象
            result = (RestContext) this.getContext().getAttributes()
                    .get(RESTCONTEXTNAME);
        }
        // Returns null when there is no context or the attribute was never set.
        return result;
    }

	public Restlet createInboundRoot() {
		Router router = new Router(getContext());
		router.setFinderClass(Finder.class);
		// With MODE_STARTS_WITH a template matches any URL beginning with it; MODE_BEST_MATCH
		// sends the request to the highest-scoring route.
		router.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
		router.setRoutingMode(Router.MODE_BEST_MATCH);
		
		try {
			// Covers the no-arg constructor path, where setRestContext is called after
			// construction and nothing has been loaded yet.
			if (!this.initialized && this.getRestContext() != null) {
				this.loadUrlBindings();
			}
			if ((this.resourceBindings != null) && (this.resourceBindings.size() > 0)) {
				// resourceBindings is a LinkedHashMap, so class routes are attached in insertion
				// order; restletBindings is a HashMap and has no fixed order.
				for (String urlTemplate : this.resourceBindings.keySet()) {
					Class resourceImpClass = this.resourceBindings.get(urlTemplate);
					// The "/" template becomes the default route, used when no other route
					// matches.
					if (urlTemplate != null && urlTemplate.equals("/")) {
						router.attachDefault(resourceImpClass);
					} else {
						router.attach(urlTemplate, resourceImpClass);
					}
					logger.debug(resourceManager.getMessage(
							"RestApplication.createInboundRoot.loadResourceClass.succed", resourceImpClass
							.getName()));
				}
			}

			if ((this.restletBindings != null) && (this.restletBindings.size() != 0)) {
				for (String urlTemplate : this.restletBindings.keySet()) {
					Restlet next = restletBindings.get(urlTemplate);
					if (urlTemplate != null && urlTemplate.equals("/")) {
						router.attachDefault(next);
					} else {
						router.attach(urlTemplate, next);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the router is returned with the routes attached so
			// far.
			String excepMsg = Tool.getExceptionMsg(resourceManager.getMessage("ERROR"), e);
			logger.warn(excepMsg);
		}

		if (this.firstFilter != null) {
			// A non-null firstFilter means at least one filter was added, so lastFilter is also
			// set and the chain ends at the router.
			this.lastFilter.setNext(router);
			return this.firstFilter;
		}
		return router;
	}
	
	public void addFilter(Filter filter){
		if (filter == null)
			return;

		// Filters are chained in the order addFilter is called; null filters are ignored.
		if (this.lastFilter != null) {
			this.lastFilter.setNext(filter);

			this.lastFilter = filter;
		} else {
			this.firstFilter = filter;
			this.lastFilter = filter;
		}
	}
	
	public void addResourceBinding(Map<String, Class<? extends ServerResource>> rsBindings) {
		if ((rsBindings != null) && (rsBindings.size() > 0)) {
			for (Map.Entry<String, Class<? extends ServerResource>> entry : rsBindings.entrySet()) {
				String pattern = entry.getKey();

				Class cls = entry.getValue();

				// An entry with the same pattern as an existing one replaces its class.
				this.resourceBindings.put(pattern, cls);
			}
		}
	}
	
	/**
	 * 映射集合，key=url,value=Class<? extends ServerResource>
	 */
	private Map<String, Class<? extends ServerResource>> resourceBindings = new LinkedHashMap<String, Class<? extends ServerResource>>();
	/**
	 * 是否初始化的标志
	 */
	private boolean initialized = false;

	/**
	 * 加载资源URL映射信息
	 */
	private void loadUrlBindings() {
		// 加载资源配置信息
		attachUrlBindings(getRestContext().getResourceManager().getAllURLBindingInfo());
		this.initialized = true;
	}

	/**
	 * <p>
	 * 描述：attachUrlBindings:(注册映射信息)
	 * 
	 */
	private void attachUrlBindings(List<URLBindingInfo> activeURLBindingInfoList) {
		// A null or empty list leaves the bindings unchanged.
		if ((activeURLBindingInfoList == null) || (activeURLBindingInfoList.size() == 0)) {
			return;
		}
		
		for (int i = 0; i < activeURLBindingInfoList.size(); i++) {
			Object tmp = activeURLBindingInfoList.get(i);
			// The instanceof check also skips null entries.
			if (!(tmp instanceof URLBindingInfo)) {// 不是资源绑定，则不处理
				continue;
			}
			
			URLBindingInfo urlBindingInfo = (URLBindingInfo) tmp;
			// Bindings without an implementation name or without URL templates are skipped.
			if ((StringUtils.isEmpty(urlBindingInfo.getResourceImplName())) || (urlBindingInfo.getURLTemplates() == null) || (urlBindingInfo.getURLTemplates().size() == 0)) {
				continue;
			}

			String resourceImplName = urlBindingInfo.getResourceImplName();

			Class resourceClass = null;
			try {
				resourceClass = Tool.safeClassForName(resourceImplName);
				// Classes that are not ServerResource subclasses are skipped without a log
				// message; an exception skips only this binding and logs its name.
				if ((resourceClass != null) && (ServerResource.class.isAssignableFrom(resourceClass))) {
					for(String urltemplate: urlBindingInfo.getURLTemplates())
					{
						// A later binding for the same template replaces the earlier class.
						resourceBindings.put(urltemplate, resourceClass);
					}
				}

			} catch (Exception e) {
				logger.warn(resourceManager.getMessage("RestApplication.attach.loadResourceImp.failed",
						resourceImplName));
			}

		}
	}
	
	public boolean attach(String url, Restlet restlet) {
		if (url != null && restlet != null) {
			// A URL attached again replaces the earlier Restlet; a null URL or Restlet returns
			// false and adds nothing.
			restletBindings.put(url, restlet);
			return true;
		} else {
			return false;
		}
	}

	public Filter getFirstFilter() {
		return firstFilter;
	}
}
