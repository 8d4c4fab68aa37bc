package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the elevation data sources.
 */
public abstract class ElevationData extends InternalHandleDisposable {

    protected ElevationDataType m_eType;
    protected long m_ugcRawPointerHandle;

    @Override
    public void dispose() {
        clearHandle();
    }

    private String geoidFile;

    public String getGeoidFile() {
        return geoidFile;
    }

    public void setGeoidFile(String geoidFile) {
        this.geoidFile = geoidFile;
    }

    private boolean useGeoid;

    public boolean isUseGeoid() {
        return useGeoid;
    }

    public void setUseGeoid(boolean useGeoid) {
        this.useGeoid = useGeoid;
    }
}
