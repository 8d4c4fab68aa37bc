/*
 * Shared constants for the image service: data field names, a date pattern, CRS URIs, file
 * suffixes, media types, STAC projection keys, timing-log labels, cache, pool, tile and legend
 * sizes, and scale tolerances. Every member is static final and the class cannot be instantiated,
 * so all values are read through the class name.
 */
package com.torrerio.imageservice.components;

public class Constants {

      public static final String FIELD_SMID = "SmID";
      public static final String FIELD_SMUSERID = "SmUserID";
      public static final String FIELD_SMINFO = "SmInfo";
      public static final String FIELD_SMGEOMETRY = "SmGeometry";

      public static final String FIELD_SMFILEHASH = "SmFileHash";
      public static final String FIELD_SMPATH = "SmPath";
      public static final String FIELD_SMFILENAME = "SmFileName";

      public static final String FIELD_THUMBNAIL = "Thumbnail";

      /**
       * The pattern letters follow Java date formatting: four-digit year, two-digit month and day
       * separated by slashes, then 24-hour hours (HH), minutes and seconds separated by colons.
       */
      public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
      /**
       * Padded with a space on each side so condition strings can be joined with it directly,
       * without adding separators.
       */
      public static final String AND = " AND ";
      //context key
      public static final String RESOLUTIONMAP_CONTEXT_KEY = "resolutionMap";
      //crs
      public static final String DEFAULT_CRS84 = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";
      /**
       * Appending a numeric EPSG code to this prefix yields the OGC URI for that code; combined
       * with DEFAULT_EPSG_CODE it forms the URI for EPSG 4326.
       */
      public static final String OPENGIS_CRS_EPSG_PREFIX = "http://www.opengis.net/def/crs/EPSG/0/";
      public static final String JSON_SUFFIX = ".json";
      public static final String TIFF_SUFFIX = ".tif";

      /**
       * The application=geotiff parameter marks the content as GeoTIFF while keeping image/tiff as
       * the base type.
       */
      public static final String MEDIA_TYPE_TIFF = "image/tiff; application=geotiff";
      public static final String MEDIA_TYPE_PNG = "image/png";
      public static final String MEDIA_TYPE_WEBP = "image/webp";
      public static final String MEDIA_TYPE_XML = "text/xml";

      public static final String MIME_YAML = "text/x-yaml;charset=utf-8";

      public static final String ASSETS_TYPE_DATA = "data";
      public static final String ASSETS_TYPE_THUMBNAIL = "thumbnail";
      public static final String ASSETS_TYPE_OVERVIEW = "overview";
      public static final String ASSETS_TYPE_METADATA = "metadata";

      public static final String SM_IMAGETIME = "ImageTime";
      public static final String SM_ADDTIME = "AddTime";

      //projection extension 关键字
      public static final String PROJECTION_SCHEMA_EPSG = "proj:epsg";
      /**
       * Together with the key declared above, these are the property names of the STAC projection
       * extension.
       */
      public static final String PROJECTION_SCHEMA_BBOX = "proj:bbox";
      public static final String PROJECTION_SCHEMA_SHAPE = "proj:shape";
      public static final String PROJECTION_SCHEMA_TRANSFORM = "proj:transform";

      //【用于测试接口性能】
      public static final String DEBUG_Z = "Z:";
      /**
       * The labels are concatenated with values: DEBUG_Z + 3 + DEBUG_X + 5 + DEBUG_Y + 7 gives
       * "Z:3 X:5 Y:7". The leading spaces on the X, Y and ms labels keep the parts apart.
       */
      public static final String DEBUG_X = " X:";
      public static final String DEBUG_Y = " Y:";
      public static final String DEBUG_OUTPUT = "Output:";
      public static final String DEBUG_TILECACHE = "Tile Cache:";
      public static final String DEBUG_MEMORYCACHE = "Memory Cache:";
      public static final String DEBUG_GETDATA = "GetData:";
      public static final String DEBUG_DRAW = "Draw:";
      public static final String DEBUG_MS = " ms";

      public static final int CACHE_MAX_COUNT = 100;
      public static final int IMAGEPOOL_MAX_SIZE = 64;
      public static final int TILE_MAX_LEVEL = 23;
      public static final int DEFAULT_DPI = 96;

      public static final int LEGEND_CELL_HEIGHT = 20;
      public static final int LEGEND_CELL_WIDTH = 20;

      public static final int TILE_SIZE_128 = 128;
      public static final int TILE_SIZE_256 = 256;
      public static final int TILE_SIZE_512 = 512;
      public static final int DEFAULT_EPSG_CODE = 4326;
      public static final int DEFAULT_STATUSMANAGER_COUNT = 64;

      /**
       * Declared as a double so that dividing a byte count by it gives a fractional result instead
       * of an integer quotient, e.g. 1536 / MEMORY_UNIT = 1.5.
       */
      public static final double MEMORY_UNIT = 1024D;
      public static final int MAX_COLORS = 256;

      public static final String MONGO_METADATA = "metadatas";
      public static final String MONGO_MAPNAME = "mapName";
      public static final String MONGO_TILESETNAME = "tilesetName";
      public static final String MONGO_SCALE = "scaleDenominators";

      public static final int COMPACT_FILE_HEADER_LEN = 12;
      public static final String THUMB_STR = "_thumb_";
      public static final String UDBX_SUFFIX = ".udbx";
      public static final int MAX_CPU_PERCENTAGE = 100;
      /**
       * Exactly half of MAX_CPU_PERCENTAGE.
       */
      public static final int HALF_CPU_PERCENTAGE = 50;

      public static final double MIN_SCALE = 1e-9d;
      /**
       * One tenth of MIN_SCALE.
       */
      public static final double SCALE_PRECISION = 1e-10d;
      public static final int TILE_INFO_PRECISION = 22;
      public static final int DEFAULT_CELL_UNIT = 400;

      /**
       * The private constructor blocks instantiation, so the constants can only be reached
       * statically.
       */
      private Constants() {

      }

}
