/*
 * Drives the setup wizard over REST. The root GET collects environment, license, administrator,
 * cloud-license and language state into an EnvironmentCheckResult for setupPage.ftl. The PUT, POST
 * and DELETE endpoints then act on that state: they create the first administrator, choose the
 * sample-service language, enable modules, activate web, education or cloud licenses, or write a
 * license file. Checks inherited from SetupPageResourceBase record their outcomes in fields, and
 * getSetup copies those fields out after running the checks. License managers are fetched as
 * singletons. Several cloud-license actions first call ensureLicenseNotAvailable, so they run only
 * while the inherited license check reports an error. Requests under /v2 are handed to
 * SetupPageV2Resource.
 */
package com.torrerio.server.host.webapp;

import com.google.common.collect.Lists;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.handlers.HandlerTools;
import com.torrerio.server.host.webapp.handlers.ServerSecurityHelper;
import com.torrerio.server.impl.SampleServiceLangManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.ActiveCloudLicenseParameter;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseEntryInfo;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.licenses.ClassicLicenseManager;
import com.torrerio.services.licenses.CloudLicenseException;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseException;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.EduLicenseUtils;
import com.torrerio.services.licenses.WebLicenseException;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.IserverFeaturesPackageTypeUtil;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@Path("/")
public class SetupPageResource extends SetupPageResourceBase {

	/**
	 * The same bundle feeds the localized logger and the localized messages thrown by the
	 * endpoints.
	 */
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil.getLocLogger(SetupPageResource.class, resourceManager);

    // 默认的期望 JDK 版本，检查时会从 setup 资源中读取实际的期望版本
    private String javaExpectedVersion = "1.6";
    private String javaActualVersion = "";
    private ServletConfig servletConfig;

    /**
     * Read once at class load and lowercased, so the later contains("windows") test ignores case.
     */
    private static final String osName = System.getProperty("os.name").toLowerCase();
    /**
     * Both singletons are taken at construction; getSetup and markQuotaModules check them for null
     * before use.
     */
    private WebLicenseManager webLicenseManager = WebLicenseManager.getInstance();
    private EduLicenseManager eduLicenseManager = EduLicenseManager.getInstance();
    private Config config = null;
    /**
     * isLicenseComplete uses this to drop the module-selection requirement in cluster mode.
     */
    private boolean clusterEnabled = false;

    public SetupPageResource(@Context ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        config = HostTool.getConfig(servletConfig.getServletContext());
        // A null config or a missing cluster setting leaves clusterEnabled at false.
        ClusterControllableSetting clusterSetting = config == null ? null : config.getClusterControllableSetting();
        if (clusterSetting != null) {
            clusterEnabled = clusterSetting.enabled;
        }
    }


    /**
     * 获取服务器安装过程中的环境检查信息
     */
    @GET
    @Template(name = "setupPage.ftl")
    public EnvironmentCheckResult getSetup(@Context HttpServletRequest request) throws IOException {
        // The steps run in this order: the license and native-library probe, then the
        // product-specific UGO version check, then the Java version check. The inherited flags are
        // copied only after all three have run.
        EnvironmentCheckResult environmentCheckResult = new EnvironmentCheckResult();

        checkLicenseAndUGODll();
        environmentCheckResult.licErrorMsg = licErrorMsg;
        if(ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iServer)) {
            // UGO 的环境检测限制仅在 iServer 版本上
            checkUGOVersion();
        }


        // 对 JDK 版本进行检测
        checkJavaVersion();

        environmentCheckResult.isUGODllError = isUGODllError;
        environmentCheckResult.isUGOVersionError = isUGOVersionError;
        environmentCheckResult.isJDKVersionError = isJDKVersionError;
        environmentCheckResult.systemUGOVersion = systemUGOVersion;
        environmentCheckResult.iserverUGOVersion = iserverUGOVersion;
        environmentCheckResult.javaExpectedVersion = javaExpectedVersion;
        environmentCheckResult.javaActualVersion = javaActualVersion;

