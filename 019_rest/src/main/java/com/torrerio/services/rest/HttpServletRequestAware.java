/*
 * Lets Jersey components receive the current servlet request through a setter marked with
 * @Context.
 */
package com.torrerio.services.rest;

import javax.servlet.http.HttpServletRequest;

/**
 * 有方法或者字段为{@link javax.servlet.http.HttpServletRequest}类型的Jersey的组件，如{@link ExceptionMapper},{@link Filter}
 * 需要实现这个接口之后通过标注@Context注解，来完成自动注入
 *
 */
public interface HttpServletRequestAware {
    public abstract void setHttpServletRequest(HttpServletRequest request);
}
