/*
 * Member patchers are created from the source variable only when it is a DatasetMosaicVariable,
 * and each takes this patch's owner. The four references are plain stored values, each with a
 * getter and a setter.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.PixelFormat;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;

/**
 * @see DatasetMosaicVariable
 * 镶嵌数据集的补丁：三个成员数据集各有一个数据集补丁（首次取得时创建），
 * 波段数、宽、高与像素格式可指定新的引用，为 null 的成员更新时保持不变。
 */
public class DatasetMosaicPatcher extends DatasetFeaturePatcher<DatasetMosaic> {

    private DatasetPatcher clipDatasetPatcher;
    private DatasetPatcher footprintDatasetPatcher;
    private DatasetPatcher boundaryDatasetPatcher;

    private IReference<Integer> bandCountReference;
    private IReference<Integer> widthReference;
    private IReference<Integer> heightReference;
    private IReference<PixelFormat> pixelFormatReference;

    DatasetMosaicPatcher(DatasetPatcher owner, IVariable<DatasetMosaic> target) {
        super(owner, target);
    }

    /**
     * Null when the source is any other variable, in which case all three member getters return
     * null.
     */
    private DatasetMosaicVariable getMosaicVariable() {
        return getSource() instanceof DatasetMosaicVariable ? (DatasetMosaicVariable) getSource() : null;
    }

    /**
     * The owner is copied once at creation from getOwner, which resolves through the parent
     * DatasetPatcher; patchers already built do not follow a later owner change.
     */
    private DatasetPatcher newMemberPatcher(DatasetVariable member) {
        if (member == null) {
            return null;
        }
        DatasetPatcher patcher = new DatasetPatcher(member);
        patcher.setOwner(getOwner());
        return patcher;
    }

    public DatasetPatcher getClipDatasetPatcher() {
        // Built on the first call and cached in the field; when the mosaic variable or its clip
        // member is null, the field stays null and each later call tries again. The footprint and
        // boundary getters follow the same rule.
        if (clipDatasetPatcher == null && getMosaicVariable() != null) {
            clipDatasetPatcher = newMemberPatcher(getMosaicVariable().getClipDatasetVariable());
        }
        return clipDatasetPatcher;
    }

    public DatasetPatcher getFootprintDatasetPatcher() {
        if (footprintDatasetPatcher == null && getMosaicVariable() != null) {
            footprintDatasetPatcher = newMemberPatcher(getMosaicVariable().getFootprintDatasetVariable());
        }
        return footprintDatasetPatcher;
    }

    public DatasetPatcher getBoundaryDatasetPatcher() {
        if (boundaryDatasetPatcher == null && getMosaicVariable() != null) {
            boundaryDatasetPatcher = newMemberPatcher(getMosaicVariable().getBoundaryDatasetVariable());
        }
        return boundaryDatasetPatcher;
    }

    public IReference<Integer> getBandCountReference() {
        return bandCountReference;
    }

    public void setBandCountReference(IReference<Integer> bandCountReference) {
        this.bandCountReference = bandCountReference;
    }

    public IReference<Integer> getWidthReference() {
        return widthReference;
    }

    public void setWidthReference(IReference<Integer> widthReference) {
        this.widthReference = widthReference;
    }

    public IReference<Integer> getHeightReference() {
        return heightReference;
    }

    public void setHeightReference(IReference<Integer> heightReference) {
        this.heightReference = heightReference;
    }

    public IReference<PixelFormat> getPixelFormatReference() {
        return pixelFormatReference;
    }

    public void setPixelFormatReference(IReference<PixelFormat> pixelFormatReference) {
        this.pixelFormatReference = pixelFormatReference;
    }
}
