/*
 * Holds a fill base and a symbol library in public fields, plus a flag that decides whether
 * dispose also disposes both and drops them.
 */
package com.torrerio.data;

public class SymbolFill3DBase extends InternalHandleDisposable {
	public boolean m_isDisposable = true;
	public SymbolFillBase m_symbolFillBase = null;
	public SymbolLibrary m_symbolLibrary = null;

	@Override
	public void dispose() {
		if (m_isDisposable) {
			if (m_symbolLibrary != null) {
				m_symbolLibrary.dispose();
				m_symbolLibrary = null;
			}
			if (m_symbolFillBase != null) {
				m_symbolFillBase.dispose();
				m_symbolFillBase = null;
			}
		}
	}

	public void reSet(SymbolFill3DBase symbolFill3DBase) {

		if (symbolFill3DBase == null)
			return;

		// Copies references, not objects, so both instances share one library and fill base, and
		// disposing either with the flag set disposes them for both.
		this.m_symbolLibrary = symbolFill3DBase.m_symbolLibrary;
		this.m_symbolFillBase = symbolFill3DBase.m_symbolFillBase;
		this.m_isDisposable = symbolFill3DBase.m_isDisposable;
	}

	void setSymbolFillBase(SymbolFillBase symbolFillBase) {
		if (symbolFillBase == null)
			return;
		this.m_symbolFillBase = symbolFillBase;
	}

}
