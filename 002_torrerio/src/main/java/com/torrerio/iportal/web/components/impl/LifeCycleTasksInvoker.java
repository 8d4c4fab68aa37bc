/*
 * Drives a list of tasks through one lifecycle: init calls each task's init, startAll starts them,
 * and stopAll stops each task and then shuts down the executor.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.task.Task;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.shiro.util.CollectionUtils;

public class LifeCycleTasksInvoker {

	/**
	 * Tasks that are also Callable run on this pool, five threads by default, which
	 * setAsynExecutor can replace before startAll.
	 */
	private ExecutorService asynExecutor = Executors.newFixedThreadPool(5);

	protected List<Task> tasks;
	
	public void setAsynExecutor(ExecutorService asynExecutor) {
		this.asynExecutor = asynExecutor;
	}
	
	public List<Task> getTasks() {
		return tasks;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	public void init(){
		if(CollectionUtils.isEmpty(this.tasks)){
			return;
		}
		for (Task iterable_element : this.tasks) {
			iterable_element.init();
		}
	}
	
	public void startAll(){
		if(CollectionUtils.isEmpty(this.tasks)){
			return;
		}
		for (Task iterable_element : this.tasks) {
			// Callable tasks are submitted and their start method is not called; other tasks start
			// on the calling thread, one after another.
			if(iterable_element instanceof Callable){
				this.asynExecutor.submit((Callable) iterable_element);
			}else{
				iterable_element.start();
			}
		}		
	}
	
	public void stopAll(){
		if(CollectionUtils.isEmpty(this.tasks)){
			return;
		}
		for (Task iterable_element : this.tasks) {
			iterable_element.stop();
		}
		// Once shut down, this executor rejects later submissions until a new one is set.
		this.asynExecutor.shutdown();
	}
}
