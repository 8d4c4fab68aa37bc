/*
 * Lists credential kinds, among them two HTTP Authorization schemes and a query-parameter token.
 */
package com.torrerio.iportal.web.commontypes;

public enum CredentialType {
    ARCGIS_REFRESH_TOKEN,
    ARCGIS_GENERATE_TOKEN,
    HTTP_AUTHORIZATION_BASIC,
    HTTP_AUTHORIZATION_BEARER,
    TOKEN_AS_QUERY_PARAM
}
