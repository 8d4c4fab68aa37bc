/*
 * Carries no state of its own; it only makes license status types serializable.
 */
package com.torrerio.server.common;

import java.io.Serializable;

/**
 * 许可授权状态的基类
 */
public class LicenseTypesStruct implements Serializable {
    private static final long serialVersionUID = 1L;
}
