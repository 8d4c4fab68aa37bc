/*
 * Holds a detached snapshot of an execution plan's ID, title, started flag, workflow path and
 * triggers, and turns it into maps for storage or transfer. The snapshot is taken from an
 * IExecutionPlan, with each trigger copied into a TriggerInfo, or it is filled through the
 * setters. Both map forms come from one builder and differ only in how the trigger list is
 * encoded: toStringMap serialises it to a JSON string so that every value is text, while toMap
 * keeps it as a list of nested maps.
 */
package com.torrerio.sps.executionplan;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionPlanInfo {

    private List<TriggerInfo> triggers;

    private boolean start;

    private String workflowPath;

    private String id;

    private String title;

    public static final String TRIGGERS = "triggers";

    public static final String IS_START = "isStart";

    public static final String WORKFLOW_PATH = "workflowPath";

    public static final String ID = "id";
    public static final String TITLE = "title";

    /**
     * Starts with an empty trigger list so that the map builder can iterate it before any setter
     * is called.
     */
    public ExecutionPlanInfo() {
        triggers = new ArrayList<>();
    }

    public ExecutionPlanInfo(IExecutionPlan executionPlan) {
        id = executionPlan.getId();
        title = executionPlan.getTitle();
        start = executionPlan.isStart();
        workflowPath = executionPlan.getWorkflowPath();
        triggers = new ArrayList<>();
        // The trigger list is a new list of TriggerInfo snapshots, so adding or removing triggers
        // on the plan later does not change this object.
        executionPlan.getTriggers().forEach(trigger -> triggers.add(new TriggerInfo(trigger)));
    }

    public List<TriggerInfo> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggerInfo> triggers) {
        this.triggers = triggers;
    }

    public boolean getIsStart() {
        return start;
    }

    public void setIsStart(boolean isStart) {
        this.start = isStart;
    }

    public String getWorkflowPath() {
        return workflowPath;
    }

    public void setWorkflowPath(String workflowPath) {
        this.workflowPath = workflowPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> toStringMap(){
        Map<String, String> result = new HashMap<>();
        Map<String, Object> objectMap = buildMap(true);
        // Entries whose value is null, such as an unset title, are dropped rather than stored as
        // text, and the started flag becomes "true" or "false".
        objectMap.forEach((k,v)-> {
            if(v != null) result.put(k, v.toString());
        });
        return result;
    }

    public Map<String, Object> toMap(){
        return buildMap(false);
    }

    private Map<String, Object> buildMap(boolean triggersToJSON) {

        Map<String, Object> result = new HashMap<>();
        result.put(ID, id);
        result.put(TITLE, title);
        result.put(IS_START, start);
        result.put(WORKFLOW_PATH, workflowPath);
        List<Map<String, Object>> triggersList = new ArrayList<>();
        triggers.forEach(trigger -> triggersList.add(trigger.toMap()));
        result.put(TRIGGERS, triggersToJSON ? JSON.toJSONString(triggersList) : triggersList);
        return result;
    }
}
