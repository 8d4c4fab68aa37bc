/*
 * Bean form of a user group with an int id, name and description. Building it from a UserGroup
 * copies only the name and description, so id stays 0 and the users and roles arrays are dropped.
 */
package com.torrerio.services.security;

public class UserGroupBean {
    private int  id;
    private String name;
    private String description;

    public UserGroupBean() {
    }

    public UserGroupBean(UserGroup uG) {
        name = uG.name;
        description = uG.description;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }
}
