package com.torrerio.services.providers.util;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Material3D;
import com.torrerio.data.Model;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Size2D;
import com.torrerio.data.Skeleton;
import com.torrerio.data.SkeletonID;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.LinearExtrudeParameter;
import com.torrerio.realspace.threeddesigner.LoftParameter;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.realspace.threeddesigner.ModelConvertor;
import com.torrerio.realspace.threeddesigner.ModelFileSetting;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.realspace.threeddesigner.TextureMappingMode;
import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoBillboard;
import com.torrerio.services.components.commontypes.GeoBox;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCone;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoCylinder;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipsoid;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.GeoSphere;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ModelingByRulesPostParameter;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public final class CommontypesConversion {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.CommontypesConversion");
    private static final LocLogger logger = LogUtil.getLocLogger(CommontypesConversion.class, resourceManager);

    private static final String DEFAULT_VALUE = "10000";
    private static Geometry toSMGeometry(com.torrerio.services.components.commontypes.Geometry geometry) {
        Geometry geoResult = null;

        if (GeometryType.ARC.equals(geometry.type) && geometry instanceof GeoArc) {
            GeoArc geoArc = (GeoArc) geometry;
            com.torrerio.data.Point2D point = new com.torrerio.data.Point2D(geoArc.center.x, geoArc.center.y);
            com.torrerio.data.GeoArc arc = new com.torrerio.data.GeoArc(point, geoArc.radius, geoArc.startAngle, geoArc.sweepAngle);
            arc.setID(geoArc.id);
            geoResult = arc;
        } else if (GeometryType.BSPLINE.equals(geometry.type) && geometry instanceof GeoBSpline) {
            GeoBSpline geoBSpline = (GeoBSpline) geometry;
            Point2Ds point2Ds = getUGOPoint2Ds(geoBSpline.controlPoints);
            com.torrerio.data.GeoBSpline bSpline = new com.torrerio.data.GeoBSpline(point2Ds);
            bSpline.setID(geoBSpline.id);
            geoResult = bSpline;
        } else if (GeometryType.CARDINAL.equals(geometry.type) && geometry instanceof GeoCardinal) {
            GeoCardinal geoCardinal = (GeoCardinal) geometry;
            Point2Ds point2Ds = getUGOPoint2Ds(geoCardinal.controlPoints);
            com.torrerio.data.GeoCardinal cardinal = new com.torrerio.data.GeoCardinal(point2Ds);
            cardinal.setID(geoCardinal.id);
            geoResult = cardinal;
        } else if (GeometryType.CHORD.equals(geometry.type) && geometry instanceof GeoChord) {
            GeoChord geoChord = (GeoChord) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoChord.center.x, geoChord.center.y);
            com.torrerio.data.GeoChord chord = new com.torrerio.data.GeoChord(center, geoChord.semimajorAxis, geoChord.semiminorAxis, geoChord.startAngle, geoChord.sweepAngle, geoChord.rotation);
            chord.setID(geoChord.id);
            geoResult = chord;
        } else if (GeometryType.CIRCLE.equals(geometry.type) && geometry instanceof GeoCircle) {
            GeoCircle geoCircle = (GeoCircle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoCircle.center.x, geoCircle.center.y);
            com.torrerio.data.GeoCircle circle = new com.torrerio.data.GeoCircle(center, geoCircle.radius);
            circle.setID(geoCircle.id);
            geoResult = circle;
        } else if (GeometryType.CURVE.equals(geometry.type) && geometry instanceof GeoCurve) {
            GeoCurve geoCurve = (GeoCurve) geometry;
            Point2Ds point2Ds = getUGOPoint2Ds(geoCurve.controlPoints);
            com.torrerio.data.GeoCurve curve = new com.torrerio.data.GeoCurve(point2Ds);
            curve.setID(geoCurve.id);
            geoResult = curve;
        } else if (GeometryType.ELLIPSE.equals(geometry.type) && geometry instanceof GeoEllipse) {
            GeoEllipse geoEllipse = (GeoEllipse) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoEllipse.center.x, geoEllipse.center.y);
            com.torrerio.data.GeoEllipse ellipse = new com.torrerio.data.GeoEllipse(center, geoEllipse.semimajorAxis, geoEllipse.semiminorAxis, geoEllipse.rotation);
            ellipse.setID(geoEllipse.id);
            geoResult = ellipse;
        } else if (GeometryType.ELLIPTICARC.equals(geometry.type) && geometry instanceof GeoEllipticArc) {
            GeoEllipticArc geoEllipticArc = (GeoEllipticArc) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoEllipticArc.center.x, geoEllipticArc.center.y);
            com.torrerio.data.GeoEllipticArc ellipticArc = new com.torrerio.data.GeoEllipticArc(center, geoEllipticArc.semimajorAxis, geoEllipticArc.semiminorAxis, geoEllipticArc.startAngle, geoEllipticArc.sweepAngle, geoEllipticArc.rotation);
            ellipticArc.setID(geoEllipticArc.id);
            geoResult = ellipticArc;
        } else if (GeometryType.PIE.equals(geometry.type) && geometry instanceof GeoPie) {
            GeoPie geoPie = (GeoPie) geometry;
            com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(geoPie.center.x, geoPie.center.y);
            com.torrerio.data.GeoPie pie = new com.torrerio.data.GeoPie(point2D, geoPie.semimajorAxis, geoPie.semiminorAxis, geoPie.startAngle, geoPie.sweepAngle, geoPie.rotation);
            pie.setID(geoPie.id);
            geoResult = pie;
        } else if (GeometryType.RECTANGLE.equals(geometry.type) && geometry instanceof GeoRectangle) {
            GeoRectangle geoRectangle = (GeoRectangle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(geoRectangle.center.x, geoRectangle.center.y);
            com.torrerio.data.GeoRectangle rectangle = new com.torrerio.data.GeoRectangle(center, geoRectangle.width, geoRectangle.height, geoRectangle.rotation);
            rectangle.setID(geoRectangle.id);
            geoResult = rectangle;
        } else if (GeometryType.ROUNDRECTANGLE.equals(geometry.type) && geometry instanceof GeoRoundRectangle) {
            GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
            com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(roundRectangle.center.x, roundRectangle.center.y);
            com.torrerio.data.GeoRoundRectangle geoRoundRectangle = new com.torrerio.data.GeoRoundRectangle(center, roundRectangle.width, roundRectangle.height, roundRectangle.radiusX, roundRectangle.radiusY, roundRectangle.rotation);
            geoRoundRectangle.setID(roundRectangle.id);
            geoResult = geoRoundRectangle;
        }

        if (geoResult != null && geometry.style != null) {
            GeoStyle style = getUGOStyle(geometry.style);
            geoResult.setStyle(style);
        }
        return geoResult;
    }

    private static com.torrerio.data.Geometry3D toSMGeometry3D(Geometry3D geometry) {
        com.torrerio.data.Geometry3D geoResult = null;

        if (GeometryType.POINT3D.equals(geometry.type)) {
            GeoPoint3D geoPoint3D = (GeoPoint3D) geometry;
            return new com.torrerio.data.GeoPoint3D(geoPoint3D.x, geoPoint3D.y, geoPoint3D.z);

        } else {
            List<Point3Ds> point3DsList = toPoint3DsList(geometry);
            //3D对象转换
            if (GeometryType.LINE3D.equals(geometry.type)) {
                if (point3DsList == null || point3DsList.size() == 0) {
                    return null;
                }
                GeoLine3D geoLine3D = new GeoLine3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoLine3D.addPart(point3DsList.get(i));
                }
                geoLine3D.setID(geometry.id);
                return geoLine3D;
            }

            if (GeometryType.REGION3D.equals(geometry.type)) {
                if (point3DsList == null || point3DsList.size() == 0) {
                    return null;
                }
                GeoRegion3D geoRegion3D = new GeoRegion3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoRegion3D.addPart(point3DsList.get(i));
                }
                geoRegion3D.setID(geometry.id);
                return geoRegion3D;
            }

            if (GeometryType.GEOMODEL.equals(geometry.type) && geometry instanceof GeoModel) {
                com.torrerio.data.GeoModel geoModel = new com.torrerio.data.GeoModel();
                copyGeoModel(geoModel, (GeoModel) geometry);
                return geoModel;
            }

            if (GeometryType.GEOMODEL3D.equals(geometry.type) && geometry instanceof GeoModel3D) {
                com.torrerio.data.GeoModel3D geoModel3d = new com.torrerio.data.GeoModel3D();
                applyGeoModel3DProperties(geoModel3d, (GeoModel3D) geometry);
                return geoModel3d;
            }
            // Billboards are not converted
            if (GeometryType.GEOBILLBOARD.equals(geometry.type) && geometry instanceof GeoBillboard) {
                return null;
            }

            if (GeometryType.GEOBOX.equals(geometry.type) && geometry instanceof GeoBox) {
                GeoBox geoBox = (GeoBox) geometry;
                com.torrerio.data.GeoBox geoBox1 = new com.torrerio.data.GeoBox();
                geoBox1.setBottomSize(new Size2D(geoBox.width, geoBox.height));
                geoBox1.setHeight(geoBox.length);
                applyGeometry3DProperties(geoBox1, geoBox);
                return geoBox1;
            }
            if (GeometryType.GEOSPHERE.equals(geometry.type) && geometry instanceof GeoSphere) {
                GeoSphere geoSphere = (GeoSphere) geometry;
                com.torrerio.data.GeoSphere geoSphere1 = new com.torrerio.data.GeoSphere();
                geoSphere1.setRadius(geoSphere.radius);
                applyGeometry3DProperties(geoSphere1, geoSphere);
                return geoSphere1;
            }

            if (GeometryType.GEOELLIPSOID.equals(geometry.type) && geometry instanceof GeoEllipsoid) {
                GeoEllipsoid geoEllipsoid = (GeoEllipsoid) geometry;
                com.torrerio.data.GeoEllipsoid geoEllipsoid1 = new com.torrerio.data.GeoEllipsoid();
                geoEllipsoid1.setSemiAxisX(geoEllipsoid.xAxis);
                geoEllipsoid1.setSemiAxisY(geoEllipsoid.yAxis);
                geoEllipsoid1.setSemiAxisZ(geoEllipsoid.zAxis);
                applyGeometry3DProperties(geoEllipsoid1, geoEllipsoid);
                return geoEllipsoid1;
            }

            if (GeometryType.GEOCONE.equals(geometry.type) && geometry instanceof GeoCone) {
                GeoCone cone = (GeoCone) geometry;
                com.torrerio.data.GeoCone geoCone = new com.torrerio.data.GeoCone();
                geoCone.setBottomRadius(cone.bottomRadius);
                geoCone.setHeight(cone.height);
                applyGeometry3DProperties(geoCone, cone);
                return geoCone;
            }
            if (GeometryType.GEOCYLINDER.equals(geometry.type) && geometry instanceof GeoCylinder) {
                GeoCylinder geoCylinder = (GeoCylinder) geometry;
                com.torrerio.data.GeoCylinder geoCylinder1 = new com.torrerio.data.GeoCylinder();
                geoCylinder1.setBottomRadius(geoCylinder.bottomRadius);
                geoCylinder1.setTopRadius(geoCylinder.topRadius);
                geoCylinder1.setHeight(geoCylinder.height);
                applyGeometry3DProperties(geoCylinder1, geoCylinder);
                return geoCylinder1;
            }

            if (geometry.points.length == 1) {
                double z = 0;
                if (geometry.points[0] instanceof Point3D) {
                    z = ((Point3D) geometry.points[0]).z;
                }
                geoResult = new com.torrerio.data.GeoPoint3D(geometry.points[0].x, geometry.points[0].y, z);
            } else if (geometry.points.length == 2) {
                GeoLine3D geoLine3D = new GeoLine3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoLine3D.addPart(point3DsList.get(i));
                }
                geoResult = geoLine3D;
            } else {
                GeoRegion3D geoRegion3D = new GeoRegion3D();
                for (int i = 0; i < point3DsList.size(); i++) {
                    geoRegion3D.addPart(point3DsList.get(i));
                }
                geoResult = geoRegion3D;
            }
            if (geoResult != null) {
                geoResult.setID(geometry.id);
            }


        }

        return geoResult;
    }

    /**
     * 将components geometry3d 的属性应用到ugo geometry3D 对象.
     */
    private static void applyGeometry3DProperties(com.torrerio.data.Geometry3D dest, Geometry3D src) {
        if (dest == null || src == null) {
            return;
        }
        dest.setRotationX(src.rotationX);
        dest.setRotationY(src.rotationY);
        dest.setRotationZ(src.rotationZ);
        if (src.scaleX > 0) {
            dest.setScaleX(src.scaleX);
        }
        if (src.scaleY > 0) {
            dest.setScaleY(src.scaleY);
        }
        if (src.scaleZ > 0) {
            dest.setScaleZ(src.scaleZ);
        }

        if (src.position != null) {
            dest.setPosition(new com.torrerio.data.Point3D(src.position.x, src.position.y, src.position.z));
        }

        if (src.id >= 0) {
            dest.setID(src.id);
        }
    }
    private static void applyGeoModel3DProperties(com.torrerio.data.GeoModel3D dest, GeoModel3D src) {
        if (dest == null || src == null) {
            return;
        }
        dest.setRotationX(src.rotationX);
        dest.setRotationY(src.rotationY);
        dest.setRotationZ(src.rotationZ);
        if (src.scaleX > 0) {
            dest.setScaleX(src.scaleX);
        }
        if (src.scaleY > 0) {
            dest.setScaleY(src.scaleY);
        }
        if (src.scaleZ > 0) {
            dest.setScaleZ(src.scaleZ);
        }

        if (src.position != null) {
            dest.setPosition(new com.torrerio.data.Point3D(src.position.x, src.position.y, src.position.z));
            dest.setIsLonLat(src.position.x >= -180 && src.position.x <=180 &&
                    src.position.y >=-90 && src.position.y <= 90);
        }

        if (src.id >= 0) {
            dest.setID(src.id);
        }

        // Load the model from a file path if given, otherwise from the suffix-prefixed stream
        Model model = new Model();
        if( src.filePath != null && ! src.filePath.isEmpty()){
            ModelFileSetting convertSetting = new ModelFileSetting();
            convertSetting.FilePath = src.filePath;
            ModelConvertor.fromFile(model, convertSetting);
        }else if( ! ArrayUtils.isEmpty(src.model)){
            model.fromStreamFile(ArrayUtils.addAll(src.suffix, src.model));
        }
        dest.setModel(model);
    }
    /**
     * 通过规则建模生成geoModel3D
     */
    public static Geometry buildGeoModel3DByRuleModeling(ModelingByRulesPostParameter modelParam) {
        String name = modelParam.name;
        com.torrerio.data.GeoModel3D geoModel3D = null;
        if (name.equals("loft")) {
            GeoLine3D geometry3D = (GeoLine3D) getUGOGeometry(modelParam.sourceGeometries[0]);
            Geometry geometry = getUGOGeometry(modelParam.operatorGeometries[0]);
            TextureMapParameter textureParameter = new TextureMapParameter();
            LoftParameter loftParameter = new LoftParameter();
            loftParameter.setCreateTexCoord(modelParam.createTexCoord);
            loftParameter.setChamfer(modelParam.chamferFactor);
            loftParameter.setChamferStyle(ChamferStyle.SOBC_CIRCLE_ARC);
            loftParameter.setGroup(modelParam.group);
            textureParameter.setIsRealTexMapSize(modelParam.realTexMapSize);
            if (modelParam.att == 1) {
                loftParameter.setHasStartFace(true);
                loftParameter.setHasEndFace(false);
            } else if (modelParam.att == 2) {
                loftParameter.setHasStartFace(false);
                loftParameter.setHasEndFace(true);
            } else {
                loftParameter.setHasStartFace(true);
                loftParameter.setHasEndFace(true);
            }
            if (modelParam.mappingMode == 0) {
                textureParameter.setMappingMode(TextureMappingMode.BOX);
            } else if (modelParam.mappingMode == 1) {
                textureParameter.setMappingMode(TextureMappingMode.PLANAR);
            } else {
                textureParameter.setMappingMode(TextureMappingMode.SPHERICAL);
            }

            textureParameter.setUTiling(modelParam.uTiling);
            textureParameter.setVTiling(modelParam.vTiling);
            geoModel3D = ModelBuilder3D.loft(
                    geometry,
                    geometry3D,
                    true,
                    loftParameter,
                    textureParameter);
        } else if (name.equals("linearExtrude")) {
            LinearExtrudeParameter extrudeParameter = new LinearExtrudeParameter();
            extrudeParameter.setCreateTexCoord(modelParam.createTexCoord);
            extrudeParameter.setGroup(modelParam.group);
            extrudeParameter.setHeight(modelParam.height);
            extrudeParameter.setScaleX(modelParam.scaleX);
            extrudeParameter.setScaleY(modelParam.scaleY);

            TextureMapParameter textureParameter = new TextureMapParameter();
            textureParameter.setIsRealTexMapSize(modelParam.realTexMapSize);
            textureParameter.setIsRealWorldMapSize(modelParam.realTexMapSize);
            if (modelParam.mappingMode == 0) {
                textureParameter.setMappingMode(TextureMappingMode.BOX);
            } else if (modelParam.mappingMode == 1) {
                textureParameter.setMappingMode(TextureMappingMode.PLANAR);
            } else {
                textureParameter.setMappingMode(TextureMappingMode.SPHERICAL);
            }
            textureParameter.setUTiling(modelParam.uTiling);
            textureParameter.setVTiling(modelParam.vTiling);

            geoModel3D = ModelBuilder3D.linearExtrude(
                    getUGOGeometry(modelParam.sourceGeometries[0]),
                    true,
                    extrudeParameter,
                    textureParameter);
        }
        if (modelParam.materialParam != null) {
            Model model = geoModel3D.getModel();
            SkeletonID skeletonID;
            Skeleton skeleton;
            //Here set some extra properties.
            if (modelParam.materialParam.groupMaterial != null) {
                Material3D material = Material3D.fromJSON(modelParam.materialParam.groupMaterial);
                for (int refId = -1; refId < model.getLODCount(); refId++) {
                    for (int j = 0; j < model.getSkeletonCount(refId); j++) {
                        skeletonID = new SkeletonID(refId, j);
                        skeleton = model.getSkeleton(skeletonID);
                        if (skeleton != null) {
                            skeleton.setMaterial(material);
                            model.update(skeleton);
                            skeleton.dispose();
                        }
                    }
                }
            } else {
                Material3D startMaterial = null;
                Material3D endMaterial = null;
                Material3D sideMaterial = null;
                Material3D topMaterial = null;
                Material3D bottomMaterial = null;

                if (modelParam.materialParam.topMaterial!=null && !modelParam.materialParam.topMaterial.isEmpty()) {
                    topMaterial = Material3D.fromJSON(modelParam.materialParam.topMaterial);
                }
                if (modelParam.materialParam.sideMaterial!=null && !modelParam.materialParam.sideMaterial.isEmpty()) {
                    sideMaterial = Material3D.fromJSON(modelParam.materialParam.sideMaterial);
                }
                if (modelParam.materialParam.bottomMaterial!=null && !modelParam.materialParam.bottomMaterial.isEmpty()) {
                    bottomMaterial = Material3D.fromJSON(modelParam.materialParam.bottomMaterial);
                }
                if (modelParam.materialParam.startMaterial!=null && !modelParam.materialParam.startMaterial.isEmpty()) {
                    startMaterial = Material3D.fromJSON(modelParam.materialParam.startMaterial);
                }
                if (modelParam.materialParam.endMaterial!=null && !modelParam.materialParam.endMaterial.isEmpty()) {
                    endMaterial = Material3D.fromJSON(modelParam.materialParam.endMaterial);
                }

                for (int refId = -1; refId < model.getLODCount(); refId++) {
                    for (int j = 0; j < model.getSkeletonCount(refId); j++) {
                        skeletonID = new SkeletonID(refId, j);
                        skeleton = model.getSkeleton(skeletonID);
                        if (skeleton != null) {
                            String skeletonName=skeleton.getName();
                            if (skeletonName.contains("top")&&(topMaterial!=null)) {
                                skeleton.setMaterial(topMaterial);
                            }
                            if (skeletonName.contains("bottom")&&(bottomMaterial!=null)) {
                                skeleton.setMaterial(bottomMaterial);
                            }
                            if (skeletonName.contains("side")&&(sideMaterial!=null)) {
                                skeleton.setMaterial(sideMaterial);
                            }
                            if (skeletonName.contains("start")&&(startMaterial!=null)) {
                                skeleton.setMaterial(startMaterial);
                            }
                            if (skeletonName.contains("end")&&(endMaterial!=null)) {
                                skeleton.setMaterial(endMaterial);
                            }
                            model.update(skeleton);
                        }
                    }
                }
            }
            geoModel3D.setModel(model);

        }

        return geoModel3D;
    }


}
