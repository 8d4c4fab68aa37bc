/*
 * Fine-grained authorization detail adding data types, actions, locations, resource type, resource
 * ids and permissions to the inherited type.
 */
package com.torrerio.iportal.oidc.commontypes;

import java.util.List;

/**
 * 自定义细粒度授权具体模型，不涉及Spring类和IServer类
 */
public class CustomAuthorizationDetail extends AuthorizationDetail{
    public List<String> datatypes;
    public List<String> actions;
    public List<String> locations;
    public String resourceType;
    public List<Integer> resourceIds;
    public List<String> permissions;
}
