/*
 * Reads plugin descriptor properties files found under a resource path into ExtendPluginInfo
 * objects and folds together those with the same file name. getExtendPluginInfoByPath lists the
 * URLs, and loadPluginInfo opens each one and passes the stream to preLoadExtendPluginInfo. That
 * method collects semicolon-separated verifier, encoder and decoder class names, resource config
 * files, the enableOpenapi flag and comma-separated interface names. The component interface is
 * then taken from the Component annotation on a resource implementation class, and merge joins
 * infos by name. loadPlugins finally keeps the infos whose component interface is implemented by
 * an already loaded component object.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 处理插件的工具类
 *
 */
public class ExtendedPluginLoaderUtils {
		
	private static final String PROP_VERIFIERS = "verifiers";
	private static final String PROP_RESOURCES = "resourceFiles";
	private static final String PROP_ENCODERS = "encoders";
	private static final String PROP_DECODERS = "decoders";
	private static final String PROP_ENABLE_OPENAPI = "enableOpenapi";
	private static final LocLogger logger = LogUtil.getLocLogger(ExtendedPluginLoaderUtils.class);
	private static final ResourceManager resourceManager = new ResourceManager("resource/rest");
	
	public static List<ExtendPluginInfo> getExtendPluginInfoByPath(String path)
	{
		List<ExtendPluginInfo> list = new ArrayList<>();
		List<URL> pluginURLs;
		try {
			// A listing failure yields an empty list instead of an exception.
			pluginURLs = Tool.listResource(path);
		} catch (IOException e) {
			LogUtil.logException(logger, e);
			logger.warn(e.getMessage());
			return list;
		}
		
		for(URL url : pluginURLs)
		{
			if(url == null)
			{
				continue;
			}
			// loadPluginInfo can return null; the null is added and later skipped by merge.
			ExtendPluginInfo info = loadPluginInfo(url, false);
			list.add(info);
		}
		// Several descriptors with the same file name, for example from different jars, collapse
		// into one entry here.
		list = merge(list);

		return list;
	}
	
	/**
	 * 根据传入的URL加载对应的配置文件，得到一个ExtendPluginInfo对象。
	 * @param url 配置文件的URL
	 * @param isOpenapi 为true时不解析组件名称
	 * @return 读取失败时返回null
	 */
	private static ExtendPluginInfo loadPluginInfo(URL url, boolean isOpenapi)
	{
		ExtendPluginInfo info = null;
		
  		InputStream stream = null;
 		// Any exception other than IOException is only logged, and info is returned as it stood,
 		// which may be null or may lack a component name.
 		try{
 			stream  = url.openStream();
 			String name = url.getPath();
 			// Only the last path segment is kept, so "/plugins/a/foo.properties" becomes
 			// "foo.properties"; this is the key merge groups on.
 			if(name.indexOf('/') != -1)
 			{
 				name = name.substring(name.lastIndexOf('/')+1);
 			}
 			info = preLoadExtendPluginInfo(stream, name);
			// When isOpenapi is true, componentName is left unresolved and the resource config
			// files are not loaded.
			if(!isOpenapi){
				info.componentName =  resolveComponentName(info.resourcesConfigFileNames);
			}
		} catch (IOException e) {
			LogUtil.logException(logger, e);
			logger.warn(e.getMessage());
			return null;
		} catch (Exception e) {
			LogUtil.logException(logger, e);
			logger.warn(resourceManager.getMessage("exception.message", e.getMessage()));
		}finally{
			IOUtils.closeQuietly(stream);
		}
		
		return info;
	}
	
