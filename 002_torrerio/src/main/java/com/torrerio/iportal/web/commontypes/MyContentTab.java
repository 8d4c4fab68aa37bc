/*
 * A titled tab with a visible flag, nesting sub-tabs of the same type.
 */
package com.torrerio.iportal.web.commontypes;

public class MyContentTab {
    public String title;
    public boolean visible;
    public MyContentTab[] subTabs;
}
