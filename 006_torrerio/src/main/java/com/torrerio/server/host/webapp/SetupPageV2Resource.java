/*
 * Serves the setup wizard's REST endpoints. GET on the root builds an EnvironmentCheckResult from
 * the license, UGO library, JDK, memory, language and administrator checks. PUT creates the first
 * administrator, and the sub-paths set the service language and show, query or activate licenses.
 * Each license call switches on LicenseMode to the Edu, Web, Cloud or classic manager, and creates
 * that manager from the shared Config when its getInstance() is null. One instance lives in a
 * static field, created by initIfAbsent. The error flags and licErrorMsg are inherited fields that
 * the check methods fill before getSetup copies them out.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.handlers.HandlerTools;
import com.torrerio.server.host.webapp.handlers.ServerSecurityHelper;
import com.torrerio.server.impl.SampleServiceLangManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.ActiveCloudLicenseParameter;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.licenses.ClassicLicenseManager;
import com.torrerio.services.licenses.CloudLicenseException;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseException;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.WebLicenseException;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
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
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SystemUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

import oshi.SystemInfo;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;

public class SetupPageV2Resource extends SetupPageResourceBase {
    private ServletConfig servletConfig;
    private Config config;
    /**
     * Set once by initIfAbsent. Until then getInstance() returns null.
     */
    private static SetupPageV2Resource instance;
    protected static final ResourceManager resource = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    protected static final LocLogger locLogger = LogUtil.getLocLogger(SetupPageResource.class, resource);

    /**
     * Placeholder only. checkJDKVersion replaces it with the java_version entry of the setup
     * resource bundle.
     */
    protected String javaExpectedVersion = "1.6";
    protected String javaActualVersion = "";
    /**
     * Read once per class load, lowercased so getSetup can test for "windows" without regard to
     * case.
     */
    protected static final String OS = System.getProperty("os.name").toLowerCase();
    /**
     * Stays false when there is no Config or no cluster setting. When true, licenceCheck accepts a
     * valid server license without checking enabled modules.
     */
    protected boolean isClusterControllable = false;

    /**
     * Private so that instances come only through initIfAbsent. The Config is taken from the
     * servlet context here and reused by every license call.
     */
    private SetupPageV2Resource(@Context ServletConfig servletConfig) {

        this.servletConfig = servletConfig;
        this.config = HostTool.getConfig(servletConfig.getServletContext());
        ClusterControllableSetting clusterControllableSetting = this.config == null ? null :this.config.getClusterControllableSetting();
        if(clusterControllableSetting != null)
            this.isClusterControllable = clusterControllableSetting.enabled;
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's ServletConfig is used;
     * later calls get the existing instance and their argument is ignored.
     */
    public static SetupPageV2Resource initIfAbsent(ServletConfig servletConfig) {
        SetupPageV2Resource tempInstance = instance;
        if (tempInstance == null) {
            synchronized (SetupPageV2Resource.class) {
                tempInstance = instance;
                if (tempInstance == null) {
                    tempInstance = instance = new SetupPageV2Resource(servletConfig);
                }
            }
        }
        return tempInstance;
    }

    public static synchronized SetupPageV2Resource getInstance() {
        return instance;
    }

    /**
     * Runs checkLicenseAndUGODll first because it fills licErrorMsg and isUGODllError, which are
     * copied and then used to decide whether license validation runs. UGO version checking applies
     * only to the iServer product type.
     */
    @GET
    public EnvironmentCheckResult getSetup(@Context HttpServletRequest req) throws IOException {

        EnvironmentCheckResult loadInfo = new EnvironmentCheckResult();
        checkLicenseAndUGODll();
        loadInfo.licErrorMsg = licErrorMsg;
        if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iServer)) {
            checkUGOVersion();
        }
        checkJDKVersion();
        getJvmAndSysMemory(loadInfo);
        loadInfo.isUGODllError = isUGODllError;
        loadInfo.isUGOVersionError = isUGOVersionError;
        loadInfo.isJDKVersionError = isJDKVersionError;
        loadInfo.systemUGOVersion = systemUGOVersion;
        loadInfo.iserverUGOVersion = iserverUGOVersion;
        loadInfo.javaExpectedVersion = javaExpectedVersion;
        loadInfo.javaActualVersion = javaActualVersion;
        // The license is validated only when the UGO library loaded. Otherwise isLicenseError
        // keeps the value EnvironmentCheckResult starts with.
        if (!isUGODllError) {
            loadInfo.isLicenseError = !validate();
        }
        ServerSecurityHelper serverSecurityHelper = HandlerTools.getServerSecurityHelper(servletConfig.getServletContext());
        if (null!= serverSecurityHelper){
            loadInfo.isAdminExist = serverSecurityHelper.isAdminExistsOrNot();
        }
        // Echoes the optional "step" query parameter, which is null when the request has none.
        loadInfo.stepParam = req.getParameter("step");
        loadInfo.isExpress = ServerLicenseChecker.isExpress();
        loadInfo.isPortal = ProductTypeUtil.isPortal();
        loadInfo.isAix = SystemUtils.IS_OS_AIX;
        loadInfo.computerName = getComputerName();
        loadInfo.iserverFeaturesPackageType = IserverFeaturesPackageTypeUtil.getIserverFeaturesPackageType();
        // Only non-Windows hosts force this flag to false. On Windows it keeps its initial value.
        if (!OS.contains("windows")) {
            loadInfo.isSupportHardwareLicMode = false;
        }
        // Any failure, including the IllegalStateException from getServiceLangManager when no
        // language manager exists, gives an empty language and an empty list instead of failing
        // the whole check.
        try {
            SampleServiceLangManager serviceLangManager = getServiceLangManager();
            loadInfo.serviceLanguage = serviceLangManager.getServiceLanguage();
            loadInfo.serviceLanguages = serviceLangManager.getServiceLanguages();
        } catch (Exception e) {
            loadInfo.serviceLanguage = "";
            loadInfo.serviceLanguages = ArrayUtils.EMPTY_STRING_ARRAY;
        }
        // isLicenseFinished is stricter than isLicenseError for server products, because
        // licenceCheck may also require enabled modules.
        if (licenceCheck()) {
            loadInfo.isLicenseFinished = true;
        } else {
            loadInfo.isLicenseFinished = false;
        }

        return loadInfo;
    }


    /**
     * For iPortal, the name "GUEST" in any letter case is refused with 400. If the security helper
     * is missing, the call does nothing. If an administrator already exists, it answers 403.
     */
    @PUT
    public void createAdmin(@Context HttpServletRequest request, CreateAdminInfo createAdminInfo) {
        if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            if (createAdminInfo.username.equalsIgnoreCase("GUEST")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(Resource.Iportal_AddSystemUser_NotGuestName));
            }
        }
        ServerSecurityHelper serverSecurityHelper = HandlerTools.getServerSecurityHelper(servletConfig.getServletContext());
        if (null!= serverSecurityHelper){
            if (serverSecurityHelper.isAdminExistsOrNot()) {
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "Administrator already exists.");
            }
            // The request's expected language is passed to the username and password checks. The
            // user is added only after both checks return.
            String language = HttpUtil.getExpectedLanguage(request);
            serverSecurityHelper.checkUsername(createAdminInfo.username, language);//根据登陆地不同验证
            serverSecurityHelper.checkPassword(createAdminInfo.username, createAdminInfo.password,language);
            serverSecurityHelper.addAdminUser(createAdminInfo.username, createAdminInfo.password);
        }
    }

    @PUT
    @Path("/chooseLang")
    public void chooseLang(@Context HttpServletRequest request, String lang) throws HttpException {
        try {
            getServiceLangManager().updateServiceLanguage(lang.toLowerCase());
        } catch (Exception e) {
            throw new HttpException(e.getMessage());
        }
    }

    @GET
    @Path("/currentlicense")
    public CurrentLicenseResult currentlicense(@Context HttpServletRequest request) {
        LicenseMode licenseMode = LicenseTool.getLicenseMode();
        CurrentLicenseResult currentLicenseResult;
        switch (licenseMode) {
            case EduLicense:
                currentLicenseResult = EduLicenseManager.getInstance().getCurrentLicense();
                break;
            case WebLicense:
                try {
                    if (WebLicenseManager.getInstance() == null) {
                        throw new IllegalStateException(resource.getMessage(Resource.WebLicenseManager_LicenseNotInitialized));
                    }
                    currentLicenseResult = WebLicenseManager.getInstance().getCurrentLicense();
                } catch (Exception e) {
                    throw new HttpException(e.getMessage());
                }
                break;
            case CloudLicense:
                try {
                    currentLicenseResult = getCloudLicenseManager().getCurrentLicense();
                } catch (Exception e) {
                    throw new HttpException(e.getMessage());
                }
                break;
            case DefaultLicense:
                if (ClassicLicenseManager.getInstance() == null) {
                    currentLicenseResult = new CurrentLicenseResult();
                } else {
                    currentLicenseResult = ClassicLicenseManager.getInstance().getCurrentLicense();
                }
                break;
            default:
                // 应该不可能发生的事,防止Switch不完全过不了编译
                throw new IllegalStateException("Unexpected value: " + licenseMode);
        }

        return currentLicenseResult;
    }

    @PUT
    @Path("/querylicense")
    public List<LicenseEntryInfo> querylicense(@Context HttpServletRequest request, LicenseSetting licenseSetting) throws EduLicenseException {
        // Runs first so that each cast below matches the request's mode. A mismatch throws
        // IllegalStateException before any manager is touched.
        licenseSettingParameterCheck(licenseSetting);

        List<LicenseEntryInfo> licenseEntryInfos;
        switch (licenseSetting.licenseMode) {
            case EduLicense:
                // Creates the manager on first use, so the setup page can query before any license
                // is active.
                if (EduLicenseManager.getInstance() == null) {
                    EduLicenseManager.initIfAbsent(config);
                }
                EduLicenseSetting param = (EduLicenseSetting) licenseSetting;

                // EduLicenseException is not caught here and leaves through the method's throws
                // clause.
                licenseEntryInfos = EduLicenseManager.getInstance().queryAllLicenseInfos(param);
                break;
            case WebLicense:
                if (WebLicenseManager.getInstance() == null) {
                    WebLicenseManager.initIfAbsent(config);
                }
                WebLicenseSetting p = (WebLicenseSetting) licenseSetting;
                try {
                    licenseEntryInfos = WebLicenseManager.getInstance().queryAllLicenseInfos(p);
                } catch (WebLicenseException e) {
                    throw new HttpException(e.getMessage());
                }
                break;
            case CloudLicense:
                if (CloudLicenseManager.getInstance() == null) {
                    try {
                        CloudLicenseManager.initIfAbsent(config.getCloudLicenseSetting(), config.getWriter());
                    } catch (CloudLicenseException e) {
                        throw new HttpException(e.getMessage());
                    }
                }
                CloudLicenseSetting cloudLicenseSetting = (CloudLicenseSetting) licenseSetting;
                try {
                    licenseEntryInfos = getCloudLicenseManager().queryAllLicenseInfos(cloudLicenseSetting);
                } catch (Exception e) {
                    throw new HttpException(e.getMessage());
                }
                break;
            // DefaultLicense and any other mode fall through to the classic manager, which is
            // created with init(config) when absent.
            case DefaultLicense:
            default:
                if (ClassicLicenseManager.getInstance() == null) {
                    ClassicLicenseManager.init(config);
                }
                licenseEntryInfos = ClassicLicenseManager.getInstance().queryAllLicenseInfos(licenseSetting);
                break;
        }
        return licenseEntryInfos;
    }

    /**
     * @param request        HttpRequest
     * @param licenseSetting licenseSetting
     */
    @PUT
    @Path("/activelicense")
    public void activelicense(@Context HttpServletRequest request, LicenseSetting licenseSetting) {
        licenseSettingParameterCheck(licenseSetting);
        if (LicenseTool.getLicenseMode() != null && !licenseSetting.licenseMode.equals(LicenseTool.getLicenseMode())) {
            logOffLicense();
        }
        switch (licenseSetting.licenseMode) {
            case EduLicense:
                if (EduLicenseManager.getInstance() == null) {
                    EduLicenseManager.initIfAbsent(config);
                }
                EduLicenseSetting param = (EduLicenseSetting) licenseSetting;
                try {
                    EduLicenseManager.getInstance().activeLicense(param);
                } catch (IOException e) {
                    locLogger.debug(e.getMessage(), e);
                    throw new HttpException(e.getMessage());
                } catch (EduLicenseException e) {
                    locLogger.debug(e.getMessage(), e);
                    throw new HttpException(e.getMessage());
                }
                break;
            case WebLicense:
                if (WebLicenseManager.getInstance() == null) {
                    WebLicenseManager.initIfAbsent(config);
                }
                WebLicenseSetting p = (WebLicenseSetting) licenseSetting;
                try {
                    WebLicenseManager.getInstance().activeLicense(p);
                } catch (WebLicenseException e) {
                    locLogger.debug(e.getMessage(), e);
                    throw new HttpException(e.getMessage());
                }
                break;
            case CloudLicense:
                if (CloudLicenseManager.getInstance() == null) {
                    try {
                        CloudLicenseManager.initIfAbsent(config.getCloudLicenseSetting(), config.getWriter());
                    } catch (CloudLicenseException e) {
                        locLogger.debug(e.getMessage(), e);
                        throw new HttpException(e.getMessage());
                    }
                }
                // licenseSettingParameterCheck only requires CloudLicenseSetting. Activation needs
                // the ActiveCloudLicenseParameter subtype, and a plain CloudLicenseSetting is
                // answered with a missing-parameter error naming agreeUserAgreement.
                if (!(licenseSetting instanceof ActiveCloudLicenseParameter)) {
                    throw new HttpException(resource.getMessage(Resource.RequestMissingParameters) + " agreeUserAgreement");
                }
                ActiveCloudLicenseParameter cloudLicenseSetting = (ActiveCloudLicenseParameter) licenseSetting;
                try {
                    boolean agreeUserAgreement = cloudLicenseSetting.agreeUserAgreement;
                    getCloudLicenseManager().activeLicense(cloudLicenseSetting);
                } catch (Exception e) {
                    locLogger.debug(e.getMessage(), e);
                    locLogger.warn(e.getMessage(), e);
                    throw new HttpException(e.getMessage());
                }
                break;
            // The manager is created on first use. Activation errors are logged at debug level and
            // rethrown as HttpException with the same message.
            case DefaultLicense:
                if (ClassicLicenseManager.getInstance() == null) {
                    ClassicLicenseManager.init(config);
                }
                try {
                    ClassicLicenseManager.getInstance().activeLicense(licenseSetting);
                } catch (LicenseException e) {
                    locLogger.debug(e.getMessage(), e);
                    throw new HttpException(e.getMessage());
                }
                break;
            default:
                break;
        }
        // Reloads the shared Config after every successful activation. A reload failure is only
        // logged as a warning and does not undo the activation.
        try {
            config.reload();
        } catch (InvalidConfigException e) {
            locLogger.warn(e.getMessage());
        }
    }

    /**
     * Logs off whichever mode LicenseTool reports as active. activelicense calls it only after
     * checking that this mode is non-null.
     */
    private void logOffLicense() {
        LicenseMode licenseMode = LicenseTool.getLicenseMode();
        switch (licenseMode) {
            case EduLicense:
                EduLicenseManager.getInstance().logOff();
                break;
            case WebLicense:
                WebLicenseManager.getInstance().logOff();
                break;
            case CloudLicense:
                getCloudLicenseManager().logOff();
                break;
            case DefaultLicense:
                ClassicLicenseManager.getInstance().logOff();
                break;
            default:
                break;
        }
    }

    /**
     * Throws IllegalStateException with a localized message when no cloud manager exists. The
     * endpoint callers catch it and turn it into an HttpException.
     */
    private CloudLicenseManager getCloudLicenseManager() {
        CloudLicenseManager cloudLicenseManager = CloudLicenseManager.getInstance();
        if (cloudLicenseManager == null) {
            throw new IllegalStateException(resource.getMessage(Resource.CloudLicenseManager_LicenseNotInitialized));
        }
        return cloudLicenseManager;
    }

    /**
     * Re-runs checkLicenseAndUGODll and rejects the call with an HttpException saying the license
     * is already available whenever isLicenseError ends up false.
     */
    protected void ensureLicenError() {
        checkLicenseAndUGODll();
        if (!isLicenseError) {
            throw new HttpException(resource.getMessage(Resource.CloudLicenseManager_LicenseHasBeenAvailable));
        }
    }

    /**
     * Fails with IllegalStateException rather than returning null. getSetup and chooseLang both
     * catch this.
     */
    protected SampleServiceLangManager getServiceLangManager() {
        SampleServiceLangManager manager = SampleServiceLangManager.getInstance();
        if (null == manager) {
            throw new IllegalStateException("Demonstration Service Language Environment Manager not initialized");
        }
        return manager;
    }

    /**
     * 配额授权时，将所有模块条目标记为联动使用(useWith = 1)
     */
    protected void checkLicenseInfo(LicenseInfo licenseInfo) {
        // Does nothing when no Web license manager exists.
        if (WebLicenseManager.getInstance() == null) {
            return;
        }
        // Whether the license is a quota license is decided from the first entry's licenseID
        // alone, narrowed to int. An empty entry list leaves everything unchanged.
        if (!licenseInfo.entryInfos.isEmpty() && WebLicenseManager.getInstance().isQuota((int) licenseInfo.entryInfos.get(0).licenseID)) {
            for (ModuleLicenseEntryInfo m : licenseInfo.entryInfos) {
                m.useWith = 1;
            }
        }
    }

    /**
     * 授权检查
     *
     * @return
     */
    protected boolean licenceCheck() {
        // For products that are not servers, the LicenseChecker result is returned as it is.
        boolean isLicenceSuccess = LicenseChecker.isLicenseValid();
        //server专有部分
        if (ProductTypeUtil.isServer()) {
            if (isLicenceSuccess) {
                //如果开启集群，直接通过
                if (isClusterControllable)
                    return true;
                // A valid server license counts as finished only once the classic manager reports
                // its enabled modules as set.
                isLicenceSuccess = ClassicLicenseManager.isEnablemodulesSeted();
            }
        }
        return isLicenceSuccess;
    }

    /**
     * 判断所识别的ID集合中是否包含目标ID
     *
     * @param id
     * @param CoreIDs
     * @return
     */
    protected boolean containCoreIDs(int id, int[] CoreIDs) {
        for (int j = 0; j < CoreIDs.length; j++) {
            if (CoreIDs[j] == id) {
                return true;
            }
        }
        return false;
    }

    protected void getJvmAndSysMemory(EnvironmentCheckResult loadInfo) {
        // 虚拟机最大可用内存
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        // getMax() returns -1 when the heap maximum is undefined. Integer division then gives
        // "0m", while a 4294967296-byte heap gives "4096m".
        final long jvmMaxMemory = memoryMXBean.getHeapMemoryUsage().getMax();
        loadInfo.xmx = jvmMaxMemory / 1024 / 1024 + "m";

        // jvm初始内存
        final long jvmInitMemory = memoryMXBean.getHeapMemoryUsage().getInit();
        loadInfo.xms = jvmInitMemory / 1024 / 1024 + "m";

        List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        Map<String, String> map = new HashMap<>();
        // Explicit -Xms/-Xmx arguments override the MXBean figures and keep their command-line
        // text. For example, "-Xmx2g" is stored as key "-Xmx" with value "2g". When an option
        // repeats, the last occurrence wins.
        for (String arg : inputArguments) {
            if (!arg.startsWith("-Xms") && !arg.startsWith("-Xmx")) {
                continue;
            } else {
                map.put(arg.substring(0, 4), arg.substring(4));
            }
        }
        if (map.get("-Xms") != null) {
            loadInfo.xms = map.get("-Xms");
        }
        if (map.get("-Xmx") != null) {
            loadInfo.xmx = map.get("-Xmx");
        }

        //系统内存
        SystemInfo systemInfo = new SystemInfo();
        HardwareAbstractionLayer hardware = systemInfo.getHardware();
        GlobalMemory memory = hardware.getMemory();
        long totalByte = memory.getTotal();
        // Divides by 1024^3 and rounds to whole gigabytes. For example, 17179869184 bytes becomes
        // "16g" and 8.4e9 bytes becomes "8g".
        loadInfo.totalSystemMemory = Math.round(totalByte / 1.073741824E09) + "g";
        long acaliableByte = memory.getAvailable();
        // Available memory is reported in whole megabytes, truncated, unlike the rounded gigabyte
        // total.
        loadInfo.availableSystemMemory = acaliableByte / 1024 / 1024 + "m";

    }

    /**
     * 检查JDK版本是否兼容
     */
    protected void checkJDKVersion() {
        // A missing bundle or key throws MissingResourceException, because ResourceBundle lookups
        // fail that way.
        ResourceBundle rb = ResourceBundle.getBundle("com.torrerio.setup.setup");
        javaExpectedVersion = rb.getString("java_version");
        javaActualVersion = System.getProperty("java.version");
        // The flag is only ever set to true here, when Tool.isGreaterJavaVersion rejects the
        // running version. This method never clears it.
        boolean b = Tool.isGreaterJavaVersion(javaActualVersion, javaExpectedVersion);
        if (!b) {
            isJDKVersionError = true;
        }
    }

    /**
     * Only InvalidLicenseException is turned into false. Any other exception from
     * LicenseChecker.validate propagates to the caller.
     */
    protected static boolean validate() {
        boolean result;
        try {
            result = LicenseChecker.validate();
        } catch (InvalidLicenseException e) {
            result = false;
        }
        return result;
    }

    protected String getComputerName() {
        // COMPUTERNAME is normally set only on Windows. Elsewhere the lookup falls through to the
        // local host name.
        String sysComputerName = System.getenv("COMPUTERNAME");

        if (sysComputerName != null) {
            return sysComputerName;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {

            // When the lookup fails, the text before the first colon of the message is used. For
            // example, "host1: unknown error" gives "host1". A message with no colon, a leading
            // colon or no text at all gives "".
            String message = e.getMessage();
            if (message != null) {
                int indexOfColon = message.indexOf(':');
                if (indexOfColon > 0) {
                    return message.substring(0, indexOfColon);
                }
            }

            return "";
        }

    }


    /**
     * 校验LicenseSetting是否合法
     *
     * @param licenseSetting
     */
    public static void licenseSettingParameterCheck(LicenseSetting licenseSetting) {
        if (null == licenseSetting || null == licenseSetting.licenseMode) {
            throw new IllegalStateException(resource.getMessage(Resource.RequestMissingParameters) + " licenseMode");
        }
        switch (licenseSetting.licenseMode) {
            case EduLicense:
                if (!(licenseSetting instanceof EduLicenseSetting)) {
                    throw new IllegalStateException(resource.getMessage(Resource.RequestParsingError));
                }
                break;
            case WebLicense:
                if (!(licenseSetting instanceof WebLicenseSetting)) {
                    throw new IllegalStateException(resource.getMessage(Resource.RequestParsingError));
                }
                break;
            case CloudLicense:
                if (!(licenseSetting instanceof CloudLicenseSetting)) {
                    throw new IllegalStateException(resource.getMessage(Resource.RequestParsingError));
                }
                break;
            default:
                if (!(licenseSetting instanceof ClassicLicenseSetting)) {
                    throw new IllegalStateException(resource.getMessage(Resource.RequestParsingError));
                }
                break;
        }
    }
}
