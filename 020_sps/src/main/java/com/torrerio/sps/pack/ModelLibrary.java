/*
 * Holds a model library: workflow processes grouped by namespace, a security object whose password
 * permissions list model ids, a map from referenced model names to the models that reference them,
 * and multi-valued string properties. Adding a process files it under its name's namespace and
 * then walks its workflow to record references to processes from other libraries.
 * mergeReferenceModelToModelLibrary later pulls those referenced models from the workflow process
 * factory into a reference group of this library. Removing a process or a group also strips the
 * matching model ids from the password permissions, so the security data follows the process map.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模型库
 */
public class ModelLibrary {

    /** 模型库名称 */
    private String name;

    /** 模型库描述 */
    private String description;

    /** 模型库ID */
    private String id;

    /** 模型库标题 */
    private String title;

    /** 模型库版本 */
    private String version = "1.0";

    /** 模型安全信息 */
    private ModelLibrarySecurity security;

    /**
     * 自定义分组信息
     * <ul>
     * <li>key：模型分组命名空间</li>
     * <li>value：该组下的模型列表</li>
     * </ul>
     */
    private Map<Namespace, List<WorkflowProcess>> processesByNamespace;

    /** 模型引用关系 */
    private Map<String, Set<String>> modelReferenceMap;

    /**
     * 属性信息
     */
    private Map<String, List<String>> properties;

    /** 已存在的简单模型名 */
    private Set<String> usedSimpleNames;

    /**
     * 模型引用关系中以此为前缀的key在合并引用模型时跳过
     */
    public static final String OWNER_REFERENCE_PREFIX = "ownerReferenceTag";

    /**
     * 模型库
     */
    public ModelLibrary() {
        // A fresh random UUID becomes the id; merged models later take this id as their workflow
        // owner.
        this.id = IdUtil.fastUUID();
        initFields();
    }

    /**
     * 构造函数
     * 
     * @param modelLibraryId 模型库id
     */
    public ModelLibrary(String modelLibraryId) {
        this.id = modelLibraryId;
        initFields();
    }

    /**
     * 初始化模型库参数
     */
    private void initFields() {
        // Both constructors run this, so every collection starts empty and the methods below can
        // use them without null checks.
        security = new ModelLibrarySecurity();
        modelReferenceMap = new HashMap<>();
        usedSimpleNames = new HashSet<>();
        processesByNamespace = new HashMap<>();
        properties = new HashMap<>();
    }

    /**
     * 获取模型库中的所有模型
     * 
     * @return 模型库中所有模型列表
     */
    public List<WorkflowProcess> getWorkflowProcesses() {
        // Builds a new flat list on each call by concatenating the group lists in HashMap order,
        // so the order across groups is not fixed; adding to or removing from the returned list
        // does not change the library.
        List<WorkflowProcess> workflowList = new ArrayList<>();
        for (List<WorkflowProcess> list : processesByNamespace.values()) {
            workflowList.addAll(list);
        }
        return workflowList;
    }

    /**
     * 添加模型工作流
     * 
     * @param workflowProcess 模型工作流
     */
    public void addWorkflowProcess(WorkflowProcess workflowProcess) {
        if (workflowProcess == null) {
            return;
        }

        // References are recorded only when the process was actually added; a second process with
        // an equal Name is ignored and leaves the reference map as it was.
        boolean isAdded = tryAddProcess(workflowProcess);
        if (isAdded) {
            Name name = workflowProcess.getName();
            // The full name from getName() becomes the referrer value for each foreign process
            // found in this workflow.
            recordReferencedProcesses(workflowProcess.getWorkflow(), name.getName());
        }
    }

    /**
     * Returns false when the namespace's list already holds a process with an equal Name,
     * otherwise appends it. A namespace with no group yet gets a new list, so adding a process
     * also creates its group.
     */
    private boolean tryAddProcess(WorkflowProcess workflowProcess) {
        Name name = workflowProcess.getName();
        Namespace namespace = name.getNamespace();
        List<WorkflowProcess> processes = this.processesByNamespace.get(namespace);
        if (processes == null) {
            processes = new ArrayList<>();
        }
        if (processes.stream().noneMatch(process -> process.getName().equals(name))) {
            processes.add(workflowProcess);
            this.processesByNamespace.put(namespace, processes);
            return true;
        }
        return false;
    }

