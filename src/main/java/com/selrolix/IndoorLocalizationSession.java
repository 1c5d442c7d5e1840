/*
 * Runs an indoor localization session driven by listener registration. The first listener added
 * while stopped (state 2) resets the location and route fields and starts native localization.
 * Removing the last listener stops it. state goes 2 → 0 → 1 on start and 1 → 2 on stop.
 * stopLocalization waits on the monitor while state is 0, and startLocalization calls notifyAll
 * after it sets 1.
 */
package com.selrolix;

import android.content.Context;

final class IndoorLocalizationSession extends IndoorLocalizerImpl
{
  IndoorLocalizationSession(Context paramContext, SensorEventForwarder paramSensorEventForwarder)
  {
    super(paramContext);
    this.sensorHandler = paramSensorEventForwarder;
  }

  @Override
  public final synchronized void registerListener(IndoorLocalizer.Listener paramListener)
  {
    // Throws unless buildingLock is set, or a building is set and either offline mode is on or the
    // session is healthy.
    if ((this.buildingLock == 0L) && ((this.building == null) || ((!SelroLix.isOffline()) && (!LocalizationSdk.session.isHealthy()))))
      throw new BuildingNotSelectedException();
    if (paramListener != null)
    {
      if (!this.listeners.contains(paramListener))
      {
        this.listeners.add(paramListener);
        // Only the first listener starts localization, and only from the stopped state 2; later
        // listeners just join the list.
        if ((this.listeners.size() == 1) && (this.state == 2))
        {
          LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
          this.state = 0;
          this.destinationStatus = 0;
          this.currentLocation = null;
          this.directions = null;
          this.route = null;
          startLocalization();
        }
      }
    }
  }

  @Override
  final void startLocalization()
  {
    final SensorBase localInfoManager = LocalizationSdk.getInfoManager();
    final 	SensorBase.Result localResult = localInfoManager.locateIndoor(this.buildingLock);
    // A non-null payload is an error: it goes to internalListener, and localization does not
    // start.
    if (localResult.payload != null)
    {
      this.internalListener.onLocationError(localResult.payload);
      return;
    }
    int i = SelroLixCore.jniCheckCalibration();
    // A positive calibration check result is turned into an error by CalibrationManager.errorFor
    // and reported instead of starting.
    if (i > 0)
    {
      LocalizationSdk.getCalibrationManager();
      SelroLixError localSelroLixError = CalibrationManager.errorFor(i);
      this.internalListener.onLocationError(localSelroLixError);
      return;
    }
    this.started = false;
    SelroLixCore.jniStartIndoorLocalization(this.nativeListener, this.currentFloor);
    // Setting state 1 and calling notifyAll wakes a stopLocalization that is waiting in state 0.
    this.state = 1;
    notifyAll();
    onKnownLocationChanged();
    onKnownPositionChanged();
    onKnownAttitudeChanged();
 
    // The callback runs for any response code: it clears the info manager flags and sets the floor
    // id to buildingId.
    LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback(){
      
     @Override
     public final void onResponse(int paramAnonymousInt, Object paramAnonymousObject) 
     {
       localInfoManager.flags = 0;
       localInfoManager.setFloorId(buildingId);
    }
    });
  }

  @Override
  public final synchronized void unregisterListener(IndoorLocalizer.Listener paramListener) {
    if ((this.listeners != null) && (!this.listeners.isEmpty()))
    {
      this.listeners.remove(paramListener);
      // Stops only when the list becomes empty, not on each removal.
      if (this.listeners.size() == 0) {
        stopLocalization();
      }
    }
  }
  @Override
  final void stopLocalization() {
    if (this.state == 2)
      return;
    try
    {
      // State 0 means a start is in progress, so this waits until startLocalization sets 1 and
      // calls notifyAll.
      if (this.state == 0)
        wait();
    } catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      // Runs in finally, so a running session (state 1) is stopped even if the wait threw;
      // failures in the native stop or the ack wait are ignored.
      if (this.state == 1) {
        this.state = 2;
        try {
          SelroLixCore.jniStopIndoorLocalization();
          LocalizationSdk.getInfoManager().awaitAck();
        } catch (Exception localException1) {
        }
      }
    }
  }
  
}
