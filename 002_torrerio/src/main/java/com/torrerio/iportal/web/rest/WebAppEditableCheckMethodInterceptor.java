/*
 * Guards methods annotated with WebAppEditableCheck: before the target method runs, it checks that
 * the relevant portal app type is editable and otherwise throws an HttpException with status
 * unauthorized. invoke reads the annotation's types and passes them to checkWebAppsEditable. That
 * method resolves a single type, either the first listed one or, when exactly DATAVIZ and
 * MAPSTYLER are listed, the one chosen from a ViewerMap argument's source type.
 * IportalPermissionUtils makes the editability decision itself.
 */
package com.torrerio.iportal.web.rest;

import com.google.common.collect.Lists;
import com.torrerio.ibase.jerse2ext.AnnotationMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodMatcher;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.restlet.data.Status;

public class WebAppEditableCheckMethodInterceptor implements MethodInterceptor {


    /**
     * Supplies the localized message for the unauthorized error thrown when a check fails.
     */
    private static final TypedResourceManager<IPortalResource>  resourceManager   = new TypedResourceManager<>(IPortalResource.class);
    public static final MethodMatcher MATCHER = new AnnotationMethodMatcher(WebAppEditableCheck.class);

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        WebAppEditableCheck annotation = invocation.getMethod().getDeclaredAnnotation(WebAppEditableCheck.class);
        PortalAppType[] webApps = annotation.value();
        if (webApps != null && webApps.length > 0) {
            checkWebAppsEditable(invocation, webApps);
        }
        // Reached only when the check did not throw, so a denied method never executes.
        return invocation.proceed();
    }

    protected void checkWebAppsEditable(MethodInvocation invocation, PortalAppType[] webApps) {
        PortalAppType webApp = null;
        ArrayList<PortalAppType> webAppTypes = Lists.newArrayList(webApps);
        //同时声明 dataviz 与 mapstyler 时，可能是 dataviz 业务，也可能是 mapstyler 业务
        if (webAppTypes.size() == 2 && webAppTypes.containsAll(Arrays.asList(PortalAppType.DATAVIZ, PortalAppType.MAPSTYLER))) {
            ViewerMap viewerMap = null;
            Object[] arguments = invocation.getArguments();
            if (arguments != null && arguments.length > 0) {
                for (Object argument : arguments) {
                    if (argument instanceof ViewerMap) {
                        viewerMap = (ViewerMap) argument;
                        break;
                    }
                }
            }
            // With no ViewerMap argument, webApp stays null and the check is skipped.
            if (viewerMap != null) {
                // Example: sourceType MAPSTYLER checks MAPSTYLER; a null or any other source type
                // checks DATAVIZ.
                webApp = viewerMap.sourceType != null && viewerMap.sourceType.equals(SourceType.MAPSTYLER) ? PortalAppType.MAPSTYLER : PortalAppType.DATAVIZ;
            }
        } else {
            // Any other list, including DATAVIZ and MAPSTYLER together with a third type, checks
            // only its first entry.
            webApp = webApps[0];
        }

        if (webApp != null && !IportalPermissionUtils.isWebAppEditable(webApp)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }
}
