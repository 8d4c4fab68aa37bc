/*
 * Answers which image collections are usable and hands out their providers from a shared pool,
 * limited to the names given at construction. getNames keeps each listed name whose provider is
 * non-null and available. getProvider returns null for unknown names. When the pool throws
 * IllegalStateException, getProvider drops the name from both the list and the lookup set before
 * rethrowing, so later calls return null for it.
 */
package com.torrerio.imageservice.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImageDefaultContainer implements InnerImageServiceProviderContainer {
	private List<String> collectionNames;
	private Set<String> collectionNameSet;
	private InnerImageProviderPool providerPool;

	public ImageDefaultContainer(List<String> validateNames,InnerImageProviderPool providerPool){
		this.collectionNames = new CopyOnWriteArrayList<>(validateNames);
		// The set answers membership checks, while the list keeps the original order for getNames
		// and dispose.
		this.collectionNameSet = new CopyOnWriteArraySet<>(this.collectionNames);
		this.providerPool = providerPool;
	}

	@Override
	public List<String> getNames() {
		List<String> nameList = new ArrayList<>();
		this.collectionNames.forEach(name -> {
			InnerUGCImageServiceProvider provider = this.getProvider(name);
			if(provider !=null && provider.isAvailable()) {
				nameList.add(name);
			}
		});
		return nameList;
	}

	@Override
	public InnerUGCImageServiceProvider getProvider(String collectionName) {
		if(!this.collectionNameSet.contains(collectionName)){
			return null;
		}
		try {
			return providerPool.getOrCreateProvider(collectionName);
		}catch (IllegalStateException e){
			this.removeCollection(collectionName);
			throw e;
		}

	}

	private void removeCollection(String name){
		this.collectionNames.remove(name);
		this.collectionNameSet.remove(name);
	}

	@Override
	public void dispose(){
		for (String collectionName : this.collectionNames) {
			InnerUGCImageServiceProvider provider = this.providerPool.getOrCreateProvider(collectionName);
			if(provider != null){
				provider.dispose();
			}
		}
	}
}
