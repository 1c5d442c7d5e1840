/*
 * Builds a binary sensor trace in memory and returns it raw or gzip-compressed. Each record starts
 * with a type byte and a 4-byte big-endian timestamp, written through a DataOutputStream over a
 * ByteArrayOutputStream. Every method synchronizes on the recorder, so records written from
 * different threads do not interleave. compressTrace reads this byte layout back to merge in map
 * positions and attitudes by time, so the record sizes written here and the lengths it uses must
 * stay in step. I/O errors are swallowed, and the record is dropped or left partial.
 */
package com.selrolix;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

final class TraceRecorder
{
    private DataOutputStream out;
    private ByteArrayOutputStream buffer;
    /**
     * Running total of record bytes added by the writers.
     */
    private long byteCount;

    TraceRecorder()
    {
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
        byteCount = 0L;
    }

    final synchronized void writeSensorSample(int sensorFlags, int timestamp, float[] readings)
    {
        // Types 0 to 2 carry three readings (1 + 4 + 3*4 = 17 bytes) and types 3 to 5 carry one (9
        // bytes); any other type is dropped. readings needs at least three or one elements; a
        // shorter array throws out of the method, since only IOException is caught.
        if(sensorFlags == 0 || sensorFlags == 1 || sensorFlags == 2)
        {

            try
            {
                out.writeByte(sensorFlags);
                out.writeInt(timestamp);
                out.writeFloat(readings[0]);
                out.writeFloat(readings[1]);
                out.writeFloat(readings[2]);
                byteCount += 17L;
            }
            catch(IOException ex) {}


        }
        else if(sensorFlags == 3 || sensorFlags == 4 || sensorFlags == 5)
        {

            try
            {
                out.writeByte(sensorFlags);
                out.writeInt(timestamp);
                out.writeFloat(readings[0]);
                byteCount += 9L;
            }
            catch(IOException ex) {}
        }
        return;
    }

    /**
     * Type 15 record holding the timestamp, tag and every float, with no count or length stored.
     */
    final synchronized void writeFloatRecord(int tag, float[] floats, int timestamp)
    {
        try
        {
            out.writeByte(15);
            out.writeInt(timestamp);
            out.writeInt(tag);
            for(float f : floats)
            {
                out.writeFloat(f);
            }

        }
        catch(Exception ex) {}
    }

    final synchronized void writeWifiScan(int timestamp, Beacon[] hotspots)
    {

        try
        {
            out.writeByte(10);
            out.writeInt(timestamp);
            // The length field covers the subtype byte plus 18 bytes per entry, which assumes each
            // id encodes to 17 bytes before its rssi byte. For example, 3 hotspots give 55, and
            // compressTrace copies 7 + 55 = 62 bytes.
            out.writeShort(18 * hotspots.length + 1);
            out.writeByte(5);
            for(Beacon beacon : hotspots)
            {
                out.write(beacon.id.getBytes());
                out.writeByte(beacon.rssi);
            }
            byteCount += 7 + 18 * hotspots.length + 1;

        }
        catch(IOException ex)
        {}
    }

    final synchronized void writeLocation(Location location, int timestamp)
    {

        try
        {
            out.writeByte(12);
            out.writeInt(timestamp);
            // Coordinates are fixed-point ints scaled by 10^7. The record is 1 + 4 + 4 + 4 + 4*4 =
            // 29 bytes, the size compressTrace copies for type 12.
            out.writeInt((int)(location.getLatitude() * 10000000.0D));
            out.writeInt((int)(location.getLongitude() * 10000000.0D));
            out.writeFloat((float)location.getAltitude());
            out.writeFloat(location.getBearing());
            out.writeFloat(location.getSpeed());
            out.writeFloat(location.getAccuracy());
            byteCount += 29L;
        }
        catch(Exception ex) {}
    }

