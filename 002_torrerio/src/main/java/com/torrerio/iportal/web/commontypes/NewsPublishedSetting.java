/*
 * Pairs news ids with a target published flag; the constructor keeps the caller's array reference.
 */
package com.torrerio.iportal.web.commontypes;

public class NewsPublishedSetting {

    public Integer[] newsIds;

    public Boolean published;

    public NewsPublishedSetting() {
    }

    public NewsPublishedSetting(Integer[] newsIds, Boolean published) {
        this.newsIds = newsIds;
        this.published = published;
    }
}
