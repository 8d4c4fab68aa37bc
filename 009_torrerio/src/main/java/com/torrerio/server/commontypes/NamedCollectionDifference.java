/*
 * Holds three separate NamedCollections that start empty and non-null, so callers can add to them
 * directly.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.config.Named;

/**
 * 两个命名集合的差异：新增的、删除的、以及名称相同而内容变了的项。
 */
public class NamedCollectionDifference<T extends Named> {
    public NamedCollection<T> added = new NamedCollection<T>();
    public NamedCollection<T> removed = new NamedCollection<T>();
    public NamedCollection<T> updated = new NamedCollection<T>();
}
