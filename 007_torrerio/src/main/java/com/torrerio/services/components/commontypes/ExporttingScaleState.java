/*
 * Marks a tileset scale level that is still being exported by adding the next tile position to the
 * inherited export state. The copy constructor gives the copy its own TileIndex, while the
 * two-argument constructor keeps the index it is given. equals first requires super.equals to hold
 * and then compares nextIndex. hashCode mixes in super.hashCode, so both methods also depend on
 * the inherited fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 表示正在等待导出的级别<br/>
 * 
 */
public class ExporttingScaleState extends TilesetExportScaleState {

    private static final long serialVersionUID = -932817658831416679L;

    /**
     * 接下来等待导出的位置
     */
    public TileIndex          nextIndex;

    /**
     * 默认构造函数
     */
    public ExporttingScaleState() {
        super();
    }

    /**
     * 拷贝构造函数
     * 
     * @param exporttingScaleState 源对象
     */
    public ExporttingScaleState(ExporttingScaleState exporttingScaleState) {
        super(exporttingScaleState);
        // A null next index stays null; otherwise the copy gets its own TileIndex from that
        // class's copy constructor.
        this.nextIndex = exporttingScaleState.nextIndex == null ? null : new TileIndex(
                exporttingScaleState.nextIndex);
    }

    /**
     * 构造方法
     * 
     * @param exportScaleState 父类对象
     * @param tileIndex 接下来等待导出的位置
     */
    public ExporttingScaleState(TilesetExportScaleState exportScaleState, TileIndex tileIndex) {
        super(exportScaleState);
        // The given index is stored by reference, so the caller and this object share it.
        this.nextIndex = tileIndex;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || (this.preEqual(obj) && this.equalTo(obj)));
    }

    private boolean preEqual(Object obj) {
        // The parent class is TilesetExportScaleState, not Object, so this always defers to that
        // class's equals, and its rules decide this step.
        return ExporttingScaleState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        ExporttingScaleState objEntity = null;
        // Reached only after super.equals has passed; instanceof also rejects null.
        if (!(objToEqual instanceof ExporttingScaleState)) {
            return false;
        } else {
            objEntity = (ExporttingScaleState) objToEqual;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.nextIndex, objEntity.nextIndex);
        return equalsBuilder.isEquals();
    }

    public int hashCode() {
        int hashCodeNumOne = 120000021;
        int hashCodeNumTwo = 120000023;
        HashCodeBuilder hasCodeBuilder = new HashCodeBuilder(hashCodeNumOne, hashCodeNumTwo);
        // appendSuper keeps the hash consistent with equals, which also requires the inherited
        // state to match.
        hasCodeBuilder.appendSuper(super.hashCode());
        hasCodeBuilder.append(this.nextIndex);
        return hasCodeBuilder.toHashCode();
    }
}
