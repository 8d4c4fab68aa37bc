/*
 * Tests whether a single operand is null, storing that operand, a Literal or a PropertyName, in
 * sub-expression slot 0; the two typed getters show which kind it holds.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

public class PropertyIsNull extends Filter  {
	private static final long serialVersionUID = -5540080934004783647L;

	/**
	 * this() runs first to set up the one-slot filter before slot 0 is written; a null argument
	 * raises OGCException, not IllegalArgumentException.
	 */
	public PropertyIsNull(Literal expression)
			throws OGCException {
		this();
		if (expression == null) {
			throw new OGCException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null","literal"));
		}
		this.setSubExpression(0, expression);
	}

	public void accept(AbstractFilterVisitor visitor) throws OGCException {
		visitor.visitPropertyIsNull(this);
	}

	public PropertyIsNull(PropertyName expression)
			throws OGCException {
		this();
		if (expression == null) {
			throw new OGCException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null","propertyName"));
		}
		this.setSubExpression(0, expression);
	}

	public PropertyIsNull() {
		super("PropertyIsNull", 1);
	}

	public FilterType getFilterType() {
		return FilterType.PropertyIsNull;
	}

	/**
	 * Returns null when slot 0 holds a PropertyName or nothing, so at most one of getLiteral and
	 * getPropertyName is non-null.
	 */
	public Literal getLiteral() {
		Filter expression = this.getSubExpression(0);
		if (expression instanceof Literal) {
			return (Literal) expression;
		}
		return null;
	}

	public PropertyName getPropertyName() {
		Filter expression = this.getSubExpression(0);
		if (expression instanceof PropertyName) {
			return (PropertyName) expression;
		}
		return null;
	}
}
