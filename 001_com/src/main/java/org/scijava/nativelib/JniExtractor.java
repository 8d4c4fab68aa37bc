/*
 * Declares the contract for extracting a native library, given a path and name, to a File; every
 * method may throw IOException.
 */
package org.scijava.nativelib;

import java.io.File;
import java.io.IOException;

public abstract interface JniExtractor
{
  public abstract File extractJni(String libPath, String libName)
    throws IOException;
  
  public abstract File extractJni(String libPath, String libName, Boolean flag)
    throws IOException;
  
  public abstract void extractRegistered()
    throws IOException;
}
