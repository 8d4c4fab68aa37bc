/*
 * A ResourceParameter3D whose resource type is set to SYMBOLFILL3D and which adds a fill3dID
 * field. Its equality and hashing extend the parent's with that ID.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维填充符号资源参数类。
 */
public class SymbolFill3DResourceParameter extends ResourceParameter3D {

	private static final long serialVersionUID = 6651220685342702973L;
	/**
	 * 三维填充符号 ID。
	 */
	public int fill3dID;

	/**
	 * 构造函数。资源类型为 SYMBOLFILL3D。
	 */
	public SymbolFill3DResourceParameter() {
		super();
		// Assigned after super(), so it overrides any value the parent constructor may set.
		this.resourceType = ResourceType.SYMBOLFILL3D;
	}

	/**
	 * 复制构造函数。
	 * 
	 * @param symbolFill3DResourceParameter
	 *            三维填充符号资源参数。
	 */
	public SymbolFill3DResourceParameter(SymbolFill3DResourceParameter symbolFill3DResourceParameter) {
		super(symbolFill3DResourceParameter);
		// 新增属性
		this.fill3dID = symbolFill3DResourceParameter.fill3dID;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Exact class match: a subclass instance is never equal to this class, even when its
		// fields match.
		if (obj.getClass() != getClass()) {
			return false;
		}

		SymbolFill3DResourceParameter rhs = (SymbolFill3DResourceParameter) obj;
		// Both the parent's equals and fill3dID must match.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.fill3dID, rhs.fill3dID).isEquals();
	}

	/**
	 * 获取当前 SymbolFill3DResourceParameter 对象的 hash 值。
	 * 
	 * @return 当前 SymbolFill3DResourceParameter 对象的 hash 值。
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires; the parent hash is mixed in to match
		// the parent check in equals.
		int prime1 = 1011;
		int prime2 = 1013;
		return new HashCodeBuilder(prime1, prime2).append(super.hashCode()).append(this.fill3dID).toHashCode();
	}

}
