/*
 * Builds the provider for a workspace name; InnerImageProviderPool calls it on its executor.
 */
package com.torrerio.imageservice.providers;

public interface InnerImageProviderFactory {
    InnerUGCImageServiceProvider newInnerImageServiceProvider(String workspaceName);
}
