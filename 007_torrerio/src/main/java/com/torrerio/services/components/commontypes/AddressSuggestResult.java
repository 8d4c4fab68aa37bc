/*
 * Response to an address suggestion request, holding the matched suggestions as an array.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class AddressSuggestResult implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 匹配地址
     */
    public AddressSuggestInfo[] suggestions;
}
