/*
 * Adapts the process registry base to this library: process checks go to a LicenseVerifier created
 * with each registry, and the library's last recorded error becomes the workflow ErrorInfo type.
 */
package com.torrerio.iobjects.processes;

import com.torrerio.data.Toolkit;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.impl.annotated.annotation.AbstractProcessRegistry;
import com.torrerio.sps.license.LicenseVerifier;

/**
 * iObjects流程注册表抽象类
 */
public abstract class AbstractIObjectsProcessRegistry extends AbstractProcessRegistry {
    
    protected final LicenseVerifier verifier = new LicenseVerifier();

    @Override
    public boolean verifyProcess(Name processName) {
        return verifier.verify(processName);
    }

    @Override
    public ErrorInfo getErrorInfo() {
        com.torrerio.data.ErrorInfo iobjectsErrorInfo = Toolkit.getLastError2();
        // Only message and marker are copied. When the library has no recorded error, the method
        // returns null rather than an empty ErrorInfo.
        if (iobjectsErrorInfo != null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setMessage(iobjectsErrorInfo.getMessage());
            errorInfo.setMarker(iobjectsErrorInfo.getMarker());
            return errorInfo;
        }
        return null;
    }

}
