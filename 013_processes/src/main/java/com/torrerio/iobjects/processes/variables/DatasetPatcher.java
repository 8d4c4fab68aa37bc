/*
 * Patches a DatasetVariable and keeps one sub-patcher per supported dataset subtype (vector, grid,
 * image and mosaic). Sub-patchers are built on demand by reflection and stored per instance. Each
 * is constructed from this patcher and the source's feature variable of the same type. The clone
 * variable set on this patcher is passed on to sub-patchers that already exist and to ones created
 * later. Before an update, the source is switched to the feature type that the clone variable
 * currently holds.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.workflow.IVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DatasetPatcher extends AbstractDatasetPatcher<Dataset>{

    /**
      * 要素类型补丁
      */
    private Map<Class<? extends Dataset>, DatasetFeaturePatcher> featurePatchers = new HashMap<>();

    /**
     * Registry of the four feature types that can get a sub-patcher; getFeaturePatcher returns
     * null for any other type.
     */
    private static final Map<Class<? extends Dataset>, Class<? extends DatasetFeaturePatcher>> patcherClasses = new HashMap<>();

    static {
        patcherClasses.put(DatasetVector.class, DatasetVectorPatcher.class);
        patcherClasses.put(DatasetGrid.class, DatasetGridPatcher.class);
        patcherClasses.put(DatasetImage.class, DatasetImagePatcher.class);
        patcherClasses.put(DatasetMosaic.class, DatasetMosaicPatcher.class);
    }

    /**
     * 数据集补丁
     * @param source 数据集变量
     */
    public DatasetPatcher(IVariable<Dataset> source) {
        super(source);
    }

    @Override
    public DatasetVariable getSource() {
        // The source given to the constructor must be a DatasetVariable, or this cast throws
        // ClassCastException.
        return (DatasetVariable) super.getSource();
    }

    @Override
    public void cloneFromVariable(AbstractDatasetVariable cloneVariable) {
        super.cloneFromVariable(cloneVariable);
        // Only sub-patchers created so far are reached here; getFeaturePatcher hands the clone
        // variable to later ones.
        featurePatchers.values().forEach(p -> p.cloneFromVariable(cloneVariable));
    }

    // region feature patchers

    public DatasetVectorPatcher getVectorPatcher() {
        return (DatasetVectorPatcher) getFeaturePatcher(DatasetVectorVariable.FEATURE_TYPE);
    }

    public DatasetImagePatcher getImagePatcher() {
        return (DatasetImagePatcher) getFeaturePatcher(DatasetImageVariable.FEATURE_TYPE);
    }

    public DatasetGridPatcher getGridPatcher() {
        return (DatasetGridPatcher) getFeaturePatcher(DatasetGridVariable.FEATURE_TYPE);
    }

    public DatasetMosaicPatcher getMosaicPatcher() {
        return (DatasetMosaicPatcher) getFeaturePatcher(DatasetMosaicVariable.FEATURE_TYPE);
    }

    /**
     * 获取要素的补丁
     * @param featureType 要素类型
     * @return 要素补丁
     */
    public DatasetFeaturePatcher getFeaturePatcher(Class<? extends Dataset> featureType) {
        // 尚未创建时, 根据要素类型对应的要素变量创建补丁并缓存
        if (!featurePatchers.containsKey(featureType) && patcherClasses.containsKey(featureType)) {
            // Asks the source for the feature variable of this type and constructs the registered
            // patcher class through its (DatasetPatcher, IVariable) constructor. If any step
            // yields null, nothing is cached and the next call tries again.
            Optional.ofNullable(getSource())
                    .map(source -> source.getFeatureVariable(featureType))
                    .map(featureVariable -> (DatasetFeaturePatcher)ReflectUtils.tryNewInstance(
                            ReflectUtils.tryGetConstructor(patcherClasses.get(featureType), DatasetPatcher.class, IVariable.class),
                            this, featureVariable))
                    .filter(Objects::nonNull)
                    .ifPresent(p -> {
                        DatasetFeaturePatcher prevPatcher = featurePatchers.put(featureType, p);
                    });
        }
        DatasetFeaturePatcher patcher = featurePatchers.getOrDefault(featureType, null);
        // A sub-patcher created after cloneFromVariable has no clone variable yet, so it receives
        // this patcher's one here.
        if (Objects.nonNull(patcher) && Objects.isNull(patcher.cloneVariable) && Objects.nonNull(this.cloneVariable)) {
            patcher.cloneFromVariable(this.cloneVariable);
        }
        return patcher;
    }

    // endregion

    @Override
    protected void editOnUpdating() {
        super.editOnUpdating();
        // After the base editing step, the source is switched to the feature variable whose type
        // matches the clone's current feature variable; nothing changes when the clone has none.
        if (Objects.nonNull(cloneVariable) && cloneVariable instanceof DatasetVariable) {
            DatasetFeatureVariable featureVariable = ((DatasetVariable) cloneVariable).getFeatureVariable();
            if (Objects.nonNull(featureVariable)) {
                this.getSource().selectFeatureVariable(featureVariable.getFeatureType());
            }
        }
    }
}
