/*
 * Watches configured folders and fires the workflow when matching files change. start turns each
 * configured path, or a workflow item value that the path names, into a Hutool WatchMonitor. Its
 * watcher waits until a changed file can be opened and then calls execute. execute filters by
 * event kind and file-name wildcards, adds the path to a per-kind batch and, unless a run is
 * already pending, queues the inherited execute after the configured delay, so a burst of changes
 * yields one run. When item ids are configured, a before-execute hook takes the batch and writes
 * its paths into those items.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.io.watch.SimpleWatcher;
import cn.hutool.core.io.watch.WatchMonitor;
import cn.hutool.core.io.watch.Watcher;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.system.SystemUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.IPropertyDescription;
import com.torrerio.sps.core.PropertyDescriptionImpl;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 文件夹触发器
 */
public class FolderTrigger extends AbstractTrigger {
  /**
   * 文件夹目录
   */
  public static final String  PATHS              = "paths";
  /**
   * 触发延时
   */
  public static final String  DELAY              = "delay";
  /**
   * 是否监听输入文件夹的下一级文件夹变化
   */
  public static final String  LISTENING_SUBDIR   = "listeningSubDir";
  /**
   * 是否大小写敏感
   */
  public static final String  CASE_SENSITIVITY   = "caseSensitivity";
  /**
   * 文件名的通配符
   */
  public static final String  WILDCARDS          = "wildcards";
  /**
   * 监听文件的类型
   * {@see WatchType}
   */
  public static final String  WATCH_TYPES        = "watchTypes";
  /**
   * 该项记录有哪些集合
   * Data类型节点的staticInputs的值为单一字符串类型的节点ID
   * 或
   * Processs类型节点输入的名称
   */
  public static final String  ITEMS_ID           = "itemsID";
  /**
   * 对应 ITEM_ID 的记录数量，按照顺序，记录对应Data类型节点的staticInputs的名称；
   * 或Processs类型节点输入的名称
   * 未指定项，或为空代表设置staticInputs
   */
  public static final String  INPUTS_NAME      = "inputsName";

  /**
   * ALL accepts every event kind in execute's filter and, in the item hook, merges the batches of
   * all kinds.
   */
  public enum WatchType {
    CREATE,
    MODIFY,
    DELETE,
    ALL
  }

  /**
   * Set once a delayed run is queued and cleared by resetPending; while it is set, further events
   * only add paths to the current batch. It is read and written under the changedPaths monitor.
   */
  private boolean             pending            = false;

  /**
   * Changed paths per event kind since the last reset. The inner sets are plain HashSets, so every
   * access goes through synchronized(changedPaths).
   */
  private final Map<WatchType, Set<String>> changedPaths = new ConcurrentHashMap<>();
  /**
   * Keyed by the resolved folder path; a non-empty map means the trigger is started.
   */
  private final Map<String, WatchMonitor>   monitors     = new HashMap<>();

  /**
   * Static, so one preprocessor rewrites the PATHS of every instance at start; the item hook reads
   * PATHS without it.
   */
  private static Function<String[], String[]> pathsPreProcessor;

  public static void setPathsPreProcessor(Function<String[], String[]> pathsPreProcessor) {
    FolderTrigger.pathsPreProcessor = pathsPreProcessor;
  }

