/*
 * Links a data id to a relationship storage id under its own id. id and dataId are Integer, so
 * unlike an int they can be null until set.
 */
package com.torrerio.iportal.web.commontypes;

public class RelationshipInfo {
    private Integer id;
    private Integer dataId;
    private String relationshipStorageId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    public String getRelationshipStorageId() {
        return relationshipStorageId;
    }

    public void setRelationshipStorageId(String relationshipStorageId) {
        this.relationshipStorageId = relationshipStorageId;
    }
}
