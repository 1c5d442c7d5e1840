package com.selrolix;

class SelroLixCore {

  static final byte 		MODE_RUNNING            = 0;
  static final byte 		MODE_UPDATE_ATTITUDE    = 1;
  static final short 		PARAM_GET_MAP_SEARCH_RAY= 3;
  static final int 		ANY_FLOOR				= 0xff;
	
	interface RouteResult {
		public void addInvalidPoint( int pointID );
		public void addRoute( int index, float distance );
		public void addRouteNode( int routeID, int modeID, float x, float y, double latitude, double longitude );
	}
	
	interface IndoorResult {
		public void addAttitude( int dt, float qx, float qy, float qz, float qw );
		public void addPosition( int dt, float x, float y, double latitude, double longitude );
	}

	static 	native void 	jniInit( Object appContext, String dataDir );
	static 	native int 		jniCheckActivation();
	static 	native int 		jniCheckCalibration();
	static native void 		jniSetCoreListener( CoreListener l );
	static 	native int 		jniGetTileVersion( String tile );
	static 	native void 	jniSetTile( String path, int tx, int ty, int version );
	static 	native int 		jniSetActivationKey( byte[] key );
	static 	native byte[] 		jniGetRequestKey();
	
	static	native boolean 	jniComputeCalibration( int dt, double latitude, double longitude, byte[] footprint );
	static 	native void 	jniStartOutdoorLocalization( OutdoorListener l );
	static 	native void 	jniStopOutdoorLocalization();
	static 	native boolean 	jniComputeIndoorPositions( IndoorResult result );
	static 	native void 	jniStartIndoorLocalization( IndoorListener l, int modeID );
	static 	native void 	jniStopIndoorLocalization();
	
	static 	native boolean 	jniSetDestination( int floorID, float pX_, float pY_, byte[] path );
	static 	native void 	jniFindRoute( RouteResult result, String attribs_, int floorStartID, float sX, float sY, int floorDestinationID, float dX, float dY, byte[] options );
	static	native void 	jniFindRoutes( RouteResult result, String attribs_, int floorStartID, float pX, float pY, int[] floorDestinationID, float[] dX, float[] dY, byte[] options );
	static 	native void 	jniGetGuidanceRoute( RouteResult result );
	static 	native void 	jniCancelDestination();
	static 	native void 	jniUpdateGuidance();
	
	static 	native void 	jniSetMap( String path );
	static 	native void 	jniReloadConfiguration();
	static 	native int 		jniGetConfigurationVersion();
	static	native int 		jniGetParameter( short id );
	static 	native void 	jniSetConfigParameter( int id, String value );
	static 	native boolean 	jniSetParameter( short id, int value );
	
	static 	native void 	jniLoadBuilding( BuildingLoader b, String attribs );
	static 	native String 	jniGetBuildName();
	static 	native int 		jniGetBuildNumber();
	static native void 	jniSwitchFloor( int floorID );
	static native void 	jniResetMessage( int id );
	static native void 	jniWriteNMEA( int dt, String nmea );
	static native void 	jniWriteLocation( int type, int dt, double latitude, double longitude, float altitude, float accuracy, float speed, float bearing );
	static native void 	jniWriteRadioSensorData( int type, int dt, byte[] buffer );
	static native void 	jniWriteVirtualSensorData( int type, int dt, int value );
	static native void 	jniWriteEnvironmentalSensorData( int type, int dt, float value );
	static native void 	jniWriteInertialSensorData( int type, int dt, float x, float y, float z );
	static native void 	jniWriteAttitude( int dt, int dt0, float x, float y, float z, float w  );
	static native float 	jniReadAttitude( float[] pos, float[] direction );
	static native float 	jniReadDirectionOfTravel(float[] direction );
	static native void 	jniWritePose( int type, int dt, int extent, float[] buffer );
	static native void 	jniWritePosition( int type, int dt, float x, float y, float accuracy );
	static native void 	jniDispose();
	
	interface CoreListener {
		abstract public void onSensorError( int sensorID );
		abstract public void onRegisterEmitter( int major, String uuid, int type );
		abstract public void onUnregisterEmitter( int major, String uuid );
	}
	
	interface IndoorListener {
		abstract public void onPosition( int dt, float pX_, float pY_, double latitude, double longitude, byte precision, float heading, int floorID );
		abstract public void onFloorChange( int floorID );
		abstract public void onDirection( int modeID, int dt, float pX_, float pY_, float pZ_, float directionX, float directionY, float directionZ );
		abstract public void onReady();
	}
	
	interface OutdoorListener {
		abstract public void onTileRequest( int tx, int ty, int version );
		abstract public void onPosition( int snr, double latitude, double longitude, byte precision, float heading, int state );
		abstract public void onMessage( int messageID, int dt, String attribs_ );
		abstract public void onReady();
	}
  
  	interface  BuildingLoader {
    	abstract public void loadBuilding( String id, String name, String polygon, int floorCount, int alt ); 
    	abstract public void loadFloor( String id, String name, int level, float width, float length, double[] coordinates );
  	};
  
	static { System.loadLibrary("SelroLixCore"); }
  };
