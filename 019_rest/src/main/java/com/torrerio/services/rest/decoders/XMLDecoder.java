/*
 * Decodes XML into objects with XStream, using an alias-to-class table copied from XStreamFactory
 * when the decoder is built. toObject first tries a LayerCollection path. That path builds the
 * collection from the element children of the root's layers node, resolving each child to a class
 * by alias or by fully qualified name and decoding it recursively through toObject. Any other
 * target goes through JsonConverter.getEncapsulation and then XStream. toMap decodes named child
 * elements one by one with their mapped classes, and readFrom reads a request body as UTF-8 and
 * passes it to toObject.
 */
package com.torrerio.services.rest.decoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.XStreamFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Provider
@Consumes({"text/xml"})
public class XMLDecoder extends Decoder implements MessageBodyReader<Object> {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(XMLDecoder.class);
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    // Filled once in the constructor. Later changes to the factory's map are not seen, but the
    // List values are the same instances the factory returned.
    private Map<String, List<Class>> aliasClassMapping = new ConcurrentHashMap<String, List<Class>>();

    public XMLDecoder() {
        Map<String, List<Class>> classAliasMapping = XStreamFactory.getAliasClassMapping();

        if (classAliasMapping != null) {
            for (Map.Entry<String, List<Class>> entry : classAliasMapping.entrySet()) {
                String aliasName = entry.getKey();
                List<Class> aliasList = entry.getValue();
                // ConcurrentHashMap rejects null keys and values, so a null alias or list in the
                // factory map makes the constructor throw NullPointerException.
                aliasClassMapping.put(aliasName, aliasList);
            }
        }
    }


    @Override
    public <T> T toObject(String xmlDoc, Class<T> targetClass) {
        // decodeLayerCollection returns null for any target other than LayerCollection, and also
        // for empty input or a missing layers node. In those cases the general path below runs.
        Object object = decodeLayerCollection(xmlDoc, targetClass);

        if (object == null) {
            object = decodeObject(xmlDoc, targetClass);
        }

        // A primitive target uses an unchecked cast because Class.cast on a primitive class such
        // as int.class throws for any non-null object, including its boxed form.
        if (targetClass.isPrimitive()) {
            return (T) object;
        } else {
            return targetClass.cast(object);
        }
    }

