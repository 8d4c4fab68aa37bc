package com.torrerio.iportal.web.commontypes;

/**
 * Pairs a model id with its content string.
 */
public class GPAModelContent {
    public Integer id;
    public String content;

}
