/*
 * Optional provider capability that turns an AddressSuggestParameter into an AddressSuggestResult
 * holding suggested addresses.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.AddressSuggestParameter;
import com.torrerio.services.components.commontypes.AddressSuggestResult;

/**
 * 提供地址建议的能力接口
 */
public interface AddressSuggestCapability {

    AddressSuggestResult suggest(AddressSuggestParameter addressSuggestParameter);
}
