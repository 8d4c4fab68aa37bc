/*
 * Links a user name and tool id to a model group and model name, compared by value over all five
 * fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Objects;

public class GPATool {
    public int id;
    public String userName;
    public String toolId;
    public String modelGroup;
    public String modelName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GPATool gpaTool = (GPATool) o;
        // id, a primitive, is compared with ==; the strings go through Objects.equals, and
        // hashCode hashes the same five values.
        return id == gpaTool.id &&
                Objects.equals(userName, gpaTool.userName) &&
                Objects.equals(toolId, gpaTool.toolId) &&
                Objects.equals(modelGroup, gpaTool.modelGroup) &&
                Objects.equals(modelName, gpaTool.modelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, userName, toolId, modelGroup, modelName);
    }
}
