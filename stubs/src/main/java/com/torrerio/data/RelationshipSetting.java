/*
 * Stores the keys, dataset names, cardinality and notification type of a relationship through
 * setters alone; no getter reads them back, and dispose only clears the handle.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a relationship class.
 */
public class RelationshipSetting extends InternalHandleDisposable {

    @Override
    public void dispose() {
        clearHandle();
    }

    private String originForeignKey;

    public void setOriginForeignKey(String originForeignKey) {
        this.originForeignKey = originForeignKey;
    }

    private String originDatasetName;

    public void setOriginDatasetName(String originDatasetName) {
        this.originDatasetName = originDatasetName;
    }

    private String destinationDatasetName;

    public void setDestinationDatasetName(String destinationDatasetName) {
        this.destinationDatasetName = destinationDatasetName;
    }

    private String originPrimaryKey;

    public void setOriginPrimaryKey(String originPrimaryKey) {
        this.originPrimaryKey = originPrimaryKey;
    }

    private String destinationPrimaryKey;

    public void setDestinationPrimaryKey(String destinationPrimaryKey) {
        this.destinationPrimaryKey = destinationPrimaryKey;
    }

    private String destinationForeignKey;

    public void setDestinationForeignKey(String destinationForeignKey) {
        this.destinationForeignKey = destinationForeignKey;
    }

    private RelationshipCardinalityType cardinalityType;

    public void setCardinalityType(RelationshipCardinalityType cardinalityType) {
        this.cardinalityType = cardinalityType;
    }

    private NotificationType notificationType;

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }
}
