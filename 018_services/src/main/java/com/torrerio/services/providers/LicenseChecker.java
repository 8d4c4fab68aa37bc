/*
 * Decides, through static state only, whether platform and module licenses may be used by the
 * running product type (express, portal or server, as ProductTypeUtil reports). setEnabledmodules
 * is called first; it limits which license types may activate and, in service-node or extension
 * mode, fetches the master node's license list over HTTP. checkLicenseAndScheduleVerifyTask then
 * runs validate, which goes hasPlatformLicenseOrNot → isAnyLicenseAllowed → isAllowed →
 * isAllowedLicense → isHasLicense → checkLicenseCode → connectAndCheck → License.connect. Each
 * successful connection is kept in licVerifyCache, and its feature id in licNotNeedVerify, so
 * later checks of that id skip the connect. dispose and reset release those cached connections.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.bslicense.BsLicense;
import com.torrerio.bslicense.Feature;
import com.torrerio.bslicense.GetAllFeaturesEvent;
import com.torrerio.bslicense.SupermapProductType;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.util.ICNConstants;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.cal10n.LocLogger;

/** 许可检查器 */
public final class LicenseChecker {
    /** 正式平台级别的许可类型的集合（只包含正式版证书） */
    private static Set<LicenseType> formalPlatformLicTypes = Sets.newConcurrentHashSet();

    /** ICN的证书内容是否合法(在执行校验证书内容的逻辑后赋值) */
    private static boolean licenseValid = false;

    /** 是否使用的是试用证书 */
    private static boolean trialVersion = true;

    /** iportal 可用用户数量 */
    private static int iPortalLicUserCount = 0;

    /** 关于证书错误的提示信息 */
    private static String message;

    /** 获取进行证书校验后调用函数返回的编码 */
    private static int code = -1;

    /** 证书校验缓存 */
    protected static Map<Integer, License> licVerifyCache = Maps.newConcurrentMap();

    /** 不需要进行证书校验的证书缓存 */
    protected static List<Integer> licNotNeedVerify = new ArrayList<Integer>();

    /** 可用的模块(码 or 模块名称) 的列表，在取不到证书的情况下为null . */
    protected static String[] enabledmodules;

    /** 标记任务是否已经被调度 */
    private static boolean taskScheduled = false;

    /** 每隔3小时校验证书有效性的任务定时器 */
    private static volatile Timer verifyTimer = new Timer("LicenseChecker", true);

    /** 用于同步控制的锁 */
    private static final ReentrantLock lock = new ReentrantLock();

    /* getDeliveryCount 连接的证书编码 */
    private static final int deliveryFeatureId = 1015;

    /**
     * Message bundle behind every localized log line and the InvalidLicenseException text.
     */
    protected static final ResourceManager resource = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    /**
     * Logger bound to the bundle above, so message keys resolve through it.
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(LicenseChecker.class, resource);
    /**
     * Base address of the master node. It is written by setEnabledmodules in the server branch and
     * by setMasterServerAddress. isExtendModule returns false while it is blank, and
     * getAvailableExtendLicenseFromMaser falls back to it when no address is passed in.
     */
    private static String masterServerAddress;
    /** 专门记录本次启动使用到的模块对应的证书信息, key 为证书对应的编码，等于 license_id . */
    private static AtomicReference<Map<Integer, ModuleLicenseEntryInfo>> masterLicenseInfos = new AtomicReference<Map<Integer, ModuleLicenseEntryInfo>>(Maps.<Integer,
                    ModuleLicenseEntryInfo> newHashMap());
    /**
     * Platform type the master node holds, written by getAvailablePlatformCoreLicFromMasterServer
     * and getAvailableLicenseEntry. isAllowedLicense lets this type through even when
     * enabledmodules does not name it.
     */
    private static AtomicReference<LicenseType> masterLicenseType = new AtomicReference<LicenseType>(null);

    /**
     * Per-core platform types. isExtendModule treats an enabled module naming one of these as a
     * platform module. The master lookup over HTTP only accepts entries, given by id, whose type
     * is in this array.
     */
    public static LicenseType[] CoreLics = {LicenseType.ENTERPRISE_16CORES, LicenseType.ENTERPRISE_32CORES, LicenseType.PROFESSIONAL_16CORES,
            LicenseType.PROFESSIONAL_32CORES, LicenseType.STANDARD_16CORES, LicenseType.STANDARD_32CORES, LicenseType.BASIC_16CORES, LicenseType.BASIC_32CORES,
            LicenseType.ULTRA_16CORES, LicenseType.ULTRA_32CORES};
    /**
     * Per-core variants of the add-on modules, each in a 16-core and a 32-core form, in pairs.
     */
    public static LicenseType[] extendCoreLics = {LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES, LicenseType.SPACE_16CORES,
            LicenseType.SPACE_32CORES, LicenseType.SPACE_BASIC_16CORES, LicenseType.SPACE_BASIC_32CORES, LicenseType.CHART_16CORES,
            LicenseType.CHART_32CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.PLOT_16CORES,
            LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
            LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
            LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
            LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.IMAGE_SERVICE_16CORES,
            LicenseType.IMAGE_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES};
    /**
     * Base type mapped to the types that satisfy it. isAllowed tries each entry in order and stops
     * at the first allowed one; for example isAllowed(BASIC) checks BASIC, then BASIC_16CORES,
     * then BASIC_32CORES. A type that is not a key, such as ULTRA_32CORES, goes straight to
     * isAllowedLicense.
     */
    public static Map<LicenseType, LicenseType[]> licenseTypeMapper = Maps.newHashMap();
    /**
     * Generic core-license name, as the master node may send it in licenseName, mapped to the
     * 16-core type. The feature id is therefore always that of the 16-core variant:
     * "ENTERPRISE_CORES" gives ENTERPRISE_16CORES.featureId() even when the master holds 32 cores.
     */
    public static Map<String, LicenseType> CoreLicNames = Maps.newHashMap();
    /**
     * Same mapping for add-on modules. setEnabledmodules uses it to turn names such as
     * "SPATIAL_CORES" into the 16-core type, and getAvailableLicenseEntry rejects entries carrying
     * any of these names.
     */
    public static Map<String, LicenseType> CoreExtendModuleNames = Maps.newHashMap();

    /**
     * When set through setBslicense, getAvailablePlatformCoreLicFromMasterServer reads the feature
     * list from this object instead of calling the master over HTTP.
     */
    private static BsLicense bsLicense;

