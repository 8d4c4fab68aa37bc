/*
 * Imports model library files into the workflow factory's default directory, exports them, and
 * edits the models, groups, references and password permissions they hold. Most operations follow
 * the same path. They get the WorkflowProcessFactory from ProcessManager, resolve a group id to a
 * Namespace and its file, decode the bytes into a ModelLibraryMsg and unpack it into a mutable
 * ModelLibraryMsgT. They then rewrite names, namespaces, references and security ids, serialize
 * the result back and write it to disk. Namespaces are dotted strings rooted at "models", with the
 * library name as the second segment; cleanModelPrefix and cleanNamespacePrefix reduce them to
 * comparable relative forms. Deleting a model and publishing a model go through
 * ModelLibraryAuthorityAuthenticationAspect's around advice, which relies on the join-point static
 * parts set up when the class loads.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.PrimitiveArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.NamespaceImpl;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.flatbuf.builder.FlatBuffersWorkflowSerializer;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.NamespaceMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.OriginMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.ProcessMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.SecurityMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowProcessConfigMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowProcessConfigMsgT;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.JAXBUtil;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.processes.NamespaceConfig;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessConfig;
import com.torrerio.sps.processes.WorkflowProcessConfigUtils;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 模型库工具类.
 *
 */
public class ModelLibraryUtil {

    /**
     * 模型库后缀.
     */
    public static final String MODEL_LIBRARY_SUFFIX = ".gmdl";
    /**
     * Suffix used for every file written under a generated name in loadModelLibraryFile, even when
     * the uploaded name ended in the older suffix.
     */
    public static final String NEW_MODEL_LIBRARY_SUFFIX = ".gpaml";
    /**
     * Extension without the dot, compared case-insensitively with FileUtil.extName in both
     * isModelLibrary overloads.
     */
    public static final String MODEL_LIBRARY_EXT_NAME = "gmdl";
    public static final String NEW_MODEL_LIBRARY_EXT_NAME = "gpaml";
    /**
     * id 的分隔符.
     */
    public static final String ID_SPLIT = ":";
    /**
     * Same text as the success key that deleteGroup and renameGroup put into their result maps.
     */
    public static final String OPERATION_SUCCESS_MARK = "succeed";
    /**
     * Same text as the key under which deleteGroup and renameGroup store an exception message.
     */
    public static final String OPERATION_MESSAGE = "message";
    /**
     * cleanModelPrefix strips this prefix together with a trailing dot, and does so first, before
     * the other prefixes.
     */
    public static final String CUSTOM_PREFIX = "customtool";
    /**
     * Stripped from group ids by findTargetNamespace and from namespace strings by
     * cleanModelPrefix.
     */
    public static final String MODEL_PREFIX = "sps.WorkflowProcessFactory.";
    /**
     * Root segment of every namespace built by createNamespace, so a library "lib" lives at
     * "models.lib".
     */
    public static final String MODEL_NAMESPACE = "models";

    // 切面织入的连接点静态信息
    private static JoinPoint.StaticPart deleteModelJoinPoint;
    /**
     * Static join-point part for publishModelToModelLibrary; it and the delete part are filled
     * only by initJoinPoints.
     */
    private static JoinPoint.StaticPart publishModelJoinPoint;

    static {
        // Must run before deleteModelLibraryModel or publishModelToModelLibrary, because both pass
        // these static parts to Factory.makeJP.
        initJoinPoints();
    }

    /**
     * Holds only static members, so no instance is ever created.
     */
    private ModelLibraryUtil() {}

    /**
     * 加载模型库文件到默认位置.
     *
     * @param modelLibraryBytes    模型库文件对应的字节
     * @param modelLibraryFileName 模型库文件名
     * @return 加载后模型库名称，失败返回 null
     */
    public static String loadModelLibraryFile(byte[] modelLibraryBytes, String modelLibraryFileName) {
        // The factory supplies the default directory, the available name and id checks, and the
        // reloadAll that makes the new file visible.
        WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance()
                .getFactory("WorkflowProcessFactory");
        File dir = workflowProcessFactory.defaultDirectoryPath();
        // The caller's file name is checked before any bytes are parsed; a name such as
        // "../x.gpaml" normalizes outside the directory and yields null.
        if (!isInsideDirectory(dir, new File(dir.getPath() + FileUtil.FILE_SEPARATOR + modelLibraryFileName))) {
            return null;
        }
        // serializeMsgFrom gives null only for null or empty bytes, and accepts Base64 text as
        // well as raw FlatBuffers bytes.
        ModelLibraryMsg modelLibraryMsg = serializeMsgFrom(modelLibraryBytes);
        if (modelLibraryMsg == null) {
            return null;
        }
        // The unpacked object is mutable, so its name and id can be changed and serialized again
        // below.
        ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
        String modelLibraryName = modelLibraryMsgT.getName();
        // The base name drops ".gpaml" first; only when the extension is not gpaml is ".gmdl"
        // stripped instead, and names with other extensions stay whole.
        String originName = CharSequenceUtil.removeSuffix(modelLibraryFileName, NEW_MODEL_LIBRARY_SUFFIX);
        if (!isNewModelLibrary(modelLibraryFileName)) {
            originName = CharSequenceUtil.removeSuffix(modelLibraryFileName, MODEL_LIBRARY_SUFFIX);
        }
        // An empty stored name falls back to the file's base name, e.g. "roads.gmdl" gives
        // "roads".
        if (CharSequenceUtil.isEmpty(modelLibraryName)) {
            modelLibraryName = originName;
        }
        // 获取可用名称，并设置到具体的数据结构中
        String availableModelLibraryName = workflowProcessFactory.getAvailableModelLibraryName(modelLibraryName);
        ModelLibraryUtil.updateModelLibraryModelName(modelLibraryMsgT, availableModelLibraryName);
        // 创建可用模型库 id
        String modelLibraryId = CharSequenceUtil.isEmpty(modelLibraryMsgT.getId()) ? IdUtil.fastUUID() : modelLibraryMsgT.getId();
        modelLibraryMsgT.setId(workflowProcessFactory.getAvailableModelLibraryId(modelLibraryId));
        String fileName = dir.getPath() + FileUtil.FILE_SEPARATOR + modelLibraryFileName;
        // While a file of that name exists, StringUtils.getAvailableName is given a predicate that
        // rejects the current originName, and the candidate is rebuilt with the ".gpaml" suffix
        // and tested again.
        while (FileUtil.exist(fileName)) {
            // 判断文件是否存在
            originName = StringUtils.getAvailableName(originName, originName::equals);
            fileName = dir.getPath() + FileUtil.FILE_SEPARATOR + originName + NEW_MODEL_LIBRARY_SUFFIX;
        }
        File modelLibraryFile = FileUtil.newFile(fileName);
        // Checked again because the loop may have rebuilt the path from a generated name.
        if (!isInsideDirectory(dir, modelLibraryFile)) {
            return null;
        }
        // The bytes are reserialized from the edited object, so the new name, id and namespaces
        // reach the file instead of the uploaded content.
        modelLibraryBytes = modelLibraryMsgT.serializeToBinary();
        // Output that passes the Base64 test is decoded, so the file receives the decoded bytes.
        if(Base64.isBase64(modelLibraryBytes)) {
            modelLibraryBytes = Base64.decode(modelLibraryBytes);
        }
        FileUtil.writeBytes(modelLibraryBytes, modelLibraryFile);
        // After reloadAll the factory lists the new library; the caller gets the library name, not
        // the file name.
        workflowProcessFactory.reloadAll();
        return availableModelLibraryName;
    }

