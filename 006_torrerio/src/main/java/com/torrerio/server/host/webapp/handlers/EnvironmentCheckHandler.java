/*
 * Gates incoming web requests on the server's setup state: licenses, environment and admin
 * account. At filter init it reads the license mode from the host config and starts the matching
 * license managers. Web, Classic and Cloud share one listener, and Edu gets its own; both rewrite
 * the isEnvCheckOK system property. init then runs the JDK and UGO version checks to set
 * envCheckOk or envCheckError. handle lets a fixed set of paths through and forbids management
 * paths when management is disabled. It tags setup requests with what is missing and redirects
 * other requests to /setup until the admin, environment and license are all ready. destroy shuts
 * down whichever license managers exist.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.data.License;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.FetchLicInfoJaxrsServletForJersey;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.licenses.ClassicLicenseManager;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 系统初始化管理，检查环境和用户等
 */
public class EnvironmentCheckHandler extends AbstractHandler {

	/**
	 * Shared by the logger below and by every localized message this handler logs.
	 */
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");

	/**
	 * Key in the host config properties; isEnvCheckEnabled treats a missing key, missing config or
	 * any value but "false" as enabled.
	 */
	private static final String envCheckEnabledKey = "envCheckEnabled";
	// 管理员用户名和密码的环境变量名
	public static final String ADMININENVTAG = "ADMINUSER";

	public static final String PSW_ENV_TAG = "PASSWORD";

	/**
	 * Set true only in init when the version checks pass; handle lets a request pass if this or
	 * !needCheck holds, with an admin and a valid license.
	 */
	private boolean envCheckOk = false;

	private static LocLogger logger = LogUtil.getLocLogger(EnvironmentCheckHandler.class, resourceManager);

	/**
	 * When false, a failed version check neither sets envCheckError nor blocks requests.
	 */
	private boolean needCheck = true;

	private FetchLicInfoJaxrsServletForJersey fetchLicInfoServlet;

	/**
	 * Caches a positive answer only; a false result is rechecked on every isAdminExists call.
	 */
	private boolean adminExists;
	/**
	 * When false, isAdminExists always reports true, so admin setup is never requested.
	 */
	private boolean adminSecurityEnabled;
	private ServerSecurityHelper securityHelper;
	
	/**
	 * Makes handle add EnvCheckErr.request on setup pages and pick the envsetup redirect reason.
	 */
	private boolean envCheckError = false;

	private ServletContext servletContext;
	
	/**
	 * System property name; set to "false" on failed checks and rewritten by the license listeners
	 * with a fresh license result.
	 */
	public final static String IS_ENVCHECK_OK = "isEnvCheckOK";

	public EnvironmentCheckHandler(List<AbstractHandler> handlers) {
		super(handlers);
	}

	public EnvironmentCheckHandler() {
	}

