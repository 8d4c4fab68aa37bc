package com.torrerio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): the licence
 * object the server asks. It asks the licence sources that are in the repo, for real: a licence
 * file (or the licence XML given in memory) through LicenseFileServiceImpl first, then the dongle
 * through LicenseHaspServiceImpl. With neither, connect refuses with the source's own error code.
 * The web licence source is not here and always refuses.
 */
public class License {

    static boolean g_debug = false;

    static String PROGRAM_PATH = LicenseFileServiceImpl.PROGRAM_PATH;

    static String OPT_PATH = LicenseFileServiceImpl.OPT_PATH;

    /** Name (upper case) of the dongle connection settings file, see LicenseHaspServiceImpl. */
    static final String CONNECTION_CONFIG_FILE_NAME = "LICENSE_CONNECTION.XML";

    /** No licence source could be asked (the code's own 4000, Cannot_Find_LicenseInstance). */
    static final int ERROR_NO_LICENSE_INSTANCE = 4000;

    private static String ugoBasePath;

    private static final Map<ProductSet, ArrayList<ProductType>> productSetLicenses = new EnumMap<ProductSet, ArrayList<ProductType>>(
            ProductSet.class);

    private LicenseService service;

    private int lastResult = ERROR_NO_LICENSE_INSTANCE;

    public int connect(ProductType product) {
        return connect(product.getUGCValue());
    }

    public int connect(int id) {
        return connect(id, true);
    }

    /**
     * Asks the licence file (or the in-memory licence XML) first, then the dongle. The first
     * source that accepts is kept; if none does, the file's error is returned when there is a
     * licence file, else the dongle's.
     */
    public int connect(int id, boolean isCheckSpecifyLicense) {
        disconnect();
        boolean memory = LicenseFileServiceImpl.checkCloudLicense();
        boolean file = LicenseFileServiceImpl.findAndReadLicFile();
        LicenseService fileService = null;
        int fileResult = ERROR_NO_LICENSE_INSTANCE;
        if (memory || file) {
            fileService = new LicenseFileServiceImpl();
            fileResult = fileService.connect(id, isCheckSpecifyLicense);
            if (fileResult == 0) {
                return keep(fileService, fileResult);
            }
        }
        LicenseService haspService = new LicenseHaspServiceImpl();
        int haspResult = haspService.connect(id);
        if (haspResult == 0 || fileService == null) {
            return keep(haspService, haspResult);
        }
        haspService.dispose();
        return keep(fileService, fileResult);
    }

    public int connect(int id, LicenseType licenseType) {
        disconnect();
        // LicenseType.WEB_LICENSE: the web licence server is not here
        return lastResult = ERROR_NO_LICENSE_INSTANCE;
    }

    private int keep(LicenseService service, int result) {
        this.service = service;
        this.lastResult = result;
        return result;
    }

    public int verify() {
        if (service == null) {
            return ERROR_NO_LICENSE_INSTANCE;
        }
        return lastResult = service.verify();
    }

    /**
     * The feature info of the connected licence, null unless the last connect or verify succeeded.
     */
    public LicenseFeatureInfo getFeatureInfo() {
        return service != null && lastResult == 0 ? service.getFeatureInfo() : null;
    }

    /**
     * The feature info the source found on the last connect, also when it refused it (expired or
     * not yet started licence file).
     */
    public LicenseFeatureInfo getWrapFeatureInfo() {
        return service != null ? service.getFeatureInfo() : null;
    }

    public void disconnect() {
        if (service != null) {
            service.disconnect();
            service.dispose();
            service = null;
        }
        lastResult = ERROR_NO_LICENSE_INSTANCE;
    }

    public void dispose() {
        disconnect();
    }

    public String getUser() {
        return service != null ? service.getUser() : "";
    }

    public String getCompany() {
        return service != null ? service.getCompany() : "";
    }

    public String getShortCompany() {
        return service != null ? service.getShortCompany() : "";
    }

    public boolean isCloudLicense() {
        return service != null && Boolean.TRUE.equals(service.isCloudLicense());
    }

    /**
     * Dongle status codes (1 to 699) are described by the dongle service, the rest by the licence
     * file service.
     */
    public static String getErrorMessage(int errorCode) {
        if (errorCode > 0 && errorCode < 700) {
            return new LicenseHaspServiceImpl().getErrorMessage(errorCode);
        }
        return new LicenseFileServiceImpl().getErrorMessage(errorCode);
    }

    public static String getSpecifyLicenseXML() {
        return LicenseFileServiceImpl.getSpecifyLicenseXML();
    }

    public static void setSpecifyLicenseXML(String value) {
        LicenseFileServiceImpl.setSpecifyLicenseXML(value);
    }

    public static String getUGOBasePath() {
        return ugoBasePath;
    }

    public static void setUGOBasePath(String path) {
        ugoBasePath = path;
    }

    public static synchronized ArrayList<ProductType> getProductSetLicenses(ProductSet productSet) {
        ArrayList<ProductType> licenses = productSetLicenses.get(productSet);
        return licenses == null ? new ArrayList<ProductType>() : new ArrayList<ProductType>(licenses);
    }

    public static synchronized void setProductSetLicenses(ProductSet productSet, ArrayList<ProductType> licenses) {
        productSetLicenses.put(productSet, new ArrayList<ProductType>(licenses));
    }

    public static synchronized void clearProductSetLicenses() {
        productSetLicenses.clear();
    }

    /**
     * The trial products: feature ids 65400 to 65419, the trial range of the licence file service
     * and of HaspRunner.reportTrialInfo. Each still needs a licence to connect.
     */
    public static List<ProductType> getTrialLicenses() {
        List<ProductType> trials = new ArrayList<ProductType>();
        for (int id = 65400; id <= 65419; id++) {
            trials.add(ProductType.newInstance(id));
        }
        return trials;
    }

    public static ArrayList<ProductType> getDesktopTrialLicenses() {
        return new ArrayList<ProductType>(getTrialLicenses());
    }

    /** The first MAC address of this machine, as the licence file service lists them; "" if none. */
    public static String getDefaultMac() {
        List<String> macs = LicenseFileServiceImpl.getMacList();
        return macs.isEmpty() ? "" : macs.get(0);
    }

    /** A locally administered (randomised) MAC address: bit 1 of the first octet is set. */
    public static boolean isRandomMac(String mac) {
        if (mac == null || mac.length() < 2) {
            return false;
        }
        try {
            return (Integer.parseInt(mac.substring(0, 2), 16) & 0x02) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text of the first element under element with that tag name, "" if there is none. */
    public static String getElementValueByName(Element element, String tag) {
        Element found = getFirstElementByName(element, tag);
        return found == null ? "" : found.getTextContent();
    }

    public static Element getFirstElementByName(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes != null && nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }
}
