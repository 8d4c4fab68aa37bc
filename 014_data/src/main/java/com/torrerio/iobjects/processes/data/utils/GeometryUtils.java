/*
 * Static helpers that measure and probe geometries by testing the runtime type with instanceof and
 * calling that type's own accessor. getPerimeter and getVertexCount recurse into GeoCompound parts
 * and sum the results, and types that no branch matches yield 0. getSpecialPoint and
 * getSpecialPoint3D pick a start, middle or end point, turning M lines and splines into temporary
 * GeoLine objects that releaseGeometry disposes once they have been read. getLineBearing builds on
 * getSpecialPoint, and getHoleCount reads a region's part topology.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.data.GeoArc;
import com.torrerio.data.GeoBSpline;
import com.torrerio.data.GeoCardinal;
import com.torrerio.data.GeoChord;
import com.torrerio.data.GeoCircle;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoCurve;
import com.torrerio.data.GeoEllipticArc;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineEPS;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoLineParametric;
import com.torrerio.data.GeoPie;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoPointEPS;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoRegionEPS;
import com.torrerio.data.GeoRegionParametric;
import com.torrerio.data.GeoRoundRectangle;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoText3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;

/**
 * 几何对象工具类.
 * 
 */
public class GeometryUtils {
    /**
     * 类不能被实例化
     */
    private GeometryUtils() {

    }

    /**
     * 获取几何对象的周长.
     * 
     * @param _geometry 几何对象.
     * @return 周长.
     */
    public static double getPerimeter(Geometry _geometry) {
        // Stays 0 when no branch matches, so points, text and other unlisted types report a
        // perimeter of 0.
        double perimeter = 0;
        // The first instanceof test that matches decides the branch; line-like types report
        // getLength and closed shapes report getPerimeter.
        if (_geometry instanceof GeoLine) {
            // 二维线对象
            GeoLine tempLine = (GeoLine) _geometry;
            perimeter = tempLine.getLength();
        } else if (_geometry instanceof GeoLine3D) {
            // 三维线对象
            GeoLine3D tempLine3D = (GeoLine3D) _geometry;
            perimeter = tempLine3D.getLength();
        } else if (_geometry instanceof GeoLineEPS) {
            // 精确点线对象
            GeoLineEPS tempLineEPS = (GeoLineEPS) _geometry;
            perimeter = tempLineEPS.getLength();
        } else if (_geometry instanceof GeoLineM) {
            // M线对象
            GeoLineM tempLineM = (GeoLineM) _geometry;
            perimeter = tempLineM.getLength();
        } else if (_geometry instanceof GeoBSpline) {
            // B样条曲线对象
            GeoBSpline tempBSpline = (GeoBSpline) _geometry;
            perimeter = tempBSpline.getLength();
        } else if (_geometry instanceof GeoCardinal) {
            // 三次样条曲线对象
            GeoCardinal tempGeoCardinal = (GeoCardinal) _geometry;
            perimeter = tempGeoCardinal.getLength();
        } else if (_geometry instanceof GeoArc) {
            // 画弧对象
            GeoArc tempArc = (GeoArc) _geometry;
            perimeter = tempArc.getLength();
        } else if (_geometry instanceof GeoEllipticArc) {
            // 椭圆画弧对象
            GeoEllipticArc tempEllipticArc = (GeoEllipticArc) _geometry;
            perimeter = tempEllipticArc.getLength();
        } else if (_geometry instanceof GeoCurve) {
            // 曲线对象
            GeoCurve tempCurve = (GeoCurve) _geometry;
            perimeter = tempCurve.getLength();
        } else if (_geometry instanceof GeoRegion) {
            // 多边形对象
            GeoRegion tempRegion = (GeoRegion) _geometry;
            perimeter = tempRegion.getPerimeter();
        } else if (_geometry instanceof GeoRectangle) {
            // 矩形对象
            GeoRectangle tempRectangle = (GeoRectangle) _geometry;
            perimeter = tempRectangle.getPerimeter();
        } else if (_geometry instanceof GeoRoundRectangle) {
            // 圆角矩形对象
            GeoRoundRectangle tempRoundRectangle = (GeoRoundRectangle) _geometry;
            perimeter = tempRoundRectangle.getPerimeter();
        } else if (_geometry instanceof GeoCircle) {
            // 圆对象
            GeoCircle tempCircle = (GeoCircle) _geometry;
            perimeter = tempCircle.getPerimeter();
        } else if (_geometry instanceof GeoPie) {
            // 饼对象
            GeoPie tempGeoPie = (GeoPie) _geometry;
            perimeter = tempGeoPie.getPerimeter();
        } else if (_geometry instanceof GeoChord) {
            // 弦对象
            GeoChord tempChord = (GeoChord) _geometry;
            perimeter = tempChord.getPerimeter();
        } else if (_geometry instanceof GeoLineParametric) {
            // 参数化线对象
            GeoLineParametric tempLineParametric = (GeoLineParametric) _geometry;
            perimeter = tempLineParametric.getLength();
        } else if (_geometry instanceof GeoRegionParametric) {
            // 参数化区对象
            GeoRegionParametric geoRegionParametric = (GeoRegionParametric) _geometry;
            perimeter = geoRegionParametric.getPerimeter();
        } else if (_geometry instanceof GeoCompound) {
            // 复合对象
            GeoCompound tempCompound = (GeoCompound) _geometry;
            for (int i = 0; i < tempCompound.getPartCount(); i++) {
                // Each part is measured by a recursive call, so nested compounds are summed as
                // well; parts of length 3.0 and 4.5 give 7.5.
                perimeter += getPerimeter(tempCompound.getPart(i));
            }
        }
        return perimeter;
    }

