/*
 * Contract a registry implements to expose its identity, resource bundle and process classes, with
 * overridable defaults for namespaces, checks and licensing.
 */
package com.torrerio.sps.impl.annotated.annotation;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.workflow.ErrorInfo;

public interface ProcessRegistry {

    String DEFAULT_PROCESS_LICENSE = "CORE";

    String getName();

    String getDefaultNamespace();

    String getTitle();

    String getDescription();

    default Namespace[] defineNamespaces() {
        return new Namespace[0];
    }

    String getResourceBundleName();

    Class[] getClasses();

    /**
     * By default every process name passes and gets the CORE license.
     */
    default boolean verifyProcess(Name name) {
        return true;
    }

    default String getProcessLicense(Name name) {
        return DEFAULT_PROCESS_LICENSE;
    }


    /**
     * Null by default.
     */
    default ErrorInfo getErrorInfo() {
        return null;
    }
}
