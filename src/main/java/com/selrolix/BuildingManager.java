/*
 * Handles building and floor queries against the server, plus nearby-building lookups driven by
 * device location. Each request method sends a ResponseCallback to the session's async connect;
 * that callback writes an opcode, the session sequence and the arguments, awaits the reply with
 * the same opcode, and parses it with readBuilding and readFloor. The nearest-buildings flow
 * shares nearestPending and the callback fields with LocationUpdater under the manager's lock. The
 * cache methods make no network call and answer on the main thread with an empty list or an
 * immediate completion.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.DataInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BuildingManager
{
	public interface BuildingCallback
	{
		void onError(SelroLixError error);
		void onBuildingReceived(Building building);
	}
	public interface FloorCallback
	{
		void onError(SelroLixError error);
		void onFloorReceived(Floor floor);
	}
	public interface BuildingListCallback
	{
		void onError(SelroLixError error);
		void onBuildingListReceived(Collection<Building> buildings);
	}
	public interface FeatureCallback
	{
		void onError(SelroLixError error);
		void onFeatureReceived(String buildingId, String floorId, Feature feature);
	}
	
	/**
	 * Bridges the Android location service to the nearest-buildings request. It acts on the first
	 * usable fix while a request is pending.
	 */
	final class LocationUpdater implements LocationListener
	{
		private BuildingManager manager;
		
		LocationUpdater()
		{
			manager = BuildingManager.this;
		}
		
		public final void onLocationChanged(Location location)
		{
			synchronized(manager)
			{
				// nearestPending is cleared before the request is sent, so later fixes, or a
				// second call, start no new request.
				if(manager.nearestPending && (location != null))
				{
					manager.nearestPending = false;
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					BuildingListCallback callback = manager.userCallback;
					
					if(callback != null)
					{
						LocalizationSdk.session.connectAsync(true, new NearestBuildingsRequest(manager, latitude, longitude, callback));
					}
					
					// The listener is removed even when this was called directly with a cached
					// fix; in that case it was never added.
					LocalizationSdk.positionLog.removeLocationListener(manager.locationListener);
				}
			}
		}

		public final void onProviderDisabled(String provider)
		{
			// Reports an error only if a callback is set and the position log still judges the
			// provider usable.
			if((BuildingManager.this.userCallback != null) && (LocalizationSdk.positionLog.isProviderUsable(provider) == true))
			{
				BuildingManager.this.userCallback.onError(new SelroLixError(SelroLixError.LOCATION_PROVIDER_DISABLED));
			}
		}
		public final void onProviderEnabled(String provider){}
		public final void onStatusChanged(String provider, int status, Bundle extras){}
	}
	
	/**
	 * One listener instance per manager, so it can be removed by the same reference that was
	 * added.
	 */
	LocationUpdater locationListener = new LocationUpdater();
	
	/**
	 * True from requestNearestBuildings until a fix is used or the request is cancelled; guarded
	 * by the manager's lock.
	 */
	boolean nearestPending;
	BuildingListCallback nearestCallback;
	BuildingListCallback userCallback;
	
	@SuppressWarnings("unused")
	private BuildingManager()
	{
	}
	
	BuildingManager(Context appContext)
	{
	}
	
	public synchronized void cancelNearestBuildingsRequest()
	{
		// The listener is removed only when a request is pending.
		if(nearestPending == true)
		{
			LocalizationSdk.positionLog.removeLocationListener(locationListener);
			nearestPending = false;
		}
		
		nearestCallback = null;
	}
	
	public void cancelRequests()
	{
		// Locks on the LocalizationSdk class rather than on the manager, so it coordinates with
		// code that locks the SDK.
		synchronized(LocalizationSdk.class)
		{
			if(LocalizationSdk.session.isHealthy() == true)
			{
				try
				{
					// Shutting down input first unblocks any thread waiting on a reply read; if
					// that throws, the trace is printed and the session is still closed.
					LocalizationSdk.session.socket.shutdownInput();
				}
				
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				LocalizationSdk.session.close();
			}
		}
	}
	
	/**
	 * A null callback returns at once. Unlike most other requests here, the callback is called on
	 * the connection thread, not posted to the main thread.
	 */
	public void requestBoundBuildings(final double latitudeSW, final double longitudeSW, final double latitudeNE, final double longitudeNE, final BuildingListCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		final BuildingManager self = this;
		
		LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback()
		{
			public final void onResponse(int errorCode, Object resource)
			{
				try
				{
					LocalizationSdk.checkCode(errorCode);
					LocalizationSdk.session.outputStream.writeByte(0x88);
					LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
					LocalizationSdk.session.outputStream.writeShort(0);
					LocalizationSdk.session.outputStream.writeShort(2);
					// Degrees are scaled by 1e7 and truncated to int; for example 48.8566 becomes
					// 488566000. Int range limits the input to about plus or minus 214.7 degrees.
					LocalizationSdk.session.outputStream.writeInt((int)(latitudeSW * 1e7));
					LocalizationSdk.session.outputStream.writeInt((int)(longitudeSW * 1e7));
					LocalizationSdk.session.outputStream.writeInt((int)(latitudeNE * 1e7));
					LocalizationSdk.session.outputStream.writeInt((int)(longitudeNE * 1e7));
					errorCode = LocalizationSdk.session.awaitResponse(0x88, LocalizationSdk.session.getSequence());
					self.deliverBuildings(errorCode, callback);
				}
				
				catch(Exception e)
				{
					callback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
				}
			}
		});
	}
	
	public void requestBuildingByID(String buildingId, BuildingCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		// Shares the resource lookup with floors; BuildingLookupResponse handles the type check
		// and delivery.
		requestFloorOrBuilding(buildingId, new BuildingLookupResponse(this, callback));
	}
	
	public void requestCachedBuildings(final BuildingListCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		LocalizationSdk.runOnMainThread(new Runnable()
		{
			public final void run()
			{
				// Always delivers an empty list, posted to the main thread.
				callback.onBuildingListReceived(Collections.<Building>emptyList());
			}
		});
	}
	
	public void requestFeatureByTag(String tag, FeatureCallback callback)
	{
		if((callback == null) || (tag == null))
		{
			return;
		}
		
		// A null tag or callback returns without sending anything.
		LocalizationSdk.session.connectAsync(true, new FeatureByTagRequest(this, tag, callback));
	}
	
	public void requestFloorByID(String floorId, FloorCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		// Uses the same lookup opcode as buildings; FloorLookupDelivery accepts the result only if
		// it is a Floor.
		requestFloorOrBuilding(floorId, new FloorLookupResponse(this, callback));
	}

	public void requestNearestBuildings(BuildingListCallback callback)
	{
		synchronized(this)
		{
			if(callback == null)
			{
				return;
			}

			// The callback and pending flag are set under the lock before any location is read, so
			// onLocationChanged sees the request.
			nearestCallback = callback;
			nearestPending = true;
		}
		
		// A cached fix answers at once; otherwise the listener waits for the next update. The
		// manager's lock is released here and taken again inside onLocationChanged.
		Location location = LocalizationSdk.positionLog.locationHub.getLastLocation();
		
		if(location != null)
		{
			locationListener.onLocationChanged(location);
		}
		
		else
		{
			LocalizationSdk.positionLog.addLocationListener(locationListener);
		}
	}
	
	public void requestSaveOnCache(Collection<String> buildingIDs, final ProgressCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		// No download takes place; onCompleted is posted to the main thread regardless of the ids
		// given.
		LocalizationSdk.runOnMainThread(new Runnable()
		{
			public final void run()
			{
				callback.onCompleted();
			}
		});
	}
	
	public void requestTranslateForeignID(String foreignId, Building.ResourceCallback callback)
	{
		if(callback == null)
		{
			return;
		}
		
		LocalizationSdk.session.connectAsync(true, new ForeignBuildingIdRequest(this, foreignId, callback));
	}
	
	public void requestUserBuildings(BuildingListCallback callback)
	{
		// Any pending nearest-buildings request is cancelled first, which also clears
		// nearestCallback before it is set again below.
		cancelNearestBuildingsRequest();
		
		synchronized(this)
		{
			if(callback == null)
			{
				return;
			}
			
			nearestCallback = callback;
		}
		
		BuildingListCallback target = this.userCallback;
		
		if(target != null)
		{
			// The request is only sent when userCallback is non-null at this point.
			LocalizationSdk.session.connectAsync(true, new UserBuildingsRequest(this, target));
		}
	}
	
	/**
	 * Called on the connection thread after awaitResponse. It reads an int count, then that many
	 * buildings. Any exception, including a bad code or a short stream, sends the mapped code to
	 * onError, and no partial list is delivered.
	 */
	final void deliverBuildings(int errorCode, BuildingListCallback callback)
	{
		try
		{
			LocalizationSdk.checkCode(errorCode);
			int length = LocalizationSdk.session.inputStream.readInt();
			ArrayList<Building> buildings = new ArrayList<Building>();

			for(int i = 0; i < length; i++)
			{
				buildings.add(readBuilding(LocalizationSdk.session.inputStream));
			}
			
			callback.onBuildingListReceived(buildings);
		}
		
		catch(Exception e)
		{
			callback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
		}
	}
	
	private void requestFloorOrBuilding(final String resourceId, final ServerConnection.ResponseCallback updatedCallback)
	{
		final BuildingManager self = this;
		
		LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback()
		{
			public final void onResponse(int errorCode, Object resource)
			{
				try
				{
					// The id is validated inside the connection callback, so an invalid id is
					// reported through the callback instead of being thrown to the caller.
					LocalizationSdk.validateHexKey(resourceId);
					LocalizationSdk.checkCode(errorCode);
					LocalizationSdk.session.outputStream.writeByte(0x83);
					LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
					LocalizationSdk.session.outputStream.writeLong(new BigInteger(resourceId, 16).longValue());
					errorCode = LocalizationSdk.session.awaitResponse(0x83, LocalizationSdk.session.getSequence());
					LocalizationSdk.checkCode(errorCode);
					// The type byte selects the parser. A type other than 1 or 2 leads to no call
					// on updatedCallback.
					byte type = LocalizationSdk.session.inputStream.readByte();
					
					// building received
					if(type == 1)
					{
						updatedCallback.onResponse(errorCode, self.readBuilding(LocalizationSdk.session.inputStream));
					}
					
					// floor received
					else if(type == 2)
					{
						updatedCallback.onResponse(errorCode, readFloor(LocalizationSdk.session.inputStream));
					}
				}
				
				catch(WrongFormatException e)
				{
					// A WrongFormatException is reported with the fixed code 5 and a null object.
					updatedCallback.onResponse(5, null);
				}
				
				catch(Exception e)
				{
					// Other exceptions pass the last assigned code and a null object, which the
					// delivery classes report as an error.
					updatedCallback.onResponse(errorCode, null);
				}
			}
		});
	}
	
	/**
	 * Reads in a fixed order: id as a long shown in hex, status and level bytes, name, width and
	 * height floats, then 6 ints each divided by 1e7; for example 488566000 becomes 48.8566.
	 */
	static Floor readFloor(DataInputStream source) throws Exception
	{
		Floor floor = new Floor();
		floor.floorId = LocalizationSdk.toHex16(source.readLong());
		floor.status = source.readByte();
		floor.level = source.readByte();
		floor.name = source.readUTF();
		floor.width = source.readFloat();
		floor.height = source.readFloat();
		floor.coordinates = new double[6];
		
		for(int i = 0; i < floor.coordinates.length; i++)
		{
			floor.coordinates[i] = source.readInt() / 1e7;
		}
		
		return floor;
	}
	
	/**
	 * Reads the building header, then an int floor count and that many floors in order. A negative
	 * count makes the array allocation throw.
	 */
	final Building readBuilding(DataInputStream source) throws Exception
	{
		Building building = new Building();
		building.buildingId = LocalizationSdk.toHex16(source.readLong());
		building.kind = source.readByte();
		building.name = source.readUTF();
		building.revision = source.readInt();
		
		int buildingFloors = source.readInt();
		Floor[] floors = new Floor[buildingFloors];
		
		for(int i = 0; i < buildingFloors; i++)
		{
			floors[i] = readFloor(source);
		}
		
		building.floors = floors;
		return building;
	}
}
