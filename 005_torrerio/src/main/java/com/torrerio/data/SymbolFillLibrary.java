/*
 * A fill-symbol library backed by a native handle that can free that handle, save chosen symbols
 * into a new library file and return its embedded marker library.
 */
package com.torrerio.data;

public class SymbolFillLibrary extends SymbolLibrary {

	/**
	 * 创建一个私有的库实例。
	 * 
	 * @param handle
	 */
	SymbolFillLibrary(long handle) {
		setHandle(handle, false);
	}

	/**
	 * 释放该类对象所占用资源的非托管部分。
	 */
	@Override
	public void dispose() {
		// A library wrapped without ownership throws instead of freeing; once freed, the handle is
		// set to zero, so a later dispose skips the native delete.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new java.lang.UnsupportedOperationException(message);
		}
		long handle = this.getHandle();
		if (handle != 0) {
			SymbolFillLibraryNative.jni_Delete(handle);
			this.setHandle(0);
			this.clearHandle();
		}
	}

	/**
	 * 将当前库或库中部分符号另存为一个库文件（.sml）。
	 * 
	 * @param arrindex
	 * @return
	 */
	public boolean toFile(String name, int[] arrindex) {
		// Builds a temporary owning library: the package constructor wraps without ownership,
		// clear empties it, and setHandle(handle, true) then takes ownership, so the finally
		// block's dispose frees it even if copying or saving throws.
		long handle = SymbolFillLibraryNative.jni_New();
		SymbolFillLibrary library = new SymbolFillLibrary(handle);
		library.clear();
		library.setHandle(handle, true);
		try {
			// Indices whose symbol is neither a SymbolFill nor a SymbolFill3D, including ones
			// findSymbol cannot resolve, are skipped; clones are added rather than the source
			// library's own symbols.
			for (int i = 0; i < arrindex.length; i++) {
				Symbol tsymbol = findSymbol(arrindex[i]);
				if (tsymbol instanceof SymbolFill) {
					SymbolFill tempSymbol = (SymbolFill) findSymbol(arrindex[i]);
					if (tempSymbol != null) {
						library.add((SymbolFill) Symbol.cloneSymbol(tempSymbol));
					}
				} else if (tsymbol instanceof SymbolFill3D) {
					SymbolFill3D tempSymbol = (SymbolFill3D) findSymbol(arrindex[i]);
					if (tempSymbol != null) {
						library.add((SymbolFill3D) Symbol.cloneSymbol(tempSymbol));
					}
				}
			}
			boolean result = library.toFile(name);
			return result;
		} finally {
			library.dispose();
		}

	}

	/**
	 * 获取内嵌的点符号库
	 */
	public SymbolMarkerLibrary getInlineMarkerLib(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("getInlineMarkerLib()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		SymbolMarkerLibrary imarkerlibrary = null;
		// A zero handle means there is no embedded library, and null is returned.
		long ihandle = SymbolFillLibraryNative.jni_GetInlineMarkerLib(this.getHandle());
		if(ihandle != 0){
			imarkerlibrary = new SymbolMarkerLibrary(ihandle);
		}
		return imarkerlibrary;
	}
}
