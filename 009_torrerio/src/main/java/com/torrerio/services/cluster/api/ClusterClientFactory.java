package com.torrerio.services.cluster.api;

public class ClusterClientFactory {
}
