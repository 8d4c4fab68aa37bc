package com.torrerio.license.commontypes;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Identifies a product by its code alone: equality and hash use only the code, and every
 * predefined constant is registered so valueOf returns the shared instance.
 */
public class ProductId
{
	// Registry of predefined products by code; must be initialized before the constants below
	private static final Map<String, ProductId> ALL_BY_CODE = Maps.newHashMap();

	// #region 产品预定义

	// i服务平台数据应用
	/**
	 * Internet Services 9D iServer Enterprise
	 *
	 */
	public static final ProductId ISERVER_9D_EXTEND = newProductId("9003004", ProductType.ISERVER, Edition.EXTEND);
	/**
	 * Internet Services 9D iServer Advanced
	 *
	 */
	public static final ProductId ISERVER_9D_ADVANCED = newProductId("9003003", ProductType.ISERVER, Edition.ADVANCED);
	/**
	 * Internet Services 9D iServer Professional
	 *
	 */
	public static final ProductId ISERVER_9D_PROFESSIONAL = newProductId("9003002", ProductType.ISERVER,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 9D iServer Standard
	 *
	 */
	public static final ProductId ISERVER_9D_STANDARD = newProductId("9003001", ProductType.ISERVER,
			Edition.STANDARD);
	/**
	 * Internet Services 8C
	 *
	 */
	public static final ProductId ISERVER_8C_STANDARD = newProductId("1001081", ProductType.ISERVER,
			Edition.STANDARD);
	public static final ProductId ISERVER_8C_ADVANCED = newProductId("1001083", ProductType.ISERVER,
			Edition.ADVANCED);
	public static final ProductId ISERVER_8C_PROFESSIONAL = newProductId("1001082", ProductType.ISERVER,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 10i iServer Enterprise
	 *
	 */
	public static final ProductId ISERVER_10i_EXTEND = newProductId("10003004", ProductType.ISERVER, Edition.EXTEND);
	/**
	 * Internet Services 10i iServer Advanced
	 *
	 */
	public static final ProductId ISERVER_10i_ADVANCED = newProductId("10003003", ProductType.ISERVER, Edition.ADVANCED);
	/**
	 * Internet Services 10i iServer Professional
	 *
	 */
	public static final ProductId ISERVER_10i_PROFESSIONAL = newProductId("10003002", ProductType.ISERVER,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 10i iServer Standard
	 *
	 */
	public static final ProductId ISERVER_10i_STANDARD = newProductId("10003001", ProductType.ISERVER,
			Edition.STANDARD);
	/**
	 * Internet Services 11i iServer Enterprise
	 *
	 */
	public static final ProductId ISERVER_11i_EXTEND = newProductId("11003004", ProductType.ISERVER, Edition.EXTEND);
	/**
	 * Internet Services 11i iServer Advanced
	 *
	 */
	public static final ProductId ISERVER_11i_ADVANCED = newProductId("11003003", ProductType.ISERVER, Edition.ADVANCED);
	/**
	 * Internet Services 11i iServer Professional
	 *
	 */
	public static final ProductId ISERVER_11i_PROFESSIONAL = newProductId("11003002", ProductType.ISERVER,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 11i iServer Standard
	 *
	 */
	public static final ProductId ISERVER_11i_STANDARD = newProductId("11003001", ProductType.ISERVER,
			Edition.STANDARD);
	/**
	 * Internet Services 11i iServer Basic
	 * 
	 */
	public static final ProductId ISERVER_11i_BASIC = newProductId("11003005", ProductType.ISERVER,
			Edition.BASIC);
	/**
	 * Internet Services 12i iServer Enterprise
	 *
	 */
	public static final ProductId ISERVER_12i_EXTEND = newProductId("12003004", ProductType.ISERVER, Edition.EXTEND);
	/**
	 * Internet Services 12i iServer Advanced
	 *
	 */
	public static final ProductId ISERVER_12i_ADVANCED = newProductId("12003003", ProductType.ISERVER, Edition.ADVANCED);
	/**
	 * Internet Services 12i iServer Standard
	 *
	 */
	public static final ProductId ISERVER_12i_STANDARD = newProductId("12003001", ProductType.ISERVER,
			Edition.STANDARD);
	/**
	 * Internet Services 12i iServer Basic
	 *
	 */
	public static final ProductId ISERVER_12i_BASIC = newProductId("12003005", ProductType.ISERVER,
			Edition.BASIC);
	/**
	 * Internet Services 12i iServer Ultra
	 */
	public static final ProductId ISERVER_12I_ULTRA = newProductId("12003006", ProductType.ISERVER, Edition.BASIC);
	// i信息平台数据应用
	/**
	 * Internet Services 9D iPortal Advanced
	 *
	 */
	public static final ProductId IPORTAL_9D_ADVANCED = newProductId("9004003", ProductType.IPORTAL, Edition.ADVANCED);
	/**
	 * Internet Services 9D iPortal Professional
	 *
	 */
	public static final ProductId IPORTAL_9D_PROFESSIONAL = newProductId("9004002", ProductType.IPORTAL,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 9D iPortal Standard
	 *
	 */
	public static final ProductId IPORTAL_9D_STANDARD = newProductId("9004001", ProductType.IPORTAL,
			Edition.STANDARD);
	/**
	 * Internet Services 9D iPortal Basic
	 *
	 */
	public static final ProductId IPORTAL_9D_BASIC = newProductId("9004004", ProductType.IPORTAL, Edition.BASIC);
	/**
	 * Internet Services 8C
	 *
	 */
	public static final ProductId IPORTAL_8C_STANDARD = newProductId("1001078", ProductType.IPORTAL, Edition.STANDARD);
	public static final ProductId IPORTAL_8C_PROFESSIONAL = newProductId("1001079", ProductType.IPORTAL,
			Edition.PROFESSIONAL);
	public static final ProductId IPORTAL_8C_ADVANCED = newProductId("1001080", ProductType.IPORTAL, Edition.ADVANCED);
	/**
	 * Internet Services 10i iPortal Advanced
	 *
	 */
	public static final ProductId IPORTAL_10i_ADVANCED = newProductId("10004003", ProductType.IPORTAL, Edition.ADVANCED);
	/**
	 * Internet Services 10i iPortal Professional
	 *
	 */
	public static final ProductId IPORTAL_10i_PROFESSIONAL = newProductId("10004002", ProductType.IPORTAL,
			Edition.PROFESSIONAL);
	/**
	 * Internet Services 10i iPortal Standard
	 *
	 */
	public static final ProductId IPORTAL_10i_STANDARD = newProductId("10004001", ProductType.IPORTAL,
			Edition.STANDARD);
	/**
	 * Internet Services 10i iPortal Basic
	 *
	 */
	public static final ProductId IPORTAL_10i_BASIC = newProductId("10004004", ProductType.IPORTAL, Edition.BASIC);
	/**
	 * Internet Services 11i iPortal Advanced
	 *
	 */
	public static final ProductId IPORTAL_11i_ADVANCED = newProductId("11004003", ProductType.IPORTAL, Edition.ADVANCED);
	/**
	 * Internet Services 11i iPortal Standard
	 *
	 */
	public static final ProductId IPORTAL_11i_STANDARD = newProductId("11004001", ProductType.IPORTAL,
			Edition.STANDARD);
	/**
	 * Internet Services 11i iPortal Basic
	 *
	 */
	public static final ProductId IPORTAL_11i_BASIC = newProductId("11004004", ProductType.IPORTAL, Edition.BASIC);
	/**
	 * Internet Services 12i iPortal Advanced
	 *
	 */
	public static final ProductId IPORTAL_12i_ADVANCED = newProductId("12004003", ProductType.IPORTAL, Edition.ADVANCED);
	/**
	 * Internet Services 12i iPortal Standard
	 *
	 */
	public static final ProductId IPORTAL_12i_STANDARD = newProductId("12004001", ProductType.IPORTAL,
			Edition.STANDARD);
	/**
	 * Internet Services 12i iPortal Basic
	 *
	 */
	public static final ProductId IPORTAL_12i_BASIC = newProductId("12004004", ProductType.IPORTAL, Edition.BASIC);
	// i内容管理数据应用
	/**
	 * Internet Services 9D iManager Advanced
	 *
	 */
	public static final ProductId IMANAGER_9D_ADVANCED = newProductId("9005003", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 9D iManager Professional
	 *
	 */
	public static final ProductId IMANAGER_9D_PROFESSIONAL = newProductId("9005002", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 9D iManager Standard
	 *
	 */
	public static final ProductId IMANAGER_9D_STANDARD = newProductId("9005001", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 10i iCloudManager Advanced
	 *
	 */
	public static final ProductId IMANAGER_10i_ADVANCED = newProductId("10005003", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 10i iCloudManager Professional
	 *
	 */
	public static final ProductId IMANAGER_10i_PROFESSIONAL = newProductId("10005002", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 10i iCloudManager Standard
	 *
	 */
	public static final ProductId IMANAGER_10i_STANDARD = newProductId("10005001", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 11i iCloudManager Advanced
	 *
	 */
	public static final ProductId IMANAGER_11i_ADVANCED = newProductId("11005003", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 11i iCloudManager Professional
	 *
	 */
	public static final ProductId IMANAGER_11i_PROFESSIONAL = newProductId("11005002", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 11i iCloudManager Standard
	 *
	 */
	public static final ProductId IMANAGER_11i_STANDARD = newProductId("11005001", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 11i iCloudManager Basic
	 * 
	 */
	public static final ProductId IMANAGER_11i_BASIC = newProductId("11005004", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);

	/**
	 * Internet Services 12i iCloudManager Advanced
	 *
	 */
	public static final ProductId IMANAGER_12i_ADVANCED = newProductId("12005003", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 12i iCloudManager Standard
	 *
	 */
	public static final ProductId IMANAGER_12i_STANDARD = newProductId("12005001", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 12i iCloudManager Basic
	 *
	 */
	public static final ProductId IMANAGER_12i_BASIC = newProductId("12005004", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);

	// iExpress数据应用
	/**
	 * Internet Services 9D
	 *
	 */
	public static final ProductId IEXPRESS_9D = newProductId("9007001", ProductType.IEXPRESS, Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 8C
	 *
	 */
	public static final ProductId IEXPRESS_8C = newProductId("1001084", ProductType.IEXPRESS, Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 10i iExpress Express
	 *
	 */
	public static final ProductId IEXPRESS_10i = newProductId("10006001", ProductType.IEXPRESS, Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 11i iExpress Express
	 *
	 */
	public static final ProductId IEXPRESS_11i = newProductId("11006001", ProductType.IEXPRESS, Edition.NOT_APPLICABLE);

	/**
	 * Internet Services 12i iExpress Express
	 *
	 */
	public static final ProductId IEXPRESS_12i = newProductId("12006001", ProductType.IEXPRESS, Edition.NOT_APPLICABLE);
	/**
	 * Internet Services 8C iCloudManager
	 *
	 */
	public static final ProductId ICLOUDMANAGER_8C = newProductId("1001093", ProductType.ICLOUDMANAGER,
			Edition.NOT_APPLICABLE);

	// #endregion

	// #region 成员

	/**
	 * 通过产品代码获得产品信息，未预定义的代码返回类型为UNKNOWN的产品
	 *
	 * @param productCode 产品代码
	 * @return 产品信息
	 */
	public static ProductId valueOf(final String productCode)
	{
		// A null code is not in the map, so it reaches the constructor, where code.hashCode()
		// throws NullPointerException.
		if (ALL_BY_CODE.containsKey(productCode))
		{
			return ALL_BY_CODE.get(productCode);
		}
		else
		{
			// Unknown codes get a fresh instance on every call and are never cached, so compare
			// results with equals, not ==.
			return new ProductId(productCode, ProductType.UNKNOWN);
		}
	}

	private final ProductType type;
	private final String code;

	/**
	 * Assigned only in the constructor. It always holds exactly one edition, and that set is
	 * unmodifiable.
	 */
	private Set<Edition> editions;
	private final int hashcode;

	// #endregion

	// #region 构造器

	private static ProductId newProductId(final String productCode, final ProductType type, final Edition edition)
	{
		final ProductId result = new ProductId(productCode, type, edition);

		// Keyed by code. A second constant with the same code would replace the first here, and
		// valueOf would then return the later one.
		ALL_BY_CODE.put(result.code, result);

		return result;
	}

	/**
	 *
	 * @param paramCode 产品代码
	 * @param paramType 产品类型
	 * @param paramEdition 产品版本
	 */
	public ProductId(final String paramCode, final ProductType paramType, final Edition paramEdition)
	{
		type = paramType;
		code = paramCode;
		// A single-element unmodifiable set, so acceptEditionVisitor calls the visitor exactly
		// once and nothing can add editions later.
		editions = Collections.unmodifiableSet(Sets.newHashSet(paramEdition));
		// Cached once because code is final. This requires a non-null code, and it stays
		// consistent with equals, which also compares only the code.
		hashcode = code.hashCode();
	}

	public ProductId(final String paramCode, final ProductType paramType)
	{
		// Products created without an edition, including unknown codes from valueOf, carry
		// NOT_APPLICABLE.
		this(paramCode, paramType, Edition.NOT_APPLICABLE);
	}
	// #endregion

	// #region 属性

	public ProductType getType()
	{
		return type;
	}

	public String getCode()
	{
		return code;
	}

	// #endregion

	// #region 方法

	private static final String PRODUCT_NAMES_PATH = "com/supermap/license/commontypes/i18nresources/ProductNames";

	/**
	 * Loads properties files only and never falls back to the JVM default locale. A locale with no
	 * file of its own resolves to the base ProductNames bundle.
	 */
	private static ResourceBundle.Control noFallBackControl = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	/**
	 * 获得本产品代码对应的产品名称本地化值
	 *
	 * @param locale 语言
	 * @return 产品名称 string
	 */
	public String getLocalProductName(final Locale locale)
	{
		// Uses the thread context class loader, so the bundle must be visible to it. A missing
		// bundle or a code without an entry throws MissingResourceException.
		final ResourceBundle rb = ResourceBundle.getBundle(PRODUCT_NAMES_PATH,locale,Thread.currentThread().getContextClassLoader(), noFallBackControl);
		return rb.getString(code);
	}

	/**
	 * 获取当前语言的名称
	 *
	 * @return 产品名称
	 */
	public String getLocalProductName()
	{
		// Unlike the overload, this uses the default locale, the caller's class loader and the
		// standard fallback to the default locale. A missing code still throws
		// MissingResourceException.
		final ResourceBundle rb = ResourceBundle.getBundle(PRODUCT_NAMES_PATH);
		return rb.getString(code);
	}

	/**
	 * toString方法输出，便于调试
	 *
	 * @return 产品类型和代码
	 */
	@Override
	public String toString()
	{
		return "type:" + type.toString() + ";code:" + code;
	}

	// #endregion

	// #region 版本访问器

	public <T extends EditionVisitor> T acceptEditionVisitor(final T visitor)
	{
		// Each edition dispatches to the visitor itself. The same visitor is returned so its
		// gathered results can be read in one expression.
		for (final Edition edition : editions)
		{
			edition.call(visitor);
		}
		return visitor;
	}

	// #endregion

	@Override
	public int hashCode()
	{
		// Returns the value cached at construction; it is never recomputed.
		return hashcode;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a ProductId, even with the
		// same code.
		if (!obj.getClass().equals(ProductId.class))
		{
			return false;
		}
		final ProductId id = (ProductId)obj;
		// Type and edition are ignored. An instance built through the public constructor with a
		// predefined code but a different type is still equal to that constant.
		return code.equals(id.code);
	}

}
