/*
 * One node of a symbol library tree: library ID, numeric and text symbol codes, name, node and
 * symbol types, a child count and a list of child nodes. The default constructor builds a group
 * node with no child list. The copy constructor copies the fields and makes a new child list
 * holding the same child objects. equals and hashCode descend through the children.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 符号库结点信息。实现可序列化接口：{@link Serializable}。
 */
public class SymbolLibNode implements Serializable {

	/**
	 * 序列化版本号。
	 */
	private static final long serialVersionUID = 3681149376048568628L;
	/**
	 * 资源管理。
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 符号库ID。
	 */
	public int libID;
	/**
	 * 符号库对应的编码。
	 */
	public int symbolCode;
	/**
	 * 符号代码。
	 */
	public String strSymbolCode;
	/**
	 * 结点名称。
	 */
	public String symbolName;
	/**
	 * 结点类型，详见 SymbolNodeType。 SYMBOL_GROUP ：表示符号组。
	 */
	public SymbolNodeType symbolNodeType;
	/**
	 * 符号类型，详见 GraphicObjectType。
	 */
	public GraphicObjectType symbolType;
	/**
	 * 子结点数目。
	 */
	public int childNodeCount;
	/**
	 * 子结点数组。
	 */
	public ArrayList<SymbolLibNode> childNodes;

	/**
	 * 默认构造函数。
	 */
	public SymbolLibNode() {

		// childNodes is left null here while childNodeCount is 0, so code that reads the children
		// must allow for a null list.
		this.libID = -1;
        this.symbolCode = 100000;
        this.strSymbolCode = "100000";
        this.symbolName = "";
        this.symbolNodeType = SymbolNodeType.SYMBOL_GROUP;
        this.symbolType = GraphicObjectType.SYMBOL_UNKNOW;
        this.childNodeCount = 0;
    }

	/**
	 * 复制构造函数。
	 * 
	 * @param symbolLibNode
	 *            符号库结点{@link SymbolLibNode}。
	 */
	public SymbolLibNode(SymbolLibNode symbolLibNode) {
		if (symbolLibNode != null) {
			this.libID = symbolLibNode.libID;
			this.symbolCode = symbolLibNode.symbolCode;
			this.strSymbolCode = symbolLibNode.strSymbolCode;
			this.symbolName = symbolLibNode.symbolName;
			this.symbolNodeType = symbolLibNode.symbolNodeType;
			this.symbolType = symbolLibNode.symbolType;
			// childNodeCount is copied as stored rather than recomputed from the list.
			this.childNodeCount = symbolLibNode.childNodeCount;
			// A null or empty source list leaves childNodes null in the copy rather than an empty
			// list.
			if (symbolLibNode.childNodes != null && symbolLibNode.childNodes.size() > 0) {
				this.childNodes = new ArrayList<SymbolLibNode>();
				for (int i = 0; i < symbolLibNode.childNodes.size(); i++) {
					// The list is new but the children are the same objects. Editing a child
					// through the copy also changes the source tree, while adding or removing
					// children stays separate.
					this.childNodes.add(symbolLibNode.childNodes.get(i));
				}
			}
		} else {
			// A null source throws IllegalArgumentException with a message from the shared
			// resource manager.
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					SymbolLibNode.class.getName()));
		}
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		int prime1 = 9501;
		int prime2 = 9503;
		// ArrayList.hashCode hashes each child in turn, so this recurses down the whole subtree.
		return new HashCodeBuilder(prime1, prime2).append(this.libID).append(this.symbolCode)
				.append(this.strSymbolCode).append(this.symbolName).append(this.symbolNodeType).append(this.symbolType)
				.append(this.childNodeCount).append(this.childNodes).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SymbolLibNode)) {
			return false;
		}
		SymbolLibNode rhs = (SymbolLibNode) obj;
		// ArrayList.equals compares the children in order, each with its own equals. The
		// comparison recurses through both subtrees, and trees with the same children in another
		// order are unequal.
		return new EqualsBuilder().append(this.libID, rhs.libID).append(this.symbolCode, rhs.symbolCode)
				.append(this.strSymbolCode, rhs.strSymbolCode).append(this.symbolName, rhs.symbolName)
				.append(this.symbolNodeType, rhs.symbolNodeType).append(this.symbolType, rhs.symbolType)
				.append(this.childNodeCount, rhs.childNodeCount).append(this.childNodes, rhs.childNodes).isEquals();
	}
}
