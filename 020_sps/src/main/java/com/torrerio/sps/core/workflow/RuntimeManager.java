/*
 * Tracks the run-time state of each node while a workflow runs. It keeps four concurrent maps,
 * each keyed by item id: per-loop caches that record which upstream item and index fed each node,
 * the values each item has produced so far, the loop count of each item, and the value names per
 * input. tryGetRuntimeData and findReferredIndex walk the cache chain backwards to pick the
 * upstream value that belongs to the current loop. tryGetValueByLoopCount builds a name-to-value
 * map of one process's inputs and outputs for a given loop. collectDataLinks gathers the name
 * chains behind an input, and reset and remove discard state.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.impls.DataItemRuntimeCache;
import com.torrerio.sps.core.workflow.impls.ProcessRuntimeCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作流程运行管理器(运行时)
 * 
 * <p>
 * 管理工作流程中每个节点的运行时结果
 * <p>
 * 
 */
public class RuntimeManager {


  /**
   * 当前工作流是否可运行调试
   */
  private boolean enabled = false;
  /**
   * 运行时工作流程
   */
  private final IWorkflow workflow;

  /**
   * 每个节点含有的多个运行结果
   *
   */
  private final Map<String, Map<Integer, IRuntimeCache>> runtimeCaches;

  /**
   * 节点最终运行的结果数据(无论是直连、协同还是分组内)
   * 
   * <p>
   * 对于运行时中间数据，节点类型可以处理从前面节点的数据结果，但是当前无需为前节点开辟额外的数据空间永久保存，以免浪费运算资源及内存开销。
   * 
   */
  private final Map<String, RuntimeDataHolder> runtimeDatas;

  /**
   * 每个节点的全局循环上下文索引号
   */
  private final Map<String, Integer> loopCounts;

  /**
   * itemId , inputName, valueNames
   */
  private final Map<String, Map<String, List<String>>> itemValueNames;

  /**
   * 默认构造函数
   * 
   * @param workflow
   */
  public RuntimeManager(IWorkflow workflow) {
    // Every map is a ConcurrentHashMap, so writes can come from several threads without outside
    // locking; such maps reject null keys, so callers must pass non-null item ids to the lookup
    // methods.
    this.workflow = workflow;
    this.runtimeCaches = new ConcurrentHashMap<>();
    this.runtimeDatas = new ConcurrentHashMap<>();
    this.loopCounts = new ConcurrentHashMap<>();
    this.itemValueNames = new ConcurrentHashMap<>();
  }

  /**
   * 设置是否开启调试运行
   * 
   * @param isEnabled
   */
  public synchronized void setEnabled(boolean isEnabled) {
    // The flag is guarded by this object's monitor and is otherwise only cleared by reset.
    this.enabled = isEnabled;
  }

  /**
   * 获取是否开始调试运行
   * 
   * @return
   */
  public synchronized boolean isEnabled() {
    return this.enabled;
  }

  /**
   * 更新循环计数
   * 
   * @param workflowItemId
   * @param loopCount
   */
  public void markLoopCount(String workflowItemId, int loopCount) {
    // Whether a key is present, not its value, switches tryGetRuntimeData and
    // tryGetValueByLoopCount into per-loop mode; a later call overwrites the earlier count.
    loopCounts.put(workflowItemId, loopCount);
  }

  /**
   * 获取当前循环计数，如果没有，则默认为0
   * 
   * @param workflowItemId
   * @return
   */
  public int getCurrentLoopCount(String workflowItemId) {
    // A missing entry and an explicit 0 look the same here, which is why other methods test
    // loopCounts directly when they need to tell them apart.
    return loopCounts.getOrDefault(workflowItemId, 0);
  }

