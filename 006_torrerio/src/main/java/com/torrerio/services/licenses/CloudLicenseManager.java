/*
 * Manages a cloud-hosted license for the server. It logs in to a remote LicenseService with a user
 * name and password and lists the formal and trial licenses that match the running product. It
 * then activates one for this machine, installs the returned license text through LicenseTool and
 * LicenseChecker, and returns it on logout, on re-activation or once it has expired. A single
 * instance is built through initIfAbsent, which constructs the manager and then applies a saved
 * CloudLicenseSetting, logging in and re-activating where that setting asks for it. The shared
 * state is the login flag, the current setting, the cache of licenses keyed by id and the open
 * service; login, logout, activation and return write the setting back through the ConfigWriter. A
 * daemon timer runs checkLicense every hour, and listeners on the delegate hear change(true) after
 * activation and change(false) after logout or expiry.
 */
package com.torrerio.services.licenses;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.License;
import com.torrerio.cloudlicense.api.LicenseService;
import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.LicenseId;
import com.torrerio.cloudlicense.commontypes.LicenseInfo;
import com.torrerio.cloudlicense.commontypes.MachineInfo;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ReturnId;
import com.torrerio.cloudlicense.commontypes.ReturnLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ServiceResponse;
import com.torrerio.cloudlicense.commontypes.SoftwareInfo;
import com.torrerio.cloudlicense.commontypes.Version;
import com.torrerio.cloudlicense.impl.LicenseServiceFactory;
import com.torrerio.license.commontypes.Module;
import com.torrerio.license.commontypes.ProductType;
import com.torrerio.online.sso.AuthenticationException;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.server.host.webapp.LicenseException;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.CloudLicenseActiveMode;
import com.torrerio.services.components.commontypes.CloudLicenseEntryInfo;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseStatus;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseRuler;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 云许可管理类
 */
public final class CloudLicenseManager implements LicenseManager {

    /**
     * Shared listener that activeLicense(LicenseSetting) adds to the delegate and userLogout
     * removes from it.
     */
    public static LicenseValidChangeListener licenseValidChangeListener;
    /**
     * Fixed id given to the trial entry built locally; isTrial also matches the same literal
     * directly, so a trial is recognised even when it is not in the cache.
     */
    private static final String TRIAL_LICENSE_ID = "TRIALLICENSEID";
    //单例对象
    private static volatile CloudLicenseManager instance;
    //多语资源对象
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    //日志对象
    private static final LocLogger logger = LogUtil.getLocLogger(CloudLicenseManager.class, resourceManager);

