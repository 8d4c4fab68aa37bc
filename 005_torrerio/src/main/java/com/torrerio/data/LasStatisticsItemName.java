/*
 * String names of statistics items: return kinds, point attributes, numbered returns 1 to 8 and
 * point classification classes. getAllItemNames collects every one of the 50 declared constants
 * once, in declaration order. Match against these constants rather than rebuilding names, because
 * the spelling varies between constants.
 */
package com.torrerio.data;

public class LasStatisticsItemName {
	//--------------------------- 回波信息 START ---------------------------
	public static final String RETURN_UNKNOWN = "Return_Unknown";
	public static final String SINGLE = "Single";
	public static final String FIRST_OF_MANY = "First_of_Many";
	public static final String LAST_OF_MANY = "Last_of_Many";
	public static final String ALL = "All";
	public static final String RETURN_NO = "Return_NO";

	//--------------------------- 回波信息 END -----------------------------

	public static final String INTENSITY = "Intensity";
	/**
	 * Names the class-code attribute item, not any single class; the class values themselves are
	 * the CLASS_ constants further down.
	 */
	public static final String CLASS_CODE = "Class_Code";
	public static final String SCAN_ANGLE = "Scan_Angle";
	public static final String POINT_SOURCE = "Point_Source";
	public static final String COLOR_R = "Color_R";
	public static final String COLOR_G = "Color_G";
	public static final String COLOR_B = "Color_B";
	/**
	 * "Model_Key" is the attribute item and is a different string from the class value
	 * CLASS_MODEL_KEY_POINT ("Model_Key_Point").
	 */
	public static final String MODEL_KEY = "Model_Key";
	public static final String SYNTHETIC = "Synthetic";

	//--------------------------- 回波信息 START ---------------------------
	public static final String WITH_HELD = "With_Held";
	/**
	 * "Overlap" is the attribute item and is a different string from the class value
	 * CLASS_OVERLAP_POINTS ("Overlap_Points").
	 */
	public static final String OVERLAP = "Overlap";
	/**
	 * The numbered items Return_1 to Return_8 are separate strings from RETURN_NO and
	 * RETURN_UNKNOWN above.
	 */
	public static final String RETURN_1 = "Return_1";
	public static final String RETURN_2 = "Return_2";
	public static final String RETURN_3 = "Return_3";
	public static final String RETURN_4 = "Return_4";
	public static final String RETURN_5 = "Return_5";
	public static final String RETURN_6 = "Return_6";
	public static final String RETURN_7 = "Return_7";
	public static final String RETURN_8 = "Return_8";
	//--------------------------- 回波信息 END -----------------------------

	// 分类信息
	public static final String CLASS_CREATED_NEVER_CLASSIFIED = "Created_Never_Classified";
	public static final String CLASS_UNCLASSIFIED = "Unclassified";
	public static final String CLASS_GROUND = "Ground";
	public static final String CLASS_LOW_VEGETATION = "Low_Vegetation";
	public static final String CLASS_MEDIUM_VEGETATION = "Medium_Vegetation";
	public static final String CLASS_HIGH_VEGETATION = "High_Vegetation";
	public static final String CLASS_BUILDING = "Building";
	public static final String CLASS_LOW_POINT_NOISE = "Low_Point_Noise";
	public static final String CLASS_MODEL_KEY_POINT = "Model_Key_Point";
	public static final String CLASS_RESERVED = "Reserved";
	public static final String CLASS_OVERLAP_POINTS = "Overlap_Points";
	public static final String CLASS_WATER = "Water";
	public static final String CLASS_RAIL = "Rail";
	public static final String CLASS_ROAD_SURFACE = "Road_Surface";
	/**
	 * This constant name and the next one are shorter than their values ("Wire_Guard_Shield",
	 * "Wire_Conductor_Phase"); only the value is what gets compared.
	 */
	public static final String CLASS_WIRE_GUARD = "Wire_Guard_Shield";
	public static final String CLASS_WIRE_CONDUCTOR = "Wire_Conductor_Phase";
	public static final String CLASS_TRANSMISSION_TOWER = "Transmission_Tower";
	public static final String CLASS_WIRE_STRUCTURE = "Wire_Structure";
	public static final String CLASS_BRIDGE_DECK = "Bridge_Deck";
	public static final String CLASS_HIGH_NOISE = "High_Noise";
	/**
	 * Unlike every earlier value, this one and the four that follow use spaces instead of
	 * underscores, so an underscore form such as "Overhead_Structure" will not match.
	 */
	public static final String CLASS_OVERHEAD_STRUCTURE = "Overhead Structure";
	public static final String CLASS_IGNORED_GROUND = "Ignored Ground";
	public static final String CLASS_SNOW = "Snow";
	public static final String CLASS_TEMPORAL_EXCLUSION = "Temporal Exclusion";
	public static final String CLASS_USER_DEFINABLE = "User Definable";

/**
 * Lists the return, attribute and numbered-return items first, then the classes, exactly as they
 * are declared; adding a constant requires adding it here too, or it will be missing from the
 * list.
 */
public static String[] getAllItemNames() {
			String[] fields = {RETURN_UNKNOWN, SINGLE, FIRST_OF_MANY, LAST_OF_MANY, ALL, RETURN_NO,
							INTENSITY, CLASS_CODE, SCAN_ANGLE, POINT_SOURCE, COLOR_R,
							COLOR_G, COLOR_B, MODEL_KEY, SYNTHETIC, WITH_HELD,
							OVERLAP, RETURN_1, RETURN_2, RETURN_3, RETURN_4,
							RETURN_5, RETURN_6, RETURN_7, RETURN_8,

							CLASS_CREATED_NEVER_CLASSIFIED, CLASS_UNCLASSIFIED, CLASS_GROUND,
							CLASS_LOW_VEGETATION, CLASS_MEDIUM_VEGETATION, CLASS_HIGH_VEGETATION,
							CLASS_BUILDING, CLASS_LOW_POINT_NOISE, CLASS_MODEL_KEY_POINT,
							CLASS_RESERVED, CLASS_OVERLAP_POINTS, CLASS_WATER,
							CLASS_RAIL, CLASS_ROAD_SURFACE, CLASS_WIRE_GUARD,
							CLASS_WIRE_CONDUCTOR, CLASS_TRANSMISSION_TOWER, CLASS_WIRE_STRUCTURE,
							CLASS_BRIDGE_DECK, CLASS_HIGH_NOISE, CLASS_OVERHEAD_STRUCTURE,
							CLASS_IGNORED_GROUND, CLASS_SNOW, CLASS_TEMPORAL_EXCLUSION,
							CLASS_USER_DEFINABLE };

			// Returns a copy, so changes a caller makes to the result never reach later calls.
			return fields.clone();
			}
}