    final synchronized void writeText(String text, int timestamp)
    {
        try
        {
            out.writeByte(13);
            out.writeInt(timestamp);
            // writeUTF puts a 2-byte length in bytes 5 and 6 of the record, and compressTrace
            // reads it to copy 7 + length bytes. byteCount adds text.length(), which equals the
            // encoded size only when each char encodes to one byte.
            out.writeUTF(text);
            byteCount += 7 + text.length();
        }
        catch(Exception ex) {}
    }

    final synchronized byte[] toBytes()
    {
        // Returns a copy of the raw trace so far.
        return buffer.toByteArray();
    }

    /**
     * Walks the trace one record at a time. Before copying each record it writes every pending
     * path point and attitude whose time is not after that record's timestamp, which keeps the
     * output in time order. path and attitudes must each be non-empty and the trace must hold a
     * record; otherwise the first get or array read throws into the catch below.
     */
    final synchronized byte[] compressTrace(ArrayList<Mapper.MapPoint> path, ArrayList<Attitude> attitudes)
    {
        ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        byte[] partial = null;

        try
        {
            gzip = new GZIPOutputStream(fileBuffer);
            DataOutputStream fileStream = new DataOutputStream(gzip);
            byte[] traceBytes = buffer.toByteArray();
            Mapper.MapPoint point = path.get(0);
            Attitude attitude = attitudes.get(0);
            int offset = 0;
            int copyLength = 0;
            Mapper.MapPoint pointprev = null;
            int j = 0;
            int i = 0;
            boolean traceEnded = false;

            while(!traceEnded)
            {
                // Big-endian timestamp from bytes 1 to 4, the byte order writeInt used.
                int timestamp = ((traceBytes[offset + 1] & 0xFF) << 24) + ((traceBytes[offset + 2] & 0xFF) << 16) + ((traceBytes[offset + 3] & 0xFF) << 8) + (traceBytes[offset + 4] & 0xFF);

                // Emit every map point and attitude not newer than the current trace record
                while((point != null && point.time <= timestamp) || (attitude != null && attitude.getTimestamp() <= timestamp))
                {
                    // On equal times the path point goes before the attitude.
                    if(point != null && (attitude == null || point.time <= attitude.getTimestamp()))
                    {
                        // A point becomes a type 14 record only when it moved from the previous
                        // point, so the first point and repeated positions are skipped; e.g.
                        // (2,3), (2,3), (4,3) emits only (4,3).
                        if(pointprev != null && (point.xCoord != pointprev.xCoord || point.yCoord != pointprev.yCoord))
                        {
                            float x = point.xCoord;
                            float y = point.yCoord;
                            int timestamp2 = point.time;

                            try
                            {
                                fileStream.writeByte(14);
                                fileStream.writeInt(timestamp2);
                                fileStream.writeFloat(x);
                                fileStream.writeFloat(y);
                                fileStream.writeFloat(0.0F);
                            }
                            catch(Exception ex) {}
                        }

                        // Moves past the point whether or not it was written.
                        i++;
                        if(i < path.size())
                        {
                            pointprev = point;
                            point = path.get(i);
                        }
                        else
                        {
                            pointprev = point;
                            point = null;
                        }
                    }
                    else if(attitude != null)
                    {
                        // Attitudes are always written, as type 17 with their timestamp and four
                        // components.
                        float x = attitude.getX();
                        float y = attitude.getY();
                        float z = attitude.getZ();
                        float w = attitude.getW();
                        int timestamp2 = attitude.getTimestamp();

                        try
                        {
                            fileStream.writeByte(17);
                            fileStream.writeInt(timestamp2);
                            fileStream.writeFloat(x);
                            fileStream.writeFloat(y);
                            fileStream.writeFloat(z);
                            fileStream.writeFloat(w);
                        }
                        catch(Exception e)
                        {}

                        j++;
                        if(j < attitudes.size())
                        {
                            attitude = attitudes.get(j);
                        }
                        else
                        {
                            attitude = null;
                        }
                    }
                }

                // Record sizes match the writers: 17 or 9 bytes for sensor samples, 29 for a
                // location, and 7 plus the stored length field for scans (10, 11) and text (13).
                int type = traceBytes[offset];
                if(type == 0 || type == 1 || type == 2)
                {
                    gzip.write(traceBytes, offset, 17);
                    copyLength = 17;
                }
                else if(type == 3 || type == 4 || type == 5)
                {
                    gzip.write(traceBytes, offset, 9);
                    copyLength = 9;
                }
                else
                {
                    switch(type)
                    {
                        case 10:
                        case 11:
                        case 13:
                            copyLength = 7 + ((traceBytes[offset + 5] & 0xFF) << 8) + (traceBytes[offset + 6] & 0xFF);
                            gzip.write(traceBytes, offset, copyLength);
                            break;
                        case 12:
                            gzip.write(traceBytes, offset, 29);
                            copyLength = 29;
                            break;
                        default:
                            break;
                    }
                }

                offset += copyLength;
                // The loop ends once offset reaches the end of the trace; points and attitudes
                // newer than the last record are never written.
                traceEnded = offset >= traceBytes.length;
            }

            // Closing gzip writes its trailer, so fileBuffer is read only after this.
            fileStream.flush();
            gzip.flush();
            fileStream.close();
            gzip.close();
            fileBuffer.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // The bytes written so far, taken before the close below finishes the stream.
            partial = fileBuffer.toByteArray();
        }
        finally
        {
            // Runs on both paths; closing a GZIPOutputStream that is already closed has no effect.
            if(gzip != null)
            {
                try
                {
                    gzip.close();
                }
                catch(IOException ex) {}
            }
        }

        return partial != null ? partial : fileBuffer.toByteArray();
    }

