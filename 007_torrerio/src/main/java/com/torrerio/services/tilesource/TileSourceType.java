/*
 * Lists the kinds of tile source a TileSourceInfo can name in its type field.
 */
package com.torrerio.services.tilesource;

/**
 * 切片类型
 *
 */
public enum TileSourceType {
	SMTiles,
	FastDFS,
	Hazelcast,
	UTFGrid,
	SVTiles,
	Remote,
	UGCV5,
	MongoDB,
	UserDefined,
	GeoPackage,
	MBTiles,
	GDP,
	OTS,
	ZXY,
	MVTSQLite,
	OSGB,
	TERRAIN,
	REALSPACEIMAGE,
	THREEDTILES
}
