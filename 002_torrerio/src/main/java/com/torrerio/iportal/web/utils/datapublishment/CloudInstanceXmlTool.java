/*
 * Builds and edits service-instance XML whose application root holds providers, components and
 * interfaces sections. buildInstanceXml starts from a fixed skeleton, appends one provider and one
 * component written by the config writers, then picks one interface definition from the
 * component's interfaceNames string, appends it and serializes the document.
 * updateComponentSetting and getComponentSetting parse existing XML and then replace or read the
 * component element found under components. The class holds no per-call state, so one instance can
 * be reused.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ComponentSettingParser;
import com.torrerio.server.config.impl.ComponentSettingWriter;
import com.torrerio.server.config.impl.InterfaceSettingWriter;
import com.torrerio.server.config.impl.ProviderSettingWriter;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wms.SLDConfig;
import com.torrerio.services.wms.WMSConfig;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cloud服务实例（ServiceInstance）Xml工具类，提供创建和修改服务实例XML的功能
 */
public class CloudInstanceXmlTool {
	private static final String applicationTag = "application";
	/**
	 * These tag names locate the component element when editing or reading existing XML; the
	 * append methods use the same names as literals.
	 */
	private static final String componentsTag = "components";
	private static final String componentTag = "component";
	/**
	 * 产生服务实例XML字符串
	 */
	public String buildInstanceXml(ProviderSetting providerSetting, ComponentSetting component) {
		// 构建基础文档
		Document document = createBaseDocument();
		// 附加providerSetting
		appendProviderSetting(document, providerSetting);
		// 附加component
		appendComponentSetting(document, component);
		// 构建并附加interface
		if(StringUtils.equals(component.interfaceNames,"restjsr")){
			// Only this branch compares case-sensitively: "RESTJSR" falls through to the plain
			// rest interface, while "WMS111" still matches wms111.
			appendInterfaceSetting(document, createRestJsrInterface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wms111")){
			appendInterfaceSetting(document, createWms111Interface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wms130")){
			appendInterfaceSetting(document, createWms130Interface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wmts100")){
			appendInterfaceSetting(document, createWmts100Interface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wmts-china")){
			appendInterfaceSetting(document, createWmtsChinaInterface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wfs100")){
			appendInterfaceSetting(document, createWfs100Interface());
		}else if(StringUtils.equalsIgnoreCase(component.interfaceNames,"wfs200")){
			appendInterfaceSetting(document, createWfs200Interface());
		}else{
			// Matching is against the whole string, so null, unknown names or a value listing
			// several names such as "wms111,wfs100" all get the plain rest interface.
			appendInterfaceSetting(document, createRestInterface());
		}
		// 返回xml字符串
		return toXmlString(document);
	}
	/**
	 * 更新componentSetting
	 */
	public String updateComponentSetting(String serviceInstanceXML, ComponentSetting component){
		// Parses the stored XML into a new document; the caller's string is not changed, and the
		// result is returned as a new string.
		Document document = XMLTool.newDocument(serviceInstanceXML);
		Element root = document.getDocumentElement();
		Node componentsNode = XMLTool.getNode(root,componentsTag);
		Node componentNode = XMLTool.getNode(root, componentsTag, componentTag);
		// Only the single node returned by getNode is removed. The replacement is appended as the
		// last child of components.
		componentsNode.removeChild(componentNode);
		// Created from the same document, so it can be appended without importNode.
		Element componentElement = document.createElement(componentTag);
		ComponentSettingWriter writer = new ComponentSettingWriter();
		writer.write(componentElement,component);
		componentsNode.appendChild(componentElement);
		return toXmlString(document);
	}
	
	/**
	 * 从instanceXML获取componentSetting
	 */
	public ComponentSetting getComponentSetting(String serviceInstanceXML){
		Document document = XMLTool.newDocument(serviceInstanceXML);
		Element root = document.getDocumentElement();
		ComponentSettingParser parser = new ComponentSettingParser();
		// Uses the same path as updateComponentSetting, so reading and replacing act on the same
		// element.
		Node componentNode = XMLTool.getNode(root, componentsTag, componentTag);
		return parser.parse(componentNode);
	}
	
	/**
	 * 附加providerSetting
	 */
	private void appendProviderSetting(Document document,ProviderSetting providerSetting){
		Element rootElement = document.getDocumentElement();
		//appendChild() 返回附加的节点
		Node node = XMLTool.getChildNode(rootElement, "providers").appendChild(document.createElement("provider"));
		// The writer fills a provider element that is already attached, so its content lands in
		// the document directly.
		new ProviderSettingWriter().write(node, providerSetting);
	}
	
	/**
	 * 附加componentSetting
	 */
	private void appendComponentSetting(Document document,ComponentSetting componentSetting){
		Element rootElement = document.getDocumentElement();
		// The literal "components" must match the section created by createBaseDocument, or
		// getChildNode finds nothing to append to.
		Node node = XMLTool.getChildNode(rootElement, "components").appendChild(document.createElement("component"));
		new ComponentSettingWriter().write(node, componentSetting);
	}
	
	/**
	 * 附加interfaceSetting
	 */
	private void appendInterfaceSetting(Document document,InterfaceSetting interfaceSetting){
		Element rootElement = document.getDocumentElement();
		Node node = XMLTool.getChildNode(rootElement, "interfaces").appendChild(document.createElement("interface"));
		// Exactly one interface element is written per buildInstanceXml call.
		new InterfaceSettingWriter().write(node, interfaceSetting);
	}
	
	/**
	 * 创建restjsr的interface
	 */
	private InterfaceSetting createRestJsrInterface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "restjsr";
		// type holds a fully qualified servlet class name, written as text into the interface
		// entry.
		interfaceSetting.type = "com.torrerio.services.rest.JaxrsServletForJersey";
		JaxrsConfigForJersey jaxrsConfig = new JaxrsConfigForJersey();
		// Sets the allowed origin to an empty string instead of leaving it unset.
		jaxrsConfig.setAccessControlAllowOrigin("");
		interfaceSetting.config = jaxrsConfig;
		return interfaceSetting;
	}
	
	/**
	 * 创建wms111的interface
	 */
	private InterfaceSetting createWms111Interface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wms111";
		interfaceSetting.type = "com.torrerio.services.wms.WMSServlet";
		WMSConfig wmsConfig = new WMSConfig();
		wmsConfig.version = "1.1.1";
		SLDConfig sldConfig = new SLDConfig();
		// Only the wms111 interface gets an SLD config; this path is relative and points under
		// WEB-INF.
		sldConfig.polygonStyles = new String[]{"./WEB-INF/config/region.sld"};
		wmsConfig.sld = sldConfig;
		interfaceSetting.config = wmsConfig;
		return interfaceSetting;
	}
	/**
	 * 创建wms130的interface
	 */
	private InterfaceSetting createWms130Interface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wms130";
		interfaceSetting.type = "com.torrerio.services.wms.WMSServlet";
		WMSConfig wmsConfig = new WMSConfig();
		// Shares WMSServlet with wms111 and differs in version and in having no SLD config.
		wmsConfig.version = "1.3.0";
		interfaceSetting.config = wmsConfig;
		return interfaceSetting;
	}
	
	/**
	 * 创建WMTS的interface
	 */
	private InterfaceSetting createWmts100Interface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wmts100";
		interfaceSetting.type = "com.torrerio.services.wmts.WMTSServlet";
		WMTSConfig wmtsConfig = new WMTSConfig();
		// Three tile matrix sets. Only the Custom one sets dpi and a 256 by 256 tile size here;
		// the two named sets get only a scale set name.
		TileMatrixSet[] tileMatrixSets = new TileMatrixSet[3];
		TileMatrixSet tileMatrixSet1 = new TileMatrixSet();
		tileMatrixSet1.wellKnownScaleSet = "Custom";
		tileMatrixSet1.dpi = 90.714285714285700;
		tileMatrixSet1.tileWidth = 256;
		tileMatrixSet1.tileHeight = 256;
		tileMatrixSets[0] = tileMatrixSet1;
		TileMatrixSet tileMatrixSet2 = new TileMatrixSet();
		tileMatrixSet2.wellKnownScaleSet = "GlobalCRS84Scale";
		tileMatrixSets[1] = tileMatrixSet2;
		TileMatrixSet tileMatrixSet3 = new TileMatrixSet();
		tileMatrixSet3.wellKnownScaleSet = "GoogleMapsCompatible";
		tileMatrixSets[2] = tileMatrixSet3;
		wmtsConfig.tileMatrixSets = tileMatrixSets;
		interfaceSetting.config = wmtsConfig;
		return interfaceSetting;
	}
	/**
	 * 创建WMTS-CHINA的interface
	 */
	private InterfaceSetting createWmtsChinaInterface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wmts-china";
		interfaceSetting.type = "com.torrerio.services.wmts.WMTSServlet";
		WMTSConfig wmtsConfig = new WMTSConfig();
		// A single tile matrix set, identified only by its scale set name.
		TileMatrixSet[] tileMatrixSets = new TileMatrixSet[1];
		TileMatrixSet tileMatrixSet = new TileMatrixSet();
		tileMatrixSet.wellKnownScaleSet = "ChinaPublicServices";
		tileMatrixSets[0] = tileMatrixSet;
		wmtsConfig.tileMatrixSets = tileMatrixSets;
		interfaceSetting.config = wmtsConfig;
		return interfaceSetting;
	}
	
