package com.torrerio.server.commontypes;

public class WorkerPortRange {
}
