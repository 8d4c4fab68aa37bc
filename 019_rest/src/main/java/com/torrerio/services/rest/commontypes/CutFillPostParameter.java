/*
 * Serializable request body for a cut-and-fill analysis. cutFillType, GRID by default, names the
 * computation mode, and the other fields hold inputs such as a 3D line with buffer radius, a
 * region with base altitude, a 3D region and result dataset options. The copy constructor copies
 * every field shallowly, and equals and hashCode compare and hash the same eleven fields through
 * Commons Lang builders, keeping the two consistent.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CutFillPostParameter implements Serializable {
    private static final long serialVersionUID = 5239516168564025819L;

    /**
     * Used only to build the null-argument message; being static, it is left out of serialization.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 计算模式
     */
    public CutFillType cutFillType = CutFillType.GRID;
    /**
     * 填挖方后数据集，名称	格式为“datasetname @datasourcename”
     */
    public String afterCutFillDataset;
    /**
     * 填挖方分析路线，用来生成填挖方路线
     */
    public Geometry3D line3D;
    /**
     * 填挖掘区半径，用来生成填挖方路线
     */
    public double bufferRadius;
    /**
     * 创建的填挖方路线是否圆头
     */
    public boolean isRoundHead = false;
    /**
     * 填挖方分析区域
     */
    public Geometry region;
    /**
     * 填挖方基准高度，用来生成填挖方范围面
     */
    public double baseAltitude;
    /**
     * 填挖方结果数据集名称
     */
    public String resultDataset;
    /**
     * 表示若结果数据集已存在，是否删除已存在的结果数据集。
     * default:false
     */
    public boolean deleteExistResultDataset = false;
    /**
     * 表示是否对生成的结果数据集创建影像金字塔。
     * default:false
     */
    public boolean buildPyramid = false;
    /**
     * 填挖方分析范围面
     */
    public Geometry3D region3D;

    /**
     * The no-argument constructor keeps the field defaults: GRID mode, every boolean flag false,
     * numbers 0 and references null.
     */
    public CutFillPostParameter() {
        super();
    }

    public CutFillPostParameter(CutFillPostParameter cutFillParameter) {
        // A null source fails fast with IllegalArgumentException rather than a
        // NullPointerException on the first field read.
        if (cutFillParameter == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    CutFillPostParameter.class.getName()));
        }

        // Shallow copy: the line, region and 3D region are the source's own objects, unlike
        // CalculateMeasurePostParameter, which builds new ones.
        this.cutFillType = cutFillParameter.cutFillType;
        this.afterCutFillDataset = cutFillParameter.afterCutFillDataset;
        this.line3D = cutFillParameter.line3D;
        this.bufferRadius = cutFillParameter.bufferRadius;
        this.isRoundHead = cutFillParameter.isRoundHead;
        this.region = cutFillParameter.region;
        this.baseAltitude = cutFillParameter.baseAltitude;
        this.resultDataset = cutFillParameter.resultDataset;
        this.deleteExistResultDataset = cutFillParameter.deleteExistResultDataset;
        this.buildPyramid = cutFillParameter.buildPyramid;
        this.region3D = cutFillParameter.region3D;
    }

    @Override
    public int hashCode() {
        // prime (1215) is passed as the builder's initial value and result (1217) as its
        // multiplier; both must stay odd and non-zero or HashCodeBuilder throws
        // IllegalArgumentException.
        final int prime = 1215;
        final int result = 1217;
        // Each append does total = total * 1217 + fieldHash; a null reference adds 0, a boolean
        // adds 0 for true and 1 for false, and doubles go through their bit patterns. For example,
        // if only isRoundHead changes from false to true, the term it adds drops from 1 to 0, and
        // every later append scales that change by 1217.
        HashCodeBuilder builder = new HashCodeBuilder(prime, result);
        builder.append(this.cutFillType);
        builder.append(this.afterCutFillDataset);
        builder.append(this.line3D);
        builder.append(this.bufferRadius);
        builder.append(this.isRoundHead);
        builder.append(this.region);
        builder.append(this.baseAltitude);
        builder.append(this.resultDataset);
        builder.append(this.deleteExistResultDataset);
        builder.append(this.buildPyramid);
        builder.append(this.region3D);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The null and identity checks return before any field is compared.
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // instanceof also accepts subclasses, and any extra fields they declare are ignored by
        // this comparison.
        if (!(obj instanceof CutFillPostParameter)) {
            return false;
        }

        CutFillPostParameter that = (CutFillPostParameter) obj;
        // bufferRadius and baseAltitude are compared by bit pattern, so NaN equals NaN while 0.0
        // and -0.0 differ, which matches how hashCode hashes them.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.cutFillType, that.cutFillType);
        builder.append(this.afterCutFillDataset, that.afterCutFillDataset);
        builder.append(this.line3D, that.line3D);
        builder.append(this.bufferRadius, that.bufferRadius);
        builder.append(this.isRoundHead, that.isRoundHead);
        builder.append(this.region, that.region);
        builder.append(this.baseAltitude, that.baseAltitude);
        builder.append(this.resultDataset, that.resultDataset);
        builder.append(this.deleteExistResultDataset, that.deleteExistResultDataset);
        builder.append(this.buildPyramid, that.buildPyramid);
        builder.append(this.region3D, that.region3D);
        return builder.isEquals();
    }
}