    static {
        // Filled once, when the class loads; the lookup tables above are empty until this block
        // has run.
        licenseTypeMapper.put(LicenseType.BASIC, new LicenseType[] {LicenseType.BASIC, LicenseType.BASIC_16CORES, LicenseType.BASIC_32CORES});
        licenseTypeMapper.put(LicenseType.STANDARD, new LicenseType[] {LicenseType.STANDARD, LicenseType.STANDARD_16CORES, LicenseType.STANDARD_32CORES});
        licenseTypeMapper.put(LicenseType.ENTERPRISE, new LicenseType[] {LicenseType.ENTERPRISE, LicenseType.ENTERPRISE_16CORES, LicenseType.ENTERPRISE_32CORES});
        licenseTypeMapper.put(LicenseType.PROFESSIONAL, new LicenseType[] {LicenseType.PROFESSIONAL, LicenseType.PROFESSIONAL_16CORES,
                LicenseType.PROFESSIONAL_32CORES});
        // The ULTRA family is keyed on its 16-core type. No plain ULTRA entry exists, so
        // isAllowed(ULTRA_16CORES) tries both core variants, while isAllowed(ULTRA_32CORES) checks
        // only itself.
        licenseTypeMapper.put(LicenseType.ULTRA_16CORES, new LicenseType[] {LicenseType.ULTRA_16CORES, LicenseType.ULTRA_32CORES});
        licenseTypeMapper.put(LicenseType.NETWORK, new LicenseType[] {LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES});
        licenseTypeMapper.put(LicenseType.SPACE, new LicenseType[] {LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES});
        licenseTypeMapper.put(LicenseType.SPACE_BASIC,
                new LicenseType[] {LicenseType.SPACE_BASIC, LicenseType.SPACE_BASIC_16CORES, LicenseType.SPACE_BASIC_32CORES});
        licenseTypeMapper.put(LicenseType.SPATIAL, new LicenseType[] {LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES});
        licenseTypeMapper.put(LicenseType.PLOT, new LicenseType[] {LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES});
        licenseTypeMapper.put(LicenseType.CHART, new LicenseType[] {LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES});
        licenseTypeMapper.put(LicenseType.SITUATIONEVOLUTION, new LicenseType[] {LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.SITUATIONEVOLUTION_32CORES});
        licenseTypeMapper.put(LicenseType.SPATIAL_PROCESSING,
                new LicenseType[] {LicenseType.SPATIAL_PROCESSING, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES});
        licenseTypeMapper.put(LicenseType.TRAFFIC_TRANSFER,
                new LicenseType[] {LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES});
        licenseTypeMapper.put(LicenseType.SPATIAL_STREAMING,
                new LicenseType[] {LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES});
        licenseTypeMapper.put(LicenseType.MACHINE_LEARNING_SERVICE, new LicenseType[] {LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES});
        licenseTypeMapper.put(LicenseType.GEO_BLOCKCHAIN_SERVICE, new LicenseType[] {LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES});
        licenseTypeMapper.put(LicenseType.IMAGE_SERVICE,
                new LicenseType[] {LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES});
        licenseTypeMapper.put(LicenseType.THREEDDESIGNER_SERVICE, new LicenseType[] {LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES});
        // Single-entry arrays make isAllowed check just the type itself, the same outcome as a
        // direct isAllowedLicense call.
        licenseTypeMapper.put(LicenseType.VIDEO_SERVICE, new LicenseType[] {LicenseType.VIDEO_SERVICE});
        licenseTypeMapper.put(LicenseType.DATABASE_ENGINE, new LicenseType[] {LicenseType.DATABASE_ENGINE});
        licenseTypeMapper.put(LicenseType.BASIC_SPATIAL_ANALYSIS, new LicenseType[] {LicenseType.BASIC_SPATIAL_ANALYSIS});
        licenseTypeMapper.put(LicenseType.KNOWLEDGE_SERVICE, new LicenseType[] {LicenseType.KNOWLEDGE_SERVICE});
        licenseTypeMapper.put(LicenseType.PIM_BUILDING, new LicenseType[] {LicenseType.PIM_BUILDING});
        licenseTypeMapper.put(LicenseType.PIM_CLOUD, new LicenseType[] {LicenseType.PIM_CLOUD});
        licenseTypeMapper.put(LicenseType.PIM_FARMLAND, new LicenseType[] {LicenseType.PIM_FARMLAND});
        licenseTypeMapper.put(LicenseType.PIM_GREENHOUSE, new LicenseType[] {LicenseType.PIM_GREENHOUSE});
        licenseTypeMapper.put(LicenseType.PIM_WATER, new LicenseType[] {LicenseType.PIM_WATER});
        licenseTypeMapper.put(LicenseType.PIM_WOODLAND, new LicenseType[] {LicenseType.PIM_WOODLAND});
        licenseTypeMapper.put(LicenseType.LIM_LULC, new LicenseType[] {LicenseType.LIM_LULC});

        // Only the four platform editions shown here count as core platform names. Neither ULTRA
        // nor the add-on modules appear, so isExtendModule does not treat them as platform modules
        // by name.
        CoreLicNames.put("ENTERPRISE_CORES", LicenseType.ENTERPRISE_16CORES);
        CoreLicNames.put("PROFESSIONAL_CORES", LicenseType.PROFESSIONAL_16CORES);
        CoreLicNames.put("STANDARD_CORES", LicenseType.STANDARD_16CORES);
        CoreLicNames.put("BASIC_CORES", LicenseType.BASIC_16CORES);

        // 增值服务
        CoreExtendModuleNames.put("SPATIAL_CORES", LicenseType.SPATIAL_16CORES);
        // These entries are kept apart from CoreLicNames, so extension modules never count as
        // platform licenses in isExtendModule or in the master lookup.
        CoreExtendModuleNames.put("NETWORK_CORES", LicenseType.NETWORK_16CORES);
        CoreExtendModuleNames.put("TRAFFIC_TRANSFER_CORES", LicenseType.TRAFFIC_TRANSFER_16CORES);
        CoreExtendModuleNames.put("SPACE_CORES", LicenseType.SPACE_16CORES);
        CoreExtendModuleNames.put("SPACE_BASIC_CORES", LicenseType.SPACE_BASIC_16CORES);
        CoreExtendModuleNames.put("SPATIAL_PROCESSING_CORES", LicenseType.SPATIAL_PROCESSING_16CORES);
        CoreExtendModuleNames.put("GEO_BLOCKCHAIN_SERVICE_CORES", LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES);
        CoreExtendModuleNames.put("SPATIAL_STREAMING_CORES", LicenseType.SPATIAL_STREAMING_16CORES);
        CoreExtendModuleNames.put("MACHINE_LEARNING_SERVICE_CORES", LicenseType.MACHINE_LEARNING_SERVICE_16CORES);
        CoreExtendModuleNames.put("IMAGE_SERVICE_CORES", LicenseType.IMAGE_SERVICE_16CORES);
        CoreExtendModuleNames.put("THREEDDESIGNER_SERVICE_CORES", LicenseType.THREEDDESIGNER_SERVICE_16CORES);
        CoreExtendModuleNames.put("PLOT_CORES", LicenseType.PLOT_16CORES);
        CoreExtendModuleNames.put("CHART_CORES", LicenseType.CHART_16CORES);
        CoreExtendModuleNames.put("SITUATIONEVOLUTION_CORES", LicenseType.SITUATIONEVOLUTION_16CORES);
    }

    /**
     * 设置许可缓存
     * 
     * @param licVerifyCache 许可校验缓存，为null时使用空的缓存
     */
    public static void setLicVerifyCache(Map<Integer, License> licVerifyCache) {
        // A null argument becomes an empty map, so later containsKey and get calls never run on
        // null.
        if (licVerifyCache == null) {
            licVerifyCache = new HashMap<Integer, License>();
        }
        // The map is stored by reference, so the caller and this class share one instance and
        // later edits are seen on both sides.
        LicenseChecker.licVerifyCache = licVerifyCache;
    }

    /**
     * 设置不需要验证的证书id列表
     * 
     * @param licNotNeedVerify 不需要验证的证书id列表，为null时使用空列表
     */
    public static void setLicNotNeedVerify(List<Integer> licNotNeedVerify) {
        // A null argument becomes an empty list, for the same reason as in setLicVerifyCache.
        if (licNotNeedVerify == null) {
            licNotNeedVerify = new ArrayList<Integer>();
        }
        // Stored by reference; checkLicenseCode and the trial loops append to this same list.
        LicenseChecker.licNotNeedVerify = licNotNeedVerify;
    }

    /**
     * 设置证书的时试用证书标志
     * 
     * @param isTrialVersion 是试用证书，设置为true
     */
    public static void setTrialVersion(boolean isTrialVersion) {
        // isHasLicense, connectAndCheck and reset also overwrite this flag, so a value set here
        // lasts only until the next license check.
        LicenseChecker.trialVersion = isTrialVersion;
    }

    /**
     * 获取本次ICN证书的校验结果
     * 
     * @return 如果证书有效，返回true
     */
    public static boolean isLicenseValid() {
        // Holds the result of the most recent hasPlatformLicenseOrNot run, whose finally block
        // writes it even when an exception was swallowed.
        return licenseValid;
    }

    public static void setLicenseValid(boolean licenseValid) {
        // Direct override. The next validate or checkLicenseAndScheduleVerifyTask call replaces
        // it.
        LicenseChecker.licenseValid = licenseValid;
    }

    /**
     * In WebLicense mode, isAllowedLicense skips the CPU-core limit. connectAndCheck picks its
     * connect variant from LicenseTool.getLicenseMode() rather than from this field.
     */
    private static LicenseMode licenseMode = LicenseMode.DefaultLicense;

    /**
     * 设置证书模式
     */
    public static void setLicenseMode(LicenseMode value) {
        LicenseChecker.licenseMode = value;
    }

    /**
     * 获取证书模式
     */
    public static LicenseMode getLicenseMode() {
        return LicenseChecker.licenseMode;
    }

    /**
     * 检查ICN的证书并启动重新校验证书的任务
     */
    public static void checkLicenseAndScheduleVerifyTask() {
        // The outer check skips the lock on repeat calls. The inner check, made under the lock,
        // ensures only one thread schedules the task, even when two threads pass the outer check
        // together.
        if (!taskScheduled) {
            lock.lock();
            try {
                // dispose cancels the timer and sets it to null, and a cancelled Timer cannot take
                // new tasks, so a fresh one is created before scheduling.
                ensureTimer();
                if (!taskScheduled) {
                    // The first run comes after 60*60*1000 = 3,600,000 ms (one hour), then every
                    // 3*60*60*1000 = 10,800,000 ms (three hours).
                    verifyTimer.schedule(new LicVerifyTask(), 60 * 60 * 1000, 3 * 60 * 60 * 1000);
                }
                taskScheduled = true;
            } finally {
                lock.unlock();
            }
        }
        // Runs on every call, scheduled or not, and outside the lock. When no platform license is
        // found, validate throws, so this assignment is skipped; licenseValid is already false
        // from hasPlatformLicenseOrNot's finally block.
        licenseValid = validate();
    }

    private static void ensureTimer() {
        // Created as a daemon timer, so its thread does not keep the JVM running at shutdown.
        if (verifyTimer == null) {
            verifyTimer = new Timer("LicenseChecker", true);
        }
    }

    /**
     * 校验平台许可，无效时抛出 InvalidLicenseException
     * 
     * @return 如果ICN的证书有效，返回true
     */
    public static boolean validate() {
        // Passing true means an invalid result raises InvalidLicenseException instead of returning
        // false, so in practice this returns true or throws.
        return hasPlatformLicenseOrNot(true);
    }

