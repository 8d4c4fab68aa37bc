/*
 * Registers the default describable value types: String, the boxed numeric types, Boolean, File,
 * Date and Color. Each entry uses the plain class name as its type name. It reads both title and
 * description from the same CoreProperties key, so the two show the same text.
 */
package com.torrerio.sps.core.utils.classdescribes;

import com.torrerio.sps.core.CoreProperties;

import java.awt.Color;
import java.io.File;
import java.util.Date;

public class DefaultClassInfoProvider extends AbstractClassInfoProvider {

    /**
     * All entries are added in the constructor, so the map is complete as soon as the provider
     * exists. The map is a HashMap, so its iteration order is not this listing order.
     */
    public DefaultClassInfoProvider() {

        // Keys follow the pattern String_ plus the type name; a new entry should use a key that
        // CoreProperties can resolve.
        this.addInfo(String.class, "String",CoreProperties.getString("String_String"), CoreProperties.getString("String_String"));
        this.addInfo(Double.class, "Double", CoreProperties.getString("String_Double"), CoreProperties.getString("String_Double"));
        this.addInfo(Float.class, "Float",CoreProperties.getString("String_Float"), CoreProperties.getString("String_Float"));
        this.addInfo(Long.class, "Long", CoreProperties.getString("String_Long"), CoreProperties.getString("String_Long"));
        this.addInfo(Integer.class, "Integer",CoreProperties.getString("String_Integer"), CoreProperties.getString("String_Integer"));
        this.addInfo(Short.class, "Short", CoreProperties.getString("String_Short"), CoreProperties.getString("String_Short"));
        this.addInfo(Boolean.class, "Boolean", CoreProperties.getString("String_Boolean"), CoreProperties.getString("String_Boolean"));
        this.addInfo(File.class, "File", CoreProperties.getString("String_File"), CoreProperties.getString("String_File"));
        this.addInfo(Date.class, "Date", CoreProperties.getString("String_Date"), CoreProperties.getString("String_Date"));
        
        this.addInfo(Color.class, "Color", CoreProperties.getString("String_Color"), CoreProperties.getString("String_Color"));
    }
}
