/*
 * Combines the vector-tile, sprite, style, symbol, SDF-font, projection-extent and keyword-query
 * capability interfaces into one provider type. Every method given a body here is a default that
 * throws NotSupportedException. An implementation therefore overrides only the capabilities it
 * really serves, and callers get that exception for the rest. getNames has no default and must
 * always be implemented.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.util.List;

public interface TiledVectorProvider extends 
        KeywordsQueryable,
        MVTSupportedProvider,
        ProjectionExtent,
        SDFFontsSupportedProvider,
        SpritesAvailable,
        SpritesSupportedProvider,
        StyleAvailable,
        StyleUpdatable,
        SymbolDataAvailable,
        VectorTileAvailable {

    public List<String> getNames();

    /**
     * The tile-parameter lookup for a tile name throws by default, so an implementation that
     * builds tiles from parameters must override it.
     */
    default VectorTileParameter getVectorTileParameter(String tileName){
        throw new NotSupportedException();
    }

    @Override
    default Rectangle2D getProjectionExtent(String tileName) {
        throw new NotSupportedException();
    }

    /**
     * These three String-keyed sprite defaults stand apart from the MapParameter-keyed overloads
     * further down. Overriding one variant does not enable the other, so an implementation must
     * override each variant its callers use.
     */
    @Override
    default String[] listMVTSprites(String mapName){
        throw new NotSupportedException();
    }

    @Override
    default String getMVTSpriteJson(String mapName, String layerName){
        throw new NotSupportedException();
    }

    @Override
    default byte[] getMVTSpriteResource(String mapName,String spriteName){
        throw new NotSupportedException();
    }

    @Override
    default byte[] getSymbolData(String id, OutputFormat outputFormat){
        throw new NotSupportedException();
    }

    /**
     * Both getVectorStyle overloads throw by default, so overriding one still leaves the other
     * unsupported.
     */
    @Override
    default VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType){
        throw new NotSupportedException();
    }

    @Override
    default VectorStyle getVectorStyle(VectorStyleParameter parameter){
        throw new NotSupportedException();
    }

    /**
     * Style updates are refused by default, so a read-only provider needs no code to reject them.
     */
    @Override
    default void updateVectorStyle(String dataSourceWithDatasetName, VectorStyleType vectorStyleType, String vectorStyle){
        throw new NotSupportedException();
    }

    /**
     * Tile fetching also throws by default, so a provider that serves tiles must override this one
     * as well.
     */
    @Override
    default VectorTileData getVectorTile(VectorTileParameter param){
        throw new NotSupportedException();
    }

    @Override
    default String[] listMVTSprites(MapParameter mapParameter){
        throw new NotSupportedException();
    }

    @Override
    default String getMVTSpriteJson(MapParameter mapParameter, String name){
        throw new NotSupportedException();
    }

    @Override
    default byte[] getMVTSpriteResource(MapParameter mapParameter, String name){
        throw new NotSupportedException();
    }

    /**
     * Keyword queries throw NotSupportedException unless the implementation overrides this method.
     */
    @Override
    default QueryResult queryByKeywords(String keywords, KeywordsQueryParameterSet param){
        throw new NotSupportedException();
    }
}
