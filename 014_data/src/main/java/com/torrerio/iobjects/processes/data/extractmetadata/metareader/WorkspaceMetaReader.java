/*
 * Builds the top-level WorkspaceMetadata record and stores it before walking the workspace's
 * contents. The record holds counts of datasources, maps, scenes and layouts, last update time,
 * version name and connection. Each datasource, map and layout is then handed to its reader with
 * the same ID generator, store function and this workspace's ID, so child records point back to
 * the workspace. Child readers' results are ignored, so a failed map or layout neither stops the
 * rest nor changes the returned value.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import com.torrerio.data.Layouts;
import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.WorkspaceMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;

import java.util.function.Consumer;

/**
 * 读取工作空间元数据
 */
public class WorkspaceMetaReader {
    public static boolean readMetadata(Workspace workspace, IDGenerate idGenerate, Consumer<IMetadata> storeFunc) {
        try {
            WorkspaceMetadata workspaceMetadata = new WorkspaceMetadata();
            workspaceMetadata.setMetaVersion("1.0");
            Long workspaceID = idGenerate.nextId();
            workspaceMetadata.setID(workspaceID);
            workspaceMetadata.setDescription(workspace.getDescription());
            // Caption supplies both the name here and the alias below.
            workspaceMetadata.setName(workspace.getCaption());
            Integer datasourceCount = workspace.getDatasources().getCount();
            workspaceMetadata.setDatasourceCount(datasourceCount);
            Integer mapCount = workspace.getMaps().getCount();
            workspaceMetadata.setMapCount(mapCount);
            Integer sceneCount = workspace.getScenes().getCount();
            workspaceMetadata.setSceneCount(sceneCount);
            Integer layoutCount = workspace.getLayouts().getCount();
            workspaceMetadata.setLayoutCount(layoutCount);

            workspaceMetadata.setLastUpdateTime(workspace.getLastUpdateTime());
            // The version is stored as the enum constant's name.
            workspaceMetadata.setVersion(workspace.getVersion().name());
            workspaceMetadata.setConnection(ConnectionUtils.getWorkspaceConnectionInfo(workspace));
            workspaceMetadata.setAlias(workspace.getCaption());

            // Storing the workspace record first puts it ahead of every child record in the
            // store's buffer.
            storeFunc.accept(workspaceMetadata);

            // Loops are bounded by the counts captured above. Scenes are only counted; no scene
            // entries are read.
            for (int i = 0; i < datasourceCount; i++) {
                // getID() returns the same value as workspaceID, taken from the generator at the
                // start.
                DatasourceMetaReader.readMetadata(workspace.getDatasources().get(i), idGenerate, workspaceMetadata.getID(), storeFunc);
            }
            Maps maps = workspace.getMaps();
            for (int i = 0; i < mapCount; i++) {
                MapMetaReader.readMetadata(workspace, maps.get(i), idGenerate, workspaceID, storeFunc);
            }
            Layouts layouts = workspace.getLayouts();
            for (int i = 0; i < layoutCount; i++) {
                MapLayoutMetaReader.readMetadata(workspace, layouts.get(i), idGenerate, workspaceID, storeFunc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
