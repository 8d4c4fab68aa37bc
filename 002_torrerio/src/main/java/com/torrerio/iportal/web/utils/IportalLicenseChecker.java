/*
 * Answers portal license questions: whether a product license type is allowed, and whether the
 * installation runs on the basic portal license. The basic-license answer is kept in a Guava
 * LoadingCache that reloads asynchronously on a single-thread executor. initCache rebuilds both
 * after destroy; isActivatedWithBasicLicense creates them on first use. Each load registers a
 * listener with the current license manager, so a license change clears the cache. Failures while
 * checking are reported as activated (true).
 */
package com.torrerio.iportal.web.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.licenses.ClassicLicenseManager;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public final class IportalLicenseChecker {
	private static final LocLogger logger = LogUtil.getLocLogger(IportalLicenseChecker.class);

	/**
	 * Static state that initCache replaces and destroy clears; it is shared by every caller in the
	 * process.
	 */
	@VisibleForTesting protected static ExecutorService executorService;
	@VisibleForTesting protected static LoadingCache<LicenseType, Boolean> activatedWithBasicLicense;
	/**
	 * Invalidating makes the next get load the value synchronously instead of serving a stale one.
	 * The null check covers a change that arrives after destroy.
	 */
	protected static LicenseValidChangeListener licenseValidChangeListener = new LicenseValidChangeListener() {
		@Override
		public void change(boolean licensevalid) {
			if (activatedWithBasicLicense != null) {
				activatedWithBasicLicense.invalidateAll();
			}
		}
	};

	private IportalLicenseChecker() {
	}

	/**
	 * A value is refreshed in the background once it is 10 minutes old, while get still returns
	 * the old value. An entry 60 minutes past its last write is dropped, so get blocks on a fresh
	 * load. Only the IPORTAL_BASIC key is used, hence maximumSize(1).
	 */
	public static void initCache() {
		destroy();
		executorService = Executors.newSingleThreadExecutor();
		activatedWithBasicLicense = CacheBuilder.newBuilder()
			.expireAfterWrite(60, TimeUnit.MINUTES)
			.refreshAfterWrite(10, TimeUnit.MINUTES)
			.maximumSize(1)
			.build(CacheLoader.asyncReloading(new CacheLoader<LicenseType, Boolean>() {
				// Only a NullPointerException becomes true here; other exceptions leave load and
				// are caught in isActivatedWithBasicLicense, which also returns true. The type
				// argument is ignored.
				protected Boolean loadActivatedSafely(LicenseType type) throws Exception {
					try {
						return loadActivatedWithBasicLicense();
					} catch (NullPointerException e) {
						logger.warn("check activatedWithBasicLicense failed. Exception: ", e);
						return true;
					}
				}

				@Override
				public Boolean load(LicenseType type) throws Exception {
					return loadActivatedSafely(type);
				}
			}, executorService));
	}

	/**
	 * shutdown lets queued reloads finish but accepts no new tasks. The executor reference is
	 * cleared only if it was not already shut down.
	 */
	public static void destroy() {
		if (activatedWithBasicLicense != null) {
			activatedWithBasicLicense = null;
		}

		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdown();
			executorService = null;
		}
	}

	public static boolean hasDataInsightsLicense(){
		return isAllowedLicense(LicenseType.IDATAINSIGHTS);
	}

	public static boolean hasDesigner3DLicense() {
		return isAllowedLicense(LicenseType.IDESIGNERTHREED);
	}

	/**
	 * Starts from the trial-version flag. The orElse lambda may replace it with the result of
	 * checking licenseType against the portal platform licenses; the AtomicBoolean holder is
	 * needed because a lambda cannot assign a local variable.
	 */
	private static boolean isAllowedLicense(LicenseType licenseType){
		AtomicBoolean isAllowed = new AtomicBoolean(LicenseChecker.isTrialVersion());
		ActionOnCondition.of(isAllowed.get()).orElse(()->{
			isAllowed.set(LicenseChecker.isAllowed(Lists.newArrayList(LicenseChecker.iPortalPlatformLicenses()),licenseType));
		});
		return isAllowed.get();
	}

	/**
	 * Creates the cache on first use. Any failure of get, including a loader exception, yields
	 * true.
	 */
	public static boolean isActivatedWithBasicLicense() {
		if (activatedWithBasicLicense == null) {
			initCache();
		}
		try {
			return activatedWithBasicLicense.get(LicenseType.IPORTAL_BASIC);
		} catch (Exception e) {
			logger.warn("check activatedWithBasicLicense failed. Exception: ", e);
			return true;
		}
	}

	/**
	 * A trial version is never basic. For the edu, web and default modes the answer is whether the
	 * current license setting's enabled modules list IPORTAL_BASIC. A null current-license result
	 * throws a NullPointerException, which the cache loader turns into true.
	 */
	public static boolean loadActivatedWithBasicLicense() {
		if (LicenseChecker.isTrialVersion()) {
			return false;
		}
		String[] enabledModules = new String[0];
		switch (LicenseChecker.getLicenseMode()) {
			case EduLicense:
				EduLicenseManager eduLicenseManager = EduLicenseManager.getInstance();
				eduLicenseManager.addEduLicenseChangeListener(licenseValidChangeListener);
				CurrentLicenseResult eduLicenseResult = eduLicenseManager.getCurrentLicense();
				if (eduLicenseResult.licenseSetting instanceof EduLicenseSetting) {
					EduLicenseSetting licenseSetting = (EduLicenseSetting) eduLicenseResult.licenseSetting;
					enabledModules = licenseSetting.enabledmodules;
				}
				break;
			case WebLicense:
				WebLicenseManager webLicenseManager = WebLicenseManager.getInstance();
				webLicenseManager.addWebLicenseChangeListener(licenseValidChangeListener);
				CurrentLicenseResult webLicenseResult = webLicenseManager.getCurrentLicense();
				if (webLicenseResult.licenseSetting instanceof WebLicenseSetting) {
					WebLicenseSetting licenseSetting =(WebLicenseSetting) webLicenseResult.licenseSetting;
					enabledModules = licenseSetting.enabledmodules;
				}
				break;
			case CloudLicense:
				CloudLicenseManager cloudLicenseManager = CloudLicenseManager.getInstance();
				cloudLicenseManager.addCloudLicenseChangeListener(licenseValidChangeListener);
				// Cloud mode decides directly: basic only when IPORTAL is not allowed but
				// IPORTAL_BASIC is.
				return !LicenseChecker.isAllowed(LicenseType.IPORTAL) && LicenseChecker.isAllowed(LicenseType.IPORTAL_BASIC);
			case DefaultLicense:
				ClassicLicenseManager defaultLicenseManager = ClassicLicenseManager.getInstance();
				defaultLicenseManager.addLicenseChangeListener(licenseValidChangeListener);
				CurrentLicenseResult defaultLicenseResult = defaultLicenseManager.getCurrentLicense();
				if (defaultLicenseResult.licenseSetting instanceof ClassicLicenseSetting) {
					ClassicLicenseSetting licenseSetting =  (ClassicLicenseSetting) defaultLicenseResult.licenseSetting;
					enabledModules = licenseSetting.enabledmodules;
				}
				break;
			default:
				enabledModules = new String[0];
		}
		// ArrayUtils.contains returns false for a null array. For example, modules
		// {"IPORTAL","IPORTAL_BASIC"} give true, and {"IPORTAL"} gives false.
		return ArrayUtils.contains(enabledModules, LicenseType.IPORTAL_BASIC.name());
	}

}
