/*
 * Holds the configuration of one image provider as a serializable bean: id, title, description,
 * collection settings, tile-store and datasource connections, output path and site, and a
 * modification flag. validate rejects the setting when the image-service licence check fails or
 * the id is blank, checking in that order. clone fills in default datasource and tile-store
 * connections on this object when they are missing or have a blank server, then returns a
 * field-by-field copy, so afterwards both objects share those connection instances. equals and
 * hashCode cover all nine fields.
 */
package com.torrerio.services.providers;

import com.torrerio.imageservice.components.TileStoreConnectInfo;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ImageProviderSetting implements ConfigValidatable , com.torrerio.services.util.Cloneable, Serializable {
    private static final long serialVersionUID = -3581112936199174305L;
    private static final  ResourceManager RESOURCE_MANAGER =
            new ResourceManager(ImageServiceResource.class);

    private String id;

    private String title;

    /**
     * Kept private behind copying accessors, so outside code never holds this list.
     */
    private List<ImageCollectionSetting> collectionConfigs;

    private String description;

    private TileStoreConnectInfo tileStoreConnectInfo;

    private DatasourceConnectionInfo datasourceConnectionInfo;

    private String outputPath;

    private String outputSite;

    private boolean isModifiy;

    public ImageProviderSetting() {

    }

    /**
     * Only the collection list gets a new container (holding the same elements); the connection
     * objects are shared by reference, and a null list stays null.
     */
    public ImageProviderSetting(ImageProviderSetting providerSetting){
        if (null != providerSetting.collectionConfigs){
            this.collectionConfigs = new ArrayList<>(providerSetting.collectionConfigs);
        }
        this.datasourceConnectionInfo = providerSetting.datasourceConnectionInfo;
        this.tileStoreConnectInfo = providerSetting.tileStoreConnectInfo;
        this.id = providerSetting.id;
        this.title = providerSetting.title;
        this.description = providerSetting.description;
        this.outputPath=providerSetting.outputPath;
        this.outputSite = providerSetting.outputSite;
        this.isModifiy = providerSetting.isModifiy;
    }

    @Override
    public void validate() throws InvalidConfigException {
        // The licence is checked before the id, so an unlicensed setup reports the licence failure
        // even when the id is blank.
        if (!LicenseChecker.isAllowed(LicenseType.IMAGE_SERVICE)) {
            throw new InvalidConfigException(RESOURCE_MANAGER.getMessage(ImageServiceResource.LICENSE_CHECK_FAILED));
        }
        // isBlank rejects null, empty and whitespace-only ids alike.
        if (StringUtils.isBlank(id)) {
            throw new InvalidConfigException(RESOURCE_MANAGER.getMessage(ImageServiceResource.PROVIDER_ID_NULL));
        }
    }

    public DatasourceConnectionInfo getDatasourceConnectionInfo() {
        return datasourceConnectionInfo;
    }

    public void setDatasourceConnectionInfo(DatasourceConnectionInfo datasourceConnectionInfo) {
        this.datasourceConnectionInfo = datasourceConnectionInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageCollectionSetting> getCollectionConfigs() {
        // A null field yields a fresh empty list; in both branches the returned list can be
        // changed without affecting this setting.
        if (collectionConfigs == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(collectionConfigs);
    }

    public void setCollectionConfigs(List<ImageCollectionSetting> collectionConfigs) {
        // A null argument makes the ArrayList constructor throw NullPointerException, so this
        // setter cannot set the field back to null.
        this.collectionConfigs = new ArrayList<>(collectionConfigs);
    }

    public List<String> getCollections() {
        // Returns an immutable empty list here but a new list of ids, in configured order,
        // otherwise.
        if (collectionConfigs == null || collectionConfigs.isEmpty()) {
            return Collections.emptyList();
        }

        return collectionConfigs.stream().map(ImageCollectionSetting::getId).collect(Collectors.toList());
    }

    /**
     * 获取框架中配置的文件输出目录
     *
     * @return 文件输出目录
     */
    @Property(propertyName = "outputPath")
    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Property(propertyName = "outputSite")
    public String getOutputSite() {
        return outputSite;
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TileStoreConnectInfo getTileStoreConnectInfo() {
        return tileStoreConnectInfo;
    }

    public void setTileStoreConnectInfo(TileStoreConnectInfo tileStoreConnectInfo) {
        this.tileStoreConnectInfo = tileStoreConnectInfo;
    }

    public boolean isModifiy() {
        return isModifiy;
    }

    public void setModifiy(boolean modifiy) {
        isModifiy = modifiy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageProviderSetting providerSetting = (ImageProviderSetting) o;
        // The boolean flag is boxed for Objects.equals, and the collection lists are compared
        // element by element through List.equals.
        return  Objects.equals(this.id, providerSetting.id)
                && Objects.equals(this.title, providerSetting.title)
                && Objects.equals(this.collectionConfigs, providerSetting.collectionConfigs)
                && Objects.equals(this.description, providerSetting.description)
                && Objects.equals(this.tileStoreConnectInfo, providerSetting.tileStoreConnectInfo)
                && Objects.equals(this.datasourceConnectionInfo, providerSetting.datasourceConnectionInfo)
                && Objects.equals(this.outputPath, providerSetting.outputPath)
                && Objects.equals(this.outputSite, providerSetting.outputSite)
                && Objects.equals(this.isModifiy, providerSetting.isModifiy);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal settings always produce equal hash
        // codes.
        return Objects.hash(id, title, collectionConfigs, description, tileStoreConnectInfo, datasourceConnectionInfo, outputPath, outputSite, isModifiy);
    }

    @Override
    public ImageProviderSetting clone() {
        // The default datasource is a file named after the id under a temp directory that starts
        // with a home-directory placeholder; for id "p1" the path ends in
        // "/iserver-imageservice/p1.udbx".
        DatasourceConnectionInfo datasourceConnectionInfo = this.datasourceConnectionInfo;

        if (datasourceConnectionInfo == null || StringUtils.isBlank(datasourceConnectionInfo.server)) {
            datasourceConnectionInfo = new DatasourceConnectionInfo();
            datasourceConnectionInfo.server = "${SuperMap iServer_HOME}/temp/iserver-imageservice/" + getId() + ".udbx";
            datasourceConnectionInfo.engineType = EngineType.UDBX;
        }
        // The defaults are written into this object before copying, so both the original and the
        // returned copy carry them.
        this.datasourceConnectionInfo = datasourceConnectionInfo;

        TileStoreConnectInfo tileStoreConnectInfo = this.tileStoreConnectInfo;

        if (tileStoreConnectInfo == null || StringUtils.isBlank(tileStoreConnectInfo.getServer())) {
            tileStoreConnectInfo = new TileStoreConnectInfo();
            tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
            // The path is built from the context path; with a context path of "/app" the server
            // becomes the placeholder followed by "/webapps/app/output".
            String server = "${SuperMap iServer_HOME}/webapps" + Tool.getContextPath() + "/output";
           tileStoreConnectInfo.setServer(server);
        }
        this.tileStoreConnectInfo = tileStoreConnectInfo;

        ImageProviderSetting providerSetting = null;
        try {
            // Object.clone copies fields one by one, so the copy shares the collection list and
            // both connection objects with this instance.
            providerSetting = (ImageProviderSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped in an unchecked IllegalStateException, so callers
            // of clone need no try block.
            throw new IllegalStateException(e);
        }

        return providerSetting;
    }
}
