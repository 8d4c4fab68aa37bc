/*
 * Guards workflow operations with model library permissions through AspectJ around advice. Each
 * advice finds the serialized library message that owns the model, either by matching the
 * workflow's owner id against library files registered in the workflow process factory or from
 * library arguments of the intercepted call, and hands it with the operation name to checkPwd.
 * checkPwd relabels the operation as executionPlan_all when the call stack passes through the
 * execution plan package, reads the remembered password, gets the model's permissions and proceeds
 * only if a granted permission lists the operation; otherwise it throws that operation's
 * AuthenticationException. Calls with no owning library proceed unchecked.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 模型库权限鉴权
 */
@Aspect
public class ModelLibraryAuthorityAuthenticationAspect {

    /**
     * 工作流模型数据（WorkflowProcessMsg）执行相关操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_EXECUTE_METHOD = "execute";

    /** 执行计划切面 **/
    public final static String OPERATION_EXECUTION_PLAN_ALL = "executionPlan_all";

    /**
     * 模型删除相关操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_DELETE_MODEL_METHOD = "deleteModelLibraryModel";

    /**
     * 模型导出操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_EXPORT_MODEL_METHOD = "serializeTo";

    /**
     * 模型视图导出操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_EXPORT_MODEL_METHOD_VIEW_MODEL = "serializeToViewModel";

    /**
     * 元数据获取操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_GET_METADATA_METHOD = "getMetaInfo";

    /**
     * 元数据编辑操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_EDIT_METADATA_METHOD = "setMetaInfo";

    /**
     * 输入参数设置配置信息获取操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_GET_CONFIG_METHOD = "getConfig";

    /**
     * 模型发布操作名字，鉴权与权限的联系以此为依据
     */
    public final static String OPERATION_PUBLISH_MODEL_METHOD = "publishModelToModelLibrary";

    /**
     * 不同权限可以操作的操作名字集合，鉴权与权限的联系以此为依据
     */
    private static final Map<String, List<String>> permissionActions = new HashMap<>();

    /**
     * 方法鉴权不同错误枚举码，鉴权与权限的联系以此为依据
     */
    private static final Map<String, AuthenticationErrorCode> errorCodes = new HashMap<>();

    /**
     * 鉴权初始化异常
     */
    private static Throwable initError;

    /**
     * 单例切面实例
     */
    public static ModelLibraryAuthorityAuthenticationAspect ajc$perSingletonInstance;

    static {
        // RUN权限可执行的操作
        permissionActions.put(ModelLibraryPermission.RUN.name(), ListUtil.of(OPERATION_EXECUTE_METHOD, OPERATION_EXECUTION_PLAN_ALL));
        // READ covers metadata reading and view-model export.
        List<String> readPermissions = ListUtil.of(
                OPERATION_GET_METADATA_METHOD, OPERATION_EXPORT_MODEL_METHOD_VIEW_MODEL);
        // READ权限可执行的操作
        permissionActions.put(ModelLibraryPermission.READ.name(), readPermissions);
        // EDIT starts from a copy of the READ list, so it grants every READ action plus delete,
        // metadata edit, config, publish and full export; execute is only under RUN, so EDIT alone
        // cannot run a model.
        List<String> editPermissions = new ArrayList<>(readPermissions);
        editPermissions.add(OPERATION_DELETE_MODEL_METHOD);
        editPermissions.add(OPERATION_EDIT_METADATA_METHOD);
        editPermissions.add(OPERATION_GET_CONFIG_METHOD);
        editPermissions.add(OPERATION_PUBLISH_MODEL_METHOD);
        editPermissions.add(OPERATION_EXPORT_MODEL_METHOD);
        // EDIT权限可执行的操作
        permissionActions.put(ModelLibraryPermission.EDIT.name(), editPermissions);

        // Each operation maps to the error thrown when it is denied; executionPlan_all shares the
        // RUN execute error.
        errorCodes.put(OPERATION_EXECUTE_METHOD, AuthenticationErrorCode.RUN_EXECUTE_ERROR);
        errorCodes.put(OPERATION_DELETE_MODEL_METHOD, AuthenticationErrorCode.EDIT_DELETE_MODEL_ERROR);
        errorCodes.put(OPERATION_EXPORT_MODEL_METHOD, AuthenticationErrorCode.EDIT_EXPORT_MODEL_ERROR);
        errorCodes.put(OPERATION_GET_METADATA_METHOD, AuthenticationErrorCode.READ_METADATA_ERROR);
        errorCodes.put(OPERATION_EDIT_METADATA_METHOD, AuthenticationErrorCode.EDIT_METADATA_ERROR);
        errorCodes.put(OPERATION_GET_CONFIG_METHOD, AuthenticationErrorCode.EDIT_MODEL_CONFIG_ERROR);
        errorCodes.put(OPERATION_PUBLISH_MODEL_METHOD, AuthenticationErrorCode.EDIT_PUBLISH_MODEL_ERROR);
        errorCodes.put(OPERATION_EXECUTION_PLAN_ALL, AuthenticationErrorCode.RUN_EXECUTE_ERROR);
        errorCodes.put(OPERATION_EXPORT_MODEL_METHOD_VIEW_MODEL, AuthenticationErrorCode.READ_MODEL_ERROR);

        // 创建切面单例，失败时记录异常供aspectOf()抛出
        try {
            // Runs last in the static block, so the permission and error tables are filled before
            // the instance exists; a failure is kept in initError instead of failing class
            // loading.
            initialize();
        } catch (Throwable t) {
            initError = t;
        }
    }

