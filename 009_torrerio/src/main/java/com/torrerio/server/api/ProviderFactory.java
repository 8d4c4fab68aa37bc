package com.torrerio.server.api;

public class ProviderFactory {
}
