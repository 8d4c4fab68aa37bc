/*
 * Clips a vector or grid dataset by a region into a target datasource and passes progress on
 * through a static listener set. Each clip method takes its region from one of three sources: the
 * union of a region dataset's features, the bounding rectangle of another dataset, or the caller's
 * region. It then calls VectorClip or RasterClip with forwardingListener attached, so their
 * progress events reach the registered listeners. A CancellationException thrown by a listener
 * sets the instance's cancelled flag. That flag stops the region union loop and makes both clip
 * methods return null before clipping.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.DissolveParameter;
import com.torrerio.analyst.spatialanalyst.DissolveType;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.VectorClip;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoCurvePolygon;
import com.torrerio.data.GeoMultiSurface;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;

public class DatasetClip {
	/**
	 * This flag is assigned only in forwardingListener and is not reset, so after one cancellation
	 * every later clip call on the same instance returns null.
	 */
	boolean cancelled = false;
	/**
	 * Static, so listeners added through addSteppedListener are shared by every DatasetClip
	 * instance. The set is created on the first add.
	 */
	private static Collection listeners;

	/**
	 * The varargs listeners parameter hides the static field: it goes only to SteppedHelper, while
	 * fireStepped uses the static set. The source is cast to DatasetVector, and the result's
	 * bounds are recomputed after clipping.
	 */
	public DatasetVector clipDatasetVector(Dataset srcDatasetVector,
            Dataset clipDataset, boolean isRegionBasedOnClipDataset,
            GeoRegion clipRegion, boolean isInClip, boolean isStayHole,
            Datasource result, String resultName, SteppedListener... listeners) {
        try{
        	SteppedHelper.addListeners(listeners);
        	GeoRegion region = null;
            if (clipDataset != null) {
            	// A region dataset is used feature by feature only when the flag is set. Otherwise
            	// its extent is used, as it is for any other dataset type.
            	if (clipDataset.getType() == DatasetType.REGION && isRegionBasedOnClipDataset) {
            		region = getClipRegion((DatasetVector) clipDataset);
            	} else {
                    region = new GeoRegion();
                    Point2Ds point2Ds = new Point2Ds();
                    // The five points run top-left, top-right, bottom-right, bottom-left and back
                    // to top-left, closing the ring. For bounds left 0, top 10, right 5, bottom 2
                    // this gives (0,10) (5,10) (5,2) (0,2) (0,10).
                    point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getTop()));
                    point2Ds.add(new Point2D(clipDataset.getBounds().getRight(), clipDataset.getBounds().getTop()));
                    point2Ds.add(new Point2D(clipDataset.getBounds().getRight(), clipDataset.getBounds().getBottom()));
                    point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getBottom()));
                    point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getTop()));
                    region.addPart(point2Ds);
                }
            }else {
            	// With no clip dataset, the caller's clipRegion is used as given.
            	region=clipRegion;
            }
            // This catches a cancellation raised inside getClipRegion's loop, which returns a
            // partial union.
            if(this.cancelled){
            	return null;
            }
            VectorClip.addSteppedListener(forwardingListener);
            DatasetVector datasetVector = VectorClip.clipDatasetVector((DatasetVector) srcDatasetVector, region, isInClip, isStayHole, result, resultName);
            if(datasetVector!=null){
            	datasetVector.computeBounds();
            }
            VectorClip.removeSteppedListener(forwardingListener);
            return datasetVector;
		} finally{
			// The caller's listeners are removed even when clipping throws.
			SteppedHelper.removeListeners(listeners);
		}
	}
	
	/**
	 * Builds the region the same way as clipDatasetVector, then clips the grid with RasterClip.
	 * isStayOutside is passed through unchanged.
	 */
	public Dataset clipDatasetGrid(Dataset srcDatasetGrid,
            Dataset clipDataset, boolean isRegionBasedOnClipDataset,
            GeoRegion clipRegion, boolean isInClip, boolean isStayOutside,
            Datasource result, String resultName, SteppedListener... listeners) {
		try{
	        	SteppedHelper.addListeners(listeners);
	        	GeoRegion region = null;
	            if (clipDataset != null) {
	            	if (clipDataset.getType() == DatasetType.REGION && isRegionBasedOnClipDataset) {
	            		region = getClipRegion((DatasetVector) clipDataset);
	            	} else {
                        region = new GeoRegion();
                        Point2Ds point2Ds = new Point2Ds();
                        point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getTop()));
                        point2Ds.add(new Point2D(clipDataset.getBounds().getRight(), clipDataset.getBounds().getTop()));
                        point2Ds.add(new Point2D(clipDataset.getBounds().getRight(), clipDataset.getBounds().getBottom()));
                        point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getBottom()));
                        point2Ds.add(new Point2D(clipDataset.getBounds().getLeft(), clipDataset.getBounds().getTop()));
                        region.addPart(point2Ds);
                    }
                }else {
	            	region=clipRegion;
	            }
	            if(this.cancelled){
	            	return null;
	            }
	            RasterClip.addSteppedListener(forwardingListener);
	            Dataset dataset  = RasterClip.clip(srcDatasetGrid, region, isInClip, isStayOutside, result, resultName);
	            RasterClip.removeSteppedListener(forwardingListener);
	            return dataset;
			} finally{
				SteppedHelper.removeListeners(listeners);
			}
		}

     /**
      * Merges every feature of the clip dataset into one GeoRegion. A dissolve shortcut is tried
      * first for large datasets, with a feature-by-feature union as the fallback.
      */
     private GeoRegion getClipRegion(DatasetVector dsClip) {
        GeoRegion rgClip = new GeoRegion();
        // Only datasets with more than 1000 records try the dissolve route; 1000 or fewer go
        // straight to the union loop.
        int clipCount = 1000;
        if (dsClip.getRecordCount() > clipCount) {
            Datasource temporaryDataSource = DatasourceUtils.createAndCacheUDBXMemoryDatasource();
            if (temporaryDataSource != null) {
                DatasetVector tempYFHH = (DatasetVector) temporaryDataSource.copyDataset(dsClip, "TmpDT", dsClip.getEncodeType());
                if (tempYFHH != null) {
                    String tempResultName = "resName";
                    DissolveParameter dissolveParameter = new DissolveParameter();
                    dissolveParameter.setDissolveType(DissolveType.MULTIPART);
                    DatasetVector dissolveResult = Generalization.dissolve(tempYFHH, temporaryDataSource, tempResultName, dissolveParameter);
                    if (dissolveResult != null) {
                        dissolveResult.open();
                        Recordset tempResultDSR = dissolveResult.getRecordset(false, CursorType.STATIC);
                        if (tempResultDSR != null) {
                            // The dissolved geometry is used only when exactly one record results.
                            // Otherwise everything is released and the union loop below runs.
                            if (tempResultDSR.getRecordCount() == 1) {
                                tempResultDSR.moveFirst();
                                rgClip = (GeoRegion) tempResultDSR.getGeometry();
                                tempResultDSR.moveNext();
                                tempResultDSR.dispose();
                                dissolveResult.dispose();
                                temporaryDataSource.close();
                                return rgClip;
                            }
                            tempResultDSR.dispose();
                        }
                        dissolveResult.dispose();
                    }
                }
                temporaryDataSource.close();
            }
        }

        // The loop starts from the empty GeoRegion created above and stops early once cancelled is
        // set.
        Recordset dsr = dsClip.getRecordset(false, CursorType.STATIC);
        GeoRegion oldRegionForUnion = null;
        GeoRegion tempRegionForUnion = null;
        Geometry pGeometry;
        int recordCount = dsr.getRecordCount();
        int i = 1;
        dsr.moveFirst();
        while (!dsr.isEOF() && !cancelled) {
            pGeometry = dsr.getGeometry();
            // Curve polygons and multi-surfaces are converted to GeoRegion. Every other geometry
            // is cast directly.
            if (pGeometry.getType() == GeometryType.GEOCURVEPOLYGON) {
                tempRegionForUnion = ((GeoCurvePolygon) pGeometry).convertToRegion();
            } else if (pGeometry.getType() == GeometryType.GEOMULTISURFACE) {
                GeoMultiSurface tempGeometry = (GeoMultiSurface) pGeometry;
                tempRegionForUnion = tempGeometry.convertToGeoRegion(0);
            } else {
                tempRegionForUnion = (GeoRegion) pGeometry;
            }
            // After each union, the previous accumulated region and the converted part are both
            // disposed, and only the new union is kept.
            oldRegionForUnion = rgClip;
            rgClip = (GeoRegion) Geometrist.union(oldRegionForUnion, tempRegionForUnion);
            oldRegionForUnion.dispose();
            tempRegionForUnion.dispose();
            // The percentage is truncated: record 3 of 8 gives (int)(3 * 1.0 / 8 * 100) = 37.
            fireStepped(new SteppedEvent(DatasetClip.class,
					(int) (i * 1.0 / recordCount * 100),
					0,
					getResourceString(getGeoRegionMessageKey),
					MessageFormat.format(getResourceString(gettingGeoRegionMessageKey), Integer.valueOf(i),
							Integer.valueOf(recordCount)), "getClipRegion"));
            i++;
            dsr.moveNext();
        }
        dsr.dispose();
        return rgClip;
    }

    public static void addSteppedListener(SteppedListener listener) {
		if (listeners == null) {
			listeners = new HashSet();
		}

		listeners.add(listener);
	}

	public static void removeSteppedListener(SteppedListener listener) {
		if (listeners == null) {
			return;
		}

		listeners.remove(listener);
	}

	/**
	 * Events go first to SteppedHelper.fire, then straight to each listener's stepped method. A
	 * CancellationException from either propagates to the caller.
	 */
	private void fireStepped(SteppedEvent steppedEvent) {
		if (listeners == null) {
			return;
		}
		SteppedHelper.fire(listeners, steppedEvent);
		notifyListeners(steppedEvent);
	}

    private void notifyListeners(SteppedEvent steppedEvent){
        for (Object tempListeners : listeners) {
            ((SteppedListener) tempListeners).stepped(steppedEvent);
        }
    }

	/**
	 * This listener is attached to VectorClip and RasterClip during clipping. It turns a
	 * listener's CancellationException into both the cancelled flag and a cancel request on the
	 * engine's event.
	 */
	private SteppedListener forwardingListener = new SteppedListener() {
		
		@Override
		public void stepped(SteppedEvent steppedEvent) {
			try {
				fireStepped(steppedEvent);
			} catch (CancellationException e) {
				cancelled  = true;
				steppedEvent.setCancel(true);
			}
			
		}
	};
	
	
	private final String gettingGeoRegionMessageKey = "Message_GettingGeoRegion";
    private final String getGeoRegionMessageKey = "Message_GetGeoRegion";
	private final String resourceBundleName = "processes_data_resources";
	
	/**
	 * Returns "" when the bundle or key cannot be found, because every exception is ignored.
	 */
	private String getResourceString(String key) {
        String string = "";
        try {
            ResourceBundle resourceBundle = ResourceBundle.getBundle(resourceBundleName);
            string = resourceBundle.getString(key);
        } catch (Exception e) {
        }
        return string;
    }
}