        // If the native library failed to load, license validation and license info are skipped,
        // and the result's license fields keep their defaults. Otherwise the license error is
        // recomputed from LicenseChecker.validate rather than copied from the inherited flag.
        if (!isUGODllError) {
            environmentCheckResult.isLicenseError = !validateLicense();
            if (!ServerLicenseChecker.isExpress()) {
                // standard 版本
                environmentCheckResult.iserverLicenseInfo = LicenseTool.getLicenseInfo();
                if (LicenseMode.WebLicense.equals(LicenseTool.getLicenseMode())) {
                    // In web-license mode with the BSLICENSE_SERVER environment variable set, the
                    // entries come from the web license manager instead, and an empty list counts
                    // as a license error.
                    String licenseServer = System.getenv("BSLICENSE_SERVER");
                    if (StringUtils.isNotBlank(licenseServer)) {
                        environmentCheckResult.iserverLicenseInfo.entryInfos = webLicenseManager.getAllLicenseInfos();
                        environmentCheckResult.isLicenseError = environmentCheckResult.iserverLicenseInfo.entryInfos.isEmpty();
                    }
                    // Runs in web-license mode whether or not the environment variable is set.
                    markQuotaModules(environmentCheckResult.iserverLicenseInfo);
                }
            } else {
                environmentCheckResult.iserverLicenseInfo = LicenseTool.getExpressLicenseInfo();
            }
            // The core-license flag is forced false for express or extend-module setups. Otherwise
            // it is true only when LicenseTool reports a core license but no listed entry maps to
            // a type in LicenseChecker.CoreLics. For example, a core license present with entries
            // mapping only to non-core types gives true.
            if (ServerLicenseChecker.isExpress() || LicenseChecker.isExtendModule()) {
                environmentCheckResult.coreLicExistButUnavailable = false;
            } else {
                boolean existsIserverLic = false;
                if (environmentCheckResult.iserverLicenseInfo.entryInfos != null) {
                    for (ModuleLicenseEntryInfo entryInfo : environmentCheckResult.iserverLicenseInfo.entryInfos) {
                        if (entryInfo == null) {// 这里防止 entryInfo 为空
                            continue;
                        }
                        LicenseType licenseType = LicenseType.fromFeatureId((int) entryInfo.licenseID);
                        if (ArrayUtils.contains(LicenseChecker.CoreLics, licenseType)) {
                            existsIserverLic = true;
                            break;
                        }
                    }
                }
                environmentCheckResult.coreLicExistButUnavailable = LicenseTool.coreLicExist() && !existsIserverLic;
            }
        }



        // Without a security helper in the servlet context, isAdminExist keeps its default.
        ServerSecurityHelper securityHelper = HandlerTools.getServerSecurityHelper(servletConfig.getServletContext());
        if (securityHelper != null) {
            environmentCheckResult.isAdminExist = securityHelper.isAdminExistsOrNot();
        }
        // The step query parameter is echoed back unchanged and is null when absent.
        String step = request.getParameter("step");
        environmentCheckResult.stepParam = step;
        environmentCheckResult.isExpress = ServerLicenseChecker.isExpress();
        environmentCheckResult.isPortal = ProductTypeUtil.isPortal();
        environmentCheckResult.isAix = SystemUtils.IS_OS_AIX;
        environmentCheckResult.computerName = getComputerName();
        environmentCheckResult.iserverFeaturesPackageType =
                IserverFeaturesPackageTypeUtil.getIserverFeaturesPackageType();
        // Hardware license mode is only cleared on non-Windows hosts; on Windows the field keeps
        // its default.
        if (!osName.contains("windows")) {
            environmentCheckResult.isSupportHardwareLicMode = false;
        }
        environmentCheckResult.licenseMode = LicenseChecker.getLicenseMode();

