/*
 * Keeps a cached list of child DatasetGroup wrappers for one parent group and offers lookup,
 * creation and deletion of children by name. The list is built from native child handles. Lookups
 * by name ask the native layer for an index and then read that position in the cached list, so the
 * list has to stay in step with native ordering. RefreshGroups and syncChildGroups bring it back
 * in line after outside changes. create, delete, syncChildGroups and clearHandle change the list
 * under a private lock, while created, deleting, deleted, delete-failed, undeleted and changed
 * events go to listener vectors that are created lazily.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * DatasetGroups类为数据集群对象的集合，提供遍历、索引等方法。一个DatasetGroup中可以拥有多个子DatasetGroup。
 */
public class DatasetGroups {

    /**
     * The owning group; most methods require it to be non-null with a nonzero handle, and
     * clearHandle sets it to null so those methods then throw IllegalStateException.
     */
    private DatasetGroup parent;
    // 所有的子数据集群都保存在该集合中
    private ArrayList<DatasetGroup> childGroupList;

    /**
     * Each listener vector stays null until its first registration, and the matching fire method
     * does nothing while it is null.
     */
    private Vector<DatasetGroupDeletingListener> deletingListeners;
    private Vector<DatasetGroupUnDeletedListener> unDeletedListeners;
    private Vector<DatasetGroupDeletedListener> deletedListeners;
    private Vector<DatasetGroupDeleteFailedListener> deleteFailedListeners;
    private Vector<DatasetGroupCreatedListener> createdListeners;
    private Vector<DatasetGroupChangedListener> changedListeners;

    /**
     * Guards changes to childGroupList in create, delete, syncChildGroups and clearHandle; it is a
     * different monitor from the one the synchronized listener add/remove methods lock on.
     */
    private final Object lock = new Object(); // 作为同步锁

    /**
     * Children are loaded at once, so building this with a null or disposed parent throws
     * IllegalStateException.
     */
    DatasetGroups(DatasetGroup parent) {
        this.parent = parent;
        this.loadChildGroups();
    }

    /**
     * 初始化子数据集群列表
     */
    private void loadChildGroups() {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // Each call builds a new list rather than clearing the old one, so wrappers from an
        // earlier load are simply dropped from this collection.
        this.childGroupList = new ArrayList<DatasetGroup>();
        int count = this.getCount();
        long parentHandle = this.parent.getHandle();
        long handle = 0;
        DatasetGroup datasetGroup = null;
        for (int i = 0; i < count; i++) {
            handle = DatasetGroupNative.jni_GetChildHanlde(parentHandle, i);
            // Children whose native handle is 0 are skipped, which leaves the cached list shorter
            // than getCount and shifts the positions of the children after them.
            if (handle != 0) {
                datasetGroup = new DatasetGroup(handle,
                        this.parent.getDatasource(), this.parent);
                // Wrappers held in this collection are marked non-disposable; delete and
                // syncChildGroups set the flag back to true when they drop one.
                datasetGroup.setIsDisposable(false);
                this.childGroupList.add(datasetGroup);
            }
        }
    }

