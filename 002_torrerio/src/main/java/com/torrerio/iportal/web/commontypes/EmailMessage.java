/*
 * An email's recipient list, subject and body text, all public and unchecked.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class EmailMessage {
    public List<String> recipients;
    public String subject;
    public String content;
}
