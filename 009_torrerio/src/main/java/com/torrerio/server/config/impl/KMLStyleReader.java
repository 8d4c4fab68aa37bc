package com.torrerio.server.config.impl;

import com.torrerio.services.ogc.kml.Style;
import java.util.List;
import java.util.Map;

public class KMLStyleReader {
    public KMLStyleReader() {
    }
    public KMLStyleReader(String arg0) {
    }
    public List<Style> listAll() {
        return null;
    }
    public Map<String, List<String>> getRelations() {
        return null;
    }
}
