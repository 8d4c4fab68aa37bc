/*
 * Reports whether a publisher exists and its progress as an int, defaulting to false and 0. The
 * copy constructor needs a non-null source.
 */
package com.torrerio.iportal.web.commontypes;

public class PublisherStatus {
    public boolean exist = false;
    public int progress = 0;

    public PublisherStatus() {

    }

    public PublisherStatus(boolean exist, int progress){
        this.exist = exist;
        this.progress = progress;
    }

    public PublisherStatus(PublisherStatus other) {
        this.exist = other.exist;
        this.progress = other.progress;
    }

}
