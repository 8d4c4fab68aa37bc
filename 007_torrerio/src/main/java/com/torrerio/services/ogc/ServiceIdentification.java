/*
 * Holds identification metadata for a service (title, abstract, keywords, fees, access
 * constraints, and service type and version), with a copy constructor and final value-based equals
 * and hashCode over all seven fields.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceIdentification implements Serializable {

    private static final long serialVersionUID = 2486083079707132199L;
    public String title = null;				// 服务元信息的标题
    public String description = null;		// 服务的摘要
    public List<String> keywords = null;	  // 服务的关键词
    public String fees = null;			// 服务的费用
    public String accessConstraints = null ; // 服务访问的限制信息
    public String serviceType = null ;	// 服务的类型，name属性
    public String serviceTypeVersion = null ; // 服务类型的版本
    public ServiceIdentification() {
    }

    /**
     * Every field is copied by reference: the Strings are immutable, but the keywords list is the
     * same instance in both objects, so adding or removing a keyword through one is seen by the
     * other.
     */
    public ServiceIdentification(ServiceIdentification from){
        if(from==null){
            throw new IllegalArgumentException();
        }
        this.title = from.title;
        this.description = from.description;
        this.keywords = from.keywords;
        this.fees = from.fees;
        this.accessConstraints = from.accessConstraints;
        this.serviceType = from.serviceType;
        this.serviceTypeVersion = from.serviceTypeVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( !(obj instanceof ServiceIdentification) ){
            return false;
        }

        ServiceIdentification oth = (ServiceIdentification)obj;
        // The keyword lists are compared with List.equals, so the same keywords in a different
        // order make the objects unequal.
        return new EqualsBuilder().append(title, oth.title)
                .append(description, oth.description)
                .append(keywords, oth.keywords)
                .append(fees, oth.fees)
                .append(accessConstraints, oth.accessConstraints)
                .append(serviceType, oth.serviceType)
                .append(serviceTypeVersion, oth.serviceTypeVersion)

                .isEquals();
    }

    @Override
    public final int hashCode() {
        // Appends the same seven fields that equals compares, using odd seeds as HashCodeBuilder
        // requires.
        return new HashCodeBuilder( 101, 103 )
                .append(title)
                .append(description)
                .append(keywords)
                .append(fees)
                .append(accessConstraints)
                .append(serviceType)
                .append(serviceTypeVersion)
                .toHashCode();
    }
}
