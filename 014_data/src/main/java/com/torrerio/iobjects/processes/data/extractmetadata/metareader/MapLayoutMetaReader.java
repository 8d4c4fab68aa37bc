/*
 * Reads one named map layout from a workspace into a MapLayoutMetadata record and hands it to the
 * caller's store function. The layout is opened first. If its elements' geometry is a GeoMap, the
 * map it names is opened in the same workspace to copy projection, EPSG code and bounds; otherwise
 * those fields stay unset. The method returns false only when an exception reaches its catch, and
 * a layout that fails to open is skipped but still returns true.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import com.torrerio.data.GeoMap;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.MapLayoutMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;
import com.torrerio.layout.MapLayout;
import com.torrerio.mapping.Map;

import java.util.function.Consumer;

public class MapLayoutMetaReader {
    public static boolean readMetadata(Workspace workspace, String name, IDGenerate idGenerate, Long workspaceID, Consumer<IMetadata> storeFunc) {
        try {
            MapLayout mapLayout = new MapLayout(workspace);
            // A layout that will not open produces no record, yet the method still reports true,
            // the same as for a stored layout.
            if (!mapLayout.open(name)) {
                mapLayout.dispose();
                return true;
            }

            MapLayoutMetadata layoutMetadata = new MapLayoutMetadata();
            layoutMetadata.setMetaVersion("1.0");
            layoutMetadata.setID(idGenerate.nextId());
            layoutMetadata.setDescription("");
            layoutMetadata.setName(name);
            layoutMetadata.setWorkspaceID(workspaceID);
            // The connection recorded is the workspace's, not one belonging to the layout or its
            // map.
            layoutMetadata.setConnection(ConnectionUtils.getWorkspaceConnectionInfo(workspace));

            // The cast to Object lets the instanceof check compile whatever type getGeometry is
            // declared to return.
            if ((Object) mapLayout.getElements().getGeometry() instanceof GeoMap) {
                String mapName = ((GeoMap) (Object) mapLayout.getElements().getGeometry()).getMapName();
                Map map = new Map(workspace);
                if (map.open(mapName)) {
                    PrjCoordSys prjCoordSys = map.getPrjCoordSys();
                    layoutMetadata.setProjection(prjCoordSys.toXML());
                    layoutMetadata.setEpsg(prjCoordSys.getEPSGCode());

                    Rectangle2D bounds = map.getBounds();
                    // Degenerate bounds are widened by one unit so the stored rectangle has area.
                    // A single-point map at (10, 5) is stored with right 11 and bottom 4. Height
                    // is fixed by lowering bottom, unlike MapMetaReader, which raises top.
                    if (bounds.getWidth() == 0) bounds.setRight(bounds.getRight() + 1);
                    if (bounds.getHeight() == 0) bounds.setBottom(bounds.getBottom() - 1);

                    layoutMetadata.setBoundsLeft(bounds.getLeft());
                    layoutMetadata.setBoundsRight(bounds.getRight());
                    layoutMetadata.setBoundsBottom(bounds.getBottom());
                    layoutMetadata.setBoundsTop(bounds.getTop());
                }
                // The map is disposed whether or not it opened.
                map.dispose();
            }

            // The record is stored before the layout is disposed. If the store function throws,
            // the catch returns false.
            storeFunc.accept(layoutMetadata);
            mapLayout.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
