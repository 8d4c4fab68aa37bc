/*
 * Base class for task outcomes. Each subclass returns one status constant, and each constant is a
 * distinct bit. Static tables convert a status to its text key, and a key to display text read
 * from CoreProperties. getStatus(String) maps text back to an int. Creating a result registers it
 * on its TaskNode.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *  任务执行结果
 * </pre>
 */
public abstract class TaskResult {

    /**
     * 任务执行成功
     */
    public static final int SUCCEEDED = 0b00000;

    /**
     * 任务执行失败
     */
    public static final int FAILED = 0b00001;

    /**
     * 任务执行发生异常
     */
    public static final int EXCEPTION = 0b00010;

    /**
     * 任务取消
     */
    public static final int CANCELLED = 0b00100;

    /**
     * 任务不可达
     */
    public static final int UNREACHABLE = 0b01000;

    /**
     * 任务节点被忽略
     */
    public static final int IGNORED = 0b10000;

    /**
     * Status int to text key; "waiting" is not among the values here.
     */
    private static final Map<Integer, String> statusTexts = new HashMap<>();

    /**
     * Text key to display text. The "waiting" entry exists only here, so getStatus("waiting")
     * returns -1.
     */
    private static final Map<String, String> statusValues = new HashMap<>();

    static {
        statusTexts.put(SUCCEEDED, "succeeded");
        statusTexts.put(FAILED, "failed");
        statusTexts.put(EXCEPTION, "exception");
        statusTexts.put(CANCELLED, "cancelled");
        statusTexts.put(UNREACHABLE, "unreachable");
        statusTexts.put(IGNORED, "ignored");

        statusValues.put("succeeded", CoreProperties.getString("String_Succeeded"));
        statusValues.put("failed", CoreProperties.getString("String_Failed"));
        statusValues.put("exception", CoreProperties.getString("String_Exception"));
        statusValues.put("cancelled", CoreProperties.getString("String_Cancelled"));
        statusValues.put("unreachable", CoreProperties.getString("String_Unreachable"));
        statusValues.put("ignored", CoreProperties.getString("String_Ignored"));
        statusValues.put("waiting", CoreProperties.getString("String_Waiting"));
    }

    public static final String UNKNOWN_STATUS_TEXT = "waiting";
    public static final String SUCCEEDED_TEXT = "succeeded";
    public static final String FAILED_TEXT = "failed";
    public static final String EXCEPTION_TEXT = "exception";
    public static final String CANCELLED_TEXT = "cancelled";
    public static final String UNREACHABLE_TEXT = "unreachable";
    public static final String IGNORED_TEXT = "ignored";

    private int state = SUCCEEDED;

    private TaskNode taskNode;

    /**
     * 是否来自开始执行后的状态记录
     */
    private boolean fromRecords = false;

    /**
     * Constructing a result immediately replaces the node's current result through setTaskResult;
     * a null node skips that step.
     */
    public TaskResult(TaskNode taskNode) {
        this.taskNode = taskNode;
        if (this.taskNode != null) {
            this.taskNode.setTaskResult(this);
        }
    }

    public boolean isFromRecords() {
        return fromRecords;
    }

    public void setFromRecords(boolean fromRecords) {
        this.fromRecords = fromRecords;
    }

    /**
     * 任务执行状态
     *
     * @return 状态值
     */
    public abstract int getStatus();

    public TaskNode getTaskNode() {
        return taskNode;
    }

    /**
     * 执行状态转化为字符串
     *
     * @param status 状态值
     * @return 状态字符串
     */
    public static String getStatusText(int status) {
        // Ints with no mapping, such as 3 or -1, give "waiting".
        return statusTexts.getOrDefault(status, UNKNOWN_STATUS_TEXT);
    }

    /**
     * 执行状态转化为可展示字符串
     *
     * @param statusText 状态字符串
     * @return 可展示状态字符串
     */
    public static String getStatusValue(String statusText) {
        // Returns null for text that has no entry.
        return statusValues.get(statusText);
    }

    /**
     * 状态从字符串转化为状态值
     *
     * @param statusText 状态字符串
     * @return 状态值
     */
    public static int getStatus(String statusText) {
        // Linear scan over the six entries; for example, "failed" returns 1. Text that matches
        // none of them returns -1.
        for (Map.Entry<Integer, String> entry : statusTexts.entrySet()) {
            if (StringUtils.stringEquals(entry.getValue(), statusText, false)) {
                return entry.getKey();
            }
        }
        return -1;
    }

}
