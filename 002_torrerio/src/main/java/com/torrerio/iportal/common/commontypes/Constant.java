/*
 * Holds one shared, mutable set of lowercase table names that other code can test names against.
 */
package com.torrerio.iportal.common.commontypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Constant {

	/**
	 * A plain HashSet, so contains is case-sensitive and a name must be lowercased to match; any
	 * caller can also add or remove entries at run time.
	 */
	public static Set<String> SUPERMAP_POSTGIS_DATASOURCE_SYSTEM_TABLE = new HashSet<String>(Arrays.asList(
            "smbandregister", "smdatasetlock", "smgroupitems", "smpyramidcolumns", "smcodedomains",
            "smdatasourceinfo", "smdomainfield", "smdomains", "smfieldinfo", "smrangedomains",
            "smimgregister", "smtoporelation", "smsequencemanage", "smtoporules",
            "smuserinfo", "packet_metadatas", "smregister", "smentityrelation",
            "smddrdynseg", "smworkspace", "smdatasetgroup", "smversionconflicts", "smversiondtitems", "smversionitems",
            "smversions", "smhistoricalmoments", "smhistoricalversions", "pointcloud_formats", "pointcloud_columns", "smreplicas"));
}
