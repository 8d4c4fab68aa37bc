package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 导出线程任务
 *
 */
public class TilesetExportJob {
    /**
     * 导出线程任务 ID
     */
    public String id;
    /**
     * 导出线程任务信息
     */
    public TilesetExportJobInfo<?, ?> info;
    /**
     * 导出线程任务执行的状态
     */
    public TilesetExportJobState state;

    /**
     * 导出线程任务
     */
    public TilesetExportJob() {
    }

    /**
     * 导出线程任务
     *
     * @param id    导出线程任务 ID
     * @param info  导出线程任务信息
     * @param state 导出线程任务执行状态
     */
    public TilesetExportJob(String id, TilesetExportJobInfo<?, ?> info, TilesetExportJobState state) {
        // Stores the given references as they are, without copying them.
        this.id = id;
        this.info = info;
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!preEqual(obj)) {
            return false;
        }

        return equalFields(obj);
    }

    /**
     * The superclass is Object, so this always returns true.
     */
    private boolean preEqual(Object obj) {
        return TilesetExportJob.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * id is always compared. info and state are compared when non-null on either object; when
     * they are null on both, they are skipped. hashCode likewise leaves out null
     * info and state.
     */
    private boolean equalFields(Object objToEqual) {
        if (!(objToEqual instanceof TilesetExportJob)) {
            return false;
        }
        TilesetExportJob rhs = (TilesetExportJob) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, rhs.id);
        if (this.info != null || rhs.info != null) {
            builder.append(this.info, rhs.info);
        }
        if (this.state != null || rhs.state != null) {
            builder.append(this.state, rhs.state);
        }
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000031, 120000033);
        builder.append(id);
        if (info != null) {
            builder.append(info);
        }
        if (state != null) {
            builder.append(state);
        }
        return builder.toHashCode();
    }
}
