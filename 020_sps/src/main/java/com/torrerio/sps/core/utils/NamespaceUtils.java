/*
 * Builds a tree of a process factory's namespaces: the root carries the factory, each namespace
 * part becomes a node, and the node for a namespace's last part carries the namespace. Nodes
 * without data are then removed and their children lifted to the parent.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.workflow.IProcessFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 命名空间工具类
 */
public class NamespaceUtils {	
	
	private NamespaceUtils() {
	 }

		/**
	 * 构建树形结构
	 *
	 * @param factory
	 * @return
	 */
	public static CustomTreeNode getTreeLikeRootNode(IProcessFactory factory) {
		if (factory == null) {
			return null;
		}

		CustomTreeNode root = new CustomTreeNode(factory.getFactoryName(), factory);
		for (Namespace ns : factory.getNamespaces()) {
			CustomTreeNode current = root;
			for (String part : ns.getParts()) {
				CustomTreeNode child = current.getChild(part);
				if (child == null) {
					child = new CustomTreeNode(part, null);
					current.addChild(child);
				}
				current = child;
			}

			current.setUserData(ns);
		}

		// Example: namespaces with parts a,b,c and a,d give nodes a, b, c, d, where a and b hold
		// nothing; after pruning, the root holds c and d directly.
		pruneNodes(root, (node) -> node.getUserData() == null);
		return root;
	}

	/**
	 * 移除满足条件的子节点，并将其子节点挂到当前节点下
	 */
	private static void pruneNodes(CustomTreeNode node, Predicate<CustomTreeNode> predicate) {

		if (node.size() == 0) {
			return;
		}

		List<CustomTreeNode> children = new ArrayList<>();
		for (CustomTreeNode child : node.getchildren()) {
			pruneNodes(child, predicate);

			if (predicate.test(child)) {
				CollUtil.addAll(children, child.getchildren());
				node.removeChild(child);
			}
		}

		children.forEach(node::addChild);

	}
}
