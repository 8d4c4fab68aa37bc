/*
 * Wraps a native map-legend object behind a long handle and forwards most property reads and
 * writes to GeoLegendNative, usually after checking that the handle is non-zero. The legend is
 * bound to a Workspace and a map name. The item-name list is fetched from native code for that
 * pair and cached until the itemsDirty flag is raised by a constructor or by a map-name change.
 * Style getters and getInnerGeometry build Java wrappers lazily and keep them in fields;
 * clearHandle releases and nulls these when the object is disposed. Item-based operations validate
 * names case-insensitively against the cached list before calling native code, and load builds the
 * legend graphic and refreshes any inner geometry already handed out.
 */
package com.torrerio.data;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>
 * 地图图例对象，提供地图图例的创建和制作图例的相关功能
 * </p>
 * <p>
 * 使用 GeoLegend 对象的 getItemNames 方法可以获取指定地图中图例条目的名称。使用 setItemVisible 和 isItemVisible
 * 方法设置和返回指定图例条目是否可见。使用 getItemTextStyle 和 setItemTextStyle
 * 方法获取和设置图例条目的文本风格，使用 getSubItemTextStyle 和 setSubItemTextStyle
 * 方法获取和设置图例条目子项的文本风格。
 * </p>
 * <p>
 * 制作完成的图例图形可通过 getInnerGeometry 方法以 GeoCompound 的形式获取。
 * </p>
 */
public  class GeoLegend extends Geometry
{
	   /**
     * <p>
     * 复制构造函数。
     * </p>
     * <p>
     * 将一个地图图例对象复制到新的地图图例对象。
     * </p>
     * 
     * @param geoLegend GeoLegend 被复制的对象
     */
	public GeoLegend(GeoLegend geoLegend)
	{
		// The source must be non-null and not yet disposed. Its native object is duplicated with
		// jni_Clone, and the copy is passed to setHandle with true, as the other public
		// constructors do, whereas the handle-wrapping constructors pass false.
		if (geoLegend == null)
		{
			String message = InternalResource.loadString("geoLegend", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
		}
		long legendHandle = InternalHandle.getHandle(geoLegend);
		
		// A zero handle means the source was already disposed, which is reported as
		// IllegalStateException rather than as an argument error.
		if (legendHandle == 0)
		{
			String message = InternalResource.loadString("GeoLegend geoLegend", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
		}
		
		long handle = GeoLegendNative.jni_Clone(legendHandle);
		setHandle(handle, true);
		setWorkspace(geoLegend.getWorkspace());
		// The map-name cache and its flag are copied so the clone reports the same name without a
		// native lookup. Style wrappers and the inner geometry are not copied, so the clone builds
		// its own on first use.
		mapName = geoLegend.mapName;
		mapNameSet = geoLegend.mapNameSet;
		// Items are marked dirty rather than copied, so the clone's first item query fetches a
		// fresh list for its own handle.
		itemsDirty = true;
		InternalHandleDisposable.makeSureNativeObjectLive(geoLegend);
	}
	
	/**
	 * 构造函数。
	 * 以指定的地图名称、工作空间及标题来初始化GeoLegend类的新实例
	 * 
	 * @param strMapName String 地图名字
	 * @param workspace Workspace
	 * @param strTitle String 图例的标题
	 */
	public GeoLegend(String strMapName, Workspace workspace, String strTitle)
	{
		// The handle must be set first because setWorkspace and setMapName both refuse to run
		// while the handle is zero.
		setHandle(GeoLegendNative.jni_New2(strMapName, strTitle, InternalHandle.getHandle(workspace)), true);
		setWorkspace(workspace);
		try
		{
			// mapName still holds its initial "" here. A non-empty name is checked against the
			// workspace's maps and throws if absent. A null or empty name skips that branch,
			// leaving the name to be read back from native code.
			setMapName(strMapName);
			itemsDirty = true;
			// setMapName may already have fetched the list through getItemNames, but the flag
			// raised just above forces a second fetch here. This call throws if the resolved map
			// name is not in the workspace.
			getItems();
		}
		catch (RuntimeException e)
		{
			// If validation or the item fetch fails, the freshly created native legend is released
			// through dispose before the exception is rethrown.
			dispose();
			throw e;
		}
		
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}
		
	/**
	 * 构造函数。
	 * 以指定的地图名称和工作空间来初始化GeoLegend类的新实例
	 * 
	 * @param strMapName String 地图名字
	 * @param workspace Workspace
	 */
	public GeoLegend(String strMapName, Workspace workspace)
	{
		// Same sequence as the titled constructor, except that the native object is created by
		// jni_New3 without a title.
		setHandle(GeoLegendNative.jni_New3(strMapName, InternalHandle.getHandle(workspace)), true);
		setWorkspace(workspace);
		try
		{
			setMapName(strMapName);
			itemsDirty = true;
			getItems();
		}
		catch (RuntimeException e)
		{
			dispose();
			throw e;
		}
		
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}
	
	/**
	 * Wraps an existing native handle with setHandle(handle, false) and attaches the given
	 * workspace. The map name is not cached, so getMapName reads it from native code, and items
	 * are marked dirty so the first query fetches them.
	 */
	GeoLegend(long handle, Workspace workspace)
	{
		setHandle(handle, false);
		setWorkspace(workspace);
		itemsDirty = true;
		
		InternalHandleDisposable.makeSureNativeObjectLive(workspace);
	}
	
	/**
	 * No workspace is attached. Until setWorkspace is called, getItemNames, getItems and every
	 * method that validates an item name through them throw because the workspace is null.
	 */
	GeoLegend(long handle)
	{
		setHandle(handle, false);
		itemsDirty = true;
	}
	
	/**
	 * 图例关联的地图名称
	 */
	public String getMapName()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getMapName()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Until setMapName accepts a name, nothing is cached and each call asks native code.
		// Afterwards the stored value is returned without a native call.
		if(!mapNameSet)
		{
			mapName = GeoLegendNative.jni_GetMapName(getHandle());
		}
		
		return mapName;
	}
	/**
	 * 图例关联的地图名称
	 */
	public void setMapName(String value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setMapName(String mapName)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// A null name is treated as the empty string.
		if(value == null)
		{
			value = "";
		}
		// The comparison ignores case, so setting "world" while "World" is current does nothing:
		// it keeps the old spelling and does not reload items. An empty name compared with the
		// initial "" is likewise ignored.
		if(!mapName.equalsIgnoreCase(value)){
			// Only a name found in the workspace's map collection is accepted; indexOf returning
			// -1 means it is absent.
			if(getWorkspace().getMaps().indexOf(value) == -1)
			{
				String message = InternalResource.loadString("setMapName()","GeoLegend_MapNameMustInWorkspace","data_resources");
				throw new IllegalStateException(message);	
			}
			
			// The name is marked as cached, the dirty flag is raised and item names are refetched
			// at once, so the list matches the new map right away.
			mapNameSet = true;
			mapName = value;
			itemsDirty = true;
			getItemNames();
		}
	}
	
	/**
	 * 图例的标题
	 */
	public String getTitle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getTitle()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetTitle(getHandle());
	}
	/**
	 * 图例的标题
	 */
	public void setTitle(String value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setMapName(String mapName)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// A null title is stored as the empty string.
		if (value == null)
		{
			value = "";
		}
		
		GeoLegendNative.jni_SetTitle(getHandle(), value);
	}
	
