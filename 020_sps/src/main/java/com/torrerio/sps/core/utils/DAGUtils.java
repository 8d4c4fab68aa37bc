/*
 * Walks graphs described only by a root and a function that returns a node's children, so callers
 * need no node type of their own. Leaf collection is an iterative walk that remembers visited
 * nodes, so a node shared by several parents is expanded once; depth is computed recursively.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 有向无环图工具
 *
 */
public class DAGUtils {

    private DAGUtils() {

    }

    /**
     * 获取树的叶子节点集合
     *
     * @param root           树的根节点
     * @param childrenGetter 子节点获取器
     * @param <T>
     * @return 叶子节点
     */
    public static <T> List<T> getLeafNodes(T root, Function<T, List<T>> childrenGetter) {
        if (root == null) {
            return new ArrayList<>();
        }
        // A single non-null root is wrapped in a one-element list so both entry points share the
        // same walk.
        return getLeafNodesByRoots(Stream.of(root).collect(Collectors.toList()), childrenGetter);
    }

    /**
     * 获取树的叶子节点集合
     *
     * @param roots          树的根节点
     * @param childrenGetter 子节点获取器
     * @param <T>
     * @return 叶子节点
     */
    public static <T> List<T> getLeafNodesByRoots(List<T> roots, Function<T, List<T>> childrenGetter) {
        if (CollUtil.isEmpty(roots)) {
            return new ArrayList<>();
        }
        //数据去重
        roots = roots.stream().distinct().collect(Collectors.toList());
        if (childrenGetter == null) {
            // Without a way to find children, every distinct root counts as a leaf.
            return roots;
        }
        Set<T> result = new HashSet<>();
        // Despite the name, poll takes from the head and offer appends to the tail, so nodes are
        // processed breadth-first.
        LinkedList<T> stack = new LinkedList<>(roots);
        //防止重复计算
        HashSet<T> checkedSet = new HashSet<>(roots);
        while (!stack.isEmpty()) {
            T top = stack.poll();
            List<T> children = childrenGetter.apply(top);
            if (CollUtil.isNotEmpty(children)) {
                children.stream()
                        .filter(checkedSet::add)
                        .forEach(stack::offer);
            } else {
                result.add(top);
            }
        }
        // Built from a HashSet, so the leaves come back in no particular order.
        return new ArrayList<>(result);
    }


    /**
     * 获取树的层级
     *
     * @param root
     * @param childrenGetter
     * @param <T>
     * @return
     */
    public static <T> int getLevel(T root, Function<T, List<T>> childrenGetter) {
        if (root == null) {
            return 0;
        }
        if (childrenGetter == null) {
            return 1;
        }
        List<T> children = childrenGetter.apply(root);
        if (CollUtil.isEmpty(children)) {
            return 1;
        }
        // One plus the deepest child; a leaf counts 1, so root→child→grandchild gives 3. The
        // orElse(0) is only a fallback, since the list is not empty here.
        return children.stream()
                .mapToInt(node -> getLevel(node, childrenGetter))
                .max()
                .orElse(0) + 1;
    }
}
