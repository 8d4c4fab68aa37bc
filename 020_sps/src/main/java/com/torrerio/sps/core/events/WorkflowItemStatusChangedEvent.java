/*
 * Event reporting a workflow item's move from one status to another; a task result is kept only
 * when the new status is FINISHED. Listeners read the item, both statuses and the result, and
 * toJson renders them as a JSON string keyed by the constants declared here. Status codes are 0,
 * 1, 2 and 4; no code 3 is defined.
 */
package com.torrerio.sps.core.events;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.sps.core.executor.TaskException;
import com.torrerio.sps.core.executor.TaskFailed;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.EventObject;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 工作流项目状态改变事件
 * 
 */
public class WorkflowItemStatusChangedEvent extends EventObject {
    /**
     * 等待状态
     */
    public static final int WAITING = 0;
    
    /**
     * 准备就绪
     */
    public static final int READY = 1;
    
    /**
     * 运行中
     */
    public static final int RUNNING = 2;
    
    /**
     * 无论成功还是失败都是
     */
    public static final int FINISHED = 4;
    
    /**
     * 被改的工作流项目
     */
    private IWorkflowItem workflowItem;
    
    /**
     * 旧状态
     */
    private int oldStatus;
    
    /**
     * 新状态
     */
    private int newStatus;
    
    /**
     * 运行结果，当且仅当newStatus=FINISHED，它有值
     */
    private TaskResult finishedResult;
    
    /**
     * Keys used by toJson; status, message and exceptions go inside the nested finishedResult
     * object, the rest at top level.
     */
    public static final String KEY_WORKFLOW_ITEM_ID = "workflowItemID";
    public static final String KEY_OLD_STATUS = "oldStatus";
    public static final String KEY_NEW_STATUS = "newStatus";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXCEPTIONS = "exceptions";
    public static final String KEY_FINISHED_RESULT = "finishedResult";
    
    /**
     * 构造方法
     *
     * @param workflowItem
     *            源
     */
    public WorkflowItemStatusChangedEvent(IWorkflowItem workflowItem, int oldStatus, int newStatus) {
        // Passes no result, so finishedResult stays null even when newStatus is FINISHED.
        this(workflowItem, oldStatus, newStatus, null);
    }
    
    /**
     * 构造方法
     * @param workflowItem
     * @param oldStatus
     * @param newStatus
     * @param finishedResult
     */
    public WorkflowItemStatusChangedEvent(IWorkflowItem workflowItem, int oldStatus, int newStatus, TaskResult finishedResult) {
        super(workflowItem);
        this.workflowItem = workflowItem;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        // A result passed with any new status other than FINISHED is discarded.
        if (this.newStatus == FINISHED) {
            this.finishedResult = finishedResult;
        }
    }
    
    /**
     * Leaves both statuses at 0, which is WAITING.
     */
    public WorkflowItemStatusChangedEvent(IWorkflowItem workflowItem) {
        super(workflowItem);
        this.workflowItem = workflowItem;
    }
    
    /**
     * 该状态改变的工作流项目
     * @return
     */
    public IWorkflowItem getWorkflowItem() {
        return workflowItem;
    }
    
    /**
     * 旧状态
     * @return
     */
    public int getOldStatus() {
        return oldStatus;
    }
    
    /**
     * 新状态
     * @return
     */
    public int getNewStatus() {
        return newStatus;
    }
    
    /**
     * 获取运行结果，当且仅当 isFinished() return true时，是有值的
     * @return
     */
    public TaskResult getFinishedResult() {
        return finishedResult;
    }
    
    /**
     * newStatus是否是完成状态
     * @return
     */
    public boolean isFinished() {
        if (newStatus == FINISHED) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 将工作流项目执行状态转换为json字符串返回
     * @return
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_WORKFLOW_ITEM_ID, getWorkflowItem().getId());
        jsonObject.put(KEY_OLD_STATUS, getOldStatus());
        jsonObject.put(KEY_NEW_STATUS, getNewStatus());
        
        // The nested result object is always built but attached only when a result exists, so
        // events without a result have no finishedResult key.
        JSONObject resultJson = new JSONObject();
        TaskResult result = getFinishedResult();
        if (result != null) {
            resultJson.put(KEY_STATUS, result.getStatus());
            // Both failure result kinds add their message; any other result records only its
            // status.
            if (result instanceof TaskFailed) {
                resultJson.put(KEY_MESSAGE, ((TaskFailed)result).getMessage());
            } else if (result instanceof TaskException) {
                resultJson.put(KEY_MESSAGE, ((TaskException)result).getMessage());
                List<Throwable> exceptions = ((TaskException)result).getExceptions();
                // All stack traces follow a single exceptions: prefix, each appended directly
                // after the previous one, and the whole text becomes one string value.
                StringBuilder builder = new StringBuilder(KEY_EXCEPTIONS).append(":");
                for (Throwable exception : exceptions) {
                    builder.append(ExceptionUtils.getStackTrace(exception));
                }
                resultJson.put(KEY_EXCEPTIONS, builder.toString());
            }
            
            jsonObject.put(KEY_FINISHED_RESULT, resultJson);
        }
        // Example: an item going from RUNNING to FINISHED with no result yields only the item id,
        // oldStatus 2 and newStatus 4.
        return jsonObject.toJSONString();
    }
}