    /**
     * 获取几何对象的顶点个数.
     * 
     * @param _geometry 几何对象.
     * @return 顶点个数.
     */
    public static int getVertexCount(Geometry _geometry) {
        // Stays 0 for any type not listed below.
        int count = 0;
        // Each of the three point types counts as exactly one vertex.
        if (_geometry instanceof GeoPoint || _geometry instanceof GeoPoint3D || _geometry instanceof GeoPointEPS) {
            // 点（二维点、三维点或者精确点）
            count = 1;
        } else if (_geometry instanceof GeoLine) {
            // 二维线
            GeoLine tempLine = (GeoLine) _geometry;
            // Adds the vertex count of every part; a line with parts of 4 and 3 points gives 7.
            for (int i = 0; i < tempLine.getPartCount(); i++) {
                count += tempLine.getPart(i).getCount();
            }
        } else if (_geometry instanceof GeoLine3D) {
            // 三维线
            GeoLine3D tempLine3D = (GeoLine3D) _geometry;
            for (int i = 0; i < tempLine3D.getPartCount(); i++) {
                count += tempLine3D.getPart(i).getCount();
            }
        } else if (_geometry instanceof GeoLineEPS) {
            // 精确点线
            GeoLineEPS tempLineEPS = (GeoLineEPS) _geometry;
            // The EPS line and EPS region branches take getCount from the object itself instead of
            // summing parts.
            count = tempLineEPS.getCount();
        } else if (_geometry instanceof GeoRegion) {
            // 二维面
            GeoRegion tempRegion = (GeoRegion) _geometry;
            for (int i = 0; i < tempRegion.getPartCount(); i++) {
                count += tempRegion.getPart(i).getCount();
            }
        } else if (_geometry instanceof GeoRegion3D) {
            // 三维面
            GeoRegion3D geoRegion3D = (GeoRegion3D) _geometry;
            for (int i = 0; i < geoRegion3D.getPartCount(); i++) {
                count += geoRegion3D.getPart(i).getCount();
            }
        } else if (_geometry instanceof GeoRegionEPS) {
            // 精确点面
            GeoRegionEPS geoRegionEPS = (GeoRegionEPS) _geometry;
            count = geoRegionEPS.getCount();
        } else if (_geometry instanceof GeoCompound) {
            // 复合对象
            GeoCompound tempCompound = (GeoCompound) _geometry;
            for (int i = 0; i < tempCompound.getPartCount(); i++) {
                // Recursion lets a compound holding a two-part line of 4 and 3 points plus one
                // point report 8.
                count += getVertexCount(tempCompound.getPart(i));
            }
        } else if (_geometry instanceof GeoText) {
            // 二维文本
            GeoText tempText = (GeoText) _geometry;
            // Adds one per text part, so the result equals getPartCount; the GeoText3D branch
            // below does the same.
            for (int i = 0; i < tempText.getPartCount(); i++) {
                count++;
            }
        } else if (_geometry instanceof GeoText3D) {
            // 三维文本
            GeoText3D tempText3D = (GeoText3D) _geometry;
            for (int i = 0; i < tempText3D.getPartCount(); i++) {
                count++;
            }
        }

        return count;
    }

    /**
     * 几何对象的特殊点类型.
     * 
     */
    public static enum GeometryPointType {
        /**
         * 起点.
         */
        STRAT_POINT, 
        /**
         * 中点.
         */
        MIDDLE_POINT,
        /**
         * 终点.
         */
        END_POINT
    }

