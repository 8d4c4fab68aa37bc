/*
 * Builds the license entry lists and version labels that describe which product and module
 * licenses are active, reading licenses from LicenseChecker's verify cache or by connecting new
 * License objects. getLicenseInfo routes either to getClientLicenseEntries, which reads cached,
 * allowed licenses only, or to getServerLicenseEntries, which connects each license type
 * LicenseChecker reports and keeps failed ones with licenseStatus false. Both paths turn each
 * License into a ModuleLicenseEntryInfo through toEntryInfo. While building entries, several
 * helpers record the current product type and expiry in static fields; getEmptyEntryInfo later
 * copies those fields, and refresh clears them before rebuilding. Separate builders cover the
 * basic-server and express cases, and activeAndCheckMLicense registers the first connectable
 * MSERVER product type with License's product sets.
 */
package com.torrerio.services.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.License;
import com.torrerio.LicenseFeatureInfo;
import com.torrerio.ProductSet;
import com.torrerio.ProductType;
import com.torrerio.data.Toolkit;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Every member is static and the constructor is private, so the fields below act as process-wide
 * state shared by every caller.
 */
public class LicenseTool {
    /**
     * Supplies the localized version labels and the log message; each lookup key is the name() of
     * a LicenseInfoResource constant.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.util.resource.LicenseInfoResource");
    /**
     * Used only by logEduTrademark.
     */
    private static LocLogger logger = LogUtil.getLocLogger(LicenseTool.class, resourceManager);

    /**
     * Product type of the entry last recorded by an entry builder. getLicenseInfo uses it to
     * choose the License whose company and user fill the result, and refresh resets it to null.
     */
    private static volatile ProductType curIserverVersion = null;
    /**
     * Written only by getExpressLicenseInfo and reset by refresh.
     */
    private static volatile ProductType curExpressVersion = null;
    /**
     * Formatted expiry ("yyyy-MM-dd") of the recorded entry. getEmptyEntryInfo copies this field
     * and expireDate into placeholder entries, so a placeholder shows whatever expiry was recorded
     * last, or null right after refresh.
     */
    private static volatile String expireDateTime = null;
    private static volatile Date expireDate = null;
    /**
     * Once set, it stays true for the life of the process, because refresh does not reset it. The
     * watermark-mode-3 message is therefore logged at most once.
     */
    private static volatile boolean eduTrademarkLogged = false;
    /**
     * Read once at class initialization. Only the value "true", in any letter case, enables it,
     * and setIsServerBasicVersion can override it later.
     */
    private static boolean serverBasic = "true".equalsIgnoreCase(System.getenv("iServerBasic"));
    /**
     * The static block below reads this value only once, at class initialization, to extend
     * extendLics. A later setIsMServerVersion call changes getServerBasicLicenseInfo and
     * addMServerProductTypes, which read the live value, but does not change extendLics.
     */
    private static boolean mServer = "true".equalsIgnoreCase(System.getenv("mServer"));
    /**
     * Base tiers with their 16- and 32-core variants; ULTRA appears only as core variants. Order
     * matters: getClientLicenseEntries walks this array, and the last allowed tier with a cached
     * license overwrites curIserverVersion and the expiry. For example, with BASIC and ENTERPRISE
     * both allowed and cached, ENTERPRISE is recorded because it comes later.
     */
    public static LicenseType[] baseLics =  {LicenseType.BASIC, LicenseType.BASIC_16CORES, LicenseType.BASIC_32CORES,
                        LicenseType.STANDARD, LicenseType.STANDARD_16CORES, LicenseType.STANDARD_32CORES,
                        LicenseType.PROFESSIONAL, LicenseType.PROFESSIONAL_16CORES, LicenseType.PROFESSIONAL_32CORES,
                        LicenseType.ENTERPRISE, LicenseType.ENTERPRISE_16CORES, LicenseType.ENTERPRISE_32CORES,
                        LicenseType.ULTRA_16CORES, LicenseType.ULTRA_32CORES};
    /**
     * Add-on module licenses. Entries built from this array never set curIserverVersion or the
     * expiry fields, in either entry builder. The field is public and non-final, so the static
     * block below replaces it with a longer array.
     */
    public static LicenseType[] extendLics = {LicenseType.CHART, LicenseType.NETWORK, LicenseType.SPACE, LicenseType.SPATIAL,
            LicenseType.TRAFFIC_TRANSFER, LicenseType.PLOT, LicenseType.SITUATIONEVOLUTION, LicenseType.SPATIAL_PROCESSING,LicenseType.GEO_BLOCKCHAIN_SERVICE,
            LicenseType.SPATIAL_STREAMING, LicenseType.MACHINE_LEARNING_SERVICE,
            LicenseType.SPATIAL_16CORES, LicenseType.SPATIAL_32CORES, LicenseType.NETWORK_16CORES, LicenseType.NETWORK_32CORES, LicenseType.SPACE_16CORES, LicenseType.SPACE_32CORES,
            LicenseType.SPATIAL_PROCESSING_16CORES, LicenseType.SPATIAL_PROCESSING_32CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES, LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES,LicenseType.TRAFFIC_TRANSFER_16CORES,
            LicenseType.TRAFFIC_TRANSFER_32CORES, LicenseType.SPATIAL_STREAMING_16CORES, LicenseType.SPATIAL_STREAMING_32CORES,
            LicenseType.MACHINE_LEARNING_SERVICE_16CORES, LicenseType.MACHINE_LEARNING_SERVICE_32CORES, LicenseType.CHART_16CORES, LicenseType.CHART_32CORES,
            LicenseType.PLOT_16CORES, LicenseType.PLOT_32CORES, LicenseType.SITUATIONEVOLUTION_16CORES, LicenseType.SITUATIONEVOLUTION_32CORES,
            LicenseType.IMAGE_SERVICE, LicenseType.IMAGE_SERVICE_16CORES, LicenseType.IMAGE_SERVICE_32CORES, LicenseType.THREEDDESIGNER_SERVICE,
            LicenseType.THREEDDESIGNER_SERVICE_16CORES, LicenseType.THREEDDESIGNER_SERVICE_32CORES, LicenseType.SPACE_BASIC,
            LicenseType.SPACE_BASIC_16CORES, LicenseType.SPACE_BASIC_32CORES, LicenseType.VIDEO_SERVICE, LicenseType.DATABASE_ENGINE,
            LicenseType.BASIC_SPATIAL_ANALYSIS,LicenseType.KNOWLEDGE_SERVICE,LicenseType.BATTLEFIELD_SITUATION,
                                                            LicenseType.LIM_LULC,LicenseType.PIM_CLOUD,LicenseType.PIM_BUILDING,LicenseType.PIM_WATER, LicenseType.PIM_GREENHOUSE,
                                                            LicenseType.PIM_FARMLAND,LicenseType.PIM_WOODLAND, LicenseType.IMAGE_PROCESSING};
    /**
     * Appended to extendLics only when mServer is true at class initialization.
     */
    public static LicenseType[] mServerLicense = {LicenseType.MSERVER_BASIC, LicenseType.MSERVER_BASIC_16CORES,
                               LicenseType.MSERVER_BASIC_32CORES, LicenseType.MSERVER_STANDARD,
                               LicenseType.MSERVER_STANDARD_16CORES, LicenseType.MSERVER_STANDARD_32CORES,
                               LicenseType.MSERVER_PROFESSIONAL, LicenseType.MSERVER_PROFESSIONAL_16CORES,
                               LicenseType.MSERVER_PROFESSIONAL_32CORES, LicenseType.MSERVER_ENTERPRISE,
                               LicenseType.MSERVER_ENTERPRISE_16CORES, LicenseType.MSERVER_ENTERPRISE_32CORES,
                               LicenseType.MSERVER_ULTRA_16CORES, LicenseType.MSERVER_ULTRA_32CORES};

