/*
 * Holds a service's descriptive metadata (name, title, abstract, keywords, online resource,
 * contact information, fees and access constraints), with a copy constructor and value equality
 * over all eight fields. The no-argument constructor starts with a new ContactInformation, while
 * the copy constructor mirrors whatever the source holds.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceDescription  implements Serializable {

    private static final long serialVersionUID = -7611503576528716947L;

    public String name;

    public String title;

    public String serviceAbstract;

    public String [] keywords;

    public String onlineResource;

    public ContactInformation contactInformation;
    public String fees;
    public String accessConstraints;
    public ServiceDescription(){
    contactInformation = new ContactInformation();
    }

    /**
     * Does not call the no-argument constructor, so a source with null contactInformation gives a
     * copy with null. Keywords go into a new array of the same length, where null entries stay
     * null, so changing one array does not affect the other.
     */
    public ServiceDescription(ServiceDescription at){
		if(at == null){
		    throw new IllegalArgumentException();
		}
		this.name = at.name ;
		this.title = at.title;
		this.serviceAbstract = at.serviceAbstract;
        if(at.keywords != null)
        {
            this.keywords = new String[at.keywords.length];
            for ( int i = 0; i <this.keywords.length; i++){
                if ( at.keywords[i] != null ){
                    this.keywords[i] = at.keywords[i];
                }
            }
        }
        this.onlineResource = at.onlineResource;
        if(at.contactInformation != null){
            this.contactInformation = new ContactInformation(at.contactInformation);
        }
        this.fees = at.fees;
        this.accessConstraints = at.accessConstraints;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1185, 1187);
        hashCodeBuilder.append(this.name)
                .append(this.title)
                .append(this.serviceAbstract)
                .append(this.keywords)
                .append(this.onlineResource)
                .append(this.contactInformation)
                .append(this.fees)
                .append(this.accessConstraints);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == this ){
            return true;
        }
        // The superclass is Object, so preEqual is always true and the result rests on equalTo.
        return this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        Class classType = ServiceDescription.class;
        return classType.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        ServiceDescription toEqual = null;
        if (objToEqual instanceof ServiceDescription) {
            toEqual = (ServiceDescription) objToEqual;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // EqualsBuilder compares the keywords arrays element by element rather than by reference,
        // and HashCodeBuilder hashes them the same way, so descriptions with equal keyword
        // contents are equal and hash alike.
        equalsBuilder.append(this.name,toEqual.name)
                .append(this.title,toEqual.title)
                .append(this.serviceAbstract,toEqual.serviceAbstract)
                .append(this.keywords,toEqual.keywords)
                .append(this.onlineResource,toEqual.onlineResource)
                .append(this.contactInformation,toEqual.contactInformation)
                .append(this.fees,toEqual.fees)
                .append(this.accessConstraints,toEqual.accessConstraints);
        return equalsBuilder.isEquals();
    }
}
