package com.torrerio.machinelearning.handler;

import com.torrerio.server.api.ServiceMetaInfoContainer;

/**
 * The machine-learning server of an extension web application; the server finds it in the servlet context
 * and lists the services of its service container.
 */
public interface MachineLearningServer {
    ServiceMetaInfoContainer getMachineLearningService();
}
