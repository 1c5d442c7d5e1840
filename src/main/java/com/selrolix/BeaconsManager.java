/*
 * Exposes beacon scanning and a server lookup of a building's beacons. beginScan registers an
 * inner sensor listener with the shared sensor log and acquires the cell; endScan undoes both in
 * the reverse order. Scan and error events are re-posted to the main thread and passed to the
 * stored listener. requestBeaconsList validates the building id and hands a BeaconsListRequest to
 * the session's async connect.
 */
package com.selrolix;

import android.content.Context;

import java.util.Collection;

public class BeaconsManager
{
	public interface BeaconsListener
	{
		void onError(SelroLixError error);
		void onBeaconLevelUpdate(String id, float level);
	}
	
	public interface BeaconsListCallback
	{
		void onError(SelroLixError error);
		void onBeaconsList(Collection<Beacon> beacons);
	}
	
	/**
	 * Receives events from the sensor log on its thread and forwards only scan results and errors
	 * to the manager's current listener on the main thread; vector, sensor and tick events are
	 * ignored.
	 */
	final class ScanCallback2 implements SensorHub.SensorListener
	{
		@Override
		public final void onError2(SelroLixError error)
		{
			final ScanCallback2 self = this;
			final SelroLixError errorCode = error;
			
			LocalizationSdk.runOnMainThread(new Runnable()
			{
				public final void run()
				{
					// The listener is read again inside the runnable because endScan may clear it
					// after the event was posted.
					if(self.outer().listener != null)
						self.outer().listener.onError(errorCode);
				}
			});
		}

		@Override
		public final void onScan(final int timestamp, final Beacon[] beacons)
		{
			final ScanCallback2 self = this;	
			
			LocalizationSdk.runOnMainThread(new Runnable()
			{
				public final void run()
				{
					for(Beacon beacon : beacons)
					{
						if(self.outer().listener != null)
							self.outer().listener.onBeaconLevelUpdate(beacon.id, beacon.level);
					}
				}
			});
		}
		
		/**
		 * Batched scans take the same path as single scans, one level update per beacon.
		 */
		@Override public final void onScanBatch(int timestamp, Beacon[] beacons){ onScan(timestamp, beacons); }
		@Override public final void onVector(int timestamp, int sensorType, float[] values){}
		@Override public final void onSensor(int timestamp, int sensorType, float[] variance){}
		@Override public final void onTick(int timestamp, int ticks){}
		
		final BeaconsManager outer()
		{
			return BeaconsManager.this;
		}
	}
	
	private ScanCallback2 scanCallback;
	private BeaconsListener listener;
	private boolean scanning;
	
	@SuppressWarnings("unused")
    private BeaconsManager()
	{
	}
	
	BeaconsManager(Context appContext)
	{
		scanCallback = new ScanCallback2();
		scanning = false;
	}
	
	public synchronized void beginScan(BeaconsListener scanListener)
	{
		// A second beginScan while scanning returns at once and keeps the first listener, even if
		// the new one is null.
		if(scanning == true)
			return;
		
		if(scanListener == null)
			throw new NotAllowedException();
		
		// The listener is stored before the sensor listener is added, so the first event can
		// already find it.
		scanning = true;
		listener = scanListener;
		LocalizationSdk.sensorLog.addListener(scanCallback, 8388736);
		LocalizationSdk.sensorLog.acquireCell();
	}
	
	public synchronized void endScan()
	{
		if(scanning == false)
			return;
		
		scanning = false;
		LocalizationSdk.sensorLog.removeListener(scanCallback);
		// releaseCell pairs with the acquireCell in beginScan; the scanning flag keeps the two
		// calls balanced.
		LocalizationSdk.sensorLog.releaseCell();
		// The listener is cleared only after removal, so events already posted see null and are
		// dropped.
		listener = null;
	}
	
	public synchronized void requestBeaconsList(String buildingId, BeaconsListCallback callback)
	{
		if((callback == null) || (buildingId == null))
			throw new NotAllowedException();
		
		// The id is checked before any connection is opened.
		LocalizationSdk.validateHexKey(buildingId);
		LocalizationSdk.session.connectAsync(true, new BeaconsListRequest(this, buildingId, callback));
	}
}
