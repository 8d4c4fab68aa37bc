/*
 * Keeps a process-wide education license obtained from a remote license center over HTTPS.
 * initIfAbsent builds the single instance from stored config; applying a setting validates its
 * URL, starts an hourly recheck and fetches the license at once. A successful fetch with changed
 * content hands the license text to LicenseTool and revalidates LicenseChecker, while a failed
 * fetch clears the license and tells listeners. activeLicense applies and persists a new setting;
 * logOff and destroy stop the timer and clear the license.
 */
package com.torrerio.services.licenses;

import com.torrerio.edu.EduLicenseParam;
import com.torrerio.edu.EduLicenseResult;
import com.torrerio.edu.EduLicenseService;
import com.torrerio.edu.EduProductType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.EduLicenseInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.cal10n.LocLogger;

public final class EduLicenseManager implements LicenseManager {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil.getLocLogger(EduLicenseManager.class, resourceManager);
	/**
	 * Delegate that fans change(false) out to each listener added through
	 * addEduLicenseChangeListener; it is fired when a fetch fails and on destroy.
	 */
	private LicenseValidChangeListener licenseChangeListener = (LicenseValidChangeListener) SimpleEventHelper
			.createDelegate(LicenseValidChangeListener.class);
	private static final String successMessage = "成功";
	private static final String httpsPrefix = "https://";
	private static final String expiredMessage = "许可过期";
	/**
	 * Singleton reference, set by initIfAbsent or setInstance and cleared by destroy so a later
	 * initIfAbsent can build a fresh manager.
	 */
	private static volatile EduLicenseManager instance;
	private EduLicenseSetting setting;
	private ConfigWriter configWriter;
	private Timer checkTimer;

	/**
	 * Last license accepted from the center; null before the first success and after a failed
	 * fetch. Compared on each fetch to skip reloading an unchanged license.
	 */
	private EduLicenseInfo currentLicenseInfo;
	/**
	 * Volatile because the timer thread writes it inside the synchronized fetch while isAvailable
	 * reads it without a lock.
	 */
	private volatile boolean available = false;

