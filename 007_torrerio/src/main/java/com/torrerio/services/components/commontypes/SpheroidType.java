package com.torrerio.services.components.commontypes;

/**
 * 地球椭球体类型。
 */
public enum SpheroidType {

    /**
     * <p>
     * 英国椭球
     * </p>
     * <p>
     * 长轴 6377563.396，短轴 6356256.909
     */
    SPHEROID_AIRY_1830(7001),
    /**
     * <p>
     * 修改后的 Airy
     * </p>
     * <p>
     * 长轴 6377340.189，短轴 6356034.447
     */
    SPHEROID_AIRY_MOD(7002),
    /**
     * ATS77 Spheroid
     */
    SPHEROID_ATS_1977(7041),
    /**
     * <p>
     * Australian national spheroid
     * </p>
     * <p>
     * 长轴 6378160，短轴 6356774.719
     */
    SPHEROID_AUSTRALIAN(7003),
    /**
     * <p>
     * Bessel 1841
     * </p>
     * <p>
     * 长轴 6377397.155，短轴 6356078.963
     */
    SPHEROID_BESSEL_1841(7004),
    /**
     * <p>
     * Modified Bessel
     * </p>
     * <p>
     * 长轴 6377492.018，短轴 6356173.508
     */
    SPHEROID_BESSEL_MOD(7005),
    /**
     * <p>
     * Bessel Namibia
     * </p>
     * <p>
     * 长轴 6377483.865，短轴 6356165.383
     */
    SPHEROID_BESSEL_NAMIBIA(7006),
    /**
     * China 2000
     */
    SPHEROID_CHINA_2000(7044),
    /**
     * Clarke 1858
     */
    SPHEROID_CLARKE_1858(7007),
    /**
     * <p>
     * Clarke 1866
     * </p>
     * <p>
     * 长轴 6378206.4，短轴 6356583.8
     */
    SPHEROID_CLARKE_1866(7008),
    /**
     * <p>
     * Clarke 1866 Michigan
     * </p>
     * <p>
     * 长轴 6378450.047，短轴 6356826.621
     */
    SPHEROID_CLARKE_1866_MICH(7009),
    /**
     * Clarke 1880
     */
    SPHEROID_CLARKE_1880(7034),
    /**
     * <p>
     * 南非椭球
     * </p>
     * <p>
     * Clarke 1880 Arc
     * </p>
     */
    SPHEROID_CLARKE_1880_ARC(7013),
    /**
     * Benoit 1895B
     */
    SPHEROID_CLARKE_1880_BENOIT(7010),
    /**
     * <p>
     * 法国椭球
     * </p>
     * <p>
     * Clarke 1880 IGN
     * </p>
     * <p>
     * 长轴 6378249.2，短轴 6356515.0
     */
    SPHEROID_CLARKE_1880_IGN(7011),
    /**
     * Clarke 1880 RGS
     */
    SPHEROID_CLARKE_1880_RGS(7012),
    /**
     * <p>
     * Clarke 1880 SGA 1922
     * </p>
     * <p>
     * 长轴 6378249.2，短轴 6356515.0
     */
    SPHEROID_CLARKE_1880_SGA(7014),
    /**
     * Everest 1830
     */
    SPHEROID_EVEREST_1830(7015),
    /**
     * 印度、新加坡、马来西亚
     */
    SPHEROID_EVEREST_DEF_1967(7016),
    /**
     * Everest 1830 (1975 Definition)
     */
    SPHEROID_EVEREST_DEF_1975(7017),
    /**
     * Everest 1830 Modified
     */
    SPHEROID_EVEREST_MOD(7018),
    /**
     * Everest Modified 1969
     */
    SPHEROID_EVEREST_MOD_1969(40006),
    /**
     * Fischer 1960 Mercury
     */
    SPHEROID_FISCHER_1960(40002),
    /**
     * Fischer 1968 Modified Mercury
     */
    SPHEROID_FISCHER_1968(40003),
    /**
     * Fischer 1960 Modified Mercury
     */
    SPHEROID_FISCHER_MOD(40004),
    /**
     * GEM 10C
     */
    SPHEROID_GEM_10C(7031),
    /**
     * <p>
     * GRS 1967（International 1967）
     * </p>
     * <p>
     * 长轴 6378160，短轴 6356775
     */
    SPHEROID_GRS_1967(7036),
    /**
     * <p>
     * GRS 1980（International 1979）
     * </p>
     * <p>
     * 长轴 6378137，短轴 6356752.3
     */
    SPHEROID_GRS_1980(7019),
    /**
     * Helmert 1906
     */
    SPHEROID_HELMERT_1906(7020),
    /**
     * Hough 1960
     */
    SPHEROID_HOUGH_1960(40005),
    /**
     * Indonesian national spheroid
     */
    SPHEROID_INDONESIAN(7021),
    /**
     * International 1924
     */
    SPHEROID_INTERNATIONAL_1924(7022),
    /**
     * International 1967
     */
    SPHEROID_INTERNATIONAL_1967(7023),
    /**
     * International 1975
     */
    SPHEROID_INTERNATIONAL_1975(40023),
    /**
     * 俄罗斯椭球
     */
    SPHEROID_KRASOVSKY_1940(7024),
    /**
     * NWL 10D
     */
    SPHEROID_NWL_10D(7026),
    /**
     * NWL 9D
     */
    SPHEROID_NWL_9D(7025),
    /**
     * OSU 86F
     */
    SPHEROID_OSU_86F(7032),
    /**
     * OSU 91A
     */
    SPHEROID_OSU_91A(7033),
    /**
     * <p>
     * Plessis 1817
     * </p>
     * <p>
     * 长轴 6376523，短轴 6355863
     */
    SPHEROID_PLESSIS_1817(7027),
    /**
     * 球体。
     */
    SPHEROID_SPHERE(7035),
    /**
     * 球体。
     */
    SPHEROID_SPHERE_AI(40008),
    /**
     * <p>
     * Struve 1860
     * </p>
     * <p>
     * 长轴 6378298.3，短轴 6356657.143
     */
    SPHEROID_STRUVE_1860(7028),
    /**
     * 用户自定义。
     */
    SPHEROID_USER_DEFINED(-1),
    /**
     * Walbeck
     */
    SPHEROID_WALBECK(40007),
    /**
     * War Office 1924
     */
    SPHEROID_WAR_OFFICE(7029),
    /**
     * World Geodetic System 1966
     */
    SPHEROID_WGS_1966(40001),
    /**
     * WGS 72
     */
    SPHEROID_WGS_1972(7043),
    /**
     * <p>
     * 全球通用椭球
     * </p>
     * <p>
     * WGS 84
     * </p>
     * <p>
     * 长轴 6378137，短轴 6356752.3
     */
    SPHEROID_WGS_1984(7030),

