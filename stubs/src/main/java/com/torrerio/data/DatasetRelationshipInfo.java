package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a new relationship dataset.
 */
public class DatasetRelationshipInfo extends InternalHandleDisposable {

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private RelationshipSetting relationshipSetting;

    public RelationshipSetting getRelationshipSetting() {
        return relationshipSetting;
    }

    public void setRelationshipSetting(RelationshipSetting relationshipSetting) {
        this.relationshipSetting = relationshipSetting;
    }

    @Override
    public void dispose() {
        clearHandle();
    }
}
