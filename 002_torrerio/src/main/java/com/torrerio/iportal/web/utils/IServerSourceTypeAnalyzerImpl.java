/*
 * Works out the SourceType of a service from the class names of its component and its servlet.
 * getAnalyzer lazily creates one shared instance and fills two static lookup tables first, inside
 * a class lock. analyse looks up both names and combines them. The servlet type decides the
 * result, except for REST servlets, where the component type is used. A map component on the
 * Jersey servlet becomes VECTOR_MAP, and a component set on an OTHERS servlet stays OTHERS.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.SourceType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
* iServer服务类型分析器
* <p>用于分析一个服务的类型</p>
*/
public class IServerSourceTypeAnalyzerImpl implements SourceTypeAnalyzer{
	/**
	 * volatile makes the double-checked locking in getAnalyzer hand other threads a fully built
	 * instance. The maps are assigned before this field inside the lock, so a non-null analyzer
	 * means the tables are filled.
	 */
	private static volatile IServerSourceTypeAnalyzerImpl analyzer;
	private static Map<String, SourceType> servletTypes;
	private static Map<String, SourceType> componentTypes;

	public static IServerSourceTypeAnalyzerImpl getAnalyzer(){
		if(analyzer == null){
			synchronized(IServerSourceTypeAnalyzerImpl.class){
				if(analyzer == null){
					initTypeMaps();
					analyzer = new IServerSourceTypeAnalyzerImpl();
				}
			}
		}
		return analyzer;
	}

	@Override
	public SourceType analyse(Object[] servletAndComponetTypes) {
		// The array must hold exactly two Strings, component class first and servlet class second.
		// Any other length or null throws IllegalArgumentException, and a non-String element
		// throws ClassCastException.
		if(servletAndComponetTypes == null || servletAndComponetTypes.length != 2){
			throw new IllegalArgumentException();
		}
		
		String componentClass = (String)servletAndComponetTypes[0];
		String servletClass = (String)servletAndComponetTypes[1];
		SourceType sourceType = null;
		// Lookups are exact string matches, so an unlisted class name yields null and analyse may
		// return null.
		SourceType servletType = servletTypes.get(servletClass);
		SourceType componentType = componentTypes.get(componentClass);
		sourceType = servletType;
		// Trace: (MapImpl, rest.JaxrsServletForJersey) gives SUPERMAP_REST, then MAP, then
		// VECTOR_MAP. (MapImpl, rest.RestServlet) gives MAP. (MapImpl, wms.WMSServlet) gives WMS,
		// because the component is ignored for non-REST servlets.
		if (servletType == SourceType.SUPERMAP_REST) {
			sourceType = componentType;
			// contains is a substring test on the full servlet class name, not an equality check.
			if (componentType == SourceType.MAP && StringUtils.contains(servletClass, "JaxrsServletForJersey")) {
				//Jersey发布的地图服务解析为矢量地图类型
				sourceType = SourceType.VECTOR_MAP;
			}
		}
		//组件集服务且Servlet类型为OTHERS时解析为OTHERS类型
		if(componentType == SourceType.COMPONENTSET && servletType == SourceType.OTHERS){
			sourceType = SourceType.OTHERS;
		}
		return sourceType;
	}
	
	/**
	 * Rebuilds both tables from scratch. Both REST servlet classes map to SUPERMAP_REST, and every
	 * key except "componentSetType" is a fully qualified class name.
	 */
	private synchronized static void initTypeMaps(){
		servletTypes = new HashMap<String, SourceType>();
		componentTypes = new HashMap<String, SourceType>();
		servletTypes.put("com.torrerio.services.wms.WMSServlet", SourceType.WMS);
		servletTypes.put("com.torrerio.services.wfs.WFSServlet", SourceType.WFS);
		servletTypes.put("com.torrerio.services.wmts.WMTSServlet", SourceType.WMTS);
		servletTypes.put("com.torrerio.services.wcs.WCSServlet", SourceType.WCS);
		servletTypes.put("com.torrerio.services.wps.WPSServlet", SourceType.WPS);
		servletTypes.put("com.torrerio.services.rest.RestServlet", SourceType.SUPERMAP_REST);
		servletTypes.put("com.torrerio.services.rest.JaxrsServletForJersey", SourceType.SUPERMAP_REST);
		servletTypes.put("com.torrerio.services.handler.HandlerServlet", SourceType.OTHERS);
		servletTypes.put("com.torrerio.services.rest.AGSRestServlet", SourceType.ARCGIS_REST);
		
		componentTypes.put("com.torrerio.services.components.impl.MapImpl", SourceType.MAP);
		componentTypes.put("com.torrerio.services.components.impl.DataImpl", SourceType.DATA);
		componentTypes.put("com.torrerio.services.components.impl.RealspaceImpl", SourceType.REALSPACE);
		componentTypes.put("com.torrerio.services.components.impl.SpatialAnalystImpl", SourceType.SPATIALANALYST);
		componentTypes.put("com.torrerio.services.components.impl.TrafficTransferAnalystImpl", SourceType.TRAFFICTRANSFERANALYST);
		componentTypes.put("com.torrerio.services.components.impl.TransportationAnalystImpl", SourceType.TRANSPORTATIONANALYST);
		//组件集服务类型
		componentTypes.put("componentSetType", SourceType.COMPONENTSET);
		componentTypes.put("com.torrerio.services.components.impl.NetworkAnalyst3DImpl", SourceType.NETWORKANALYST3D);
		componentTypes.put("com.torrerio.services.components.impl.PlotImpl", SourceType.PLOT);
		componentTypes.put("com.torrerio.services.components.impl.AddressMatchImpl", SourceType.ADDRESSMATCH);
		componentTypes.put("com.torrerio.services.components.impl.DataCatalogImpl", SourceType.BIGDATACATALOG);
		componentTypes.put("com.torrerio.processing.jobserver.ProcessingServer", SourceType.SPATIALPROCESSING);
		componentTypes.put("com.torrerio.services.components.impl.GeometryComponentImpl", SourceType.GEOMETRY);
		componentTypes.put("com.torrerio.services.components.impl.WebprintingImpl", SourceType.WEBPRINTING);
		componentTypes.put("com.torrerio.services.components.impl.ImageImpl", SourceType.IMAGE);
	}
}
