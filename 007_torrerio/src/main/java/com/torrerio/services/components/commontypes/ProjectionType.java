package com.torrerio.services.components.commontypes;

/**
 * The projection type enumerator.<br/>
 * 
 */
public enum ProjectionType
{

	/**
	 * This enumeration value represents no projection.<br/>
	 * Coordinate reference system title "non projected coordinates".<br/>
	 */
	PRJ_NONPROJECTION(43000),
	/**
	 * This enumeration value represents normal longitude/latitude (unprojected) projection.<br/>
	 * Coordinate reference system title "Longitude / Latitude".<br/>
	 */
	PRJ_PLATE_CARREE(43001),
	/**
	 * This enumeration item stands for an Equidistant_Cylindrical map.<br/>
	 */
	PRJ_EQUIDISTANT_CYLINDRICAL(43002),
	/**
	 * This enumeration item represents a Miller cylindrical projection.
	 */
	PRJ_MILLER_CYLINDRICAL(43003),
	/**
	 * This enumeration item stands for a Mercator projection.<br/>
	 */
	PRJ_MERCATOR(43004),
	/**
	 * This enumeration item represents a Gauss Kruger projection.
	 */
	PRJ_GAUSS_KRUGER(43005),
	/**
	 * This enumeration item represents a Transverse Mercator projection.
	 */
	PRJ_TRANSVERSE_MERCATOR(43006),
	/**
	 * This enumeration item represents an Albers projection.
	 */
	PRJ_ALBERS(43007),
	/**
	 * This enumeration item represents a Sinusoidal projection.
	 */
	PRJ_SINUSOIDAL(43008),
	/**
	 * This enumeration item represents a Mollweide Projection.
	 */
	PRJ_MOLLWEIDE(43009),
	/**
	 * This enumeration item represents an Eckert VI projection.
	 */
	PRJ_ECKERT_VI(43010),
	/**
	 * This enumeration item represents an Eckert V projection.
	 */
	PRJ_ECKERT_V(43011),
	/**
	 * This enumeration item represents an Eckert IV projection.
	 */
	PRJ_ECKERT_IV(43012),
	/**
	 * This enumeration item represents an Eckert III projection.
	 */
	PRJ_ECKERT_III(43013),
	/**
	 * This enumeration item represents an Eckert II projection.
	 */
	PRJ_ECKERT_II(43014),
	/**
	 * This enumeration item represents an Eckert I projection.
	 */
	PRJ_ECKERT_I(43015),
	/**
	 * This enumeration item represents a Gall Stereographic projection.
	 */
	PRJ_GALL_STEREOGRAPHIC(43016),
	/**
	 * This enumeration item represents a Behrmann projection.
	 */
	PRJ_BEHRMANN(43017),
	/**
	 * This enumeration item represents a Winkel I projection.
	 */
	PRJ_WINKEL_I(43018),
	/**
	 * This enumeration item represents a Winkel II projection.
	 */
	PRJ_WINKEL_II(43019),
	/**
	 * This enumeration item represents a Lambert Conformal Conic projection.
	 */
	PRJ_LAMBERT_CONFORMAL_CONIC(43020),
	/**
	 * This enumeration item represents a Polyconic projection.
	 */
	PRJ_POLYCONIC(43021),
	/**
	 * This enumeration item represents a Quartic Authalic projection.
	 */
	PRJ_QUARTIC_AUTHALIC(43022),
	/**
	 * This enumeration item represents a Loximuthal projection.
	 */
	PRJ_LOXIMUTHAL(43023),
	/**
	 * This enumeration item represents a Bonne projection.
	 */
	PRJ_BONNE(43024),
	/**
	 * This enumeration item represents a Hotine projection.
	 */
	PRJ_HOTINE(43025),
	/**
	 * This enumeration item represents a Stereographic projection.
	 */
	PRJ_STEREOGRAPHIC(43026),
	/**
	 * This enumeration item represents a Equidistant Conic projection
	 */
	PRJ_EQUIDISTANT_CONIC(43027),
	/**
	 * This enumeration item represents a Cassini Projection.
	 */
	PRJ_CASSINI(43028),
	/**
	 * This enumeration item represents a van der Grinten I projection.
	 */
	PRJ_VAN_DER_GRINTEN_I(43029),
	/**
	 * This enumeration item represents a Robinson Projection.
	 */
	PRJ_ROBINSON(43030),
	/**
	 * This enumeration item represents a Two point equidistant projection.
	 */
	PRJ_TWO_POINT_EQUIDISTANT(43031),
	/**
	 * This enumeration item represents a Equidistant azimuthal projection.
	 */
	PRJ_EQUIDISTANT_AZIMUTHAL(43032),
	/**
	 * This enumeration item represents a Lambert azimuthal equal area projection.
	 */
	PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA(43033),
	/**
	 * This enumeration item represents a Conformal azimuthal projection.
	 */
	PRJ_CONFORMAL_AZIMUTHAL(43034),
	/**
	 * This enumeration item represents a Orthographic projection.
	 */
	PRJ_ORTHO_GRAPHIC(43035),
	/**
	 * This enumeration item represents a Gnomonic projection.
	 */
	PRJ_GNOMONIC(43036),
	/**
	 * This enumeration item represents a China azimuthal projection.
	 */
	PRJ_CHINA_AZIMUTHAL(43037),
	/**
	 * This enumeration item represents a Sanson flamsteed projection.
	 */
	PRJ_SANSON(43040),
	/**
	 * This enumeration item represents a Cylindrical Equal Area projection.
	 */
	PRJ_EQUALAREA_CYLINDRICAL(43041),
	/**
	 * This enumeration item represents a Hotine azimuth natorigin projection.
	 */
	PRJ_HOTINE_AZIMUTH_NATORIGIN(43042),
	/**
	 * This enumeration item represents a Oblique mercator projection.
	 */
	PRJ_OBLIQUE_MERCATOR(43043),
	/**
	 * This enumeration item represents a Hotine oblique mercator projection.
	 */
	PRJ_HOTINE_OBLIQUE_MERCATOR(43044),
	/**
	 * This enumeration item represents a Sphere mercator projection.
	 */
	PRJ_SPHERE_MERCATOR(43045),
	/**
	 * This enumeration item represents a Bonne South Orientated projection.
	 */
	PRJ_BONNE_SOUTH_ORIENTATED(43046),
	/**
	 * This enumeration item represents a Oblique stereographic projection.
	 */
	PRJ_OBLIQUE_STEREOGRAPHIC(43047),

