/*
 * Maps each named datum constant to one integer code and maps codes back to constants. Each
 * constant passes its code to the constructor, value() reads it back, and the static valueOf(int)
 * turns a code into a constant with a single switch. Every constant's code appears as exactly one
 * case that returns that constant, so valueOf(d.value()) returns d for every constant d. Because
 * duplicate case labels will not compile, this also keeps the codes distinct. Any int without a
 * case, like -1 itself, yields DATUM_USER_DEFINED, so the mapping never returns null. Each code is
 * fixed when the class initializes, and no call order is needed.
 */
package com.torrerio.services.components.commontypes;

/**
 * 投影坐标系空间定义，如提供基本的地理坐标系、椭球体等概念。
 *
 */
public enum DatumType {
    /**
     * Adindan
     */
    DATUM_ADINDAN(6201),
    /**
     * Afgooye
     */
    DATUM_AFGOOYE(6205),
    /**
     * Agadez
     */
    DATUM_AGADEZ(6206),
    /**
     * Australian Geodesic Datum 1966
     */
    DATUM_AGD_1966(6202),
    /**
     * Australian Geodesic Datum 1984
     */
    DATUM_AGD_1984(6203),
    /**
     * Ain el Abd 1970
     */
    DATUM_AIN_EL_ABD_1970(6204),
    /**
     * Airy 1830
     */
    DATUM_AIRY_1830(6001),
    /**
     * Airy Modified
     */
    DATUM_AIRY_MOD(6002),
    /**
     * Alaskan Islands
     */
    DATUM_ALASKAN_ISLANDS(39260),
    /**
     * Amersfoort
     */
    DATUM_AMERSFOORT(6289),
    /**
     * Anna 1 Astro 1965
     */
    DATUM_ANNA_1_1965(39231),
    /**
     * Antigua Island Astro 1943
     */
    DATUM_ANTIGUA_ISLAND_1943(39236),
    /**
     * Aratu
     */
    DATUM_ARATU(6208),
    /**
     * Arc 1950
     */
    DATUM_ARC_1950(6209),
    /**
     * Arc 1960
     */
    DATUM_ARC_1960(6210),
    /**
     * Ascension Island 1958
     */
    DATUM_ASCENSION_ISLAND_1958(39237),
    /**
     * Astro 1952
     */
    DATUM_ASTRO_1952(39214),
    /**
     * D_Ancienne_Triangulation_Francaise
     */
    DATUM_ATF(6901),
    /**
     * Average Terrestrial System 1977
     */
    DATUM_ATS_1977(6122),
    /**
     * Australian
     */
    DATUM_AUSTRALIAN(6003),
    /**
     * Ayabelle Lighthouse
     */
    DATUM_AYABELLE(39208),
    /**
     * Barbados
     */
    DATUM_BARBADOS(6212),
    /**
     * Batavia
     */
    DATUM_BATAVIA(6211),
    /**
     * Beacon E 1945
     */
    DATUM_BEACON_E_1945(39212),
    /**
     * Beduaram
     */
    DATUM_BEDUARAM(6213),
    /**
     * Beijing 1954(krasovsky 1940)
     */
    DATUM_BEIJING_1954(6214),
    /**
     * Reseau National Belge 1950
     */
    DATUM_BELGE_1950(6215),
    /**
     * Belge 1972
     */
    DATUM_BELGE_1972(6313),
    /**
     * Bellevue (IGN)
     */
    DATUM_BELLEVUE(39215),
    /**
     * Bermuda 1957
     */
    DATUM_BERMUDA_1957(6216),
    /**
     * Bern 1898
     */
    DATUM_BERN_1898(6217),
    /**
     * Bern 1938
     */
    DATUM_BERN_1938(6306),
    /**
     * Bessel 1841
     */
    DATUM_BESSEL_1841(6004),
    /**
     * Bessel Modified
     */
    DATUM_BESSEL_MOD(6005),
    /**
     * Bessel 1841 Namibia
     */
    DATUM_BESSEL_NAMIBIA(6006),
    /**
     * Fort Bissau
     */
    DATUM_BISSAU(39209),
    /**
     * Bogota 1975
     */
    DATUM_BOGOTA(6218),
    /**
     * Bukit Rimpah
     */
    DATUM_BUKIT_RIMPAH(6219),
    /**
     * Cacanaveral (IGN)
     */
    DATUM_CACANAVERAL(39239),
    /**
     * Camacupa
     */
    DATUM_CAMACUPA(6220),
    /**
     * Camp Area
     */
    DATUM_CAMP_AREA(39253),
    /**
     * Campo Inchauspe
     */
    DATUM_CAMPO_INCHAUSPE(6221),
    /**
     * Canton Island 1966
     */
    DATUM_CANTON_1966(39216),
    /**
     * Cape
     */
    DATUM_CAPE(6222),
    /**
     * Carthage
     */
    DATUM_CARTHAGE(6223),
    /**
     * Chatham Island 1971
     */
    DATUM_CHATHAM_ISLAND_1971(39217),
    /**
     * D_China_2000
     */
    DATUM_CHINA_2000(39313),
    /**
     * Chua
     */
    DATUM_CHUA(6224),
    /**
     * Clarke 1858
     */
    DATUM_CLARKE_1858(6007),
    /**
     * Clarke 1866
     */
    DATUM_CLARKE_1866(6008),
    /**
     * Clarke 1866 Michigan
     */
    DATUM_CLARKE_1866_MICH(6009),
    /**
     * Clarke 1880
     */
    DATUM_CLARKE_1880(6034),
    /**
     * Clarke 1880 Arc
     */
    DATUM_CLARKE_1880_ARC(6013),
    /**
     * Clarke 1880 Benoit
     */
    DATUM_CLARKE_1880_BENOIT(6010),
    /**
     * Clarke 1880 IGN
     */
    DATUM_CLARKE_1880_IGN(6011),
    /**
     * Clarke 1880 RGS
     */
    DATUM_CLARKE_1880_RGS(6012),
    /**
     * Clarke 1880 SGA
     */
    DATUM_CLARKE_1880_SGA(6014),
    /**
     * Conakry 1905
     */
    DATUM_CONAKRY_1905(6315),
    /**
     * Corrego Alegre
     */
    DATUM_CORREGO_ALEGRE(6225),
    /**
     * Cote d'Ivoire
     */
    DATUM_COTE_D_IVOIRE(6226),
    /**
     * Dabola
     */
    DATUM_DABOLA(39210),
    /**
     * Datum 73
     */
    DATUM_DATUM_73(6274),
    /**
     * Dealul Piscului 1933
     */
    DATUM_DEALUL_PISCULUI_1933(6316),
    /**
     * Dealul Piscului 1970
     */
    DATUM_DEALUL_PISCULUI_1970(6317),
    /**
     * Deception Island
     */
    DATUM_DECEPTION_ISLAND(39254),
    /**
     * Deir ez Zor
     */
    DATUM_DEIR_EZ_ZOR(6227),
    /**
     * Deutsches Hauptdreiecksnetz
     */
    DATUM_DHDN(6314),
    /**
     * Dos 71/4
     */
    DATUM_DOS_71_4(39238),
    /**
     * Douala
     */
    DATUM_DOUALA(6228),
    /**
     * Easter Island 1967
     */
    DATUM_EASTER_ISLAND_1967(39219),
    /**
     * European 1950
     */
    DATUM_ED_1950(6230),
    /**
     * European 1987
     */
    DATUM_ED_1987(6231),
    /**
     * Egypt 1907
     */
    DATUM_EGYPT_1907(6229),
    /**
     * European Terrestrial Reference of System 1989
     */
    DATUM_ETRS_1989(6258),
    /**
     * European 1979
     */
    DATUM_EUROPEAN_1979(39201),
    /**
     * Everest 1830
     */
    DATUM_EVEREST_1830(6015),
    /**
     * Everest Bangladesh
     */
    DATUM_EVEREST_BANGLADESH(39202),
    /**
     * Everest Definition 1967
     */
    DATUM_EVEREST_DEF_1967(6016),
    /**
     * Everest Definition 1975
     */
    DATUM_EVEREST_DEF_1975(6017),
    /**
     * Everest India/Nepal
     */
    DATUM_EVEREST_INDIA_NEPAL(39203),
    /**
     * Everest Modified
     */
    DATUM_EVEREST_MOD(6018),
    /**
     * Everest Modified 1969
     */
    DATUM_EVEREST_MOD_1969(39006),
    /**
     * Fahud
     */
    DATUM_FAHUD(6232),
    /**
     * Fischer 1960
     */
    DATUM_FISCHER_1960(39002),
    /**
     * Fischer 1968
     */
    DATUM_FISCHER_1968(39003),
    /**
     * Fischer Modified
     */
    DATUM_FISCHER_MOD(39004),
    /**
     * Fort Thomas 1955
     */
    DATUM_FORT_THOMAS_1955(39240),
    /**
     * Gan 1970
     */
    DATUM_GAN_1970(39232),
    /**
     * Gandajika
     */
    DATUM_GANDAJIKA_1970(6233),
    /**
     * GAROUA
     */
    DATUM_GAROUA(6234),
    /**
     * Geocentric Datum Of Australia 1994
     */
    DATUM_GDA_1994(6283),
    /**
     * GEM 10C
     */
    DATUM_GEM_10C(6031),
    /**
     * Greek Geodetic Reference System 1987
     */
    DATUM_GGRS_1987(6121),
    /**
     * Graciosa Base SW 1948
     */
    DATUM_GRACIOSA_1948(39241),
    /**
     * Greek
     */
    DATUM_GREEK(6120),
    /**
     * Geodetic Reference System 1967
     */
    DATUM_GRS_1967(6036),
    /**
     * Geodetic Reference System 1980
     */
    DATUM_GRS_1980(6019),
    /**
     * Guam 1963
     */
    DATUM_GUAM_1963(39220),
    /**
     * Gunung Segara
     */
    DATUM_GUNUNG_SEGARA(39255),
    /**
     * GUX 1 Astro
     */
    DATUM_GUX_1(39221),
    /**
     * Guyane Francaise
     */
    DATUM_GUYANE_FRANCAISE(6235),
    /**
     * Helmert 1906
     */
    DATUM_HELMERT_1906(6020),
    /**
     * D_Herat North
     */
    DATUM_HERAT_NORTH(6255),
    /**
     * D_Hito_XVIII_1963
     */
    DATUM_HITO_XVIII_1963(6254),
    /**
     * Hjorsey 1955
     */
    DATUM_HJORSEY_1955(39204),
    /**
     * Hong Kong 1963
     */
    DATUM_HONG_KONG_1963(39205),
    /**
     * Hough 1960
     */
    DATUM_HOUGH_1960(39005),
    /**
     * Hu Tzu Shan
     */
    DATUM_HU_TZU_SHAN(6236),
    /**
     * Hungarian 1972
     */
    DATUM_HUNGARIAN_1972(6237),
    /**
     * Indian 1954
     */
    DATUM_INDIAN_1954(6239),
    /**
     * Indian 1960
     */
    DATUM_INDIAN_1960(39256),
    /**
     * Indian 1975
     */
    DATUM_INDIAN_1975(6240),
    /**
     * Indonesian
     */
    DATUM_INDONESIAN(6021),
    /**
     * Indonesian 1974
     */
    DATUM_INDONESIAN_1974(6238),
    /**
     * International 1924
     */
    DATUM_INTERNATIONAL_1924(6022),
    /**
     * International 1967
     */
    DATUM_INTERNATIONAL_1967(6023),
    /**
     * Ists 061 Astro 1968
     */
    DATUM_ISTS_061_1968(39242),
    /**
     * Ists 073 Astro 1969
     */
    DATUM_ISTS_073_1969(39233),
    /**
     * Jamaica 1875
     */
    DATUM_JAMAICA_1875(6241),
    /**
     * Jamaica 1969
     */
    DATUM_JAMAICA_1969(6242),
    /**
     * D_Japan_2000
     */
    DATUM_JAPAN_2000(39301),
    /**
     * Johnston Island 1961
     */
    DATUM_JOHNSTON_ISLAND_1961(39222),
    /**
     * Kalianpur 1937
     */
    DATUM_KALIANPUR(6243),
    /**
     * Kandawala
     */
    DATUM_KANDAWALA(6244),
    /**
     * Kerguelen Island 1949
     */
    DATUM_KERGUELEN_ISLAND_1949(39234),
    /**
     * Kertau
     */
    DATUM_KERTAU(6245),
    /**
     * Kartastokoordinaattijarjestelma
     */
    DATUM_KKJ(6123),
    /**
     * Kuwait Oil Company
     */
    DATUM_KOC(6246),
    /**
     * Krasovsky 1940
     */
    DATUM_KRASOVSKY_1940(6024),
    /**
     * Kuwait Utility
     */
    DATUM_KUDAMS(6319),
    /**
     * Kusaie 1951
     */
    DATUM_KUSAIE_1951(39259),
    /**
     * La Canoa
     */
    DATUM_LA_CANOA(6247),
    /**
     * D Lake
     */
    DATUM_LAKE(6249),
    /**
     * L.C. 5 Astro 1961
     */
    DATUM_LC5_1961(39243),
    /**
     * Leigon
     */
    DATUM_LEIGON(6250),
    /**
     * Liberia 1964
     */
    DATUM_LIBERIA_1964(6251),
    /**
     * Portuguese National Coordinate System of Lisbon 1937
     */
    DATUM_LISBON(6207),
    /**
     * Loma Quintana
     */
    DATUM_LOMA_QUINTANA(6288),
    /**
     * Lome
     */
    DATUM_LOME(6252),
    /**
     * Luzon 1911
     */
    DATUM_LUZON_1911(6253),
    /**
     * Mahe 1971
     */
    DATUM_MAHE_1971(6256),
    /**
     * Makassar
     */
    DATUM_MAKASSAR(6257),
    /**
     * Malongo 1987
     */
    DATUM_MALONGO_1987(6259),
    /**
     * Manoca
     */
    DATUM_MANOCA(6260),
    /**
     * Massawa
     */
    DATUM_MASSAWA(6262),
    /**
     * Merchich
     */
    DATUM_MERCHICH(6261),
    /**
     * Militar-Geographische Institute
     */
    DATUM_MGI(6312),
    /**
     * Mhast
     */
    DATUM_MHAST(6264),
    /**
     * Midway 1961
     */
    DATUM_MIDWAY_1961(39224),
    /**
     * Minna
     */
    DATUM_MINNA(6263),
    /**
     * Monte Mario
     */
    DATUM_MONTE_MARIO(6265),
    /**
     * Montserrat Island Astro 1958
     */
    DATUM_MONTSERRAT_ISLAND_1958(39244),
    /**
     * Mporaloko
     */
    DATUM_MPORALOKO(6266),
    /**
     * North American Datum 1927
     */
    DATUM_NAD_1927(6267),
    /**
     * North American Datum 1983
     */
    DATUM_NAD_1983(6269),
    /**
     * NAD Michigan
     */
    DATUM_NAD_MICH(6268),
    /**
     * Nahrwan 1967
     */
    DATUM_NAHRWAN_1967(6270),
    /**
     * Naparima 1972
     */
    DATUM_NAPARIMA_1972(6271),
    /**
     * Nord De Guerre
     */
    DATUM_NDG(6902),
    /**
     * Nepal Geodetic Network
     */
    DATUM_NGN(6318),
    /**
     * Norsk Geodetisk Datum 1948
     */
    DATUM_NGO_1948(6273),
    /**
     * Nord Sahara 1959
     */
    DATUM_NORD_SAHARA_1959(6307),
    /**
     * NSWC 9Z-2
     */
    DATUM_NSWC_9Z_2(6276),
    /**
     * Nouvelle Triangulation Francaise
     */
    DATUM_NTF(6275),
    /**
     * NWL 9D
     */
    DATUM_NWL_9D(6025),
    /**
     * New Zealand Geodetic Datum 1949
     */
    DATUM_NZGD_1949(6272),
    /**
     * Observatorio Meteorologico 1939
     */
    DATUM_OBSERV_METEOR_1939(39245),
    /**
     * Old Hawaiian
     */
    DATUM_OLD_HAWAIIAN(39225),
    /**
     * Oman
     */
    DATUM_OMAN(39206),
    /**
     * OS (SN) 1980
     */
    DATUM_OS_SN_1980(6279),
    /**
     * Ordnance Survey of Great Britain 1936
     */
    DATUM_OSGB_1936(6277),
    /**
     * OSGB 1970 (SN)
     */
    DATUM_OSGB_1970_SN(6278),
    /**
     * OSU 86F
     */
    DATUM_OSU_86F(6032),
    /**
     * OSU 91A
     */
    DATUM_OSU_91A(6033),
    /**
     * Padang 1884
     */
    DATUM_PADANG_1884(6280),
    /**
     * Palestine 1923
     */
    DATUM_PALESTINE_1923(6281),
    /**
     * Pico De Las Nieves
     */
    DATUM_PICO_DE_LAS_NIEVES(39246),
    /**
     * Pitcairn 1967
     */
    DATUM_PITCAIRN_1967(39226),
    /**
     * Plessis 1817
     */
    DATUM_PLESSIS_1817(6027),
    /**
     * Point 58
     */
    DATUM_POINT58(39211),
    /**
     * Pointe Noire
     */
    DATUM_POINTE_NOIRE(6282),
    /**
     * Porto Santo 1936
     */
    DATUM_PORTO_SANTO_1936(39247),
    /**
     * Peru Geodetic Datum 1956
     */
    DATUM_PSAD_1956(6248),
    /**
     * Puerto Rico
     */
    DATUM_PUERTO_RICO(39248),
    /**
     * Pulkovo 1942
     */
    DATUM_PULKOVO_1942(6284),
    /**
     * Pulkovo 1942 adjustment 1995
     */
    DATUM_PULKOVO_1995(6200),
    /**
     * Qatar
     */
    DATUM_QATAR(6285),
    /**
     * Qatar 1948
     */
    DATUM_QATAR_1948(6286),
    /**
     * Qornoq
     */
    DATUM_QORNOQ(6287),
    /**
     * Reunion
     */
    DATUM_REUNION(39235),
    /**
     * South Asia(singapore)
     */
    DATUM_S_ASIA_SINGAPORE(39207),
    /**
     * S-JTSK 1936
     */
    DATUM_S_JTSK(39258),
    /**
     * S42 Hungary
     */
    DATUM_S42_HUNGARY(39257),
    /**
     * South American Datum 1969
     */
    DATUM_SAD_1969(6291),
    /**
     * Samoa 1962
     */
    DATUM_SAMOA_1962(39252),
    /**
     * Santo Dos 1965
     */
    DATUM_SANTO_DOS_1965(39227),
    /**
     * Sao Braz
     */
    DATUM_SAO_BRAZ(39249),
    /**
     * Sapper Hill 1943
     */
    DATUM_SAPPER_HILL_1943(6292),
    /**
     * Schwarzeck
     */
    DATUM_SCHWARZECK(6293),
    /**
     * Segora
     */
    DATUM_SEGORA(6294),
    /**
     * Selvagem Grande 1938
     */
    DATUM_SELVAGEM_GRANDE_1938(39250),
    /**
     * Serindung
     */
    DATUM_SERINDUNG(6295),
    /**
     * The Sphere
     */
    DATUM_SPHERE(6035),
    /**
     * The Sphere Ai
     */
    DATUM_SPHERE_AI(39008),
    /**
     * Stockholm 1938
     */
    DATUM_STOCKHOLM_1938(6308),
    /**
     * Struve 1860
     */
    DATUM_STRUVE_1860(6028),
    /**
     * Sudan
     */
    DATUM_SUDAN(6296),
    /**
     * Tananarive 1925
     */
    DATUM_TANANARIVE_1925(6297),
    /**
     * Tern Island Astro 1961
     */
    DATUM_TERN_ISLAND_1961(39213),
    /**
     * Timbalai 1948
     */
    DATUM_TIMBALAI_1948(6298),
    /**
     * Irish Transverse Mercator 1965
     */
    DATUM_TM65(6299),
    /**
     * Irish Transverse Mercator 1975
     */
    DATUM_TM75(6300),
    /**
     * Tokyo
     */
    DATUM_TOKYO(6301),
    /**
     * Trinidad 1903
     */
    DATUM_TRINIDAD_1903(6302),
    /**
     * Tristan 1968
     */
    DATUM_TRISTAN_1968(39251),
    /**
     * Trucial Coast 1948
     */
    DATUM_TRUCIAL_COAST_1948(6303),
    /**
     * 自定义椭球
     */
    DATUM_USER_DEFINED(-1),
    /**
     * Viti Levu 1916
     */
    DATUM_VITI_LEVU_1916(39228),
    /**
     * Voirol 1875
     */
    DATUM_VOIROL_1875(6304),
    /**
     * Voirol Unifie 1960
     */
    DATUM_VOIROL_UNIFIE_1960(6305),
    /**
     * Wake-Eniwetok 1960
     */
    DATUM_WAKE_ENIWETOK_1960(39229),
    /**
     * Wake Island Astro 1952
     */
    DATUM_WAKE_ISLAND_1952(39230),
    /**
     * Walbeck
     */
    DATUM_WALBECK(39007),
    /**
     * War Office
     */
    DATUM_WAR_OFFICE(6029),
    /**
     * WGS 66 Ellipsoid
     */
    DATUM_WGS_1966(39001),
    /**
     * World Geodetic System 1972
     */
    DATUM_WGS_1972(6322),
    /**
     * WGS 72BE
     */
    DATUM_WGS_1972_BE(6324),
    /**
     * World Geodetic System 1984
     */
    DATUM_WGS_1984(6326),
    /**
     * Xian 1980
     */
    DATUM_XIAN_1980(39312),
    /**
     * Yacare
     */
    DATUM_YACARE(6309),
    /**
     * Yoff
     */
    DATUM_YOFF(6310),
    /**
     * Zanderij
     */
    DATUM_ZANDERIJ(6311),
    /**
     * Dos 1968
     */
    DATUM_DOS_1968(39218),
    /**
     * D_Moon_2000
     */
    DATUM_MOON_2000(106903),
    /**
     * Popular Visualisation
     */
    DATUM_POPULAR_VISUALISATION(6055),
    /**
     * Marco Geocentrico Nacional de Referencia
     */
    DATUM_MAGNA(106904),
    /**
     * Marco Geocentrico de Referencia del Sistema Geodesico Nacional 2018
     */
    DATUM_MAGNA_2018(106905),
    /**
     * SRGI 2013
     */
    DATUM_SRGI2013(1293);

