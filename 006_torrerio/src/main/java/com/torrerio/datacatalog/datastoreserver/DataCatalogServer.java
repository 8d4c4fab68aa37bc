package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.server.api.ServiceMetaInfoContainer;

/**
 * The data-catalog server of an extension web application; the server finds it in the servlet context
 * and lists the services of its service container.
 */
public interface DataCatalogServer {
    ServiceMetaInfoContainer getDataStoreService();
}
