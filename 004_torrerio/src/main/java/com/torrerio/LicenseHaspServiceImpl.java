/*
 * Implements the license service on top of a Hasp key object. connect logs in with a scope XML
 * chosen by the shared connection mode, verify probes the session with an encrypt call and
 * reconnects on failure, and the getters read user fields, feature details or a host fingerprint
 * from the key. Connection mode, server, retry count and the config-loaded flag are static, so
 * every instance shares them and a setter called on one changes them for all. The first
 * construction, while mode and server are still at their defaults, loads them from an XML config
 * file. Call connect before verify or the readers; until then most of them return empty values or
 * the load-library error code.
 */
package com.torrerio;

import Aladdin.Hasp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LicenseHaspServiceImpl implements LicenseService {

	/**
	 * Sets both how many attempts connect makes and how many encrypt retries verify makes after a
	 * reconnect; it is shared by all instances and changed through the static setter.
	 */
	private static int tolerantCount = 1; // 容忍次数
	/**
	 * Passed unchanged to every login, loginScope and getInfo call.
	 */
	static final String vendorCode = "JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXzYvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHVxgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNsYnkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZXxfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFRZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201Tp/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1WxINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=";
	private Hasp hasp;
	/**
	 * Product type from the last connect, kept so verify can reconnect with the same value.
	 */
	private int ugcValue;

	/**
	 * String.replace swaps this marker for content in each template, and the templates nest: for
	 * example, a filled hostname element is placed inside the haspscope wrapper.
	 */
	private static final String PLACEHOLDER = "@_@";
	private static final String XML_SCOPE_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>"
			+ PLACEHOLDER + "</haspscope>";
	private static final String HASP_TEMPLATE = "<hasp type=\"HASP-HL\" >"
			+ PLACEHOLDER + "</hasp>";
	private static final String HOSTNAME_TEMPLATE = "<license_manager hostname=\""
			+ PLACEHOLDER + "\" />";
	private static final String IP_TEMPLATE = "<license_manager ip=\""
			+ PLACEHOLDER + "\" />";
	private static final String HASP_ID_TEMPLATE = "<hasp id=\"" + PLACEHOLDER
			+ "\" />";
    /**
     * Returned when verify finds no Hasp object and when connect makes no attempt at all.
     */
    static int SuperMap_License_Error_Hasp_Load_Library_Error = 4001;

	static String PROGRAM_PATH = "C:/Program Files/Common Files/SuperMap/License/";
	static String OPT_PATH = "/opt/SuperMap/License/";
	private static LicenseConnectMode connectMode = LicenseConnectMode.DEFAULT;
	private static String connectServer = "";
	/**
	 * Set at the very start of FindAndReadConfig, so the constructor triggers the search at most
	 * once, even when no file is found.
	 */
	private static boolean configLoaded = false;

	public LicenseHaspServiceImpl() {
		// The config is read only while mode and server still hold their defaults; once a setter
		// has changed either one, constructing a new instance never overwrites it.
		if (configLoaded == false && connectMode == LicenseConnectMode.DEFAULT
				&& connectServer.equals("")) {
			FindAndReadConfig();
		}
	}

	@Override
	public void dispose() {
		disconnect();
	}

	@Override
	public int connect(ProductType type) {
		return connect(type.getUGCValue());
	}

	@Override
	public int connect(int productType, boolean bHasTryfunc) {
		return connect(productType);
	}

	@Override
	public int connect(int productType) {
		// Logs out any earlier session first, so each connect starts from a fresh login.
		disconnect();
		int error = SuperMap_License_Error_Hasp_Load_Library_Error;
		this.ugcValue = productType;
		// Each attempt builds a new Hasp and logs in, and the loop stops at the first zero error.
		// With tolerantCount at 0 or below no attempt runs and 4001 is returned.
		for (int i = 0; i < tolerantCount; i++) {
			hasp = new Hasp(productType);
			if (hasp == null) {
				return error;
			}
			login();
			error = hasp.getLastError();
			if (error == 0) {
				break;
			}
		}
		return error;
	}

	@Override
	public String getLicenseConnectServer() {
		return connectServer;
	}

	@Override
	public void setLicenseConnectServer(String serverName) {
		// Static, so the new server applies to every instance at its next login or getC2V.
		connectServer = serverName;
	}

	@Override
	public LicenseConnectMode getLicenseConnectMode() {
		return connectMode;
	}

	@Override
	public void setLicenseConnectMode(LicenseConnectMode connectmode) {
		connectMode = connectmode;
	}

	public static void setLicenseConnectTolerantCount(int count) {
		tolerantCount = count;
	}

	public static int getLicenseConnectTolerantCount() {
		return tolerantCount;
	}

	@Override
	public String getC2V() {
		// Builds a Hasp with 0L when no connect has happened, so getInfo has an object to call.
		if (hasp == null) {
			hasp = new Hasp(0L);
		}
		String sCHasp = "";
		String ret = "";
		String hostLocal = "localhost";
		// The local hostname scope is the fallback for every mode value other than 5 and 6; case 3
		// builds the same string again.
		sCHasp = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, hostLocal);

		switch (connectMode.getUGCValue()) {
		case 3:
			sCHasp = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, hostLocal);
			break;
		case 5:
			sCHasp = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, connectServer.trim());
			break;
		case 6:
			sCHasp = IP_TEMPLATE.replace(PLACEHOLDER, connectServer.trim());
			break;
		default:
			break;
		}
		sCHasp = XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, sCHasp);
		String fingerprint = "<haspformat format=\"host_fingerprint\"/>";
		// Requests the host fingerprint format within that scope and returns the result string
		// unchanged.
		ret = hasp.getInfo(sCHasp, fingerprint, vendorCode);
		return ret;
	}

	/**
	 * Picks the login style from the mode's UGC value. Case 0 logs in without a scope, the other
	 * listed cases wrap an element built from connectServer in the haspscope template, and any
	 * other value makes no login call, so connect reads whatever last error hasp already holds.
	 */
	private void login() {
		String scopeXML = "";
		String hostLocal = "localhost";
		String hostRemote = "";
		String addrRemote = "";
		String ServerId = "";

		switch (connectMode.getUGCValue()) {

		case 0:
			hasp.login(vendorCode);
			break;

		case 1:
			// With no server, the hasp element stays empty and only the key type restricts the
			// scope. A trimmed value made of four dot-separated digit groups becomes an ip
			// element; anything else becomes a hostname element.
			if (connectServer.isEmpty())
				hostRemote = "";
			else if (connectServer.trim().matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
				addrRemote = connectServer.trim();
				hostRemote = IP_TEMPLATE.replace(PLACEHOLDER, addrRemote);
			} else {
				hostRemote = connectServer.trim();
				hostRemote = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, hostRemote);
			}
			scopeXML = HASP_TEMPLATE.replace(PLACEHOLDER, hostRemote);
			scopeXML = XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, scopeXML);
			hasp.loginScope(scopeXML, vendorCode);
			break;

		case 3:
			hostLocal = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, hostLocal);
			hasp.loginScope(
					XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, hostLocal),
					vendorCode);
			break;

		case 7:
			// In this case the server text is treated as a key id and placed in a hasp id element.
			ServerId = connectServer.trim();
			scopeXML = HASP_ID_TEMPLATE.replace(PLACEHOLDER, ServerId);
			hasp.loginScope(
					XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, scopeXML),
					vendorCode);
			break;

		case 5:
			hostRemote = connectServer.trim();
			hostRemote = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, hostRemote);
			hasp.loginScope(
					XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, hostRemote),
					vendorCode);
			break;

		case 6:
			addrRemote = connectServer.trim();
			addrRemote = IP_TEMPLATE.replace(PLACEHOLDER, addrRemote);
			hasp.loginScope(
					XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, addrRemote),
					vendorCode);
			break;
		case 4:
		       // Prefixes the local hostname with a tilde inside the hostname element, which is
		       // how this case differs from case 3.
		       hostLocal = HOSTNAME_TEMPLATE.replace(PLACEHOLDER, "~"+hostLocal);
				hasp.loginScope(
					XML_SCOPE_TEMPLATE.replace(PLACEHOLDER, hostLocal),
					vendorCode);
			break;
		default:
			break;
		}
	}

	@Override
	public int verify() {
		if (hasp == null) {
			return SuperMap_License_Error_Hasp_Load_Library_Error;
		}
		int i = -1;
		// The sixteen zero bytes serve only as a probe; encrypt's error code shows whether the
		// session still works.
		byte[] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0 };
		if (hasp != null) {
			hasp.encrypt(data);
			i = hasp.getLastError();
		}

		// When the probe fails, verify reconnects with the product type stored by connect and then
		// retries encrypt up to tolerantCount times; the value returned is the reconnect's error
		// code, which is 0 once the reconnect has succeeded.
		if (i != 0) {
			int error = connect(ugcValue);
			if (error == 0) {
				for (i = 0; i < LicenseHaspServiceImpl.tolerantCount; i++) {
					hasp.encrypt(data);
					if (hasp.getLastError() == 0) {
						return error;
					}
				}
			}
			return error;
		}
		return i;
	}

	@Override
	public void disconnect() {
		// Logout failures are swallowed so that dispose and connect carry on regardless; the hasp
		// reference itself is kept.
		try {
			if (hasp != null) {
				hasp.logout();
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public String getUser() {
		// Fields are addressed by position in the '|'-separated text: 0 is the user, 1 the company
		// and 2 the short company.
		return getField(0);
	}

	@Override
	public String getCompany() {
		return getField(1);
	}

	@Override
	public String getShortCompany() {
		return getField(2);
	}

	/**
	 * 读取字段
	 */
	private String getField(Integer index) {
		// Returns "" when there is no Hasp, when verify fails, when the read fails, or when the
		// index lies past the last part.
		int i = 0;
		byte[] m = new byte[256];
		String sRet = "";

		if (hasp == null) {
			return sRet;
		}
		if (verify() != 0) {
			return sRet;
		}
		// Reads 256 bytes from offset 0 of file id 65525L into m; verify has already run, and it
		// may have reconnected.
		hasp.read(65525L, i, m);
		if (0 != hasp.getLastError()) {
			return sRet;
		}

		String content = "";
		try {
			content = new String(m, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// For example, the bytes of "u|c|s" followed by zero padding decode to that text plus
		// U+0000 characters; trim strips those, so index 1 yields "c". split also drops trailing
		// empty parts, so "a|b|" gives only two parts.
		List<String> result = Arrays.asList(content.trim().split("\\|"));
		if (!result.isEmpty() && result.size() > index) {
			return result.get(index);
		}
		return sRet;
	}

	@Override
	public String toString() {
		// Always returns an empty string, because the buffer is never filled.
		StringBuffer result = new StringBuffer();
		return result.toString();
	}

	@Override
	public LicenseFeatureInfo getFeatureInfo() {
		LicenseFeatureInfo featureInfo = null;
		if (hasp == null) {
			return featureInfo;
		}
		// Requests the id, name, state flags, license and concurrency details, and the key's id
		// and type for the logged-in feature.
		String scope = "<haspformat root=\"hasp_info\">"
				+ "    <feature>" + "       <attribute name=\"id\" />"
				+ "       <attribute name=\"name\" />"
				+ "       <attribute name=\"locked\" />"
				+ "       <attribute name=\"expired\" />"
				+ "       <attribute name=\"disabled\" />"
				+ "       <attribute name=\"usable\" />"
				+ "       <attribute name=\"vmenabled\" />"
				+ "           <element name=\"license\" />"
				+ "       <element name=\"concurrency\" />"
				+ "         <hasp>" + "          <attribute name=\"id\" />"
				+ "          <attribute name=\"type\" />"
				+ "        </hasp>" + "    </feature>" + "</haspformat>";
		// verify may reconnect first; on a verify or getSessionInfo error, featureInfo stays null.
		if (verify() == 0) {

			String result = hasp.getSessionInfo(scope);
			if (0 == hasp.getLastError()) {
				StringReader xmlSr = new StringReader(result);
				InputSource xmlIs = new InputSource(xmlSr);
				DocumentBuilderFactory xmlDbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder xmlDb = null;

				// keep external entities and DTDs out of the parsed document
				try {
					xmlDbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlDbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xmlDbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				try {
					xmlDb = xmlDbf.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				Document xmlDocument = null;
				try {
					xmlDocument = xmlDb.parse(xmlIs);
					// 解析全部xml内容
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Element root = xmlDocument.getDocumentElement();
				// Only the first feature, license, concurrency and hasp elements are read, so a
				// reply listing several features describes just the first one.
				Element feature = License.getFirstElementByName(root, "feature");
				long featureID = parseLongOrMin(feature.getAttribute("id"));
				String name = feature.getAttribute("name");
				boolean vmenabled = parseBoolean(feature
						.getAttribute("vmenabled"));
				boolean locked_local = parseBoolean(feature
						.getAttribute("locked"));
				Element license = License.getFirstElementByName(feature, "license");
				String licensetype = License.getFirstElementByName(license,
						"license_type").getFirstChild().getNodeValue();
				// A feature counts as a trial only when it is not locked and license_type is
				// exactly "trial".
				boolean istrial = !locked_local
						&& licensetype.equals("trial");
				// the last value read from the license element decides the expiration check below
				String initime_start = licensetype;
				java.util.Calendar cal = java.util.Calendar.getInstance();
				// Clearing resets the calendar to the epoch start, so the time_start seconds are
				// counted from 1970.
				cal.clear();

				Element time_start = License.getFirstElementByName(license,
						"time_start");
				if (time_start != null) {
					initime_start = time_start.getFirstChild().getNodeValue();
					// Adds time_start plus 28800 seconds (eight hours). For example, a time_start
					// of 1000000000 gives 1000028800 seconds after the epoch, which falls in 2001
					// and is kept as it is.
					cal.add(Calendar.SECOND, parseIntOrMin(initime_start)
							+ 28800);
				}
				// A date still in 1970, including the case where time_start is absent, becomes
				// year 9999 with month and day unchanged.
				if (cal.get(java.util.Calendar.YEAR) == 1970) {
					cal.set(java.util.Calendar.YEAR, 9999);
				}
				java.util.Date startdate = cal.getTime();

				Element total_time = License.getFirstElementByName(license,
						"total_time");
				String tmptime = initime_start;

				// total_time is added on top of the start, which may already be in year 9999. For
				// example, a start at 1000028800 with a total_time of 86400 gives an end exactly
				// one day later.
				if (total_time != null) {
					tmptime = total_time.getFirstChild().getNodeValue();
					cal.add(Calendar.SECOND, parseIntOrMin(tmptime));
				}
				if (cal.get(java.util.Calendar.YEAR) == 1970) {
					cal.set(java.util.Calendar.YEAR, 9999);
				}
				java.util.Date enddate = cal.getTime();
				// When that value reads "expiration" in any case, the end date comes from exp_date
				// instead: its seconds are multiplied by 1000 to get milliseconds.
				if ("expiration".equalsIgnoreCase(tmptime)) {
					Calendar tCal = Calendar.getInstance();
					long ltime_t = Long
							.parseLong(License.getFirstElementByName(license,
									"exp_date").getFirstChild().getNodeValue());
					ltime_t = ltime_t * 1000;
					tCal.setTimeInMillis(ltime_t);
					enddate = tCal.getTime();
				}

				Element concurrency = License.getFirstElementByName(feature,
						"concurrency");
				String connum_tmp = License.getFirstElementByName(concurrency,
						"seats").getFirstChild().getNodeValue();
				int connum = 0;
				// "unlimited" seats map to 0xffff (65535); any other text goes through
				// parseIntOrMin, so a non-number becomes Integer.MIN_VALUE.
				if (connum_tmp.equals("unlimited")) {
					connum = 0xffff;
				} else {
					connum = parseIntOrMin(connum_tmp);
				}
				String export_lvl = License.getFirstElementByName(concurrency,
						"export").getFirstChild().getNodeValue();

				// This local variable is the XML element and shadows the hasp field for the rest
				// of the block.
				Element hasp = License.getFirstElementByName(feature, "hasp");
				long haspid = parseLongOrMin(hasp.getAttribute("id"));
				String type = hasp.getAttribute("type");

				String hasptype = "";
				// Type text containing HL maps to "Hardware Key", text containing SL to "Soft
				// License", and anything else to an empty string.
				if (type.contains("HL")) {
					hasptype = "Hardware Key";
				} else if (type.contains("SL")) {
					hasptype = "Soft License";
				}

				String svrtype = "";
				// Feature ids below 10000, including the MIN_VALUE that an unparsable id produces,
				// give "700"; ids from 10000 to 19998 give "900"; larger ids give "".
				if (featureID < 10000) {
					svrtype = "700";
				} else if (featureID > 9999 && featureID < 19999) {
					svrtype = "900";
				}

				featureInfo = new LicenseFeatureInfo(featureID, name,
						export_lvl, istrial, vmenabled, connum, startdate,
						enddate, haspid, hasptype, svrtype, 1, "");
			}
		}
		return featureInfo;
	}

	/**
	 * Returns Integer.MIN_VALUE instead of throwing when the text is null or not numeric.
	 */
	private static int parseIntOrMin(String intStr) {
		int result = Integer.MIN_VALUE;
		try {
			result = Integer.parseInt(intStr);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * Returns Long.MIN_VALUE on null or non-numeric text, which puts an unparsable feature id into
	 * the "700" branch.
	 */
	private static long parseLongOrMin(String longStr) {
		long result = Long.MIN_VALUE;
		try {
			result = Long.parseLong(longStr);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * Only "true", ignoring case, gives true; an empty or missing attribute gives false.
	 */
	private static boolean parseBoolean(String str) {
		return Boolean.parseBoolean(str);
	}

	@Override
	public String getErrorMessage(int errorCode) {
		String retStr = "";
		switch (errorCode) {
		case 0:
			retStr = "ok";
			break;
		case 1:
			retStr = "hasp_mem_range";
			break;
		case 2:
			retStr = "hasp_inv_prognum_opt";
			break;
		case 3:
			retStr = "hasp_insuf_mem";
			break;
		case 4:
			retStr = "hasp_tmof";
			break;
		case 5:
			retStr = "hasp_access_denied";
			break;
		case 6:
			retStr = "hasp_incompat_feature";
			break;
		case 7:
			retStr = "hasp_container_not_found";
			break;
		case 8:
			retStr = "hasp_too_short";
			break;
		case 9:
			retStr = "hasp_inv_hnd";
			break;
		case 10:
			retStr = "hasp_inv_fileid";
			break;
		case 11:
			retStr = "hasp_old_driver";
			break;
		case 12:
			retStr = "hasp_no_time";
			break;
		case 13:
			retStr = "hasp_sys_err";
			break;
		case 14:
			retStr = "hasp_no_driver";
			break;
		case 15:
			retStr = "hasp_inv_format";
			break;
		case 16:
			retStr = "hasp_req_not_supp";
			break;
		case 17:
			retStr = "hasp_inv_update_obj";
			break;
		case 18:
			retStr = "hasp_keyid_not_found";
			break;
		case 19:
			retStr = "hasp_inv_update_data";
			break;
		case 20:
			retStr = "hasp_inv_update_notsupp";
			break;
		case 21:
			retStr = "hasp_inv_update_cntr";
			break;
		case 22:
			retStr = "hasp_inv_vcode";
			break;
		case 23:
			retStr = "hasp_enc_not_supp";
			break;
		case 24:
			retStr = "hasp_inv_time";
			break;
		case 25:
			retStr = "hasp_no_battery_power";
			break;
		case 26:
			retStr = "hasp_no_ack_space";
			break;
		case 27:
			retStr = "hasp_ts_detected";
			break;
		case 28:
			retStr = "hasp_feature_type_not_impl";
			break;
		case 29:
			retStr = "hasp_unknown_alg";
			break;
		case 30:
			retStr = "hasp_inv_sig";
			break;
		case 31:
			retStr = "hasp_feature_not_found";
			break;
		case 32:
			retStr = "hasp_no_log";
			break;
		case 33:
			retStr = "hasp_local_comm_err";
			break;
		case 34:
			retStr = "hasp_unknown_vcode";
			break;
		case 35:
			retStr = "hasp_inv_spec";
			break;
		case 36:
			retStr = "hasp_inv_scope";
			break;
		case 37:
			retStr = "hasp_too_many_keys";
			break;
		case 38:
			retStr = "hasp_too_many_users";
			break;
		case 39:
			retStr = "hasp_broken_session";
			break;
		case 40:
			retStr = "hasp_remote_comm_err";
			break;
		case 41:
			retStr = "hasp_feature_expired";
			break;
		case 42:
			retStr = "hasp_old_lm";
			break;
		case 43:
			retStr = "hasp_device_err";
			break;
		case 44:
			retStr = "hasp_update_blocked";
			break;
		case 45:
			retStr = "hasp_time_err";
			break;
		case 46:
			retStr = "hasp_schan_err";
			break;
		case 47:
			retStr = "hasp_storage_corrupt";
			break;
		case 48:
			retStr = "hasp_no_vlib";
			break;
		case 49:
			retStr = "hasp_inv_vlib";
			break;
		case 50:
			retStr = "hasp_scope_results_empty";
			break;
		case 51:
			retStr = "hasp_vm_detected";
			break;
		case 52:
			retStr = "hasp_hardware_modified";
			break;
		case 53:
			retStr = "hasp_user_denied";
			break;
		case 54:
			retStr = "hasp_update_too_old";
			break;
		case 55:
			retStr = "hasp_update_too_new";
			break;
		case 56:
			retStr = "hasp_old_vlib";
			break;
		case 57:
			retStr = "hasp_upload_error";
			break;
		case 58:
			retStr = "hasp_inv_recipient";
			break;
		case 59:
			retStr = "hasp_inv_detach_action";
			break;
		case 60:
			retStr = "hasp_too_many_products";
			break;
		case 61:
			retStr = "hasp_inv_product";
			break;
		case 62:
			retStr = "hasp_unknown_recipient";
			break;
		case 63:
			retStr = "hasp_inv_duration";
			break;
		case 64:
			retStr = "hasp_clone_detected";
			break;
		case 65:
			retStr = "hasp_update_already_added";
			break;
		case 66:
			retStr = "hasp_hasp_inactive";
			break;
		case 67:
			retStr = "hasp_no_deatchable_feature";
			break;
		case 68:
			retStr = "hasp_too_many_hosts";
			break;
		case 69:
			retStr = "hasp_rehost_not_allowed";
			break;
		case 70:
			retStr = "hasp_license_rehosted";
			break;
		case 71:
			retStr = "hasp_rehost_already_applied";
			break;
		case 72:
			retStr = "hasp_cannot_read_file";
			break;
		case 400:
			retStr = "hasp_no_api_dylib";
			break;
		case 401:
			retStr = "hasp_inv_api_dylib";
			break;
		case 501:
			retStr = "hasp_inv_param";
			break;
		case 650:
			retStr = "hasp_inv_port_type";
			break;
		case 651:
			retStr = "hasp_inv_port";
			break;
		case 698:
			retStr = "hasp_not_impl";
			break;
		case 699:
			retStr = "hasp_int_err";
			break;
		default:
			break;
		}
		return retStr;
	}

	/**
	 * Searches the base path from License first, then the two fixed install paths, and parses the
	 * first file whose upper-cased name equals the configured file name.
	 */
	static void FindAndReadConfig() {
		configLoaded = true;

		ArrayList<String> path = new ArrayList<String>();
		path.add(License.getUGOBasePath());
		path.add(PROGRAM_PATH);
		path.add(OPT_PATH);

		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toUpperCase().equals(
						License.CONNECTION_CONFIG_FILE_NAME);
			}
		};
		String szFile = null;
		File file = null;
		for (String strPath : path) {
			// Null or empty paths are skipped. Within a directory the first listed match is used,
			// and File.listFiles does not define that order.
			if (strPath == null || strPath.isEmpty())
				continue;
			File DirPath = new File(strPath);
			if (DirPath.exists()) {
				File[] validFiles = DirPath.listFiles(filter);
				if (validFiles.length > 0) {
					szFile = validFiles[0].getAbsolutePath();
					break;
				}
			}
		}
		if (szFile != null) {
			DocumentBuilderFactory xmlDbf = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder xmlDb = null;

			// keep external entities and DTDs out of the parsed document
			try {
				xmlDbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlDbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlDbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			try {
				xmlDb = xmlDbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			Document xmlDocument = null;
			try {
				xmlDocument = xmlDb.parse(new File(szFile));
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Element root = xmlDocument.getDocumentElement();
			String temp = License.getElementValueByName(root, "ConnectMode")
					.trim().toUpperCase();
			// An empty ConnectMode leaves both mode and server unchanged. A non-empty value that
			// matches none of the branches keeps the current mode but still reads ConnectServer.
			if (temp.equals("")) {
				return;
			}
			if (temp.equals("HLONLY")) {
				connectMode = LicenseConnectMode.HL_ONLY;
			} else if (temp.equals("LOCALONLY")) {
				connectMode = LicenseConnectMode.LOCAL_ONLY;
			} else if (temp.equals("REMOTEONLY")) {
				connectMode = LicenseConnectMode.REMOTE_ONLY;
			} else if (temp.equals("SPECIFIEDHOSTNAME")) {
				connectMode = LicenseConnectMode.SPECIFIED_HOSTNAME;
			} else if (temp.equals("SPECIFIEDIP")) {
				connectMode = LicenseConnectMode.SPECIFIED_IP;
			} else if (temp.equals("SPECIFIEDKEYID")) {
				connectMode = LicenseConnectMode.SPECIFIED_KEYID;
			}

			temp = License.getElementValueByName(root, "ConnectServer").trim();
			connectServer = temp;
		}
	}

	@Override
	public Boolean isCloudLicense() {
		return false;
	}

	@Override
	public String getImplName() {
		return "HASP";
	}

	@Override
	public boolean writeMemory(int offset, byte[] content) {
		// Writes to file id 65524L, a different file from the one getField reads, and calls hasp
		// directly, so a Hasp must already exist.
		return hasp.write(65524L, offset, content);
	}

	@Override
	public boolean readMemory(int offset, byte[] content) {
		// Reads from the same file id that writeMemory uses, filling content starting at the given
		// offset.
		return hasp.read(65524L, offset, content);
	}
}
