/*
 * Extends pac4j's callback logic to pick where the browser goes after login, always answering with
 * a 302 Found. For one product type, a profile whose role set is empty is logged out and sent to
 * Keycloak's OpenID Connect logout, which returns to the current URL with code=401. Otherwise the
 * target comes from the after_auth, redirect_url and pac4jLoginReferer session values, falling
 * back to the default URL. Two cookies carrying the session state and the client ID are set on
 * that path.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ProductTypeUtil;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.util.Optional;

import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.pac4j.core.context.Cookie;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.engine.DefaultCallbackLogic;
import org.pac4j.core.exception.http.FoundAction;
import org.pac4j.core.exception.http.HttpAction;
import org.pac4j.core.util.CommonHelper;
import org.pac4j.jee.context.JEEContext;

public class LoginCallbackLogic extends DefaultCallbackLogic {

    @Override
    protected HttpAction redirectToOriginallyRequestedUrl( WebContext context, SessionStore sessionStore, String defaultUrl ) {
        // Used only when no other target is chosen below.
        String postRedirectUrl = "/";
        KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();

        if ( logoutIfNoRoles() ) {
            StringBuilder sb = new StringBuilder();
            sb.append( context.getScheme() ).append( "://" )
                    .append( context.getServerName() ).append( ":" )
                    .append( context.getServerPort() ).append( context.getPath() );

            CombinedConfiguration conf = new CombinedConfiguration();
            conf.addConfiguration( new EnvironmentConfiguration() );
            conf.addConfiguration( new SystemConfiguration() );

            // Read from environment variables or system properties; when blank or absent, the
            // configured base URI is used.
            String keycloakFrontendUrl = conf.getString( "KEYCLOAK_FRONTEND_URL" );
            String baseUrl = StringUtils.firstNonBlank( keycloakFrontendUrl, keycloakConfig.getBaseUri() );

            // With base B and realm R this gives
            // B/realms/R/protocol/openid-connect/logout?redirect_uri=<current URL>?code=401.
            postRedirectUrl = baseUrl + "/realms/"
                    + keycloakConfig.getRealm()
                    + "/protocol/openid-connect/logout?redirect_uri=" + sb.toString() + "?code=401";
        } else {
            String afterAuth = "";
            String redirectUrl = "";
            String referer = "";
            Optional<Object> afterAuthOptional = sessionStore.get( context, "after_auth" );
            // Missing session values become "".
            afterAuth = String.valueOf( afterAuthOptional.orElse( "" ) );
            Optional<Object> redirectUrlOptional = sessionStore.get( context, "redirect_url" );
            redirectUrl = String.valueOf( redirectUrlOptional.orElse( "" ) );

            String contextPath = "";
            if (context instanceof JEEContext) {
                JEEContext jeeContext = (JEEContext) context;
                contextPath = jeeContext.getNativeRequest().getContextPath();
            }

            // Built from the Host header, with "unknow-host" when the header is absent.
            String postUrl = context.getScheme() + "://" + context.getRequestHeader( "Host" ).orElse( "unknow-host" ) + contextPath + "/authentication/302basedauthenticator/keycloak/callback";

            // A "/" default becomes the context path, so an application that is not deployed at
            // the root lands on its own path.
            if (StringUtils.isNotBlank( contextPath ) && "/".equals( defaultUrl )) {
                defaultUrl = contextPath;
            }
            String sessionState = context.getRequestParameter( "session_state" ).orElse( "" );
            // Carriage returns and line feeds are stripped before the value is written into a
            // cookie.
            sessionState = RegExUtils.removeAll( sessionState, "[\n\r]" );
            context.addResponseCookie( new Cookie( "kc_session_state", sessionState ) );
            context.addResponseCookie( new Cookie( "kc_client_id",  keycloakConfig.getClientId() ) );
            Optional<Object> refererOptional = sessionStore.get( context, "pac4jLoginReferer" );
            referer = String.valueOf( refererOptional.orElse( "" ) );

            postRedirectUrl = defaultUrl;
            // Precedence: "PostMessage" sends the browser to postUrl. "Redirect" with a non-blank
            // redirect_url uses that URL. Otherwise a referer not containing "keycloak-login" is
            // used; failing all of these, the default URL.
            if (StringUtils.isNotBlank( afterAuth ) && StringUtils.equalsIgnoreCase( afterAuth, "PostMessage" )) {
                postRedirectUrl = postUrl;
            } else if (StringUtils.isNotBlank( afterAuth ) && StringUtils.equalsIgnoreCase( afterAuth, "Redirect" ) && StringUtils.isNotBlank( redirectUrl )) {
                postRedirectUrl = redirectUrl;
            } else {
                if (CommonHelper.isNotBlank( referer ) && !StringUtils.containsIgnoreCase( referer, "keycloak-login" )) {
                    postRedirectUrl = referer;
                }
            }
            // Clears the stored referer once read, so a later login does not reuse it.
            if (CommonHelper.isNotBlank( referer )) {
                sessionStore.set( context, "pac4jLoginReferer", null );
            }
        }
        return new FoundAction( postRedirectUrl );
    }

    /**
     * True only for this product type when the pac4j profile has a non-null, empty role set; it
     * then also logs the subject out. A missing profile or null roles returns false.
     */
    private boolean logoutIfNoRoles() {
        boolean result = false;
        ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();

        if (ProductTypeUtil.ProductType.iPortal.equals( productType )) {
            Subject subject = SecurityUtils.getSubject();
            Pac4jPrincipal pi = subject.getPrincipals().oneByType( Pac4jPrincipal.class );
            if (pi != null && pi.getProfile() != null && pi.getProfile().getRoles() != null) {
                if (pi.getProfile().getRoles().size() == 0) {
                    result = true;
                    subject.logout();
                }
            }
        }
        return result;
    }
}
