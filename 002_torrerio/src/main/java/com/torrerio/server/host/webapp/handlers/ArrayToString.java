/*
 * Joins the elements of an Object array into one comma-separated string, for example {"a","b"}
 * becomes "a,b".
 */
package com.torrerio.server.host.webapp.handlers;

import org.apache.commons.lang3.StringUtils;

class ArrayToString implements ToStringAble {

    @Override
    public String toString(Object obj) {
        return StringUtils.join((Object[]) obj, ',');
    }

}