    static {
        if (mServer) {
            // ArrayUtils.addAll returns a new concatenated array, so the MSERVER types follow
            // every other extension type and come last in the entry lists.
            extendLics = (LicenseType[])ArrayUtils.addAll(extendLics, mServerLicense);
        }
    }

    /**
     * EnumMap iterates in LicenseType declaration order, not insertion order. getMappedEntryInfo
     * relies on that order to pick which mapped license wins.
     */
    private static final EnumMap<LicenseType, ProductType> licenseProductMap = new EnumMap<>(LicenseType.class);
    /**
     * Only activeAndCheckMLicense obtains its License here; every other method constructs a
     * License directly or reads the cache.
     */
    private static LicenseFactory licenseFactory = new LicenseFactoryImp();


    /**
     * A seam for supplying the License object that activeAndCheckMLicense connects and verifies.
     */
    public interface LicenseFactory {
        License getLicense();
    }

    private static class LicenseFactoryImp implements LicenseFactory {

        @Override
        public License getLicense() {
            // Returns a new, unconnected License on every call.
            return new License();
        }
    }

    @VisibleForTesting
    public static void setLicenseFactory(LicenseFactory licenseFactory) {
        LicenseTool.licenseFactory = licenseFactory;
    }

    static {
        // Only these four types are mapped; the 16-core variants and the other tiers have no
        // entry, so getMappedEntryInfo never considers them.
        licenseProductMap.put(LicenseType.ENTERPRISE, ProductType.ISERVER_ENTERPRISE);
        licenseProductMap.put(LicenseType.ENTERPRISE_32CORES, ProductType.ISERVER_ENTERPRISE_32CORES);
        licenseProductMap.put(LicenseType.PROFESSIONAL, ProductType.ISERVER_PROFESSIONAL);
        licenseProductMap.put(LicenseType.PROFESSIONAL_32CORES, ProductType.ISERVER_PROFESSIONAL_32CORES);
    }

    private LicenseTool() {
    }

    /**
     * Connects a fresh License for each base type, each extension type, and the
     * service-node-addition type that LicenseChecker reports, and keeps an entry whenever feature
     * info and an expiry date are available. Entries whose connect status is not 0 are still kept,
     * with licenseStatus false. Non-server products fall back to the cached client list. Unlike
     * the client builder, this method sets none of the static version or expiry fields.
     */
    private static List<ModuleLicenseEntryInfo> getServerLicenseEntries(boolean isCheckSpecifyLicense) {
        if (!ProductTypeUtil.isServer()) {
            return getClientLicenseEntries();
        }
        List<ModuleLicenseEntryInfo> entryInfos = new ArrayList<>();
        // Stays true until a base entry is kept. The extension and node-addition loops also clear
        // it, but only the check after the base loop reads it.
        boolean addDefaultIserver = true;
        for(int i=0; i<baseLics.length; i++){
            // isCheckSpecifyLicense is forwarded both to this presence check and to the connect
            // call below.
            if(LicenseChecker.isHasLicense(baseLics[i], true, false, isCheckSpecifyLicense)) {
                License license = new License();
                // A status of 0 counts as valid. A non-zero status can still leave feature info
                // readable, and in that case the entry is kept as a failed license.
                int licStatus = license.connect(baseLics[i].featureId(), isCheckSpecifyLicense);
                // Skipping here matters: with null feature info, toEntryInfo would call
                // LicenseChecker.removeLicVerifyCache for this id and retry through other cached
                // licenses.
                if(license.getFeatureInfo()==null){
                    continue;
                }

                ModuleLicenseEntryInfo entry = toEntryInfo(license, baseLics[i].featureId());
                // toEntryInfo never returns null, but a placeholder can carry a null expireDate
                // (for example, right after refresh); such entries are dropped.
                if (entry != null && entry.expireDate != null) {
                    // Overrides the true that toEntryInfo sets on success, so the entry reflects
                    // the connect result instead.
                    entry.licenseStatus = (licStatus == 0);
                    entryInfos.add(entry);
                    addDefaultIserver = false;
                }
            }
        }
        if(addDefaultIserver){
            License license = new License();
            // Fallback when no base entry survived. It connects feature id 65400 but builds the
            // entry under ISERVER_ENTERPRISE's value, and it adds the entry only when the connect
            // status is 0, unlike the loops, which keep failed connects.
            int licStatus = license.connect(65400, isCheckSpecifyLicense);
            ModuleLicenseEntryInfo entry = toEntryInfo(license, ProductType.ISERVER_ENTERPRISE);
            if(licStatus == 0 && entry != null && entry.expireDate != null) {
                entry.licenseStatus = licStatus == 0; //添加默认企业版
                entryInfos.add(entry);
            }
        }

        for(int i=0; i<extendLics.length; i++){
            // Uses the one-argument isHasLicense, so isCheckSpecifyLicense affects only the
            // connect call in this loop, not the presence check.
            if(LicenseChecker.isHasLicense(extendLics[i])) {
                License license = new License();
                int licStatus = license.connect(extendLics[i].featureId(), isCheckSpecifyLicense);
                if(license.getFeatureInfo()==null){
                    continue;
                }
                ModuleLicenseEntryInfo entry = toEntryInfo(license, extendLics[i].featureId());
                if (entry != null && entry.expireDate != null) {
                    entry.licenseStatus = licStatus == 0;
                    entryInfos.add(entry);
                    addDefaultIserver = false;
                }
            }
        }

        // Handled after the extension loop, so this entry comes last in the list.
        if (LicenseChecker.isHasLicense(LicenseType.SERVICE_NODE_ADDITION)) {
            // 服务节点增配许可
            License license = new License();
            int licStatus = license.connect(LicenseType.SERVICE_NODE_ADDITION.featureId(), isCheckSpecifyLicense);
            // Null feature info skips the entry, just as the continue statements do in the loops.
            if(license.getFeatureInfo()==null){
            } else {
                ModuleLicenseEntryInfo entry = toEntryInfo(license, LicenseType.SERVICE_NODE_ADDITION.featureId());
                if (entry != null && entry.expireDate != null) {
                    entry.licenseStatus = licStatus == 0;
                    entryInfos.add(entry);
                    addDefaultIserver = false;
                }
            }
        }
        return entryInfos;
    }

