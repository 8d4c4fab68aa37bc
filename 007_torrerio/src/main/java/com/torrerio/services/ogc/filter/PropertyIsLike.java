/*
 * Represents a like-match filter that keeps its property name, its literal pattern and its three
 * pattern characters in its own fields, not in sub-expression slots. The five-argument constructor
 * validates every part. Visitors reach the instance through accept. copy rebuilds the filter
 * through that same validating constructor.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类类表示 XML 规范中定义的 API 函数： PropertyIsLike ，其参数分别是：通配任意个数字符的通配符、通配单个字符的通配符、
 * 转义字符、属性名和要匹配的值，用来比较字符型字段的 Filter 运算。
 *
 */
public class PropertyIsLike extends Filter {

	private static final long serialVersionUID = -5427062291250987590L;
	/**
	 * These three defaults survive only the two-argument and no-argument constructors; the
	 * five-argument constructor overwrites all of them.
	 */
	private String wildCard = "*";
	private String singleChar = "?";
	private String escapeChar = "%";
	private PropertyName propertyName;
	private Literal literal;

	/**
	 * Resource key for the localized null-argument message; the offending parameter name is passed
	 * as the message argument.
	 */
	private static final  String NULL_PARMAETER ="CommonUtil.checkArgument.null";

	/**
	 * Checks for null in the order wildCard, escapeChar, singleChar, propertyName, literal, so the
	 * first null found decides the message; empty strings pass.
	 */
	public PropertyIsLike(String wildCard, String singleChar,
			String escapeChar, PropertyName propertyName, Literal literal)
			throws IllegalArgumentException {
		if (wildCard == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(NULL_PARMAETER,"wildCard"));
		}
		if (escapeChar == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(NULL_PARMAETER,"escapeChar"));
		}
		if (singleChar == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(NULL_PARMAETER,"singleChar"));
		}
		if (propertyName == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(NULL_PARMAETER,"propertyName"));
		}
		if (literal == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(NULL_PARMAETER,"literal"));
		}

		this.wildCard = wildCard;
		this.singleChar = singleChar;
		this.escapeChar = escapeChar;
		this.propertyName = propertyName;
		this.literal = literal;
	}

    @Override
    public void accept(AbstractFilterVisitor visitor) throws OGCException {
        visitor.visitPropertyIsLike(this);
    }

	/**
	 * If exp1 is not a PropertyName or exp2 not a Literal, nothing is stored and both fields stay
	 * null while the pattern characters keep their defaults.
	 */
	public PropertyIsLike(Filter exp1, Filter exp2) {
		if (exp1 instanceof PropertyName && exp2 instanceof Literal) {
			propertyName = (PropertyName) exp1;
			literal = (Literal) exp2;
		}
	}

	public PropertyIsLike() {
		super("PropertyIsLike", 2);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.PropertyIsLike;
	}

	public String getEscapeChar() {
		return this.escapeChar;
	}

	public Literal getliteral() {
		return this.literal;
	}

	public PropertyName getPropertyName() {
		return this.propertyName;
	}

	public String getSingleChar() {
		return this.singleChar;
	}

	public String getWildCard() {
		return this.wildCard;
	}

	/**
	 * The copy shares the same PropertyName and Literal objects; it throws
	 * IllegalArgumentException when either is null, such as after a mismatched two-argument
	 * construction.
	 */
	@Override
	public Filter copy() {
		return new PropertyIsLike(this.wildCard, this.singleChar,
				this.escapeChar, this.propertyName, this.literal);
	}
}
