/*
 * Wraps the 3D boolean operations of the realspace designer library (intersection, difference,
 * union and a validity check) for geometries of the services' common model. Each public method
 * packs its arguments into an array and converts them together through convertGeometries. It then
 * casts the results to the data library's Geometry3D, passes them on, and returns that library's
 * result as is. Conversion fails with an IllegalArgumentException before any operation runs, so
 * the designer library is never called with a partly converted set of operands.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Geometry3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 三维空间布尔运算
 */

public final class BooleanOperator3D {

    /**
     * Supplies the localized error messages used by convertGeometries and is created once for this
     * class's name.
     */
    private static ResourceManager resourceManager = new ResourceManager(BooleanOperator3D.class.getName());

    /**
     * 几何对象求交（公共三维对象） <br/>
     *
     * @param geometry  组件公共模型三维对象
     * @param intersectGeometry  组件公共模型三维对象
     * @return  UGO 三维几何对象
     */
    public static Geometry3D intersect(com.torrerio.services.components.commontypes.Geometry3D geometry, com.torrerio.services.components.commontypes.Geometry3D intersectGeometry){
        // The array order fixes the result order: index 0 is geometry and index 1 is the geometry
        // it is intersected with.
        com.torrerio.data.Geometry[] tempGeometries = convertGeometries(new Geometry[]{geometry,intersectGeometry});

        // The casts throw ClassCastException if conversion yields an object that is not a
        // data-library Geometry3D.
        return com.torrerio.realspace.threeddesigner.BooleanOperator3D.intersect((com.torrerio.data.Geometry3D)tempGeometries[0],
                (com.torrerio.data.Geometry3D)tempGeometries[1]);
    }

    /**
     * 几何对象求差（公共三维对象） <br/>
     *
     * @param geometry  组件公共模型三维对象
     * @param eraseGeometry  组件公共模型三维对象
     * @return  UGO 三维几何对象
     */
    public static Geometry3D erase(com.torrerio.services.components.commontypes.Geometry3D geometry, com.torrerio.services.components.commontypes.Geometry3D eraseGeometry){
        com.torrerio.data.Geometry[] tempGeometries = convertGeometries(new Geometry[]{geometry,eraseGeometry});

        // Index 0 (geometry) and index 1 (eraseGeometry) are passed in the positions they were
        // given, which matters for a difference.
        return com.torrerio.realspace.threeddesigner.BooleanOperator3D.erase((com.torrerio.data.Geometry3D)tempGeometries[0],
                (com.torrerio.data.Geometry3D)tempGeometries[1]);
    }

    /**
     * 几何对象求并 <br/>
     *
     * @param geometry  组件公共模型三维对象
     * @param unionGeometry  组件公共模型三维对象
     * @return  UGO 三维几何对象
     */
    public static Geometry3D union(com.torrerio.services.components.commontypes.Geometry3D geometry, com.torrerio.services.components.commontypes.Geometry3D unionGeometry){
        com.torrerio.data.Geometry[] tempGeometries = convertGeometries(new Geometry[]{geometry,unionGeometry});

        return com.torrerio.realspace.threeddesigner.BooleanOperator3D.union((com.torrerio.data.Geometry3D)tempGeometries[0],
                (com.torrerio.data.Geometry3D)tempGeometries[1]);
    }

    /**
     * 检测几何对象合法性 <br/>
     *
     * @param geometry  组件公共模型三维对象
     * @return  几何对象是否合法
     */
    public static boolean check(com.torrerio.services.components.commontypes.Geometry3D geometry){
        // A one-element array still goes through the same null, empty and per-element checks as
        // the two-operand methods.
        com.torrerio.data.Geometry[] tempGeometries = convertGeometries(new Geometry[]{geometry});

        return com.torrerio.realspace.threeddesigner.BooleanOperator3D.check((com.torrerio.data.Geometry3D)tempGeometries[0]);
    }

    /**
     * Converts each common-model geometry to the data library's type and keeps the input order. A
     * null or empty array is rejected. The first element whose conversion returns null stops the
     * loop with an exception naming its index, so a null result for the second operand reports
     * index 1.
     */
    private static com.torrerio.data.Geometry[] convertGeometries(Geometry[] source) {
        if (source == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.null"));
        }
        if (source.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.empty"));
        }
        List<com.torrerio.data.Geometry> result = new ArrayList<com.torrerio.data.Geometry>();
        for (int i = 0; i < source.length; i++) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(source[i]);
            if (ugoGeometry == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.illegalElement", String.valueOf(i)));
            } else {
                result.add(ugoGeometry);
            }
        }
        // The list is copied into an array sized to the number of converted elements, which equals
        // source.length whenever this point is reached.
        com.torrerio.data.Geometry resultGeometries[] = new com.torrerio.data.Geometry[result.size()];
        result.toArray(resultGeometries);
        return resultGeometries;
    }
}
