/*
 * Derives display titles for workflow namespace directories and workflow process XML files from
 * optional config files beside them, falling back to file names when no usable title is found. It
 * also gathers the base directories of workflow processes nested at any depth inside a workflow.
 */
package com.torrerio.sps.processes;

import cn.hutool.core.io.FileUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class WorkflowProcessUtils {

    private WorkflowProcessUtils() {
    }

    public static final String NAMESPACE_CONF = "namespace.conf";
    public static final String CONF = ".conf";

    public static String getNamespaceTitle(File namespaceDir) {
        return getNamespaceTitle(namespaceDir, FileUtil.getName(namespaceDir));
    }

    /**
     * Throws NullPointerException when namespaceDir is not a readable directory; a missing
     * namespace.conf or a null namespace value yields defaultVal.
     */
    public static String getNamespaceTitle(File namespaceDir, String defaultVal) {
        return Arrays.stream(Objects.requireNonNull(namespaceDir.listFiles()))
                .filter(file -> file.getName().equals(NAMESPACE_CONF))
                .findFirst()
                .map(file -> WorkflowProcessConfigUtils.load(file, NamespaceConfig.class))
                .map(NamespaceConfig::getNamespace)
                .orElse(defaultVal);
    }

    /**
     * Same directory, extension swapped: for example flows/order.xml maps to flows/order.conf.
     */
    public static File getWorkflowProcessConf(File xmlFile) {
        return new File(xmlFile.getParent(), FileUtil.getPrefix(xmlFile) + CONF);
    }

    /**
     * Falls back to defaultVal when the file is absent, fails to load as null, or has a null or
     * empty title.
     */
    public static String getWorkflowProcessTitleByConf(File confFile, String defaultVal) {
        if (FileUtil.exist(confFile)) {
            return Optional.ofNullable(WorkflowProcessConfigUtils.load(confFile))
                    .map(WorkflowProcessConfig::getNameTitle)
                    .filter(StringUtils::isNotNullOrEmpty)
                    .orElse(defaultVal);
        }
        return defaultVal;
    }

    public static String getWorkflowProcessTitle(String xmlFile) {
        return getWorkflowProcessTitleByConf(getWorkflowProcessConf(new File(xmlFile)), FileUtil.getPrefix(xmlFile));
    }

    public static Set<String> getDepModels(IWorkflow workflow) {
        Set<String> models = new HashSet<>();
        // Recurses into each nested workflow, and the set removes duplicate directories reached
        // through several paths.
        for (IProcess process : workflow.getProcesses()) {
            if (process instanceof WorkflowProcess) {
                WorkflowProcess workflowProcess = (WorkflowProcess) process;
                Name name = workflowProcess.getName();
                // A directory is added only when the registered factory is a
                // WorkflowProcessFactory, but nested processes are still searched without one.
                com.torrerio.sps.core.Optional.ofNullable(ProcessManager.instance().getFactory("WorkflowProcessFactory"))
                        .filter(WorkflowProcessFactory.class::isInstance)
                        .map(WorkflowProcessFactory.class::cast)
                        .map(factory -> factory.getBaseDirectory(name))
                        .ifPresent(models::add);
                models.addAll(getDepModels(workflowProcess.getWorkflow()));
            }
        }
        return models;
    }
}