    /**
     * 获取几何对象特殊点的坐标.
     * 
     * @param _geometry 几何对象.
     * @param _type 特殊点类型.
     * @return 特殊点坐标.
     */
    public static Point2D getSpecialPoint(Geometry _geometry, GeometryPointType _type) {
        // Returned as built when _type is null or the geometry is none of the four handled types.
        Point2D point = new Point2D();
        if (_type != null) {
            if (_geometry instanceof GeoLine) {
                // 二维线
                GeoLine line = (GeoLine) _geometry;
                point = GeometryUtils.getLineSpecialPoint(line, _type);
            } else if (_geometry instanceof GeoLineM) {
                // M线
                GeoLine linem = ((GeoLineM) _geometry).convertToLine();
                // The M line is first converted to a GeoLine so the shared line logic applies, and
                // the converted line is then passed to releaseGeometry to dispose it.
                point = GeometryUtils.getLineSpecialPoint(linem, _type);
                GeometryUtils.releaseGeometry(linem);
            } else if (_geometry instanceof GeoBSpline) {
                // B样条曲线
                GeoLine linebSpline = ((GeoBSpline) _geometry).convertToLine(10);
                // Splines are converted with convertToLine(10), queried as a line and then
                // disposed, so the point comes from the converted line.
                point = GeometryUtils.getLineSpecialPoint(linebSpline, _type);
                GeometryUtils.releaseGeometry(linebSpline);
            } else if (_geometry instanceof GeoCardinal) {
                // 三次样条曲线
                GeoLine linecardinal = ((GeoCardinal) _geometry).convertToLine(10);
                point = GeometryUtils.getLineSpecialPoint(linecardinal, _type);
                GeometryUtils.releaseGeometry(linecardinal);
            }
        }
        return point;
    }

    /**
     * 获取二维线对象的特殊点坐标.
     * 
     * @param _line 二维线对象.
     * @param _type 特殊点类型.
     * @return 特殊点坐标.
     */
    private static Point2D getLineSpecialPoint(GeoLine _line, GeometryPointType _type) {
        // Start is the first vertex of part 0 and end is the last vertex of the last part.
        Point2D result = new Point2D();
        double distance;
        switch (_type) {
            case STRAT_POINT:
                result = _line.getPart(0).getItem(0);
                break;
            case MIDDLE_POINT:
                distance = _line.getLength();
                result = _line.findPointOnLineByDistance(distance / 2.0);
                break;
            case END_POINT:
                result = _line.getPart(_line.getPartCount() - 1).getItem(
                        _line.getPart(_line.getPartCount() - 1).getCount() - 1);
                break;
            default:
                break;

        }
        return result;
    }

    /*
     * 获取三维线对象特殊点的坐标，
     * 其他几何对象返回默认点
     */
    public static Point3D getSpecialPoint3D(Geometry geometry, GeometryPointType type) {
        // Only GEOLINE3D, checked through getType rather than instanceof, gets a computed point;
        // every other type returns this new Point3D.
        Point3D point = new Point3D();
        if (geometry.getType() == GeometryType.GEOLINE3D) {
            GeoLine3D line3D = (GeoLine3D) geometry;
            point = GeometryUtils.getLine3DSpecialPoint(line3D, type);
        }
        return point;
    }

    /**
     * 获取三维线对象的特殊点坐标.
     * 
     * @param line3D 三维线对象
     * @param type 特殊点类型
     * @return Point3D
     */
    private static Point3D getLine3DSpecialPoint(GeoLine3D line3D, GeometryPointType type) {
        Point3D result = new Point3D();
        switch (type) {
            case STRAT_POINT:
                result = line3D.getPart(0).getItem(0);
                break;
            case MIDDLE_POINT:
                // The middle point is found in 2D: every vertex of every part is flattened into
                // one Point2Ds in part order, and Z is the mean of all vertex Z values.
                double avgZ = 0;
                Point2Ds tempPoint2Ds = new Point2Ds();
                for (int i = 0; i < line3D.getPartCount(); i++) {
                    Point3Ds tempPoint3Ds = line3D.getPart(i);
                    for (int j = 0; j < tempPoint3Ds.getCount(); j++) {
                        tempPoint2Ds.add(new Point2D(tempPoint3Ds.getItem(j).getX(), tempPoint3Ds.getItem(j).getY()));
                        avgZ += tempPoint3Ds.getItem(j).getZ();
                    }
                }
                // Dividing by the total vertex count gives the mean; Z values 10, 20 and 30 give
                // 20.
                avgZ = avgZ / tempPoint2Ds.getCount();
                // A temporary GeoLine over the flattened points reuses getLineSpecialPoint and is
                // disposed before the Point3D result is built.
                GeoLine geoline = new GeoLine(tempPoint2Ds);
                Point2D tempPoint = GeometryUtils.getLineSpecialPoint(geoline, GeometryPointType.MIDDLE_POINT);
                GeometryUtils.releaseGeometry(geoline);
                result = new Point3D(tempPoint.getX(), tempPoint.getY(), avgZ);
                break;
            case END_POINT:
                result = line3D.getPart(line3D.getPartCount() - 1).getItem(line3D.getPart(line3D.getPartCount() - 1).getCount() - 1);
                break;
            default:
                break;

        }
        return result;
    }

