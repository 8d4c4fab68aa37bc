/*
 * Describes a paged resource overview search by creation-time window and user names, with a sort
 * column.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class ResOverviewInfoParameter extends SearchParameter {
    private static final long serialVersionUID = -8517721930173310914L;

    public Long createStart;
    public Long createEnd;

    public ResOverviewInfoOrderBy orderBy;

    public String[] userNames;

    /**
     * Defaults to true, and stays true unless a caller or deserializer sets it to false.
     */
    public boolean serviceAccessStatisticsEnabled = true;

    public enum ResOverviewInfoOrderBy {
        USERNAME,
        VISITCOUNT,
        RESOURCENAME,
        CREATETIME
    }
}
