/*
 * Optional feature-editing contract in which add, update and delete each take one parameter object
 * and return an EditResult. Every method defaults to throwing UnsupportedOperationException, so
 * implementers override only the operations they support.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.AddFeatureParameter;
import com.torrerio.services.components.commontypes.DeleteFeatureParameter;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.UpdateFeatureParameter;

/**
 * 要素编辑能力，使用参数进行编辑
 */
public interface EditFeatureByParameterCapability {

    /**
     * 使用参数进行添加要素
     *
     * @param addFeatureParameter 要素添加参数
     */
    default EditResult addFeatures(AddFeatureParameter addFeatureParameter) {
        // A caller of a method left unoverridden gets UnsupportedOperationException, not an empty
        // EditResult.
        throw new UnsupportedOperationException();
    }

    /**
     * 使用参数进行更新要素
     *
     * @param updateFeatureParameter 要素更新参数
     */
    default EditResult updateFeatures(UpdateFeatureParameter updateFeatureParameter) {
        throw new UnsupportedOperationException();
    }

    /**
     * 使用参数进行删除要素
     *
     * @param deleteFeatureParameter 要素删除参数
     */
    default EditResult deleteFeatures(DeleteFeatureParameter deleteFeatureParameter) {
        throw new UnsupportedOperationException();
    }
}
