/*
 * A title and description pair with a flag telling whether they changed; the flag starts false and
 * neither constructor sets it, so it reads false until setUpdated(true) is called.
 */
package com.torrerio.iportal.web.commontypes;

public class FeatureAttribute {
    private String title;
    private String description;
    // 标识该属性是否有对应的修改
    private boolean updated;

    public FeatureAttribute() {
    }

    public FeatureAttribute(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
