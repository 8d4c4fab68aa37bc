/*
 * Plain holder for the metadata of one las file, as returned in the array from
 * LasToolkitNative.jni_GetMetadata. Every field is read and written only through its getter and
 * setter, with no checks or derived values. LasToolkit keys its result map by getFilePath, so that
 * field identifies the record there.
 */
package com.torrerio.data;

/**
 * las文件源数据信息
 */
public class LasFileMetaData {
	private String filePath;					// 文件名
	private String generateSoftware;			// 为las创建文件的软件ID
	private String createTime;					// 创建文件的月份和年份
	private String version;						// 版本
	/**
	 * A raw integer code that is stored as given; nothing here checks its range.
	 */
	private int pointFormat;					// 点记录ID
	private long pointRecordLength;				// 点记录长度
	private long pointsNumber;					// 点数量
	private Rectangle2D bounds;					// 点云数据在平面坐标系中的的Bounds
	/**
	 * Both Z bounds default to 0.0 until set, so a record whose setters were never called reads as
	 * a zero-height range.
	 */
	private double maxZ;						// Z轴最大值
	private double minZ;						// Z轴最小值
	/**
	 * Stays null until setPrjCoordSys is called, so callers of getPrjCoordSys must handle null.
	 */
	private PrjCoordSys prjCoordSys = null;  	//坐标系统

	public String getFilePath() {
		return filePath;
	}

	public String getGenerateSoftware() {
		return generateSoftware;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getVersion() {
		return version;
	}

	public int getPointFormat() {
		return pointFormat;
	}

	public long getPointRecordLength() {
		return pointRecordLength;
	}

	public long getPointsNumber() {
		return pointsNumber;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public double getMinZ() {
		return minZ;
	}

	public PrjCoordSys getPrjCoordSys() {
		return prjCoordSys;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setGenerateSoftware(String generateSoftware) {
		this.generateSoftware = generateSoftware;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPointFormat(int pointFormat) {
		this.pointFormat = pointFormat;
	}

	public void setPointRecordLength(long pointRecordLength) {
		this.pointRecordLength = pointRecordLength;
	}

	public void setPointsNumber(long pointsNumber) {
		this.pointsNumber = pointsNumber;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public void setMaxZ(double maxZ) {
		this.maxZ = maxZ;
	}

	public void setMinZ(double minZ) {
		this.minZ = minZ;
	}

	public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
		this.prjCoordSys = prjCoordSys;
	}
}
