/*
 * Replays location and NMEA logs in the format LocationLogger writes, feeding locationHub and
 * nmeaHub from a dedicated HandlerThread. Each stream has a running flag, an input stream and a
 * runnable. The runnable reads one record, waits until the sensor log clock reaches the record's
 * time, dispatches it and reposts itself. Locations repost after 5 ms and NMEA after 1 ms. GPS and
 * NMEA replay share one stream opened from secondLabel, and the NMEA start and stop methods
 * delegate to the GPS ones. Start, stop and each run all synchronize on the replayer.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

final class LocationReplayer extends LocationDispatcher {
	@Override
	final synchronized void startGpsUpdates() {
		// The flag is set before opening, so the first scheduled run does not return early.
		this.nmeaRunning = true;
		try {
			// Opens the file named by secondLabel. Any failure here is reported and clears the
			// running flag, and then nothing is scheduled.
			closeStream(this.nmeaStream);
			this.nmeaStream = new DataInputStream(new FileInputStream(secondLabel));
			this.scheduleNmea();
		} catch (Exception e3) {
			e3.printStackTrace();
			this.nmeaRunning = false;
		}
	}
	/**
	 * Whether location replay is active; locationRunnable checks it under the lock and stops when
	 * it is false.
	 */
	boolean running;

	@Override
	final void startNmeaUpdates() {
		// Does nothing if replay is already running, so the shared stream is not reopened.
		if (!this.nmeaRunning)
			this.startGpsUpdates();

	}
	@Override
	final synchronized void startLocationUpdates() {
		this.running = true;
		try {
			closeStream(this.locationStream);
			this.locationStream = new DataInputStream(new FileInputStream(
					label));
			this.scheduleLocation();
		} catch (Exception e1) {
			e1.printStackTrace();
			this.running = false;
		}
	}
;

	@Override
	final synchronized void stopGpsUpdates() {
		nmeaRunning = false;
		// A run that holds the lock finishes its record before this method gets the monitor. It
		// may then repost, and that posted run returns because the flag is cleared.
		handler.removeCallbacks(nmeaRunnable);
		closeStream(nmeaStream);
	}

	@Override
	final void stopNmeaUpdates() {
		// Stops only if replay is running.
		if (nmeaRunning)
			stopGpsUpdates();
	}
	@Override
	final synchronized void stopLocationUpdates() {
		this.running = false;
		this.handler.removeCallbacks(this.locationRunnable);
		closeStream(this.locationStream);
	}
