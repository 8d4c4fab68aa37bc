/*
 * Static checks that decide whether Keycloak single sign-on can be enabled on this runtime.
 */
package com.torrerio.services.security;

public final class Pac4jEnvCheckUtil {

    private Pac4jEnvCheckUtil() {
    }

    /**
     * 判断是否满足开启 Keycloak 单点登录功能的环境要求，只有同时满足 JDK >= 11 和 存在 Pac4J 相关类库二者才可开启。
     */
    public static boolean isKeycloakClientEnvAvailable() {
        return isJavaVersionAtLeast11() && arePac4jClassesPresent();
    }

    private static boolean isJavaVersionAtLeast11() {
        String version = System.getProperty("java.version");
        // Uses the part before the first dot: "11.0.2" gives 11 and "17" gives 17, while
        // "1.8.0_292" gives 1, so Java 8 fails.
        return Integer.parseInt(version.split("\\.")[0]) >= 11;
    }

    private static boolean arePac4jClassesPresent() {
        try {
            Class.forName("org.pac4j.core.config.Config");
            Class.forName("org.pac4j.oidc.client.KeycloakOidcClient");
            Class.forName("org.pac4j.jee.context.JEEContext");
            Class.forName("org.pac4j.jee.filter.CallbackFilter");
            Class.forName("io.buji.pac4j.realm.Pac4jRealm");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoClassDefFoundError e) {
            // A missing javax/servlet/Filter is still counted as present; a missing definition of
            // any other class counts as absent.
            return "javax/servlet/Filter".equals(e.getMessage());
        }
    }
}
