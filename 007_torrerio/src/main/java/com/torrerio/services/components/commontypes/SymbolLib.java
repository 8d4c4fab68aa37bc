/*
 * Describes one symbol library: ID, counts, name, classification, creation and modification times,
 * creator, version, root icon URI and the root node of its symbol tree. The default constructor
 * fills the text fields with empty strings and the ID with -1. The copy constructor copies every
 * field. equals and hashCode use all twelve fields, including the root node.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 符号库信息。实现可序列化接口：{@link Serializable}。
 */
public class SymbolLib implements Serializable {

	/**
	 * 序列化版本号。
	 */
	private static final long serialVersionUID = 3681149376048568628L;
	/**
	 * 资源管理。
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 库编号。
	 */
	public int libID;
	/**
	 * 符号数目。
	 */
	public int symbolCount;
	/**
	 * 符号库名称。
	 */
	public String symbolLibName;
	/**
	 * 符号库分类。
	 */
	public String classFication;
	/**
	 * 符号库创建时间。
	 */
	public String createTime;
	/**
	 * 符号库创建者。
	 */
	public String creator;
	/**
	 * 符号库最后修改时间。
	 */
	public String modifyTime;
	/**
	 * 符号库版本。
	 */
	public String version;
	/**
	 * 根符号图片URI。
	 */
	public String rootSymbolIconUrl;
	/**
	 * 根符号结点{@link SymbolLibNode}。
	 */
	public SymbolLibNode rootSymbolLibNode;
	/**
	 * 点符号数目。
	 */
	public int dotCount;
	/**
	 * 线/面符号数目。
	 */
	public int algoCount;

	/**
	 * 默认构造函数。
	 */
	public SymbolLib() {
		// Text fields start as empty strings, not null, so two default instances compare equal and
		// the strings can be read without null checks; only the root node starts null.
		this.libID = -1;
		this.symbolCount = 0;
		this.symbolLibName = "";
        this.classFication = "";
        this.createTime = "";
        this.creator = "";
        this.modifyTime = "";
        this.version = "";
        this.rootSymbolIconUrl = "";
        this.rootSymbolLibNode = null;
        this.dotCount = 0;
        this.algoCount = 0;
    }

	/**
	 * 复制构造函数。
	 * 
	 * @param symbolLib
	 *            符号库{@link SymbolLib}。
	 */
	public SymbolLib(SymbolLib symbolLib) {
		if (symbolLib != null) {
			this.libID = symbolLib.libID;
			this.symbolCount = symbolLib.symbolCount;
			this.symbolLibName = symbolLib.symbolLibName;
			this.classFication = symbolLib.classFication;
			this.createTime = symbolLib.createTime;
			this.creator = symbolLib.creator;
			this.modifyTime = symbolLib.modifyTime;
			this.version = symbolLib.version;
			this.rootSymbolIconUrl = symbolLib.rootSymbolIconUrl;
			// The root node is shared, not copied, so a change to the tree through either object
			// shows in both.
			this.rootSymbolLibNode = symbolLib.rootSymbolLibNode;
			this.dotCount = symbolLib.dotCount;
			this.algoCount = symbolLib.algoCount;
		} else {
			// A null source throws IllegalArgumentException with a message from the shared
			// resource manager.
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					SymbolLib.class.getName()));

		}
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		int prime1 = 9401;
		int prime2 = 9403;
		// Hashing the root node calls SymbolLibNode.hashCode, which walks the child lists, so the
		// cost grows with the size of the tree.
		return new HashCodeBuilder(prime1, prime2).append(this.libID).append(this.symbolCount)
				.append(this.symbolLibName).append(this.classFication).append(this.createTime).append(this.creator)
				.append(this.modifyTime).append(this.version).append(this.rootSymbolIconUrl)
				.append(this.rootSymbolLibNode).append(this.dotCount).append(this.algoCount).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// instanceof would also reject null, so the null test above only exits earlier; a subclass
		// instance may compare equal.
		if (!(obj instanceof SymbolLib)) {
			return false;
		}
		SymbolLib rhs = (SymbolLib) obj;
		// The root nodes compare through SymbolLibNode.equals, so two libraries with separate but
		// matching trees are equal. Times and version are compared as plain strings, not as parsed
		// values.
		return new EqualsBuilder().append(this.libID, rhs.libID).append(this.symbolCount, rhs.symbolCount)
				.append(this.symbolLibName, rhs.symbolLibName).append(this.classFication, rhs.classFication)
				.append(this.createTime, rhs.createTime).append(this.creator, rhs.creator)
				.append(this.modifyTime, rhs.modifyTime).append(this.version, rhs.version)
				.append(this.rootSymbolIconUrl, rhs.rootSymbolIconUrl).append(this.rootSymbolLibNode, rhs.rootSymbolLibNode)
				.append(this.dotCount, rhs.dotCount).append(this.algoCount, rhs.algoCount).isEquals();
	}
}
