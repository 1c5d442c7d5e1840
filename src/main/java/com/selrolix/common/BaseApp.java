/*
 * Application base class that publishes itself as a static singleton and holds a process-wide
 * key/value cache, a registry of BaseTask objects grouped by activity class name, and the app's
 * manifest meta-data. The cache and the task registry each have their own lock, so either may be
 * used from any thread without blocking the other. Activities register tasks with addTask, then
 * detach and attach so tasks drop or regain their activity reference while the activity is
 * recreated; removeTask drops a finished task. onCreate must run before any of these, since
 * instance and both maps are created there.
 */
package com.selrolix.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selrolix.common.tasks.BaseTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseApp extends Application {
	/**
	 * Null until onCreate has run.
	 */
	protected static BaseApp instance;

	private Map<String, Object> cache;
	/**
	 * Keyed by canonical activity class name; lists can become empty after removals but their keys
	 * stay in the map.
	 */
	private Map<String, List<BaseTask<?, ?, ?>>> taskMap;

	private final Object CACHE_SYNCHRONIZED_LOCK = new Object();
	private final Object TASK_SYNCHRONIZED_LOCK = new Object();
        
        /**
         * Never null after onCreate: an empty Bundle replaces missing meta-data.
         */
        private Bundle metaData;
        
	public static BaseApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		cache = new HashMap<String, Object>();
                this.createMetaData();
		
		taskMap = new HashMap<String, List<BaseTask<?, ?, ?>>>();
	}

	public final Object getCacheObject(String key) {
		synchronized (CACHE_SYNCHRONIZED_LOCK) {
			return cache.get(key);
		}
	}

	public final void setCacheObject(String key, Object value) {
		synchronized (CACHE_SYNCHRONIZED_LOCK) {
			cache.put(key, value);
		}
	}

	public final Object removeCacheObject(String key) {
		synchronized (CACHE_SYNCHRONIZED_LOCK) {
			return cache.remove(key);
		}
	}

	public final void clearCache() {
		synchronized (CACHE_SYNCHRONIZED_LOCK) {
			cache.clear();
		}
	}

	/**
	 * Registers a task under the canonical class name of the given activity.
	 * @param activity
	 * @param task
	 */
	public final void addTask(BaseActivity activity, BaseTask<?, ?, ?> task) {
		synchronized (TASK_SYNCHRONIZED_LOCK) {
			// Keying by class rather than instance lets a recreated activity of the same class
			// find the tasks its predecessor registered. Adding the same task twice lists it
			// twice.
			String key = activity.getClass().getCanonicalName();
			List<BaseTask<?, ?, ?>> list = taskMap.get(key);
			if (list == null) {
				list = new ArrayList<BaseTask<?, ?, ?>>();
				taskMap.put(key, list);
			}
			list.add(task);
		}
	}
	
	/**
	 * Looks up a registered task by its id.
	 * @return the task, or null if none matches
	 */
	public final BaseTask<?, ?, ?> getTask(int id) {
		synchronized (TASK_SYNCHRONIZED_LOCK) {
			Collection<List<BaseTask<?, ?, ?>>> values = taskMap.values();
			Iterator<List<BaseTask<?, ?, ?>>> iterator = values.iterator();
			while (iterator.hasNext()) {
				List<BaseTask<?, ?, ?>> list = iterator.next();
				Iterator<BaseTask<?, ?, ?>> iterator2 = list.iterator();
				while (iterator2.hasNext()) {
					BaseTask<?, ?, ?> task = iterator2.next();
					// Returns the first match in HashMap iteration order, which is unspecified, so
					// tasks sharing an id make the result arbitrary.
					if (task.getId() == id) {
						return task;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Removes the given task instance from every activity's task list.
	 * @param task
	 */
	public final void removeTask(BaseTask<?, ?, ?> task) {
		synchronized (TASK_SYNCHRONIZED_LOCK) {
			Iterator<Entry<String, List<BaseTask<?, ?, ?>>>> iterator = taskMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, List<BaseTask<?, ?, ?>>> next = iterator.next();
				List<BaseTask<?, ?, ?>> list = next.getValue();
				for (int i = 0; i < list.size(); i++) {
					// Compared by identity, and only the first occurrence in each list is removed,
					// so a task added twice under one key stays once.
					if (list.get(i) == task) {
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Clears the activity reference of all tasks registered for this activity's class.
	 * @param activity
	 */
	public final void detachActivityToTasks(BaseActivity activity) {
		synchronized (TASK_SYNCHRONIZED_LOCK) {
			String key = activity.getClass().getCanonicalName();
			List<BaseTask<?, ?, ?>> list = taskMap.get(key);
			if (list != null) {
				Iterator<BaseTask<?, ?, ?>> iterator = list.iterator();
				while (iterator.hasNext()) {
					BaseTask<?, ?, ?> baseTask = iterator.next();
					// Tasks keep running but lose their activity reference until
					// attachActivityToTasks is called for the same class.
					baseTask.setActivity(null);
				}
			}
		}
	}

	/**
	 * Sets the given activity on all tasks registered for its class.
	 * @param activity
	 */
	public final void attachActivityToTasks(BaseActivity activity) {
		synchronized (TASK_SYNCHRONIZED_LOCK) {
			String key = activity.getClass().getCanonicalName();
			List<BaseTask<?, ?, ?>> list = taskMap.get(key);
			if (list != null) {
				Iterator<BaseTask<?, ?, ?>> iterator = list.iterator();
				while (iterator.hasNext()) {
					BaseTask<?, ?, ?> baseTask = iterator.next();
					// Every task under the class name gets this activity, including tasks
					// registered by an earlier instance.
					baseTask.setActivity(activity);
				}
			}
		}
	}

        public Bundle getMetaData(){
            return this.metaData;
        }
        
        private void createMetaData(){
                final PackageManager pm = this.getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                } catch (final PackageManager.NameNotFoundException e) {
                    // The app's own package name is expected to resolve; failure is rethrown
                    // without a message or cause.
                    throw new IllegalStateException();
                }
                
                // A missing meta-data block becomes an empty Bundle, so callers of getMetaData
                // need no null check.
                this.metaData = ai.metaData == null ? new Bundle() : ai.metaData;
        }
}
