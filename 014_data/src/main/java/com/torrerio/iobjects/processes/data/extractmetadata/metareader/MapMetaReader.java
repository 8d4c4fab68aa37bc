/*
 * Reads one named map from a workspace into a MapMetadata record, opening the map on a
 * single-thread executor so a slow open can be abandoned after a timeout. On a successful open it
 * copies name, description, DPI, projection, EPSG code, bounds and the workspace connection,
 * releases the map, then passes the record to the store function. The released flag tells the
 * finally block whether the map still needs closing. It returns false when an exception, including
 * the timeout, escapes; a map whose open returns false yields true with nothing stored.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.MapMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;
import com.torrerio.mapping.Map;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class MapMetaReader {
    public static boolean readMetadata(Workspace targetWorkspace, String name, IDGenerate idGenerate, Long workspaceID, Consumer<IMetadata> storeFunc) {
        try {
            Map map = new Map(targetWorkspace);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            boolean released = false;
            try {
                Callable<Boolean> task = new Callable<Boolean>() {
                    // openMap only wraps map.open, so call() returns exactly the open result.
                    public Boolean openMap() {
                        return map.open(name);
                    }
                    @Override
                    public Boolean call() throws Exception {
                        return openMap();
                    }
                };
                // opening the map is limited to 20 seconds
                boolean opened = executor.submit(task).get(60 * 1 / 3, TimeUnit.SECONDS);
                // get waits 60*1/3 = 20 seconds; on expiry it throws TimeoutException, so this
                // block is skipped, released stays false and the outer catch returns false once
                // finally has run.
                if (opened) {
                    MapMetadata mapMetadata = new MapMetadata();
                    mapMetadata.setMetaVersion("1.0");
                    mapMetadata.setID(idGenerate.nextId());
                    // The stored name is read back from the opened map, not taken from the name
                    // argument.
                    mapMetadata.setName(map.getName());
                    mapMetadata.setDescription(map.getDescription());
                    mapMetadata.setDpi(map.getDPI());

                    // 数据范围和投影信息
                    PrjCoordSys prjCoordSys = map.getPrjCoordSys();
                    mapMetadata.setProjection(prjCoordSys.toXML());
                    mapMetadata.setEpsg(prjCoordSys.getEPSGCode());

                    Rectangle2D bounds = map.getBounds();
                    // Zero width moves right up by one and zero height moves top up by one: bounds
                    // with left = right = 3 and bottom = top = 7 are stored with right 4 and top
                    // 8.
                    if (bounds.getWidth() == 0) bounds.setRight(bounds.getRight() + 1);
                    if (bounds.getHeight() == 0) bounds.setTop(bounds.getTop() + 1);

                    mapMetadata.setBoundsLeft(bounds.getLeft());
                    mapMetadata.setBoundsRight(bounds.getRight());
                    mapMetadata.setBoundsBottom(bounds.getBottom());
                    mapMetadata.setBoundsTop(bounds.getTop());

                    mapMetadata.setWorkspaceID(workspaceID);
                    mapMetadata.setConnection(ConnectionUtils.getWorkspaceConnectionInfo(targetWorkspace));
                    map.close();
                    map.dispose();
                    // The flag is set after release and before storeFunc, so a throwing store
                    // function does not cause finally to close the map a second time.
                    released = true;
                    storeFunc.accept(mapMetadata);
                }
            } finally {
                if (!released) {
                    // runs on the same worker after any pending open has finished
                    executor.execute(() -> {
                        map.close();
                        map.dispose();
                    });
                }
                // shutdown refuses new tasks but lets the queued cleanup run; it does not wait, so
                // the method can return before the map is released.
                executor.shutdown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
