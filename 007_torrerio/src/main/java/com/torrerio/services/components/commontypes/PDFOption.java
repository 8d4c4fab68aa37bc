/*
 * Holds five independent boolean switches for PDF output, with a copy constructor and with
 * equality and hashing over all five flags. Because every field is a primitive, a copy never
 * shares state with its source.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PDFOption implements Serializable {
    
    /**
     * Instances serialized under this ID only deserialize into a class declaring the same value.
     */
    private static final long serialVersionUID = -8568590576853074653L;
    
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public boolean entire;
    
    public boolean lineStyleRetained;
    
    public boolean pointStyleRetained;
    
    public boolean regionStyleRetained;
    
    public boolean vector;

    public PDFOption() {
    }
    
    /**
     * Copying each boolean gives a fully independent instance. A null argument is rejected with a
     * message taken from the shared resource.
     */
    public PDFOption(PDFOption pdfOption) {
        if (pdfOption == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", PDFOption.class.getName()));
        }
        this.entire = pdfOption.entire;
        this.lineStyleRetained = pdfOption.lineStyleRetained;
        this.pointStyleRetained = pdfOption.pointStyleRetained;
        this.regionStyleRetained = pdfOption.regionStyleRetained;
        this.vector = pdfOption.vector;
    }

    @Override
    public int hashCode() {
        // Seeds 75 and 77 are both odd, as HashCodeBuilder requires. The flags are appended in the
        // same order equals compares them.
        HashCodeBuilder builder = new HashCodeBuilder(75, 77);
        builder.append(this.entire)
        	.append(this.lineStyleRetained)
        	.append(this.pointStyleRetained)
        	.append(this.regionStyleRetained)
        	.append(this.vector);
        
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj){
    	if (obj == null)
        	return false ;
		
        if ( obj == this )
        	return true ;
        
		// The instanceof test lets a subclass instance compare equal to a PDFOption when all five
		// flags match.
		if ( !( obj instanceof PDFOption ) )
			return false ;
		
		
		PDFOption other = ( PDFOption )obj ;
	
		EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.entire, other.entire )
        		.append( this.lineStyleRetained, other.lineStyleRetained )
        		.append( this.pointStyleRetained, other.pointStyleRetained )
        		.append( this.regionStyleRetained, other.regionStyleRetained )
        		.append( this.vector, other.vector ) ;
        
        return builder.isEquals();
	}
}
