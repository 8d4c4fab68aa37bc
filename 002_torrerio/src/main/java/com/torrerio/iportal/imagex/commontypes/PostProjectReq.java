package com.torrerio.iportal.imagex.commontypes;

/**
 * Request to create an image processing project.
 */
public class PostProjectReq {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
