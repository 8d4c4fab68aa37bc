/*
 * Records one access to a scene: the scene id and name, the user, the remote address and the time.
 * Equality and hashing cover all six fields, so two records with the same values compare equal and
 * hash alike.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SceneAccessRecord {
    public int id;
    public int sceneId;
    public String sceneName;
    public String userName;
    public String remoteAddress;
    public long time;

    public SceneAccessRecord() {
    }

    /**
     * Leaves id at 0 and sceneName null, and both still take part in equals and hashCode.
     */
    public SceneAccessRecord(int sceneId, String userName, String remoteAddress,
                             long time) {
        this.sceneId = sceneId;
        this.userName = userName;
        this.remoteAddress = remoteAddress;
        this.time = time;
    }
    public SceneAccessRecord(int sceneId, String sceneName,String userName, String remoteAddress,
                             long time) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.userName = userName;
        this.remoteAddress = remoteAddress;
        this.time = time;
    }


    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals a
        // SceneAccessRecord; the null test also guards the cast below.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        SceneAccessRecord rhs = (SceneAccessRecord) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Compares every field: id and sceneId as ints, time as a long, and the strings
        // null-safely, so two null user names match.
        builder.append(id,rhs.id)
                .append(time,rhs.time)
                .append(remoteAddress,rhs.remoteAddress)
                .append(sceneId,rhs.sceneId)
                .append(userName,rhs.userName)
                .append(sceneName,rhs.sceneName);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs an odd seed pair; changing these constants changes every hash
        // value but not equality.
        HashCodeBuilder builder = new HashCodeBuilder(2021041417, 2021041471);
        // Hashes the same fields that equals compares, so equal records always produce equal hash
        // codes.
        builder.append(id).append(time).append(remoteAddress).append(sceneId)
                .append(userName).append(userName).append(sceneName);
        return builder.toHashCode();
    }

}
