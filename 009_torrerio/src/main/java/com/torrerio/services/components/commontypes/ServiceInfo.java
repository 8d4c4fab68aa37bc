/*
 * Describes one service endpoint as public mutable fields: credentials, address, load, weight,
 * rank, validity, tokens and recent request counts. The copy constructor and copy() produce a new
 * instance that gets its own additions and historicalCounts arrays but shares the digests array.
 * equals and hashCode compare by value over every field except historicalCounts.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceInfo implements Serializable{
	
    private static final long serialVersionUID = 1L;
	
    /**
     * 额外信息
     */
    public String[] additions;
    
    public String username;
    
    public String password;
    
    public String name;
    
    public String type;
    
    /**
     * address is volatile, so a write from one thread is visible to reads in other threads without
     * locking. The other fields have no such guarantee.
     */
    public volatile String address;
    
    public String protocol;
    
    public long load;
    
    public double weight;
    
    /**
     * 服务权重排名
     */
    public long rank;
    
    /**
     * 服务是否为本地服务
     */
    public boolean isLocal = false;
    
    /**
     * 服务是否有效
     */
    public boolean isValid = true;
    
    public String[] digests;
    
    
    /**
     * 以数组的形式存储服务在近期的访问请求数量
     */
    public int[] historicalCounts;
    
    /**
     * 数据密文 保护
     */
    public String serviceToken;
    
    /**
     * 别名，提供给集群对外服务的名称
     */
    public String alias;
    
    public ServiceInfo(){
        
    }
    
    /**
     * Copies si field by field. A null argument raises IllegalArgumentException instead of
     * yielding an empty instance.
     */
    public ServiceInfo(ServiceInfo si){
        if(si!=null){
            if(si.additions!=null){
                this.additions = new String[si.additions.length];
                System.arraycopy(si.additions, 0, additions, 0, additions.length);
            }
            this.alias = si.alias;
            this.username = si.username;
            this.password = si.password;
            this.name = si.name;
            this.type = si.type;
            this.address = si.address;
            this.protocol = si.protocol;
            this.load = si.load;
            this.weight = si.weight;
            this.rank = si.rank;
            this.isLocal = si.isLocal;
            this.isValid = si.isValid;
            // digests is assigned by reference, so the copy and the source share one array.
            // Changing an element in either shows up in both.
            this.digests = si.digests;
            if (si.historicalCounts != null) {
                int length = si.historicalCounts.length;
                this.historicalCounts = new int[length];
                // Arrays.copyOf yields an independent array of the same length, so later changes
                // to either instance's counts don't affect the other.
                this.historicalCounts = Arrays.copyOf(si.historicalCounts, length);
            }
            this.serviceToken = si.serviceToken;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public ServiceInfo copy(){
        return new ServiceInfo(this);
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early. Otherwise preEqual passes here and equalTo does the
        // field comparison.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }
    
    /**
     * Returns true because ServiceInfo's direct superclass is Object, so super.equals is reached
     * only if the class is given another superclass.
     */
    private  boolean preEqual(Object obj) {
        return ServiceInfo.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object thisObj = null;
        // Null and non-ServiceInfo arguments fail here. instanceof also admits subclasses.
        if (!(objToEqual instanceof ServiceInfo)) {
            return false;
        }
        ServiceInfo oth = (ServiceInfo) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        // EqualsBuilder compares the additions and digests arrays element by element.
        // historicalCounts is not appended, so two instances that differ only in their counts are
        // equal.
        eb.append(this.additions, oth.additions);
        eb.append(this.username, oth.username);
        eb.append(this.password, oth.password);
        eb.append(this.name, oth.name);
        eb.append(this.type, oth.type);
        eb.append(this.address, oth.address);
        eb.append(this.protocol, oth.protocol);
        eb.append(this.load, oth.load);
        eb.append(this.weight, oth.weight);
        eb.append(this.rank, oth.rank);
        eb.append(this.isLocal, oth.isLocal);
        eb.append(this.isValid, oth.isValid);
        eb.append(this.digests, oth.digests);
        eb.append(this.serviceToken, oth.serviceToken);
        eb.append(this.alias, oth.alias);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equalTo in another order. Equal objects still hash alike
        // because each field adds a deterministic contribution in a fixed sequence.
        final HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(this.load);
        hb.append(this.rank);
        hb.append(this.weight);
        hb.append(this.additions);
        hb.append(this.address);
        hb.append(this.name);
        hb.append(this.password);
        hb.append(this.protocol);
        hb.append(this.type);
        hb.append(this.username);
        hb.append(this.isLocal);
        hb.append(this.isValid);
        hb.append(this.digests);
        hb.append(this.serviceToken);
        hb.append(this.alias);
        return hb.toHashCode();
    }

	public String getName() {
		return name;
	}
}
