/*
 * Unmarshals a minimal GML FeatureCollection through a JAXBContext built from ObjectFactory,
 * showing that the factory's element mappings let the collection's featureMember children be read
 * back.
 */
package com.torrerio.services.gml212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;

import org.junit.Test;

public class ObjectFactoryTest {

    @Test
    public void featureMembersOfACollectionAreReadBack() throws Exception {
        String xml = "<gml:FeatureCollection xmlns:gml=\"http://www.opengis.net/gml\">"
                + "<gml:featureMember/><gml:featureMember/></gml:FeatureCollection>";
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        Object read = context.createUnmarshaller().unmarshal(new StringReader(xml));
        // The root comes back wrapped in a JAXBElement, so the collection is its value.
        FeatureCollectionType collection = (FeatureCollectionType) ((JAXBElement<?>) read).getValue();
        assertEquals(2, collection.getFeatureMember().size());
        // The two members are empty elements, yet each is still typed as FeaturePropertyType.
        assertTrue(collection.getFeatureMember().get(0).getValue() instanceof FeaturePropertyType);
    }
}
