/*
 * Builds one shared map of styles keyed by id when the class initializes, then answers lookups
 * with a fallback to the "default" style. Styles are loaded first through service discovery under
 * the config path, then from a kmlStyles.xml resource, so a resource style replaces a discovered
 * style with the same id. Add, remove and list all work on that one map.
 */
package com.torrerio.services.protocols.kml;

import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.ogc.kml.Style;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KMLStyleRegistry {

    public static final String DEFAULT_STYLE = "default";

    private static final String stylesPath = "config/kml/styles";

    private Map<String,Style> styles = new HashMap<String,Style>();

    /**
     * Created eagerly, so loadStyles runs once, during class initialization.
     */
    private static KMLStyleRegistry instance = new KMLStyleRegistry();


    private KMLStyleRegistry(){
        loadStyles();
    }

    @SuppressWarnings("unchecked")
    private void loadStyles(){

        ServiceDiscovery serviceDiscovery = new ServiceDiscovery( );
        Iterator<?> settings = serviceDiscovery.discover( new KMLStyleResovler( ), stylesPath ).iterator( );
        while ( settings.hasNext( ) )
        {
            // Each discovered result is cast to a whole list of styles, which is the type the
            // resolver produces.
            for(Style style:(List<Style>) settings.next( ))
            {
                if ( style != null )
                {
                    style.setCustomize(false);
                    styles.put(style.getId(),style);
                }
            }

        }


        InputStream jarStylesFile = Thread.currentThread()
                .getContextClassLoader( )
                .getResourceAsStream( "kmlStyles.xml" );
        // A missing resource is skipped, leaving only the discovered styles.
        if ( jarStylesFile != null )
        {
            KMLStyleResovler kmlStyleResovler = new KMLStyleResovler( );
            try
            {
                List<Style> styleList = kmlStyleResovler.resolve( jarStylesFile );
                for ( Style style : styleList )
                {
                    styles.put(style.getId(),style);
                }
            }
            finally
            {
                // Closes the stream even when parsing throws, and ignores any failure to close.
                try
                {
                    jarStylesFile.close( );
                }
                catch ( IOException e )
                {
                }
            }
        }

    }


    public static KMLStyleRegistry getInstance(){
        return instance;
    }

    /**
     * Falls back to the default entry for an unknown id, and returns null if no default style
     * exists either.
     */
    public Style getStyle(String styleId){
        Style style = styles.get(styleId);
        if ( style == null )
        {
            style = styles.get(DEFAULT_STYLE);
        }
        return style;
    }

    public void addStyle(Style style){
        styles.put(style.getId(),style);
    }

    public void remove(String id){
        styles.remove(id);
    }

    /**
     * Returns a new list in the map's unspecified order, so changing the list leaves the registry
     * alone, though the Style objects are shared.
     */
    public List<Style> getAll()
    {
        List<Style> kmlStyles = new ArrayList<Style>();
        for(Map.Entry<String,Style> entry:styles.entrySet())
        {
            kmlStyles.add(entry.getValue());
        }
        return kmlStyles;
    }

}
