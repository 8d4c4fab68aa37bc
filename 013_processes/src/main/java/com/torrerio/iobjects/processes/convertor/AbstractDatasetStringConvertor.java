/*
 * Base for convertors that turn a dataset into a connection string and back, both through
 * DatasourceConvertorTool. Entries in meta, set with addProperty, decide whether reading opens the
 * dataset read-only.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Dataset;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 抽象的数据集的序列化和反序列化
 */
public abstract class AbstractDatasetStringConvertor<T extends Dataset> extends TargetStringConvertor<T> {
    /**
     * 元数据 扩展其能力
     */
    protected Map<String, String> meta = new HashMap<>();

    @Override
    protected String internalValueTo(T value) {
        return DatasourceConvertorTool.getDatasetConnection(value);
    }

    @Override
    @SuppressWarnings("all")
    protected T internalValueOf(String target) {
        if (StringUtils.isNullOrEmpty(target)) {
            return null;
        }
        // The read-only flag is computed from meta on each call, so properties added later affect
        // later reads.
        Dataset dataset = DatasourceConvertorTool.readAsDataset(target, DatasourceUtils.isReadOnly(this.meta));
        // A dataset that is null or not an instance of the subclass's source type becomes null
        // instead of a value of the wrong type.
        return Optional.ofNullable(dataset)
                       .filter(getSourceType()::isInstance)
                       .map(getSourceType()::cast)
                       .orElse(null);
    }

    public Map<String, String> getMetas() {
        return meta;
    }

    /**
     * 添加储存属性
     *
     * @param name 属性名
     * @param property 属性值
     */
    public void addProperty(String name, String property) {
        this.meta.put(name, property);
    }

    @Override
    public boolean validateTarget(String target) {
        // A target is valid only when the tool recognises it as a datasource connection.
        return DatasourceConvertorTool.isDatasourceConnection(target);
    }
}
