/*
 * Holds an ordered list of 2D points and hands every operation to a strategy chosen by the
 * constructor. The public constructors use an in-memory list. The package constructors use either
 * a list that pushes each change to a cardinal, B-spline or curve geometry as its control points,
 * or a strategy supplied by a line or region geometry. Each public method first checks disposal,
 * then index or count limits, and then forwards to the strategy. Strategies keep a back reference
 * to this owner, and the cached kind drops its weakly held coordinate arrays when they may be
 * stale.
 */
package com.torrerio.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>点数组类，提供了保存多个二维点的数组,也可作为对几何对象点对象的查询、插入、修改等操作的返回值类型。如地理空间对象中存储点、线或环的点集合信息。
 */

public class Point2Ds {
    /**
     * Assigned once per constructor. Its kind decides where points live, what getMinControlPoints
     * allows, and whether checkDisposed can throw: a null geometry means the disposal check is
     * skipped.
     */
    private final IPoint2DsGeometryStrategy<?> strategy;

    /**
     * 构造新的点数组对象。
     */
    public Point2Ds() {
        // A plain ListStrategy has no geometry and a minimum of 0 points, so checkDisposed never
        // throws and every point may be removed.
        strategy = new ListStrategy<>(this);
    }

    /**
     * 构造新的点数组对象。
     * @param points 包含在新对象中的点对象数组。
     */
    public Point2Ds(Point2D[] points) {
        // Must run before addRange so that the strategy exists; addRange then stores clone()
        // results of each array element.
        this();
        addRange(points);
    }

    /**
     * 根据已有的点数组对象创建新的点数组对象。
     * @param points 用于创建新的点数组对象的点数组对象。
     */
    public Point2Ds(Point2Ds points) {
        // Goes through the source's toArray, so the source's own disposal check applies; a null
        // argument throws NullPointerException here.
        this(points.toArray());
    }

    Point2Ds(GeoLine geoLine) {
        // Line- and region-backed arrays get strategies defined by those geometry types and are
        // reached only from inside the package.
        strategy = new GeoLine.LineStrategy(geoLine, this);
    }

    Point2Ds(GeoRegion geoRegion) {
        strategy = new GeoRegion.RegionStrategy(geoRegion, this);
    }

    Point2Ds(Point2Ds points, GeoCardinal geoCardinal) {
        // The strategy is assigned before copyFrom because copyFrom fills its list. The inherited
        // copyFrom adds straight to the list and bypasses append, so the initial copy never calls
        // syncControlPoints or checks the minimum.
        this.strategy = new ControlPointStrategy<>(geoCardinal, this);
        this.strategy.copyFrom(points);
    }

    Point2Ds(Point2Ds points, GeoBSpline geoBSpline) {
        this.strategy = new ControlPointStrategy<>(geoBSpline, this);
        this.strategy.copyFrom(points);
    }

    Point2Ds(Point2Ds points, GeoCurve geoCurve) {
        this.strategy = new ControlPointStrategy<>(geoCurve, this);
        this.strategy.copyFrom(points);
    }
    
    /**
     * 获取点数组中点的个数。
     * @return 返回点的个数。
     */
    public int getCount() {
        checkDisposed("getCount()");
        return strategy.size();
    }

    /**
     * 根据索引获取对应的点。
     * @param index 待取出的点的索引。
     * @return 返回点数组中指定索引位置的点对象。
     */
    public Point2D getItem(int index) {
        checkDisposed("getItem(int index)");
        // No index check happens here. A bad index surfaces from the strategy, for example as
        // IndexOutOfBoundsException from the list or ArrayIndexOutOfBoundsException from the
        // cached arrays.
        return strategy.getPoint(index);
    }

    /**
     * 将指定索引位置的点修改为给定的点值。
     * @param index 待设置的点的索引。
     * @param point2D 需要设置的点对象。
     */
    public void setItem(int index, Point2D point2D) {
        checkDisposed("setItem(int index, Point2D point2D)");
        // No index check happens here. The list strategies store the given object itself, not a
        // clone, so later changes to the caller's point show through; the control-point strategy
        // then resyncs its geometry.
        strategy.setPoint(index, point2D);
    }

    /**
     * 创建一个点数组对象的副本。
     * @return 返回新的点数组对象。
     */
    @Override
    public Point2Ds clone() {
        checkDisposed("clone()");
        // Both shown copy implementations build a new Point2Ds from a Point2D[], so the result
        // uses a plain list and is detached from any geometry.
        return strategy.copy();
    }

