/*
 * Resolves a stream directory from stream name, suffix and data location.
 */
package com.torrerio.services.components.spi;

public interface VideoHLSProvider {
    String getVideoStreamDir(String streamName, String suffix, String dataLoc);
}
