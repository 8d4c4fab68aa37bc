/*
 * Serializable news record; a new instance starts with zero visits and unpublished, while id, text
 * fields and timestamps stay null until set.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class NewsInfo implements Serializable {

    private static final long serialVersionUID = 3556708192246581300L;

    public Integer id;

    public String title;

    public String content;

    public String source;

    public String thumbnail;

    public String category;

    public Integer visitCount = 0;

    public Boolean published = false;

    public String userName;

    public String nickname;

    public Long createTime;

    public Long updateTime;
}