    /**
     * Delegate that forwards change(boolean) to the listeners added through SimpleEventHelper;
     * activation fires true, and logout and expiry fire false.
     */
    private LicenseValidChangeListener changeListenerDelegate = (LicenseValidChangeListener) SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);

    private static final String CHARSET_NAME = "utf-8";
    /**
     * Joins the message and the cause text in rethrowError's debug log line.
     */
    private static final String CAUSE_SEPARATOR = ";cause by:";
    /**
     * Set by userLogin and by the offline branch of applySetting, and cleared by userLogout;
     * checkLoggedIn and persistSetting both branch on it.
     */
    private boolean loggedIn = false;
    /**
     * Current account and activation state; it is persisted as is while logged in, and
     * getCloudLicenseSetting hands out a copy with the password cleared.
     */
    private CloudLicenseSetting setting;
    /**
     * Licenses seen in the last refresh, keyed by license id; activation, isTrial and
     * findApplyDays read it, so it must be refreshed before they run.
     */
    private Map<String, CloudLicenseEntryInfo> licenseInfosById = Maps.newHashMap();
    /**
     * Directory holding the license file that deleteLicenseFile removes; it is static, so
     * setUgoPath changes it for every instance.
     */
    private static String ugoPath = Tool.getSystemUGOPath();
    /**
     * Daemon timer started in the constructor and cancelled in destroy.
     */
    private Timer checkTimer;
    private ConfigWriter configWriter;
    private LicenseService licenseService;
    /**
     * True while an activated trial was marked by the service as a staff license; cleared along
     * with the other active fields.
     */
    private boolean staffLicense = false;
    /**
     * Maps specific service result codes to localized text that serviceResponseSucceeded uses in
     * place of the service's own description.
     */
    private HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

    /**
     * Result codes that serviceResponseSucceeded treats as success.
     */
    Set<Integer> ignoredCodes;

    /**
     * The constructor only wires the resources and starts the timer; login and activation happen
     * afterwards in applySetting, which initIfAbsent calls.
     */
    private CloudLicenseManager(ConfigWriter sourceWriter) throws CloudLicenseException {
        errorMessages.put(1418, resourceManager.getMessage(Resource.CloudLicenseManager_LicenseNotAvaliable));
        errorMessages.put(1425, resourceManager.getMessage(Resource.CloudLicenseManager_LicenseMACLimit));

        this.ignoredCodes = Sets.newHashSet(1453, 1454, 1455, 1456);

        setConfigWriter(sourceWriter);
        // Runs as a daemon thread, so the timer does not keep the JVM alive at shutdown.
        checkTimer = new Timer("CouldLicenseChecker", true);  //守护线程
        // The first run is delayed by one hour (3600000 ms) and then repeats hourly; exceptions
        // are caught inside run because an uncaught one would end the Timer thread and stop all
        // later checks.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_StartCheckCloudLicense));
                    checkLicense();
                    logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_CheckCloudLicenseFinished));
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailedAndExceptionMessageIs) + e.getMessage());
                }
            }
        }, 3600000, 3600000);  // 每 1 小时检测
    }

    /**
     * 根据设置新建云许可管理类，给结构体赋值
     *
     * @param settingSource
     */
    private void applySetting(CloudLicenseSetting settingSource) {
        //构造设置
        if (settingSource == null) {
            // A null source yields a default setting; otherwise the source is copied, so assigning
            // fields of setting does not alter the caller's object.
            setting = new CloudLicenseSetting();
        } else {
            setting = new CloudLicenseSetting(settingSource);
        }

        //激活模式
        if (setting.activeMode == null) {
            // A setting saved without a mode is treated as ONLINE.
            setting.activeMode = CloudLicenseActiveMode.ONLINE;
        }

        // Without both a user name and a password nothing happens and the manager stays logged
        // out. An OFFLINE setting with an active id relies on the license already held locally: it
        // is marked logged in and LicenseTool is refreshed without contacting the service. Any
        // other case logs in, refreshes the cache and re-activates the saved id. Errors are only
        // logged, so initIfAbsent still succeeds when the service cannot be reached.
        try {
            // 如果账号为空不应登录
            if (StringUtils.isNotEmpty(setting.userName) && StringUtils.isNotEmpty(setting.password)) {
                if (StringUtils.isNotEmpty(setting.activeLicenseId) && CloudLicenseActiveMode.OFFLINE.equals(setting.activeMode)) {
                    loggedIn = true;
                    LicenseTool.refresh();
                } else {
                    userLogin(setting.userName, setting.password);
                    //判断当前服务器中的云许可列表中有无激活的许可
                    refreshCurrentUserLicenseInfos();
                    if (StringUtils.isNotEmpty(setting.activeLicenseId)) {
                        // activeLicense returns whatever is active and then applies settingSource
                        // again, so a new return id replaces the saved one.
                        activeLicense(settingSource);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_InitializeLicenseFailedAndExceptionMessageIs) + e.getMessage());
            logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_InitializeLicenseFailedAndExceptionMessageIs) + e.getMessage(), e);
        }
    }

    public synchronized void setConfigWriter(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    /**
     * Order matters here. The license is returned while still logged in, because
     * returnActiveLicense calls checkLoggedIn and may need the service. loggedIn is cleared before
     * persistSetting, so the config writer stores a null mode and a null setting.
     */
    public synchronized void userLogout() throws CloudLicenseException {
        checkLoggedIn();
        //取消当前激活的
        returnActiveLicense();
        setting.userName = null;
        setting.password = null;
        setting.eMail = null;

        // The service is closed and dropped, so the next userLogin creates one with the new
        // credentials; an IOException on close is logged and logout carries on.
        if (licenseService != null) {
            try {
                licenseService.close();
            } catch (IOException e) {
                logger.warn("We have an IOException when cloudlicense userlogout !", e);
            }
            licenseService = null;
        }

        loggedIn = false;
        persistSetting();
        LicenseTool.refresh();
        changeListenerDelegate.change(false);
        removeLicenseChangeListener(licenseValidChangeListener);
    }

    /**
     * Guard for the operations that need an account; it throws a localized not-logged-in error.
     */
    private synchronized void checkLoggedIn() throws CloudLicenseException {
        if (!loggedIn) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_NoLogin));
        }
    }

    /**
     * While logged in, writes the CloudLicense mode and the full setting; when logged out, clears
     * both, so a restart does not log in again.
     */
    private synchronized void persistSetting() {
        if (loggedIn) {
            configWriter.updateLicenseMode(LicenseMode.CloudLicense);
            configWriter.updateCloudLicenseSetting(setting);
        } else {
            configWriter.updateLicenseMode(null);
            configWriter.updateCloudLicenseSetting(null);
        }
    }

    /**
     * 用户登录
     *
     * @param userName
     * @param password
     * @throws CloudLicenseException
     */
    public synchronized void userLogin(String userName, String password) throws CloudLicenseException {
        // A second login without a logout is rejected. An existing service object is kept, so the
        // arguments build a new one only when none is open.
        if (loggedIn)
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HaveALogin));
        if (licenseService == null)
            licenseService = createLicenseService(userName, password);
        setting.userName = userName;
        setting.password = password;
        // The user name also serves as the e-mail address.
        setting.eMail = userName;
        loggedIn = true;
        persistSetting();
    }

    /**
     * Empty credentials fail with IllegalArgumentException before any network call. Authentication
     * failures and any other failures become a CloudLicenseException carrying the localized
     * login-failed message and no cause. rethrowError always throws, so the final return null is
     * never reached.
     */
    private LicenseService createLicenseService(String userName, String password) throws CloudLicenseException {
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.CloudLicenseManager_EnterUserNameAndPassword));
        }
        try {
            return LicenseServiceFactory.create(userName, password, resolveProductType());
        } catch (AuthenticationException e) {
            rethrowError(resourceManager.getMessage(Resource.CloudLicenseManager_LoginFailed), null);
        } catch (Exception e) {
            rethrowError(resourceManager.getMessage(Resource.CloudLicenseManager_LoginFailed), null);
        }
        return null;
    }

    /**
     * Recreates the service from the stored credentials on paths that run after the service was
     * dropped.
     */
    private LicenseService getOrCreateService() throws CloudLicenseException {
        if (null == licenseService) {
            licenseService = createLicenseService(setting.userName, setting.password);
        }
        return licenseService;
    }

    /**
     * Maps the running product to the cloud product type: iEdge to IEXPRESS, iPortal to IPORTAL,
     * anything else to ISERVER. The same value filters the license list and is sent in the query
     * and apply requests.
     */
    private ProductType resolveProductType() {
        ProductTypeUtil.ProductType pt = ProductTypeUtil.getProductType();
        switch (pt) {
            case iEdge:
                return ProductType.IEXPRESS;
            case iPortal:
                return ProductType.IPORTAL;
            default:
                return ProductType.ISERVER;
        }
    }

    /**
     * 获取当前用户的云许可列表
     *
     * @return
     */
    public synchronized List<CloudLicenseEntryInfo> getCurrentUserLicenseInfos() throws CloudLicenseException {
        // Returns a new list built from the cache without contacting the service; it stays empty
        // until a refresh has run.
        checkLoggedIn();
        return Lists.newArrayList(licenseInfosById.values());
    }

    /**
     * Lists the licenses of any account without changing this manager's state. The cached service
     * is reused when logged in under the same user name; otherwise a temporary service is created
     * from the given credentials and closed in finally. The argument must be a CloudLicenseSetting
     * with a non-null user name, since it is cast and dereferenced.
     */
    @Override
    public List<LicenseEntryInfo> queryAllLicenseInfos(LicenseSetting licenseSetting) throws CloudLicenseException, IOException {
        CloudLicenseSetting setting = (CloudLicenseSetting) licenseSetting;
        String userName = setting.userName;
        String password = setting.password;
        LicenseService licenseService = this.licenseService;
        boolean isNewLicenseServer = false;
        try {
            if (isHasLogin() && userName.equals(this.setting.userName)) {
                licenseService = this.licenseService;
            } else {
                isNewLicenseServer = true;
                licenseService = createLicenseService(userName, password);
            }
            return new ArrayList(queryLicenseInfos(licenseService));
        } finally {
            if (isNewLicenseServer && (licenseService != null)) {
                licenseService.close();
            }
        }
    }

    /**
     * Clears the cache first, so if the query throws the cache is left empty rather than stale. On
     * success it holds the returned entries, and a later duplicate of an id replaces an earlier
     * one.
     */
    @Deprecated
    public synchronized List<CloudLicenseEntryInfo> refreshCurrentUserLicenseInfos() throws CloudLicenseException {
        checkLoggedIn();
        licenseInfosById.clear();
        List<CloudLicenseEntryInfo> licenseInfos;
        licenseInfos = queryLicenseInfos(licenseService);
        for (CloudLicenseEntryInfo cli : licenseInfos) {
            licenseInfosById.put(cli.id, cli);
        }
        return licenseInfos;
    }

    /**
     * Builds display entries from the formal list plus an optional trial entry. A formal entry is
     * skipped when it is null, belongs to another product type, has no localized product name, or
     * is locked to a MAC other than this machine's default MAC.
     */
    private List<CloudLicenseEntryInfo> queryLicenseInfos(LicenseService licenseService) throws CloudLicenseException {
        QueryFormalLicenseResponse queryLicenseResponse = queryFormalLicenses(licenseService);
        List<CloudLicenseEntryInfo> cloudLicenses = new ArrayList<CloudLicenseEntryInfo>();
        ProductType major = resolveProductType();
        if (null != queryLicenseResponse && null != queryLicenseResponse.licenses) {
            for (LicenseInfo la : queryLicenseResponse.licenses) {
                if (null == la) continue;
                if (major != la.productType) continue;
                String productName = (la.productId == null) ? null : la.productId.getLocalProductName();
                if (StringUtils.isBlank(productName)) continue;
                // 不返回已被其他机器锁定的云许可
                String lockMacAddr = la.lockMacAddr;
                if (StringUtils.isNotEmpty(lockMacAddr) && !License.getDefaultMac().equals(lockMacAddr)) {
                    logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_LicenseAlreadyUsed));
                    continue;
                }
                CloudLicenseEntryInfo cl = new CloudLicenseEntryInfo();
                // Module names keep the positions of the module codes, and a null module leaves a
                // null name in its slot; for example, codes [A, null] give names [name of A,
                // null].
                Module[] moduleCode = la.moduleCode;
                String[] moduleStr;
                moduleStr = new String[moduleCode.length];
                for (int i = 0; i < moduleCode.length; i++) {
                    Module m = moduleCode[i];
                    if (m != null)
                        moduleStr[i] = m.getLocaleName();
                }
                cl.id = la.id.value();
                cl.productInfo = productName;
                cl.moduleNames = moduleStr;
                // Permanent licenses are given 99999 remaining days in place of the service's
                // count.
                if (la.permanent) {
                    cl.remianDays = 99999;
                } else {
                    cl.remianDays = la.remainDays;
                }
                // The service status is mapped by enum constant name, so a status name that
                // CloudLicenseStatus lacks throws IllegalArgumentException.
                cl.status = CloudLicenseStatus.valueOf(la.status.toString());
                cl.isTrial = false;
                cloudLicenses.add(cl);
            }
        }
        // The trial is not part of the formal list; when the service reports that a trial is
        // available, a locally built entry carrying the staff flag is appended.
        QueryTrialLicenseResponse trialResponse = queryTrialLicense(licenseService);
        if (trialResponse.trial) {
            CloudLicenseEntryInfo trialLicense = createTrialLicenseInfo();
            trialLicense.isStaff = trialResponse.staff;
            cloudLicenses.add(trialLicense);
        }
        return cloudLicenses;
    }

    /**
     * The trial entry is built without data from the service: a fixed id, localized names,
     * NON_ALLOCATED status and 90 remaining days.
     */
    private CloudLicenseEntryInfo createTrialLicenseInfo() {
        CloudLicenseEntryInfo ti = new CloudLicenseEntryInfo();
        ti.id = TRIAL_LICENSE_ID;  // 试用许可使用固定id
        ti.isTrial = true;
        ti.moduleNames = new String[]{resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicense)};
        ti.productInfo = resourceManager.getMessage(Resource.CloudLicenseManager_TrialVersion);
        ti.status = CloudLicenseStatus.NON_ALLOCATED;
        ti.remianDays = 90;
        return ti;
    }

    private QueryFormalLicenseResponse queryFormalLicenses(LicenseService service) throws CloudLicenseException {
        QueryFormalLicenseRequest queryLicenseRequest = new QueryFormalLicenseRequest();

        Integer maxResultCount = Integer.MAX_VALUE;
        queryLicenseRequest.pageCount(maxResultCount);
        queryLicenseRequest.productType(resolveProductType());
        queryLicenseRequest.version(currentVersion());

        ServiceResponse<QueryFormalLicenseResponse> queryLicenseResponse = null;
        // An IOException becomes a CloudLicenseException through rethrowError, and a failing code
        // throws in serviceResponseSucceeded, so data is returned only for a successful or ignored
        // response.
        try {
            queryLicenseResponse = service.query(queryLicenseRequest);
        } catch (IOException e) {
            rethrowError("Get license failed !", e);
        }
        serviceResponseSucceeded(queryLicenseResponse);
        return queryLicenseResponse.data;
    }

    /**
     * Every request is tagged with Version.getLatestVersion().
     */
    private Version currentVersion() {
        return Version.getLatestVersion();
    }

    private QueryTrialLicenseResponse queryTrialLicense(LicenseService licenseService) throws CloudLicenseException {
        QueryTrialLicenseRequest queryTrialLicenseReq = new QueryTrialLicenseRequest();
        queryTrialLicenseReq.productType(resolveProductType());
        queryTrialLicenseReq.version(currentVersion());

        ServiceResponse<QueryTrialLicenseResponse> queryTrialResponse = null;
        try {
            queryTrialResponse = licenseService.query(queryTrialLicenseReq);
        } catch (IOException e) {
            rethrowError("Get license failed !", e);
        }
        // Unlike the formal query, a failing result code is not propagated here: the data is
        // replaced by a response saying no trial and no staff, so listing still succeeds when the
        // trial query is rejected. Only an IOException aborts the listing.
        try {
            serviceResponseSucceeded(queryTrialResponse);
        } catch (Exception e) {
            queryTrialResponse.data = new QueryTrialLicenseResponse();
            queryTrialResponse.data.trial = false;
            queryTrialResponse.data.staff = false;
        }
        // A successful response that carries no data is treated the same way.
        if (null == queryTrialResponse.data) {
            queryTrialResponse.data = new QueryTrialLicenseResponse();
            queryTrialResponse.data.trial = false;
            queryTrialResponse.data.staff = false;
        }
        return queryTrialResponse.data;
    }

    /**
     * A null result or code 0 counts as success, and codes in ignoredCodes return silently. Any
     * other code throws, with the code number prefixed to the mapped localized message or to the
     * service's description. For example, code 1418 yields "1418" followed by its mapped text,
     * while an unmapped code uses result.des.
     */
    public void serviceResponseSucceeded(ServiceResponse<?> result) throws CloudLicenseException {
        if (null != result && result.code != 0) {
            if (ignoredCodes.contains(result.code)) return;
            if (errorMessages.containsKey(result.code)) {
                throw new CloudLicenseException(result.code + errorMessages.get(result.code));
            } else {
                throw new CloudLicenseException(result.code + result.des);
            }
        }
    }

    /**
     * 获取当前激活的许可信息
     * 注意，返回结果可能为空
     *
     * @return
     * @throws CloudLicenseException
     */
    public synchronized CloudLicenseEntryInfo getCurrentActiveLicenseInfo() throws CloudLicenseException {
        // Throws when not logged in. Returns null when no license is active or when the active id
        // is missing from the cache, for example after a refresh no longer lists it.
        this.checkLoggedIn();
        if (StringUtils.isEmpty(setting.activeLicenseId))
            return null;
        return licenseInfosById.get(setting.activeLicenseId);
    }

    /**
     * 获取当前激活的状态
     *
     * @return
     */
    public synchronized CloudLicenseActiveMode getCurrentActiveLicenseStatus() {
        // Reads the mode without a login check, so it also answers while logged out.
        return setting.activeMode;
    }

    /**
     * Requires a login and otherwise throws IllegalStateException. The list is refreshed from the
     * service, and a refresh failure yields an empty list rather than an error. The returned
     * setting has its password cleared.
     */
    @Override
    public CurrentLicenseResult getCurrentLicense() {
        if (isHasLogin()) {
            CurrentLicenseResult currentLicenseInfo = new CurrentLicenseResult();
            CloudLicenseSetting setting = this.getCloudLicenseSetting();
            List<CloudLicenseEntryInfo> infoList;
            try {
                infoList = this.refreshCurrentUserLicenseInfos();
                currentLicenseInfo.licenseEntryList = new ArrayList<CloudLicenseEntryInfo>(infoList);
            } catch (CloudLicenseException e) {
                currentLicenseInfo.licenseEntryList = Lists.newArrayList();
            }
            currentLicenseInfo.licenseSetting = setting;
            return currentLicenseInfo;
        } else {
            throw new IllegalStateException(resourceManager.getMessage(Resource.CloudLicenseManager_NoLogin));
        }
    }

    @Override
    public synchronized void activeLicense(LicenseSetting licenseSetting) throws CloudLicenseException {
        // The shared static listener is registered first, so it hears the change(true) that this
        // activation fires.
        CloudLicenseManager.this.addCloudLicenseChangeListener(licenseValidChangeListener);
        CloudLicenseSetting setting = (CloudLicenseSetting) licenseSetting;
        // Switching to a different account logs the current one out first, which also returns its
        // active license; the same account keeps its session and its service.
        if (!isHasLogin() || !setting.userName.equals(this.setting.userName)) {
            if (isHasLogin()) {
                userLogout();
            }
            userLogin(setting.userName, setting.password);
        }
        // The refresh must come before the return and the activation: returnActiveLicense uses the
        // cache to tell a trial from a formal license, and validation checks the requested id
        // against the cache.
        refreshCurrentUserLicenseInfos(); // 先拉取该账户下的license信息

        returnActiveLicense(); // 取消其他激活的信息

        activateFromSetting(setting);
    }

    /**
     * Validates first, then activates with the setting's id, mode and master server address.
     */
    private void activateFromSetting(CloudLicenseSetting activateSetting) throws CloudLicenseException {
        validateActivation(activateSetting.activeLicenseId, activateSetting.activeMode, activateSetting.masterServerAddress);
        boolean isTrial = isTrial(activateSetting.activeLicenseId);
        activateLicense(activateSetting.activeLicenseId, activateSetting.activeMode, activateSetting.masterServerAddress, isTrial);
    }

    /**
     * A non-blank master server address is checked by LicenseManagerHelper, and its
     * LicenseException is rewrapped.
     */
    private void validateActivation(String activeLicenseId, CloudLicenseActiveMode activeMode, String masterServerAddress) throws CloudLicenseException {
        validateLicenseForActivation(activeLicenseId, activeMode);
        if (StringUtils.isNotBlank(masterServerAddress)) {
            try {
                LicenseManagerHelper.checkMasterNodeValid(masterServerAddress);
            } catch (LicenseException e) {
                throw new CloudLicenseException(e.getMessage(), e);
            }
        }
    }

    /**
     * Rejects an empty id. An id missing from the cache triggers one refresh and is rejected if it
     * is still missing. A null mode counts as ONLINE only for this check, and a trial may not be
     * activated OFFLINE.
     */
    private void validateLicenseForActivation(String activeLicenseId, CloudLicenseActiveMode activeMode) throws CloudLicenseException {
        // 许可id为空不应激活
        if (StringUtils.isEmpty(activeLicenseId)) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HasLicenseOrNot));
        }

        //激活时先刷新服务器列表，查看许可是否存在
        if (!licenseInfosById.containsKey(activeLicenseId)) {
            refreshCurrentUserLicenseInfos();
            // 在刷新之后再次检查
            if (!licenseInfosById.containsKey(activeLicenseId)) {
                throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HasLicenseOrNot));
            }
        }

        if (activeMode == null) {
            activeMode = CloudLicenseActiveMode.ONLINE;
        }
        //是否是试用许可
        boolean isTrial = isTrial(activeLicenseId);
        //试用许可不应允许修改为离线激活
        if (CloudLicenseActiveMode.OFFLINE.equals(activeMode) && isTrial) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicenseCannotOffLine));
        }
    }

    //激活云许可
    @Deprecated
    public void activeLicense(String activeLicenseId, CloudLicenseActiveMode activeMode) throws CloudLicenseException {
        // Path without a master server address. Unlike activeLicense(LicenseSetting), it neither
        // logs in again nor refreshes first, unless validation finds the id missing from the
        // cache.
        checkLoggedIn();
        validateLicenseForActivation(activeLicenseId, activeMode);

        boolean isTrial = isTrial(activeLicenseId);
        returnActiveLicense();
        activateWithTrialFlag(activeLicenseId, activeMode, isTrial);
    }

    /**
     * Applies for the license, records the result in setting, persists it and installs the license
     * text. A randomly generated MAC only produces a warning; the request still goes out with it.
     */
    private void activateLicense(String activeLicenseId, CloudLicenseActiveMode activeMode, String masterServerAddress, boolean isTrial) throws CloudLicenseException {

        ActivedLicenseInfo activeInfo;
        MachineInfo machine = buildMachineInfo();
        SoftwareInfo software = new SoftwareInfo();
        software.productType = resolveProductType();
        software.version = currentVersion();
        if (License.isRandomMac(machine.macAddr)) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_UseRandomMacAdd));
        }
        logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicense.name(), activeLicenseId));
        if (isTrial) {
            activeInfo = applyTrialLicense(software, machine);
        } else {
            int useDays = findApplyDays(activeLicenseId, activeMode);
            activeInfo = applyFormalLicense(activeLicenseId, software, machine, useDays);
        }
        // The setting is updated only after the apply succeeded, so a failed apply leaves these
        // fields as they were.
        setting.activeLicenseId = activeLicenseId;
        setting.activeMode = activeMode;
        setting.activeLicenseReturnId = activeInfo.returnId;
        setting.masterServerAddress = masterServerAddress;
        StringBuilder builder = new StringBuilder();
        builder.append(resourceManager.getMessage(Resource.CloudLicenseManager_ActivatedLicense));
        builder.append(setting.activeLicenseId);
        if (StringUtils.isNotBlank(setting.activeLicenseReturnId)) {
            builder.append(";");
            builder.append(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicenseID));
            builder.append(setting.activeLicenseReturnId);
        }
        if (StringUtils.isNotBlank(setting.masterServerAddress)) {
            builder.append(";");
            builder.append(resourceManager.getMessage(Resource.CloudLicenseManager_MasterServerAddress));
            builder.append(setting.masterServerAddress);
        }
        logger.info(builder.toString());
        // The setting is persisted before the license text is installed, so a failure in
        // setLicenseTxt throws to the caller while the activation stays saved in the config.
        persistSetting();
        // 把许可保存到文件
        try {
            LicenseTool.setLicenseTxt(activeInfo.license);
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_SaveLicenseToFileFailed) + activeInfo.license);
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_SaveLicenseFailed));
        }

        // 设置: 是否多节点授权, 包数量授权, 包有效天数
        try {
            // isNoneBlank with a single argument acts as a not-blank check; only then is the extra
            // service-node module enabled for the master server.
            if(StringUtils.isNoneBlank(masterServerAddress)) {
                LicenseChecker.setEnabledmodules(new String[]{LicenseType.SERVICE_NODE_ADDITION.name()}, masterServerAddress);
            }
            LicenseChecker.setLicenseMode(LicenseMode.CloudLicense);

            // Errors in this block are only logged at debug, so the activation still stands even
            // if module setup fails.
            LicenseTool.refresh();
            // 如果授权未检查通过，禁用ugo
            if (LicenseChecker.getEnablemodules() == null || LicenseChecker.getEnablemodules().length == 0) {
                LicenseRuler.setUgoLicenses(Arrays.asList(LicenseRuler.getIserverLics()));
            }

            // Listeners are notified only if the steps above succeeded, since change(true) sits
            // inside the same try.
            changeListenerDelegate.change(true);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
    }

    @Deprecated
    private void activateWithTrialFlag(String activeLicenseId, CloudLicenseActiveMode activeMode, boolean isTrial) throws CloudLicenseException {
        activateLicense(activeLicenseId, activeMode, null, isTrial);
    }

    /**
     * Identifies the machine to the service by host name and default MAC; the same MAC decides in
     * queryLicenseInfos which locked licenses are listed.
     */
    private MachineInfo buildMachineInfo() {
        MachineInfo machine = new MachineInfo();
        machine.name = Tool.getHostName();
        machine.macAddr = License.getDefaultMac();
        return machine;
    }

    /**
     * Only checks that the id is in the cache; each formal application asks for 1 day.
     */
    private int findApplyDays(String activeLicense, CloudLicenseActiveMode activeMode) throws CloudLicenseException {
        CloudLicenseEntryInfo re = licenseInfosById.get(activeLicense);
        if (re == null) {
            throw new CloudLicenseException("Cannot find license !");
        }
        return 1;
    }

    /**
     * A trial application always asks for 1 day, and the staff flag from the response is stored
     * for hasActivedStaffLicense. An IOException becomes a localized trial-failure error.
     */
    private ActivedLicenseInfo applyTrialLicense(SoftwareInfo softwareInfo, MachineInfo machineInfo) throws CloudLicenseException {
        LicenseService ls = getOrCreateService();
        ApplyTrialLicenseRequest atlReq = new ApplyTrialLicenseRequest();

        ServiceResponse<ApplyTrialLicenseResponse> applyResult;
        try {
            atlReq.machine = (machineInfo);
            atlReq.software = (softwareInfo);
            atlReq.days = 1; //试用许可固定为1天有效期
            applyResult = ls.apply(atlReq);
        } catch (IOException e) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveTrialLicenseFailed), e);
        }
        serviceResponseSucceeded(applyResult);
        ApplyTrialLicenseResponse atl = applyResult.data;
        this.staffLicense = atl.isSuperMapStaffLicense();
        return buildActivatedInfo(atl.license, atl.returnId);
    }

    /**
     * Both the license text and the return id must be non-blank; the return id is needed later to
     * give the license back.
     */
    private ActivedLicenseInfo buildActivatedInfo(String license, ReturnId returnId) throws CloudLicenseException {
        if (StringUtils.isBlank(license)) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicenseFailed_DataNull));
        }
        if (returnId == null || StringUtils.isBlank(returnId.value())) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicenseFailed_ReturnIdNull));
        }
        return new ActivedLicenseInfo(license, returnId.value());
    }

    /**
     * Any exception raised while building or sending the request is wrapped, with the license id
     * in the message; the result code is checked afterwards.
     */
    private ActivedLicenseInfo applyFormalLicense(String activeLicenseId, SoftwareInfo softwareInfo, MachineInfo machineInfo, int days) throws CloudLicenseException {
        LicenseService ls = getOrCreateService();
        ApplyFormalLicenseRequest afReq = new ApplyFormalLicenseRequest();

        ServiceResponse<ApplyFormalLicenseResponse> applyResult;
        try {
            afReq.licenseId = new LicenseId(activeLicenseId);
            afReq.machine = machineInfo;
            afReq.software = softwareInfo;
            afReq.days = days;
            applyResult = ls.apply(afReq);
        } catch (Exception e) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveFormalLicenseFailed, activeLicenseId), e);
        }
        serviceResponseSucceeded(applyResult);
        ApplyFormalLicenseResponse afl = applyResult.data;
        return buildActivatedInfo(afl.license, afl.returnId);
    }

    /**
     * Pairs the license text with the return id from one successful apply.
     */
    private class ActivedLicenseInfo {
        String returnId;
        String license;

        ActivedLicenseInfo(String license, String returnId) {
            this.returnId = returnId;
            this.license = license;
        }
    }

    /**
     * The fixed trial id matches without the cache. Any other id is a trial only when its cached
     * entry says so, so an id missing from the cache counts as formal.
     */
    public boolean isTrial(String activeLicense) {
        if ("TRIALLICENSEID".equals(activeLicense)) {
            return true;
        }
        CloudLicenseEntryInfo cloudLicenseEntryInfo = licenseInfosById.get(activeLicense);
        if (cloudLicenseEntryInfo != null && cloudLicenseEntryInfo.isTrial) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or unchanged mode does nothing. Otherwise a copy of the setting with the new mode
     * goes to activeLicense, which returns the current license and applies it again in that mode.
     */
    public synchronized void changeStatus(CloudLicenseActiveMode mode) throws CloudLicenseException {
        checkLoggedIn();
        if (null == mode || mode.equals(this.setting.activeMode)) {
            return;
        }
        CloudLicenseSetting setting = new CloudLicenseSetting(this.setting);
        setting.activeMode = mode;
        activeLicense(setting);
    }

    /**
     * Localized word used in the return log messages.
     */
    private String licenseTypeName(boolean isTrial) {
        return isTrial ? resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicense_Str)
                : resourceManager.getMessage(Resource.CloudLicenseManager_FormalLicense_Str);
    }

    /**
     * Local state goes first: the license file is deleted, the modules are disposed and the
     * license text is cleared, even when nothing is active. An active id without a return id
     * throws and leaves the active fields in place. Service failures are only logged, and the
     * fields are then cleared and persisted anyway.
     */
    private void returnActiveLicense() throws CloudLicenseException {
        checkLoggedIn();
        deleteLicenseFile();
        LicenseChecker.disposeEnabledmodules();
        LicenseTool.setLicenseTxt(null);

        if (StringUtils.isBlank(setting.activeLicenseId)) {
            return;
        }

        if (StringUtils.isBlank(setting.activeLicenseReturnId)) {
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_CannotReturnLicense_ReturnIdNull));
        }

        logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_StartToReturnLicense));
        ServiceResponse returnLicenseResp;
        boolean isTrial = isTrial(setting.activeLicenseId);
        logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicense, licenseTypeName(isTrial)));
        LicenseService service = getOrCreateService();
        try {
            // A trial is returned by its return id alone; a formal license needs both its license
            // id and its return id.
            if(isTrial) {
                returnLicenseResp = service.deleteTrialLicense(new ReturnId(setting.activeLicenseReturnId));
            } else {
                ReturnLicenseRequest rlReq = new ReturnLicenseRequest();
                rlReq.licenseId = new LicenseId(setting.activeLicenseId);
                rlReq.returnId = new ReturnId(setting.activeLicenseReturnId);
                returnLicenseResp = service.returns(rlReq);
            }

            serviceResponseSucceeded(returnLicenseResp);
            logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_LicenseReturned, licenseTypeName(isTrial)));
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CloudLicenseReturnFailed, licenseTypeName(isTrial), setting.activeLicenseId, setting.activeLicenseReturnId), e);
        } catch (CloudLicenseException e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CloudLicenseReturnFailed, licenseTypeName(isTrial), setting.activeLicenseId, setting.activeLicenseReturnId), e);
        }
        // 不论取消成功失败,都清除激活信息
        clearActiveFields();
        persistSetting();
    }

    /**
     * The mode goes back to ONLINE, matching the default used in applySetting.
     */
    private void clearActiveFields() {
        setting.activeLicenseId = null;
        setting.activeLicenseReturnId = null;
        setting.masterServerAddress = null;
        setting.activeMode = CloudLicenseActiveMode.ONLINE;
        staffLicense = false;
    }

    /**
     * Writes to the same directory and file name that deleteLicenseFile removes.
     */
    private void writeLicenseFile(String licenseContent) throws CloudLicenseException {
        writeLicenseToFile(licenseContent, ugoPath, "lincense.lic7c");
    }

    /**
     * A missing file is not an error. A failed delete throws, which stops returnActiveLicense
     * before anything else is cleared.
     */
    private void deleteLicenseFile() throws CloudLicenseException {
        File licenseFile = new File(ugoPath, "lincense.lic7c");
        if (!licenseFile.exists()) {
            return;
        }
        try {
            FileUtils.forceDelete(licenseFile);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_DeleteLicenseFailed) + licenseFile.getAbsolutePath());
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_DeleteLicenseFailed) + licenseFile.getAbsolutePath());
        }
    }

    /**
     * Overwrites the file with the content encoded as UTF-8; an IOException is logged and rethrown
     * with its cause.
     */
    private void writeLicenseToFile(String licenseContent, String filePath, String fileName) throws CloudLicenseException {
        File licenseFile = new File(filePath, fileName);
        try {
            FileUtils.writeStringToFile(licenseFile, licenseContent, CHARSET_NAME);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_WriteLicenseFailed));
            throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_WriteLicenseFailed), e);
        }
    }

    /**
     * Always throws. An empty message with a cause wraps the cause alone, and a non-empty message
     * is kept, with the cause attached and logged at debug when present. For example, ("Get
     * license failed !", ioe) logs "Get license failed !;cause by:" followed by the IOException's
     * message.
     */
    private void rethrowError(String message, Throwable cause) throws CloudLicenseException {
        if (StringUtils.isEmpty(message)) {
            if (cause == null) {
                throw new CloudLicenseException();
            } else {
                logger.debug(cause.getMessage(), cause);
                throw new CloudLicenseException(cause);
            }
        } else {
            if (cause == null) {
                logger.debug(message, cause);
                throw new CloudLicenseException(message);
            } else {
                logger.debug(message + CAUSE_SEPARATOR + cause.getMessage(), cause);
                throw new CloudLicenseException(message, cause);
            }
        }
    }

    //定期检查证书有否过期
    public synchronized void checkLicense() {
        // 未登录或未激活许可时不检测
        if (!loggedIn || StringUtils.isEmpty(setting.activeLicenseId)) {
            // Nothing is checked while logged out or when no license is active.
            return;
        }
        logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_StartCheckCloudLicense));
        // Each refresh and re-activation obtains a fresh license and a new return id. Failures are
        // logged, and the expiry check below still runs on whatever LicenseTool holds.
        try {
            // 首先判断许可在云端是否可用
            refreshCurrentUserLicenseInfos();
            // 重新激活当前许可
            activateFromSetting(setting);
        } catch (Exception e) {
            String msg = StringUtils.join(new String[]{resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailedAndExceptionMessageIs), e.getMessage()});
            logger.warn(msg);
            logger.debug(msg, e);
        }

        // 判断证书是否已过期
        boolean expired = (LicenseTool.getExpireDate().getTime() - new Date().getTime()) < 0;

        if (expired) {   // 在线许可证书过期
            logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailed));
            logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_CheckCloudLicenseFailed) + "Mode:" + setting.activeMode);
            //取消激活证书
            try {
                // Failures while returning are swallowed, so the refresh and the listener
                // notification still happen.
                returnActiveLicense();
            } catch (Exception e) {
                logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicenseAndExceptionMessageIs) + e.getMessage(), e);
            }
            //刷新许可
            try {
                LicenseTool.refresh();
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
            changeListenerDelegate.change(false);
        }

        // Logs the check result as the inverse of expired.
        logger.debug(resourceManager.getMessage(StringUtils.join(new Resource[]{Resource.CloudLicenseManager_CheckLicenseAndResultIs}), String.valueOf(!expired)));
    }

    public synchronized boolean isHasLogin() {
        //校验用户登录否
        return loggedIn;
    }

    //销毁
    @Override
    public void destroy() {
        // Stops the hourly checks. The active license is not returned to the service here; only
        // local state is reset.
        try {
            if (null != checkTimer) {
                checkTimer.cancel();
                checkTimer = null;
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }

        //重置许可检查状态
        LicenseChecker.reset();
        LicenseTool.setLicenseTxt(null);
        LicenseTool.refresh();
        if (licenseService != null) {
            try {
                licenseService.close();
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
            licenseService = null;
        }
        // Clearing the singleton lets initIfAbsent build a new manager.
        instance = null;
    }

    /**
     * 注销云许可
     */
    @Override
    public synchronized void logOff() {
        // Logout errors, such as not being logged in, are only logged, so destroy always runs.
        try {
            this.userLogout();
        } catch (CloudLicenseException e) {
            logger.debug(e.getMessage(), e);
        }
        this.destroy();
    }

    /**
     * Callers get a new object with the password cleared; the stored setting keeps its password.
     */
    public synchronized CloudLicenseSetting getCloudLicenseSetting() {
        CloudLicenseSetting result = new CloudLicenseSetting(setting);
        result.password = null;
        return result;
    }

    /**
     * Not synchronized; reads the flag set by the last trial activation.
     */
    public boolean hasActivedStaffLicense() {
        return staffLicense;
    }

    public synchronized void addCloudLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.addListener(changeListenerDelegate, listener);
    }

    public void removeLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.removeListener(changeListenerDelegate, listener);
    }

    /**
     * 初始化云许可管理类
     * 如果已存在，不做处理
     *
     * @param setting
     * @throws CloudLicenseException
     */
    public static synchronized void initIfAbsent(CloudLicenseSetting setting, ConfigWriter configWriter) throws CloudLicenseException {
        // Later calls are ignored even when they pass a different setting or writer; clearInstance
        // or destroy must run first for a rebuild.
        if (null == instance) {
            instance = new CloudLicenseManager(configWriter);
            instance.applySetting(setting);
        }
    }

    /**
     * Replaces the singleton directly, bypassing initIfAbsent and applySetting.
     */
    public static void setInstance(CloudLicenseManager cloudLicenseManager) {
        instance = cloudLicenseManager;
    }

    public synchronized static CloudLicenseManager getInstance() {
        return instance;
    }

    /**
     * Drops the reference without calling destroy.
     */
    public synchronized static void clearInstance() {
        instance = null;
    }

    enum RequestMethod {
        GET, PUT, POST, DELETE
    }

    /**
     * Changes the license file directory for all instances.
     */
    @SuppressWarnings("unused")
    public synchronized static void setUgoPath(String ugoPath) {
        CloudLicenseManager.ugoPath = ugoPath;
    }

    /**
     * Package-private hook that replaces the service directly, without login or persistence.
     */
    void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    /**
     * Package-private hook that replaces the setting directly, without copying or persisting it.
     */
    void setSetting(CloudLicenseSetting setting) {
        this.setting = setting;
    }

}
