/*
 * Describes a member node through its id, host and port details, tokens, boolean role flags and
 * the counters averageTime and currentCount. The copy constructor, equals and hashCode each handle
 * all sixteen instance fields, so adding a field means updating all three; MultiWorkerMember
 * reuses them through super calls.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    public ServiceInfo[] services;

    public String id;

    public boolean isControllable;

    public boolean isTileWorker;

    public boolean isSparkWorker;

    public String token;

    public String controlToken;

    public String serviceToken;

    public boolean applyRepositorySettingOfMaster;

    public String uriRoot;

    public String hostName;

    public int port;

    public double averageTime;

    public int currentCount;

    public String ip;

    public boolean isLocalWorker;

    public Member() {
        super();
    }

    /**
     * Copies field by field; strings and primitives need no duplication.
     */
    public Member(Member other) {
        // Cloning gives the copy its own array, but the ServiceInfo objects inside are shared, so
        // mutating one through the copy changes the source's too.
        this.services = other.services == null ? null : other.services.clone();
        this.id = other.id;
        this.isControllable = other.isControllable;
        this.isTileWorker = other.isTileWorker;
        this.isSparkWorker = other.isSparkWorker;
        this.token = other.token;
        this.controlToken = other.controlToken;
        this.serviceToken = other.serviceToken;
        this.applyRepositorySettingOfMaster = other.applyRepositorySettingOfMaster;
        this.uriRoot = other.uriRoot;
        this.hostName = other.hostName;
        this.port = other.port;
        // averageTime and currentCount are copied as they stand, so the copy starts with the
        // source's current figures.
        this.averageTime = other.averageTime;
        this.currentCount = other.currentCount;
        this.ip = other.ip;
        this.isLocalWorker = other.isLocalWorker;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The exact-class check means a MultiWorkerMember is never equal to a plain Member with
        // the same fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Member rhs = (Member) obj;
        // Every field takes part, including the tokens and counters, so two records with the same
        // id differ as soon as currentCount or averageTime changes.
        return new EqualsBuilder()
                .append(this.services, rhs.services)
                .append(this.id, rhs.id)
                .append(this.isControllable, rhs.isControllable)
                .append(this.isTileWorker, rhs.isTileWorker)
                .append(this.isSparkWorker, rhs.isSparkWorker)
                .append(this.token, rhs.token)
                .append(this.controlToken, rhs.controlToken)
                .append(this.serviceToken, rhs.serviceToken)
                .append(this.applyRepositorySettingOfMaster, rhs.applyRepositorySettingOfMaster)
                .append(this.uriRoot, rhs.uriRoot)
                .append(this.hostName, rhs.hostName)
                .append(this.port, rhs.port)
                .append(this.averageTime, rhs.averageTime)
                .append(this.currentCount, rhs.currentCount)
                .append(this.ip, rhs.ip)
                .append(this.isLocalWorker, rhs.isLocalWorker).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same sixteen fields in the same order as equals, with the services array
        // hashed element by element, so equal members hash alike.
        return new HashCodeBuilder(2343, 2345)
                .append(this.services)
                .append(this.id)
                .append(this.isControllable)
                .append(this.isTileWorker)
                .append(this.isSparkWorker)
                .append(this.token)
                .append(this.controlToken)
                .append(this.serviceToken)
                .append(this.applyRepositorySettingOfMaster)
                .append(this.uriRoot)
                .append(this.hostName)
                .append(this.port)
                .append(this.averageTime)
                .append(this.currentCount)
                .append(this.ip)
                .append(this.isLocalWorker).toHashCode();
    }
}
