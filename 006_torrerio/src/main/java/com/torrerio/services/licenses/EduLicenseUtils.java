/*
 * Aligns the expiry of license entries with the education license. standardize does nothing unless
 * EduLicenseManager has an instance whose last fetch succeeded; it then parses that license's
 * validity with yyyy-MM-dd and writes the date and its formatted text into every entry of the
 * given LicenseInfo. The entries must be ModuleLicenseEntryInfo objects, since the raw-type cast
 * is only checked per element in the loop. A parse failure is logged and leaves all entries
 * unchanged.
 */
package com.torrerio.services.licenses;

import com.torrerio.services.components.commontypes.EduLicenseInfo;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public final class EduLicenseUtils {
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil.getLocLogger(CloudLicenseManager.class, resourceManager);
	public static void standardize(LicenseInfo licenseInfo) {
		EduLicenseManager instance = EduLicenseManager.getInstance();
		if(instance==null || !instance.isAvailable()){
			return;
		}
		EduLicenseInfo currentUserLicenseInfos = instance.getCurrentUserLicenseInfos();
		String validity = currentUserLicenseInfos.validity;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(validity);
			for (ModuleLicenseEntryInfo entryInfo : (List<ModuleLicenseEntryInfo>) (List) licenseInfo.entryInfos) {
				entryInfo.expireDateTime = sdf.format(date);
				entryInfo.expireDate = date;
			}
		} catch (ParseException e) {
			logger.debug(e.getMessage(), e);
			logger.warn(e.getMessage());
		}
	}
}