  /**
   * 获取运行时缓存，如果没有则会自动创建
   * 
   * @param itemId
   * @param index
   * @return
   */
  public IRuntimeCache getOrCreateRuntimeCache(String itemId, int index) {
    // The per-item map is created once; the containsKey check plus putIfAbsent means that when two
    // callers race for the same index, the first stored cache is kept and returned to both.
    Map<Integer, IRuntimeCache> itemCaches = this.runtimeCaches.computeIfAbsent(itemId,
      k -> new ConcurrentHashMap<Integer, IRuntimeCache>());
    if (!itemCaches.containsKey(index)) {
      IWorkflowItem item = this.workflow.getModel().getItem(itemId);
      if (item instanceof IDataItem) {
        itemCaches.putIfAbsent(index, new DataItemRuntimeCache(itemId));
      } else if (item instanceof IProcessItem) {
        itemCaches.putIfAbsent(index, new ProcessRuntimeCache(itemId));
      }
    }
    // Returns null when the model item is neither a data item nor a process item, because nothing
    // was stored for it.
    return itemCaches.get(index);
  }

  /**
   * 新增最新值到对应节点的运行时数据中
   * 
   * @param itemId
   * @param datas
   */
  public void addRuntimeDatas(String itemId, Object... datas) {
    // Calls with a null or empty id or a null array are ignored; the holder for an item is created
    // on its first add.
    if (StringUtils.isNullOrEmpty(itemId) || datas == null) {
      return;
    }
    this.runtimeDatas.computeIfAbsent(itemId, k -> new RuntimeDataHolder(k)).addDatas(datas);
  }

  /**
   * 尝试获取对应节点的数据（如果有多个，则返回上下文对应的一个）
   * 
   * @param referredItemId 当前输入等数据关联的节点ID
   * @param currentItemId 执行与该输入等同的节点ID
   * 
   * @return 获取失败时返回null
   */
  public Object tryGetRuntimeData(String currentItemId, String referredItemId) {
    // With no loop count for the current item, the whole accumulated array of the referred item is
    // returned. With one, the index the referred item had in this loop's context is looked up: if
    // the current item at loop 2 has a cache recording upstream A at index 1, the result is A's
    // value at position 1.
    Integer currentLoopCount = this.loopCounts.get(currentItemId);
    if (currentLoopCount == null) {
      // 获取最新值
      if (this.runtimeDatas.containsKey(referredItemId)) {
        return this.runtimeDatas.get(referredItemId).getAllData();
      } else {
        return null;
      }
    } else {
      // 获取当前索引值
      if (!this.runtimeDatas.containsKey(referredItemId)) {
        return null;
      }
      // A result of -1 falls back to all of the referred item's data, and any other negative
      // result gives null.
      int referredContextIndex = findReferredIndex(currentItemId, currentLoopCount.intValue(), referredItemId);
      if (referredContextIndex >= 0) {
        return this.runtimeDatas.get(referredItemId).getData(referredContextIndex);
      } else if (referredContextIndex == -1) {
        //上下文的信息为原始数据，那么处理节点应该是另外一个分组结果
        //或者当前运行节点为分组首节点(如：循环3，在第3次有输入，但是在第1,2次是没有输入的)
        return this.runtimeDatas.get(referredItemId).getAllData();
      } else {
        //其他负值
        return null;
      }
    }
  }

  /**
   * 查询指定节点在当前上下文的输入对应节点循环计数。
   * 
   * <li>如果当前上下文的引用没有上下文{@code context}，则返回-1</li>
   * <li>如果返回0，表示当前上下文{@code contextItemId}和引用{@code referredItemId}的兵链计数使用索引</li>
   * 
   * <p>
   * TODO 建议在加载模型时，增加存储指定节点到上游的最长路径，以便提高该方法执行效率
   * </p>
   * 
   * @param contextItemId 当前运行节点标识
   * @param contextLoopCount 引入当前节点的循环计数
   * @param referredItemId 当前输入等引用的节点标识
   * 
   * @return -1表示原始数据无上下文，其他为上下文中的循环计数
   */
  private int findReferredIndex(String contextItemId, int contextLoopCount, String referredItemId) {
    // Resolves the current item's cache for its loop and hands it to the recursive search; a loop
    // without a cache counts as having no context.
    Map<Integer, IRuntimeCache> itemCaches = this.runtimeCaches.get(contextItemId);
    if (!itemCaches.containsKey(contextLoopCount)) {
      // 暂时理论上不会存在
      return -1;
    }
    IRuntimeCache cache = itemCaches.get(contextLoopCount);
    return findIndexInCache(cache, referredItemId);
  }

