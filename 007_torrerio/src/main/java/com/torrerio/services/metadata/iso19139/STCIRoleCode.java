/*
 * Lists the allowed role codes as a Java enum, each constant paired with the exact text JAXB reads
 * and writes for it. value() returns that text and fromValue maps text back to a constant, so the
 * pair converts in both directions.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The CI_RoleCode values of ISO 19115.
 */
@XmlType(name = "ST_CI_RoleCode")
@XmlEnum
public enum STCIRoleCode {

    @XmlEnumValue("resourceProvider")
    RESOURCE_PROVIDER("resourceProvider"),
    @XmlEnumValue("custodian")
    CUSTODIAN("custodian"),
    @XmlEnumValue("owner")
    OWNER("owner"),
    @XmlEnumValue("user")
    USER("user"),
    @XmlEnumValue("distributor")
    DISTRIBUTOR("distributor"),
    @XmlEnumValue("originator")
    ORIGINATOR("originator"),
    @XmlEnumValue("pointOfContact")
    POINT_OF_CONTACT("pointOfContact"),
    @XmlEnumValue("principalInvestigator")
    PRINCIPAL_INVESTIGATOR("principalInvestigator"),
    @XmlEnumValue("processor")
    PROCESSOR("processor"),
    @XmlEnumValue("publisher")
    PUBLISHER("publisher"),
    @XmlEnumValue("author")
    AUTHOR("author");

    private final String value;

    STCIRoleCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares with equals, so matching is
     * case-sensitive: "owner" gives OWNER, but "Owner" does not match. Any unmatched text,
     * including null, ends in an IllegalArgumentException that carries the text.
     */
    public static STCIRoleCode fromValue(String v) {
        for (STCIRoleCode c : STCIRoleCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
