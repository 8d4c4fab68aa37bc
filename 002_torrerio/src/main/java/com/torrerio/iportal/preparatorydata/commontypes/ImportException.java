/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package com.torrerio.iportal.preparatorydata.commontypes;

public class ImportException extends RuntimeException {
   private static final long serialVersionUID = 2020090813L;
    public ImportException(String message) {
        super(message);
    }
}
