/*
 * Passes license text, enabled modules and master server address to LicenseTextUpdateListener
 * instances. A newly added listener is called once right away with the current values and is then
 * registered on listenerDelegate. Later validity changes reach the registered listeners through
 * that delegate, but only when the license becomes valid.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.LicenseTextSharer;
import com.torrerio.server.api.LicenseTextUpdateListener;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class LicenseTextSharerImpl implements LicenseTextSharer,
		LicenseValidChangeListener {
	private static final LocLogger logger = LogUtil.getLocLogger(
			LicenseTextSharerImpl.class, new ResourceManager(Resource.class));

	private LicenseTextUpdateListener listenerDelegate = SimpleEventHelper
			.createDelegate(LicenseTextUpdateListener.class);

	@Override
	public void addLicenseChangeListener(LicenseTextUpdateListener listener) {
		// A null listener is neither notified nor registered.
		if (listener == null) {
			return;
		}
		// Read fresh on each call, so the first notification matches the license state at
		// registration time.
		String text = LicenseTool.getLicenseTxt();
		logger.debug("LicenseTextSharerImpl.addLicenseChangeListener, licenseText: "
				+ text);
		// 不是默认授权的，一定是有授权文件的。
		if (StringUtils.isNotBlank(text)
				|| LicenseMode.DefaultLicense.equals(LicenseChecker
						.getLicenseMode())) {
			listener.licenseChange(text, LicenseChecker.getEnablemodules(),
					LicenseChecker.getMasterServerAddress());
		}
		SimpleEventHelper.addListener(listenerDelegate, listener);
	}

	@Override
	public void removeListener(LicenseTextUpdateListener listener) {
		logger.debug("LicenseTextSharerImpl.removeListener, license removed.");
		SimpleEventHelper.removeListener(listenerDelegate, listener);
	}

	@Override
	public void change(boolean valid) {
		// An invalid license sends nothing, so listeners keep the last text they were given.
		if (valid) {
			String text = LicenseTool.getLicenseTxt();
			logger.debug("LicenseTextSharerImpl.change, licenseText: " + text);
			listenerDelegate.licenseChange(text,
					LicenseChecker.getEnablemodules(),
					LicenseChecker.getMasterServerAddress());
		}
	}

}
