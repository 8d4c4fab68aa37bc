/*
 * The strategy the portal uses to pick cloud nodes. max is an Integer, so it can be left null, and
 * mapper is a two-dimensional array of strings.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 门户选择云节点的策略：策略标识、别名、选择方式、每个节点的最大数，以及映射规则。
 */
public class IportalCloudNodeSelectStrategy implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 节点的选择方式。 */
    public enum SelectMode {
        RANDOM, SERVICETYPE
    }

    public String id;
    public String alias;
    public SelectMode selectMode;
    public Integer max;
    public String[][] mapper;
}
