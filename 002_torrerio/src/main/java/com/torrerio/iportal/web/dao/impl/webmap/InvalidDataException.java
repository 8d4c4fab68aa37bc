/*
 * Runtime exception for invalid data that carries a Code classifying the problem, which callers
 * read through getCode.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

public class InvalidDataException extends RuntimeException{
    private static final long serialVersionUID = -6485458512764115217L;
    public enum Code {
        EMPTY_LAYERS, WMS_LAYSERS_ABSENT, WMTS_TILEMATRIXSET_ABSENT, TO_DO, 
        INVALID_THEME_SETTING, NULL_LAYER_TYPE_FIELD, REST_DATA_DATASET_ABSENT, REST_DATA_DATASET_INVALID, REST_MAP_LAYER_ABSENT, UNKNOWN_FEATURE_TYPE, UNKNOWN_MAP_BOUNDS,
        INVALID_HEAT_SETTING, INFER_PROJECTION_FAILED,
        UNKNOWN
    }

    /**
     * Stays UNKNOWN unless the Code constructor is used, because the message and cause
     * constructors leave it untouched.
     */
    private Code code = Code.UNKNOWN;
    
    public InvalidDataException(String msg) {
        super(msg);
    }
    /**
     * No message or cause is set, so the code alone describes the failure.
     */
    public InvalidDataException(Code paramCode) {
        this.code = paramCode;
    }
    public InvalidDataException(Throwable cause) {
        super(cause);
    }

    public Code getCode(){
        return code;
    }

}
