package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.IPropertyDescription;

/**
 * <p>过滤器属性的描述信息。</p>
 *
 * */
public interface IFilterPropertyDescription extends IPropertyDescription {
}
