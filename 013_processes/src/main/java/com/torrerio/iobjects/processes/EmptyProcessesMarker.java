/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrerio.iobjects.processes;

class EmptyProcessesMarker {

}
