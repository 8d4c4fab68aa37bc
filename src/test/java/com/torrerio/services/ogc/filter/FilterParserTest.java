/*
 * Checks FilterParser.createWhereClause against a feature type with a single string property,
 * NAME. A comparison on that property becomes a where clause, and one on any other name is refused
 * with an OGCException.
 */
package com.torrerio.services.ogc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;

import javax.xml.namespace.QName;

import org.junit.Test;

public class FilterParserTest {

    /** A filter on a property of the feature type makes a clause; one on a name the type does not have is refused. */
    @Test
    public void onlyPropertiesOfTheFeatureTypeGoIntoTheClause() throws Exception {
        FeatureType cities = new FeatureType();
        Property name = new Property();
        name.name = new QName("NAME");
        name.type = PropertyType.XSD_STRING;
        cities.propertyList.add(name);

        // The prefix in "china:NAME" is dropped to match the property name. The string-typed
        // property has its literal quoted, and a non-ASCII literal passes through unchanged.
        assertEquals("NAME = '塔'", FilterParser.createWhereClause(
                new PropertyIsEqualTo(new String[] {"china:NAME", "塔"}), new Parameters(cities)));
        try {
            FilterParser.createWhereClause(new PropertyIsEqualTo(new String[] {"TITLE", "塔"}), new Parameters(cities));
            fail("a property the feature type does not have went into the clause");
        } catch (OGCException e) {
            // The message names the property exactly as it appeared in the filter.
            assertEquals("Unknown property in filter: TITLE", e.getMessage());
        }
    }
}
