/*
 * Declares no members; instances carry nothing but object identity.
 */
package com.torrerio.iportal.web.commontypes;

public class KeyResourceQuotaApplyInfo {

}
