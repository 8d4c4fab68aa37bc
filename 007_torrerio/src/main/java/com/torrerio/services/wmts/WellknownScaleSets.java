/*
 * Keeps fixed lists of scale-denominator and resolution pairs for each named standard, plus an
 * optional custom list. The constructor fills every list except the custom one, which stays null
 * until fillCustomScaleMembers is called. Instance lookups switch on WellknownScale to pick a
 * list, its size or one member. The static methods map a string to the enum, and a standard to its
 * coordinate system and world bounds, without needing an instance.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;

/**
 * WMTS 常用标准比例尺集合，构造时加载各标准的比例尺。
 */
public class WellknownScaleSets
{

    /**
     * 经纬度等差2n分辨率
     */
    private List<ScaleMember> globalCRS84ScaleMembers;

    /**
     * 经纬度等差2n分辨率像素划分
     */
    private List<ScaleMember> globalCRS84PixelMembers;
    /**
     * GoogleCRS84Quad 的比例尺标准
     */
    private List<ScaleMember> googleCRS84QuadMembers;
    /**
     * GoogleMaps的比例尺标准
     */
    private List<ScaleMember> googleMapsCompatibleMembers;
    /**
     * 中国境内提供的WMTS比例尺
     */
    private List<ScaleMember> chinaPublicServicesMembers;
    /**
     * 客户自定义的比例尺标准
     */
    private List<ScaleMember> customMembers;

    /**
     * initChinaPublicServicesCGCS2000 fills this list with 21 halving levels.
     */
    private List<ScaleMember> chinaPublicServicesCGCS2000Members;

    public WellknownScaleSets()
    {
        // Each init method fills one list, but not always the list its name suggests.
        // initGlobalCRS84Scale2 fills globalCRS84ScaleMembers, initGlobalCRS84Pixel2 fills
        // globalCRS84PixelMembers, initGlobalCRS84Scale fills googleMapsCompatibleMembers and
        // initGlobalCRS84Pixel fills chinaPublicServicesMembers. The calls are independent, so
        // their order does not matter.
        initGlobalCRS84Scale2();
        initGlobalCRS84Pixel2();
        initGoogleCRS84Quad();
        initGlobalCRS84Scale();
        initGlobalCRS84Pixel();
        initChinaPublicServicesCGCS2000();
    }