    /**
     * 删除模型库中的模型
     * 
     * @param simpleName 模型简单名
     * @param namespace 模型命名空间
     */
    public void removeWorkflowProcess(String simpleName, String namespace) {
        // Simple name and namespace string are matched ignoring case, and the break removes at
        // most one process per group list; a group whose list becomes empty stays in the map.
        processesByNamespace.values().forEach(list -> {
            Iterator<WorkflowProcess> iterator = list.listIterator();
            while (iterator.hasNext()) {
                WorkflowProcess process = iterator.next();
                Name name = process.getName();
                if (CharSequenceUtil.equalsIgnoreCase(simpleName, name.getSimpleName())
                        && CharSequenceUtil.equalsIgnoreCase(namespace, name.getNamespace().getNamespace())) {
                    iterator.remove();
                    // Frees the simple name so createProcessName can hand it out again, then drops
                    // the model's id from the password permissions.
                    usedSimpleNames.remove(name.getSimpleName());
                    removeModelIdFromPermissions(name.getName());
                    break;
                }
            }
        });
    }

    /**
     * 从权限列表中移除modelId
     * @param modelName 模型名称
     */
    private void removeModelIdFromPermissions(String modelName) {
        // Permission lists hold the full model name after cleanModelPrefix, so the same cleaning
        // is needed for the remove to find the entry.
        String modelId = ModelLibraryUtil.cleanModelPrefix(modelName);
        for (PwdPermission permission : getModelLibrarySecurity().getPwdPermissions()) {
            permission.getModelIds().remove(modelId);
        }
    }

    /**
     * 从权限列表中移除以指定命名空间为前缀且已不在模型库中的modelId
     */
    private void removePermissionsWithPrefix(String namespace) {
        // Collects the cleaned ids of all processes still in the library, then drops each
        // permission id that starts with the cleaned namespace but is not among them; a matching
        // id whose model is still present is kept.
        String processedNamespace = ModelLibraryUtil.cleanModelPrefix(namespace);
        Set<String> remainingIds = new HashSet<>();
        for (WorkflowProcess process : getWorkflowProcesses()) {
            remainingIds.add(ModelLibraryUtil.cleanModelPrefix(process.getName().getName()));
        }
        for (PwdPermission permission : getModelLibrarySecurity().getPwdPermissions()) {
            // Iterates a copy because the loop removes from the permission's own id list.
            List<String> modelIds = new ArrayList<>(permission.getModelIds());
            for (String modelId : modelIds) {
                if (StrUtil.startWith(modelId, processedNamespace) && !remainingIds.contains(modelId)) {
                    permission.getModelIds().remove(modelId);
                }
            }
        }
    }

    /**
     * 获取模型库对应的安全信息
     * 
     * @return 模型库安全信息
     */
    public ModelLibrarySecurity getModelLibrarySecurity() {
        return this.security;
    }

    /**
     * 设置模型库对应的安全信息
     * 
     * @param modelLibrarySecurity 模型库安全信息
     */
    public void setModelLibrarySecurity(ModelLibrarySecurity modelLibrarySecurity) {
        this.security = modelLibrarySecurity;
    }

    /**
     * 获取模型库名称
     * 
     * @return 模型库名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置模型库名称
     * 
     * @param name 模型库名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取模型库描述
     * 
     * @return 模型库描述
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * 设置模型库描述
     * 
     * @param description 模型库描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取模型库id
     * 
     * @return 模型库id
     */
    public String getId() {
        return this.id;
    }

    /**
     * 设置模型库id
     * 
     * @param id 模型库id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置模型库引用模型map
     * 
     * @param key 模型的Name.getName()
     * @param reference 引用该模型的模型名称
     */
    public void setModelReferenceMap(String key, String reference) {
        // A null or empty key or reference is ignored; the set is created on first use, and adding
        // the same reference twice leaves one entry.
        if (CharSequenceUtil.isNotEmpty(key) && CharSequenceUtil.isNotEmpty(reference)) {
            Set<String> referenceSet = modelReferenceMap.getOrDefault(key, new HashSet<>());
            referenceSet.add(reference);
            modelReferenceMap.put(key, referenceSet);
        }
    }