    /**
     * True only for a path strictly below dir after both are made absolute and normalized: with
     * dir "/data", "/data/a.gpaml" passes, while "/data/../x" and "/data" itself fail.
     * Path.startsWith compares whole segments, so "/data2/x" does not count as inside "/data".
     */
    private static boolean isInsideDirectory(File dir, File file) {
        Path base = dir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * 更新模型库中全部模型的模型路径.
     *
     * @param modelLibraryMsgT  模型库数据结构
     * @param newName           当前可用名称
     */
    public static void updateModelLibraryModelName(ModelLibraryMsgT modelLibraryMsgT, String newName) {
        // Does nothing for a null structure or an empty new name.
        if (modelLibraryMsgT == null || CharSequenceUtil.isEmpty(newName)) {
            return;
        }
        String modelLibraryName = modelLibraryMsgT.getName();
        // 名称未变化时无需更新
        if (CharSequenceUtil.equals(newName, modelLibraryName)) {
            return;
        }
        // Name and title are set before the loop, so modelLibraryMsgT.getName() below already
        // returns the new name.
        modelLibraryMsgT.setName(newName);
        modelLibraryMsgT.setTitle(newName);
        for (ModelMsgT modelMsgT : modelLibraryMsgT.getModels()) {
            String namespaceString = modelMsgT.getNamespace();
            // Reduces the stored namespace to its library-relative part using the old name, e.g.
            // "models.old.grp" with "old" gives "grp".
            namespaceString = cleanNamespacePrefix(namespaceString, modelLibraryName);
            // The description comes from the model's workflow when one is present.
            String description = Optional.ofNullable(modelMsgT.getWorkflow()).map(WorkflowMsgT::getDescription).get();
            // Rebuilds the name under the new library, e.g. relative "grp" becomes
            // "models.new.grp".
            Name name = createName(namespaceString, modelMsgT.getSimpleName(), modelLibraryMsgT.getName(), "",
                    modelMsgT.getTitle(), description);
            // createName gives null for an empty simple name; such a model keeps its old
            // namespace.
            if (name == null) {
                continue;
            }
            // The old namespace is read before setNamespace at the end of the loop, because each
            // replace step below needs it.
            String originNamespace = modelMsgT.getNamespace();
            String namespace = name.getNamespace().getNamespace();
            // 替换模型 namespace
            replaceModelNamespace(originNamespace, modelMsgT, namespace);
            // 替换模型库属性中关联的 namespace
            replaceNamespaceInProperties(modelLibraryMsgT.getModelReferenceMap(), originNamespace, namespace);
            // 替换所有模型库中的引用
            replaceReferenceInAllLibraries(originNamespace, namespace);
            // 替换模型库的密码权限配置的模型 Id
            replaceSecurityModelIds(originNamespace, namespace, modelLibraryMsgT.getSecurity());
            // 替换分组
            updateModelGroupNamespace(originNamespace, modelLibraryMsgT, namespace);
            // 模型库保持最新的 namespace
            modelMsgT.setNamespace(namespace);
            // namespaceTitle 设置为模型库名称
            modelMsgT.setNamespaceTitle(newName);
        }
    }

    /**
     * Edits the values arrays in place: a value whose namespace, or one of its dotted ancestors,
     * equals originNamespace has that text replaced. For example, origin "models.a.g" with value
     * "models.a.g.m1" becomes "models.b.g.m1".
     */
    private static void replaceNamespaceInProperties(PropertyMsgT[] modelReferenceMap, String originNamespace, String namespace) {
        for (PropertyMsgT propertyMsgT : modelReferenceMap) {
            String[] values = propertyMsgT.getValues();
            for (int i = 0; i < values.length; i++) {
                if (isMatchNamespace(values[i], originNamespace)) {
                    values[i] = CharSequenceUtil.replace(values[i], originNamespace, namespace);
                }
            }
        }
    }

    /**
     * Security model ids are stored without the prefixes, so both namespaces are cleaned before
     * comparison.
     */
    private static void replaceSecurityModelIds(String originNamespace, String namespace, SecurityMsgT[] securities) {
        originNamespace = cleanModelPrefix(originNamespace);
        namespace = cleanModelPrefix(namespace);
        for (SecurityMsgT security : securities) {
            String[] modelIds = security.getModelIds();
            List<String> list = new ArrayList<>();
            for (String modelId : modelIds) {
                // rewriteNamespacePrefix returns null for ids unrelated to originNamespace, and
                // those are not added to the list.
                modelId = rewriteNamespacePrefix(modelId, originNamespace, namespace);
                if (StrUtil.isNotEmpty(modelId)) {
                    list.add(modelId);
                }
            }

            // The array is replaced by the rewritten ids only when at least one matched; otherwise
            // the entry keeps its original ids.
            if (!list.isEmpty()) {
                security.setModelIds(list.toArray(new String[]{}));
            }
        }
    }

    /**
     * 删除指定模型库或文件夹下的所有文件本地缓存数据.
     *
     * @param groupId 模型库分组的id
     * @return 成功/失败，若删除失败，返回失败信息
     */
    public static Map<String, Object> deleteGroup(String groupId) {
        // The result holds a success flag and, on an exception, its message.
        Map<String, Object> result = new HashMap<>();
        boolean isSucceed = true;
        // 获取数据
        File fileRoot = findGroupFileByGroupId(groupId);
        // 删除数据
        if (FileUtil.exist(fileRoot)) {
            try {
                // 分模型库和文件夹两种删除方式
                if (isModelLibrary(fileRoot)) {
                    ModelLibraryMsg modelLibraryMsg = serializeMsgFrom(FileUtil.readBytes(fileRoot));
                    // The namespace is looked up again because removeModelGroup needs its full
                    // string.
                    Namespace namespace = findTargetNamespace(groupId);
                    // When parsing or the lookup gives null, the file is left as is and success
                    // stays true.
                    if (modelLibraryMsg != null && namespace != null) {
                        ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
                        ModelLibraryUtil.removeModelGroup(modelLibraryMsgT, namespace.getNamespace());
                        if (modelLibraryMsgT.getModels().length == 0) {
                            isSucceed = FileUtil.del(fileRoot);
                            if (isSucceed) {
                                // Once the file is gone, the remembered password stored under the
                                // library's id is removed too.
                                ModelLibraryConfig.getInstance().removeRememberPwd(modelLibraryMsg.id());
                            }
                        } else {
                            FileUtil.writeBytes(modelLibraryMsgT.serializeToBinary(), fileRoot);
                        }
                    }
                } else {
                    // A folder group is deleted as a whole with FileUtil.del, including everything
                    // inside it.
                    isSucceed = FileUtil.del(fileRoot);
                }
            } catch (Exception e) {
                // Any exception while reading, rewriting or deleting is turned into a failure
                // result instead of being thrown.
                result.put("message", e.getMessage());
                isSucceed = false;
            }
        }
        result.put("succeed", isSucceed);
        return result;
    }

    /**
     * 判断传入id是否是分组.
     *
     * @param groupId id
     * @return 是否为分组
     */
    public static boolean isGroup(String groupId) {
        File file = findGroupFileByGroupId(groupId);
        // Library files are recognized by extension only, so a path with a library extension
        // counts even if it does not exist; other paths must be existing directories.
        if (!ModelLibraryUtil.isModelLibrary(file) && !FileUtil.isDirectory(file)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 导出模型库文件.
     *
     * @param id 模型库分组 id
     * @return 模型库文件 byte[] 形式数据
     */
    public static byte[] exportModelLibraryFile(String id) {
        WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance().getFactory("WorkflowProcessFactory");
        // An unresolved id exports as an empty array.
        Namespace namespace = findTargetNamespace(id);
        if (namespace == null) {
            return new byte[0];
        }
        List<Name> containNames = new ArrayList<>();
        // Collects the process names of the namespace and of every namespace it is an ancestor of.
        CollUtil.addAll(containNames, workflowProcessFactory.getProcessNames(namespace));
        for (Namespace temp : workflowProcessFactory.getNamespaces()) {
            if (namespace.isAncestorOf(temp)) {
                CollUtil.addAll(containNames, workflowProcessFactory.getProcessNames(temp));
            }
        }

        if (containNames.isEmpty()) {
            return new byte[0];
        }
        // The backing path of the first collected name decides whether the group lives in a
        // library file or in plain folders.
        String firstProcessModelLibrary = workflowProcessFactory.getModel(containNames.get(0));
        if (isModelLibrary(firstProcessModelLibrary)) {
            ModelLibrary modelLibrary = serializeFrom(FileUtil.file(firstProcessModelLibrary));
            // When some namespace is the parent of the target, the target is a nested group, and
            // only its subtree is copied out of the library.
            if (Arrays.stream(workflowProcessFactory.getNamespaces()).anyMatch(e -> e.isParentOf(namespace))) {
                modelLibrary = extractNamespaceLibrary(namespace, modelLibrary);
            }
            return updateModelLibraryAndExport(modelLibrary);
        } else {
            // For folder groups a new library is assembled from processes the factory creates,
            // named after the namespace title.
            ModelLibrary modelLibrary = new ModelLibrary();
            containNames.forEach(e -> modelLibrary.addWorkflowProcess((WorkflowProcess) workflowProcessFactory.createProcess(e)));
            modelLibrary.setName(namespace.getTitle());
            return updateModelLibraryAndExport(modelLibrary);
        }
    }

    private static ModelLibrary extractNamespaceLibrary(Namespace namespace, ModelLibrary modelLibrarySrc) {
        if (modelLibrarySrc == null) {
            return null;
        }
        ModelLibrary modelLibrary = new ModelLibrary();
        // 设置目标模型库的名字和 title
        String name = StrUtil.subAfter(namespace.getNamespace(), ".", true);
        modelLibrary.setName(name);
        modelLibrary.setTitle(namespace.getTitle());

        List<WorkflowProcess> list = modelLibrarySrc.getWorkflowProcesses();
        Map<String, String> modelIdMap = new HashMap<>();

        for (WorkflowProcess workflowProcess : list) {
            Name oldName = workflowProcess.getName();
            Namespace ns = oldName.getNamespace();
            // Only processes whose namespace equals the target, or for which the target's
            // isParentOf returns true, are copied.
            if (!namespace.isParentOf(ns) && !namespace.equals(ns)) {
                continue;
            }
            // Removes the target prefix, e.g. "models.lib.g1.sub" minus "models.lib.g1" leaves
            // ".sub". createNamespace drops the leading dot, giving "models.g1.sub"; a process
            // directly in the target gets "" and lands in "models.g1".
            String newNamespace = StrUtil.subAfter(ns.getNamespace(), namespace.getNamespace(), false);
            Name newName = createName(newNamespace, oldName.getSimpleName(), name, ns.getTitle(),
                    oldName.getTitle(), oldName.getDescription());
            if (newName == null) {
                continue;
            }

            IWorkflow workflow = workflowProcess.getWorkflow();
            // The workflow object from the source is reused, with its owner set to the new
            // library's id.
            workflow.setOwner(modelLibrary.getId());
            // Input origins that point into the old namespace are redirected to the new one; other
            // origins are unchanged.
            replaceInputOriginProcess(workflowProcess.getConfig(), newName.getNamespace().getNamespace(), ns.getNamespace());

            WorkflowProcess newProcess = new WorkflowProcess(workflow, newName, workflowProcess.getConfig(), false);
            modelLibrary.addWorkflowProcess(newProcess);

            // Maps the cleaned old full name to the new full name so the permission ids below can
            // be translated.
            modelIdMap.put(cleanModelPrefix(oldName.getName()), newName.getName());
            // 复制引用关系
            copyReferenceMap(modelLibrary, modelLibrarySrc, newName.getNamespace().getNamespace(), ns.getNamespace());
        }
        // Permissions containing "all" are added unchanged. Others keep only the ids found in
        // modelIdMap, translated to their new names, and a permission with no ids left is dropped.
        List<PwdPermission> list1 = modelLibrarySrc.getModelLibrarySecurity().getPwdPermissions();
        ModelLibrarySecurity security = modelLibrary.getModelLibrarySecurity();
        for (PwdPermission pwdPermission : list1) {
            if (!pwdPermission.getModelIds().contains("all")) {
                List<String> modelIds = pwdPermission.getModelIds();
                List<String> newModelIds = new ArrayList<>();
                modelIds.forEach(modelId -> {
                    if (modelIdMap.containsKey(modelId)) {
                        newModelIds.add(modelIdMap.get(modelId));
                    }
                });
                if (!newModelIds.isEmpty()) {
                    pwdPermission.setModelIds(newModelIds);
                } else {
                    // The null is skipped by ifPresent, so no empty permission reaches the new
                    // library.
                    pwdPermission = null;
                }
            }

            Optional.ofNullable(pwdPermission).ifPresent(security::addPwdPermission);
        }
        return modelLibrary;
    }

    /**
     * 获取模型库文件对应的字节数组.
     *
     * @param modelLibrary 模型库
     * @return byte[] 字节形式的数据
     */
    public static byte[] updateModelLibraryAndExport(ModelLibrary modelLibrary) {
        if (modelLibrary == null) {
            return new byte[0];
        }
        // Referenced models are merged into the library before it is serialized.
        modelLibrary.mergeReferenceModelToModelLibrary();
        // Serializing and parsing again yields a ModelLibraryMsgT, the form
        // updateWorkflowReference works on.
        ModelLibraryMsg modelLibraryMsg = serializeMsgFrom(serializeTo(modelLibrary));
        if (modelLibraryMsg != null) {
            // 更新引用
            ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
            updateWorkflowReference(modelLibraryMsgT);
            return modelLibraryMsgT.serializeToBinary();
        }
        // Reached only when serializeTo produced no bytes.
        return new byte[0];
    }

    /**
     * 查找分组文件.
     *
     * @param groupId 模型库或文件夹id
     * @return 模型库或文件夹
     */
    public static File findGroupFileByGroupId(String groupId) {
        WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance()
                .getFactory("WorkflowProcessFactory");
        // findTargetNamespace may return null, and that null is passed to the factory unchanged.
        return workflowProcessFactory.getNamespaceDirFile(findTargetNamespace(groupId));
    }

    /**
     * 通过分组或模型库的id寻找data文件夹中对应分组或模型库.
     *
     * @param groupId 分组id
     * @return 匹配的data文件夹中的分组或模型库
     */
    public static Namespace findTargetNamespace(String groupId) {
        WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance()
                .getFactory("WorkflowProcessFactory");
        // Example: "sps.WorkflowProcessFactory.lib:g1" becomes "lib:g1", and the next step turns
        // it into "models.lib.g1", with ":" mapped to ".".
        groupId = CharSequenceUtil.replace(groupId, MODEL_PREFIX, "");
        String targetNamespaceString = CharSequenceUtil.replace(MODEL_NAMESPACE + "." + groupId, ID_SPLIT, ".");
        if (CharSequenceUtil.startWith(targetNamespaceString, ".")) {
            targetNamespaceString = CharSequenceUtil.subAfter(targetNamespaceString, ".", false);
        }
        String finalTargetNamespaceString = targetNamespaceString;
        // The first factory namespace equal to the candidate, ignoring case, is used.
        Namespace targetNamespace = Arrays.stream(workflowProcessFactory.getNamespaces()).filter(e ->
                        CharSequenceUtil.equalsIgnoreCase(e.getNamespace(), finalTargetNamespaceString)).findFirst()
                .orElse(null);
        // Falls back to the candidate without its leading "models.". For example, an id that
        // already reads "models.lib" first becomes "models.models.lib", then "models.lib" here.
        if (targetNamespace == null) {
            String finalTargetNamespaceString2 = CharSequenceUtil.subAfter(targetNamespaceString, MODEL_NAMESPACE + ".", false);
            targetNamespace = Arrays.stream(workflowProcessFactory.getNamespaces()).filter(e ->
                    CharSequenceUtil.equalsIgnoreCase(e.getNamespace(), finalTargetNamespaceString2)).findFirst().orElse(null);
        }
        return targetNamespace;
    }

    /**
     * 通过模型的id寻找模型库对应的namespace.
     *
     * @param processId 模型id
     * @return 匹配的data文件夹中的分组或模型库
     */
    public static Namespace findTargetNamespaceByProcessId(String processId) {
        // The part before the first ":" is the library id, e.g. "lib:grp:m" gives "lib".
        String modelLibraryId = CharSequenceUtil.split(processId, ID_SPLIT).get(0);
        return findTargetNamespace(modelLibraryId);
    }

    /**
     * 重命名分组，对于文件夹，若存在 namespace.conf 则修改其中的 namespace，否则重命名文件夹；
     * 对于模型库，修改其 title 为对应的分组名称.
     *
     * @param groupId 分组id
     * @param newName 新名称
     * @return succeed 时是否成功，message 失败时的信息;
     */
    public static Map<String, Object> renameGroup(String groupId, String newName) {
        Map<String, Object> result = new HashMap<>();
        boolean isSucceed;
        File fileRoot = findGroupFileByGroupId(groupId);
        // An id without a matching namespace or file reports failure without a message.
        if (fileRoot == null) {
            isSucceed = false;
        } else {
            try {
                // A library file only has its title changed; any other file goes through the
                // folder rename.
                if (ModelLibraryUtil.isModelLibrary(fileRoot.getPath())) {
                    isSucceed = renameModelLibraryGroup(fileRoot, newName);
                } else {
                    isSucceed = renameFolderGroup(fileRoot, newName);
                }
            } catch (Exception e) {
                result.put("message", e.getMessage());
                isSucceed = false;
            }
        }
        result.put("succeed", isSucceed);
        return result;
    }

    /**
     * 重命名文件夹.
     *
     * @param file    文件夹
     * @param newName 新名称
     * @return boolean
     */
    public static boolean renameFolderGroup(File file, String newName) {
        if (!FileUtil.exist(file)) {
            return false;
        }
        // Looks for namespace.conf with a search depth of 1.
        List<File> fileList = FileUtil.loopFiles(file, 1, child -> CharSequenceUtil.equals(FileUtil.getName(child), "namespace.conf"));
        File firstFile = fileList.size() > 0 ? fileList.get(0) : null;
        if (firstFile == null) {
            // Without namespace.conf the folder itself is renamed, and true is returned whatever
            // the rename does.
            FileUtil.rename(file, newName, false);
        } else {
            // With namespace.conf only the namespace stored in it changes, and the folder keeps
            // its name.
            NamespaceConfig namespaceConfig = WorkflowProcessConfigUtils.load(firstFile, NamespaceConfig.class);
            namespaceConfig.setNamespace(newName);
            WorkflowProcessConfigUtils.save(namespaceConfig, firstFile, NamespaceConfig.class);
        }
        return true;
    }

    /**
     * 重命名模型库组.
     *
     * @param file    模型库文件
     * @param newName 新名称
     * @return boolean
     */
    public static boolean renameModelLibraryGroup(File file, String newName) {
        ModelLibraryMsg msg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(file));
        if (msg != null) {
            ModelLibraryMsgT modelLibraryMsgT = msg.unpack();
            // Only the title changes; the name and model namespaces stay the same, so existing ids
            // still resolve.
            modelLibraryMsgT.setTitle(newName);
            FileUtil.writeBytes(modelLibraryMsgT.serializeToBinary(), file);
            return true;
        }
        return false;
    }

    public static WorkflowProcess getWorkflowProcess(ModelMsg modelMsg, String modelLibraryName) {
        // Uses an empty owner id and no lazy provider parsing.
        return getWorkflowProcess(modelMsg, modelLibraryName, CharSequenceUtil.EMPTY);
    }

    public static WorkflowProcess getWorkflowProcess(ModelMsg modelMsg, String modelLibraryName, String ownerId) {
        return getWorkflowProcess(modelMsg, modelLibraryName, ownerId, false);
    }

    public static WorkflowProcess getWorkflowProcess(ModelMsg modelMsg, String modelLibraryName, String ownerId,
                                                     boolean parseLazyProvider) {
        if (modelMsg == null) {
            return null;
        }
        // One builder serves both the workflow and the config deserializer.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        FlatBuffersWorkflowSerializer workflowSerializer = new FlatBuffersWorkflowSerializer(builder);
        workflowSerializer.setOwnerId(ownerId);
        IWorkflow workflow = workflowSerializer.serializeFrom(modelMsg.workflow());
        WorkflowProcessConfigMsg configMsg = modelMsg.config();
        FlatBuffersWorkflowProcessConfigSerializer serializer = new FlatBuffersWorkflowProcessConfigSerializer(builder);
        WorkflowProcessConfig config = serializer.serializeFrom(configMsg);
        // The name is rebuilt from the stored namespace under the given library name, using the
        // workflow's description.
        Name name = createName(modelMsg.namespace(), modelMsg.simpleName(), modelLibraryName, modelMsg.namespaceTitle(), modelMsg.title(),
                workflow.getDescription());
        return new WorkflowProcess(workflow, name, config, parseLazyProvider);
    }

    /**
     * 根据 namespace 和 simpleName 创建 name.
     *
     * @param namespaceString  a {@link java.lang.String} object.
     * @param simpleName       a {@link java.lang.String} object.
     * @param modelLibraryName a {@link java.lang.String} object.
     * @param namespaceTitle   a {@link java.lang.String} object.
     * @return a {@link Name} object.
     * @see #createName(Namespace, String, String, String)
     */
    public static Name createName(String namespaceString, String simpleName, String modelLibraryName, String namespaceTitle) {
        // The title and the description both default to the simple name.
        return createName(namespaceString, simpleName, modelLibraryName, namespaceTitle, simpleName, simpleName);
    }

    /**
     * 根据 namespace 和 simpleName 创建 name.
     *
     * @param namespaceString   a {@link java.lang.String} object.
     * @param simpleName        a {@link java.lang.String} object.
     * @param modelLibraryName  a {@link java.lang.String} object.
     * @param namespaceTitle    a {@link java.lang.String} object.
     * @param nameTitle         a {@link java.lang.String} object.
     * @param description       a {@link java.lang.String} object.
     * @return a {@link Name} object.
     * @see #createName(Namespace, String, String, String)
     */
    public static Name createName(String namespaceString, String simpleName, String modelLibraryName, String namespaceTitle,
                                  String nameTitle, String description) {
        // Builds the full namespace first, then delegates, so both overloads share the null rules
        // of the four-argument form.
        Namespace namespaceObject = createNamespace(namespaceString, modelLibraryName, namespaceTitle);
        return createName(namespaceObject, simpleName, nameTitle, description);
    }

    /**
     * 创建 name.
     *
     * @param namespace      a {@link Namespace} object.
     * @param simpleName     a {@link java.lang.String} object.
     * @param nameTitle      a {@link java.lang.String} object.
     * @param description    a {@link java.lang.String} object.
     * @return a {@link Name} object.
     */
    public static Name createName(Namespace namespace, String simpleName, String nameTitle, String description) {
        // Returns null for a null namespace or an empty simple name; callers skip such models.
        if (namespace == null || CharSequenceUtil.isEmpty(simpleName)) {
            return null;
        }
        // Empty title or description falls back to the simple name.
        nameTitle = CharSequenceUtil.isEmpty(nameTitle) ? simpleName : nameTitle;
        description = CharSequenceUtil.isEmpty(description) ? simpleName : description;
        NameImpl name = new NameImpl(namespace, simpleName, nameTitle, description);
        return name;
    }

    /**
     * 创建 namespace.
     *
     * @param namespaceString   a {@link java.lang.String} object.
     * @param modelLibraryName  a {@link java.lang.String} object.
     * @param namespaceTitle    a {@link java.lang.String} object.
     * @return a {@link Namespace} object.
     */
    public static Namespace createNamespace(String namespaceString, String modelLibraryName, String namespaceTitle) {
        // The namespace is made relative first, so callers may pass either "models.lib.g1" or
        // "g1".
        namespaceString = cleanNamespacePrefix(namespaceString, modelLibraryName);
        // Example: ("g1", "lib") gives "models.lib.g1"; with an empty library name and namespace
        // the result is just "models".
        String fullNamespace = CharSequenceUtil.isEmpty(modelLibraryName) ? MODEL_NAMESPACE : MODEL_NAMESPACE + "." + modelLibraryName;
        if (CharSequenceUtil.isNotEmpty(namespaceString)) {
            fullNamespace += "." + namespaceString;
        }
        if (CharSequenceUtil.isEmpty(namespaceTitle)) {
            // 当最后的namespaceTitle为空时，如果长度大于等于3（如 models.namespace.test）,title 设置为最后一个，否则为 modelLibraryName
            List<String> list = StrUtil.split(fullNamespace, ".");
            // "models.lib.g1" has 3 segments and gets the title "g1"; "models.lib" has 2 and gets
            // the library name "lib".
            if (list.size() >= 3) {
                namespaceTitle = list.get(list.size() - 1);
            } else {
                namespaceTitle = modelLibraryName;
            }
        }
        return new NamespaceImpl(fullNamespace, namespaceTitle);
    }

    /**
     * 去除模型库 的名字的前缀（模型库名称和模型库名称+分组名 这种构成的前缀）.
     *
     * @param namespaceString  命名空间
     * @param modelLibraryName 模型库名称
     * @return 模型命名空间
     */
    public static String cleanNamespacePrefix(String namespaceString, String modelLibraryName) {
        // 先去除模型前缀
        namespaceString = cleanModelPrefix(namespaceString);
        // Case-insensitive match on the library name followed by the leading-dot removal, e.g.
        // "models.lib.g1" with "lib": "lib.g1", then ".g1", then "g1".
        if (CharSequenceUtil.isNotEmpty(modelLibraryName) && CharSequenceUtil.startWith(namespaceString, modelLibraryName, true)) {
            namespaceString = namespaceString.substring(modelLibraryName.length());
        }
        if (CharSequenceUtil.startWith(namespaceString, ".")) {
            namespaceString = CharSequenceUtil.subAfter(namespaceString, ".", false);
        }
        return namespaceString;
    }

    /**
     * 清理模型前缀名称.
     *
     * @param namespaceString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String cleanModelPrefix(String namespaceString) {
        // Trims the text, then strips each known prefix at most once in a fixed order. For
        // example, "customtool.sps.WorkflowProcessFactory.models.lib.m" becomes "lib.m".
        namespaceString = CharSequenceUtil.trim(namespaceString);
        if (CharSequenceUtil.startWith(namespaceString, CUSTOM_PREFIX + ".")) {
            namespaceString = CharSequenceUtil.subAfter(namespaceString, CUSTOM_PREFIX + ".", false);
        }
        if (CharSequenceUtil.startWith(namespaceString, MODEL_PREFIX)) {
            namespaceString = CharSequenceUtil.subAfter(namespaceString, MODEL_PREFIX, false);
        }
        if (CharSequenceUtil.startWith(namespaceString, MODEL_NAMESPACE + ".")) {
            namespaceString = CharSequenceUtil.subAfter(namespaceString, MODEL_NAMESPACE + ".", false);
        }
        return namespaceString;
    }

    /**
     * 加载模型库文件到原始数据结构.
     *
     * @param modelLibraryBytes modelLibraryBytes
     * @return a {@link ModelLibraryMsg} object.
     */
    public static ModelLibraryMsg serializeMsgFrom(byte[] modelLibraryBytes) {
        // Null or empty input gives null.
        if (PrimitiveArrayUtil.isEmpty(modelLibraryBytes)) {
            return null;
        }
        // Base64 text is accepted and decoded to the binary form first.
        if (Base64.isBase64(modelLibraryBytes)) {
            modelLibraryBytes = Base64.decode(modelLibraryBytes);
        }
        // Wraps the bytes without checking their content.
        return ModelLibraryMsg.getRootAsModelLibraryMsg(ByteBuffer.wrap(modelLibraryBytes));
    }

    public static ModelLibraryMsg serializeMsgFrom(String path) {
        // Null unless the path is an existing file with a library extension.
        if (!isModelLibrary(path)) {
            return null;
        }
        return serializeMsgFrom(FileUtil.readBytes(path));
    }

    /**
     * 加载模型库.
     *
     * @param modelLibraryMsg 原生数据结构
     * @return 模型库实例
     */
    public static ModelLibrary serializeFrom(ModelLibraryMsg modelLibraryMsg) {
        // Each call uses its own builder and serializer.
        if (modelLibraryMsg == null) {
            return null;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        FlatBuffersModelLibrarySerializer serializer = new FlatBuffersModelLibrarySerializer(builder);
        return serializer.serializeFrom(modelLibraryMsg);
    }

    public static ModelLibrary serializeFrom(File modelLibraryFile) {
        // Only the extension is checked; the file is then read and parsed.
        if (!ModelLibraryUtil.isModelLibrary(modelLibraryFile)) {
            return null;
        }
        // 读取 msg
        ModelLibraryMsg msg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(modelLibraryFile));
        FlatBufferBuilder builder = new FlatBufferBuilder();
        FlatBuffersModelLibrarySerializer serializer = new FlatBuffersModelLibrarySerializer(builder);
        return serializer.serializeFrom(msg);
    }

    /**
     * 获取模型库文件对应的字节数组.
     *
     * @param modelLibrary 模型库实例
     * @return byte[] 字节形式的数据
     */
    public static byte[] serializeTo(ModelLibrary modelLibrary) {
        if (modelLibrary == null) {
            return new byte[0];
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        FlatBuffersModelLibrarySerializer serializer = new FlatBuffersModelLibrarySerializer(builder);
        // The serializer returns the root offset; finish must come before sizedByteArray, which
        // returns exactly the used bytes.
        int tree = serializer.serializeTo(modelLibrary);
        builder.finish(tree);
        return builder.sizedByteArray();
    }

    /**
     * 从 {@link ModelLibraryMsg} 中获取 {@link ModelMsg}.
     *
     * @param modelLibraryMsg 模型库原始数据结构
     * @param simpleName      模型名称
     * @return 指定名称的模型的原始数据结构
     * @deprecated 可能存在命名空间不同且模型名称相同而不能找到正确 {@link ModelMsg} 的问题
     * 推荐使用 {@link #getModelMsg(ModelLibraryMsg, String, String)}
     */
    @Deprecated
    public static ModelMsg getModelMsg(ModelLibraryMsg modelLibraryMsg, String simpleName) {
        if (modelLibraryMsg == null) {
            return null;
        }
        ModelMsg modelMsg = null;
        // Returns the first model whose simple name matches exactly, whatever its namespace.
        for (int i = 0; i < modelLibraryMsg.modelsLength(); i++) {
            ModelMsg msg = modelLibraryMsg.models(i);
            if (CharSequenceUtil.equals(simpleName, msg.simpleName())) {
                modelMsg = msg;
                break;
            }
        }
        return modelMsg;
    }

    /**
     * 获取模型的原始数据结构.
     *
     * @param modelLibraryMsg 模型库原数据结构
     * @param simpleName      模型名称
     * @param namespace       模型命名空间
     * @return 模型的原始数据结构
     */
    public static ModelMsg getModelMsg(ModelLibraryMsg modelLibraryMsg, String simpleName, String namespace) {
        if (modelLibraryMsg == null) {
            return null;
        }
        ModelMsg modelMsg = null;
        for (int i = 0; i < modelLibraryMsg.modelsLength(); i++) {
            ModelMsg msg = modelLibraryMsg.models(i);
            // Both the name and the namespace are compared ignoring case, with the namespace in
            // its stored form.
            if (CharSequenceUtil.equalsIgnoreCase(simpleName, msg.simpleName())
                    && CharSequenceUtil.equalsIgnoreCase(namespace, msg.namespace())) {
                modelMsg = msg;
                break;
            }
        }
        return modelMsg;
    }

    /**
     * 判断文件是否是模型库文件,不判断格式是否正确.
     *
     * @param path 文件路径，不支持文件夹
     * @return a boolean.
     */
    public static boolean isModelLibrary(String path) {
        // Rejects directories and missing paths before looking at the extension.
        if (!FileUtil.isFile(path)) {
            return false;
        }
        if (CharSequenceUtil.equalsIgnoreCase(MODEL_LIBRARY_EXT_NAME, FileUtil.extName(path))
                || CharSequenceUtil.equalsIgnoreCase(NEW_MODEL_LIBRARY_EXT_NAME, FileUtil.extName(path))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文件是否是模型库文件,不判断格式是否正确.
     *
     * @param file file
     * @return a boolean.
     */
    public static boolean isModelLibrary(File file) {
        // Unlike the String overload, it does not check that the file exists or is a regular file;
        // a null file has no extension and gives false.
        if (CharSequenceUtil.equalsIgnoreCase(MODEL_LIBRARY_EXT_NAME, FileUtil.extName(file))
                || (CharSequenceUtil.equalsIgnoreCase(NEW_MODEL_LIBRARY_EXT_NAME, FileUtil.extName(file)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文件是否是模型库文件 - （新）.
     *
     * @param path 文件路径
     * @return 是/否
     */
    public static boolean isNewModelLibrary(String path) {
        // Matches only the newer extension and does not touch the file system.
        return CharSequenceUtil.equalsIgnoreCase(NEW_MODEL_LIBRARY_EXT_NAME, FileUtil.extName(path));
    }

    /**
     * 从指定的模型库文件中删除指定命名空间和简单名称的模型.
     *
     * @param modelLibraryFile 模型库文件
     * @param modelSimpleName  模型名称
     * @param namespace        模型命名空间
     * @return a boolean.
     */
    public static boolean deleteModelLibraryModel(File modelLibraryFile, String modelSimpleName, String namespace) {
        // The join point carries the three arguments; the closure holds them together with the
        // join point, and the boolean returned by the aspect's around advice is the method's
        // result.
        try {
            // 通过切面验证操作权限
            JoinPoint joinPoint = Factory.makeJP(deleteModelJoinPoint, null, null,
                    new Object[]{modelLibraryFile, modelSimpleName, namespace});
            ModelLibraryAuthorityAuthenticationAspect aspect = ModelLibraryAuthorityAuthenticationAspect.aspectOf();
            Object[] closureState = new Object[]{modelLibraryFile, modelSimpleName, namespace, joinPoint};
            return Conversions.booleanValue(aspect.aroundDeleteModel(
                    new DeleteModelClosure(closureState).linkClosureAndJoinPoint(65536)));
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave the method unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * modelId here is the model's simple name, compared with each model's simple name.
     */
    static boolean deleteModelFromFile(File modelLibraryFile, String modelId, String namespace, JoinPoint joinPoint) {
        // A null file or a non-library path counts as success, since nothing is changed.
        if (modelLibraryFile != null && isModelLibrary(modelLibraryFile.getPath())) {
            ModelLibraryMsg modelLibraryMsg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(modelLibraryFile));
            if (modelLibraryMsg == null) {
                return false;
            }
            boolean isSuccess = false;
            ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
            List<ModelMsgT> list = new ArrayList<>();
            for (ModelMsgT modelMsgT : modelLibraryMsgT.getModels()) {
                // Every model matching both the namespace and the name, ignoring case, is removed,
                // not only the first.
                if (CharSequenceUtil.equalsIgnoreCase(modelMsgT.getNamespace(), namespace)
                        && CharSequenceUtil.equalsIgnoreCase(modelId, modelMsgT.getSimpleName())) {
                    continue;
                }
                list.add(modelMsgT);
            }
            // Removing the last model deletes the whole file.
            if (list.isEmpty()) {
                // 模型库中的模型数为 0
                isSuccess = FileUtil.del(modelLibraryFile);
            } else if (list.size() != modelLibraryMsgT.getModels().length) {
                modelLibraryMsgT.setModels(list.toArray(new ModelMsgT[]{}));
                // Permission ids are cleaned after the model list is replaced, so both go into the
                // same write.
                deleteModelLibrarySecurityModelId(modelLibraryMsgT, modelId, namespace);
                FileUtil.writeBytes(modelLibraryMsgT.serializeToBinary(), modelLibraryFile);
                isSuccess = true;
            }
            return isSuccess;
        }
        return true;
    }

    /**
     * 删除模型后，对权限中的模型ids进行更新，如果此模型是数组中唯一元素，则删除此权限.
     *
     * @param modelLibraryMsgT 模型库数据结构
     * @param modelSimpleName  模型名称
     * @param namespace        模型命名空间
     */
    public static void deleteModelLibrarySecurityModelId(ModelLibraryMsgT modelLibraryMsgT, String modelSimpleName, String namespace) {
        // Builds the cleaned id used in permissions, e.g. "models.lib.g1" and "m1" give
        // "lib.g1.m1".
        String targetModelId = cleanModelPrefix(namespace + "." + modelSimpleName);
        if (modelLibraryMsgT == null || modelLibraryMsgT.getSecurity() == null
                || modelLibraryMsgT.getModels() == null) {
            return;
        }
        List<SecurityMsgT> list = new ArrayList<>();
        for (SecurityMsgT msgT : modelLibraryMsgT.getSecurity()) {
            // Permissions with no ids or with "all" are kept unchanged.
            if (ArrayUtil.isEmpty(msgT.getModelIds()) || ArrayUtil.contains(msgT.getModelIds(), "all")) {
                list.add(msgT);
                continue;
            } else if (ArrayUtil.contains(msgT.getModelIds(), targetModelId)) {
                // A permission whose only id was the removed one ends up with no ids and is left
                // out of the list.
                String[] modelIds = ArrayUtil.removeEle(msgT.getModelIds(), targetModelId);
                if (modelIds.length != 0) {
                    msgT.setModelIds(modelIds);
                    list.add(msgT);
                }
            } else {
                list.add(msgT);
            }
        }

        // The security array is replaced even when nothing changed.
        modelLibraryMsgT.setSecurity(list.toArray(new SecurityMsgT[0]));
    }

    /**
     * 使用存储的密钥将传入的用户密码进行AES加密为base64字串.
     *
     * @param password  传入的密码
     * @param secretKey 密钥
     * @return 加密后的base64字串
     */
    public static String encryptPassword(String password, String secretKey) {
        // 密钥为空时不进行加密
        if (CharSequenceUtil.isEmpty(secretKey)) {
            return password;
        }
        String encryptPassword;
        try {
            // The key string's bytes are used directly as the AES key.
            AES aes = SecureUtil.aes(secretKey.getBytes());
            // Any exception while building the cipher or encrypting is logged and the password is
            // returned unencrypted.
            encryptPassword = aes.encryptBase64(password);
        } catch (Exception e) {
            LoggerUtils.warn(ModelLibraryUtil.class, e.getMessage());
            encryptPassword = password;
        }
        return encryptPassword;
    }

    /**
     * 使用存储的密钥将加密的密码解密.
     *
     * @param encryptPassword 传入加密的密码
     * @param secretKey       安全密钥
     * @return 解密的密码，解密失败时返回传入值
     */
    public static String decodePassword(String encryptPassword, String secretKey) {
        String password;
        try {
            // A null key fails inside the try, so, like any decryption error, it is logged and the
            // input is returned as is.
            AES aes = SecureUtil.aes(secretKey.getBytes());
            password = aes.decryptStr(encryptPassword);
        } catch (Exception e) {
            LoggerUtils.warn(ModelLibraryUtil.class, e.getMessage());
            password = encryptPassword;
        }
        return password;
    }

    /**
     * 获取指定模型库的操作权限.
     *
     * @param modelLibraryMsg 模型库
     * @param rememberPwd 密码
     * @param isUpdatePwd 是否记住密码
     * @return {@link String[]}
     */
    public static String[] getPermissions(ModelLibraryMsg modelLibraryMsg, String rememberPwd, boolean isUpdatePwd) {
        // Passes an empty model name, so no model id check is done.
        return getModelPermissions(modelLibraryMsg, rememberPwd, isUpdatePwd, "");
    }

    /**
     * 获取指定模型库的操作权限.
     *
     * @param modelLibraryMsg 模型库
     * @param rememberPwd     输入密码
     * @param isUpdatePwd     是否记住密码
     * @param modelName       模型名称（包含命名空间，也可以不含,不含则不进行验证模型名称检查）
     * @return 权限集合
     */
    public static String[] getModelPermissions(ModelLibraryMsg modelLibraryMsg, String rememberPwd, boolean isUpdatePwd, String modelName) {
        if (modelLibraryMsg != null) {
            ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
            // The stored secret key is the AES key used to decrypt each permission's password.
            String securityAlgorithm = modelLibraryMsgT.getSecretKey();
            SecurityMsgT[] security = modelLibraryMsgT.getSecurity();
            // The full set EDIT, READ and RUN is returned when there is no security, and for a
            // super password.
            String[] nonePermissions = new String[]{ModelLibraryPermission.EDIT.name(), ModelLibraryPermission.READ.name(),
                    ModelLibraryPermission.RUN.name()};
            // 如果没有权限控制，则返回所有权限
            if (security.length == 0) {
                return nonePermissions;
            }
            // Permissions are tried in order; the first one whose decrypted password equals the
            // input and that covers the model decides the result.
            for (SecurityMsgT securityMsgT : security) {
                String decryptPassword = decodePassword(securityMsgT.getPassword(), securityAlgorithm);
                if (CharSequenceUtil.equals(decryptPassword, rememberPwd)) {
                    // 需要时在本地记住该模型库的密码
                    if (isUpdatePwd) {
                        // The plain input password is remembered under the library id, and only
                        // when the caller asks for it.
                        ModelLibraryConfig.getInstance().setRememberPwd(modelLibraryMsgT.getId(), rememberPwd);
                    }
                    if (securityMsgT.getIsSuperPassword()) {
                        return nonePermissions;
                    } else {
                        String[] permissions = securityMsgT.getPermissions();
                        // A library marked for unlimited execution adds RUN to a matching
                        // permission that lacks it.
                        if (modelLibraryMsgT.getIsUnlimitedExecution() && !ArrayUtil.containsIgnoreCase(permissions, ModelLibraryPermission.RUN.name())) {
                            permissions = ArrayUtil.append(permissions, ModelLibraryPermission.RUN.name());
                        }
                        // 如果模型名称为空，则返回权限
                        if (CharSequenceUtil.isEmpty(modelName)) {
                            return permissions;
                        } else {
                            // 获取对应模型的操作权限（验证模型名称）
                            modelName = cleanModelPrefix(modelName);
                            String[] modelIds = securityMsgT.getModelIds();
                            // An empty id list, "all", or the model's own id (any case) grants the
                            // permission; otherwise the loop moves on to the next entry.
                            if (ArrayUtil.isEmpty(modelIds) || ArrayUtil.containsIgnoreCase(modelIds, "all")
                                    || ArrayUtil.containsIgnoreCase(modelIds, modelName)) {
                                return permissions;
                            }
                        }
                    }
                }
            }
            // 未输入密码且允许无限制运行时，仅给予"运行"权限
            if (StrUtil.isEmpty(rememberPwd) && modelLibraryMsgT.getIsUnlimitedExecution()) {
                return new String[]{ModelLibraryPermission.RUN.name()};
            }
        }
        // A null library, or a password that matches no entry when unlimited execution does not
        // apply, gives no permissions.
        return new String[0];
    }

    /**
     * 根据传入模型信息，创建模型库并根据具体参数加入到模型库中.
     *
     * @param xml          工作流的 XML 内容
     * @param conf         流程的配置
     * @param namespace    流程的命名空间
     * @param simpleName   流程的名称
     * @return {@link ModelLibrary} 返回模型库实例
     */
    public static ModelLibrary publishModelToModelLibrary(String xml, String conf, String namespace, String simpleName) {
        // Same pattern as deleteModelLibraryModel: the aspect's around advice receives the
        // arguments and join point, and its result is cast to ModelLibrary.
        try {
            // 通过切面验证操作权限
            JoinPoint joinPoint = Factory.makeJP(publishModelJoinPoint, null, null,
                    new Object[]{xml, conf, namespace, simpleName});
            ModelLibraryAuthorityAuthenticationAspect aspect = ModelLibraryAuthorityAuthenticationAspect.aspectOf();
            Object[] closureState = new Object[]{xml, conf, namespace, simpleName, joinPoint};
            return (ModelLibrary) aspect.aroundPublishModel(
                    new PublishModelClosure(closureState).linkClosureAndJoinPoint(65536));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static ModelLibrary publishModelInternal(String xml, String config, String namespace, String simpleName, JoinPoint joinPoint) {
        // Returns null when the XML, the namespace or the simple name is empty; the config may be
        // empty.
        if (CharSequenceUtil.isEmpty(xml) || CharSequenceUtil.isEmpty(namespace) || CharSequenceUtil.isEmpty(simpleName)) {
            return null;
        }
        namespace = CharSequenceUtil.trim(namespace);
        simpleName = CharSequenceUtil.trim(simpleName);
        // Walks up the namespace until a group file or folder exists, so "lib.g1.sub" can resolve
        // to the library "lib".
        File file = recursiveFindFile(namespace);
        ModelLibrary newModelLibrary;
        if (FileUtil.exist(file)) {
            // A folder is not a library file, so serializeFrom gives null and so does this method.
            newModelLibrary = serializeFrom(file);
            if (newModelLibrary == null) {
                return null;
            }
            String modifyNamespace = namespace;
            String modelPrefix = MODEL_NAMESPACE + ".";
            // Adds "models." when missing, so "lib.g1" becomes "models.lib.g1", the form
            // removeWorkflowProcess compares against.
            if (!CharSequenceUtil.startWithIgnoreCase(modifyNamespace, modelPrefix)) {
                modifyNamespace = modelPrefix + modifyNamespace;
            }
            if (StrUtil.isEmpty(config)) {
                // With no config given, the config of the existing model of the same name is
                // reused as XML.
                WorkflowProcess process = getWorkflowProcess(file.getPath(), simpleName, namespace);
                if (process != null) {
                    config = WorkflowProcessConfigUtils.toXml(process.getConfig());
                }
            }
            // Removing before adding means the published model replaces its older version instead
            // of sitting next to it.
            newModelLibrary.removeWorkflowProcess(simpleName, modifyNamespace);
            WorkflowProcess workflowProcess = createWorkflowProcess(xml, config, namespace, simpleName, false);
            newModelLibrary.addWorkflowProcess(workflowProcess);
            // The password remembered for this library selects the permission that receives the
            // new model's id.
            String password = ModelLibraryConfig.getInstance().getRememberPwd(newModelLibrary.getId());
            List<PwdPermission> list = newModelLibrary.getModelLibrarySecurity().getPwdPermissions();
            for (PwdPermission pwdPermission : list) {
                if (CharSequenceUtil.equals(password, pwdPermission.getPassword())) {
                    // The id is added in "namespace.simpleName" form to the first permission whose
                    // stored password equals the remembered one.
                    pwdPermission.addModelId(namespace + "." + simpleName);
                    break;
                }
            }
        } else {
            // When no library exists up the chain, a new single-model library is built. In both
            // branches the result is only returned, not written to disk here.
            newModelLibrary = createSingleProcessLibrary(xml, config, namespace, simpleName);
        }
        return newModelLibrary;
    }

    /**
     * 递归查找文件，如果直接找到，就返回，否则向上逐级查找.
     *
     * @param namespace 命名空间
     * @return {@link File}
     */
    public static File recursiveFindFile(String namespace) {
        // Tries the full namespace, then drops one trailing segment per pass, e.g. "lib.g1.sub",
        // "lib.g1", "lib"; the result is null only if none of these resolves.
        File file = findGroupFileByGroupId(namespace);
        if (file == null) {
            String originNamespace = namespace;
            while (file == null && CharSequenceUtil.contains(originNamespace, ".")) {
                originNamespace = CharSequenceUtil.subBefore(originNamespace, ".", true);
                file = findGroupFileByGroupId(originNamespace);
            }
        }
        return file;
    }

    /**
     * 递归查找 namespace，如果直接找到，就返回，否则向上逐级查找.
     *
     * @param namespaceString 命名空间
     * @return {@link Namespace}
     */
    public static Namespace recursiveFindNamespace(String namespaceString) {
        // Same upward search as recursiveFindFile, but returns the namespace instead of its file.
        Namespace namespaceObject = findTargetNamespace(namespaceString);
        if (namespaceObject == null) {
            String originNamespace = namespaceString;
            while (namespaceObject == null && CharSequenceUtil.contains(originNamespace, ".")) {
                originNamespace = CharSequenceUtil.subBefore(originNamespace, ".", true);
                namespaceObject = findTargetNamespace(originNamespace);
            }
        }
        return namespaceObject;
    }

    /**
     * 根据传入的 xml/conf/namespace/simpleName 数据构建只含一个模型的 modelLibrary，namespace 的第一段设置为 modelLibrary name.
     *
     * @param xml 对应的模型流程图配置
     * @param conf 对应的模型节点的流程配置，可为空
     * @param namespace 对应模型所在的命名空间
     * @param simpleName 对应的模型的名称
     * @return 模型库实例
     */
    private static ModelLibrary createSingleProcessLibrary(String xml, String conf, String namespace, String simpleName) {
        ModelLibrary modelLibrary = new ModelLibrary();
        WorkflowProcess workflowProcess = createWorkflowProcess(xml, conf, namespace, simpleName, false);
        modelLibrary.addWorkflowProcess(workflowProcess);
        // The first dotted segment of the namespace names the library, e.g. "lib.g1" gives "lib".
        modelLibrary.setName(CharSequenceUtil.split(namespace, ".").get(0));
        return modelLibrary;
    }

    /**
     * 根据 xml 和配置创建模型流程.
     *
     * @param xml 对应的模型流程图配置
     * @param conf 对应配置
     * @param namespace 模型命名空间
     * @param id 模型名称
     * @param parseLazyProvider 是否延迟解析
     * @return WorkflowProcess，xml 无法解析时返回 null
     */
    public static WorkflowProcess createWorkflowProcess(String xml, String conf, String namespace, String id, boolean parseLazyProvider) {
        // xml 转 IWorkflow
        IWorkflow iWorkflow = null;
        if (CharSequenceUtil.isNotEmpty(xml)) {
            // The XML string is parsed into a Document before the workflow loader reads it.
            iWorkflow = XmlSerializerFactory.loadWorkflow(XmlUtils.stringToDocument(xml));
        }
        if (iWorkflow == null) {
            return null;
        }
        // conf 转 WorkflowProcessConfig
        WorkflowProcessConfig config = null;
        if (CharSequenceUtil.isNotEmpty(conf)) {
            // An empty config leaves null, which is passed to the WorkflowProcess constructor.
            config = JAXBUtil.unmarshal(conf, WorkflowProcessConfig.class);
        }
        // 根据 iWorkflow 和 config 构建 WorkflowProcess
        Name name = createName(namespace, id, "", "");
        return new WorkflowProcess(iWorkflow, name, config, parseLazyProvider);
    }

    /**
     * Rewrites each reference entry of the library so that it points at the reference group and is
     * marked as an owner reference. It also moves the referenced models' internal namespaces to
     * match.
     */
    public static void updateWorkflowReference(ModelLibraryMsgT modelLibraryMsgT) {
        if (modelLibraryMsgT == null) {
            return;
        }
        PropertyMsgT[] propertyMsgTS = modelLibraryMsgT.getModelReferenceMap();
        // 遍历模型库中的每个模型引用数组
        for (PropertyMsgT propertyMsgT : propertyMsgTS) {
            String key = propertyMsgT.getKey();
            // 如果属于所有者引用，则不解析
            if (CharSequenceUtil.startWith(key, "ownerReferenceTag")) {
                continue;
            }
            String[] values = propertyMsgT.getValues();
            // 遍历所有实际的引用模型
            for (String value : values) {
                // 寻找value对应的实际模型
                ModelMsgT theModelMsg = Arrays.stream(modelLibraryMsgT.getModels())
                        .filter(e -> CharSequenceUtil.endWithIgnoreCase(value, e.getNamespace() + "." + e.getSimpleName()))
                        .findFirst().orElse(null);

                // Name of the reference group segment, read from the core properties.
                String referenceGroupString = CoreProperties.getString("String_ReferenceGroup");
                // 如果找不到引用的模型，尝试使用引用分组命名空间再次查找
                if (theModelMsg == null) {
                    // Fallback: the value's last segment is placed under the reference group of
                    // this library, e.g. "x.y.m" becomes "models.<library>.<referenceGroup>.m",
                    // and that name is searched again.
                    Name tempName = createName(referenceGroupString, CharSequenceUtil.subAfter(value, ".", true),
                            modelLibraryMsgT.getName(), modelLibraryMsgT.getTitle());
                    if (tempName != null) {
                        theModelMsg = Arrays.stream(modelLibraryMsgT.getModels()).filter(e ->
                                        CharSequenceUtil.endWithIgnoreCase(tempName.getName(), e.getNamespace() + "." + e.getSimpleName()))
                                .findFirst().orElse(null);
                    }
                }
                // The simple name for the new key comes from the key's last segment, not from the
                // value.
                String modelSimpleName = CharSequenceUtil.subAfter(key, ".", true);
                if (theModelMsg != null) {
                    // 如果引用的模型存在，则以引用分组为命名空间创建名称
                    Name modelName = createName(referenceGroupString, modelSimpleName, modelLibraryMsgT.getName(), modelLibraryMsgT.getTitle(),
                            theModelMsg.getNamespaceTitle(), theModelMsg.getWorkflow().getDescription());
                    if (modelName != null) {
                        // The old namespace is the key without its last segment.
                        String oldNamespace = CharSequenceUtil.subBefore(key, ".", true);
                        String newNamespace = modelName.getNamespace().getNamespace();
                        // 替换模型命名空间的引用关系
                        replaceModelNamespace(oldNamespace, theModelMsg, newNamespace);
                        // 设置新的引用 key
                        propertyMsgT.setKey("ownerReferenceTag." + modelName.getName());
                    }
                }
            }
        }
    }

    /**
     * 替换模型引用的命名空间.
     *
     * @param namespace 原命名空间
     * @param theModelMsg 模型数据结构
     * @param namespaceString 新命名空间
     */
    private static void replaceModelNamespace(String namespace, ModelMsgT theModelMsg, String namespaceString) {
        if (theModelMsg == null) {
            return;
        }
        // Each process namespace related to the old namespace is rewritten; a null from
        // rewriteNamespacePrefix means unrelated, and that namespace is left unchanged.
        for (ProcessMsgT theProcessMsg : theModelMsg.getWorkflow().getProcesses()) {
            String modelNamespace = rewriteNamespacePrefix(theProcessMsg.getNamespace(), namespace, namespaceString);
            if (StrUtil.isNotEmpty(modelNamespace)) {
                theProcessMsg.setNamespace(modelNamespace);
            }
        }
        // Config origins are rewritten with the same pair of namespaces.
        replaceConfigOrigins(theModelMsg.getConfig(), namespace, namespaceString);
    }

    private static void replaceConfigOrigins(WorkflowProcessConfigMsgT config, String originNamespace, String targetNamespace) {
        // A model without a config has no origins to rewrite.
        if (config == null) {
            return;
        }
        // Input and output origins are handled the same way.
        for (ConfigInputMsgT inputConfig : config.getInputs()) {
            replaceOriginProcessName(inputConfig.getOrigin(), originNamespace, targetNamespace);
        }
        for (ConfigOutputMsgT outputConfig : config.getOutputs()) {
            replaceOriginProcessName(outputConfig.getOrigin(), originNamespace, targetNamespace);
        }
    }

    private static void replaceOriginProcessName(OriginMsgT originMsgT, String originNamespace, String targetNamespace) {
        // Only origins whose process name, or one of its dotted ancestors, equals the origin
        // namespace are changed.
        if (isMatchNamespace(originMsgT.getProcessName(), originNamespace)) {
            String processName = originMsgT.getProcessName();
            String name = CharSequenceUtil.subAfter(processName, ".", true);
            // referenceGroup 特殊处理
            if (CharSequenceUtil.endWith(targetNamespace, CoreProperties.getString("String_ReferenceGroup"))) {
                processName = targetNamespace + "." + name;
            } else {
                processName = CharSequenceUtil.replace(processName, originNamespace, targetNamespace);
            }
            originMsgT.setProcessName(processName);
        }
    }

    /**
     * 判断指定的命名空间是否匹配.
     *
     * @param sourceNamespace a {@link java.lang.String} object.
     * @param targetNamespace a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isMatchNamespace(String sourceNamespace, String targetNamespace) {
        // Equal strings, ignoring case, match; two nulls match as well.
        if (CharSequenceUtil.equalsIgnoreCase(sourceNamespace, targetNamespace)) {
            return true;
        }
        String theNamespaceString = sourceNamespace;
        // Strips the last segment on each pass, so ("a.b.c", "a") matches through "a.b" and then
        // "a". Matching goes by whole segments: ("a.bc", "a.b") does not match.
        while (CharSequenceUtil.contains(theNamespaceString, ".")) {
            theNamespaceString = CharSequenceUtil.subBefore(theNamespaceString, ".", true);
            if (CharSequenceUtil.equalsIgnoreCase(theNamespaceString, targetNamespace)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 替换所有模型库中的 namespace.
     *
     * @param namespace  被替换原名字空间
     * @param namespace1 新命名空间
     */
    private static void replaceReferenceInAllLibraries(String namespace, String namespace1) {
        WorkflowProcessFactory factory = (WorkflowProcessFactory) ProcessManager.instance()
                .getFactory("WorkflowProcessFactory");
        // Every process name is visited, so a library holding several models is read, and possibly
        // written, once per model.
        Name[] processNames = factory.getProcessNames();
        for (Name name : processNames) {
            String modelLibraryPath = factory.getModel(name);
            boolean hasChanged = false;
            // Only processes backed by library files are touched; folder-backed models are
            // skipped.
            if (isModelLibrary(modelLibraryPath)) {
                ModelLibraryMsg modelLibraryMsg = serializeMsgFrom(modelLibraryPath);
                if (modelLibraryMsg != null) {
                    ModelLibraryMsgT modelLibraryMsgT = modelLibraryMsg.unpack();
                    PropertyMsgT[] propertyMsgTS = modelLibraryMsgT.getModelReferenceMap();
                    for (PropertyMsgT propertyMsgT : propertyMsgTS) {
                        // Each key under the old namespace is renamed, and every model in that
                        // library has its process namespaces and origins rewritten as well.
                        if (isMatchNamespace(propertyMsgT.getKey(), namespace)) {
                            propertyMsgT.setKey(CharSequenceUtil.replace(propertyMsgT.getKey(), namespace, namespace1));
                            Arrays.stream(modelLibraryMsgT.getModels()).forEach(e -> replaceModelNamespace(namespace, e, namespace1));
                            hasChanged = true;
                        }
                    }
                    if (hasChanged) {
                        // The file is written only when at least one key changed.
                        FileUtil.writeBytes(modelLibraryMsgT.serializeToBinary(), modelLibraryPath);
                    }
                }
            }
        }
    }

    /**
     * 模型库引用列表转分组.
     *
     * @param id 模型库ID
     * @return boolean|是否是从 引用列表转到分组
     */
    public static boolean isFromReferenceListToGroup(String id) {
        // The id is "group:model"; the first part locates the library.
        List<String> split = CharSequenceUtil.split(id, ID_SPLIT);
        String modelLibraryId = split.get(0);
        File modelLibrary = findGroupFileByGroupId(modelLibraryId);
        // 从本地文件读取数据，如果是模型库文件
        if (isModelLibrary(modelLibrary)) {
            ModelLibraryMsg modelLibraryMsg = serializeMsgFrom(modelLibrary.getAbsolutePath());
            if (modelLibraryMsg == null) {
                return false;
            }
            PropertyMsgT[] modelReferenceMap = modelLibraryMsg.unpack().getModelReferenceMap();
            // Splitting the first part again by ":" returns that same first part as its first
            // element.
            List<String> split1 = CharSequenceUtil.split(modelLibraryId, ID_SPLIT);
            String referenceGroupModel = split1.get(0);
            // The cleaned group path must have at least two segments and end with the reference
            // group segment, e.g. "lib.<referenceGroup>:m".
            List<String> path = CharSequenceUtil.split(cleanModelPrefix(referenceGroupModel), ".");
            int length = path.size();
            // 分组路径以 referenceGroup 结尾，并且引用属性列表中存在该模型名称，则表示从引用列表转到分组
            boolean isFromModelLibraryGroup = length > 1 && CharSequenceUtil.equals(path.get(length - 1), CoreProperties.getString("String_ReferenceGroup"));
            if (isFromModelLibraryGroup && split.size() > 1) {
                // True when a reference key's last segment equals the model part of the id.
                return Arrays.stream(modelReferenceMap).anyMatch(e -> CharSequenceUtil.equals(CharSequenceUtil.subAfter(e.getKey(), ".", true), split.get(1)));
            }
        }
        return false;
    }

    /**
     * 在模型库中获取指定的模型.
     *
     * @param modelLibraryPath 模型库路径
     * @param simpleName       模型简单名
     * @param namespace        模型名称空间
     * @return {@link WorkflowProcess}
     */
    public static WorkflowProcess getWorkflowProcess(String modelLibraryPath, String simpleName,
                                                     String namespace) {
        // The whole library is deserialized on each call.
        ModelLibrary modelLibrary = serializeFrom(FileUtil.file(modelLibraryPath));
        if (modelLibrary == null) {
            LoggerUtils.warn(ModelLibraryUtil.class, "the model library path is incorrect");
            return null;
        }

        WorkflowProcess workflowProcess = modelLibrary.getWorkflowProcesses().stream()
                .filter(process -> {
                    Name name = process.getName();
                    // simpleName 和 namespace 是否全部一致
                    if (CharSequenceUtil.equalsIgnoreCase(namespace, cleanModelPrefix(name.getNamespace().getNamespace()))
                            && CharSequenceUtil.equalsIgnoreCase(simpleName, name.getSimpleName())) {
                        return true;
                    }
                    return false;
                }).findFirst().orElse(null);
        if (workflowProcess == null) {
            LoggerUtils.warn(ModelLibraryUtil.class, "simpleName or namespace does not match");
            return null;
        }
        return workflowProcess;
    }

    /**
     * 从 modelMsgTs 查找 namespace 对应的 模型，避免模型分组不同时有相同模型名称的模型被错误匹配.
     *
     * @param modelMsgTs       模型数据结构数组
     * @param namespace        命名空间
     * @param modelLibraryName 模型库名称
     * @return {@link List<ModelMsgT>}
     */
    public static List<ModelMsgT> getModelMsgByNamespace(ModelMsgT[] modelMsgTs, String namespace, String modelLibraryName) {
        // Null or empty input gives an empty list.
        if (modelMsgTs == null || modelMsgTs.length == 0) {
            return new ArrayList<>();
        }
        namespace = cleanNamespacePrefix(namespace, modelLibraryName);
        List<ModelMsgT> list = new ArrayList<>();
        Set<String> set = new HashSet<>();
        for (ModelMsgT model : modelMsgTs) {
            if (StrUtil.equalsIgnoreCase(namespace, cleanNamespacePrefix(model.getNamespace(), modelLibraryName))) {
                // Duplicates are detected by the raw stored namespace plus the simple name, and
                // the first occurrence is kept.
                String simpleName = model.getNamespace() + "." + model.getSimpleName();
                if (!set.contains(simpleName)) {
                    list.add(model);
                    set.add(simpleName);
                }
            }
        }
        return list;
    }

    /**
     * 模型库新增分组.
     *
     * @param modelLibraryMsgT 模型库数据结构
     * @param groupName        分组名称
     * @param groupTitle       分组标题
     * @return a boolean.
     */
    public static boolean addModelGroup(ModelLibraryMsgT modelLibraryMsgT, String groupName, String groupTitle) {
        if (modelLibraryMsgT == null) {
            return false;
        }
        // Starts from the explicit groups plus those implied by the models' namespaces.
        List<NamespaceMsgT> list = mergeModelGroups(modelLibraryMsgT.getModels(), modelLibraryMsgT.getModelGroups(),
                modelLibraryMsgT.getName());
        NamespaceMsgT msgT = new NamespaceMsgT();
        // The group name is relative, e.g. ("g2", library "lib") gives "models.lib.g2" with the
        // title "g2".
        Namespace namespaceImpl = createNamespace(groupName, modelLibraryMsgT.getName(), groupTitle);
        msgT.setNamespace(namespaceImpl.getNamespace());
        msgT.setNamespaceTitle(namespaceImpl.getTitle());
        // An existing namespace of the same exact string leaves the library unchanged and gives
        // false. On success the stored groups become the merged list, implied groups included.
        if (!containsNamespaceGroup(list, msgT)) {
            list.add(msgT);
            modelLibraryMsgT.setModelGroups(list.toArray(new NamespaceMsgT[0]));
            return true;
        }
        return false;
    }

    /**
     * 合并 models 与 groups 中的分组.
     *
     * @param modelMsgTs       模型数据结构数组
     * @param namespaceMsgTS   已有分组
     * @param modelLibraryName 模型库名字
     * @return {@link List<NamespaceMsgT>}
     */
    public static List<NamespaceMsgT> mergeModelGroups(ModelMsgT[] modelMsgTs, NamespaceMsgT[] namespaceMsgTS, String modelLibraryName) {
        List<NamespaceMsgT> list = new ArrayList<>();
        // Explicit groups come first, deduplicated by namespace, and their titles are adjusted in
        // place.
        if (ArrayUtil.isNotEmpty(namespaceMsgTS)) {
            for (NamespaceMsgT modelGroup : namespaceMsgTS) {
                if (!containsNamespaceGroup(list, modelGroup)) {
                    updateNamespaceTitle(modelGroup, modelLibraryName);
                    list.add(modelGroup);
                }
            }
        }
        if (ArrayUtil.isEmpty(modelMsgTs)) {
            return list;
        }
        // Each model then contributes the group of its own namespace, unless that group is already
        // present.
        for (ModelMsgT modelMsgT : modelMsgTs) {
            NamespaceMsgT msgT = new NamespaceMsgT();
            Namespace namespace = createNamespace(modelMsgT.getNamespace(), modelLibraryName, modelMsgT.getNamespaceTitle());
            msgT.setNamespace(namespace.getNamespace());
            msgT.setNamespaceTitle(namespace.getTitle());
            // 去除重复的分组
            if (!containsNamespaceGroup(list, msgT)) {
                updateNamespaceTitle(msgT, modelLibraryName);
                list.add(msgT);
            }
        }
        return list;
    }

    /**
     * Edits the title of the given group object itself.
     */
    private static void updateNamespaceTitle(NamespaceMsgT msgT, String libraryName) {
        if (msgT == null) {
            return;
        }
        String namespaceTitle = msgT.getNamespaceTitle();
        msgT.setNamespaceTitle(resolveNamespaceTitle(msgT.getNamespace(), namespaceTitle, libraryName));
    }

    private static String resolveNamespaceTitle(String namespace, String namespaceTitle, String modelLibraryName) {
        List<String> list = StrUtil.split(namespace, ".");
        String newNamespaceTitle = namespaceTitle;
        // A title equal to the library name is replaced by the last segment when there are at
        // least 3 segments, e.g. "models.lib.g1" with the title "lib" gives "g1", while
        // "models.lib" keeps "lib".
        if (list.size() >= 3 && StrUtil.equalsIgnoreCase(modelLibraryName, namespaceTitle)) {
            newNamespaceTitle = list.get(list.size() - 1);
        }
        return newNamespaceTitle;
    }

    /**
     * 判断模型库分组中的分组集合是否包含指定分组.
     *
     * @param list   分组集合
     * @param group 分组
     * @return boolean
     */
    private static boolean containsNamespaceGroup(List<NamespaceMsgT> list, NamespaceMsgT group) {
        // Membership is decided by namespaceMsgTEqual, which ignores titles.
        return list.stream().anyMatch(e -> namespaceMsgTEqual(e, group));
    }

    /**
     * 两个分组的命名空间是否一致.
     *
     * @param namespaceMsgTA a {@link NamespaceMsgT} object.
     * @param namespaceMsgTB a {@link NamespaceMsgT} object.
     * @return a boolean.
     */
    public static boolean namespaceMsgTEqual(NamespaceMsgT namespaceMsgTA, NamespaceMsgT namespaceMsgTB) {
        // Case-sensitive comparison of the namespace strings only.
        return StrUtil.equals(namespaceMsgTA.getNamespace(), namespaceMsgTB.getNamespace());
    }

    /**
     * 模型库删除分组.
     * <p>
     * 1. 删除与该命名空间一致或位于其下的分组
     * 2. 删除分组中的全部模型，包括模型权限中的 ModelIds
     *
     * @param modelLibraryMsgT 模型库
     * @param namespace        命名空间
     */
    public static void removeModelGroup(ModelLibraryMsgT modelLibraryMsgT, String namespace) {
        if (modelLibraryMsgT == null) {
            return;
        }
        namespace = cleanNamespacePrefix(namespace, modelLibraryMsgT.getName());
        // 1. 删除模型库中的具体分组数据
        NamespaceMsgT[] modelGroups = modelLibraryMsgT.getModelGroups();
        List<NamespaceMsgT> list = new ArrayList<>();
        for (NamespaceMsgT msgT : modelGroups) {
            // Drops the groups equal to or below the namespace; an empty namespace matches no
            // group.
            if (isSameOrAncestorNamespace(namespace,
                    cleanNamespacePrefix(msgT.getNamespace(), modelLibraryMsgT.getName()))) {
                continue;
            }
            list.add(msgT);
        }
        modelLibraryMsgT.setModelGroups(list.toArray(new NamespaceMsgT[]{}));
        // 2. 删除 Model 对象，并更新模型库权限对应的 ModelIds；namespace 为空时清空全部模型
        ModelMsgT[] models = modelLibraryMsgT.getModels();
        List<ModelMsgT> listModel = new ArrayList<>();
        // With an empty namespace listModel stays empty, which clears all models.
        if (CharSequenceUtil.isNotEmpty(namespace)) {
            for (ModelMsgT model : models) {
                // 所删除命名空间的子命名空间中的模型也应该全部删除
                if (!isSameOrAncestorNamespace(namespace,
                        cleanNamespacePrefix(model.getNamespace(),
                                modelLibraryMsgT.getName()))) {
                    listModel.add(model);
                } else {
                    // The permission ids of each removed model are cleaned using its stored
                    // namespace.
                    deleteModelLibrarySecurityModelId(modelLibraryMsgT, model.getSimpleName(), model.getNamespace());
                }
            }
        }
        modelLibraryMsgT.setModels(listModel.toArray(new ModelMsgT[]{}));
    }

    private static boolean isSameOrAncestorNamespace(String namespace1, String namespace2) {
        // An empty argument never counts as the same namespace or an ancestor.
        if (StrUtil.isEmpty(namespace1) || StrUtil.isEmpty(namespace2)) {
            return false;
        }
        Namespace namespace1Impl = new NamespaceImpl(namespace1);
        Namespace namespace2Impl = new NamespaceImpl(namespace2);
        // True for equal namespaces or when the first is an ancestor of the second according to
        // NamespaceImpl.
        return namespace1Impl.equals(namespace2Impl) || namespace1Impl.isAncestorOf(namespace2Impl);
    }

    /**
     * 模型库更新分组的 namespace.
     * 当分组 namespace 与 oldNamespace 一致时，修改为新的 namespace.
     *
     * @param oldNamespace     a {@link java.lang.String} object.
     * @param modelLibraryMsgT a {@link ModelLibraryMsgT} object.
     * @param newNamespace     a {@link java.lang.String} object.
     */
    public static void updateModelGroupNamespace(String oldNamespace, ModelLibraryMsgT modelLibraryMsgT, String newNamespace) {
        if (modelLibraryMsgT == null) {
            return;
        }
        NamespaceMsgT[] modelGroups = modelLibraryMsgT.getModelGroups();
        for (NamespaceMsgT model : modelGroups) {
            // Only groups equal to the old namespace (case-sensitive) are changed; subgroups below
            // it are not touched here.
            if (StrUtil.equals(oldNamespace, model.getNamespace())) {
                String replacedNamespace = rewriteNamespacePrefix(model.getNamespace(), oldNamespace, newNamespace);
                if (StrUtil.isNotEmpty(replacedNamespace)) {
                    model.setNamespace(replacedNamespace);
                    // The title becomes the last segment, e.g. "models.new.g1" gives "g1".
                    model.setNamespaceTitle(CharSequenceUtil.subAfter(replacedNamespace, ".", true));
                }
            }
        }
    }

    /**
     * Returns the rewritten namespace, or null when the two namespaces are unrelated; callers
     * treat null as "leave unchanged".
     */
    private static String rewriteNamespacePrefix(String namespace, String namespace1, String namespace2) {
        String modelLibraryNamespace = null;
        // Matches in both directions, so the value may lie under namespace1 or be one of its
        // ancestors.
        if (isMatchNamespace(namespace, namespace1) || isMatchNamespace(namespace1, namespace)) {
            // referenceGroup 特殊处理
            if (CharSequenceUtil.endWith(namespace2, CoreProperties.getString("String_ReferenceGroup"))) {
                modelLibraryNamespace = namespace2;
            } else {
                modelLibraryNamespace = CharSequenceUtil.replace(namespace, namespace1, namespace2);
            }
        }
        return modelLibraryNamespace;
    }

    /**
     * 发布模型库为分组
     *
     * @param modelLibrary         待发布的模型库
     * @param parentModelLibraryId 目标模型库 id
     * @return {@link Tuple2<String, Boolean>}
     */
    public static Tuple2<String, Boolean> publishModelLibraryAsGroup(ModelLibrary modelLibrary, String parentModelLibraryId) {
        // Failure is ("", false); success returns the new group's namespace and true.
        Tuple2<String, Boolean> result = new Tuple2<>("", false);
        if (modelLibrary == null) {
            return result;
        }
        // Id separators become dots so the upward namespace search can work on the result.
        parentModelLibraryId = CharSequenceUtil.replace(parentModelLibraryId, ID_SPLIT, ".");
        // The nearest existing namespace up the chain becomes the target parent.
        Namespace recursiveFindNamespace = recursiveFindNamespace(parentModelLibraryId);
        File file = ((WorkflowProcessFactory) ProcessManager.instance().getFactory("WorkflowProcessFactory"))
                .getNamespaceDirFile(recursiveFindNamespace);
        // 不存在 namespace 对应的文件
        if (file == null) {
            return result;
        }
        // The target must be a library file; a folder gives null and the method fails.
        ModelLibrary parentModelLibrary = serializeFrom(file);
        if (parentModelLibrary == null) {
            return result;
        }
        // The source is merged into the parent in memory, and the whole parent is then written
        // back to its file.
        Tuple2<String, Boolean> publishResult = publishModelLibraryToGroup(modelLibrary, parentModelLibrary, recursiveFindNamespace.getNamespace());
        FileUtil.writeBytes(serializeTo(parentModelLibrary), file);
        return new Tuple2<>(publishResult.o1(), true);
    }

    private static void replaceInputOriginProcess(WorkflowProcessConfig config, String namespace, String namespace1) {
        // The config must be non-null here, because its inputs are read without a check.
        for (WorkflowProcessConfig.InputConfig inputConfig : config.getInputs()) {
            // 仅当匹配时，才会修改 origin 的引用
            String newOriginProcess = rewriteNamespacePrefix(inputConfig.getOriginInput().getOriginProcess(), namespace1, namespace);
            if (StrUtil.isNotEmpty(newOriginProcess)) {
                inputConfig.getOriginInput().setOriginProcess(newOriginProcess);
            }
        }
    }

    private static void copyReferenceMap(ModelLibrary modelLibrary, ModelLibrary modelLibrary1, String namespace, String namespace1) {
        // Copies from the second library into the first, reading each key with its owner tag
        // removed.
        modelLibrary1.getModelReferenceMap().forEach((key, value) -> {
            key = StrUtil.replace(key, "ownerReferenceTag.", "");
            // Keys unrelated to the old namespace give null and are not copied.
            key = rewriteNamespacePrefix(key, namespace1, namespace);
            if (key == null) {
                return;
            }
            String finalKey = key;
            value.forEach(e -> {
                // Each value is rewritten the same way and stored under the key with its owner tag
                // restored.
                String rewriteNamespacePrefix = rewriteNamespacePrefix(e, namespace1, namespace);
                modelLibrary.setModelReferenceMap("ownerReferenceTag." + finalKey, rewriteNamespacePrefix);
            });
        });
    }

    /**
     * 发布模型库为分组，将 modelLibrary 的分组、模型、引用和密码权限添加到 parentModelLibrary 中.
     *
     * @param modelLibrary       数据来源模型库
     * @param parentModelLibrary 目标模型库
     * @param newParentNamespace 目标分组命名空间
     * @return {@link Tuple2}<{@link String}, {@link Boolean}> o1 为新分组的命名空间
     */
    public static Tuple2<String, Boolean> publishModelLibraryToGroup(ModelLibrary modelLibrary, ModelLibrary parentModelLibrary, String newParentNamespace) {
        // Source groups to copy, and the target's existing groups used for conflict checks.
        List<Namespace> namespaceList = modelLibrary.getModelGroupings();
        List<Namespace> originNamespaceList = parentModelLibrary.getModelGroupings();
        List<String> originNamespaceStringList = originNamespaceList.stream().map(Namespace::getNamespace).collect(Collectors.toList());
        // 存储新增的模型 Id 列表
        List<String> modelIds = new ArrayList<>();
        Map<String, String> modelIdMap = new HashMap<>();
        // 同名称冲突时，选择自增的新命名空间
        String groupNamespace = StringUtils.getAvailableName(newParentNamespace + "." + modelLibrary.getName(),
                prefix -> originNamespaceStringList.stream().anyMatch(name -> StrUtil.startWith(name, prefix)));
        // 1. 添加所有分组的数据到目标模型库
        for (Namespace eachNamespace : namespaceList) {
            String originNamespace = eachNamespace.getNamespace();
            String newNamespace = groupNamespace;
            // Each source group is moved under the new group, e.g. "models.lib.g1" becomes
            // "models.p.lib.g1"; the library's root group maps to the new group itself.
            String theNamespace = cleanNamespacePrefix(originNamespace, modelLibrary.getName());
            if (StrUtil.isNotEmpty(theNamespace)) {
                newNamespace += "." + theNamespace;
            }
            String namespaceTitle = eachNamespace.getTitle();
            if (!StrUtil.equals(originNamespace, newNamespace)) {
                // When the namespace changed, the title becomes its last segment.
                namespaceTitle = StrUtil.subAfter(newNamespace, ".", true);
            }
            Namespace newNamespaceObject = new NamespaceImpl(newNamespace, namespaceTitle);
            parentModelLibrary.addModelGroup(newNamespaceObject);
            // 2. 添加所有的模型到目标模型库
            for (WorkflowProcess workflowProcess : modelLibrary.getModelGroupWorkflowProcesses(eachNamespace)) {
                IWorkflow workflow = workflowProcess.getWorkflow();
                // The owner is blank while the new WorkflowProcess is built and is set to the
                // parent library's id afterwards.
                workflow.setOwner("");
                Name name = workflowProcess.getName();
                Name newName = createName(newNamespaceObject, name.getSimpleName(), name.getTitle(), name.getDescription());
                if (newName == null) {
                    continue;
                }
                modelIds.add(newName.getName());
                // Maps the cleaned old full name to the new full name; the permission ids below
                // are translated through it.
                modelIdMap.put(cleanModelPrefix(name.getName()), newName.getName());
                // 替换模型 origin 的引用，如果 originInput 的 originProcess 的名称匹配原 namespace，则替换为新的 namespace
                replaceInputOriginProcess(workflowProcess.getConfig(), newNamespace, originNamespace);
                WorkflowProcess process = new WorkflowProcess(workflow, newName, workflowProcess.getConfig(), false);
                workflow.setOwner(parentModelLibrary.getId());
                parentModelLibrary.addWorkflowProcess(process);
            }
            // References are copied once per source group, using that group's old and new
            // namespaces.
            copyReferenceMap(parentModelLibrary, modelLibrary, newNamespace, originNamespace);
        }
        List<PwdPermission> pwdPermissions = modelLibrary.getModelLibrarySecurity().getPwdPermissions();
        ModelLibrarySecurity finalSecurity = parentModelLibrary.getModelLibrarySecurity();
        // Counted once before the loop: when the target had no permissions, every owner permission
        // of the source is added as an owner permission.
        int num = finalSecurity.getPwdPermissions().size();
        for (PwdPermission pwdPermission : pwdPermissions) {
            if (pwdPermission.getIsOwnerPassword() && num == 0) {
                pwdPermission.setIsOwnerPassword(true);
                finalSecurity.addPwdPermission(pwdPermission);
                // The parent library's remembered password becomes that owner permission's
                // password.
                ModelLibraryConfig.getInstance().setRememberPwd(parentModelLibrary.getId(), pwdPermission.getPassword());
            } else {
                pwdPermission.setIsOwnerPassword(false);
                // "all" is narrowed to the ids of the models added by this publish, so the
                // permission does not extend to the parent's other models.
                if (pwdPermission.getModelIds().contains("all")) {
                    pwdPermission.setModelIds(modelIds);
                } else {
                    List<String> modelIds2 = pwdPermission.getModelIds();
                    List<String> newModelIds = new ArrayList<>();
                    // Ids are translated through modelIdMap to the new full names.
                    modelIds2.forEach(e -> newModelIds.add(modelIdMap.get(e)));
                    pwdPermission.setModelIds(newModelIds);
                }

                finalSecurity.addPwdPermission(pwdPermission);
            }
        }
        return new Tuple2<>(groupNamespace, true);
    }

    private static void initJoinPoints() {
        // Each static part records the method's name, declaring type, parameter types and names,
        // and return type for the join points made at call time.
        Factory factory = new Factory("ModelLibraryUtil.java", ModelLibraryUtil.class);
        deleteModelJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "deleteModelLibraryModel", "com.torrerio.sps.pack.ModelLibraryUtil",
                        "java.io.File:java.lang.String:java.lang.String", "modelLibraryFile:modelSimpleName:namespace", "",
                        "boolean"), 781);
        publishModelJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "publishModelToModelLibrary", "com.torrerio.sps.pack.ModelLibraryUtil",
                        "java.lang.String:java.lang.String:java.lang.String:java.lang.String", "xml:conf:namespace:simpleName",
                        "", "com.torrerio.sps.pack.ModelLibrary"), 978);
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable, checked ones included, be thrown without
        // wrapping. The RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