    @Override
    public Map<String, Object> toMap(String str, Map<String, Class> nameClassMapping) {
        // An empty map, not null, is returned in four cases: the text does not parse, the root has
        // no children, or the mapping is null or empty.
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            Document document = parseDocument(str);
            Element element = null;

            if (document != null) {
                element = document.getDocumentElement();
            }

            if ((element != null) && element.hasChildNodes() && (nameClassMapping != null) &&
                    (nameClassMapping.size() > 0)) {
                Iterator iterator = nameClassMapping.entrySet().iterator();

                if (iterator.hasNext()) {
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String name = (String) entry.getKey();
                        Class clazz = (Class) entry.getValue();

                        // Each mapped name is looked up as a child of the root and turned back
                        // into XML before decoding with its class. Entries whose class is null or
                        // whose XML comes out null or empty are left out of the map.
                        Node childElement = XMLTool.getChildNode(element, name);
                        String str2 = XMLTool.toXML(childElement);

                        if ((clazz != null) && (str2 != null) && !str2.equals("")) {
                            Object obj = toObject(str2, clazz);
                            map.put(name, obj);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure on any entry discards the partial map and is rethrown as
            // IllegalArgumentException.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }

        return map;
    }

    @Override
    public <T> List<T> toList(String text, Class<T> elementClass) throws Exception {
        // elementClass is not used. The whole document is decoded with List as the target, so
        // element types come from the XML and the alias table.
        return toObject(text, List.class);
    }

    @Override
    public Set toSet(String text, Class elementClass) throws Exception {
        return toObject(text, Set.class);
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> list = new ArrayList<MediaType>();
        list.add(MediaType.APPLICATION_XML);
        list.add(MediaType.TEXT_XML);
        return list;
    }

    private Object decodeObject(String xmlString, Class targetClass) {
        Object object = null;

        // Blank text returns null before the class check, so a blank string with a null class does
        // not throw here.
        if (StringUtils.isBlank(xmlString)) {
            return null;
        }

        if (targetClass == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.class.null"));
        }

        try {
            // A non-null result from getEncapsulation is returned at once. Its exceptions are only
            // logged at info level and decoding falls through to XStream.
            object = JsonConverter.getEncapsulation(xmlString, targetClass);

            if (object != null) {
                return object;
            }
        } catch (Exception ex) {
            logger.info(ex.getMessage());
        }


        Document document = parseDocument(xmlString);
        Element element = null;

        if (document != null) {
            element = document.getDocumentElement();
        }

        if (element != null) {
            String tagName = element.getTagName();
            XStream xstream = XStreamFactory.getXStreamInstance();
            // The root tag name decides XStream's setup. An unknown tag, or a tag whose alias list
            // lacks the target, is aliased to targetClass before decoding. A tag already mapped to
            // the target decodes with the existing aliases. For example, root <layer1> listed only
            // for class A with target B takes the last branch and aliases layer1 to B.
            List<Class> list = aliasClassMapping.get(tagName);

            if (list == null) {
                logger.debug(resourceManager.getMessage("XMLDecoder.commonObjectDecoder.typeCompared.failed",
                        targetClass.getName()));
                xstream.alias(tagName, targetClass);
                object = xstream.fromXML(xmlString);
            } else if (list.contains(targetClass)) {
                object = xstream.fromXML(xmlString);
            } else {
                xstream.alias(tagName, targetClass);
                object = xstream.fromXML(xmlString);
            }
        } else {
            // XML that does not parse is logged, and null is returned.
            logger.warn(resourceManager.getMessage("XMLDecoder.parse.xmlDoc.failed", xmlString));
        }

        return object;
    }

    private Object decodeLayerCollection(String xmlString, Class targetClass) {
        if (targetClass == null) {
            // A null class is only logged here. toObject then reaches decodeObject, which throws
            // for non-blank text.
            logger.warn(resourceManager.getMessage("argument.class.null"));

            return null;
        }

        if ((xmlString == null) || xmlString.equals("")) {
            logger.warn(resourceManager.getMessage("XMLDecoder.spatialObjectDecoder.argument.xmlDoc.null",
                    targetClass.getName()));

            return null;
        }

        // Stays null unless the layers node has at least one child node, in which case toObject
        // falls back to decodeObject for the whole document.
        LayerCollection layers = null;

        // Only the exact LayerCollection class takes this path, not its subclasses.
        if (targetClass.equals(LayerCollection.class)) {
            try {
                Document document = parseDocument(xmlString);
                Element element = null;

                if (document != null) {
                    element = document.getDocumentElement();
                }

                if ((document == null) || (element == null)) {
                    // Thrown inside the try, so the catch below wraps it again with the same
                    // message.
                    throw new IllegalArgumentException(resourceManager.getMessage(
                            "XMLDecoder.parse.xmlDoc.failed", xmlString));
                }

                LayerCollection parsedLayers = new LayerCollection();

                Node layersNode = XMLTool.getChildNode(element, "layers");

                // 解析可扩展数组类型
                if ((layersNode != null) && layersNode.hasChildNodes()) {
                    NodeList layerList = layersNode.getChildNodes();

                    if ((layerList != null) && (layerList.getLength() > 0)) {
                        Layer layer;
                        Node layerNode;

                        for (int i = 0; i < layerList.getLength(); i++) {
                            layerNode = layerList.item(i);

                            if (layerNode != null) {
                                // Only element children are decoded; text and whitespace nodes
                                // between layers are skipped.
                                if (layerNode.getNodeType() == Node.ELEMENT_NODE) {
                                    String layerName = layerNode.getNodeName().trim();
                                    if (aliasClassMapping.containsKey(layerName)) {
                                        // 比如layer1与aliasClassMapping中的 layer1或者image
                                        // 这种格式中的一个对应
                                        List<Class> list = aliasClassMapping.get(layerName);
                                        Class clz = null;

                                        if (list != null && !list.isEmpty()) {
                                            // The first class listed for the alias is used; an
                                            // alias with an empty list skips that element without
                                            // error.
                                            clz = list.get(0);
                                        }

                                        if (clz != null) {
                                            layer = (Layer) toObject(XMLTool.toXML(layerNode), clz);

                                            parsedLayers.add(layer);
                                        }
                                    } else {
                                        // aliasClassMapping 中没有 layerName 对应的 class 时，
                                        // 按节点名 layerName 查找 class
                                        Class clz = Class.forName(layerName);
                                        layer = (Layer) toObject(XMLTool.toXML(layerNode), clz);

                                        parsedLayers.add(layer);
                                    }
                                }
                            }
                            // Set on every pass once the loop runs, so the result is the
                            // collection built so far, even if no child was an element.
                            layers = parsedLayers;
                        }
                    }
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException(resourceManager.getMessage(
                        "XMLDecoder.parse.xmlDoc.failed", xmlString), ex);
            }
        }

        return layers;
    }

    private Document parseDocument(String xmlString) {
        Document document = null;

        if (xmlString != null) {
            try {
                // The text is encoded as UTF-8 bytes before parsing. Parse failures are logged,
                // and null is returned instead of throwing.
                document = XMLTool.parse(new ByteArrayInputStream(xmlString.getBytes("utf-8")));
            } catch (Exception ex) {
                String message = Tool.getExceptionMsg(resourceManager.getMessage("ERROR"), ex);
                logger.warn(message);
            }
        }

        return document;
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // No type or media type is rejected here.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType
            mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        // The body is always read as UTF-8, whatever charset the request declares, and the raw
        // target type is passed to toObject.
        String xmlContent = IOUtils.toString(entityStream, "utf-8");
        return this.toObject(xmlContent, type);
    }
}