    /**
     * XML serialization and Workflow.setMetaInfo reach aroundWorkflow, and the method name
     * serializeTo or setMetaInfo is the operation checked.
     */
    @Pointcut("execution(* com.torrerio.sps.core.serializer.xml.XmlWorkflowSerializer.serializeTo(..)) "
            + "||execution(* com.torrerio.sps.core.workflow.impls.Workflow.setMetaInfo(..))")
    public void addWorkflowPoint() {
    }

    /**
     * execute and getConfig on WorkflowProcess reach aroundWorkflowProcess, with the method name
     * as the operation.
     */
    @Pointcut("execution(* com.torrerio.sps.processes.WorkflowProcess.execute()) "
            + "||execution(* com.torrerio.sps.processes.WorkflowProcess.getConfig())")
    public void addWorkflowProcessPoint() {
    }

    /**
     * Calls to ModelLibraryUtil.deleteModelLibraryModel are routed through aroundDeleteModel.
     */
    @Pointcut("execution(* com.torrerio.sps.pack.ModelLibraryUtil.deleteModelLibraryModel(..))")
    public void addDeleteModelPoint() {
    }

    /**
     * Calls to ModelLibraryUtil.publishModelToModelLibrary are routed through aroundPublishModel.
     */
    @Pointcut("execution(* com.torrerio.sps.pack.ModelLibraryUtil.publishModelToModelLibrary(..))")
    public void addPublishModelPoint() {
    }

