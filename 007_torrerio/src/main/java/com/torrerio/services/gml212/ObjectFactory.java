/*
 * Tells JAXB how to wrap FeatureCollection and featureMember values as named elements in the GML
 * namespace. It extends the base GML 2.1.2 factory, so that factory's declarations stay available
 * through this one. Each create method pairs a fixed QName with its value type. The returned
 * JAXBElements are what FeatureCollectionType's member list holds and what a marshaller writes as
 * the collection root.
 */
package com.torrerio.services.gml212;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory methods for the GML 2.1.2 feature collection elements declared in this package.
 */
@XmlRegistry
public class ObjectFactory extends net.opengis.gml.v_2_1_2.ObjectFactory {
    private static final String NAMESPACE_URI = "http://www.opengis.net/gml";

    private static final QName _FEATURE_COLLECTION_QNAME = new QName(NAMESPACE_URI, "FeatureCollection");
    private static final QName _FEATURE_MEMBER_QNAME = new QName(NAMESPACE_URI, "featureMember");

    public ObjectFactory() {
        super();
    }

    /**
     * The scope limits this declaration to featureMember children inside FeatureCollectionType.
     */
    @XmlElementDecl(namespace = NAMESPACE_URI, name = "featureMember", scope = FeatureCollectionType.class)
    public JAXBElement<FeaturePropertyType> createFeatureMember(FeaturePropertyType value) {
        return new JAXBElement<>(_FEATURE_MEMBER_QNAME, FeaturePropertyType.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE_URI, name = "FeatureCollection", substitutionHeadNamespace = NAMESPACE_URI, substitutionHeadName = "")
    public JAXBElement<FeatureCollectionType> createFeatureCollection(FeatureCollectionType value) {
        return new JAXBElement<>(_FEATURE_COLLECTION_QNAME, FeatureCollectionType.class, null, value);
    }
}
