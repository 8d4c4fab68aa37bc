/*
 * Graph access contract: free-form queries, shortest path between two ids, and named graph maps
 * with their names listed.
 */
package com.torrerio.services.components.spi;

import java.util.List;

public interface KnowledgeGraphProvider {

    public Object query(String query);

    public Object shortestPath(Long startId, Long endId);

    public Object getGraphMap(String graphName);

    public List<String> getGraphMapNames();

}
