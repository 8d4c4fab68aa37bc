package com.torrerio.server.commontypes;

/**
 * A worker start parameter whose ports the master has checked to be free.
 */
public class CheckedWorkerStartParam extends WorkerStartParam {
	private static final long serialVersionUID = 1L;
}
