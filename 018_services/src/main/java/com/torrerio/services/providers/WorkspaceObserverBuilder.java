/*
 * Chooses a WorkspaceObserver implementation by workspace type. File workspaces share one lazily
 * created daemon Timer, database workspaces get a DatabaseWorkspaceObserver that is bound to
 * providers when they are given, DEFAULT is rejected, and every other type gets a
 * DefaultWorkspaceObserver.
 */
package com.torrerio.services.providers;

import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * Builder of WorkspaceObserver
 *
 */
public final class WorkspaceObserverBuilder {
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
	/**
	 * Guarded by the class monitor. It is null until the first file-type build and again after
	 * dispose.
	 */
	private static Timer fileTimer = null;

	private WorkspaceObserverBuilder() {
	}

	/**
	 * Build a WorkspaceObserver corresponding to the <code>type</code>
	 *
	 * @param type the type of workspace.
	 */
	public static WorkspaceObserver build(WorkspaceType type) {
		return build(type, null);
	}

	/**
	 * Build a WorkspaceObserver corresponding to the <code>type</code>
	 *
	 * @param type       the type of workspace.
	 * @param providers  the providers that use the workspace to be observed
	 */
	public static <T> WorkspaceObserver build(WorkspaceType type, List<T> providers) {
		if (type == null) {
			// A null type fails here, before any type lists are built.
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "type"));
		}
		List<WorkspaceType> smwTypes = Arrays.asList(WorkspaceType.SMW, WorkspaceType.SMWU, WorkspaceType.SXW,
				WorkspaceType.SXWU);
		List<WorkspaceType> databaseWorkspaceTypes = Arrays.asList(WorkspaceType.ORACLE, WorkspaceType.SQL,
				WorkspaceType.PGIS, WorkspaceType.PGSQL, WorkspaceType.DM, WorkspaceType.XuGu);
		if (WorkspaceType.DEFAULT.equals(type)) {
			throw new IllegalArgumentException(resourceManager.getMessage("WorkspaceObserverBuilder.build" +
					".WorkspaceType.Default"));
		} else if (smwTypes.contains(type)) {
			Timer timer;
			// initFileTimer and dispose are static synchronized and so lock this same class
			// monitor. That makes the null check, creation and read one atomic step, and the
			// nested call is allowed because the lock is reentrant.
			synchronized (WorkspaceObserverBuilder.class) {
				if (fileTimer == null) {
					initFileTimer();
				}
				timer = fileTimer;
			}
			return new FileWorkspaceObserver(timer);
		} else if (databaseWorkspaceTypes.contains(type)) {
			// With null providers, the no-argument constructor is used instead.
			if (providers != null) {
				return new DatabaseWorkspaceObserver(providers);
			}
			return new DatabaseWorkspaceObserver();
		} else {
			return new DefaultWorkspaceObserver();
		}
	}

	private static synchronized void initFileTimer() {
		if (fileTimer == null) {
			fileTimer = new Timer("FileWorkspaceObserver_byWorkspaceObserverBuilder", true);
		}
	}

	/**
	 * Clears the field before cancelling, so the next file-type build creates a fresh Timer.
	 * Observers built earlier keep the old, cancelled one.
	 */
	public static synchronized void dispose() {
		Timer temp = fileTimer;
		fileTimer = null;
		if (temp != null) {
			temp.cancel();
		}
	}
}
