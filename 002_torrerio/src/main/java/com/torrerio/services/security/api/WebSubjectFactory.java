/*
 * Factory contract that builds a Shiro WebSubject for one servlet request and response against a
 * given SecurityManager.
 */
package com.torrerio.services.security.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.subject.WebSubject;

public interface WebSubjectFactory
    {
		WebSubject create(HttpServletRequest req, HttpServletResponse rep, org.apache.shiro.mgt.SecurityManager securityManager);
    }
