/*
 * Round-trips a WFS 1.0.0 WFSCapabilities through Java serialization with one object on each
 * nested list: a request with a DCP endpoint, a filter function, and a feature type with one
 * property. Every class on those paths must be Serializable for writeObject to succeed, and each
 * list must come back with its contents.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.Request;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import org.junit.Test;

public class WFSCapabilitiesTest {

    @Test
    public void capabilitiesWithRequestsAndFeatureTypesSurviveSerialization() throws Exception {
        WFSCapabilities capabilities = new WFSCapabilities();
        Request request = new Request();
        request.name = "GetFeature";
        DCPType dcp = new DCPType();
        dcp.url = "http://localhost/wfs?";
        request.dcpList.add(dcp);
        capabilities.requestList.add(request);
        Function function = new Function();
        function.name = "abs";
        capabilities.filterCapabilities.functionList.add(function);
        FeatureType featureType = new FeatureType();
        // An empty Property is enough, because only the list size is checked after the round trip.
        featureType.propertyList.add(new Property());
        capabilities.featureTypeList.add(featureType);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(capabilities);
        }
        WFSCapabilities copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (WFSCapabilities) in.readObject();
        }
        // Each check reaches below a top-level field, so a list restored empty fails here.
        assertEquals("http://localhost/wfs?", copy.requestList.get(0).dcpList.get(0).url);
        assertEquals("abs", copy.filterCapabilities.functionList.get(0).name);
        assertEquals(1, copy.featureTypeList.get(0).propertyList.size());
    }
}
