package com.torrerio.services;

public class ServerCacheSupport {
}
