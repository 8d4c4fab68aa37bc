/*
 * Routes tile requests to tiling providers by map name and describes each map as a WMTS tile
 * matrix set whose id is "Custom_" plus the map name. setComponentContext must run first: it fills
 * the provider list and the map-name list that every other method reads. collectTilesets asks each
 * provider for image and/or vector tilesets and merges them, skipping providers that throw
 * UnsupportedOperationException. The matrix-set and single-tileset lookups use the first tileset
 * merged. The overloads that take no map name always throw UnsupportedOperationException.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Tiling;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.TilingProvider;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wmts.ScaleMember;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSMapUtil;
import com.torrerio.services.wmts.WellknownScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Component(providerTypes = { TilingProvider.class }, optional = false
        , nameMapping = TilesetNameMapping.class
        , type = "Tiling"
)
public class TilingImpl implements ComponentContextAware, Tiling, Disposable {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.components");
    private static LocLogger logger = LogUtil.getLocLogger(TilingImpl.class, resourceManager);
    private ComponentContext componentContext = null;
    // Kept in the order the context returns them, which decides which provider findProvider picks
    // and which tileset collectTilesets puts first.
    private List<TilingProvider> providers = new ArrayList<TilingProvider>();
    // Concatenation of every provider's getNames(), so a name offered by two providers appears
    // twice.
    private List<String> mapNames = new ArrayList<String>();
    // Only the CUSTOM entry makes getTileMatrixSets produce anything; the other entries are
    // visited and add nothing.
    private List<WellknownScale> wellKnownScales = Arrays.asList(WellknownScale.GlobalCRS84Scale
            , WellknownScale.GoogleMapsCompatible
            , WellknownScale.CUSTOM);

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;
        // CollectionUtils.isNotEmpty covers both a null and an empty provider list, so in either
        // case no names are added.
        this.providers = this.componentContext.getProviders(TilingProvider.class);
        if (CollectionUtils.isNotEmpty(this.providers)) {
            for (TilingProvider provider : providers) {
                mapNames.addAll(provider.getNames());
            }
        }
    }


    @Override
    public void dispose() {

    }

    // Linear scan in provider order: the first provider whose names contain mapName wins, and null
    // means no provider serves it.
    private TilingProvider findProvider(String mapName) {


        for (TilingProvider provider : this.providers) {
            if (provider.getNames().contains(mapName)) {
                return provider;
            }
        }

        return null;

    }

    @Override
    public TileData getTile(TileParameter tileParameter) {
        TilingProvider provider = findProvider(tileParameter.name);
        if (provider != null) {
            return provider.getTile(tileParameter);
        }
        // An unknown map name yields null rather than an exception.
        return null;
    }

    @Override
    public List<TileMatrixSet> getTileMatrixSets() {
        List<TileMatrixSet> tileMatrixSets = new ArrayList<TileMatrixSet>();

        List<String> maps = getMapNames();
        // With maps "a" and "b" this produces two matrix sets, "Custom_a" and "Custom_b", both
        // built in the single CUSTOM pass.
        for (int i = 0; i < wellKnownScales.size(); i++) {
            if (WellknownScale.CUSTOM == wellKnownScales.get(i)) {
                for (String name : maps) {
                    // Within each provider, image tilesets are added before vector ones, so get(0)
                    // below is the first provider's image tileset if it has any.
                    List<TilesetInfo> tilesets = collectTilesets(name, true, true);
                    TileMatrixSet matrixSet = new TileMatrixSet();
                    matrixSet.wellKnownScaleSet = "Custom_" + name;
                    matrixSet.identifier = matrixSet.wellKnownScaleSet;
                    // A map with no tilesets is still listed, with supportedCRS left unset.
                    if (CollectionUtils.isNotEmpty(tilesets)) {
                        TilesetInfo tileset = tilesets.get(0);
                        matrixSet.supportedCRS = WMTSMapUtil.getSupportedCRS(tileset.metaData.prjCoordSys);
                    }

                    tileMatrixSets.add(matrixSet);
                }
            }
        }

        return tileMatrixSets;
    }

    // Merges tilesets named by name from every provider; the flags choose the tile types, and the
    // result is an empty list, never null, when nothing matches.
    private List<TilesetInfo> collectTilesets(String name, boolean includeVector, boolean includeImage) {

        List<TilesetInfo> result = new ArrayList<TilesetInfo>();

        if (CollectionUtils.isNotEmpty(this.providers)) {

            List<TilesetInfo> tilesets = null;
            for (TilingProvider provider : this.providers) {
                // 非分块地图，会抛出异常，不过没道理在此处抛出
                if (includeImage) {
                    // Swallowing the exception lets a provider that lacks this tile type be
                    // skipped without stopping the loop over the remaining providers.
                    try {
                        tilesets = provider.getTilesets(TileType.Image, name);
                        if (CollectionUtils.isNotEmpty(tilesets)) {
                            result.addAll(tilesets);
                        }
                    } catch (UnsupportedOperationException e) {
                    }
                }

                if (includeVector) {
                    try {
                        tilesets = provider.getTilesets(TileType.Vector, name);
                        if (CollectionUtils.isNotEmpty(tilesets)) {
                            result.addAll(tilesets);
                        }
                    } catch (UnsupportedOperationException e) {
                    }
                }
            }
        }
        return result;
    }


    @Override
    public TileMatrixSet getTileMatrixSet(String id) {

        TileMatrixSet tileMatrixSet = null;
        List<ScaleMember> scales = null;
        // StringUtils.startsWith is null-safe, so a null id takes the else branch and throws like
        // any other unsupported id; "Custom_roads" gives mapName "roads".
        if (StringUtils.startsWith(id, "Custom_")) {
            tileMatrixSet = new TileMatrixSet();
            String mapName = StringUtils.substringAfter(id, "Custom_");
            List<TilesetInfo> tilesets = collectTilesets(mapName, true, true);
            tileMatrixSet.wellKnownScaleSet = id;
            if (CollectionUtils.isNotEmpty(tilesets)) {
                TilesetInfo tileset = tilesets.get(0);

                MetaData tilesetMetaData = tileset.metaData;
                tileMatrixSet.boundingBox = tilesetMetaData.bounds;
                tileMatrixSet.supportedCRS = WMTSMapUtil.getSupportedCRS(tilesetMetaData.prjCoordSys);

                scales = new ArrayList<ScaleMember>();
                // Pairs scaleDenominators[i] with resolutions[i] while looping over
                // scaleDenominators, so resolutions must be at least as long.
                for (int i = 0; i < tilesetMetaData.scaleDenominators.length; i++) {
                    scales.add(new ScaleMember(tilesetMetaData.scaleDenominators[i],
                            tilesetMetaData.resolutions[i]));
                }
            }

            // Returns null both when no tileset was found and when the first tileset has zero
            // scales, so a half-built set never reaches the code below.
            if (scales == null || scales.size() == 0) {
                return null;
            }
        } else {
            throw new UnsupportedOperationException("");
        }

        tileMatrixSet.identifier = id;
        tileMatrixSet.tileMatrixs = WMTSMapUtil.convertToTileMatrices(scales, tileMatrixSet.boundingBox);

        return tileMatrixSet;
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String dataName) {

        if (tileType == TileType.Image) {
            List<TilesetInfo> tilesets = collectTilesets(dataName, false, true);
            Iterator<TilesetInfo> iter = tilesets.iterator();
            while (iter.hasNext()) {
                TilesetInfo next = iter.next();
                // Renaming each tileset to "Custom_" plus dataName makes its name match the id
                // used by getTileMatrixSets and getTileMatrixSet.
                next.name = "Custom_" + dataName;
            }

            // The check runs after the renaming loop, which does nothing on an empty list; an
            // empty result is reported as an exception, not returned.
            if (CollectionUtils.isEmpty(tilesets)) {
                throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
            }
            return tilesets;
        } else if (tileType == TileType.Vector) {
            List<TilesetInfo> tilesets = collectTilesets(dataName, true, false);
            Iterator<TilesetInfo> iter = tilesets.iterator();
            while (iter.hasNext()) {
                TilesetInfo next = iter.next();
                next.name = "Custom_" + dataName;
            }
            if (CollectionUtils.isEmpty(tilesets)) {
                throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
            }
            return tilesets;
        } else {
            throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
        }
    }


    @Override
    public TilesetInfo getTileset(TileType tileType, String dataName, String tileMatrixSetId) {

        // Only the prefix is checked; the map is chosen by dataName. String.startsWith throws
        // NullPointerException on a null id, unlike the StringUtils call in getTileMatrixSet.
        if (!tileMatrixSetId.startsWith("Custom_")) {
            throw new UnsupportedOperationException("unsupport tileMatrixSetId:" + tileMatrixSetId);
        }
        if (tileType == TileType.Image) {
            List<TilesetInfo> tilesets = collectTilesets(dataName, false, true);
            if (CollectionUtils.isEmpty(tilesets)) {
                throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
            }
            // Returns the first matching tileset without the "Custom_" renaming that getTilesets
            // applies.
            return tilesets.get(0);
        } else if (tileType == TileType.Vector) {
            List<TilesetInfo> tilesets = collectTilesets(dataName, true, false);
            if (CollectionUtils.isEmpty(tilesets)) {
                throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
            }
            return tilesets.get(0);
        } else {
            throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
        }
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType) {
        throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
    }


    @Override
    public TilesetInfo getTileset(TileType tileType, String tileMatrixSetId) {
        throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
    }



    @Override
    public List<String> getMapNames() {
        // Returns the field itself, so a caller who modifies the list modifies this component's
        // names.
        return mapNames;
    }
}
