/*
 * Supplies point-transformation callbacks for a coordinate transform. updatePrjCoordSys derives
 * four ConvertType values from the EPSG codes of a source and a target system. run then applies
 * the one matching each call's action to every point and writes the result back into the passed
 * points. updatePrjCoordSys must be called before run, since the four types start out null.
 */
package com.torrerio.services.util;

import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.CoordSysTransRunnableAction;
import com.torrerio.data.CoordSysTransRunnableArgs;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Unit;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CloudTransformationUtil.ConvertType;
import com.torrerio.services.providers.util.CommontypesConversion;

public class ImageServiceCustomDynamicTranstion extends CoordSysTransRunnable {
    private ConvertType sourceForwardType;
    private ConvertType sourceInverseType;
    private ConvertType targetForwardType;
    private ConvertType targetInverseType;
    /**
     * Paired with each side's own code when neither system uses degree units.
     */
    private static final int defaultEpsgCode = 910101;

    public void updatePrjCoordSys(PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
        int sourceEpsgCode = sourcePrjCoordSys.getEPSGCode();
        int targetEpsgCode = targetPrjCoordSys.getEPSGCode();
        // Both arguments must be non-null. A source in degrees needs no source-side step, so only
        // the target pair is computed between the two codes; this check comes first, so when both
        // systems are in degrees this branch is taken.
        if (sourcePrjCoordSys.getCoordUnit().equals(Unit.DEGREE)) {
            this.sourceForwardType = ConvertType.NOCONVERT;
            this.sourceInverseType = ConvertType.NOCONVERT;
            this.targetForwardType = CloudTransformationUtil.parseConvertTypeFromCode(sourceEpsgCode, targetEpsgCode);
            this.targetInverseType = CloudTransformationUtil.parseConvertTypeFromCode(targetEpsgCode, sourceEpsgCode);
        } else if (targetPrjCoordSys.getCoordUnit().equals(Unit.DEGREE)){
            this.sourceForwardType = CloudTransformationUtil.parseConvertTypeFromCode(targetEpsgCode, sourceEpsgCode);
            this.sourceInverseType = CloudTransformationUtil.parseConvertTypeFromCode(sourceEpsgCode, targetEpsgCode);
            this.targetForwardType = ConvertType.NOCONVERT;
            this.targetInverseType = ConvertType.NOCONVERT;
        } else {
            // Neither system is in degrees, so each side gets its own forward and inverse types
            // against defaultEpsgCode instead of against the other side.
            this.sourceForwardType = CloudTransformationUtil.parseConvertTypeFromCode(defaultEpsgCode, sourceEpsgCode);
            this.sourceInverseType = CloudTransformationUtil.parseConvertTypeFromCode(sourceEpsgCode, defaultEpsgCode);
            this.targetForwardType = CloudTransformationUtil.parseConvertTypeFromCode(defaultEpsgCode, targetEpsgCode);
            this.targetInverseType = CloudTransformationUtil.parseConvertTypeFromCode(targetEpsgCode, defaultEpsgCode);
        }
    }

    @Override
    public void run(CoordSysTransRunnableArgs args) {
        for (Point2D point2D : args.getPoint2ds())
        {
            com.torrerio.services.components.commontypes.Point2D sourcePoint2D = CommontypesConversion.getPoint2D(point2D);
            com.torrerio.services.components.commontypes.Point2D destPoint2D = sourcePoint2D;
            // An action that matches none of the four constants leaves destPoint2D equal to the
            // source, so the point is rewritten with its own coordinates.
            if (CoordSysTransRunnableAction.TARGET_PRJ_FORWARD.equals(args.getAction())) {
                destPoint2D = CloudTransformationUtil.convert(sourcePoint2D, this.targetForwardType);
            } else if (CoordSysTransRunnableAction.TARGET_PRJ_INVERSE.equals(args.getAction())) {
                destPoint2D = CloudTransformationUtil.convert(sourcePoint2D, this.targetInverseType);
            } else if (CoordSysTransRunnableAction.SOURCE_PRJ_FORWARD.equals(args.getAction())) {
                destPoint2D = CloudTransformationUtil.convert(sourcePoint2D, this.sourceForwardType);
            } else if (CoordSysTransRunnableAction.SOURCE_PRJ_INVERSE.equals(args.getAction())) {
                destPoint2D = CloudTransformationUtil.convert(sourcePoint2D, this.sourceInverseType);
            }
            // Results are written into the Point2D objects held by args, so the transformation
            // takes effect in place.
            point2D.setX(destPoint2D.x);
            point2D.setY(destPoint2D.y);
        }
    }
}
