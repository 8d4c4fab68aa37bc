package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.AddressSuggestParameter;
import com.torrerio.services.components.commontypes.AddressSuggestResult;

/**
 * @category Component
 * <p>地址补全组件</p>
 */
public interface AddressSuggest {
    /**
     * 地址补全入口方法
     *
     * @param parameters 补全参数
     * @return 推荐地址信息
     * @see AddressSuggestParameter
     */
    AddressSuggestResult suggest(AddressSuggestParameter parameters);
}