        // The cloud-license state is read in every license mode. A missing manager or any failure
        // marks the cloud license invalid and not logged in. The staff flag is true when there is
        // no setting or the user name is blank; otherwise it is true only for names ending with
        // that domain suffix.
        try {
            CloudLicenseManager cloudLicenseManager = getCloudLicenseManager();
            environmentCheckResult.isCloudLicenseLogin = cloudLicenseManager.isHasLogin();
            environmentCheckResult.cloudLicenseSetting = cloudLicenseManager.getCloudLicenseSetting();
            if (environmentCheckResult.cloudLicenseSetting != null
                    && StringUtils.isNotBlank(environmentCheckResult.cloudLicenseSetting.userName)) {
                environmentCheckResult.isSuperMapStaff =
                        environmentCheckResult.cloudLicenseSetting.userName.endsWith("@company.example");
            } else {
                environmentCheckResult.isSuperMapStaff = true;
            }
        } catch (Exception ex) {
            environmentCheckResult.cloudLicenseValid = false;
            environmentCheckResult.isCloudLicenseLogin = false;
        }
        // Only the validity flag of the active license mode is set. Web and education modes ask
        // their manager's isAvailable, and a null manager counts as unavailable. Cloud mode reads
        // the cloud state again with the same failure handling.
        if (LicenseMode.WebLicense.equals(LicenseChecker.getLicenseMode())) {
            if (webLicenseManager != null && webLicenseManager.isAvailable()) {
                environmentCheckResult.webLicenseValid = true;
            } else {
                environmentCheckResult.webLicenseValid = false;
            }
        } else if(LicenseMode.EduLicense.equals(LicenseChecker.getLicenseMode())) {
            if (eduLicenseManager != null && eduLicenseManager.isAvailable()) {
                environmentCheckResult.eduLicenseValid = true;
            } else {
                environmentCheckResult.eduLicenseValid = false;
            }
        } else if (LicenseMode.CloudLicense.equals(LicenseChecker.getLicenseMode())) {
            try {
                CloudLicenseManager cloudLicenseManager = getCloudLicenseManager();
                environmentCheckResult.isCloudLicenseLogin = cloudLicenseManager.isHasLogin();
                environmentCheckResult.cloudLicenseSetting = cloudLicenseManager.getCloudLicenseSetting();
                if (environmentCheckResult.cloudLicenseSetting != null
                        && StringUtils.isNotBlank(environmentCheckResult.cloudLicenseSetting.userName)) {
                    environmentCheckResult.isSuperMapStaff =
                            environmentCheckResult.cloudLicenseSetting.userName.endsWith("@company.example");
                } else {
                    environmentCheckResult.isSuperMapStaff = true;
                }
            } catch (Exception ex) {
                environmentCheckResult.cloudLicenseValid = false;
                environmentCheckResult.isCloudLicenseLogin = false;
            }
        }

        // A second pass over the entries decides the service-node and extend-module flags.
        boolean isServiceNode = false;
        boolean coreLicExtendExist = false;
        if (environmentCheckResult.iserverLicenseInfo != null
                && environmentCheckResult.iserverLicenseInfo.entryInfos != null
                && !environmentCheckResult.iserverLicenseInfo.entryInfos.isEmpty()) {
            for (ModuleLicenseEntryInfo moduleLicenseEntryInfo : environmentCheckResult.iserverLicenseInfo.entryInfos) {
                if (moduleLicenseEntryInfo == null || moduleLicenseEntryInfo.licenseID == 0) {
                    // 跳过空条目和无效的 licenseID
                    continue;
                }
                LicenseType licenseType = null;
                // An unrecognized feature ID is only logged and leaves licenseType null, so one
                // bad entry does not fail the whole page.
                try {
                    licenseType = LicenseType.fromFeatureId((int) moduleLicenseEntryInfo.licenseID);
                } catch (Exception e) {
                    // 无法识别的 licenseID 只记录警告
                    logger.warn(e.getMessage());
                }
                if (LicenseType.SERVICE_NODE_ADDITION.equals(licenseType)) {
                    isServiceNode = true;
                }
                if (ArrayUtils.contains(LicenseChecker.extendCoreLics, licenseType)) {
                    coreLicExtendExist = true;
                }
            }
        }
        // An extend module requires both an extend core license among the entries and
        // LicenseChecker.isExtendModule.
        environmentCheckResult.isExtendModule = coreLicExtendExist && LicenseChecker.isExtendModule();
        environmentCheckResult.isServiceNode = isServiceNode;//判断是否是隐藏的节点授权 true是节点授权
        // A license error is dropped when the entries show a service-node grant or an extend
        // module. For example, isLicenseError true with a SERVICE_NODE_ADDITION entry becomes
        // false. A flag that is already false stays false.
        if (environmentCheckResult.isLicenseError) {
            environmentCheckResult.isLicenseError = !isServiceNode && !environmentCheckResult.isExtendModule;
        }
        // 如果 coreLicExtendExist 为true，说明存在扩展模块
        environmentCheckResult.coreLicExtendExist = coreLicExtendExist;
        // If the language lookup fails, the page gets an empty current language and an empty
        // language list instead of failing.
        try {
            SampleServiceLangManager langManager = getSampleServiceLangManager();
            environmentCheckResult.serviceLanguage = langManager.getServiceLanguage();
            environmentCheckResult.serviceLanguages = langManager.getServiceLanguages();
        } catch (Exception ex) {
            environmentCheckResult.serviceLanguage = "";
            environmentCheckResult.serviceLanguages = ArrayUtils.EMPTY_STRING_ARRAY;
        }