  /**
   * 目录触发器初始化属性描述
   */
  @Override
  protected void initPropertyDescriptions(List<IPropertyDescription> propertyDescriptions) {
    propertyDescriptions.add(new PropertyDescriptionImpl(PATHS, CoreProperties.getString("Title_FolderTrigger_Paths"), String[].class));
    propertyDescriptions.add(new PropertyDescriptionImpl(DELAY, CoreProperties.getString("Title_FolderTrigger_Delay"), Long.class));
    propertyDescriptions
        .add(new PropertyDescriptionImpl(LISTENING_SUBDIR, CoreProperties.getString("Title_FolderTrigger_ListeningSubDir"), Boolean.class));
    propertyDescriptions
        .add(new PropertyDescriptionImpl(CASE_SENSITIVITY, CoreProperties.getString("Title_FolderTrigger_CaseSensitivity"), Boolean.class));
    propertyDescriptions.add(new PropertyDescriptionImpl(WILDCARDS, CoreProperties.getString("Title_FolderTrigger_Wildcards"), String[].class));
    propertyDescriptions.add(new PropertyDescriptionImpl(WATCH_TYPES, CoreProperties.getString("Title_FolderTrigger_WatchType"), WatchType[].class));
    propertyDescriptions.add(new PropertyDescriptionImpl(ITEMS_ID, CoreProperties.getString("Title_FolderTrigger_ItemID"),
        CoreProperties.getString("Description_FolderTrigger_ItemID"), String[].class));
    propertyDescriptions.add(new PropertyDescriptionImpl(INPUTS_NAME, CoreProperties.getString("Title_FolderTrigger_InputName"),
        CoreProperties.getString("Description_FolderTrigger_InputKey"), String[].class));
  }

  /**
   * 获取触发器类型
   */
  @Override
  public String getType() {
    return "folder";
  }

  /**
   * 获取触发器类型名称
   */
  @Override
  public String getTitle() {
    return CoreProperties.getString("Title_FolderTrigger");
  }

  @Override
  public boolean stop() {
    // Returns false when nothing is being watched, including after a start that resolved no usable
    // path.
    if (monitors.isEmpty()) {
      LoggerUtils.info(getClass(), "already stop");
      return false;
    }
    monitors.forEach((s, watchMonitor) -> {
      if (watchMonitor.isAlive()) {
        watchMonitor.close();
      }
    });
    monitors.clear();
    return true;
  }

  @Override
  public boolean start() {
    if (!monitors.isEmpty()) {
      LoggerUtils.info(getClass(), "already start");
      return false;
    }
    // 配置了 ITEMS_ID 时，在执行前将变化的文件路径写入对应节点
    resolveDescriptionClass();
    String[] paths = (String[]) getProperty(PATHS);
    if (pathsPreProcessor != null) {
      paths = pathsPreProcessor.apply(paths);
    }
    Boolean isListenSubDirectories = getPropertyOrDefault(LISTENING_SUBDIR, false);
    if (ArrayUtil.isNotEmpty(paths)) {
      for (String path : paths) {
        if (StrUtil.isEmpty(path)) {
          continue;
        }
        // A path not found on disk is read as "itemId" or "itemId.inputName": a data item yields
        // its value, and a process item yields the executed value of the named input. Example:
        // "Proc1.outDir" watches whatever Proc1's outDir input held. A null value becomes empty,
        // and that path is skipped.
        if (!FileUtil.exist(path)) {
          // 本地路径不存在则将其作为变量解析
          String[] datas = path.split("\\.");
          IWorkflowItem node = getExecutionPlan().getWorkflow().getModel().getItem(datas[0]);
          Object local = null;

          if (node instanceof IDataItem) {
            local = ((IDataItem) node).getValue();
          }
          else if (node instanceof IProcessItem) {
            local = ((IProcessItem) node).getExecutedInputValue(datas[1]);
          }
          if (local == null) {
            local = "";
          }
          path = local.toString();
        }
        if (StrUtil.isNotEmpty(path)) {
          WatchMonitor monitor = WatchMonitor.createAll(path, createWatcher(path));
          // Depth 0 limits watching to the folder itself; unlimited depth also covers its
          // subfolders.
          monitor.setMaxDepth(isListenSubDirectories ? Integer.MAX_VALUE : 0);
          monitors.put(path, monitor);
          monitor.start();
        }
      }
    }
    return true;
  }

