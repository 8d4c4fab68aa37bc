/*
 * Makes a provider setting point at a workspace that the info tool reports as supporting multiple
 * instances. It does this either by saving the workspace again through the provider or by
 * replacing the setting's connection string with a read-only workspace path. Both act only when
 * the setting is flagged for multi-instance use while the global switch is on, or when the caller
 * forces it with isRecycleWorkers. setWorkspaceInfoTool must be called first, because
 * ensureMultiInstanceWorkspaceExists and getMultiInstanceSupportWorkspacePath query that static
 * tool.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.providers.InvalidWorkspaceException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.WorkspaceSaveTool;

import org.slf4j.cal10n.LocLogger;

public class MultiInstanceWorkspaceTool {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static LocLogger logger = LogUtil.getLocLogger(MultiInstanceWorkspaceTool.class, resourceManager);
	private static WorkspaceInfoGetter workspaceInfoTool;

	/**
	 * Defaults to on; when off, checkSettingMultiInstanceSupport returns false and
	 * getMultiInstanceSupportWorkspacePath returns its input unchanged.
	 */
	private static boolean multiworkersEnabled = true;

	public static boolean isMultiworkersEnabled() {
		return multiworkersEnabled;
	}

	public static void setWorkspaceInfoTool(WorkspaceInfoGetter workspaceInfoTool) {
		MultiInstanceWorkspaceTool.workspaceInfoTool = workspaceInfoTool;
	}

	public static void setMultiworkersEnabled(boolean multiworkersEnabled) {
		MultiInstanceWorkspaceTool.multiworkersEnabled = multiworkersEnabled;
	}

	/**
	 * 确保多实例工作空间存在
	 * @param providerSetting ProviderSetting
	 * @param provider 用于另存工作空间的服务提供者
	 * @param ignoreException 忽略空间无法保存异常,为false时,当空间保存生成ROM空间失败时,抛异常
	 */
	public static void ensureMultiInstanceWorkspaceExists(ProviderSetting providerSetting, Object provider,
			boolean ignoreException) {

		ensureMultiInstanceWorkspaceExists(providerSetting, provider, ignoreException, false);
	}

	/**
	 * 确保多实例工作空间存在
	 * @param providerSetting ProviderSetting
	 * @param provider 用于另存工作空间的服务提供者
	 * @param ignoreException 忽略空间无法保存异常,为false时,当空间保存生成ROM空间失败时,抛异常
	 * @param isRecycleWorkers 是否走可回收多实例配置,true时,直接按照多实例配置生成ROM空间
	 */
	public static void ensureMultiInstanceWorkspaceExists(ProviderSetting providerSetting, Object provider,
			boolean ignoreException, boolean isRecycleWorkers) {
		// Only a parsable connection that the info tool reports as lacking multi-instance support
		// is saved again. A save returning false raises InvalidWorkspaceException, which the catch
		// below handles like any other failure.
		if (checkSettingMultiInstanceSupport(providerSetting.config) || isRecycleWorkers) {
			String wsConnectionStr = PublishedDataUtil.get(providerSetting.config);
			try {
				if (isParsableConnection(wsConnectionStr)
						&& !workspaceInfoTool.isMultiInstanceSupport(wsConnectionStr)) {
					if (!WorkspaceSaveTool.saveAsWorkspace(WorkspaceConnectionInfo.parse(wsConnectionStr), provider)) {
						throw new InvalidWorkspaceException(resourceManager
								.getMessage(Resource.WorkspaceSavedAsFailed, PublishedDataUtil.get(providerSetting.config)));
					}
				}
			} catch (Exception e) {
				logger.warn(resourceManager.getMessage(Resource.WorkspaceSavedAsFailed,
						PublishedDataUtil.get(providerSetting.config)));
				// With ignoreException true, a failure only logs a warning; otherwise it is
				// rethrown wrapped in a new InvalidWorkspaceException.
				if (!ignoreException) {
					throw new InvalidWorkspaceException(resourceManager.getMessage(Resource.WorkspaceSavedAsFailed,
							PublishedDataUtil.get(providerSetting.config)), e);
				}
			}
		}
	}
	public static boolean replaceMultiInstanceWorkspace(Object setting) {
		return replaceMultiInstanceWorkspace(setting,false);
	}

	/**
	 *
	 * @param isRecycleWorkers 是否走可回收多实例配置,在工作空间无多工作空间时，即会强制使用ROM 空间
	 */
	public static boolean replaceMultiInstanceWorkspace(Object setting,boolean isRecycleWorkers) {
		// Returns true only when the connection parses and a read-only path exists, in which case
		// that path replaces the setting's connection string; the info tool is not consulted here.
		boolean result = false;
		if (checkSettingMultiInstanceSupport(setting) || isRecycleWorkers) {
			String wsConnectionStr = PublishedDataUtil.get(setting);
			if (isParsableConnection(wsConnectionStr)) {
				String readOnlydWorkspacePath = WorkspaceSaveTool.getReadOnlydWorkspacePath(wsConnectionStr);
				if (null != readOnlydWorkspacePath) {
					PublishedDataUtil.set(setting, readOnlydWorkspacePath);
					result = true;
				}
			}
		}
		return result;
	}

	public static String getMultiInstanceSupportWorkspacePath(String wsConnectionStr) {
		if (multiworkersEnabled && !workspaceInfoTool.isMultiInstanceSupport(wsConnectionStr)) {
			return WorkspaceSaveTool.getReadOnlydWorkspacePath(wsConnectionStr);
		} else {
			return wsConnectionStr;

		}
	}

	public static boolean checkSettingMultiInstanceSupport(Object setting) {
		if (multiworkersEnabled) {
			return WorkspaceSaveTool.checkSettingMultiInstanceSupport(setting);
		} else {
			return false;
		}
	}

	/**
	 * Null, or a string whose parse throws IllegalArgumentException, counts as not parsable; any
	 * other exception from parse propagates.
	 */
	private static boolean isParsableConnection(String wsConnectionStr){
		boolean result = true;
		if (wsConnectionStr==null){
			result = false;
		}else{
			try{
				WorkspaceConnectionInfo.parse(wsConnectionStr);
			}catch (IllegalArgumentException e){
				result = false;
			}
		}
		return result;
	}



}
