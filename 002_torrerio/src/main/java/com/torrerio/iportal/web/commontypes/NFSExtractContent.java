/*
 * Request payload for an extract action: item, destination and folder name.
 */
package com.torrerio.iportal.web.commontypes;

public class NFSExtractContent {

    public String action = "extract";
    public String item;
    public String destination;
    public String folderName;
}
