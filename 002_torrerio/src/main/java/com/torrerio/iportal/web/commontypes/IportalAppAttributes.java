/*
 * Plain holder for the fields saved when an app is uploaded in app management, with no behaviour.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/*
 * 在app管理中，点击上传app保存定向obj所需的属性
 * */
public class IportalAppAttributes {
    public Integer id;
    public String appName;
    public String thumbnail;
    public String description;
    public List<String> tags;
    public Long updateTime;
    public ContactInfo contactInfo;
}
