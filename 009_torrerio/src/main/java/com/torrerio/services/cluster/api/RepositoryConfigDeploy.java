package com.torrerio.services.cluster.api;

public class RepositoryConfigDeploy {
    public void dispose() {
    }
}