    /** 获取iportal可用用户数量，仅有试用许可时为20 */
    public static int getIPortalLicUserCount() {
        // Reset on every call, so a count from an earlier call is never returned when every check
        // below fails.
        iPortalLicUserCount = 0;
        License lic = new License();
        // The dedicated user-counter license is tried first; its maximum login count is the user
        // count.
        if (0 == lic.connect(ProductType.IPORTAL_USERCOUNTER)) {
            iPortalLicUserCount = lic.getFeatureInfo().getMaxLogins();
        } else {
            final LicenseType license;
            // Fallback: the first server license whose connect code is 0 wins. getConnectCode uses
            // the cache tiers, so a license seen before is not connected again.
            if ((license = IServerLicenseUtil.getValidIServerLicense(t -> getConnectCode(t) == 0)) != null) {
                // The count comes from the helper, which gets hasTrialLicenseOrNot as a callback.
                // This path returns directly, so the field keeps 0.
                return IPortalUserCountUtil.fromIServerLicense(license, LicenseChecker::hasTrialLicenseOrNot);
            } else if (LicenseChecker.hasTrialLicenseOrNot()) {
                // With only a trial license, the count is 20; with no license at all it stays 0.
                iPortalLicUserCount = 20;
            }
        }

        return iPortalLicUserCount;
    }

    public static int getDeliveryCount() {
        // SERVICE_NODE_ADDITION, or a type it maps to, must be allowed first; otherwise the count
        // is 0 without any connect.
        int deliveryCount = 0;
        if (!isAllowed(LicenseType.SERVICE_NODE_ADDITION)) {
            return deliveryCount;
        }

        License lic = new License();
        try {
            // Connects to the feature id held in deliveryFeatureId and reads its maximum login
            // count. The finally block disconnects and disposes even when connect fails, because
            // this License object is never cached.
            if (0 == lic.connect(deliveryFeatureId)) {
                deliveryCount = lic.getFeatureInfo().getMaxLogins();
            }
        } finally {
            lic.disconnect();
            lic.dispose();
        }
        return deliveryCount;
    }

    /**
     * 判断是否拥有正式的平台级别证书
     * 
     * @return 如果有至少一个正式的平台证书，返回true
     */
    public static boolean hasFormalPlatformLicenseOrNot() {
        // connectAndCheck adds a platform type after a successful check and removes it after a
        // failed one, so the set reflects the latest result for each type.
        return formalPlatformLicTypes.size() > 0;
    }

    /**
     * 获取当前的ICN证书是否仅为试用证书
     * 
     * @return 如果目前的证书仅为试用证书，返回true
     */
    public static boolean isTrialVersion() {
        return trialVersion;
    }

    /**
     * 获取最后一次执行校验的返回码，0 表示连接、校验成功
     * 
     * @return 返回码
     */
    public static int getCode() {
        // Shared static, written by the trial loop in isHasLicense and by hasPlatformLicenseOrNot.
        // connectAndCheck keeps its result in a local variable of the same name and does not
        // change this field.
        return code;
    }

    public static String getMessage() {
        return message;
    }

    /**
     * 是否获取到许可证，正式证书不可用时也接受试用证书
     * 
     * @return 如果存在可用的许可证，则返回true
     */
    public static boolean isHasLicense(LicenseType type) {
        // checkProcessorCount=true here does not make isHasLicense check cores; in isHasLicense
        // that flag only keeps the cached connection from being released in the finally block.
        return isHasLicense(type, true, false);
    }

    public static boolean isAllowedLicense(LicenseType type) {
        // Applies the CPU-core limit for per-core types.
        return isAllowedLicense(type, true);
    }

    /**
     * Returns false only for a 16-core or 32-core type when the machine has more logical
     * processors than that. For example, 24 processors fail STANDARD_16CORES (24 > 16) but pass
     * STANDARD_32CORES.
     */
    private static boolean isProcessorCountAllowed(LicenseType type) {
        int maxCoreCount = 0;
        // Types matching no case, including every plain non-per-core type, leave maxCoreCount at 0
        // and face no limit.
        switch (type) {
        case ENTERPRISE_16CORES:
        case PROFESSIONAL_16CORES:
        case STANDARD_16CORES:
        case BASIC_16CORES:
        case ULTRA_16CORES:
        case NETWORK_16CORES:
        case SPACE_16CORES:
        case SPACE_BASIC_16CORES:
        case CHART_16CORES:
        case SITUATIONEVOLUTION_16CORES:
        case PLOT_16CORES:
        case SPATIAL_16CORES:
        case TRAFFIC_TRANSFER_16CORES:
        case SPATIAL_STREAMING_16CORES:
        case GEO_BLOCKCHAIN_SERVICE_16CORES:
        case IMAGE_SERVICE_16CORES:
        case SPATIAL_PROCESSING_16CORES:
        case THREEDDESIGNER_SERVICE_16CORES:
            maxCoreCount = 16;
            break;
        case ENTERPRISE_32CORES:
        case PROFESSIONAL_32CORES:
        case STANDARD_32CORES:
        case BASIC_32CORES:
        case ULTRA_32CORES:
        case NETWORK_32CORES:
        case SPACE_32CORES:
        case SPACE_BASIC_32CORES:
        case CHART_32CORES:
        case SITUATIONEVOLUTION_32CORES:
        case PLOT_32CORES:
        case SPATIAL_32CORES:
        case TRAFFIC_TRANSFER_32CORES:
        case SPATIAL_STREAMING_32CORES:
        case GEO_BLOCKCHAIN_SERVICE_32CORES:
        case IMAGE_SERVICE_32CORES:
        case SPATIAL_PROCESSING_32CORES:
        case THREEDDESIGNER_SERVICE_32CORES:
            maxCoreCount = 32;
            break;
        }

        // availableProcessors() counts the processors the JVM can see, not the physical sockets.
        if (maxCoreCount > 0 && Runtime.getRuntime().availableProcessors() > maxCoreCount) {
            return false;
        }

        return true;
    }