	@Override
	@SuppressWarnings("restriction")
	public void init(FilterConfig config) {
		this.servletContext = config.getServletContext();
		Config hostConfig = HostTool.getConfig(this.servletContext);
		if (hostConfig != null) {
			Tool.setTokenName(hostConfig.getProperties());

			ConfigWriter configWriter = hostConfig.getWriter();

			LicenseMode licenseMode = hostConfig.getLicenseMode();

			// A missing mode is stored as DefaultLicense, yet the branches below treat null as
			// "start every manager".
			LicenseChecker.setLicenseMode(licenseMode == null ? LicenseMode.DefaultLicense : licenseMode);

			// On each change the listener recomputes validity with logging. When the license went
			// invalid, it destroys the current container's service.
			LicenseValidChangeListener licenseValidChangeListener = new LicenseValidChangeListener() {

				@Override
				public void change(boolean licensevalid) {
					System.setProperty(IS_ENVCHECK_OK, String.valueOf(checkLicenseSafely(true)));
					if(!licensevalid && ServerContainer.getCurrent()!=null){
						ServerContainer.getCurrent().destroyService();
					}
				}
			};

			WebLicenseManager.licenseValidChangeListener = licenseValidChangeListener;
			ClassicLicenseManager.licenseValidChangeListener = licenseValidChangeListener;
			CloudLicenseManager.licenseValidChangeListener = licenseValidChangeListener;

			// With a null mode all four managers are started; with a set mode only the one
			// matching it.
			if (licenseMode == null || LicenseMode.DefaultLicense.equals(licenseMode)) {
				ClassicLicenseManager.init(hostConfig);
			}

			if (licenseMode == null || LicenseMode.WebLicense.equals(licenseMode)) {
				try {
					// Failures here are logged and swallowed so the rest of init still runs.
					WebLicenseManager.initIfAbsent(hostConfig);
				} catch (Exception e) {
					logger.warn("execption: " + e.getMessage());
					logger.debug("execption: " + e.getMessage(), e);
				}
			}

			if (licenseMode == null || LicenseMode.EduLicense.equals(licenseMode)) {
				try {
					EduLicenseManager.initIfAbsent(hostConfig);
					// Unlike the shared listener, this one also resets the current container when
					// the Edu license becomes valid again.
					EduLicenseManager.getInstance().addEduLicenseChangeListener(new LicenseValidChangeListener() {
						
						@Override
						public void change(boolean changed) {
							System.setProperty(IS_ENVCHECK_OK, String.valueOf(checkLicenseSafely(true)));
							if(!changed){
								if(ServerContainer.getCurrent()!=null){
									ServerContainer.getCurrent().destroyService();
								}
							} else {
								if (ServerContainer.getCurrent() != null) {
									ServerContainer.getCurrent().reset();
								}
							}
						}
					});
				} catch (Exception e) {
					logger.warn("execption: " + e.getMessage());
					logger.debug("execption: " + e.getMessage(), e);
				}
			}
			
			if (licenseMode == null || LicenseMode.CloudLicense.equals(licenseMode)) {
				try {
					CloudLicenseManager.initIfAbsent(hostConfig.getCloudLicenseSetting(), configWriter);
				} catch (Exception e) {
					logger.warn("execption: " + e.getMessage());
					logger.debug("execption: " + e.getMessage(), e);
				}
			}

		} else {
			// Without config no license manager is started and no listener is installed.
			logger.debug(resourceManager.getMessage(Resource.EnvironmentCheckHandler_ServerConfigNull));
		}

		fetchLicInfoServlet = new FetchLicInfoJaxrsServletForJersey();

		// The helper is placed in the servlet context before the license info servlet is
		// initialized with the same servlet config.
		this.securityHelper = getInnerBean(ServerSecurityHelper.class);

		try {
			ServletConfig servletConfig = getServletConfig(config);
			if (servletConfig != null) {
				ServletContext context = servletConfig.getServletContext();
				if (context != null) {
					HandlerTools.InstallServerSecurityHelper(servletConfig.getServletContext(), this.securityHelper);
				}
			}
			fetchLicInfoServlet.init(servletConfig);
		} catch (ServletException e) {
			logger.error(e.getMessage(), e);
		}

		// Read before the checks below, which depend on it.
		this.needCheck = isEnvCheckEnabled(this.servletContext);
		// Runs before the license check below, which consults isClusterControllable through
		// isModulesEnabled on server products.
		initClusterControllableEvn(HostTool.getConfig(this.servletContext));
		this.adminSecurityEnabled = isAdminSecurityEnabledOrNot();

		logger.info(resourceManager.getMessage(Resource.IsNeedCheck.name(), String.valueOf(needCheck)));

		boolean licensevalid = false;
		try {
			// Passing true also schedules the license verify task and logs the result.
			licensevalid = checkLicenseSafely(true);
			// Express ignores needCheck: only the JDK version decides envCheckOk, and
			// envCheckError stays false.
			if (ServerLicenseChecker.isExpress()) {
				if (licensevalid) {
					ServerLicenseChecker.setHardWareKeyExist(true);
				}
				envCheckOk = checkJdkVersion();
			} else if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
				if (needCheck && checkJdkVersion()) {
					envCheckOk = true;
				} else if (needCheck) {
					envCheckError = true;
					System.setProperty(IS_ENVCHECK_OK, "false");
				}
			} else {
				// Other products need both checks, and a failing UGO check skips the JDK check.
				// With needCheck false neither flag is set, and handle relies on !needCheck
				// instead.
				if (!needCheck || !checkUgoVersion() || !checkJdkVersion()) {
					if (needCheck) {
						envCheckError = true;
						System.setProperty(IS_ENVCHECK_OK, "false");
					}
				} else {
					envCheckOk = true;
				}
			}
		} catch (UnsatisfiedLinkError e) {
			envCheckError = true;
			System.setProperty(IS_ENVCHECK_OK, "false");
		} catch (InvalidLicenseException e) {
			// Express without a valid license still gets its JDK result. Otherwise only the
			// property is cleared, and envCheckError stays false.
			if (ServerLicenseChecker.isExpress() && !licensevalid) {
				envCheckOk = checkJdkVersion();
				return;
			} else {
				System.setProperty(IS_ENVCHECK_OK, "false");
			}
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// pathInfo is assumed non-null; every test below is a prefix or exact match on it.
		String pathInfo = this.getPathInfo(request);
		Config config = HostTool.getConfig(servletContext);
		boolean managementEnabled = config.getSecuritySetting().managementEnabled;
		boolean isManagerPath = pathInfo.startsWith("/admin-ui")
				|| (pathInfo.startsWith("/manager") && !pathInfo.startsWith("/manager/static")
						&& !pathInfo.startsWith("/manager/licenseInfo"))
				|| pathInfo.startsWith("/setup") || pathInfo.startsWith("/_setup");
		// Answers 403 and marks the request handled so it goes no further.
		if (!managementEnabled && isManagerPath) {// 管理能力不可用
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.getWriter().print("The management is disabled");
			response.flushBuffer();
			setHandleFinished(request);
			return;
		}

		// 1.1 如果是帮助文档，则直接返回
		if (pathInfo.startsWith("/help/") || pathInfo.equalsIgnoreCase("/help")) {
			return;
		}

		// 1.2 tileworker 请求直接放行
		if (pathInfo.startsWith("/tileworker")) {
			return;
		}

		if (pathInfo.startsWith("/security/tunnel") || pathInfo.startsWith("/web/tunnel/")) {
			return;
		}

		// 2,///////////资源服务 是不对这些过滤的
		if (pathInfo.startsWith("/resources") || pathInfo.startsWith("/security/profile")) {
			return;
		}

		// 3,//////////判断用户名和密码是否存在，不存在则去设置
		if (pathInfo.startsWith("/setup") || pathInfo.startsWith("/_setup")
				|| pathInfo.startsWith("/manager/setupAdmin")) {
			// isLicenseConfigured short-circuits; when it is true, the check reschedules the
			// verify task and logs on every setup request.
			if (!isLicenseConfigured() || !checkLicenseSafely(true)) {
				// 4,//////////判断超算授权文件是否存在且完好，无或不完好，则去设置
				request.setAttribute("setLicense.request", true);
			}
			if (!isAdminExists()) {
				request.setAttribute("setAdmin.request", true);
			}
			// ||||5, 判断环境检测是否通过，未通过，转设置环境
			if (envCheckError)
				request.setAttribute("EnvCheckErr.request", true);
			return;
		}

		// 6, 用户信息合规设置
		if (pathInfo.startsWith("/security/accountinfocompliancerules")) {
			return;
		}
		// 管理界面
		if (pathInfo.startsWith("/admin-ui")) {
			return;
		}
		// 超算授权服务器 处理过滤器
		if (pathInfo.startsWith("/_lic")) {
			// License info requests go to the Jersey servlet with "/" as the dispatch path and are
			// marked handled.
			new WebAppRequestDispatcher("/", fetchLicInfoServlet).forward(request, response);
			setHandleFinished(request);
			return;
		}

		// Passing false only reads the current validity, with no scheduling or logging.
		boolean isLicenseOk = checkLicenseSafely(false);
		// 未设置环境，直接访问别的URL地址检测环境是否设置
		// 1.3 非帮助、用户、环境等，则其他访问过滤
		if ((!needCheck || envCheckOk || pathInfo.equalsIgnoreCase("help/index.html")) && isAdminExists()
				&& isLicenseOk) {
			return;
		}

		if (pathInfo.startsWith("/_initServer/") || pathInfo.equalsIgnoreCase("/_initServer")) {
			return;
		}

		boolean isManagerStatic = (pathInfo.startsWith("/manager/static")
				|| pathInfo.startsWith("/manager/includeJs"));
		boolean isManagerFileManager = pathInfo.startsWith("/manager/filechooser")
				|| pathInfo.startsWith("/manager/filemanager");
		boolean efEnableManagerLicense = pathInfo.startsWith("/manager/license");
		// While the license is invalid, the static, file chooser and license pages stay reachable
		// so a license can be set up.
		if (!isLicenseOk && (isManagerFileManager || isManagerStatic || efEnableManagerLicense)) {
			return;
		}

		// Priority is admin, then environment, then license; only whether the value is empty is
		// used.
		String setupPathParameter = "";
		if (!isAdminExists()) {
			setupPathParameter = "adminsetup";
		} else if (envCheckError) {
			setupPathParameter = "envsetup";
		} else if (!isLicenseOk) {
			setupPathParameter = "licsetup";
		}

		// When nothing is missing the method returns without writing a response.
		if (StringUtils.isNotEmpty(setupPathParameter) && !pathInfo.startsWith("/_setup")) {
			response.sendRedirect(request.getContextPath() + "/setup");
		}

	}

