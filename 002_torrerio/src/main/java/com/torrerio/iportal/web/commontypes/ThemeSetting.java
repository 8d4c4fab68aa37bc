/*
 * Serializable record of a named, labelled block of content whose equality and hash depend on all
 * four fields. Two settings are equal exactly when id, name, label and content all match, with
 * null matching only null.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeSetting implements Serializable {
    private static final long serialVersionUID = -7257788884866774780L;
    public Integer id;
    public String name;
    public String label;
    public String content;

    public ThemeSetting(){
        super();
    }

    /**
     * The first argument is stored in name, and id stays null until a caller assigns it.
     */
    public ThemeSetting(String pageId,String label,String content) {
        super();
        this.name=pageId;
        this.label=label;
        this.content=content;
    }
    @Override
    public boolean equals(Object obj) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // ThemeSetting.
        if(obj==null || obj.getClass()!=getClass()){
            return false;
        }
        if(obj==this){
            return true;
        }
        ThemeSetting dest=(ThemeSetting) obj;
        EqualsBuilder equalsBuilder=new EqualsBuilder();
        equalsBuilder.append(id, dest.id)
                     .append(name, dest.name)
                     .append(label, dest.label)
                     .append(content, dest.content);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The fixed seeds keep hash values stable from run to run. The same four fields as equals
        // are used, so equal settings hash alike.
        HashCodeBuilder hashCodeBuilder=new HashCodeBuilder(2019091101, 2019091107);
        hashCodeBuilder.append(id).append(name).append(label).append(content);
        return hashCodeBuilder.toHashCode();
    }

}
