/*
 * Holds one orientation sample: a quaternion kept as x, y, z, w in array slots 0 to 3, plus a
 * heading, a standard deviation and an int timestamp, all read through getters.
 */
package com.selrolix;

public class Attitude
{
	private int timestamp;
	private float heading;
	private float stdDev;
	private float[] quaternion;
	
	Attitude(int timestamp, float x, float y, float z, float w)
	{
		quaternion = new float[4];
		quaternion[0] = x;
		quaternion[1] = y;
		quaternion[2] = z;
		quaternion[3] = w;
		this.timestamp = timestamp;
		heading = 0f;
		// This constructor has no deviation or heading input, so stdDev is set to -1 and heading
		// to 0.
		stdDev = -1f;
	}
	
	Attitude(float[] quaternion, float heading, float stdDev)
	{
		// The array is kept as passed, so it must already be ordered x, y, z, w for the component
		// getters to match.
		this.quaternion = quaternion;
		this.heading = heading;
		this.stdDev = stdDev;
		// The timestamp is the shared sensor log's elapsed time when the object is built.
		timestamp = LocalizationSdk.sensorLog.elapsedTime;
	}
	
	public float getHeading()
	{
		return heading;
	}
	
	public float[] getQuaternion()
	{
		return quaternion;
	}
	
	public float getStdDev()
	{
		return stdDev;
	}
	
	public int getTimestamp()
	{
		return timestamp;
	}
	
	public float getW()
	{
		return quaternion[3];
	}
	
	public float getX()
	{
		return quaternion[0];
	}
	
	public float getY()
	{
		return quaternion[1];
	}
	
	public float getZ()
	{
		return quaternion[2];
	}
}