	/**
	 * 加载在inputStream中找到的properties文件
	 * @param inputStream 插件配置文件的输入流
	 * @param name 插件配置文件名
	 * @return 输入流为null或读取失败时返回null
	 */
	public static ExtendPluginInfo preLoadExtendPluginInfo(InputStream inputStream, String name)
	{
		if(inputStream == null)
		{
			return null;
		}
		
		Properties props = loadProperties(inputStream);
		if(props == null)
		{
			return null;
		}

		ExtendPluginInfo info = new ExtendPluginInfo();
			
		// 解析 Verifier
		info.verifierClasss = parseClassNames((String)props.get(PROP_VERIFIERS));
		if(info.verifierClasss != null && !info.verifierClasss.isEmpty())
		{
			for(String verifier : info.verifierClasss)
				logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendVerifiers.suceed", name, verifier));
		}
		
		// 解析资源配置文件，只保留类路径中存在的文件
		String resources = (String)props.get(PROP_RESOURCES);
		// Resource names are split on ";" but not trimmed, so "a.xml;;b.xml" gives "a.xml", "" and
		// "b.xml", and the empty token is dropped.
		if(StringUtils.isNotEmpty(resources))
		{
			String[] tokens = resources.split(";");
			List<String> resourceList = new ArrayList<>();
			for(String res : tokens)
			{
				if(StringUtils.isEmpty(res))
				{
					continue;
				}
				// A file is kept only if the context class loader can find it.
				if(Thread.currentThread().getContextClassLoader().getResource(res) == null)
				{
					continue;
				}
				resourceList.add(res);
				logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendResourceFiles.suceed", name, res));
			}

			// If no file survives, the field keeps its default instead of receiving an empty list.
			if(!resourceList.isEmpty())
			{
				info.resourcesConfigFileNames = resourceList;
			}
		}

		// 解析 Encoder
		info.encodingClasses = parseClassNames((String)props.get(PROP_ENCODERS));
		if(info.encodingClasses != null && !info.encodingClasses.isEmpty())
		{
			for(String encoder : info.encodingClasses)
				logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendEncoder.suceed", name, encoder));
		}
		// 解析 Decoder
		info.decoderClasses = parseClassNames((String)props.get(PROP_DECODERS));
		if(info.decoderClasses != null && !info.decoderClasses.isEmpty())
		{
			for(String decoder : info.decoderClasses)
				logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendDecoder.suceed", name, decoder));
		}
		//解析是否读取接口注解
		info.enableOpenapi = "true".equalsIgnoreCase(((String)props.getOrDefault(PROP_ENABLE_OPENAPI, "false")).trim());

		//插件名称
		info.name = name;
		// 解析interfaceNames
		String interfacePaths = (String) props.getOrDefault("interfaceNames", "");
		// The names are split on "," without trimming, so "A, B" gives "A" and " B".
		if (StringUtils.isNotBlank(interfacePaths)) {
			info.interfaceNames = Arrays.asList(interfacePaths.split(","));
		}
		
		return info;
	}

	/**
	 * 对多个ExtendPluginInfo对象合并，如果他们都是解析同一个插件的。
	 * @param pluginInfos 待合并的插件信息
	 * @return 按名称合并后的插件信息
	 */
	protected static List<ExtendPluginInfo> merge(List<ExtendPluginInfo> pluginInfos) {
		// Input order is kept, and the first info seen for a name is the one that later duplicates
		// are merged into.
		List<ExtendPluginInfo> result = new ArrayList<>();
		if (pluginInfos == null) {
			return result;
		}

		for (ExtendPluginInfo plugininfo : pluginInfos) {
			if (plugininfo == null) {
				continue;
			}
			// An info without a name cannot be grouped, so the whole merge fails.
			if (plugininfo.name == null) {
				throw new IllegalStateException(resourceManager
						.getMessage("ExtendedPluginLoader.merge.extendPluginInfo.error"));
			}
			ExtendPluginInfo existInfo = null;
			for (ExtendPluginInfo exist : result) {
				if (exist == null) {
					continue;
				}
				if (exist.name == null) {
					continue;
				}
				if (exist.name.equals(plugininfo.name)) {
					existInfo = exist;
					break;
				}
			}

			// Only the four lists and componentName are combined; enableOpenapi and interfaceNames
			// of the later info are dropped. For lists, entries of the later info come first, so
			// an existing [A,B] joined with a new [B,C] gives [B,C,A].
			if (existInfo != null) {
				existInfo.decoderClasses = mergeClassLists(plugininfo.decoderClasses, existInfo.decoderClasses);
				existInfo.encodingClasses = mergeClassLists(plugininfo.encodingClasses, existInfo.encodingClasses);
				existInfo.resourcesConfigFileNames = mergeClassLists(plugininfo.resourcesConfigFileNames, existInfo.resourcesConfigFileNames);
				existInfo.verifierClasss = mergeClassLists(plugininfo.verifierClasss, existInfo.verifierClasss);
				// The first non-null component name wins.
				existInfo.componentName = existInfo.componentName == null ? plugininfo.componentName : existInfo.componentName;
			} else {
				result.add(plugininfo);
			}
		}
		return result;
	}

	/**
	 * When either side is null, the other list itself is returned, not a copy, so the merged info
	 * can share a list object with an input info.
	 */
	private static List<String> mergeClassLists(List<String> fromClassList, List<String> toClassList) {
		if (fromClassList == null) {
			return toClassList;
		}
		if (toClassList == null) {
			return fromClassList;
		}
		List<String> result = new ArrayList<>();
		result.addAll(fromClassList);

		for (String obj2 : toClassList) {
			if (obj2 == null) {
				continue;
			}
			// Duplicates and nulls already in fromClassList are kept; only entries of toClassList
			// are filtered.
			if (!fromClassList.contains(obj2)) {
				result.add(obj2);
			}
		}
		return result;
	}
	
