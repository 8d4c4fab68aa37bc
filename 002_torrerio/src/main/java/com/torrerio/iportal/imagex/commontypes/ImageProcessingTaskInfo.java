package com.torrerio.iportal.imagex.commontypes;

/**
 * An image processing task as sent to the processing service.
 */
public class ImageProcessingTaskInfo {
    public String taskName;
    public String taskType;
    public String taskAlias;
    public String userName;
}
