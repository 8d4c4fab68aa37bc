/*
 * One address suggestion, holding the matched address text.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class AddressSuggestInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 匹配地址
     */
    public String text;
}