  private void resolveDescriptionClass() {
    // The three arrays line up by index: item ITEMS_ID[i] is filled with paths of kind
    // WATCH_TYPES[i], and for a process item they go into the input named INPUTS_NAME[i].
    WatchType[] projectTypes = getPropertyOrDefault(WATCH_TYPES, new WatchType[0]);
    String[] staticInputsId = getPropertyOrDefault(ITEMS_ID, null);
    String[] idInputsName = getPropertyOrDefault(INPUTS_NAME, null);
    String[] paths = (String[]) getProperty(PATHS);

    if (ArrayUtil.isNotEmpty(staticInputsId)) {
      setBeforeExecuteFunc((trigger, workflow) -> {
        Map<WatchType, Set<String>> changedPathsMap;
        // Copying and resetting in one synchronized block means that events arriving afterwards
        // start a new batch and queue a new run.
        synchronized (changedPaths) {
          changedPathsMap = getChangedPathsMap();
          resetPending();
        }
        for (int i = 0; i < staticInputsId.length; i++) {
          String tempId = staticInputsId[i];
          if (StrUtil.isEmpty(tempId)) {
            continue;
          }
          // ArrayUtil.get yields null past the end of the array, which leaves an empty list.
          // Example: ITEMS_ID ["D1","P1"] with WATCH_TYPES [CREATE, ALL] gives D1 the created
          // paths and P1 every changed path.
          WatchType projectType = ArrayUtil.get(projectTypes, i);
          Set<String> changedFileSet = new HashSet<>();
          if (WatchType.ALL.equals(projectType)) {
            for(Map.Entry<WatchType, Set<String>> entry : changedPathsMap.entrySet()) {
              changedFileSet.addAll(entry.getValue());
            }
          }
          else if (projectType != null){
            changedFileSet = changedPathsMap.getOrDefault(projectType, new HashSet<>());
          }
          List<String> binaryFilePaths = new ArrayList<>(changedFileSet);
          IWorkflowItem item = workflow.getModel().getItem(tempId);
          if (item instanceof IDataItem) {
            ParameterValueBuilder builder = new ParameterValueBuilder((IDataItem) item);

            // Single-value definitions receive the first PATHS entry as configured, not a changed
            // file.
            if (((IDataItem) item).getDataDefinition() instanceof ISingleDataDefinition) {
              builder.setValue(paths[0], true, true);
            }
            else {
              builder.setValue(binaryFilePaths, true, true);
            }
          }
          else if (item instanceof IProcessItem) {
            ParameterValueBuilder builder = new ParameterValueBuilder(((IProcessItem) item).getProcess());

            // A process item with no input name at this index is skipped.
            Object id = ArrayUtil.get(idInputsName, i);
            if (StrUtil.isEmptyIfStr(id)) {
              continue;
            }

            if (((IProcessItem) item).getProcess().getParameters().getInput(id.toString())
                .getDataDefinition() instanceof ISingleDataDefinition) {
              builder.setValue(id.toString(), paths[0], true, true);
            }
            else {
              builder.setValue(id.toString(), binaryFilePaths, true, true);
            }
          }

        }
        return workflow;
      });
    }

  }

  /**
   * 监测文件改变后执行文件夹触发器的执行操作
   * @param filePath 被改变文件的路径
   * @param watchType 监测文件的类型
   */
  public void execute(String filePath, WatchType watchType) {
    // An empty or missing WATCH_TYPES lets every kind through.
    WatchType[] projectTypes = (WatchType[]) getProperty(WATCH_TYPES);
    if (ArrayUtil.isNotEmpty(projectTypes)) {
      if (!ArrayUtil.contains(projectTypes, WatchType.ALL) && !(ArrayUtil.contains(projectTypes, watchType))) {
        return;
      }
    }
    if (!matchesWildcards(filePath)) {
      return;
    }
    // The path is recorded even when a run is pending, so the queued run sees it. Example: with
    // DELAY 2000, three files created within two seconds give one run with all three paths.
    synchronized (changedPaths) {
      changedPaths.computeIfAbsent(watchType, k -> new HashSet<>()).add(filePath);
      if (pending) {
        return;
      }
      pending = true;
    }
    ThreadUtil.execute(() -> {
      ThreadUtil.sleep(getPropertyOrDefault(DELAY, 0L));
      // Without ITEMS_ID there is no hook to reset the batch, so it is reset here before the run;
      // with ITEMS_ID the hook does it.
      String[] tempId = getPropertyOrDefault(ITEMS_ID, new String[0]);
      if (ArrayUtil.isEmpty(tempId)) {
        resetPending();
      }
      // Calls the inherited no-argument execute, not this two-argument overload.
      FolderTrigger.super.execute();
    });
  }