    /**
     * 在点数组的尾部添加一个点。
     * @param pt 需要添加的点。
     * @return 返回新增点的索引。
     */
    public int add(Point2D pt) {
        checkDisposed("add(Point2D pt)");
        // The list strategy returns the new last index, for example 3 when three points were
        // already present.
        return strategy.append(pt);
    }

    /**
     * 在点数组的尾部批量添加点的集合。
     * @param points 需要添加的点的数组。
     * @return 返回添加的点的个数。
     */
    public int addRange(Point2D[] points) {
        checkDisposed("addRange(Point2D[] points)");
        // Returns the array length, not a count of points that actually changed; a null array
        // throws NullPointerException in the list strategy.
        return strategy.appendAll(points);
    }

    /**
     * 在点数组中指定索引位置插入一个点。
     * @param index 点要插入的位置的索引。
     * @param pt 要插入的点。
     * @return 返回是否插入成功。
     */
    public boolean insert(int index, Point2D pt) {
        String methodName = "insert(int index, Point2D pt)";
        checkDisposed(methodName);
        // Inserting accepts 0 through getCount() inclusive, and index == getCount() appends. With
        // 4 points, 4 is allowed and 5 throws IllegalArgumentException.
        checkInsertIndex(index, methodName);
        return strategy.insertPoint(index, pt);
    }

    /**
     * 在点数组中指定索引位置处，批量插入点。
     * @param index 点的插入位置。
     * @param points 需要插入的点集合。
     * @return 返回实际插入点的个数。
     */
    public int insertRange(int index, Point2D[] points) {
        String methodName = "insertRange(int index, Point2D[] points)";
        checkDisposed(methodName);
        checkInsertIndex(index, methodName);
        return strategy.insertAll(index, points);
    }

    /**
     * 移除点数组中指定索引的点。
     * @param index 任意给定的索引值。
     * @return 返回点数组中是否移除指定索引的点。
     */
    public boolean remove(int index) {
        String methodName = "remove(int index)";
        checkDisposed(methodName);
        checkRemoveIndex(index, methodName);
        // Rejects removals that would go below the strategy minimum. A B-spline with exactly 4
        // points cannot lose one, and UnsupportedOperationException is thrown before anything
        // changes.
        checkRemoveCount(methodName, 1);
        return strategy.removePoint(index);
    }

    /**
     * 移除点数组中从指定位置起始给定个数的点。
     * @param index 任意给定的索引值。
     * @param count 要移除点的个数。
     * @return 返回移除点的数量。
     */
    public int removeRange(int index, int count) {
        String methodName = "removeRange(int index, int count)";
        checkDisposed(methodName);
        checkRemoveIndex(index, methodName);
        // Only the start index is range-checked; count is checked against the minimum only. For a
        // cardinal with 10 points, removeRange(0, 8) leaves 2 and passes, while removeRange(0, 9)
        // would leave 1 and throws.
        checkRemoveCount(methodName, count);
        return strategy.removeRange(index, count);
    }

    /**
     * 清空点数组。
     */
    public void clear() {
        // getCount both checks disposal and gives the removal size. The remainder is therefore 0,
        // so clearing passes only for strategies whose minimum is 0. The cached strategy then
        // refuses in clearPoints anyway.
        checkRemoveCount("clear()", getCount());
        strategy.clearPoints();
    }

    void invalidateCache() {
        // Package hook for geometry code. The default releaseCache does nothing, and the cached
        // strategy drops its coordinate arrays so the next read reloads them.
        strategy.releaseCache();
    }

    /**
     * 根据当前点数组创建相应的点数组。
     * @return 返回点 Point2D 的数组。
     */
    public Point2D[] toArray() {
        checkDisposed("toArray()");
        // The list strategy fills the array with its stored instances themselves, whereas the
        // cached strategy builds new points from coordinate arrays.
        return strategy.toPointArray();
    }

    /**
     * 将二维点串转化为三维点串。
     * @return 返回转换后的三维点串，Z 值为 0。
     */
    public Point3Ds toPoint3Ds() {
        // Each point is read twice through getItem, so each read repeats the disposal check and
        // the strategy lookup. M is not carried over, so the new Point3D keeps its default NaN M
        // and gets Z 0.0.
        int count = this.getCount();
        Point3D[] tempPt3Ds = new Point3D[count];
        for (int i = 0; i < count; i++) {
            tempPt3Ds[i] = new Point3D();
            tempPt3Ds[i].setX(this.getItem(i).getX());
            tempPt3Ds[i].setY(this.getItem(i).getY());
            tempPt3Ds[i].setZ(0.0);
        }
        return new Point3Ds(tempPt3Ds);
    }

