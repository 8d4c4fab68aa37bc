/*
 * Maps coordinates between map units and tile pixels, and rebuilds a Geometry as a PixelGeometry
 * or a MapGeometry. The four to/from methods form one linear transform built from origin and
 * resolution, each pair inverse to the other. convert walks each part, rounds pixel points to
 * whole numbers, thins them, drops short parts, and packs the rest into a flat x,y array with
 * matching part counts and part topology.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.VectorGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 把地理坐标的几何对象转换为矢量瓦片中的几何对象。
 * <p>
 * 像素坐标以瓦片左上角 origin 为原点，x 向右、y 向下，1 像素代表 resolution 个地理单位。转换为像素坐标时，与前一个保留点的距离不超过
 * compressTolerance 像素的点被略去（每个子对象的首末点总保留）；略去后点数不足的线（少于 2 点）和面（少于 4 点）的子对象被去掉。
 */
public class VectorGeometryConverter {

	private final double resolution;

	private final Point2D origin;

	/**
	 * Compared per axis in isNear and ignored for map output.
	 */
	private final int compressTolerance;

	/**
	 * @param resolution 1 像素代表的地理单位长度
	 * @param origin 瓦片左上角的地理坐标
	 * @param compressTolerance 抽稀容限，单位像素，小于等于 0 时只去掉重复的点
	 */
	public VectorGeometryConverter(double resolution, Point2D origin, int compressTolerance) {
		this.resolution = resolution;
		this.origin = origin;
		this.compressTolerance = compressTolerance;
	}

	/**
	 * 地理坐标转换为像素坐标 x。
	 */
	public double toPixelX(double x) {
		// Example: with origin (100, 200) and resolution 0.5, x 101 gives pixel 2; a resolution of
		// 0 gives infinite or NaN pixels.
		return (x - origin.x) / resolution;
	}

	/**
	 * 地理坐标转换为像素坐标 y。
	 */
	public double toPixelY(double y) {
		// y is measured downward from origin.y: with the same origin, y 199 gives pixel 2.
		return (origin.y - y) / resolution;
	}

	/**
	 * 像素坐标 x 转换为地理坐标。
	 */
	public double toMapX(double pixelX) {
		// The inverse of toPixelX: pixel 2 with origin x 100 and resolution 0.5 gives 101.
		return origin.x + pixelX * resolution;
	}

	/**
	 * 像素坐标 y 转换为地理坐标。
	 */
	public double toMapY(double pixelY) {
		return origin.y - pixelY * resolution;
	}

