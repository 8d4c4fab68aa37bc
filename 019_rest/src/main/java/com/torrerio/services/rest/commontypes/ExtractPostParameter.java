/*
 * Serializable base type, with no fields, for extraction request parameters.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 提取（等值线、等值面等）请求参数的基类。
 */
public class ExtractPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
}