    final synchronized void writeBeaconScan(int timestamp, Beacon[] scans)
    {

        try
        {
            out.writeByte(10);
            out.writeInt(timestamp);
            // Entries are 24 bytes: a 17-byte id, the rssi, and the low three bytes each of major
            // and minor. For example, 2 beacons give a length field of 49.
            out.writeShort(24 * scans.length + 1);
            out.writeByte(13);
            for(Beacon beacon : scans)
            {
                out.write(beacon.id.getBytes());
                out.writeByte(beacon.rssi);
                // Bytes 1 to 3 of the big-endian int, so major 0x012345 is written as 01 23 45 and
                // any top byte is dropped.
                out.write(ByteBuffer.allocate(4).putInt(beacon.major).array(), 1, 3);
                out.write(ByteBuffer.allocate(4).putInt(beacon.minor).array(), 1, 3);
            }
            byteCount += 7 + (scans.length * 24) + 1;

        }
        catch(IOException ex)
        {}
    }

    final synchronized void writeTagScan(int timestamp, Beacon[] hotspots)
    {

        try
        {
            out.writeByte(11);
            out.writeInt(timestamp);
            // The length assumes 41 bytes per entry, a 40-byte id plus the rssi; compressTrace
            // copies 7 + this length for type 11.
            out.writeShort(41 * hotspots.length + 1);
            out.writeByte(6);
            for(Beacon beacon : hotspots)
            {
                out.write(beacon.id.getBytes());
                out.writeByte(beacon.rssi);
            }
            byteCount += 7 + 41 * hotspots.length + 1;
        }
        catch(IOException ex)
        {

        }
    }

    /**
     * Gzips the whole raw trace without merging in path data, and returns null on failure. close
     * must come before toByteArray so the gzip trailer is included.
     */
    final synchronized byte[] compressBuffer()
    {
        try
        {
            ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(fileBuffer);
            gzip.write(buffer.toByteArray());
            gzip.flush();
            gzip.close();
            fileBuffer.close();
            return fileBuffer.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Closing a ByteArrayOutputStream has no effect, so toBytes still returns the recorded data
     * afterwards.
     */
    final synchronized void close()
    {
        try
        {
            out.close();
            buffer.close();
        }
        catch(IOException ex) {}
    }
}
