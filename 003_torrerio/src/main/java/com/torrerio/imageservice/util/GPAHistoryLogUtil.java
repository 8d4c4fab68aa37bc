/*
 * Turns a workflow's stored execution history into a JSON log for display, and separately reshapes
 * a JSON file-processing report. getHistoryLogById walks the history entries and passes each one
 * to getEntryLogText. That method keeps only step and mosaic content, drops start and finish
 * marker lines, and hands step content to getFormatProcessStepContent to get a timestamp, a
 * bracketed percentage and a message. conversionReport stands on its own: it replaces the list of
 * successful files with counts and numbers the failed files.
 */
package com.torrerio.imageservice.util;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.MosaicExecuteHistoryContent;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.IHistoryEntry;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.history.impl.ProcessStepContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.utils.HistoryUtils;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class GPAHistoryLogUtil {
    public static final String SUCCESS_FILES_KEY = "successFiles";
    public static final String FAILURE_FILES_KEY = "failureFiles";
    /**
     * Progress percentages kept for the throttled workflow kinds. The list holds Integer values,
     * so membership is tested against Integer.parseInt of the reported progress: a progress of 37
     * is dropped while 50 is kept.
     */
    static List PROGRESS_STEPS = Arrays.asList(0, 1, 25, 50, 75, 85, 90, 95, 100);

    /**
     * 转换执行日志历史
     */
    public static String getHistoryLogById(String id) {
        IWorkflowHistory workflowHistory = HistoryUtils.getWorkflowHistoryByID(id);
        // Returns null, not an empty JSON object, when no history exists for the id.
        if (workflowHistory == null) {
            return null;
        }
        // The LinkedHashMap backing keeps keys in insertion order in the serialized output, which
        // has the shape {"processes":[...]} with one string per kept entry.
        JSONObject rootObj = new JSONObject(new LinkedHashMap<>());
        //正常输出日志
        IHistoryEntry[] processEntries = workflowHistory.getEntriesByDisplayLevels();
        JSONArray processes = new JSONArray();
        for (IHistoryEntry entry : processEntries) {
            // Only entries whose display level is among the history manager's enabled levels are
            // rendered. An entry that renders to an empty string is then left out rather than
            // adding a blank line.
            if (ArrayUtil.contains(ProcessManager.getHistoryManager().getEnabledLevels(), entry.getDisplayLevel())) {
                String content = getEntryLogText(entry, id);
                if (CharSequenceUtil.isNotEmpty(content)) {
                    processes.add(content);
                }
            }
        }
        rootObj.put("processes", processes);
        return rootObj.toJSONString();
    }

    /**
     * 将历史条目转换为日志文本，不需要输出时返回空串
     */
    private static String getEntryLogText(IHistoryEntry entry, String id) {
        String content = "";
        // Entries whose content is neither mosaic execution content nor step content yield the
        // empty string, which the caller filters out.
        if (!isLoggableEntry(entry)) {
            return content;
        }
        IHistoryContent entryContent = entry.getContent();
        content = entryContent.contentToString();
        // Start and finish marker lines are suppressed by their text prefix.
        if (CharSequenceUtil.startWith(content, "started at:") || CharSequenceUtil.startWith(content, "finished at:")) {
            return "";
        }
        if (entryContent instanceof ResultContent) {
            ResultContent resultEntryContent = (ResultContent) entryContent;
            String key = resultEntryContent.getStatus();
            // For a process entry, the text becomes the error info (if any) on its own
            // CRLF-terminated line, followed by the localized status message. Result content on
            // any other entry type yields nothing.
            if (entry instanceof ProcessEntry) {
                content = "";
                if (resultEntryContent.getErrorInfo() != null) {
                    content += resultEntryContent.getErrorInfo().toString() + "\r\n";
                }
                content = content + MessageFormat.format(CoreProperties.getString("String_ExecutingStatus"), TaskResult.getStatusValue(key));
            } else {
                content = "";
            }
        } else if (entryContent instanceof ProcessStepContent) {
            content = getFormatProcessStepContent(entry, id);
        }
        return content;
    }

    /**
     * True only for MosaicExecuteHistoryContent or ProcessStepContent; anything else, including
     * null content, gives false.
     */
    private static boolean isLoggableEntry(IHistoryEntry entry) {
        IHistoryContent content = entry.getContent();
        boolean matchesAllConditions = false;

        if (content instanceof MosaicExecuteHistoryContent || content instanceof ProcessStepContent) {
            matchesAllConditions = true;
        }
        return matchesAllConditions;
    }


    /**
     * 获取格式化的ProcessStep内容
     *
     * @param historyEntry IHistoryEntry对象
     * @param id           工作流历史的ID
     * @return 格式化的ProcessStep内容
     */
    public static String getFormatProcessStepContent(IHistoryEntry historyEntry, String id) {
        IHistoryContent content = historyEntry.getContent();
        long time = historyEntry.getTime();
        // 创建一个SimpleDateFormat对象，用于格式化时间戳
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A new SimpleDateFormat is created per call, and the millisecond entry time is formatted
        // in the JVM default time zone.
        String timestamp = timeFormat.format(time);
        String contentString = content.contentToString();
        StringBuilder contentBuilder = new StringBuilder();
        try {
            // 将ProcessStep内容转换为JSON对象
            JSONObject jsonObject = JSON.parseObject(contentString);
            // String.valueOf turns a missing progress field into the text null.
            String progress = String.valueOf(jsonObject.get("progress"));
            // 更新进度的判断逻辑,不在允许更新的步骤百分比中则返回空串
            if ((id.contains("BuildOverView") || id.contains("FileStatistics") || id.contains("BuildPyramid")
                    || id.contains("ComputeStatistics") || id.contains("RebuildFootprint")
            ) && !PROGRESS_STEPS.contains(Integer.parseInt(progress))) {
                // For the five listed workflow kinds, matched as substrings of the history id, a
                // step whose progress is not in PROGRESS_STEPS is skipped. A progress that is not
                // a plain integer, such as 40% or null, makes parseInt throw, so for those kinds
                // the raw content comes back from the catch.
                return "";
            }
            // 将时间戳添加到contentBuilder中
            contentBuilder.append(timestamp);
            contentBuilder.append(" ");
            // 将进度添加到contentBuilder中
            contentBuilder.append('[');
            // Progress that already carries a percent sign is used as is; otherwise one is
            // appended. So 50 and 50% both render as [50%], and the final text looks like
            // yyyy-MM-dd HH:mm:ss [50%] message.
            if (CharSequenceUtil.contains(progress, "%")) {
                contentBuilder.append(progress);
            } else {
                contentBuilder.append(progress + "%");
            }
            contentBuilder.append(']');
            contentBuilder.append(" ");
            // 将消息添加到contentBuilder中
            contentBuilder.append(jsonObject.get("message"));
        } catch (Exception e) {
            // Content that is not a JSON object, or any other failure while formatting, falls back
            // to the unformatted content string.
            return contentString;
        }
        return contentBuilder.toString();
    }


    /**
     * 转换Json报告
     */
    public static String conversionReport(String report) {
        // Example: a report with three successFiles entries, one with noPyramid set to true,
        // becomes successFile 3, noPyramidNum 1 and noStaticNum 0, with the successFiles array
        // removed. Flags are compared as strings, so only the exact text true counts.
        try {
            if (StringUtils.isNullOrEmptyString(report)) {
                return "";
            }
            JSONObject json = JSONObject.parseObject(report);
            JSONArray successNumArr = json.getJSONArray(SUCCESS_FILES_KEY);

            long noPyramidCount = successNumArr.stream()
                    .filter(o -> "true".equals(((JSONObject) o).getString("noPyramid")))
                    .count();

            long noStaticCount = successNumArr.stream()
                    .filter(o -> "true".equals(((JSONObject) o).getString("noStatic")))
                    .count();

            int successNum = successNumArr.size();
            json.put("successFile", successNum);
            json.remove(SUCCESS_FILES_KEY);
            json.put("noPyramidNum", noPyramidCount);
            json.put("noStaticNum", noStaticCount);
            JSONArray jsonArray = json.getJSONArray(FAILURE_FILES_KEY);
            if (jsonArray.size() > 0) {
                JSONArray failureFilesArr = new JSONArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Backslashes become forward slashes, so the name is the text after the last
                    // slash for either path style. For example, a\b\c.tif gives the name c.tif.
                    // Entries get 1-based num values in array order.
                    String filePath = obj.getString("file").replaceAll("\\\\", "/");
                    String name = filePath.trim().substring(filePath.trim().lastIndexOf("/") + 1);
                    obj.put("name", name);
                    obj.put("num", i + 1);
                    failureFilesArr.add(obj);
                }
                // The rebuilt array replaces the original under the same key; it holds the same
                // objects, now carrying name and num.
                json.put("failureFiles", failureFilesArr);
            }
            return json.toJSONString();
        } catch (Exception e) {
            // Any failure, such as a report that is not a JSON object or lacks either array, is
            // printed, and the method then returns an empty string.
            e.printStackTrace();
        }
        return "";
    }

}
