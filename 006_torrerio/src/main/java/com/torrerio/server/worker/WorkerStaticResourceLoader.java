/*
 * Builds a Jetty context handler at the given path whose ResourceHandler serves static files.
 * Those files come from every META-INF/resources location the thread's context class loader finds,
 * merged into one ResourceCollection. Jetty's default resource caching is also switched off for
 * the whole process.
 */
package com.torrerio.server.worker;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;

public class WorkerStaticResourceLoader {

	public static ContextHandler getStaticContextHandler(String contextPath) throws IOException {
		// disable jetty resource caching
		org.eclipse.jetty.util.resource.Resource.setDefaultUseCaches(false);
		ContextHandler resourceContextHandler = new ContextHandler();
		resourceContextHandler.setContextPath(contextPath);
		ResourceHandler rh = new ResourceHandler();
		ResourceCollection collection = null;
		try {
			collection = new ResourceCollection();
			// serve static files from every META-INF/resources entry on the class path
			Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources("META-INF/resources");
			List<Resource> resources = new ArrayList<>();
			// If no entry matches, the collection ends up holding no resources.
			while (dirs.hasMoreElements()) {
				URL url = dirs.nextElement();
				// Cuts the URL at the first "!/" and appends the folder again, so for a jar URL
				// the result points at META-INF/resources inside that same archive.
				String s =StringUtils.substringBefore(url.toExternalForm(), "!/") + "!/META-INF/resources";
				resources.add(Resource.newResource(new URL(s)));
			}
			collection.setResources(resources.toArray(new Resource[resources.size()]));
			rh.setBaseResource(collection);			
			resourceContextHandler.setHandler(rh);
		} finally {
			if (collection != null) {
				collection.close();
			}
		}
		return resourceContextHandler;
	}
}
