/*
 * Turns license types into product-set grants for the License layer. It works from two static
 * tables built once when the class loads. The first table maps each license type to the product
 * sets it unlocks. The second maps edition licenses to the further license types they bring with
 * them. setUgoLicenses clears every product-set grant in License. Then, for each given license and
 * each of its sub-licenses, it merges a ProductType built from the given license's feature ID into
 * the product sets of the type being registered. getLicensesMap is a separate read-only path: it
 * reads license entries from LicenseTool, maps their IDs to license types and groups feature IDs
 * by product-set name, without expanding sub-licenses.
 */
package com.torrerio.services.providers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.torrerio.License;
import com.torrerio.ProductSet;
import com.torrerio.ProductType;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.ModuleLicenseEntryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * All members are static, so every caller shares the two tables and writes into the same global
 * grants held by License.
 */
public class LicenseRuler {

    /**
     * Keyed by license type; each value lists the product sets that registerUgoLicense writes to
     * and under whose names buildLicenseIdMap files feature IDs. A type with no row here is
     * skipped by both methods, so a license type unlocks nothing until it has an entry in this
     * table.
     */
    private static Map<LicenseType, ProductSet[]> productSetsByLicense = Maps.newHashMap();
    /**
     * Keyed by edition license type; each value lists the types whose product sets setUgoLicenses
     * also grants when the key is licensed, and every list starts with the key itself. A type with
     * no row returns null from get, which setUgoLicenses skips through Optional. A listed type
     * with no productSetsByLicense row contributes nothing.
     */
    private static Map<LicenseType, LicenseType[]> subLicensesByLicense = Maps.newHashMap();