    /**
     * 通过字符串查询一个 WellknownScale
     * 
     * @param wkss
     * @return
     */
    public static WellknownScale getWellknownScale(String wkss)
    {
        // Matching ignores case, so "googlemapscompatible" gives GoogleMapsCompatible. Any unknown
        // text falls through to CUSTOM, and a null argument throws NullPointerException at the
        // first comparison.
        if (wkss.equalsIgnoreCase(WellknownScale.GlobalCRS84Scale.name()))
        {
            return WellknownScale.GlobalCRS84Scale;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.GlobalCRS84Pixel.name()))
        {
            return WellknownScale.GlobalCRS84Pixel;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.GoogleCRS84Quad.name()))
        {
            return WellknownScale.GoogleCRS84Quad;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.GoogleMapsCompatible.name()))
        {
            return WellknownScale.GoogleMapsCompatible;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.CUSTOM.name()))
        {
            return WellknownScale.CUSTOM;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.ChinaPublicServices.name()))
        {
            return WellknownScale.ChinaPublicServices;
        }
        if (wkss.equalsIgnoreCase(WellknownScale.ChinaPublicServicesCGCS2000.name()))
        {
            return WellknownScale.ChinaPublicServicesCGCS2000;
        }
        //未找到时默认返回WellknownScale.CUSTOM
        return WellknownScale.CUSTOM;
    }

    public final int getScaleMemberSize(WellknownScale wks)
    {
        int size = 0;
        // CUSTOM has no case here and takes the default, so its size reads as 0 even after
        // fillCustomScaleMembers has run.
        switch (wks)
        {
            case GlobalCRS84Scale:
                size = globalCRS84ScaleMembers.size();
                break;
            case GlobalCRS84Pixel:
                size = globalCRS84PixelMembers.size();
                break;
            case GoogleCRS84Quad:
                size = googleCRS84QuadMembers.size();
                break;
            case GoogleMapsCompatible:
                size = googleMapsCompatibleMembers.size();
                break;
            case ChinaPublicServices:
                size = chinaPublicServicesMembers.size();
                break;
            case ChinaPublicServicesCGCS2000:
                size = chinaPublicServicesCGCS2000Members.size();
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * 获取标准支持的坐标系
     * 
     * @param wks
     * @return
     */
    public static WellknownScaleInfo getWellknownScaleInfo(WellknownScale wks)
    {
        PrjCoordSys prjCoordSys = null;
        Rectangle2D bounds = null;
        // The four geographic standards share EPSG 4326 with a ±180 by ±90 extent.
        // GoogleMapsCompatible uses Web Mercator with a ±20037508.342787 square, and the CGCS2000
        // standard uses EPSG 4490 with the geographic extent. CUSTOM gets an info whose two fields
        // are both null.
        switch (wks)
        {
            case GlobalCRS84Scale:
            case GlobalCRS84Pixel:
            case GoogleCRS84Quad:
            case ChinaPublicServices:
                prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
                bounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
                break;

            case GoogleMapsCompatible:
                prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(WMTSMapUtil.EPSG_CODE_WEB_MERCATOR);
                bounds = new Rectangle2D(-20037508.342787, -20037508.342787, 20037508.342787,
                        20037508.342787);
                break;
                
            case ChinaPublicServicesCGCS2000:
                prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(WMTSMapUtil.EPSG_CODE_CGCS2000);
                bounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
                break;
                
            default:
                break;
        }

        return new WellknownScaleInfo(prjCoordSys, bounds);
    }

    public final List<ScaleMember> getScaleMemberList(WellknownScale wks)
    {
        // The stored list itself is returned, so any change a caller makes shows up in later
        // lookups on this instance. CUSTOM returns null until fillCustomScaleMembers has run.
        List<ScaleMember> members = null;
        switch (wks)
        {
            case GlobalCRS84Scale:
                members = globalCRS84ScaleMembers;
                break;
            case GlobalCRS84Pixel:
                members = globalCRS84PixelMembers;
                break;
            case GoogleCRS84Quad:
                members = googleCRS84QuadMembers;
                break;
            case GoogleMapsCompatible:
                members = googleMapsCompatibleMembers;
                break;
            case ChinaPublicServices:
                members = chinaPublicServicesMembers;
                break;
            case ChinaPublicServicesCGCS2000:
                members = chinaPublicServicesCGCS2000Members;
                break;                
            case CUSTOM:
                members = customMembers;
                break;
            default:
                break;
        }
        return members;
    }

    public ScaleMember getScaleMember(WellknownScale wks, int index)
    {
        ScaleMember result = null;
        // Only the upper bound is checked: an index at or past the size yields null, and a
        // negative index reaches List.get and throws. CUSTOM and unmatched values also yield null.
        switch (wks)
        {
            case GlobalCRS84Scale:
                if (globalCRS84ScaleMembers != null && globalCRS84ScaleMembers.size() > index)
                {
                    result = globalCRS84ScaleMembers.get(index);
                }
                break;
            case GlobalCRS84Pixel:
                if (globalCRS84PixelMembers != null && globalCRS84PixelMembers.size() > index)
                {
                    result = globalCRS84PixelMembers.get(index);
                }
                break;
            case GoogleCRS84Quad:
                if (googleCRS84QuadMembers != null && googleCRS84QuadMembers.size() > index)
                {
                    result = googleCRS84QuadMembers.get(index);
                }
                break;
            case GoogleMapsCompatible:
                if (googleMapsCompatibleMembers != null
                        && googleMapsCompatibleMembers.size() > index)
                {
                    result = googleMapsCompatibleMembers.get(index);
                }
                break;
            case ChinaPublicServices:
                if (chinaPublicServicesMembers != null && chinaPublicServicesMembers.size() > index)
                {
                    result = chinaPublicServicesMembers.get(index);
                }
                break;
                
            case ChinaPublicServicesCGCS2000:
                if (chinaPublicServicesCGCS2000Members != null && chinaPublicServicesCGCS2000Members.size() > index)
                {
                    result = chinaPublicServicesCGCS2000Members.get(index);
                }
                break;
                
            default:
                break;
        }
        return result;
    }

    /**
     * GoogleMapsCompatible的比例尺标准，共19个矩阵
     */
    private void initGlobalCRS84Scale()
    {
        // Fills googleMapsCompatibleMembers with 19 levels, starting at 559082264.0287178 and
        // 156543.033928041 and halving each time, so level 1 is 279541132.0143589 and
        // 78271.5169640205.
        googleMapsCompatibleMembers = new ArrayList<ScaleMember>();
        double scale = 559082264.0287178;
        double resolution = 156543.033928041;
        int i = 0;
        while (i < 19)
        {
            googleMapsCompatibleMembers.add(new ScaleMember(scale, resolution));
            // Halving both values together keeps the denominator-to-resolution ratio the same at
            // every level.
            scale = scale / 2;
            resolution = resolution / 2;
            i = i + 1;
        }
    }

    /**
     * 国内所公开使用的比例尺，首级分辨率为0.703125
     * 
     */
    private void initGlobalCRS84Pixel()
    {
        // Fills chinaPublicServicesMembers with 20 halving levels; level 2 is 73957338.8625 with
        // resolution 0.17578125.
        chinaPublicServicesMembers = new ArrayList<ScaleMember>();
        double scale = 295829355.45;
        double resolution = 0.703125;
        int i = 0;
        while (i < 20)
        {
            chinaPublicServicesMembers.add(new ScaleMember(scale, resolution));
            scale = scale / 2;
            resolution = resolution / 2;
            i = i + 1;
        }
    }
    
    /**
     *  与CGCS2000坐标系吻合
     */
    private void initChinaPublicServicesCGCS2000() {
        // Uses the same first resolution as chinaPublicServicesMembers but a longer starting
        // denominator and one extra level, 21 in all, ending at resolution 0.703125/2^20.
        chinaPublicServicesCGCS2000Members = new ArrayList<ScaleMember>();
        double scale = 295829355.45454566;
        double resolution = 0.703125;
        int i = 0;
        while (i < 21)
        {
            chinaPublicServicesCGCS2000Members.add(new ScaleMember(scale, resolution));
            scale = scale / 2;
            resolution = resolution / 2;
            i = i + 1;
        }
    }

    private void initGoogleCRS84Quad()
    {
        // Builds 19 halving levels from resolution 1.40625, reaching 1.40625/2^18 at index 18,
        // with the same starting denominator as the Google Maps list.
        googleCRS84QuadMembers = new ArrayList<ScaleMember>();
        double scale = 559082264.0287178;
        double resolution = 1.40625;
        int i = 0;
        while (i < 19)
        {
            googleCRS84QuadMembers.add(new ScaleMember(scale, resolution));
            scale = scale / 2;
            resolution = resolution / 2;
            i = i + 1;
        }
    }

    private void initGlobalCRS84Pixel2()
    {
        // Fills globalCRS84PixelMembers from two 18-entry tables paired by index. Unlike the
        // generated lists, neighbouring levels here do not all differ by a factor of two.
        double[] scales = { 7.951392199519541E08, 3.975696099759771E08, 1.987848049879885E08,
                1.325232033253257E08, 6.626160166266284E07, 3.313080083133142E07, 1.325232033253257E07,
                6.626160166266284E06, 3.313080083133142E06, 1.656540041566571E06, 552180.0138555235,
                331308.0083133142, 110436.0027711047, 55218.00138555237, 33130.80083133142,
                11043.60027711047, 3313.080083133142, 1104.360027711047 };
        double[] resolutions = { 2, 1, 0.5, 0.333333333333333, 0.166666666666667,
                0.08333333333333333, 0.03333333333333333, 0.01666666666666667,
                0.008333333333333333, 0.004166666666666667, 0.001388888888888889,
                0.0008333333333333333, 0.0002777777777777778, 0.0001388888888888889,
                8.333333333333333e-05, 2.777777777777778e-05, 8.333333333333334e-06,
                2.777777777777778e-06 };
        globalCRS84PixelMembers = createScaleMembers(scales, resolutions);
    }

    private void initGlobalCRS84Scale2()
    {
        // Fills globalCRS84ScaleMembers from two 21-entry tables paired by index. The denominators
        // step 5, 2.5, 1 within each decade, from 5.0E8 down to 100.
        double[] scales = { 5.0E8, 2.5E8, 1.0E8, 5.0E7, 2.5E7, 1.0E7, 5000000, 2500000, 1000000,
                500000, 250000, 100000, 50000, 25000, 10000, 5000, 2500, 1000, 500, 250, 100 };
        double[] resolutions = { 1.25764139776733, 0.628820698883665, 0.251528279553466,
                0.125764139776733, 0.0628820698883665, 0.0251528279553466, 0.0125764139776733,
                0.00628820698883665, 0.00251528279553466, 0.00125764139776733, 0.000628820698883665,
                0.000251528279553466, 0.000125764139776733, 6.28820698883665E-05,
                2.51528279553466E-05, 1.25764139776733E-05, 6.28820698883665E-06,
                2.51528279553466E-06, 1.25764139776733E-06, 6.28820698883665E-07,
                2.51528279553466E-07 };
        globalCRS84ScaleMembers = createScaleMembers(scales, resolutions);
    }

    /**
     * 填充自定义的比例尺标准
     * 
     * @param scales
     *            比例尺集合
     * @param resolutions
     *            分辨率集合
     */
    public final void fillCustomScaleMembers(double[] scales, double[] resolutions)
    {
        // Replaces any earlier custom list. After this, getScaleMemberList(CUSTOM) returns the new
        // list, but getScaleMember and getScaleMemberSize have no CUSTOM case and do not read it.
        customMembers = createScaleMembers(scales, resolutions);
    }

    /**
     * 提供一个内部比例尺实例
     * 
     * @param scales
     * @param resolutions
     * @return
     */
    private List<ScaleMember> createScaleMembers(double[] scales, double[] resolutions)
    {
        // Both arrays must be non-null. The loop runs over scales.length, so a shorter resolutions
        // array throws ArrayIndexOutOfBoundsException and extra resolutions are ignored; empty
        // arrays give an empty list.
        if (scales == null)
        {
            throw new IllegalArgumentException("scales can not null");
        }
        if (resolutions == null)
        {
            throw new IllegalArgumentException("pixelSizes can not null");
        }
        List<ScaleMember> customMembers1 = new ArrayList<ScaleMember>();
        for (int i = 0; i < scales.length; i++)
        {
            customMembers1.add(new ScaleMember(scales[i], resolutions[i]));
        }
        return customMembers1;
    }

    /**
     * getWellknownScaleInfo builds a new holder and a new bounds rectangle on every call, so
     * changing these fields does not affect later lookups.
     */
    public static class WellknownScaleInfo
    {
        public PrjCoordSys prjCoordSys = null;
        public Rectangle2D bounds = null;

        public WellknownScaleInfo(PrjCoordSys prjCoordSys, Rectangle2D bounds)
        {
            this.prjCoordSys = prjCoordSys;
            this.bounds = bounds;
        }
    }

}
