/*
 * Opens a license-server connection on a BsLicense object and reports whether it became open.
 * openBsLicense sets the server URL and a product type, calls open() and then polls isOpen()
 * through waitForOpen. The mServer environment flag is read once at class loading and overrides
 * the product type.
 */
package com.torrerio.services.licenses;

import com.torrerio.bslicense.BsLicense;
import com.torrerio.bslicense.SupermapProductType;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class BsLicenseTool {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(ClassicLicenseManager.class, resourceManager);
    private static int defaultTimeout = 10;
    private static long pollIntervalMillis = 100;
    private static final String mServerEnvName = "mServer";
    /**
     * True only when the mServer environment variable equals "true" in any letter case; an unset
     * variable gives false.
     */
    private static boolean mServerEnabled = StringUtils.equalsIgnoreCase(System.getenv(mServerEnvName), "true");

    public static boolean isMServer(){
        return mServerEnabled;
    }

    /**
     * Polls isOpen() once per step with a 100 ms pause, so the timeout counts steps rather than
     * seconds: the default of 10 gives about one second of waiting before false is returned.
     */
    private static boolean waitForOpen(BsLicense bsLicense, int timeoutSeconds) {

        for (int i = 0; i < timeoutSeconds; i++) {
            if (bsLicense.isOpen()) {
                return true;
            }

            try {
                Thread.sleep(pollIntervalMillis);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes each later sleep in this loop throw at once,
                // so an interrupted wait ends quickly.
                Thread.currentThread().interrupt();
                logger.warn(e.getMessage());
            }
        }
        return false;
    }

    public static boolean connectBsLicense(BsLicense bsField, WebLicenseSetting webLicenseSetting) {
        return openBsLicense(bsField, webLicenseSetting, defaultTimeout);
    }

    public static boolean openBsLicense(BsLicense bsField, WebLicenseSetting webLicenseSetting, int timeout) {

        if(webLicenseSetting.url == null){
            return false;
        }

        bsField.setServerUrl(webLicenseSetting.url);
        switch (ProductTypeUtil.getProductType()){
            case iPortal:
                bsField.setProductType(SupermapProductType.IPORTAL);
                break;
            case iEdge:
                bsField.setProductType(SupermapProductType.IEDGE);
                break;
            default:
                bsField.setProductType(SupermapProductType.ISERVER);
        }
        if (mServerEnabled) {
            bsField.setProductType(SupermapProductType.MSERVER);
        }

        bsField.open();

        return waitForOpen(bsField, timeout);
    }
}