    /**
     * 获取线之方位角.
     * 
     * @param _geometry 几何对象.
     * @return 方位角. (0-360)
     */
    public static Double getLineBearing(Geometry _geometry) {
        // Stays 0 unless a case below matches, so a segment pointing due north (dx 0, dy > 0) and
        // one with no displacement both end as 0 degrees.
        Double lineBearing = 0D;

        Point2D startPoint = GeometryUtils.getSpecialPoint(_geometry, GeometryPointType.STRAT_POINT);
        Point2D endPoint = GeometryUtils.getSpecialPoint(_geometry, GeometryPointType.END_POINT);

        // dx and dy run from the start point to the end point, and both come from getSpecialPoint,
        // so only the types it handles give a real direction.
        Double lineXlength = endPoint.getX() - startPoint.getX();
        Double lineYlength = endPoint.getY() - startPoint.getY();

        // Bearings are measured clockwise from +Y in radians: due south is PI, east is PI/2 and
        // west is 3PI/2.
        if (lineXlength == 0 && lineYlength < 0) {
            lineBearing = Math.PI;
        } else if (lineYlength == 0 && lineXlength > 0) {
            lineBearing = Math.PI / 2;
        } else if (lineYlength == 0 && lineXlength < 0) {
            lineBearing = 3 * Math.PI / 2;
        } else if (lineXlength > 0 && lineYlength > 0) {
            // Each quadrant adds an arctangent to its base angle; dx 1, dy 1 gives atan(1) = PI/4,
            // that is 45 degrees.
            lineBearing = Math.atan(lineXlength / lineYlength);
        } else if (lineXlength > 0 && lineYlength < 0) {
            // dx 1, dy -1 gives PI/2 + atan(1) = 3PI/4, which becomes 135 degrees.
            lineBearing = Math.PI / 2 + Math.atan(-lineYlength / lineXlength);
        } else if (lineXlength < 0 && lineYlength < 0) {
            // dx -1, dy -1 gives PI + PI/4, which becomes 225 degrees.
            lineBearing = Math.PI + Math.atan(lineXlength / lineYlength);
        } else if (lineXlength < 0 && lineYlength > 0) {
            // dx -1, dy 1 gives 3PI/2 + PI/4, which becomes 315 degrees.
            lineBearing = 3 * Math.PI / 2 + Math.atan(lineYlength / -lineXlength);
        }
        // 换算成角度
        lineBearing = 180 * lineBearing / Math.PI;

        // Because each arctangent stays below PI/2, the result lies in [0, 360).
        return lineBearing;
    }

    /**
     * 获取线面要素中空洞的数量.
     * 
     * @param _geometry 要素对象.
     * @return 要素中空洞数量.
     */
    public static int getHoleCount(Geometry _geometry) {
        int ret = 0;
        if (_geometry instanceof GeoRegion) {
            // Counts the entries equal to -1 in the part topology array, so a topology of [1, -1,
            // -1] gives 2; non-region geometries return 0.
            int[] regionParts = ((GeoRegion) _geometry).getPartTopo();
            for (int part : regionParts) {
                if (part == -1) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * 释放几何对象
     * 
     * @param _geometry 要释放的几何对象
     * @param <T> 几何对象的子类
     * @return 已经释放并置空的几何对象
     */
    public static <T extends Geometry> T releaseGeometry(T _geometry) {
        // Disposes non-null input and always returns null; setting the parameter to null does not
        // clear the caller's variable, so a caller must assign the result back, as in g =
        // releaseGeometry(g), to drop its own reference.
        if (null != _geometry) {
            _geometry.dispose();
            _geometry = null;
        }
        return _geometry;
    }
}
