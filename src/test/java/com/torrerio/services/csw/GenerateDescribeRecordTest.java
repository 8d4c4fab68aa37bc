/*
 * Calls GenerateDescribeRecord.execute directly. A request with no type name must give three
 * schema components, a type name in the gmd namespace must give one schema with that namespace as
 * its target, and a type name in an unknown namespace must give none.
 */
package com.torrerio.services.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.xml.namespace.QName;

import net.opengis.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.csw.v_2_0_2.DescribeRecordType;

import org.junit.Test;

public class GenerateDescribeRecordTest {

    @Test
    public void allConfiguredSchemasWithoutTypeName() throws Exception {
        DescribeRecordResponseType response = new GenerateDescribeRecord().execute(new DescribeRecordType());
        assertEquals(3, response.getSchemaComponent().size());
    }

    @Test
    public void typeNamePicksItsSchema() throws Exception {
        DescribeRecordType request = new DescribeRecordType();
        // The QName carries namespace, local part and prefix; the returned schema's target
        // namespace must equal this namespace.
        request.getTypeName().add(new QName("http://www.isotc211.org/2005/gmd", "MD_Metadata", "gmd"));
        DescribeRecordResponseType response = new GenerateDescribeRecord().execute(request);
        assertEquals(1, response.getSchemaComponent().size());
        assertEquals("http://www.isotc211.org/2005/gmd", response.getSchemaComponent().get(0).getTargetNamespace());
    }

    @Test
    public void unknownTypeNameGivesNoSchema() throws Exception {
        DescribeRecordType request = new DescribeRecordType();
        // An unknown namespace gives an empty list, not an exception.
        request.getTypeName().add(new QName("urn:x", "Dataset"));
        assertTrue(new GenerateDescribeRecord().execute(request).getSchemaComponent().isEmpty());
    }
}
