/*
 * Pairs a time label string with a download total; the no-argument constructor leaves both null.
 */
package com.torrerio.iportal.web.commontypes;

public class DownloadCountInfo {
    public String time;
    public Long downloadCount;

    public DownloadCountInfo() {
    }

    public DownloadCountInfo(String time, Long downloadCount) {
        this.time = time;
        this.downloadCount = downloadCount;
    }
}
