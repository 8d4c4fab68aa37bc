/*
 * Each of the thirty-eight constants has equal value and UGC value, running from 0 to 37 in
 * declaration order, so parse and parseUGCValue return the same constant for any number. Name
 * lookup ignores case, so "dmspatial" finds DMSPatial.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class EngineType extends Enum {

    private EngineType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final EngineType ARCSDE_ORACLE = new EngineType(0, 0);
    public static final EngineType BEYONDB = new EngineType(1, 1);
    public static final EngineType DB2 = new EngineType(2, 2);
    public static final EngineType DM = new EngineType(3, 3);
    public static final EngineType DMSPatial = new EngineType(4, 4);
    public static final EngineType ES = new EngineType(5, 5);
    public static final EngineType GANOS = new EngineType(6, 6);
    public static final EngineType GBASE = new EngineType(7, 7);
    public static final EngineType HIGHGODB = new EngineType(8, 8);
    public static final EngineType HWPOSTGRESQL = new EngineType(9, 9);
    public static final EngineType IMAGEPLUGINS = new EngineType(10, 10);
    public static final EngineType KDB = new EngineType(11, 11);
    public static final EngineType KINGBASE = new EngineType(12, 12);
    public static final EngineType MEMORY = new EngineType(13, 13);
    public static final EngineType MONGODB = new EngineType(14, 14);
    public static final EngineType MYSQL = new EngineType(15, 15);
    public static final EngineType MYSQLPlus = new EngineType(16, 16);
    public static final EngineType ORACLEPLUS = new EngineType(17, 17);
    public static final EngineType ORACLESPATIAL = new EngineType(18, 18);
    public static final EngineType PGGIS = new EngineType(19, 19);
    public static final EngineType POSTGRESQL = new EngineType(20, 20);
    public static final EngineType SDE = new EngineType(21, 21);
    public static final EngineType SHENTONG = new EngineType(22, 22);
    public static final EngineType SINODB = new EngineType(23, 23);
    public static final EngineType SQLPLUS = new EngineType(24, 24);
    public static final EngineType SQLSPATIAL = new EngineType(25, 25);
    public static final EngineType UDB = new EngineType(26, 26);
    public static final EngineType UDBX = new EngineType(27, 27);
    public static final EngineType VECTORFILE = new EngineType(28, 28);
    public static final EngineType YUKON = new EngineType(29, 29);
    public static final EngineType XUGU = new EngineType(30, 30);
    public static final EngineType OGC = new EngineType(31, 31);
    public static final EngineType ISERVERREST = new EngineType(32, 32);
    public static final EngineType SUPERMAPCLOUD = new EngineType(33, 33);
    public static final EngineType GOOGLEMAPS = new EngineType(34, 34);
    public static final EngineType BAIDUMAPS = new EngineType(35, 35);
    public static final EngineType BINGMAPS = new EngineType(36, 36);
    public static final EngineType OPENSTREETMAPS = new EngineType(37, 37);
}