    static {
        //classic.基础版
        productSetsByLicense.put(LicenseType.BASIC, new ProductSet[]{ProductSet.CORE});
        // The _16CORES and _32CORES rows repeat the base type's product sets. So BASIC,
        // BASIC_16CORES and BASIC_32CORES each add their own feature ID to the same CORE list in
        // buildLicenseIdMap, and each grants CORE in setUgoLicenses.
        productSetsByLicense.put(LicenseType.BASIC_16CORES, new ProductSet[]{ProductSet.CORE});
        productSetsByLicense.put(LicenseType.BASIC_32CORES, new ProductSet[]{ProductSet.CORE});
        //classic.标准版
        productSetsByLicense.put(LicenseType.STANDARD, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        // Adds ADDRESS_MATCHING on top of CORE; the IMAGE_SERVICE rows below map to this same
        // pair.
        productSetsByLicense.put(LicenseType.STANDARD_16CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        productSetsByLicense.put(LicenseType.STANDARD_32CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        //classic.专业版
        productSetsByLicense.put(LicenseType.PROFESSIONAL, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        // The PROFESSIONAL, ENTERPRISE and ULTRA rows all map to the identical three sets, so
        // these types differ in effect only through their sub-license lists and their feature IDs.
        productSetsByLicense.put(LicenseType.PROFESSIONAL_16CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        productSetsByLicense.put(LicenseType.PROFESSIONAL_32CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        //classic.企业版
        productSetsByLicense.put(LicenseType.ENTERPRISE, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        productSetsByLicense.put(LicenseType.ENTERPRISE_16CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        productSetsByLicense.put(LicenseType.ENTERPRISE_32CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        // 旗舰版
        productSetsByLicense.put(LicenseType.ULTRA_32CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        productSetsByLicense.put(LicenseType.ULTRA_16CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.LAYOUT});
        //classic.影像服务模块
        productSetsByLicense.put(LicenseType.IMAGE_SERVICE, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        productSetsByLicense.put(LicenseType.IMAGE_SERVICE_16CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        productSetsByLicense.put(LicenseType.IMAGE_SERVICE_32CORES, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING});
        //classic.服务节点扩增
        productSetsByLicense.put(LicenseType.SERVICE_NODE_ADDITION, new ProductSet[]{ProductSet.CORE, ProductSet.ADDRESS_MATCHING, ProductSet.REALSPACE,ProductSet.REALSPACE_EFFECT,ProductSet.REALSPACE_BUILDER3D});

        //classic.空间分析服务模块
        productSetsByLicense.put(LicenseType.SPATIAL, new ProductSet[]{ProductSet.SPATIAL_ANALYST, ProductSet.REALSPACE_SPATIAL_ANALYST,ProductSet.REALSPACE_BUILDER3D});
        // SPATIAL shares REALSPACE_BUILDER3D with the SPACE and THREEDDESIGNER rows, so one
        // product set can collect feature IDs and grants from several license types.
        productSetsByLicense.put(LicenseType.SPATIAL_16CORES, new ProductSet[]{ProductSet.SPATIAL_ANALYST, ProductSet.REALSPACE_SPATIAL_ANALYST,ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.SPATIAL_32CORES, new ProductSet[]{ProductSet.SPATIAL_ANALYST, ProductSet.REALSPACE_SPATIAL_ANALYST,ProductSet.REALSPACE_BUILDER3D});
        //classic.网络分析服务模块
        productSetsByLicense.put(LicenseType.NETWORK, new ProductSet[]{ProductSet.NETWORK_ANALYST, ProductSet.REALSPACE_NETWORK_ANALYST, ProductSet.TRAFFIC_ANALYST});
        // TRAFFIC_ANALYST is granted both here and by the TRAFFIC_TRANSFER rows, so an edition
        // that omits TRAFFIC_TRANSFER can still reach it through NETWORK.
        productSetsByLicense.put(LicenseType.NETWORK_16CORES, new ProductSet[]{ProductSet.NETWORK_ANALYST, ProductSet.REALSPACE_NETWORK_ANALYST, ProductSet.TRAFFIC_ANALYST});
        productSetsByLicense.put(LicenseType.NETWORK_32CORES, new ProductSet[]{ProductSet.NETWORK_ANALYST, ProductSet.REALSPACE_NETWORK_ANALYST, ProductSet.TRAFFIC_ANALYST});
        //classic.三维服务模块
        productSetsByLicense.put(LicenseType.SPACE, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT, ProductSet.REALSPACE_BUILDER3D});
        // SPACE_BASIC unlocks exactly the same sets as SPACE. Editions reach it only through the
        // BASIC sub-license lists.
        productSetsByLicense.put(LicenseType.SPACE_BASIC, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT, ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.SPACE_16CORES, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT, ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.SPACE_32CORES, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT, ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.SPACE_BASIC_16CORES, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT, ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.SPACE_BASIC_32CORES, new ProductSet[]{ProductSet.REALSPACE, ProductSet.REALSPACE_EFFECT,ProductSet.REALSPACE_BUILDER3D});
        //classic.图表模版服务模块
        productSetsByLicense.put(LicenseType.CHART, new ProductSet[]{ProductSet.CHART});
        productSetsByLicense.put(LicenseType.CHART_16CORES, new ProductSet[]{ProductSet.CHART});
        productSetsByLicense.put(LicenseType.CHART_32CORES, new ProductSet[]{ProductSet.CHART});
        //classic.标绘服务模块
        productSetsByLicense.put(LicenseType.PLOT, new ProductSet[]{ProductSet.PLOT2D, ProductSet.PLOT3D});
        productSetsByLicense.put(LicenseType.PLOT_16CORES, new ProductSet[]{ProductSet.PLOT2D, ProductSet.PLOT3D});
        productSetsByLicense.put(LicenseType.PLOT_32CORES, new ProductSet[]{ProductSet.PLOT2D, ProductSet.PLOT3D});
        //classic.态势推演服务模块
        productSetsByLicense.put(LicenseType.SITUATIONEVOLUTION, new ProductSet[]{ProductSet.SITUATIONEVOLUTION2D});
        productSetsByLicense.put(LicenseType.SITUATIONEVOLUTION_16CORES, new ProductSet[]{ProductSet.SITUATIONEVOLUTION2D});
        productSetsByLicense.put(LicenseType.SITUATIONEVOLUTION_32CORES, new ProductSet[]{ProductSet.SITUATIONEVOLUTION2D});
        //classic.空间流
        productSetsByLicense.put(LicenseType.SPATIAL_STREAMING, new ProductSet[]{ProductSet.SPARK});
        productSetsByLicense.put(LicenseType.SPATIAL_STREAMING_16CORES, new ProductSet[]{ProductSet.SPARK});
        productSetsByLicense.put(LicenseType.SPATIAL_STREAMING_32CORES, new ProductSet[]{ProductSet.SPARK});
        // 空间处理模块
        productSetsByLicense.put(LicenseType.SPATIAL_PROCESSING, new ProductSet[]{ProductSet.SPARK});
        // SPATIAL_PROCESSING and SPATIAL_STREAMING both map to SPARK, so either one grants it, and
        // both feature IDs land in the SPARK list when both are present.
        productSetsByLicense.put(LicenseType.SPATIAL_PROCESSING_16CORES, new ProductSet[]{ProductSet.SPARK});
        productSetsByLicense.put(LicenseType.SPATIAL_PROCESSING_32CORES, new ProductSet[]{ProductSet.SPARK});
        //classic.地理区块链服务模块
        productSetsByLicense.put(LicenseType.GEO_BLOCKCHAIN_SERVICE, new ProductSet[]{ProductSet.GEOBLOCKCHAIN});
        // The GEO_BLOCKCHAIN_SERVICE rows are the only source of GEOBLOCKCHAIN, so an edition
        // grants it only if its sub-license list names one of these types.
        productSetsByLicense.put(LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, new ProductSet[]{ProductSet.GEOBLOCKCHAIN});
        productSetsByLicense.put(LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, new ProductSet[]{ProductSet.GEOBLOCKCHAIN});
        // 交通出行服务模块
        productSetsByLicense.put(LicenseType.TRAFFIC_TRANSFER, new ProductSet[]{ProductSet.TRAFFIC_ANALYST});
        productSetsByLicense.put(LicenseType.TRAFFIC_TRANSFER_16CORES, new ProductSet[]{ProductSet.TRAFFIC_ANALYST});
        productSetsByLicense.put(LicenseType.TRAFFIC_TRANSFER_32CORES, new ProductSet[]{ProductSet.TRAFFIC_ANALYST});
        // 机器学习服务模块
        productSetsByLicense.put(LicenseType.MACHINE_LEARNING_SERVICE, new ProductSet[]{ProductSet.PYTHON});
        productSetsByLicense.put(LicenseType.MACHINE_LEARNING_SERVICE_16CORES, new ProductSet[]{ProductSet.PYTHON});
        productSetsByLicense.put(LicenseType.MACHINE_LEARNING_SERVICE_32CORES, new ProductSet[]{ProductSet.PYTHON});
        // 三维设计功能模块
        productSetsByLicense.put(LicenseType.THREEDDESIGNER_SERVICE, new ProductSet[]{ProductSet.REALSPACE_BUILDER3D});
        // THREEDDESIGNER grants only REALSPACE_BUILDER3D, which SPACE, SPATIAL and
        // SERVICE_NODE_ADDITION also grant.
        productSetsByLicense.put(LicenseType.THREEDDESIGNER_SERVICE_16CORES, new ProductSet[]{ProductSet.REALSPACE_BUILDER3D});
        productSetsByLicense.put(LicenseType.THREEDDESIGNER_SERVICE_32CORES, new ProductSet[]{ProductSet.REALSPACE_BUILDER3D});

        // 数据管理服务模块
        productSetsByLicense.put(LicenseType.DATABASE_ENGINE, new ProductSet[]{ProductSet.SDX});


        // 基础空间分析服务模块
        productSetsByLicense.put(LicenseType.BASIC_SPATIAL_ANALYSIS, new ProductSet[]{ProductSet.SPATIAL_ANALYST, ProductSet.REALSPACE_SPATIAL_ANALYST});
        // 图象处理服务模块
        productSetsByLicense.put(LicenseType.IMAGE_PROCESSING, new ProductSet[]{ProductSet.IMAGEPROCESSING});
        // 版本归属：每个版本授权默认包含的模块
        subLicensesByLicense.put(LicenseType.BASIC, new LicenseType[]{LicenseType.BASIC, LicenseType.SPACE_BASIC, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE});
        // Each BASIC variant pulls in the matching SPACE_BASIC variant. BASIC_SPATIAL_ANALYSIS and
        // DATABASE_ENGINE have no variants and are shared by all three. BASIC_SPATIAL_ANALYSIS
        // adds the two spatial-analyst sets but not REALSPACE_BUILDER3D.
        subLicensesByLicense.put(LicenseType.BASIC_16CORES, new LicenseType[]{LicenseType.BASIC_16CORES, LicenseType.SPACE_BASIC_16CORES, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE});
        subLicensesByLicense.put(LicenseType.BASIC_32CORES, new LicenseType[]{LicenseType.BASIC_32CORES, LicenseType.SPACE_BASIC_32CORES, LicenseType.BASIC_SPATIAL_ANALYSIS, LicenseType.DATABASE_ENGINE});

        // STANDARD brings in the suffix-free module types only. KNOWLEDGE_SERVICE, VIDEO_SERVICE,
        // BATTLEFIELD_SITUATION, LIM_LULC and the PIM_ types have no productSetsByLicense row, so
        // registerUgoLicense adds nothing for them. SPARK and TRAFFIC_ANALYST are still reached
        // through SPATIAL_PROCESSING and NETWORK. GEOBLOCKCHAIN is not reached.
        subLicensesByLicense.put(LicenseType.STANDARD, new LicenseType[]{LicenseType.STANDARD, LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,LicenseType.SPATIAL_PROCESSING, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});
        // iserver16核标准版默认授权也包含32核的模块
        subLicensesByLicense.put(LicenseType.STANDARD_16CORES, new LicenseType[]{LicenseType.STANDARD_16CORES, LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_PROCESSING, LicenseType.TRAFFIC_TRANSFER,LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES, LicenseType.PLOT_32CORES,
                LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES,LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // iserver32核标准版默认授权也包含16核的模块
        subLicensesByLicense.put(LicenseType.STANDARD_32CORES, new LicenseType[]{LicenseType.STANDARD_32CORES, LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES, LicenseType.PLOT_16CORES,
                LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES,LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING,
                LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // PROFESSIONAL lists everything STANDARD lists plus SPATIAL_STREAMING,
        // GEO_BLOCKCHAIN_SERVICE and TRAFFIC_TRANSFER, so GEOBLOCKCHAIN becomes reachable from
        // this edition.
        subLicensesByLicense.put(LicenseType.PROFESSIONAL, new LicenseType[]{LicenseType.PROFESSIONAL, LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT,
                LicenseType.SITUATIONEVOLUTION, LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        //iserver16核专业版默认授权也包含32核的模块
        subLicensesByLicense.put(LicenseType.PROFESSIONAL_16CORES, new LicenseType[]{LicenseType.PROFESSIONAL_16CORES, LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING,LicenseType.SPATIAL_PROCESSING,
                LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES, LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
                LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        //iserver32核专业版默认授权也包含16核的模块
        subLicensesByLicense.put(LicenseType.PROFESSIONAL_32CORES, new LicenseType[]{LicenseType.PROFESSIONAL_32CORES, LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES, LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES,
                LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // Apart from the key, this list has the same distinct entries as PROFESSIONAL.
        // KNOWLEDGE_SERVICE and VIDEO_SERVICE appear twice, but neither has a product-set row, so
        // the repeats add no grant.
        subLicensesByLicense.put(LicenseType.ENTERPRISE, new LicenseType[]{LicenseType.ENTERPRISE, LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE, LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});
        // Names the 16-core, suffix-free and 32-core variant of each module, so one
        // ENTERPRISE_16CORES grant registers under all three tiers. Because the tiers map to the
        // same product sets, their merges write the same ProductType into the same sets, and
        // deduplication by UGC value collapses them.
        subLicensesByLicense.put(LicenseType.ENTERPRISE_16CORES, new LicenseType[]{LicenseType.ENTERPRISE_16CORES, LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES,
                LicenseType.TRAFFIC_TRANSFER_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_16CORES,LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER, LicenseType.MACHINE_LEARNING_SERVICE,LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,LicenseType.MACHINE_LEARNING_SERVICE_32CORES,LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // Mirrors the ENTERPRISE_16CORES list with the 32-core tier first. All three tiers are
        // still included, so the resulting grants match those of ENTERPRISE_16CORES apart from the
        // ProductType's feature ID.
        subLicensesByLicense.put(LicenseType.ENTERPRISE_32CORES, new LicenseType[]{LicenseType.ENTERPRISE_32CORES, LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // Apart from the key, this has the same entries in the same order as ENTERPRISE_32CORES.
        // ULTRA_32CORES also maps to the same product sets, so the two grant identical sets and
        // differ only in the feature ID of the ProductType written.
        subLicensesByLicense.put(LicenseType.ULTRA_32CORES, new LicenseType[]{LicenseType.ULTRA_32CORES, LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING, LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

        // Apart from the key, this matches ENTERPRISE_16CORES entry for entry, so both editions
        // unlock the same product sets.
        subLicensesByLicense.put(LicenseType.ULTRA_16CORES, new LicenseType[]{LicenseType.ULTRA_16CORES, LicenseType.SPACE_16CORES, LicenseType.SPATIAL_16CORES, LicenseType.NETWORK_16CORES, LicenseType.CHART_16CORES,
                LicenseType.PLOT_16CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_PROCESSING_16CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.TRAFFIC_TRANSFER_16CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_16CORES,
                LicenseType.SPACE, LicenseType.SPATIAL, LicenseType.NETWORK, LicenseType.CHART, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION,
                LicenseType.SPATIAL_STREAMING, LicenseType.SPATIAL_PROCESSING,LicenseType.GEO_BLOCKCHAIN_SERVICE, LicenseType.TRAFFIC_TRANSFER,
                LicenseType.MACHINE_LEARNING_SERVICE, LicenseType.THREEDDESIGNER_SERVICE,
                LicenseType.SPACE_32CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_32CORES, LicenseType.CHART_32CORES,
                LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_32CORES, LicenseType.SPATIAL_STREAMING_32CORES, LicenseType.SPATIAL_PROCESSING_32CORES,
                LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES, LicenseType.TRAFFIC_TRANSFER_32CORES,
                LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES,
                LicenseType.KNOWLEDGE_SERVICE, LicenseType.VIDEO_SERVICE,
                LicenseType.BATTLEFIELD_SITUATION, LicenseType.IMAGE_PROCESSING,
                LicenseType.LIM_LULC, LicenseType.PIM_WOODLAND, LicenseType.PIM_BUILDING, LicenseType.PIM_FARMLAND, LicenseType.PIM_GREENHOUSE, LicenseType.PIM_CLOUD, LicenseType.PIM_WATER});

    }


    /**
     * 获取需要授权的iServer路径的license
     *
     * @return LicenseType
     */
    public static LicenseType[] getIserverLics() {
        // Each entry's licenseID is narrowed to int before the lookup. The array therefore has
        // exactly one slot per entry, in entry order. No filtering happens here: whatever
        // fromFeatureId returns is stored, and buildLicenseIdMap later drops null slots and types
        // without a product-set row.
        List<ModuleLicenseEntryInfo> licenseEntryInfos = LicenseTool.getLicenseEntryInfos(false);
        LicenseType[] lics = new LicenseType[licenseEntryInfos.size()];
        for (int i = 0; i < licenseEntryInfos.size(); i++) {
            lics[i] = LicenseType.fromFeatureId((int) licenseEntryInfos.get(i).licenseID);
        }
        return lics;
    }

    /**
     * 获取需要授权iServer路径的license, 按产品集名称分组的特征ID
     *
     * @return Map<String, List<Integer>>
     */
    public static Map<String, List<Integer>> getLicensesMap() {
        // Sub-licenses are not expanded on this path, unlike setUgoLicenses. An installed STANDARD
        // license contributes its ID only under CORE and ADDRESS_MATCHING, not under the REALSPACE
        // sets its SPACE sub-license would grant.
        LicenseType[] licenseTypes = getIserverLics();
        return buildLicenseIdMap(licenseTypes);
    }

    /**
     * 设置UGO产品集授权
     *
     * @param licenses 当前的iServer授权模块
     */
    public static void setUgoLicenses(List<LicenseType> licenses) {
        // Clearing first matters because registerUgoLicense merges with whatever a product set
        // already holds; without it, grants from an earlier call would survive into the new state.
        // A null list throws at forEach, while null elements inside it are skipped.
        License.clearProductSetLicenses();
        licenses.forEach(license -> {
            if (license != null) {
                // One ProductType is built from the outer license's feature ID and reused for
                // every sub-license. Product sets reached through a sub-license are therefore
                // credited to the parent's ID. For example, licensing STANDARD writes STANDARD's
                // ProductType into CORE and ADDRESS_MATCHING, then, through SPACE, into REALSPACE,
                // REALSPACE_EFFECT and REALSPACE_BUILDER3D.
                ProductType ugcLicense = ProductType.newInstance(license.featureId());
                // This direct registration is what grants types without a sub-license row, such as
                // SPACE or CHART. For edition types the sub-license list repeats the key, so the
                // second registration of the key merges the same ProductType again and changes
                // nothing.
                registerUgoLicense(license, ugcLicense);
                // 可兼容该模块占用的子模块
                Optional.ofNullable(subLicensesByLicense.get(license)).ifPresent(sublicenseTypes -> {
                    for (LicenseType licenseType : sublicenseTypes) {
                        registerUgoLicense(licenseType, ugcLicense);
                    }
                });
            }
        });
    }

    /**
     * 注册UGO模块授权, 与产品集已有授权合并并按 getUGCValue() 去重后写回各产品集
     *
     * @param licenseType 当前模块
     * @param ugcLicense  统一 license 管理的支持模块
     */
    private static void registerUgoLicense(LicenseType licenseType, ProductType... ugcLicense) {
        // The passed ProductTypes enter the list before any existing grant. In the TreeSet below
        // they therefore win over an existing grant with the same getUGCValue(), because a TreeSet
        // keeps the first of two elements it compares as equal.
        List<ProductType> ugcLicenseList = new ArrayList<>();
        // Being varargs, ugcLicense is null only if a caller passes an explicit null array. A null
        // element inside it is added as is, and the TreeSet comparator then throws when it calls
        // getUGCValue() on it.
        if (ugcLicense != null) {
            ugcLicenseList.addAll(Arrays.asList(ugcLicense));
        }
        // A type without a product-set row makes the whole call a no-op. This is why sub-license
        // entries such as KNOWLEDGE_SERVICE grant nothing.
        if (productSetsByLicense.containsKey(licenseType)) {
            // ugcLicenseList is not reset between product sets, so grants read from an earlier set
            // carry into later ones. Example: P is passed for a type mapped to CORE then
            // ADDRESS_MATCHING, where CORE holds A and ADDRESS_MATCHING holds B. CORE receives P
            // and A, and ADDRESS_MATCHING receives P, A and B, each sorted by getUGCValue().
            for (ProductSet productSet : productSetsByLicense.get(licenseType)) {
                // A null result is treated like an empty grant list, so a product set that has
                // never been written still receives the new ProductType.
                ArrayList<ProductType> productSetLicenses = License.getProductSetLicenses(productSet);
                if (productSetLicenses != null) {
                    ugcLicenseList.addAll(productSetLicenses);
                }
                // Collects into a TreeSet ordered by getUGCValue() and copies the result back into
                // an ArrayList. This drops any later element whose UGC value equals an earlier one
                // and sorts the rest by that value's natural order. Duplicates are judged only by
                // the UGC value, not by equals.
                ugcLicenseList = ugcLicenseList.stream()
                        .collect(Collectors.collectingAndThen(
                                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(pt -> pt.getUGCValue()))), ArrayList::new));
                // A fresh copy is handed over because the next iteration calls addAll on
                // ugcLicenseList before reassigning it. Passing ugcLicenseList itself would let
                // that addAll change the list just given for this product set.
                License.setProductSetLicenses(productSet, new ArrayList<>(ugcLicenseList));
            }
        }
    }

    /**
     * 构建模块特征ID
     */
    private static Map<String, List<Integer>> buildLicenseIdMap(LicenseType[] lics) {
        // Groups feature IDs by ProductSet.name(). Keys appear only for product sets reached by at
        // least one input type, so an empty or all-null input yields an empty map. A type given
        // twice adds its ID twice. Example: BASIC and CHART give CORE mapped to BASIC's ID and
        // CHART mapped to CHART's ID.
        Map<String, List<Integer>> productSetLicenses = new HashMap<>();
        for (LicenseType licenseType : lics) {
            // Null slots and types with no product-set row are skipped before featureId() is
            // called. They add no key and no ID.
            if (licenseType == null || !productSetsByLicense.containsKey(licenseType)) {
                continue;
            }

            for (ProductSet productSet : productSetsByLicense.get(licenseType)) {
                // Each list is created on first use. The put re-stores the same list when it
                // already existed, so appending and inserting share one code path.
                List<Integer> licenseIds = productSetLicenses.get(productSet.name());
                if (licenseIds == null) {
                    licenseIds = new ArrayList<>();
                }
                // IDs are appended in input order, so each list follows the order of the license
                // array rather than any sorted order.
                licenseIds.add(licenseType.featureId());
                productSetLicenses.put(productSet.name(), licenseIds);
            }
        }
        return productSetLicenses;
    }

    /**
     * Returns the live static map, not a copy, so a test that modifies it changes what every later
     * call in the same JVM sees.
     */
    @VisibleForTesting
    static Map<LicenseType, ProductSet[]> getProductSetsByLicense() {
        return productSetsByLicense;
    }

    /**
     * Also returns the live map; changing an array value alters which sub-licenses setUgoLicenses
     * registers from then on.
     */
    @VisibleForTesting
    static Map<LicenseType, LicenseType[]> getSubLicensesByLicense() {
        return subLicensesByLicense;
    }

}
