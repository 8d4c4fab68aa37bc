package com.torrerio.server.commontypes;

public class DirectoryInfo {
}
