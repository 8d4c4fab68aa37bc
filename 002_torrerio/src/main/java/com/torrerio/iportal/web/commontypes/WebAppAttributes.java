/*
 * Descriptive fields of a web app: id, name, description, tags, update time, thumbnail and review
 * status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class WebAppAttributes
{
    public Integer id;
    public String name;
    public String description;
	public List<String> tags;
	public Long updateTime;
	public String thumbnail;
	/** 是否通过审核   **/
	public CheckStatus checkStatus;
}
