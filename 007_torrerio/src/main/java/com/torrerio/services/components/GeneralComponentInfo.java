/*
 * Plain mutable holder with public fields; the lists stay null until assigned.
 */
package com.torrerio.services.components;

import java.util.List;

public class GeneralComponentInfo {
    public Class generalComponentClz;
    public String capability;

    public List<String> bizComponentClasses;

    public List<String> interfaceClasses;
}
