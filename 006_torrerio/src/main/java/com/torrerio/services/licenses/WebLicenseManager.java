package com.torrerio.services.licenses;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.bslicense.BsLicense;
import com.torrerio.bslicense.Feature;
import com.torrerio.bslicense.FeatureType;
import com.torrerio.bslicense.GetAllFeaturesEvent;
import com.torrerio.bslicense.ImportLicenseEvent;
import com.torrerio.bslicense.ImportLicenseListener;
import com.torrerio.bslicense.LicenseChangeEvent;
import com.torrerio.bslicense.LicenseChangeListener;
import com.torrerio.bslicense.SupermapProductType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.server.host.webapp.LicenseException;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * {@link LicenseManager}的WebLicense实现类
 */
public class WebLicenseManager implements LicenseManager {

    /**
     * Static listener that the constructor and activeLicense add to validChangeNotifier before
     * activating, and that destroy removes again; it is assigned from outside this class.
     */
    public static LicenseValidChangeListener licenseValidChangeListener;
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(WebLicenseManager.class, resourceManager);
    /**
     * The trial license identifier is used both as a module name inside enabledmodules and, after
     * Integer.valueOf, as a numeric feature id, so comparisons against it appear in string and int
     * form throughout.
     */
    private static final String trialLicenseId = "65400";
    private static final String trialLicenseName = "Trial License";
    private static final String wsScheme = "ws://";
    private static final String wssScheme = "wss://";
    private static WebLicenseManager instance;
    /**
     * Shared client for every instance. connectToWebLicenseCenter creates it when null and
     * otherwise closes and reconnects it; destroy closes it under its own lock and then sets it to
     * null.
     */
    private static BsLicense bsLicense = new BsLicense();
    private static String coreSuffix = "CORES";
    /**
     * Shared "yyyy-MM-dd" formatter that parseDate and formatDate use to turn a feature's validity
     * string into expireDate and back into expireDateTime.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Delegate built by SimpleEventHelper; calling change(true/false) on it forwards the new
     * validity to every listener added through addWebLicenseChangeListener.
     */
    private LicenseValidChangeListener validChangeNotifier = (LicenseValidChangeListener) SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);
    private ConfigWriter configWriter;
    private WebLicenseSetting webLicenseSetting;
    /**
     * Filled only by toLicenseInfo. A key is a core license name from toCoreLicName, or the raw
     * feature id string when LicenseType has no match; collectFeatureIds and
     * collectEnabledLicenseNames use only the first id in each list.
     */
    private Map<String, List<Integer>> coreLics = Maps.newHashMap(); //key：名称，value：featureID
    /**
     * Maps only the first feature id seen for each core name back to that name; rectifyLicenseName
     * uses it to rename entries.
     */
    private Map<Integer, String> coreLicNames = Maps.newHashMap(); //key：featureID，value：名称
    /**
     * Holds the first feature id recorded for each core name; isQuota and hasCoreModules test
     * membership in it.
     */
    private List<Integer> coreLists = Lists.newArrayList();
    /**
     * Entries returned by the center, platform entries first and extension entries after, as
     * ordered by fetchLicenseInfos.
     */
    private List<ModuleLicenseEntryInfo> allWebLicInfos = Lists.newArrayList();
    /**
     * Created by registryLicenseEvent; besides scheduling the disconnect task, its non-null value
     * steers activateWebLicense toward the lighter re-fetch branch.
     */
    private Timer bslicenseTimer;
    /**
     * At most one pending disconnect task exists: the CLOSE handler creates it only while this is
     * null, and both the task itself and an ALLOCATION event reset it to null.
     */
    private TimerTask disconnectTask;
    /**
     * Set by activation, allocation events and disposal, and set to true by getAllLicenseInfos
     * whenever the reloaded cache is non-empty.
     */
    private boolean available = false;
    /**
     * Keyed by plain edition names and by *_CORES names; the value lists the module names that
     * edition allows, used by addAllLicEnabledModule to narrow a selection and by
     * activateWebLicense to check a master server's core license.
     */
    private static final Map<String, String[]> moduleGroups = Maps.newHashMap();
    /**
     * Same role as moduleGroups but keyed by LicenseType feature id, for when the master server
     * reports a core license by id instead of by name.
     */
    private static final Map<Integer, String[]> featureModules = Maps.newHashMap();
    /**
     * The names passed to LicenseChecker.setEnabledmodules. The trial id is never included, and
     * core names are replaced by the LicenseType name of their first feature id;
     * activateWebLicense also treats an empty list as a reason to run a full activation.
     */
    private List<String> enabledLicenseNames = Lists.newArrayList();
    private static final String enterpriseEdition = "ENTERPRISE";
    private static final String professionalEdition = "PROFESSIONAL";
    private static final String standardEdition = "STANDARD";
    private static final String basicEdition = "BASIC";
    /**
     * Module names allowed under each edition; the static block derives their *_CORES variants,
     * and both forms are registered in moduleGroups and featureModules.
     */
    private static final String[] ultraModules = {"SPATIAL",
            "NETWORK",
            "TRAFFIC_TRANSFER",
            "SPACE",
            "SPATIAL_PROCESSING",
            "SPATIAL_STREAMING",
            "MACHINE_LEARNING_SERVICE",
            "SITUATIONEVOLUTION",
            "PLOT",
            "CHART",
            "IMAGE_SERVICE",
            "VIDEO_SERVICE",
            "KNOWLEDGE_SERVICE",
            "LIM_LULC",
            "PIM_BUILDING",
            "PIM_WATER",
            "PIM_FARMLAND",
            "PIM_GREENHOUSE",
            "PIM_WOODLAND",
            "PIM_CLOUD",
            "IMAGE_PROCESSING",
    };
    private static final String[] enterpriseModules = {"SPATIAL",
            "NETWORK",
            "TRAFFIC_TRANSFER",
            "SPACE",
            "SPATIAL_PROCESSING",
            "SPATIAL_STREAMING",
            "MACHINE_LEARNING_SERVICE",
            "SITUATIONEVOLUTION",
            "PLOT",
            "CHART",
            "IMAGE_SERVICE",
            "VIDEO_SERVICE",
            "KNOWLEDGE_SERVICE",
            "LIM_LULC",
            "PIM_BUILDING",
            "PIM_WATER",
            "PIM_FARMLAND",
            "PIM_GREENHOUSE",
            "PIM_WOODLAND",
            "PIM_CLOUD",
            "IMAGE_PROCESSING",
    };
    private static final String[] professionalModules = {"SPATIAL",
            "NETWORK",
            "TRAFFIC_TRANSFER",
            "SPACE",
            "SPATIAL_PROCESSING",
            "SPATIAL_STREAMING",
            "MACHINE_LEARNING_SERVICE",
            "SITUATIONEVOLUTION",
            "PLOT",
            "CHART",
            "IMAGE_SERVICE",
            "LIM_LULC",
            "PIM_BUILDING",
            "PIM_WATER",
            "PIM_FARMLAND",
            "PIM_GREENHOUSE",
            "PIM_WOODLAND",
            "PIM_CLOUD",
            "IMAGE_PROCESSING",
    };
    private static final String[] standardModules = {"SPATIAL",
            "NETWORK",
            "SPACE",
            "SPATIAL_PROCESSING",
            "MACHINE_LEARNING_SERVICE",
            "SITUATIONEVOLUTION",
            "PLOT",
            "CHART",
            "IMAGE_SERVICE",
            "VIDEO_SERVICE",
            "KNOWLEDGE_SERVICE",
            "TRAFFIC_TRANSFER",
            "LIM_LULC",
            "PIM_BUILDING",
            "PIM_WATER",
            "PIM_FARMLAND",
            "PIM_GREENHOUSE",
            "PIM_WOODLAND",
            "PIM_CLOUD",
            "IMAGE_PROCESSING"
    };
    /**
     * The basic edition permits only these three modules, so narrowing by it drops every other
     * module name.
     */
    private static final String[] basicModules = {"SPACE_BASIC",
            "BASIC_SPATIAL_ANALYSIS",
            "DATABASE_ENGINE"};
    /**
     * Maps an edition feature id (plain, 16-core or 32-core) to the feature id of its cluster-mode
     * counterpart; findMServerFeatureId looks up the first selected edition here.
     */
    private static final Map<Integer, Integer> mserverFeatureIds = new HashMap<>();
    private static final String enterpriseCoresName = "ENTERPRISE_CORES";
    private static final String professionalCoresName = "PROFESSIONAL_CORES";
    private static final String standardCoresName = "STANDARD_CORES";
    private static final String basicCoresName = "BASIC_CORES";
    private static final String ultraCoresName = "ULTRA_CORES";
    /**
     * Filled once in the static block by appending CORE_LICENSE_SUFFIX to each name of the
     * matching plain edition array.
     */
    private static final String[] enterpriseCoreModules;
    private static final String[] ultraCoreModules;
    private static final String[] professionalCoreModules;
    private static final String[] standardCoreModules;
    private static final String[] basicCoreModules;
    public static final String CORE_LICENSE_SUFFIX = "_CORES";

    static {
        // Each name gains the suffix, so "SPATIAL" becomes "SPATIAL_CORES". The target array has
        // the source length, so toArray fills it in place.
        enterpriseCoreModules = Arrays.stream(enterpriseModules).map(str -> str + CORE_LICENSE_SUFFIX).collect(Collectors.toList()).toArray(new String[enterpriseModules.length]);
        ultraCoreModules = Arrays.stream(ultraModules).map(str -> str + CORE_LICENSE_SUFFIX).collect(Collectors.toList()).toArray(new String[ultraModules.length]);
        professionalCoreModules = Arrays.stream(professionalModules).map(str -> str + CORE_LICENSE_SUFFIX).collect(Collectors.toList()).toArray(new String[professionalModules.length]);
        standardCoreModules = Arrays.stream(standardModules).map(str -> str + CORE_LICENSE_SUFFIX).collect(Collectors.toList()).toArray(new String[standardModules.length]);
        basicCoreModules = Arrays.stream(basicModules).map(str -> str + CORE_LICENSE_SUFFIX).collect(Collectors.toList()).toArray(new String[basicModules.length]);
        // Both plain edition names and *_CORES names become keys, so a lookup succeeds whichever
        // form a setting, the center or the master server uses; the ultra group exists only as
        // ULTRA_CORES.
        moduleGroups.put(enterpriseEdition, enterpriseModules);
        moduleGroups.put(professionalEdition, professionalModules);
        moduleGroups.put(standardEdition, standardModules);
        moduleGroups.put(basicEdition, basicModules);
        moduleGroups.put(enterpriseCoresName, enterpriseCoreModules);
        moduleGroups.put(professionalCoresName, professionalCoreModules);
        moduleGroups.put(standardCoresName, standardCoreModules);
        moduleGroups.put(basicCoresName, basicCoreModules);
        moduleGroups.put(ultraCoresName, ultraCoreModules);

        // The 16-core and 32-core ids of one edition share the same core module array, so either
        // id permits the same modules.
        featureModules.put(LicenseType.ENTERPRISE.featureId(), enterpriseModules);
        featureModules.put(LicenseType.PROFESSIONAL.featureId(), professionalModules);
        featureModules.put(LicenseType.STANDARD.featureId(), standardModules);
        featureModules.put(LicenseType.BASIC.featureId(), basicModules);
        featureModules.put(LicenseType.ENTERPRISE_16CORES.featureId(), enterpriseCoreModules);
        featureModules.put(LicenseType.ENTERPRISE_32CORES.featureId(), enterpriseCoreModules);
        featureModules.put(LicenseType.PROFESSIONAL_16CORES.featureId(), professionalCoreModules);
        featureModules.put(LicenseType.PROFESSIONAL_32CORES.featureId(), professionalCoreModules);
        featureModules.put(LicenseType.STANDARD_16CORES.featureId(), standardCoreModules);
        featureModules.put(LicenseType.STANDARD_32CORES.featureId(), standardCoreModules);
        featureModules.put(LicenseType.BASIC_16CORES.featureId(), basicCoreModules);
        featureModules.put(LicenseType.BASIC_32CORES.featureId(), basicCoreModules);
        featureModules.put(LicenseType.ULTRA_16CORES.featureId(), ultraCoreModules);
        featureModules.put(LicenseType.ULTRA_32CORES.featureId(), ultraCoreModules);

        // Only edition ids have a cluster-mode counterpart here; a selection containing no edition
        // id yields no cluster match in findMServerFeatureId.
        mserverFeatureIds.put(LicenseType.BASIC.featureId(), LicenseType.MSERVER_BASIC.featureId());
        mserverFeatureIds.put(LicenseType.BASIC_16CORES.featureId(), LicenseType.MSERVER_BASIC_16CORES.featureId());
        mserverFeatureIds.put(LicenseType.BASIC_32CORES.featureId(), LicenseType.MSERVER_BASIC_32CORES.featureId());
        mserverFeatureIds.put(LicenseType.STANDARD.featureId(), LicenseType.MSERVER_STANDARD.featureId());
        mserverFeatureIds.put(LicenseType.STANDARD_16CORES.featureId(), LicenseType.MSERVER_STANDARD_16CORES.featureId());
        mserverFeatureIds.put(LicenseType.STANDARD_32CORES.featureId(), LicenseType.MSERVER_STANDARD_32CORES.featureId());
        mserverFeatureIds.put(LicenseType.PROFESSIONAL.featureId(), LicenseType.MSERVER_PROFESSIONAL.featureId());
        mserverFeatureIds.put(LicenseType.PROFESSIONAL_16CORES.featureId(), LicenseType.MSERVER_PROFESSIONAL_16CORES.featureId());
        mserverFeatureIds.put(LicenseType.PROFESSIONAL_32CORES.featureId(), LicenseType.MSERVER_PROFESSIONAL_32CORES.featureId());
        mserverFeatureIds.put(LicenseType.ENTERPRISE.featureId(), LicenseType.MSERVER_ENTERPRISE.featureId());
        mserverFeatureIds.put(LicenseType.ENTERPRISE_16CORES.featureId(), LicenseType.MSERVER_ENTERPRISE_16CORES.featureId());
        mserverFeatureIds.put(LicenseType.ENTERPRISE_32CORES.featureId(), LicenseType.MSERVER_ENTERPRISE_32CORES.featureId());
        mserverFeatureIds.put(LicenseType.ULTRA_16CORES.featureId(), LicenseType.MSERVER_ULTRA_16CORES.featureId());
        mserverFeatureIds.put(LicenseType.ULTRA_32CORES.featureId(), LicenseType.MSERVER_ULTRA_32CORES.featureId());
    }

    /**
     * The ids are stored as strings because mergePlatformFeatures compares them with Feature.getId
     * values, which are strings.
     */
    private static final Set<String> professionalAndEnterpriseFeatureIds = Sets.newHashSet(String.valueOf(
                    LicenseType.PROFESSIONAL.featureId()), String.valueOf(LicenseType.ENTERPRISE.featureId()),
            String.valueOf(LicenseType.PROFESSIONAL_16CORES.featureId()), String.valueOf(LicenseType.PROFESSIONAL_32CORES.featureId()),
            String.valueOf(LicenseType.ENTERPRISE_16CORES.featureId()), String.valueOf(LicenseType.ENTERPRISE_32CORES.featureId()));
    /**
     * Sent to the center Base64-encoded by applyIPortalAnnotation, not as plain text.
     */
    private static final String iPortalAnnotation = "freeiportal";
    /**
     * 产品类型，用来区分iServer、iPortal、此类获取到的AllFeature 是不一样的
     */
    protected ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();
    /**
     * Read once in the constructor. When blank, getLicEnabledModules falls back to the trial
     * license, and registryLicenseEventForPortal registers nothing.
     */
    protected String envBslicenseServer;
    /**
     * Feature ids joined by "_"; when present it replaces the center's list as the source of
     * automatically enabled modules.
     */
    protected String envBslicenseFeatureIds;
    protected ImportLicenseListener importLicenseListenerImpl;
    protected LicenseChangeListener bsLicenseChangeListener;
    /**
     * In cluster mode fetchLicenseInfos also loads cluster features, and activateWebLicense
     * appends the matching cluster license.
     */
    private boolean isMServer;

    /**
     * 构造函数
     *
     * @param config Config对象
     */
    private WebLicenseManager(Config config) {
        // The environment and the cluster flag are read before connecting because
        // fetchLicenseInfos (through reloadLicenseInfos) checks isMServer, and
        // getLicEnabledModules reads both variables.
        envBslicenseServer = System.getenv("BSLICENSE_SERVER");
        envBslicenseFeatureIds = System.getenv("BSLICENSE_FEATURE_IDS");
        importLicenseListenerImpl = new ImportLicenseListenerImpl();
        isMServer = BsLicenseTool.isMServer();
        WebLicenseSetting webLicenseSetting = config.getWebLicenseSetting();
        this.webLicenseSetting = webLicenseSetting;
        this.configWriter = config.getWriter();
        // Without a web license setting the instance stays unconnected with empty caches and
        // available false, but it is still stored as the singleton by initIfAbsent.
        if (webLicenseSetting == null) {
            return;
        }

        try {
            // A missing URL, a non-ws scheme or a failed connection ends construction here, so
            // caches stay empty and no activation is attempted.
            if (!connectToWebLicenseCenter(webLicenseSetting)) {
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToWebLicCenterFailed));
                return;
            }
            reloadLicenseInfos();
        } catch (WebLicenseException e) {
            logger.warn(e.getMessage());
            return;
        }

        // Derived modules are written into the setting object itself. That object is also
        // this.webLicenseSetting, which collectFeatureIds and hasCoreModules read during the
        // activation below.
        if (ArrayUtils.isEmpty(webLicenseSetting.enabledmodules)) {
            webLicenseSetting.enabledmodules = getLicEnabledModules();
        }

        try {
            // The listener is added before activating so that change(true) inside
            // activateWebLicense reaches it.
            addWebLicenseChangeListener(licenseValidChangeListener);
            activateWebLicense(webLicenseSetting);
        } catch (WebLicenseException e) {
            logger.warn(e.getMessage());
            // When the trial id is selected, availability falls back to whether the center offers
            // any entries; getAllLicenseInfos reloads the caches because available is still false,
            // and may set available itself.
            if (ArrayUtils.contains(webLicenseSetting.enabledmodules, trialLicenseId)) {
                available = !getAllLicenseInfos().isEmpty();
            }
            // Lets a portal still receive later allocations from the center even though the first
            // activation failed.
            registryLicenseEventForPortal();
        }
    }

    /**
     * 注册许可证事件
     */
    protected void registryLicenseEventForPortal() {
        // Registration needs both a configured BSLICENSE_SERVER and the iPortal product type;
        // otherwise no timer or center listeners are created here.
        if (StringUtils.isNotBlank(envBslicenseServer)) {
            if (ProductTypeUtil.ProductType.iPortal.equals(productType)) {
                registryLicenseEvent();
            }
        }
    }

    /**
     * 设置当前是否为集群模式
     * @param isMServer  是否是集群模式
     */
    protected void setIsMServer(boolean isMServer){
        this.isMServer = isMServer;
    }

    /**
     * 设置内核扩展许可
     * @param coreLics 内核扩展许可
     */
    protected void setCoreLics(Map<String, List<Integer>> coreLics) {
        // The supplied map replaces the field object itself, so toLicenseInfo adds to it and
        // clearCaches empties it; it must therefore be mutable. The same holds for the other
        // collection setters.
        this.coreLics = coreLics;
    }

    /**
     * 设置内核扩展许可名称
     * @param coreLicNames  内核扩展许可名称
     */
    protected void setCoreLicNames(Map<Integer, String> coreLicNames) {
        this.coreLicNames = coreLicNames;
    }

    /**
     * 设置所有内核扩展许可id
     * @param coreLists  所有内核扩展许可id
     */
    protected void setCoreLists(List<Integer> coreLists) {
        this.coreLists = coreLists;
    }

    /**
     * 所有许可信息
     * @param allWebLicInfos  所有许可信息
     */
    protected void setAllWebLicInfos(List<ModuleLicenseEntryInfo> allWebLicInfos) {
        this.allWebLicInfos = allWebLicInfos;
    }

    /**
     * bsLicense
     * @param bslicense  bslicense
     */
    protected static void setBslicense(BsLicense bslicense) {
        // Replaces the static client, so the change applies to every instance and to any later
        // connect or destroy.
        WebLicenseManager.bsLicense = bslicense;
    }

    /**
     * 设置ConfigWriter
     * @param configWriter  ConfigWriter
     */
    protected synchronized void setConfigWriter(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    /**
     * 设置licenseChangeListener
     * @param licenseChangeListener  licenseChangeListener
     */
    protected void setLicenseChangeListener(LicenseValidChangeListener licenseChangeListener) {
        this.validChangeNotifier = licenseChangeListener;
    }

    /**
     * 设置webLicenseSetting
     * @param webLicenseSetting  webLicenseSetting
     */
    protected void setWebLicenseSetting(WebLicenseSetting webLicenseSetting) {
        this.webLicenseSetting = webLicenseSetting;
    }

    /**
     * Chooses modules when the configuration lists none. It returns only the trial id if
     * BSLICENSE_SERVER is blank or the center offered nothing but the trial. Otherwise it reads
     * ids from BSLICENSE_FEATURE_IDS or, without that variable, from the center's entries, and
     * puts standard-or-higher edition names first.
     */
    protected String[] getLicEnabledModules() {
        Set<String> licEnabledModuleSet = Sets.newHashSet();
        String[] licEnabledModules = new String[]{trialLicenseId};
        if (StringUtils.isBlank(envBslicenseServer) || isTrialOnly()) {
            logger.info(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndTryToActivateTriLic));
            return licEnabledModules;
        }
        String bslicenseFeatureIds = envBslicenseFeatureIds;
        Set<String> invalidFeatureIds = Sets.newHashSet();
        if (StringUtils.isNotBlank(bslicenseFeatureIds)) {
            // Each piece must be numeric and known to LicenseType. For example, the ids of
            // ENTERPRISE_16CORES and BASIC joined by "_" yield "ENTERPRISE_CORES" and "BASIC"; any
            // other piece is collected into invalidFeatureIds and only logged.
            String[] featureIds = bslicenseFeatureIds.split("_");
            LicenseType licType;
            for (String id : featureIds) {
                if (StringUtils.isNumeric(id) && (licType = LicenseType.fromFeatureId(Integer.parseInt(id))) != null) {
                    // Both core widths collapse to the suffix form, so ENTERPRISE_32CORES becomes
                    // ENTERPRISE_CORES, matching the keys that toCoreLicName builds for coreLics.
                    licEnabledModuleSet.add(licType.name().replace("_16CORES", CORE_LICENSE_SUFFIX).replace("_32CORES", CORE_LICENSE_SUFFIX));
                } else {
                    invalidFeatureIds.add(id);
                }
            }

            if (CollectionUtils.isNotEmpty(invalidFeatureIds)) {
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_InvalidFeatureIds, invalidFeatureIds));
            }
        } else {
            addAllLicEnabledModule(licEnabledModuleSet);
        }
        // If every id was invalid or the center gave nothing usable, the trial-only array is kept.
        licEnabledModules = licEnabledModuleSet.isEmpty() ? licEnabledModules : licEnabledModuleSet.toArray(new String[licEnabledModuleSet.size()]);
        List<String> enabledModuleList = new ArrayList<>();
        // Enterprise, professional and standard names (plain or cores) are each inserted at index
        // 0, so the last one met ends up first. All other names keep the set's iteration order
        // after them.
        for (String enabledModule : licEnabledModules) {
            if (StringUtils.equalsAny(enabledModule, enterpriseCoresName, professionalCoresName, standardCoresName, enterpriseEdition, professionalEdition, standardEdition)) {
                enabledModuleList.add(0, enabledModule);
            } else {
                enabledModuleList.add(enabledModule);
            }
        }
        return licEnabledModules = enabledModuleList.toArray(new String[enabledModuleList.size()]);
    }

    /**
     * 添加所有许可
     * @param licEnabledModuleSet  模块许可
     */
    protected void addAllLicEnabledModule(Set<String> licEnabledModuleSet) {
        // Picks one edition from the candidates, then narrows the set to that edition's modules.
        // Example: coreLics keys ENTERPRISE_CORES, SPATIAL_CORES and X select ENTERPRISE_CORES.
        // retainAll then keeps SPATIAL_CORES but drops X and the edition name itself, since the
        // group lists only modules, and the edition name is added back.
        String edition = "";
        // 如果内核扩展许可不为空，并且不是Portal，则是iServer或MServer
        if (!coreLics.isEmpty() && !ProductTypeUtil.ProductType.iPortal.equals(productType)) {
            // With core licenses present (outside the portal) the candidates are the core names,
            // checked from ultra down to basic so that the highest edition wins.
            licEnabledModuleSet.addAll(coreLics.keySet());
            if (licEnabledModuleSet.contains(ultraCoresName)) {
                edition = ultraCoresName;
            } else if (licEnabledModuleSet.contains(enterpriseCoresName)) {
                edition = enterpriseCoresName;
            } else if (licEnabledModuleSet.contains(professionalCoresName)) {
                edition = professionalCoresName;
            } else if (licEnabledModuleSet.contains(standardCoresName)) {
                edition = standardCoresName;
            } else if (licEnabledModuleSet.contains(basicCoresName)) {
                edition = basicCoresName;
            }
        } else {
            for (ModuleLicenseEntryInfo licenseEntryInfo : allWebLicInfos) {
                // 扩展许可和点数许可不处理
                if (licenseEntryInfo.licenseID != 0 && licenseEntryInfo.licenseID != LicenseType.SERVICE_NODE_ADDITION.featureId()) {
                    // Entries built from non-number features never get licenseID assigned in
                    // toLicenseInfo, so this branch only collects number-type features that
                    // LicenseType recognises, ignoring SERVICE_NODE_ADDITION.
                    LicenseType licenseType = LicenseType.fromFeatureId((int) licenseEntryInfo.licenseID);
                    if (licenseType != null) {
                        licEnabledModuleSet.add(licenseType.name());
                    }
                }
            }
            // Picks the highest plain edition present, from enterprise down to basic.
            if (licEnabledModuleSet.contains(LicenseType.ENTERPRISE.name())) {
                edition = enterpriseEdition;
            } else if (licEnabledModuleSet.contains(LicenseType.PROFESSIONAL.name())) {
                edition = professionalEdition;
            } else if (licEnabledModuleSet.contains(LicenseType.STANDARD.name())) {
                edition = standardEdition;
            } else if (licEnabledModuleSet.contains(LicenseType.BASIC.name())) {
                edition = basicEdition;
            }
        }

        // When no edition was recognised the set is returned as collected, without narrowing.
        if (StringUtils.isNotBlank(edition)) {
            licEnabledModuleSet.retainAll(Sets.newHashSet(moduleGroups.get(edition)));
            licEnabledModuleSet.add(edition);
        }
    }

    /**
     * 判断是否只存在试用许可
     * @return  是否只存在试用许可
     */
    private boolean isTrialOnly() {
        // True only when the center yielded exactly one entry and that entry's licenseName equals
        // the trial id.
        return CollectionUtils.isNotEmpty(allWebLicInfos) && allWebLicInfos.size() == 1 && trialLicenseId.equals(allWebLicInfos.get(0).licenseName);
    }

    /**
     * 设置WebLicenseManager对象
     * @param webLicenseManager  WebLicenseManager对象
     */
    public static void setWebLicenseManager(WebLicenseManager webLicenseManager) {
        instance = webLicenseManager;
    }

    /**
     * 获取WebLicenseManager对象
     * @return  WebLicenseManager对象
     */
    public static synchronized WebLicenseManager getInstance() {
        return instance;
    }

    /**
     * 初始化WebLicenseManager实例
     * @param config Config对象
     * @return  instance
     */
    public static synchronized WebLicenseManager initIfAbsent(Config config) {
        // Creation, including the network connect and the first activation, happens while holding
        // the class lock, so concurrent callers wait and then receive the same instance.
        if (instance == null) {
            instance = new WebLicenseManager(config);
        }
        return instance;
    }

    /**
     * 重置webLicenseSetting
     * @param webLicenseSetting  webLicenseSetting
     * @throws WebLicenseException  异常
     */
    public synchronized void reset(WebLicenseSetting webLicenseSetting) throws WebLicenseException {
        // connectToWebLicenseCenter closes the shared client before reconnecting, so a failed
        // connect here also drops the old connection while the old setting and caches remain.
        if (!connectToWebLicenseCenter(webLicenseSetting)) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToWebLicCenterFailed));
        }
        this.webLicenseSetting = webLicenseSetting;
        // Only after a successful connect are the setting replaced and the caches rebuilt from the
        // new center.
        reloadLicenseInfos();
    }

    /**
     * 添加许可证更改监听器
     * @param listener  LicenseValidChangeListener
     */
    public synchronized void addWebLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.addListener(validChangeNotifier, listener);
    }

    /**
     * 删除许可证更改监听器
     * @param listener  LicenseValidChangeListener
     */
    public void removeWebLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.removeListener(validChangeNotifier, listener);
    }

    /**
     * 判断Web许可是否有效
     * @return  Web许可是否有效
     */
    public boolean isAvailable() {
        // Reflects the latest activation, allocation or disposal, or the last successful cache
        // reload through getAllLicenseInfos.
        return available;
    }

    /**
     * 销毁实例
     */
    @Override
    public void destroy() {
        // The timer is cancelled first so a pending disconnect task cannot run against a torn-down
        // instance. The license text is then cleared and caches emptied before the client is
        // closed. Errors in this part are only logged at debug level.
        try {
            if (bslicenseTimer != null) {
                bslicenseTimer.cancel();
                bslicenseTimer = null;
            }
            LicenseTool.setLicenseTxt(null);
            LicenseTool.refresh();
            clearCaches();
            if (bsLicense != null && bsLicense.isOpen()) {
                synchronized (bsLicense) {
                    bsLicense.close();
                }
            }
            bsLicense = null;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        // Listeners are told the license is invalid, and the singleton is cleared so the next
        // initIfAbsent builds a fresh instance.
        validChangeNotifier.change(false);
        removeWebLicenseChangeListener(licenseValidChangeListener);
        instance = null;
    }

    /**
     * 注销
     */
    @Override
    public synchronized void logOff() {
        // Besides tearing down the runtime state, the stored license mode and web setting are
        // persisted as null, so a restart does not reconnect.
        destroy();
        configWriter.updateLicenseMode(null);
        configWriter.updateWebLicenseSetting(null);
    }

    private void clearCaches() {
        // Clears the collections in place, so objects handed in through the setters are emptied as
        // well.
        coreLics.clear();
        coreLicNames.clear();
        coreLists.clear();
        allWebLicInfos.clear();
    }

    /**
     * 调整服务模式下内核扩展许可名称
     * @param enableLicColl  内核扩展许可集合
     */
    public void rectifyLicenseName(List<ModuleLicenseEntryInfo> enableLicColl) {
        // Entries whose id matches a recorded core feature take that core name. Core and
        // extended-core types also get licenseID 0, so they look like the named entries
        // toLicenseInfo builds for non-number features; for example the ENTERPRISE_16CORES id
        // becomes name ENTERPRISE_CORES with id 0.
        for (ModuleLicenseEntryInfo licenseEntryInfo : enableLicColl) {
            int id = (int) licenseEntryInfo.licenseID;
            if (coreLicNames.containsKey(id)) {
                licenseEntryInfo.licenseName = coreLicNames.get(id);
                LicenseType licType = LicenseType.fromFeatureId(id);
                if (ArrayUtils.contains(LicenseChecker.extendCoreLics, licType) || ArrayUtils.contains(LicenseChecker.CoreLics, licType)) {
                    licenseEntryInfo.licenseID = 0;
                }
            }
        }
    }

    /**
     * 激活Web的License，需要验证与Master服务的连接
     *
     * @param licenseSetting 指定Web的License的激活选项（路径，授权模块等配置）
     * @throws WebLicenseException WebLicense异常
     */
    @Deprecated
    public void activeLicenseOld(WebLicenseSetting licenseSetting) throws WebLicenseException {
        // Fills a missing URL from the current setting by writing into the caller's object before
        // activating.
        if (licenseSetting.url == null) {
            licenseSetting.url = this.webLicenseSetting.url;
        }
        this.activeLicense(licenseSetting);
    }

    /**
     * 重新设置并激活许可证
     * @param licenseSetting  设置
     * @throws WebLicenseException  异常
     */
    @Override
    public synchronized void activeLicense(LicenseSetting licenseSetting) throws WebLicenseException {
        //激活前先注册监听器
        addWebLicenseChangeListener(licenseValidChangeListener);
        // The cast requires a WebLicenseSetting. reset connects and reloads and also makes
        // webOptions the current setting. A copy is then activated, so the names
        // addMatchingLicenses appends to the copy are not saved.
        WebLicenseSetting webOptions = (WebLicenseSetting) licenseSetting;
        this.reset(webOptions);
        this.activateWebLicense(new WebLicenseSetting(webOptions));
        //设置的许可配置中如果包含内置许可，则从许可配置中剔除。
        if (ArrayUtils.contains(webOptions.enabledmodules, trialLicenseId)) {
            // Drops the trial id before saving: i counts slots written and j walks the source, so
            // trial, A, B is stored as A, B.
            String[] enableModules = new String[webOptions.enabledmodules.length - 1];
            for (int i = 0, j = 0; i < enableModules.length && j < enableModules.length + 1; j++) {
                if (!trialLicenseId.equals(webOptions.enabledmodules[j])) {
                    enableModules[i] = webOptions.enabledmodules[j];
                    i++;
                }
            }
            webOptions.enabledmodules = enableModules;
        }
        this.saveSetting(webOptions);
    }

    /**
     * 保存许可配置
     * @param setting  webLicenseSetting
     */
    private void saveSetting(WebLicenseSetting setting) {
        // The license mode is switched to WebLicense before the setting is written. A blank URL is
        // filled from the current setting, which then becomes the saved object.
        configWriter.updateLicenseMode(LicenseMode.WebLicense);
        if (StringUtils.isEmpty(setting.url)) {
            setting.url = webLicenseSetting.url;
        }
        configWriter.updateWebLicenseSetting(setting);
        this.webLicenseSetting = setting;
    }

    /**
     * 判断是否有核心模块
     * @return  是否有核心模块
     */
    private boolean hasCoreModules() {
        // True when any enabled module is a core name known to LicenseChecker. The coreLists
        // condition does not depend on the loop variable, so once the trial feature is recorded as
        // a core id, any non-empty module list returns true; an empty list returns false.
        boolean hashCoreModule = false;
        for (String licenseName : webLicenseSetting.enabledmodules) {
            if (LicenseChecker.CoreLicNames.keySet().contains(licenseName) || LicenseChecker.CoreExtendModuleNames.containsKey(licenseName) || coreLists.contains(Integer.valueOf(trialLicenseId))) {
                hashCoreModule = true;
                break;
            }
        }
        return hashCoreModule;
    }

    /**
     * 激活Web的License
     *
     * @throws WebLicenseException WebLicense异常
     */
    private void activateWebLicense(WebLicenseSetting options) throws WebLicenseException {
        // An empty selection fails immediately with the same message that is logged.
        if (options == null || ArrayUtils.isEmpty(options.enabledmodules)) {
            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndActivateTriLicFailed));
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_LicModulesIsNullAndActivateTriLicFailed));
        }

        // Computed from this.webLicenseSetting rather than options; in the constructor they are
        // the same object, and in activeLicense options is a copy of it.
        boolean hashCoreModule = this.hasCoreModules();
        // 如果已经配置并验证了角色服务，则需要判断角色服务的云平台许可是否勾选
        if (StringUtils.isBlank(options.masterServerAddress)) {
            boolean selectAnyPlatformLicense = false;
            for (String licName : options.enabledmodules) {
                try {
                    if (trialLicenseId.equals(licName) || moduleGroups.containsKey(licName)) {
                        selectAnyPlatformLicense = true;
                        break;
                    }
                    LicenseType licType = LicenseType.valueOf(licName);
                    if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), licType) ||
                            ArrayUtils.contains(LicenseChecker.iExpressPlatformLicenses(), licType) ||
                            ArrayUtils.contains(LicenseChecker.iPortalPlatformLicenses(), licType)) {
                        selectAnyPlatformLicense = true;
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn(e.getMessage());
                }
            }
            if (!selectAnyPlatformLicense) {
                throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_NoPlatformLicAndActivateWebLicFailed));
            }
        } else {
            // Selecting the service node addition license requires a valid master node; otherwise
            // every selected module must belong to the master's available core license group.
            if (ArrayUtils.contains(options.enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
                try {
                    LicenseManagerHelper.checkMasterNodeValid(options.masterServerAddress);
                } catch (LicenseException e) {
                    throw new WebLicenseException(e.getMessage());
                }
            } else {
                try {
                    // 如果模块中都是点数许可则需要判断当前可用的内核许可模块是否在内核扩展模块中
                    ModuleLicenseEntryInfo coreLic = LicenseChecker.getAvailablePlatformCoreLicFromMasterServer(options.masterServerAddress);
                    // The master's core license counts only if its id is a featureModules key or
                    // its name is a moduleGroups key; a null result also fails.
                    boolean isAvailableCoreLic = coreLic != null
                            && ((coreLic.licenseID != 0 && featureModules.containsKey((int) coreLic.licenseID))
                            || (StringUtils.isNotBlank(coreLic.licenseName) && moduleGroups.containsKey(coreLic.licenseName)));
                    if (!isAvailableCoreLic) {
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_MasterHasNoAvailableCorePlatformLicLic));
                        throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_MasterHasNoAvailableCorePlatformLicLic));
                    }
                    // 获取到可用的内核扩展名
                    List<String> avaibalelCoreEnable = Lists.newArrayList();
                    // The name lookup is tried first, and the id lookup is used only when the name
                    // is blank or unknown.
                    String[] availableModules;
                    if (StringUtils.isNotBlank(coreLic.licenseName) && moduleGroups.containsKey(coreLic.licenseName)) {
                        availableModules = moduleGroups.get(coreLic.licenseName);
                    } else {
                        availableModules = featureModules.get((int) coreLic.licenseID);
                    }
                    LicenseType lic;
                    String licName = null;
                    if (coreLic.licenseID != 0) {
                        lic = LicenseType.fromFeatureId((int) coreLic.licenseID);
                        licName = lic.name();
                    } else {
                        licName = coreLic.licenseName;
                    }
                    // The first selected module outside the allowed group aborts activation. The
                    // exception text is built by substituting {0} and {1} by hand into the
                    // unformatted message, while the log line passes them as arguments.
                    for (String name : options.enabledmodules) {
                        if (!ArrayUtils.contains(availableModules, name)) {
                            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_MasterLicNotSupportActivateLic, licName, name));
                            String msg = resourceManager.getMessage(Resource.WebLicenseManager_MasterLicNotSupportActivateLic).replace("{0}", licName).replace("{1}", name);
                            throw new WebLicenseException(msg);
                        }
                        avaibalelCoreEnable.add(name);
                    }
                    if (avaibalelCoreEnable.size() != options.enabledmodules.length) {
                        options.enabledmodules = avaibalelCoreEnable.toArray(new String[avaibalelCoreEnable.size()]);
                    }
                } catch (IOException e) {
                    logger.debug(e.getMessage(), e);
                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                    throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                }
            }
        }
        // Ids come from this.webLicenseSetting, not from options, so modules appended to options
        // later (cluster matches) do not pass through collectFeatureIds.
        List<Integer> featureIds = Lists.newArrayList();
        List<String> featureInfos = Lists.newArrayList();
        collectFeatureIds(hashCoreModule, featureIds, featureInfos);

        // 集群模式下，追加对应的集群模式授权
        if (isMServer) {
            addMatchingLicenses(featureIds, options);
        }

        // The client takes a primitive array, so the boxed list is copied element by element.
        int[] featureIdArr = new int[featureIds.size()];
        for (int i = 0; i < featureIds.size(); i++) {
            featureIdArr[i] = featureIds.get(i);
        }

        // 对 iPortal 自定义开发提供的注解信息, 需要判断当前产品类型是否是 iPortal
        // 启用 ULTRA 或 ENTERPRISE 相关许可时增加免费版功能注解
        applyIPortalAnnotation(options.enabledmodules);

        // Tells the shared client which features to request before any license fetch below.
        bsLicense.setFeatureIds(featureIdArr);

        // A full activation runs when no event timer exists yet or no names are enabled. Otherwise
        // the client re-fetches and the checker revalidates, leaving the installed text and
        // enabledLicenseNames as they were.
        if (bslicenseTimer == null || enabledLicenseNames.size() <= 0) {
            // A null event or blank XML means the center granted nothing: the license text is
            // cleared, listeners are told it is invalid, and activation fails.
            LicenseChangeEvent eventInfo = bsLicense.getLicenseSyn();
            if (eventInfo == null || StringUtils.isBlank(eventInfo.getLicenseXml())) {
                LicenseTool.setLicenseTxt(null);
                LicenseTool.refresh();
                validChangeNotifier.change(false);
                available = false;
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicFailed));
                throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicFailed));

            }
            LicenseChecker.setLicenseMode(LicenseMode.WebLicense);
            // Names are rebuilt from options, which in cluster mode already include the appended
            // cluster licenses.
            enabledLicenseNames.clear();
            String xmlContent = eventInfo.getLicenseXml();
            collectEnabledLicenseNames(options.enabledmodules);

            // The text must be installed and the module list set before refresh, and validation
            // runs last. An IOException clears the text again and is reported as a connection
            // failure to the master.
            try {
                LicenseTool.setLicenseTxt(xmlContent);
                LicenseChecker.setEnabledmodules(enabledLicenseNames.toArray(new String[enabledLicenseNames.size()]), options.masterServerAddress);
                LicenseTool.refresh();
                validChangeNotifier.change(true);
                available = true;
                LicenseChecker.validate();
            } catch (IOException e) {
                LicenseTool.setLicenseTxt(null);
                LicenseTool.refresh();
                logger.debug(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed), e);
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
                throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToMasterServerFailed));
            }

            // Registers center listeners and creates bslicenseTimer, after which later activations
            // take the lighter branch while names remain enabled.
            registryLicenseEvent();

            logger.info(resourceManager.getMessage(Resource.WebLicenseManager_ActivateWebLicSuccessfully, featureInfos.toString()));
        } else {
            bsLicense.getLicense();
            LicenseChecker.setLicenseMode(LicenseMode.WebLicense);
            LicenseChecker.validate();
        }
    }

    /**
     * 创建许可时钟
     * @return Timer对象
     */
    protected Timer createBslicenseTimer() {
        // A daemon timer, so pending disconnect tasks do not keep the JVM alive.
        return new Timer("bslicenseTimer", true);
    }

    /**
     * 注册许可证事件
     */
    protected void registryLicenseEvent() {
        bslicenseTimer = createBslicenseTimer();
        bsLicense.addImportLicenseListener(importLicenseListenerImpl);
        // Reacts to center events: CLOSE schedules a delayed disposal, RECOVER disposes at once,
        // and ALLOCATION installs the newly granted license and cancels any pending disposal.
        bsLicenseChangeListener = new LicenseChangeListener() {
            @Override
            public synchronized void licenseChange(LicenseChangeEvent e) {
                switch (e.getLicenseChangeType()) {

                    case CLOSE:
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_WebLicCenterDisConnect));
                        // Only one pending disposal is kept, so repeated disconnects do not stack
                        // tasks.
                        if (disconnectTask == null) {
                            disconnectTask = new TimerTask() {
                                @Override
                                public void run() {
                                    logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_WebLicWillUnAvailable));
                                    // The task disposes once, cancels itself and purges the timer
                                    // queue, so although it is scheduled with a period it runs
                                    // only once.
                                    disposeCurrentLicense();
                                    this.cancel();
                                    bslicenseTimer.purge();
                                    disconnectTask = null;
                                }
                            };
                            // 60 * 60 * 1000 = 3,600,000 ms, so the license survives one hour
                            // after a disconnect before being disposed, unless an allocation
                            // arrives first.
                            bslicenseTimer.schedule(disconnectTask, 60 * 60 * 1000, 60 * 60 * 1000);
                        }
                        break;
                    case RECOVER:
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_WebLicRecycled));
                        disposeCurrentLicense();
                        break;
                    case ALLOCATION:
                        logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_NewWebLicAllotted));
                        // The new XML is installed before the names are rebuilt, so the refresh
                        // below sees both together.
                        enabledLicenseNames.clear();
                        LicenseTool.setLicenseTxt(e.getLicenseXml());

                        List<String> licNames = new ArrayList<>();
                        for (int enable : e.getFeatureIds()) {
                            // The trial id stays as its string, while every other id becomes its
                            // LicenseType name, which collectEnabledLicenseNames then treats as a
                            // plain module name.
                            if (enable == Integer.valueOf(trialLicenseId)) {
                                licNames.add(trialLicenseId);
                            } else {
                                licNames.add(LicenseType.fromFeatureId(enable).name());
                            }
                        }
                        collectEnabledLicenseNames(licNames.toArray(new String[0]));
                        // On failure the handler returns without notifying listeners and without
                        // cancelling a pending disconnect task.
                        try {
                            LicenseChecker.setEnabledmodules(enabledLicenseNames.toArray(new String[enabledLicenseNames.size()]), webLicenseSetting.masterServerAddress);
                            LicenseTool.refresh();
                            LicenseChecker.validate();
                        } catch (IOException | IllegalStateException | InvalidLicenseException e1) {
                            logger.warn(e1.getMessage());
                            return;
                        }


                        // Blank XML in an allocation counts as no license: listeners are told it
                        // is invalid and available becomes false.
                        if (StringUtils.isNotBlank(e.getLicenseXml())) {
                            validChangeNotifier.change(true);
                            available = true;
                        } else {
                            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_WebLicIsNull));
                            validChangeNotifier.change(false);
                            available = false;
                        }

                        // A successful allocation means the center is back, so the pending
                        // disposal from an earlier disconnect is cancelled and purged.
                        if (disconnectTask != null) {
                            disconnectTask.cancel();
                            bslicenseTimer.purge();
                            disconnectTask = null;
                        }
                        break;
                    default:
                }
            }
        };
        bsLicense.addLicenseChangeListener(bsLicenseChangeListener);
    }

    /**
     * 对 iPortal 自定义开发提供的注解信息
     * @param enabledMoules  已启用的模块
     */
    private void applyIPortalAnnotation(String[] enabledMoules) {
        // Applies only to the iPortal product type when IPORTAL itself is not selected. Selecting
        // any ultra or enterprise license (plain, 16-core, 32-core or cores name) sets the encoded
        // annotation; otherwise the annotation is left unchanged.
        if (productType.equals(ProductTypeUtil.ProductType.iPortal) && !ArrayUtils.contains(enabledMoules, LicenseType.IPORTAL.name())) {
            Set<String> ipReductions = Sets.newHashSet(LicenseType.ULTRA_16CORES.name(),
                    LicenseType.ULTRA_32CORES.name(),
                    LicenseType.ENTERPRISE.name(),
                    LicenseType.ENTERPRISE_16CORES.name(),
                    LicenseType.ENTERPRISE_32CORES.name(),
                    ultraCoresName,
                    enterpriseCoresName);
            if (CollectionUtils.containsAny(Sets.newHashSet(enabledMoules), ipReductions)) {
                bsLicense.setAnnotation(new String(Base64.getEncoder().encode(iPortalAnnotation.getBytes())));
            }
        }
    }

    /**
     * 收集特征id
     * @param hasCore        是否拥有核心模块
     * @param featureIds     已激活的模块的id集合
     * @param featureInfos   已激活的模块的名称集合
     * @throws WebLicenseException  异常
     */
    private void collectFeatureIds(boolean hasCore, List<Integer> featureIds, List<String> featureInfos) throws WebLicenseException {
        // Resolves each configured module in order: the trial id maps to itself, and a core name
        // maps to its first recorded feature id. Any other name must exist among the center's
        // entries or activation fails. The name is kept only if its entry type fits hasCore: named
        // core entries (useWith 1) when hasCore is true, and number entries (useWith 0) otherwise,
        // so a number entry is silently skipped when hasCore is true.
        for (int i = 0; i < webLicenseSetting.enabledmodules.length; i++) {
            if (trialLicenseId.equals(webLicenseSetting.enabledmodules[i])) {
                featureIds.add(Integer.valueOf(trialLicenseId));
                featureInfos.add(trialLicenseName);
                continue;
            }
            if (coreLics.containsKey(webLicenseSetting.enabledmodules[i])) {
                featureIds.add(coreLics.get(webLicenseSetting.enabledmodules[i]).get(0));
                featureInfos.add(webLicenseSetting.enabledmodules[i]);
                continue;
            }

            //如果LicenseCenter中没有对应的License
            ModuleLicenseEntryInfo licInfo = findLicenseInfo(webLicenseSetting.enabledmodules[i]);
            if (licInfo == null) {
                logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_LicCenterHasNoLicAndActivateFailed, webLicenseSetting.enabledmodules[i]));
                String msg = resourceManager.getMessage(Resource.WebLicenseManager_LicCenterHasNoLicAndActivateFailed).replace("{0}", webLicenseSetting.enabledmodules[i]);
                throw new WebLicenseException(msg);
            }

            if ((hasCore && licInfo.useWith == 1) || (!hasCore && licInfo.useWith == 0)) {
                // Reaching here requires the module name to be a LicenseType constant; otherwise
                // valueOf throws IllegalArgumentException.
                featureIds.add(Integer.valueOf(LicenseType.valueOf(webLicenseSetting.enabledmodules[i]).featureId()));
                featureInfos.add(webLicenseSetting.enabledmodules[i]);
            }
        }
    }

    /**
     * 添加匹配许可
     * @param featureIds  模块id集合
     * @param options  选项
     */
    private void addMatchingLicenses(List<Integer> featureIds, WebLicenseSetting options) {
        // In cluster mode this adds the counterpart of the first selected edition. A number entry
        // is added when its id equals that counterpart. A named entry is added when its core id
        // list contains it, and its name is appended to options.enabledmodules.
        int targetFeatureId = findMServerFeatureId(featureIds);
        for (ModuleLicenseEntryInfo entryInfo : allWebLicInfos) {
            if (entryInfo.licenseID != 0) {
                if (targetFeatureId == entryInfo.licenseID) {
                    featureIds.add((int)entryInfo.licenseID);
                    LicenseType type = LicenseType.fromFeatureId((int) entryInfo.licenseID);
                    if (type != null) {
                        options.enabledmodules = (String[]) ArrayUtils.add(options.enabledmodules, type.name());
                    }
                    continue;
                }
            } else if (coreLics.get(entryInfo.licenseName).contains(targetFeatureId)) {
                featureIds.add(targetFeatureId);
                options.enabledmodules = (String[]) ArrayUtils.add(options.enabledmodules, entryInfo.licenseName);
            }
        }
    }

    /**
     * 获取匹配特征id
     * @param featureIds  所有特征id
     * @return  匹配特征id
     */
    private int findMServerFeatureId(List<Integer> featureIds) {
        // Takes the first non-trial id in list order that is an edition key. For example, trial
        // then the ENTERPRISE id yields the MSERVER_ENTERPRISE id; when there is no edition id the
        // result is 0.
        int targetFeatureId = 0, mServerFeatureId = 0;
        Set<Integer> keys = mserverFeatureIds.keySet();
        for (int id : featureIds) {
            if (!String.valueOf(id).equals(trialLicenseId) && keys.contains(id)) {
                targetFeatureId = id;
                break;
            }
        }
        if (targetFeatureId != 0) {
            mServerFeatureId = mserverFeatureIds.get(targetFeatureId);
        }
        return mServerFeatureId;
    }

    /**
     * 收集并存储已激活的模块名称
     * @param modules  模块名称集合
     */
    private void collectEnabledLicenseNames(String[] modules) {
        // Appends without clearing, so callers clear enabledLicenseNames first. A core name is
        // translated through its first feature id, so ENTERPRISE_CORES holding the
        // ENTERPRISE_16CORES id adds "ENTERPRISE_16CORES"; a core id unknown to LicenseType adds
        // nothing.
        for (String moduleId : modules) {
            if (!trialLicenseId.equals(moduleId)) {
                if (coreLics.containsKey(moduleId)) {
                    LicenseType licenseType = LicenseType.fromFeatureId(coreLics.get(moduleId).get(0));
                    if (licenseType != null) {
                        enabledLicenseNames.add(licenseType.name());
                    }
                } else {
                    enabledLicenseNames.add(moduleId);
                }
            }
        }
    }

    /**
     * 释放当前激活的许可信息
     */
    protected void disposeCurrentLicense() {
        // Clears the license and pushes an empty module list to the checker. If that throws, the
        // method returns before notifying listeners, and available keeps its previous value.
        LicenseTool.setLicenseTxt(null);
        enabledLicenseNames.clear();
        try {
            LicenseTool.refresh();
            LicenseChecker.setEnabledmodules(enabledLicenseNames.toArray(new String[enabledLicenseNames.size()]), webLicenseSetting.masterServerAddress);
        } catch (IOException | IllegalStateException e) {
            logger.warn(e.getMessage());
            return;
        }
        validChangeNotifier.change(false);
        available = false;
    }

    /**
     * 判断内核是否授权
     * @param id 授权ID
     * @return  是否授权
     */
    public boolean isQuota(int id) {
        // True only for the first feature id recorded for some core name, since later ids of the
        // same name are not added to coreLists.
        if (coreLists.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前web授权模块对象
     *
     * @return 模块授权信息（授权模块信息）
     */
    public List<ModuleLicenseEntryInfo> getCurrentWebLicense() {
        List<ModuleLicenseEntryInfo> result = Lists.newArrayList();
        // With nothing configured the result is empty unless the checker reports a trial version;
        // in that case the configuration itself is switched to the trial id.
        if (webLicenseSetting.enabledmodules == null || webLicenseSetting.enabledmodules.length == 0) {
            if (!LicenseChecker.isTrialVersion()) {
                return result;
            } else {
                webLicenseSetting.enabledmodules = new String[]{trialLicenseId};
            }
        }
        // An empty cache triggers a fetch from the center, which also rebuilds the core tables.
        if (allWebLicInfos.isEmpty()) {
            reloadLicenseInfos();
        }

        String[] cosLicArray = new String[]{
                LicenseType.ENTERPRISE.name(),
                LicenseType.PROFESSIONAL.name(),
                LicenseType.STANDARD.name(),
                LicenseType.SERVICE_NODE_ADDITION.name(),
                LicenseType.EXPRESS.name(),
                LicenseType.IPORTAL.name()
        };
        // If any edition, node-addition, express or portal license is selected, number entries
        // (useWith 0) are reported; otherwise named core entries (useWith 1) are. The condition
        // groups as (selected and useWith 0) or (not selected and useWith 1).
        boolean isContainCosLicense = false;
        for (String lic : webLicenseSetting.enabledmodules) {
            if (ArrayUtils.contains(cosLicArray, lic)) {
                isContainCosLicense = true;
                break;
            }
        }
        for (String name : webLicenseSetting.enabledmodules) {
            ModuleLicenseEntryInfo feature = findLicenseInfo(name);
            if (feature == null) {
                continue;
            }
            if (isContainCosLicense && feature.useWith == 0 || !isContainCosLicense && feature.useWith == 1) {
                result.add(feature);
            }
            // An entry whose id equals the trial id is added regardless of its type.
            if (feature.licenseID == Integer.valueOf(trialLicenseId)) {
                result.add(feature);
            }
        }

        return result;
    }

    @Override
    public CurrentLicenseResult getCurrentLicense() {
        CurrentLicenseResult result = new CurrentLicenseResult();
        result.licenseSetting = new WebLicenseSetting(webLicenseSetting);
        result.licenseEntryList = new ArrayList<>(getCurrentWebLicense());
        return result;
    }

    /**
     * 通过授权模块名称查询对应授权信息
     *
     * @param licModule 授权模块名称
     * @return 对应授权模块的授权信息
     */
    private ModuleLicenseEntryInfo findLicenseInfo(String licModule) {
        // Named entries match on licenseName, and number entries on the LicenseType name of their
        // id. The trial id additionally matches an entry whose numeric id equals it. The first
        // match in list order wins, and null means the center offers no such module.
        for (ModuleLicenseEntryInfo entryInfo : allWebLicInfos) {
            String licName = null;
            if (StringUtils.isNotBlank(entryInfo.licenseName)) {
                licName = entryInfo.licenseName;
            } else {
                LicenseType licType = LicenseType.fromFeatureId((int) entryInfo.licenseID);
                if (licType != null) {
                    licName = licType.name();
                }
            }
            if (licModule.equals(licName)) {
                return entryInfo;
            } else if (trialLicenseId.equals(licModule) && trialLicenseId.equals(String.valueOf(entryInfo.licenseID))) {
                return entryInfo;
            }
        }
        return null;
    }

    /**
     * 获取所有的模块授权信息，如果没有维护列表信息那么就返回空
     *
     * @return 所有的模块授权信息
     */
    public List<ModuleLicenseEntryInfo> getAllLicenseInfos() {
        // When unavailable, every call refetches from the center, clearing and rebuilding the
        // caches, and marks the manager available if anything came back.
        if (available) {
            return new ArrayList<>(allWebLicInfos);
        }
        reloadLicenseInfos();
        if (!allWebLicInfos.isEmpty()) {
            available = true;
        }
        return new ArrayList<>(allWebLicInfos);
    }

    /**
     * 更新所有的模块授权信息
     */
    private List<ModuleLicenseEntryInfo> reloadLicenseInfos() {
        // All four caches are cleared before refilling, so core mappings from a previous center or
        // earlier fetch do not survive; toLicenseInfo rebuilds them during the fetch.
        clearCaches();
        fetchLicenseInfos(bsLicense, allWebLicInfos);
        return allWebLicInfos;
    }

    /**
     * 根据云许可Web服务地址获取所有模块信息
     *
     * @param licenseSetting 云许可Web服务地址
     * @return 所有模块的信息
     * @throws WebLicenseException WebLicense异常
     */
    @Override
    public List<LicenseEntryInfo> queryAllLicenseInfos(LicenseSetting licenseSetting) throws WebLicenseException {
        // isCurrentService is true only when a temporary client was opened here, and that client
        // is closed in finally. The shared client is reused only if it is open and connected to
        // the same URL as the current setting.
        boolean isCurrentService = false;
        WebLicenseSetting options = (WebLicenseSetting) licenseSetting;
        BsLicense bsc = bsLicense;
        ArrayList<LicenseEntryInfo> result;
        if (StringUtils.isBlank(options.url)) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ServerUrlNull));
        }

        if (bsc == null || !bsc.isOpen() || webLicenseSetting == null || StringUtils.isBlank(webLicenseSetting.url) || !webLicenseSetting.url.equals(options.url)) {
            bsc = new BsLicense();
            if (BsLicenseTool.connectBsLicense(bsc, options)) {
                isCurrentService = true;
            } else {
                throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ConnectToWebLicCenterFailed));
            }
        }
        try {
            List<ModuleLicenseEntryInfo> moduleLicenseEntryInfos = Lists.newArrayList();
            // The entry list is separate, but toLicenseInfo still records core names and ids into
            // this manager's core tables even for a temporary client.
            moduleLicenseEntryInfos = fetchLicenseInfos(bsc, moduleLicenseEntryInfos);
            result = new ArrayList<>(moduleLicenseEntryInfos);
        } finally {
            if (isCurrentService) {
                bsc.close();
            }
        }

        return result;
    }

    /**
     * 根据云许可中心的服务器获取所有模块信息
     *
     * @param bsc 云许可中心服务器
     * @param result 结果列表
     * @return 所有模块的信息
     */
    private List<ModuleLicenseEntryInfo> fetchLicenseInfos(BsLicense bsc, List<ModuleLicenseEntryInfo> result) {
        GetAllFeaturesEvent allFeaturesEvent = null;
        GetAllFeaturesEvent allMServerFeaturesEvent = null;
        // The request depends on the product type; an iServer in cluster mode also loads cluster
        // features, which are appended below.
        switch (productType) {
            case iPortal:
                allFeaturesEvent = bsc.getAllFeaturesSyn(SupermapProductType.IPORTAL);
                break;
            case iEdge:
                allFeaturesEvent = bsc.getAllFeaturesSyn(SupermapProductType.IEDGE);
                break;
            case iServer:
                if (isMServer) {
                    allMServerFeaturesEvent = bsc.getAllFeaturesSyn(SupermapProductType.MSERVER);
                }
                allFeaturesEvent = bsc.getAllFeaturesSyn(SupermapProductType.ISERVER);
                break;
            default:
                allFeaturesEvent = bsc.getAllFeaturesSyn(SupermapProductType.ISERVER);
        }

        // For the portal this may swap in or extend the result with server features, or empty it;
        // other product types pass through unchanged.
        allFeaturesEvent = mergePlatformFeatures(bsc, allFeaturesEvent);

        if (allFeaturesEvent == null || allFeaturesEvent.getFeatures().isEmpty()) {
            logger.warn(resourceManager.getMessage(Resource.WebLicenseManager_GetWebLicFailed));
            return result;
        }
        // Features with these ids are skipped entirely and never become entries.
        int[] filterFeatureIds = new int[]{31023, 31026, 31029, 31063, 31066, 31069, 31072, 31075, 31078, 31081, 31093, 31099, 32708, 32711, 32714, 32717, 32720};
        List<Feature> features = allFeaturesEvent.getFeatures();
        // Cluster features are appended to the list held by the returned event itself.
        if (isMServer && allMServerFeaturesEvent != null) {
            features.addAll(allMServerFeaturesEvent.getFeatures());
        }
        List<ModuleLicenseEntryInfo> platformLicEntryPointList = new ArrayList<>();
        List<ModuleLicenseEntryInfo> extLicEntryPointList = new ArrayList<>();
        // A name already present in either list is skipped. Number entries have no name, so they
        // are never treated as duplicates. Platform entries (server platform types and
        // SERVICE_NODE_ADDITION) are placed before all others in the result.
        for (int i = 0; i < features.size(); i++) {
            if (ArrayUtils.contains(filterFeatureIds, Integer.valueOf(features.get(i).getId()))) {
                continue;
            }
            LicenseType type = LicenseType.fromFeatureId(Integer.valueOf(features.get(i).getId()));
            ModuleLicenseEntryInfo licenseInfo = toLicenseInfo(features.get(i));
            if (licenseInfo == null || containsLicenseName(platformLicEntryPointList, licenseInfo) || containsLicenseName(extLicEntryPointList, licenseInfo)) {
                continue;
            }
            if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), type) || LicenseType.SERVICE_NODE_ADDITION.equals(type)) {
                platformLicEntryPointList.add(licenseInfo);
            } else {
                extLicEntryPointList.add(licenseInfo);
            }
        }
        // 将分组分别后的的权限集合添加到结果集中
        result.addAll(platformLicEntryPointList);
        result.addAll(extLicEntryPointList);
        return result;
    }

    private GetAllFeaturesEvent mergePlatformFeatures(BsLicense bsc, GetAllFeaturesEvent allFeaturesEvent) {
        // Only for the portal, and only when its own features are missing or lack both portal
        // license ids. In that case the server features are fetched, and they replace the portal
        // list when they contain a professional or enterprise id and some feature still reports a
        // free-portal remaining number.
        if (productType.equals(ProductTypeUtil.ProductType.iPortal) && (allFeaturesEvent == null || CollectionUtils.isEmpty(allFeaturesEvent.getFeatures()) || !CollectionUtils
                .containsAny(allFeaturesEvent.getFeatures().stream().map(Feature::getId).collect(Collectors.toList()),
                        new String[]{String.valueOf(LicenseType.IPORTAL.featureId()), String.valueOf(LicenseType.IPORTAL_BASIC.featureId())}))) {
            GetAllFeaturesEvent allFeaturesEventTmp = bsc.getAllFeaturesSyn(SupermapProductType.ISERVER);
            // Portal+未勾选iportal许可场景下，如果存在iserver内核扩展许可并且有剩余数额，则使用该值
            if (allFeaturesEventTmp != null && CollectionUtils.isNotEmpty(allFeaturesEventTmp.getFeatures())) {
                List<Feature> featuresTmp = allFeaturesEventTmp.getFeatures();
                Set<String> featureIds = featuresTmp.stream().map(Feature::getId).collect(Collectors.toSet());
                // Any portal features are kept after the server features, so the merged event
                // contains both.
                if (CollectionUtils.containsAny(professionalAndEnterpriseFeatureIds, featureIds) && featuresTmp.stream().anyMatch(this::hasRemainNumberAddition)) {
                    if (allFeaturesEvent != null && CollectionUtils.isNotEmpty(allFeaturesEvent.getFeatures())) {
                        List<Feature> newFeatures = new ArrayList<>();
                        newFeatures.addAll(featuresTmp);
                        newFeatures.addAll(allFeaturesEvent.getFeatures());
                        allFeaturesEventTmp.setFatures(newFeatures);
                    }
                    allFeaturesEvent = allFeaturesEventTmp;
                    return allFeaturesEvent;
                }
            }
            // 不包含试用许可时清空许可列表
            Optional.ofNullable(allFeaturesEvent).ifPresent(fe -> {
                // When no server fallback applies, the portal list is emptied unless it contains
                // the trial license.
                List<String> lics = fe.getFeatures().stream().map(Feature::getId).collect(Collectors.toList());
                if (!lics.contains(trialLicenseId)) {
                    fe.setFatures(new ArrayList<>());
                }
            });
        }

        return allFeaturesEvent;
    }

    /**
     * 判断许可列表中是否存在指定的许可名称
     *
     * @param platformLicEntryPointList 许可列表
     * @param licenseInfo 许可
     * @return 许可列表中是否存在指定的许可名称
     */
    private boolean containsLicenseName(List<ModuleLicenseEntryInfo> platformLicEntryPointList, ModuleLicenseEntryInfo licenseInfo) {
        // Entries without a name never count as present.
        if (StringUtils.isBlank(licenseInfo.licenseName)) {
            return false;
        }
        for (ModuleLicenseEntryInfo moduleLicenseEntryInfo : platformLicEntryPointList) {
            if (licenseInfo.licenseName.equals(moduleLicenseEntryInfo.licenseName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one entry, or null to skip the feature. Number features need a remaining count above
     * zero or a free-portal addition, and keep their numeric id with useWith 0. Other features
     * must pass isUsableFeature; they are registered in the core tables under their core name,
     * carry that name and useWith 1.
     */
    private ModuleLicenseEntryInfo toLicenseInfo(Feature feature) {
        FeatureType featureType = feature.getType();
        ModuleLicenseEntryInfo licenseInfo = new ModuleLicenseEntryInfo();
        if (FeatureType.number.equals(featureType)) {
            if (feature.getRemainNum() > 0 || hasRemainNumberAddition(feature)) {
                licenseInfo.licenseID = Long.valueOf(feature.getId());
                licenseInfo.expireDate = parseDate(feature.getValidity());
                licenseInfo.expireDateTime = formatDate(licenseInfo.expireDate);
                licenseInfo.licenseStatus = true;
                licenseInfo.useWith = 0;
            } else {
                return null;
            }
        } else {
            if (isUsableFeature(feature)) {
                String id;
                LicenseType type = LicenseType.fromFeatureId(Integer.valueOf(feature.getId()));
                if (type != null) {
                    id = toCoreLicName(type);
                } else {
                    id = feature.getId();
                }
                // Only the first id of a name goes into coreLists and coreLicNames; later ids of
                // the same name, such as the 32-core id after the 16-core id, are only appended to
                // its list in coreLics.
                if (coreLics.containsKey(id)) {
                    coreLics.get(id).add(Integer.valueOf(feature.getId()));
                } else {
                    List<Integer> list = new ArrayList<>();
                    list.add(Integer.valueOf(feature.getId()));
                    this.coreLics.put(id, list);
                    this.coreLists.add(Integer.valueOf(feature.getId()));
                    this.coreLicNames.put(Integer.valueOf(feature.getId()), id);
                }
                licenseInfo.licenseName = id;
                licenseInfo.expireDate = parseDate(feature.getValidity());
                licenseInfo.expireDateTime = formatDate(licenseInfo.expireDate);
                licenseInfo.licenseStatus = true;
                licenseInfo.useWith = 1;
            } else {
                return null;
            }
        }
        return licenseInfo;
    }

    /**
     * 判断累使用许可是否可用
     *
     * @param feature 许可模块
     * @return 是否可用
     */
    private boolean isUsableFeature(Feature feature) {
        // Number features are never usable here, and the trial feature always is. Core and
        // extended-core types also need a remaining CPU quota at least equal to this machine's
        // processor count, unless a free-portal addition remains; for example a quota of 8 on 16
        // processors gives 8 - 16 = -8, which is unusable.
        if (FeatureType.number.equals(feature.getType())) {
            return false;
        } else {
            if (trialLicenseId.equals(feature.getId())) {
                return true;
            }
            LicenseType type = LicenseType.fromFeatureId(Integer.valueOf(feature.getId()));
            if (type == null) {
                return false;
            } else {
                // 内核扩展需要判断当前拥有的 CPU 数目是否符合条件
                if (ArrayUtils.contains(LicenseChecker.CoreLics, type) || ArrayUtils.contains(LicenseChecker.extendCoreLics, type)) {
                    if (!(feature.getRemainCpuQuota() - Runtime.getRuntime().availableProcessors() >= 0) && !hasRemainNumberAddition(feature)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * iPortal 下判断许可附加信息中的免费版剩余数量是否大于 0
     *
     * @return boolean
     */
    private boolean hasRemainNumberAddition(Feature feature) {
        // Only the portal consults the addition. The value must be a Double above zero, so a
        // missing key or any other type yields false; the AtomicBoolean lets the lambda set the
        // result.
        AtomicBoolean available = new AtomicBoolean(false);
        if (ProductTypeUtil.isPortal()) {
            Optional.ofNullable(feature).ifPresent(f -> {
                Map<String, Object> additions = f.getAdditions();
                if (MapUtils.isNotEmpty(additions)) {
                    Object additionRemain = additions.get("freeiportalRemainNumber");
                    if (additionRemain instanceof Double) {
                        available.set((double) additionRemain > 0);
                    }
                }
            });
        }
        return available.get();
    }

    /**
     * 将带核数的许可名称转换为内核扩展许可名称，如 ENTERPRISE_16CORES 转为 ENTERPRISE_CORES
     * @param type LicenseType
     * @return String
     */
    private String toCoreLicName(LicenseType type) {
        // StringUtils.split treats the separator as a set of characters, so "ENTERPRISE_16CORES"
        // splits on '1' and '6' into "ENTERPRISE_" and "CORES", and the first part plus "CORES"
        // gives "ENTERPRISE_CORES". Names without "16" or "32", such as "ENTERPRISE", also become
        // "ENTERPRISE_CORES" through newCoreLicNameWithoutNumber.
        String[] licNums = new String[]{"16", "32"};
        String licName = type.name();
        for (String num : licNums) {
            if (StringUtils.contains(licName, num)) {
                String[] arr = StringUtils.split(licName, num);
                return arr[0] + coreSuffix;
            }
        }
        return newCoreLicNameWithoutNumber(licName);
    }

    /**
     * 返回内核扩展模块
     * @param licName Name
     * @return String
     */
    protected String newCoreLicNameWithoutNumber(String licName) {
        // Adds the underscore itself, because here the name has no trailing "_" left over from a
        // split.
        return licName + "_" + coreSuffix;
    }

    /**
     * 连接Web服务中心
     *
     * @param setting WebLicenseSetting
     * @return 是否连接成功
     */
    private boolean connectToWebLicenseCenter(WebLicenseSetting setting) throws WebLicenseException {
        if (setting == null) {
            return false;
        }

        if (StringUtils.isBlank(setting.url)) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_ServerUrlNull));
        }

        if (!setting.url.startsWith(wsScheme) && !setting.url.startsWith(wssScheme)) {
            throw new WebLicenseException(resourceManager.getMessage(Resource.WebLicenseManager_SupportWsAndWss));
        }

        if (bsLicense == null) {
            bsLicense = new BsLicense();
        } else {
            bsLicense.setFeatureIds(null);
            bsLicense.close();
        }
        return BsLicenseTool.connectBsLicense(bsLicense, setting);
    }

    /**
     * String转Date
     * @param date  String
     * @return Date 对象
     */
    private Date parseDate(String date) {
        // An unparseable validity string yields null instead of an exception.
        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 获取webLicenseSetting
     * @return webLicenseSetting
     */
    public WebLicenseSetting getWebLicenseSetting() {
        // Returns a copy, so callers cannot change the active setting through it.
        return webLicenseSetting == null ? null : new WebLicenseSetting(webLicenseSetting);
    }

    /**
     * 格式化日期
     * @param d Date
     * @return String
     */
    private String formatDate(Date d) {
        return dateFormat.format(d);
    }

    /**
     * Listens for license files imported at the center and re-fetches the license automatically
     * only when the import still covers every feature id the current configuration needs.
     */
    @SuppressWarnings("all")
    public class ImportLicenseListenerImpl implements ImportLicenseListener {

        @Override
        public void importLicense(ImportLicenseEvent event) {
            // An import without features is ignored.
            if (event.getFeatures() == null || event.getFeatures().size() == 0) {
                return;
            }
            //当前配置模块的license id
            List<Integer> featureIds = Lists.newArrayList();
            // Uses the same resolution as activation; if a configured module can no longer be
            // resolved, the import is left for manual activation.
            List<String> featureInfos = Lists.newArrayList();
            try {
                collectFeatureIds(hasCoreModules(), featureIds, featureInfos);
            } catch (WebLicenseException e) {
                logger.warn("auto activate license failed,please activate license manually", e);
                return;
            }
            //检查导入的license中是否包含当前配置的所有license，不包含时需要手动激活
            for (Integer featureId : featureIds) {
                // Ids are compared as strings; one configured id missing from the import stops the
                // automatic refresh, and otherwise the shared client is asked to fetch the license
                // again.
                boolean flag = false;
                for (Feature feature : event.getFeatures()) {
                    if (StringUtils.equals(feature.getId(), featureId.toString())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    logger.info("(new licenses do not contain old licenses,licenseid : " + featureId + "),please activate license manually");
                    return;
                }
            }
            //重新获取license
            bsLicense.getLicense();
        }
    }
}