    protected void RefreshGroups() {
        if (this.parent == null || this.parent.getHandle() == 0) {
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The native refresh fills three counts, which the branch comments read as deleted,
        // created and changed children, and returns their names in that same order: deleted names
        // first, then created, then changed.
        int[] refreshFlags = new int[3];
        String[] groupNames = DatasetGroupNative.jni_RefreshGroup(this.parent.getHandle(),
                refreshFlags);
        if (refreshFlags[2] > 0) {
            // 存在发生变化的子节点
            this.loadChildGroups();
            // Changed names follow the deleted and created ones; with counts {2, 1, 3} the deleted
            // names sit at 0 and 1, the created name at 2, and the changed names at 3, 4 and 5, so
            // start is 3.
            int start = refreshFlags[0] + refreshFlags[1];
            for (int i = 0; i < refreshFlags[2]; i++) {
                // The search starts at the datasource's root group, so a changed group is found at
                // any depth; names that are not found produce no event.
                DatasetGroup changedGroup = getDatasetGroup(
                        this.parent.getDatasource().getRootGroup(),
                        groupNames[start + i]);
                if (changedGroup != null) {
                    this.fireChanged(new DatasetGroupChangedEvent(this,
                            changedGroup));
                }
            }
        } else {
            // Deletions are handled only when no changed children were reported, because the
            // changed branch has already reloaded the list.
            if (refreshFlags[0] > 0) {
                // 存在被删除的子节点
                this.loadChildGroups();
                for (int i = 0; i < refreshFlags[0]; i++) {
                    // These deleted events carry the parent group as their source, unlike
                    // delete(), which passes this collection.
                    this.fireDeleted(new DatasetGroupDeletedEvent(this.parent,
                            groupNames[i]));
                }

            } else {
                // Only the tail beyond the cached size is appended; for example, with 4 cached
                // wrappers and a native count of 6, native indexes 4 and 5 are wrapped, added and
                // each announced with a created event.
                if (refreshFlags[1] > 0 && refreshFlags[2] <= 0) {
                    // 存在新建的子节点
                    synchronized (lock) {
                        int tempCount = this.childGroupList.size();
                        int count = this.getCount();

                        if (count > tempCount) {
                            for (int i = tempCount; i < count; i++) {
                                long tempHandle = DatasetGroupNative.jni_GetChildHanlde(
                                        this.parent.getHandle(), i);

                                DatasetGroup groupTemp = new DatasetGroup(
                                        tempHandle,
                                        this.parent.getDatasource(), this.parent);
                                groupTemp.setIsDisposable(false);
                                this.childGroupList.add(groupTemp);
                                this.fireCreated(new DatasetGroupCreatedEvent(
                                        this, groupTemp.getName()));
                            }
                        }
                    }
                } else {
                    // When none of the three counts is positive, a full sync runs instead, which
                    // also walks every descendant.
                    syncChildGroups();

                }
            }
        }

    }

    /**
     * 获取指定序号的数据集群对象。
     * 
     * @param index int
     * @return DatasetGroup
     */
    public DatasetGroup get(int index) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        DatasetGroup datasetGroup = null;
        // An index outside the cached list yields null rather than an exception; no native call is
        // made for this read.
        if (index >= 0 && index < this.childGroupList.size()) {
            datasetGroup = this.childGroupList.get(index);
        }
        return datasetGroup;
    }

