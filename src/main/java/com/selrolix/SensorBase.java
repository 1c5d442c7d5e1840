/*
 * Checks which device sensors and radios can be used, and negotiates sensor modes with the server
 * over LocalizationSdk.session. locateIndoor and locateOutdoor share one pipeline: a subclass hook
 * takes the options and the subclass supplies a mask. probeSensors then tests each requested low
 * bit, and validateFlags turns a missing required capability into a SelroLixError; otherwise the
 * subclass applies the probed result. applyHexConfig and startExtra store server replies in flags
 * and extraFlags. Bit 2 of flags and bit 4 of extraFlags then gate later writes such as awaitAck
 * and stopTracking. failed records a failed write or parse so that callers can retry.
 */
package com.selrolix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import java.math.BigInteger;

abstract class SensorBase implements SensorEventListener
{

    /**
     * Server reply stored by applyHexConfig; bit 2 turns on the indoor server exchange.
     */
    int flags;
    /**
     * Server reply stored by startExtra; bit 4 turns on the outdoor exchange.
     */
    int extraFlags;
    Context context;
    String floorId;
    int counter = 0;
    /**
     * Set when a server exchange or a hex parse fails, and cleared at the start of applyHexConfig.
     */
    boolean failed;
    private int lastResult;

    /**
     * Sends request 0x89 with a new sequence and the command byte; only command 0 also carries the
     * 64-bit flags. It throws when a write fails or checkCode rejects the reply code, and
     * otherwise returns the int that follows the reply.
     */
    private int queryFlags(long flags, int command) throws Exception
    {

        int sequence = LocalizationSdk.session.getSequence();
        LocalizationSdk.session.outputStream.writeByte(0x89);
        LocalizationSdk.session.outputStream.writeInt(sequence);
        LocalizationSdk.session.outputStream.writeByte(command);
        if(command == 0)
        {
            LocalizationSdk.session.outputStream.writeLong(flags);
        }
        lastResult = LocalizationSdk.session.awaitResponse(0x89, sequence);
        LocalizationSdk.checkCode(lastResult);
        return LocalizationSdk.session.inputStream.readInt();
    }

    /**
     * Bit n+16 of flags marks a capability as required and is matched against result bit n, e.g.
     * flags 0x20002 with result 0 yields SENSORS_HARDWARE_FAILURE. The groups are checked in a
     * fixed order and the first failing group decides the error. Bit 26 also needs Wi-Fi (0x40),
     * so missing Wi-Fi reports WIFI_DISABLED before WIFIRTT_NOT_AVAILABLE. null means every
     * required bit is present.
     */
    private static SelroLixError validateFlags(int flags, int result)
    {

        if(((flags & 0x10000) != 0 && (result & 1) == 0) ||
           ((flags & 0x20000) != 0 && (result & 2) == 0) ||
           ((flags & 0x40000) != 0 && (result & 4) == 0) ||
           ((flags & 0x80000) != 0 && (result & 8) == 0) ||
           ((flags & 0x100000) != 0 && (result & 0x10) == 0) ||
           ((flags & 0x200000) != 0 && (result & 0x20) == 0))
        {
            return new SelroLixError(SelroLixError.SENSORS_HARDWARE_FAILURE);
        }
        else if((((flags & 0x400000) != 0 || (flags & 0x4000000) != 0) &&
                (result & 0x40) == 0))
        {
            return new SelroLixError(SelroLixError.WIFI_DISABLED);
        }
        else if((flags & 0x800000) != 0 && (result & 0x80) == 0)
        {
            return new SelroLixError(SelroLixError.BLUETOOTH_DISABLED);
        }
        else if(((flags & 0x1000000) != 0 && (result & 0x100) == 0) ||
                ((flags & 0x2000000) != 0 && (result & 0x200) == 0))
        {
            return new SelroLixError(SelroLixError.LOCATION_PROVIDER_DISABLED);
        }
        else if((flags & 0x4000000) != 0 && (result & 0x400) == 0)
        {
            return new SelroLixError(SelroLixError.WIFIRTT_NOT_AVAILABLE);
        }
        else if((flags & 0x8000000) != 0 && (result & 0x800) == 0)
        {
            return new SelroLixError(SelroLixError.ARCORE_NOT_AVAILABLE);
        }
        return null;
    }

