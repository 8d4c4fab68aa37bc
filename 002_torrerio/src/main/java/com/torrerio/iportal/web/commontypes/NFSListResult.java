/*
 * Wraps the file entries returned by a list action.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class NFSListResult {

    public List<NFSFileInfo> result;
}
