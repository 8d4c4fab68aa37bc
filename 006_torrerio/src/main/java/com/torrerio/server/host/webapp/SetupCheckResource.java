/*
 * Serves the setup environment-check page: a GET on the root or on any sub-path runs the UGO
 * version check, the license and native-library probe and the Java version check, then copies the
 * flags and version strings those checks recorded into an EnvironmentCheckResult rendered through
 * setupCheck.ftl. The checks report only through fields, so the result is filled in after all of
 * them have run.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.Template;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class SetupCheckResource extends SetupPageResourceBase {

    // 默认的期望 JDK 版本，检查时会从 setup 资源中读取实际的期望版本
    private String javaExpectedVersion = "1.6";
    private String javaActualVersion = "";

    public SetupCheckResource() {

    }

    /**
     * 获取服务器安装过程中的环境检查信息
     */
    @GET
    @Path("{url:(.*/)*.*}")
    @Template(name = "setupCheck.ftl")
    public EnvironmentCheckResult getCheckResult(@Context HttpServletRequest request) throws IOException {
        // The path pattern matches any sub-path, so every GET below the root is answered by this
        // method.
        EnvironmentCheckResult environmentCheckResult = new EnvironmentCheckResult();
        // UGO 的环境检测限制仅在 enterprise 和 standard版本上
        if (!ServerLicenseChecker.isExpress()) {
            checkUGOVersion();
        }

        checkLicenseAndUGODll();
        // 对 JDK 版本进行检测
        checkJavaVersion();

        // The checks only ever set these flags to true and never clear them, so each copied flag
        // shows whether that check failed on this instance.
        environmentCheckResult.isUGODllError = isUGODllError;
        environmentCheckResult.isLicenseError = isLicenseError;
        environmentCheckResult.isUGOVersionError = isUGOVersionError;
        environmentCheckResult.isJDKVersionError = isJDKVersionError;
        environmentCheckResult.systemUGOVersion = systemUGOVersion;
        environmentCheckResult.iserverUGOVersion = iserverUGOVersion;
        environmentCheckResult.javaExpectedVersion = javaExpectedVersion;
        environmentCheckResult.javaActualVersion = javaActualVersion;

        return environmentCheckResult;
    }

    /**
     * 重用上面的函数
     */
    @GET
    @Template(name = "setupCheck.ftl")
    public EnvironmentCheckResult getCheckResultRoot(@Context HttpServletRequest request) throws IOException {
        // Delegates so that a request to the exact root gets the same result as a request to any
        // sub-path.
        return getCheckResult(request);
    }

    private void checkJavaVersion() {
        // The java_version value from the bundle replaces the 1.6 default; a missing key makes
        // ResourceBundle throw MissingResourceException.
        javaExpectedVersion = ResourceBundle.getBundle("com.torrerio.setup.setup").getString("java_version");
        javaActualVersion = System.getProperty("java.version");
        // The JDK error flag is set whenever Tool.isGreaterJavaVersion returns false, and it is
        // not reset here.
        if (!Tool.isGreaterJavaVersion(javaActualVersion, javaExpectedVersion)) {
            isJDKVersionError = true;
        }
    }
}
