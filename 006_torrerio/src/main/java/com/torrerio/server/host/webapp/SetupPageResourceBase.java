/*
 * Holds the environment-check state shared by the setup resources, plus the two checks that fill
 * it. One check compares the UGO version in the jar holding License with the system's UGO version.
 * The other runs the license check and detects whether the native library links. Subclasses call
 * these checks and then read the protected flags and version strings.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.data.License;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

public class SetupPageResourceBase extends JaxrsResourceBase {

	protected int licenseCode = -1;
	protected String licErrorMsg = "";
	/**
	 * Static, so a native-library failure recorded by one instance is seen by every instance; the
	 * shown code never resets it.
	 */
	protected static boolean isUGODllError = false;
	protected boolean isLicenseError = false;
	protected boolean isUGOVersionError = false;
	protected boolean isJDKVersionError = false;
	protected String systemUGOVersion = "";
	protected String iserverUGOVersion = "";

    protected void checkUGOVersion() throws IOException {
		// The version comparison is skipped entirely once a native-library failure has been
		// recorded.
		if (!isUGODllError) {
			URI location = null;
			try {
			    Class clazz = (Class) License.class;
                location = clazz.getProtectionDomain().getCodeSource()
						.getLocation().toURI();
			} catch (URISyntaxException e) {
				isUGOVersionError = true;
				return;
			}
			File file = new File(location.getSchemeSpecificPart());
			String absolute = file.getAbsolutePath();
			int dotIndex = absolute.indexOf(".jar");
			int startIndex = absolute.indexOf('/');
			// Cuts the path down to the jar file. For /opt/app/lib/x.jar, startIndex is 0 and the
			// cut gives opt/app/lib/x.jar, which the non-Windows branch turns back into
			// /opt/app/lib/x.jar. With no '/', indexOf returns -1 and the cut starts at 0.
			String ugoDllPath = absolute.substring(startIndex + 1, dotIndex + 4);
			String OS = (String) System.getProperties().get("os.name");
			if (!OS.toLowerCase().contains("windows")) {
				ugoDllPath = "/" + ugoDllPath;
			}
			iserverUGOVersion = Tool.getLocalUGOVersion(ugoDllPath);
            systemUGOVersion = Tool.getSystemUGOVersion();
			// An empty system version counts as an error without any comparison.
			if (StringUtils.isEmpty(systemUGOVersion)) {
				isUGOVersionError = true;
			} else {
				if (!Tool.isGreatUGOVersion(systemUGOVersion, iserverUGOVersion, true)) {
					isUGOVersionError = true;
				}
			}
		}
	}


    protected void checkLicenseAndUGODll() {
	    try {
            com.torrerio.services.providers.LicenseChecker.checkLicenseAndScheduleVerifyTask();
            licenseCode =  com.torrerio.services.providers.LicenseChecker.getCode();
            // Any non-zero code from the checker is a license error; this method only ever sets
            // the flag, never clears it.
            if(licenseCode != 0) {
                isLicenseError = true;
            }

        } catch (UnsatisfiedLinkError e) {
            // A failure to link the native library is recorded as a DLL error, separately from the
            // license error.
            isUGODllError = true;
		} catch (InvalidLicenseException e) {
			isLicenseError = true;
			licErrorMsg = e.getMessage();
        }
    }
}