    /**
     * 环绕通知，配合XmlWorkflowSerializer.serializeTo 与 Workflow.setMetaInfo
     *
     * @param joinPoint 目标方法
     * @return 目标方法返回值
     * @throws Throwable 目标方法抛出异常
     */
    @Around("addWorkflowPoint()")
    public Object aroundWorkflow(ProceedingJoinPoint joinPoint) throws Throwable {
        // When the target is itself a workflow, as for setMetaInfo, its owner decides and no model
        // name is passed. Otherwise the first argument that is a WorkflowProcess or IWorkflow
        // decides, and a process supplies its full name for per-model permissions; later arguments
        // are not looked at. With no such argument the call proceeds unchecked.
        String method = joinPoint.getSignature().getName();
        Object target = joinPoint.getTarget();
        if (target instanceof IWorkflow) {
            ModelLibraryMsg msg = findOwningModelMsg((IWorkflow) target);
            return checkPwd(msg, method, joinPoint, "");
        }
        Object[] args = joinPoint.getArgs();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof WorkflowProcess) {
                    WorkflowProcess workflowProcess = (WorkflowProcess) arg;
                    ModelLibraryMsg msg = findOwningModelMsg(workflowProcess.getWorkflow());
                    return checkPwd(msg, method, joinPoint, workflowProcess.getName().getName());
                }
                if (arg instanceof IWorkflow) {
                    ModelLibraryMsg msg = findOwningModelMsg((IWorkflow) arg);
                    return checkPwd(msg, method, joinPoint, "");
                }
            }
        }
        return joinPoint.proceed();
    }

    /**
     * 环绕通知，配合WorkflowProcess.execute getConfig
     *
     * @param joinPoint 目标方法
     * @return 目标方法返回值
     * @throws Throwable 目标方法抛出异常
     */
    @Around("addWorkflowProcessPoint()")
    public Object aroundWorkflowProcess(ProceedingJoinPoint joinPoint) throws Throwable {
        Object target = joinPoint.getTarget();
        String method = joinPoint.getSignature().getName();
        // Only WorkflowProcess targets are checked; the process's full name selects its per-model
        // permissions.
        if (target instanceof WorkflowProcess) {
            WorkflowProcess workflowProcess = (WorkflowProcess) target;
            ModelLibraryMsg msg = findOwningModelMsg(workflowProcess.getWorkflow());
            return checkPwd(msg, method, joinPoint, workflowProcess.getName().getName());
        }
        return joinPoint.proceed();
    }

    /**
     * 环绕通知，配合ModelLibraryUtil.deleteModelLibraryModel
     *
     * @param joinPoint 目标方法
     * @return 目标方法返回值
     * @throws Throwable 目标方法抛出异常
     */
    @Around("addDeleteModelPoint()")
    public Object aroundDeleteModel(ProceedingJoinPoint joinPoint) throws Throwable {
        String methodName = joinPoint.getSignature().getName();
        // Expects exactly three arguments: args[0] is turned into the library message through
        // serializeMsgFrom on its string form, and the model name is args[2] + "." + args[1].
        // Example: arguments (lib, "m1", "grp") give "grp.m1". Any other shape proceeds unchecked.
        if (CharSequenceUtil.equals(OPERATION_DELETE_MODEL_METHOD, methodName)) {
            Object[] args = joinPoint.getArgs();
            if (ArrayUtil.isNotEmpty(args) && args.length == 3 && args[0] != null) {
                ModelLibraryMsg modelLibraryMsg = ModelLibraryUtil.serializeMsgFrom(args[0].toString());
                return checkPwd(modelLibraryMsg, methodName, joinPoint, args[2] + "." + args[1]);
            }
        }
        return joinPoint.proceed();
    }

    /**
     * 环绕通知，配合ModelLibraryUtil.publishModelToModelLibrary
     *
     * @param joinPoint 目标方法
     * @return 目标方法返回值
     * @throws Throwable 目标方法抛出异常
     */
    @Around("addPublishModelPoint()")
    public Object aroundPublishModel(ProceedingJoinPoint joinPoint) throws Throwable {
        String methodName = joinPoint.getSignature().getName();
        if (CharSequenceUtil.equals(OPERATION_PUBLISH_MODEL_METHOD, methodName)) {
            Object[] args = joinPoint.getArgs();
            // Needs at least four arguments with args[2] and args[3] set: args[2] locates the
            // library file and, after cleanModelPrefix, gives the namespace, and args[3] is the
            // simple name. A missing file or a null message lets the call proceed.
            if (args.length > 3 && args[2] != null && args[3] != null) {
                File modelLibraryFile = ModelLibraryUtil.recursiveFindFile(args[2].toString());
                if (FileUtil.exist(modelLibraryFile)) {
                    ModelLibraryMsg modelLibraryMsg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(modelLibraryFile));
                    String namespace = ModelLibraryUtil.cleanModelPrefix(args[2].toString());
                    String simpleName = args[3].toString();
                    if (modelLibraryMsg == null) {
                        return joinPoint.proceed();
                    }
                    // 模型库中存在同名模型时，按该模型名称鉴权
                    boolean isMatch = Arrays.stream(modelLibraryMsg.unpack().getModels())
                            .anyMatch(model -> CharSequenceUtil.equalsIgnoreCase(simpleName, model.getSimpleName())
                                    && CharSequenceUtil.equalsIgnoreCase(namespace,
                                            ModelLibraryUtil.cleanModelPrefix(model.getNamespace())));
                    // Publishing a model new to the library is checked with an empty model name;
                    // replacing a model with the same namespace and simple name, ignoring case, is
                    // checked against that model as namespace.simpleName.
                    if (!isMatch) {
                        return checkPwd(modelLibraryMsg, methodName, joinPoint, "");
                    }
                    String simpleModelName = namespace + "." + simpleName;
                    return checkPwd(modelLibraryMsg, methodName, joinPoint, simpleModelName);
                }
            }
        }
        return joinPoint.proceed();
    }

    private static boolean checkAuthentication(ModelLibraryMsg msg, String operation, boolean isCheckLicense, String modelName) throws AuthenticationException {
        // Libraries marked for unlimited execution let execute through without a password;
        // executionPlan_all and other operations are still checked.
        if (msg.isUnlimitedExecution() && StrUtil.equals(OPERATION_EXECUTE_METHOD, operation)) {
            return true;
        }
        // The password is the one remembered for this library id in ModelLibraryConfig, and may be
        // absent.
        String password = ModelLibraryConfig.getInstance().getRememberPwd(msg.id());
        // With isCheckLicense a missing password on a secured library throws instead of returning
        // false.
        if (isCheckLicense) {
            checkSecurityPassword(msg, password);
        }
        // Permission names come from ModelLibraryUtil for this password and model name;
        // hasPermission maps them to allowed actions.
        String[] permissions = ModelLibraryUtil.getModelPermissions(msg, password, false, modelName);
        return hasPermission(permissions, operation);
    }

    private static void checkSecurityPassword(ModelLibraryMsg msg, String password) throws AuthenticationException {
        // Throws only when the library has an id, no password is remembered and the library has
        // security entries; a library with no security entries passes without a password.
        if (CharSequenceUtil.isNotEmpty(msg.id())
                && CharSequenceUtil.isEmpty(password)
                && msg.securityLength() != 0) {
            throw new AuthenticationException(AuthenticationErrorCode.AUTHENTICATION_ERROR.getMessage(), AuthenticationErrorCode.AUTHENTICATION_ERROR.getCode());
        }
    }

    /**
     * 权限是否能执行给定的方法名字的操作
     *
     * @param permissions 当前有的权限
     * @param operation   给定的方法名字
     * @return true表示可以访问，false表示不能访问
     */
    private static boolean hasPermission(String[] permissions, String operation) {
        // Looks at each permission whose action list holds the operation and grants access when
        // the given permissions contain that key, ignoring case. Example: getMetaInfo is listed
        // under READ and EDIT, so permissions {"edit"} pass; execute is listed only under RUN. An
        // operation in no list gives false.
        boolean canAccess = false;
        for (String key : permissionActions.keySet()) {
            if (!permissionActions.get(key).contains(operation)) {
                continue;
            }

            if (ArrayUtil.containsIgnoreCase(permissions, key)) {
                canAccess = true;
                break;
            }
        }
        return canAccess;
    }

    /**
     * 获取IWorkflow所在模型库的ModelLibraryMsg
     *
     * @param workflow IWorkflow
     * @return IWorkflow所在模型库的ModelLibraryMsg
     */
    private static ModelLibraryMsg findOwningModelMsg(IWorkflow workflow) {
        // A workflow with no owner belongs to no library, so null is returned and callers proceed
        // unchecked. Otherwise each registered process name's model path is tried; model library
        // files are read and deserialized, and the first message whose id equals the owner is
        // returned. Each call rereads these files from disk.
        if (workflow == null || CharSequenceUtil.isEmpty(workflow.getOwner())) {
            return null;
        }
        WorkflowProcessFactory factory = (WorkflowProcessFactory) ProcessManager.instance().getFactory("WorkflowProcessFactory");
        for (Name processName : factory.getProcessNames()) {
            String modelLibraryPath = factory.getModel(processName);
            if (ModelLibraryUtil.isModelLibrary(modelLibraryPath)) {
                ModelLibraryMsg modelLibraryMsg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(modelLibraryPath));
                if (modelLibraryMsg != null && CharSequenceUtil.equals(modelLibraryMsg.id(), workflow.getOwner())) {
                    return modelLibraryMsg;
                }
            }
        }
        return null;
    }

    /**
     * 手动鉴权
     *
     * @param iProcess       进程对象
     * @param operation      方法名
     * @param isCheckLicense 是否校验模型库密码
     * @return true表示有权访问，false表示无访问权限
     * @throws AuthenticationException 鉴权异常码与异常信息
     */
    public static boolean manualAuthentication(IProcess iProcess, String operation, boolean isCheckLicense) throws AuthenticationException {
        // Non-workflow processes and workflows without an owning library pass. Otherwise the same
        // check as the advice runs, but without the execution-plan relabeling, and a missing
        // permission returns false instead of throwing.
        if (iProcess instanceof WorkflowProcess) {
            WorkflowProcess workflowProcess = (WorkflowProcess) iProcess;
            ModelLibraryMsg msg = findOwningModelMsg(workflowProcess.getWorkflow());
            if (msg == null) {
                return true;
            }
            return checkAuthentication(msg, operation, isCheckLicense, workflowProcess.getName().getName());
        }
        return true;
    }

    private Object checkPwd(ModelLibraryMsg msg, String signatureName, ProceedingJoinPoint joinPoint, String modelName) throws Throwable {
        if (msg == null) {
            return joinPoint.proceed();
        }

        // Takes a stack trace of the current call; if any frame's class name contains the
        // ExecutionPlanManager package name, the call is checked as executionPlan_all, so
        // execution plan code needs RUN even for actions such as getMetaInfo.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            // 堆栈中包含执行计划包下的类时，视为执行计划操作
            if (className.contains(ExecutionPlanManager.class.getPackage().getName())) {
                signatureName = OPERATION_EXECUTION_PLAN_ALL;
                break;
            }
        }

        // The password check is always on here, so a secured library without a remembered password
        // throws AUTHENTICATION_ERROR before permissions are looked at.
        if (checkAuthentication(msg, signatureName, true, modelName)) {
            return joinPoint.proceed();
        }
        // The error follows the operation actually checked, so a relabeled call reports
        // RUN_EXECUTE_ERROR.
        AuthenticationErrorCode authenticationErrorCode = errorCodes.get(signatureName);
        throw new AuthenticationException(authenticationErrorCode.getMessage(), authenticationErrorCode.getCode());
    }

    /**
     * 切面单例实例
     *
     * @return 切面单例实例
     */
    public static ModelLibraryAuthorityAuthenticationAspect aspectOf() {
        // When the static block could not create the instance, throws NoAspectBoundException with
        // the stored initialization failure as its cause.
        if (ModelLibraryAuthorityAuthenticationAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.torrerio.sps.pack.ModelLibraryAuthorityAuthenticationAspect", ModelLibraryAuthorityAuthenticationAspect.initError);
        }
        return ModelLibraryAuthorityAuthenticationAspect.ajc$perSingletonInstance;
    }

    /**
     * 切面是否成功创建
     *
     * @return true表示成功创建了切面，false表示切面未创建
     */
    public static boolean hasAspect() {
        // True once initialize has stored the singleton in the static block.
        return ModelLibraryAuthorityAuthenticationAspect.ajc$perSingletonInstance != null;
    }

    private static void initialize() {
        // Called once from the static initializer; the instance is shared by aspectOf.
        ModelLibraryAuthorityAuthenticationAspect.ajc$perSingletonInstance = new ModelLibraryAuthorityAuthenticationAspect();
    }

}