  /**
   * 从缓存中查询指定引用节点在上下文中的循环计数索引
   * <p>
   * 外部调用：findReferredIndex
   * <p>
   * 内部调用：递归反馈上游的结果，如果返回正常，则直接返回，如果返回异常却还没有到头，则继续找
   * 
   * @param cache 当前缓存，有可能是数据节点或者处理节点，如果递归调用发现到头还没有，那么返回-1
   * @param referredItemId 引用的上下文节点
   * @return -1表示原始数据无上下文，其他为上下文中的循环计数
   */
  private int findIndexInCache(IRuntimeCache cache, String referredItemId) {
    // A data cache names one upstream item and index: on a match that index is returned, otherwise
    // the search moves into that upstream's cache at that index. A process cache lists one (item,
    // index) pair per upstream, and the first direct match or the first recursive result other
    // than -1 wins.
    if (cache == null) {
      return -1;
    }
    if (cache instanceof DataItemRuntimeCache) {
      //数据节点
      DataItemRuntimeCache dataCache = (DataItemRuntimeCache) cache;
      String preItemId = dataCache.getPreItemId();
      int preItemIndex = dataCache.getPreItemIndex();
      if (StringUtils.stringEquals(referredItemId, preItemId, true)) {
        return preItemIndex;
      }
      //继续往下查找
      if(!this.runtimeCaches.containsKey(preItemId)) {
        //未查询到上下文
        return -1;
      }
      // If the upstream map has no cache at this index, the recursive call gets null and returns
      // -1.
      return findIndexInCache(this.runtimeCaches.get(preItemId).get(preItemIndex), referredItemId);
    } else if (cache instanceof ProcessRuntimeCache) {
      // When the referred item is this process itself there is no upstream index, so -1 makes the
      // caller return all of its data.
      if(StringUtils.stringEquals(cache.getItemID(), referredItemId, true)) {
        //引用的就是当前处理节点自身
        return -1;
      }
      List<Tuple2<String, Integer>> allPreItemInfos = ((ProcessRuntimeCache) cache).getAllPreItemInfos();
      // The order of the upstream list decides which index wins when the referred item can be
      // reached along more than one path.
      for (Tuple2<String, Integer> preInfo : allPreItemInfos) {
        String preId = preInfo.o1();
        Integer preLoopIndex = preInfo.o2();
        if (StringUtils.stringEquals(preId, referredItemId, true)) {
          return preLoopIndex;
        }
        if(this.runtimeCaches.containsKey(preId)) {
          //包含上下文
          int index = findIndexInCache(this.runtimeCaches.get(preId).get(preLoopIndex), referredItemId);
          if(index != -1) {
            return index;
          }
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  /**
   * 尝试根据循环计数获取指定处理节点的运行时数据
   * 
   * @param processItemId
   * @param loopCount
   * @return
   */
  public Map<String, Object> tryGetValueByLoopCount(String processItemId, int loopCount) {
    Map<String, Object> dic = new HashMap<>();
    // Requests past the recorded loop count give an empty map: if the current count is 3, asking
    // for loop 4 returns nothing. Items without a count default to 0, so for them only loop 0 or
    // below goes on.
    if (loopCount > getCurrentLoopCount(processItemId)) {
      return dic;
    }
    IWorkflowItem item = this.workflow.getModel().getItem(processItemId);
    if (!(item instanceof IProcessItem)) {
      return dic;
    }
    // The process cache for this exact loop, or null when that loop has none or it is not a
    // process cache.
    ProcessRuntimeCache processCache = Optional.ofNullable(this.runtimeCaches.get(processItemId))
      .map(m -> m.get(loopCount)).filter(ProcessRuntimeCache.class::isInstance).map(ProcessRuntimeCache.class::cast)
      .orElse(null);
    IProcessItem processItem = (IProcessItem) item;
    Object temp;
    // Each input is resolved in this order: upstream data at the index recorded for this loop, the
    // input's own value when nothing is connected, the executed value, and finally the runtime
    // process parameter. An exception is logged and leaves only that input out of the map.
    for (IInput input : processItem.getProcess().getInputs()) {
      try {
        Tuple2<String, Integer> preItemInfo = processCache == null ? null
          : processCache.getPreRuntimeInfo(input.getName());
        if (preItemInfo != null) {
          // 有可以使用的上游数据(上游的上游或很多的上游)
          temp = this.runtimeDatas.get(preItemInfo.o1()).getData(preItemInfo.o2());
        } else if (!processItem.isInputConnected(input.getName())) {
          // 无上游的直接更新为自身
          temp = input.getValue();
        } else {
          // 否则获取实际该输入的实际值
          temp = processItem.getExecutedInputValue(input.getName());
        }
        // For single inputs tryGetValue is used for this last fallback, and for other kinds the
        // raw parameter value.
        if (temp == null) {
          // 最后尝试从运行时转换参数中并智能取值。
          IInput process = processItem.getRuntimeProcess().getParameters().getInput(input.getName());
          if (process instanceof ISingleInput<?>) {
            temp = ((ISingleInput<?>) process).tryGetValue();
          } else {
            temp = process.getValue();
          }
        }
        // 默认空,返回null
        dic.put(input.getName(), temp);
      } catch (Exception e) {
        LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
      }
    }
    // Outputs with no loop count report the output's own value, either the single value or the
    // value list. Otherwise the value comes from the output data item's cache for this loop,
    // falling back to that data item's holder at the same position.
    for (IOutput output : processItem.getProcess().getOutputs()) {
      try {
        if (!this.loopCounts.containsKey(processItemId)) {
          // 无循环,取默认值
          temp = output instanceof ISingleOutput ? ((ISingleOutput<?>) output).getValue()
            : ((ICollectionOutput) output).getValueList();
        } else {
          // The output data item's id keys both the per-loop caches and the holders read below.
          String dataItemId = processItem.getOrCreateOutputDataItem(output.getName()).getId();
          temp = Optional.ofNullable(this.runtimeCaches.get(dataItemId)).map(m -> m.get(loopCount))
            .filter(DataItemRuntimeCache.class::isInstance).map(DataItemRuntimeCache.class::cast)
            .map(DataItemRuntimeCache::getValue).orElse(null);
          if (temp == null) {
            // 尝试从最终数据中获取。
            temp = this.runtimeDatas.get(dataItemId).getData(loopCount);
          }
        }
        dic.put(output.getName(), temp);

      } catch (Exception e) {
        LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
      }
    }
    return dic;
  }

  /**
   * 重置运行时管理器
   * 
   */
  public void reset() {
    // Besides clearing every map, reset turns debugging off, so the run has to be enabled again
    // afterwards.
    setEnabled(false);
    for (Map<Integer, IRuntimeCache> map : this.runtimeCaches.values()) {
      map.clear();
    }
    this.runtimeCaches.clear();
    this.runtimeDatas.clear();
    this.loopCounts.clear();
    this.itemValueNames.clear();
  }


  /**
   * 移除节点运行缓存
   * 
   * @param itemID 需要移除的节点标识
   */
  public void remove(String itemID) {
    // Removing a process item also removes, recursively, the caches, data and loop counts of its
    // output data items; value names are left alone and are cleared through cleanItemValueName.
    Optional.ofNullable(this.runtimeCaches.remove(itemID)).ifPresent(Map::clear);
    this.runtimeDatas.remove(itemID);
    this.loopCounts.remove(itemID);
    IWorkflowItem item = this.workflow.getModel().getItem(itemID);
    if (item instanceof IProcessItem) {
      for (IDataItem dataItem : ((IProcessItem) item).getOutputDataItems()) {
        remove(dataItem.getId());
      }
    }
  }


  /**
   * 节点运行结果保持器
   * <p>
   * 辅助解决循环条件下的数据结果以及无循环状态下节点在最终保持器的数据。
   */
  class RuntimeDataHolder {
    RuntimeDataHolder(String itemId) {}

    /**
     * 运行时缓存(数据缓存责任交由依赖的节点自行保管)
     */
    private final List<Object> dataList = new ArrayList<>();

    /**
     * 新增目标节点的计算结果，数组和集合会被展开后逐个加入
     * 
     * @param datas
     */
    synchronized void addDatas(Object... datas) {
      // Flattens one level in call order: Object[] and Collection arguments are spread, and
      // anything else, including primitive arrays, is added as a single element. For example
      // addDatas(new Object[]{a, b}, c) makes the list [a, b, c], and position in the list is the
      // index used by getData.
      if (ArrayUtil.isEmpty(datas)) {
        //为空时不处理
        return;
      }
      for (Object temp : datas) {
        if (temp instanceof Object[]) {
          dataList.addAll(java.util.Arrays.asList((Object[]) temp));
        } else if (temp instanceof Collection) {
          dataList.addAll((Collection) temp);
        } else {
          dataList.add(temp);
        }
      }

    }

    /**
     * 按索引获取数据，越界时返回null
     * 
     * @param index
     * @return
     */
    synchronized Object getData(int index) {
      // 判空,索引范围
      if (index < 0 || ArrayUtil.isEmpty(dataList) || index > dataList.size() - 1) {
        // Any index outside 0 to size-1 yields null: with 3 stored values, index 3 or -1 returns
        // null.
        return null;
      }
      return dataList.get(index);
    }

    /**
     * 返回所有可用数据
     * 
     * @return
     */
    synchronized Object[] getAllData() {
      // Returns a copy, so values added later do not show up in an array already handed out.
      return dataList.toArray(new Object[0]);
    }

  }

  /**
   * 获取当前节点的某个指定input对应的上游信息
   *
   * @return Map<String, List<List < String>>> key是当前输入  value是上游的每条链路继续获取上游的处理链路
   *
   */
  public Map<String, List<List<String>>> getLoopCurrentItemDataLink(String itemKey, int loopIndex, String inputName) {
    // Results are keyed only by inputName. The walk starts at the given item and loop with an
    // empty chain and a length counter of 0.
    Map<String, List<List<String>>> map = new HashMap<>();
    collectDataLinks(map, itemKey, loopIndex, new ArrayList<>(), inputName, new AtomicInteger(0));
    return map;
  }

  /**
   * 辅助递归方法，用于收集链路数据。
   * @param map 用于收集结果的Map
   * @param itemKey 当前项目的键
   * @param loopCount 循环计数
   * @param stringList 当前链路上的字符列表
   * @param currentInputName 当前输入的名称
   * @param linkLen 线路长度检测
   */
  private void collectDataLinks(Map<String, List<List<String>>> map, String itemKey, int loopCount,
                                List<String> stringList, String currentInputName, AtomicInteger linkLen) {
    // Visits only caches whose key equals the requested loop. A data cache passes straight to its
    // upstream without adding a name. A process cache appends the value name for each followed
    // input to the shared chain and then recurses into that input's upstream.
    Map<Integer, IRuntimeCache> iRuntimeCacheMap = runtimeCaches.get(itemKey);
    if (iRuntimeCacheMap == null) return;
    iRuntimeCacheMap.forEach((key, value) -> {
      if (value instanceof ProcessRuntimeCache && key == loopCount) {
        ProcessRuntimeCache processCache = (ProcessRuntimeCache) value;
        processCache.getInputKeys().forEach(inputKey -> {
          Tuple2<String, Integer> preRuntimeInfo = processCache.getPreRuntimeInfo(inputKey);
          // At the first level only the requested input, compared case-insensitively, is followed;
          // once the counter is non-zero, every input of the upstream processes is followed.
          if (CharSequenceUtil.equalsIgnoreCase(inputKey, currentInputName) || linkLen.get() != 0) {
            String preItemId = preRuntimeInfo.o1();
            Optional.ofNullable(getItemValueName(itemKey, inputKey, loopCount)).ifPresent(stringList::add);
            linkLen.addAndGet(1);
            collectDataLinks(map, preItemId, preRuntimeInfo.o2(), stringList, currentInputName, linkLen);
            if (!stringList.isEmpty()) {
              List<List<String>> dataLinks = map.getOrDefault(currentInputName, new ArrayList<>());
              if(!containsDataLink(dataLinks, stringList)) {
                dataLinks.add(new ArrayList<>(stringList));
                // The stored copy keeps the whole chain while the shared list drops its last name,
                // and the counter goes back to 0 so the next sibling starts again from the
                // requested input.
                stringList.remove(stringList.size() - 1);
                map.put(currentInputName, dataLinks);
                // 线路最近长度重置
                linkLen.set(0);
              }
            }
          }
        });
      }else if(value instanceof DataItemRuntimeCache && key == loopCount) {
        DataItemRuntimeCache dataItemCache = (DataItemRuntimeCache) value;
        String dataItemPreId = dataItemCache.getPreItemId();
        int dataItemPreIndex = dataItemCache.getPreItemIndex();
        linkLen.addAndGet(1);
        collectDataLinks(map, dataItemPreId, dataItemPreIndex, stringList, currentInputName, linkLen);
      }
    });
  }

  /**
   * 判断给定的数据链表是否已经包含了特定的数据列表
   * @param links 包含所有链表数据的列表，其中每个链表由String类型组成
   * @param values 需要在链表列表中查找的数据列表
   * @return 如果数据列表已经存在于链表列表中，则返回true；否则返回false
   */
  private boolean containsDataLink(List<List<String>> links, List<String> values) {
    // This is a subset test rather than an equality test: an existing link [a, b, c] counts as
    // containing [b, a], whatever the order or length.
    if (CollUtil.isEmpty(links)) {
      return false;
    }
    for (List<String> link : links) {
      // 如果当前链表包含给定的数据列表，则返回true
      if (CollUtil.containsAll(link, values)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 设置连线间数据来源节点名称
   *
   * @param itemId 连线输出节点id
   * @param inputName 连线中输入节点名称
   * @param valueName 连线中输出节点名称
   */
  public synchronized void setItemValueName(String itemId, String inputName, String valueName) {
    // Repeated value names are ignored, and names keep the order in which they were first set,
    // which is the order getItemValueName indexes by loop; synchronization keeps the check and the
    // add together.
    Map<String, List<String>> map = itemValueNames.getOrDefault(itemId, new ConcurrentHashMap<>());
    List<String> valueNamesList = map.getOrDefault(inputName, new CopyOnWriteArrayList<>());
    if(!valueNamesList.contains(valueName)) {
      valueNamesList.add(valueName);
      map.put(inputName, valueNamesList);
      itemValueNames.put(itemId, map);
    }
  }
  /**
   * The loop index is clamped to the last stored name: with 3 names, loop 5 reads index 2. Null is
   * returned when the item or the input has no names.
   */
  public String getItemValueName(String itemId, String inputName, int loopIndex) {
    if (!itemValueNames.containsKey(itemId)) {
      return null;
    }
    List<String> strings = itemValueNames.get(itemId).get(inputName);
    if (strings != null) {
      return strings.get(Math.min(loopIndex, strings.size() - 1));
    }
    return null;
  }

  /**
   * 清除工作流连接的节点数据缓存
   *
   * @param itemId 清除哪个节点
   */
  public void cleanItemValueName(String itemId) {
    // Only the value names of the item are dropped; its caches and data remain until remove or
    // reset.
    this.itemValueNames.remove(itemId);
  }
}
