/*
 * Replays a sensor recording in place of live sensors. startSensing opens the file named by
 * deviceId, or by sensorModel when deviceId is empty. replayRunnable reads one record per run on
 * sensorHandler and reposts every sampleRate ms. A leading int gives the record type. Types -2 and
 * -1 are beacon batches (a short count, then a UTF id and a byte per beacon) passed to onResults
 * and onResults2. Other types carry an int time and three floats; types 0, 1 and 2 go to
 * onSensorSample as 1, 2 and 4. setDeviceId restarts replay when the file name changes while it is
 * running.
 */
package com.selrolix;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;

  final class RecordingReplayer extends SensorHub
  {
    private Runnable replayRunnable;
    DataInputStream reader;
    /** delay in ms between replayed records, the live sampling period */
    static int sampleRate = SENSOR_INTERVAL / 1000;

    RecordingReplayer(Context paramContext)
    {
      super(paramContext);
      final RecordingReplayer self = this;
      this.replayRunnable = new Runnable() {
       
        @Override
        public final void run() {
          try {
            synchronized (self) {
              // Once stopped, the runnable returns without reposting, which ends the loop.
              if (!self.running)
                return;
             
              // At end of data the reader is closed and nothing is reposted, so replay ends.
              if ( self.reader.available() <= 0) {
                self.closeReader();
                return;
              }
              int i = self.reader.readInt();                            
              if (i == -2) {
                Beacon[] arrayOfBeacon2 = new Beacon[self.reader.readShort()];
                for (int n = 0; n <arrayOfBeacon2.length; n++){
                  arrayOfBeacon2[n] = new Beacon(self.reader.readUTF(), self.reader.readByte());
                 }
                self.onResults(arrayOfBeacon2);
              }
              else if (i == -1) {
                Beacon[] arrayOfBeacon1 = new Beacon[self.reader.readShort()];
                for (int j = 0; j <arrayOfBeacon1.length; j++) {
                  arrayOfBeacon1[j] = new Beacon(self.reader.readUTF(), self.reader.readByte());
                }
                self.onResults2(arrayOfBeacon1);
              }
              else
              {
                // k is the record's time, followed by the three sample values.
                int k = self.reader.readInt();
                float[] event = new float[3];
                event[0]= self.reader.readFloat();
                event[1]= self.reader.readFloat();
                event[2]= self.reader.readFloat();


                // Types other than 0, 1 and 2 are read in full and dropped, which keeps the stream
                // aligned on the next record.
                switch (i) {
                default:
                    break;

                case 1:
                  self.onSensorSample(2, k, event, false);
                  break;

                case 0:
                  self.onSensorSample(1, k, event, false);
                  break;

                case 2:
                  self.onSensorSample(4, k, event, false);
                }

              }
            }
            // Reposts after leaving the lock, sampleRate ms later.
            self.scheduleFaultCheck();
          } catch (Exception localException) {
            localException.printStackTrace();
            // Any read failure, including a truncated last record, stops replay and closes the
            // reader.
            synchronized (self) {
              self.running = false;
              self.closeReader();
              return;
            }
          }
        }
      };
    }
    @Override
    final void startSensing() {
      // Resets state and clears sample timing so the replayed samples start fresh.
      resetState();
      this.lastSampleTime = -1L;
      this.sampleStarted = false;
      this.running = true;
      try {
        if (this.deviceId.equals(""))
          this.deviceId = sensorModel;
        closeReader();
        this.reader = new DataInputStream(new FileInputStream(this.deviceId));
        // The first record is read one sampleRate delay after opening.
        this.scheduleFaultCheck();
      } catch (Exception localException) {
        localException.printStackTrace();
        this.running = false;
      }
    }
    private void scheduleFaultCheck()
    {
      this.sensorHandler.postDelayed(this.replayRunnable, sampleRate);
    }
    private synchronized void closeReader()
    {
      if (this.reader != null) {
        try {
          this.reader.close();
        } catch (Exception localException) {
        }
      }
    }
    @Override
    final void stopSensing() {
      this.running = false;
      // The pending run is removed after the flag is cleared, so no further record is dispatched.
      resetState();
      this.sensorHandler.removeCallbacks(this.replayRunnable);
      closeReader();
    }

    /**
     * The logger, location, cell and sensor registration hooks are empty here; all data comes from
     * the recording file.
     */
    @Override
    final void startLogger() {
    }
    @Override
    final void stopLogger() {
    }
  @Override
  final void acquireLocation() {
      
    }

    @Override
    final void releaseLocation() {
    }

    @Override
    final void acquireCell() {
    }

    @Override
    final void releaseCell() {
    }

    @Override
    final void registerTemperature() {
    }

    @Override
    final void registerPressure() {
    }

    @Override
    final void registerAccelerometer() {
    }

    @Override
    final void registerMagnetometer() {
    }

    @Override
    final void registerGyroscope() {
    }

    @Override
    final void unregisterTemperature() {
    }

    @Override
    final void unregisterPressure() {
    }

    @Override
    final void unregisterAccelerometer() {
    }

    @Override
    final void unregisterMagnetometer() {
    }

    @Override
    final void unregisterGyroscope() {
    }

    @Override
    final synchronized void setDeviceId(String paramString, boolean paramBoolean) {
      boolean bool = !paramString.equals(this.deviceId);
      this.deviceId = paramString;
      // Restarts only when the name changes and replay is running, so the new file is opened from
      // its first record.
      if ((bool & true) && (this.running)) {
        stopSensing();
        startSensing();
      }
    }
  }
