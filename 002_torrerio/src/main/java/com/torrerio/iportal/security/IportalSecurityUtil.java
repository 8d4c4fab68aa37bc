/*
 * Builds colon-separated permission strings of the form iportal:resource:type:id:read for maps,
 * data, scenes and insights, and holds the part constants used to compose such strings. Each
 * reader joins its five parts through appendPermission into a StringBuilder whose initial capacity
 * comes from a length computed once, using the widest positive int as the id.
 */
package com.torrerio.iportal.security;

public final class IportalSecurityUtil {

	/**
	 * 权限点分割符
	 */
	public static final String SEPERATOR = ":";


	/**
	 * 权限点的一部分
	 */
	public static final String PERM_PART_IPORTAL = "iportal";

	public static final String PERM_PART_WEB = "web";

	public static final String PERM_PART_READ = "read";

	public static final String PERM_PART_CREATE = "create";

	public static final String PERM_PART_UPDATE = "update";

	public static final String PERM_PART_DELETE = "delete";

	public static final String PERM_PART_SEARCH_MAP = "search@map";

	public static final String PERM_PART_RESOURCE = "resource";

	public static final String PERM_PART_MAP = "map";

	public static final String PERM_PART_DATA = "data";

	public static final String PERM_PART_DATAS = "datas";

	public static final String PERM_PART_MAPS = "maps";

	public static final String PERM_PART_SCENES = "scenes";

	public static final String PERM_PART_SCENE = "scene";

    public static final String PERM_PART_APPLY_INFO = "applyinfo";

    public static final String PERM_PART_FILE_SYSTEM = "filesystem";

    public static final String PERM_PART_FILE = "file";

    public static final String PERM_PART_SEARCH_SCENE = "search@scene";

    public static final String PERM_PART_INSIGHTS = "insights";

    public static final String PERM_PART_SEARCH_INSIGHTS = "search@insights";

    public static final String PERM_PART_DOWNLOAD_DATA = "download@data";

    /**
     * Uses Integer.MAX_VALUE's ten digits as the id width: 7+8+4+10+4 characters plus 5, one per
     * part, gives 38. That is one more than the 37 characters of the string, and it serves only as
     * an initial capacity, since the builder grows if needed.
     */
    private static final int DATA_PERM_LENGTH = permissionLength(PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_DATA,
			String.valueOf(Integer.MAX_VALUE), PERM_PART_READ);

	private static final int MAP_PERM_LENGTH = permissionLength(PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_MAP,
			String.valueOf(Integer.MAX_VALUE), PERM_PART_READ);

	private static final int SCENE_PERM_LENGTH = permissionLength(PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_SCENE,
			String.valueOf(Integer.MAX_VALUE), PERM_PART_READ);

	private static final int INSIGHTS_PERM_LENGTH = permissionLength(PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_INSIGHTS,
			String.valueOf(Integer.MAX_VALUE), PERM_PART_READ);


	// / 读取地图的权限
	public static String readMap(int mapId) {
		// For example, readMap(12) yields iportal:resource:map:12:read.
		return appendPermission(new StringBuilder(DATA_PERM_LENGTH), PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_MAP,
				String.valueOf(mapId), PERM_PART_READ).toString();
	}

	// / 读取数据的权限
	public static String readData(int dataId) {
		return appendPermission(new StringBuilder(MAP_PERM_LENGTH), PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_DATA,
				String.valueOf(dataId), PERM_PART_READ).toString();
	}

	// / 读取场景的权限
	public static String readScene(int scenesId) {
		return appendPermission(new StringBuilder(SCENE_PERM_LENGTH), PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_SCENE,
				String.valueOf(scenesId), PERM_PART_READ).toString();
	}

	// / 读取洞察的权限
	public static String readInsights(int insightsId) {
		return appendPermission(new StringBuilder(SCENE_PERM_LENGTH), PERM_PART_IPORTAL, PERM_PART_RESOURCE, PERM_PART_INSIGHTS,
				String.valueOf(insightsId), PERM_PART_READ).toString();
	}


	/**
	 * Needs at least one part, because permParts[0] is read unconditionally. A separator goes only
	 * between parts, never before the first or after the last.
	 */
	private static StringBuilder appendPermission(StringBuilder sb, String... permParts) {
		sb.append(permParts[0]);
		for (int i = 1; i < permParts.length; i++)
			sb.append(SEPERATOR).append(permParts[i]);
		return sb;
	}

	/**
	 * Adds one per part on top of the characters, which is one more than the separators that a
	 * join needs.
	 */
	private static int permissionLength(String... permParts) {
		int length = permParts.length;
		for (String perm : permParts)
			length += perm.length();
		return length;
	}

}
