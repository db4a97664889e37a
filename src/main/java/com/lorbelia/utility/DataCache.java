/*
 * Caches values by key and tracks which keys have a load in flight, so each missing key is
 * requested only once until its value arrives. mItems holds loaded values and mQueue holds pending
 * keys with the time they were queued. Single-key misses go through getOrQuery and an ILoader.
 * Whole-queue loads go through batchLoad or batchUpdate and an IBatchLoader. Loaders report back
 * through put or putAll, which move keys from the queue into the cache.
 */
package com.lorbelia.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataCache<K, T>
{
	public interface IBatchLoader<K, T>
	{
		void load(List<K> query, DataCache<K, T> cache);
	}

	public interface ILoader<K, T>
	{
		void load(K key, DataCache<K, T> cache);
	}

	/* Инстанция */

	private HashMap<K, T> mItems = new HashMap<>();
	private HashMap<K, Long> mQueue = new HashMap<>();

	/* Открытое */

	public void batchLoad(IBatchLoader<K, T> loader)
	{
		// The key set is a live view of mQueue, so it is copied before the call; the loader can
		// then put results while it still holds the list.
		final Set<K> keys = mQueue.keySet();

		if (!keys.isEmpty())
		{
			loader.load(new ArrayList<>(keys), this);
		}
	}

	/**
	 * Re-queues every cached key with the current time and reloads them all, while the old values
	 * stay readable until replaced.
	 */
	public void batchUpdate(IBatchLoader<K, T> loader)
	{
		final long now = System.currentTimeMillis();

		for (K k : mItems.keySet())
		{
			mQueue.put(k, now);
		}

		batchLoad(loader);
	}

	public void clear()
	{
		mQueue.clear();
		mItems.clear();
	}

	public T get(K k)
	{
		return mItems.get(k);
	}

	/**
	 * Returns null both on a first miss and while a key is pending. For example, a first call
	 * queues key 5 and starts the loader, and later calls return null without a new load until
	 * put(5, v) arrives. With a null loader the key is still queued, so it waits for a later
	 * batchLoad.
	 */
	public T getOrQuery(K k, ILoader<K, T> loader)
	{
		T result = mItems.get(k);
		if (result != null)
		{
			return result;
		}
		else if (mQueue.containsKey(k))
		{
			return null;
		}

		mQueue.put(k, System.currentTimeMillis());

		if (loader != null)
		{
			loader.load(k, this);
		}

		return null;
	}

	public void put(K aKey, T aObj)
	{
		// Receiving a value ends the pending state, so a later miss on this key can trigger a new
		// load.
		mQueue.remove(aKey);
		mItems.put(aKey, aObj);
	}

	public void putAll(Map<K,T> aData)
	{
		mItems.putAll(aData);
		removeFromQueue(aData.keySet());
	}

	public void removeFromQueue(Iterable<K> aKeys)
	{
		for (K key : aKeys)
		{
			mQueue.remove(key);
		}
	}
}
