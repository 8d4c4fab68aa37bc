/*
 * Callback payload for a GPA job: its id, per-tool results, and a protocol version defaulting to
 * 1.0.0.
 */
package com.torrerio.iportal.gpa.commontypes;

import java.util.List;

public class GPACallbackParam {
    /**
     * GPA 处理结果
     */
    public List<ToolExecutionResult> taskResults;
    /**
     * 任务 ID
     */
    public String jobId;
    /**
     * 协议版本
     */
    public String webGPAExtensionProtocolVersion = "1.0.0";
}
