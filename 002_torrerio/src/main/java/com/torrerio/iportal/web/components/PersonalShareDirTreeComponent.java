/*
 * Declares listing of a directory tree by path and creation of a named subdirectory, both of which
 * can fail with IOException.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.TreeResourceCatalogResponse;
import com.torrerio.iportal.web.commontypes.TreeResourceParameter;

import java.io.IOException;

public interface PersonalShareDirTreeComponent {

    /**
     * The throws clause lists the unchecked IllegalArgumentException and IllegalStateException as
     * well as the checked IOException.
     */
    TreeResourceCatalogResponse listFilesByPath(String path, TreeResourceParameter resourceParameter) throws IllegalArgumentException, IOException, IllegalStateException;

    String createDir(String path, String dirName) throws IOException, IllegalArgumentException;

}
