/*
 * Decides whether a named process is licensed by mapping process names to product sets, with a
 * default set as fallback, and checking each set's licenses through License. The outcome for each
 * product set is stored in a cache after its first check and reused on later calls.
 */
package com.torrerio.sps.license;

import com.torrerio.License;
import com.torrerio.ProductSet;
import com.torrerio.ProductType;
import com.torrerio.sps.core.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseVerifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseVerifier.class);

    private ProductSet defaultProductSet;

    private final Map<Name, ProductSet> processProductSetMap = new HashMap<>();

    private final Map<ProductSet, Boolean> productSetCache = new HashMap<>();

    public void setDefaultProductSet(ProductSet defaultProductSet) {
        // Only the first non-null value is kept; later calls, including with null, leave it
        // unchanged.
        if (this.defaultProductSet == null && defaultProductSet != null) {
            this.defaultProductSet = defaultProductSet;
        }
    }

    public void setProcessProductSet(Name name, ProductSet productSet) {
        processProductSetMap.put(name, productSet);
    }

    public ProductSet getProcessProductSet(Name name) {
        return processProductSetMap.get(name);
    }

    public boolean verify(Name name) {
        // A name with no mapping uses the default set; a null set from either source verifies as
        // true.
        return verify(processProductSetMap.getOrDefault(name, defaultProductSet));
    }

    private boolean verify(ProductSet productSet) {
        if (productSet == null) {
            return true;
        }

        Boolean cacheResult = productSetCache.get(productSet);
        if (cacheResult != null) {
            return cacheResult;
        }
        boolean flag = verifyProductTypes(License.getProductSetLicenses(productSet));

        // If no product-set license connects, desktop trial licenses are tried as a fallback.
        if (!flag) {
            flag = verifyProductTypes(License.getDesktopTrialLicenses());
        }

        // Both true and false outcomes are cached, so a failed set is not checked again.
        productSetCache.put(productSet, flag);
        return flag;
    }

    private boolean verifyProductTypes(ArrayList<ProductType> productTypes) {
        boolean flag = false;
        if (productTypes != null) {
            try {
                License license = new License();
                for (ProductType productType : productTypes) {
                    // A connect return of 0 counts as success, and the scan stops at the first
                    // one.
                    if (license.connect(productType) == 0) {
                        flag = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            }
        }
        return flag;
    }
}
