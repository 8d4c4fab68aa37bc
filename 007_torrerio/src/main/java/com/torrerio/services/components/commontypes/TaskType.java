package com.torrerio.services.components.commontypes;

/**
 * Two kinds of task: data preprocessing and tiling.
 */
public enum TaskType {
    DATAPREPROCESSTASK,

    TILETASK;
}
