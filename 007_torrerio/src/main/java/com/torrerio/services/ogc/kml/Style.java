/*
 * Groups the optional icon, line, polygon and label sub-styles under a string id, together with a
 * customize flag, so the style registry can store and look them up.
 */
package com.torrerio.services.ogc.kml;

public class Style {
    protected IconStyle iconStyle;
    protected LineStyle lineStyle;
    protected PolyStyle polyStyle;
    protected LabelStyle labelStyle;
    /**
     * The registry sets this to false for styles found through service discovery. Styles from any
     * other source keep whatever value they already carry.
     */
    protected boolean customize;
    /**
     * Serves as the registry's map key, so two styles with the same id replace each other there.
     */
    protected String id;

    /**
     * A public field that callers read and write directly, with no accessor; it may be null.
     */
    public String[] relatedDatasets;

    public String getId( )
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setIconStyle( IconStyle value )
    {
        this.iconStyle = value;
    }

    public IconStyle getIconStyle( )
    {
        return iconStyle;
    }

    public void setLabelStyle( LabelStyle value )
    {
        this.labelStyle = value;
    }

    public LabelStyle getLabelStyle( )
    {
        return labelStyle;
    }

    public void setLineStyle( LineStyle value )
    {
        this.lineStyle = value;
    }

    public LineStyle getLineStyle( )
    {
        return lineStyle;
    }

    public void setPolyStyle( PolyStyle value )
    {
        this.polyStyle = value;
    }

    public PolyStyle getPolyStyle( )
    {
        return polyStyle;
    }

    public void setCustomize( boolean customize )
    {
        this.customize = customize;
    }

    public boolean isCustomize( )
    {
        return customize;
    }

}
