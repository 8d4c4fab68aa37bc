/*
 * Holds a resource's name and id together with a user's username and nickname, as a JavaBean with
 * value equality over all four fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResSimpleInfo {

    /**
     * Leaves name, username and nickname null and id 0, so the setters must fill them.
     */
    public ResSimpleInfo() {
    }

    public ResSimpleInfo(String name, int id, String username, String nickname) {
        this.name = name;
        this.id = id;
        this.username = username;
        this.nickname = nickname;
    }

    private String name;
    private int id;
    private String username;
    private String nickname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public boolean equals(Object objToEqual) {
        // Rejects null and any other runtime class before the identity shortcut, so a subclass
        // instance never equals a ResSimpleInfo.
        if (objToEqual == null || objToEqual.getClass() != getClass()) {
            return false;
        }

        // Shortcut if we are the same object.
        if (objToEqual == this) {
            return true;
        }
        ResSimpleInfo user = (ResSimpleInfo) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        // All four fields must match. EqualsBuilder treats two null strings as equal, so two
        // default-constructed objects are equal.
        eb.append(this.name, user.name).append(this.id, user.id).append(this.username, user.username)
                .append(this.nickname, user.nickname);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses HashCodeBuilder's default seeds and hashes the same four fields that equals
        // compares, so equal objects land in the same hash bucket.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.name).append(this.id).append(this.username)
                .append(this.nickname);
        return hashCodeBuilder.toHashCode();
    }
}