        // Finished means a valid license and, on a non-clustered server product, enabled modules
        // already chosen; see isLicenseComplete.
        if(isLicenseComplete()){
            environmentCheckResult.isLicenseFinished = true;
        }else{
            environmentCheckResult.isLicenseFinished = false;
        }

        return environmentCheckResult;
    }

    @PUT
    @Template(name = "setupPage.ftl")
    public void createAdmin(@Context HttpServletRequest request, CreateAdminInfo adminInfo) {
        // On the portal product the name GUEST is refused in any letter case with status 400.
        if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())
                && adminInfo.username.equalsIgnoreCase("GUEST")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(Resource.Iportal_AddSystemUser_NotGuestName));
        }
        ServerSecurityHelper securityHelper = HandlerTools.getServerSecurityHelper(servletConfig.getServletContext());
        // With no security helper the call does nothing. Otherwise a second administrator is
        // refused with 403 before addAdminUser runs.
        if (securityHelper != null) {
            if (securityHelper.isAdminExistsOrNot()) {
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "管理员已存在");
            }
            securityHelper.addAdminUser(adminInfo.username, adminInfo.password);
        }
    }

    @PUT
    @Path("/chooseLang")
    public void chooseLang(@Context HttpServletRequest request, String lang) throws HttpException {
        try {
            SampleServiceLangManager langManager = getSampleServiceLangManager();
            // The language is lowercased before it is stored. Any failure becomes an HttpException
            // carrying the original message, including a missing body that makes toLowerCase
            // throw.
            langManager.updateServiceLanguage(lang.toLowerCase());
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage());
        }
    }

    @PUT
    @Path("/enabledmodules")
    public void enabledLicense(@Context HttpServletRequest request, ClassicLicenseSetting licenseSetting) {
        ClassicLicenseManager licenseManager = ClassicLicenseManager.getInstance();
        try {
            // A missing classic license manager makes the call a no-op; a LicenseException is
            // rethrown as IllegalStateException with its message.
            if (null != licenseManager) {
                licenseManager.updateLicensemodules(licenseSetting);
            }
        } catch (LicenseException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @PUT
    @Path("/activeWebLicense")
    public void activeWebLicense(@Context HttpServletRequest request, WebLicenseSetting webLicenseSetting) {
        try {
            Long start = System.currentTimeMillis();
            // Calls activeLicenseOld and prints the elapsed milliseconds to standard output;
            // web-license failures become IllegalStateException.
            webLicenseManager.activeLicenseOld(webLicenseSetting);
            System.out.println("active web time : " + (System.currentTimeMillis() - start));
        } catch (WebLicenseException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @PUT
    @Path("/cloudlicenselogin")
    public List<CloudLicenseEntryInfo> cloudlicenselogin(@Context HttpServletRequest request,
            CloudLicenseSetting cloudLicenseSetting) throws Exception {
        // Runs outside the try block, so its HttpException reaches the client directly instead of
        // being rewrapped.
        ensureLicenseNotAvailable();
        try {
            // Logs in, refreshes the user's license list, then returns that list; any failure is
            // rewrapped as an HttpException with its message.
            CloudLicenseManager mgr = getCloudLicenseManager();
            mgr.userLogin(cloudLicenseSetting.userName, cloudLicenseSetting.password);
            mgr.refreshCurrentUserLicenseInfos();
            return mgr.getCurrentUserLicenseInfos();
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage());
        }
    }

    @PUT
    @Path("/weblicense")
    public List<ModuleLicenseEntryInfo> getAllWebLicense(@Context HttpServletRequest request,
            WebLicenseSetting webLicenseSetting) {
        try {
            // A blank URL keeps the current web license configuration and only lists its licenses.
            if(StringUtils.isNotBlank(webLicenseSetting.url)) {
                webLicenseManager.reset(webLicenseSetting);
            }
            return webLicenseManager.getAllLicenseInfos();
        } catch (WebLicenseException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @PUT
    @Path("/edulicense")
    public LicenseInfo getAllEduLicense(@Context HttpServletRequest request,
        EduLicenseSetting eduLicenseSetting) {
        try {
            // A non-blank URL resets the education manager. Otherwise a stored setting with a URL
            // must already exist; if not, the EduLicenseException is rethrown as
            // IllegalStateException.
            if(StringUtils.isNotBlank(eduLicenseSetting.url)) {
                eduLicenseManager.reset(eduLicenseSetting);
            }else if(eduLicenseManager.getEduLicenseSetting() == null
            || StringUtils.isBlank(eduLicenseManager.getEduLicenseSetting().url)) {
                throw new EduLicenseException("教育版许可中心地址为空！");
            }
            // The general LicenseInfo is returned after EduLicenseUtils.standardize has processed
            // it.
            LicenseInfo info = LicenseTool.getLicenseInfo();
            EduLicenseUtils.standardize(info);
            return info;
        } catch (EduLicenseException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @PUT
    @Path("/activeEduLicense")
    public void activeEduLicense(@Context HttpServletRequest request, EduLicenseSetting eduLicenseSetting) {
        try {
            // IO failures and education-license failures both surface as HttpException.
            eduLicenseManager.activeLicenseOld(eduLicenseSetting);
        } catch (IOException | EduLicenseException e) {
            throw new HttpException(e.getMessage());
        }
    }

    @GET
    @Path("/currentweblicense")
    public List<ModuleLicenseEntryInfo> getCurrentWebLicense(){
        // Returns the web manager's current list as it stands.
        return webLicenseManager.getCurrentWebLicense();
    }

    @GET
    @Path("/currentedulicense")
    public List<ModuleLicenseEntryInfo> getCurrentEduLicense(){
        LicenseInfo licenseInfo;
        // Returns the entries of the general server or express license info, chosen by isExpress
        // as elsewhere in this class.
        if(!ServerLicenseChecker.isExpress()) {
            licenseInfo = LicenseTool.getLicenseInfo();
        }else {
            licenseInfo = LicenseTool.getExpressLicenseInfo();
        }
        return licenseInfo.entryInfos;
    }

    @GET
    @Path("/currentuserlicenseinfo")
    public List<CloudLicenseEntryInfo> getCurrentUserLicenseInfo() {
        try {
            CloudLicenseManager mgr = getCloudLicenseManager();
            // Not being logged in raises IllegalStateException, which the outer catch turns into
            // an HttpException with the localized message.
            if (!mgr.isHasLogin()) {
                throw new IllegalStateException(
                        resourceManager.getMessage(Resource.CloudLicenseManager_NoLogin));
            }
            try {
                return mgr.refreshCurrentUserLicenseInfos();
            } catch (CloudLicenseException e) {
                // 刷新失败时不抛异常，返回空列表
                return Lists.newArrayList();
            }
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage());
        }
    }

    @PUT
    @Path("/activecloudlicense")
    public void activecloudlicense(@Context HttpServletRequest request, ActiveCloudLicenseParameter cloudLicenseSetting)
            throws Exception {
        // Activation is refused once the license check finds no error; other failures become
        // HttpException.
        ensureLicenseNotAvailable();
        try {
            boolean agreeUserProtocol = cloudLicenseSetting.agreeUserAgreement;
            CloudLicenseManager mgr = getCloudLicenseManager();
            // license agent激活
            mgr.activeLicense(cloudLicenseSetting);
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage());
        }
    }

    /**
     * Re-runs the inherited license check, which can only set isLicenseError to true. Throws the
     * localized already-available message when no error was found.
     */
    private void ensureLicenseNotAvailable() {
        checkLicenseAndUGODll();
        if (!isLicenseError) {
            throw new HttpException(
                    resourceManager.getMessage(Resource.CloudLicenseManager_LicenseHasBeenAvailable));
        }
    }

    @DELETE
    public void cloudLicenseLogout(@Context HttpServletRequest request) throws Exception {
        // Logout is likewise refused once the license is valid.
        ensureLicenseNotAvailable();
        try {
            CloudLicenseManager mgr = getCloudLicenseManager();
            mgr.userLogout();
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage());
        }
    }

    private CloudLicenseManager getCloudLicenseManager() {
        // A missing singleton raises IllegalStateException with the localized not-initialized
        // message. Most callers turn it into HttpException; getSetup turns it into invalid cloud
        // flags.
        CloudLicenseManager manager = CloudLicenseManager.getInstance();
        if (manager == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(Resource.CloudLicenseManager_LicenseNotInitialized));
        }
        return manager;
    }

    private SampleServiceLangManager getSampleServiceLangManager() {
        SampleServiceLangManager langManager = SampleServiceLangManager.getInstance();
        if (langManager == null) {
            throw new IllegalStateException("示范服务语言环境管理器未初始化");
        }
        return langManager;
    }

    @Path("/v2")
    public SetupPageV2Resource getV2Setup() {
        // Sub-resource locator for /v2: reuses the existing SetupPageV2Resource or creates one
        // from this servlet config.
        return SetupPageV2Resource.getInstance() == null ? SetupPageV2Resource.initIfAbsent(servletConfig)
                : SetupPageV2Resource.getInstance();
    }

    @POST
    @Template(name = "setupPage.ftl")
    public EnvironmentCheckResult setLic(@Context HttpServletRequest request, SetLicenseInfo info) {
        EnvironmentCheckResult environmentCheckResult = new EnvironmentCheckResult();
        try {
            // Adds the posted license and validates it, restoring the previous license file when
            // validation fails. An IOException from either step marks a license error.
            OperateLicIni operateLicIni = new OperateLicIni();
            operateLicIni.addIserverLic(info);
            environmentCheckResult.isLicenseError = !validateLicense();
            if(environmentCheckResult.isLicenseError) {
                operateLicIni.rollbackLicIniFile();
            }else {
                // License info is filled only on success, from the server or the express source.
                if(!ServerLicenseChecker.isExpress()) {
                    environmentCheckResult.iserverLicenseInfo = LicenseTool.getLicenseInfo();
                }else {
                    environmentCheckResult.iserverLicenseInfo = LicenseTool.getExpressLicenseInfo();
                }
            }


        } catch (IOException e) {
            environmentCheckResult.isLicenseError = true;
        }

        return environmentCheckResult;
    }

    private void markQuotaModules(LicenseInfo info) {
        if (webLicenseManager == null) {
            return;
        }
        // Only the first entry's ID decides. If the web manager reports it as quota, every entry
        // gets useWith 1; an empty list is left unchanged.
        if (!info.entryInfos.isEmpty() && webLicenseManager.isQuota((int) info.entryInfos.get(0).licenseID)) {
            for (ModuleLicenseEntryInfo entryInfo : info.entryInfos) {
                entryInfo.useWith = 1;
            }
        }
    }

    private boolean isLicenseComplete() {
        // For a non-server product type the result is just license validity.
        boolean result = LicenseChecker.isLicenseValid();
        if (ProductTypeUtil.isServer() && result) {
            if (!clusterEnabled) {
                result = ClassicLicenseManager.isEnablemodulesSeted();
            } else {
                // 集群只需要 license 激活即可
                result = true;
            }
        }
        return result;
    }

    /**
     * Linear scan of arr; an empty array yields false.
     */
    private boolean containsValue(int value, int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    private void checkJavaVersion() {
        // The java_version value from the bundle replaces the default. The JDK error flag is set
        // when Tool.isGreaterJavaVersion returns false and is not reset here.
        javaExpectedVersion = ResourceBundle.getBundle("com.torrerio.setup.setup").getString("java_version");
        javaActualVersion = System.getProperty("java.version");
        if (!Tool.isGreaterJavaVersion(javaActualVersion, javaExpectedVersion)) {
            isJDKVersionError = true;
        }
    }
    
    /**
     * Only InvalidLicenseException is turned into false; other exceptions from
     * LicenseChecker.validate propagate to the caller.
     */
    private static boolean validateLicense() {
        boolean success = false;
    	try {
        	success = LicenseChecker.validate();
		} catch (InvalidLicenseException e) {
			success =false;
		}
        return success;   
    }

    private String getComputerName(){
        // The COMPUTERNAME environment variable wins when set; otherwise the local host name is
        // looked up.
        String computerName = System.getenv("COMPUTERNAME");
        if(computerName != null){
            return computerName;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // On lookup failure the text before the first colon of the message is used, e.g.
            // "box1: unknown host" gives box1. A null message, no colon, or a colon at index 0
            // gives an empty string.
            String rawMessage = e.getMessage();
            if(rawMessage!=null){
                int idx = rawMessage.indexOf(':');
                if(idx>0){
                    return rawMessage.substring(0, idx);
                }
            }
            return "";
        }
    }

}
