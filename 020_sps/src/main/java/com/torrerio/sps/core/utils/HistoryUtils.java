/*
 * Looks up workflow run histories through the history manager's paging providers and renders them
 * as JSON text or filtered lists. The search methods share one scan: fetch a descending provider
 * sized PAGE_SIZE, walk pages 1 through the total, skip empty pages and null entries, and test
 * each history against a predicate, stopping early once a limit or requested page is filled.
 * getLogById builds an ordered JSON object whose processes array comes from formatHistoryString,
 * which hides header, input, model and step content and turns result content into a status line.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.IHistoryEntry;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.history.entries.WorkflowHistoryInfoEntry;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.InputContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.history.impl.ProcessStepContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.history.impl.WorkflowModelContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class HistoryUtils {

  // ==========================================================================================
  // Fields
  // ==========================================================================================

  public static final int PAGE_SIZE = 10;

  public static final String MESSAGE_KEY = "message";
  public static final String PROGRESS_KEY = "progress";
  public static final String TOTAL_TIME_KEY = "totalTime";
  public static final String PERCENT = "%";

  // ==========================================================================================
  // Constructors
  // ==========================================================================================

  private HistoryUtils() {

  }

  // ==========================================================================================
  // Methods
  // ==========================================================================================


  public static String getGeneralLogById(String id) {

    // A missing id yields an empty string here, while getLogById returns null for the same case.
    IWorkflowHistory workflowHistoryByID = getWorkflowHistoryByID(id);
    if (workflowHistoryByID == null) {
      return "";
    }
    WorkflowHistoryInfoEntry workflowHistoryInfoEntry = new WorkflowHistoryInfoEntry(workflowHistoryByID);
    return JSON.toJSONString(workflowHistoryInfoEntry);
  }

  public static String getLogById(String id) {
    return getLogById(id, null);
  }

  /**
   * 返回所传入 id 的流程执行日志。
   *
   * @param id 传入id
   * @param levels 日志显示级别数组
   * @return 返回流程执行日志
   */
  public static String getLogById(String id, String[] levels) {

    IWorkflowHistory workflowHistory = getWorkflowHistoryByID(id);
    if (workflowHistory == null) {
      return null;
    }
    // Backing the object with a LinkedHashMap keeps the keys in insertion order in the emitted
    // JSON.
    JSONObject jsonObject = new JSONObject(new LinkedHashMap<>());
    jsonObject.put("id", workflowHistory.getId());
    jsonObject.put("workflowName", workflowHistory.getWorkflowName());
    jsonObject.put("successful", workflowHistory.isSuccessful());
    jsonObject.put("startTime", workflowHistory.getStartTime());
    jsonObject.put("finishedTime", workflowHistory.getFinishTime());
    jsonObject.put("model", workflowHistory.getModel());
    jsonObject.put("levels", workflowHistory.getEnabledLevels());
    // The entry list is first narrowed by the requested display levels; the loop below filters it
    // a second time.
    IHistoryEntry[] entries = workflowHistory
        .getEntriesByDisplayLevels(ConvertorUtils.tryConvert(levels, Level[].class));
    String processStr;
    JSONArray processArray = new JSONArray();
    for (IHistoryEntry entry : entries) {
      // When the level names convert to null, the check falls back to the array returned by
      // Level.getHigherLevels(Level.TRACE).
      if (ArrayUtil.contains(Optional.ofNullable(ConvertorUtils.tryConvert(levels, Level[].class)) //
          .orElse(Level.getHigherLevels(Level.TRACE)), entry.getDisplayLevel())) {
        processStr = formatHistoryString(entry);
        // Empty strings come from hidden content and from start or finish markers, so they never
        // reach the array.
        if (CharSequenceUtil.isNotEmpty(processStr)) {
          processArray.add(processStr);
        }
      }
    }
    jsonObject.put("processes", processArray);
    return jsonObject.toJSONString();
  }

  public static String formatHistoryString(IHistoryEntry entry) {
    // Starts empty so that hidden content, for which isShowContent is false, comes back as an
    // empty string.
    String entryStr = "";
    if (isShowContent(entry)) {
      IHistoryContent content = entry.getContent();
      entryStr = content.contentToString();

      // Lines beginning with the start or finish marker are dropped, since getLogById already
      // emits startTime and finishedTime fields.
      if (CharSequenceUtil.startWith(entryStr, "started at:") || //
          CharSequenceUtil.startWith(entryStr, "finished at:")) {
        return "";
      }

      // Result content is rendered only for process entries: any error info followed by CRLF, then
      // the localized executing-status message filled with the status value; for other entry types
      // it is hidden.
      if (content instanceof ResultContent) {
        ResultContent result = (ResultContent) content;
        String status = result.getStatus();
        if (entry instanceof ProcessEntry) {
          String exceptionStr = "";
          if (result.getErrorInfo() != null) {
            exceptionStr += (result.getErrorInfo()).toString() + "\r\n";
          }
          return exceptionStr
              + MessageFormat.format(CoreProperties.getString("String_ExecutingStatus"), TaskResult.getStatusValue(status));
        }
        return "";
      } else if (content instanceof ProcessStepContent) {
        entryStr = getFormatProcessStepContent(entryStr);
      }
    }
    return entryStr;
  }


  /**
   * 判断节点是否展示
   * 
   * @param entry 节点
   * @return 展示返回 true,否则返回false
   */
  public static boolean isShowContent(IHistoryEntry entry) {
    IHistoryContent content = entry.getContent();
    // Header, input, workflow model and process step content are all hidden; every other content
    // type is shown.
    return !(content instanceof HeaderContent //
        || content instanceof InputContent //
        || content instanceof WorkflowModelContent //
        || content instanceof ProcessStepContent);
  }

  /**
   * 返回格式化日志内容。
   * 
   * @param processStepContent 流程步骤内容
   * @return 返回格式化字符串
   */
  public static String getFormatProcessStepContent(String processStepContent) {

    // Expects JSON with message, progress and totalTime keys; for example
    // {"message":"ok","progress":50,"totalTime":1200} yields the localized labels with ok, 50 %
    // and 1200 followed by the millisecond label, each line ending with the system line separator.
    StringBuilder builder = new StringBuilder();
    try {
      JSONObject poiResults = JSON.parseObject(processStepContent);
      builder.append(CoreProperties.getString("String_ProgressMessage"));
      builder.append(poiResults.get(MESSAGE_KEY));
      builder.append(System.lineSeparator());
      builder.append(CoreProperties.getString("String_ProgressValue"));
      String progress = String.valueOf(poiResults.get(PROGRESS_KEY));
      // A progress value already holding a percent sign, such as "50%", is kept as is; otherwise "
      // %" is appended, and a missing key prints as null %.
      if (CharSequenceUtil.contains(progress, PERCENT)) {
        builder.append(progress);
      } else {
        builder.append(progress + " " + PERCENT);
      }
      builder.append(System.lineSeparator());
      builder.append(CoreProperties.getString("String_TotalTime"));
      builder.append(poiResults.get(TOTAL_TIME_KEY) + " ");
      builder.append(CoreProperties.getString("String_MilliSecond"));
      builder.append(System.lineSeparator());
    } catch (Exception e) {
      // Any parse or formatting failure returns the input unchanged instead of a partial text.
      return processStepContent;
    }
    return builder.toString();
  }

  /**
   * 获取 ID {@code id}的流程历史信息
   * 
   * @param id 流程历史信息 id
   * @return 流程历史信息
   */
  public static IWorkflowHistory getWorkflowHistoryByID(String id) {
    // Returns the first match in the descending provider's order, or null if none matches.
    return getWorkflowHistoryBy(history -> StringUtils.stringEquals(id, history.getId()));
  }

  /**
   * 根据流程 Tag 获取流程历史信息
   * 
   * @param tags 流程 Tag
   * @return 流程历史信息列表
   */
  public static List<IWorkflowHistory> getWorkflowHistoryByTags(Map<String, String> tags) {
    // Integer.MAX_VALUE as the limit collects every matching history.
    return getWorkflowHistoriesBy(history -> isTagsMatch(history, tags), Integer.MAX_VALUE);
  }

  public static boolean isTagsMatch(IWorkflowHistory history, Map<String, String> target) {
    // Histories without tags count as having an empty map, so they match only an empty target; an
    // empty target matches every history because allMatch on an empty stream is true.
    Map<String, String> tags = Optional.ofNullable(history.getTags()).orElse(new HashMap<>());
    return target.entrySet().stream()
        .allMatch(t -> tags.containsKey(t.getKey()) && StringUtils.stringEquals(t.getValue(), tags.get(t.getKey())));
  }

  public static IWorkflowHistory getWorkflowHistoryByName(String wfName) {
    return getWorkflowHistoryBy(history -> StringUtils.stringEquals(wfName, history.getWorkflowName()));
  }

  public static IWorkflowHistory getWorkflowHistoryBy(Predicate<IWorkflowHistory> pre) {
    // A limit of 1 makes the shared scan stop at the first match.
    List<IWorkflowHistory> workflowHistoriesBy = getWorkflowHistoriesBy(pre, 1);
    return CollUtil.isEmpty(workflowHistoriesBy) ? null : workflowHistoriesBy.get(0);
  }

  public static List<IWorkflowHistory> getWorkflowHistoriesBy(Predicate<IWorkflowHistory> pre, int maxLen) {
    List<IWorkflowHistory> result = new ArrayList<>();
    IPaging<IWorkflowHistory> paging = getDescendingPaging(PAGE_SIZE);

    int javaEndPageIdx = paging.getTotalPages();
    // Pages are 1-based, so the loop runs from 1 through the total page count inclusive.
    for (int pageIdx = 1; pageIdx < javaEndPageIdx + 1; pageIdx++) {
      IWorkflowHistory[] datas = paging.getDatas(pageIdx);
      if (ArrayUtil.isEmpty(datas)) {
        continue;
      }
      for (IWorkflowHistory h : datas) {
        if (h == null) {
          continue;
        }
        if (pre.test(h)) {
          result.add(h);
          // The equality check stops the scan once the list reaches maxLen; a maxLen below 1 never
          // equals the size, so every match is collected.
          if (result.size() == maxLen) {
            return result;
          }
        }
      }
    }
    return result;
  }

  public static int getWorkflowHistorySize(Predicate<IWorkflowHistory> pre) {
    // Counts every matching history across all pages, with no early exit.
    int result = 0;
    IPaging<IWorkflowHistory> paging = getDescendingPaging(PAGE_SIZE);

    int javaEndPageIdx = paging.getTotalPages();
    for (int idx = 1; idx < javaEndPageIdx + 1; idx++) {
      IWorkflowHistory[] datas = paging.getDatas(idx);
      if (ArrayUtil.isEmpty(datas)) {
        continue;
      }

      for (IWorkflowHistory h : datas) {
        if (h == null) {
          continue;
        }
        if (pre.test(h)) {
          result++;
        }
      }
    }
    return result;
  }

  public static List<IWorkflowHistory> getWorkflowHistoriesByPage(Predicate<IWorkflowHistory> pre, int pageSize,
      int page) {
    int current = 0;
    List<IWorkflowHistory> result = new ArrayList<>();
    IPaging<IWorkflowHistory> paging = getDescendingPaging(PAGE_SIZE);

    int javaEndPageIdx = paging.getTotalPages();
    for (int idx = 1; idx < javaEndPageIdx + 1; idx++) {
      IWorkflowHistory[] datas = paging.getDatas(idx);
      if (ArrayUtil.isEmpty(datas)) {
        continue;
      }

      for (IWorkflowHistory h : datas) {
        if (h == null) {
          continue;
        }
        if (pre.test(h)) {
          current++;
          // Matches are numbered in scan order and the first pageSize*(page-1) are skipped; for
          // example pageSize 5 and page 3 skip 10 matches and return the 11th to 15th, stopping as
          // soon as five are held. The provider itself always pages by PAGE_SIZE, whatever the
          // caller's pageSize is.
          if (current > pageSize * (page - 1)) {
            result.add(h);
            if (result.size() == pageSize) {
              return result;
            }
          }
        }
      }
    }
    return result;
  }

  public static Tuple2<List<IWorkflowHistory>, Integer> getWorkflowHistoriesAndSizeByPage(
      Predicate<IWorkflowHistory> pre, int pageSize, int page) {
    int total = 0;
    List<IWorkflowHistory> result = new ArrayList<>();
    IPaging<IWorkflowHistory> paging = getDescendingPaging(PAGE_SIZE);

    int javaEndPageIdx = paging.getTotalPages();
    for (int idx = 1; idx < javaEndPageIdx + 1; idx++) {
      IWorkflowHistory[] datas = paging.getDatas(idx);
      if (ArrayUtil.isEmpty(datas)) {
        continue;
      }

      for (IWorkflowHistory h : datas) {
        if (h == null) {
          continue;
        }
        if (pre.test(h)) {
          // Unlike getWorkflowHistoriesByPage this scan never exits early, because every match
          // must be counted for the total; once the page is full, further matches only raise the
          // count.
          total++;
          if (total > pageSize * (page - 1)) {
            if (result.size() != pageSize) {
              result.add(h);
            }
          }
        }
      }
    }
    // The second value is the page count for the caller's pageSize: for example 23 matches with
    // pageSize 10 gives ceil(2.3) = 3.
    return new Tuple2(result, (int) Math.ceil(NumberUtil.div(total, pageSize)));
  }


  private static IPaging<IWorkflowHistory> getDescendingPaging(int pageSize) {
    // The size is set before returning so the caller's getTotalPages and getDatas calls use it.
    IPaging<IWorkflowHistory> paging = ProcessManager.getHistoryManager().getDescendingPagingProvider();
    paging.setPageSize(pageSize);
    return paging;
  }

  private static String historyToString(IProcessHistory history) {
    return historyToString(history, null);
  }

  private static String historyToString(IProcessHistory history, Level[] levels) {
    // With no levels given, the history manager's enabled levels decide which entries are
    // included.
    ProcessEntry[] entries = history.getEntriesByDisplayLevels(Optional.ofNullable(levels)
        .orElse(ProcessManager.getHistoryManager().getEnabledLevels()));
    if (ArrayUtil.isEmpty(entries)) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    for (ProcessEntry entry : entries) {
      // Each entry becomes a segment; null or empty segments are skipped and the rest each end
      // with a newline.
      String segment = Utils.entryToSegment(entry);
      if (StringUtils.isNotNullOrEmpty(segment)) {
        builder.append(segment).append("\n");
      }
    }
    return builder.toString();
  }

  /**
   * 分页获取所有的流程历史信息
   * 
   * @param pageSize 页容量
   * @param pageNo 页码
   * @return 流程历史信息
   */
  public static String getHistoryInfosByPage(int pageSize, int pageNo) {
    List<WorkflowHistoryInfoEntry> infos = new ArrayList<>();
    IPaging<IWorkflowHistory> paging = getDescendingPaging(pageSize);
    IWorkflowHistory[] historys = paging.getDatas(pageNo);

    // An empty page yields an empty string, not a JSON object with an empty infos list.
    if (ArrayUtil.isEmpty(historys)) {
      return "";
    }
    for (IWorkflowHistory history : historys) {
      // Null histories and those with an empty id are left out, so infos can hold fewer than
      // pageSize items.
      if (history == null || StringUtils.isNullOrEmpty(history.getId())) {
        continue;
      }

      infos.add(new WorkflowHistoryInfoEntry(history));
    }

    JSONObject jsonObject = new JSONObject(new LinkedHashMap<>());
    // totalPage comes from the same provider sized by pageSize, so it matches the requested
    // paging.
    jsonObject.put("totalPage", paging.getTotalPages());
    jsonObject.put("currentPage", pageNo);
    jsonObject.put("pageSize", pageSize);
    jsonObject.put("infos", infos);

    return JSON.toJSONString(jsonObject);
  }

  /**
   * 分页获取所有的流程历史信息
   * 
   * @param pageNo 页码
   * @return 流程历史信息
   */
  public static String getHistoryInfosByPage(int pageNo) {
    return getHistoryInfosByPage(PAGE_SIZE, pageNo);
  }

  /**
   * 返回按流程历史信息分页输出的总页数。
   * 
   * @return 返回按流程运行历史信息输出的总页数
   */
  public static int getTotalPage() {
    return getTotalPage(PAGE_SIZE);
  }

  /**
   * 返回按流程历史信息分页输出的总页数。
   * 
   * @param pageSize 每页输出的流程历史信息的条数
   * @return 返回按流程运行历史信息输出的总页数
   */
  public static int getTotalPage(int pageSize) {
    // Unlike the lookups above, the page count is taken from the ascending provider, sized by the
    // given pageSize.
    IPaging<IWorkflowHistory> provider = ProcessManager.getHistoryManager().getAscendingPagingProvider();
    provider.setPageSize(pageSize);
    return provider.getTotalPages();
  }
}
