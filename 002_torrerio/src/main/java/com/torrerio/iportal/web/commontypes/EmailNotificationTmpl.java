/*
 * Holds the file names of FreeMarker (.ftl) email templates for user audit results and SMTP
 * checks; the private constructor keeps the class from being instantiated.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.ResourceManager;

public class EmailNotificationTmpl {
    private EmailNotificationTmpl() {
    }

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    public static final String USER_AUDIT_RESULT_CONTENT = "userAuditResultEmail.ftl";
    public static final String SMTP_VALIDITY_TEST_CONTENT = "smtpValidCheckEmail.ftl";
}
