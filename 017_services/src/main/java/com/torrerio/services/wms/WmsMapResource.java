/*
 * Serves a page that shows one WMS layer through an OpenLayers template, answering GET only. The
 * resource content is an empty object, so everything the template needs comes from
 * getCustomVariableMap. That method reads capabilities from a supplier: by default
 * loadCapabilities, which the test setter can replace. loadCapabilities builds a DefaultWMS from
 * the first MapImpl component and the WMSConfig, then asks it for 1.1.1 capabilities.
 */
package com.torrerio.services.wms;

import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.spi.ogc.WMS;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.ogc.encoders.OpenLayers3Encoder;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;

/**
 * 查看WMS图层对应的展示页面
 *
 */
public class WmsMapResource extends ResourceBaseAdapter {

    private static final ResourceManager resourceManager = new ResourceManager( "com.torrerio.services.OGC" );
    private static final LocLogger logger = LogUtil.getLocLogger( WmsMapResource.class, resourceManager );

    /**
     * capabilities Supplier.
     */
    private Supplier<Optional<WMSCapabilities>> capabilitiesSupplier = this::loadCapabilities;

    public WmsMapResource( Context context, Request request, Response response ) {
        super( context, request, response );
        List<String> operations = Collections.singletonList( Method.GET.getName() );
        setSupportedOperations( operations );
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return Collections.singletonList( OpenLayers3Encoder.DEFAULT_MEDIA_TYPE );
    }

    @Override
    public List<Encoder> getSupportedEncoders() {
        // The template name given to the encoder picks the WMS variant of the OpenLayers page.
        return Collections.singletonList( new OpenLayers3Encoder( "openlayers3ForWMS.ftl" ) );
    }

    @Override
    public Object getResourceContent() {
        // 该资源的内容被写入模板，所以具体的内容在getCustomVariableMap的结果里面
        return new Object();
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> map = new HashMap<>();
        // When capabilities are absent, the map is returned empty. When present, the code assumes
        // the first layer exists and has at least one BoundsWithCRS.
        capabilitiesSupplier.get().ifPresent( capabilities -> {
            // 使用第一个图层的第一个bbox
            BoundsWithCRS boundsWithCRS = capabilities.layers.get( 0 ).boundsWithCRSs[0];
            map.put( "projection", boundsWithCRS.crs );
            // 顺序是 left bottom right top
            double[] extent = new double[] {
                    boundsWithCRS.leftBottom.x,
                    boundsWithCRS.leftBottom.y,
                    boundsWithCRS.rightTop.x,
                    boundsWithCRS.rightTop.y
            };
            // The extent is a JSON array in the order minx, miny, maxx, maxy, taken straight from
            // the corners with no axis-order swap.
            map.put( "extent", JSON.toJSONString( extent ) );
            // 子图层名数组
            AtomicReference<List<String>> subLayerNameList =
                    new AtomicReference<>( Collections.singletonList( capabilities.layers.get( 0 ).name ) );
            Optional.ofNullable( capabilities.layers.get( 0 ).subLayers ).ifPresent( subLayers -> {
                if ( subLayers.size() > 0 ) {
                    subLayerNameList.set( subLayers.getLayers()
                            .stream()
                            .map( layer -> layer.name )
                            .collect( Collectors.toList() ) );
                }
            } );
            // 逆转子图层名顺序
            map.put( "subLayers", JSON.toJSONString( Lists.reverse( subLayerNameList.get() ) ) );
        } );
        return map;
    }

    /**
     * 加载capabilities
     *
     * @return Optional<WMSCapabilities>
     */
    Optional<WMSCapabilities> loadCapabilities() {
        // This holder lets the nested lambdas hand back a result. It stays null, so an empty
        // Optional is returned, when the interface context, the WMSConfig or the MapImpl list is
        // null or the list is empty.
        AtomicReference<WMSCapabilities> capabilities = new AtomicReference<>();
        // 准备好wmsComponent
        Optional.ofNullable( getRestContext().getInterfaceContext() )
                .ifPresent( context -> Optional.ofNullable( context.getConfig( WMSConfig.class ) )
                        .ifPresent( config -> Optional.ofNullable( context.getComponents( MapImpl.class ) )
                                .flatMap( components -> components.stream().findFirst() )
                                .ifPresent( mapImpl -> {
                                    try {
                                        // The layerName path attribute is URL-decoded and cut at
                                        // the first ".ol3", so "World.ol3" becomes "World"; a name
                                        // without ".ol3" is used whole. The result is written onto
                                        // the config object that the context returned.
                                        config.mapName = StringUtils.substringBefore(
                                                URLUtil.decode( getAttribute( "layerName" ) ), ".ol3" );
                                        WMS wmsComponent = new DefaultWMS( mapImpl, null, config );
                                        capabilities.set( wmsComponent.getCapabilities( "1.1.1" ) );
                                    } catch ( OGCException e ) {
                                        logger.warn( e.getMessage() );
                                        logger.debug( e.getMessage(), e );
                                    }
                                } ) ) );
        return Optional.ofNullable( capabilities.get() );
    }

    @VisibleForTesting
    void setCapabilitiesSupplier( Supplier<Optional<WMSCapabilities>> capabilitiesSupplier ) {
        this.capabilitiesSupplier = capabilitiesSupplier;
    }

}
