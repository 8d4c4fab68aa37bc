/*
 * Static registry of trigger actions, keyed by the ID each action computes for itself; the class
 * cannot be instantiated.
 */
package com.torrerio.imageservice.job.commontypes;

import com.torrerio.imageservice.job.trigger.AbstractExecuteTriggerAction;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TriggerExecutionManager {

    private TriggerExecutionManager() {
        throw new IllegalStateException("TriggerExecutionManager Utils.");
    }
    
    private static ConcurrentMap<String, AbstractExecuteTriggerAction> triggerActions = new ConcurrentHashMap<>();

    /**
     * Replaces any action already stored under the same ID and returns the previous one, or null
     * if there was none.
     */
    public static AbstractExecuteTriggerAction put(AbstractExecuteTriggerAction triggerAction) {
        return triggerActions.put(triggerAction.computeTriggerID(), triggerAction);
    }

    public static AbstractExecuteTriggerAction get(String trrigerID) {
        if (triggerActions.containsKey(trrigerID)) {
            return triggerActions.get(trrigerID);
        }

        return null;
    }

    public static void remove(String trrigerID) {
        triggerActions.remove(trrigerID);
    }
    
    /**
     * Returns the map's live key view, so it reflects later put and remove calls.
     */
    public static Set<String> getTriggerIds() {
        return triggerActions.keySet();
    }
}
