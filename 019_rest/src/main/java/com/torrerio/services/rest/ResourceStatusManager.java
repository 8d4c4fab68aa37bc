package com.torrerio.services.rest;

/**
 * Keeps the status of the resources of one REST application; made with each RestContext.
 */
public class ResourceStatusManager {
}
