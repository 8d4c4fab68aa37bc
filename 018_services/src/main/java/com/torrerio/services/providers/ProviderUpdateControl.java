/*
 * Keeps one entry per workspace, matched by identity, that groups the providers registered for it,
 * plus one observer per entry, so that a change in that workspace's data leads to its providers
 * being refreshed. add creates the entry and starts its observer when the first provider for a
 * workspace arrives. remove drops the entry and disposes its observer once the last provider
 * leaves. The observer calls an inner listener, which copies the provider list under the shared
 * lock, refreshes the providers on a separate thread through ProviderUpdater, waits for that
 * thread, then notifies the update listeners.
 */
package com.torrerio.services.providers;

import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 数据控制类，工作空间内部的数据发生变更时，更新Provider
 *
 */

public class ProviderUpdateControl {
    
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);
    /**
     * Each pair holds a workspace and the providers attached to it. There is at most one pair per
     * workspace instance, because add first looks for an existing pair by identity (==) before
     * creating one.
     */
    private List<ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable>> workspacePairs = new ArrayList<ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable>>();
    private List<WorkspaceObserver> observers = new ArrayList<WorkspaceObserver>();
    /**
     * The lock is supplied by the caller and handed on to every ListenerImpl and ProviderUpdater
     * created here, so registration changes and provider refreshes all wait on the same lock.
     */
    private ReentrantLock lock;
    /**
     * Copy-on-write lists let the listener loops iterate without taking the lock while listeners
     * are being added.
     */
    private List<WorkspaceUpdateListener> updateListeners = new CopyOnWriteArrayList<WorkspaceUpdateListener>();
    private List<WorkspaceDisConnectedListener> disconnectedListeners = new CopyOnWriteArrayList<WorkspaceDisConnectedListener>();
    
    public ProviderUpdateControl(ReentrantLock lock){
        this.lock = lock;
    }
    
    public void addWorkspaceUpdateListener(WorkspaceUpdateListener listener){
        updateListeners.add(listener);
    }

    /**
     * A disconnect listener is attached only to database observers created after this call,
     * because addObserver copies the listeners in at creation time.
     */
    public void addWorkspaceDisConnectedListener(WorkspaceDisConnectedListener listener){
        disconnectedListeners.add(listener);
    }
    
    /**
     * Returns the workspace's pair and creates it if none exists. Example: add(ws, p1) followed by
     * add(ws, p2) gives one pair holding [p1, p2] and starts only one observer.
     */
    public ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable> add(com.torrerio.data.Workspace workspace, WorkspaceRefreshable provider) {
        lock.lock();
        int i = -1;
        ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable> pair = null;
        boolean isNewAdd = false;
        try {
            while (++i < workspacePairs.size() && null == pair) {
                if (workspacePairs.get(i).obj == workspace) {
                    pair = workspacePairs.get(i);
                }
            }
            if (null == pair) {
                pair = new ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable>(workspace);
                workspacePairs.add(pair);
                isNewAdd = true;
            }
            
            pair.add(provider);

            // The observer is built from the pair's live list, so it is created only once the
            // first provider is already in that list. This happens inside the lock, so a
            // concurrent add for the same workspace cannot start a second observer.
            if (isNewAdd){
                addObserver(pair);
            }
        }finally {
            lock.unlock();
        }
        return pair;
    }

    /**
     * Workspaces that have no observer are ignored silently, including those that never had a
     * provider and those whose providers were all removed; pause and resume follow the same rule.
     */
    public void workspaceChanged(com.torrerio.data.Workspace workspace){
        WorkspaceObserver observer = findObserver(workspace);
        if(observer == null) {
            return;
        }
        observer.workspaceChanged();
    }
    
    public void pause(com.torrerio.data.Workspace workspace){
        WorkspaceObserver observer = findObserver(workspace);
        if(observer == null) {
            return;
        }
        observer.pause();
    }

    public void resume(com.torrerio.data.Workspace workspace){
        WorkspaceObserver observer = findObserver(workspace);
        if(observer == null) {
            return;
        }
        observer.resume();
    }

    /**
     * Uses a linear identity scan under the lock. Because the lock is reentrant, a thread that
     * already holds it can also call this method.
     */
    private WorkspaceObserver findObserver(com.torrerio.data.Workspace workspace){
        int i = 0;
        lock.lock();
        try {
            for(i=0;i<observers.size();i++){
                WorkspaceObserver observer = observers.get(i);
                if(observer.getWorkspace() == workspace){
                    return observer;
                }
            }
        } finally {
            lock.unlock();
        }
        return null;
    }
    
    public List<WorkspaceObserver> getObserverList(){
        return observers;
    }
    
    void setObserverList(List<WorkspaceObserver> observers){
        this.observers = observers;
    }
    
    /**
     * A provider that is not a WorkspaceRefreshable can never be in a list, so the method returns
     * without taking the lock. Once a pair's list is empty, the pair is dropped and its observer
     * disposed, so a later add for that workspace starts a fresh observer.
     */
    public void remove(com.torrerio.data.Workspace workspace, Object provider) {
        if (!(provider instanceof WorkspaceRefreshable)) {
            return;
        }
        lock.lock();
        try {
            int i = indexOfPair(workspace);
            if (i == -1) {
                return;
            }
            ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable> pair = workspacePairs.get(i);
            pair.remove((WorkspaceRefreshable) provider);
            if (pair.referenceList.size() == 0) {
                workspacePairs.remove(i);
                removeObserver(pair.obj);
            }
        }finally {
            lock.unlock();
        }
    }
    
    /**
     * Disposes each observer, logging any that throws and continuing with the rest, then empties
     * the pair and observer lists and calls the builder's static dispose. The registered update
     * and disconnect listeners are kept.
     */
    public void dispose(){
        lock.lock();
        try {
            for(WorkspaceObserver observer : observers){
                try{
                    observer.dispose();
                }catch(Exception e){
                    logger.warn(resourceManager.getMessage("ProviderUpdateControl.dispose.exception"), e);
                }
            }
            observers.clear();
            for(ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable> pair : workspacePairs){
                pair.referenceList.clear();
            }
            WorkspaceObserverBuilder.dispose();
            workspacePairs.clear();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * The observer and the ListenerImpl both receive the pair's live reference list, not a copy,
     * so providers added to the pair later are visible to both.
     */
    protected void addObserver(ObjectReferencePair<com.torrerio.data.Workspace, WorkspaceRefreshable> pair) {
        WorkspaceObserver observer = createObserver(pair.obj.getType(), pair.referenceList);

        WorkspaceChangeListener impl = new ListenerImpl(pair.referenceList, this.lock);

        observer.addListener(impl);
        if(disconnectedListeners != null && observer instanceof DatabaseWorkspaceObserver){
            for(WorkspaceDisConnectedListener listener : disconnectedListeners) {
                if(listener != null) {
                    DatabaseWorkspaceObserver o = (DatabaseWorkspaceObserver)observer;
                    o.addDisconnectedListener(listener);
                }
            }
        }
        
        observer.setWorkspace(pair.obj);
        observer.start();
        observers.add(observer);
    }

    /**
     * Subclasses can override this factory to supply observers other than those built by
     * WorkspaceObserverBuilder.
     */
    protected<T> WorkspaceObserver createObserver(WorkspaceType workspaceType, List<T> providerList) {
        return WorkspaceObserverBuilder.build(workspaceType, providerList);
    }

    private class ListenerImpl implements WorkspaceChangeListener {

        private List<WorkspaceRefreshable> providers;
        private ReentrantLock lock;

        public ListenerImpl(List<WorkspaceRefreshable> providerList, ReentrantLock lock) {
            providers = providerList;
            this.lock = lock;
        }

        @Override
        public void workspaceChanged(com.torrerio.data.Workspace workspaceChanged) {
            //由于更新Provider的时间较长，采用另开线程的方式
            UpdateThread th = new UpdateThread(lock, providers, workspaceChanged);
            // The refresh runs on its own thread, but this method joins it, so the update
            // listeners fire only after the providers have been refreshed. If the wait is
            // interrupted, an error is logged and the listeners are notified while the update
            // thread may still be running.
            th.start();

            try {
                th.join();
            } catch (InterruptedException e) {
                logger.error(resourceManager.getMessage("WorkspaceChangeListener.workspaceChanged.InterruptedException"));
            }            
            
            for (WorkspaceUpdateListener listener : ProviderUpdateControl.this.updateListeners){
                listener.workspaceUpdated();
            }
        }

        /**
         * The constructor snapshots the provider list under the lock, so providers removed during
         * the refresh do not disturb the iteration, and providers added after the snapshot are not
         * refreshed this time.
         */
        private class UpdateThread extends Thread {

            private ReentrantLock lock;
            private List<WorkspaceRefreshable> providers;
            private com.torrerio.data.Workspace workspace;

            public UpdateThread(ReentrantLock lock, List<WorkspaceRefreshable> providerList, com.torrerio.data.Workspace workspace) {
                this.lock = lock;
                lock.lock();
                try {
                    providers = new ArrayList<WorkspaceRefreshable>(providerList);
                } finally {
                    lock.unlock();
                }
                this.workspace = workspace;
            }

            @Override
            public void run() {
                // The control's update listeners are passed to the updater, so they also receive
                // its before and after reopen callbacks.
                new ProviderUpdater(lock, updateListeners).update(providers, workspace);
            }
        }
    }

    /**
     * Called from remove while the lock is held. Disposes and removes the first observer whose
     * workspace is the same instance.
     */
    private void removeObserver(com.torrerio.data.Workspace workspace) {
        int i = 0;
        for(i=0;i<observers.size();i++){
            WorkspaceObserver observer = observers.get(i);
            if(observer.getWorkspace() == workspace){
                observer.dispose();
                observers.remove(i);
                return;
            }
        }
    }
    
    /**
     * Matches by identity and returns -1 when the workspace has no pair; the caller holds the
     * lock.
     */
    private int indexOfPair(com.torrerio.data.Workspace workspace){
        int i = -1;
        int index = -1;
        while(++i < workspacePairs.size() && index == -1){
            if (workspacePairs.get(i).obj == workspace) {
                index = i;
            } 
        }
        return index;
    }
    
}