    /**
     * 检查当前许可证后是否允许使用该许可证
     * 
     * @param type 许可证类型
     * @param checkProcessorCount 是否检查许可证类型和CPU核心数量的对应关系。
     * @return 如果许可证可用，返回true
     */
    public static boolean isAllowedLicense(LicenseType type, boolean checkProcessorCount) {
        // A null type is never allowed, and no connect is attempted.
        if (type == null) {
            return false;
        }
        // The core limit is enforced only when requested and when the mode is not WebLicense.
        if (checkProcessorCount && !LicenseMode.WebLicense.equals(licenseMode) && !isProcessorCountAllowed(type)) {
            return false;
        }

        Boolean isMasterNodeLicense = false;
        // Module filtering applies only to the server product and only while trialVersion is
        // false. trialVersion starts as true, so checks made before any formal license connects
        // skip the filter.
        if (ProductTypeUtil.isServer() && !isTrialVersion()) {
            // Service-node mode: the enabled modules include SERVICE_NODE_ADDITION.
            if (ArrayUtils.isNotEmpty(enabledmodules) && ArrayUtils.contains(enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
                // 当本服务作为服务节点时，子类型证书须在主节点可用，服务节点证书本身除外
                Map<Integer, ModuleLicenseEntryInfo> infos = masterLicenseInfos.get();
                // A type listed in the master's license info is marked as a master-node license,
                // which lets isHasLicense also accept connect code 38.
                if (!infos.isEmpty() && infos.containsKey(type.featureId())) {
                    isMasterNodeLicense = true;
                } else if (LicenseType.SERVICE_NODE_ADDITION.featureId() != type.featureId()) {
                    return false;
                }
            } else {
                // 不在启用模块列表中、且不是主节点平台证书类型的许可不激活
                if (!type.equals(masterLicenseType.get()) && ArrayUtils.isNotEmpty(enabledmodules) && !Arrays.asList(enabledmodules).contains(type.name())) {
                    String modules = StringUtils.join(enabledmodules, ",");
                    // The new Exception is passed only so the debug log records the caller's stack
                    // trace.
                    locLogger.debug("enabledmodules " + modules + " does not contains license " + type + " and will not be activated", new Exception());
                    return false;
                }
            }
        }

        // The actual connect check; trial licenses serve as a fallback there.
        return isHasLicense(type, checkProcessorCount, isMasterNodeLicense);
    }

    public static boolean isHasLicense(LicenseType type, boolean checkProcessorCount, boolean isMasterNodeLicense) {
        // Defaults to the caching mode, where successful connections are kept in licVerifyCache.
        return isHasLicense(type, checkProcessorCount, isMasterNodeLicense, true);
    }

    /**
     * 是否获取到许可证，正式证书不可用时也接受试用证书
     * 
     * @param type LicenseType
     * @param isCheckSpecifyLicense 是否验证指定的license
     */
    public static boolean isHasLicense(LicenseType type, boolean checkProcessorCount, boolean isMasterNodeLicense, boolean isCheckSpecifyLicense) {
        // Only a License created in the trial loop below is held here. A connection made for the
        // requested type itself is owned by connectAndCheck.
        License license = null;
        try {
            // Goes through the cache tiers in checkLicenseCode, so a type already verified returns
            // 0 without a new connect.
            int connectCode = checkLicenseCode(type, isCheckSpecifyLicense);

            // Code 38 is accepted only for licenses the master node lists; every other caller
            // needs 0.
            if (connectCode == 0 || (isMasterNodeLicense && connectCode == 38)) {
                return true;
            } else {
                locLogger.debug("the license of " + type + " is not found ,and the connectCode is " + connectCode);
            }

            // Fallback: the first trial product that verifies makes any type count as licensed.
            List<ProductType> licList = License.getTrialLicenses();
            for (ProductType proType : licList) {
                // The cache tiers are used only in caching mode; otherwise every trial product is
                // connected again.
                if (isCheckSpecifyLicense && licNotNeedVerify.contains(proType.value())) {
                    code = 0;
                } else if (isCheckSpecifyLicense && licVerifyCache.containsKey(proType.value())) {
                    code = licVerifyCache.get(proType.value()).verify();
                } else {
                    // One License object is reused across the trial products and created only when
                    // a product actually needs a connect.
                    if (license == null) {
                        license = new License();
                    }
                    code = license.connect(proType.value(), isCheckSpecifyLicense);
                    if (code == 0) {
                        // In caching mode a successful trial connection is kept and its id
                        // recorded, so the next lookup returns 0 from licNotNeedVerify;
                        // trialVersion is set to true.
                        if (isCheckSpecifyLicense) {
                            trialVersion = true;
                            licNotNeedVerify.add(proType.value());
                            licVerifyCache.put(proType.value(), license);
                        } else {
                            // Without caching, the connection is dropped straight away; the
                            // finally block then disposes it.
                            license.disconnect();
                        }
                    }
                }
                if (code == 0) {
                    return true;
                }
            }
            // Reached only when neither the requested type nor any trial product connected, so
            // trialVersion becomes false.
            trialVersion = false;
        } catch (Exception ex) {
            // Any exception while connecting or verifying is treated as no license.
            return false;
        } catch (NoClassDefFoundError ex) {
            locLogger.error(ex.getMessage());
            // The error is logged and replaced by an UnsatisfiedLinkError carrying no message and
            // no cause, so callers see a link failure instead of a false result.
            throw new UnsatisfiedLinkError();
        } finally {
            // 释放不再需要保留的许可连接
            if (!isCheckSpecifyLicense) {
                // Without caching, a trial connection is never kept past this call.
                if (license != null) {
                    license.disconnect();
                    license.dispose();
                }
            } else {
                // In service-node mode with an available node license, a trial connection made for
                // another type is released. hasNodeAdditionLicense may itself connect and cache
                // the node license while this runs.
                if (license != null && !LicenseType.SERVICE_NODE_ADDITION.equals(type) && ArrayUtils.contains(enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())
                                && hasNodeAdditionLicense()) {
                    license.disconnect();
                    license.dispose();
                }
                // A false checkProcessorCount also releases the connection, so the public
                // isHasLicense(type) overload, which passes true, is the one that keeps it.
                if (license != null && !checkProcessorCount) {
                    license.disconnect();
                    license.dispose();
                }
            }
        }

        return false;
    }

    public static boolean isAllowed(LicenseType type) {
        // Base types expand through licenseTypeMapper. An empty or missing array falls back to
        // checking the type alone.
        LicenseType[] licenseTypes = licenseTypeMapper.get(type);
        if (ArrayUtils.isNotEmpty(licenseTypes)) {
            return isAnyAllowed(licenseTypes);
        }
        return isAllowedLicense(type);
    }

    /**
     * Stops at the first allowed type, so types earlier in the array are connected, and cached,
     * before later ones.
     */
    private static boolean isAnyAllowed(LicenseType[] licenseTypes) {
        for (LicenseType licenseType : licenseTypes) {
            if (isAllowedLicense(licenseType)) {
                return true;
            }
        }

        return false;
    }

    protected static boolean hasNodeAdditionLicense() {
        // The node license counts only when SERVICE_NODE_ADDITION is among the enabled modules;
        // otherwise the answer is false without a connect.
        if (ArrayUtils.isNotEmpty(enabledmodules) && Arrays.asList(enabledmodules).contains(LicenseType.SERVICE_NODE_ADDITION.name())) {
            // Uses the caching tiers, so after the first success later calls return 0 without
            // reconnecting.
            return getConnectCode(LicenseType.SERVICE_NODE_ADDITION) == 0;
        }

        return false;
    }

    private static int getConnectCode(LicenseType type) {
        // Always caching mode, so a successful result here is reused by later checks.
        return checkLicenseCode(type, true);
    }

    /**
     * Three tiers. An id in licNotNeedVerify returns 0 with no call. An id with a cached License
     * is re-verified, and on success moved into licNotNeedVerify. Anything else gets a new
     * connection. For example, the first check of a feature connects and caches it; the second
     * returns 0 from the list.
     */
    private static int checkLicenseCode(LicenseType type, boolean isCheckSpecifyLicense) {
        int featureId = type.featureId();
        int code;
        if (isCheckSpecifyLicense && licNotNeedVerify.contains(featureId)) {
            code = 0;
        } else if (isCheckSpecifyLicense && licVerifyCache.containsKey(featureId)) {
            code = licVerifyCache.get(featureId).verify();
            if (code == 0) {
                licNotNeedVerify.add(featureId);
            }
        } else {
            code = connectAndCheck(type, featureId, isCheckSpecifyLicense);
        }
        return code;
    }

    public static boolean isExtendModule() {
        // Extension mode requires a master address. This check comes first, so a blank address
        // returns false before enabledmodules is read.
        if (StringUtils.isBlank(masterServerAddress)) {
            return false;
        }

        boolean isExtendModuleCode = true;
        for (String module : enabledmodules) {
            // A generic core platform name such as "BASIC_CORES" rules out extension mode at once.
            if (CoreLicNames.containsKey(module)) {
                isExtendModuleCode = false;
                break;
            } else {
                try {
                    // Names that are not LicenseType constants make valueOf throw; they are logged
                    // and skipped, not treated as platform modules.
                    LicenseType type = LicenseType.valueOf(module);
                    if (ArrayUtils.contains(CoreLics, type)) {
                        isExtendModuleCode = false;
                        break;
                    }
                } catch (IllegalArgumentException ex) {
                    locLogger.warn(ex.getMessage());
                }
            }
        }

        // A service-node configuration is never extension mode, whatever the other modules are.
        if (ArrayUtils.contains(enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
            isExtendModuleCode = false;
        }
        return isExtendModuleCode;
    }

    /**
     * 判断iExpress,iServer,iPortal一类产品是否拥有平台级别的许可
     */
    protected static boolean hasPlatformLicenseOrNot(boolean isThrowException) {
        // Label put into the error message; it changes with the product branch taken.
        String productTips = "iServer";
        boolean isValid = false;
        try {
            // Express product: any express platform type, checked through isAllowed, is enough.
            if (ProductTypeUtil.isExpress()) {
                productTips = "iEdge";
                isValid = hasIExpressPlatformLicenseOrNot();
                if (isValid) {
                    code = 0;
                }
            } else if (ProductTypeUtil.isPortal()) {
                productTips = "iPortal";
                // Portal product: a portal platform license or a formal server platform license is
                // enough, checked in that order, so the second check runs only when the first
                // fails.
                isValid = hasIPortalPlatformLicenseOrNot();
                // 也接受iServer的正式平台许可
                isValid = isValid || IServerLicenseUtil.hasIServerPlatformFormalLicenseOrNot();
                if (isValid) {
                    code = 0;
                }
            } else if (ProductTypeUtil.isServer()) {
                // 此分支判断当前的服务是否拥有iServer的平台许可
                productTips = "iServer";
                // Server product: any server platform type. When the installation is flagged as
                // the basic version, the BASIC family must also be allowed, or the result becomes
                // invalid.
                isValid = hasIServerPlatformLicenseOrNot();
                if (isValid && LicenseTool.getIsServerBasicVersion() && !LicenseChecker.isAllowed(LicenseType.BASIC)) {
                    isValid = false;
                }
                if (isValid) {
                    code = 0;
                }
            } else {
                // Any other product type is invalid, and code is set to -1.
                isValid = false;
                code = -1;
            }
        } catch (Exception ex) {
            // Exceptions are logged at debug level only and turn into an invalid result.
            isValid = false;
            locLogger.debug(ex.getMessage(), ex);
        } finally {
            // Written in finally, so licenseValid matches isValid even after a swallowed
            // exception.
            licenseValid = isValid;
        }

        if (!licenseValid && isThrowException) {
            // The message is filled with the label chosen above.
            throw new InvalidLicenseException(resource.getMessage("LicenseChecker.InvalidLicenseException", productTips));
        }

        locLogger.debug(resource.getMessage("LicenseChecker.License.ok"));
        return licenseValid;
    }

    protected static Set<LicenseType> getFormalPlatformLicTypes() {
        // Returns the live set; changes made by the caller affect hasFormalPlatformLicenseOrNot.
        return formalPlatformLicTypes;
    }

    protected static void setFormalPlatformLicTypes(Set<LicenseType> licTypes) {
        // Replaces the set by reference; connectAndCheck then adds to and removes from the
        // caller's set.
        formalPlatformLicTypes = licTypes;
    }

    protected static int connectAndCheck(LicenseType licType, int featureId) {
        // Defaults to caching mode.
        return connectAndCheck(licType, featureId, true);
    }

    protected static int connectAndCheck(LicenseType licType, int featureId, boolean isCheckSpecifyLicense) {
        // A new License is created for each call; whether it is kept depends on the mode and the
        // finally rules below.
        License license = new License();
        int code = -1;

        try {
            // The mode comes from LicenseTool, not from the licenseMode field; web mode uses the
            // WEB_LICENSE connect variant.
            if (LicenseTool.getLicenseMode().equals(LicenseMode.WebLicense)) {
                code = license.connect(featureId, com.torrerio.LicenseType.WEB_LICENSE);
            } else {
                code = license.connect(featureId, isCheckSpecifyLicense);
            }

            // iServer上服务节点许可可用时，其他许可视为可用
            if (code != 0 && ProductTypeUtil.isServer() && licType != LicenseType.SERVICE_NODE_ADDITION && hasNodeAdditionLicense()) {
                code = 0;
            }

            boolean isPlatformLic = isPlatformLicense(licType);
            // Without caching, a success only clears trialVersion. The return still runs the
            // finally block, which disconnects and disposes.
            if (!isCheckSpecifyLicense) {
                if (code == 0) {
                    trialVersion = false;
                }
                return code;
            }

            // Success in caching mode: record a platform type in formalPlatformLicTypes and keep
            // the connection. For example, STANDARD on the server product is added to the set, and
            // its id goes into licNotNeedVerify, so the next checkLicenseCode returns 0 without
            // connecting.
            if (code == 0) {
                trialVersion = false;
                if (isPlatformLic) {
                    formalPlatformLicTypes.add(licType);
                }
                licNotNeedVerify.add(featureId);
                licVerifyCache.put(featureId, license);
            } else {
                // A failed platform type is dropped from the formal set, so
                // hasFormalPlatformLicenseOrNot follows the latest result.
                if (isPlatformLic) {
                    formalPlatformLicTypes.remove(licType);
                }
            }
        } finally {
            if (!isCheckSpecifyLicense) {
                // Without caching, the connection never outlives this call.
                license.disconnect();
                license.dispose();
            } else {
                // In service-node mode with a usable node license, the connection and its cache
                // entry are released. Results reached through the node-license override above are
                // therefore not kept, and each later check goes through the override again.
                if (!LicenseType.SERVICE_NODE_ADDITION.equals(licType) && ArrayUtils.contains(enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())
                                && hasNodeAdditionLicense()) {
                    license.disconnect();
                    license.dispose();
                    removeLicVerifyCache(featureId);
                }

                // 不在启用模块列表中的许可需要释放缓存，否则会走缓存，不会进行实际的验证
                if (ArrayUtils.isNotEmpty(enabledmodules) && licType != null && !ArrayUtils.contains(enabledmodules, licType.name())) {
                    license.disconnect();
                    license.dispose();
                    removeLicVerifyCache(featureId);
                }
            }
        }
        return code;
    }

    private static boolean isPlatformLicense(LicenseType licType) {
        // The platform lists are chosen by product type; any other product type has no platform
        // licenses.
        if (ProductTypeUtil.isExpress()) {
            return ArrayUtils.contains(iExpressPlatformLicenses(), licType);
        } else if (ProductTypeUtil.isPortal()) {
            return ArrayUtils.contains(iPortalPlatformLicenses(), licType);
        } else if (ProductTypeUtil.isServer()) {
            return ArrayUtils.contains(iServerPlatformLicenses(), licType);
        }

        return false;
    }

    public static boolean isAllowed(List<LicenseType> typeMain, LicenseType typeExtend) {
        boolean isAllowed = false;
        // True only when typeMain is non-null, at least one of its types is allowed, and
        // typeExtend is allowed too. An empty list gives false, and typeExtend is checked only
        // after a main type passes.
        if (typeMain != null) {
            for (LicenseType type : typeMain) {
                if (LicenseChecker.isAllowed(type)) {
                    isAllowed = true;
                    break;
                }
            }
            if (isAllowed) {
                isAllowed = LicenseChecker.isAllowed(typeExtend);
            }
        }
        return isAllowed;
    }

    public static void dispose() {
        // The lock is the same one checkLicenseAndScheduleVerifyTask uses, so scheduling and
        // cancelling do not interleave.
        lock.lock();
        try {
            taskScheduled = false;
            if (verifyTimer != null && verifyTimer != null) {
                // cancel() stops future runs of the verify task; nulling the field lets
                // ensureTimer build a new timer later.
                verifyTimer.cancel();
                verifyTimer = null;
            }
        } finally {
            lock.unlock();
        }
        // Cached licenses are released after the lock is given up.
        releaseCachedLicenses();
    }

    /**
     * Synchronized on the class, so reset and dispose do not release the same cache at the same
     * time.
     */
    private static synchronized void releaseCachedLicenses() {
        // Only licenses whose id is also in licNotNeedVerify are disposed here. Ids added from
        // master info have no cache entry and are skipped, and the map is then cleared as a whole.
        for (int i = 0, size = licNotNeedVerify.size(); i < size; i++) {
            Integer key = licNotNeedVerify.get(i);
            License license = licVerifyCache.get(key);
            if (license != null) {
                license.dispose();
            }
        }

        License.clearProductSetLicenses();
        licNotNeedVerify.clear();
        licVerifyCache.clear();
    }

    public static Map<Integer, License> getLicVerifyCache() {
        // Returns the live map, not a copy.
        return licVerifyCache;
    }

    public static List<Integer> getLicNotNeedVerify() {
        // Returns the live list, not a copy.
        return licNotNeedVerify;
    }

    /**
     * 移除验证缓存
     */
    public static void removeLicVerifyCache(ProductType type) {
        // Converts the product type to its numeric value and delegates to the id-based overload.
        removeLicVerifyCache(type.value());
    }

    /**
     * 移除验证缓存
     */
    public static void removeLicVerifyCache(int featureId) {
        // The cached License is disposed before it is removed, so it is never dropped without
        // release.
        if (licVerifyCache.get(featureId) != null) {
            licVerifyCache.get(featureId).dispose();
            licVerifyCache.remove(featureId);
        }
        if (licNotNeedVerify != null) {
            // Integer.valueOf makes List.remove(Object) run, deleting the id's first occurrence; a
            // plain int would call remove(int index) instead and delete by position.
            licNotNeedVerify.remove(Integer.valueOf(featureId));
        }
    }

    /**
     * 重置证书校验状态并释放缓存的许可
     */
    public static synchronized void reset() {
        // Releases cached connections, then restores the start values. The timer, enabledmodules,
        // formalPlatformLicTypes, licenseMode and the master info are left as they are.
        releaseCachedLicenses();

        licenseValid = false;
        trialVersion = true;
        iPortalLicUserCount = 0;

        message = null;
        code = -1;
    }

    /**
     * 获取本次服务启动，对应的master节点中，子模块对应的证书信息
     */
    public static ModuleLicenseEntryInfo getMasterLicenseInfo(int licenseId) {
        // Looks up the most recent master snapshot; returns null when the id is absent.
        return masterLicenseInfos.get().get(licenseId);
    }

    public static String[] getEnablemodules() {
        return enabledmodules;
    }

    public static String[] disposeEnabledmodules() {
        // The assignment expression yields null, so the method clears the module list and always
        // returns null.
        return enabledmodules = null;
    }

    public static void setEnabledmodules(String[] enableModuleList) throws IOException {
        // No master address is passed, so in service-node mode getAvailableExtendLicenseFromMaser
        // falls back to masterServerAddress.
        setEnabledmodules(enableModuleList, null);
    }

    /**
     * 设置当前服务节点中可以启用的模块列表
     * 
     * @param enableModuleList 可启用的模块名称列表，为null表示没有取到证书
     * @param masterAddress 当前服务节点挂载master主节点的接口地址
     * @throws IOException
     */
    public static void setEnabledmodules(String[] enableModuleList, String masterAddress) throws IOException {
        // A null list means no license was obtained, and it also removes every module filter in
        // isAllowedLicense.
        if (enableModuleList == null) {
            locLogger.warn(resource.getMessage("LicenseChecker.License.user.nolicense"));
            enabledmodules = null;
        } else if (ProductTypeUtil.isServer() && !ICNConstants.isEnvTrue("ICN_NO_UGO_ISERVER")) {
            locLogger.info(resource.getMessage("LicenseChecker.License.user.licenseInfo") + Lists.newArrayList(enableModuleList));
            masterServerAddress = masterAddress;
            // The array is cloned, so later edits by the caller do not change the filter. It must
            // be set before the service-node branch runs, because
            // getAvailableExtendLicenseFromMaser reads enabledmodules.
            enabledmodules = enableModuleList.clone();
            List<LicenseType> ugoLicenses = new ArrayList<LicenseType>();
            // Service-node branch: the licenses the master lists, and that check out locally, are
            // marked as needing no verification. The module list is then rebuilt as the node
            // license followed by those names, and every other requested name is dropped. For
            // example, input ["SERVICE_NODE_ADDITION","SPATIAL"] with the master returning
            // ["NETWORK"] gives ["SERVICE_NODE_ADDITION","NETWORK"].
            if (Arrays.asList(enabledmodules).contains(LicenseType.SERVICE_NODE_ADDITION.name())) {
                ugoLicenses.add(LicenseType.SERVICE_NODE_ADDITION);
                // 取出对应从服务地址中已经验证可以的证书信息。
                List<String> extendsLicense = getAvailableExtendLicenseFromMaser(masterAddress);
                locLogger.info(resource.getMessage("LicenseChecker.License.master.address", masterAddress));
                locLogger.info(resource.getMessage("LicenseChecker.License.master.licenseInfo") + Lists.newArrayList(extendsLicense));
                for (String name : extendsLicense) {
                    // valueOf throws for a name that is not a LicenseType constant, which aborts
                    // this setup.
                    LicenseType type = LicenseType.valueOf(name);
                    if (type != null) {
                        licNotNeedVerify.add(type.featureId());
                    }
                }

                extendsLicense.add(0, LicenseType.SERVICE_NODE_ADDITION.name());
                enabledmodules = extendsLicense.toArray(new String[extendsLicense.size()]);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.ENTERPRISE.name())) {
                ugoLicenses.add(LicenseType.ENTERPRISE);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.ENTERPRISE_16CORES.name())) {
                ugoLicenses.add(LicenseType.ENTERPRISE_16CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.ENTERPRISE_32CORES.name())) {
                ugoLicenses.add(LicenseType.ENTERPRISE_32CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.PROFESSIONAL.name())) {
                ugoLicenses.add(LicenseType.PROFESSIONAL);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.PROFESSIONAL_16CORES.name())) {
                ugoLicenses.add(LicenseType.PROFESSIONAL_16CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.PROFESSIONAL_32CORES.name())) {
                ugoLicenses.add(LicenseType.PROFESSIONAL_32CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.STANDARD_16CORES.name())) {
                ugoLicenses.add(LicenseType.STANDARD_16CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.STANDARD_32CORES.name())) {
                ugoLicenses.add(LicenseType.STANDARD_32CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.BASIC.name())) {
                ugoLicenses.add(LicenseType.BASIC);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.BASIC_16CORES.name())) {
                ugoLicenses.add(LicenseType.BASIC_16CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.BASIC_32CORES.name())) {
                ugoLicenses.add(LicenseType.BASIC_32CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.ULTRA_16CORES.name())) {
                ugoLicenses.add(LicenseType.ULTRA_16CORES);
            } else if (Arrays.asList(enabledmodules).contains(LicenseType.ULTRA_32CORES.name())) {
                ugoLicenses.add(LicenseType.ULTRA_32CORES);
            } else {
                // Extension mode: the master must hold a per-core platform license, or this throws
                // IllegalStateException.
                if (isExtendModule()) {
                    int extendCode = 0;
                    ModuleLicenseEntryInfo info = getAvailablePlatformCoreLicFromMasterServer(masterAddress);
                    if (info == null) {
                        throw new IllegalStateException("主节点没有可用的按核平台级许可");
                    }

                    // A numeric licenseID takes priority; failing that, the generic core name
                    // gives the 16-core feature id.
                    if (info.licenseID != 0) {
                        extendCode = (int) info.licenseID;
                    } else if (CoreLicNames.containsKey(info.licenseName)) {
                        extendCode = CoreLicNames.get(info.licenseName).featureId();
                    }

                    if (extendCode == 0) {
                        throw new IllegalStateException("主节点没有按核平台级许可");
                    } else {
                        // The master's platform id goes to the front of licNotNeedVerify, so local
                        // checks of that id return 0 without connecting.
                        licNotNeedVerify.add(0, extendCode);
                    }

                    Tool.startMode = StartMode.SOLE_EXTEND_MODULE;

                    // 增加所有模块的license的设置
                    for (String name : enabledmodules) {
                        if (CoreExtendModuleNames.containsKey(name)) {
                            ugoLicenses.add(CoreExtendModuleNames.get(name));
                        } else {
                            ugoLicenses.add(LicenseType.valueOf(name));
                        }
                    }
                } else {
                    // With no platform module named and no extension mode, STANDARD is used.
                    ugoLicenses.add(LicenseType.STANDARD);
                }
            }

