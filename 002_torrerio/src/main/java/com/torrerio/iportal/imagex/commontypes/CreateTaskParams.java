package com.torrerio.iportal.imagex.commontypes;

/**
 * Parameters of creating an image processing task.
 */
public class CreateTaskParams {
    public String taskName;
    public String taskType;
    public String taskAlias;
}