    /**
     * 根据指定的数据集群名称获取数据集群对象。
     * 
     * @param name String
     * @return DatasetGroup
     */
    public DatasetGroup get(String name) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        DatasetGroup datasetGroup = null;
        // The native index is applied to the cached list, so the result is the right group only
        // while both keep the same order; a -1 from the native side gives null.
        int index = indexOf(name);
        if (index >= 0 && index < this.childGroupList.size()) {
            datasetGroup = this.childGroupList.get(index);
        }
        return datasetGroup;
    }

    /**
     * 获取子数据集群的数目。
     * 
     * @return int
     */
    public int getCount() {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // This queries the native side on every call, so it can differ from the cached list's size
        // until a refresh or sync runs.
        return DatasetGroupNative.jni_GetChildCount(this.parent.getHandle());
    }

    /**
     * 返回子数据集群在子数据集群集合中的索引，未找到时返回-1。
     * 
     * @param name String
     * @return int
     */
    public int indexOf(String name) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return DatasetGroupNative.jni_IndexOfChildGroup(
                this.parent.getHandle(), name);
    }

    /**
     * 在指定数据集群下递归查找指定名称的数据集群对象。
     * 
     * @param datasetGroupParent DatasetGroup
     * @param groupName String
     * @return DatasetGroup
     */
    protected DatasetGroup getDatasetGroup(DatasetGroup datasetGroupParent,
            String groupName) {
        // The search is depth-first: it checks the direct children by name first, then recurses
        // into each cached child in list order, and the first match wins; null means the name
        // appears nowhere below datasetGroupParent.
        DatasetGroups childs = datasetGroupParent.getChildGroups();
        DatasetGroup groupTemp = childs.get(groupName);
        if (groupTemp != null) {
            return groupTemp;
        } else {
            Iterator<DatasetGroup> it = childs.getChildGroups().iterator();
            while (it.hasNext()) {
                DatasetGroup child = it.next();
                groupTemp = getDatasetGroup(child, groupName); // 递归查找当前子节点
                if (groupTemp != null) {
                    return groupTemp;
                }
            }
        }
        InternalHandleDisposable.makeSureNativeObjectLive(datasetGroupParent);
        return null;
    }

    /**
     * 返回子结点。
     */
    protected ArrayList<DatasetGroup> getChildGroups() {

        // This returns the live list itself, so any change a caller makes to it changes this
        // collection.
        return childGroupList;
    }

    /**
     * 返回子数据集群名称列表。
     */
    protected ArrayList<String> getChildGroupNames() {
        // Builds a separate list of names, so callers such as delete can remove children by name
        // while iterating over it without touching the list being changed.
        ArrayList<String> datasetGroupNameList = new ArrayList<String>();
        for (DatasetGroup datasetGroup : childGroupList) {
            datasetGroupNameList.add(datasetGroup.getName());
        }
        return datasetGroupNameList;
    }

    /**
     * 创建一个数据集群。
     * <p>
     * 若指定名称的数据集群已存在，则抛出IllegalArgumentException。
     * </p>
     * 
     * @param name String
     * @return DatasetGroup
     */
    public DatasetGroup create(String name) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // A name that already exists causes an IllegalArgumentException before any native create
        // is attempted.
        if (this.contains(name)){
            if (indexOf(name) != -1) {
                String message = InternalResource.loadString("name",
                        "Global_SpecifiedNameAlreadyExist",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
        }
        // If the native create returns a handle of 0, nothing is added, null is returned and no
        // created event fires.
        long handle = DatasetGroupNative.jni_CreateGroup(this.parent.getHandle(),
                    name);
        DatasetGroup datasetGroup = null;
        synchronized (lock) {
            if (handle != 0) {
                datasetGroup = new DatasetGroup(handle,
                        this.parent.getDatasource(), this.parent);
                datasetGroup.setIsDisposable(false);
                this.childGroupList.add(datasetGroup);
            }
        }
        if (datasetGroup != null) {
            // The created event fires after the lock is released, so listeners run outside it.
            this.fireCreated(new DatasetGroupCreatedEvent(this, name));
        }
        return datasetGroup;
    }

    /**
     * 判断当前子数据集群集合中是否包含指定名称的子数据集群。
     * 
     * @param name String
     * @return boolean
     */
    public boolean contains(String name) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return this.indexOf(name) != -1;
    }

    /**
     * 删除指定的数据集群。
     * <p>
     * 删除前触发DatasetGroupDeletingEvent事件，可在事件中取消删除。
     * </p>
     * 
     * @param name String
     * @return boolean
     */
    public boolean delete(String name) {
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // An unknown name throws IllegalStateException rather than returning false.
        DatasetGroup datasetGroup = this.get(name);
        if (datasetGroup == null || datasetGroup.getHandle() == 0) {
            String message = InternalResource.loadString("",
                    "Global_SpecifiedNameNotExist",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // If the native side refuses the deletion, false is returned before any event fires.
        if (datasetGroup != null
                && !DatasetGroupNative.jni_CanDeleteChildGroup(
                        this.parent.getHandle(), name)) {
            return false;
        }

        boolean result = false;
        // The cancel flag starts as false; any deleting listener may set it, and it is read only
        // after every listener has run.
        DatasetGroupDeletingEvent event = new DatasetGroupDeletingEvent(this,
                name, false);
        // Listeners are notified outside the lock and before anything is changed, so a
        // cancellation leaves both the native data and the cached list untouched.
        this.fireDeleting(event);
        synchronized (lock) {
            if (!event.isCancel()) {
                int index = indexOf(name);
                DatasetGroup group = get(name);
                // 非旧版数据集群时，先删除其子数据集群和数据集
                if (!Toolkit.isOldDatasetGroup(this.parent.getDatasource())) {
					if (index != -1) {

						DatasetGroups datasetGroups = group.getChildGroups();

						// The loop runs over a copy of the names because each nested delete
						// removes entries from the child collection's live list.
						ArrayList<String> childNames = datasetGroups.getChildGroupNames();

						for (String childName : childNames) {
							datasetGroups.delete(childName);
						}

						String[] datasetNames = group.getDatasetNames();

						for (int j = 0; j < datasetNames.length; j++) {
							group.deleteDataset(datasetNames[j]);
						}

					}
                }
                result = DatasetGroupNative.jni_DeleteChildGroup(
                        this.parent.getHandle(), name);
                if (result) {
                    // If the name had no native index before the deletion, true is returned
                    // without changing the cached list or firing a deleted event.
                    if (index == -1) {
                        return true;
                    }
                    DatasetGroup tempDatasetGroup = this.childGroupList
                            .get(index);
                    // The wrapper is made disposable again and removed at the same index the
                    // native lookup gave, then the deleted event fires while the lock is still
                    // held.
                    tempDatasetGroup.setIsDisposable(true);
                    this.childGroupList.remove(index);
                    this.fireDeleted(new DatasetGroupDeletedEvent(this, name));
                } else {
                    // A failed native delete fires a delete-failed event and the method returns
                    // false.
                    this.fireDeleteFailed(new DatasetGroupDeleteFailedEvent(
                            this, name));
                }
            } else {
                // A cancelled deletion fires an undeleted event, and the method returns false
                // because result is never set.
                this.fireUnDeleted(new DatasetGroupUnDeletedEvent(this, name));
            }
        }
        return result;
    }

    /**
     * Calls clearHandle on every cached child, then empties and nulls the list and nulls the
     * parent; a second call skips the list work, and afterwards every method that checks the
     * parent throws IllegalStateException.
     */
    protected void clearHandle() {
        synchronized (this.lock) {
            if (this.childGroupList != null) {
                int count = this.childGroupList.size();
                DatasetGroup datasetGroup = null;
                for (int i = 0; i < count; i++) {
                    datasetGroup = this.childGroupList.get(i);
                    datasetGroup.clearHandle();
                }
                this.childGroupList.clear();
                this.childGroupList = null;
            }
            this.parent = null;
        }
    }

    /**
     * 增加数据集群创建事件监听器。
     * 
     * @param l DatasetGroupCreatedListener
     */
    public synchronized void addCreatedListener(DatasetGroupCreatedListener l) {
        // The vector is created on first use, a listener that is already registered is ignored,
        // and each new one goes in at the front.
        if (this.createdListeners == null) {
            this.createdListeners = new Vector<DatasetGroupCreatedListener>();
        }
        if (!this.createdListeners.contains(l)) {
            this.createdListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 移除数据集群创建事件监听器。
     * 
     * @param l DatasetGroupCreatedListener
     */
    public synchronized void removeCreatedListener(
            DatasetGroupCreatedListener l) {
        // Removing a listener that was never added, or removing before any add, does nothing.
        if (this.createdListeners != null && this.createdListeners.contains(l)) {
            this.createdListeners.remove(l);
        }
    }

    /**
     * 添加数据集群删除事件的监听器。
     * 
     * @param l DatasetGroupDeletingListener
     */
    public synchronized void addDeletingListener(DatasetGroupDeletingListener l) {
        if (this.deletingListeners == null) {
            this.deletingListeners = new Vector<DatasetGroupDeletingListener>();
        }
        if (!this.deletingListeners.contains(l)) {
            this.deletingListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 移除数据集群删除事件的监听器。
     * 
     * @param l DatasetGroupDeletingListener
     */
    public synchronized void removeDeletingListener(
            DatasetGroupDeletingListener l) {
        if (this.deletingListeners != null && this.deletingListeners.contains(l)) {
            this.deletingListeners.remove(l);
        }
    }

    /**
     * 添加数据集群已删除事件的监听器。
     * 
     * @param l DatasetGroupDeletedListener
     */
    public synchronized void addDeletedListener(DatasetGroupDeletedListener l) {
        if (this.deletedListeners == null) {
            this.deletedListeners = new Vector<DatasetGroupDeletedListener>();
        }
        if (!this.deletedListeners.contains(l)) {
            this.deletedListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 添加数据集群变化事件的监听器。
     * 
     * @param l DatasetGroupChangedListener
     */
    public synchronized void addChangedListener(DatasetGroupChangedListener l) {
        if (this.changedListeners == null) {
            this.changedListeners = new Vector<DatasetGroupChangedListener>();
        }
        if (!this.changedListeners.contains(l)) {
            this.changedListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 移除数据集群已删除事件的监听器。
     * 
     * @param l DatasetGroupDeletedListener
     */
    public synchronized void removeDeletedListener(
            DatasetGroupDeletedListener l) {
        if (this.deletedListeners != null && this.deletedListeners.contains(l)) {
            this.deletedListeners.remove(l);
        }
    }

    /**
     * 移除数据集群变化事件的监听器。
     * 
     * @param l DatasetGroupChangedListener
     */
    public synchronized void removeChangedListener(
            DatasetGroupChangedListener l) {
        if (this.changedListeners != null && this.changedListeners.contains(l)) {
            this.changedListeners.remove(l);
        }
    }

    /**
     * 触发数据集群创建事件。
     * 
     * @param e DatasetGroupCreatedEvent
     */
    protected void fireCreated(DatasetGroupCreatedEvent e) {
        if (this.createdListeners != null) {
            Vector<DatasetGroupCreatedListener> listeners = this.createdListeners;
            int count = listeners.size();
            // Listeners are called from last to first; since add inserts at index 0, they run in
            // the order they registered: after adding A then B the vector is [B, A], so i = 1
            // calls A and then i = 0 calls B.
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupCreated(e);
            }
        }
    }

    /**
     * 触发数据集群删除事件。
     * 
     * @param e DatasetGroupDeletingEvent
     */
    protected void fireDeleting(DatasetGroupDeletingEvent e) {
        if (this.deletingListeners != null) {
            Vector<DatasetGroupDeletingListener> listeners = this.deletingListeners;
            int count = listeners.size();
            // Every deleting listener is called even after an earlier one sets the cancel flag, so
            // a later listener can see or change the flag.
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupDeleting(e);
            }
        }
    }

    /**
     * 添加数据集群撤消删除事件的监听器。
     * 
     * @param l DatasetGroupUnDeletedListener
     */
    public synchronized void addUnDeletedListener(
            DatasetGroupUnDeletedListener l) {
        if (this.unDeletedListeners == null) {
            this.unDeletedListeners = new Vector<DatasetGroupUnDeletedListener>();
        }
        if (!this.unDeletedListeners.contains(l)) {
            this.unDeletedListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 移除数据集群撤消删除事件的监听器。
     * 
     * @param l DatasetGroupUnDeletedListener
     */
    public synchronized void removeUnDeletedListener(
            DatasetGroupUnDeletedListener l) {
        if (this.unDeletedListeners != null
                && this.unDeletedListeners.contains(l)) {
            this.unDeletedListeners.remove(l);
        }
    }

    /**
     * 触发数据集群撤消删除事件。
     * 
     * @param e DatasetGroupUnDeletedEvent
     */
    protected void fireUnDeleted(DatasetGroupUnDeletedEvent e) {
        if (this.unDeletedListeners != null) {
            Vector<DatasetGroupUnDeletedListener> listeners = this.unDeletedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupUnDeleted(e);
            }
        }
    }

    /**
     * 触发数据集群已删除事件。
     * 
     * @param e DatasetGroupDeletedEvent
     */
    protected void fireDeleted(DatasetGroupDeletedEvent e) {
        if (this.deletedListeners != null) {
            Vector<DatasetGroupDeletedListener> listeners = this.deletedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupDeleted(e);
            }
        }
    }

    /**
     * 添加数据集群删除失败事件的监听器。
     * 
     * @param l DatasetGroupDeleteFailedListener
     */
    public synchronized void addDeleteFailedListener(
            DatasetGroupDeleteFailedListener l) {
        if (this.deleteFailedListeners == null) {
            this.deleteFailedListeners = new Vector<DatasetGroupDeleteFailedListener>();
        }
        if (!this.deleteFailedListeners.contains(l)) {
            this.deleteFailedListeners.insertElementAt(l, 0);
        }
    }

    /**
     * 移除数据集群删除失败事件的监听器。
     * 
     * @param l DatasetGroupDeleteFailedListener
     */
    public synchronized void removeDeleteFailedListener(
            DatasetGroupDeleteFailedListener l) {
        if (this.deleteFailedListeners != null
                && this.deleteFailedListeners.contains(l)) {
            this.deleteFailedListeners.remove(l);
        }
    }

    /**
     * 触发数据集群删除失败事件。
     * 
     * @param e DatasetGroupDeleteFailedEvent
     */
    protected void fireDeleteFailed(DatasetGroupDeleteFailedEvent e) {
        if (this.deleteFailedListeners != null) {
            Vector<DatasetGroupDeleteFailedListener> listeners = this.deleteFailedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupDeleteFailed(e);
            }
        }
    }

    /**
     * 触发数据集群变化事件。
     * 
     * @param e DatasetGroupChangedEvent
     */
    protected void fireChanged(DatasetGroupChangedEvent e) {
        if (this.changedListeners != null) {
            Vector<DatasetGroupChangedListener> listeners = this.changedListeners;
            int count = listeners.size();
            for (int i = count - 1; i >= 0; i--) {
                listeners.elementAt(i).datasetGroupChanged(e);
            }
        }
    }

    /**
     * 使子数据集群列表与底层数据保持同步，并递归同步各子节点
     */
    void syncChildGroups() {
        // Unlike loadChildGroups, this keeps the wrappers already cached, appending new ones at
        // the end or removing those whose names no longer exist, and then repeats the process in
        // every remaining child.
        if (this.parent == null || this.parent.getHandle() == 0) {
            // 抛出异常
            String message = InternalResource.loadString("",
                    "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The cached size and the native count are both read before the lock is taken.
        int tempCount = this.childGroupList.size();
        int count = this.getCount();
        synchronized (lock) {
            // New children are taken to be at the end of the native order, so only the indexes
            // from the cached size up to the native count are wrapped and announced.
            if (count > tempCount) {
                for (int i = tempCount; i < count; i++) {
                    long tempHandle = DatasetGroupNative.jni_GetChildHanlde(
                            this.parent.getHandle(), i);

                    DatasetGroup groupTemp = new DatasetGroup(tempHandle,
                            this.parent.getDatasource(), this.parent);
                    groupTemp.setIsDisposable(false);
                    this.childGroupList.add(groupTemp);
                    this.fireCreated(new DatasetGroupCreatedEvent(this,
                            groupTemp.getName()));
                }
            }

            // Only as many wrappers are removed as the counts differ by; for example, with 5
            // cached and 3 native, deletedCount is 2 and the scan stops after the second wrapper
            // whose name contains reports as absent.
            if (count < tempCount) {
                int deletedCount = tempCount - count;
                for (int i = 0; i < this.childGroupList.size(); i++) {
                    if (!contains(this.childGroupList.get(i).getName())) {
                        DatasetGroup groupTemp = this.childGroupList.get(i);
                        groupTemp.setIsDisposable(true);
                        this.childGroupList.remove(i);
                        // Stepping i back makes the loop recheck the element that moved into slot
                        // i after the removal.
                        i--;
                        deletedCount--;
                    }
                    if (deletedCount == 0) {
                        break;
                    }
                }
            }

            // Each remaining child syncs its own collection, so the whole subtree below this
            // parent is brought in line, and any child with a disposed parent throws there.
            for (DatasetGroup group : this.childGroupList) {
                group.getChildGroups().syncChildGroups();
            }
        }
    }

}