	/**
	 * 检查UGO版本是否合法
	 */
	private boolean checkUgoVersion() {
		boolean res = false;

		String systemUGOVersion = null;
		String ipath = null;
		URI uri;
		try {
			// Location of the jar holding License, as a URI.
			uri = License.class.getProtectionDomain().getCodeSource().getLocation().toURI();
		} catch (URISyntaxException e) {
			logger.error(e.getMessage());
			return res;
		}

		ipath = new File(uri.getSchemeSpecificPart()).getAbsolutePath();
		// Keeps the path up to and including ".jar" and drops everything through the first '/'.
		// Example: "/opt/lib/a.jar" becomes "opt/lib/a.jar", and a non-Windows system gets the
		// leading "/" back. A Windows path like "C:\lib\a.jar" has no '/', so it stays whole.
		int i = ipath.indexOf(".jar");
		ipath = ipath.substring(ipath.indexOf('/') + 1, i + 4);
		String osName = (String) System.getProperties().get("os.name");
		if (!osName.toLowerCase().contains("windows")) {
			ipath = "/" + ipath;
		}
		try {
			String usedUGOVersion = Tool.getLocalUGOVersion(ipath);
			logger.info(resourceManager.getMessage(Resource.IserverUsedUGOVersion.name(), ProductTypeUtil.getProductType().toString(), usedUGOVersion));

            systemUGOVersion = Tool.getSystemUGOVersion();
			logger.info(resourceManager.getMessage(Resource.SystemUsedUGOVersion.name(),
					ProductTypeUtil.getProductType().toString(), systemUGOVersion));

			logger.info(resourceManager.getMessage(Resource.SystemUsedUGOPath, ProductTypeUtil.getProductType().toString(),
					Tool.getSystemUGOPath()));

			// An empty system version fails. Passing the true form accepts; failing the false form
			// then only logs a too-low warning.
			if (!"".equals(systemUGOVersion) && Tool.isGreatUGOVersion(systemUGOVersion, usedUGOVersion, true)) {
				res = true;
				if (!Tool.isGreatUGOVersion(systemUGOVersion, usedUGOVersion, false)) {
					logger.warn(resourceManager.getMessage(Resource.UsedUGOVersionTooLow.name(), usedUGOVersion,
							Tool.getSystemUGOPath(), systemUGOVersion));
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		logger.info(resourceManager.getMessage(Resource.UGOVersionCheckResult.name(), String.valueOf(res)));
		return res;
	}

	/**
	 * 授权是否经过用户配置。
	 */
	private boolean isLicenseConfigured() {
		// The Default mode needs the manager and its setting, plus enabled modules from either the
		// setting or LicenseChecker. Edu always counts as configured; any other mode does not.
		switch (LicenseChecker.getLicenseMode()) {
		case DefaultLicense:
			return ClassicLicenseManager.getInstance() != null && ClassicLicenseManager.getInstance().getLicenseSetting() != null
					&& (ClassicLicenseManager.getInstance().getLicenseSetting().enabledmodules != null
							&& ClassicLicenseManager.getInstance().getLicenseSetting().enabledmodules.length > 0
							|| LicenseChecker.getEnablemodules() != null && LicenseChecker.getEnablemodules().length > 0);
		case WebLicense:
			return WebLicenseManager.getInstance() != null && WebLicenseManager.getInstance().getWebLicenseSetting() != null;
		case CloudLicense:
			return CloudLicenseManager.getInstance() != null && CloudLicenseManager.getInstance().getCloudLicenseSetting() != null;
		case EduLicense:
			return true;
		default:
			return false;
		}
	}

	/**
	 * May throw InvalidLicenseException; on server products a valid license must also have modules
	 * enabled.
	 */
	private boolean checkLicense(boolean logProductType) {
		boolean licensevalid = false;
		if (logProductType) {
			LicenseChecker.checkLicenseAndScheduleVerifyTask();
		}
		licensevalid = LicenseChecker.isLicenseValid();
		if (ProductTypeUtil.isServer() && licensevalid) {
			licensevalid = isModulesEnabled();
		}

		if (logProductType) {
			logger.info(resourceManager.getMessage(Resource.licenceCheckResult.name(), String.valueOf(licensevalid)));
		}
		return licensevalid;
	}

	/**
	 * A cluster-controllable setup skips the module requirement.
	 */
	private boolean isModulesEnabled() {
		if (isClusterControllable()) {
			return true;
		}
		return ClassicLicenseManager.isEnablemodulesSeted();
	}

	/**
	 * Only InvalidLicenseException maps to false; other exceptions still propagate.
	 */
	private boolean checkLicenseSafely(boolean logResult) {
		try {
			return checkLicense(logResult);
		} catch (InvalidLicenseException e) {
			return false;
		}
	}

	private boolean checkJdkVersion() {
		// 检查jdk版本号
		boolean flag = false;
		try {
			// 读取java版本号
			ResourceBundle myResources = ResourceBundle.getBundle("com.torrerio.setup.setup");
			// The required version comes from key java_version of bundle com.torrerio.setup.setup.
			// A missing bundle or key ends in false through the catch below.
			String version = myResources.getString("java_version");

			logger.info(resourceManager.getMessage(Resource.RequiredJDKVersion.name(), ProductTypeUtil.getProductType().toString(), version));
			String systemVersion = System.getProperty("java.version");
			logger.info(resourceManager.getMessage(Resource.SystemUsedJDKVersion.name(),
					ProductTypeUtil.getProductType().toString(), systemVersion));

			logger.info(resourceManager.getMessage(Resource.SystemUsedJavaPath, ProductTypeUtil.getProductType().toString(),
					System.getProperty("java.home")));

			// Any exception above, including a missing bundle or key, leaves flag false and is
			// logged.
			if (Tool.isGreaterJavaVersion(systemVersion, version)) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		logger.info(resourceManager.getMessage(Resource.JDKVersionCheckResult.name(), String.valueOf(flag)));
		return flag;
	}

	protected boolean isAdminExists() {
		// The helper is looked up on every call rather than taken from the field.
		ServerSecurityHelper securityHelper = getInnerBean(ServerSecurityHelper.class);
		if (this.adminSecurityEnabled && securityHelper != null) {
			if (this.adminExists) {
				return true;
			}

			// 检查环境变量是否设置了用户名和密码，若设置则初始化
			String adminuser = System.getenv(EnvironmentCheckHandler.ADMININENVTAG);
			String password = System.getenv(EnvironmentCheckHandler.PSW_ENV_TAG);
			// The environment variables only create an admin when none exists, and both must be
			// non-blank.
			if (!securityHelper.isAdminExistsOrNot()) {
				if (StringUtils.isNotBlank(adminuser) && StringUtils.isNotBlank(password)) {
					securityHelper.addAdminUser(adminuser, password);
				}
			}

			this.adminExists = securityHelper.isAdminExistsOrNot();
			return this.adminExists;
		} else {
			return true;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// One try covers all four managers, so an exception stops the ones after it from being
		// destroyed.
		try {
			if (ClassicLicenseManager.getInstance() != null) {
				ClassicLicenseManager.getInstance().destroy();
			}
			if (WebLicenseManager.getInstance() != null) {
				WebLicenseManager.getInstance().destroy();
			}
			if (EduLicenseManager.getInstance() != null) {
				EduLicenseManager.getInstance().destroy();
			}
			if (CloudLicenseManager.getInstance()!=null) {
				CloudLicenseManager.getInstance().destroy();
			}
		}
		catch (Exception e) {
			logger.warn("Destroy cloudLicenseManager failed.", e);
		}
	}
	
	private boolean isEnvCheckEnabled(ServletContext servletContext) {
        Config config = HostTool.getConfig(servletContext);
        if (config == null) {
            return true;
        }

        Map<String, String> properties = config.getProperties();
        if (properties == null) {
            return true;
        }

		String envCheckEnabled = properties.get(envCheckEnabledKey);
		if (envCheckEnabled == null) {
			return true;
		}

		// Example: "  FALSE " disables the check, while "no" or "" leave it enabled.
		return !"false".equalsIgnoreCase(envCheckEnabled.trim());
	}
}
