/*
 * Holds the execution plan manager's settings: the plans directory, which is fixed at
 * construction, and an optional function for creating custom workflow execution instances, which
 * is null until set.
 */
package com.torrerio.sps.executionplan;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.io.File;
import java.net.URLDecoder;
import java.util.function.Function;

public class ExecutionPlanManagerConfig {
    private static final String EXECUTION_PLAN_DIR_NAME = "executionPlan";

    private final String executionPlansPath;

    private Function<IWorkflow, IRuntimeExecutionInstance> customExecutionInstance;

    public ExecutionPlanManagerConfig() {
        executionPlansPath = defaultExecutionPlansPath();
    }

    public ExecutionPlanManagerConfig(String executionPlansPath) {
        // A null or empty path falls back to the default directory.
        this.executionPlansPath = StrUtil.isEmpty(executionPlansPath) ? defaultExecutionPlansPath() : executionPlansPath;
    }

    public String getExecutionPlansPath() {
        return executionPlansPath;
    }

    private String defaultExecutionPlansPath() {
        // Uses the location this class was loaded from, so a jar at /app/lib/sps.jar gives
        // /app/lib/executionPlan. A + is escaped as %2B before URL decoding so that a literal plus
        // is not turned into a space. Returns null when the decoded location does not exist.
        String filePath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        filePath = URLDecoder.decode(filePath.replace("+", "%2B"));
        File file = new File(filePath);
        if (file.exists()) {
            return FileUtil.getAbsolutePath(FileUtil.file(file.getParent(), EXECUTION_PLAN_DIR_NAME));
        }
        return null;
    }

    /**
     * 获取自定义工作流执行器创建方法
     *
     * @return 工作流执行器创建方法
     */
    public Function<IWorkflow, IRuntimeExecutionInstance> getCustomExecutionInstance() {
        return customExecutionInstance;
    }

    /**
     * 设置自定义工作流执行器创建方法
     *
     * @param customExecutionInstance 工作流执行器创建方法
     */
    public void setCustomExecutionInstance(Function<IWorkflow, IRuntimeExecutionInstance> customExecutionInstance) {
        this.customExecutionInstance = customExecutionInstance;
    }

}