  /**
   * Clears the flag and the batch together, so the next event always queues a fresh run.
   */
  private void resetPending() {
    synchronized (changedPaths) {
      pending = false;
      changedPaths.clear();
    }
  }

  /**
   * 获取被监测文件对应的Map
   * @return Map类型的被监测文件
   */
  public Map<WatchType, Set<String>> getChangedPathsMap() {
    // Copied so that resetPending's clear does not empty the caller's view. The sets inside are
    // copied as well.
    synchronized (changedPaths) {
      Map<WatchType, Set<String>> copy = new ConcurrentHashMap<>();
      changedPaths.forEach((type, set) -> copy.put(type, new HashSet<>(set)));
      return copy;
    }
  }

  /**
   * 文件名是否满足通配符
   * @param filePath 文件路径
   * @return true代表文件名满足通配符
   */
  private boolean matchesWildcards(String filePath) {
    // Matching is case sensitive unless turned off, and having no wildcards accepts every file.
    // Only the file name is tested, so "*.tif" matches a .tif file in any watched folder.
    Boolean isCheckCase = getPropertyOrDefault(CASE_SENSITIVITY, true);
    String[] wildCards = getPropertyOrDefault(WILDCARDS, null);
    if (ArrayUtil.isEmpty(wildCards)) {
      return true;
    }
    String fileName = FileUtil.getName(filePath);
    return Arrays.stream(wildCards).anyMatch(item -> FileNameUtils.wildcardMatch(fileName, item, isCheckCase));
  }

