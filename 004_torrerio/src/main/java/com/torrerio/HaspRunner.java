/*
 * Runs license operations against a Hasp key or license manager and reports the results either as
 * two-element string arrays (error code, payload) or as console tables. Each operation creates a
 * fresh Hasp(0) handle, builds XML scope, format or action strings, and passes the same vendor
 * code string; it reads getLastError immediately after each call. The two status methods parse the
 * returned XML with DOM, walk product and feature elements through childElement and firstNode, and
 * print rows padded by padRight to fixed byte widths. A static map from ProductType values to
 * localized names is built once when the class loads and is shared by all instances. serverIp is
 * per instance and must be set with SetServerIP before any call that should reach a non-local
 * license manager.
 */
package com.torrerio;

import Aladdin.Hasp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 基于Hasp接口实现的许可操作
 */
public class HaspRunner implements Runner {

	/**
	 * Maps each ProductType's getUGCValue, widened to long, to its localized name. It is filled
	 * once by the static initializer and read by licenseStatus to replace a feature's own name
	 * when that feature's ID is a key.
	 */
	private static HashMap<Long, String> productNames;
	// 打印输出的列宽
	private static int NAME_WIDTH = 40;
	private static int MODE_WIDTH = 8;
	private static int LOGINS_WIDTH = 8;

	/**
	 * License manager address inserted as-is into the license_manager ip attribute by detach,
	 * getR2H, getID, createinfofile and getC2V. The other operations build their scopes without
	 * it, so changing it does not affect them.
	 */
	private String serverIp = "localhost";

	static {
		// Runs once per class load, so the name map is populated before any instance method can
		// look names up.
		initProductNames();
	}

	/**
	 * Builds a detach action for one product and duration, scopes it to the license manager at
	 * serverIp, and hands both to transfer along with the recipient. It returns the error code as
	 * a string in slot 0 and the transfer output in slot 1. For example, duration 7 and productId
	 * "100" produce a message body of <detach><product
	 * id="100"><duration>7</duration></product></detach>.
	 */
	public String[] detach(int duration, String productId, String recipient) {
		String[] _export = new String[2];
		Hasp _hasp = new Hasp(0);
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<detach><product id=\"" + productId + "\"><duration>" + duration
				+ "</duration></product></detach>";
		String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<haspscope>" + "    <license_manager ip=\"" + serverIp
				+ "\" />" + "</haspscope>";
		int Id = -1;
		String local = _hasp.transfer(
				message,
				scope,
				"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
						+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
						+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
						+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
						+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
						+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
						+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
						+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
						+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
						+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
						+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
						+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
						+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=",
				recipient);
		// Read straight after transfer so the code describes that call; callers treat "0" as
		// success, as the rest of this class does.
		_export[0] = String.valueOf(_hasp.getLastError());
		_export[1] = local;
		return _export;
	}

	/**
	 * Passes the guid string to Hasp.update and returns the resulting error code with the input
	 * string echoed back in slot 1, not any output from the update.
	 */
	public String[] update(String guid) {
		String[] _export = new String[2];
		Hasp _hasp = new Hasp(0);
		_hasp.update(guid);
		_hasp.getLastError();
		_export[0] = String.valueOf(_hasp.getLastError());
		_export[1] = guid;
		return _export;
	}