    /**
     * 坐标系空间定义的整数值。
     */
    private int value = -1;

    /**
     * Runs once per constant while the enum class initializes, receiving the integer written after
     * the constant's name; for example, DATUM_WGS_1984(6326) calls it with 6326. Enum constructors
     * cannot be invoked from outside the type, so the set of constant and code pairs cannot grow
     * or change at run time; adding a datum means adding a constant here and a matching case in
     * valueOf(int).
     */
    DatumType(int value) {
        // Replaces the -1 field initializer with the declared code. Every constant supplies an
        // explicit argument, so after construction only DATUM_USER_DEFINED holds -1, and it holds
        // it because it declares -1 itself, not because the initializer survived.
        this.value = value;
    }

    /**
     * 获取坐标系空间定义枚举的值。
     *
     * @return 值
     */
    public int value() {
        // Returns the code stored at construction, the inverse of valueOf(int):
        // DATUM_BEIJING_1954.value() is 6214 and valueOf(6214) is DATUM_BEIJING_1954 again. The
        // code is independent of ordinal() and of natural enum ordering, which follow declaration
        // order instead; DATUM_ADINDAN (6201) is declared first, while DATUM_PULKOVO_1995 (6200)
        // and DATUM_SRGI2013 (1293) are declared much later, so sorting constants does not sort
        // their codes. A code that valueOf sent to the fallback is not recovered:
        // valueOf(6290).value() is -1, not 6290.
        return this.value;
    }

