/*
 * A list of MTSPPath sub-paths with a lookup by center. The copy constructor builds a new list
 * that holds the same path objects, not copies of them.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * <p> Description: 多旅行商算法的返回结果，根据中心点的数量，得到多条最佳路径，
 * 每条路径都是从起始点出发，最终回到起始点。每条子路径的路线由节点数组表示。 <br/>
 */
public class MTSPPaths<T> extends ArrayList<MTSPPath<T>> {

    private static final long serialVersionUID = -6469755153440245592L;

    /**
     * 根据起始点坐标（或起始点关键字）来获得对应的子路径。
     *
     * @param centerPointOrKey 起始点坐标或起始点关键字
     * @return 对应的子路径，找不到时返回 null
     */
    public MTSPPath<T> getTSPPathByCenter(T centerPointOrKey) {
        // A linear scan that returns the first path whose center equals the argument; every path's
        // center must be non-null here, because equals is called on it.
        for (int i = 0; i < this.size(); i++) {
            MTSPPath<T> path = this.get(i);
            if (path.center.equals(centerPointOrKey)) {
                return path;
            }
        }
        return null;
    }

    /**
     * 无参构造器
     */
    public MTSPPaths() {
    }

    /**
     * 复制构造器
     *
     * @param paths 要复制的路径集合
     */
    public MTSPPaths(MTSPPaths<T> paths) {
        super(paths);
    }
}