    /**
     * Valid-licenses-only view, built from the cache by getClientLicenseEntries.
     */
    public static LicenseInfo getLicenseInfo() {
        return getLicenseInfo(false);
    }

    /**
     * Defaults isCheckSpecifyLicense to false.
     */
    public static List<ModuleLicenseEntryInfo> getLicenseEntryInfos(boolean returnUnvalidLicense) {
        return getLicenseEntryInfos(returnUnvalidLicense, false);
    }

    public static List<ModuleLicenseEntryInfo> getLicenseEntryInfos(boolean returnUnvalidLicense, boolean isCheckSpecifyLicense) {
        // true selects the connect-based list, which can include failed licenses; false selects
        // the cached list of allowed licenses. getServerLicenseEntries itself falls back to the
        // cached list on non-server products.
        if (returnUnvalidLicense) {
            return getServerLicenseEntries(isCheckSpecifyLicense);
        } else {
            return getClientLicenseEntries();
        }
    }

    public static LicenseInfo getLicenseInfo(boolean returnUnvalidLicense) {
        // The entries must be built first, because the client builders set curIserverVersion,
        // which the fill step below reads. The server path sets no fields, so in that mode the
        // company and user come from whatever an earlier client build recorded.
        LicenseInfo licenseInfo = new LicenseInfo();
        licenseInfo.entryInfos = getLicenseEntryInfos(returnUnvalidLicense);
        // Both builders return a new list, never null, so Tool.setIsEdulicense always runs in
        // client mode. It receives true if any entry has watermarkMode 3 and false otherwise; an
        // empty list gives false.
        if (!returnUnvalidLicense) {
            // 水印模式 3 为教育版许可
            Optional.of(licenseInfo.entryInfos)
                    .ifPresent(infos ->
                            Tool.setIsEdulicense(infos
                                    .stream()
                                    .anyMatch(infoEntry -> infoEntry.watermarkMode == 3)));
        }
        if (curIserverVersion != null) {
            // getProductLicense falls back to a cached trial license, so a trial can supply the
            // company and user when the product license itself is not cached.
            fillLicenseInfo(licenseInfo, getProductLicense(curIserverVersion));
        }
        // The version label is computed live from LicenseChecker, independently of the entries
        // built above.
        licenseInfo.iserverVersion = getIServerVersion();
        licenseInfo.masterServerAddress = LicenseChecker.getMasterServerAddress();
        return licenseInfo;
    }

    private static void fillLicenseInfo(LicenseInfo licenseInfo, License license) {
        // A null license leaves every field untouched. shortCompanyName is overwritten only when
        // the license has one, so LicenseInfo's existing value otherwise remains.
        if (license != null) {
            licenseInfo.companyName = license.getCompany();
            licenseInfo.user = license.getUser();
            if (license.getShortCompany() != null){
                licenseInfo.shortCompanyName = license.getShortCompany();
            }
        }
    }

    /**
     * The static fields are cleared before LicenseChecker.reset so that placeholder entries built
     * during the rebuild cannot inherit the old expiry. Enabled modules are then re-applied, and
     * the rebuild runs last.
     */
    public static void refresh() {
        curIserverVersion = null;
        curExpressVersion = null;
        expireDateTime = null;
        expireDate = null;
        LicenseChecker.reset();

        try {
            String[] datas = LicenseChecker.getEnablemodules();
            // A null module array, or an IOException from reading it, skips re-applying modules;
            // refresh still continues to the rebuild.
            if (null != datas) {
                LicenseChecker.setEnabledmodules(datas);
            }
        } catch (IOException e) {
        }

        // The result is discarded. The call is made to repopulate curIserverVersion, the expiry
        // fields and Tool's edu flag.
        getLicenseInfo();
    }

