/*
 * Serializable holder for a plugin's settings, namely class names, config file names, interface
 * names, two names and an enableOpenapi flag, with no logic of its own.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

public class ExtendPluginInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<String> verifierClasss;
    public List<String> resourcesConfigFileNames;
    public List<String> encodingClasses;
    public List<String> decoderClasses;
    public String componentName;
    public String name;
    public boolean enableOpenapi;
    public List<String> interfaceNames;
}
