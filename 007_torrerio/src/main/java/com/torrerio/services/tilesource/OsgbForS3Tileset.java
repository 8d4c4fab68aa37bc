/*
 * OSGB tileset stored in S3-style object storage, reading, listing and writing through the given
 * S3DataOperator. The constructor parses metadata from the config object's bytes, and sub-tiles
 * are found by listing keys under the tiles path.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.S3DataOperator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OsgbForS3Tileset extends OsgbTilesetBase {

	private S3DataOperator s3DataOperator;
	public OsgbForS3Tileset(String config, S3DataOperator s3DataOperator) {
		super(config);
		this.s3DataOperator = s3DataOperator;
		// Must follow the s3DataOperator assignment, because getConfigBytes reads through it; a
		// failed read passes null to initMetadata.
		metaDta = initMetadata(getConfigBytes());
	}

	@Override
	protected byte[] getData(String filePath) {
		byte[] datas = null;
		try {
			datas = s3DataOperator.readEntitiesDataToByteArray(filePath);
		} catch (Exception e) {
			locLogger.info(e.getMessage(), e);
		}
		return datas;
	}

	@Override
	public byte[] getConfigBytes() {
		return getData(config);
	}

	@Override
	protected OSGBSubTileInfo[] getOsgbSubTileInfos(String tilesPath, String rootTileName, String rootTileSufix) {
		List<String> allTileNames = s3DataOperator.listEntitiesPathsByPrefix(tilesPath+"/"+"Tile");
		if (allTileNames != null) {
			List<OSGBSubTileInfo> subTileInfos = new ArrayList<>();
			for (String allTileName : allTileNames) {
				String tileName = StringUtils.substringAfterLast(allTileName, "/"); // 带后缀
				if (!tileName.equals(rootTileName + rootTileSufix)) { //过滤root瓦片
					// 非 Root 瓦片
					if (tileName.startsWith(rootTileName) && tileName.endsWith(rootTileSufix)) { //与瓦片组匹配上的子瓦片
						String rowCol = tileName.substring(0, tileName.indexOf(rootTileSufix));
						String[] rowColSp = rowCol.split("_");

						if (rowColSp.length == 6) {
							OSGBSubTileInfo subTile = new OSGBSubTileInfo();
							subTile.z = rowColSp[3];
							subTile.level = rowColSp[4];
							subTile.number = rowColSp[5];

							// Bytes are read for each sub-tile here and are null if that read
							// fails.
							subTile.tileData = getData(allTileName);
							subTileInfos.add(subTile);
						}
					}
				}
			}
			return subTileInfos.toArray(new OSGBSubTileInfo[subTileInfos.size()]);
		} else {
			return null;
		}

	}

	@Override
	protected void writeDataToFile(String filePath, byte[] data) throws PutTileFailedException {
		// Write failures are printed and passed on to the caller as PutTileFailedException.
		try {
			s3DataOperator.writeEntitiesDataFromByteArray(filePath, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PutTileFailedException("Failed to write data to " + filePath, e);
		}
	}
}
