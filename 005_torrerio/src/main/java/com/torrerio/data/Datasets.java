/*
 * Wraps the dataset collection of one native datasource. Queries and changes go to static native
 * calls keyed by the datasource handle, and any nonzero dataset handle that comes back is wrapped
 * in a Java dataset object. Creation methods check read-only state, argument handles, type and
 * encoding rules and name availability before the native create call, then raise a created event.
 * Deletion and rename raise a cancellable event first, then make the native call, then raise a
 * success or failure event. One reentrant lock guards the listener lists, event dispatch, name
 * checks and several operations, so a method holding it can call others that take it again.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Datasets
{
	/**
	 * Each of these ten listener lists stays null until its first add call creates it. Each fire
	 * method skips a null list. Being copy-on-write, a list is iterated over a snapshot, so a
	 * listener that adds or removes listeners during dispatch does not change the loop in
	 * progress.
	 */
	transient CopyOnWriteArrayList<DatasetRenamingListener> renamingListeners;
	transient CopyOnWriteArrayList<DatasetRenamedListener> renamedListeners;
	transient CopyOnWriteArrayList<DatasetDeletingListener> deletingListeners;
	transient CopyOnWriteArrayList<DatasetDeletedListener> deletedListeners;
	transient CopyOnWriteArrayList<DatasetDeleteFailedListener> deleteFailedListeners;
	transient CopyOnWriteArrayList<DatasetUnDeletedListener> unDeletedListeners;
	transient CopyOnWriteArrayList<DatasetDeletingAllListener> deletingAllListeners;
	transient CopyOnWriteArrayList<DatasetUnDeletedAllListener> unDeletedAllListeners;
	transient CopyOnWriteArrayList<DatasetDeletedAllListener> deletedAllListeners;
	transient CopyOnWriteArrayList<DatasetCreatedListener> createdListeners;

	/**
	 * With this constructor the datasource field stays null, so every method that calls
	 * checkDatasourceValid throws IllegalStateException on this instance.
	 */
	protected Datasets()
	{

	}

	/**
	 * Binds the collection to its owning datasource. The handle is read from the datasource on
	 * each call rather than cached, so a later handle of 0 is caught by checkDatasourceValid.
	 */
	Datasets(Datasource datasource)
	{
		this.datasource = datasource;
	}

	/**
	 * 获取 {@link Datasets} 对象所包含的数据集个数
	 *
	 * @return int 数据集个数
	 */
	public int getCount()
	{
		// The count comes straight from the native side, so it reflects datasets created or
		// deleted through any path on the same datasource handle.
		checkDatasourceValid("getCount()");
		return DatasetsNative.jni_GetSize(this.datasource.getHandle());
	}

	/**
	 * 根据数据集名称获取数据集
	 *
	 * @param name String 要获取的数据集的名称
	 * @return Dataset 如果存在名称为 name 的数据集，则返回该数据集，否则返回 null
	 */

	public Dataset get(String name)
	{
		checkDatasourceValid("get(Sting)");
		// A returned handle of 0 means no dataset has that name, and the method returns null
		// instead of throwing.
		long handle = DatasetsNative.jni_GetDatasetByName(this.datasource.getHandle(), name);
		if (0 == handle)
		{
			return null;
		}
		// The native type value is mapped through getJavaDatasetType, which falls back to UNKNOWN
		// rather than throwing. Unlike getDatasetByTableName, an UNKNOWN type is still passed on
		// to createInstance here.
		DatasetType type = getJavaDatasetType(DatasetNative.jni_GetType(handle));

		return Dataset.createInstance(handle, type, datasource);
	}

	/**
	 * 根据数据集的索引号获取数据集。索引号以 0 为始。
	 *
	 * @param index 要获取的数据集的索引号
	 * @return Dataset 如果索引号 index 有效，则返回指定索引号所对应的数据集，否则返回 null
	 */
	public Dataset get(int index)
	{
		checkDatasourceValid("get(int)");
		// An out-of-range index is not checked in Java; a 0 handle from the native lookup is what
		// turns it into a null result.
		long handle = DatasetsNative.jni_GetDatasetByIndex(this.datasource.getHandle(), index);
		if (0 == handle) {
			return null;
		}

		return Dataset.createInstance(handle,
				getJavaDatasetType(DatasetNative.jni_GetType(handle)),
				datasource);
	}

	/**
	 * 获取 {@link Datasets} 对象所属的数据源
	 *
	 * @return Datasource 数据集所属的数据源
	 */
	public Datasource getDatasource()
	{
		// The validity check runs even though only the field is returned, so callers of a closed
		// collection get IllegalStateException instead of a datasource with a 0 handle.
		checkDatasourceValid("getDatasource()");
		return this.datasource;
	}

	/**
	 * 通过源数据集的Recordset 中的数据创建矢量数据集
	 * <p>
	 * 数据集的字段信息由记录集的字段信息来决定，系统字段和 SmUserID 字段除外。
	 * 创建好的新数据集使用源数据集的投影坐标系统。
	 * </p>
	 *
	 * @param name 要创建的新的矢量数据集的名称
	 * @param recordset 源数据集的 {@link Recordset}
	 * @return DatasetVector 创建成功则返回新建的 {@link DatasetVector}，否则返回 null
	 */
	public DatasetVector createAndAppendWithSmid(String name, Recordset recordset)
	{
		// The lock is held for the whole creation, including the name check and the created event.
		// Both of those take the same lock again, which works because it is reentrant.
		mutex.lock();
		try
		{
			//数据源只读时，不能创建数据集      
			if (this.datasource.isReadOnly()) {
				String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
				throw new UnsupportedOperationException(message);
			}

			// 记录集不能为空
			if (recordset == null) {
				String message = InternalResource.loadString("recordset", "Global_ArgumentNull", "data_resources");
				throw new NullPointerException(message);
			}

			if (recordset.getHandle() == 0) {
				String message = InternalResource.loadString("recordset", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}

			// The new dataset's info is built from the recordset's source dataset, so the type and
			// encoding checked below are those of the source, not values the caller chose.
			DatasetVectorInfo info = new DatasetVectorInfo(name, recordset.getDataset());
			if (!isCreatableType(info.getType())) {
				String message = InternalResource.loadString("type", "Datasets_FailToCreateBecauseOfType", "data_resources");
				throw new IllegalArgumentException(message);
			}

			// 当数据集类型为表格和点数据集时只支持不压缩
			if (!isValidEncodeType(info.getType(), info.getEncodeType())) {
				String message = InternalResource.loadString("encodeType", "Datasets_FailToCreateBecauseOfEncodeType", "data_resources");
				throw new IllegalArgumentException(message);
			}

			DatasetVector vector = null;

			// A blank name is rejected here. isAvailableDatasetName also returns false for a blank
			// name, so both paths lead to the same name-occupied message.
			if (info.getName().trim().equals("") || !isAvailableDatasetName(info.getName()))
			{
				String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
				throw new IllegalArgumentException(message);
			}
			else {
				checkDatasourceValid("createAndAppendWithSmid(String, Recordset)");
				long handle = DatasetsNative.jni_CreateDatasetVector(this.datasource.getHandle(), info.getHandle());
				if (0 != handle)
				{
					vector = new DatasetVector(handle, this.datasource);
					// The projection is copied from the source dataset after creation, not passed
					// to the native create call.
					vector.setPrjCoordSys(recordset.getDataset().getPrjCoordSys());
					FieldInfos fieldInfos = recordset.getFieldInfos();
					for (int i = 0; i < fieldInfos.getCount(); i++)
					{
						// Only non-system fields are copied, and SmUserID is skipped in any letter
						// case. Example: fields SmID (system), SmUserID, NAME and POP produce a
						// new dataset with NAME and POP added.
						if (!fieldInfos.get(i).isSystemField() && !fieldInfos.get(i).getName().equalsIgnoreCase("SmUserID"))
						{
							vector.getFieldInfos().add(fieldInfos.get(i));
						}
					}
					// The records, SmID values included, are appended only after the fields exist
					// on the new dataset. If the native create returns 0, no fields or records are
					// added, no event fires and null is returned.
					DatasetVectorNative.jni_AppendWithSmID(vector.getHandle(), recordset.getHandle());
					notifyCreated(vector);
				}
			}
			// These calls come after the last native calls that used the info and recordset
			// handles. An exception thrown earlier returns before reaching them.
			InternalHandleDisposable.makeSureNativeObjectLive(info);
			InternalHandleDisposable.makeSureNativeObjectLive(recordset);
			return vector;
		}
		finally
		{
			mutex.unlock();
		}
	}

	/**
	 * 根据数据集基本信息创建新的矢量数据集
	 *
	 * @param datasetInfo 用于创建新的 DatasetVector 的基本信息。包括数据集名称、数据集类型、数据集存储数据的关键字基长度等
	 * @return DatasetVector 创建成功则返回新建的 {@link DatasetVector}，否则返回 null
	 */
	public DatasetVector create(DatasetVectorInfo datasetInfo)
	{

		//数据源只读时，不能创建数据集  
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// Grid, image, network, link-table, WCS, WMS and topology types are refused here. They
		// have their own create overloads or cannot be created through this one.
		if (!isCreatableType(datasetInfo.getType())) {
			String message = InternalResource.loadString("type", "Datasets_FailToCreateBecauseOfType", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The encoding check uses the caller's info. Example: type LINE with LZW is refused, while
		// LINE with NONE passes.
		if (!isValidEncodeType(datasetInfo.getType(), datasetInfo.getEncodeType())) {
			String message = InternalResource.loadString("encodeType", "Datasets_FailToCreateBecauseOfEncodeType", "data_resources");
			throw new IllegalArgumentException(message);
		}

		DatasetVector vector = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else {
			checkDatasourceValid("create(DatasetVectorInfo)");
			// A 0 handle from native creation is not an exception: the method returns null and
			// raises no created event.
			long handle = DatasetsNative.jni_CreateDatasetVector(this.datasource.getHandle(), datasetInfo.getHandle());
			if (0 != handle)
			{
				vector = new DatasetVector(handle, this.datasource);
				notifyCreated(vector);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return vector;
	}

	/**
	 * 根据数据集基本信息创建新的矢量数据集
	 *
	 * @param datasetInfo 用于创建新的 DatasetVector 的基本信息。包括数据集名称、数据集类型、数据集存储数据的关键字基长度等
	 * @param prj 新建数据集所使用的投影坐标系统
	 * @return DatasetVector 创建成功则返回新建的 {@link DatasetVector}，否则返回 null。
	 */
	public DatasetVector create(DatasetVectorInfo datasetInfo, PrjCoordSys prj)
	{
		//数据源只读时，不能创建数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (!isCreatableType(datasetInfo.getType())) {
			String message = InternalResource.loadString("type", "Datasets_FailToCreateBecauseOfType", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (!isValidEncodeType(datasetInfo.getType(), datasetInfo.getEncodeType())) {
			String message = InternalResource.loadString("encodeType", "Datasets_FailToCreateBecauseOfEncodeType", "data_resources");
			throw new IllegalArgumentException(message);
		}

		DatasetVector vector = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else {
			checkDatasourceValid("create(DatasetVectorInfo datasetInfo, PrjCoordSys)");
			// The projection's handle goes to native creation along with the info handle, so the
			// new dataset gets that coordinate system at creation time.
			long handle = DatasetsNative.jni_CreateDatasetVectorWithPrj(this.datasource.getHandle(), datasetInfo.getHandle(), prj.getHandle());
			if (0 != handle)
			{
				vector = new DatasetVector(handle, this.datasource);
				notifyCreated(vector);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		// The projection is kept reachable after the native call that received its handle, as is
		// the info object.
		InternalHandleDisposable.makeSureNativeObjectLive(prj);
		return vector;
	}

	/**
	 * 根据参数所包含的数据集基本信息创建新的栅格数据集
	 *
	 * @param datasetInfo 用于创建 DatasetGrid 的信息，包括新建数据集的名称等基本信息
	 * @return DatasetGrid 创建成功则返回新建的栅格数据集 DatasetGrid，否则返回 null。
	 */
	public DatasetGrid create(DatasetGridInfo datasetInfo)
	{
		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		//宽度和高度必须大于0   
		if (datasetInfo.getWidth() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetGrid_WidthShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		//数据源只读时，不能创建数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		//宽度和高度必须大于0   
		if (datasetInfo.getHeight() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetGrid_HeightShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		//  编码方式对栅格数据集无效时抛出异常  
		if (!isValidEncodeType(DatasetType.GRID, datasetInfo.getEncodeType())) {
			String message = InternalResource.loadString("encodeType", "Datasets_FailToCreateBecauseOfEncodeType", "data_resources");
			throw new IllegalArgumentException(message);
		}


		DatasetGrid grid = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("datasetInfo.name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			checkDatasourceValid("create(DatasetGridInfo datasetInfo)");
			// The flag passed to the shared native raster call decides the raster kind. Grids pass
			// false, while the volume and image overloads pass true.
			boolean isImage = false;
			long handle = DatasetsNative.jni_CreateDatasetRaster(this.datasource.getHandle(), datasetInfo.getHandle(), isImage);
			if (0 != handle)
			{

				grid = new DatasetGrid(handle, this.datasource);
				notifyCreated(grid);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return grid;
	}

	/**
	 * 根据参数所包含的数据集基本信息创建新的三维数据集
	 *
	 * @param datasetInfo 用于创建 DatasetVolume 的信息，包括新建数据集的名称等基本信息
	 * @return DatasetVolume 创建成功则返回新建的三维数据集 DatasetVolume，否则返回 null。
	 */
	public DatasetVolume create(DatasetVolumeInfo datasetInfo)
	{
		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		//宽度和高度必须大于0   
		if (datasetInfo.getWidth() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetGrid_WidthShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		//数据源只读时，不能创建数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		//宽度和高度必须大于0   
		if (datasetInfo.getHeight() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetGrid_HeightShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}



		DatasetVolume volume = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("datasetInfo.name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			checkDatasourceValid("create(DatasetVolumeInfo datasetInfo)");
			// Volumes use the same native raster call and flag value as images; the handle is then
			// wrapped as a DatasetVolume.
			boolean isImage = true;
			long handle = DatasetsNative.jni_CreateDatasetRaster(this.datasource.getHandle(), datasetInfo.getHandle(), isImage);
			if (0 != handle)
			{

				volume = new DatasetVolume(handle, this.datasource);
				notifyCreated(volume);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return volume;
	}

	/**
	 * 根据参数所包含的数据集基本信息创建新的影像数据集
	 *
	 * @param datasetInfo 用于创建 {@link DatasetImage} 的信息，包括新建数据集的名称等基本信息
	 * @return DatasetImage 创建成功则返回新建的影像数据集 {@link DatasetImage}，否则返回 null。
	 */
	public DatasetImage create(DatasetImageInfo datasetInfo)
	{
		//数据源只读时，不能创建数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (datasetInfo.getWidth() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetImage_WidthShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}

		if (datasetInfo.getHeight() <= 0) {
			String message = InternalResource.loadString("datasetInfo", "DatasetImage_HeightShouldBePositive", "data_resources");
			throw new IllegalArgumentException(message);
		}


		DatasetImage image = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else
		{
			checkDatasourceValid("create(DatasetImageInfo datasetInfo)");
			boolean isImage = true;
			// The same native raster entry point as grids is used, with the flag set to true, and
			// the handle is wrapped as a DatasetImage.
			long handle = DatasetsNative.jni_CreateDatasetRaster(this.datasource.getHandle(), datasetInfo.getHandle(), isImage);
			if (0 != handle)
			{
				image = new DatasetImage(handle, this.datasource);
				notifyCreated(image);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return image;
	}

	/**
	 * 根据数据集基本信息创建拓扑数据集
	 *
	 * @param datasetInfo 用于创建新的拓扑数据集的基本信息
	 * @return DatasetTopology 创建成功则返回新建的 {@link DatasetTopology}，否则返回 null。
	 */
	public DatasetTopology create(DatasetTopologyInfo datasetInfo)
	{
		//数据源只读时，不能创建数据集  
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetTopologyInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}


		DatasetTopology topology = null;

		// No separate blank check is needed: isAvailableDatasetName returns false for null or
		// blank names, so they fail here as occupied.
		if (!isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else {
			checkDatasourceValid("create(DatasetTopologyInfo datasetInfo)");
			long handle = DatasetsNative.jni_CreateDatasetTopology(this.datasource.getHandle(), datasetInfo.getName());
			if (0 != handle)
			{
				topology = new DatasetTopology(handle, this.datasource);
				notifyCreated(topology);
			}
		}

		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return topology;
	}

	/**
	 * 根据数据集基本信息创建矢量关系数据集
	 *
	 * @param datasetInfo 用于创建新的 {@link DatasetVector} 的基本信息。包括数据集名称、数据集类型、数据集存储数据的关键字基长度等
	 * @return DatasetVector 创建成功则返回新建的 {@link DatasetVector}，否则返回 null。
	 */
	public DatasetVector create(DatasetRelationshipInfo datasetInfo)
	{
		//数据源只读时，不能创建数据集   

		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("create(DatasetVectorInfo datasetInfo)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		//参数不能为空   
		if (datasetInfo == null) {
			String message = InternalResource.loadString("datasetInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}

		//参数Handle不能为空   
		if (datasetInfo.getHandle() == 0) {
			String message = InternalResource.loadString("datasetInfo", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		DatasetVector vector = null;
		if (datasetInfo.getName().trim().equals("") || !isAvailableDatasetName(datasetInfo.getName()))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}
		else {
			// The relationship setting is read from the info and its handle passed to native
			// creation. It is kept reachable only on the branch that used it.
			RelationshipSetting relationshipSetting = datasetInfo.getRelationshipSetting();
			checkDatasourceValid("create(DatasetRelationshipInfo datasetInfo)");
			long handle = DatasetsNative.jni_CreateDatasetRelationship(this.datasource.getHandle(), datasetInfo.getHandle(), relationshipSetting.getHandle());
			if (0 != handle)
			{
				vector = new DatasetVector(handle, this.datasource);
				notifyCreated(vector);
			}
			InternalHandleDisposable.makeSureNativeObjectLive(relationshipSetting);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(datasetInfo);
		return vector;
	}

	/**
	 * 创建栅格数据集集合，当前未实现，总是返回 null
	 *
	 * @param name 新建数据集集合的名称
	 * @param pixFormat 新建数据集集合的像素格式
	 * @return DatasetGridCollection 总是返回 null
	 */
	public DatasetGridCollection createGridCollection(String name, PixelFormat pixFormat)
	{
		// Returns null for any arguments; nothing is created and no event fires.
		return null;
	}

	/**
	 * 创建栅格数据集集合，当前未实现，总是返回 null
	 *
	 * @param gridCollectionInfo 用于创建 {@link DatasetGridCollection} 的信息，包括新建数据集的名称等基本信息
	 * @return DatasetGridCollection 总是返回 null
	 */

	public DatasetGridCollection createGridCollection(DatasetGridCollectionInfo gridCollectionInfo)
	{
		// Returns null for any arguments; nothing is created and no event fires.
		return null;
	}

	/**
	 * 创建影像数据集集合，当前未实现，总是返回 null
	 *
	 * @param name 要创建的数据集集合的名称
	 * @return DatasetImageCollection 总是返回 null
	 */
	public DatasetImageCollection createImageCollection(String name)
	{
		// Returns null for any arguments; nothing is created and no event fires.
		return null;
	}

	/**
	 * 创建影像数据集集合，当前未实现，总是返回 null
	 *
	 * @param imageCollectionInfo 用于创建 {@link DatasetImageCollection} 的信息，包括新建数据集集合的名称等基本信息
	 * @return DatasetImageCollection 总是返回 null
	 */
	public DatasetImageCollection createImageCollection(DatasetImageCollectionInfo imageCollectionInfo)
	{
		// Returns null for any arguments; nothing is created and no event fires.
		return null;
	}

	/**
	 * 以给定的另一个数据集为模板创建一个新的数据集
	 *
	 * @param name 要创建的新数据集名称
	 * @param templateDataset 作为模板的另一个数据集
	 * @return Dataset 创建成功则返回新建的 Dataset，否则返回 null
	 */
	public Dataset createFromTemplate(String name, Dataset templateDataset)
	{
		//数据源只读时，不能创建数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("createFromTemplate(String name, Dataset templateDataset)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		Dataset dataset = null;
		// A null or blank name gets the null-or-empty message. A taken name gets the occupied
		// message in the next check.
		if (null == name || name.trim().length() == 0) {
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		if (!isAvailableDatasetName(name))
		{
			String message = InternalResource.loadString("name", "Datasets_NameIsOccupied", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// A template whose handle is 0 raises IllegalStateException, unlike the vector overloads,
		// which raise IllegalArgumentException for a disposed info.
		if (templateDataset.getHandle() == 0)
		{
			String message = InternalResource.loadString("templateDataset", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}


		checkDatasourceValid("createFromTemplate(Dataset templateDataset)");
		long handle = DatasetsNative.jni_CreateDatasetFromTemplate(this.datasource.getHandle(), name, templateDataset.getHandle());
		if (0 != handle)
		{
			// The wrapper's type comes from the template dataset, not from a native type query on
			// the new handle.
			dataset = Dataset.createInstance(handle, templateDataset.getType(), datasource);
			notifyCreated(dataset);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(dataset);
		return dataset;
	}

	/**
	 * 根据数据集名称删除数据源中的指定数据集
	 *
	 * @param name 要删除的数据集的名称
	 * @return boolean 如果删除成功则返回 true，否则返回 false
	 */
	public boolean delete(String name)
	{
		//数据源只读时，不能删除数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("delete(String name)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// The deleting event carries the name. After all listeners run, the cancel flag is read,
		// so any one listener can veto the deletion.
		DatasetDeletingEvent deleting = new DatasetDeletingEvent(this, name);
		fireDeleting(deleting);
		if (deleting.getCancel())
		{
			// A vetoed delete raises the undeleted event, makes no native call and returns false.
			DatasetUnDeletedEvent undeleted = new DatasetUnDeletedEvent(this, name);
			fireUnDeleted(undeleted);
			return false;
		}
		// The deleting listeners run before this validity check, so they may see an event even
		// when the datasource then turns out to be invalid.
		checkDatasourceValid("delete(String name)");
		boolean result = DatasetsNative.jni_DeleteDataset2(this.datasource.getHandle(), name);
		// The native result picks the outcome: true raises the deleted event, false raises the
		// delete-failed event. Either way the result is returned.
		if (result)
		{
			DatasetDeletedEvent deleted = new DatasetDeletedEvent(this, name);
			fireDeleted(deleted);
		}
		else
		{
			DatasetDeleteFailedEvent deletefailed = new DatasetDeleteFailedEvent(this, name);
			fireDeleteFailed(deletefailed);
		}
		return result;
	}

	/**
	 * 根据数据集的索引号删除数据源中的数据集。索引号以 0 为始。
	 *
	 * @param index 要删除的数据集的索引号
	 * @return boolean 删除被取消时返回 false，否则返回 true
	 */
	public boolean delete(int index)
	{
		//数据源只读时，不能删除数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("delete(int index)", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// getCount validates the datasource, so an invalid datasource throws IllegalStateException
		// before the bounds test. Example: with 3 datasets, indexes 0 to 2 pass and 3 throws
		// IndexOutOfBoundsException.
		if (index < 0 || index >= this.getCount()) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// The deleting and undeleted events carry the index as text. Example: index 2 gives "2",
		// not the dataset's name.
		DatasetDeletingEvent deleting = new DatasetDeletingEvent(this, String.valueOf(index));
		fireDeleting(deleting);
		if (deleting.getCancel())
		{
			DatasetUnDeletedEvent undeleted = new DatasetUnDeletedEvent(this, String.valueOf(index));
			fireUnDeleted(undeleted);
			return false;
		}
		checkDatasourceValid("delete(int)");
		// The native delete by index returns the deleted dataset's name, and the deleted event
		// carries that name rather than the index text.
		String name = DatasetsNative.jni_DeleteDataset(this.datasource.getHandle(), index);
		if (null != name)
		{
			DatasetDeletedEvent deleted = new DatasetDeletedEvent(this, name);
			fireDeleted(deleted);
		}
		else
		{
			DatasetDeleteFailedEvent deletefailed = new DatasetDeleteFailedEvent(this, name);
			fireDeleteFailed(deletefailed);
		}
		// Apart from a cancelled delete, which returns false, this returns true whatever the
		// native call returned.
		return true;
	}

	/**
	 * 删除指定的 Datasets 下所有的数据集
	 */
	public void deleteAll()
	{
		//数据源只读时，不能删除数据集   
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("deleteAll()", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		// One deleting-all event covers the whole operation, and any listener can cancel it. A
		// cancel raises the undeleted-all event and returns without touching native data.
		DatasetDeletingAllEvent deleting = new DatasetDeletingAllEvent(this);
		fireDeletingAll(deleting);
		if (deleting.getCancel())
		{
			DatasetUnDeletedAllEvent undeleted = new DatasetUnDeletedAllEvent(this);
			fireUnDeletedAll(undeleted);
			return;
		}
		// The count is read before the native delete so the deleted-all event can report how many
		// datasets existed. Example: 5 datasets give an event count of 5.
		int count = this.getCount();
		checkDatasourceValid("deleteAll()");
		// The native call returns nothing here, so the deleted-all event fires without any success
		// check.
		DatasetsNative.jni_DeleteAll(this.datasource.getHandle());
		DatasetDeletedAllEvent deleted = new DatasetDeletedAllEvent(this, count);
		fireDeletedAll(deleted);
	}

	/**
	 * 判断指定的数据集名称是否可以使用，判断的依据是当前数据源中所有已有的数据集中没有该名称的数据集
	 *
	 * @param name 指定的数据集名称
	 * @return boolean 参数指定的数据集名称可以使用，则返回 true；否则返回 false
	 */
	public boolean isAvailableDatasetName(String name)
	{
		mutex.lock();
		try
		{
			boolean result = false;
			// Null or blank names return false without a native call. The create methods depend on
			// this to reject empty names as occupied.
			if (name != null && name.trim().length() != 0)
			{
				checkDatasourceValid("isAvailableDatasetName(String name)");
				result = DatasetsNative.jni_IsAvailableDatasetName(this.datasource.getHandle(), name);
			}
			return result;
		}
		finally
		{
			mutex.unlock();
		}
	}

	/**
	 * 判断指定的数据集名称和数据集类型是否可以使用，判断的依据是当前数据源中指定类型的数据集中没有该名称的数据集
	 *
	 * @param name 指定的数据集名称
	 * @param datasetType 指定的数据集类型
	 * @return boolean 参数指定的数据集名称可以使用，则返回 true；否则返回 false
	 */
	public boolean isAvailableDatasetName(String name, DatasetType datasetType)
	{
		mutex.lock();
		try
		{
			boolean result = false;
			// A null type throws even when the name is blank, because this check comes before the
			// name test.
			if (datasetType == null) {
				String message = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
				throw new NullPointerException(message);
			}
			if (name != null && name.trim().length() != 0)
			{
				checkDatasourceValid("isAvailableDatasetName(String name,DatasetType datasetType)");
				// The type is passed as its native value, so availability is judged only among
				// datasets of that type.
				result = DatasetsNative.jni_IsAvailableDatasetName2(this.datasource.getHandle(), name, datasetType.getUGCValue());
			}
			return result;
		}
		finally
		{
			mutex.unlock();
		}
	}

	/**
	 * 根据指定的名称返回一个数据源中未被占用的数据集名称
	 *
	 * @param name 指定的名称
	 * @return String 数据源中可用的数据集名称
	 */
	public String getAvailableDatasetName(String name)
	{
		// A null name is replaced by an empty string, so the native side always receives a string
		// and picks the unoccupied name from it.
		if (name == null)
			name = "";
		checkDatasourceValid("getAvailableDatasetName(String name)");
		return DatasetsNative.jni_GetUnoccupiedDatasetName(this.datasource.getHandle(), name);
	}

	/**
	 * 根据指定的名称返回一个数据源中未被占用的数据集名称
	 *
	 * @param name 指定的名称
	 * @param datasetType 指定的数据类型
	 * @return String 数据源中可用的数据集名称
	 * */
	public String getAvailableDatasetName(String name, DatasetType datasetType)
	{
		if (name == null)
			name = "";
		// Unlike the name, a null type is not replaced with a default; it raises
		// NullPointerException before any native call.
		if (datasetType == null) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		checkDatasourceValid("getAvailableDatasetName(String name,DatasetType datasetType)");
		return DatasetsNative.jni_GetUnoccupiedDatasetName2(this.datasource.getHandle(), name, datasetType.getUGCValue());
	}

	/**
	 * 为指定的数据集调整名称
	 *
	 * @param oldName 要修改的数据集名称
	 * @param newName 要设置的数据集名称
	 * @return boolean 修改数据集名称成功则返回 true，否则返回 false
	 * */
	public boolean rename(String oldName, String newName)
	{
		// The lock is held across the checks, the renaming event and the rename itself, so other
		// threads cannot change listeners or take the lock meanwhile.
		mutex.lock();
		try{
			checkDatasourceValid("rename(String name,String oldName,String newName)");

			//数据源只读时，不能修改数据集名称   
			if (this.datasource.isReadOnly()) {
				String message = InternalResource.loadString("rename(String oldName, String newName)", "Datasets_DatasourceIsReadOnly", "data_resources");
				throw new UnsupportedOperationException(message);
			}

			if (null == oldName || oldName.trim().length() == 0) {
				String message = InternalResource.loadString("oldName", "Global_StringIsNullOrEmpty", "data_resources");
				throw new IllegalArgumentException(message);
			}

			if (null == newName || newName.trim().length() == 0) {
				String message = InternalResource.loadString("newName", "Global_StringIsNullOrEmpty", "data_resources");
				throw new IllegalArgumentException(message);
			}

			// Names that differ only in letter case count as the same. Example: "Roads" to "ROADS"
			// returns false with no events and no change.
			if (oldName.equalsIgnoreCase(newName)) {
				return false;
			}
			// The old name must resolve to a dataset. The rename is carried out by that dataset
			// object, not by a collection-level native call.
			Dataset dataset = get(oldName);
			if (dataset == null) {
				String message = InternalResource.loadString("oldName", "Global_SpecifiedNameNotExist", "data_resources");
				throw new IllegalArgumentException(message);
			}

			// A new name already in use raises IllegalArgumentException before any listener is
			// told about the rename.
			if (contains(newName)) {
				String message = InternalResource.loadString("newName", "Global_SpecifiedNameAlreadyExist", "data_resources");
				throw new IllegalArgumentException(message);
			}
			DatasetRenamingEvent renaming = new DatasetRenamingEvent(this, oldName, newName);
			fireRenaming(renaming);
			// A cancelled rename just returns false; unlike delete, no separate not-renamed event
			// fires.
			if (renaming.getCancel())
				return false;
			// The renamed event fires only when the dataset reports success, so listeners never
			// see a rename that did not take place.
			boolean ret = dataset.internalRename(newName);
			if (ret)
			{
				DatasetRenamedEvent renamed = new DatasetRenamedEvent(this, oldName, newName);
				fireRenamed(renamed);
			}
			return ret;
		}finally{
			mutex.unlock();
		}
	}

	/**
	 * 判断指定的数据集是否存在
	 *
	 * @param name 要判断的数据集的数据集名称
	 * @return boolean 数据集存在则返回 true，否则返回 false
	 */
	public boolean contains(String name)
	{
		// The name goes to the native side as given, with no null or blank handling in Java.
		checkDatasourceValid("contains(String name)");
		return DatasetsNative.jni_Contains(this.datasource.getHandle(), name);
	}

	/**
	 * 返回指定的数据集在数据集集合中的索引号
	 *
	 * @param name 要判断索引号的数据集名称
	 * @return int 数据集的索引号，如果数据源中不包含该数据集则返回 -1
	 */
	@Deprecated
	public int indexOf(String name)
	{
		int result = -1;
		// A null or blank name gives -1 without a native call. Otherwise the native index is
		// returned as is.
		if (name != null && name.trim().length() != 0)
		{
			checkDatasourceValid("indexOf(String name)");
			result = DatasetsNative.jni_IndexOf(this.datasource.getHandle(), name);
		}
		return result;
	}

	/**
	 * 判断指定类型的数据集是否可以创建
	 *
	 * @param type 指定的数据集类型
	 * @return boolean 如果指定的数据集类型可以创建，则返回 true，否则返回 false
	 */
	static boolean isCreatableType(DatasetType type)
	{
		// Every type not in this list counts as creatable. Example: LINE or REGION gives true,
		// while GRID gives false. A null type throws NullPointerException at the first equals
		// call.
		boolean ret = true;
		if (type.equals(DatasetType.LINKTABLE)
				|| type.equals(DatasetType.NETWORK)
				|| type.equals(DatasetType.GRID)
				|| type.equals(DatasetType.IMAGE)
				|| type.equals(DatasetType.WCS)
				|| type.equals(DatasetType.WMS)
				|| type.equals(DatasetType.TOPOLOGY)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 判断指定类型的数据集是否可以使用指定的压缩编码方式
	 *
	 * @param datasetType 指定的数据集类型
	 * @param encodeType 指定的压缩编码方式
	 * @return boolean 如果该数据集类型可以使用该压缩编码方式，则返回 true，否则返回 false
	 */
	static boolean isValidEncodeType(DatasetType datasetType, EncodeType encodeType)
	{
		boolean ret = true;
		//  当数据集类型为表格和点数据集时只支持不压缩  
		if (datasetType.equals(DatasetType.TABULAR) || datasetType.equals(DatasetType.POINT)) {
			ret = encodeType.equals(EncodeType.NONE);
		}
		else if (isCreatableType(datasetType)) {
			// For other creatable types, any encoding except DCT, SGL and LZW passes. Example:
			// LINE with NONE gives true, LINE with LZW gives false.
			ret = (!encodeType.equals(EncodeType.DCT));
			ret = ret && !encodeType.equals(EncodeType.SGL);
			ret = ret && !encodeType.equals(EncodeType.LZW);
		}
		else if (datasetType.equals(DatasetType.GRID)
				|| datasetType.equals(DatasetType.WCS)
				|| datasetType.equals(DatasetType.WMS)) {
			// Grid-like types accept exactly NONE, DCT, SGL and LZW, and images accept those plus
			// COMPOUND. Types matching no branch, such as TOPOLOGY, keep the initial true.
			ret = encodeType.equals(EncodeType.NONE) || encodeType.equals(EncodeType.DCT) || encodeType.equals(EncodeType.SGL) || encodeType.equals(EncodeType.LZW);
		}
		else if (datasetType.equals(DatasetType.IMAGE)) {
			ret = encodeType.equals(EncodeType.NONE) || encodeType.equals(EncodeType.DCT) || encodeType.equals(EncodeType.SGL) || encodeType.equals(EncodeType.LZW) || encodeType.equals(EncodeType.COMPOUND);
		}
		return ret;
	}

	void notifyCreated(Dataset dataset)
	{
		// The created event carries only the dataset's name, read from the new wrapper, not the
		// dataset object itself.
		DatasetCreatedEvent event = new DatasetCreatedEvent(this, dataset.getName());
		fireCreated(event);
	}

	protected static void add(Datasets datasets, Dataset dataset)
	{
		// A null collection is ignored, so a caller can report a dataset made elsewhere without
		// first checking whether it has a Datasets.
		if (datasets != null)
		{
			datasets.notifyCreated(dataset);
		}
	}


	private void checkDatasourceValid(String methodName)
	{
		// A missing datasource and a 0 handle both raise IllegalStateException. The caller's
		// method name is passed in to key the message.
		if (this.datasource == null || this.datasource.getHandle() == 0)
		{
			String message = InternalResource.loadString(methodName, "Datasets_ParentIsNotValid", "data_resources");
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Reentrant so a thread holding it can call other methods that lock it again. Examples are
	 * rename calling fireRenaming, and creation calling isAvailableDatasetName and fireCreated.
	 */
	private transient ReentrantLock mutex = new ReentrantLock();
	private transient Datasource datasource = null;

	public void addRenamingListener(DatasetRenamingListener value)
	{
		mutex.lock();
		try {
			// The list is created on first registration. The contains test keeps a listener that
			// is added twice from being registered, and called, twice.
			if (this.renamingListeners == null) {
				this.renamingListeners = new CopyOnWriteArrayList<DatasetRenamingListener>();
			}
			if (!this.renamingListeners.contains(value)) {
				this.renamingListeners.add(value);
			}
		}finally
		{
			mutex.unlock();
		}
	}

	/* 移除一个DatasetRenaming事件的监听器
	* @param value 要移除的数据集重命名监听器
	*/
	public void removeRenamingListener(DatasetRenamingListener value)
	{
		mutex.lock();
		try
		{
			// Removing a listener that was never added, or removing before any add, does nothing.
			if (this.renamingListeners != null
					&& this.renamingListeners.contains(value)) {
				this.renamingListeners.remove(value);
			}
		}finally
		{
			mutex.unlock();
		}
	}

	/*
	* 触发数据集重命名事件
	  @param args 数据集重命名事件的参数
	  */
	protected void fireRenaming(DatasetRenamingEvent args)
	{
		mutex.lock();
		try{
			// Listeners run while the lock is held, so a listener blocking on another thread that
			// needs this lock would stall both. On the same thread, reentrancy allows nested
			// calls.
			if (this.renamingListeners != null) {
				CopyOnWriteArrayList<DatasetRenamingListener> listeners = this.renamingListeners;

				for (DatasetRenamingListener listener : listeners) {
					listener.datasetRenaming(args);
				}
			}
		}finally{
			mutex.unlock();
		}

	}

	/*
	 添加一个DatasetRenamed事件的监听器
	* @param value 要添加的数据集重命名事件的监听器
	 */
	public void addRenamedListener(DatasetRenamedListener value)
	{
		mutex.lock();
		try
		{
			if (this.renamedListeners == null) {
				this.renamedListeners = new CopyOnWriteArrayList<DatasetRenamedListener>();
			}
			if (!this.renamedListeners.contains(value)) {
				this.renamedListeners.add(value);
			}
		}finally
		{
			mutex.unlock();
		}

	}

	/*
	 移除一个DatasetRenamed事件的监听器
	* @param value 要移除的数据集重命名监听器
	 */
	public void removeRenamedListener(DatasetRenamedListener value)
	{
		mutex.lock();
		try
		{
			if (this.renamedListeners != null
					&& this.renamedListeners.contains(value)) {
				this.renamedListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	/*
	  触发数据集重命名成功完成事件
	 * @param args 数据集已经完成重命名事件的参数
	  */
	protected void fireRenamed(DatasetRenamedEvent args)
	{
		mutex.lock();
		try
		{
			// Listeners are called in registration order, each with the same event object.
			if (this.renamedListeners != null) {
				Iterator iterator = this.renamedListeners.iterator();

				DatasetRenamedListener event = null;
				while (iterator.hasNext()) {
					event = (DatasetRenamedListener) iterator.next();
					event.datasetRenamed(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addDeletingListener(DatasetDeletingListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created on first use; duplicates by equals are ignored, so each deleting
			// listener is called at most once per event.
			if (this.deletingListeners == null)
			{
				this.deletingListeners= new CopyOnWriteArrayList<DatasetDeletingListener>();
			}
			if (!this.deletingListeners.contains(value))
			{
				this.deletingListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeDeletingListener(DatasetDeletingListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the listener was never added or the list does not exist yet.
			if (this.deletingListeners != null && this.deletingListeners.contains(value))
			{
				this.deletingListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireDeleting(DatasetDeletingEvent args)
	{
		mutex.lock();
		try
		{
			// All deleting listeners run before the caller reads the cancel flag, so a later
			// listener still runs after an earlier one has cancelled.
			if (this.deletingListeners != null)
			{
				Iterator iterator = this.deletingListeners.iterator();

				DatasetDeletingListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetDeletingListener)iterator.next();
					event.datasetDeleting(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addDeletedListener(DatasetDeletedListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; a listener already present is not added again.
			if (this.deletedListeners == null)
			{
				this.deletedListeners = new CopyOnWriteArrayList<DatasetDeletedListener>();
			}
			if (!this.deletedListeners.contains(value))
			{
				this.deletedListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeDeletedListener(DatasetDeletedListener value)
	{
		mutex.lock();
		try
		{
			// Removing an absent listener or removing before any add leaves the state unchanged.
			if (this.deletedListeners != null && this.deletedListeners.contains(value))
			{
				this.deletedListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireDeleted(DatasetDeletedEvent args)
	{
		mutex.lock();
		try
		{
			// Called only after a successful native delete by name or a non-null name from a
			// delete by index.
			if (this.deletedListeners != null)
			{
				Iterator iterator = this.deletedListeners.iterator();

				DatasetDeletedListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetDeletedListener)iterator.next();
					event.DatasetDeleted(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addUnDeletedListener(DatasetUnDeletedListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.unDeletedListeners == null)
			{
				this.unDeletedListeners = new CopyOnWriteArrayList<DatasetUnDeletedListener>();
			}
			if (!this.unDeletedListeners.contains(value))
			{
				this.unDeletedListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeUnDeletedListener(DatasetUnDeletedListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.unDeletedListeners != null && this.unDeletedListeners.contains(value))
			{
				this.unDeletedListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireUnDeleted(DatasetUnDeletedEvent args)
	{
		mutex.lock();
		try
		{
			// Fired only for cancelled deletions, with the same name or index text the deleting
			// event carried.
			if (this.unDeletedListeners != null)
			{
				Iterator iterator = this.unDeletedListeners.iterator();

				DatasetUnDeletedListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetUnDeletedListener)iterator.next();
					event.DatasetUnDeleted(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addDeleteFailedListener(DatasetDeleteFailedListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.deleteFailedListeners == null)
			{
				this.deleteFailedListeners = new CopyOnWriteArrayList<DatasetDeleteFailedListener>();
			}
			if (!this.deleteFailedListeners.contains(value))
			{
				this.deleteFailedListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeDeleteFailedListener(DatasetDeleteFailedListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.deleteFailedListeners != null && this.deleteFailedListeners.contains(value))
			{
				this.deleteFailedListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireDeleteFailed(DatasetDeleteFailedEvent args)
	{
		mutex.lock();
		try
		{
			// Fired when the native delete reports failure, after the deleting listeners have
			// already allowed the deletion.
			if (this.deleteFailedListeners != null)
			{
				Iterator iterator = this.deleteFailedListeners.iterator();

				DatasetDeleteFailedListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetDeleteFailedListener)iterator.next();
					event.DatasetDeleteFailed(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addDeletingAllListener(DatasetDeletingAllListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.deletingAllListeners == null)
			{
				this.deletingAllListeners = new CopyOnWriteArrayList<DatasetDeletingAllListener>();
			}
			if (!this.deletingAllListeners.contains(value))
			{
				this.deletingAllListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeDeletingAllListener(DatasetDeletingAllListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.deletingAllListeners != null && this.deletingAllListeners.contains(value))
			{
				this.deletingAllListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireDeletingAll(DatasetDeletingAllEvent args)
	{
		mutex.lock();
		try
		{
			// The caller reads the event's cancel flag once this loop ends; any listener may set
			// it.
			if (this.deletingAllListeners != null)
			{
				Iterator iterator = this.deletingAllListeners.iterator();

				DatasetDeletingAllListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetDeletingAllListener)iterator.next();
					event.datasetDeletingAll(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addUnDeletedAllListener(DatasetUnDeletedAllListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.unDeletedAllListeners == null)
			{
				this.unDeletedAllListeners = new CopyOnWriteArrayList<DatasetUnDeletedAllListener>();
			}
			if (!this.unDeletedAllListeners.contains(value))
			{
				this.unDeletedAllListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeUnDeletedAllListener(DatasetUnDeletedAllListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.unDeletedAllListeners != null && this.unDeletedAllListeners.contains(value))
			{
				this.unDeletedAllListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireUnDeletedAll(DatasetUnDeletedAllEvent args)
	{
		mutex.lock();
		try
		{
			// Fired only when deleteAll was cancelled by a deleting-all listener.
			if (this.unDeletedAllListeners != null)
			{
				Iterator iterator = this.unDeletedAllListeners.iterator();

				DatasetUnDeletedAllListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetUnDeletedAllListener)iterator.next();
					event.datasetUnDeletedAll(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addDeletedAllListener(DatasetDeletedAllListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.deletedAllListeners == null)
			{
				this.deletedAllListeners = new CopyOnWriteArrayList<DatasetDeletedAllListener>();
			}
			if (!this.deletedAllListeners.contains(value))
			{
				this.deletedAllListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeDeletedAllListener(DatasetDeletedAllListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.deletedAllListeners != null && this.deletedAllListeners.contains(value))
			{
				this.deletedAllListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireDeletedAll(DatasetDeletedAllEvent args)
	{
		mutex.lock();
		try
		{
			// The event carries the count taken before the native delete-all call.
			if (this.deletedAllListeners != null)
			{
				Iterator iterator = this.deletedAllListeners.iterator();

				DatasetDeletedAllListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetDeletedAllListener)iterator.next();
					event.datasetDeletedAll(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void addCreatedListener(DatasetCreatedListener value)
	{
		mutex.lock();
		try
		{
			// Lazily created; duplicates are skipped by the contains test.
			if (this.createdListeners == null)
			{
				this.createdListeners = new CopyOnWriteArrayList<DatasetCreatedListener>();
			}
			if (!this.createdListeners.contains(value))
			{
				this.createdListeners.add(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	public void removeCreatedListener(DatasetCreatedListener value)
	{
		mutex.lock();
		try
		{
			// A no-op when the list is null or the listener absent.
			if (this.createdListeners != null && this.createdListeners.contains(value))
			{
				this.createdListeners.remove(value);
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	protected void fireCreated(DatasetCreatedEvent args)
	{
		mutex.lock();
		try
		{
			// Reached through notifyCreated from every create path that got a nonzero handle,
			// while any lock the creator holds is still held.
			if (this.createdListeners != null)
			{
				Iterator iterator = this.createdListeners.iterator();

				DatasetCreatedListener event = null;
				while (iterator.hasNext())
				{
					event = (DatasetCreatedListener)iterator.next();
					event.datasetCreated(args);
				}
			}
		}
		finally
		{
			mutex.unlock();
		}
	}

	/**
	 *  刷新数据集集合，触发所属数据源的刷新事件
	 */
	public void refresh()
	{
		// The datasource serves as both source and argument of the event, which is fired through
		// the datasource, not through this collection's listeners.
		DatasourceRefreshedEvent event = new DatasourceRefreshedEvent(this.datasource, this.datasource);
		this.datasource.fireRefreshed(event);
	}

	Dataset getDatasetByTableName(String name)
	{
		checkDatasourceValid("getDatasetByTableName()");
		// A lookup by the underlying table name rather than the dataset name. A 0 handle means no
		// match and returns null.
		long handle = DatasetsNative.jni_GetDatasetByTableName(this.datasource.getHandle(), name);
		if (0 == handle)
		{
			return null;
		}
		DatasetType type = getJavaDatasetType(DatasetNative.jni_GetType(handle));
		// Unlike get, a type that maps to UNKNOWN yields null here instead of a wrapper.
		if (type == DatasetType.UNKNOWN)
			return null;
		return Dataset.createInstance(handle, type, datasource);
	}

	protected DatasetType getJavaDatasetType(int typeValue)
	{
		DatasetType result = null;
		try
		{
			// Known values parse directly. Only when parsing throws a RuntimeException does the
			// fixed mapping below apply.
			result = (DatasetType) Enum.parseUGCValue(DatasetType.class, typeValue);
		}
		catch (RuntimeException exception)
		{
			// 无法解析的类型值按已知的原始类型值映射，其余视为 UNKNOWN
			if (typeValue == 88)
			{
				// A few specific raw values are mapped to image, grid or internal types.
				// INTERNAL's own value is also accepted, and anything else becomes UNKNOWN rather
				// than an exception.
				result = DatasetType.IMAGE;
			}
			else if (typeValue == 89)
			{
				result = DatasetType.GRID;
			}
			else if (typeValue == 90)
			{
				result = DatasetType.INTERNAL;
			}
			else if (typeValue == DatasetType.INTERNAL.getUGCValue())
			{
				result = DatasetType.INTERNAL;
			}
			else {
				result = DatasetType.UNKNOWN;
			}
		}
		return result;
	}

	/**
	 * 设置现有表格为对象集
	 *
	 * @param strName String 设置为对象集的对象集名称
	 * @return DatasetVector 若设置成功则返回 DatasetVector 对象集。否则返回 null
	 */
	public DatasetVector SetExpTable(String strName)
	{
		DatasetVector dataset = null;
		// Unlike the create methods, no read-only or name checks run here; the native call alone
		// decides success, and a nonzero handle raises the created event.
		checkDatasourceValid("SetExpTable(String strName)");
		long handle = DatasetsNative.jni_SetExpTable(this.datasource.getHandle(), strName);
		if (0 != handle)
		{
			dataset = new DatasetVector(handle, this.datasource);
			notifyCreated(dataset);
		}
		return dataset;
	}

	/**
	 * 获取数据集名称集合
	 *
	 * @return 获得的数据集名称 String[]
	 */
	public String[] getDatasetNames()
	{
		checkDatasourceValid("getDatasetNames()");

		// The names array comes directly from the native side.
		return DatasetsNative.jni_GetDatasetNames(this.datasource.getHandle());
	}

	/**
	 * 创建镶嵌数据集
	 *
	 * @param strTable 创建的镶嵌数据集名称
	 * @param sys   镶嵌数据投影坐标系统
	 *
	 * @return DatasetMosaic 创建成功则返回新建的镶嵌数据集，否则返回 null
	 */
	public DatasetMosaic createDatasetMosaic(String strTable, PrjCoordSys sys)
	{
		// This overload passes empty strings for both the source type and the database name; the
		// three-argument overload passes null for the database name.
		return createDatasetMosaicInternal(strTable, sys, "", "");
	}

	/**
	 * 创建LAS 数据集
	 *
	 * @param informationTableName 创建的数据集名称
	 * @param projection 投影坐标系统，可以为 null
	 * @return 创建成功则返回新建的 DatasetLas，否则返回 null
	 */
	public DatasetLas createDatasetLas(String informationTableName, PrjCoordSys projection)
	{
		// A null name becomes an empty string, and a null projection becomes handle 0 for the
		// native call.
		if (null == informationTableName)
			informationTableName = "";

		long prjHandle = 0;
		if (projection != null)
			prjHandle = projection.getHandle();

		// Validates the datasource, read-only state and that the name is not already in use, all
		// before the native create.
		checkCreateParameter(informationTableName);
		long handle = DatasetsNative.jni_CreateDatasetLas(this.datasource.getHandle(), informationTableName, prjHandle);
		if (0 == handle)
			return null;
		DatasetLas las = new DatasetLas(handle, this.datasource);
		notifyCreated(las);
		InternalHandleDisposable.makeSureNativeObjectLive(las);
		// The projection object and its handle value are kept reachable until after the native
		// call that used the handle.
		InternalHandleDisposable.makeSureNativeObjectLive(prjHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(projection);
		return las;
	}

	/**
	 * 创建镶嵌数据集
	 * @param strTable 创建的镶嵌数据集名称
	 * @param sys 创建的镶嵌数据集使用的投影坐标信息
	 * @param strProductName 产品名
	 * @return 创建成功则返回新建的镶嵌数据集，否则返回 null
	 */
	public DatasetMosaic createDatasetMosaic(String strTable, PrjCoordSys sys, String strProductName)
	{
		// Routes to the shared mosaic path, passing the product name in the source-type slot and
		// null as the database name.
		return createDatasetMosaicInternal(strTable, sys, strProductName, null);
	}

	/**
	 * 创建镶嵌数据集
	 * @param strTable
	 * @param sys
	 * @param strSourceType
	 * @param dbName
	 * @return
	 */
	@Deprecated
	public DatasetMosaic createDatasetMosaic(String strTable, PrjCoordSys sys, String strSourceType, String dbName)
	{
		// Passes all four values unchanged to the shared mosaic path.
		return createDatasetMosaicInternal(strTable, sys, strSourceType, dbName);
	}

	/**
	 * 创建卫星影像镶嵌数据集
	 *
	 * @param informationTableName 创建的镶嵌数据集名称
	 * @param projection 投影坐标系统，可以为 null
	 * @param productName 产品名称
	 * @param extendFieldValues 扩展字段名与字段值
	 * @return 创建成功则返回新建的镶嵌数据集，否则返回 null
	 * */
	@Deprecated
	public DatasetMosaic createDatasetMosaic4Satellite(String informationTableName, PrjCoordSys projection, String productName,Map<String, String> extendFieldValues)
	{
		// Forwards to the satellite path, which splits the map into field and value arrays.
		return createSatelliteMosaicInternal(informationTableName, projection, productName,extendFieldValues);
	}



	private DatasetMosaic createDatasetMosaicInternal(String strTable, PrjCoordSys sys, String strSourceType, String dbName)
	{
		// A null table name becomes an empty string; a null projection is sent to native code as
		// handle 0.
		if (strTable == null)
			strTable = "";

		long prjHandle = 0;
		if (sys != null)
			prjHandle = sys.getHandle();

		checkCreateParameter(strTable);
		// Both strings are passed to native code as given, so null and empty strings reach it
		// depending on which overload called.
		long handle = DatasetsNative.jni_CreateDatasetMosaic2(this.datasource.getHandle(), strTable, prjHandle, strSourceType, dbName);
		if (0 == handle)
			return null;
		DatasetMosaic mosaic = new DatasetMosaic(handle, this.datasource);
		// The created event fires only after a nonzero handle has been wrapped; a 0 handle returns
		// null with no event.
		notifyCreated(mosaic);
		InternalHandleDisposable.makeSureNativeObjectLive(mosaic);
		InternalHandleDisposable.makeSureNativeObjectLive(prjHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(sys);
		return mosaic;
	}


	@Deprecated
	private DatasetMosaic createSatelliteMosaicInternal(String strTable, PrjCoordSys sys,String satelliteType,Map<String, String> extendFieldValues )
	{
		if (strTable == null)
			strTable = "";

		long prjHandle = 0;
		if (sys != null)
			prjHandle = sys.getHandle();

		// Fields and values are filled in the same pass, so index i of each array forms one pair.
		// Example: one entry "level" to "2" gives fields ["level"] and values ["2"].
		List<String> fields=new ArrayList<String> ();
		List<String> values=new ArrayList<String> ();

		// A null or empty map leaves both lists empty, so native code receives two empty arrays,
		// never null.
		if(null != extendFieldValues && extendFieldValues.size() > 0)
		{
			extendFieldValues.forEach((key, value) -> {
				fields.add(key);
				values.add(value);
			});
		}
		checkCreateParameter(strTable);
		// The satellite type goes where the plain mosaic path passes a source type, together with
		// the paired extension arrays.
		long handle = DatasetsNative.jni_CreateDatasetMosaic3(this.datasource.getHandle(), strTable, prjHandle, satelliteType,fields.toArray(new String[0]),values.toArray(new String[0]));
		if (0 == handle)
			return null;
		DatasetMosaic mosaic = new DatasetMosaic(handle, this.datasource);
		notifyCreated(mosaic);
		InternalHandleDisposable.makeSureNativeObjectLive(mosaic);
		InternalHandleDisposable.makeSureNativeObjectLive(sys);
		return mosaic;
	}

	private void checkCreateParameter(String tableName)
	{
		// Validity is checked before read-only state, so a closed datasource reports
		// IllegalStateException first.
		checkDatasourceValid("checkCreateParameter(String)");
		if (this.datasource.getHandle() == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// Here a read-only datasource raises IllegalArgumentException, whereas the other create
		// methods raise UnsupportedOperationException for the same condition.
		if (this.datasource.isReadOnly()) {
			String message = InternalResource.loadString("readOnly", "Datasets_DatasourceIsReadOnly", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// An existing dataset with the same name causes rejection here, so the LAS and mosaic
		// paths never reach native code with a taken name.
		if (this.contains(tableName)) {
			String message = InternalResource.loadString("name", "Global_SpecifiedNameAlreadyExist", "data_resources");
			throw new IllegalArgumentException(message);
		}
	}


	/**
	 * Exposes the internal lock so a caller can group several calls. While it is held, other
	 * threads block on listener changes, event dispatch, name checks, rename and record-based
	 * creation.
	 */
	public void lock(){
		this.mutex.lock();
	}
	/**
	 * Must be paired with lock on the same thread, best done in a finally block. ReentrantLock
	 * throws IllegalMonitorStateException when the calling thread does not hold it.
	 */
	public void  unlock(){
		this.mutex.unlock();
	}

}