    /**
     * 获取模型库map
     * 
     * @return 模型库map
     */
    public Map<String, Set<String>> getModelReferenceMap() {
        // Shallow copy: the outer map is new but the value sets are the same objects, so changing
        // a returned set changes this library's references.
        return new HashMap<>(modelReferenceMap);
    }

    /**
     * 全量设置模型库map
     * 
     * @param modelReferenceMap 模型库map
     */
    public void setModelReferenceMap(Map<String, Set<String>> modelReferenceMap) {
        // null is ignored and keeps the current references; otherwise the contents are replaced in
        // the same map instance.
        if (modelReferenceMap != null) {
            this.modelReferenceMap.clear();
            this.modelReferenceMap.putAll(modelReferenceMap);
        }
    }

    /**
     * 创建Name对象
     * 
     * @param namespace 模型分组名称
     * @param simpleName 模型简单名
     * @return 新的Name对象
     */
    private Name createProcessName(String namespace, String simpleName) {
        // Returns null for an empty simple name. An empty namespace falls back to the reference
        // group name from CoreProperties, which also becomes the group title; otherwise the
        // library title is used. The simple name goes through getAvailableName with
        // usedSimpleNames::contains as its test for names already taken.
        if (CharSequenceUtil.isEmpty(simpleName)) {
            return null;
        }
        String modelGroupTitle = this.title;
        if (CharSequenceUtil.isEmpty(namespace)) {
            namespace = CoreProperties.getString("String_ReferenceGroup");
            modelGroupTitle = namespace;
        }
        return ModelLibraryUtil.createName(namespace,
                StringUtils.getAvailableName(simpleName, usedSimpleNames::contains),
                this.name, modelGroupTitle);
    }

    /**
     * 记录引用关系
     * 
     * @param workflow 工作流实例
     * @param name 引用方模型名称
     */
    private void recordReferencedProcesses(IWorkflow workflow, String name) {
        // Walks the workflow depth first, looking only at WorkflowProcess entries. A child whose
        // cleaned namespace does not match this library's name is walked first with itself as
        // referrer, then recorded as child to referrer; children of this library are not descended
        // into. Example: A holds foreign B and B holds foreign C, so the map gains C to {B}, then
        // B to {A}.
        if (workflow == null) {
            return;
        }
        IProcess[] processes = workflow.getProcesses();

        for (IProcess process : processes) {
            if (!(process instanceof WorkflowProcess)) {
                continue;
            }
            WorkflowProcess workflowProcess = (WorkflowProcess) process;
            Name subName = workflowProcess.getName();
            boolean isCurrentModelLibrary = ModelLibraryUtil
                    .isMatchNamespace(ModelLibraryUtil.cleanModelPrefix(subName.getNamespace().getNamespace()), this.name);

            // 不是模型库自身中的模型，则进行递归记录引用关系
            if (!isCurrentModelLibrary) {
                recordReferencedProcesses(workflowProcess.getWorkflow(), subName.getName());
                // 被引用模型全名作为key，引用它的模型名作为value
                setModelReferenceMap(subName.getName(), name);
            }
        }
    }

