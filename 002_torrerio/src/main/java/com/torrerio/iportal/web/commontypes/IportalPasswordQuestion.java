/*
 * A password question and its answer, as two public strings.
 */
package com.torrerio.iportal.web.commontypes;

public class IportalPasswordQuestion {
    public String pwdQuestion;
    public String pwdAnswer;
}
