/*
 * Holds a service contact's name, position, phone, fax, postal address and e-mail as public string
 * fields, with a copy constructor and value equality. equals and hashCode are final and both cover
 * all ten fields, so a subclass cannot change how contacts compare.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceContact  implements Serializable {

    private static final long serialVersionUID = -446175204531486746L;
    public String individualName = null;	// 服务联系的名称
    public String positionName = null;	// 服务提供者的工作职位
    public String phoneNumber = null;	// 联系电话
    public String faxNumber = null;		// 联系传真
    public String deliveryPoint = null; // 联系地点
    public String addressCity = null; //联系者城市
    public String addressAdministrativeArea = null;	// 联系者所在状态或行政区
    public String addressPostalCode = null;	// 联系者邮政编码
    public String addressCountry = null; //联系者所在国家
    public String addressElectronicMailAddress = null; // 联系E-mail地址

    public ServiceContact() {
    }

    /**
     * Copies each field reference, and because every field is an immutable String the copy is
     * independent of the source; a null source throws IllegalArgumentException.
     */
    public ServiceContact(ServiceContact from){
        if(from==null){
            throw new IllegalArgumentException();
        }
        this.individualName = from.individualName;
        this.positionName = from.positionName;
        this.phoneNumber = from.phoneNumber;
        this.faxNumber = from.faxNumber;
        this.deliveryPoint = from.deliveryPoint;
        this.addressCity = from.addressCity;
        this.addressAdministrativeArea = from.addressAdministrativeArea;
        this.addressPostalCode = from.addressPostalCode;
        this.addressCountry = from.addressCountry;
        this.addressElectronicMailAddress = from.addressElectronicMailAddress;
    }

    @Override
    public final boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( !(obj instanceof ServiceContact) ){
            return false;
        }

        ServiceContact oth = (ServiceContact)obj;
        return new EqualsBuilder().append(individualName, oth.individualName)
                .append(positionName, oth.positionName)
                .append(faxNumber, oth.faxNumber)
                .append(deliveryPoint, oth.deliveryPoint)
                .append(addressCity, oth.addressCity)
                .append(addressAdministrativeArea, oth.addressAdministrativeArea)
                .append(addressPostalCode, oth.addressPostalCode)
                .append(addressAdministrativeArea, oth.addressAdministrativeArea)
                .append(addressCountry,oth.addressCountry)
                .append(addressElectronicMailAddress, oth.addressElectronicMailAddress)
                .append(phoneNumber, oth.phoneNumber)
                .isEquals();
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder needs both seeds odd, and 101 and 103 meet that; the fields appended are
        // those compared in equals, so equal contacts get equal hashes.
        return new HashCodeBuilder( 101, 103 )
                .append(individualName)
                .append(positionName)
                .append(faxNumber)
                .append(deliveryPoint)
                .append(addressCity)
                .append(addressAdministrativeArea)
                .append(addressPostalCode)
                .append(addressCountry)
                .append(addressElectronicMailAddress)
                .append(phoneNumber)
                .toHashCode();
    }
}
