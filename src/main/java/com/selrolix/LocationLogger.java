/*
 * Extends the location dispatcher so each GPS or network fix and each NMEA sentence it passes on
 * is also appended to a binary log. Location updates open a log named from label plus the current
 * millis. GPS and NMEA updates share one NMEA log named from secondLabel, and nmeaLogUsers counts
 * them, so the file opens on first use and closes when the last of them stops. Each record starts
 * with an int type and an int sensor log time. Type 2 is followed by the NMEA sentence, and other
 * types by the fix fields, in the order LocationReplayer.readRecord reads them.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

final class LocationLogger extends LocationDispatcher
{
  DataOutputStream locationWriter;
  DataOutputStream nmeaWriter;
  /**
   * Number of started GPS and NMEA update streams that share nmeaWriter.
   */
  private int nmeaLogUsers;

  LocationLogger(Context paramContext)
  {
    super(paramContext);
    // Both hubs are logging hubs, so every incoming callback is written before it is dispatched.
    this.locationHub = new LoggingHub();
    this.nmeaHub = new LoggingHub();
  }

  // Writes every received location and NMEA sentence to the matching log before dispatching it
  final class LoggingHub extends LocationListenerHub
  {
      @Override
      public final synchronized void onLocationChanged(Location paramAnonymousLocation)
      {
        // Records are stamped with the sensor log clock, not the fix time, so replay can pace them
        // against that same clock.
        int i = LocalizationSdk.sensorLog.currentTime();
        String str = paramAnonymousLocation.getProvider();
        // Matches on hashCode and then equals. Providers other than gps and network are still
        // dispatched but never logged.
        switch (str.hashCode()) {
        case 102570:
        	if (str.equals("gps")) {
        		// GPS fixes go into the NMEA log as type 0, interleaved with type 2 sentences, so
        		// NMEA replay delivers both. With no NMEA log open, they go to the location log.
        		// Network fixes go to the location log as type 1.
        		writeRecord(paramAnonymousLocation, i, 0, LocationLogger.this.nmeaWriter != null ? LocationLogger.this.nmeaWriter : LocationLogger.this.locationWriter);
        	}
        	break;
        case 1843485230:
        	if (str.equals("network")) {
        		writeRecord(paramAnonymousLocation, i, 1, LocationLogger.this.locationWriter);
        	}
        	break;
        	
        }
        // Dispatch happens after logging, under the hub's lock.
        super.onLocationChanged(paramAnonymousLocation);
      }
      @Override
      public final synchronized void onNmeaReceived(long paramAnonymousLong, String paramAnonymousString) {
	        int i = LocalizationSdk.sensorLog.currentTime();
	        try {
	          // Type 2 marks an NMEA sentence record, which readRecord reads back as one UTF
	          // string.
	          LocationLogger.this.nmeaWriter.writeInt(2);
	          // Stores the sensor log clock at arrival rather than paramAnonymousLong; replay uses
	          // this value for both pacing and the timestamp.
	          LocationLogger.this.nmeaWriter.writeInt(i);
	          LocationLogger.this.nmeaWriter.writeUTF(paramAnonymousString);
	        }
	        catch (Exception localException)
	        {
	          localException.printStackTrace();
	        }
	        super.onNmeaReceived(paramAnonymousLong, paramAnonymousString);
	      }
  }

  /**
   * Writes a fix record as type, time, provider, latitude and longitude as doubles, then altitude,
   * bearing, speed and accuracy as floats, then the fix time as a long. Exceptions are printed,
   * not thrown.
   */
  static void writeRecord(Location paramLocation, int paramInt1, int paramInt2, DataOutputStream paramDataOutputStream)
  {
    try
    {
      paramDataOutputStream.writeInt(paramInt2);
      paramDataOutputStream.writeInt(paramInt1);
      paramDataOutputStream.writeUTF(paramLocation.getProvider());
      paramDataOutputStream.writeDouble(paramLocation.getLatitude());
      paramDataOutputStream.writeDouble(paramLocation.getLongitude());
      // Altitude is narrowed from double to float, and readRecord reads it back as a float.
      paramDataOutputStream.writeFloat((float)paramLocation.getAltitude());
      paramDataOutputStream.writeFloat(paramLocation.getBearing());
      paramDataOutputStream.writeFloat(paramLocation.getSpeed());
      paramDataOutputStream.writeFloat(paramLocation.getAccuracy());
      paramDataOutputStream.writeLong(paramLocation.getTime());
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private void openNmeaLog() {
    this.nmeaLogUsers++;
    try {
      // Only the first user opens the file; later users share the writer that is already open.
      if (this.nmeaWriter == null)
        this.nmeaWriter = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(secondLabel + "-" + System.currentTimeMillis() + ".log")));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private void closeNmeaLog() {
    // The shared log stays open while GPS or NMEA updates still use it.
    if (this.nmeaLogUsers > 0 && --this.nmeaLogUsers > 0)
      return;
    // With two users, the first close drops the count to 1 and returns, and the second drops it to
    // 0 and closes. If the count is already 0, it goes straight to closing.
    try {
      try {
        this.nmeaWriter.flush();
      } finally {
        DataOutputStream localWriter = this.nmeaWriter;
        // The field is cleared before close, so GPS fixes fall back to locationWriter and the next
        // open creates a new file.
        this.nmeaWriter = null;
        localWriter.close();
      }
    }
    catch (Exception localException)
    {
    }
  }

  
  @Override
  final void startLocationUpdates() {
    try {
      // Each start creates a new file with a fresh millisecond suffix. If opening fails, updates
      // are not started.
      this.locationWriter = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(label
              + "-" + System.currentTimeMillis() + ".log")));
      super.startLocationUpdates();
    } catch (Exception localException) {
    }
  }
;

  @Override
  final void startGpsUpdates() {
    this.openNmeaLog();
    super.startGpsUpdates();
  }
  

  @Override
  final void startNmeaUpdates() {
    this.openNmeaLog();
    super.startNmeaUpdates();
  }

  @Override
  final synchronized void stopLocationUpdates() {
    try {
      // Delivery is stopped first, then the writer is flushed and closed; any exception is
      // ignored.
      super.stopLocationUpdates();
      try {
        this.locationWriter.flush();
      } finally {
        this.locationWriter.close();
      }
    } catch (Exception localException) {
    }
  }
;

  @Override
  final synchronized void stopGpsUpdates() {
    super.stopGpsUpdates();
    // The NMEA log is released only after GPS delivery has stopped.
    this.closeNmeaLog();
  }
  

  @Override
  final void stopNmeaUpdates() {
    super.stopNmeaUpdates();
    this.closeNmeaLog();
  }
  
}
