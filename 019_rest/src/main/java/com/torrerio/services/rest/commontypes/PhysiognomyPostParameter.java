/*
 * Carries a geometry region, a target datasource, a result grid name and an overwrite flag as a
 * serializable post parameter that compares by value. The copy constructor rejects null and copies
 * all four fields. equals and hashCode read the same four fields, so equal objects always have
 * equal hashes.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PhysiognomyPostParameter implements Serializable{
	private static final long serialVersionUID = -7287531826540985975L;

	/**
	 * Supplies the localized text for the copy constructor's null-argument message.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	public Geometry extractRegion;
	public String targetDatasource;
	public String resultGridName;
	public boolean deleteExistResultDataset;

	public PhysiognomyPostParameter() {}

	// 拷贝构造函数
	public PhysiognomyPostParameter(PhysiognomyPostParameter physionomyPostParameter) {
		// Fails with IllegalArgumentException rather than NullPointerException; the message is
		// built from the constructor.argument.null key and this class's name.
		if (physionomyPostParameter == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", PhysiognomyPostParameter.class.getName()));
		}
		// The Geometry is assigned by reference, so the copy and the source share one region
		// instance.
		this.extractRegion = physionomyPostParameter.extractRegion;
		this.targetDatasource = physionomyPostParameter.targetDatasource;
		this.resultGridName = physionomyPostParameter.resultGridName;
		this.deleteExistResultDataset = physionomyPostParameter.deleteExistResultDataset;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		// instanceof also lets subclass instances through to the field comparison.
		if (!(other instanceof PhysiognomyPostParameter)) {
			return false;
		}
		PhysiognomyPostParameter rhs = (PhysiognomyPostParameter) other;
		return new EqualsBuilder()
				.append(this.extractRegion, rhs.extractRegion)
				.append(this.targetDatasource, rhs.targetDatasource)
				.append(this.resultGridName, rhs.resultGridName)
				.append(this.deleteExistResultDataset, rhs.deleteExistResultDataset)
				.isEquals();

	}

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, and these are; changing them changes
        // every hash but keeps it consistent with equals.
        HashCodeBuilder builder = new HashCodeBuilder(1215, 1217);
        builder.append(this.extractRegion);
        builder.append(this.targetDatasource);
        builder.append(this.resultGridName);
        builder.append(this.deleteExistResultDataset);
        return builder.toHashCode();
    }
}
