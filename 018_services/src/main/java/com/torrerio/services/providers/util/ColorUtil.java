/*
 * Converts between java.awt.Color and the services Color by copying the red, green, blue and alpha
 * channels, and either direction maps null to null.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Color;

public class ColorUtil {
    public static Color from(java.awt.Color sysColor){
        if(sysColor!=null){
            return new Color(sysColor.getRed(),sysColor.getGreen(),sysColor.getBlue(),sysColor.getAlpha());
        }
        return null;
    }
    
    public static java.awt.Color toSystemColor(Color servicesColor){
        if(servicesColor!=null){
            return new java.awt.Color(servicesColor.getRed(),servicesColor.getGreen(),servicesColor.getBlue(),servicesColor.getAlpha());
        }
        return null;    
    }
}
