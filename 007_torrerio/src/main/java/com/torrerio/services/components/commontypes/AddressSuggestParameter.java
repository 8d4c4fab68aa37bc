/*
 * Request for address suggestions, holding the address keyword to match.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class AddressSuggestParameter implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 要匹配的地址关键字
     */
    public String text;
}