            LicenseRuler.setUgoLicenses(ugoLicenses);
        } else {
            enabledmodules = null;
        }
    }

    public static void setBslicense(BsLicense bslicense) {
        // A non-null value makes the master lookup read features from this object rather than over
        // HTTP.
        bsLicense = bslicense;
    }

    private static LicenseInfo buildLicenseInfo(int featureId) {
        // An id with no LicenseType gives null, and the caller skips it.
        LicenseType licType = LicenseType.fromFeatureId(featureId);
        if (licType == null) {
            return null;
        }

        LicenseInfo licInfo = new LicenseInfo();
        licInfo.id = featureId;
        licInfo.licType = licType;
        // Sets the platform flag and core count per type. For example, ENTERPRISE_32CORES gives
        // isPlatformLic=true and coreCount=32, while plain types get coreCount=-1.
        switch (licType) {
        case ENTERPRISE_16CORES:
        case PROFESSIONAL_16CORES:
        case STANDARD_16CORES:
        case BASIC_16CORES:
        case ULTRA_16CORES:
            licInfo.isPlatformLic = true;
            licInfo.coreCount = 16;
            break;
        case NETWORK_16CORES:
        case SPACE_16CORES:
        case SPACE_BASIC_16CORES:
        case CHART_16CORES:
        case SITUATIONEVOLUTION_16CORES:
        case PLOT_16CORES:
        case SPATIAL_16CORES:
        case TRAFFIC_TRANSFER_16CORES:
        case SPATIAL_STREAMING_16CORES:
        case GEO_BLOCKCHAIN_SERVICE_16CORES:
        case IMAGE_SERVICE_16CORES:
        case SPATIAL_PROCESSING_16CORES:
        case THREEDDESIGNER_SERVICE_16CORES:
        case MACHINE_LEARNING_SERVICE_16CORES:
            licInfo.isPlatformLic = false;
            licInfo.coreCount = 16;
            break;
        case ENTERPRISE_32CORES:
        case PROFESSIONAL_32CORES:
        case STANDARD_32CORES:
        case BASIC_32CORES:
        case ULTRA_32CORES:
            licInfo.isPlatformLic = true;
            licInfo.coreCount = 32;
            break;
        case NETWORK_32CORES:
        case SPACE_32CORES:
        case SPACE_BASIC_32CORES:
        case CHART_32CORES:
        case SITUATIONEVOLUTION_32CORES:
        case PLOT_32CORES:
        case SPATIAL_32CORES:
        case TRAFFIC_TRANSFER_32CORES:
        case SPATIAL_STREAMING_32CORES:
        case GEO_BLOCKCHAIN_SERVICE_32CORES:
        case IMAGE_SERVICE_32CORES:
        case SPATIAL_PROCESSING_32CORES:
        case THREEDDESIGNER_SERVICE_32CORES:
        case MACHINE_LEARNING_SERVICE_32CORES:
            licInfo.isPlatformLic = false;
            licInfo.coreCount = 32;
            break;
        case STANDARD:
        case PROFESSIONAL:
        case ENTERPRISE:
        case BASIC:
        case SERVICE_NODE_ADDITION:
            licInfo.isPlatformLic = true;
            licInfo.coreCount = -1;
            break;
        case SPATIAL:
        case NETWORK:
        case SPACE:
        case SPACE_BASIC:
        case CHART:
        case PLOT:
        case SITUATIONEVOLUTION:
        case SPATIAL_STREAMING:
        case SPATIAL_PROCESSING:
        case GEO_BLOCKCHAIN_SERVICE:
        case IMAGE_SERVICE:
        case THREEDDESIGNER_SERVICE:
        case TRAFFIC_TRANSFER:
        case MACHINE_LEARNING_SERVICE:
        case VIDEO_SERVICE:
        case DATABASE_ENGINE:
        case BASIC_SPATIAL_ANALYSIS:
        case KNOWLEDGE_SERVICE:
        case LIM_LULC:
        case PIM_CLOUD:
        case PIM_WATER:
        case PIM_WOODLAND:
        case PIM_BUILDING:
        case PIM_FARMLAND:
        case PIM_GREENHOUSE:
            licInfo.isPlatformLic = false;
            licInfo.coreCount = -1;
            break;
        default:
            // A known type absent from every case raises IllegalArgumentException;
            // getBestPlatformLicense catches it and logs a warning.
            throw new IllegalArgumentException(StringUtils.join("Unknown lic id '", featureId, "'"));
        }

        return licInfo;
    }

    /** 从 BsLicense 中选出级别最高的按核平台级证书 */
    private static LicenseInfo getBestPlatformLicense() {
        GetAllFeaturesEvent evt;
        // The feature query follows the product type; anything other than the two named products
        // uses the server query.
        switch (ProductTypeUtil.getProductType()) {
        case iPortal:
            evt = bsLicense.getAllFeaturesSyn(SupermapProductType.IPORTAL);
            break;
        case iEdge:
            evt = bsLicense.getAllFeaturesSyn(SupermapProductType.IEDGE);
            break;
        default:
            evt = bsLicense.getAllFeaturesSyn(SupermapProductType.ISERVER);
            break;
        }
        // No event means no candidate, and the result is null.
        if (evt == null) {
            return null;
        }

        List<Feature> features = evt.getFeatures();
        List<LicenseInfo> licenseInfos = Lists.newArrayList();
        for (Feature feature : features) {
            if (feature == null) {
                continue;
            }
            try {
                // A non-numeric feature id throws NumberFormatException; it is logged by the catch
                // below, and that feature is skipped.
                int featureId = Integer.valueOf(feature.getId());
                LicenseInfo licInfo = buildLicenseInfo(featureId);
                if (licInfo == null) {
                    continue;
                }
                // Only platform licenses are candidates.
                if (!licInfo.isPlatformLic) {
                    continue;
                }

                // An unparsable validity string leaves expireDate null instead of dropping the
                // feature.
                licInfo.expireDate = parseExpireDate(feature.getValidity());
                licenseInfos.add(licInfo);
            } catch (Exception e) {
                locLogger.warn(e.getMessage(), e);
            }
        }

        LicenseInfo bestLicenseInfo = null;
        for (LicenseInfo licInfo : licenseInfos) {
            if (licInfo == null) {
                continue;
            }
            // Plain platform types have coreCount -1 and are skipped, so only per-core licenses
            // can be chosen.
            if (licInfo.coreCount < 0) {
                continue;
            }
            if (bestLicenseInfo == null) {
                bestLicenseInfo = licInfo;
            } else if (getLicenseRank(bestLicenseInfo.licType) < getLicenseRank(licInfo.licType)) {
                bestLicenseInfo = licInfo;
            }
        }
        return bestLicenseInfo;
    }

    /**
     * Shared day-precision format, used to parse validity strings and to format the returned
     * expireDateTime.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static Date parseExpireDate(String value) {
        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            // An unparsable string yields null, not an exception.
            return null;
        }
    }

    private static int getLicenseRank(LicenseType licType) {
        // Only the three editions are ranked; BASIC, ULTRA and every other type get -1, so they
        // are chosen only when nothing ranked is present.
        switch (licType) {
        case ENTERPRISE_16CORES:
        case ENTERPRISE_32CORES:
        case ENTERPRISE:
            return 3000;
        case PROFESSIONAL_16CORES:
        case PROFESSIONAL_32CORES:
        case PROFESSIONAL:
            return 2000;
        case STANDARD_16CORES:
        case STANDARD_32CORES:
        case STANDARD:
            return 1000;
        default:
            return -1;
        }
    }

    /**
     * 设置主节点地址
     * 
     * @param masterServerAddress : masterIServer地址
     */
    public static void setMasterServerAddress(String masterServerAddress) {
        LicenseChecker.masterServerAddress = masterServerAddress;
    }

    /**
     * 获取主节点地址
     */
    public static String getMasterServerAddress() {
        return masterServerAddress;
    }

    protected static boolean hasIExpressPlatformLicenseOrNot() {
        // Goes through isAllowed, so base types expand to their core variants and the module
        // filter applies.
        return isAnyLicenseAllowed(iExpressPlatformLicenses());
    }

    public static LicenseType[] iExpressPlatformLicenses() {
        // A new array is returned on every call, so callers cannot change the list used by later
        // checks.
        return new LicenseType[] {LicenseType.EXPRESS, LicenseType.STANDARD, LicenseType.PROFESSIONAL, LicenseType.ENTERPRISE, LicenseType.SERVICE_NODE_ADDITION,
                LicenseType.ENTERPRISE_16CORES, LicenseType.ENTERPRISE_32CORES, LicenseType.PROFESSIONAL_16CORES, LicenseType.PROFESSIONAL_32CORES,
                LicenseType.STANDARD_16CORES, LicenseType.STANDARD_32CORES, LicenseType.ULTRA_16CORES, LicenseType.ULTRA_32CORES};
    }

    public static boolean hasIPortalPlatformLicenseOrNot() {
        // Same route as the express check, but over the two portal types.
        return isAnyLicenseAllowed(iPortalPlatformLicenses());
    }

    public static LicenseType[] iPortalPlatformLicenses() {
        return new LicenseType[] {LicenseType.IPORTAL, LicenseType.IPORTAL_BASIC};
    }

    protected static boolean hasIServerPlatformLicenseOrNot() {
        return isAnyLicenseAllowed(iServerPlatformLicenses());
    }

    public static LicenseType[] iServerPlatformLicenses() {
        return new LicenseType[] {LicenseType.STANDARD, LicenseType.PROFESSIONAL, LicenseType.ENTERPRISE, LicenseType.ENTERPRISE_16CORES,
                LicenseType.ENTERPRISE_32CORES, LicenseType.PROFESSIONAL_16CORES, LicenseType.PROFESSIONAL_32CORES, LicenseType.STANDARD_16CORES,
                LicenseType.STANDARD_32CORES, LicenseType.BASIC, LicenseType.BASIC_16CORES, LicenseType.BASIC_32CORES, LicenseType.ULTRA_16CORES,
                LicenseType.ULTRA_32CORES};
    }

    /**
     * Tries each trial product in order and returns true at the first that verifies. This check
     * always uses the caches, whatever mode the caller uses.
     */
    protected static boolean hasTrialLicenseOrNot() {
        int code;
        License license = null;
        List<ProductType> licList = License.getTrialLicenses();
        for (ProductType proType : licList) {
            if (licNotNeedVerify.contains(proType.value())) {
                code = 0;
            } else if (licVerifyCache.containsKey(proType.value())) {
                code = licVerifyCache.get(proType.value()).verify();
            } else {
                if (license == null) {
                    license = new License();
                }
                // A new connection is made only when neither cache tier knows the product; success
                // stores it in both caches.
                code = license.connect(proType);
                if (code == 0) {
                    licNotNeedVerify.add(proType.value());
                    licVerifyCache.put(proType.value(), license);
                }
            }
            if (code == 0) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isAnyLicenseAllowed(LicenseType[] platformLicenseTypes) {
        // Goes through isAllowed, so base types expand, trial licenses count as a fallback, and
        // module filtering applies.
        for (LicenseType licenseType : platformLicenseTypes) {
            if (LicenseChecker.isAllowed(licenseType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检测是否有正式的License证书
     * 
     * @param platformLicenseTypes 产品相对应的License证书类型
     * @return 有正式证书为true，否则为false
     */
    protected static boolean isAnyFormalLicenseAllowed(LicenseType[] platformLicenseTypes) {
        for (LicenseType licenseType : platformLicenseTypes) {
            // Uses the cache tiers directly, with no trial fallback, no core limit and no module
            // filter, so only a formal license gives code 0.
            if (getConnectCode(licenseType) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取主服务节点可用的按核平台级证书
     */
    public static ModuleLicenseEntryInfo getAvailablePlatformCoreLicFromMasterServer(String masterServerAddress) throws IOException {
        // Local path: the highest-ranked per-core platform feature; with none,
        // InvalidLicenseException is thrown.
        if (LicenseChecker.bsLicense != null) {
            LicenseInfo licenseInfo = getBestPlatformLicense();
            if (licenseInfo == null) {
                throw new InvalidLicenseException("Bslic has no valid platform licnese.");
            }
            ModuleLicenseEntryInfo info = new ModuleLicenseEntryInfo();
            info.expireDate = licenseInfo.expireDate;
            info.expireDateTime = dateFormat.format(licenseInfo.expireDate);
            info.licenseStatus = true;
            if (licenseInfo.coreCount > 0) {
                // The core count is replaced by the generic suffix so the name matches a
                // CoreLicNames key; for example ENTERPRISE_16CORES with coreCount 16 becomes
                // "ENTERPRISE_CORES".
                info.licenseName = StringUtils.replace(licenseInfo.licType.name(), "_" + licenseInfo.coreCount + "CORES", "_CORES");
            } else {
                info.licenseName = licenseInfo.licType.name();
            }
            info.licenseID = licenseInfo.id;
            // Only the master type is recorded on this path; masterLicenseInfos keeps its earlier
            // contents.
            masterLicenseType.set(licenseInfo.licType);
            return info;
        }

        if (StringUtils.isBlank(masterServerAddress)) {
            // The HTTP path needs an address; a blank one raises IllegalArgumentException with a
            // localized message.
            throw new IllegalArgumentException(resource.getMessage("LicenseChecker.License.no.address"));
        }

        Map<Integer, ModuleLicenseEntryInfo> newInfo = Maps.newHashMap();
        JSONObject licInfos = getLicInfosFromMasterServer(masterServerAddress);
        if (licInfos != null) {
            // The master's reply carries its license entries under "entryInfos".
            JSONArray info = (JSONArray) licInfos.get("entryInfos");
            // 返回第一个未过期的按核平台级证书
            LicenseType licenseType = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < info.size(); i++) {
                JSONObject jsonObject = info.getJSONObject(i);
                // The raw expireDate field is dropped before mapping; expiry is judged only from
                // the expireDateTime string.
                jsonObject.remove("expireDate");
                ModuleLicenseEntryInfo entryInfo = JSONObject.toJavaObject(jsonObject, ModuleLicenseEntryInfo.class);
                // Entries with an id must map to a type in CoreLics; entries without an id are
                // matched by generic core name instead.
                if (entryInfo.licenseID != 0) {
                    try {
                        // An id the enum rejects is logged, and the loop moves on to the next
                        // entry.
                        licenseType = LicenseType.fromFeatureId((int) entryInfo.licenseID);
                    } catch (IllegalArgumentException ex) {
                        locLogger.warn(ex.getMessage());
                        continue;
                    }
                    if (ArrayUtils.contains(CoreLics, licenseType)) {
                        try {
                            Date date = format.parse(entryInfo.expireDateTime);
                            // The date parses to midnight, so an entry whose expiry day is today
                            // is already before now and is skipped. The first unexpired match is
                            // returned.
                            if (date.before(new Date())) {
                                continue;
                            }
                            newInfo.put((int) entryInfo.licenseID, entryInfo);
                            // The master snapshot is replaced by a map holding only this one
                            // entry.
                            masterLicenseInfos.set(newInfo);
                            masterLicenseType.set(licenseType);
                            return entryInfo;
                        } catch (ParseException e) {
                            // An unparsable expiry skips this entry but does not stop the loop.
                            locLogger.warn(e.getMessage());
                        }
                    }
                } else {
                    if (StringUtils.isNotBlank(entryInfo.licenseName) && CoreLicNames.containsKey(entryInfo.licenseName)) {
                        try {
                            Date date = format.parse(entryInfo.expireDateTime);
                            if (date.before(new Date())) {
                                continue;
                            }
                            // Stored under the 16-core type's feature id, since the generic name
                            // carries no core count.
                            newInfo.put(CoreLicNames.get(entryInfo.licenseName).featureId(), entryInfo);
                            masterLicenseInfos.set(newInfo);
                            masterLicenseType.set(CoreLicNames.get(entryInfo.licenseName));
                            return entryInfo;
                        } catch (ParseException e) {
                            locLogger.warn(e.getMessage());
                        }
                    }
                }
            }
        }

        // No match returns null and leaves the master snapshot as it was.
        return null;
    }

    /**
     * 从主节点获取可用的扩展证书
     * 
     * @param masterAddr :主节点地址，为空时使用已设置的主节点地址
     * @return extendsLicense ：可用的扩展证书名称列表
     * @throws IOException
     */
    protected static List<String> getAvailableExtendLicenseFromMaser(String masterAddr) throws IOException {
        List<String> extendsLicense = Lists.newArrayList();
        // Only runs in service-node mode; otherwise the list is empty.
        if (!ArrayUtils.contains(enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
            locLogger.warn(resource.getMessage("LicenseChecker.License.no.start"));
            return extendsLicense;
        }

        // 先校验本节点的服务节点许可，再获取主节点的证书信息
        if (!hasNodeAdditionLicense()) {
            locLogger.warn("当前没有可用的服务节点许可供激活。");
            return extendsLicense;
        }

        // 确认主节点地址不为空
        String address = StringUtils.isNotBlank(masterAddr) ? masterAddr : getMasterServerAddress();
        if (StringUtils.isBlank(address)) {
            locLogger.warn("the master service address is null, so can not get available extend licenses from maser node.");
            return extendsLicense;
        }

        JSONObject licInfos = getLicInfosFromMasterServer(address);
        if (licInfos != null) {
            JSONArray info = (JSONArray) licInfos.get("entryInfos");
            // Only entries that also check out locally, through getAvailableLicenseEntry, become
            // names here.
            List<ModuleLicenseEntryInfo> entryInfos = getAvailableLicenseEntry(info); // 先必须是个可以用的证书
            for (ModuleLicenseEntryInfo entryInfo : entryInfos) {
                // Entries identified only by name still go through licenseID here; an id with no
                // LicenseType adds nothing.
                LicenseType type = LicenseType.fromFeatureId((int) entryInfo.licenseID);
                if (type != null) {
                    extendsLicense.add(type.name()); // 当前证书是一个可用的证书
                }
            }
        }

        return extendsLicense;
    }

    /**
     * 根据address获取主节点的证书信息
     * 
     * @param address :主服务器的地址
     * @return :返回解析后的json对象
     * @throws IOException :异常往外抛出
     */
    public static JSONObject getLicInfosFromMasterServer(String address) throws IOException {
        // A slash is added when missing, so base "A" and "A/" both give
        // "A/manager/licenseInfo.json".
        address = address.endsWith("/") ? address : StringUtils.join(address, "/");
        String url = StringUtils.join(address, "manager/licenseInfo.json");
        // A new HTTP client is built for every call.
        HttpClient client = HttpClientBuilder.create().build();
        HttpGet get = new HttpGet(url);
        BufferedReader br = null;
        Writer writer = new StringWriter();
        try {
            HttpResponse response = client.execute(get);
            // The body is decoded as UTF-8 and copied one character at a time into a StringWriter,
            // then parsed with fastjson.
            br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
            int c;
            while ((c = br.read()) != -1) {
                writer.write(c);
            }
            return JSON.parseObject(writer.toString());
        } catch (IOException e) {
            locLogger.debug(e.getMessage(), e);
            locLogger.warn("主节点许可服务访问失败，请检测网络连接！");
            // Network failures are logged and rethrown, so callers such as setEnabledmodules fail
            // with IOException.
            throw e;
        } finally {
            try {
                writer.close();
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // Errors while closing are only logged and do not replace the result or an
                // exception already thrown.
                locLogger.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * 取出可以用来验证的证书信息
     * 
     * @param entryInfos :从主服务中获取的证书信息
     * @return 返回可用的证书
     */
    protected static List<ModuleLicenseEntryInfo> getAvailableLicenseEntry(JSONArray entryInfos) {
        List<ModuleLicenseEntryInfo> entryInfoList = Lists.newArrayList();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 每一次需要重新赋值
        Map<Integer, ModuleLicenseEntryInfo> newInfos = Maps.newHashMap();
        for (int i = 0; i < entryInfos.size(); i++) {
            JSONObject jsonobject = (JSONObject) entryInfos.get(i);
            // The raw expireDate field is dropped; expireDate is refilled below from
            // expireDateTime.
            jsonobject.remove("expireDate");
            ModuleLicenseEntryInfo entryInfo = JSONObject.parseObject(jsonobject.toJSONString(), ModuleLicenseEntryInfo.class);
            // 解析过期时间
            try {
                // A blank or unparsable expiry leaves expireDate unset; the entry is still
                // processed.
                if (StringUtils.isNotBlank(entryInfo.expireDateTime)) {
                    Date date = format.parse(entryInfo.expireDateTime);
                    entryInfo.expireDate = date;
                }
            } catch (ParseException e1) {
                locLogger.warn(e1.getMessage());
            }

            int featureId;
            LicenseType licenseType;
            // A name takes priority over the id. Generic core names, platform or add-on, throw
            // IllegalStateException and abort the whole call.
            if (StringUtils.isNotBlank(entryInfo.licenseName)) {// 主节点可能返回名称而不是编码，有名称时以名称为准。
                String licenseTypeName = entryInfo.licenseName;// 名称应与 LicenseType 对应，否则按编码解析
                if (CoreLicNames.containsKey(licenseTypeName) || CoreExtendModuleNames.containsKey(licenseTypeName)) { // 按核证书不适用于服务节点
                    throw new IllegalStateException("As core license, the master node is not applicable to the service node license!");
                } else {
                    try {
                        // An exact LicenseType name gives its feature id. Any other name is read
                        // as a number, and a name that is neither lets NumberFormatException
                        // escape the method.
                        licenseType = LicenseType.valueOf(licenseTypeName);
                        featureId = licenseType.featureId();
                    } catch (IllegalArgumentException ex) {
                        featureId = Integer.valueOf(licenseTypeName);
                    }
                    newInfos.put(featureId, entryInfo);
                }
            } else if (entryInfo.licenseID != 0) {
                // With no name, the numeric licenseID identifies the entry.
                featureId = (int) entryInfo.licenseID;
                newInfos.put(featureId, entryInfo);
            } else { // 既没有名称也没有编码的证书跳过
                continue;
            }
            licenseType = LicenseType.fromFeatureId(featureId);

            // Master platform entries are only recorded as the master type, the last one seen
            // winning, and are never returned.
            if (isPlatformLicense(licenseType)) {
                masterLicenseType.set(licenseType);
            } else {
                // Other entries are connected locally in caching mode. Code 0, or 38 as accepted
                // for master-listed licenses in isHasLicense, makes the entry available.
                int code = connectAndCheck(LicenseType.fromFeatureId(featureId), featureId);
                if (code == 0 || code == 38) {
                    // A blank name is filled from the id's type name, so callers always get a
                    // name.
                    entryInfo.licenseName = (StringUtils.isBlank(entryInfo.licenseName)) ? LicenseType.fromFeatureId((int) entryInfo.licenseID).name()
                                    : entryInfo.licenseName;
                    entryInfoList.add(entryInfo);
                }
            }
        }

        // 更新证书信息
        masterLicenseInfos.set(newInfos);
        // Holds only entries that are not platform licenses and that passed the local connect.
        return entryInfoList;
    }
}
