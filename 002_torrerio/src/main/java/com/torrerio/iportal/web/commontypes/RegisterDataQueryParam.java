/*
 * Serializable query parameter with an int id, a data set name and a type string. The id defaults
 * to 0 and the strings to null until set.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class RegisterDataQueryParam  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id;
	
    private String dataSetName;
    
    private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
