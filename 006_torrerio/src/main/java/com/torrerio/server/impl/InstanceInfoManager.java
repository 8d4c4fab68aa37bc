/*
 * Keeps two views of service instances: an in-memory map of InstanceInfo driven by
 * ServicesContainer listener callbacks, and per-interface records stored through
 * InstanceRecordInfoDao. getInstanceInfos returns a snapshot list that is rebuilt only after a
 * callback has set the dirty flag. DAO records are cached in recordInfos, and selectAll reloads
 * them only while the stale flag is set, which every DAO write sets. SQLExceptions from the DAO
 * are logged as warnings and not thrown, so callers get no error signal.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.impl.InstanceRecordInfoDao;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.util.LogUtil;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

class InstanceInfoManager implements ServicesContainer.Listener {

	private Map<String, InstanceInfo> instances = new ConcurrentHashMap<String, InstanceInfo>(); // 所有实例
	/**
	 * Replaced, never changed in place, so a reader holding an old list keeps a consistent
	 * snapshot.
	 */
	private volatile List<InstanceInfo> cachedInfos = Collections.emptyList(); // 缓存实例信息，以避免多线程同步问题
	/**
	 * Record name to attribute array, as the DAO's selectAll returns it; the whole map is replaced
	 * on each reload.
	 */
	private ConcurrentHashMap<String, String[]> recordInfos = new ConcurrentHashMap<>();
	private volatile boolean dirty; // 是否需要重新更新缓存信息

	/**
	 * Every write to the DAO sets this before and after calling it, so a selectAll that ran
	 * during the write does not leave it cleared, and the next selectAll reloads.
	 */
	private volatile boolean stale = true; //是否需要查数据库
	private InstanceRecordInfoDao recordDao = new InstanceRecordInfoDao();

	private static final LocLogger logger = LogUtil.getLocLogger(InstanceInfoManager.class);

	public void initinstanceRecordInfoDao(ServiceStorageInfo serviceStorageConfigInfo) {
		try {
			recordDao.init(serviceStorageConfigInfo);
		} catch (SQLException e) {
			logger.warn(e.getMessage());
		}
	}

	public void addInstanceRecordinfo(String componentName, String interfaceNames, Boolean isComponentSet){
		// interfaceNames is comma-separated and each name gets its own record keyed
		// "component/interface", so component "c" with "a,b" writes "c/a" and "c/b"; both
		// timestamp arguments get the current time as "yyyy-MM-dd HH:mm:ss".
		for (String interfacename : interfaceNames.split(",")) {
			try{
				this.stale = true;
				recordDao.addInfo(componentName + "/" + interfacename, componentName, isComponentSet,
						LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), null);
				this.stale = true;
			}catch (SQLException e){
				// A failure on one interface is logged and the loop goes on to the next name.
				logger.warn(e.getMessage());
			}
		}

	}

	public void dispose(){
		recordDao.dispose();
	}

	public void updateInstanceRecordinfo(String componentName, String interfaceNames, Boolean isComponentSet){
		for (String interfacename : interfaceNames.split(",")) {
			try{
				this.stale = true;
				recordDao.updateInfo(componentName+"/"+interfacename, componentName, isComponentSet);
				this.stale = true;
			}catch (SQLException e){
				logger.warn(e.getMessage());
			}
		}
	}

	public void updateInstanceLabel(String labels,String componentName, String interfaceNames, Boolean isComponentSet){
		for (String interfacename : interfaceNames.split(",")) {
			try{
				this.stale = true;
				recordDao.updateLabel(labels, componentName + "/" + interfacename, componentName, isComponentSet);
				this.stale = true;
			}catch (SQLException e){
				logger.warn(e.getMessage());
			}
		}
	}

	/**
	 * Removal goes by component name alone, not by "component/interface" key.
	 */
	public void removeInstanceRecordinfo(String componentName, Boolean isComponentSet){
                try{
                    this.stale = true;
                    recordDao.removeInfo(componentName, isComponentSet);
                    this.stale = true;
                }catch (SQLException e){
                    logger.warn(e.getMessage());
                }
	}

	public String[] selectInstanceRecordinfo(String instanceName){
		String[] strings = {null, null, null, null};
		// Refreshes the cache first when it is stale; a miss then falls back to a direct DAO
		// lookup, which returns null if that query fails.
		selectAll();
		String[] instanceAtt = recordInfos.get(instanceName);
		if(instanceAtt != null){
			return instanceAtt;
		}
		try{
			instanceAtt = recordDao.selectInfo(instanceName);
		}catch (SQLException e){
			logger.warn(e.getMessage());
		}
		return instanceAtt;
	}

	public ConcurrentHashMap<String, String[]> selectAll(){
		// If the query below fails, stale stays cleared and the previous map is served until the
		// next write sets the flag again.
		if(!this.stale){
			return recordInfos;
		}else{
			this.stale = false;
		}
		try{
			recordInfos = recordDao.selectAll();
		}catch (SQLException e){
			logger.warn(e.getMessage());
		}
		return recordInfos;
	}


	@Override
	public void onAddInstance(ServiceInstance instance) {
		InstanceInfo info = new InstanceInfo();
		info.authorizeSetting = new AuthorizeSetting();

		if (instance.isComponent()) {
			info.componentName = instance.firstPartOfName();
		} else {
			info.componentSetName = instance.firstPartOfName();
		}
		info.componentType = instance.getComponentType();
		info.enabled = instance.isEnabled();
		info.interfaceName = instance.interfaceName();
		info.interfaceType = instance.interfaceType();
		info.name = instance.getName();
		// A null status from the instance is shown as INITIALIZING.
		info.status = instance.status() == null ? ServicesContainer.State.INITIALIZING.name() : instance.status().name();

		// Keyed by the full instance name, so adding the same name again overwrites the entry;
		// onUpdateInstance relies on this.
		instances.put(info.name, info);

		dirty = true;
	}

	@Override
	public void onInstanceInited(ServiceInstance instance) {
		setInstanceStatus(instance.getName(), ServicesContainer.State.OK.name());
	}

	@Override
	public void onInstanceInitedFailed(ServiceInstance instance) {
		setInstanceStatus(instance.getName(), ServicesContainer.State.FAILED.name());
	}

	@Override
	public void onRemoveInstance(ServiceInstance instance) {
		instances.remove(instance.getName());
		dirty = true;
	}

	@Override
	public void onUpdateInstance(ServiceInstance oldInstance, ServiceInstance newInstance) {
		onAddInstance(newInstance);
	}

	@Override
	public void onInstanceDisabled(String... instanceNames) {
		setInstancesEnabled(false, instanceNames);
	}

	@Override
	public void onInstanceEnabled(String... instanceNames) {
		setInstancesEnabled(true, instanceNames);
	}

	void setInstancesEnabled(boolean enabled, String... instanceNames) {
		// A null or empty name list returns without marking dirty; names not in the map are
		// skipped.
		if (ArrayUtils.isEmpty(instanceNames)) {
			return;
		}

		for (String iName : instanceNames) {
			InstanceInfo instanceInfo = instances.get(iName);
			if (instanceInfo != null) {
				instanceInfo.enabled = enabled;
			}
		}
		dirty = true;
	}

	void setInstanceStatus(String instanceName, String status) {
		instances.get(instanceName).status = status;
		dirty = true;
	}

	List<InstanceInfo> getInstanceInfos() {
		// dirty is cleared before the copy, so a change made during the copy sets it again and is
		// picked up on a later call; copying through an array detaches the list from the live map.
		if (dirty) {
			dirty = false;
			Collection<InstanceInfo> c = instances.values();
			cachedInfos = Arrays.asList(c.toArray(new InstanceInfo[c.size()]));
		}
		return cachedInfos;
	}

	InstanceInfo getInstanceInfo(String name) {
		return instances.get(name);
	}

}