	/**
	 * This enumeration item represents a Baidu Coordinate System
	 */
	PRJ_BAIDU_MERCATOR(43048),

	/**
	 * This enumeration item represents a China GCJ02 Coordinate System
	 */
	PRJ_GCJ02(910101),
	/**
	 * This enumeration item represents a WGS84 Coordinate System
	 */
	PRJ_WGS84(4326),
	/**
	 * This enumeration item represents a BD Coordinate System
	 */
	PRJ_BD(910102),
	/**
	 * This enumeration item represents a Mactor Coordinate System
	 */
	PRJ_MACTOR(3857),
	/**
	 * This enumeration item represents a China GCJ02 Mactor Coordinate System
	 */
	PRJ_GCJ02MACTOR(910111),
	/**
	 * This enumeration item represents a BD Mactor Coordinate System
	 */
	PRJ_BDMACTOR(910112),

	/**
	 * Rectified Skewed Orthomorphic projection. 修正的多倾角投影
	 */
	PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC(43049),

	/**
	 * Colombia UrbanProj projection. 哥伦比亚市区投影
	 */
	PRJ_COLOMBIA_URBAN(43050),

	/**
	 * This enumeration value represents unknown projection.<br/>
	 */
	PRJ_UNKNOWN(-1);

	/**
	 * The constructor always assigns this field. The code is stored once per constant and is the
	 * only data the enum carries.
	 */
	private int value = -1;

	/**
	 * Codes must stay unique across constants, because valueOf(int) maps a code back to exactly
	 * one constant. A new constant also needs its own case in valueOf, or its code comes back as
	 * PRJ_NONPROJECTION.
	 */
	private ProjectionType(int value)
	{
		this.value = value;
	}

	/**
	 * Get value.
	 * 
	 * @return The value.
	 */
	public int value()
	{
		// Returns the code given at declaration. For example, PRJ_MERCATOR gives 43004, and
		// valueOf(43004) gives PRJ_MERCATOR back.
		return this.value;
	}

