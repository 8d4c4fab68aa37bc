/*
 * Shared base for service-info analyzers: the constructor rejects a null or empty link page with
 * an HTTP 400 exception, so subclasses can rely on linkPage being non-empty, and the data-item
 * flag stays false until set.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.services.rest.HttpException;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractServiceInfoAnalyzer implements ServiceInfoAnalyzer {
    protected String linkPage = null;
    protected boolean isDataItemService = false;

    public AbstractServiceInfoAnalyzer(String linkPage) {
        if (StringUtils.isEmpty(linkPage)) {
            throw new HttpException(400, "illegal linkPage");
        }
        this.linkPage = linkPage;
    }

    @Override
    public void setIsDataItemService(boolean value) {
        this.isDataItemService = value;
    }
}