    /**
     * 合并引用模型至模型库
     * 
     */
    public void mergeReferenceModelToModelLibrary() {
        // For each referenced name not tagged with OWNER_REFERENCE_PREFIX, looks up the registered
        // Name in the workflow process factory by full name and creates the process from it. The
        // copy gets a new Name in the reference group through createProcessName with an empty
        // namespace, and is added through tryAddProcess, so references inside merged models are
        // not recorded again.
        modelReferenceMap.forEach((name, names) -> {
            if (!CharSequenceUtil.startWith(name, OWNER_REFERENCE_PREFIX)) {
                WorkflowProcessFactory factory = (WorkflowProcessFactory) ProcessManager.instance()
                        .getFactory("WorkflowProcessFactory");
                // 筛选出模型名为name的模型
                Name currentProcessName = Arrays.stream(factory.getProcessNames())
                        .filter(processName -> CharSequenceUtil.equals(processName.getName(), name)).findFirst()
                        .orElse(null);

                WorkflowProcess workflowProcess = (WorkflowProcess) factory.createProcess(currentProcessName);
                if (workflowProcess != null) {
                    Name processName = createProcessName("", currentProcessName.getSimpleName());
                    if (processName != null) {
                        // 更新模型所属模型库
                        IWorkflow workflow = workflowProcess.getWorkflow();
                        // Setting the owner to this library's id is what the authentication aspect
                        // compares with the serialized library id to find the owning library.
                        workflow.setOwner(this.id);

                        // 修改模型的Name
                        workflow.setTitle(processName.getTitle());
                        // Reserving the simple name lets later createProcessName calls see it as
                        // taken.
                        usedSimpleNames.add(processName.getSimpleName());
                        tryAddProcess(new WorkflowProcess(workflow, processName, workflowProcess.getConfig()));
                    }
                }
            }
        });
    }

    /**
     * 获取模型库title
     * 
     * @return 模型库title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 设置模型库title
     * 
     * @param title 模型库title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取模型库版本
     * 
     * @return 模型库版本
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * 设置模型库版本
     * 
     * @param version 模型库版本
     */
    public void setVersion(String version) {
        // A null or empty version is ignored, keeping the default 1.0 or the last value set.
        if (CharSequenceUtil.isNotEmpty(version)) {
            this.version = version;
        }
    }

    /**
     * 添加自定义模型分组
     * 
     * @param name 模型组名称
     * @param title 模型组标题
     * @return true表示添加成功，false表示添加失败
     */
    public boolean addModelGroup(String name, String title) {
        // Builds the Namespace from the group name together with this library's name and the given
        // title.
        return addModelGroup(ModelLibraryUtil.createNamespace(name, this.name, title));
    }

    /**
     * 添加自定义模型分组
     * 
     * @param namespace Namespace对象
     * @return true表示添加成功，false表示添加失败
     */
    public boolean addModelGroup(Namespace namespace) {
        // An existing group gives false and keeps its process list untouched.
        if (processesByNamespace.containsKey(namespace)) {
            return false;
        }
        processesByNamespace.put(namespace, new ArrayList<>());
        return true;
    }

    /**
     * 移除自定义分组模型组
     * 
     * @param namespace Namespace对象
     */
    public void removeModelGroup(Namespace namespace) {
        if (namespace == null) {
            return;
        }
        // The group and all its processes go first, so removePermissionsWithPrefix no longer
        // counts those processes as remaining and clears their permission ids.
        processesByNamespace.remove(namespace);
        removePermissionsWithPrefix(namespace.getNamespace());
    }

    /**
     * 获取所有模型分组
     * 
     * @return 模型分组列表
     */
    public List<Namespace> getModelGroupings() {
        return new ArrayList<>(processesByNamespace.keySet());
    }

    /**
     * 获取指定模型组下的模型
     * 
     * @param namespace Namespace对象
     * @return 模型组下的模型列表
     */
    public List<WorkflowProcess> getModelGroupWorkflowProcesses(Namespace namespace) {
        if (namespace != null && processesByNamespace.containsKey(namespace)) {
            // Returns a copy; an unknown or null group gives an empty list rather than null.
            return new ArrayList<>(processesByNamespace.get(namespace));
        }
        return new ArrayList<>();
    }

    /**
     * 获取模型库属性
     * 
     * @return 模型库属性
     */
    public Map<String, List<String>> getProperties() {
        // Shallow copy; the value lists are shared with the library.
        return new HashMap<>(properties);
    }

    /**
     * 设置属性信息
     * 
     * @param properties 属性信息
     */
    public void setProperties(Map<String, List<String>> properties) {
        // Stores the given map itself, so later setProperty calls write into the caller's map.
        this.properties = properties;
    }

    /**
     * 添加属性
     * 
     * @param key 属性key
     * @param value 属性value
     */
    public void setProperty(String key, String value) {
        // Appends to the key's list, creating it on first use; repeated values are kept, so a key
        // can hold duplicates.
        List<String> values = properties.getOrDefault(key, new ArrayList<>());
        values.add(value);
        properties.put(key, values);
    }

}
