/*
 * UsageBase subtype whose only addition is the NAME string constant.
 */
package com.torrerio.iportal.web.commontypes;

public class KeyUsage extends UsageBase {
    public static final String NAME = "Key sum usage";
}
