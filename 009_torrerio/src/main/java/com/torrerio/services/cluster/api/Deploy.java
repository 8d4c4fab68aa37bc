package com.torrerio.services.cluster.api;

public interface Deploy {
}