	/**
	 * 图例的背景风格
	 */
	public GeoStyle getBackGroundStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getBackGroundStyle()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// The wrapper is created once and reused. If native code returns a zero handle, null is
		// returned and the lookup runs again on the next call.
		if (backGroundStyle == null)
		{
			long handle = GeoLegendNative.jni_GetBackGroundStyle(getHandle());
			if(handle != 0)
			{
				backGroundStyle = new GeoStyle(handle);
			}
		}
		return backGroundStyle;
	}
	/**
	 * 图例的背景风格
	 */
	public void setBackGroundStyle(GeoStyle value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setBackGroundStyle(GeoStyle geoStyle)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// A null style gives NullPointerException and a disposed style (zero handle) gives
		// IllegalArgumentException. Only the style's handle is passed to native code; the cached
		// backGroundStyle field is left as it was.
		if(value == null)
		{
			String message = InternalResource.loadString("geoStyle","Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		if(value.getHandle() == 0)
		{
			String message = InternalResource.loadString("geoStyle","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetBackGroundStyle(getHandle(), value.getHandle());
		
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 * 标题的风格
	 */
	public TextStyle getTitleStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getTitleStyle()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Lazily wrapped and reused in the same way as the background style; a zero native handle
		// yields null.
		if (titleStyle == null)
		{
			long handle = GeoLegendNative.jni_GetTitleStyle(getHandle());
			if(handle != 0)
			{
				titleStyle = new TextStyle(handle);
			}
		}
		return titleStyle;
	}
	/**
	 * 标题的风格
	 */
	public void setTitleStyle(TextStyle value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setTitleStyle(TextStyle textStyle)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Same null and zero-handle checks as setBackGroundStyle.
		if(value == null)
		{
			String message = InternalResource.loadString("textStyle","Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		if(value.getHandle() == 0)
		{
			String message = InternalResource.loadString("textStyle","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetTitleStyle(getHandle(), value.getHandle());
		
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 * 图例项的文本风格
	 */
	public TextStyle getItemTextStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getItemTextStyle()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Cached after the first non-zero native handle, like the other style getters.
		if (itemTextStyle == null)
		{
			long handle = GeoLegendNative.jni_GetItemTextStyle(getHandle());
			if(handle != 0)
			{
				itemTextStyle = new TextStyle(handle);
			}
		}
		return itemTextStyle;
	}
	/**
	 * 图例项的文本风格
	 */
	public void setItemTextStyle(TextStyle value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setItemTextStyle(TextStyle textStyle)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		if(value == null)
		{
			String message = InternalResource.loadString("textStyle","Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		if(value.getHandle() == 0)
		{
			String message = InternalResource.loadString("textStyle","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetItemTextStyle(getHandle(), value.getHandle());
		
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 * 图例子项的文本风格
	 */
	public TextStyle getSubItemTextStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getSubItemTextStyle()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Same lazy wrapping as the item text style, on its own field.
		if (subItemTextStyle == null)
		{
			long handle = GeoLegendNative.jni_GetSubItemTextStyle(getHandle());
			if(handle != 0)
			{
				subItemTextStyle = new TextStyle(handle);
			}
		}
		return subItemTextStyle;
	}
	/**
	 * 图例子项的文本风格
	 */
	public void setSubItemTextStyle(TextStyle value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setSubItemTextStyle(TextStyle textStyle)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		if(value == null)
		{
			String message = InternalResource.loadString("textStyle","Global_ArgumentNull","data_resources");
			throw new NullPointerException(message);
		}
		if(value.getHandle() == 0)
		{
			String message = InternalResource.loadString("textStyle","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetSubItemTextStyle(getHandle(), value.getHandle());
		
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 * 图例内容距离左侧的距离
	 */
	public double getLeftMargin()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getLeftMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetLeftMargin(getHandle());
	}
	/**
	 * 图例内容距离左侧的距离
	 */
	public void setLeftMargin(double value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setLeftMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Only negative margins are rejected, so setLeftMargin(0.0) reaches native code while -0.5
		// throws IllegalArgumentException.
		if(value < 0)
		{
			String message = InternalResource.loadString("value","Global_ArgumentShouldMoreThanZero","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		GeoLegendNative.jni_SetLeftMargin(getHandle(), value);
	}
	
	/**
	 * 图例内容距离右侧的距离
	 */
	public double getRightMargin()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getRightMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetRightMargin(getHandle());
	}
	/**
	 * 图例内容距离右侧的距离
	 */
	public void setRightMargin(double value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setRightMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Same non-negative rule as the left margin.
		if(value < 0)
		{
			String message = InternalResource.loadString("value","Global_ArgumentShouldMoreThanZero", "data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetRightMargin(getHandle(), value);
	}
	
	/**
	 * 图例内容距离上侧的距离
	 */
	public double getTopMargin()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getTopMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetTopMargin(getHandle());
	}
	/**
	 * 图例内容距离上侧的距离
	 */
	public void setTopMargin(double value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setTopMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Zero is accepted; any negative value throws.
		if(value < 0)
		{
			String message = InternalResource.loadString("value","Global_ArgumentShouldMoreThanZero","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetTopMargin(getHandle(), value);
	}
	
	/**
	 * 图例内容距离底侧的距离
	 */
	public double getBottomMargin()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getBottomMargin()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetBottomMargin(getHandle());
	}
	/**
	 * 图例内容距离底侧的距离
	 */
	public void setBottomMargin(double value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setBottomMargin()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Same non-negative rule as the other margins.
		if(value < 0)
		{
			String message = InternalResource.loadString("value","Global_ArgumentShouldMoreThanZero","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		GeoLegendNative.jni_SetBottomMargin(getHandle(), value);
	}
	
	/**
	 * 分列数，不能小于1
	 */
	public int getColumnCount()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getColumnCount()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_GetColumnCount(getHandle());
	}
	/**
	 * 分列数，不能小于1
	 */
	public void setColumnCount(int value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setColumnCount()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Counts below 1 throw IllegalStateException: 0 or -3 fail, and 1 is the smallest accepted
		// value.
		if(value < 1)
		{
			String message = InternalResource.loadString("count","Global_ArgumentShouldNotSmallerThanOne","data_resources");
			throw new IllegalStateException(message);
		}
		
		GeoLegendNative.jni_SetColumnCount(getHandle(), value);
	}
	
	/**
	 * <p>
	 * 获取图例项的名称
	 * </p>
	 * <p>
	 * 结果会被缓存，在地图名称改变后重新获取。
	 * </p>
	 * 
	 * @return String [] 项的名称
	 */
	public String[] getItemNames()
	{
		// The handle, the workspace and the map name's presence in the workspace are checked on
		// every call, even when the cached list would be returned. A map name missing from the
		// workspace therefore throws before the cache is used.
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getItemNames()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		if(getWorkspace() == null)
		{
			String message = InternalResource.loadString("getItemNames()","GeoLegend_WorkspaceCANNOTBENULL","data_resources");
			throw new IllegalStateException(message);
		}
		// getMapName may itself call native code when no name was ever set.
		if(getWorkspace().getMaps().indexOf(getMapName()) == -1)
		{
			String message = InternalResource.loadString("getItemNames()","GeoLegend_MapNameMustInWorkspace","data_resources");
			throw new IllegalStateException(message);	
		}
		
		// The native list is fetched only while the dirty flag is up. After that, the same array
		// instance is returned to every caller until the flag is raised again, so changes a caller
		// makes to its elements are seen by later callers.
		if(itemsDirty)
		{
			// The list is requested for the current map name and workspace handle.
			items = GeoLegendNative.jni_GetItems(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()));
			itemsDirty = false;
		}
		
		return items;
	}
	
	/**
	 * Same checks and cache as getItemNames, sharing the items and itemsDirty fields. The
	 * item-validating methods in this class call this variant.
	 */
	@Deprecated
	public String[] getItems()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getItems()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		if(getWorkspace() == null)
		{
			String message = InternalResource.loadString("getItems()","GeoLegend_WorkspaceCANNOTBENULL","data_resources");
			throw new IllegalStateException(message);
		}
		if(getWorkspace().getMaps().indexOf(getMapName()) == -1)
		{
			String message = InternalResource.loadString("getItems()","GeoLegend_MapNameMustInWorkspace","data_resources");
			throw new IllegalStateException(message);	
		}
		
		if(itemsDirty)
		{
			items = GeoLegendNative.jni_GetItems(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()));
			itemsDirty = false;
		}
		
		return items;
	}
	
	/**
	 * 返回指定名称的项是否可见
	 * 
	 * @param itemName String 要判断的项名称，必须是图例中已有的项
	 * @return boolean 该项可见则返回"true",否则为"false"
	 */
	public boolean isItemVisible(String itemName)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("isItemVisible(String itemName)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// A null name becomes "" and must then match an item, so it passes only if the legend has
		// an empty-named item.
		if(itemName == null)
		{
			itemName = "";
		}
		
		String[] itemStrings = getItems();
		boolean isCheck = false;
		// Linear, case-insensitive search. With items {"Roads","Rivers"}, "roads" matches at index
		// 0 and the loop stops, while "Lakes" leaves isCheck false and throws below.
		for(int i = 0; i < itemStrings.length; i++)
		{
			if(itemStrings[i].equalsIgnoreCase(itemName))
			{
				isCheck = true;
				break;
			}
		}
		if(!isCheck)
		{
			String message = InternalResource.loadString("itemName","GeoLegend_ItemNameMustInItems","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The name is passed on as the caller spelled it, not in the matching item's spelling.
		return GeoLegendNative.jni_IsItemVisible(getHandle(),itemName);
	}
	
	/**
	 * 设置指定名称的项是否可见
	 * 
	 * @param itemName String 要设置的项名称
	 * @param value boolean 项是否可见
	 */
	public void setItemVisible(String itemName,boolean value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setItemVisible(String itemName, boolean value)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		if(itemName == null)
		{
			itemName = "";
		}
		
		// Validation goes through getItems, which calls native code if the list is dirty.
		String[] itemStrings = getItems();
		boolean isCheck = false;
		for(int i = 0; i < itemStrings.length; i++)
		{
			if(itemStrings[i].equalsIgnoreCase(itemName))
			{
				isCheck = true;
				break;
			}
		}
		if(!isCheck)
		{
			String message = InternalResource.loadString("itemName","GeoLegend_ItemNameMustInItems","data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// Unlike isItemVisible, the setter also sends the map name and the workspace handle to
		// native code.
		GeoLegendNative.jni_SetItemVisible(getHandle(), getMapName(), itemName, value, InternalHandle.getHandle(getWorkspace()));
	}
	
	/**
	 * 与地图图例关联的工作空间
	 */
	public Workspace getWorkspace()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getWorkspace()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Returns the field as stored. It is null for objects built from a bare handle until
		// setWorkspace is called.
		return workspace;
	}
	/**
	 * Package-private and used by the constructors. It requires a live handle, which is why every
	 * constructor sets the handle before attaching the workspace.
	 */
	void setWorkspace(Workspace value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setWorkspace(Workspace workspace)", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		workspace = value;
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}
	
	/**
	 *      获得地图图例的中心点。
	 */
	public Point2D getCenter() 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getCenter()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// Native code fills the two-element array; element 0 becomes the x and element 1 the y of
		// a new Point2D built on each call.
		double[] value = new double[2];
		GeoLegendNative.jni_GetCenter(getHandle(), value);
		return new Point2D(value[0], value[1]);
	}
	/**
	 *      设置地图图例的中心点。
	 */
	public void setCenter(Point2D value) 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setCenter(Point2D value)", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// Only the two coordinates are passed, so later changes to the Point2D do not reach the
		// legend; a null point throws NullPointerException at getX.
		GeoLegendNative.jni_SetCenter(getHandle(), value.getX(), value.getY());
	}

	/**
	 *      获得地图图例的宽度。
	 */
	public double getWidth() 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		return GeoLegendNative.jni_GetWidth(getHandle());
	}
	/**
	 *      设置地图图例的宽度。
	 */
	public void setWidth(double value) 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setWidth(double value)", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Width must be strictly positive: 0 throws IllegalArgumentException, while 0.001 is
		// accepted.
		if(value <= 0)
		{
			String message = InternalResource.loadString("value","GeoRectangleWidthShouldPositive","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetWidth(getHandle(), value);
	}

	/**
	 *      获得地图图例的高度
	 */
	public double getHeight() 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		return GeoLegendNative.jni_GetHeight(getHandle());
	}

	/**
	 *      设置地图图例的高度
	 */
	public void setHeight(double value) 
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setHeight(double value)", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Height follows the same strictly-positive rule as width.
		if(value <= 0)
		{
			String message = InternalResource.loadString("value","GeoRectangleHeightShouldPositive","data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoLegendNative.jni_SetHeight(getHandle(), value);
	}
	
	  
    /**
     * <p>
     * 制作地图图例。
     * </p>
     * <p>
     * 若已获取过内部图形对象，制作完成后会刷新该对象。
     * </p>
     * 
     * @param isAddToScreenLayer boolean 是否将图例加到地图的屏幕图层中
     */	
	public void load(boolean isAddToScreenLayer)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("load()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Builds the legend natively for the current map name and workspace, adding it to the
		// map's screen layer when the flag is true.
		GeoLegendNative.jni_Load(getHandle(), getMapName(), InternalHandle.getHandle(getWorkspace()) ,isAddToScreenLayer);
		
		// A GeoCompound already handed out by getInnerGeometry is refreshed after loading. If none
		// was requested yet, the next getInnerGeometry call wraps whatever native code returns
		// then.
		if (innerGeometry != null)
		{
			GeoCompound.refresh(innerGeometry);
		}
	}
	
	/**
	 * <p>
	 * 返回里面图形部分。
	 * </p>
     * <p>
     * 获取该图例对象内部的几何对象，实质为几何对象的 GeoCompound 类型。
     * </p>
     * 
     * @return GeoCompound 返回图例对象内部的图形对象
     */	
	public  GeoCompound getInnerGeometry()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getInnerGeometry()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// The compound wrapper is created on the first non-zero native handle and reused
		// afterwards; a zero handle returns null and is retried on the next call.
		if (innerGeometry == null)
		{
			long innerGeo = GeoLegendNative.jni_GetGeoCompound(getHandle());
			if(innerGeo != 0)
			{
				innerGeometry = new GeoCompound(innerGeo);
			}
		}
		return innerGeometry;
	}
	
	 /**
     * <p>
     * 克隆对象。
     * </p>
     * <p>
     * 复制当前对象，生成与当前对象相同的对象。
     * </p>
     * 
     * @return GeoLegend 返回新的地图图例对象
     */	
	@Override
	public GeoLegend clone()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("clone()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		// Delegates to the copy constructor, so the clone gets its own native object through
		// jni_Clone.
		return new GeoLegend(this);
	}
	
	/**
     * <p>
     * 释放地图图例对象所占用的内存空间。
     * </p>
     * 
     */	
	@Override
	public void dispose()
	{
		// Objects whose getIsDisposable is false are refused with UnsupportedOperationException. A
		// second call after a successful dispose finds a zero handle and does nothing.
		if (! getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if (getHandle() != 0)
		{
			// The native legend is deleted first; clearHandle then drops the cached wrappers and
			// the workspace reference.
			GeoLegendNative.jni_Delete(getHandle());
			clearHandle();
		}
		
	}
	
	/**
     * 清除与当前对象关联的句柄和内嵌的对象。
     */
	@Override
	protected void clearHandle()
	{
		// Each cached wrapper has its own clearHandle run before the field is nulled, including
		// wrappers already returned to callers.
		if(backGroundStyle!=null)
		{
			backGroundStyle.clearHandle();
			backGroundStyle = null;
		}
		if(titleStyle!=null)
		{
			titleStyle.clearHandle();
			titleStyle = null;
		}
		if(itemTextStyle!=null)
		{
			itemTextStyle.clearHandle();
			itemTextStyle = null;
		}
		if(subItemTextStyle!=null)
		{
			subItemTextStyle.clearHandle();
			subItemTextStyle =null;
		}
		if(innerGeometry!=null)
		{
			innerGeometry.clearHandle();
			innerGeometry = null;
		}
		// The workspace reference is dropped and the handle zeroed last; after this, the explicit
		// handle checks in this class throw IllegalStateException.
		workspace = null;
		setHandle(0);
	}
	
	/**
	 * Cached item names. Starts empty and is replaced only by getItemNames or getItems while
	 * itemsDirty is true.
	 */
	private String[] items = new String[0]; 
	/**
	 * Initialised to false, but every constructor sets it to true, so the first item query always
	 * fetches from native code.
	 */
	private boolean itemsDirty = false;
	private GeoCompound innerGeometry;
	/**
	 * True once setMapName has accepted a new name, or when copied from a source where it was
	 * true; while false, getMapName asks native code each time.
	 */
	private boolean mapNameSet = false;
	/**
	 * Package-private and initially empty. setMapName compares against it ignoring case, so a name
	 * equal to the cached value is ignored.
	 */
	String mapName = "";
	private GeoStyle backGroundStyle;
	private TextStyle titleStyle;
	private TextStyle itemTextStyle;
	private TextStyle subItemTextStyle;
	/**
	 * Null until setWorkspace is called; cleared by clearHandle.
	 */
	private Workspace workspace;
	
	/**
	 * 获取图例的子项风格
	 * 
	 * @return int 子项风格值
	 */
	public int getSubItemStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getSubItemTextStyle()", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// Passes the workspace field's handle and the current map name to native code and returns
		// the raw int style value.
		return GeoLegendNative.jni_GetSubItemStyle(getHandle(), workspace.getHandle(), getMapName());
	}
	/**
	 * 设置图例的子项风格
	 * 
	 * @param nGeoStyle 子项风格
	 */
	public void setSubItemStyle(int nGeoStyle)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setSubItemStyle(int nGeoStyle)", "Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// The int style value is forwarded without any range check.
		GeoLegendNative.jni_SetSubItemStyle(getHandle(), workspace.getHandle(), getMapName(), nGeoStyle);
	}

	/**
	 * 获取当前制作图例的图层集合
	 * 
	 * @return String [] 返回当前制作图例的图层集合
	 */
	public String []getCurrentMakeItemNames()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getCurrentMakeItemNames()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// Returned straight from native code; this class does not cache the result.
		return GeoLegendNative.jni_GetCurrentMakeItemNames(getHandle());
	}
	/**
	 * 设置当前制作图例的图层集合
	 * 
	 * @param layerNames  String [] 当前制作图例的图层集合，不能为空
	 */
	public void setCurrentMakeItemNames(String[] layerNames)  
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setCurrentMakeItemNames(String[] layerNames)" ,"Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// A null or zero-length array is rejected with IllegalStateException before the workspace
		// and map checks run.
		if(layerNames == null || layerNames.length < 1)
		{
			String message = InternalResource.loadString("layerNames)","Global_StringIsNullOrEmpty","data_resources");
			throw new IllegalStateException(message);
		}
		if(getWorkspace() == null)
		{
			String message = InternalResource.loadString("setCurrentMakeItemNames(String[] layerNames)" ,"GeoLegend_WorkspaceCANNOTBENULL","data_resources");
			throw new IllegalStateException(message);
		}
		if(getWorkspace().getMaps().indexOf(getMapName()) == -1)
		{
			String message = InternalResource.loadString("setCurrentMakeItemNames(String[] layerNames)" ,"GeoLegend_MapNameMustInWorkspace","data_resources");
			throw new IllegalStateException(message);	
		}
		//图例中去重，保持原有顺序
		Set   set   =   new   LinkedHashSet(Arrays.asList(layerNames));   
		// LinkedHashSet compares with case-sensitive equals and keeps first occurrences, so
		// {"A","B","A","b"} is sent as {"A","B","b"}.
		GeoLegendNative.jni_SetCurrentMakeItemNames(getHandle(),getMapName(),getWorkspace().getHandle(),(String[]) set.toArray(new   String[0]));
	}

	/**
	 * 获取图例注释是否居左
	 *  
	 * @return boolean 是否居左
	 */
	public boolean isNoteLeft()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("isNoteLeft()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		return GeoLegendNative.jni_IsNoteLeft(getHandle());
	}
	/**
	 * 设置图例注释是否居左
	 * 
	 * @param itemName 项名称，未使用
	 * @param value 是否居左
	 */
	public void setIsNoteLeft(String itemName,boolean value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setIsNoteLeft(Boolean value)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		GeoLegendNative.jni_setIsNoteLeft(getHandle(), value);
	}

	/**
	 * 获取动态图例的线风格
	 *  
	 * @return GeoLegendLineType 线风格
	 */
	public GeoLegendLineType getLineStyle()
	{	
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getLineStyle()","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// The native integer is mapped to a GeoLegendLineType constant through Enum.parseUGCValue;
		// the setter sends value() back the other way.
		int value = GeoLegendNative.jni_GetLineStyle(getHandle());
		return (GeoLegendLineType)Enum.parseUGCValue(GeoLegendLineType.class, value);
	}
	/**
	 * 设置动态图例的线风格
	 * 
	 * @param nGeoStyle 线风格
	 */
	public void setLineStyle(GeoLegendLineType nGeoStyle)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setLineStyle(int nGeoStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);			
		}
		
		// A null style throws NullPointerException at the value() call.
		GeoLegendNative.jni_SetLineStyle(getHandle(), nGeoStyle.value());
	}

	/**
	 * 获取动态图例的面风格
	 * 
	 * @return GeoLegendRegionType  面风格
	 */
	public GeoLegendRegionType getRegionStyle()
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("getRegionStyle()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);			
		}
		int value = GeoLegendNative.jni_GetRegionStyle(getHandle());
		// Same int-to-enum mapping as getLineStyle, using the region type.
		return (GeoLegendRegionType)Enum.parseUGCValue(GeoLegendRegionType.class, value);
	}
	/**
	 * 设置动态图例的面风格
	 * 
	 * @param nGeoStyle 面风格
	 */
	public void setRegionStyle(GeoLegendRegionType nGeoStyle)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setRegionStyle(int nGeoStyle)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);			
		}
		
		// The enum's value() is what native code stores; a null argument throws
		// NullPointerException here.
		GeoLegendNative.jni_SetRegionStyle(getHandle(), nGeoStyle.value());
	}

	/**
	 * <p>
	 * 获取一个值，该值指定是否动态地显示图例中的点大小
	 * </p>
	 * 
	 * @return Boolean 是否动态显示图例中的点大小
	 */
	public boolean isDynamicMarkerSize()
	{
		// The disposed check is delegated to the base class checkHandle, labelled with the method
		// signature, instead of the inline test used elsewhere.
		super.checkHandle("isDynamicMarkerSize()");
		return GeoLegendNative.jni_IsDynamicMarkerSize(getHandle());
	}

	/**
	 * <p>
	 * 设置一个值，该值指定是否动态地显示图例中的点大小
	 * </p>
	 * 
	 * @param value Boolean 是否动态显示图例中的点大小
	 */

	public void setIsDynamicMarkerSize(boolean value)
	{
		super.checkHandle("setIsDynamicMarkerSize(Boolean value)");
		GeoLegendNative.jni_SetIsDynamicMarkerSize(getHandle(), value);
	}
	
	/**
	 * <p>
	 * 设置专题图图例名称是否显示。
	 * </p>
	 * 
	 * @param itemName String 制作图例项的名称
	 * @param value boolean 是否显示
	 */
	
	public void setThemeNameVisible(String itemName, boolean value)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("setThemeNameVisible(String itemName, boolean visible)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		// Null or empty names are rejected first, so they get the null-or-empty message rather
		// than the membership one. The name must then match an item, ignoring case.
		this.checkItemNameNotEmpty(itemName);
		this.checkItemName(itemName);
		GeoLegendNative.jni_SetThemeNameVisible(getHandle(), getMapName(),itemName, value, InternalHandle.getHandle(getWorkspace()));
	}
	
	/**
	 * <p>
	 * 获取专题图图例名称是否显示。
	 * </p>
	 * 
	 * @param itemName String 制作图例项的名称
	 * @return boolean 是否显示
	 */
	
	public boolean isThemeNameVisible(String itemName)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("isThemeNameVisible(String itemName)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		this.checkItemNameNotEmpty(itemName);
		this.checkItemName(itemName);
		// Only the item name reaches native code, whereas the setter and isThemeLayer also pass
		// the map name and workspace handle.
		return GeoLegendNative.jni_IsThemeNameVisible(getHandle(), itemName);
	}
	
	/**
	 * <p>
	 * 指定的图层是否是专题图图层。
	 * </p>
	 * 
	 * @param itemName String 制作图例项的名称
	 * @return boolean 是否是专题图图层
	 */

	public boolean isThemeLayer(String itemName)
	{
		if(getHandle() == 0)
		{			
			String message = InternalResource.loadString("isThemeLayer(String itemName)","Handle_ObjectHasBeenDisposed","data_resources");
			throw new IllegalStateException(message);			
		}
		
		this.checkItemNameNotEmpty(itemName);
		this.checkItemName(itemName);
		// Answers from native code using the current map and workspace, after the same two name
		// checks as the theme-name methods.
		return GeoLegendNative.jni_IsThemeLayer(getHandle(),getMapName(), itemName, InternalHandle.getHandle(getWorkspace()));
	}
	
	/**
	 * Shared membership test for the theme methods: it reads names through getItems and throws
	 * IllegalArgumentException when no entry equals the name ignoring case. It does not test the
	 * handle itself, so callers check that first.
	 */
	private void checkItemName(String itemName){
		
		String[] itemStrings = getItems();
		boolean isCheck = false;
		for(int i = 0; i < itemStrings.length; i++)
		{
			if(itemStrings[i].equalsIgnoreCase(itemName))
			{
				isCheck = true;
				break;
			}
		}
		if(!isCheck)
		{
			String message = InternalResource.loadString("itemName","GeoLegend_ItemNameMustInItems","data_resources");
			throw new IllegalArgumentException(message);
		}
	}
	
	/**
	 * Rejects null and "" with IllegalArgumentException; a name such as " " passes and is left to
	 * the membership check.
	 */
	private void checkItemNameNotEmpty(String itemName){
		if(itemName == null || itemName.length() == 0)
		{
			String message = InternalResource.loadString("itemName","Global_StringIsNullOrEmpty","data_resources");
			throw new IllegalArgumentException(message);
		}
	}
	
	/**
	 * Forwards the flag after the base-class handle check.
	 */
	public void setItemsVisibleInViewBounds(boolean value) {
		super.checkHandle("setItemsVisibleInViewBounds(boolean visible)");
		GeoLegendNative.jni_SetItemsVisibleInViewBounds(getHandle(), value);
	}

	public boolean isItemsVisibleInViewBounds() {
		super.checkHandle("isItemsVisibleInViewBounds()");
		return GeoLegendNative.jni_IsItemsVisibleInViewBounds(getHandle());
	}

	/**
	 * The rectangle's edges are sent as left, bottom, right, top; a null rectangle throws
	 * NullPointerException at getLeft.
	 */
	public void setGeoMapViewBounds(Rectangle2D rectangle) {
		super.checkHandle("setGeoMapViewBounds(Rectangle2D bounds)");
		GeoLegendNative.jni_SetGeoMapViewBounds(getHandle(), rectangle.getLeft(),
				rectangle.getBottom(), rectangle.getRight(), rectangle.getTop());
	}

	public Rectangle2D getGeoMapViewBounds() {
		super.checkHandle("getGeoMapViewBounds()");
		// Native code fills four values, which are passed in array order to the Rectangle2D
		// constructor.
		double[] values = new double[4];
		GeoLegendNative.jni_GetGeoMapViewBounds(getHandle(), values);
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
	}

	/**
	 * The scale is forwarded without validation, so zero or negative values reach native code.
	 */
	public void setGeoMapScale(double scale) {
		super.checkHandle("setGeoMapScale(double scale)");
		GeoLegendNative.jni_SetGeoMapScale(getHandle(), scale);
	}

	/**
	 * Reads back the scale held by the native object after the base-class handle check.
	 */
	public double getGeoMapScale() {
		super.checkHandle("getGeoMapScale()");
		return GeoLegendNative.jni_GetGeoMapScale(getHandle());
	}
}
