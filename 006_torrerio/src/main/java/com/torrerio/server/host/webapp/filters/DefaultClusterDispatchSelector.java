/*
 * Picks one entry from the candidate list at random through SecureRandomTool, ignoring the
 * request.
 */
package com.torrerio.server.host.webapp.filters;

import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.SecureRandomTool;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Cluster select a service manager using a random algorithm.
 */
public class DefaultClusterDispatchSelector extends AbstractClusterDispatchSelector {

    @Override
    public ServiceInfo select(List<ServiceInfo> serviceInfos, HttpServletRequest request) {
        int size = serviceInfos.size();
        int choice = 0;
        // When size is Integer.MAX_VALUE - 1 or more, choice stays 0 and the first entry is
        // returned; otherwise nextInt(size) gives an index from 0 to size - 1.
        if (size < Integer.MAX_VALUE - 1) {
            try {
                // roller algorithm
                choice = SecureRandomTool.getInstance().nextInt(size);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
        return serviceInfos.get(choice);
    }
}
