/*
 * Base for filter serializers. It looks up a registered filter description by id through the
 * FilterFactory singleton. An empty or unknown id gives null, and an unknown id also logs a
 * warning. It also converts one text value into a non-array target type.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.serializer.xml.XmlFilterSerializer;
import com.torrerio.sps.core.workflow.FilterFactory;

import java.text.MessageFormat;

/**
 * 过滤器解析器的基类
 */
public abstract class AbstractFilterSerializer implements IFilterSerializer {
    /**
     * 根据 filterId 获取 {@link FilterFactory.FilterDescription}
     *
     * @param filterId 过滤器 id
     * @return {@link FilterFactory.FilterDescription}
     */
    protected FilterFactory.FilterDescription getFilterDescription(String filterId) {
        if (StringUtils.isNullOrEmpty(filterId)) {
            return null;
        }
        FilterFactory.FilterDescription filterDescription = FilterFactory.instance().findFilter(filterId);
        if (filterDescription == null) {
            LoggerUtils.warn(XmlFilterSerializer.class,
                    MessageFormat.format("Can not find a filter with id {0}.", filterId));
            return null;
        }
        return filterDescription;
    }

    /**
     * A null value, a null class or an array class gives null, so the caller must resolve
     * array-typed properties itself. Any other case is handed to ConvertorUtils.tryConvert.
     */
    protected Object resolveSinglePropertyValue(String value, Class<?> clazz) {
        if (value != null && clazz != null && clazz.isArray() == false) {
            return ConvertorUtils.tryConvert(value, clazz);
        }
        return null;
    }
}
