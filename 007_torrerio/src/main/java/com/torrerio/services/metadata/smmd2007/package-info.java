/**
 * Binds every JAXB-mapped type in this package to one qualified XML namespace.
 */
@XmlSchema(namespace = "http://data.sbsm.gov.cn/smmd/2007", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torrerio.services.metadata.smmd2007;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
