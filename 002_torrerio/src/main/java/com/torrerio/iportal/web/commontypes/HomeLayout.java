/*
 * Holds a template layout, its published content and a language.
 */
package com.torrerio.iportal.web.commontypes;

public class HomeLayout {
    public String templateLayout;
    public String publishedLayoutContent;
    public Language language;//模板语言
}
