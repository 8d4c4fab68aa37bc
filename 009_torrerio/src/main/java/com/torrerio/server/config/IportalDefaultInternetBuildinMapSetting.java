/*
 * Holds the default internet map name and a Google Maps API key. It can be copied from another
 * instance and compares by both strings.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalDefaultInternetBuildinMapSetting {

    /**
     * 默认互联网地图
     */
    public String defaultInternetMap;

    /**
     * API Key
     */
    public String googleMapsAPIKey;

    public IportalDefaultInternetBuildinMapSetting(){

    }


    public IportalDefaultInternetBuildinMapSetting(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting){
        // A null source leaves both fields null.
        if (defaultInternetBuildinMapSetting != null) {
            this.defaultInternetMap = defaultInternetBuildinMapSetting.defaultInternetMap;
            this.googleMapsAPIKey = defaultInternetBuildinMapSetting.googleMapsAPIKey;
        }
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        } else if (!(objToEqual instanceof  IportalDefaultInternetBuildinMapSetting)) {
            return false;
        }else {
            IportalDefaultInternetBuildinMapSetting iportalDefaultInternetMapSetting = (IportalDefaultInternetBuildinMapSetting) objToEqual;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            // EqualsBuilder compares the strings with equals, so two null values count as equal.
            equalsBuilder.append(this.defaultInternetMap,iportalDefaultInternetMapSetting.defaultInternetMap);
            equalsBuilder.append(this.googleMapsAPIKey , iportalDefaultInternetMapSetting.googleMapsAPIKey);
            return equalsBuilder.isEquals();
        }
    }

    @Override
    public int hashCode(){
        // The map name is appended before the key, so swapping the two values between objects
        // changes the hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2014112409,2014112411);
        hashCodeBuilder.append(this.defaultInternetMap);
        hashCodeBuilder.append(this.googleMapsAPIKey);
        return hashCodeBuilder.toHashCode();

    }
}
