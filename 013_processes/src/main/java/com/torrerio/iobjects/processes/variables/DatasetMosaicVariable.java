/*
 * Wraps a mosaic dataset value in a workflow variable and gives it seven child variables. Three
 * children (clip, footprint and boundary) are DatasetVariable instances built for DatasetVector,
 * three hold integers (band count, width and height), and one holds the PixelFormat. The
 * constructor creates every child and registers it under a member name. setValue then pushes the
 * mosaic's getter results into the children, and inherit copies another mosaic variable child by
 * child. update applies the nested patchers and references from a DatasetMosaicPatcher.
 * locateMemberInternal maps a member name back to its child.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.PixelFormat;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.Objects;

/**
 * ClassName: DatasetMosaicVariable
 *
 * @Description: 镶嵌数据集变量, 包括其成员变量。
 */
public class DatasetMosaicVariable extends DatasetFeatureVariable<DatasetMosaic> {

    /**
     * Key under which DatasetVariable's feature-type mappings and DatasetPatcher's
     * getMosaicPatcher find this variable type and its patcher.
     */
    public static final Class<? extends Dataset> FEATURE_TYPE = DatasetMosaic.class;

    /** 成员变量名称 */
    public static final String MEMBER_MOSAIC_CLIPDATASET = "ClipDataset";
    /**
     * Each name is given to its child through setParentAndMember and is matched again in
     * locateMemberInternal.
     */
    public static final String MEMBER_MOSAIC_FOOTPRINTDATASET = "FootprintDataset";
    public static final String MEMBER_MOSAIC_BOUNDARYDATASET = "BoundaryDataset";
    public static final String MEMBER_MOSAIC_BANDCOUNT = "BandCount";
    public static final String MEMBER_MOSAIC_WIDTH = "Width";
    public static final String MEMBER_MOSAIC_HEIGHT = "Height";
    public static final String MEMBER_MOSAIC_PIXELFORMAT = "PixelFormat";

    /** 镶嵌数据集成员 */
    private DatasetVariable clipDatasetVariable;
    private DatasetVariable footprintDatasetVariable;
    private DatasetVariable boundaryDatasetVariable;

    /** 整型属性字段成员 */
    private IVariable<Integer> bandCountVariable;
    private IVariable<Integer> widthVariable;
    private IVariable<Integer> heightVariable;

    /** 枚举属性字段成员 */
    private IVariable<PixelFormat> pixelFormatVariable;

