package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.List;

/**
 * <p>Title: BBOX 请求相关工具类 </p>
 * <p>Description: 提供 BBOX 相关工具方法 </p>
 */
public class BBoxUtil {

    /**
     * Only this exact version string lets the SRS decide the axis order.
     */
    private static final String WMS_VERSION_1_3_0 = "1.3.0";

    /**
     * 根据请求中包含的边框及服务端配置的需要反转坐标的 SRS, 计算出实际请求边框
     * 
     * @param version
     *            服务的版本号
     * @param bounds
     *            边框
     * @param srsOrCrs
     *            服务的SRS
     * @param reverseCoordinateSRS
     *            需要反转坐标的 SRS
     * @return 根据以上条件决策并计算之后的定位框 BBOX 字符串
     */
    public static String getRequestBound(String version, Rectangle2D bounds, String srsOrCrs, List<String> reverseCoordinateSRS) {
        // All three parts are read below, so any null throws IllegalArgumentException at once.
        if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
            throw new IllegalArgumentException();
        }
        StringBuilder sb = new StringBuilder();
        // Example: leftBottom (116, 39) and rightTop (117, 40) give "39.0,116.0,40.0,117.0" when
        // reversed and "116.0,39.0,117.0,40.0" otherwise.
        if (isReverse(srsOrCrs, version, reverseCoordinateSRS)) {
            //经度为x，纬度为y,与西南东北坐标系相反,反转后变为：
            sb.append(String.valueOf(bounds.leftBottom.y));
            sb.append(',').append(String.valueOf(bounds.leftBottom.x));
            sb.append(',').append(String.valueOf(bounds.rightTop.y));
            sb.append(',').append(String.valueOf(bounds.rightTop.x));
        } else {
            //东北,西南同向，原样顺序：
            sb.append(String.valueOf(bounds.leftBottom.x));
            sb.append(',').append(String.valueOf(bounds.leftBottom.y));
            sb.append(',').append(String.valueOf(bounds.rightTop.x));
            sb.append(',').append(String.valueOf(bounds.rightTop.y));
        }
        return sb.toString();
    }

    /**
     * 根据服务端坐标系是否与西南东北一致及客户端配置的特殊 SRS, 决策是否要反转坐标以请求。
     * <p>
     * 组合规则：
     * </p>
     * <ul>
     * <li>非西南东北 + 未配反转 = 原样坐标</li>
     * <li>西南东北 + 需要反转 = 原样坐标</li>
     * <li>西南东北 + 未配反转 = 反转坐标</li>
     * <li>非西南东北 + 需要反转 = 反转坐标</li>
     * </ul>
     * 
     * @param srs
     *            服务坐标系
     * @param version
     *            服务版本
     * @param reverseCoordinateSRS
     *            需要反转坐标的坐标系
     * @return true 表示需要反转，false 表示不需要反转
     */
    public static boolean isReverse(String srs, String version, List<String> reverseCoordinateSRS) {
        boolean isReverse = false;
        // A null list counts as empty, so only the axis order can turn reversal on.
        if (reverseCoordinateSRS != null && reverseCoordinateSRS.contains(srs)) {
            isReverse = true;
        }
        AxisOrder axisOrder = resolveAxisOrder(version, srs);
        // North-east axis order flips the configured choice, giving the four cases in the Javadoc:
        // listed XOR north-east.
        if (AxisOrder.NORTH_EAST.equals(axisOrder)) {
            isReverse = !isReverse;
        }
        return isReverse;
    }

    /**
     * Any version other than "1.3.0", including null, is treated as east-north, so only the
     * configured list decides.
     */
    private static AxisOrder resolveAxisOrder(String version, String srs) {
        // 地图范围仅支持1.3.0版本的坐标轴顺序设置
        AxisOrder axisOrder = AxisOrder.EAST_NORTH;
        if(WMS_VERSION_1_3_0.equals(version)) {
            axisOrder = PrjCoordSysConversionTool.getAxisOrder(srs);
        }
        return axisOrder;
    }
}
