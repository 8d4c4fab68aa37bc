/*
 * Loads workflows, either from an XML model file or from one process in a model library, and runs
 * them through the executor WorkflowExecutors returns for each workflow. For a library, the
 * library's parent directory is re-registered with the workflow process factory, the process is
 * looked up, authentication for the "execute" operation must pass, and the process is then wrapped
 * in a one-process workflow before execution. A separate entry point stores a remembered password
 * for a library once its file deserializes.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.io.FileUtil;

import com.torrerio.sps.core.executor.WorkflowExecutors;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.ui.IItemUI;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.ui.impls.DefaultItemUI;
import com.torrerio.sps.core.ui.impls.DefaultWorkflowUI;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.pack.AuthenticationErrorCode;
import com.torrerio.sps.pack.AuthenticationException;
import com.torrerio.sps.pack.ModelLibrary;
import com.torrerio.sps.pack.ModelLibraryAuthorityAuthenticationAspect;
import com.torrerio.sps.pack.ModelLibraryConfig;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

public class ModelExecutorUtil {


    private ModelExecutorUtil() {
    }

    /**
     * 执行工作流执行器，模型执行
     *
     * @param modelPath
     * @return
     */
    public static boolean executeModel(String modelPath) {
        // A path that loads no workflow gives false without executing anything.
        IWorkflow workflow = XmlSerializerFactory.loadWorkflow(modelPath);
        if (workflow == null) {
            return false;
        }
        return WorkflowExecutors.getOrCreateExecutor(workflow).execute();
    }

    /**
     * 执行模型库模型
     *
     * @param path 模型库路径
     * @param processId 模型名称
     * @param processNamespace 模型命名空间
     * @return true为执行成功 false为执行异常
     * @throws AuthenticationException
     */
    public static boolean executeModelLibraryModel(String path, String processId, String processNamespace) throws AuthenticationException {
        IWorkflow workflow;
        // Stays false when the path is not a model library, so such paths are reported as a failed
        // execution.
        boolean result = false;
        //检查是否模型库
        if (ModelLibraryUtil.isModelLibrary(path)) {
            //注册路径
            WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance().getFactory(WorkflowProcessFactory.class.getSimpleName());
            // FileUtil.getParent with depth 1 gives the directory that holds the library file; it
            // is unregistered and then registered again before the process is looked up.
            String parent = FileUtil.getParent(path, 1);
            workflowProcessFactory.unregisterDirectory(parent);
            workflowProcessFactory.registerDirectory(parent);

            WorkflowProcess workflowProcess = ModelLibraryUtil.getWorkflowProcess(path, processId, processNamespace);
            // 进行授权认证
            executeAuthentication(workflowProcess);
            //组装工作流
            workflow = buildWorkflow(workflowProcess);
            //执行模型
            result = WorkflowExecutors.getOrCreateExecutor(workflow).execute();
        }
        return result;
    }

    /**
     * 授权认证
     */
    public static void executeAuthentication(IProcess workflowProcess) throws AuthenticationException {
        // Throwing here stops executeModelLibraryModel before the workflow is built or run.
        if (!ModelLibraryAuthorityAuthenticationAspect.manualAuthentication(workflowProcess, "execute", false)) {
            throw new AuthenticationException(AuthenticationErrorCode.RUN_EXECUTE_ERROR.getMessage(), AuthenticationErrorCode.RUN_EXECUTE_ERROR.getCode());
        }
    }

    /**
     * 根据单个模型构建工作流对象
     *
     * @param workflowProcess
     * @return
     */
    public static IWorkflow buildWorkflow(WorkflowProcess workflowProcess) {
        if (workflowProcess == null) {
            return null;
        }
        // The new workflow takes its title from the process, and its UI holds one item, also
        // titled by the process, at position (10, 10).
        IWorkflow workflow = new Workflow(workflowProcess.getTitle());
        workflow.addProcess(workflowProcess);

        IWorkflowUI workflowUI = new DefaultWorkflowUI();
        IItemUI itemUI = new DefaultItemUI(workflowProcess.getTitle());
        itemUI.setX(10);
        itemUI.setY(10);
        workflowUI.addItem(itemUI);
        workflow.setUIConfig(workflowUI);
        // The owner is copied from the workflow the process already belongs to, so the process
        // must have one.
        workflow.setOwner(workflowProcess.getWorkflow().getOwner());
        return workflow;
    }

    /**
     * 读取模型库，读取成功则保存密码
     * 
     * @param path 模型库路径
     * @param password 模型库密码
     * @return true为模型库读取成功 false为读取失败
     */
    public static boolean authenticationModelLibraryPwd(String path, String password) {
        // Only the file's deserialization decides success; on success the password is stored under
        // the library id in the ModelLibraryConfig singleton.
        ModelLibrary modelLibrary = ModelLibraryUtil.serializeFrom(FileUtil.file(path));
        if(modelLibrary == null){
            return false;
        }
        ModelLibraryConfig.getInstance().setRememberPwd(modelLibrary.getId(), password);
        return true;
    }

}
