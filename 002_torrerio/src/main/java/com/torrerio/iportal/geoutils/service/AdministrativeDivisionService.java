/*
 * Returns an administrative division as a string, selected by province, city, district and level.
 */
package com.torrerio.iportal.geoutils.service;

public interface AdministrativeDivisionService {
    String getAdministrativeDivision(String province, String city, String district, Integer level);
}
