/*
 * A job record that ties a user name, job id and tool id to a creation time, with value equality
 * over all five fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Objects;

public class GPAJob {
    public int id;
    public String userName;
    public String jobId;
    public Long createTime;
    public String toolId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GPAJob gpaJob = (GPAJob) o;
        // id is a primitive compared with ==; the rest go through Objects.equals, which treats two
        // nulls as equal, and hashCode hashes the same five values.
        return id == gpaJob.id &&
                Objects.equals(userName, gpaJob.userName) &&
                Objects.equals(jobId, gpaJob.jobId) &&
                Objects.equals(createTime, gpaJob.createTime) &&
                Objects.equals(toolId, gpaJob.toolId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, userName, jobId, createTime, toolId);
    }
}
