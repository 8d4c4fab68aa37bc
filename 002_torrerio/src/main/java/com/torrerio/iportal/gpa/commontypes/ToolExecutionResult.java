/*
 * Result of one GPA tool run: its outcome and the resulting portal data ids.
 */
package com.torrerio.iportal.gpa.commontypes;

import java.util.List;

public class ToolExecutionResult {
    /**
     * 任务运行结果
     */
    public TaskResult taskResult;
    /**
     * 上传成功后的的门户数据 ID
     */
    public List<Integer> dataIds;
}
