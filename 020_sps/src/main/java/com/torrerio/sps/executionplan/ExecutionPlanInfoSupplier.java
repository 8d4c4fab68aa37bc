/*
 * Supplies a plan's current details as string-valued additional info under the key
 * "executionPlan", the same key ExecutionPlanManager reads back from workflow meta info. A fresh
 * snapshot is built on each call.
 */
package com.torrerio.sps.executionplan;

import com.torrerio.sps.core.serializer.AdditionalInfosSupplier;

import java.util.Map;

public class ExecutionPlanInfoSupplier implements AdditionalInfosSupplier {

    private final IExecutionPlan executionPlan;

    public ExecutionPlanInfoSupplier(IExecutionPlan executionPlan) {

        this.executionPlan = executionPlan;
    }

    @Override
    public String getAdditionalInfosName() {
        return "executionPlan";
    }

    @Override
    public Map<String, String> getInfos() {
        ExecutionPlanInfo info = new ExecutionPlanInfo(executionPlan);
        return info.toStringMap();
    }
}