    /**
     * 根据传入的参数值返回坐标系空间定义值。
     *
     * @param value 坐标系空间定义的整数值。
     * @return 坐标系空间定义值，未知的值返回 {@link #DATUM_USER_DEFINED}。
     */
    public static DatumType valueOf(int value) {
        // Total mapping from int to constant: it neither returns null nor throws, unlike the
        // inherited valueOf(String), which throws IllegalArgumentException for an unknown name.
        // The int parameter selects this overload; passing a null Integer throws
        // NullPointerException while unboxing, before the switch is reached. Only the label equal
        // to the argument is taken, so the order of cases has no effect on the result. A new
        // constant needs its own case here, otherwise its code comes back as DATUM_USER_DEFINED
        // and the round trip with value() breaks for it.
        switch (value) {
            // Listed explicitly although the default branch returns the same constant, so -1 maps
            // back to DATUM_USER_DEFINED by its own case rather than through the fallback.
            case -1:
                return DATUM_USER_DEFINED;
            // From here down to 6326 the labels run in ascending order. The stretch 6200 to 6289
            // has no gap, so any code in that range is matched by its own case; for example, 6250
            // returns DATUM_LEIGON.
            case 6200:
                return DATUM_PULKOVO_1995;
            case 6201:
                return DATUM_ADINDAN;
            case 6202:
                return DATUM_AGD_1966;
            case 6203:
                return DATUM_AGD_1984;
            case 6204:
                return DATUM_AIN_EL_ABD_1970;
            // Cases follow the numeric code, not the order in which constants are declared:
            // DATUM_AFGOOYE is declared before DATUM_AGD_1966, yet its code 6205 comes after 6202
            // here.
            case 6205:
                return DATUM_AFGOOYE;
            case 6206:
                return DATUM_AGADEZ;
            case 6207:
                return DATUM_LISBON;
            case 6208:
                return DATUM_ARATU;
            case 6209:
                return DATUM_ARC_1950;
            case 6210:
                return DATUM_ARC_1960;
            case 6211:
                return DATUM_BATAVIA;
            case 6212:
                return DATUM_BARBADOS;
            case 6213:
                return DATUM_BEDUARAM;
            case 6214:
                return DATUM_BEIJING_1954;
            case 6215:
                return DATUM_BELGE_1950;
            case 6216:
                return DATUM_BERMUDA_1957;
            case 6217:
                return DATUM_BERN_1898;
            case 6218:
                return DATUM_BOGOTA;
            case 6219:
                return DATUM_BUKIT_RIMPAH;
            case 6220:
                return DATUM_CAMACUPA;
            case 6221:
                return DATUM_CAMPO_INCHAUSPE;
            case 6222:
                return DATUM_CAPE;
            case 6223:
                return DATUM_CARTHAGE;
            case 6224:
                return DATUM_CHUA;
            case 6225:
                return DATUM_CORREGO_ALEGRE;
            case 6226:
                return DATUM_COTE_D_IVOIRE;
            case 6227:
                return DATUM_DEIR_EZ_ZOR;
            case 6228:
                return DATUM_DOUALA;
            case 6229:
                return DATUM_EGYPT_1907;
            case 6230:
                return DATUM_ED_1950;
            case 6231:
                return DATUM_ED_1987;
            case 6232:
                return DATUM_FAHUD;
            case 6233:
                return DATUM_GANDAJIKA_1970;
            case 6234:
                return DATUM_GAROUA;
            case 6235:
                return DATUM_GUYANE_FRANCAISE;
            case 6236:
                return DATUM_HU_TZU_SHAN;
            case 6237:
                return DATUM_HUNGARIAN_1972;
            case 6238:
                return DATUM_INDONESIAN_1974;
            case 6239:
                return DATUM_INDIAN_1954;
            case 6240:
                return DATUM_INDIAN_1975;
            case 6241:
                return DATUM_JAMAICA_1875;
            case 6242:
                return DATUM_JAMAICA_1969;
            case 6243:
                return DATUM_KALIANPUR;
            case 6244:
                return DATUM_KANDAWALA;
            case 6245:
                return DATUM_KERTAU;
            case 6246:
                return DATUM_KOC;
            case 6247:
                return DATUM_LA_CANOA;
            case 6248:
                return DATUM_PSAD_1956;
            case 6249:
                return DATUM_LAKE;
            case 6250:
                return DATUM_LEIGON;
            case 6251:
                return DATUM_LIBERIA_1964;
            case 6252:
                return DATUM_LOME;
            case 6253:
                return DATUM_LUZON_1911;
            case 6254:
                return DATUM_HITO_XVIII_1963;
            case 6255:
                return DATUM_HERAT_NORTH;
            case 6256:
                return DATUM_MAHE_1971;
            case 6257:
                return DATUM_MAKASSAR;
            case 6258:
                return DATUM_ETRS_1989;
            case 6259:
                return DATUM_MALONGO_1987;
            case 6260:
                return DATUM_MANOCA;
            case 6261:
                return DATUM_MERCHICH;
            case 6262:
                return DATUM_MASSAWA;
            case 6263:
                return DATUM_MINNA;
            case 6264:
                return DATUM_MHAST;
            case 6265:
                return DATUM_MONTE_MARIO;
            case 6266:
                return DATUM_MPORALOKO;
            case 6267:
                return DATUM_NAD_1927;
            case 6268:
                return DATUM_NAD_MICH;
            case 6269:
                return DATUM_NAD_1983;
            case 6270:
                return DATUM_NAHRWAN_1967;
            case 6271:
                return DATUM_NAPARIMA_1972;
            case 6272:
                return DATUM_NZGD_1949;
            case 6273:
                return DATUM_NGO_1948;
            case 6274:
                return DATUM_DATUM_73;
            case 6275:
                return DATUM_NTF;
            case 6276:
                return DATUM_NSWC_9Z_2;
            case 6277:
                return DATUM_OSGB_1936;
            case 6278:
                return DATUM_OSGB_1970_SN;
            case 6279:
                return DATUM_OS_SN_1980;
            case 6280:
                return DATUM_PADANG_1884;
            case 6281:
                return DATUM_PALESTINE_1923;
            case 6282:
                return DATUM_POINTE_NOIRE;
            case 6283:
                return DATUM_GDA_1994;
            case 6284:
                return DATUM_PULKOVO_1942;
            case 6285:
                return DATUM_QATAR;
            case 6286:
                return DATUM_QATAR_1948;
            case 6287:
                return DATUM_QORNOQ;
            case 6288:
                return DATUM_LOMA_QUINTANA;
            // 6290 has no case, so that code passes over this block to the default branch and
            // becomes DATUM_USER_DEFINED.
            case 6289:
                return DATUM_AMERSFOORT;
            // 6291 to 6319 again runs without a gap, one case per code.
            case 6291:
                return DATUM_SAD_1969;
            case 6292:
                return DATUM_SAPPER_HILL_1943;
            case 6293:
                return DATUM_SCHWARZECK;
            case 6294:
                return DATUM_SEGORA;
            case 6295:
                return DATUM_SERINDUNG;
            case 6296:
                return DATUM_SUDAN;
            case 6297:
                return DATUM_TANANARIVE_1925;
            case 6298:
                return DATUM_TIMBALAI_1948;
            case 6299:
                return DATUM_TM65;
            case 6300:
                return DATUM_TM75;
            case 6301:
                return DATUM_TOKYO;
            case 6302:
                return DATUM_TRINIDAD_1903;
            case 6303:
                return DATUM_TRUCIAL_COAST_1948;
            case 6304:
                return DATUM_VOIROL_1875;
            case 6305:
                return DATUM_VOIROL_UNIFIE_1960;
            case 6306:
                return DATUM_BERN_1938;
            case 6307:
                return DATUM_NORD_SAHARA_1959;
            case 6308:
                return DATUM_STOCKHOLM_1938;
            case 6309:
                return DATUM_YACARE;
            case 6310:
                return DATUM_YOFF;
            case 6311:
                return DATUM_ZANDERIJ;
            case 6312:
                return DATUM_MGI;
            case 6313:
                return DATUM_BELGE_1972;
            case 6314:
                return DATUM_DHDN;
            case 6315:
                return DATUM_CONAKRY_1905;
            case 6316:
                return DATUM_DEALUL_PISCULUI_1933;
            case 6317:
                return DATUM_DEALUL_PISCULUI_1970;
            case 6318:
                return DATUM_NGN;
            // After 6319 the labels jump to 6322, 6324 and 6326; the codes 6320, 6321, 6323 and
            // 6325 have no case and reach the default.
            case 6319:
                return DATUM_KUDAMS;
            case 6322:
                return DATUM_WGS_1972;
            case 6324:
                return DATUM_WGS_1972_BE;
            case 6326:
                return DATUM_WGS_1984;
            // From here the labels are no longer sorted. The codes between 6001 and 6036 are
            // spread over the next cases in mixed order: 6028, 6019, 6027 and others come first,
            // and 6026 and 6030 have no case at all. Since a switch picks by value, this order
            // only matters to a reader searching for a code.
            case 6028:
                return DATUM_STRUVE_1860;
            case 6019:
                return DATUM_GRS_1980;
            case 6027:
                return DATUM_PLESSIS_1817;
            case 6031:
                return DATUM_GEM_10C;
            case 6032:
                return DATUM_OSU_86F;
            case 6033:
                return DATUM_OSU_91A;
            case 6029:
                return DATUM_WAR_OFFICE;
            // 6001 to 6018 follow in order from here, while 6019, which would fall between them,
            // sits among the cases just above.
            case 6001:
                return DATUM_AIRY_1830;
            case 6002:
                return DATUM_AIRY_MOD;
            case 6003:
                return DATUM_AUSTRALIAN;
            case 6004:
                return DATUM_BESSEL_1841;
            case 6005:
                return DATUM_BESSEL_MOD;
            case 6006:
                return DATUM_BESSEL_NAMIBIA;
            case 6007:
                return DATUM_CLARKE_1858;
            case 6008:
                return DATUM_CLARKE_1866;
            case 6009:
                return DATUM_CLARKE_1866_MICH;
            case 6010:
                return DATUM_CLARKE_1880_BENOIT;
            case 6011:
                return DATUM_CLARKE_1880_IGN;
            case 6012:
                return DATUM_CLARKE_1880_RGS;
            case 6013:
                return DATUM_CLARKE_1880_ARC;
            case 6014:
                return DATUM_CLARKE_1880_SGA;
            // 6034 returns plain DATUM_CLARKE_1880 and is placed after the 6010 to 6014 Clarke
            // 1880 variants; each of these six constants keeps its own code, so they never map to
            // one another.
            case 6034:
                return DATUM_CLARKE_1880;
            case 6015:
                return DATUM_EVEREST_1830;
            case 6016:
                return DATUM_EVEREST_DEF_1967;
            case 6017:
                return DATUM_EVEREST_DEF_1975;
            case 6018:
                return DATUM_EVEREST_MOD;
            case 6020:
                return DATUM_HELMERT_1906;
            case 6021:
                return DATUM_INDONESIAN;
            case 6022:
                return DATUM_INTERNATIONAL_1924;
            case 6023:
                return DATUM_INTERNATIONAL_1967;
            case 6024:
                return DATUM_KRASOVSKY_1940;
            case 6025:
                return DATUM_NWL_9D;
            // 6036 appears before 6035; with the cases above, every code from 6001 to 6036 other
            // than 6026 and 6030 has a case.
            case 6036:
                return DATUM_GRS_1967;
            case 6035:
                return DATUM_SPHERE;
            // 6120 to 6123 form a small contiguous block with one case each.
            case 6120:
                return DATUM_GREEK;
            case 6121:
                return DATUM_GGRS_1987;
            case 6122:
                return DATUM_ATS_1977;
            case 6123:
                return DATUM_KKJ;
            // 6055 is the only label between 6036 and 6120, so codes such as 6050 or 6100 reach
            // the default.
            case 6055:
                return DATUM_POPULAR_VISUALISATION;
            // 6901 and 6902 are the only labels above 6326 and below 39001.
            case 6901:
                return DATUM_ATF;
            case 6902:
                return DATUM_NDG;
            // The five-digit labels start at 39204, not 39201; the cases for 39201 to 39203 appear
            // further down, after 39230.
            case 39204:
                return DATUM_HJORSEY_1955;
            case 39205:
                return DATUM_HONG_KONG_1963;
            case 39206:
                return DATUM_OMAN;
            case 39207:
                return DATUM_S_ASIA_SINGAPORE;
            case 39208:
                return DATUM_AYABELLE;
            case 39209:
                return DATUM_BISSAU;
            case 39210:
                return DATUM_DABOLA;
            case 39211:
                return DATUM_POINT58;
            case 39212:
                return DATUM_BEACON_E_1945;
            case 39213:
                return DATUM_TERN_ISLAND_1961;
            case 39214:
                return DATUM_ASTRO_1952;
            case 39215:
                return DATUM_BELLEVUE;
            case 39216:
                return DATUM_CANTON_1966;
            case 39217:
                return DATUM_CHATHAM_ISLAND_1971;
            case 39218:
                return DATUM_DOS_1968;
            case 39219:
                return DATUM_EASTER_ISLAND_1967;
            case 39220:
                return DATUM_GUAM_1963;
            case 39221:
                return DATUM_GUX_1;
            case 39222:
                return DATUM_JOHNSTON_ISLAND_1961;
            // 39223 has no case, so it returns DATUM_USER_DEFINED through the default.
            case 39224:
                return DATUM_MIDWAY_1961;
            case 39225:
                return DATUM_OLD_HAWAIIAN;
            case 39226:
                return DATUM_PITCAIRN_1967;
            case 39227:
                return DATUM_SANTO_DOS_1965;
            case 39228:
                return DATUM_VITI_LEVU_1916;
            case 39229:
                return DATUM_WAKE_ENIWETOK_1960;
            case 39230:
                return DATUM_WAKE_ISLAND_1952;
            // Placed after 39230 out of order; together with the cases around them, these make
            // every code from 39201 to 39260 except 39223 return its own constant.
            case 39201:
                return DATUM_EUROPEAN_1979;
            case 39202:
                return DATUM_EVEREST_BANGLADESH;
            case 39203:
                return DATUM_EVEREST_INDIA_NEPAL;
            case 39231:
                return DATUM_ANNA_1_1965;
            case 39232:
                return DATUM_GAN_1970;
            case 39233:
                return DATUM_ISTS_073_1969;
            case 39234:
                return DATUM_KERGUELEN_ISLAND_1949;
            case 39235:
                return DATUM_REUNION;
            case 39236:
                return DATUM_ANTIGUA_ISLAND_1943;
            case 39237:
                return DATUM_ASCENSION_ISLAND_1958;
            case 39238:
                return DATUM_DOS_71_4;
            case 39239:
                return DATUM_CACANAVERAL;
            case 39240:
                return DATUM_FORT_THOMAS_1955;
            case 39241:
                return DATUM_GRACIOSA_1948;
            case 39242:
                return DATUM_ISTS_061_1968;
            case 39243:
                return DATUM_LC5_1961;
            case 39244:
                return DATUM_MONTSERRAT_ISLAND_1958;
            case 39245:
                return DATUM_OBSERV_METEOR_1939;
            case 39246:
                return DATUM_PICO_DE_LAS_NIEVES;
            case 39247:
                return DATUM_PORTO_SANTO_1936;
            case 39248:
                return DATUM_PUERTO_RICO;
            case 39249:
                return DATUM_SAO_BRAZ;
            case 39250:
                return DATUM_SELVAGEM_GRANDE_1938;
            case 39251:
                return DATUM_TRISTAN_1968;
            case 39252:
                return DATUM_SAMOA_1962;
            case 39253:
                return DATUM_CAMP_AREA;
            case 39254:
                return DATUM_DECEPTION_ISLAND;
            case 39255:
                return DATUM_GUNUNG_SEGARA;
            case 39256:
                return DATUM_INDIAN_1960;
            case 39257:
                return DATUM_S42_HUNGARY;
            case 39258:
                return DATUM_S_JTSK;
            case 39259:
                return DATUM_KUSAIE_1951;
            // 1293 is the smallest positive label and the only one below 6001, so any other code
            // from 1 to 6000 returns DATUM_USER_DEFINED.
            case 1293:
                return DATUM_SRGI2013;
            // 39301, 39312 and 39313 stand apart from the 39201 to 39260 run; codes between them,
            // such as 39302 or 39310, have no case.
            case 39301:
                return DATUM_JAPAN_2000;
            case 39312:
                return DATUM_XIAN_1980;
            case 39260:
                return DATUM_ALASKAN_ISLANDS;
            case 39313:
                return DATUM_CHINA_2000;
            // The six-digit codes 106903, 106904 and 106905 fit well within int range; 106904 and
            // 106905 have their own cases a few lines below.
            case 106903:
                return DATUM_MOON_2000;
            // 39001 to 39008 are split over the remaining cases: 39001 and 39008 here, 39005 to
            // 39007 next, and 39002 to 39004 last, so all eight codes of that run have a case.
            case 39001:
                return DATUM_WGS_1966;
            case 39008:
                return DATUM_SPHERE_AI;
            case 106904:
                return DATUM_MAGNA;
            case 106905:
                return DATUM_MAGNA_2018;
            case 39005:
                return DATUM_HOUGH_1960;
            case 39006:
                return DATUM_EVEREST_MOD_1969;
            case 39007:
                return DATUM_WALBECK;
            case 39002:
                return DATUM_FISCHER_1960;
            case 39003:
                return DATUM_FISCHER_1968;
            case 39004:
                return DATUM_FISCHER_MOD;
            // Catches every int without a case, for example 0, -2 or 6290, and returns
            // DATUM_USER_DEFINED instead of null. A caller therefore needs no null check, but
            // after the call it cannot tell an unmatched code from an explicit -1, since both give
            // the same constant.
            default:
                return DATUM_USER_DEFINED;
        }
    }
}
