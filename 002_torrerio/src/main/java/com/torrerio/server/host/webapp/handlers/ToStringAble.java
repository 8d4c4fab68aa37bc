package com.torrerio.server.host.webapp.handlers;

/**
 * Turns a value into its text form.
 */
interface ToStringAble {
    String toString(Object obj);
}
