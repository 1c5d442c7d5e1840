/*
 * Records live sensor and beacon data to a binary file while passing it on, in the layout
 * RecordingReplayer reads back. Sensor samples are written as type, time and three floats. Beacon
 * batches are written as -2 or -1, a short count, and each id and rssi. startSensing opens
 * deviceId-millis.log before sensing begins, and stopSensing flushes and closes it after sensing
 * ends. Write errors are ignored.
 */
package com.selrolix;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

final class RecordingWriter extends SensorHub
{
  private DataOutputStream writer;

  RecordingWriter(Context paramContext)
  {
    super(paramContext);
  }

  @Override
  final synchronized void dispatchSensor(int paramInt1, int paramInt2, float[] paramArrayOfFloat) 
  {
    // The sample is dispatched before it is written, so a write error does not affect delivery.
    super.dispatchSensor(paramInt1, paramInt2, paramArrayOfFloat);
    try 
    {
      this.writer.writeInt(paramInt1);
      this.writer.writeInt(paramInt2);
      this.writer.writeFloat(paramArrayOfFloat[0]);
      this.writer.writeFloat(paramArrayOfFloat[1]);
      this.writer.writeFloat(paramArrayOfFloat[2]);
    }
    catch (Exception localException)
    {
    }
  }
    @Override
    public final synchronized void onResults(Beacon[] paramArrayOfBeacon)
    {
      super.onResults(paramArrayOfBeacon);
      writeBatch(-2, paramArrayOfBeacon);
    }

    @Override
    public final synchronized void onResults2(Beacon[] paramArrayOfBeacon)
    {
      super.onResults2(paramArrayOfBeacon);
      writeBatch(-1, paramArrayOfBeacon);
    }
  
     private void writeBatch(int paramInt, Beacon[] paramArrayOfBeacon)
    {
      try
      {
        this.writer.writeInt(paramInt);
        // The count is written as a short to match readShort in the replayer; each rssi is written
        // as one byte.
        this.writer.writeShort(paramArrayOfBeacon.length);
        int i = paramArrayOfBeacon.length;
        for (int j = 0; j < i; j++)
        {
          this.writer.writeUTF(paramArrayOfBeacon[j].id );
          this.writer.writeByte(paramArrayOfBeacon[j].rssi );
        }
      }
      catch (Exception localException)
      {
      }
    }
 
     @Override
     final void startSensing() {
      try {
        if (this.deviceId.equals(""))
          this.deviceId = sensorModel;
        this.writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.deviceId + "-" + System.currentTimeMillis() + ".log")));
      }
      catch (Exception localException) {
      }
      // The writer is opened before sensing starts, so the first samples already have a file.
      super.startSensing();
    }

    @Override
    final void stopSensing() {
      super.stopSensing();
      try {
        try {
          this.writer.flush();
        }
        finally {
          this.writer.close();
        }
      }
      catch (Exception localException) {
      }
    }
  }
