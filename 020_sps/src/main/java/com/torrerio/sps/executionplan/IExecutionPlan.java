package com.torrerio.sps.executionplan;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.utils.HistoryUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 执行计划接口。
 */
public interface IExecutionPlan {

    /**
     * 获取执行计划中的所有触发器
     *
     * @return 触发器列表
     */
    List<ITrigger> getTriggers();

    /**
     * 根据触发器ID获取触发器对象 
     *
     * @param triggerID 待获取的执行计划ID
     */
    ITrigger getTrigger(String triggerID);

    /**
     * 更新触发器
     *
     * @param triggerId 触发器ID
     * @param info 触发器信息
     * @return 是否更新成功
     */
    boolean updateTrigger(String triggerId, TriggerInfo info);

    /**
     * 获取执行计划ID 
     *
     * @return 执行计划ID 
     */
    String getId();

    String getTitle();

    /**
     * Sets the path for a plan held in a standalone ".xml" workflow file.
     */
    void setWorkflowPath(String executionPlanPath);

    /**
     * 主要用于 模型库内容所设置的执行计划 便于保存时候取最新的模型库内容
     * @param executionPlanPath modelLibraryPath
     * @param processName process name
     */
    void setWorkflowPath(String executionPlanPath, Name processName);

    String getWorkflowPath();

    Name getWorkflowProcessName();

    /**
     * 从执行计划中删出触发器.
     *
     * @param triggerId 待删除的触发器id
     * @return 若删除成功, 返回true, 否则返回false.
     */
    boolean removeTrigger(String triggerId);

    /**
     * 向执行计划中加入触发器.
     *
     * @param trigger 待添加的触发器
     * @return 若添加成功, 返回true, 否则返回false.
     */
    boolean addTrigger(ITrigger trigger);

    /**
     * 获取到改执行计划目前是否已经开始（定时器是否开启运行）
     */
    boolean isStart();

    /**
     * 设置触发器开启或者关闭
     *
     * @param triggerID 触发器id
     * @param needStart 是否开启触发器
     * @return true/false
     */
    boolean setTriggerEnable(String triggerID, boolean needStart);

    /**
     * 设置触发器属性, 如果属性下标不对应属性无法设置
     *
     * @param propertyIndex    属性id
     * @param propertyValueStr 属性值
     * @param triggerId        触发器id
     * @return 是否设置成功
     */
    boolean setProperty(String triggerId, String propertyIndex, Object propertyValueStr);

    IWorkflow getWorkflow();

    boolean start();

    boolean stop();

    /**
     * 获取执行计划所有工作流执行历史记录
     *
     * @return 执行计历史记录
     */
    default List<IWorkflowHistory> getHistories() {
        // Page 1 with a page size of Integer.MAX_VALUE returns all matching histories in a single
        // page.
        Tuple2<List<IWorkflowHistory>, Integer> historiesTuple2 = this.getHistories(1, Integer.MAX_VALUE);
        return historiesTuple2.o1();
    }

    /**
     * 获取特定页的执行计划执行历史记录
     *
     * @param page     页数
     * @param pageSize 每页大小
     * @return 执行计划执行历史记录以及总页数
     */
    default Tuple2<List<IWorkflowHistory>, Integer> getHistories(Integer page, Integer pageSize) {

        // The owner is blank only while the creation time is read, and it is restored before the
        // query runs. A history matches when it carries this plan's tag and started after the
        // workflow's creation time. A null page means page 1.
        IWorkflow workflow = this.getWorkflow();
        // 查找执行，根据标签过滤时，去除用户信息，仅仅作为条件使用
        String owner = workflow.getOwner();
        workflow.setOwner("");
        Long created = workflow.getMetaInfo().getCreated();
        workflow.setOwner(owner);
        return HistoryUtils.getWorkflowHistoriesAndSizeByPage(history -> HistoryUtils.isTagsMatch(history, this.initExecutorTag()) && history.getStartTime() > created, pageSize, page == null ? 1 : page);

    }

    /**
     * Histories are matched on this tag, which holds the plan id under "executionPlanName".
     */
    default Map<String, String> initExecutorTag() {
        Map<String, String> tags = new HashMap<>();
        tags.put("executionPlanName", this.getId());
        return tags;
    }


    void update(ExecutionPlanInfo modelSettingInfo, boolean needPersistence);

    boolean persistence();

    void reloadWorkflow();
}
