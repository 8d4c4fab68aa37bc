/*
 * Wraps one native statistics entry held by a handle and reads its name, type and field values
 * through LasStatisticsEntryNative. Instance reads call checkHandle before touching the handle.
 * getFieldValue returns null for a key the entry lacks instead of asking native code for it.
 * dispose runs under a lock, frees the native entry only while the handle is non-zero, and then
 * clears it.
 */
package com.torrerio.data;

import java.util.concurrent.locks.ReentrantLock;

/**
 * las统计结果专用数据查询类
 */
public class LasStatisticsEntry extends InternalHandleDisposable {
	
	public enum LasStatisticsEntryType {
		
		UNKNOWN		(-1),
		RETURNS		(0),
		CLASSICS		(1),
		ATTRIBUTES	(2),
		CLASSFLAGS		(3);

		private final int value;

		private LasStatisticsEntryType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Scans the constants in order; an unmatched code such as 7 maps to UNKNOWN rather than
		 * throwing.
		 */
		public static LasStatisticsEntryType fromInt(int value) {
			for (LasStatisticsEntryType direction : LasStatisticsEntryType.values()) {
				if (direction.getValue() == value) {
					return direction;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Serializes dispose, so two threads cannot both see a non-zero handle and delete the same
	 * native entry twice.
	 */
	private transient ReentrantLock disposeLock = new ReentrantLock();

	//禁止new
	private LasStatisticsEntry() {
		
	}

	protected LasStatisticsEntry(long handle) {
		setHandle(handle, true);
	}

	/**
	 * Static, so it needs no entry or handle; the key list comes straight from native code.
	 */
	public static String[] getStatisticsFields() {
		return LasStatisticsEntryNative.jni_GetStatisticsKeys();
	}

	/**
	 * 获取统计项名称
	 * @return 统计项名称
	 */
	public String getName() {
		checkHandle("getName");
		return LasStatisticsEntryNative.jni_GetName(getHandle());
	}

	public LasStatisticsEntryType getType(){
		checkHandle("getType");
		int nativeType = LasStatisticsEntryNative.jni_GetType(getHandle());
		return LasStatisticsEntryType.fromInt(nativeType);
	}

	public boolean hasField(String key) {
		checkHandle("hasField");
		return LasStatisticsEntryNative.jni_HasField(getHandle(), key);
	}

	/**
	 * A static lookup by key alone; the native integer code is mapped to a FieldType through
	 * Enum.parseUGCValue.
	 */
	public static FieldType getFieldType(String key) {
		int value = LasStatisticsEntryNative.jni_GetFieldType(key);
		return (FieldType) Enum.parseUGCValue(FieldType.class, value);
	}

	public Object getFieldValue(String key) {
		checkHandle("getFieldValue");
		// Checking first means an absent key yields null without calling jni_GetFieldValue.
		boolean hasField = hasField(key);
		if (!hasField){
			return null;
		}
		return LasStatisticsEntryNative.jni_GetFieldValue(getHandle(), key);
	}

	/**
	 * 释放对象
	 */
	@Override
	public void dispose() {
		this.disposeLock.lock();
		try {
			if (!getIsDisposable()) {
				String disposeMessage = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
				throw new UnsupportedOperationException(disposeMessage);
			}
			// A zero handle means the entry was already freed, so a second dispose deletes
			// nothing.
			if (getHandle() != 0) {
				LasStatisticsEntryNative.jni_Delete(getHandle());
				clearHandle();
			}
		}
		finally {
			this.disposeLock.unlock();
		}
	}

}
