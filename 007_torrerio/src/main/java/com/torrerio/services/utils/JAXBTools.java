/*
 * Turns XML streams into JAXB objects and JAXB objects back into XML text. unMarshal maps a short
 * type key to a context path through CONTEXT_PATHS, while marshal takes the context path from the
 * object's own package. Both then go through context, which builds each JAXBContext once with this
 * class's class loader and keeps it in CONTEXTS for later calls.
 */
package com.torrerio.services.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * 用 JAXB 读写 OGC 与元数据文档。type 选择绑定：smmd（SMMD 2007 元数据）、gmd（ISO 19139 元数据）、
 * csw（CSW 2.0.2）、wps（WPS 1.0.0 及其 OWS 1.1.0 类型）。
 */
public class JAXBTools {

    /**
     * Filled once by the static block and only read afterwards; the wps path joins two packages
     * with a colon, a form JAXBContext.newInstance accepts.
     */
    private static final Map<String, String> CONTEXT_PATHS = new HashMap<String, String>();

    private static final Map<String, JAXBContext> CONTEXTS = new ConcurrentHashMap<String, JAXBContext>();

    static {
        CONTEXT_PATHS.put("smmd", "com.torrerio.services.metadata.smmd2007");
        CONTEXT_PATHS.put("gmd", "com.torrerio.services.metadata.iso19139");
        CONTEXT_PATHS.put("csw", "net.opengis.csw.v_2_0_2");
        CONTEXT_PATHS.put("wps", "net.opengis.wps.v_1_0_0:net.opengis.ows.v_1_1_0");
    }

    private static JAXBContext context(String contextPath) throws JAXBException {
        JAXBContext context = CONTEXTS.get(contextPath);
        if (context == null) {
            context = JAXBContext.newInstance(contextPath, JAXBTools.class.getClassLoader());
            CONTEXTS.put(contextPath, context);
        }
        return context;
    }

    /**
     * @param type 绑定类型：smmd、gmd、csw 或 wps。
     */
    public Object unMarshal(InputStream inputStream, String type) throws JAXBException {
        String contextPath = CONTEXT_PATHS.get(type);
        // An unknown or null key fails here, before any context is built.
        if (contextPath == null) {
            throw new IllegalArgumentException("Unknown JAXB binding type: " + type);
        }
        return context(contextPath).createUnmarshaller().unmarshal(inputStream);
    }

    /**
     * 把 JAXB 对象写为 XML 文本，绑定取自对象所在的包。
     */
    public String marshal(Object object) throws JAXBException, IOException {
        // Each package seen for the first time gets its own cached context, so the object's
        // package must hold an ObjectFactory or jaxb.index, or newInstance throws JAXBException.
        String contextPath = object.getClass().getPackage().getName();
        Marshaller marshaller = context(contextPath).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        try (StringWriter writer = new StringWriter()) {
            marshaller.marshal(object, writer);
            return writer.toString();
        }
    }
}
