/*
 * Lists mosaic check kinds, each bound to a fixed check-name string that getName returns in place
 * of the enum name.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

public enum MosaicCheckType {
    IsExist("notExist"),
    BlockStorage("notBlockStorage"),
    Pyramid("noPyramid"),
    Compression("noCompression"),
    Static("noStatic"),
    IsCOG("notCOG");

    private String checkName;
    MosaicCheckType(String checkName){
        this.checkName = checkName;
    }

    /**
     * Returns the check name given to the constant, such as "noPyramid", not the constant's own
     * name.
     */
    public String getName() {
    	return checkName;
    }
}
