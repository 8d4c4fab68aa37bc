/*
 * Plain holder of a scene's id, name, tags, description, thumbnail, update time and check status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SceneInfoAttributes {

  public Integer id;
  public String name;
  public List<String> tags;
  public String description;
  public String thumbnail;
  public Long updateTime;
  public CheckStatus checkStatus;
}