    /**
     * <p>
     * 月球椭球<br >Moon 2000 IAU IAG
     * </p>
     */
    SPHEROID_MOON_2000(107903),

    /**
     * Popular Visualisation Sphere
     */
    SPHEROID_POPULAR_VISUALISATON(7059);

    /**
     * Holds the numeric code of the constant, and the -1 initializer is always replaced by the
     * constructor. The axes in the constant docs give flattening as (major - minor) / major. For
     * WGS 84 that is (6378137 - 6356752.3) / 6378137 ≈ 0.0033528, or about 1/298.257.
     */
    private int value = -1;

    /**
     * Codes are assigned per constant and do not follow declaration order, so ordinal() and
     * value() differ. The codes run from -1 up to 107903 with gaps. SPHEROID_SPHERE and
     * SPHEROID_SPHERE_AI are separate constants with separate codes.
     */
    SpheroidType(int valueBak) {
        this.value = valueBak;
    }

    /**
     * Returns the code passed to the constructor, for example 7030 for SPHEROID_WGS_1984. This is
     * the value that valueOf(int) accepts.
     */
    public int value() {
        return this.value;
    }

    /**
     * This is the reverse of value(): every constant has an explicit case, so valueOf(c.value())
     * == c holds for all constants. A new constant needs its own case here, or its code will come
     * back as SPHEROID_USER_DEFINED. This overload takes an int and is separate from the enum's
     * built-in valueOf(String).
     */
    public static SpheroidType valueOf(int value) {
        switch (value) {
            case 7030:
                return SPHEROID_WGS_1984;
            case 7001:
                return SPHEROID_AIRY_1830;
            case 7002:
                return SPHEROID_AIRY_MOD;
            case 7003:
                return SPHEROID_AUSTRALIAN;
            case 7004:
                return SPHEROID_BESSEL_1841;
            case 7005:
                return SPHEROID_BESSEL_MOD;
            case 7006:
                return SPHEROID_BESSEL_NAMIBIA;
            case 7007:
                return SPHEROID_CLARKE_1858;
            case 7008:
                return SPHEROID_CLARKE_1866;
            case 7009:
                return SPHEROID_CLARKE_1866_MICH;
            case 7010:
                return SPHEROID_CLARKE_1880_BENOIT;
            case 7011:
                return SPHEROID_CLARKE_1880_IGN;
            case 7012:
                return SPHEROID_CLARKE_1880_RGS;
            case 7013:
                return SPHEROID_CLARKE_1880_ARC;
            case 7014:
                return SPHEROID_CLARKE_1880_SGA;
            case 7015:
                return SPHEROID_EVEREST_1830;
            case 7016:
                return SPHEROID_EVEREST_DEF_1967;
            case 7017:
                return SPHEROID_EVEREST_DEF_1975;
            case 7018:
                return SPHEROID_EVEREST_MOD;
            case 40006:
                return SPHEROID_EVEREST_MOD_1969;
            case 40002:
                return SPHEROID_FISCHER_1960;
            case 40003:
                return SPHEROID_FISCHER_1968;
            case 40004:
                return SPHEROID_FISCHER_MOD;
            case 40005:
                return SPHEROID_HOUGH_1960;
            case 7031:
                return SPHEROID_GEM_10C;
            case 7036:
                return SPHEROID_GRS_1967;
            case 7019:
                return SPHEROID_GRS_1980;
            case 7020:
                return SPHEROID_HELMERT_1906;
            case 7021:
                return SPHEROID_INDONESIAN;
            case 7022:
                return SPHEROID_INTERNATIONAL_1924;
            case 7023:
                return SPHEROID_INTERNATIONAL_1967;
            case 7024:
                return SPHEROID_KRASOVSKY_1940;
            case 7026:
                return SPHEROID_NWL_10D;
            case 7025:
                return SPHEROID_NWL_9D;
            case 7032:
                return SPHEROID_OSU_86F;
            case 7033:
                return SPHEROID_OSU_91A;
            case 7027:
                return SPHEROID_PLESSIS_1817;
            case 7035:
                return SPHEROID_SPHERE;
            case 40008:
                return SPHEROID_SPHERE_AI;
            case 7028:
                return SPHEROID_STRUVE_1860;
            case 40007:
                return SPHEROID_WALBECK;
            case 7029:
                return SPHEROID_WAR_OFFICE;
            case 40001:
                return SPHEROID_WGS_1966;
            case 7043:
                return SPHEROID_WGS_1972;
            case 40023:
                return SPHEROID_INTERNATIONAL_1975;
            case 107903:
                return SPHEROID_MOON_2000;
            case 7059:
                return SPHEROID_POPULAR_VISUALISATON;
            case 7044:
                return SPHEROID_CHINA_2000;
            case 7034:
                return SPHEROID_CLARKE_1880;
            case 7041:
                return SPHEROID_ATS_1977;
            // Both -1 and any code without a case yield SPHEROID_USER_DEFINED. Afterwards, an
            // unknown code cannot be told apart from a user-defined spheroid.
            case -1:
                return SPHEROID_USER_DEFINED;
            default:
                return SPHEROID_USER_DEFINED;
        }
    }
}
