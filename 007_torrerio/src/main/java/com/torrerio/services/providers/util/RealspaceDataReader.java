/*
 * Declares the operations of a reader for a 3D layer's realspace data. It has setters for the
 * layer, workspace, output directory and cache key, and init and dispose methods. It has lookups
 * for the config file by compression type, tile data, version, revision info from a start time and
 * the layer projection. It also writes data to memory and cleans or updates cached data.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;

import java.io.File;

public interface RealspaceDataReader {

	File getConfig(CompressType compressType) throws RealspaceException;

	RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException;

	RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam outputDataToMemoryParam)
			throws RealspaceException;

	void setOutputDir(String outputDir);

	boolean cleanCacheData() throws RealspaceException;

	boolean updateCacheData(Output3DDataToMemoryParam param) throws RealspaceException;

	void setLayer(Layer3D layer3D);

	void setWorkspacePace(String workspacePace);

	void init();

	void dispose();

	/**
	 * These declare no checked exception, so RealspaceException cannot propagate from them.
	 */
	RealspaceTilesRevisionInfo getTilesRevisionInfo(long startTime);

	String getVersion(RealspaceDataParam dataParam) throws RealspaceException;

	PrjCoordSys getLayerPrj();

	void setCacheKey(String cacheKey);
}
