/*
 * Generates map grids from a MapGridParam and writes each one as a new vector dataset in a given
 * datasource, as points, lines, regions or CAD geometry with labels. createMapGrid checks its
 * inputs and picks one builder from the requested dataset type. Each builder creates the dataset
 * through createDataset, sets its coordinate system with applyCoordSys, opens a dynamic recordset,
 * adds geometries between a batch begin and update, then disposes the recordset. Every builder
 * reads the same param and draws either a quadrangle grid laid out from left and bottom by cell
 * width and height, or a pointy-top hexagon grid laid out from left and top by cell length.
 * Quadrangle line and CAD grids are made of full-length lines from createHorizontalLine and
 * createVerticalLine, which insert extra vertices for smoothness.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextPart;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.utils.StringUtils;

import java.text.DecimalFormat;

public class MapGrid {
	/**
	 * Grid settings read by every builder on each call; the reference is kept as given, so later
	 * changes to that object affect later grids.
	 */
	private MapGridParam param;

	public MapGrid(MapGridParam param) {
		this.param = param;
	}
	
	/**
	 * Adds the grid's vertices as points. For a quadrangle it adds one point per line
	 * intersection, (columnLineCount+1)×(rowLineCount+1) in all, column by column from the
	 * lower-left; for example 2 columns and 3 rows give 3×4 = 12 points. For a hexagon it adds
	 * each shared vertex once, as the comments below describe. Returns null when the dataset
	 * cannot be created.
	 */
	private DatasetVector buildPointGrid(Datasource datasource, String datasetName) {
		DatasetVector dtGrid = null;
		try {
			dtGrid = createDataset(datasource, datasetName, DatasetType.POINT);
			if (dtGrid == null) {
				return null;
			}
			applyCoordSys(dtGrid);
			Recordset recordset = dtGrid.getRecordset(true, CursorType.DYNAMIC);
			int hPointCount = param.getRowLineCount() + 1;
			int vPointCount = param.getColumnLineCount() + 1;
			
			// Every point is added between this batch begin and the update after the loops.
			recordset.getBatch().begin();
			if (param.getGridShape() == MapGridShape.QUADRANGLE) {
				for (int i = 0; i < vPointCount; i++) {
					Double x = param.getLeft()+i*param.getCellWidth();
					for (int j = 0; j < hPointCount; j++) {
						Double y = param.getBottom()+j*param.getCellHeight();
						GeoPoint pt = new GeoPoint(x, y);
						recordset.addNew(pt);
						// Each geometry is disposed right after addNew, since it is not used
						// again.
						pt.dispose();					
					}
				}
			} else if (param.getGridShape() == MapGridShape.HEXAGON) {
				Double cellLength = param.getCellLength();
				for (int i = 0; i < param.getRowLineCount(); i++) {
					for (int j = 0; j < param.getColumnLineCount(); j++) {
						// Rows are 1.5·L apart going down from top, with row 0's centre L below
						// top so its top vertex touches top; columns are 2·L·cos30° (L√3) apart,
						// and odd rows start half a cell further right. With L = 1 and left = top
						// = 0, cell (0,0) centres at (0.866, -1) and cell (1,0) at (1.732, -2.5).
						Point2D center = new Point2D(param.getLeft()+(i%2==0?cellLength*Math.cos(Math.PI/6):2*cellLength*Math.cos(Math.PI/6))+j*2*cellLength*Math.cos(Math.PI/6), param.getTop()-3/2.0*i*cellLength-cellLength);
						// Vertices 1 to 6 run top, upper-left, lower-left, bottom, lower-right,
						// upper-right, each at distance L from the centre.
						GeoPoint geoPoint1 = new GeoPoint(new Point2D(center.getX(), center.getY()+cellLength));
						GeoPoint geoPoint2 = new GeoPoint(new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2));
						GeoPoint geoPoint3 = new GeoPoint(new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2));
						GeoPoint geoPoint4 = new GeoPoint(new Point2D(center.getX(), center.getY()-cellLength));
						GeoPoint geoPoint5 = new GeoPoint(new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2));
						GeoPoint geoPoint6 = new GeoPoint(new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2));
						// Each cell adds only its top and upper-right vertices, plus its upper-left
						// on the first column, because the other vertices belong to neighbouring
						// cells. The lower vertices are added only on the first column of an even row, the last
						// column of an odd row, or the last row.
						recordset.addNew(geoPoint1);
						if (j == 0) {
							recordset.addNew(geoPoint2);
						}
						recordset.addNew(geoPoint6);
						if (i%2==0) {
							if (j == 0) {
								recordset.addNew(geoPoint3);
							}
						} else if (j == param.getColumnLineCount()-1 && i != param.getRowLineCount()-1) {
							recordset.addNew(geoPoint5);
						}
						// The last row has no row below it to supply bottom vertices, so its
						// lower-right and bottom vertices are added here, and the lower-left
						// too on the first column of an odd row.
						if (i == param.getRowLineCount()-1) {
							if (j == 0 && i%2 != 0) {
								recordset.addNew(geoPoint3);
							}
							recordset.addNew(geoPoint5);
							recordset.addNew(geoPoint4);						
						}
						geoPoint1.dispose();
						geoPoint2.dispose();
						geoPoint3.dispose();
						geoPoint4.dispose();
						geoPoint5.dispose();
						geoPoint6.dispose();			
					}
				}
			}
			recordset.getBatch().update();
			recordset.dispose();
		} catch (Exception e) {
			throw e;
		}
		return dtGrid;
	}
	
	/**
	 * Returns null without creating anything for a null datasource or a null or empty name, and
	 * null for any dataset type other than POINT, LINE, REGION or CAD; a builder can also return
	 * null, and exceptions from the builders propagate unchanged.
	 */
	public DatasetVector createMapGrid(DatasetType dataSetType, Datasource datasource, String datasetName) {
		try {
			if (datasource == null || StringUtils.isNullOrEmpty(datasetName)) {
				return null;
			}
			if (dataSetType == DatasetType.POINT) {
				return buildPointGrid(datasource, datasetName);
			} else if (dataSetType == DatasetType.LINE) {
				return buildLineGrid(datasource, datasetName);
			} else if (dataSetType == DatasetType.REGION) {
				return buildRegionGrid(datasource, datasetName);
			} else if (dataSetType == DatasetType.CAD) {
				return buildCadGrid(datasource, datasetName);
			}
		} catch (Exception e) {
			throw e;
		}
		return null;
	}
	
	/**
	 * A kilometre grid gets a planar non-earth system measured in meters; a longitude-latitude
	 * grid gets a geographic system on WGS 1984. For any other grid type the dataset keeps the
	 * coordinate system it was created with.
	 */
	private void applyCoordSys(DatasetVector grid) {
		if (param.getGridType() == MapGridType.KM_GRID) {
			grid.setPrjCoordSys(new PrjCoordSys(PrjCoordSysType.PCS_NON_EARTH));
			grid.getPrjCoordSys().setDistanceUnit(Unit.METER);
		} else if (param.getGridType() == MapGridType.LONGITUDE_LATITUDE_GRID) {
			grid.setPrjCoordSys(new PrjCoordSys(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE));
			grid.getPrjCoordSys().getGeoCoordSys().setType(GeoCoordSysType.GCS_WGS_1984);
		}
	}
	
	/**
	 * Writes the same lines as buildLineGrid into a CAD dataset, and for a quadrangle grid with
	 * showGrid set, also a text label at both ends of each line giving its coordinate.
	 */
	private DatasetVector buildCadGrid(Datasource datasource,String datasetName) {
		DatasetVector grid = null;
		try {
			grid = createDataset(datasource, datasetName, DatasetType.CAD);
			int iVLines = param.getRowLineCount() + 1;
			int iHLines = param.getColumnLineCount() + 1;
			double left = param.getLeft(), bottom = param.getBottom();
			double dVCellSize = param.getCellWidth(), dHCellSize = param.getCellHeight();
			// Extra vertices per cell edge, 2^smoothness − 2: smoothness 3 gives 6, splitting each
			// edge into 7 steps, while smoothness 1 gives 0, so only cell corners are emitted.
			int iCurveLine = (int)Math.pow(2,param.getSmoothness())-2;
			applyCoordSys(grid);
			Recordset recSet = grid.getRecordset(true, CursorType.DYNAMIC);
			recSet.getBatch().begin();
			if (param.getGridShape() == MapGridShape.QUADRANGLE) {
				// One horizontal line per row boundary, rowLineCount+1 of them at y = bottom +
				// k·cellHeight, each spanning columnLineCount cells.
				for (int iHLine = 0; iHLine < iVLines; iHLine++) {
					double y =  bottom + iHLine *dHCellSize;
					GeoLine geoHLine = createHorizontalLine(left, y, iCurveLine, param.getColumnLineCount());
					recSet.addNew(geoHLine);
					if (param.isShowGrid()) {
						String sLabel  = "";			
						double dLabelX, dLabelY;
						// A longitude-latitude grid labels in degrees-minutes-seconds, any other
						// grid type as a decimal with at most 2 fraction digits.
						if (param.getGridType() == MapGridType.LONGITUDE_LATITUDE_GRID) {
							sLabel = MapGrid.convertDegreeToDMS(y);	
						} else {
							sLabel = toString(y, 2);
						}
						TextPart textPart = null;
						GeoText geoText = null;
						// Labels sit a fifth of a cell width beyond the line's left and right
						// bounds, at the line's y; the bounds include the major-division overhang
						// when that is on, so the labels move out with it.
						dLabelX = geoHLine.getBounds().getLeft() - dVCellSize / 5;
						dLabelY = geoHLine.getBounds().getBottom();
						Point2D point = new Point2D(dLabelX, dLabelY);     // 创建标签的锚点
						textPart = new TextPart(sLabel, point);
						geoText = new GeoText(textPart, param.getLabelStyle());
						recSet.addNew(geoText);
						geoText.dispose();
						dLabelX = geoHLine.getBounds().getRight() + dVCellSize / 5;
						Point2D point1 = new Point2D(dLabelX, dLabelY);     // 创建标签的锚点
						TextPart textPart1 = new TextPart(sLabel, point1);
						GeoText geoText1 = new GeoText(textPart1, param.getLabelStyle());
						recSet.addNew(geoText1);
						geoText1.dispose();
					}
					geoHLine.dispose();
				}
				// One vertical line per column boundary, columnLineCount+1 of them, each spanning
				// rowLineCount cells.
				for (int iVLine = 0; iVLine < iHLines; iVLine++) {
					double x = left + iVLine * dVCellSize;
					GeoLine geoVLine =createVerticalLine(x, bottom, iCurveLine, param.getRowLineCount());
					recSet.addNew(geoVLine);
					if (param.isShowGrid()) {
						String sLabel = "";
						double dLabelX, dLabelY;
						if (param.getGridType() == MapGridType.LONGITUDE_LATITUDE_GRID) {
							sLabel = MapGrid.convertDegreeToDMS(x);
						} else {
							sLabel = toString(x, 2);
						}					
						TextPart textPart = null;
						GeoText geoText = null;
						// Vertical-line labels are anchored at the line's x, a fifth of a cell
						// height below its bottom, and the second one the same distance above its
						// top.
						dLabelX = geoVLine.getBounds().getLeft();
						dLabelY = geoVLine.getBounds().getBottom() - dHCellSize / 5;
						Point2D point = new Point2D(dLabelX, dLabelY);     // 创建标签的锚点
						textPart = new TextPart(sLabel, point);
						TextStyle textStyle = param.getLabelStyle();
						geoText = new GeoText(textPart, textStyle);
						recSet.addNew(geoText);
						geoText.dispose();
						dLabelX = geoVLine.getBounds().getRight();
						dLabelY = geoVLine.getBounds().getTop() + dHCellSize / 5;
						Point2D point1 = new Point2D(dLabelX, dLabelY);     // 创建标签的锚点
						TextPart textPart1 = new TextPart(sLabel, point1);
						GeoText geoText1 = new GeoText(textPart1, textStyle);
						recSet.addNew(geoText1);
						geoText1.dispose();
					}
					geoVLine.dispose();
				}
			} else if (param.getGridShape() == MapGridShape.HEXAGON) {
				// Hexagon CAD grids get no labels; each cell is one closed line whose vertices run
				// clockwise from the top with the first repeated at the end, so edges shared by
				// neighbouring cells are stored twice.
				Double cellLength = param.getCellLength();
				for (int i = 0; i < param.getRowLineCount(); i++) {
					for (int j = 0; j < param.getColumnLineCount(); j++) {
						Point2D center = new Point2D(param.getLeft()+(i%2==0?cellLength*Math.cos(Math.PI/6):2*cellLength*Math.cos(Math.PI/6))+j*2*cellLength*Math.cos(Math.PI/6), param.getTop()-3/2.0*i*cellLength-cellLength);
						Point2D geoPoint1 = new Point2D(center.getX(), center.getY()+cellLength);
						Point2D geoPoint2 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D geoPoint3 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint4 = new Point2D(center.getX(), center.getY()-cellLength);
						Point2D geoPoint5 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint6 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D[] pointArray = {geoPoint1,geoPoint2,geoPoint3,geoPoint4,geoPoint5,geoPoint6,geoPoint1};
						GeoLine geoLine = new GeoLine(new Point2Ds(pointArray));
						recSet.addNew(geoLine);
						geoLine.dispose();
					}
				}
			}
			recSet.getBatch().update();
			recSet.dispose();

		} catch (Exception e) {
			throw e;
		}
		return grid;
	}
	
	/**
	 * Formats d with the DecimalFormat pattern "#." followed by one '#' per allowed fraction
	 * digit, so trailing zeros are dropped and the decimal separator, taken from the default
	 * locale, appears only when needed; -1 trims the pattern to "#", giving no fraction. For
	 * example toString(12.3456, 2) gives "12.35" and toString(12.5, 2) gives "12.5".
	 */
	public String toString(double d,int digitsCount){
		StringBuilder formatstringBuilder = new StringBuilder("#.");
		if(digitsCount == -1){
			formatstringBuilder.setLength(formatstringBuilder.length() - 1);
		} else if (digitsCount ==0) {
			formatstringBuilder.append("#");
		} else{
			for (int i = 0; i < digitsCount; i++) {
				formatstringBuilder.append("#");
			}
		}
		DecimalFormat format = new DecimalFormat(formatstringBuilder.toString());
		return format.format(d);
	}
	
	/**
	 * Splits decimal degrees into whole degrees, minutes and seconds, each truncated toward zero
	 * rather than rounded, so 12.75 gives "12°45′0″". For negative input the sign stays on the
	 * degrees and minutes and seconds are made positive, so −12.5 gives "-12°30′0″"; between −1
	 * and 0 the degrees are 0, so the sign is prefixed explicitly and −0.5 gives "-0°30′0″". A
	 * null argument fails when unboxed.
	 */
	public static String convertDegreeToDMS(Double d) {
		String sDMS = "";
		try {
			int iDegree = d.intValue();
			int iMinite = (int) ((d - iDegree) * 60);
			int iSecond = (int) (((d - iDegree) * 60 - iMinite) * 60);
			if (iMinite == 0 && iSecond == 0) {
				sDMS = String.format("{0}°", iDegree);
			}
			if (iMinite < 0) {
				iMinite = Math.abs(iMinite);
			}
			if (iSecond < 0) {
				iSecond = Math.abs(iSecond);
			}
			sDMS = (iDegree == 0 && d < 0 ? "-" : "") + iDegree + "°" + iMinite + "′" + iSecond + "″";
		} catch (Exception e) {
			throw e;
		}
		return sDMS;
	}
	
	/**
	 * Writes the grid as lines: for a quadrangle, full-length horizontal and vertical lines along
	 * every cell boundary; for a hexagon, one closed ring per cell in the same layout as the other
	 * builders. Returns null when createDataset does.
	 */
	private DatasetVector buildLineGrid(Datasource datasource, String datasetName) {
		DatasetVector dtGrid  = null;
		try {			
			dtGrid = createDataset(datasource, datasetName, DatasetType.LINE);
			int iVLines = param.getRowLineCount() + 1;
			int iHLines = param.getColumnLineCount() + 1;
			double left = param.getLeft(), bottom = param.getBottom();
			double dVCellSize = param.getCellWidth(), dHCellSize = param.getCellHeight();
			double x, y;
			if (dtGrid == null) {
				return null;
			}
			applyCoordSys(dtGrid);
			Recordset recSet = dtGrid.getRecordset(true, CursorType.DYNAMIC);
			recSet.getBatch().begin();
			if (param.getGridShape() == MapGridShape.QUADRANGLE) {
				// line curve smooth
				int CurveLineCount = (int)Math.pow(2,param.getSmoothness())-2;
				// create horizontal lines
				for (int iHLine = 0; iHLine < iVLines; iHLine++) {
					y = bottom + iHLine * dHCellSize;
					GeoLine geoHLine = createHorizontalLine(left, y, CurveLineCount, param.getColumnLineCount());
					recSet.addNew(geoHLine);
					geoHLine.dispose();
				}
				for (int iVLine = 0; iVLine < iHLines; iVLine++) {
					x = left + iVLine * dVCellSize;
					GeoLine geoVLine = createVerticalLine(x, bottom, CurveLineCount, param.getRowLineCount());
					recSet.addNew(geoVLine);
					geoVLine.dispose();
				}
			} else if (param.getGridShape() == MapGridShape.HEXAGON) {
				Double cellLength = param.getCellLength();
				for (int i = 0; i < param.getRowLineCount(); i++) {
					for (int j = 0; j < param.getColumnLineCount(); j++) {
						Point2D center = new Point2D(param.getLeft()+(i%2==0?cellLength*Math.cos(Math.PI/6):2*cellLength*Math.cos(Math.PI/6))+j*2*cellLength*Math.cos(Math.PI/6), param.getTop()-3/2.0*i*cellLength-cellLength);						
						Point2D geoPoint1 = new Point2D(center.getX(), center.getY()+cellLength);
						Point2D geoPoint2 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D geoPoint3 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint4 = new Point2D(center.getX(), center.getY()-cellLength);
						Point2D geoPoint5 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint6 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D[] pointArray = {geoPoint1,geoPoint2,geoPoint3,geoPoint4,geoPoint5,geoPoint6,geoPoint1};
						GeoLine geoLine = new GeoLine(new Point2Ds(pointArray));
						recSet.addNew(geoLine);
						geoLine.dispose();
					}
				}
			}
			recSet.getBatch().update();
			if (recSet != null) {
				recSet.dispose();
			}
		} catch (Exception e) {
			throw e;
		}
		return dtGrid;
	}
	
	/**
	 * Writes each cell as a polygon: columnLineCount × rowLineCount rectangles for a quadrangle,
	 * or that many hexagons. Rectangles list their corners counterclockwise from the lower-left
	 * without repeating it; with left = bottom = 0, width 10 and height 5, the cell in column 1,
	 * row 2 has corners (10,10), (20,10), (20,15), (10,15). Hexagons repeat their first vertex to
	 * close the ring.
	 */
	private DatasetVector buildRegionGrid(Datasource datasource, String datasetName) {
		DatasetVector dtGrid = null;
		try {
			dtGrid  = createDataset(datasource, datasetName, DatasetType.REGION);
			if (dtGrid == null) {
				return null;
			}
			applyCoordSys(dtGrid);
			Recordset recordset = dtGrid.getRecordset(true, CursorType.DYNAMIC);
			recordset.getBatch().begin();
			int iRows = param.getRowLineCount();
			int iColumns = param.getColumnLineCount();
			if (param.getGridShape() == MapGridShape.QUADRANGLE) {				
				for (int iCol = 0; iCol < iColumns; iCol++) {     // 列循环
					double x = param.getLeft() + iCol * param.getCellWidth();
					for (int iRow = 0; iRow < iRows; iRow++) {    // 行循环
						double y = param.getBottom() + iRow * param.getCellHeight();
						Point2D point1 = new Point2D(x, y);
						Point2D point2 = new Point2D(x + param.getCellWidth(), y);
						Point2D point3 = new Point2D(x + param.getCellWidth(), y + param.getCellHeight());
						Point2D point4 = new Point2D(x, y + param.getCellHeight());
						Point2D[] pointArray = {point1, point2,point3,point4};
						GeoRegion geoRegion = new GeoRegion(new Point2Ds(pointArray));
						recordset.addNew(geoRegion);			
						geoRegion.dispose();
					}
				}
			} else if (param.getGridShape() == MapGridShape.HEXAGON) {
				Double cellLength = param.getCellLength();
				for (int i = 0; i < param.getRowLineCount(); i++) {
					for (int j = 0; j < param.getColumnLineCount(); j++) {
						Point2D center = new Point2D(param.getLeft()+(i%2==0?cellLength*Math.cos(Math.PI/6):2*cellLength*Math.cos(Math.PI/6))+j*2*cellLength*Math.cos(Math.PI/6), param.getTop()-3/2.0*i*cellLength-cellLength);						
						Point2D geoPoint1 = new Point2D(center.getX(), center.getY()+cellLength);
						Point2D geoPoint2 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D geoPoint3 = new Point2D(center.getX()+cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint4 = new Point2D(center.getX(), center.getY()-cellLength);
						Point2D geoPoint5 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()-cellLength/2);
						Point2D geoPoint6 = new Point2D(center.getX()-cellLength*Math.cos(Math.PI/6), center.getY()+cellLength/2);
						Point2D[] pointArray = {geoPoint1,geoPoint2,geoPoint3,geoPoint4,geoPoint5,geoPoint6,geoPoint1};
						GeoRegion geoRegion = new GeoRegion(new Point2Ds(pointArray));
						recordset.addNew(geoRegion);
						geoRegion.dispose();
					}
				}
			}
			recordset.getBatch().update();
			recordset.dispose();
		} catch (Exception e) {
			throw e;
		}
		return dtGrid;
	}
	
	/**
	 * Returns null for a null datasource or a null or empty name. Otherwise the dataset is created
	 * under whatever name getAvailableDatasetName returns for the requested one, not under
	 * datasetName directly.
	 */
	private static DatasetVector createDataset(Datasource datasource, String datasetName, DatasetType datasetType) {
		DatasetVector dataset = null;
		try {
			if (datasource == null || StringUtils.isNullOrEmpty(datasetName)) {
				return null;
			}
			datasetName = datasource.getDatasets().getAvailableDatasetName(datasetName);
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			datasetVectorInfo.setName(datasetName);
			datasetVectorInfo.setType(datasetType);
			dataset = datasource.getDatasets().create(datasetVectorInfo);
		} catch (Exception e) {
			throw e;
		}
		return dataset;
	}
	
	/**
	 * Builds one polyline at height y from left across subLineCount cells: each cell adds its left
	 * corner and iCurveLine evenly spaced points, and the last cell also adds the right end. With
	 * showMajorDivision the line reaches a fifth of a cell width past both ends. For example left
	 * 0, width 10, two cells and iCurveLine 2 give x = 0, 3.33, 6.67, 10, 13.33, 16.67, 20, plus
	 * −2 and 22 with major division.
	 */
	private GeoLine createHorizontalLine(Double left, Double y, int iCurveLine, int subLineCount) {
		GeoLine geoLine = new GeoLine();
		try {
			Double dLeft = 0.0, dBottom = 0.0;
			// The step between the extra points is one (iCurveLine+1)th of a cell width; when
			// iCurveLine is 0 or less the inner loop adds nothing.
			Double dXOffset = param.getCellWidth() / (iCurveLine + 1), dP1X = 0.0, dP2X = 0.0, dP2Y = 0.0;
			Point2Ds points = new Point2Ds();
			Point2D point2D;
			dLeft = left;
			dBottom = y;
			for (int j = 0; j < subLineCount; j++) {
				dP1X = dLeft + j * param.getCellWidth();
				if (param.isShowMajorDivision()) {
					if (j == 0) {
						double x = dP1X - param.getCellWidth() / 5;
						point2D = new Point2D(x, dBottom);
						points.add(point2D);
					}
				}
				point2D = new Point2D(dP1X, dBottom);
				points.add(point2D);				
				for (int i = 1; i <= iCurveLine; i++) {
					dP2X = dP1X + dXOffset * i;
					dP2Y = y;
					point2D = new Point2D(dP2X, dP2Y);
					points.add(point2D);
				}
				if (j == subLineCount-1) {
					// The right end is computed from left and the cell count, not from the last
					// step, so it lands on the grid's right edge.
					point2D = new Point2D(left + param.getCellWidth() * subLineCount, y);
					points.add(point2D);
					if (param.isShowMajorDivision()) {
						// Multiplying by subLineCount+0.2 extends the line one fifth of a cell
						// width past the right end, matching the overhang at the start.
						double x = left + param.getCellWidth() * (subLineCount+0.2);
						point2D = new Point2D(x, y);
						points.add(point2D);
					}
				}
			} 
			// All vertices form a single part; with subLineCount 0 that part has no points.
			geoLine.addPart(points);
		} catch (Exception e) {
			throw e;
		}
		return geoLine;
	}
	
	/**
	 * Vertical counterpart of createHorizontalLine: left is the line's x and y its bottom, and the
	 * line climbs subLineCount cells of cellHeight with the same extra points and, with
	 * showMajorDivision, a fifth of a cell height of overhang at both ends.
	 */
	private GeoLine createVerticalLine(Double left, Double y, int iCurveLine, int subLineCount) {
		GeoLine geoLine = new GeoLine();
		try {
			Double dBottom = 0.0;
			Double dYOffset = param.getCellHeight() / (iCurveLine + 1), dP1Y = 0.0, dP2X = 0.0, dP2Y = 0.0;
			Point2Ds points = new Point2Ds();
			Point2D point2D;
			dBottom = y;
			boolean showMajorDivision = param.isShowMajorDivision();
			for (int j = 0; j < subLineCount; j++) {
				dP1Y = dBottom + (j)*param.getCellHeight();
				if (showMajorDivision) {
					if (j == 0) {
						// This value is a y coordinate, the overhang below the bottom end.
						double x = dP1Y - param.getCellHeight()/5;
						point2D = new Point2D(left,x);
						points.add(point2D);
					}	
				}
				point2D = new Point2D(left, dP1Y);
				points.add(point2D);				
				for (int i = 1; i <= iCurveLine; i++) {
					dP2X = left;
					dP2Y = dP1Y + dYOffset*i;
					point2D = new Point2D(dP2X, dP2Y);
					points.add(point2D);
				}
				if (j == subLineCount-1) {					
					point2D = new Point2D(left, y+param.getCellHeight() * subLineCount);
					points.add(point2D);
					if (showMajorDivision) {
						point2D = new Point2D(left, y+param.getCellHeight() * (subLineCount+0.2));
						points.add(point2D);	
					}					
				}
			} 
			geoLine.addPart(points);
		} catch (Exception e) {
			throw e;
		}
		return geoLine;
	}
}