	/**
	 * 创建WFS100的interface
	 */
	private InterfaceSetting createWfs100Interface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wfs100";
		// Both WFS variants use WFSServlet and differ only in name and version.
		interfaceSetting.type = "com.torrerio.services.wfs.WFSServlet";
		WFSConfig wfsConfig = new WFSConfig();
		wfsConfig.version = "1.0.0";
		interfaceSetting.config = wfsConfig;
		return interfaceSetting;
	}
	
	/**
	 * 创建WFS200的interface
	 */
	private InterfaceSetting createWfs200Interface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "wfs200";
		interfaceSetting.type = "com.torrerio.services.wfs.WFSServlet";
		WFSConfig wfsConfig = new WFSConfig();
		wfsConfig.version = "2.0.0";
		interfaceSetting.config = wfsConfig;
		return interfaceSetting;
	}
	
	/**
	 * 创建rest的interface
	 */
	private InterfaceSetting createRestInterface(){
		InterfaceSetting interfaceSetting = new InterfaceSetting();
		interfaceSetting.name = "rest";
		interfaceSetting.type = "com.torrerio.services.rest.RestServlet";
		// The plain rest interface is the fallback for every unmatched interfaceNames value and
		// uses a default RestConfig.
		interfaceSetting.config = new RestConfig();
		return interfaceSetting;
	}
	
	/**
	 * 创建基础文档
	 * <p>
	 * 服务实例基础文档包括有application、providers、components和interfaces
	 * </p>
	 */
	private Document createBaseDocument() {
		// An empty skeleton that the append methods fill. The three section names must match the
		// ones used with getChildNode and componentsTag.
		String baseXml = "<application><providers></providers><components></components><interfaces></interfaces></application>";
		return XMLTool.newDocument(baseXml);
	}
	
	/**
	 * document转String
	 */
	private String toXmlString(Document document){
		// Used by both buildInstanceXml and updateComponentSetting, so new and updated documents
		// are serialized the same way.
		return XMLTransformUtils.toString(document);
	}
}