	/**
	 * 转换几何对象。
	 *
	 * @param geometry 地理坐标的几何对象
	 * @param coordinateType 结果的坐标类型：Pixel 为瓦片内的像素坐标，Map 为地理坐标
	 * @return 转换结果；几何对象为空或抽稀后没有剩下的子对象时返回 null
	 */
	public VectorGeometry convert(Geometry geometry, CoordinateType coordinateType) {
		// Missing or empty points give null, which callers treat as no geometry.
		if (geometry == null || geometry.points == null || geometry.points.length == 0) {
			return null;
		}
		int[] parts = geometry.parts;
		// Without parts, all the points form one part.
		if (parts == null || parts.length == 0) {
			parts = new int[] {geometry.points.length};
		}
		// Any coordinate type other than Map, including null, yields pixel output.
		boolean pixel = !CoordinateType.Map.equals(coordinateType);
		int minPartPoints = minPartPoints(geometry.type);
		List<double[]> keptPoints = new ArrayList<double[]>();
		List<Integer> keptParts = new ArrayList<Integer>();
		List<Integer> keptTopo = new ArrayList<Integer>();
		int start = 0;
		// Stops when the points run out and caps each part count at the points left, so part
		// counts that claim too many points cannot index past the end.
		for (int partIndex = 0; partIndex < parts.length && start < geometry.points.length; partIndex++) {
			int count = Math.min(parts[partIndex], geometry.points.length - start);
			List<double[]> partPoints = new ArrayList<double[]>();
			for (int i = 0; i < count; i++) {
				Point2D point = geometry.points[start + i];
				// Pixel points are rounded before thinning, so thinning and the later cut-edge
				// matching both compare whole pixels.
				double[] xy = pixel ? new double[] {Math.round(toPixelX(point.x)), Math.round(toPixelY(point.y))}
						: new double[] {point.x, point.y};
				boolean last = i == count - 1;
				// Nearness is measured against the last kept point, not the previous input point,
				// so a run of small steps collapses until it drifts past the tolerance. Example:
				// with tolerance 2, the pixels (0,0),(1,1),(2,2),(3,3),(9,9) keep
				// (0,0),(3,3),(9,9).
				if (partPoints.isEmpty() || last || !isNear(partPoints.get(partPoints.size() - 1), xy, pixel)) {
					// A final point equal to the last kept one is dropped only when at least two
					// points are kept; with just one kept point it is still added, so a degenerate
					// line can reach two points.
					if (last && partPoints.size() > 1 && isSame(partPoints.get(partPoints.size() - 1), xy)) {
						continue;
					}
					partPoints.add(xy);
				}
			}
			start += count;
			// Parts below the minimum for their type (2 for lines, 4 for regions, 1 otherwise) are
			// dropped along with their topology entry; start has already advanced, so later parts
			// stay aligned.
			if (partPoints.size() < minPartPoints) {
				continue;
			}
			keptPoints.addAll(partPoints);
			keptParts.add(partPoints.size());
			// If any kept part has no topology entry, the counts differ and partTopo is left unset
			// below.
			if (geometry.partTopo != null && partIndex < geometry.partTopo.length) {
				keptTopo.add(geometry.partTopo[partIndex]);
			}
		}
		if (keptParts.isEmpty()) {
			return null;
		}
		VectorGeometry result;
		if (pixel) {
			PixelGeometry pixelGeometry = new PixelGeometry();
			pixelGeometry.points = new int[keptPoints.size() * 2];
			for (int i = 0; i < keptPoints.size(); i++) {
				// The cast is exact, because the pixel values were already rounded.
				pixelGeometry.points[2 * i] = (int) keptPoints.get(i)[0];
				pixelGeometry.points[2 * i + 1] = (int) keptPoints.get(i)[1];
			}
			pixelGeometry.setCoordinateType(CoordinateType.Pixel);
			result = pixelGeometry;
		} else {
			MapGeometry mapGeometry = new MapGeometry();
			mapGeometry.points = new double[keptPoints.size() * 2];
			for (int i = 0; i < keptPoints.size(); i++) {
				mapGeometry.points[2 * i] = keptPoints.get(i)[0];
				mapGeometry.points[2 * i + 1] = keptPoints.get(i)[1];
			}
			mapGeometry.setCoordinateType(CoordinateType.Map);
			result = mapGeometry;
		}
		result.type = geometry.type;
		result.parts = toIntArray(keptParts);
		if (keptTopo.size() == keptParts.size()) {
			result.partTopo = toIntArray(keptTopo);
		}
		return result;
	}

	/**
	 * A per-axis box test in pixels, not a distance; in map mode, or with a tolerance of 0 or
	 * less, only identical points count as near.
	 */
	private boolean isNear(double[] previous, double[] current, boolean pixel) {
		if (pixel && compressTolerance > 0) {
			return Math.abs(previous[0] - current[0]) <= compressTolerance
					&& Math.abs(previous[1] - current[1]) <= compressTolerance;
		}
		return isSame(previous, current);
	}

	private static boolean isSame(double[] previous, double[] current) {
		return previous[0] == current[0] && previous[1] == current[1];
	}

	private static int minPartPoints(GeometryType type) {
		if (GeometryType.LINE.equals(type)) {
			return 2;
		}
		if (GeometryType.REGION.equals(type)) {
			return 4;
		}
		return 1;
	}

	private static int[] toIntArray(List<Integer> values) {
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}
}
