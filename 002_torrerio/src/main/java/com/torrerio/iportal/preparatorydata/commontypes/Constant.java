/*
 * String keys shared by this package: a storage context name and four data-meta field names. The
 * private constructor keeps the class from being instantiated.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

public class Constant {

    public final static String STRUCTUREDDATA_DATABASE_CONTEXT_NAME = "structureddata_storage_context";

    public final static String DATA_META_FIELD_FIELDNAMES = "fieldnames";
    public final static String DATA_META_FIELD_TABLEFIELDNAMES = "tablefieldnames";
    public final static String DATA_META_FIELD_FIELDTYPES = "fieldtypes";
    public final static String DATA_META_FIELD_TABLENAME = "tablename";


    private Constant(){

    }
}
