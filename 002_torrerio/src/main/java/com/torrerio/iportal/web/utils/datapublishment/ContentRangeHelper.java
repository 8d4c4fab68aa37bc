package com.torrerio.iportal.web.utils.datapublishment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads the single byte range of a download request ("Range: bytes=start-end", "bytes=start-" or
 * "bytes=-suffixLength") against the size of the content. Without a usable range the whole content
 * is sent with 200, with one 206.
 */
public class ContentRangeHelper {
    private static final String BYTES_PREFIX = "bytes=";
    private final boolean partial;
    private final long start;
    private final long end;

    public ContentRangeHelper(HttpServletRequest request, long size) {
        long rangeStart = 0;
        long rangeEnd = size - 1;
        boolean isPartial = false;
        String range = request.getHeader("Range");
        if (StringUtils.startsWithIgnoreCase(range, BYTES_PREFIX) && !range.contains(",")) {
            String spec = range.substring(BYTES_PREFIX.length()).trim();
            String first = StringUtils.substringBefore(spec, "-").trim();
            String last = StringUtils.substringAfter(spec, "-").trim();
            try {
                if (first.isEmpty() && !last.isEmpty()) {
                    rangeStart = Math.max(0, size - Long.parseLong(last));
                    isPartial = true;
                } else if (!first.isEmpty()) {
                    rangeStart = Long.parseLong(first);
                    if (!last.isEmpty()) {
                        rangeEnd = Long.parseLong(last);
                        if (size > 0) {
                            rangeEnd = Math.min(rangeEnd, size - 1);
                        }
                    }
                    isPartial = rangeEnd < 0 || rangeStart <= rangeEnd;
                }
            } catch (NumberFormatException e) {
                isPartial = false;
            }
        }
        if (!isPartial) {
            rangeStart = 0;
            rangeEnd = size - 1;
        }
        this.partial = isPartial;
        this.start = rangeStart;
        this.end = rangeEnd;
    }

    public int responseCode() {
        return partial ? HttpServletResponse.SC_PARTIAL_CONTENT : HttpServletResponse.SC_OK;
    }

    /**
     * First byte sent, for the Content-Range header.
     */
    public long outputStart() {
        return start;
    }

    /**
     * Last byte sent (inclusive), for the Content-Range header.
     */
    public long outputEnd() {
        return end;
    }

    /**
     * Offset to read the content from.
     */
    public long requireStart() {
        return start;
    }

    /**
     * Number of bytes to read; -1 reads to the end when the size is not known.
     */
    public long requireLength() {
        return end < start ? -1 : end - start + 1;
    }
}
