/*
 * Wraps a native 2D fill symbol, which holds an ordered list of fill members, and keeps a Java
 * list of SymbolFillBase wrappers that add, insert and remove keep index-for-index with the native
 * list. Drawing always goes through an off-screen buffer sized to the target's bounds: the shape
 * is shifted to the buffer origin, the native side paints into the buffer, and on success the
 * buffer is drawn onto the caller's Graphics at the original position. The BufferedImage overloads
 * only obtain a Graphics and delegate. Nearly every public method first checks the native handle
 * and throws IllegalStateException once it is zero; dispose also clears the handles of all member
 * wrappers.
 */
package com.torrerio.data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SymbolFill extends Symbol {

	/**
	 * Java wrappers for the native members, in native order. getItem reads from here while its
	 * bounds check uses the native count, so the two must stay in step.
	 */
	private ArrayList<SymbolFillBase> fillBases;

	public SymbolFill() {
		// The new native symbol is registered with true, and the library is reset to none, so
		// drawing passes a zero library handle until one is set.
		long handle = SymbolFillNative.jni_New();
		setHandle(handle, true);
		setLibrary((SymbolLibrary) null);
		this.fillBases = new ArrayList<SymbolFillBase>();
	}

	public SymbolFill(SymbolFill symbolFill) {
		// A source whose handle is already zero is rejected before any native call.
		if (symbolFill.getHandle() == 0) {
			String str = InternalResource.loadString("SymbolFill",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		// The clone gets its own native handle, and the wrapper list is rebuilt from the clone's
		// members rather than shared with the source.
		long handle = SymbolFillNative.jni_Clone(symbolFill.getHandle());
		setHandle(handle, true);
		// Keeps the source reachable until after the native clone that read its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(symbolFill);
		loadFillBases(handle);
	}

	/**
	 * Wraps a native handle obtained elsewhere, passing false where the public constructors pass
	 * true, and mirrors the existing members at once.
	 */
	SymbolFill(long handle) {
		setHandle(handle, false);
		loadFillBases(handle);
	}

	private void loadFillBases(long handle) {
		// On a rebuild the old wrappers have their handles cleared first, so stale wrappers no
		// longer refer to native members.
		if (this.fillBases != null) {
			clearFillBaseList();
		} else {
			this.fillBases = new ArrayList<SymbolFillBase>();
		}
		// A count of zero or less leaves the list empty.
		int count = SymbolFillNative.jni_GetCount(handle);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				long fillBaseHandle = SymbolFillNative.jni_Get(handle, i);
				SymbolFillBase fillbase = new SymbolFillBase(fillBaseHandle);
				this.fillBases.add(fillbase);
			}
		}
	}

	@Override
	public boolean draw(Graphics graphics, Geometry geometry) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"draw(Graphics graphics, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		if (geometry == null) {
			String str = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(str);
		}
		if (InternalHandle.getHandle(geometry) == 0L) {
			String str = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		// Stays false for any geometry type outside the six area types below, so those are ignored
		// and nothing is drawn.
		boolean result = false;
		GeometryType geoType = geometry.getType();
		if ((geoType.equals(GeometryType.GEOREGION))
				|| (geoType.equals(GeometryType.GEOPIE))
				|| (geoType.equals(GeometryType.GEOROUNDRECTANGLE))
				|| (geoType.equals(GeometryType.GEOCIRCLE))
				|| (geoType.equals(GeometryType.GEOELLIPSE))
				|| (geoType.equals(GeometryType.GEORECTANGLE))) {
			// Example: bounds left 10.4, bottom 20, width 99.6, height 50 give a 100 by 51 buffer,
			// because the cast truncates 99.6 to 99 before the extra pixel is added.
			Rectangle2D rect = geometry.getBounds();
			InternalBufferImage bufferImage;
			try {
				bufferImage = new InternalBufferImage(
						(int) rect.getWidth() + 1, (int) rect.getHeight() + 1);
			} catch (IllegalArgumentException e) {
				// The geometry has not been offset yet, so there is nothing to undo when the
				// buffer can't be created.
				return false;
			}
			// Moves the caller's geometry so the bounds' left-bottom corner lands at the buffer
			// origin. It is moved back once the native draw has finished.
			geometry.offset(-rect.getLeft(), -rect.getBottom());
			// Without a library the native draw gets handle 0.
			SymbolLibrary symbolLibrary = getLibrary();
			long library = 0L;
			if (symbolLibrary != null) {
				library = symbolLibrary.getHandle();
			}
			result = SymbolFillNative.jni_Draw(getHandle(),
					bufferImage.getHandle(), geometry.getHandle(), library);
			// Restored right after the native call, before the blit, so the caller's geometry is
			// back at its own coordinates even when the draw failed.
			geometry.offset(rect.getLeft(), rect.getBottom());
			if (result) {
				// Blits at the truncated original left and bottom, e.g. (10, 20) for the example
				// bounds above.
				graphics.drawImage(bufferImage.getMemoryImage(),
						(int) rect.getLeft(), (int) rect.getBottom(), null);
			}
			if (symbolLibrary != null) {
				symbolLibrary.makeSureNativeObjectLive();
			}
			bufferImage.makeSureNativeObjectLive();
		}
		// Runs for non-area types too, keeping the geometry reachable past every use of its
		// handle.
		geometry.makeSureNativeObjectLive();
		return result;
	}

	@Override
	public boolean draw(BufferedImage image, Geometry geometry) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"draw(BufferedImage image, Geometry geometry)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		if (geometry == null) {
			String str = InternalResource.loadString("geometry",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(str);
		}
		if (InternalHandle.getHandle(geometry) == 0L) {
			String str = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		// A fresh Graphics for the image. The finally block disposes it even when the delegated
		// draw throws.
		Graphics graphics = image.getGraphics();
		boolean result;
		try {
			result = draw(graphics, geometry);
		} finally {
			graphics.dispose();
		}
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return result;
	}

	@Override
	public boolean draw(Graphics graphics, Point2Ds points, GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							" draw(Graphics graphics, Point2Ds points, GeoStyle style)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}
		if (points == null) {
			String str = InternalResource.loadString("points",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(str);
		}
		// The point list is turned into a temporary region only to get its bounds and shift it.
		// The caller's Point2Ds is not moved.
		GeoRegion region = new GeoRegion(points);
		Rectangle2D rect = region.getBounds();
		InternalBufferImage bufferImage;
		try {
			bufferImage = new InternalBufferImage((int) rect.getWidth() + 1,
					(int) rect.getHeight() + 1);
		} catch (IllegalArgumentException e) {
			return false;
		}
		region.offset(-rect.getLeft(), -rect.getBottom());
		// Only the first part's points are sent to the native side, as parallel x and y arrays
		// already shifted to the buffer origin.
		Point2Ds newPoints = region.getPart(0);
		int size = newPoints.getCount();
		double[] x = new double[size];
		double[] y = new double[size];
		for (int i = 0; i < size; i++) {
			x[i] = newPoints.getItem(i).getX();
			y[i] = newPoints.getItem(i).getY();
		}
		SymbolLibrary symbolLibrary = getLibrary();
		long library = 0L;
		if (symbolLibrary != null) {
			library = symbolLibrary.getHandle();
		}
		boolean isSuccess = false;
		// A null style is passed as handle 0.
		if (geoStyle == null) {
			isSuccess = SymbolFillNative.jni_Draw2(getHandle(),
					bufferImage.getHandle(), x, y, 0L, library);
		} else {
			isSuccess = SymbolFillNative.jni_Draw2(getHandle(),
					bufferImage.getHandle(), x, y, geoStyle.getHandle(), library);
		}
		if (isSuccess) {
			graphics.drawImage(bufferImage.getMemoryImage(),
					(int) rect.getLeft(), (int) rect.getBottom(), null);
		}
		if (symbolLibrary != null) {
			symbolLibrary.makeSureNativeObjectLive();
		}
		bufferImage.makeSureNativeObjectLive();
		// Each native object used above is kept reachable until after the native draw that used
		// it.
		if (geoStyle != null) {
			geoStyle.makeSureNativeObjectLive();
		}
		return isSuccess;
	}

	@Override
	public boolean draw(BufferedImage image, Point2Ds points, GeoStyle geoStyle) {
		if (getHandle() == 0L) {
			String str = InternalResource
					.loadString(
							"draw(BufferedImage image, Point2Ds points, GeoStyle style)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(str);
		}
		if (points == null) {
			String str = InternalResource.loadString("points",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(str);
		}
		Graphics graphics = image.getGraphics();
		boolean result;
		try {
			result = draw(graphics, points, geoStyle);
		} finally {
			graphics.dispose();
		}
		// geoStyle may be null here; it is handed on as is.
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		return result;
	}

	@Override
	public void dispose() {
		// Objects registered as not disposable refuse outright.
		if (!getIsDisposable()) {
			String str = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(str);
		}
		// A second dispose finds a zero handle and does nothing.
		if (getHandle() != 0L) {
			SymbolFillNative.jni_Delete(getHandle());
			setHandle(0L);
			// Also clears every member wrapper's handle through the clearHandle override below.
			clearHandle();
		}
	}

	@Override
	public SymbolType getType() {
		return SymbolType.FILL;
	}

	public boolean saveTilingImage(String filePath,
			SymbolFillLibrary fillLibrary, int fillsymbolIndex,
			Color bottomColor, Color topColor) {
		// Needs both this fill and the library to be live. The colours are passed as packed ints
		// from getRGB, so a null colour fails with NullPointerException before the native call.
		if ((getHandle() == 0L)
				|| ((fillLibrary == null) || (fillLibrary.getHandle() == 0L))) {
			String str = InternalResource.loadString("saveTilingImage()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		return SymbolFillNative.jni_SaveTilingImage(getHandle(), filePath,
				fillLibrary.getHandle(), fillsymbolIndex, bottomColor.getRGB(),
				topColor.getRGB());
	}

	public int getCount() {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("getCount()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// Reads the native count, not the size of the Java list.
		return SymbolFillNative.jni_GetCount(getHandle());
	}

	public int add(SymbolFillBase fillBase) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"add(SymbolFillBase fillBase)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// A null or disposed member is rejected with IllegalStateException, not
		// IllegalArgumentException.
		if ((fillBase == null) || (fillBase.getHandle() == 0L)) {
			String str = InternalResource.loadString("fillBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		long fillBaseHandle = SymbolFillNative.jni_Add(getHandle(),
				fillBase.getHandle());
		// The wrapper is built from the handle the native add returned, not from the argument. The
		// returned index is the new native count minus one, e.g. 3 members after the add give 2. A
		// zero handle returns -1 and leaves the list unchanged.
		if (fillBaseHandle != 0L) {
			SymbolFillBase fillbase = new SymbolFillBase(fillBaseHandle);
			this.fillBases.add(fillbase);
			return getCount() - 1;
		}
		return -1;
	}

	public boolean insert(int index, SymbolFillBase fillBase) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"insert(int index, SymbolFillBase fillBase",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// An index equal to the count is allowed and appends.
		if ((index < 0) || (index > getCount())) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(str);
		}
		if ((fillBase == null) || (fillBase.getHandle() == 0L)) {
			String str = InternalResource.loadString("fillBase",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		long fillBaseHandle = SymbolFillNative.jni_Insert(getHandle(), index,
				fillBase.getHandle());
		InternalHandleDisposable.makeSureNativeObjectLive(fillBase);
		if (fillBaseHandle != 0L) {
			SymbolFillBase Base = new SymbolFillBase(fillBaseHandle);
			// Inserted at the same index as on the native side, so later indices stay aligned.
			this.fillBases.add(index, Base);
			return true;
		}
		return false;
	}

	public boolean remove(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("remove(int index)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if ((index < 0) || (index >= getCount())) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(str);
		}
		// The removed wrapper's handle is cleared, so references a caller still holds no longer
		// reach the native member. The list entry goes before the native removal.
		this.fillBases.get(index).clearHandle();
		this.fillBases.remove(index);
		return SymbolFillNative.jni_Remove(getHandle(), index);
	}

	public SymbolFillBase getItem(int index) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("getItem()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		if ((index < 0) || (index >= getCount())) {
			String str = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(str);
		}
		// Returns the cached wrapper, so repeated calls give the same object.
		return this.fillBases.get(index);
	}

	protected void clearFillBaseList() {
		// Clears each wrapper's handle before emptying the list.
		for (int i = 0; i < this.fillBases.size(); i++) {
			this.fillBases.get(i).clearHandle();
		}
		this.fillBases.clear();
	}

	@Override
	protected void clearHandle() {
		// Guarded because this can run while fillBases is still unassigned.
		if (this.fillBases != null) {
			clearFillBaseList();
		}
		super.clearHandle();
	}

	public static SymbolFill createSolidSymbolFill(Color color) {
		long fillBaseHandle = SymbolFillNative.jni_CreateSolidSymbolFill(color
				.getRGB());
		if (fillBaseHandle != 0L) {
			// The package constructor mirrors the members. The second setHandle call re-registers
			// the same handle with true, as the public constructors do. Returns null if the native
			// call gives a zero handle.
			SymbolFill symbolFill = new SymbolFill(fillBaseHandle);
			symbolFill.setHandle(fillBaseHandle, true);
			return symbolFill;
		}
		return null;
	}

	public boolean isSolidFill() {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"add(SymbolFillBase fillBase)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// Whether the fill counts as solid is decided on the native side.
		return SymbolFillNative.jni_IsSolid(getHandle());
	}

	public Color getSolidColor() {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"add(SymbolFillBase fillBase)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// Returns null for a fill that isn't solid.
		if (isSolidFill()) {
			int rgba = SymbolFillNative.jni_GetSolidColor(getHandle());
			// The true flag keeps the alpha byte of the native value.
			Color c = new Color(rgba, true);
			return c;
		}
		return null;
	}

	public void setSolidColor(Color value) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString(
					"add(SymbolFillBase fillBase)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		// On a fill that isn't solid the call does nothing, and a null value only fails when the
		// fill is solid.
		if (isSolidFill())
			SymbolFillNative.jni_SetSolidColor(getHandle(), value.getRGB());
	}
}