    /**
     * Precedence runs from a portal product with IPORTAL allowed, to an express product with
     * EXPRESS or SERVICE_NODE_ADDITION allowed, to a choice based on the license mode. The method
     * returns null only when nothing matches and ProductTypeUtil.isServer is false.
     */
    public static String getIServerVersion() {
        if (ProductTypeUtil.isPortal() && LicenseChecker.isAllowed(LicenseType.IPORTAL)) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_PORTAL.name());
        } else if (ProductTypeUtil.isExpress()
                && (LicenseChecker.isAllowed(LicenseType.EXPRESS) || LicenseChecker.isAllowed(LicenseType.SERVICE_NODE_ADDITION))) {
            return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_EXPRESS.name());
        } else {
            // iServer 做区分
            if (LicenseMode.WebLicense.equals(getLicenseMode())) {
                if (LicenseChecker.isTrialVersion()) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_TRIVALVERSION.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_16CORES)
                        || LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ENTERPRISE_CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ULTRA_16CORES)
                        || LicenseChecker.isAllowedLicense(LicenseType.ULTRA_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ULTRA_CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_16CORES)
                        || LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_PROFESSIONAL_CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_16CORES)
                        || LicenseChecker.isAllowedLicense(LicenseType.STANDARD_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_STANDARD_CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_PROFESSIONAL.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_STANDARD.name());
                } else if (ProductTypeUtil.isServer()) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
                }
            } else {
                // In any other mode, ULTRA variants are checked first; then each tier checks its
                // plain, 16-core and 32-core types in that order, and each type has its own label.
                // For example, allowing PROFESSIONAL_16CORES alone yields
                // LICENSEINFO_PROFESSIONAL_16CORES.
                if (LicenseChecker.isTrialVersion()) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_LICENSEMODEL_TRIVALVERSION.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ULTRA_16CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ULTRA_16CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ULTRA_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ULTRA_32CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_16CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ENTERPRISE_16CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ENTERPRISE_32CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_PROFESSIONAL.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_16CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_PROFESSIONAL_16CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_PROFESSIONAL_32CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_STANDARD.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_16CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_STANDARD_16CORES.name());
                } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_32CORES)) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_STANDARD_32CORES.name());
                } else if (ProductTypeUtil.isServer()) {
                    return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_ENTERPRISE.name());
                }
            }
        }
        return null;
    }

    /**
     * Returns a fixed label without consulting any license.
     */
    public static String getIServerBasicVersion() {
        return resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_ISERVERVERSION_BASIC.name());
    }

    private static License getProductLicense(ProductType productType) {
        // Looks up by the product type's value() and falls back to a trial license on a miss.
        return getCachedLicense(productType.value(), true);
    }

    private static License getProductLicense(ProductType productType, boolean checkTrial) {
        // With checkTrial false, a cache miss returns null instead of a trial license.
        return getCachedLicense(productType.value(), checkTrial);
    }

    private static License getCachedLicense(int productCode) {
        return getCachedLicense(productCode, true);
    }

    private static License getCachedLicense(int productCode, boolean checkTrial) {
        // The cache is keyed by the integer product code or feature id. On a miss with checkTrial
        // set, the first cached trial license is used; if there is none, the result is null.
        License license = LicenseChecker.getLicVerifyCache().get(productCode);
        if (license == null && checkTrial) {
            license = getTrialLicense();
        }
        return license;
    }

    private static License getTrialLicense() {
        License trial = null;
        // The first trial type, in License.getTrialLicenses order, that has a cached license wins;
        // the result is null if none does.
        for (ProductType trialProduct : License.getTrialLicenses()) {
            trial = LicenseChecker.getLicVerifyCache().get(trialProduct.value());
            if (trial != null) {
                break;
            }
        }
        return trial;
    }

    /**
     * Reads only the verify cache and never connects. Exactly one of three branches (portal,
     * allowed express, or server tiers) builds the base part, and the extension loop then runs for
     * all three.
     */
    private static List<ModuleLicenseEntryInfo> getClientLicenseEntries() {
        List<ModuleLicenseEntryInfo> entryInfos = new ArrayList<>();
        // Becomes true only when a service-node-addition entry is found without any base entry;
        // the extension loop then takes its entries from LicenseChecker.getMasterLicenseInfo
        // instead of the cache.
        boolean addDefaultIserver = false;
        if (ProductTypeUtil.isPortal()) {
            entryInfos.addAll(getPortalLicenseEntries());
        } else if (ProductTypeUtil.isExpress() && LicenseChecker.isAllowedLicense(LicenseType.EXPRESS)) {
            // toEntryInfo never returns null, so reading entry.expireDateTime is safe even when no
            // express license or trial is cached; in that case a placeholder entry carries the
            // previously recorded expiry.
            ModuleLicenseEntryInfo entry = toEntryInfo(getProductLicense(ProductType.IEXPRESS), ProductType.IEXPRESS);
            curIserverVersion = ProductType.newInstance(LicenseType.EXPRESS.featureId());
            expireDateTime = entry.expireDateTime;
            expireDate = entry.expireDate;
            entryInfos.add(entry);
        } else {
            boolean hasBaseEntry = false;
            // checkTrial is false, so a trial license never stands in for a base tier. Every
            // allowed, cached tier adds an entry, and the last one overwrites the static fields.
            for(int i=0; i<baseLics.length; i++){
                if(LicenseChecker.isAllowedLicense(baseLics[i])) {
                    License license = getCachedLicense(baseLics[i].featureId(), false);
                    if (null != license) {
                        ModuleLicenseEntryInfo entry = toEntryInfo(license, baseLics[i].featureId());
                        curIserverVersion = ProductType.newInstance(baseLics[i].featureId());
                        expireDateTime = entry.expireDateTime;
                        expireDate = entry.expireDate;
                        entryInfos.add(entry);
                        hasBaseEntry = true;
                    }
                }
            }

            // Overwrites curIserverVersion with ISERVER_ENTERPRISE even when base entries exist.
            // Trace: with no base entry, addDefaultIserver becomes true and hasBaseEntry becomes
            // true; with a base entry, addDefaultIserver becomes false and hasBaseEntry stays
            // true. hasBaseEntry therefore ends true either way.
            if (LicenseChecker.isAllowedLicense(LicenseType.SERVICE_NODE_ADDITION)) {
                License license;
                license = LicenseChecker.getLicVerifyCache().get(LicenseType.SERVICE_NODE_ADDITION.featureId());
                if (null != license) {
                    ModuleLicenseEntryInfo entry = toEntryInfo(license, LicenseType.SERVICE_NODE_ADDITION.featureId());
                    entryInfos.add(entry);
                    curIserverVersion = ProductType.ISERVER_ENTERPRISE;
                    expireDateTime = entry.expireDateTime;
                    expireDate = entry.expireDate;
                    addDefaultIserver = !hasBaseEntry;
                    hasBaseEntry = !hasBaseEntry ? true : hasBaseEntry;
                }
            }


            // The default entry is added only outside extend-module mode, and only when neither a
            // base tier nor the node-addition license produced an entry. The lookup of id 65400
            // may fall back to a cached trial license.
            if (!LicenseChecker.isExtendModule() && !hasBaseEntry) {
                License defaultLicense = getCachedLicense(65400);
                if (null != defaultLicense) {
                    // if there is a default basic iserver license, add it.
                    ModuleLicenseEntryInfo entry = toEntryInfo(defaultLicense, 65400);
                    // When the formatted expiry contains "1902", both expiry fields are replaced
                    // with a date 90 calendar days after now; Calendar rolls the month and year
                    // over as needed.
                    if (entry.expireDateTime.contains("1902")) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 90);
                        entry.expireDate = calendar.getTime();
                        entry.expireDateTime = formatExpireDateTime(calendar.getTime());
                    }
                    curIserverVersion = ProductType.ISERVER_ENTERPRISE;
                    expireDateTime = entry.expireDateTime;
                    expireDate = entry.expireDate;
                    entryInfos.add(entry);
                } else { // no default license, add a placeholder iserver entry
                    // A placeholder entry that still records ISERVER_ENTERPRISE. It uses the
                    // getDefaultExpireDate value, licenseStatus false and an empty name, and
                    // leaves licenseID unset.
                    ModuleLicenseEntryInfo entry = new ModuleLicenseEntryInfo();
                    entry.expireDate = getDefaultExpireDate();
                    // This local variable shadows the static field of the same name, which is why
                    // the assignment below has to qualify the field with LicenseTool.
                    String expireDateTime = formatExpireDateTime(entry.expireDate);
                    entry.expireDateTime = expireDateTime;
                    entry.licenseStatus = false;
                    entry.licenseName = "";
                    curIserverVersion = ProductType.ISERVER_ENTERPRISE;
                    LicenseTool.expireDateTime = expireDateTime;
                    LicenseTool.expireDate = entry.expireDate;
                    entryInfos.add(entry);
                }
            }
        }

        for(int i=0; i<extendLics.length; i++){
            // Runs after every branch, including portal and express. Only allowed extension types
            // are considered.
            if(LicenseChecker.isAllowedLicense(extendLics[i])){
                if (addDefaultIserver) {
                    ModuleLicenseEntryInfo info = LicenseChecker.getMasterLicenseInfo(extendLics[i].featureId());
                    entryInfos.add(info);
                } else {
                    // An allowed extension type with no cached license adds no entry.
                    License license = LicenseChecker.getLicVerifyCache().get(extendLics[i].featureId());
                    if (null != license) {
                        ModuleLicenseEntryInfo entry = toEntryInfo(license, extendLics[i].featureId());
                        entryInfos.add(entry);
                    }
                }
            }
        }
        return entryInfos;
    }

    /**
     * Entries appear in this order: an optional trial entry, then the platform or mapped entry,
     * then the data-insights entry, then the 3D entry. Each of these is added only when it is
     * non-null.
     */
    private static List<ModuleLicenseEntryInfo> getPortalLicenseEntries() {
        List<ModuleLicenseEntryInfo> entryInfos = new ArrayList<>();
        if (LicenseChecker.hasIPortalPlatformLicenseOrNot()) {
            ModuleLicenseEntryInfo iportalEntry = getIPortalEntryInfo();
            if (null != iportalEntry) {
                // The ID comes from the license's feature info, so it can differ from the type
                // that was requested. Math.toIntExact throws ArithmeticException if the value does
                // not fit in an int.
                if (!Arrays.asList(LicenseType.IPORTAL.featureId(), LicenseType.IPORTAL_BASIC.featureId())
                        .contains(Math.toIntExact(iportalEntry.licenseID))) { // 非 iPortal 平台许可时，同时给出试用许可信息
                    ModuleLicenseEntryInfo trialEntryInfo = getTrialEntryInfo(false);
                    if (null != trialEntryInfo) {
                        entryInfos.add(trialEntryInfo);
                    }
                }
                entryInfos.add(iportalEntry);
            } else {
                // getTrialEntryInfo(true) records IPORTAL as the version; a mapped entry found
                // next overwrites the recorded version and expiry again.
                ModuleLicenseEntryInfo trialEntryInfo = getTrialEntryInfo(true);
                if (null != trialEntryInfo) {
                    entryInfos.add(trialEntryInfo);
                }
                ModuleLicenseEntryInfo mappedEntry = getMappedEntryInfo();
                if (null != mappedEntry) {
                    entryInfos.add(mappedEntry);
                }
            }
        } else {
            ModuleLicenseEntryInfo mappedEntry = getMappedEntryInfo();
            if (null != mappedEntry) {
                entryInfos.add(mappedEntry);
            }
        }
        ModuleLicenseEntryInfo insightsEntry = getDataInsightsEntryInfo();
        if (null != insightsEntry) {
            entryInfos.add(insightsEntry);
        }
        ModuleLicenseEntryInfo threedEntry = getIDesigner3DEntryInfo();
        if (null != threedEntry) {
            entryInfos.add(threedEntry);
        }
        return entryInfos;
    }

    private static ModuleLicenseEntryInfo getDataInsightsEntryInfo() {
        ModuleLicenseEntryInfo insightsEntry = null;
        // The cache is read under IPORTAL_DataInsights' value only when LicenseChecker.isAllowed
        // approves IDATAINSIGHTS with the platform types; otherwise the result is null.
        if (LicenseChecker.isAllowed(Arrays.asList(LicenseType.IPORTAL, LicenseType.IPORTAL_BASIC),
                LicenseType.IDATAINSIGHTS)) {
            License license = LicenseChecker.getLicVerifyCache().get(ProductType.IPORTAL_DataInsights.value());
            if (null != license) {
                insightsEntry = toEntryInfo(license, ProductType.IPORTAL_DataInsights);
            }
        }
        return insightsEntry;
    }

    private static ModuleLicenseEntryInfo getIDesigner3DEntryInfo() {
        ModuleLicenseEntryInfo threedEntry = null;
        // Follows the same pattern as the data-insights entry, keyed by IPORTAL_IDESIGNER3D.
        if (LicenseChecker.isAllowed(Arrays.asList(LicenseType.IPORTAL, LicenseType.IPORTAL_BASIC),
                LicenseType.IDESIGNERTHREED)) {
            License license = LicenseChecker.getLicVerifyCache().get(ProductType.IPORTAL_IDESIGNER3D.value());
            if (null != license) {
                threedEntry = toEntryInfo(license, ProductType.IPORTAL_IDESIGNER3D);
            }
        }
        return threedEntry;
    }

    private static ModuleLicenseEntryInfo getIPortalEntryInfo() {
        ModuleLicenseEntryInfo entryInfo = null;
        ProductType productType = ProductType.IPORTAL;
        LicenseType licenseType = LicenseType.IPORTAL;
        // Tries IPORTAL first and then IPORTAL_BASIC, without trial fallback. The version recorded
        // is whichever of the two supplied the license.
        License license = getProductLicense(productType, false);
        if (null == license) {
            productType = ProductType.IPORTAL_BASIC;
            licenseType = LicenseType.IPORTAL_BASIC;
            license = getProductLicense(productType, false);
        }

        if (null != license) {
            entryInfo = toEntryInfo(license, productType);
            curIserverVersion = ProductType.newInstance(licenseType.featureId());
            expireDateTime = entryInfo.expireDateTime;
            expireDate = entryInfo.expireDate;
        }
        return entryInfo;
    }

    private static ModuleLicenseEntryInfo getTrialEntryInfo(boolean isIPortal) {
        ModuleLicenseEntryInfo entryInfo = null;
        // toEntryInfo never returns null, so the first cached trial type in getTrialLicenses order
        // decides the result; the inner null check never fails.
        for (ProductType trial : License.getTrialLicenses()) {
            License license = LicenseChecker.getLicVerifyCache().get(trial.value());
            if (null != license) {
                entryInfo = toEntryInfo(license, trial.value());
                if (null != entryInfo) {
                    if (isIPortal) {
                        curIserverVersion = ProductType.newInstance(LicenseType.IPORTAL.featureId());
                        expireDateTime = entryInfo.expireDateTime;
                        expireDate = entryInfo.expireDate;
                    }
                    return entryInfo;
                }
            }
        }
        return entryInfo;
    }

    /**
     * Picks the first allowed LicenseType, in EnumMap declaration order, that has a cached
     * license; the scan continues past allowed types whose license is missing. The chosen license
     * is then registered under the IPORTAL feature id, so later cache lookups by that id find it.
     */
    private static ModuleLicenseEntryInfo getMappedEntryInfo() {
        ModuleLicenseEntryInfo entryInfo = null;
        License license = null;
        ProductType productType = null;
        Set<Map.Entry<LicenseType, ProductType>> entries = licenseProductMap.entrySet();
        for (Map.Entry<LicenseType, ProductType> entry : entries) {
            LicenseType licenseType = entry.getKey();
            ProductType tempProductType = entry.getValue();
            if (license == null && LicenseChecker.isAllowed(licenseType)) {
                license = getProductLicense(tempProductType, false);
                productType = tempProductType;
            }
        }
        if (null != license) {
            entryInfo = toEntryInfo(license, productType);
            // IPORTAL's id is added to the not-need-verify collection only when that collection
            // exists and does not already hold it, which avoids duplicates on repeated calls.
            if (LicenseChecker.getLicNotNeedVerify() != null
                    && !LicenseChecker.getLicNotNeedVerify().contains(LicenseType.IPORTAL.featureId())) {
                LicenseChecker.getLicNotNeedVerify().add(LicenseType.IPORTAL.featureId());
            }
            if (LicenseChecker.getLicVerifyCache() != null) {
                LicenseChecker.getLicVerifyCache().put(LicenseType.IPORTAL.featureId(), license);
            }

            expireDateTime = entryInfo.expireDateTime;
            expireDate = entryInfo.expireDate;
            curIserverVersion = ProductType.newInstance(LicenseType.IPORTAL.featureId());
            // The licenseID and licenseName taken from the feature info are overwritten, so the
            // entry is reported as the IPORTAL type with a fixed display name.
            entryInfo.licenseID = LicenseType.IPORTAL.featureId();
            entryInfo.licenseName = "SuperMap iPortal";
        }
        return entryInfo;
    }

    private static ModuleLicenseEntryInfo toEntryInfo(License license, ProductType productType) {
        // Converts the product type to its integer value() and delegates.
        return toEntryInfo(license, productType.value());
    }

    /**
     * Never returns null. A null license gives a placeholder; a successful read gives a fully
     * filled entry with licenseStatus true; other cases retry through cached licenses, then
     * through wrap feature info, and end in a placeholder.
     */
    private static ModuleLicenseEntryInfo toEntryInfo(License license, int licenseId) {
        ModuleLicenseEntryInfo entryInfo = new ModuleLicenseEntryInfo();

        License entryLicense = license;
        if (null == entryLicense) {
            return getEmptyEntryInfo(licenseId);
        }

        LicenseFeatureInfo featureInfo = null;
        try {
            featureInfo = entryLicense.getFeatureInfo();
            if (null == featureInfo) {
                // The cache entry for this id is removed first, so the retry's getCachedLicense
                // usually misses it and falls back to a cached trial license.
                LicenseChecker.removeLicVerifyCache(licenseId);
                featureInfo = getAllowedFeatureInfo(licenseId);
                if (null == featureInfo) {
                    // When even the retry finds no feature info, the entry is built from the
                    // license's wrap feature info and marked as failed.
                    return getWrapEntryInfo(entryLicense, licenseId);
                }
            }
        } catch(NullPointerException npe) {
            // Both global collections are cleared for every caller. The retry then finds a license
            // only if the cache holds this id or a trial license again by the time it runs;
            // otherwise it ends in a placeholder.
            LicenseChecker.getLicNotNeedVerify().clear();
            LicenseChecker.getLicVerifyCache().clear();
            featureInfo = getAllowedFeatureInfo(licenseId);
            if (null == featureInfo) {
                return getEmptyEntryInfo(licenseId);
            }
        }

        entryInfo.licenseID = featureInfo.getID();
        entryInfo.licenseName = featureInfo.getName();
        // Both expiry fields come from the same Date. A null Date gives a null string, and
        // getServerLicenseEntries then drops the entry.
        entryInfo.expireDateTime = formatExpireDateTime(featureInfo.getExpiredTime());
        entryInfo.expireDate = featureInfo.getExpiredTime();
        entryInfo.isTrial = featureInfo.isTrial();
        entryInfo.licenseStatus = true;
        entryInfo.watermarkMode = featureInfo.getWatermarkMode();
        entryInfo.userTrademark = featureInfo.getUserTrademark();
        logEduTrademark(entryInfo.watermarkMode, entryInfo.userTrademark);
        return entryInfo;
    }

    private static void logEduTrademark(int watermarkMode, String userTrademark) {
        // 水印模式 3 为教育版许可，只记录一次
        if (watermarkMode == 3 && !eduTrademarkLogged) {
            logger.info(resourceManager.getMessage(LicenseInfoResource.LICENSEINFO_EDU_LICENSE_TRADEMARK, userTrademark));
            eduTrademarkLogged = true;
        }
    }

    private static LicenseFeatureInfo getAllowedFeatureInfo(int licenseId) {
        // Maps the id back to a LicenseType and reads feature info only for allowed types. The
        // NullPointerException arises when getCachedLicense finds neither this license nor a trial
        // and returns null.
        if (LicenseChecker.isAllowedLicense(LicenseType.fromFeatureId(licenseId))){
            try{
                return getCachedLicense(licenseId).getFeatureInfo();
            } catch(NullPointerException npe) {
                return null;
            }
        } else {
            return null;
        }
    }

    // 许可不可用时的条目，过期时间取当前记录的值
    private static ModuleLicenseEntryInfo getEmptyEntryInfo(int licenseId) {
        // licenseName is left unset and isTrial is false. After refresh, and before any builder
        // records an expiry, both expiry fields here are null.
        ModuleLicenseEntryInfo entryInfo = new ModuleLicenseEntryInfo();
        entryInfo.licenseStatus = false;
        entryInfo.licenseID = licenseId;
        entryInfo.expireDateTime = expireDateTime;
        entryInfo.expireDate = expireDate;
        entryInfo.isTrial = false;
        return entryInfo;
    }

    private static ModuleLicenseEntryInfo getWrapEntryInfo(License license, int licenseId) {
        ModuleLicenseEntryInfo entryInfo = new ModuleLicenseEntryInfo();
        // Used after normal feature info is missing. The entry is marked failed even when wrap
        // info exists, and its id comes from the wrap info rather than from licenseId.
        LicenseFeatureInfo featureInfo = license.getWrapFeatureInfo();
        if (null == featureInfo) {
            return getEmptyEntryInfo(licenseId);
        }
        entryInfo.licenseStatus = false;
        entryInfo.licenseID = featureInfo.getID();
        Date expireDate = featureInfo.getExpiredTime();
        if (null != expireDate) {
            entryInfo.expireDateTime = formatExpireDateTime(expireDate);
            entryInfo.expireDate = expireDate;
        } else {
            // A missing expiry is replaced with the default date, so the entry still has a
            // non-null expireDate and getServerLicenseEntries keeps it.
            entryInfo.expireDate = getDefaultExpireDate();
            entryInfo.expireDateTime = formatExpireDateTime(entryInfo.expireDate);
        }
        entryInfo.isTrial = featureInfo.isTrial();
        return entryInfo;
    }

    private static String formatExpireDateTime(Date date) {
        if (null == date) {
            return null;
        }
        // A new formatter is created on each call, so concurrent callers never share a
        // SimpleDateFormat instance. It formats in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Date getDefaultExpireDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so this sets day 1 of February 1900 while keeping the
        // current time of day; formatted, it reads 1900-02-01.
        calendar.set(1900, 1, 1);
        return calendar.getTime();
    }

    public static ProductType getCurIserverVersion() {
        // Returns whatever the last entry builder recorded; it is null when none recorded a type
        // since refresh.
        return curIserverVersion;
    }

    public static ProductType getCurExpressVersion() {
        // Non-null only after getExpressLicenseInfo found an allowed type.
        return curExpressVersion;
    }

    public static String getExpireDateTime() {
        // Returns the formatted form of the last recorded expiry, or null.
        return expireDateTime;
    }

    /**
     * 查询 iServer license 过期时间
     */
    public static Date getExpireDate() {
        // Returns the same recorded value as the string field, as a Date.
        return expireDate;
    }

    /**
     * Adds an entry for each allowed BASIC tier, recording the last one as curIserverVersion, and
     * then one for each allowed space-basic type. License lookups may fall back to a trial
     * license, and a null lookup result yields a placeholder entry.
     */
    public static LicenseInfo getServerBasicLicenseInfo() {
        LicenseInfo licenseInfo = new LicenseInfo();
        // license ends as the lookup for the last allowed type in loop order, and it is what
        // supplies company and user. If no type is allowed, it stays this unconnected License.
        License license = new License();
        List<ModuleLicenseEntryInfo> entryInfos = new ArrayList<>();
        for (LicenseType licenseType : new LicenseType[] { LicenseType.BASIC, LicenseType.BASIC_16CORES,
                LicenseType.BASIC_32CORES }) {
            if (LicenseChecker.isAllowedLicense(licenseType)) {
                ProductType productType = ProductType.newInstance(licenseType.featureId());
                license = getProductLicense(productType);
                entryInfos.add(toEntryInfo(license, productType));
                curIserverVersion = productType;
            }
        }

        LicenseType[] canSpaceBasic = { LicenseType.SPACE_BASIC, LicenseType.SPACE_BASIC_16CORES,
                LicenseType.SPACE_BASIC_32CORES, LicenseType.DATABASE_ENGINE, LicenseType.BASIC_SPATIAL_ANALYSIS };
        LicenseType[] mServerSpaceBasic = { LicenseType.MSERVER_BASIC, LicenseType.MSERVER_BASIC_16CORES,
                LicenseType.MSERVER_BASIC_32CORES};
        // Reads the live mServer value, so setIsMServerVersion affects this list even though
        // extendLics was fixed at class initialization.
        if (mServer) {
            canSpaceBasic = ArrayUtils.addAll(canSpaceBasic, mServerSpaceBasic);
        }
        for (LicenseType licenseType : canSpaceBasic) {
            if (LicenseChecker.isAllowedLicense(licenseType)) {
                ProductType productType = ProductType.newInstance(licenseType.featureId());
                license = getProductLicense(productType);
                entryInfos.add(toEntryInfo(license, productType));
            }
        }

        licenseInfo.entryInfos = entryInfos;
        fillLicenseInfo(licenseInfo, license);
        // The label is fixed and does not depend on the entries found.
        licenseInfo.iserverVersion = getIServerBasicVersion();
        return licenseInfo;
    }

    /**
     * Adds at most one entry: the first allowed type in a fixed order (EXPRESS, then ENTERPRISE,
     * PROFESSIONAL and STANDARD each as plain, 16-core and 32-core, then SERVICE_NODE_ADDITION).
     * The ULTRA types are not checked, so with only those allowed the list is empty and company
     * and user come from an unconnected License.
     */
    public static LicenseInfo getExpressLicenseInfo() {
        LicenseInfo licenseInfo = new LicenseInfo();
        License license = new License();
        List<ModuleLicenseEntryInfo> entryInfos = new ArrayList<>();
        if (LicenseChecker.isAllowedLicense(LicenseType.EXPRESS)) {
            license = getProductLicense(ProductType.IEXPRESS);
            entryInfos.add(toEntryInfo(license, ProductType.IEXPRESS));
            curExpressVersion = ProductType.IEXPRESS;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE)) {
            license = getProductLicense(ProductType.ISERVER_ENTERPRISE);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_ENTERPRISE));
            curExpressVersion = ProductType.ISERVER_ENTERPRISE;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_16CORES)) {
            license = getProductLicense(ProductType.ISERVER_ENTERPRISE_16CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_ENTERPRISE_16CORES));
            curExpressVersion = ProductType.ISERVER_ENTERPRISE_16CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_32CORES)) {
            license = getProductLicense(ProductType.ISERVER_ENTERPRISE_32CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_ENTERPRISE_32CORES));
            curExpressVersion = ProductType.ISERVER_ENTERPRISE_32CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL)) {
            license = getProductLicense(ProductType.ISERVER_PROFESSIONAL);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_PROFESSIONAL));
            curExpressVersion = ProductType.ISERVER_PROFESSIONAL;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_16CORES)) {
            license = getProductLicense(ProductType.ISERVER_PROFESSIONAL_16CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_PROFESSIONAL_16CORES));
            curExpressVersion = ProductType.ISERVER_PROFESSIONAL_16CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_32CORES)) {
            license = getProductLicense(ProductType.ISERVER_PROFESSIONAL_32CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_PROFESSIONAL_32CORES));
            curExpressVersion = ProductType.ISERVER_PROFESSIONAL_32CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD)) {
            license = getProductLicense(ProductType.ISERVER_STANDARD);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_STANDARD));
            curExpressVersion = ProductType.ISERVER_STANDARD;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_16CORES)) {
            license = getProductLicense(ProductType.ISERVER_STANDARD_16CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_STANDARD_16CORES));
            curExpressVersion = ProductType.ISERVER_STANDARD_16CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_32CORES)) {
            license = getProductLicense(ProductType.ISERVER_STANDARD_32CORES);
            entryInfos.add(toEntryInfo(license, ProductType.ISERVER_STANDARD_32CORES));
            curExpressVersion = ProductType.ISERVER_STANDARD_32CORES;
        } else if (LicenseChecker.isAllowedLicense(LicenseType.SERVICE_NODE_ADDITION)) {
            // The license is read under the node-addition id but tagged with IEXPRESS's value.
            // That tag matters only when toEntryInfo falls back, because a successful read takes
            // the ID from the feature info.
            license = LicenseTool.getCachedLicense(LicenseType.SERVICE_NODE_ADDITION.featureId());
            entryInfos.add(toEntryInfo(license, ProductType.IEXPRESS));
            curExpressVersion = ProductType.IEXPRESS;
        }
        licenseInfo.entryInfos = entryInfos;
        fillLicenseInfo(licenseInfo, license);
        licenseInfo.iserverVersion = getIServerVersion();
        return licenseInfo;
    }

    /**
     * The XML is always stored on License first. On an express product, the second License class
     * is deliberately left unset.
     */
    public static void setLicenseTxt(String licenseTxt) {
        License.setSpecifyLicenseXML(licenseTxt);
        if (ProductTypeUtil.isExpress()) {
            return; // Express 不设置 data 的 License
        }

        try {
            // The class is reached by reflection, and the Method is invoked with the Class object
            // as its target, which Java ignores for a static method. Any failure, including the
            // class being absent from the classpath, is swallowed, leaving only the first License
            // updated.
            Class<?> clz = Class.forName("com.torrerio.data.License");
            Method method = clz.getMethod("setSpecifyLicenseXML", String.class);
            method.invoke(clz, licenseTxt);
        } catch (Exception e) {
        }
    }

    public static String getLicenseTxt() {
        // Reads back only the first License's value, not the copy set by reflection.
        return License.getSpecifyLicenseXML();
    }

    public static boolean coreLicExist() {
        // A trial version always reports false, even if core licenses are allowed; otherwise the
        // result is true as soon as any CoreLics type passes isAllowedLicense with false as its
        // second argument.
        if (LicenseChecker.isTrialVersion()) {
            return false;
        }
        for(LicenseType lics : LicenseChecker.CoreLics){
            if(LicenseChecker.isAllowedLicense(lics, false)){
                return true;
            }
        }
        return false;
    }

    public static boolean activeAndCheckMLicense() {
        // With mServer false, the candidate list stays empty and the method returns false without
        // connecting anything.
        ArrayList<ProductType> resultPds = new ArrayList<>();
        addMServerProductTypes(resultPds);

        // One License from the factory is reused for every candidate, connecting to each in turn.
        License license = licenseFactory.getLicense();
        for (ProductType productType : resultPds) {
            int connectResult = license.connect(productType);
            // The first candidate whose connect and verify both return 0 is registered as the sole
            // product for the CORE, PLOT2D and PLOT3D sets; the remaining candidates are not
            // tried.
            if (connectResult == 0 && license.verify() == 0) {
                ArrayList<ProductType> pds = new ArrayList<>();
                pds.add(productType);
                License.setProductSetLicenses(ProductSet.CORE,pds);
                License.setProductSetLicenses(ProductSet.PLOT2D,pds);
                License.setProductSetLicenses(ProductSet.PLOT3D,pds);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds all trial product types in trial mode; otherwise it adds at most one MSERVER type,
     * checking the highest tier first and, within each tier, 32 cores, then 16, then plain. For
     * example, with ENTERPRISE and PROFESSIONAL_32CORES both allowed, MSERVER_ENTERPRISE is added.
     * BASIC tiers add nothing.
     */
    private static void addMServerProductTypes(ArrayList<ProductType> pds) {
        if (!mServer) {
            return;
        }
        if (LicenseChecker.isTrialVersion()) {
            pds.addAll(Toolkit.getTrialProductTypes());
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ULTRA_32CORES)) {
            pds.add(ProductType.MSERVER_ULTRA_32CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ULTRA_16CORES)) {
            pds.add(ProductType.MSERVER_ULTRA_16CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_32CORES)) {
            pds.add(ProductType.MSERVER_ENTERPRISE_32CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE_16CORES)) {
            pds.add(ProductType.MSERVER_ENTERPRISE_16CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.ENTERPRISE)) {
            pds.add(ProductType.MSERVER_ENTERPRISE);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_32CORES)) {
            pds.add(ProductType.MSERVER_PROFESSIONAL_32CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL_16CORES)) {
            pds.add(ProductType.MSERVER_PROFESSIONAL_16CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.PROFESSIONAL)) {
            pds.add(ProductType.MSERVER_PROFESSIONAL);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_32CORES)) {
            pds.add(ProductType.MSERVER_STANDARD_32CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD_16CORES)) {
            pds.add(ProductType.MSERVER_STANDARD_16CORES);
        } else if (LicenseChecker.isAllowedLicense(LicenseType.STANDARD)) {
            pds.add(ProductType.MSERVER_STANDARD);
        }
    }

    /**
     * 网络许可或本地许可。
     * @see LicenseMode
     */
    public static LicenseMode getLicenseMode() {
        // Delegates to LicenseChecker on each call; nothing is cached here.
        return LicenseChecker.getLicenseMode();
    }

    public static boolean getIsServerBasicVersion() {
        return serverBasic;
    }
    public static void setIsMServerVersion(boolean isMServer) {
        // Affects only code that reads mServer live; extendLics keeps the contents it was given at
        // class initialization.
        mServer = isMServer;
    }

    public static boolean getMServerVersion() {
        return mServer;
    }

    static public void setIsServerBasicVersion(boolean isServerBasic) {
        // Overrides the environment-derived value for later calls to getIsServerBasicVersion.
        serverBasic = isServerBasic;
    }
}