	private EduLicenseManager(Config config) {
		EduLicenseSetting eduLicenseSetting;
		configWriter = config.getWriter();
		eduLicenseSetting = config.getEduLicenseSetting();

		configWriter = config.getWriter();

		setting = eduLicenseSetting;

		if (eduLicenseSetting == null) {
			return;
		}
		try {
			// The license mode is switched only when applying succeeds; an EduLicenseException or
			// IOException is logged as a warning and construction still completes with the setting
			// kept.
			if (applySetting(eduLicenseSetting)) {
				applyLicenseMode(eduLicenseSetting);
			}
		} catch (EduLicenseException | IOException e) {
			logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_InitFailed, e.getMessage()));
		}
	}

	/**
	 * Returns false only for a null setting; a blank or non-https URL, or a failed fetch, throws
	 * instead, because fetchLicenseInfo either throws or returns a non-null info.
	 */
	private boolean applySetting(EduLicenseSetting eduLicenseSetting) throws EduLicenseException {
		// 配置为空，不生效
		if (eduLicenseSetting == null) {
			return false;
		}
		if (StringUtils.isBlank(eduLicenseSetting.url)) {
			throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_ServerUrlNull));
		}
		if (!eduLicenseSetting.url.startsWith(httpsPrefix)) {
			// 只支持https
			throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_SupportHttpsOnly));
		}
		// Daemon timer so it does not keep the JVM alive; the check first runs one hour after
		// scheduling (1000 * 60 * 60 = 3,600,000 ms) and then every hour.
		checkTimer = new Timer("EduLicenseChecker", true);
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_StartCheckEduLic));
					checkLicense();
					logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_FinishCheckEduLic));
				} catch (Exception e) {
					logger.warn(
							resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs, e.getMessage()));
				}
			}
		}, 1000 * 60 * 60L, 1000 * 60 * 60L);
		if (null != fetchLicenseInfo(eduLicenseSetting.url)) {
			return true;
		}
		return false;
	}

	public static void setInstance(EduLicenseManager instance) {
		EduLicenseManager.instance = instance;
	}

	public static synchronized void initIfAbsent(Config config) {
		if (instance == null) {
			instance = new EduLicenseManager(config);
		}
	}

	/**
	 * Connects with the new setting first and stores a new EduLicenseSetting built from it only
	 * when that succeeds, so a failed reset keeps the previous setting.
	 */
	public void reset(EduLicenseSetting setting) throws EduLicenseException {
		if (!applySetting(setting)) {
			throw new EduLicenseException(resourceManager.getMessage(Resource.EduLicenseManager_ConnectToEduLicCenterFailed));
		}
		this.setting = new EduLicenseSetting(setting);
	}




	public static synchronized EduLicenseManager getInstance() {
		return instance;
	}

	/**
	 * Runs on the timer thread; each exception is logged here, so a failed check does not end the
	 * Timer's thread and its schedule.
	 */
	private void checkLicense() {
		logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_StartCheckEduLic));
		try {
			fetchLicenseInfo(setting.url);
			logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_FinishCheckEduLic));
		} catch (Exception e) {
			logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs, e.getMessage()));
			logger.debug(resourceManager.getMessage(Resource.EduLicenseManager_CheckEduLicFailedAndReasonIs, e.getMessage()),e);
		}
	}

	/**
	 * Asks the center for the license of the given setting and lists its modules without touching
	 * the current license, availability or stored setting. The setting must be an
	 * EduLicenseSetting.
	 */
	@Override
	public List<LicenseEntryInfo> queryAllLicenseInfos(LicenseSetting newSetting) throws EduLicenseException {

		EduLicenseResult eduLicenseResult = requestLicense(((EduLicenseSetting) newSetting).url);
		return new ArrayList<>(parseLicenseEntries(eduLicenseResult));
	}

	private List<ModuleLicenseEntryInfo> parseLicenseEntries(EduLicenseResult eduLicenseResult)
			throws EduLicenseException {
		// An expiry message, or a missing data payload with a message, becomes an
		// EduLicenseException; JSON or date errors below are only logged, so callers may get an
		// empty or partly filled list.
		List<ModuleLicenseEntryInfo> entryInfoList = new ArrayList<>();
		// 请注意：捕获了很多异常但是不抛出，因此外层不会知道是否有异常。
		// 如果返回一个空的列表，外层无法区分是异常发生了或者列表为空
		if (expiredMessage.equals(eduLicenseResult.getMessage().trim())) {
			throw new EduLicenseException(expiredMessage);
		}
		if (eduLicenseResult.getData() == null && eduLicenseResult.getMessage()!=null) {
			throw new EduLicenseException(eduLicenseResult.getMessage());

		}
		JSONObject eduLicenseJsonObject = XML.toJSONObject(eduLicenseResult.getData());
		try {
			//解析时间
			String validity = eduLicenseResult.getValidity();
			// Each module entry gets the same expiry, parsed from the result's validity with the
			// yyyy-MM-dd pattern and formatted back the same way.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(validity);

			// For the iEdge product the feature element is read as a single object, giving one
			// entry; for other products it is read as an array with one entry per element.
			if(ProductTypeUtil.ProductType.iEdge == ProductTypeUtil.getProductType() ){
				JSONObject feature = eduLicenseJsonObject.getJSONObject("supermap_license").getJSONObject("feature");
				//解析生效的模块
				ModuleLicenseEntryInfo entryInfo = new ModuleLicenseEntryInfo();
				entryInfo.isTrial = false;
				entryInfo.licenseID = Long.parseLong(feature.optString("id"));
				entryInfo.licenseName = feature.optString("name");
				entryInfo.licenseStatus = true;//教育版固定为true
				entryInfo.expireDateTime = sdf.format(date);
				entryInfo.expireDate = date;
				entryInfoList.add(entryInfo);
			}else{
				JSONArray jsonArray = eduLicenseJsonObject.getJSONObject("supermap_license").getJSONArray("feature");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject feature = jsonArray.optJSONObject(i);
					//解析生效的模块
					ModuleLicenseEntryInfo entryInfo = new ModuleLicenseEntryInfo();
					entryInfo.isTrial = false;
					// The id text must be a decimal number; Long.parseLong throws
					// NumberFormatException, which neither catch below handles.
					entryInfo.licenseID = Long.parseLong(feature.optString("id"));
					entryInfo.licenseName = feature.optString("name");
					entryInfo.licenseStatus = true;//教育版固定为true
					entryInfo.expireDateTime = sdf.format(date);
					entryInfo.expireDate = date;
					entryInfoList.add(entryInfo);
				}
			}
		} catch (JSONException e) {
			logger.debug(e.getMessage(), e);
			logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicFailedAndReason));
		} catch (ParseException e) {
			logger.debug(e.getMessage(), e);
			logger.warn(e.getMessage());
		}
		return entryInfoList;
	}

	@Deprecated
	public void activeLicenseOld(EduLicenseSetting eduLicSetting) throws IOException, EduLicenseException {
		if (eduLicSetting.url == null) {
			eduLicSetting.url = setting.url;
		}
		activeLicense(eduLicSetting);
	}

	/**
	 * Order matters: reset must reach the center before the license mode is switched and the
	 * setting is written to config, so a failed activation changes neither.
	 */
	@Override
	public void activeLicense(LicenseSetting newSetting) throws IOException, EduLicenseException {
		// 激活的时候一定会请求服务器
		EduLicenseSetting eduLicenseSetting = (EduLicenseSetting) newSetting;
		reset(eduLicenseSetting);
		// 应用license模式
		applyLicenseMode(eduLicenseSetting);

		setting = eduLicenseSetting;

		// 持久化配置
		saveSetting(eduLicenseSetting);
	}

	/**
	 * Reports the stored setting and a new list of the module entries LicenseTool currently holds,
	 * taking the express license info when ServerLicenseChecker.isExpress() is true.
	 */
	@Override
	public CurrentLicenseResult getCurrentLicense() {
		LicenseInfo prdLicenseInfo;
		if (!ServerLicenseChecker.isExpress()) {
			prdLicenseInfo = LicenseTool.getLicenseInfo();
		} else {
			prdLicenseInfo = LicenseTool.getExpressLicenseInfo();
		}
		CurrentLicenseResult currentLicenseResult = new CurrentLicenseResult();
		currentLicenseResult.licenseSetting = instance.getEduLicenseSetting();
		currentLicenseResult.licenseEntryList = new ArrayList<>(
				prdLicenseInfo.entryInfos);
		return currentLicenseResult;
	}

	/**
	 * Synchronized so the timer check and user-driven activation cannot interleave their updates
	 * to currentLicenseInfo and LicenseTool. Success is recognised only by the exact text held in
	 * successMessage.
	 */
	private synchronized EduLicenseInfo fetchLicenseInfo(String newServerUrl) throws EduLicenseException {
		// 每次都会请求服务器
		EduLicenseResult eduLicenseResult = requestLicense(newServerUrl);

		if (successMessage.equals(eduLicenseResult.getMessage())) {
			available = true;
			EduLicenseInfo eduLicenseInfo = new EduLicenseInfo();
			eduLicenseInfo.des = eduLicenseResult.getDes();
			eduLicenseInfo.validity = eduLicenseResult.getValidity();
			eduLicenseInfo.data = eduLicenseResult.getData();
			eduLicenseInfo.message = eduLicenseResult.getMessage();
			try {
				// Reloading is skipped when the new info equals the current one, so the hourly
				// check does not refresh LicenseTool for an unchanged license; reload errors are
				// only logged at debug level.
				if (currentLicenseInfo == null || !currentLicenseInfo.equals(eduLicenseInfo)) {

					currentLicenseInfo = eduLicenseInfo;
					logger.debug("edu license : "+eduLicenseResult.getData());
					LicenseTool.setLicenseTxt(eduLicenseResult.getData());
					LicenseTool.refresh();
					LicenseChecker.validate();
				}
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}
			return currentLicenseInfo;
		} else {
			// On any non-success answer the license text is cleared before the exception is
			// thrown, so the server runs without the education license until a later fetch
			// succeeds.
			currentLicenseInfo = null;
			available = false;
			LicenseTool.setLicenseTxt(null);
			LicenseTool.refresh();
			licenseChangeListener.change(false);
			logger.warn(resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicFailedAndReason, eduLicenseResult.getMessage()));
			String message = resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicFailedAndReason);
			String replace = message.replace("{0}",eduLicenseResult.getMessage());
			throw new EduLicenseException(replace);
		}
	}

	public synchronized EduLicenseInfo getCurrentUserLicenseInfos() {
		return currentLicenseInfo;
	}

	/**
	 * 判断是否是可用的。
	 *
	 * @return 如果最近一次获取 License 成功了返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	public boolean isAvailable() {
		return available;
	}

	public EduLicenseSetting getEduLicenseSetting() {
		return setting != null ? new EduLicenseSetting(setting) : null;
	}

	private void applyLicenseMode(EduLicenseSetting eduLicenseSetting) throws IOException {
		LicenseChecker.setLicenseMode(LicenseMode.EduLicense);
		LicenseChecker.setEnabledmodules(eduLicenseSetting.enabledmodules, eduLicenseSetting.masterServerAddress);
	}

	public synchronized void addEduLicenseChangeListener(LicenseValidChangeListener eduLicenseChangeListener) {
		SimpleEventHelper.addListener(licenseChangeListener, eduLicenseChangeListener);
	}

	/**
	 * Clears the singleton as the last step, so getInstance returns null afterwards and
	 * EduLicenseUtils.standardize stops adjusting entries.
	 */
	@Override
	public void destroy() {
		try {
			if (checkTimer != null) {
				checkTimer.cancel();
				checkTimer = null;
			}
			LicenseTool.setLicenseTxt(null);
			LicenseTool.refresh();
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);

		}
		licenseChangeListener.change(false);
		instance = null;
	}

	/**
	 * Unlike destroy, also removes the license mode and education setting from the persisted
	 * config, so the next start does not reload them.
	 */
	@Override
	public synchronized void logOff() {
		destroy();
		configWriter.updateLicenseMode(null);
		configWriter.updateEduLicenseSetting(null);
	}

	/**
	 * An empty URL in the new setting is filled from the current one before the mode and setting
	 * are written through the ConfigWriter.
	 */
	private synchronized void saveSetting(EduLicenseSetting newSetting) {
		if(StringUtils.isEmpty(newSetting.url)) {
			newSetting.url = setting.url;
		}
		configWriter.updateLicenseMode(LicenseMode.EduLicense);
		configWriter.updateEduLicenseSetting(newSetting);
	}

	//请求访问权限，
	private EduLicenseResult requestLicense(String newServerUrl) {
		// A new service object is built for each request; the product type sent follows
		// ProductTypeUtil, with anything other than iEdge or iPortal sent as ISERVER.
		EduLicenseService eduLicenseService = new EduLicenseService();
		EduLicenseParam eduLicenseParam = new EduLicenseParam();

		ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();
		switch (productType){
			case iEdge:
				eduLicenseParam.setProductType(EduProductType.IEDGE);
				break;
			case iPortal:
				eduLicenseParam.setProductType(EduProductType.IPORTAL);
				break;
			default:
				eduLicenseParam.setProductType(EduProductType.ISERVER);
				break;
		}

		if (StringUtils.isNotBlank(newServerUrl)) {
			eduLicenseParam.setUrl(newServerUrl);
		}
		logger.info(resourceManager.getMessage(Resource.EduLicenseManager_RequestEduLicAndUrlIs, newServerUrl));
		EduLicenseResult eduLicenseResult = eduLicenseService.apply(eduLicenseParam);
		return eduLicenseResult;
	}
}