    /**
     * @param baseVariable 所属的数据集变量
     * @param dataDefinition 数据处理类型定义信息
     */
    public DatasetMosaicVariable(DatasetVariable baseVariable, IDataDefinition<DatasetMosaic> dataDefinition) {
        // Java evaluates the orElse argument before the call, so the factory builds a
        // DatasetMosaic definition even when dataDefinition is not null; it is used only when
        // dataDefinition is null.
        super(baseVariable, Optional.ofNullable(dataDefinition).orElse(ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetMosaic.class)));
        // Children are created only after the super constructor returns, so code run inside the
        // super constructor cannot reach them.
        initFieldVariables();
    }

    /**
     * 添加字段成员变量。
     */
    private void initFieldVariables() {
        // Dataset-valued children are built first, then the three integer children and the
        // pixel-format child.
        initDatasetVariables();

        // initialize and register field : BandCount
        bandCountVariable = newIntegerFieldVariable("getBandCount", "bandCount", ProcessesProperties.getString("String_BandCount"));
        // Links the child to this variable under its member name so locateMemberInternal and
        // parent-based lookups can reach it.
        bandCountVariable.setParentAndMember(this, MEMBER_MOSAIC_BANDCOUNT);

        // initialize and register field : Width
        widthVariable = newIntegerFieldVariable("getWidth", "width", ProcessesProperties.getString("String_Width"));
        widthVariable.setParentAndMember(this, MEMBER_MOSAIC_WIDTH);

        // initialize and register field : Height
        heightVariable = newIntegerFieldVariable("getHeight", "height", ProcessesProperties.getString("String_Height"));
        heightVariable.setParentAndMember(this, MEMBER_MOSAIC_HEIGHT);

        // initialize and register field : PixelFormat
        pixelFormatVariable = newSimpleFieldVariable(PixelFormat.class, "getPixelFormat", "pixelFormat", ProcessesProperties.getString("String_PixelFormat"));
        pixelFormatVariable.setParentAndMember(this, MEMBER_MOSAIC_PIXELFORMAT);
    }

    /**
     * 添加数据集变量成员变量。
     */
    private void initDatasetVariables() {
        // initialize and register field : ClipDataset
        clipDatasetVariable = createDatasetVariable("getClipDataset", "clipDataset", ProcessesProperties.getString("String_ClipDataset"));
        clipDatasetVariable.setParentAndMember(this, MEMBER_MOSAIC_CLIPDATASET);

        // initialize and register field : FootprintDataset
        footprintDatasetVariable = createDatasetVariable("getFootprintDataset", "footprintDataset", ProcessesProperties.getString("String_FootprintDataset"));
        footprintDatasetVariable.setParentAndMember(this, MEMBER_MOSAIC_FOOTPRINTDATASET);

        // initialize and register field : BoundaryDataset
        boundaryDatasetVariable = createDatasetVariable("getBoundaryDataset", "boundaryDataset", ProcessesProperties.getString("String_BoundaryDataset"));
        boundaryDatasetVariable.setParentAndMember(this, MEMBER_MOSAIC_BOUNDARYDATASET);
    }

    @Override
    public void setValue(DatasetMosaic value) {
        // The base value is stored first; each child then gets the matching getter result, or null
        // for every child when value is null. For example, a mosaic whose getWidth() returns 1024
        // leaves widthVariable holding 1024.
        super.setValue(value);

        // clipDataset, footprintDataset, boundaryDataset
        clipDatasetVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getClipDataset).orElse(null));
        footprintDatasetVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getFootprintDataset).orElse(null));
        boundaryDatasetVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getBoundaryDataset).orElse(null));

        // bandCount, width, height
        bandCountVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getBandCount).orElse(null));
        widthVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getWidth).orElse(null));
        heightVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getHeight).orElse(null));

        // pixelFormat
        pixelFormatVariable.setValue(Optional.ofNullable(value).map(DatasetMosaic::getPixelFormat).orElse(null));
    }

    @Override
    public void inherit(IVariable<DatasetMosaic> variable) {
        // Only another DatasetMosaicVariable can be inherited from; any other type, and this
        // instance itself, leave everything unchanged.
        if (!(variable instanceof DatasetMosaicVariable)) {
            return;
        }
        if (variable == this) {
            return;
        }
        super.inherit(variable);
        DatasetMosaicVariable var = (DatasetMosaicVariable) variable;
        // Each child inherits from the child with the same role in the source variable, so both
        // sides keep matching member layouts.
        clipDatasetVariable.inherit(var.getClipDatasetVariable());
        footprintDatasetVariable.inherit(var.getFootprintDatasetVariable());
        boundaryDatasetVariable.inherit(var.getBoundaryDatasetVariable());
        bandCountVariable.inherit(var.getBandCountVariable());
        widthVariable.inherit(var.getWidthVariable());
        heightVariable.inherit(var.getHeightVariable());
        pixelFormatVariable.inherit(var.getPixelFormatVariable());
    }

    @Override
    public void update(IVariablePatcher<DatasetMosaic> patcher) {
        // A patcher of any other type is ignored entirely, including the base-class update.
        if (!(patcher instanceof DatasetMosaicPatcher)) {
            return;
        }
        super.update(patcher);

        DatasetMosaicPatcher mosaicPatcher = (DatasetMosaicPatcher) patcher;
        // Dataset children take a whole nested patcher through update. A null patcher or reference
        // leaves its child as it was.
        Optional.ofNullable(mosaicPatcher.getClipDatasetPatcher()).ifPresent(clipDatasetVariable::update);
        Optional.ofNullable(mosaicPatcher.getFootprintDatasetPatcher()).ifPresent(footprintDatasetVariable::update);
        Optional.ofNullable(mosaicPatcher.getBoundaryDatasetPatcher()).ifPresent(boundaryDatasetVariable::update);

        // Scalar children only have their reference replaced by the patcher's reference.
        Optional.ofNullable(mosaicPatcher.getBandCountReference()).ifPresent(this.bandCountVariable::setReference);
        Optional.ofNullable(mosaicPatcher.getWidthReference()).ifPresent(this.widthVariable::setReference);
        Optional.ofNullable(mosaicPatcher.getHeightReference()).ifPresent(this.heightVariable::setReference);

        Optional.ofNullable(mosaicPatcher.getPixelFormatReference()).ifPresent(this.pixelFormatVariable::setReference);
    }

    /**
     * @param memberName 成员字段名
     * @param variableName 变量名
     * @param variableTitle 变量名称
     * @return 数据集变量
     */
    private DatasetVariable createDatasetVariable(String memberName, String variableName, String variableTitle) {
        // A null member name throws NullPointerException before any reference is created.
        Objects.requireNonNull(memberName);
        // The child's reference reads this mosaic's member through the named getter and is typed
        // as DatasetVector.
        IReference ref = createFieldReference(DatasetVector.class, memberName);
        // Because the child is built with a DatasetVector definition, its own feature variable is
        // the one for that type.
        ISingleDataDefinition dataDefinition = ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetVector.class);

        DatasetVariable variable = new DatasetVariable(variableName, dataDefinition);
        // The same reference becomes both the default and the current one, so the child starts
        // bound to the mosaic's member.
        variable.setDefaultReference(ref);
        variable.setReference(ref);
        variable.setVariableTitle(variableTitle);
        return variable;
    }

    @Override
    public Class<? extends Dataset> getFeatureType() {
        // Always DatasetMosaic.class, whatever definition the constructor received.
        return FEATURE_TYPE;
    }

    @Override
    protected IVariable locateMemberInternal(String member, String ownerId, String variableName) {
        // Names are compared through StringUtils.stringEquals with the flag false; a name that
        // matches none of the seven constants returns null.
        if (StringUtils.stringEquals(MEMBER_MOSAIC_CLIPDATASET, member, false)) {
            return getClipDatasetVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_FOOTPRINTDATASET, member, false)) {
            return getFootprintDatasetVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_BANDCOUNT, member, false)) {
            return getBandCountVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_HEIGHT, member, false)) {
            return getHeightVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_PIXELFORMAT, member, false)) {
            return getPixelFormatVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_BOUNDARYDATASET, member, false)) {
            return getBoundaryDatasetVariable();

        } else if (StringUtils.stringEquals(MEMBER_MOSAIC_WIDTH, member, false)) {
            return getWidthVariable();

        } else {
            return null;
        }
    }

    // region 属性字段的 get 方法。

    public DatasetVariable getClipDatasetVariable() {
        return clipDatasetVariable;
    }

    public DatasetVariable getFootprintDatasetVariable() {
        return footprintDatasetVariable;
    }

    public DatasetVariable getBoundaryDatasetVariable() {
        return boundaryDatasetVariable;
    }

    public IVariable<Integer> getBandCountVariable() {
        return bandCountVariable;
    }

    public IVariable<Integer> getHeightVariable() {
        return heightVariable;
    }

    public IVariable<PixelFormat> getPixelFormatVariable() {
        return pixelFormatVariable;
    }

    public IVariable<Integer> getWidthVariable() {
        return widthVariable;
    }

    // endregion
}
