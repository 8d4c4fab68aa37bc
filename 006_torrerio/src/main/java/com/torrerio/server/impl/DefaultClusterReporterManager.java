/*
 * Decides which cluster monitors this server reports to and keeps one report tasker per enabled
 * address. Settings arrive through callbacks: reporter settings and the cluster setting are
 * combined by ReporterSettingsMerger. applyReporterSettings then creates, reconfigures or cancels
 * taskers keyed by address and tells monitors whose address disappeared to drop this server. A
 * separate control tasker is created when the controllable setting is enabled. All taskers run on
 * one daemon Timer every 2 seconds, but only after onWebappHostInfoUpdated has supplied host info;
 * until then they wait in taskersByAddress and updateUriRoots schedules them.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ClusterReportTasker;
import com.torrerio.server.api.ClusterReportTaskerFactory;
import com.torrerio.server.api.ReporterSettingsListener;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class DefaultClusterReporterManager extends AbstractServerConfigurationListener implements ClusterReporterManager {

	private ServerImpl serverImpl;
	/**
	 * Gate for scheduleTasker: nothing is put on the timer until webapp host info has been
	 * received.
	 */
	private boolean hasWebappHostInfo = false;
	/**
	 * While true, updateClusterReporterSetting ignores incoming reporter settings entirely.
	 */
	private boolean clusterControllable = false;
	private String uriRoot;
	/**
	 * At most one, created under controlLock on the first enabled controllable setting and never
	 * stored in taskersByAddress, so applyReporterSettings never cancels it.
	 */
	private ClusterReportTasker controlTasker = null;
	private Object controlLock = new Object();
	private ClusterControllableSetting clusterControllableSetting;

	/**
	 * Keeps the latest reporter settings and cluster setting so each callback merges with the
	 * other's last value; used under mergerLock.
	 */
	private volatile ReporterSettingsMerger settingsMerger;
	private Object mergerLock = new Object();

	/**
	 * Taskers currently on the timer; scheduleTasker checks it so an instance is never scheduled
	 * twice.
	 */
	private IdentityHashSet<ClusterReportTasker> reportTaskers = new IdentityHashSet<>();
	/**
	 * The true argument makes the timer thread a daemon; its single thread runs all taskers one
	 * after another.
	 */
	private Timer timer = new Timer("CluterReporterTimer", true);
	/**
	 * One tasker per enabled reporter address, whether already scheduled or still waiting for host
	 * info.
	 */
	private Map<String, ClusterReportTasker> taskersByAddress = new ConcurrentHashMap<>();
	/**
	 * Last applied settings by address, enabled or not, each stored with status OK.
	 */
	private Map<String, ReporterInfo> reporterInfos = new ConcurrentHashMap<>();
	private ClusterReportTaskerFactory taskerFactory;

	public DefaultClusterReporterManager(ServerImpl serverImpl) {

		this.serverImpl = serverImpl;
		this.taskerFactory = new DefaultClusterReporterTaskFactory(serverImpl.isMultiWorkerMode(),
				serverImpl.getReportingInfoKeeper(), serverImpl.getServerMonitor(), serverImpl.getWorkersInfoContainer());
		this.settingsMerger = new ReporterSettingsMerger();
	}

	/**
	 * Runs every scheduled tasker once right away on a new thread, besides their timer runs, so
	 * the caller does not wait for the reports.
	 */
	public void executeClusterReporters() {
		new Thread() {
			@Override
			public void run() {
				for (ClusterReportTasker controlledTasker : reportTaskers) {
					controlledTasker.run();
				}
			}
		}.start();
	}

	@Override
	public void updateClusterReporterSetting(List<ReporterSetting> reporterSettings) {

		// 优先使用 clusterGroup 配置给出的配置
		if (clusterControllable) {
			return;
		}

		// Throws before the merger is touched, so a rejected list leaves the previous settings in
		// force.
		validateSparkWorkers(reporterSettings);

		// mergerLock serializes this with onClusterSettingUpdated, so the merged list and the
		// applied taskers always come from the same pair of inputs.
		synchronized (mergerLock) {
			if (settingsMerger == null) {
				settingsMerger = new ReporterSettingsMerger();
			}
			this.settingsMerger.setReporterSettings(reporterSettings);
			List<? extends ReporterSetting> settings = this.settingsMerger.merge();
			applyReporterSettings(settings, true);
		}
	}

	/**
	 * 应用管理台给出的配置信息
	 * 原始配置方案中，会给出一些不应当使用的了类集群配置，需要移除
	 *
	 * @param reporterSettings
	 * @param notifyEvent      是否触发注册事件
	 */
	private void applyReporterSettings(List<? extends ReporterSetting> reporterSettings, boolean notifyEvent) {
		if (reporterSettings == null) {
			return;
		}
		// Old addresses are captured before the map is rebuilt, for the stop step below and for
		// the settings event.
		List<String> addressesOld = new ArrayList<>(reporterInfos.keySet());
		reporterInfos.clear();
		for (ReporterSetting rs : reporterSettings) {
			reporterInfos.put(rs.address, new ReporterInfo(rs, ReporterInfo.Status.OK));
		}
		List<String> addressesNew = new ArrayList<>(reporterInfos.keySet());
		// 取消那些已经从配置层面拿掉的集群
		for (String addr : addressesOld) {
			// An address is stopped here only if it vanished and has no tasker; an address still
			// mapped to a tasker is handled by the removal pass below instead.
			if (addressesNew.contains(addr) || taskersByAddress.get(addr) != null) {
				continue;
			}
			// A throwaway Reporter tells the dropped monitor to remove this server, with the
			// removed flag true, and is then destroyed.
			Reporter reporter = new Reporter();
			reporter.setMonitorAddress(addr);
			reporter.stop(Tool.getServerSign(), true);
			reporter.destroy();
		}
		final Set<String> addresses = new HashSet<>();
		// Disabled settings get no tasker, so their address falls into the removal pass; an
		// existing tasker is reused and reconfigured, and scheduling it again is a no-op.
		for (ReporterSetting setting : reporterSettings) {
			if (!setting.enabled) {
				continue;
			}
			ClusterReportTasker reportTasker = taskersByAddress.get(setting.address);
			if (reportTasker == null) {
				reportTasker = taskerFactory.newReporterTask();
				taskersByAddress.put(setting.address, reportTasker);
			}
			addresses.add(setting.address);
			configureTasker(reportTasker, setting);
			scheduleTasker(reportTasker);
		}
		// 需要去除那些不用的
		IterableUtil.<Map.Entry<String, ClusterReportTasker>>iterate(taskersByAddress.entrySet(),
				new IterableUtil.ModifVisitor<Map.Entry<String, ClusterReportTasker>>() {
					@Override
					public boolean visit(Iterator<Map.Entry<String, ClusterReportTasker>> iterator,
										 Map.Entry<String, ClusterReportTasker> item) {
						// An address still in reporterInfos is configured but disabled and is
						// cancelled with isReporterRemoved false; one gone from the settings
						// entirely uses true.
						if (!addresses.contains(item.getKey())) {
							// 如果删除的是管理台配置项，设置isReporterRemoved为false,以防停止上报导致集群删除节点
							if (reporterInfos.get(item.getKey()) == null) {
								item.getValue().setIsReporterRemoved(true);
							} else {
								item.getValue().setIsReporterRemoved(false);
							}
							cancelTask(item.getValue());
							iterator.remove();
						}
						return false;
					}
				});
		// 通知注册个多个设置发生了变化
		if (notifyEvent) {
			// Listeners receive plain ReporterSetting objects: RicherReporterSetting entries from
			// the merger are converted back, dropping their two extra flags.
			ReporterSettingsListener proxy = EventUtils.getDelegate(ReporterSettingsListener.class);
			List<ReporterSetting> settings = Lists.newArrayList();
			if (reporterSettings != null) {
				for (ReporterSetting r : reporterSettings) {
					if (r instanceof RicherReporterSetting) {
						settings.add(((RicherReporterSetting) r).toReportSetting());
					} else {
						settings.add(r);
					}
				}
			}
			// Both address lists include disabled settings and reflect the merged list, not only
			// the list the caller passed.
			proxy.onReportSettingsUpdated(addressesOld, addressesNew, settings);
		}
	}

	/**
	 * 确保只存在一个开启spark worker的集群
	 *
	 * @param reporterSettings
	 */
	private void validateSparkWorkers(List<ReporterSetting> reporterSettings) {
		// For example, two settings with enabledSparkWork set throw IllegalArgumentException,
		// while none or one pass.
		int count = 0;
		for (ReporterSetting setting : reporterSettings) {
			if (setting.enabledSparkWork) {
				count++;
			}
		}
		if (count > 1) {
			throw new IllegalArgumentException("only support one enabledSparkWork");
		}
	}

	@Override
	public ClusterControllableSetting getClusterControllableSetting() {
		// Returns a new instance built from the stored setting, or null when none has been
		// received.
		return clusterControllableSetting == null ?
				null : new ClusterControllableSetting(clusterControllableSetting);
	}

	@Override
	public List<ReporterInfo> getReporterInfos() {
		// Refreshes each stored info's status from its tasker on every call; a disabled address
		// has no tasker and gets null, and the returned infos are the stored objects themselves.
		final LinkedList<ReporterInfo> infos = new LinkedList<>();
		IterableUtil.<Map.Entry<String, ReporterInfo>>iterate(reporterInfos.entrySet(),
				new IterableUtil.Visitor<Map.Entry<String, ReporterInfo>>() {
					@Override
					public boolean visit(Map.Entry<String, ReporterInfo> item) {
						String addr = item.getKey();
						ReporterInfo info = item.getValue();
						ClusterReportTasker reportTasker = taskersByAddress.get(addr);
						info.status = reportTasker == null ? null : reportTasker.getStatus();
						infos.add(info);
						return false;
					}
				});
		return infos;
	}

	@Override
	public void onClusterSettingUpdated(ClusterSetting clusterSetting) {
		// Same merge as updateClusterReporterSetting, but without the controllable check, the
		// spark validation or the settings event.
		synchronized (mergerLock) {
			if (settingsMerger == null) {
				settingsMerger = new ReporterSettingsMerger();
			}
			this.settingsMerger.setClusterSetting(clusterSetting);
			List<? extends ReporterSetting> settings = this.settingsMerger.merge();
			applyReporterSettings(settings, false);
		}
	}

	public void onClusterControllableSettingUpdated(ClusterControllableSetting newSetting) {
		// null switches control mode off but keeps the previously stored setting for
		// getClusterControllableSetting.
		if (newSetting == null) {
			this.clusterControllable = false;
		} else {
			this.clusterControllable = newSetting.enabled;
			this.clusterControllableSetting = new ClusterControllableSetting(newSetting);
		}
		// Switching control off only lets reporter settings through again; an existing control
		// tasker keeps running.
		if (!this.clusterControllable) {
			return;
		}
		synchronized (controlLock) {
			// Only the first enabled setting creates and configures the control tasker; later
			// settings do not reconfigure it.
			if (controlTasker != null) {
				return;
			}
			controlTasker = taskerFactory.newReporterTask();
			controlTasker.setIsControllable(true);
			configureTasker(controlTasker, newSetting);
			controlTasker.setControlToken(newSetting.controlToken);
			scheduleTasker(controlTasker);
		}
	}

	@Override
	public void onWebappHostInfoUpdated(WebappHostInfo outInfo) {
		// Set before updateUriRoots so the scheduling it triggers is no longer blocked.
		this.hasWebappHostInfo = outInfo != null;
		uriRoot = serverImpl.getUriRoot(outInfo);
		ClusterClientUtils.setUriRoot(uriRoot);
		serverImpl.getReportingInfoKeeper().onWebappHostInfoUpdated(outInfo);
		serverImpl.setWebappHostInfo(outInfo);
		updateUriRoots();
	}

	private void updateUriRoots() {
		// Scheduled taskers and taskers waiting for webapp host info, the control tasker included,
		// are updated, and those with an explicit local address keep their own root. Waiting
		// taskers are then scheduled.
		List<ClusterReportTasker> waitingTaskers = new ArrayList<>(taskersByAddress.values());
		synchronized (controlLock) {
			if (controlTasker != null) {
				waitingTaskers.add(controlTasker);
			}
		}
		for (ClusterReportTasker controlledTasker : reportTaskers) {
			if (!controlledTasker.isLocalAddressSetted()) {
				controlledTasker.setURIRoot(uriRoot);
			}
		}
		for (ClusterReportTasker reportTasker : waitingTaskers) {
			if (!reportTasker.isLocalAddressSetted()) {
				reportTasker.setURIRoot(uriRoot);
			}
			scheduleTasker(reportTasker);
		}
	}

	@Override
	public void onServiceTokenUpdated(final String newToken) {
		// Only taskers in taskersByAddress get the new token; the control tasker keeps the token
		// it was configured with.
		IterableUtil.<Map.Entry<String, ClusterReportTasker>>iterate(taskersByAddress.entrySet(),
				new IterableUtil.ModifVisitor<Map.Entry<String, ClusterReportTasker>>() {
					@Override
					public boolean visit(Iterator<Map.Entry<String, ClusterReportTasker>> iterator,
										 Map.Entry<String, ClusterReportTasker> item) {
						item.getValue().setServiceToken(newToken);
						return false;
					}
				});
	}

	public void dispose() {
		// Timer.cancel discards all pending runs; each tasker's own cancel then withdraws its
		// member from its target.
		timer.cancel();
		for (ClusterReportTasker reportTasker : reportTaskers) {
			reportTasker.cancel();
		}
		synchronized (controlLock) {
			if (controlTasker != null) {
				controlTasker.cancel();
				controlTasker = null;
			}
		}
	}

	/**
	 * Only taskers created after this call come from the new factory.
	 */
	void setTaskerFactory(ClusterReportTaskerFactory taskerFactory) {
		this.taskerFactory = taskerFactory;
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, which is why applyReporterSettings also
	 * unmaps it, so a fresh tasker is created if the address returns.
	 */
	private void cancelTask(TimerTask task) {
		reportTaskers.remove(task);
		task.cancel();
	}

	private void scheduleTasker(ClusterReportTasker reportTasker) {
		// A TimerTask may be scheduled only once, so an already scheduled tasker is skipped;
		// without host info the tasker waits for updateUriRoots.
		if (reportTaskers.contains(reportTasker) || !hasWebappHostInfo) {
			return;
		}
		reportTaskers.add(reportTasker);
		// First run after 10 ms, then with a fixed delay of 2000 ms between runs.
		timer.schedule(reportTasker, 10, 2000);
	}

	private void configureTasker(ClusterReportTasker clusterTasker, ReporterSetting reportSetting) {
		clusterTasker.setReportAddress(reportSetting.address);
		if (StringUtils.isNotBlank(reportSetting.localAddress)) {
			clusterTasker.setURIRoot(reportSetting.localAddress + "/services/");
			clusterTasker.setLocalAddressSetted(true);
		} else {
			clusterTasker.setURIRoot(uriRoot);
			clusterTasker.setLocalAddressSetted(false);
		}
		clusterTasker.setToken(reportSetting.token);
		// Every tasker reports this server's sign as the member id.
		clusterTasker.setId(Tool.getServerSign());
		clusterTasker.setIsTileWorker(reportSetting.isTileWorker);
		clusterTasker.setIsSparkWorker(reportSetting.enabledSparkWork);
		clusterTasker.setApplyRepositorySettingOfMaster(reportSetting.applyRepositorySettingOfMaster);
		clusterTasker.setServiceToken(serverImpl.getConfig().getServiceToken());
		// Only merged RicherReporterSetting entries set the cluster and local flags; a plain
		// setting leaves what the tasker already had, which is false on a tasker from the default
		// factory.
		if (reportSetting instanceof RicherReporterSetting) {
			clusterTasker.setReportToUsingCluster(((RicherReporterSetting) reportSetting).usingCluster);
			clusterTasker.setReportToLocal(((RicherReporterSetting) reportSetting).reportToLocal);
		}
	}

	/**
	 * Gives each new tasker the server's multi-worker mode, info keeper, monitor and worker
	 * container as captured when the manager was built.
	 */
	private static class DefaultClusterReporterTaskFactory implements ClusterReportTaskerFactory {

		private boolean multiWorkers;
		private ReportingInfoKeeper reportingInfoKeeper;
		private ServerMonitor serverMonitor;
		private WorkersInfoContainer workersInfoContainer;

		public DefaultClusterReporterTaskFactory(boolean multiWorkers, ReportingInfoKeeper reportingInfoKeeper,
												 ServerMonitor serverMonitor, WorkersInfoContainer workersInfoContainer) {
			this.multiWorkers = multiWorkers;
			this.reportingInfoKeeper = reportingInfoKeeper;
			this.serverMonitor = serverMonitor;
			this.workersInfoContainer = workersInfoContainer;
		}

		@Override
		public DefaultClusterReportTasker newReporterTask() {
			return new DefaultClusterReportTasker(multiWorkers, reportingInfoKeeper, serverMonitor, workersInfoContainer);
		}
	}

	/**
	 * 管理台的配置和配置文件提供的信息需要进行一个集中管理
	 * 此处基于此种思路进行封装
	 */
	protected static class ReporterSettingsMerger {

		private ClusterSetting clusterSetting;
		private List<ReporterSetting> reporterSettings;

		public ReporterSettingsMerger() {
		}

		public ReporterSettingsMerger(ClusterSetting clusterSetting, List<ReporterSetting> reporterSettings) {
			this.clusterSetting = clusterSetting;
			this.reporterSettings = reporterSettings;
		}

		public void setClusterSetting(ClusterSetting clusterSetting) {
			this.clusterSetting = clusterSetting;
		}

		public void setReporterSettings(List<ReporterSetting> reporterSettings) {
			this.reporterSettings = reporterSettings;
		}

		/**
		 * With no usable cluster setting (null, empty address or disabled), the reporter list is
		 * returned with local-cluster entries wrapped as reporting locally only. With no reporter
		 * settings, or a non-local cluster address, or no local entry in the list, the converted
		 * cluster setting comes first and the list follows unchanged. Otherwise the local entry is
		 * wrapped as using the cluster and reporting locally, forced enabled, and the cluster
		 * setting itself is not added.
		 */
		public List<? extends ReporterSetting> merge() {
			List<ReporterSetting> reporterSettings = Lists.newArrayList();
			if (clusterSetting == null || StringUtils.isEmpty(clusterSetting.address) || !clusterSetting.enabled) {
				// 没有业务集群信息直接返回
				if (this.reporterSettings == null) {
					return reporterSettings;
				}
				// 内置参数
				for (ReporterSetting setting : this.reporterSettings) {
					if (isLocalCluster(setting.address)) {
						reporterSettings.add(new RicherReporterSetting(setting, false, true));
					} else {
						reporterSettings.add(setting);
					}
				}
				return reporterSettings;
			}
			if (this.reporterSettings == null || this.reporterSettings.size() == 0 || !isLocalCluster(clusterSetting.address)) {
				// 业务集群配置转化为上报配置
				toRicherSetting(clusterSetting).ifPresent(s -> reporterSettings.add(s));
				if (this.reporterSettings != null) {
					reporterSettings.addAll(this.reporterSettings);
				}
				return reporterSettings;
			}
			// 先判断是否存在内置的配置，含有后进行内置标识
			Optional<ReporterSetting> localSetting = findLocalClusterSetting(this.reporterSettings);
			if (!localSetting.isPresent()) {
				// 不存在直接加入上报表里
				Optional<RicherReporterSetting> reporterSetting = toRicherSetting(clusterSetting);
				reporterSetting.ifPresent(s -> reporterSettings.add(s));
				reporterSettings.addAll(this.reporterSettings);
				return reporterSettings;
			}
			// Entries are matched by address, so every entry sharing the found local address is
			// wrapped.
			for (ReporterSetting setting : this.reporterSettings) {
				// 内部配置，转换为 RicherReporterSetting
				if (localSetting.get().address.equals(setting.address)) {
					RicherReporterSetting r = new RicherReporterSetting(setting, true, true);
					r.enabled = true;
					reporterSettings.add(r);
					continue;
				}
				reporterSettings.add(setting);
			}
			return reporterSettings;
		}

		/**
		 * A disabled setting yields empty; otherwise reportToLocal is true when useLocalCluster is
		 * set, else it depends on whether the address is a local cluster, and usingCluster is
		 * always true.
		 */
		Optional<RicherReporterSetting> toRicherSetting(ClusterSetting clusterSetting) {
			if (!clusterSetting.enabled) {
				return Optional.empty();
			}
			boolean reportToLocal = false;
			if (clusterSetting.useLocalCluster == null || !clusterSetting.useLocalCluster) {
				reportToLocal = ClusterClientUtils.isLocalCluster(clusterSetting.address);
			} else {
				reportToLocal = true;
			}
			RicherReporterSetting setting = new RicherReporterSetting();
			setting.address = clusterSetting.address;
			setting.enabled = true;
			setting.iserverId = Tool.getServerSign();
			setting.token = clusterSetting.token;
			setting.localAddress = clusterSetting.localAddress;
			setting.usingCluster = true;
			setting.reportToLocal = reportToLocal;
			return Optional.of(setting);
		}

		/**
		 * Returns the first entry whose non-empty address is a local cluster; null entries and
		 * empty addresses are skipped.
		 */
		Optional<ReporterSetting> findLocalClusterSetting(List<ReporterSetting> settings) {
			for (ReporterSetting setting : settings) {
				if (setting == null || StringUtils.isEmpty(setting.address)) {
					continue;
				}
				if (ClusterClientUtils.isLocalCluster(setting.address)) {
					return Optional.of(setting);
				}
			}
			return Optional.empty();
		}

		boolean isLocalCluster(String address) {
			return ClusterClientUtils.isLocalCluster(address);
		}
	}

	/**
	 * 用于区分集群模式和本地模式
	 * 能力不对外提供
	 */
	protected static class RicherReporterSetting extends ReporterSetting {

		/**
		 * When true, the tasker adds the server's load figures to each report.
		 */
		public boolean usingCluster;
		/**
		 * When true, the tasker updates the in-process monitor instead of posting to a remote one.
		 */
		public boolean reportToLocal;

		public RicherReporterSetting() {

		}

		public RicherReporterSetting(ReporterSetting reporterSetting, boolean usingCluster, boolean reportToLocal) {
			super(reporterSetting);
			this.reportToLocal = reportToLocal;
			this.usingCluster = usingCluster;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal only when the superclass fields match, the other object is also a
			// RicherReporterSetting, and both flags match.
			return (obj == this) || (matchesSuperclass(obj) && equalsFields(obj));
		}

		private boolean matchesSuperclass(Object obj) {
			return super.equals(obj);
		}

		private boolean equalsFields(Object obj) {
			RicherReporterSetting rhs = null;
			if (!(obj instanceof RicherReporterSetting)) {
				return false;
			}
			rhs = RicherReporterSetting.class.cast(obj);

			return new EqualsBuilder()
					.append(this.reportToLocal, rhs.reportToLocal)
					.append(this.usingCluster, rhs.usingCluster)
					.isEquals();
		}

		@Override
		public int hashCode() {
			// Mixes the superclass hash with both flags, so objects that are equal under equals
			// hash alike.
			HashCodeBuilder builder = new HashCodeBuilder(1304091431, 1304091433)
					.appendSuper(super.hashCode())
					.append(this.reportToLocal)
					.append(this.usingCluster);
			return builder.toHashCode();
		}


		public ReporterSetting toReportSetting() {
			// A plain copy without the two flags, as handed to settings listeners.
			return new ReporterSetting(this);
		}
	}
}