;
	private Runnable locationRunnable;
	private Runnable nmeaRunnable;
	boolean nmeaRunning;
	/**
	 * Posts both runnables to the single gips_location looper, so location and NMEA runs never
	 * execute at the same time.
	 */
	private Handler handler;
	private HandlerThread thread;
	
	 /**
	  * A type of 2 carries nmeaSentence; any other type carries location. time is the
	  * LocalizationSdk.sensorLog.currentTime() value recorded when the record was logged.
	  */
	 final class LocationRecord
	  {
	    String nmeaSentence;
	    int time;
	    int type;
	    
	    Location location;
	  }
	
	
	  LocationReplayer(Context paramContext)
	  {
	    super(paramContext);
	    final LocationReplayer self = this;
		this.locationRunnable = new Runnable() {
	          @Override
	          public final void run() {
	            synchronized (self) {
	              if (!self.running)
	                return;

	              // A null record, at end of data or on a read error, ends replay and closes the
	              // stream.
	              LocationReplayer.LocationRecord localLocationRecord = 	self.readRecord(self.locationStream);
	              if (localLocationRecord == null) {
	                self.running = false;
	                closeStream(self.locationStream);
	                return;
	              }
	              LocationReplayer.this.lastLocationTime = localLocationRecord.time;
	              // wait until the recorded timestamp is reached
	              int i = LocalizationSdk.sensorLog.currentTime();
	              // The difference is compared, not the two values, so the order stays right if
	              // the int clock wraps. For example, a record at 1500 read at 1200 sleeps 300 ms
	              // and then checks the clock again. The lock is held while sleeping, so a stop
	              // call blocks until this finishes.
	              while (i - LocationReplayer.this.lastLocationTime < 0) {
	                try {
	                  Thread.sleep(LocationReplayer.this.lastLocationTime - i);
	                } catch (InterruptedException localInterruptedException) {
	                }
	                i = LocalizationSdk.sensorLog.currentTime();
	              }
	              LocationReplayer.this.locationHub.onLocationChanged(localLocationRecord.location);
	            }
	            // Reposts outside the lock, 5 ms later.
	            self.scheduleLocation();
	          }
	        };
		this.nmeaRunnable = new Runnable()
		{
			@Override
			public final void run()
			{
				synchronized (self)
				{
					if (!nmeaRunning)
						return;
					LocationReplayer.LocationRecord localLocationRecord = readRecord(nmeaStream);
					if (localLocationRecord == null)
					{
						nmeaRunning = false;
						closeStream(nmeaStream);
						return;
					}
					LocationReplayer.this.lastNmeaTime = localLocationRecord.time;
					// wait until the recorded timestamp is reached
					int i = LocalizationSdk.sensorLog.currentTime();
					// Polls the clock in 1 ms steps instead of making one long sleep.
					while (i - LocationReplayer.this.lastNmeaTime < 0)
					{
						try
						{
							Thread.sleep(1L);
						}
						catch (InterruptedException localInterruptedException)
						{
						}
						i = LocalizationSdk.sensorLog.currentTime();
					}
					// Type 2 is delivered as a sentence, using the recorded time as its timestamp.
					// Other types, such as GPS fixes that the logger stored in the NMEA log as
					// type 0, go to nmeaHub as locations.
					if (localLocationRecord.type == 2)
						LocationReplayer.this.nmeaHub.onNmeaReceived(localLocationRecord.time, localLocationRecord.nmeaSentence);
					else
						LocationReplayer.this.nmeaHub.onLocationChanged(localLocationRecord.location);
				}
				scheduleNmea();
			}
		};
		this.thread = new HandlerThread("gips_location");
		this.thread.start();
		this.handler = new Handler(this.thread.getLooper());
		// Both wait times start at 0 before any record is read.
		this.lastNmeaTime = 0;
		this.lastLocationTime = 0;
	  }
	  private void scheduleLocation()
	  {
	    this.handler.postDelayed(this.locationRunnable, 5L);
	  }
	  private void scheduleNmea()
	  {
	    this.handler.postDelayed(this.nmeaRunnable, 1L);
	  }
	  /**
	   * Ignores a null stream and any IOException on close.
	   */
	  private static void closeStream(DataInputStream stream)
	  {
	    if (stream == null)
	      return;
	    try {
	      stream.close();
	    } catch (IOException e) {
	    }
	  }
	  /**
	   * Reads the fields in the same order writeRecord writes them. Returns null when available()
	   * reports no bytes, or when any read fails, for example an EOFException on a truncated
	   * record.
	   */
	  final LocationRecord readRecord(DataInputStream paramDataInputStream) {
	    try {
	      LocationRecord localLocationRecord;
	      if (paramDataInputStream.available() > 0) {
	        int i = paramDataInputStream.readInt();
	        int j = paramDataInputStream.readInt();
	        localLocationRecord = new LocationRecord();

	        localLocationRecord.type = i;
	        localLocationRecord.time = j;

	        if (i == 2) {
	          localLocationRecord.nmeaSentence = paramDataInputStream.readUTF();
	          return localLocationRecord;
	        }
	        Location localLocation = new Location(paramDataInputStream.readUTF());
	        localLocation.setLatitude(paramDataInputStream.readDouble());
	        localLocation.setLongitude(paramDataInputStream.readDouble());
	        localLocation.setAltitude(paramDataInputStream.readFloat());
	        localLocation.setBearing(paramDataInputStream.readFloat());
	        localLocation.setSpeed(paramDataInputStream.readFloat());
	        localLocation.setAccuracy(paramDataInputStream.readFloat());
	        localLocation.setTime(paramDataInputStream.readLong());
	        localLocationRecord.location = localLocation;
	        return localLocationRecord;
	      }
	      return null;
	    } catch (Exception localException) {
	      localException.printStackTrace();}
	    return null;
	  }
	 /**
	  * Time of the latest location record, which the location runnable waits for before
	  * dispatching.
	  */
	 int lastLocationTime;
	 /**
	  * Time of the latest NMEA-stream record, which the NMEA runnable waits for before
	  * dispatching.
	  */
	 int lastNmeaTime;
	 DataInputStream locationStream;
	 DataInputStream nmeaStream;
}
