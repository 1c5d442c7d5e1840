/*
 * Receives sensor packets over UDP on a background thread and converts each into accelerometer,
 * magnetometer and gyroscope samples for its SensorStream. The loop runs while the stream has
 * subscribers and reads fixed little-endian offsets from each packet. Under the stream's lock, it
 * posts a sample to the stream's handler for each sensor type currently subscribed. Any exception,
 * including a receive timeout, ends the loop and closes the socket.
 */
package com.selrolix;

import android.hardware.Sensor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ReceiveLoop implements Runnable {
    final SensorStream stream;

    ReceiveLoop(final SensorStream owner) {
        stream = owner;
    }

    /**
     * Assembles a little-endian 24-bit value; only the top byte is left unmasked, so its sign
     * extends: bytes 00 40 00 give 16384, and ff ff ff give -1.
     */
    private static int readInt24(final byte[] data, final int offset) {
        byte ch1 = data[offset];
        byte ch2 = data[offset + 1];
        byte ch3 = data[offset + 2];
        return (ch3 << 16) | ((ch2 & 0xff) << 8) | (ch1 & 0xff);
    }

    public final void run() {
        final byte[] buffer = new byte[1024];
        DatagramSocket socket = null;

        try {
            // Binds locally to the stream's host and port; the subscriber count is checked only
            // before each receive.
            socket = new DatagramSocket(stream.port, InetAddress.getByName(stream.host));
            while (stream.subscriberCount > 0) {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // If no packet arrives within ten seconds, receive throws and the thread exits.
                socket.setSoTimeout(10000);
                socket.receive(packet);

                final ByteBuffer bytes = ByteBuffer.wrap(buffer);
                bytes.order(ByteOrder.LITTLE_ENDIAN);

                long ts = bytes.getLong(2);
                double ax = readInt24(buffer, 10) / 16386.0;
                double ay = readInt24(buffer, 13) / 16386.0;
                double az = readInt24(buffer, 16) / 16386.0;

                // degrees per second to radians per second
                double gx = (readInt24(buffer, 19) / 131.072) * 0.017453292519943295;
                double gy = (readInt24(buffer, 22) / 131.072) * 0.017453292519943295;
                double gz = (readInt24(buffer, 25) / 131.072) * 0.017453292519943295;

                // Signed 16-bit readings are scaled by 800/32768, so a raw 16384 gives 400.
                double mx = (bytes.getShort(28) * 800) / 32768.0;
                double my = (bytes.getShort(30) * 800) / 32768.0;
                double mz = (bytes.getShort(32) * 800) / 32768.0;

                final long stamp = ts;

                // Holding the stream lock keeps the subscribed set from changing while it is read;
                // values and stamp are copied into finals because the buffer is overwritten by the
                // next packet.
                synchronized (stream) {
                    if (stream.subscribed.contains(Sensor.TYPE_ACCELEROMETER)) {
                        final float[] values = new float[] { (float) ax, (float) ay, (float) az };
                        stream.sensorHandler.post(new Runnable() {
                            public final void run() {
                                stream.onSensorSample(Sensor.TYPE_ACCELEROMETER, stamp, values, false);
                            }
                        });
                    }

                    if (stream.subscribed.contains(Sensor.TYPE_MAGNETIC_FIELD)) {
                        // Axes are swapped and negated relative to the packet: x comes from -my
                        // and y from -mx.
                        final float[] values = new float[] { (float) (-my), (float) (-mx), (float) mz };
                        stream.sensorHandler.post(new Runnable() {
                            public final void run() {
                                stream.onSensorSample(Sensor.TYPE_MAGNETIC_FIELD, stamp, values, false);
                            }
                        });
                    }

                    if (stream.subscribed.contains(Sensor.TYPE_GYROSCOPE)) {
                        final float[] values = new float[] { (float) gx, (float) gy, (float) gz };
                        stream.sensorHandler.post(new Runnable() {
                            public final void run() {
                                stream.onSensorSample(Sensor.TYPE_GYROSCOPE, stamp, values, false);
                            }
                        });
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            if (socket != null)
                socket.close();
        }
    }
}
