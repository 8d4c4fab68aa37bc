package com.torrerio.sps.core.utils;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 简短的自定义树结构
 *
 */
public class CustomTreeNode {

    private String name = "";
    private Object userData;
    private final List<CustomTreeNode> children;
    private CustomTreeNode parent;

    /**
     * 构造方法
     *
     * @param name     树结构名称
     * @param userData 树结构信息
     */
    public CustomTreeNode(String name, Object userData) {
        this.name = name;
        this.userData = userData;
        this.children = new ArrayList<>();
    }

    /**
     * 构造方法
     *
     * @param userData 树结构信息
     */
    public CustomTreeNode(Object userData) {
        this("customNode", userData);
    }

    /**
     * 获取父节点
     *
     * @return 父节点
     */
    public CustomTreeNode getParent() {
        return this.parent;
    }

    private void setParent(CustomTreeNode value) {
        this.parent = value;
    }

    /**
     * 获取节点名称
     *
     * @return 节点名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 获取节点自定义信息
     *
     * @return 自定义信息
     */
    public Object getUserData() {
        return this.userData;
    }

    /**
     * 设置节点自定义信息
     *
     * @param value 自定义信息
     */
    public void setUserData(Object value) {
        this.userData = value;
    }


    /**
     * 添加子节点
     *
     * @param childNode 子节点
     */
    public void addChild(CustomTreeNode childNode) {
        // contains uses identity, because equals is not overridden. Two distinct nodes with the
        // same name can both be added.
        if (childNode == null || children.contains(childNode)) {
            //不做处理
            return;
        }
        this.children.add(childNode);
        // The node is not removed from a previous parent's list. If it is added to a second
        // parent, the first list still holds it.
        childNode.setParent(this);
    }

    /**
     * 删除子节点
     *
     * @param childNode 子节点
     */
    public void removeChild(CustomTreeNode childNode) {
        // The parent is cleared even if the node was not a child of this node.
        this.children.remove(childNode);
        childNode.setParent(null);
    }

    /**
     * 获取子节点数量
     *
     * @return 数量
     */
    public int size() {
        return this.children.size();
    }

    /**
     * 根据子节点名称查询子节点
     *
     * @param name 子节点名称
     * @return 子节点
     */
    public CustomTreeNode getChild(String name) {
        // Names match ignoring case, and the first match in insertion order wins.
        return children.stream().filter(customTreeNode -> StrUtil.equalsIgnoreCase(customTreeNode.getName(), name)).findFirst().orElse(null);
    }

    /**
     * 获取子节点
     *
     * @param index 节点位置
     * @return 子节点
     */
    public CustomTreeNode getChild(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size() - 1.
        return this.children.get(index);
    }

    /**
     * 根据子节点的自定义信息获取子节点
     *
     * @param userData 自定义信息
     * @return 子节点
     */
    public CustomTreeNode getChildByUserData(Object userData) {
        return children.stream().filter(customTreeNode -> Objects.equals(userData, customTreeNode.getUserData())).findFirst().orElse(null);
    }

    /**
     * 根据子节点位置删除子节点
     *
     * @param index 子节点位置
     */
    public void removeChild(int index) {
        // Unlike removeChild(node), this leaves the removed node's parent reference as it was.
        this.children.remove(index);
    }

    /**
     * 获取所有子节点
     *
     * @return 子节点数组
     */
    public CustomTreeNode[] getchildren() {
        // Returns a new array, so changing it does not alter the children.
        return this.children.toArray(new CustomTreeNode[0]);
    }

    /**
     * 查找节点
     *
     * @param userData 自定义信息
     * @return 子节点
     */
    public CustomTreeNode findNode(Object userData) {
        // A null key never matches, even a node whose userData is null.
        if (userData == null) {
            return null;
        }
        if (Objects.equals(this.userData, userData)) {
            return this;
        }
        // Depth-first pre-order: this node first, then each child subtree in insertion order.
        for (CustomTreeNode node : children) {
            CustomTreeNode resultNode = node.findNode(userData);
            if (resultNode != null) {
                return resultNode;
            }
        }
        return null;
    }
}
