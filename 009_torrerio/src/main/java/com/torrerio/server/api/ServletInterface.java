package com.torrerio.server.api;

public class ServletInterface {
}
