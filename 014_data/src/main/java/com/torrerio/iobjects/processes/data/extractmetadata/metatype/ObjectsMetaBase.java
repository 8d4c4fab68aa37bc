/*
 * Base of every metadata type here: it holds the identity, naming, connection and version fields
 * all records share, and writes an object into a Recordset. getValueNames and getValues gather
 * per-class names and values from ClassFieldsUtils, walking the classes in the same order.
 * addToRecordset pairs names and values by position and adds a new record whose geometry comes
 * from getGeometry, which subclasses may override.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ClassFieldsUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectsMetaBase implements IMetadata {
    @TableColumn(index = 1)
    protected Long user_id;
    @TableColumn(index = 2)
    protected Long data_id;
    @TableColumn(index = 3)
    protected Long id;
    @TableColumn(index = 4, length = 128, type = "text")
    protected String name;
    @TableColumn(index = 5, length = 128, type = "text")
    protected String alias;
    @TableColumn(index = 6, length = 256, type = "text")
    protected String description;

    @TableColumn(index = 7, length = 2048,type = "text")
    protected String connection;
    @TableColumn(index = 8, length = 128)
    protected String meta_version;


    public Long getUserID() {
        return user_id;
    }

    @Override
    public void setUserID(Long id) {
        this.user_id = id;
    }

    public Long getDataID() {
        return data_id;
    }

    @Override
    public void setDataID(Long id) {
        this.data_id = id;
    }

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getConnection() {
        return connection;
    }

    @Override
    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getMetaVersion() {
        return meta_version;
    }

    public void setMetaVersion(String version) {
        this.meta_version = version;
    }

    @Override
    public String[] getValueNames() {
        // The order is the nearest ancestor first, up to the top class below Object, then the
        // object's own class. For DatasetRasterMetadata that gives HasBoundsMetadata, then
        // ObjectsMetaBase, then DatasetRasterMetadata.
        List<String> strings = new ArrayList<>();
        // Ancestors are walked as classes, so a generic ancestor is handled like any other.
        for (Class<?> c = this.getClass().getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            strings.addAll(Arrays.asList(ClassFieldsUtils.getClassFieldNames(c)));
        }
        String[] myFields = ClassFieldsUtils.getClassFieldNames(this.getClass());
        strings.addAll(Arrays.asList(myFields));
        return strings.toArray(new String[0]);
    }

    @Override
    public Object[] getValues() {
        // Walks classes in the same order as getValueNames, so value i matches name i, provided
        // ClassFieldsUtils returns a class's names and values in the same order.
        List<Object> objects = new ArrayList<>();
        for (Class<?> c = this.getClass().getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            objects.addAll(Arrays.asList(ClassFieldsUtils.getClassFieldValues(c, this)));
        }
        Object[] myFields = ClassFieldsUtils.getClassFieldValues(this.getClass(), this);
        objects.addAll(Arrays.asList(myFields));

        return objects.toArray();
    }

    @Override
    public Boolean addToRecordset(Recordset recordset) {
        Object[] objects = this.getValues();
        Geometry geometry = getGeometry();
        // The record is added first, with a null geometry when the subclass supplies none; if
        // adding fails, the geometry is disposed and no field is written.
        Boolean addNew = recordset.addNew(geometry);
        if (!addNew) {
            if (geometry != null)
                geometry.dispose();
            return false;
        }
        // Each name is used directly as a recordset field name on the record just added, and value
        // i goes to name i.
        for (int i = 0; i < this.getValueNames().length; i++) {
            recordset.setFieldValue(this.getValueNames()[i], this.getValues()[i]);
        }
        // The geometry from getGeometry belongs to this method and is disposed on both the success
        // and the failure path.
        if (geometry != null)
            geometry.dispose();
        return true;
    }

    /**
     * The default has no geometry; HasBoundsMetadata overrides this to build one from its bounds.
     */
    protected Geometry getGeometry() {
        return null;
    }
}
