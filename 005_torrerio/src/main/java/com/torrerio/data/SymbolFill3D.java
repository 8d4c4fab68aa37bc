/*
 * Wraps a native 3D fill symbol and draws it with the same buffer-and-blit scheme as the 2D fill:
 * native paint into an off-screen buffer sized to the bounds, then a blit at the original
 * position. Unlike the 2D fill, its Java list of SymbolFill3DBase objects is never read from the
 * native side. It starts empty in every constructor and only grows through add, so getCount, which
 * asks the native side, can differ from the list size. The thumbnail accessors convert between
 * BufferedImage pixels and a flat int array whose rows run bottom-up.
 */
package com.torrerio.data;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SymbolFill3D extends Symbol {

	/**
	 * Filled only by add and trimmed by remove; it is not rebuilt from native members.
	 */
	private ArrayList<SymbolFill3DBase> fillBases;

	public SymbolFill3D() {
		long handle = SymbolFill3DNative.jni_New();
		setHandle(handle, true);
		setLibrary((SymbolLibrary) null);
		this.fillBases = new ArrayList<SymbolFill3DBase>();
	}

	/**
	 * Wraps an existing handle with false, and leaves the list empty even if the native symbol
	 * already has members.
	 */
	SymbolFill3D(long handle) {
		setHandle(handle, false);
		this.fillBases = new ArrayList<SymbolFill3DBase>();
	}

	/**
	 * Returns the live list itself, so a caller's changes affect what add and remove see.
	 */
	public ArrayList<SymbolFill3DBase> getSymbolFillBases() {
		return fillBases;
	}

	public SymbolFill3D(SymbolFill3D symbolFill3D) {
		if (symbolFill3D.getHandle() == 0) {
			String str = InternalResource.loadString("SymbolFill3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(str);
		}
		// Only the native object is cloned; the new list starts empty instead of copying the
		// source's list.
		long handle = SymbolFill3DNative.jni_Clone(symbolFill3D.getHandle());
		setHandle(handle, true);
		this.fillBases = new ArrayList<SymbolFill3DBase>();
		InternalHandleDisposable.makeSureNativeObjectLive(symbolFill3D);
	}

	public int getCount() {
		if (getHandle() == 0) {
			String str = InternalResource.loadString("getCount",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		// Native count, independent of the Java list size.
		return SymbolFill3DNative.jni_GetCount(getHandle());
	}

	public void dispose() {
		if (!getIsDisposable()) {
			String str = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(str);
		}
		// A second dispose does nothing once the handle is zero.
		if (getHandle() != 0L) {
			SymbolFill3DNative.jni_Delete(getHandle());
			setHandle(0L);
			clearHandle();
		}
	}

	/**
	 * Same buffer scheme as the 2D fill. Only region-like types are drawn; the buffer is the
	 * bounds plus one pixel; the caller's geometry is shifted to the buffer origin and moved back
	 * after the native draw.
	 */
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
		boolean result = false;
		GeometryType geoType = geometry.getType();
		if ((geoType.equals(GeometryType.GEOREGION))
				|| (geoType.equals(GeometryType.GEOPIE))
				|| (geoType.equals(GeometryType.GEOROUNDRECTANGLE))
				|| (geoType.equals(GeometryType.GEOCIRCLE))
				|| (geoType.equals(GeometryType.GEOELLIPSE))
				|| (geoType.equals(GeometryType.GEORECTANGLE))) {
			Rectangle2D rect = geometry.getBounds();
			InternalBufferImage bufferImage;
			try {
				bufferImage = new InternalBufferImage(
						(int) rect.getWidth() + 1, (int) rect.getHeight() + 1);
			} catch (IllegalArgumentException e) {
				// The geometry is not shifted yet, so returning here leaves it unchanged.
				return false;
			}
			geometry.offset(-rect.getLeft(), -rect.getBottom());
			SymbolLibrary symbolLibrary = getLibrary();
			long library = 0L;
			if (symbolLibrary != null) {
				library = symbolLibrary.getHandle();
			}
			result = SymbolFill3DNative.jni_Draw(getHandle(),
					bufferImage.getHandle(), geometry.getHandle(), library);
			// Moved back before the blit, whether or not the native draw succeeded.
			geometry.offset(rect.getLeft(), rect.getBottom());
			if (result) {
				graphics.drawImage(bufferImage.getMemoryImage(),
						(int) rect.getLeft(), (int) rect.getBottom(), null);
			}
			if (symbolLibrary != null) {
				symbolLibrary.makeSureNativeObjectLive();
			}
			bufferImage.makeSureNativeObjectLive();
		}
		// Reached for every geometry type, including those skipped above.
		geometry.makeSureNativeObjectLive();
		return result;
	}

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
		Graphics graphics = image.getGraphics();
		boolean result;
		try {
			// The Graphics is disposed in the finally block even if the draw throws.
			result = draw(graphics, geometry);
		} finally {
			graphics.dispose();
		}
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return result;
	}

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
		// A temporary region built from the points; only its first part, shifted to the buffer
		// origin, goes to the native side.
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
		// A null style becomes handle 0.
		if (geoStyle == null) {
			isSuccess = SymbolFill3DNative.jni_Draw2(getHandle(),
					bufferImage.getHandle(), x, y, 0L, library);
		} else {
			isSuccess = SymbolFill3DNative.jni_Draw2(getHandle(),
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
		if (geoStyle != null) {
			geoStyle.makeSureNativeObjectLive();
		}
		return isSuccess;
	}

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
		InternalHandleDisposable.makeSureNativeObjectLive(geoStyle);
		return result;
	}

	public SymbolType getType() {
		return SymbolType.FILL3D;
	}

	public int add(SymbolFill3DBase fillBase) {
		// A null argument returns -1 before the handle check, so even a disposed symbol gives -1
		// instead of throwing.
		if (fillBase == null)
			return -1;
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("add",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		long fillBaseHandle = InternalHandle.getHandle(fillBase);
		// The native result is not checked.
		SymbolFill3DNative.jni_Add(getHandle(), fillBaseHandle);
		// A wrapper already in the list isn't added twice, but the native add still happens.
		if (this.fillBases.contains(fillBase) == false) {
			this.fillBases.add(fillBase);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(fillBase);
		// The last list index, e.g. 1 when the list holds two entries; for a repeated wrapper this
		// may not be its own position.
		return this.fillBases.size() - 1;
	}

	public boolean remove(int index) {
		// A negative index returns false before the handle check.
		if (index < 0)
			return false;
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("remove",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}

		if (this.fillBases != null) {
			// The list is trimmed only when the index is within it; the native removal is tried in
			// every case and decides the result.
			if ((this.fillBases.size() > 0)
					&& (this.fillBases.size() > index)) {
				this.fillBases.remove(index);
			}
		}

		return SymbolFill3DNative.jni_Remove(getHandle(), index);
	}

	public void setThumbnail(BufferedImage image) {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("setThumnnail(image)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// One packed ARGB int per pixel, from getRGB.
		int[] imageData = new int[width * height];
		// rows are passed to the native side bottom-up
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Array row y holds image row height - y - 1, e.g. with height 3 array row 0 is
				// image row 2.
				imageData[y * width + x] = image.getRGB(x, height - y - 1);
			}
		}
		SymbolFill3DNative.jni_SetImage(getHandle(), imageData, width, height);
	}

	public BufferedImage getThumbnail() {
		if (getHandle() == 0L) {
			String str = InternalResource.loadString("getThumnnail()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(str);
		}
		int[] size = new int[2];
		// The native side fills size with width then height.
		int[] imageData = SymbolFill3DNative.jni_GetImage(getHandle(), size);
		BufferedImage img = null;
		int width = size[0], height = size[1];
		// Returns null when the native side gives no data or a non-positive size.
		if (imageData != null && width > 0 && height > 0) {
			img = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_BGR);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					img.setRGB(x, height - y - 1, imageData[y * width + x]);
		}
		return img;
	}
}
