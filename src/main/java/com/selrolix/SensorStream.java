/*
 * Supplies SensorHub sensor callbacks from a UDP feed at a host:port endpoint rather than local
 * hardware. Each register call adds its sensor type to the subscribed set, and the first one
 * starts a ReceiveLoop thread. Each unregister removes its type, and the last one waits for that
 * thread to end. The loop reads subscribed and subscriberCount under this object's lock, which
 * these synchronized methods also hold.
 */
package com.selrolix;

import android.content.Context;
import android.hardware.Sensor;

import java.util.HashSet;

final class SensorStream extends SensorHub {
    String host;
    int port;

    private Thread worker;
    int subscriberCount;
    HashSet<Integer> subscribed;

    private Runnable reader = new ReceiveLoop (this);

    SensorStream(final Context context, final String endpoint) {
        super(context);

        // Splits at the first colon; an endpoint without one leaves host null and port 0, and a
        // non-numeric port throws NumberFormatException.
        int pos = endpoint.indexOf(":");
        if (pos >= 0) {
            host = endpoint.substring(0, pos);
            port = Integer.parseInt(endpoint.substring(pos + 1));
        }

        subscribed = new HashSet<> ();
        subscriberCount = 0;
    }

    private synchronized void subscribe(final int sensorType) {
        // Set.add returns false for a type already subscribed, so repeat registrations neither
        // count twice nor start a second thread.
        if (subscribed.add(sensorType)) {
            subscriberCount++;
            if (subscriberCount == 1) {
                worker = new Thread(reader);
                worker.start();
            }
        }
    }

    private synchronized void unsubscribe(final int sensorType) {
        if (subscribed.remove(sensorType)) {
            subscriberCount--;
            if (subscriberCount <= 0) {
                subscriberCount = 0;
                try {
                    // Waits at most one second; the loop sees the zero count only at its next
                    // check, after its current receive returns.
                    worker.join(1000);
                } catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    final void registerAccelerometer() {
        subscribe(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    final void registerMagnetometer() {
        subscribe(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    final void registerGyroscope() {
        subscribe(Sensor.TYPE_GYROSCOPE);
    }

    @Override
    final void unregisterAccelerometer() {
        unsubscribe(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    final void unregisterMagnetometer() {
        unsubscribe(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    final void unregisterGyroscope() {
        unsubscribe(Sensor.TYPE_GYROSCOPE);
    }
}