	private static List<String> parseClassNames(String classNames)
	{
		// An empty list, never null, is returned for missing or empty input.
		List<String> classes = new ArrayList<>();
		if(StringUtils.isEmpty(classNames))
		{
			return classes;
		}
		
		String[] tokens = classNames.split(";");
		for(String token: tokens)
		{
			if(token == null)
			{
				continue;
			}
			// Tokens are trimmed, so " a.B ; c.D" yields "a.B" and "c.D" if both load.
			token = token.trim();
			if(token.length() < 1)
			{
				// 空的className不用装载
				continue;
			}
			// 验证此className是否可以装载为一个class,如果可以才加入结果列表中
			if(Tool.safeClassForName(token) != null)
			{
				classes.add(token);
			}
		}

		return classes;
	}
	
	/**
	 * Returns null when the URL cannot be opened; the stream is closed by loadProperties.
	 */
	public static Properties safeReadProperties(URL url)
	{
		InputStream in = null;
		try
		{
			in = url.openStream();
		}
		catch (IOException e)
		{
			LogUtil.logException(logger, e);
			return null;
		}
		
		return loadProperties(in);
	}
	
	private static Properties loadProperties(InputStream in)
	{
		Properties properties = new Properties();
		InputStreamReader reader = null;
		try{
			// Properties are read as UTF-8 rather than the ISO-8859-1 used by
			// Properties.load(InputStream); closing the reader in finally also closes the stream.
			reader = new InputStreamReader(in, "utf-8");
			properties.load(reader);
		}
		catch(UnsupportedEncodingException e){
			LogUtil.logException(logger, e);
			return null;
		}
		catch(IOException e){
			LogUtil.logException(logger, e);
			return null;
		}finally{
			IOUtils.closeQuietly(reader);
		}
			
		return properties;
	}
	
	/**
	 * 通过扩展组件对应的资源配置文件，解析其对应是哪个组件的扩展（FeatureService，MapService...）
	 * @param resourceconfigFileNames 资源配置文件名
	 * @return 组件接口的全限定名，未找到时返回null
	 */
	private static String resolveComponentName(List<String> resourceconfigFileNames)
	{
		if(resourceconfigFileNames == null)
		{
			return null;
		}
		ResourceConfigList rList = new ResourceConfigList();
		for(String resourceconfigFile : resourceconfigFileNames)
		{
			if(resourceconfigFile == null)
			{
				continue;
			}
			
			// Each config file is loaded in list order, so the order of resource file names
			// decides which component is found.
			rList.add(new DefaultResourceFinder(resourceconfigFile, false).loadResource());
		}

		// The first config whose implementation class loads and carries a Component annotation
		// decides the result; later configs are not examined.
		for(int i=0, len=rList.size(); i<len; i++)
		{
			ResourceConfig rconfig = rList.get(i);
			if( rconfig == null || rconfig.getResourceImpl()==null)
			{
				continue;
			}

			Class<?> rImplClass = Tool.safeClassForName(rconfig.getResourceImpl());
			if(rImplClass == null)
			{
				continue;
			}
			Component c = rImplClass.getAnnotation(Component.class);
			if(c == null)
			{
				continue;
			}
			return c.interfaceClass().getCanonicalName();
		}
		
		return null;
	}
	
	public static List<ExtendPluginInfo> loadPlugins(List<Object> loadedComponents, List<ExtendPluginInfo> extendPluginInfoList) {
		List<ExtendPluginInfo> result = new ArrayList<>();
		if (loadedComponents == null || loadedComponents.isEmpty()) {
			return result;
		}
		// An info is added once for every matching component, so the result can hold the same info
		// more than once.
		for (Object componentObj : loadedComponents) {
			if (componentObj == null) {
				continue;
			}
			for (ExtendPluginInfo pluginInfo : extendPluginInfoList) {
				if (pluginInfo.componentName == null) {
					continue;
				}
				Class<?> c = Tool.safeClassForName(pluginInfo.componentName);
				// The match holds when the component's class implements or extends the named
				// interface.
				if (c != null && c.isAssignableFrom(componentObj.getClass())) {
					// Two pairings are excluded by text: a component whose toString contains
					// "DataHistoryImpl" is not linked to the Data interface, and one containing
					// "DataImpl" is not linked to Tiling. Class.toString gives "interface " plus
					// the full name for interfaces.
					if(!(componentObj.toString().contains("DataHistoryImpl") && c.toString().equals("interface com.torrerio.services.components.Data"))
							&&!(componentObj.toString().contains("DataImpl") && c.toString().equals("interface com.torrerio.services.components.Tiling"))){
						result.add(pluginInfo);
					}
				}
			}
		}
		return result;
	}
}