  /**
   * 对监测文件夹创建一个观察者类
   * @param path 监测文件夹路径
   * @return Watcher 接口
   */
  private Watcher createWatcher(String path) {
    //创建防止响应2次的容器
    Set<String> handled = new HashSet<>();
    //是否监测子目录
    Boolean isListenSubDir = getPropertyOrDefault(LISTENING_SUBDIR, false);
    // handled holds files whose handleFile call is still waiting, so onModify ignores the modify
    // events they raise meanwhile. The watcher keeps path so it can find its own monitor when
    // registering new subfolders.
    return new SimpleWatcher() {
      /**
       * 监测文件路径变化修改
       * @param event 监测类型
       * @param currentPath 当前主目录路径
       * @return 变化文件的路径
       */
      private String resolveEventPath(WatchEvent<?> event, Path currentPath) {
        // The event context is a name relative to the folder that reported it, so it is joined to
        // currentPath.
        String fileName = event.context().toString();
        return Paths.get(currentPath.toString(), fileName).toString();
      }

      /**
       * 监测文件锁情况
       * @param filePath 被监测文件的路径
       * @return true 代表文件被锁，不在本进程释放前无法访问
       */
      private boolean isLocked(String filePath) {
        // A failure to open or list the path counts as locked, unless access is denied.
        boolean locked = true;
        // A folder counts as free once it can be listed, and a file once it can be read.
        if (FileUtil.isDirectory(filePath)) {
          try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(FileUtil.file(filePath).toPath())) {
            locked = false;
          }
          catch (AccessDeniedException e) {
            // 无读取权限不视为被占用
            locked = false;
          }
          catch (Exception e) {
            // 无法打开视为被占用
          }
        }
        else {
          try (InputStream ignore = Files.newInputStream(FileUtil.file(filePath).toPath())) {
            locked = false;
          }
          catch (AccessDeniedException e) {
            // 无读取权限不视为被占用
            locked = false;
          }
          catch (Exception e) {
            // 无法打开视为被占用
          }
        }
        return locked;
      }

      private boolean registerPath(WatchMonitor watchMonitor, String filePath) {
        try {
          // Adds the new folder to the running monitor with unlimited depth; any failure is
          // reported as false.
          watchMonitor.registerPath(FileUtil.file(filePath).toPath(), Integer.MAX_VALUE);
          return true;
        }
        catch (Exception ignore) {
          return false;
        }
      }

      private void registerDirectory(String filePath) {
        // The monitor is found through the root folder this watcher was created for; nothing is
        // registered when subfolder listening is off.
        WatchMonitor watchMonitor = monitors.get(path);
        if (watchMonitor != null && isListenSubDir) {
          // Registration is attempted once; a failure is logged.
          if (!registerPath(watchMonitor, filePath)) {
            LoggerUtils.warn(getClass(), "register failed: " + filePath);
          }
        }
      }

      /**
       * 文件变化后经行的操作
       * @param filePath 变化文件的路径
       * @param watchType 改变文件的类型
       */
      private void handleFile(String filePath, WatchType watchType) {
        // Folders are never reported, only files.
        if (FileUtil.isDirectory(filePath)) {
          return;
        }
        handled.add(filePath);
        // Polls until the file can be opened, so a file that is still being written is reported
        // once it can be read. If the file disappears meanwhile, it is dropped without a report.
        while (isLocked(filePath)) {
          if (!FileUtil.exist(filePath)) {
            handled.remove(filePath);
            return;
          }
        }
        execute(filePath, watchType);
        handled.remove(filePath);
      }

      /**
       * 新建子文件夹时注册监听并处理其中的所有文件
       */
      @Override
      public void onCreate(WatchEvent<?> event, Path currentPath) {
        String filePath = resolveEventPath(event, currentPath);
        // A new subfolder is registered and then walked, so files already inside it at
        // registration are still reported as created. Without subfolder listening, a folder
        // reaches handleFile and is ignored there.
        if (FileUtil.isDirectory(filePath) && isListenSubDir) {
          registerDirectory(filePath);
          // Waits until the folder can be listed or is gone.
          while (isLocked(filePath) && FileUtil.exist(filePath)) {
          }
          // 注册文件夹下的所有文件
          List<File> files;
          try {
            files = FileUtil.loopFiles(filePath);
          }
          catch (IORuntimeException e) {
            // 无读取权限的文件夹不处理
            LoggerUtils.warn(getClass(), e);
            return;
          }
          for (File file : files) {
            handleFile(file.getAbsolutePath(), WatchType.CREATE);
          }
          return;
        }
        handleFile(filePath, WatchType.CREATE);
      }

      @Override
      public void onModify(WatchEvent<?> event, Path currentPath) {
        String filePath = resolveEventPath(event, currentPath);
        if (FileUtil.isDirectory(filePath)) {
          return;
        }
        // A modify event for a path that no longer exists is reported as a delete.
        if (!FileUtil.exist(filePath)) {
          // 文件已不存在时按删除处理
          execute(filePath, WatchType.DELETE);
        }
        else if (!handled.contains(filePath)) {
          // On Windows, a file is reported as modified only when its last-modified time is later
          // than its creation time.
          if (SystemUtil.getOsInfo().isWindows()) {
            Path path = FileUtil.file(filePath).toPath();
            BasicFileAttributes attributes = FileUtil.getAttributes(path, true);
            long startTime = attributes.creationTime().toMillis();
            long endTime = attributes.lastModifiedTime().toMillis();
            if (endTime > startTime) {
              handleFile(filePath, WatchType.MODIFY);
            }
          }
          else {
            // mac/linux统一处理方式
            handleFile(filePath, WatchType.MODIFY);
          }
        }
      }

      @Override
      public void onDelete(WatchEvent<?> event, Path currentPath) {
        String filePath = resolveEventPath(event, currentPath);
        // Deletes skip the lock wait, since the file can no longer be opened.
        execute(filePath, WatchType.DELETE);
      }

      /**
       * 监测文件丢失
       */
      @Override
      public void onOverflow(WatchEvent<?> event, Path currentPath) {
        // Overflowed events are only logged; the changes they carried are not recovered.
        LoggerUtils.warn(this.getClass(), event.toString());
      }
    };
  }
}
