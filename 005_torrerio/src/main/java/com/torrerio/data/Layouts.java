/*
 * Exposes a workspace's layout collection, where each layout is a name plus an XML description, by
 * forwarding to native calls keyed on the workspace handle. Every collection operation first
 * checks that the workspace is set and its handle is nonzero, and otherwise throws
 * IllegalStateException. Name-based methods turn names into indexes through indexOf and then reuse
 * the index-based paths. Remove, rename and clear first fire a cancellable event and stop if a
 * listener cancels; they then call native code and fire a completion event only on success. Add
 * fires only its completion event.
 */
package com.torrerio.data;

import java.util.concurrent.CopyOnWriteArrayList;

public class Layouts {

    /**
     * The handle is fetched from the workspace on each call and not stored here, so every guard
     * sees the workspace's current handle value; clearHandle sets this to null.
     */
    private Workspace workspace;

    /**
     * Package-private, so instances are made only inside this package, each bound to one
     * workspace.
     */
    Layouts(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * 获取布局总数。
     *
     * @return 布局总数。
     */
    public int getCount() {
        // A null workspace (as after clearHandle) and a zero handle both count as disposed and
        // raise the same message.
        if (workspace != null && workspace.getHandle() != 0) {
            return LayoutsNative.jni_GetCount(workspace.getHandle());
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 返回指定索引号的布局名称。
     *
     * @param index 要获取布局名称的索引。
     * @return 指定索引号的布局名称。
     */
    public String get(int index) {
        if (workspace != null && workspace.getHandle() != 0) {
            // The count is fetched fresh from native code on each call, so the valid range is 0 to
            // count-1 at that moment. With 3 layouts, index 3 throws IndexOutOfBoundsException.
            int count = getCount();
            if (index < 0 || index >= count) {
            	String messageDesciption = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
            	throw new IndexOutOfBoundsException(messageDesciption);
              
            }

            return LayoutsNative.jni_GetItem(workspace.getHandle(), index);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据指定的布局名称和 XML 描述，向工作空间中添加新布局。
     *
     * @param name      新布局名称。
     * @param layoutXML xml格式字符串。
     * @return 新添加的布局在布局集合中的索引。如果为负值，则添加失败
     */
    public int add(String name, String layoutXML) {
        if (workspace != null && workspace.getHandle() != 0) {
            // Because of trim(), a name made only of spaces counts as empty, so "  " throws just
            // as null does.
            if (name == null || name.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            // A null description is replaced by an empty string before it reaches native code, so
            // the layout is still created, with empty XML.
            if (layoutXML == null) {
                layoutXML = "";
            }
            // The duplicate check goes through indexOf, so the native lookup's name matching
            // decides what counts as taken. A clash throws instead of returning a negative index.
            if (indexOf(name) >= 0) {
            	String messageDesciption = InternalResource.loadString("name", "Layouts_NameIsOcuupied", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            int result = -1;

            // The native result is the new layout's index, or a negative value on failure, and it
            // is returned unchanged.
            result = LayoutsNative.jni_Add(workspace.getHandle(), name, layoutXML);

            // The added event fires only for a nonnegative index, after the layout exists, so
            // listeners can already find it by name.
            if (result > -1) {
                fireAdded(new LayoutAddedEvent(this, name));
            }

            return result;
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 向布局集合中指定的位置插入一个新的布局。
     *
     * @param index     指定的插入位置的索引。
     * @param name      要插入的新布局的名称。
     * @param layoutXML 新布局 XML 描述。
     * @return 如果操作成功返回 true。
     */
    public boolean insert(int index, String name, String layoutXML) {
        if (workspace != null && workspace.getHandle() != 0) {
            int count = getCount();
            // Unlike get, the index may equal the count, one past the last position. With 3
            // layouts, 0 to 3 are accepted and 4 throws. The range is checked before the name, so
            // a bad index is reported ahead of a bad name.
            if (index < 0 || index > count) {
            	String messageDesciption = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
            	throw new IndexOutOfBoundsException(messageDesciption);
              
            }
            if (name == null || name.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            if (layoutXML == null) {
                layoutXML = "";
            }
            // Same uniqueness rule as add: an occupied name throws IllegalArgumentException before
            // any native call.
            if (indexOf(name) >= 0) {	
            	String messageDesciption = InternalResource.loadString("name", "Layouts_NameIsOcuupied", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }


            // The native success flag is returned directly.
            return LayoutsNative.jni_Insert(workspace.getHandle(), index, name, layoutXML);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据布局在集合中的索引值设置布局。
     *
     * @param index     要获取布局的索引。
     * @param layoutXML 布局 XML 描述。
     * @return 如果操作成功，返回 true，否则返回 false。
     */
    public boolean setLayoutXML(int index, String layoutXML) {
        if (workspace != null && workspace.getHandle() != 0) {
            // The index must name an existing layout (0 to count-1). A null description becomes an
            // empty string, which is passed on as the new XML.
            int count = getCount();
            if (index < 0 || index >= count) {
            	String messageDesciption = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
            	throw new IndexOutOfBoundsException(messageDesciption);
              
            }
            if (layoutXML == null) {
                layoutXML = "";
            }
            return LayoutsNative.jni_SetLayoutXML(workspace.getHandle(), index, layoutXML);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据布局名称设置布局。
     *
     * @param name      要获取布局的名称。
     * @param layoutXML 布局 XML 描述。
     * @return 如果操作成功，返回 true，否则返回 false。
     */
    public boolean setLayoutXML(String name, String layoutXML) {
        if (workspace != null && workspace.getHandle() != 0) {
            if (name == null || name.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
              
            }
            if (layoutXML == null) {
                layoutXML = "";
            }
            // Resolves the name, then delegates to the index overload, which checks the handle and
            // range again. An unknown name throws here rather than returning false.
            int index = indexOf(name);
            if (index == -1) {
            	String messageDesciption = InternalResource.loadString("name", "Layouts_NameIsNotInLayouts", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
              
            }
            return setLayoutXML(index, layoutXML);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据布局在集合中的索引值获取布局 XML 描述。
     *
     * @param index 要获取布局 XML 描述的布局索引。
     * @return 布局 XML 描述。
     */
    public String getLayoutXML(int index) {
        if (workspace != null && workspace.getHandle() != 0) {
            // Same range rule as get: 0 to count-1, checked against the live count.
            int count = getCount();
            if (index < 0 || index >= count) {
            	String messageDesciption = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
            	throw new IndexOutOfBoundsException(messageDesciption);
              
            }
            return LayoutsNative.jni_GetLayoutXML(workspace.getHandle(), index);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据布局的名称获取布局 XML 描述。
     *
     * @param name 要获取布局 XML 描述的布局的名称。
     * @return 布局 XML 描述。
     */
    public String getLayoutXML(String name) {
        if (workspace != null && workspace.getHandle() != 0) {
            if (name == null ||
                    name.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            // An unknown name throws IllegalArgumentException. The native read then uses the found
            // index directly, without going through getLayoutXML(int).
            int index = indexOf(name);
            if (index == -1) {
            	String messageDesciption = InternalResource.loadString("name", "Layouts_NameIsNotInLayouts", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            return LayoutsNative.jni_GetLayoutXML(workspace.getHandle(), index);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据指定的索引值移除布局。
     *
     * @param index 要移除的布局的索引。
     * @return 操作是否成功，如果成功移除，则返回 true，否则返回 false。
     */
    public boolean remove(int index) {
        if (workspace != null && workspace.getHandle() != 0) {
            int count = getCount();
            if (index < 0 || index >= count) {
            	String messageDesciption = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
            	throw new IndexOutOfBoundsException(messageDesciption);
              
            }
            // The name is captured before removal, since after the native call this index may
            // refer to another layout or to none. Both the removing and the removed events carry
            // this name.
            String name = get(index);
            LayoutRemovingEvent layoutRemovingEvent = new LayoutRemovingEvent(this, name);
            // Listeners run in order on one shared event. If the cancel flag is set when they
            // finish, nothing is removed and false is returned.
            fireRemoving(layoutRemovingEvent);
            if (layoutRemovingEvent.isCancel()) {
                return false;
            }
            boolean result = false;


            result = LayoutsNative.jni_Remove(workspace.getHandle(), index);

            // The removed event fires only when the native call reports that the layout is gone.
            if (result) {
                fireRemoved(new LayoutRemovedEvent(this, name));
            }

            return result;
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }



    /**
     * 根据布局的名称移除布局。
     *
     * @param name 要移除的布局的名称。
     * @return 操作是否成功，如果成功移除，则返回 true，否则返回 false。
     */
    public boolean remove(String name) {
        if (workspace != null && workspace.getHandle() != 0) {
            boolean result = false;
            // A null, blank or unknown name gives -1, so this returns false without throwing or
            // firing any event, unlike the name-based getters that throw.
            int index = indexOf(name);
            if (index != -1) {
                result = remove(index);
            }
            return result;
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 清空布局集合中的所有布局。
     */
    public void clear() {
        if (workspace != null && workspace.getHandle() != 0) {
            // The clearing event carries no name. A listener that cancels it leaves the collection
            // untouched, and the method returns without any sign of that.
            LayoutClearingEvent layoutClearingEvent = new LayoutClearingEvent(this);
            fireClearing(layoutClearingEvent);
            if (layoutClearingEvent.isCancel()) {
                return;
            }
            // The count is read before the native clear so the cleared event can report how many
            // layouts there were, for example 5 even though none remain. No result from the native
            // clear is checked before the cleared event fires.
            int count = getCount();


            LayoutsNative.jni_Clear(workspace.getHandle());

            fireCleared(new LayoutClearedEvent(this, count));
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 根据布局的名称获取布局的在集合中的索引值。
     *
     * @param name 要获取其索引的布局的名称。
     * @return 如果找到布局，则返回它的索引，如果布局集合不存在要查找的布局，则返回-1。
     */
    public int indexOf(String name) {
        if (workspace != null && workspace.getHandle() != 0) {
            int result = -1;
            // Null or blank names short-circuit to -1 without a native call; any other name is
            // looked up by native code.
            if (name != null && name.trim().length() != 0) {

                result = LayoutsNative.jni_IndexOf(workspace.getHandle(), name);

            }
            return result;
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 返回下一个合法的（未被占用）布局名称。
     *
     * @param layoutName 产生新的布局名称的基础名称。
     * @return 未被占用的布局名称。
     */
    public String getAvailableLayoutName(String layoutName) {
        if (workspace != null && workspace.getHandle() != 0) {
            // A null base name becomes an empty string. The unoccupied name itself is chosen by
            // native code from this base.
            if (layoutName == null) {
                layoutName = "";
            }


            return LayoutsNative.jni_GetUnoccupiedLayoutName(workspace.getHandle(), layoutName);
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * 重命名指定的布局。
     *
     * @param oldName 要重命名的布局的旧名称。
     * @param newName 重命名的新名称。
     * @return 如果重命名成功则返回 true。
     */
    public boolean rename(String oldName, String newName) {
        if (workspace != null && workspace.getHandle() != 0) {
            // Both names must be non-blank, and oldName must exist; each failure throws
            // IllegalArgumentException naming the offending parameter.
            if (oldName == null || oldName.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("oldName", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);	
            }
            if (newName == null || newName.trim().length() == 0) {
            	String messageDesciption = InternalResource.loadString("newName", "Global_StringIsNullOrEmpty", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);	
            }
            int index = indexOf(oldName);
            if (index == -1) {
            	String messageDesciption = InternalResource.loadString("oldName", "Layouts_NameIsNotInLayouts", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }
            // Names that differ only in case count as the same name. Renaming "Plan" to "PLAN"
            // returns false with no event and no change, before the duplicate check below could
            // reject it.
            if (newName.equalsIgnoreCase(oldName)){/*新旧名称相同（不区分大小写）时不重命名*/
            	return false;
            }
            // Runs after the case test, so a newName equal to oldName ignoring case never gets
            // here. Any other existing name throws.
            if (indexOf(newName) >= 0) {
            	String messageDesciption = InternalResource.loadString("newName", "Layouts_NameIsOcuupied", "data_resources");
            	throw new IllegalArgumentException(messageDesciption);
            }

            // All validation runs before listeners are told, so the renaming event is raised only
            // for a rename that could proceed.
            LayoutRenamingEvent layoutRenamingEvent = new LayoutRenamingEvent(this, oldName, newName);
            fireRenaming(layoutRenamingEvent);
            if (layoutRenamingEvent.isCancel()) {
                return false;
            }
            boolean result = false;
            // The native rename works by names, not by the index found above. Its flag is returned
            // and also gates the renamed event.
            result = LayoutsNative.jni_Rename(workspace.getHandle(), oldName, newName);
            if (result) {
                fireRenamed(new LayoutRenamedEvent(this, oldName, newName));
            }
            return result;
        } else {
            String messageDesciption = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(messageDesciption);
        }
    }

    /**
     * Drops the workspace reference, so every guarded method throws IllegalStateException
     * afterwards. Registered listeners are kept.
     */
    protected void clearHandle() {
        this.workspace = null;
    }

    // 事件

    transient CopyOnWriteArrayList<LayoutRenamingListener> renamingListeners;

    /**
     * The list is created lazily under the instance lock, so two threads cannot each create a list
     * and lose a listener. A listener already present (by equals) is not added again, so it is
     * notified once per event.
     */
    public synchronized void addRenamingListener(LayoutRenamingListener l) {
        if (renamingListeners == null) {
            renamingListeners = new CopyOnWriteArrayList<LayoutRenamingListener>();
        }
        if (!renamingListeners.contains(l)) {
            renamingListeners.add(l);
        }
    }

    /**
     * Not synchronized: it works on the thread-safe list directly. Removing a listener that was
     * never registered does nothing.
     */
    public void removeRenamingListener(LayoutRenamingListener l) {
        if (renamingListeners != null && renamingListeners.contains(l)) {
            renamingListeners.remove(l);
        }
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so a listener may add or remove listeners
     * during notification; those changes apply from the next event. An exception from a listener
     * skips the rest and reaches the caller before any native change.
     */
    protected void fireRenaming(LayoutRenamingEvent e) {
        if (renamingListeners != null) {
            for (LayoutRenamingListener listener : renamingListeners) {
                listener.layoutRenaming(e);
            }
        }
    }

    /**
     * Null until the first renamed listener is added; every fire method tests for that null.
     */
    transient CopyOnWriteArrayList<LayoutRenamedListener> renamedListeners;

    public synchronized void addRenamedListener(LayoutRenamedListener l) {
        if (renamedListeners == null) {
            renamedListeners = new CopyOnWriteArrayList<LayoutRenamedListener>();
        }
        if (!renamedListeners.contains(l)) {
            renamedListeners.add(l);
        }
    }

    public void removeRenamedListener(LayoutRenamedListener l) {
        if (renamedListeners != null && renamedListeners.contains(l)) {
            renamedListeners.remove(l);
        }
    }

    /**
     * Runs after the native rename has succeeded, so an exception thrown by a listener reaches the
     * caller even though the rename is already done.
     */
    protected void fireRenamed(LayoutRenamedEvent e) {
        if (renamedListeners != null) {
            for (LayoutRenamedListener listener : renamedListeners) {
                listener.layoutRenamed(e);
            }
        }
    }

    transient CopyOnWriteArrayList<LayoutRemovingListener> removingListeners;

    /**
     * Same lazy, deduplicated registration as the renaming list.
     */
    public synchronized void addRemovingListener(LayoutRemovingListener l) {
        if (removingListeners == null) {
            removingListeners = new CopyOnWriteArrayList<LayoutRemovingListener>();
        }
        if (!removingListeners.contains(l)) {
            removingListeners.add(l);
        }
    }

    public void removeRemovingListener(LayoutRemovingListener l) {
        if (removingListeners != null && removingListeners.contains(l)) {
            removingListeners.remove(l);
        }
    }

    /**
     * Fired before the native removal. Each listener may set or clear the shared cancel flag, and
     * only the state left after the last one counts.
     */
    protected void fireRemoving(LayoutRemovingEvent e) {
        if (removingListeners != null) {
            for (LayoutRemovingListener listener : removingListeners) {
                listener.layoutRemoving(e);
            }
        }
    }

    transient CopyOnWriteArrayList<LayoutRemovedListener> removedListeners;

    public synchronized void addRemovedListener(LayoutRemovedListener l) {
        if (removedListeners == null) {
            removedListeners = new CopyOnWriteArrayList<LayoutRemovedListener>();
        }
        if (!removedListeners.contains(l)) {
            removedListeners.add(l);
        }
    }

    public void removeRemovedListener(LayoutRemovedListener l) {
        if (removedListeners != null && removedListeners.contains(l)) {
            removedListeners.remove(l);
        }
    }

    /**
     * Fired only after a successful native removal, with the name captured beforehand.
     */
    protected void fireRemoved(LayoutRemovedEvent e) {
        if (removedListeners != null) {
            for (LayoutRemovedListener listener : removedListeners) {
                listener.layoutRemoved(e);
            }
        }
    }

    transient CopyOnWriteArrayList<LayoutAddedListener> addedListeners;

    /**
     * Same lazy, deduplicated registration as the other lists.
     */
    public synchronized void addAddedListener(LayoutAddedListener l) {
        if (addedListeners == null) {
            addedListeners = new CopyOnWriteArrayList<LayoutAddedListener>();
        }
        if (!addedListeners.contains(l)) {
            addedListeners.add(l);
        }
    }

    public void removeAddedListener(LayoutAddedListener l) {
        if (addedListeners != null && addedListeners.contains(l)) {
            addedListeners.remove(l);
        }
    }

    /**
     * Listeners receive the name only; the index is the value add returns to its caller.
     */
    protected void fireAdded(LayoutAddedEvent e) {
        if (addedListeners != null) {
            for (LayoutAddedListener listener : addedListeners) {
                listener.layoutAdded(e);
            }
        }
    }

    transient CopyOnWriteArrayList<LayoutClearingListener> clearingListeners;

    public synchronized void addClearingListener(LayoutClearingListener l) {
        if (clearingListeners == null) {
            clearingListeners = new CopyOnWriteArrayList<LayoutClearingListener>();
        }
        if (!clearingListeners.contains(l)) {
            clearingListeners.add(l);
        }
    }

    public void removeClearingListener(LayoutClearingListener l) {
        if (clearingListeners != null && clearingListeners.contains(l)) {
            clearingListeners.remove(l);
        }
    }

    /**
     * Fired before the count is read and before native clearing; the shared cancel flag decides
     * whether clearing goes ahead.
     */
    protected void fireClearing(LayoutClearingEvent e) {
        if (clearingListeners != null) {
            for (LayoutClearingListener listener : clearingListeners) {
                listener.layoutClearing(e);
            }
        }
    }

    transient CopyOnWriteArrayList<LayoutClearedListener> clearedListeners;

    public synchronized void addClearedListener(LayoutClearedListener l) {
        if (clearedListeners == null) {
            clearedListeners = new CopyOnWriteArrayList<LayoutClearedListener>();
        }
        if (!clearedListeners.contains(l)) {
            clearedListeners.add(l);
        }
    }

    public void removeClearedListener(LayoutClearedListener l) {
        if (clearedListeners != null && clearedListeners.contains(l)) {
            clearedListeners.remove(l);
        }
    }

    /**
     * The event carries the layout count read just before the native clear.
     */
    protected void fireCleared(LayoutClearedEvent e) {
        if (clearedListeners != null) {
            for (LayoutClearedListener listener : clearedListeners) {
                listener.layoutCleared(e);
            }
        }
    }
}
