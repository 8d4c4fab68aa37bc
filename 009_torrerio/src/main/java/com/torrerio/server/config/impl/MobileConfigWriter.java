package com.torrerio.server.config.impl;

public class MobileConfigWriter {
}