    /**
     * For each low bit set in flags, the matching capability is tested and the result bit is set
     * if it works. Motion and environmental sensors count as present when this listener registers
     * for them, and the listener is removed again at the end, so these registrations only serve as
     * a probe.
     */
    private int probeSensors(int flags)
    {

        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // While LocalizationSdk.replaying is true, the accelerometer, magnetometer and gyroscope
        // bits pass even without the hardware; the temperature, pressure and humidity bits do not
        // get this bypass.
        int result = 0;
        // Sampling period of 20000 microseconds
        if((flags & 1) != 0 && (manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 20000) || LocalizationSdk.replaying))
        {
            result |= 1;
        }

        // The uncalibrated magnetometer is tried first, and the calibrated one only if that
        // registration fails.
        if(((flags & 2) != 0) &&
          ((manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), 20000) ||
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 20000)) || LocalizationSdk.replaying))
        {
            result |= 2;
        }

        if((flags & 4) != 0 && (manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 20000) || LocalizationSdk.replaying))
        {
            result |= 4;
        }

        if((flags & 8) != 0 && manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_NORMAL))
        {
            result |= 8;
        }

        if((flags & 0x10) != 0 && manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL))
        {
            result |= 0x10;
        }

        if((flags & 0x20) != 0 && manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), SensorManager.SENSOR_DELAY_NORMAL))
        {
            result |= 0x20;
        }

        // Bit 0x40 is set for Wi-Fi requests and also for Wi-Fi RTT requests (0x400), since
        // validateFlags needs it for both.
        if(((flags & 0x40) != 0 || (flags & 0x400) != 0) && ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled())
        {
            result |= 0x40;
        }

        if((flags & 0x80) != 0)
        {
            boolean bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Needs both the BLE system feature and an enabled adapter; a null adapter counts as
            // disabled.
            boolean bluetoothEnabled = bleSupported && bluetoothAdapter != null && bluetoothAdapter.isEnabled();
            if(bluetoothEnabled)
            {
                result |= 0x80;
            }

        }

        // Bit 0x100 accepts either the network or the GPS provider, while bit 0x200 needs GPS.
        if((flags & 0x100) != 0 && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
        {
            result |= 0x100;
        }

        if((flags & 0x200) != 0 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            result |= 0x200;
        }

        if((flags & 0x400) != 0 && LocalizationSdk.sensorLog.locationSource.isRttSupported() && LocalizationSdk.sensorLog.locationSource.isRttAvailable())
        {
            result |= 0x400;
        }

        if((flags & 0x800) != 0 && ArCaptureThread.arcoreStatus > 0)
        {
            result |= 0x800;
        }

        manager.unregisterListener(this);
        return result;
    }

    abstract int readMask();
    abstract void applyMode(int result);

    /**
     * Parses hex as a 64-bit value, keeping only the low 64 bits of longer input, and sends it as
     * command 0. On failure flags keeps its previous value, so the bit 2 step below still depends
     * on the last good reply. Returns true only when bit 2 is set and the 0x61 byte was written.
     */
    final boolean applyHexConfig(String hex)
    {
        try
        {
            failed = false;
            flags = queryFlags(new BigInteger(hex, 16).longValue(), 0);

        }
        catch(Exception e)
        {
            failed = true;
        }

        if((flags & 2) != 0)
        {
            try
            {
                failed = false;
                LocalizationSdk.session.outputStream.writeByte(0x61);
                return true;
            }
            catch(Exception e)
            {
                failed = true;
            }
        }
        return false;
    }

    abstract int readExtraMask();
    abstract void applyExtraMode(int result);

    /**
     * Command 1, with no argument, fills extraFlags. A failed query sets it to zero, so 0x65 is
     * not sent and stopTracking does nothing. Returns true only when bit 4 is set and the write
     * succeeded.
     */
    final boolean startExtra()
    {

        try
        {
            extraFlags = queryFlags(0, 1);
        }
        catch(Exception e)
        {
            extraFlags = 0;
        }

        if((extraFlags & 4) != 0)
        {
            try
            {
                LocalizationSdk.session.outputStream.writeByte(0x65);
                return true;
            }
            catch(Exception e)
            {}
        }
        return false;
    }

    /**
     * On a validation error only payload is set and code stays 0. Otherwise code keeps the high
     * half of the mask and takes the probed bits as its low half, e.g. mask 0x20006 with probe 0x2
     * gives 0x20002.
     */
    final Result locateIndoor(int flags)
    {

        Result r = new Result();
        applyOption(flags);
        int systemFlags = readMask();
        int sensorResult = probeSensors(systemFlags);
        SelroLixError validationError = validateFlags(systemFlags, sensorResult);
        if(validationError != null)
        {
            r.payload = validationError;
            return r;
        }
        // applyMode receives only capabilities that were both requested and working.
        applyMode(sensorResult);
        r.code = (systemFlags & ~0xFFFF) | sensorResult;
        return r;
    }

    abstract void applyOption(int flags);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {}
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {}

    /**
     * A non-null payload means validation failed; otherwise code holds the combined mask.
     */
    final class Result
    {

        SelroLixError payload = null;
        int code = 0;

        Result()
        {}
    }

    /**
     * Does nothing unless bit 2 of flags is set. Otherwise it blocks the caller until the
     * connectAsync callback has tried to write 0x62 and called notify. wait releases the session
     * monitor so the callback can enter it. There is no timeout, and an interrupt ends the wait
     * through the empty catch.
     */
    final void awaitAck()
    {

        if((flags & 2) == 0)
        {
            return;
        }
        try
        {
            synchronized(LocalizationSdk.session)
            {
                LocalizationSdk.session.connectAsync(false, new ServerConnection.ResponseCallback()
                {

                    @Override
                    public final void onResponse(int n, Object object)
                    {
                        try
                        {
                            LocalizationSdk.session.outputStream.writeByte(0x62);
                        }
                        catch(Exception e)
                        {}
                        // Also after a failed write, or awaitAck waits forever.
                        synchronized(LocalizationSdk.session)
                        {
                            LocalizationSdk.session.notify();
                        }
                    }

                });
                LocalizationSdk.session.wait();
            }
        }
        catch(Exception e)
        {}
    }

    /**
     * Not final, so a subclass may add behaviour; IndoorEventHandler calls it with the stored
     * floorId to retry after a failure.
     */
    void setFloorId(String floorId) {

        this.floorId = floorId;
    }


    /**
     * Writes 0x64 and then the hex string as a 64-bit value. A parse or write failure sets failed,
     * which makes the next indoor position update retry.
     */
    final void sendHexParam(String hex)
    {
        try
        {
            LocalizationSdk.session.outputStream.writeByte(0x64);
            LocalizationSdk.session.outputStream.writeLong(new BigInteger(hex, 16).longValue());

        }
        catch(Exception e)
        {
            failed = true;
        }
    }



    /**
     * Same pipeline as locateIndoor, but with applyLevel, readExtraMask and applyExtraMode.
     */
    final Result locateOutdoor(int locationFlags)
    {
        Result r = new Result();
        applyLevel(locationFlags);
        int systemFlags = readExtraMask();
        int sensorResult = probeSensors(systemFlags);
        SelroLixError validationError = validateFlags(systemFlags, sensorResult);
        if(validationError != null)
        {
            r.payload = validationError;
            return r;
        }
        applyExtraMode(sensorResult);
        r.code = (systemFlags & ~0xFFFF) | sensorResult;
        return r;
    }

    abstract void applyLevel(int locationFlags);

    /**
     * Sends 0x66 after connecting, only when startExtra set bit 4; write errors are ignored.
     */
    final void stopTracking()
    {
        if((extraFlags & 4) != 0)
        {
            LocalizationSdk.session.connectAsync(false, new ServerConnection.ResponseCallback()
            {

                @Override
                public final void onResponse(int code, Object response)
                {
                    try
                    {
                        LocalizationSdk.session.outputStream.writeByte(0x66);
                    }
                    catch(Exception e) {}
                }
            });
        }
    }
}