	/**
	 * Convert from int to ProjectionType.
	 * 
	 * @param _value The numeric expression of the projection.
	 * @return The corresponding projection; or <em>PRJ_NONPROJECTION</em>, if none matches.
	 */
	public static ProjectionType valueOf(int _value)
	{
		// This overloads the generated valueOf(String) and never throws or returns null. Any code
		// without a case maps to PRJ_NONPROJECTION, so callers cannot tell an unmatched code from
		// a real 43000.
		ProjectionType projectionType;
		switch (_value)
		{
			// Only -1 yields PRJ_UNKNOWN. Unknown codes do not reach here; they go to the default
			// branch instead.
			case -1:
				projectionType = ProjectionType.PRJ_UNKNOWN;
				break;
			case 43000:
				projectionType = ProjectionType.PRJ_NONPROJECTION;
				break;
			case 43001:
				projectionType = ProjectionType.PRJ_PLATE_CARREE;
				break;
			case 43002:
				projectionType = ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
				break;
			case 43003:
				projectionType = ProjectionType.PRJ_MILLER_CYLINDRICAL;
				break;
			case 43004:
				projectionType = ProjectionType.PRJ_MERCATOR;
				break;
			case 43005:
				projectionType = ProjectionType.PRJ_GAUSS_KRUGER;
				break;
			case 43006:
				projectionType = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
				break;
			case 43007:
				projectionType = ProjectionType.PRJ_ALBERS;
				break;
			case 43008:
				projectionType = ProjectionType.PRJ_SINUSOIDAL;
				break;
			case 43009:
				projectionType = ProjectionType.PRJ_MOLLWEIDE;
				break;
			case 43010:
				projectionType = ProjectionType.PRJ_ECKERT_VI;
				break;
			case 43011:
				projectionType = ProjectionType.PRJ_ECKERT_V;
				break;
			case 43012:
				projectionType = ProjectionType.PRJ_ECKERT_IV;
				break;
			case 43013:
				projectionType = ProjectionType.PRJ_ECKERT_III;
				break;
			case 43014:
				projectionType = ProjectionType.PRJ_ECKERT_II;
				break;
			case 43015:
				projectionType = ProjectionType.PRJ_ECKERT_I;
				break;
			case 43016:
				projectionType = ProjectionType.PRJ_GALL_STEREOGRAPHIC;
				break;
			case 43017:
				projectionType = ProjectionType.PRJ_BEHRMANN;
				break;
			case 43018:
				projectionType = ProjectionType.PRJ_WINKEL_I;
				break;
			case 43019:
				projectionType = ProjectionType.PRJ_WINKEL_II;
				break;
			case 43020:
				projectionType = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
				break;
			case 43021:
				projectionType = ProjectionType.PRJ_POLYCONIC;
				break;
			case 43022:
				projectionType = ProjectionType.PRJ_QUARTIC_AUTHALIC;
				break;
			case 43023:
				projectionType = ProjectionType.PRJ_LOXIMUTHAL;
				break;
			case 43024:
				projectionType = ProjectionType.PRJ_BONNE;
				break;
			case 43025:
				projectionType = ProjectionType.PRJ_HOTINE;
				break;
			case 43026:
				projectionType = ProjectionType.PRJ_STEREOGRAPHIC;
				break;
			case 43027:
				projectionType = ProjectionType.PRJ_EQUIDISTANT_CONIC;
				break;
			case 43028:
				projectionType = ProjectionType.PRJ_CASSINI;
				break;
			case 43029:
				projectionType = ProjectionType.PRJ_VAN_DER_GRINTEN_I;
				break;
			case 43030:
				projectionType = ProjectionType.PRJ_ROBINSON;
				break;
			case 43031:
				projectionType = ProjectionType.PRJ_TWO_POINT_EQUIDISTANT;
				break;
			case 43032:
				projectionType = ProjectionType.PRJ_EQUIDISTANT_AZIMUTHAL;
				break;

			case 43033:
				projectionType = ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
				break;
			case 43034:
				projectionType = ProjectionType.PRJ_CONFORMAL_AZIMUTHAL;
				break;
			case 43035:
				projectionType = ProjectionType.PRJ_ORTHO_GRAPHIC;
				break;
			case 43036:
				projectionType = ProjectionType.PRJ_GNOMONIC;
				break;
			case 43037:
				projectionType = ProjectionType.PRJ_CHINA_AZIMUTHAL;
				break;

			// No constant holds 43038 or 43039, so those two codes fall through to the default,
			// PRJ_NONPROJECTION.
			case 43040:
				projectionType = ProjectionType.PRJ_SANSON;
				break;
			case 43041:
				projectionType = ProjectionType.PRJ_EQUALAREA_CYLINDRICAL;
				break;

			case 43042:
				projectionType = ProjectionType.PRJ_HOTINE_AZIMUTH_NATORIGIN;
				break;

			case 43043:
				projectionType = ProjectionType.PRJ_OBLIQUE_MERCATOR;
				break;

			case 43044:
				projectionType = ProjectionType.PRJ_HOTINE_OBLIQUE_MERCATOR;
				break;

			case 43045:
				projectionType = ProjectionType.PRJ_SPHERE_MERCATOR;
				break;

			case 43046:
				projectionType = ProjectionType.PRJ_BONNE_SOUTH_ORIENTATED;
				break;

			case 43047:
				projectionType = ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
				break;

			case 43048:
				projectionType = ProjectionType.PRJ_BAIDU_MERCATOR;
				break;

			case 43049:
				projectionType = ProjectionType.PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC;
				break;
			case 43050:
				projectionType = ProjectionType.PRJ_COLOMBIA_URBAN;
				break;

			// These codes lie outside the consecutive 43000 block. Case order does not matter, but
			// a repeated label would stop compilation.
			case 910101:
				projectionType = ProjectionType.PRJ_GCJ02;
				break;

			case 4326:
				projectionType = ProjectionType.PRJ_WGS84;
				break;

			case 910102:
				projectionType = ProjectionType.PRJ_BD;
				break;

			case 3857:
				projectionType = ProjectionType.PRJ_MACTOR;
				break;

			case 910111:
				projectionType = ProjectionType.PRJ_GCJ02MACTOR;
				break;

			case 910112:
				projectionType = ProjectionType.PRJ_BDMACTOR;
				break;

			// This branch also receives 0 and every negative code except -1.
			default:
				projectionType = ProjectionType.PRJ_NONPROJECTION;
		}

		return projectionType;
	}

}
