/*
 * Describes a connection-string parameter and what it may point to, all read from a metadata
 * object. loadMeta fills in defaults for mode, target and data type, then parses the allowed
 * provider types (each with optional database types) and the dataset types into local fields. It
 * rebuilds the data-type entry in a normalized shape and keeps a private copy of the metadata,
 * which getMeta hands out as a fresh copy. equals treats two connection values as equal when they
 * match directly, match as strings, or parse to the same provider type and parameters, ignoring
 * alias and providerType.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.inputparams.IInputParams;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertySupportReadonly;
import com.torrerio.sps.core.utils.DescribeSupportValue;
import com.torrerio.sps.core.utils.MetaAnalystUtils;
import com.torrerio.sps.core.workflow.IStringProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StringConnectionProperty extends AbstractPropertyLocalEncryptable implements IPropertySupportReadonly, IStringProperty {
	/**
	 * Whether the connection picks an existing target or creates a new one; each constant carries
	 * a localized display title.
	 */
	public enum Mode {
		SELECT(CoreProperties.getString("String_Mode_Select")),
		CREATE(CoreProperties.getString("String_Mode_Create"));

		private String title;

		private Mode(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

	}

	// 已知的所有数据集类型
	private static final String[] KNOWN_DATASET_TYPES = {
			"tabular",
			"point", "line", "region", "text", "cad", "linktable", "network", "network3d",
			"linem", "parametricline", "parametricregion", "parametricpoint", "parametrictext",
			"gridcollection", "imagecollection",
			"model", "texture", "image", "wms", "wcs",

			"grid", "volume",

			"topology",

			"point3d", "line3d", "region3d",
			"pointeps", "lineeps", "regioneps", "texteps",

			"entity",

			"vectorcollection", "mosaic", "video"
	};

	/**
	 * Sub-keys of the supportDatasetType object: names under include are added and names under
	 * exclude are then removed.
	 */
	private static final String INCLUDE_KEY = "include", EXCLUDE_KEY = "exclude";

	public static final String METAKEY_MODE = "connection.mode";

	public static final String METAKEY_TARGET = "target";

	public static final String TARGET_DATASOURCE = "datasource";

	public static final String TARGET_DATASET = "dataset";

	public static final String METAKEY_DATA_TYPE = "supportDataType";

	public static final String METAKEY_DATASET_TYPE = "supportDatasetType";

	private static final String DEFAULT_PROVIDER_TYPE = "sdx";

	private static final String DEFAULT_MODE = "select";

	/**
	 * Only these provider names are recorded when parsing supportDataType. Any other name,
	 * including a different letter case since this is a plain HashSet lookup, is silently dropped.
	 */
	private static final Set<String> SUPPORTED_PROVIDER_TYPES = CollUtil.newHashSet(
			"csv",
			"elasticsearch",
			"gdb",
			"hbase",
			"jdbc",
			DEFAULT_PROVIDER_TYPE,
			"shape",
			"simplejson",
			"dsf",
			"dsf-raster",
			"tiff"
	);

	private Mode mode = Mode.SELECT;
	private String target;

	// 用于记录该连接信息对应的 可访问的 providerType 与 DBType。
	private final Map<String, String[]> dbTypesByProvider = new LinkedHashMap<>();

	/**
	 * Filled by loadSupportDatasetTypes in metadata order; duplicates are kept because this is a
	 * plain list.
	 */
	private final List<String> datasetTypes = new ArrayList<>();

	/**
	 * Private copy of the last loaded metadata; stays null until loadMeta has run.
	 */
	private IMetaObject meta = null;

	public StringConnectionProperty() {
		setDescription(CoreProperties.getString("String_ConnectionInfo"));
		this.initPropertyInfo();
	}

	private void initPropertyInfo() {
		this.addPropertyInfo(METAKEY_MODE,
				CoreProperties.getString("String_Mode"),
				CoreProperties.getString("String_ConnectionProperty_Description_Mode"),
				false,
				MetaAnalystUtils.getDescribeSupportValueByEnum(Mode.class));
		this.addPropertyInfo(METAKEY_TARGET,
				CoreProperties.getString("String_Target"),
				CoreProperties.getString("String_ConnectionProperty_Description_Target"),
				false,
				MapUtil.builder(new LinkedHashMap<String, String>())
						.put(TARGET_DATASET, CoreProperties.getString("String_Target_Dataset"))
						.put(TARGET_DATASOURCE, CoreProperties.getString("String_Target_Datasource"))
						.build());
		this.addPropertyInfo(METAKEY_DATA_TYPE,
				CoreProperties.getString("String_DataType"),
				CoreProperties.getString("String_StringConnectionProperty_Description_DataType"),
				true,
				Stream.of("csv",
								"elasticsearch", "gdb",
								"hbase", "jdbc",
								DEFAULT_PROVIDER_TYPE,
								"shape", "simplejson", "dsf",
								"dsf-raster",
								"tiff")
						.map(DescribeSupportValue::new)
						.collect(Collectors.toList())
		);
		// Registers the encryption key entry and then the read-only support entry after the three
		// connection keys.
		this.addEncryptKeyInfo();
		this.addPropertyInfo(initSupportReadonlyDescribeInfo());
	}

	@Override
	public String getStringType() {
		return "connection";
	}

	public Mode getMode() {
		return mode;
	}

	public String getTarget() {
		return target;
	}

	public String[] getSupportProviderTypes() {
		return this.dbTypesByProvider.keySet().toArray(new String[0]);
	}

	/**
	 * Returns an empty array both for an unknown provider and for a provider listed without
	 * database types, so check getSupportProviderTypes to tell these apart.
	 */
	public String[] getSupportDBTypes(final String providerType) {
		return this.dbTypesByProvider.getOrDefault(providerType, new String[0]);
	}

	public String[] getSupportDatasetTypes() {
		return this.datasetTypes.toArray(new String[0]);
	}

	/**
	 * setIfAbsent writes the defaults into the caller's metadata, so the object passed in is
	 * changed as well as read. A missing supportDataType becomes "sdx", which leaves sdx as the
	 * only provider with no database types.
	 */
	@Override
	public void loadMeta(final IMetaObject meta) {
		String mode = Optional.ofNullable(meta.setIfAbsent(METAKEY_MODE, DEFAULT_MODE))
				.filter(String.class::isInstance)
				.map(String.class::cast)
				.orElse(DEFAULT_MODE);
		try {
			this.mode = StringUtils.stringEquals("create", mode, true) ? Mode.CREATE : Mode.SELECT;
		} catch (Exception e) {
			this.mode = Mode.SELECT;
		}
		// A target that is present but not a String falls back to dataset, just as a missing one
		// does.
		this.target = Optional.ofNullable(meta.setIfAbsent(METAKEY_TARGET, TARGET_DATASET))
				.filter(String.class::isInstance)
				.map(String.class::cast)
				.orElse(TARGET_DATASET);
		// Both collections are cleared before parsing, so a second loadMeta replaces the earlier
		// provider and dataset lists instead of merging with them.
		this.dbTypesByProvider.clear();
		meta.setIfAbsent(METAKEY_DATA_TYPE, DEFAULT_PROVIDER_TYPE);
		loadSupportDataTypes(meta);
		this.datasetTypes.clear();
		loadSupportDatasetTypes(meta);

		if (this.meta == null) {
			this.meta = new MetaObjectImpl();
		}
		meta.setIfAbsent("stringType", this.getStringType());
		meta.setIfAbsent("encrypt", "true");
		meta.setIfAbsent("supportReadonly", "true");

		// 重新设置变量
		if (!this.dbTypesByProvider.isEmpty()){
			// Rewrites supportDataType into one array. A provider without database types becomes a
			// one-element string array, and one with types becomes an object keyed by the
			// provider. For example {sdx: [], jdbc: [a]} becomes [[sdx], {jdbc: [a]}].
			MetaArrayImpl supportDataTypeMeta = new MetaArrayImpl();
			this.dbTypesByProvider.forEach((providerType, dbTypes) -> {
				if (ArrayUtil.isEmpty(dbTypes)) {
					supportDataTypeMeta.add(new String[]{providerType});
				} else {
					MetaObjectImpl metaProvider = new MetaObjectImpl();
					metaProvider.setArray(providerType, dbTypes);
					supportDataTypeMeta.add(metaProvider);
				}
			});
			meta.set(METAKEY_DATA_TYPE, supportDataTypeMeta);
		}

		Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
		// The stored metadata is a copy taken after the defaults and the rewrite, so later changes
		// to the caller's object do not reach this property.
		this.meta = meta.copy();
	}

	/**
	 * The value may be an array whose elements are parsed one by one, or a single value parsed
	 * directly.
	 */
	private void loadSupportDataTypes(IMetaObject meta) {
		final Object od = meta.get(METAKEY_DATA_TYPE);
		if (od instanceof IMetaArray) {
			final int len = ((IMetaArray) od).length();
			for (int i = 0; i < len; i++) {
				collectSupportType(((IMetaArray) od).get(i));
			}
		} else {
			collectSupportType(od);
		}
	}

	/**
	 * A known provider name maps to no database types. An unknown string that contains a comma is
	 * split with stringToArray, and each piece is parsed again recursively. For example "sdx,csv"
	 * records sdx and csv, each with an empty type list.
	 */
	private void collectSupportType(final Object od) {
		if (od instanceof String) {
			if (SUPPORTED_PROVIDER_TYPES.contains(od)) {
				this.dbTypesByProvider.put((String) od, new String[0]);
			} else if (((String) od).contains(",")) {
				Arrays.stream(MetaAnalystUtils.stringToArray((String) od))
						.forEach(this::collectSupportType);
			}
		} else if (od instanceof IMetaObject) {
			// An object entry counts only through its first key, which must be a supported
			// provider. For example {jdbc: "a"} records jdbc with the database types [a].
			final String[] keys = ((IMetaObject) od).getKeys();
			if (keys.length > 0) {
				final String provider = keys[0];
				if (SUPPORTED_PROVIDER_TYPES.contains(provider)) {
					final String[] dbTypes = getDBTypes((IMetaObject) od, provider);
					this.dbTypesByProvider.put(provider, dbTypes);
				}
			}
		}
	}

	private String[] getDBTypes(IMetaObject od, String provider) {
		if (od != null && od.containsKey(provider)) {
			return toValueArray(od.get(provider));
		}
		return new String[0];
	}

	/**
	 * Turns a single string into a one-element array and a meta array into its string array.
	 * Anything else, including null, gives an empty array.
	 */
	private String[] toValueArray(Object od) {
		if (od instanceof String) {
			return new String[]{(String) od};
		}
		if (od instanceof IMetaArray) {
			return ((IMetaArray) od).toStringArray();
		}

		return new String[0];
	}

	/**
	 * With an include/exclude object, the includes are added first and the excludes removed
	 * afterwards. For example {include: [point, line], exclude: line} leaves [point]. Any other
	 * value is used directly as the include list.
	 */
	private void loadSupportDatasetTypes(IMetaObject meta) {
		final Object od = meta.get(METAKEY_DATASET_TYPE);
		if (od instanceof IMetaObject) {
			final String[] include = toValueArray(((IMetaObject) od).get(INCLUDE_KEY));
			CollUtil.addAll(this.datasetTypes, include);
			final String[] exclude = toValueArray(((IMetaObject) od).get(EXCLUDE_KEY));
			CollUtil.removeAny(this.datasetTypes, exclude);
		} else {
			final String[] include = toValueArray(od);
			CollUtil.addAll(this.datasetTypes, include);
		}
	}

	/**
	 * Returns a new copy on every call, so callers cannot change the stored metadata. Before
	 * loadMeta it returns a new empty object.
	 */
	@Override
	public IMetaObject getMeta() {
		return Optional.ofNullable(this.meta)
				.map(IMetaObject::copy)
				.orElse(new MetaObjectImpl());
	}

	@Override
	public String getEncryptKey() {
		return super.getEncryptKey();
	}

	@Override
	public boolean equals(final Object value, final Object newValue) {
		if (Objects.equals(value, newValue)) {
			return true;
		}
		// Non-string values are converted to strings so that equal connection strings match before
		// any parsing happens.
		final String valueStr = value instanceof String ? (String) value : ConvertorUtils.tryConvert(value, String.class);
		final String newValueStr = newValue instanceof String ? (String) newValue : ConvertorUtils.tryConvert(newValue, String.class);
		if (StringUtils.stringEquals(valueStr, newValueStr)) {
			return true;
		}
		try {
			final IInputParams inputParamsV = InputParamsTools.createInputParams(valueStr);
			final IInputParams inputParamsNV = InputParamsTools.createInputParams(newValueStr);
			// If either string cannot be turned into input parameters, the two values count as
			// different.
			if (inputParamsV == null || inputParamsNV == null) {
				return false;
			}
			inputParamsV.resolveOriginCommand();
			inputParamsNV.resolveOriginCommand();
			if (!StringUtils.stringEquals(inputParamsV.getProviderType(), inputParamsNV.getProviderType())) {
				return false;
			}
			final Map<?, ?> paramsV = inputParamsV.getParams();
			final Map<?, ?> paramsNV = inputParamsNV.getParams();
			// alias and providerType are removed from both parameter maps, so two connections that
			// differ only in alias compare equal. Provider type has already been compared above.
			for (String ignoreKey : Stream.of("alias", "providerType").collect(Collectors.toList())) {
				paramsV.remove(ignoreKey);
				paramsNV.remove(ignoreKey);
			}
			return Objects.equals(paramsV, paramsNV);
		} catch (Exception e) {
			LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
			return false;
		}

	}
}
