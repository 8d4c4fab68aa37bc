/*
 * Search parameter that carries only a list of user names.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class RootUrlSearchParameter {
    public List<String> userNames;
}
