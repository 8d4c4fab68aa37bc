/*
 * Enumerates five storage kinds, recorded per collection and per disk.
 */
package com.torrerio.imageservice.components;

public enum ImageStorageType {
    LOCAL,FTP,HTTP,SHARED,OBJECT
}
