/*
 * Validates and applies the classic license setting, which is a list of enabled module names plus
 * an optional master-server address, and keeps it in one process-wide instance that init builds
 * from the Config. Static tables map each edition license to the module types it allows: one set
 * for local activation, and a wider per-edition set for checking against a master server's core
 * license. Activation runs activeLicense, then updateLicensemodules, then validateSetting.
 * validateSetting picks the local, node-addition or master check, then pushes the modules into
 * LicenseChecker, refreshes LicenseTool and signals listeners before updateLicensemodules persists
 * through the ConfigWriter. logOff and destroy undo this by clearing the license text, signalling
 * false and dropping the shared instance.
 */
package com.torrerio.services.licenses;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.CurrentLicenseResult;
import com.torrerio.server.host.webapp.LicenseException;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseEntryInfo;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * The methods that write the config (updateLicensemodules, activeLicense, logOff) and
 * setConfigWriter are synchronized on the instance.
 */
public class ClassicLicenseManager implements LicenseManager {

    /**
     * Listeners are attached to this delegate through SimpleEventHelper.addListener.
     * validateSetting calls change(true) on it after the modules are applied, and destroy calls
     * change(false).
     */
    private LicenseValidChangeListener changeListenerDelegate = SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);
    /**
     * In-memory copy of the active setting. It is replaced by a new copy on each successful
     * updateLicensemodules, becomes null after destroy, and is returned as-is by getLicenseSetting
     * and getCurrentLicense.
     */
    private ClassicLicenseSetting licenseSetting;
    /**
     * Persists the license mode and setting. It is taken from the Config in the private
     * constructor or set through setConfigWriter, and stays null when the public no-argument
     * constructor is used, which is why logOff checks it.
     */
    private ConfigWriter configWriter;
    /**
     * Shared message bundle for log lines and LicenseException texts; the logger below localizes
     * through it.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(ClassicLicenseManager.class, resourceManager);

    /**
     * Module id with special handling. In local validation it counts as both a core and a server
     * license on its own. The constructor falls back to it when no modules are stored, and
     * updateLicensemodules strips it before persisting.
     */
    private static final String triLicenseModuleId = "65400";
    /**
     * Names of the 16- and 32-core editions. validateAgainstMasterServer accepts a master's
     * licenseName from this list when the master reports a zero licenseID.
     */
    private static final String[] coreLicenseNames = {"STANDARD_16CORES", "STANDARD_32CORES",
            "PROFESSIONAL_16CORES", "PROFESSIONAL_32CORES",
            "ENTERPRISE_16CORES", "ENTERPRISE_32CORES", "BASIC_16CORES", "BASIC_32CORES",
            "ULTRA_16CORES", "ULTRA_32CORES"};
    /**
     * Fetches the master's core platform license entry. It defaults to LicenseChecker's
     * master-server query and can be swapped through setEntryInfoGetter so
     * validateAgainstMasterServer runs without a live master.
     */
    private static ModuleLicenseEntryInfoGetter entryInfoGetter = masterAddress -> LicenseChecker.getAvailablePlatformCoreLicFromMasterServer(masterAddress);

    /**
     * Listener that activeLicense registers and destroy unregisters; while it is null,
     * addLicenseChangeListener ignores it.
     */
    public static LicenseValidChangeListener licenseValidChangeListener;

    /**
     * Local activation rules. Any enum value found as a key here becomes coreType in
     * validateSetting, and the array lists every module type that may be enabled next to it.
     */
    private static Map<LicenseType, LicenseType[]> typeSupportMap = Maps.newHashMap();
    /**
     * Master-server rules: maps the master's base edition to the module types a node under it may
     * enable. Only ENTERPRISE, PROFESSIONAL, STANDARD and BASIC are keys.
     */
    private static Map<LicenseType, LicenseType[]> masterTypeSupportMap = Maps.newHashMap();
    /**
     * MSERVER module types. validateSetting appends the ones allowed by the chosen edition when
     * LicenseTool.getMServerVersion() is true.
     */
    private static List<LicenseType> mserverLicenseTypes = new ArrayList<>();

    static {
        // Each edition list follows its core count. A 16CORES key also allows the _16CORES variant
        // of each scaled module, a 32CORES key allows both the _16CORES and _32CORES variants, and
        // each list carries the MSERVER type of its own tier. IDATAINSIGHTS, VIDEO_SERVICE,
        // KNOWLEDGE_SERVICE, BATTLEFIELD_SITUATION, LIM_LULC, the PIM types and IMAGE_PROCESSING
        // have no core variants and appear in every non-BASIC list.
        typeSupportMap.put(LicenseType.ENTERPRISE, new LicenseType[]{LicenseType.SPATIAL,
                LicenseType.NETWORK, LicenseType.TRAFFIC_TRANSFER, LicenseType.SPACE, LicenseType.CHART,
                LicenseType.SITUATIONEVOLUTION, LicenseType.PLOT, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_STREAMING, LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.IMAGE_SERVICE, LicenseType.THREEDDESIGNER_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ENTERPRISE,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.ENTERPRISE_16CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.CHART, LicenseType.CHART_16CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.IDATAINSIGHTS,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ENTERPRISE_16CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.ENTERPRISE_32CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES, LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.IDATAINSIGHTS,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ENTERPRISE_32CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});

        // Each PROFESSIONAL list holds the same module set as the ENTERPRISE list of the same core
        // count, apart from the MSERVER entry.
        typeSupportMap.put(LicenseType.PROFESSIONAL, new LicenseType[]{LicenseType.SPATIAL,
                LicenseType.NETWORK, LicenseType.TRAFFIC_TRANSFER, LicenseType.SPACE, LicenseType.SITUATIONEVOLUTION,
                LicenseType.PLOT, LicenseType.CHART, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.SPATIAL_STREAMING,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.IMAGE_SERVICE, LicenseType.THREEDDESIGNER_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_PROFESSIONAL,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.PROFESSIONAL_16CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.PLOT, LicenseType.PLOT_16CORES,
                LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.VIDEO_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_PROFESSIONAL_16CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING
        });
        typeSupportMap.put(LicenseType.PROFESSIONAL_32CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES, LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.PLOT,
                LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES,
                LicenseType.SPATIAL_PROCESSING, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_PROFESSIONAL_32CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});

        // The STANDARD lists leave out GEO_BLOCKCHAIN_SERVICE and SPATIAL_STREAMING in every core
        // variant. Enabling either next to a STANDARD edition therefore fails validateSetting's
        // support check.
        typeSupportMap.put(LicenseType.STANDARD, new LicenseType[]{LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.SPACE,
                LicenseType.CHART, LicenseType.SITUATIONEVOLUTION, LicenseType.PLOT, LicenseType.SPATIAL_PROCESSING, LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.IMAGE_SERVICE, LicenseType.THREEDDESIGNER_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_STANDARD,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.STANDARD_16CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_STANDARD_16CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.STANDARD_32CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_STANDARD_32CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});

        // Master lists accept every core variant of each scaled module they list, whatever the
        // master's core count, so a node is checked only against the master's base edition. Their
        // MSERVER entry is the plain tier type.
        masterTypeSupportMap.put(LicenseType.ENTERPRISE, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES, LicenseType.TRAFFIC_TRANSFER,
                LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ENTERPRISE,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});

        masterTypeSupportMap.put(LicenseType.PROFESSIONAL, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.PLOT,
                LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_PROFESSIONAL,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});

        // ULTRA has only 16- and 32-core keys. Their lists match the ENTERPRISE lists of the same
        // core count apart from the MSERVER entry, and ULTRA is not a masterTypeSupportMap key.
        typeSupportMap.put(LicenseType.ULTRA_32CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.SPATIAL_32CORES, LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES,
                LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ULTRA_32CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        typeSupportMap.put(LicenseType.ULTRA_16CORES, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.TRAFFIC_TRANSFER, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.CHART, LicenseType.CHART_16CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE,
                LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.IDATAINSIGHTS,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_ULTRA_16CORES,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING
        });

        // BASIC editions allow a small separate set: SPACE_BASIC with its core variants up to the
        // key's count, BASIC_SPATIAL_ANALYSIS, DATABASE_ENGINE and the matching MSERVER_BASIC
        // type.
        typeSupportMap.put(LicenseType.BASIC, new LicenseType[]{LicenseType.SPACE_BASIC, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE, LicenseType.MSERVER_BASIC});
        typeSupportMap.put(LicenseType.BASIC_16CORES, new LicenseType[]{LicenseType.SPACE_BASIC, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE, LicenseType.SPACE_BASIC_16CORES, LicenseType.MSERVER_BASIC_16CORES});
        typeSupportMap.put(LicenseType.BASIC_32CORES, new LicenseType[]{LicenseType.SPACE_BASIC, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE, LicenseType.SPACE_BASIC_16CORES, LicenseType.SPACE_BASIC_32CORES, LicenseType.MSERVER_BASIC_32CORES});

        masterTypeSupportMap.put(LicenseType.STANDARD, new LicenseType[]{LicenseType.SPATIAL, LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES,
                LicenseType.NETWORK, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES, LicenseType.SPACE, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
                LicenseType.CHART, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.PLOT, LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SPATIAL_PROCESSING, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.IDATAINSIGHTS, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES,
                LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES,
                LicenseType.THREEDDESIGNER_SERVICE, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.MSERVER_STANDARD,
                LicenseType.LIM_LULC,
                LicenseType.PIM_BUILDING,
                LicenseType.PIM_CLOUD,
                LicenseType.PIM_WATER,
                LicenseType.PIM_FARMLAND,
                LicenseType.PIM_GREENHOUSE,
                LicenseType.PIM_WOODLAND,
                LicenseType.IMAGE_PROCESSING});
        masterTypeSupportMap.put(LicenseType.BASIC, new LicenseType[]{LicenseType.SPACE_BASIC, LicenseType.SPACE_BASIC_16CORES,
                LicenseType.SPACE_BASIC_32CORES, LicenseType.DATABASE_ENGINE, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.MSERVER_BASIC});

        // Fourteen types: three each for BASIC, STANDARD, PROFESSIONAL and ENTERPRISE, and two for
        // ULTRA. Only membership is checked, so their order does not matter.
        mserverLicenseTypes.add(LicenseType.MSERVER_BASIC);
        mserverLicenseTypes.add(LicenseType.MSERVER_BASIC_16CORES);
        mserverLicenseTypes.add(LicenseType.MSERVER_BASIC_32CORES);

        mserverLicenseTypes.add(LicenseType.MSERVER_STANDARD);
        mserverLicenseTypes.add(LicenseType.MSERVER_STANDARD_16CORES);
        mserverLicenseTypes.add(LicenseType.MSERVER_STANDARD_32CORES);

        mserverLicenseTypes.add(LicenseType.MSERVER_PROFESSIONAL);
        mserverLicenseTypes.add(LicenseType.MSERVER_PROFESSIONAL_16CORES);
        mserverLicenseTypes.add(LicenseType.MSERVER_PROFESSIONAL_32CORES);

        mserverLicenseTypes.add(LicenseType.MSERVER_ENTERPRISE);
        mserverLicenseTypes.add(LicenseType.MSERVER_ENTERPRISE_16CORES);
        mserverLicenseTypes.add(LicenseType.MSERVER_ENTERPRISE_32CORES);

        mserverLicenseTypes.add(LicenseType.MSERVER_ULTRA_16CORES);
        mserverLicenseTypes.add(LicenseType.MSERVER_ULTRA_32CORES);

    }

    /**
     * Reports whether enabled modules are in place, counting three cases as set without looking at
     * the list: a non-server product, no formal platform license, or a logged-in cloud license
     * (the && binds tighter than the ||). An exception from those checks yields false.
     */
    public static boolean isEnablemodulesSeted() {
        try {
            if (!ProductTypeUtil.isServer() || !LicenseChecker.hasFormalPlatformLicenseOrNot()
                    || getCloudLicenseManager() != null && getCloudLicenseManager().isHasLogin()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        // Reached only for a server product with a formal platform license and no logged-in cloud
        // license; then a null or empty module list from LicenseChecker gives false.
        return !ArrayUtils.isEmpty(LicenseChecker.getEnablemodules());
    }

    public ClassicLicenseSetting getLicenseSetting() {
        return licenseSetting;
    }

    /**
     * Replaces the in-memory setting only; nothing is validated, applied to LicenseChecker or
     * written to the config.
     */
    void setLicenseSetting(ClassicLicenseSetting licenseSetting) {
        this.licenseSetting = licenseSetting;
    }

    /**
     * Process-wide instance built by init, replaceable through setInstance and cleared by destroy.
     * Reads and writes of it are not synchronized.
     */
    private static ClassicLicenseManager instance;

    /**
     * Overwrites the shared instance without destroying the previous one, whose listeners and
     * setting are left as they were.
     */
    public static void setInstance(ClassicLicenseManager instanceValue) {
        instance = instanceValue;
    }

    /**
     * Leaves configWriter and licenseSetting null. Such an instance needs setConfigWriter before
     * updateLicensemodules can persist anything.
     */
    public ClassicLicenseManager() {

    }

    /**
     * Builds the instance from the stored config. Unlike updateLicensemodules, it persists nothing
     * and only logs a failed validation, so startup continues; in that case LicenseChecker is not
     * updated from this setting.
     */
    private ClassicLicenseManager(Config config) {
        configWriter = config.getWriter();

        ClassicLicenseSetting classicLicenseSetting = config.getClassicLicenseSetting();
        // No stored setting: start from an empty default and skip validation entirely.
        if (null == classicLicenseSetting) {
            licenseSetting = new ClassicLicenseSetting();
        } else {
            // The module fallback below is written to the config's own object after this copy is
            // made, and that object is the one validated.
            licenseSetting = new ClassicLicenseSetting(classicLicenseSetting);
            // ArrayUtils.isEmpty is true for null as well as a zero-length array. Either falls
            // back to the special id alone, which the local path (blank master address) accepts
            // without any other module.
            if (ArrayUtils.isEmpty(classicLicenseSetting.enabledmodules)) {
                logger.info(resourceManager.getMessage(Resource.LicenseManager_ModulesIsNullAndTryToActivateTriLic));
                classicLicenseSetting.enabledmodules = new String[]{triLicenseModuleId};
            }

            try {
                // On success, validation also applies the modules to LicenseChecker and refreshes
                // LicenseTool, so this call is what activates the stored license at startup.
                validateSetting(classicLicenseSetting);
            } catch (LicenseException e) {
                logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Synchronized like updateLicensemodules and logOff, which read this field.
     */
    synchronized void setConfigWriter(ConfigWriter configWriter) {
        this.configWriter = configWriter;
    }

    /**
     * Returns null before init, after destroy, or until setInstance is called on an instance built
     * with the public constructor.
     */
    public static ClassicLicenseManager getInstance() {
        return instance;
    }

    /**
     * Puts the new array into the current in-memory setting and runs the full update with that
     * same object, so it is validated, applied and persisted. A null or empty array is ignored
     * without error. The current setting must be non-null, which it is not after destroy.
     */
    @VisibleForTesting
    void applyEnabledModules(String[] enabledmodules) throws LicenseException {
        if (enabledmodules != null && enabledmodules.length != 0) {
            licenseSetting.enabledmodules = enabledmodules;
            updateLicensemodules(licenseSetting);
        }
    }

    /**
     * Validates, applies and persists a new setting. validateSetting may rewrite the argument's
     * module list before the in-memory copy is taken: it adds MSERVER types locally, and drops
     * unparseable names when checking against a master. Stripping the special id afterwards
     * reassigns only the argument's array, so LicenseChecker, set during validation, still
     * received that id.
     */
    public synchronized void updateLicensemodules(ClassicLicenseSetting classicLicenseSetting) throws LicenseException {
        // A null setting is rejected before any state changes.
        if (null == classicLicenseSetting) {
            throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_ModulesIsNull));
        }
        validateSetting(classicLicenseSetting);
        licenseSetting = new ClassicLicenseSetting(classicLicenseSetting);
        // The special id is removed from what gets persisted. If it was the only entry, an empty
        // list is persisted, and the constructor's empty-list fallback maps that back to the id.
        if (ArrayUtils.contains(classicLicenseSetting.enabledmodules, triLicenseModuleId)) {
            // Two-pointer copy: j walks the source and i fills the target, which is one slot
            // shorter. Example: [65400, A, B] skips at j=0, puts A in slot 0 and B in slot 1; i
            // then reaches 2 and the loop ends.
            String[] enabledmodules = new String[classicLicenseSetting.enabledmodules.length - 1];
            int i = 0;
            int j = 0;

            while (i < enabledmodules.length && j < enabledmodules.length + 1) {
                if (triLicenseModuleId.equals(classicLicenseSetting.enabledmodules[j])) {
                    j++;
                } else {
                    String tmpModuleId = classicLicenseSetting.enabledmodules[j];
                    enabledmodules[i] = tmpModuleId;
                    i++;
                    j++;
                }
            }
            classicLicenseSetting.enabledmodules = enabledmodules;
        }
        // The mode is written before the setting. configWriter must be non-null here, which the
        // Config-based constructor or setConfigWriter provides.
        configWriter.updateLicenseMode(LicenseMode.DefaultLicense);
        configWriter.updateClassicLicenseSetting(classicLicenseSetting);

    }

    /**
     * Checks a setting along one of three paths, chosen by masterServerAddress and the module
     * list. On success it applies the modules to LicenseChecker, sets the default mode, refreshes
     * LicenseTool and signals listeners with true. Each LicenseException here is thrown before
     * that apply step. The setting's enabledmodules array may come back longer or filtered.
     */
    private void validateSetting(ClassicLicenseSetting classicLicenseSetting) throws LicenseException {
        if (StringUtils.isBlank(classicLicenseSetting.masterServerAddress)) {
            // 未配置主节点地址时，校验本地的平台许可
            boolean hascore = false;
            boolean hasServerlic = false;
            LicenseType coreType = null;
            // The scan stops at the first entry that settles the check. The special id sets both
            // flags, an edition key of typeSupportMap sets hascore and coreType, and a server,
            // express or portal platform license sets hasServerlic. Blank and unknown names are
            // passed over, so an edition listed after a platform license never becomes coreType.
            for (String enabledmodule : classicLicenseSetting.enabledmodules) {
                if (StringUtils.isBlank(enabledmodule)) {
                    // skip
                } else if (triLicenseModuleId.equals(enabledmodule)) {
                    hasServerlic = true;
                    hascore = true;
                    break;
                } else {
                    LicenseType licenseType;
                    try {

                        // Enum.valueOf needs the exact constant name, case included. A miss throws
                        // IllegalArgumentException, which is logged, and the entry is skipped.
                        licenseType = LicenseType.valueOf(enabledmodule);
                    } catch (IllegalArgumentException e) {
                        logger.warn(e.getMessage());
                        continue;
                    }
                    if (typeSupportMap.containsKey(licenseType)) {
                        hascore = true;
                        coreType = licenseType;
                        break;
                    } else if (ArrayUtils.contains(LicenseChecker.iServerPlatformLicenses(), licenseType)
                        || ArrayUtils.contains(LicenseChecker.iExpressPlatformLicenses(), licenseType)
                        || ArrayUtils.contains(LicenseChecker.iPortalPlatformLicenses(), licenseType)) {
                        hasServerlic = true;
                        break;
                    }
                }
            }
            // Neither flag means no entry named the special id, an edition or a platform license;
            // for example, the list held only blank or unknown names, or only modules.
            if (!hasServerlic && !hascore) {
                throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_NoPlatformLicAndActivateLicFailed));
            }
            // Only an edition found in the scan triggers the per-module check; a platform license
            // or the special id lets the rest of the list through unchecked. Example: [STANDARD,
            // SPATIAL, GEO_BLOCKCHAIN_SERVICE] passes SPATIAL but throws on
            // GEO_BLOCKCHAIN_SERVICE, which no STANDARD list holds.
            if (coreType != null) {
                LicenseType[] licenseTypes = typeSupportMap.get(coreType);
                for (String enabledmodule : classicLicenseSetting.enabledmodules) {
                    // The edition entry is not in its own list, so it is skipped by name. A second
                    // edition such as STANDARD next to ENTERPRISE is checked like a module and
                    // rejected.
                    if (!StringUtils.isBlank(enabledmodule) && !coreType.name().equals(enabledmodule)) {
                        LicenseType tmpType;
                        try {
                            tmpType = LicenseType.valueOf(enabledmodule);
                        } catch (IllegalArgumentException e) {
                            logger.warn(e.getMessage());
                            continue;
                        }
                        if (!ArrayUtils.contains(licenseTypes, tmpType)) {
                            logger.warn(resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic, coreType.name(), enabledmodule));
                            // The exception text is built from the raw pattern by replacing {0}
                            // and {1} directly, separately from the formatted text logged above.
                            String message = resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic)
                                    .replace("{0}", coreType.name()).replace("{1}", enabledmodule);

                            throw new LicenseException(message);

                        }
                    }
                }

                // With the MServer version flag on, each MSERVER type in the edition's list that
                // is not yet enabled is appended; for example, STANDARD_16CORES adds
                // MSERVER_STANDARD_16CORES. This changes the caller's setting before the modules
                // are applied.
                if (LicenseTool.getMServerVersion()) {
                    for (LicenseType licType : licenseTypes) {
                        if (mserverLicenseTypes.contains(licType)) {
                            if (Arrays.stream(classicLicenseSetting.enabledmodules).noneMatch(s -> s.equals(licType.name()))) {
                                classicLicenseSetting.enabledmodules = (String[]) ArrayUtils.add(classicLicenseSetting.enabledmodules, licType.name());
                            }
                        }
                    }
                }

            }
        } else if (ArrayUtils.contains(classicLicenseSetting.enabledmodules, LicenseType.SERVICE_NODE_ADDITION.name())) {
            // 扩节点许可：仅校验主节点是否有效
            LicenseManagerHelper.checkMasterNodeValid(classicLicenseSetting.masterServerAddress);
        } else {
            // Any other setting with a master address is checked against the master's core
            // license, which may also drop unparseable names from the list.
            validateAgainstMasterServer(classicLicenseSetting);
        }
        // 配置 enablemodules
        try {
            // An IOException from this block is only logged. The remaining steps, the listener
            // signal included, are skipped, yet no exception reaches the caller, and
            // updateLicensemodules still persists.
            LicenseChecker.setEnabledmodules(classicLicenseSetting.enabledmodules, classicLicenseSetting.masterServerAddress);
            LicenseChecker.setLicenseMode(LicenseMode.DefaultLicense);
            LicenseTool.refresh();
            // Runs after LicenseTool.refresh, so listeners are told only once the refresh has
            // happened.
            changeListenerDelegate.change(true);
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }

    }

    /**
     * 激活模块时判断主节点的可用核心平台许可类型是否支持对应模块，不支持则激活失败
     */
    private static void validateAgainstMasterServer(ClassicLicenseSetting classicLicenseSetting) throws LicenseException {
        // Asks the master for its core entry and picks an allowed-module list from
        // masterTypeSupportMap. A non-zero licenseID is turned into a type by feature id, and a
        // name in coreLicenseNames is parsed directly; both are then mapped to a base edition
        // through LicenseChecker.licenseTypeMapper. Any other name known to
        // LicenseChecker.CoreLicNames is keyed by the text before its first underscore.
        try {
            ModuleLicenseEntryInfo coreInfo = entryInfoGetter.getModuleLicenseEntryInfo(classicLicenseSetting.masterServerAddress);
            boolean hasCoreLicence = false;
            LicenseType[] licenseTypes = null;
            // No entry from the master leaves hasCoreLicence false, which ends in the no-core
            // exception below.
            if (null == coreInfo) {
                hasCoreLicence = false;
            } else if (coreInfo.licenseID != 0) {
                hasCoreLicence = true;

                LicenseType coreType = LicenseType.fromFeatureId((int) coreInfo.licenseID);
                LicenseType baseCoreLicenseType = null;
                // The base edition is the mapper key whose array contains the core type. The first
                // match in the map's iteration order wins, and no match rejects the master's
                // license as illegal.
                for (Map.Entry<LicenseType, LicenseType[]> licenseTypeEntry : LicenseChecker.licenseTypeMapper.entrySet()) {
                    if (ArrayUtils.contains(licenseTypeEntry.getValue(), coreType)) {
                        baseCoreLicenseType = licenseTypeEntry.getKey();
                        break;
                    }
                }
                if (null == baseCoreLicenseType) {
                    throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_CoreMasterIllegal));
                }
                // Only ENTERPRISE, PROFESSIONAL, STANDARD and BASIC are keys. Any other base
                // edition yields null here and ends in the no-core exception rather than the
                // illegal-core one.
                licenseTypes = masterTypeSupportMap.get(baseCoreLicenseType);
            } else if (StringUtils.isNotBlank(coreInfo.licenseName) && ArrayUtils.contains(coreLicenseNames, coreInfo.licenseName)) {
                hasCoreLicence = true;
                LicenseType coreType = LicenseType.valueOf(coreInfo.licenseName);
                LicenseType baseCoreLicenseType = null;
                for (Map.Entry<LicenseType, LicenseType[]> licenseTypeEntry : LicenseChecker.licenseTypeMapper.entrySet()) {
                    if (ArrayUtils.contains(licenseTypeEntry.getValue(), coreType)) {
                        baseCoreLicenseType = licenseTypeEntry.getKey();
                        break;
                    }
                }
                if (null == baseCoreLicenseType) {
                    throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_CoreMasterIllegal));
                }
                licenseTypes = masterTypeSupportMap.get(baseCoreLicenseType);
            } else if (StringUtils.isNotBlank(coreInfo.licenseName) && LicenseChecker.CoreLicNames.containsKey(coreInfo.licenseName)) {
                hasCoreLicence = true;
                // split("_")[0] keeps the text before the first underscore, so a name such as
                // ENTERPRISE_X is looked up as ENTERPRISE.
                LicenseType coreType = LicenseType.valueOf(coreInfo.licenseName.split("_")[0]);
                licenseTypes = masterTypeSupportMap.get(coreType);
            }

            // Both a recognised core license and a resolved list are needed; otherwise the master
            // is reported as having no available core platform license.
            if (hasCoreLicence && null != licenseTypes) {
                List<String> availableEnableModules = Lists.newArrayList();
                String coreTag;
                // coreTag only names the master's license in messages: the enum name derived from
                // the feature id, or else the raw licenseName.
                if (coreInfo.licenseID != 0) {
                    coreTag = LicenseType.fromFeatureId((int) coreInfo.licenseID).name();
                } else {
                    coreTag = coreInfo.licenseName;
                }

                // Each parseable module must be allowed by the master's edition, or activation
                // fails at the first one that is not. Unparseable entries are logged and left out,
                // including blank ones, the special id and null (valueOf on null throws
                // NullPointerException, caught here too).
                for (String enabledmodule : classicLicenseSetting.enabledmodules) {
                    LicenseType tmpType;
                    try {
                        tmpType = LicenseType.valueOf(enabledmodule);
                    } catch (Exception e) {
                        logger.warn(e.getMessage());
                        continue;
                    }
                    if (ArrayUtils.contains(licenseTypes, tmpType)) {
                        availableEnableModules.add(enabledmodule);
                    } else {
                        logger.warn(resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic, coreTag, enabledmodule));
                        String message = resourceManager.getMessage(Resource.LicenseManager_MasterLicNotSupportActivateLic)
                                .replace("{0}", coreTag).replace("{1}", enabledmodule);
                        throw new LicenseException(message);

                    }
                }
                // The sizes differ only when entries were skipped, and then the setting's array is
                // replaced by the filtered one. Example: [SPATIAL, FOO] under an ENTERPRISE master
                // becomes [SPATIAL].
                if (availableEnableModules.size() != classicLicenseSetting.enabledmodules.length) {
                    classicLicenseSetting.enabledmodules = availableEnableModules.toArray(new String[availableEnableModules.size()]);
                }
            } else {
                throw new LicenseException(resourceManager.getMessage(Resource.bLicenseManager_MasterHasNoAvailableCorePlatformLicLic));
            }
        } catch (IOException e) {
            // Only I/O failures talking to the master are translated here; LicenseExceptions
            // thrown above pass through unchanged.
            logger.debug(e.getMessage(), e);
            logger.warn(resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed));
            throw new LicenseException(resourceManager.getMessage(Resource.LicenseManager_ConnectToMasterServerFailed));

        }
    }

    /**
     * Builds the shared instance once. Later calls do nothing until destroy clears it, so a second
     * Config has no effect while an instance exists.
     */
    public static void init(Config config) {
        if (instance == null) {
            instance = new ClassicLicenseManager(config);
        }
    }

    /**
     * A null listener is ignored, so activeLicense registering the static listener does nothing
     * while that field is null.
     */
    public void addLicenseChangeListener(LicenseValidChangeListener listener) {
        if (listener != null) {
            SimpleEventHelper.addListener(changeListenerDelegate, listener);
        }
    }

    /**
     * The listener is passed through unchecked, including the static listener when it is null.
     */
    public void removeLicenseChangeListener(LicenseValidChangeListener listener) {
        SimpleEventHelper.removeListener(changeListenerDelegate, listener);
    }

    /**
     * Returns null when there is no cloud license manager; isEnablemodulesSeted checks for that
     * before calling isHasLogin.
     */
    private static CloudLicenseManager getCloudLicenseManager() {
        return CloudLicenseManager.getInstance();
    }

    /**
     * 查询激活的许可信息列表
     *
     * @return list
     */
    @Override
    public List<LicenseEntryInfo> queryAllLicenseInfos(LicenseSetting licenseSetting) {
        // The setting argument is ignored. Express reads its own license info, and every other
        // product asks LicenseTool for its entries. Either way the result is a new ArrayList the
        // caller may change.
        if (ServerLicenseChecker.isExpress()) {
            return new ArrayList<>(LicenseTool.getExpressLicenseInfo().entryInfos);
        } else {
            return new ArrayList<>(LicenseTool.getLicenseEntryInfos(true, false));
        }
    }

    /**
     * 激活许可
     */
    @Override
    public synchronized void activeLicense(LicenseSetting licenseSetting) throws LicenseException {
        // Registers the static listener before the update, so the change(true) inside
        // validateSetting reaches it. It stays registered even if the update throws. The cast
        // throws ClassCastException for any other LicenseSetting subtype.
        addLicenseChangeListener(licenseValidChangeListener);
        updateLicensemodules((ClassicLicenseSetting)licenseSetting);
    }

    /**
     * 获取当前许可信息
     *
     * @return CurrentLicenseResult
     */
    @Override
    public CurrentLicenseResult getCurrentLicense() {
        // Pairs the current license entries from LicenseTool, copied into a new list, with this
        // instance's in-memory setting, which is null after destroy.
        CurrentLicenseResult currentLicenseResult = new CurrentLicenseResult();
        LicenseInfo licenseInfo;
        if (ServerLicenseChecker.isExpress()) {
            licenseInfo = LicenseTool.getExpressLicenseInfo();
        } else {
            licenseInfo = LicenseTool.getLicenseInfo();
        }
        currentLicenseResult.licenseEntryList = new ArrayList<>(licenseInfo.entryInfos);
        currentLicenseResult.licenseSetting = licenseSetting;
        return currentLicenseResult;
    }

    /**
     * 注销已激活的许可
     *
     */
    @Override
    public synchronized void logOff() {
      // Clears runtime state first, then, when a writer is present, writes null for both the
      // stored mode and the stored setting.
      destroy();
      if (configWriter!=null) {
          configWriter.updateLicenseMode(null);
          configWriter.updateClassicLicenseSetting(null);
      }
    }

    /**
     * 销毁实例
     *
     */
    @Override
    public void destroy() {
        // Tears down without touching the config. It clears the setting and license text,
        // refreshes LicenseTool, signals listeners with false, unregisters the static listener and
        // drops the shared instance, so init can build a new one.
        licenseSetting = null;
        LicenseTool.setLicenseTxt(null);
        LicenseTool.refresh();
        changeListenerDelegate.change(false);
        removeLicenseChangeListener(licenseValidChangeListener);
        instance = null;
    }

    /**
     * 获取主节点核心平台许可及模块许可入口信息接口，仅配合 private static void validateAgainstMasterServer(ClassicLicenseSetting classicLicenseSetting) 使用
     */
    interface ModuleLicenseEntryInfoGetter {
        /**
         * May return null, which validateAgainstMasterServer treats as no core license. Connection
         * problems must surface as IOException to be reported as a failure to reach the master.
         */
        ModuleLicenseEntryInfo getModuleLicenseEntryInfo(String masterServerAddress) throws IOException;
    }

    /**
     * Replaces the master lookup for the whole class, because the field is static; the replacement
     * stays until it is set again.
     */
    @VisibleForTesting
    static void setEntryInfoGetter(ModuleLicenseEntryInfoGetter entryInfoGetter) {
        ClassicLicenseManager.entryInfoGetter = entryInfoGetter;
    }

    @VisibleForTesting
    static ModuleLicenseEntryInfoGetter getEntryInfoGetter() {
        return ClassicLicenseManager.entryInfoGetter;
    }
}
