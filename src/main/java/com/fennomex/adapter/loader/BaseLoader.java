/*
 * Base for loaders that report results back through a Handler. A worker posts messages, and
 * handleMessage turns codes 256 and 257 into onLoadResult, passing the code along, and code 272
 * into onLoadProgress; other codes are ignored.
 */
package com.fennomex.adapter.loader;

import android.os.Handler;
import android.os.Message;

import com.fennomex.tools.tools.SynchronizedList;

public abstract class BaseLoader<LoadType, LoadResult> {
	private Thread thread = null;
	private Thread backupThread = null;
	
	private SynchronizedList<LoadType> pendingLoads = null;//未加载的项
	private SynchronizedList<LoadType> completedLoads = null;//已经加载好的项
	
	private int maxThreads = 3;
	public BaseLoader() {
		pendingLoads = new SynchronizedList<LoadType>();
		completedLoads = new SynchronizedList<LoadType>();
	}
	
	protected abstract void onLoadResult(int what, LoadResult result);
	
	protected void onLoadProgress(LoadType current) {}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the loader.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256:
				onLoadResult(256, (LoadResult) msg.obj);
				break;
			case 257:
				onLoadResult(257, (LoadResult) msg.obj);
				break;
			case 272:
				onLoadProgress((LoadType) msg.obj);
				break;
			default:
				break;
			}
		}
		
	};
	
}