    /**
     * A geometry whose getHandle() returns 0 counts as disposed here. The cached strategy
     * separately treats -1 from getNativeHandle as disposed.
     */
    protected void checkDisposed(String methodName) {
        final Geometry geometry = strategy.getGeometry();
        if (geometry == null) {
            return;
        }
        if (geometry.getHandle() == 0) {
            String errorMessage = InternalResource.loadString(methodName, "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(errorMessage);
        }
    }

    protected void checkInsertIndex(int index, String methodName) {
        // Upper bound is inclusive for inserts, since inserting at the end is allowed.
        if (index < 0 || index > this.getCount()) {
            String errorMessage = InternalResource.loadString(methodName, "Global_IndexOutOfBounds", "data_resources");
            throw new IllegalArgumentException(errorMessage);
        }
    }

    protected void checkRemoveIndex(int index, String methodName) {
        // Upper bound is exclusive for removals: only existing indexes may start a removal.
        if (index < 0 || index >= this.getCount()) {
            String errorMessage = InternalResource.loadString(methodName, "Global_IndexOutOfBounds", "data_resources");
            throw new IllegalArgumentException(errorMessage);
        }
    }

    protected void checkRemoveCount(String methodName, int count) {
        // Compares what would remain against the strategy minimum. For example, 7 curve points
        // minus 2 leaves 5, which is below 6, so the removal throws.
        if (getCount() - count < strategy.getMinControlPoints()) {
            String errorMessage = InternalResource.loadString(methodName, "Point2Ds_InvalidPointsLength", "data_resources");
            throw new UnsupportedOperationException(errorMessage);
        }
    }

    /**
     * Contract every backing store implements. The defaults give a minimum of 0 points and a no-op
     * cache release, so only strategies that need these override them.
     */
    interface IPoint2DsGeometryStrategy<T extends Geometry> {
        T getGeometry();

        Point2Ds getOwner();

        void copyFrom(Point2Ds ds);

        default int getMinControlPoints() {
            return 0;
        }

        int size();

        Point2D getPoint(int index);
        void setPoint(int index, Point2D value);

        Point2Ds copy();
        int append(Point2D point);
        int appendAll(Point2D[] points);
        boolean insertPoint(int i, Point2D point);
        int insertAll(int i, Point2D[] points);
        boolean removePoint(int i);
        int removeRange(int index, int count);
        void clearPoints();
        Point2D[] toPointArray();

        default void releaseCache() {
        }
    }

    /**
     * Keeps points in an ArrayList owned by this strategy and has no geometry, so nothing outside
     * sees changes unless a subclass pushes them out.
     */
    static class ListStrategy<T extends Geometry> implements IPoint2DsGeometryStrategy<T> {
        protected final Point2Ds owner;
        protected final List<Point2D> points = new ArrayList<>();

        public ListStrategy(Point2Ds owner) {
            this.owner = owner;
        }

        @Override
        public T getGeometry() {
            return null;
        }

        @Override
        public Point2Ds getOwner() {
            return owner;
        }

        @Override
        public void copyFrom(Point2Ds ds) {
            // Adds clone() results of the source items directly to the list, with no hook calls,
            // so subclasses are not notified during this fill.
            for (int i = 0, count = ds.getCount(); i < count; i++) {
                points.add(ds.getItem(i).clone());
            }
        }

        @Override
        public int size() {
            return points.size();
        }

        @Override
        public Point2D getPoint(int i) {
            // Returns clone() of the stored element, so editing the result does not alter this
            // array.
            return points.get(i).clone();
        }

        @Override
        public void setPoint(int i, Point2D point) {
            // Stores the argument as given, unlike the append and insert paths, which store
            // clone() results.
            points.set(i, point);
        }

        @Override
        public Point2Ds copy() {
            // Builds a new Point2Ds from the owner's array; that constructor appends clone()
            // results of each element.
            return new Point2Ds(owner.toArray());
        }

        @Override
        public int append(Point2D point) {
            points.add(point.clone());
            return points.size() - 1;
        }

        @Override
        public int appendAll(Point2D[] points) {
            for (Point2D point : points) {
                this.points.add(point.clone());
            }
            // The parameter shadows the list field, hence this.points; the returned count is the
            // array length.
            return points.length;
        }

        @Override
        public boolean insertPoint(int i, Point2D point) {
            int originalSize = points.size();
            points.add(i, point.clone());
            // ArrayList.add(int, E) either grows the list by one or throws, so this is true
            // whenever it returns.
            return points.size() == originalSize + 1;
        }

        @Override
        public int insertAll(int i, Point2D[] points) {
            final int count = points.length;
            for (int j = 0; j < count; j++) {
                // Inserting at i + j keeps the batch in order. For example, i = 1 with [a, b] into
                // [p, q] gives p, a, b, q.
                this.points.add(i + j, points[j].clone());
            }
            return count;
        }

        @Override
        public boolean removePoint(int i) {
            // get(i) runs before remove(i), and the comparison is between that element and the one
            // remove returns.
            return points.get(i).equals(points.remove(i));
        }

        @Override
        public int removeRange(int index, int count) {
            // Removes from the highest index down, so earlier removals do not shift the indexes
            // still to go. For example, index=2 and count=3 removes 4, then 3, then 2. The
            // requested count is returned.
            for (int j = index + count - 1; j >= index; j--) {
                points.remove(j);
            }
            return count;
        }

        @Override
        public void clearPoints() {
            points.clear();
        }

        @Override
        public Point2D[] toPointArray() {
            // The returned array holds the very objects kept in the list.
            final int size = points.size();
            Point2D[] arr = new Point2D[size];
            for (int i = 0; i < size; i++) {
                arr[i] = points.get(i);
            }
            return arr;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns a new Point2Ds from copy(), not another strategy.
            return copy();
        }
    }

    /**
     * The list strategy plus a push of the whole point set to the geometry after each mutation, so
     * the geometry always sees the list as it is after the change.
     */
    static class ControlPointStrategy<T extends Geometry> extends ListStrategy<T> implements IPoint2DsGeometryStrategy<T> {
        private final T geometry;

        public ControlPointStrategy(T geometry, Point2Ds owner) {
            super(owner);
            this.geometry = geometry;
        }

        @Override
        public T getGeometry() {
            return geometry;
        }

        @Override
        public void setPoint(int i, Point2D point) {
            super.setPoint(i, point);
            // The list is updated first, so syncControlPoints hands the geometry the new state.
            syncControlPoints();
        }

        // 将当前点集写回几何对象的控制点
        private void syncControlPoints() {
            // Passes the owner so the geometry reads the complete current point set through the
            // public API; other geometry types are left untouched.
            if (geometry instanceof GeoCardinal) {
                ((GeoCardinal) geometry).setControlPoints(owner);
            } else if (geometry instanceof GeoBSpline) {
                ((GeoBSpline) geometry).setControlPoints(owner);
            } else if (geometry instanceof GeoCurve) {
                ((GeoCurve) geometry).setControlPoints(owner);
            }
        }

        @Override
        public int append(Point2D point) {
            int i = super.append(point);
            syncControlPoints();
            return i;
        }

        @Override
        public int appendAll(Point2D[] points) {
            int i = super.appendAll(points);
            syncControlPoints();
            return i;
        }

        @Override
        public boolean insertPoint(int i, Point2D point) {
            boolean b = super.insertPoint(i, point);
            syncControlPoints();
            return b;
        }

        @Override
        public int insertAll(int i, Point2D[] points) {
            int i1 = super.insertAll(i, points);
            syncControlPoints();
            return i1;
        }

        @Override
        public boolean removePoint(int i) {
            boolean b = super.removePoint(i);
            syncControlPoints();
            return b;
        }

        @Override
        public int removeRange(int index, int count) {
            int i2 = super.removeRange(index, count);
            syncControlPoints();
            return i2;
        }

        @Override
        public void clearPoints() {
            super.clearPoints();
            syncControlPoints();
        }

        @Override
        public int getMinControlPoints() {
            // These minimums feed checkRemoveCount. A B-spline with 5 points can lose 1 point but
            // not 2, and a plain geometry gets 0.
            if (geometry instanceof GeoCardinal) {
                return 2;
            } else if (geometry instanceof GeoBSpline) {
                return 4;
            } else if (geometry instanceof GeoCurve) {
                return 6;
            }
            return 0;
        }
    }

    /**
     * Base for geometry-backed arrays whose coordinates sit behind a native handle. Each read
     * fetches the x, y and m arrays through readCoords. Each insert or removal rebuilds the full
     * arrays and writes them back with loadCoords, with subclass hooks run just before the write.
     */
    static abstract class CachedStrategy<T extends Geometry> implements IPoint2DsGeometryStrategy<T> {
        protected T geometry;
        protected Point2Ds owner;
        /**
         * Holds the last x, y and m arrays read. Being weak, the garbage collector may drop it at
         * any time, and every mutation sets it to null before rewriting.
         */
        protected WeakReference<double[][]> coordCache;

        public CachedStrategy(T geometry, Point2Ds owner) {
            this.geometry = geometry;
            this.owner = owner;
        }

        @Override
        public T getGeometry() {
            return geometry;
        }

        @Override
        public Point2Ds getOwner() {
            return owner;
        }

        @Override
        public void copyFrom(Point2Ds ds) {
        }

        protected abstract int getNativeHandle();

        protected abstract boolean loadCoords(int handle, double[] x, double[] y, double[] m);

        protected abstract double[][] readCoords(int handle, int index);

        protected double[][] readCoords(int handle) {
            // The returned array is used as x at [0], y at [1] and m at [2].
            return this.readCoords(handle, 0);
        }

        protected int getHandleChecked(String methodName) {
            final int handle = getNativeHandle();
            // A handle of -1 means disposed and throws IllegalStateException with the caller's
            // method name in the message.
            if (handle == -1) {
                String errorMsg = InternalResource.loadString(methodName, "Handle_ObjectHasBeenDisposed", "data_resources");
                throw new IllegalStateException(errorMsg);
            } else {
                return handle;
            }
        }

        /**
         * Returns null, so the caller rereads, when there is no cache, it was collected, it lacks
         * three arrays, or index is past the x or y length. M is read only when the geometry has
         * M.
         */
        protected Point2D getCachedPoint(int index) {
            if (coordCache != null) {
                double[][] coords = coordCache.get();
                if (coords != null && coords.length == 3) {
                    double[] xArr = coords[0];
                    double[] yArr = coords[1];
                    double[] mArr = coords[2];
                    if (index < xArr.length && index < yArr.length) {
                        return geometry.getHasM() ? new Point2D(xArr[index], yArr[index], mArr[index]) : new Point2D(xArr[index], yArr[index]);
                    }
                }
            }
            return null;
        }

        @Override
        public void releaseCache() {
            clearCache();
        }

        protected void clearCache() {
            coordCache = null;
        }

        @Override
        public Point2D getPoint(int i) {
            // The handle check runs before the cache is consulted, so a disposed geometry throws
            // even if coordinates are still cached.
            final int handle = getHandleChecked("getItem(int index)");
            Point2D cachedPoint = getCachedPoint(i);
            if (cachedPoint != null) {
                return cachedPoint;
            }
            double[][] coords = readCoords(handle);
            double[] xArr = coords[0];
            double[] yArr = coords[1];
            double[] mArr = coords[2];
            // Caches the freshly read arrays so later getItem calls with other indexes skip
            // readCoords.
            coordCache = new WeakReference<>(new double[][] {xArr, yArr, mArr});
            return geometry.getHasM() ? new Point2D(xArr[i], yArr[i], mArr[i]) : new Point2D(xArr[i], yArr[i]);
        }

        @Override
        public boolean insertPoint(int i, Point2D point) {
            // The cache is cleared before reading so a stale copy cannot outlive the rewrite. The
            // new arrays are one element longer and are filled by ArrayUtils.spliceArrays from the
            // old values, the new value and i.
            clearCache();
            final int handle = getHandleChecked("insert(int index, Point2D pt)");
            double[][] coords = readCoords(handle);
            double[] xs = coords[0];
            double[] ys = coords[1];
            int oldLength = xs.length;
            double[] newX = new double[oldLength + 1];
            double[] newY = new double[oldLength + 1];
            ArrayUtils.spliceArrays(xs, newX, new double[]{point.getX()}, i);
            ArrayUtils.spliceArrays(ys, newY, new double[]{point.getY()}, i);
            double[] newM = null;
            // M arrays are built only when the geometry has M; otherwise null is passed on to the
            // hook and to loadCoords.
            if (geometry.getHasM()) {
                double[] ms = coords[2];
                newM = new double[oldLength + 1];
                ArrayUtils.spliceArrays(ms, newM, new double[]{point.getM()}, i);
            }
            // The hook sees the final arrays before they are written, so a subclass can adjust
            // them; the base hook does nothing. The result of loadCoords is the return value.
            onCoordsInserted(newX, newY, newM, oldLength, i, 1);
            return loadCoords(handle, newX, newY, newM);
        }

        @Override
        public int insertAll(int i, Point2D[] points) {
            // All new x and y values, and m when present, are gathered first, then spliced into
            // the current arrays at i in a single write.
            final int ptHandle = getHandleChecked("insertRange(int index, Point2D[] points)");
            clearCache();
            double[] insertXs = new double[points.length];
            double[] insertYs = new double[points.length];
            for (int k = 0; k < points.length; k++) {
                insertXs[k] = points[k].getX();
                insertYs[k] = points[k].getY();
            }
            double[] insertMs = null;
            if (geometry.getHasM()) {
                insertMs = new double[points.length];
                for (int k = 0; k < points.length; k++) {
                    insertMs[k] = points[k].getM();
                }
            }
            double[][] coords = readCoords(ptHandle);
            double[] xs = coords[0];
            double[] ys = coords[1];
            double[] ms = coords[2];
            int oldLength = xs.length;
            double[] newMs = null;
            if (geometry.getHasM()) {
                newMs = new double[oldLength + points.length];
                ArrayUtils.spliceArrays(ms, newMs, insertMs, i);
            }
            double[] newX = new double[oldLength + points.length];
            double[] newY = new double[oldLength + points.length];
            ArrayUtils.spliceArrays(xs, newX, insertXs, i);
            ArrayUtils.spliceArrays(ys, newY, insertYs, i);
            onCoordsInserted(newX, newY, newMs, oldLength, i, points.length);
            loadCoords(ptHandle, newX, newY, newMs);
            // Returns the number of points given, whatever loadCoords reports.
            return points.length;
        }

        /**
         * Receives the new arrays, the length before insertion, the position and the count.
         * Inserting 2 points at 3 into 5 passes arrays of length 7, oldLength 5, i 3 and count 2.
         */
        protected void onCoordsInserted(double[] x, double[] y, double[] m, int oldLength, int i, int count) {
        }

        @Override
        public boolean removePoint(int i) {
            // removeRange always returns the requested count, so this is true whenever no
            // exception is thrown.
            return removeRange(i, 1) == 1;
        }

        @Override
        public int removeRange(int index, int count) {
            // Reads the current arrays, builds shortened copies with ArrayUtils.removeRange, and
            // passes the original x length to the hook. Removing 3 points from index 2 out of 8
            // passes oldLength 8, i 2 and count 3.
            final int handle = getHandleChecked("removeRange(int index, int count)");
            clearCache();
            double[][] coords = readCoords(handle);
            double[] x = coords[0];
            double[] y = coords[1];
            double[] newX = ArrayUtils.removeRange(x, index, count);
            double[] newY = ArrayUtils.removeRange(y, index, count);
            double[] newM = null;
            if (geometry.getHasM()) {
                double[] ms = coords[2];
                newM = ArrayUtils.removeRange(ms, index, count);
            }
            onCoordsRemoved(newX, newY, newM, x.length, index, count);
            loadCoords(handle, newX, newY, newM);
            return count;
        }

        /**
         * Runs just before loadCoords with the shortened arrays; the base version does nothing.
         */
        protected void onCoordsRemoved(double[] x, double[] y, double[] m, int oldLength, int i, int count) {
        }

        @Override
        public Point2Ds copy() {
            // Checked here so a disposed geometry reports clone() rather than the toArray() name
            // used inside toPointArray.
            getHandleChecked("clone()");
            Point2D[] pointArray = toPointArray();
            return new Point2Ds(pointArray);
        }

        @Override
        public void clearPoints() {
            // Geometry-backed arrays never allow clearing and always throw
            // UnsupportedOperationException.
            String errorMsg = InternalResource.loadString("clear()", "Point2Ds_CannotDoClearOperation", "data_resources");
            throw new UnsupportedOperationException(errorMsg);
        }

        @Override
        public Point2D[] toPointArray() {
            // Builds new points each call and does not use or fill the coordinate cache.
            final int handle = getHandleChecked("toArray()");
            double[][] coords = readCoords(handle);
            double[] x = coords[0];
            double[] y = coords[1];
            double[] m = null;
            if (getGeometry().getHasM()) {
                m = coords[2];
            }
            int vertexCount = x.length;
            Point2D[] points = new Point2D[vertexCount];
            for (int vi = 0; vi < vertexCount; ++vi) {
                if (geometry.getHasM() && m != null) {
                    points[vi] = new Point2D(x[vi], y[vi], m[vi]);
                } else {
                    points[vi] = new Point2D(x[vi], y[vi]);
                }
            }
            return points;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns a new Point2Ds from copy(), not another strategy.
            return copy();
        }
    }
}
