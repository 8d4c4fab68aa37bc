package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): agency s57.
 */
public class AgencyS57 {
    private String token;

    public String getToken() {
        return token;
    }
    private String agencyName;

    public String getAgencyName() {
        return agencyName;
    }
}
