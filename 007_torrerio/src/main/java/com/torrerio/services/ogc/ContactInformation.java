/*
 * Holds one contact record as twelve public, unvalidated String fields, any of which may be null.
 * A copy constructor duplicates every field from another instance. equals and hashCode both use
 * the same twelve fields through the Commons Lang builders, so two instances with equal field
 * values are equal and hash alike.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * 联系信息描述类
 * <p>
 *
 * 各字段含义参考规范，对应于XML中各继承了OWSType规范中定义类型的字段，其他的约束如String类型是否可为空、number类型的范围等请靠类型本身来约束。
 *
 * 注意如果自己修改了该类，hashcode和equals方法也要重新生成
 * <p>
 */
public class ContactInformation implements Serializable {

    /**
     * Fixed serialization id: changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5955441168847992166L;

    public String person;
    public String organization;
    public String position;
    public String addressType;
    public String address;
    public String city;
    public String stateOrProvince;
    public String postCode;
    public String country;
    public String voiceTelephone;
    public String facsimileTelephone;
    public String electronicMailAddress;

    public ContactInformation() {
        // 暂不做任何事情
    }

    /**
     * Rejects a null source with an IllegalArgumentException that has no message; otherwise copies
     * each field reference one by one, so a field added later must also be added here.
     */
    public ContactInformation(ContactInformation src) {
        if (src == null) {
            throw new IllegalArgumentException();
        }
        this.person = src.person;
        this.organization = src.organization;
        this.position = src.position;
        this.addressType = src.addressType;
        this.address = src.address;
        this.city = src.city;
        this.stateOrProvince = src.stateOrProvince;
        this.postCode = src.postCode;
        this.country = src.country;
        this.voiceTelephone = src.voiceTelephone;
        this.facsimileTelephone = src.facsimileTelephone;
        this.electronicMailAddress = src.electronicMailAddress;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires an odd initial value and an odd multiplier, and throws
        // IllegalArgumentException otherwise. The field list must match equalTo so that equal
        // objects always produce equal hashes; null fields are accepted by the builder.
        HashCodeBuilder hcb = new HashCodeBuilder(1189, 1191);
        hcb.append(this.person);
        hcb.append(this.organization);
        hcb.append(this.position);
        hcb.append(this.addressType);
        hcb.append(this.address);
        hcb.append(this.city);
        hcb.append(this.stateOrProvince);
        hcb.append(this.postCode);
        hcb.append(this.country);
        hcb.append(this.voiceTelephone);
        hcb.append(this.facsimileTelephone);
        hcb.append(this.electronicMailAddress);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits; otherwise both the superclass check and the field-by-field
        // check must pass.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    /**
     * The superclass here is Object, so this returns true; super.equals would be consulted only if
     * the class were made to extend another type.
     */
    private boolean preEqual(Object obj) {
        //如果继承了不是Object的类型不可以直接比较是否相等
        if (ContactInformation.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object objToEqual) {
        //假设不用多态的方式来模拟
        ContactInformation o = null;
        // instanceof is false for null, so equals(null) returns false without reaching the
        // builder.
        if (objToEqual instanceof ContactInformation) {
            o = (ContactInformation) objToEqual;
        } else {
            return false;
        }
        // EqualsBuilder compares each pair with equals and treats two nulls as equal, stopping at
        // the first mismatch.
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.person, o.person);
        eb.append(this.organization, o.organization);
        eb.append(this.position, o.position);
        eb.append(this.addressType, o.addressType);
        eb.append(this.address, o.address);
        eb.append(this.city, o.city);
        eb.append(this.stateOrProvince, o.stateOrProvince);
        eb.append(this.postCode, o.postCode);
        eb.append(this.country, o.country);
        eb.append(this.voiceTelephone, o.voiceTelephone);
        eb.append(this.facsimileTelephone, o.facsimileTelephone);
        eb.append(this.electronicMailAddress, o.electronicMailAddress);
        return eb.isEquals();
    }
}
