/*
 * Extends the spatial-analysis result with the name of the dataset produced by a 3D viewshed
 * analysis. The copy constructor copies the inherited success flag and message plus the dataset
 * name. Equals and hashCode fold the superclass result into their own, so inherited fields take
 * part in comparison.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: ViewShedResult3D </p>
 * <p> Description: 3D 视域分析结果。
  */
public class ViewShedResult3D extends SpatialAnalystResult {
	
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	private static final long serialVersionUID = -8073491160325951504L;
	/**
	 * 3D 视域分析结果数据集。
	 */
	public String resultDataset;
	public ViewShedResult3D(){
		
	}
	/**
	 * Copies references only. A null argument raises IllegalArgumentException with a message
	 * looked up under the key constructor.argument.null.
	 */
	public ViewShedResult3D(ViewShedResult3D result){
		if (result == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ViewShedResult3D.class.getName()));
		}
		this.succeed = result.succeed;
		this.message = result.message;
		this.resultDataset  = result.resultDataset;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ViewShedResult3D)) {
			return false;
		}
		ViewShedResult3D result = (ViewShedResult3D) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.appendSuper(super.equals(obj));
		builder.append(this.resultDataset, result.resultDataset);
		return builder.isEquals();
	}
	
	@Override
	public int hashCode() {
		// 171 and 177 are both odd, which HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(171, 177);
		builder.append(super.hashCode());
		builder.append(this.resultDataset);
		return builder.toHashCode();
	}
}
