/*
 * Adapts DatasourceConvertorTool to the TargetStringConvertor contract. Strings become Datasource
 * objects through readAsDatasource, and objects become strings through getDatasourceConnection.
 * The open mode is read from the meta map, which callers fill with addProperty before converting.
 * validateTarget accepts only strings from which a provider type can be parsed.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Datasource;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;

import java.util.HashMap;
import java.util.Map;

/** 数据源对象的转换器，在数据源字符串和数据源对象之间进行转换。
 *
 * 数据源字符串采用DatasourceConvertorTool中规定的格式。
 *
 * 转换结果会进行缓存，以确保引用到同一个对象，从而实现对象的传递。
 */
public class DatasourceStringConvertor extends TargetStringConvertor<Datasource> {
	/**
	 * 元信息中表示读写模式的键。
	 */
	public static final String KEY_READ_ONLY ="readOnly";

	/*
	 * 保存转换时使用的元信息，例如读写模式。
	 */
	protected Map<String, String> meta;

	/**
	 * meta starts empty, so conversions open in whatever mode DatasourceUtils.isReadOnly gives for
	 * an empty map.
	 */
	public DatasourceStringConvertor() {
		meta = new HashMap<>();
	}

	@Override
	public Class<Datasource> getSourceType() {
		return Datasource.class;
	}

	@Override
	protected String internalValueTo(Datasource datasource) {
		return DatasourceConvertorTool.getDatasourceConnection(datasource);
	}

	@Override
	protected Datasource internalValueOf(String s) {
		// The read-only flag is read from meta on each call, so changes made with addProperty
		// apply to the next conversion.
		return DatasourceConvertorTool.readAsDatasource(s, DatasourceUtils.isReadOnly(meta));
	}

	/**
     * 获取元信息
     *
     * @return 元信息
     */
    public Map<String, String> getMetas() {
        // Returns the live map rather than a copy, so edits to it change later conversions.
        return meta;
    }

    /**
     * 添加元信息
     */
    public void addProperty(String key, String value) {
        // A repeated key replaces the earlier value, for example setting KEY_READ_ONLY to "true".
        meta.put(key, value);
    }

	@Override
	public boolean validateTarget(String sourceString) {
		return DatasourceConvertorTool.isDatasourceConnection(sourceString);
	}

}