	/**
	 * Logs in, asks getInfo for every product with its features' flags, license and concurrency
	 * data, then prints one padded row per feature. The detection flag only decides whether XML
	 * parser exceptions are printed.
	 */
	public void productStatus(boolean detection) {
		Hasp _hasp = new Hasp(0);
		// 检查登录
		_hasp.login("JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
				+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
				+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
				+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
				+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
				+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
				+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
				+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
				+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
				+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
				+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
				+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
				+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
		// A nonzero login status prints a message built by License.getErrorMessage and returns
		// before any table is printed.
		int status = _hasp.getLastError();
		if (0 != status) {
			System.out.println("Create Status Item Failed! " + "Error code:"
					+ License.getErrorMessage(status));
			return;
		}

		// Uses an empty haspscope element; the format requests product id and name, and for each
		// feature its id, name, state flags, license and concurrency elements, and the key id and
		// type.
		String xmlInfo = _hasp
				.getInfo(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope/>",
						"<haspformat root=\"hasp_info\">"
								+ "<product>"
								+ "    <element name=\"id\"/>"
								+ "    <element name=\"name\"/>"
								+ "    <feature>"
								+ "       <attribute name=\"id\" />"
								+ "       <attribute name=\"name\" />"
								+ "       <attribute name=\"locked\" />"
								+ "       <attribute name=\"expired\" />"
								+ "       <attribute name=\"disabled\" />"
								+ "       <attribute name=\"usable\" />"
								+ "       <attribute name=\"vmenabled\" />   "
								+ "        <element name=\"license\" />"
								+ "       <element name=\"concurrency\" />   "
								+ "      <hasp>          <attribute name=\"id\" />          <attribute name=\"type\" />        </hasp>"
								+ "    </feature>" + "</product></haspformat>",
						"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
								+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
								+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
								+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
								+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
								+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
								+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
								+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
								+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
								+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
								+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
								+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
								+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");

		// Same early-exit rule as the login check: any nonzero code prints a message and no table.
		int errorCode = _hasp.getLastError();
		if (0 != errorCode) {
			System.out.println("GetInfo Failed! Error code:"
					+ License.getErrorMessage(errorCode));
			return;
		}
		// XML文档
		StringReader sr = new StringReader(xmlInfo);
		InputSource is = new InputSource(sr);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体解析
		try {
			// If the parser does not support this feature, the exception is caught, printed only
			// when detection is true, and parsing goes ahead without the setting.
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			if (detection) {
				e.printStackTrace();
			}
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			if (detection) {
				e.printStackTrace();
			}
		}

		Document document = null;
		try {
			document = builder.parse(is);
		} catch (SAXException e) {
			if (detection) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (detection) {
				e.printStackTrace();
			}
		}

		Element root = document.getDocumentElement();
		NodeList productList = root.getElementsByTagName("product");
		System.out.println("check license status ...");
		System.out.println(String.format("%s\t%s\t%s\t%s",
				padRight("[License Name]", NAME_WIDTH),
				padRight("[LicMode]", MODE_WIDTH),
				padRight("[MaxLogins]", LOGINS_WIDTH), "[Info]"));
		System.out
				.println(String
						.format("********************************************************************************"));
		// Outer loop over products; the inner loop prints one row for each feature of the current
		// product.
		for (int i = 0; i < productList.getLength(); i++) {
			Element productElement = (Element) productList.item(i);
			// Takes the text of the product element's second child node as the product label
			// printed in the row.
			String productName = productElement.getChildNodes().item(1)
					.getTextContent();

			NodeList featureList = productElement
					.getElementsByTagName("feature");
			for (int j = 0; j < featureList.getLength(); j++) {
				Element featureElement = (Element) featureList.item(j);
				String featureId = featureElement.getAttribute("id");
				String featureName = featureElement.getAttribute("name");
				boolean locked = Boolean.parseBoolean(featureElement
						.getAttribute("locked"));
				// childElement searches all descendants through getElementsByTagName and returns
				// the first match or null. Chaining getFirstChild on a missing license_type
				// therefore throws NullPointerException.
				Element licenseElement = childElement(featureElement, "license");
				String licenseType = childElement(licenseElement,
						"license_type").getFirstChild().getNodeValue();
				// Official when the feature is locked or its license type is any string other than
				// "trial". For example, locked=false with type "trial" prints Trial, while
				// locked=true with type "trial" prints Official.
				String licenseMode = (locked || !licenseType.equals("trial")) ? "Official"
						: "Trial";
				Element maxEle = childElement(featureElement, "concurrency");
				String seatMax = childElement(maxEle, "seats").getFirstChild()
						.getNodeValue();
				int messageNum = 0;
				// 并发数不限时取65535
				if (seatMax.equals("unlimited")) {
					// An unlimited seat count is shown as 65535 so the MaxLogins column always
					// holds a number.
					messageNum = 65535;
				} else {
					// Non-numeric seat text becomes Integer.MIN_VALUE and prints as -2147483648.
					messageNum = parseIntOrMin(seatMax);
				}

				// clear() resets every field, so the calendar starts at the epoch, 1970-01-01
				// 00:00:00 in the default time zone. Adding time_start seconds then converts an
				// epoch-seconds value to a date: 86400 gives 1970-01-02.
				Calendar messageTimes = Calendar.getInstance();
				messageTimes.clear();

				// 获取激活真正开始时间
				Date dTimeStart = null;
				Element timeStart = childElement(licenseElement, "time_start");
				if (timeStart != null) {
					seatMax = timeStart.getFirstChild().getNodeValue();
					messageTimes.add(Calendar.SECOND, parseIntOrMin(seatMax));
				}
				// Still being in 1970 here means time_start was missing or a small offset; the
				// year is pushed to 9999. With no time_start the start becomes 9999-01-01
				// 00:00:00.
				if (messageTimes.get(Calendar.YEAR) == 1970) {
					messageTimes.set(Calendar.YEAR, 9999);
				}
				dTimeStart = messageTimes.getTime();

				// 获取激活真正结束时间
				Date dTimeEnd = null;
				// total_time seconds are added to the same calendar, so the end is start plus
				// duration. For example, a start of 1000000000 plus 2592000 seconds ends exactly
				// 30 days later.
				Element totalTime = childElement(licenseElement, "total_time");
				if (totalTime != null) {
					// seatMax is reused as the holder of the last raw text read. With no
					// total_time element, it still holds the time_start or seats text when the
					// expiration test below runs.
					seatMax = totalTime.getFirstChild().getNodeValue();
					messageTimes.add(Calendar.SECOND, parseIntOrMin(seatMax));
				}
				dTimeEnd = messageTimes.getTime();
				// When that last text equals "expiration" ignoring case, the end is rebuilt from
				// exp_date, read as epoch seconds and multiplied by 1000 for milliseconds:
				// 1700000000 becomes 1700000000000 ms.
				if ("expiration".equalsIgnoreCase(seatMax)) {
					messageTimes = Calendar.getInstance();
					messageTimes.setTimeInMillis(Long.parseLong(childElement(
							licenseElement, "exp_date").getFirstChild()
							.getNodeValue()) * 1000);
					dTimeEnd = messageTimes.getTime();
				}
				if (messageTimes.get(Calendar.YEAR) == 1970) {

					messageTimes.set(Calendar.YEAR, 9999);
				}

				String validMsg = "";
				// Only a feature whose end lies after the current time gets a "start ~ end" range;
				// otherwise the Info column stays empty.
				if (dTimeStart != null && dTimeEnd.compareTo(new Date()) > 0) {
					// toLocaleString formats with the JVM default locale, so the text differs
					// between machines.
					String startDate = dTimeStart.toLocaleString();
					String endDate = dTimeEnd.toLocaleString();
					validMsg = startDate + " ~ " + endDate;
				}
				// 拼接输出字符
				System.out.println(String.format("%s\t%s\t%s\t%s", padRight(
						productName + "." + featureId + "." + featureName,
						NAME_WIDTH), padRight(licenseMode, MODE_WIDTH),
						padRight(String.valueOf(messageNum), LOGINS_WIDTH),
						validMsg));
			}
		}
	}

	/**
	 * Lists features with their product id and name through getInfo and keeps each distinct
	 * nonzero feature id. It then connects to each id through License and prints a row from the
	 * returned LicenseFeatureInfo. Unlike productStatus, it does not log in first.
	 */
	public void licenseStatus(boolean detection) {
		Hasp _hasp = new Hasp(0);
		String xmlInfo = _hasp
				.getInfo(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope/>",
						"<haspformat root=\"hasp_info\">"
								+ "    <feature>       <attribute name=\"id\" />"
								+ "<product>    <element name=\"id\"/>    <element name=\"name\"/></product>"
								+ "    </feature>"
								+ "</haspformat>",
						"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
								+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
								+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
								+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
								+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
								+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
								+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
								+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
								+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
								+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
								+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
								+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
								+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");

		// A nonzero code prints the error and returns before parsing.
		int errorCode = _hasp.getLastError();
		if (0 != errorCode) {
			System.out.println("GetInfo Failed! Error code:"
					+ License.getErrorMessage(errorCode));
			return;
		}
		// XML文档
		StringReader sr = new StringReader(xmlInfo);
		InputSource is = new InputSource(sr);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体解析
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			if (detection) {
				e.printStackTrace();
			}
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			if (detection) {
				e.printStackTrace();
			}
		}
		Document document = null;
		try {
			document = builder.parse(is);
		} catch (SAXException e) {
			if (detection) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (detection) {
				e.printStackTrace();
			}
		}
		Element root = document.getDocumentElement();
		NodeList featureList = root.getElementsByTagName("feature");

		// Parallel vectors: both are appended in the same branch, so index i of featureIds always
		// matches index i of productIds.
		Vector<Integer> featureIds = new Vector<>();
		Vector<Long> productIds = new Vector<>();
		String productName = "";
		for (int j = 0; j < featureList.getLength(); j++) {
			Element licensElement = (Element) featureList.item(j);
			String featureId = licensElement.getAttribute("id");
			int iFeatureId = parseIntOrMin(featureId);
			// Skips id 0 and repeats, so ids 0, 5, 5, 7 yield [5, 7]. A non-numeric id parses to
			// Integer.MIN_VALUE, which is nonzero and is kept.
			if (iFeatureId != 0 && !featureIds.contains(iFeatureId)) {
				featureIds.add(iFeatureId);
				// The feature's second child node is taken as its product element, and that node's
				// second child supplies the product id. Long.parseLong throws
				// NumberFormatException on non-numeric text, and this method does not catch it.
				Node productElement = licensElement.getChildNodes().item(1);
				String productId = productElement.getChildNodes().item(1)
						.getTextContent();
				productIds.add(Long.parseLong(productId));
			}
		}
		// Header and separator are printed only when at least one feature id was collected.
		if (featureIds.size() > 0) {

			System.out.println(String.format("%s\t%s\t%s\t%s",
					padRight("[License Name]", NAME_WIDTH),
					padRight("[LicMode]", MODE_WIDTH),
					padRight("[MaxLogins]", LOGINS_WIDTH), "[Info]"));
			System.out
					.println(String
							.format("********************************************************************************"));

			License license = new License();
			for (int i = 0; i < featureIds.size(); i++) {
				// A connect status other than 0 skips the feature silently, so the table can have
				// fewer rows than collected ids.
				int statu = license.connect(featureIds.get(i));
				if (statu == 0) {
					LicenseFeatureInfo licenseFeatureInfo = license
							.getFeatureInfo();
					if (licenseFeatureInfo != null) {
						String licenseMode = licenseFeatureInfo.isTrial() ? "Trial"
								: "Official";
						String validMsg = "";
						// The range is shown only when an expiry exists and is still in the
						// future, formatted as yyyy-MM-dd HH:mm:ss.
						if (licenseFeatureInfo.getExpiredTime() != null) {
							if (licenseFeatureInfo.getExpiredTime().compareTo(
									new Date()) > 0) {
								DateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String startDate = df.format(licenseFeatureInfo
										.getStartTime());
								String endDate = df.format(licenseFeatureInfo
										.getExpiredTime());
								validMsg = startDate + " ~ " + endDate;
							}
						}
						// Defaults to the feature's own name and is replaced by the localized
						// ProductType name when productNames has an entry for the feature ID.
						String productCode = licenseFeatureInfo.getName();
						long hexProductCode = licenseFeatureInfo.getID();
						// seatNum holds the product id collected at the same index i, not a seat
						// count; it becomes the first part of the row label.
						long seatNum = productIds.get(i);
						if (productNames.containsKey(hexProductCode)) {
							productCode = productNames.get(hexProductCode);
						}
						System.out
								.println(String.format("%s\t%s\t%s\t%s",
										padRight(seatNum + "." + hexProductCode
												+ "." + productCode, NAME_WIDTH),
										padRight(licenseMode, MODE_WIDTH),
										padRight(Integer
												.valueOf(
														licenseFeatureInfo
																.getMaxLogins())
												.toString(), LOGINS_WIDTH),
										validMsg));
					}
				}

			}
		}
	}

	/**
	 * Sends a cancel action naming the given hasp id to the license manager at serverIp through
	 * transfer with an empty recipient. It returns the error code and the transfer output.
	 */
	public String[] getR2H(String guid) {
		String[] _export = new String[2];

		Hasp _hasp = new Hasp(0);
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><cancel><hasp id=\""
				+ guid + "\" /></cancel>";
		String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<haspscope>" + "    <license_manager ip=\"" + serverIp
				+ "\" />" + "</haspscope>";
		int Id = -1;
		String localInfo = _hasp.transfer(
				message,
				scope,
				"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
						+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
						+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
						+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
						+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
						+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
						+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
						+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
						+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
						+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
						+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
						+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
						+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=", "");
		_export[0] = String.valueOf(_hasp.getLastError());
		_export[1] = localInfo;
		return _export;
	}

	/**
	 * Here message carries the scope, aimed at the license manager at serverIp, and scope carries
	 * the format requesting that manager's id, time, hostname, version and host fingerprint. It
	 * returns the error code and the raw XML.
	 */
	public String[] getID() {
		String[] _export = new String[2];
		Hasp _hasp = new Hasp(0);
		int Id = -1;
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<haspscope>" + "    <license_manager ip=\"" + serverIp
				+ "\" />" + "</haspscope>";
		String scope = "<haspformat root=\"location\">"
				+ "    <license_manager>        <attribute name=\"id\" />        <attribute name=\"time\" />        <element name=\"hostname\" />        <element name=\"version\" />        <element name=\"host_fingerprint\" />     </license_manager>"
				+ "</haspformat>";
		String info = _hasp.getInfo(message, scope,
				"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
						+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
						+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
						+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
						+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
						+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
						+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
						+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
						+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
						+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
						+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
						+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
						+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
		_export[0] = String.valueOf(_hasp.getLastError());
		_export[1] = info;
		return _export;
	}

	/**
	 * plugin[1] is the output path and plugin[0] is not read. It fetches a set of key properties
	 * and writes the raw XML to that path.
	 */
	public void createinfofile(String[] plugin) {
		// Any array with fewer than two elements only prints a usage message.
		if (plugin.length > 1) {
			String path = plugin[1];
			Hasp _hasp = new Hasp(0);
			int Id = -1;
			String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<haspscope>" + "    <license_manager ip=\"" + serverIp
					+ "\" />" + "</haspscope>";
			// Format listing the per-key elements to return; each element named here appears
			// inside the hasp element of the result.
			String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
					+ "<haspformat root=\"hasp_info\">" + "    <hasp>        " +

					// Hasp Key 硬件ID
					"<element name=\"id\" />         " +

					// Hasp Key 硬件类型
					"<element name=\"type\" />         " +

					// Hasp Key 硬件配置
					"<element name=\"configuration\" />         " +

					// Hasp Key 是否启用克隆保护
					"<element name=\"clone_protected\" />         " +

					// Hasp Key 硬件失效状态
					"<element name=\"disabled\" />         " +

					// Hasp Key 硬件版本
					"<element name=\"version\" />         " +

					// Hasp Key 硬件物理版本
					"<element name=\"hw_version\" />         " +

					// Hasp Key 硬件更新版本计数
					"<element name=\"updatecounter\" />         " +

					// Hasp Key 硬件生产日期
					"<element name=\"production_date\" />         " +

					// Hasp Key 是否可分离
					"<element name=\"detachable\" />         " +

					// Hasp Key 是否为已附加的许可
					"<element name=\"attached\" />         " +

					// Hasp Key 硬件接收对象
					"<element name=\"recipient\" />         " +

					// Hasp Key 硬件是否启动硬件迁移
					"<element name=\"rehost\" />         " +

					// Hasp Key 硬件模型
					"<element name=\"key_model\" />         " +

					// Hasp Key 硬件类型
					"<element name=\"key_type\" />         " +

					// Hasp Key 硬件尺寸
					"<element name=\"form_factor\" />         " +

					// Hasp Key 硬件响应时间
					"<element name=\"response_time\" />     " + "</hasp>"
					+ "</haspformat>";

			String info = _hasp
					.getInfo(
							message,
							scope,
							"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
									+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
									+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
									+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
									+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
									+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
									+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
									+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
									+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
									+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
									+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
									+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
									+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
			// A nonzero code prints the error and returns before any file is created.
			int errorCode = _hasp.getLastError();
			if (0 != errorCode) {
				System.out.println("Export info file Failed! Error code:"
						+ License.getErrorMessage(errorCode));
				return;
			}

			File file = new File(path);
			try {
				// The boolean from createNewFile is ignored; FileWriter then truncates an existing
				// file, so earlier contents are replaced. The text is written in the platform
				// default charset.
				file.createNewFile();
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.write(info);
				output.flush();
				output.close();
				System.out
						.println("Create info file successful! You can find it here:"
								+ path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Create info file need new file path!");
		}
	}

	/**
	 * Needs exactly three elements, [command, key id, output path]. It requests the updateinfo
	 * format for that key and writes the result to the path.
	 */
	public void updateC2VFile(String[] plugin, boolean detection) {
		if (plugin.length == 3) {
			String id = plugin[1];
			String path = plugin[2];

			Hasp _hasp = new Hasp(0);
			int Id = -1;
			// The key id is inserted as-is into the hasp id attribute of the scope.
			String message = "<haspscope><hasp id=\"" + id + "\" /></haspscope>";
			String scope = "<haspformat format=\"updateinfo\"/>";
			String info = _hasp
					.getInfo(
							message,
							scope,
							"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
									+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
									+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
									+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
									+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
									+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
									+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
									+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
									+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
									+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
									+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
									+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
									+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
			// A nonzero code prints the error and returns without writing.
			int errorCode = _hasp.getLastError();
			if (0 != errorCode) {
				System.out.println("Export c2v file Failed! Error code:"
						+ License.getErrorMessage(errorCode));
				return;
			}

			File file = new File(path);
			try {
				file.createNewFile();
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.write(info);
				output.flush();
				output.close();
				System.out
						.println("Create UpdateC2V file successful! You can find it here:"
								+ path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out
					.println("Create UpdateC2V file need KeyID、new file path!");
		}
	}

	/**
	 * Requests the host_fingerprint format for the license manager at serverIp and returns the
	 * error code together with the fingerprint XML.
	 */
	public String[] getC2V() {
		String[] _export = new String[2];
		Hasp _hasp = new Hasp(0);
		int Id = -1;
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<haspscope>" + "    <license_manager ip=\"" + serverIp
				+ "\" />" + "</haspscope>";
		String scope = "<haspformat format=\"host_fingerprint\"/>";
		String info = _hasp.getInfo(message, scope,
				"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
						+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
						+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
						+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
						+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
						+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
						+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
						+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
						+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
						+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
						+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
						+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
						+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
		_export[0] = String.valueOf(_hasp.getLastError());
		_export[1] = info;
		return _export;
	}

	/**
	 * Logs in, then probes each product id in a fixed range with getInfo and collects the ids
	 * whose query returns error 0 into a comma-separated string. It returns an empty string when
	 * none match.
	 */
	public String reportTrialInfo(String[] plugin, boolean detection) {
		StringBuilder result = new StringBuilder();
		// %1$d receives the product number, so 65400 produces <haspscope><product
		// id="65400"/></haspscope> apart from spacing.
		String scopeQuery = "<haspscope>   <product id=\"%1$d\"/></haspscope>";
		String xmlFormat = "<haspformat><product>    <element name=\"id\"/></product></haspformat>";
		Hasp hasp = new Hasp(0);

		// 检查登录
		hasp.login("JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
				+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
				+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
				+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
				+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
				+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
				+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
				+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
				+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
				+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
				+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
				+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
				+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");
		// Half-open range: product runs from 65400 up to 65419, 20 queries in total, since max is
		// excluded.
		int product = 65400;
		int max = 65420;
		int productIdStio = 0;
		for (; product < max; product++) {
			hasp.getInfo(
					String.format(scopeQuery, product),
					xmlFormat,
					"JrNeGqM4xOWYWW2sd+Yf0q72MnQwMbX2/OS2HdnY9jrwtEt+VKmr5fRvV6P0qDgv"
							+ "8OoF9FYVmmeYsxqXd0niNfALXlGoaDjhSfsrtEzUICDsfJc3VIinxpWcQye+bZ0izZT7ZCXz"
							+ "YvZeEKHrteLtt9cFzNlUljbYp8EKjri1e9UeqJn5Qqcy8sceclr0pJjg4pXbGnRJB8fCF+R76"
							+ "sU/mWJ+hSdWmgUV10yy01tjYUex8wWmyiE0xmknqZ5RuLzQn8dsLwgS1ul+6RFl+CbNpyxHV"
							+ "xgGTzffBbSZwRDimdb9dM3LiChXIklEowTcRRiYGtR0sg+l2B+kQnJJ3eL23Anx4fnsGls2p"
							+ "1ZJYuEyh7XHlrJB4OF5VqsKcIH3iJaWVuwY2dqq32mYXT3rN4MVbbrjTa14yvvUM+a7OdmNs"
							+ "Ynkgjhlc/DT3fQSPhR0M2CcDeQMeuw2MzvvTkhp6nwvu/GjO86KKFOAm6jD97h4Bl9FYRlNF9T/bl1XKCi/gNcq8mOjpmjKWiQsvnaMZX"
							+ "xfDZcvmmwshjjkVYsTJKWY4OwwcouYcm4uZEsOlFUlWvMWRTUYAeFoprR5QYIo8"
							+ "YZY/wIDTn+Xnk+mguApfF9mLbyvmX5tmnEEzvnuQFqBJRTWzMLnOp36F/1m4ImQbA/VwRQFR"
							+ "ZwrVnYeV1+ERz07DTL87y11frp4pB138QGjM7Eeng7nx1ErPnG77HV6Kg87CRLz5sI1fiOJ6"
							+ "+QqUqaHC9IsbCrIRLm/UJv6QR6HcQFwIFaZQ5IFLvwO6l5rd4VAPIAcY+PsQe4YPFRfD201T"
							+ "p/1Qk6+7mAh7bq3kagccWnXOZZ5XtrtpCg6N0Ebo5QRbw4SZY+8KVvg93xmrPbAtbW7/nI1W"
							+ "xINzi8HtRNhnq8lxirf4dIkTpiGDNHylTwPAbpc6FEzu2Dlm7FnORxXX8s=");

			if (hasp.getLastError() == 0) {
				// The first matching id is remembered; every later match is larger, so it gets a
				// comma before it. Matches at 65402 and 65405 give "65402,65405".
				if (productIdStio == 0) {
					productIdStio = product;
				}
				if (product > productIdStio) {
					result.append(",");
				}
				result.append(String.valueOf(product));
			}
		}
		return result.toString();
	}

	/**
	 * Identifier of this Runner implementation.
	 */
	public String getImplName() {
		return "HASP";
	}

	/**
	 * Reads every public field of ProductType through reflection. f.get(null) and the cast require
	 * each one to be a static ProductType constant. When two constants share a UGC value, the
	 * later field overwrites the earlier entry.
	 */
	private static void initProductNames() {
		productNames = new HashMap<>();
		ProductType p = null;
		try {
			Class productType = ProductType.class;
			Field[] field = productType.getFields();
			for (Field f : field) {
				p = (ProductType) f.get(null);
				productNames.put((long) p.getUGCValue(), localize(p.toString()));
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// XML解析辅助
	private static Node firstNode(NodeList nodes) {
		// Null or empty lists both yield null, so callers only need to check one case.
		if (nodes == null)
			return null;

		if (nodes.getLength() < 1)
			return null;

		return nodes.item(0);
	}

	/**
	 * Returns the first descendant with the tag, at any depth, or null when there is none. ele
	 * itself must not be null.
	 */
	private static Element childElement(Element ele, String name) {
		NodeList nodes = ele.getElementsByTagName(name);
		Node node = firstNode(nodes);
		return (Element) node;
	}

	/**
	 * 在右侧补空格，直到字节长度超过指定宽度
	 */
	private static String padRight(String grifs, int ws) {
		// Length is counted in bytes of the platform default charset, so multi-byte characters use
		// more of the width. Spaces are added until the byte count exceeds ws. "Trial" (5 bytes)
		// with ws 8 grows to 9 bytes, while "[LicMode]" (9 bytes) is returned unchanged.
		int i = grifs.getBytes().length;
		while (i <= ws) {
			grifs = grifs + " ";
			i = grifs.getBytes().length;
		}
		return grifs;
	}

	/**
	 * 解析整数，失败时返回Integer.MIN_VALUE
	 */
	private static int parseIntOrMin(String ws) {
		String adr = ws;
		// Integer.MIN_VALUE is the failure marker. Null input also ends here, because
		// Integer.parseInt throws NumberFormatException for null.
		int msc = Integer.MIN_VALUE;
		try {
			msc = Integer.parseInt(adr);
		} catch (NumberFormatException nfe) {

		}
		return msc;
	}

	/**
	 * 从资源文件获取本地化名称，找不到时返回原键
	 */
	private static String localize(String resourceKey) {
		// Any failure, such as a missing bundle or a missing key, falls back to returning the key,
		// so a product always gets some name.
		try {
			final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
					.getBundle("license_resources");
			return RESOURCE_BUNDLE.getString(resourceKey);
		} catch (Exception e) {
			return resourceKey;
		}
	}

	/**
	 * Affects only the later calls that build a license_manager scope; it does not change any
	 * result already returned.
	 */
	public void SetServerIP(String serverIp) {
		this.serverIp = serverIp;
	}
}
