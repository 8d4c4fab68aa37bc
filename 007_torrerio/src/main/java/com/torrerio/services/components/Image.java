/*
 * Declares operations on named image collections. These are listing collections and reading their
 * config, default parameters, supported coordinate systems and projection extent. Images are
 * rendered from parameters, from bounds, or as tiles, and pixel values can be read at a point.
 * Collections can also be queried by SQL, and images added or features deleted. Every method
 * except getCollectionNames declares ImageException.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

public interface Image {
    List<String> getCollectionNames();

    Object getCollectionConfig(String collectionName)throws ImageException;

    ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption) throws ImageException;

    ImageServiceImage viewByBounds(Rectangle2D mapBounds, ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption)
            throws ImageException;

    ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption) throws ImageException;

    MosaicPixelValues getRasterValueInfo(ImageServiceParameter imageServiceParameter, Point2D point2D)
            throws ImageException;

    QueryResult queryBySQL(ImageQueryParameter imageQueryParameter) throws ImageException;

    ImageServiceParameter getDefaultImageServiceParameter(String collectionName) throws ImageException;

    List<PrjCoordSys> getDynamicPrjCoordsyses(String name) throws ImageException;

    Rectangle2D getProjectionExtent(String collectionName) throws ImageException;

    boolean deleteFeature(String collectionName, String location) throws ImageException;

    /**
     * params is a string-to-string map passed alongside the save path and address.
     */
    boolean addImageToCollection(String collectionName,String savePath, String address,java.util.Map<String,String> params) throws ImageException;
}
