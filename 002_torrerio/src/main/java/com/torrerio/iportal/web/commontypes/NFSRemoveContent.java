/*
 * Remove request payload; action is final, so only items varies.
 */
package com.torrerio.iportal.web.commontypes;

public class NFSRemoveContent {

    public final String action = "remove";
    public String[] items;
}
