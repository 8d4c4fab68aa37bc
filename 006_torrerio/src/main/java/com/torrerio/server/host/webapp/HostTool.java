/*
 * Static helpers for the web-app host: resolve cluster service types against class names listed in
 * the server's config metadata, read component name mappings, and fetch the Config stored in the
 * servlet context. The two private loaders turn each listed name into a Class, dropping any not
 * found; the getClusterService*Type methods then scan those classes' Component or Protocol
 * annotations for the first match with a ServiceInfo. The remaining methods delegate to
 * ServerImplTool or Tool.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.cal10n.LocLogger;

public class HostTool {

	private static ResourceManager hostResourceManager =
			new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	/**
	 * The logger is keyed to OperateLicIni, so its output appears under that class's name.
	 */
	private static LocLogger hostLogger = LogUtil.getLocLogger(OperateLicIni.class, hostResourceManager);

	private HostTool(){}

	public static String getComponentType(Class<?> clz) {
		return ServerImplTool.getComponentType(clz);
	}

	/**
	 * Classes are reloaded on every call, in config order; a ClassNotFoundException is swallowed,
	 * so that entry simply never matches.
	 */
	private static List<Class> getInterfaceTypeClasses(ServerImpl serverImpl){
		List<Class> currentAppInfoClassess = new ArrayList<>();
		Config config = serverImpl.getConfig();
		List<TypeDefinition> typeDefinitions = config.getConfigMetaInfo().interfaceTypeDefinitions;
		if (typeDefinitions != null) {
			for (TypeDefinition typeDefinition : typeDefinitions) {
				String className = typeDefinition.type;
				try {
					Class clzss = Class.forName(className);
					currentAppInfoClassess.add(clzss);
				} catch (ClassNotFoundException e) {

				}
			}
		}
		return currentAppInfoClassess;
	}

	/**
	 * Same as getInterfaceTypeClasses but over compoenntTypeDefinitions.
	 */
	private static List<Class> getComponentTypeClasses(ServerImpl serverImpl){
		List<Class> currentAppInfoClassess = new ArrayList<>();
		Config config = serverImpl.getConfig();
		List<TypeDefinition> typeDefinitions = config.getConfigMetaInfo().compoenntTypeDefinitions;
		if (typeDefinitions != null) {
			for (TypeDefinition typeDefinition : typeDefinitions) {
				String className = typeDefinition.type;
				try {
					Class clzss = Class.forName(className);
					currentAppInfoClassess.add(clzss);
				} catch (ClassNotFoundException e) {

				}
			}
		}
		return currentAppInfoClassess;
	}

	/**
	 * 获取集群服务的组件类名
	 */
	public static String getClusterServiceComponentType(ServiceInfo si, ServerImpl serverImpl)
	{
		// Returned when type or protocol is null or empty, or when no class has a Component whose
		// type equals si.type ignoring case; protocol must be non-empty but is never compared.
		// Example: si.type "restmap" matches a class annotated with type "RESTMAP".
		String componentType = "domainComponent";
		List<Class> currentAppInfoClassess = getComponentTypeClasses(serverImpl);
		if (si.type != null && si.type.length() > 0 && si.protocol != null && si.protocol.length() > 0){
			for (Class clzss : currentAppInfoClassess){
				Component component = (Component)clzss.getAnnotation(Component.class);
				if (component != null){
					if (si.type.equalsIgnoreCase(component.type())){
						componentType = clzss.getCanonicalName();
						break;
					}
				}
			}
		}
		return componentType;
	}

	public static String getClusterServiceInterfaceType(ServiceInfo si, ServerImpl serverImpl)
	{
		// Interface counterpart: defaults to the empty string, and the first class whose Protocol
		// names contain si.protocol, as judged by Tool.isStrContainedInArray, wins; type must be
		// non-empty but is not compared.
		String componentType = "";
		List<Class> currentAppInfoClassess =getInterfaceTypeClasses(serverImpl);
		if (si.type != null && si.type.length() > 0 && si.protocol != null && si.protocol.length() > 0){
			for (Class clzss : currentAppInfoClassess){
				Protocol protocol = (Protocol) clzss.getAnnotation(Protocol.class);
				if (protocol != null){
					if (Tool.isStrContainedInArray(si.protocol, protocol.names())){
						componentType = clzss.getCanonicalName();
						break;
					}
				}
			}
		}
		return componentType;
	}

	public static String getClusterServiceName(String serviceName){
		return Tool.getClusterServiceName(serviceName);
	}

	/**
	 * Instantiates the Component annotation's nameMapping class through its no-argument
	 * constructor and returns the names it yields; without the annotation, or if instantiation
	 * fails, the list is empty.
	 */
	public static List<String> getContentByNameMapping(Object componentObj){
		List<String> contents = new ArrayList<>();
		Class clz = componentObj.getClass();
		Annotation annotation = clz.getAnnotation(Component.class);
		if (annotation != null){
			Component component = (Component)annotation;
			Class mappingClz = component.nameMapping();
			if (mappingClz != null){
				NameMapping nameMapping = null;
				try {
					nameMapping = (NameMapping)mappingClz.newInstance();
					contents.addAll(nameMapping.getNames(componentObj));
				} catch (InstantiationException e) {
					// Logs the exception's cause as the throwable, not the exception itself.
					hostLogger.debug(e.getMessage(), e.getCause());
				} catch (IllegalAccessException e) {
					hostLogger.debug(e.getMessage(), e.getCause());
				}
			}
		}
		return contents;
	}

	public static String[] getProtocolsFromInterfaceClass(Class<?> clz){
		return ServerImplTool.getProtocolsFromInterfaceClass(clz);
	}

	/**
	 * Returns null for a null context, or when the "com.torrerio.serverconfig" attribute is
	 * missing or not a Config, since instanceof is false for null.
	 */
	public static Config getConfig(final ServletContext servletContext)
	{
		if (servletContext == null)
		{
			return null;
		}
		Config config = null;
		Object obj = servletContext.getAttribute("com.torrerio.serverconfig");
		if (obj instanceof Config)
		{
			config = (Config) obj;
		}
		return config;
	}
}
