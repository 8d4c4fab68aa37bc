package com.torrerio.server.config;

public class MobileInfo {
}
