package com.selrolix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A floor (of a building) representation.
 */
public class Floor {

	/** Callback interface to be provided to {@link Floor#requestFeatures(String, Collection, short, FeaturesCallBack)} */
	public interface FeaturesCallBack {

		/** Called by the SDK, after successful completion of <code>Floor.requestFeatures()</code> request.
		 * @param floorFeatures the collection of requested features
		 */
		void onFeaturesReceived(Collection<Feature> floorFeatures);

		/**
		 * Called by the SDK, if <code>Floor.requestFeatures()</code> request fails
		 * @param error Error class with failure details
		 */
		void onError(SelroLixError error);
	}

	/** Callback interface to be provided to {@link Floor#requestImage(ImageCallback)} */
	public interface ImageCallback {

		/**
		 * Reports download progress
		 * @param progress download progress percentage
		 */
		void onProgress(int progress);

		/**
		 * Called by the SDK after successful completion of <code>Floor.requestImage()</code> request
		 * @param floorImage the downloaded image
		 */
		void onImageReceived(Bitmap floorImage);

		/**
		 * Called by the SDK, if <code>Floor.requestImage()</code> request fails
		 * @param error Error class with failure details
		 */
		void onError(SelroLixError error);
	}
	double[]				coordinates;
	ArrayList<Feature> 		features;
	String					floorId;
	byte					status;
	int						level;
	double					width;
	double					height;
	String					name	= null;
	String					imagePath;
	String					imageFormat;
	int						imageVersion;

	Floor() {
		floorId = null;
	}
	static synchronized Feature readFeature() throws Exception {
		Feature feature = new Feature();

		feature.id = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
		feature.category = LocalizationSdk.session.inputStream.readInt();

		short N = LocalizationSdk.session.inputStream.readShort();
		for (int i = 0; i < N; i++)
			feature.tags.add(LocalizationSdk.session.inputStream.readUTF());

		short M = LocalizationSdk.session.inputStream.readShort();
		feature.points = new float[M << 1];
		feature.coordinates = new double[M << 1];
		for (short m = 0; m < M; m++) {

			// Read float floor coordinates
			feature.points[m * 2] = LocalizationSdk.session.inputStream.readFloat();
			feature.points[m * 2 + 1] = LocalizationSdk.session.inputStream.readFloat();

			// Convert integers[deg * 10^(-7)] to doubles[deg]
			feature.coordinates[m * 2] = LocalizationSdk.session.inputStream.readInt() / 10000000.0;
			feature.coordinates[m * 2 + 1] = LocalizationSdk.session.inputStream.readInt() / 10000000.0;
		}
		short H = LocalizationSdk.session.inputStream.readShort();
		for (int i = 0; i < H; i++)
			feature.attributes.put(LocalizationSdk.session.inputStream.readUTF(),
					LocalizationSdk.session.inputStream.readUTF());

		return feature;
	}

	/**
	 * Aborts the current <code>Floor.requestFeatures()</code> request. Does nothing if <code> Floor.requestFeatures()</code>
	 * has been already completed or has not initiated
	 */
	public void cancelFeatureRequest()
	{
		if( LocalizationSdk.session.isHealthy() )
		{
			try {
				LocalizationSdk.session.socket.shutdownInput();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			LocalizationSdk.session.close();
		}
	}

	/**
	 * Aborts the current <code>Floor.requestImage()</code> request. Does nothing if <code> Floor.requestImage()</code>
	 * has been already completed or has not initiated
	 */
	public void cancelImageRequest() {
		synchronized( LocalizationSdk.class )
		{
			if( LocalizationSdk.session.isHealthy() )
			{
				try {
					LocalizationSdk.session.socket.shutdownInput();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				LocalizationSdk.session.close();
			}
		}
	}

	/** Returns the reference coordinates of the floor.
	 * @return an array of four double values holding two reference positions of the floor as latitude and longitude
	 * pairs in polar degrees
	 */
	public double[] getCoordinates() {
		return coordinates;
	}

	/** Returns the floor coordinates of a position given in polar degrees.
	 * @param latitude latitude of the position in polar degrees
	 * @param longitude longitude of the position in polar degrees
	 * @return an array of two double values [x and y coordinates], which represent the provided position by means of the floor itself
	 */
	 public double[] getFloorCoordinates(final double latitude, final double longitude) {

		 final double earthRadius = 6.371005076123E06;
		 final double referencePointPolarLatitude = coordinates[2] * Math.PI / 180.00;
		 final double referencePointPolarLongitude = coordinates[3] * Math.PI / 180.00;
		 final double requestedPointPolarLatitude = latitude * Math.PI / 180.00;
		 final double requestedPointPolarLongitude = longitude * Math.PI / 180.00;

		 double delta = 2 * Math.asin(
				 Math.sqrt(Math.cos(referencePointPolarLatitude)*Math.cos(referencePointPolarLatitude)* Math.pow( Math.sin((requestedPointPolarLongitude-referencePointPolarLongitude)/2),2)));
		 double delta1 = earthRadius*delta;
		 delta1 *= Math.signum(requestedPointPolarLongitude-referencePointPolarLongitude);
		 delta = 2*Math.asin(
				 Math.sqrt(Math.pow( Math.sin((requestedPointPolarLatitude-referencePointPolarLatitude)/2),2)));
		 double delta2 = earthRadius*delta;
		 delta2 *= Math.signum(requestedPointPolarLatitude-referencePointPolarLatitude);

		 final double angle = 2*Math.PI-getHeading() ;
		 final double x = delta1 * Math.cos(angle) + delta2 * Math.sin(angle);
		 final double y = delta2 * Math.cos(angle) - delta1 * Math.sin(angle);

		 return new double[]{x,y};
	}

	/** Returns the floor polar coordinate of a position given by means of the floor.
	 * @param x position's x abscissa in floor coordinates
	 * @param y position's y abscissa in floor coordinates
	 * @return an array of two double values [latitude and longitude coordinates in polar degrees], which represent the position of the floor
	 */
	public double[] getGeodeticCoordinates(double x, double y) {
		final double angle = 2*Math.PI - getHeading();
		double xx = x * Math.cos(angle) - y * Math.sin(angle);
		double yy = x * Math.sin(angle) + y * Math.cos(angle);
		final double earthRadius = 6.371005076123E06;
		double xDelta = xx / (Math.cos(coordinates[2] * Math.PI / 180.00) * earthRadius);
		double yDelta = yy / earthRadius;
		return new double[]{
				coordinates[2] + yDelta * 180.00 / Math.PI,
				coordinates[3] + xDelta * 180.00 / Math.PI
		};
	}

	/**
	 * Returns the orientation (bearing from true North) of the horizontal axis of the floor, measured in radians.
	 * @return the heading of the horizontal axis of the floor
	 */
	public double getHeading() {
		double phi1 = coordinates[2] * Math.PI / 180.00;
		double lambda1 = coordinates[3] * Math.PI / 180.00;
		double phi2 = coordinates[0] * Math.PI / 180.00;
		double lambda2 = coordinates[1] * Math.PI / 180.00;

		double d = Math.atan2(Math.sin(lambda2 - lambda1) * Math.cos(phi2), (Math.cos(phi1) * Math.sin(phi2)
				- Math.sin(phi1) * Math.cos(phi2) * Math.cos(lambda1 - lambda2)));
		if (d < 0) d += 2 * Math.PI;

		return d;
	}

	/**
	 * Returns the height of floor
	 * @return floor height in meters
	 */
	public double getHeight() {
		return height;
	}

	/** Returns the identifier of the floor.
	 * @return the floor ID
	 */
	public String getId() {
		return floorId;
	}

	/** Returns the level of the floor.
	 * @return the floor's level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Returns the name of the floor.
	 * @return floor name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the width of floor
	 * @return floor width in meters
	 */
	public double getWidth() {
		return width;
	}

	/** Downloads the description of the features found on this floor. Each feature in the collection pointed by
	 * <code>featureIDs</code> will be described, as well as each feature matching the attribute constraints
	 * described in <code>attributeFilter</code>.
	 * @param attributeFilter a filter for requested the features of the floor
	 * @param featureIDs a collection of the IDs for requested features
	 * @param maxFeatureCount the maximum number of retrieved features
	 * @param callback a callback object for receiving requested features or handling exceptional events
	 */
	public void requestFeatures(String attributeFilter, Collection<Integer> featureIDs, short maxFeatureCount, FeaturesCallBack callback) {

		LocalizationSdk.session.connectAsync(true, new FloorFeaturesRequest(this, featureIDs, maxFeatureCount, attributeFilter, callback));
	}

	/**
	 *  Downloads an image depicting the floor. The image will be fully sized to the dimensions of the device's screen.
	 * @param callback a callback object for receiving requested image or handling exceptional events
	 * @see #requestImageFile(FileCallback)
	 */
	public void requestImage(final Floor.ImageCallback callback) {

		requestImageFile(new FileCallback() {
			public void onFileReceived(final String filepath) {
				Bitmap bitmap = null;
				boolean memory_error = false;

				try {
					bitmap = BitmapFactory.decodeFile(imagePath);
				} catch (OutOfMemoryError e) {
					memory_error = true;
				} catch (Exception e) {
					// may happen when the image is broken, so should remove it
				}

				if (bitmap == null) {
					if (!memory_error) (new File(imagePath)).delete();
					callback.onError(new SelroLixError(SelroLixError.FLOOR_IMAGE_CORRUPTED));
				}
				else callback.onImageReceived(bitmap);
			}
			public void onError(SelroLixError error) {
				callback.onError(error);
			}
			public void onProgress(int progress) {
				callback.onProgress(progress);
			}
		});
	}

	/**
	 * Downloads an image depicting the floor and saves it to a separate storage location. The image will be fully sized to the
	 * dimensions of the device's screen
	 * @param callback a callback object for receiving requested image or handling exceptional events
	 */
	public void requestImageFile(final FileCallback callback) {

		if (callback == null) return;

		// Initialize those values in case we don't go live
		imagePath = "";
		imageVersion = 0;
		imageFormat = "png";

		// Look for any floor images already in our "cache"
		File dir = new File(LocalizationSdk.dataDir);
		File[] files = dir.listFiles(
			// Our file filter compares the floor ID with all files in our data directory
			new FileFilter() {
				public boolean accept(File dirname) {
					return dirname.getName().startsWith("fm_" + floorId);
				}
			}
		);

		// If we have matches, sort them and pick the first
		if (files.length > 0) {
			Arrays.sort(files);
			String fn[] = files[0].getName().split("[.]");  // split extension
			String sections[] = fn[0].split("-");
			if (sections.length > 1 && fn.length > 1) {
				imageVersion = Integer.parseInt(sections[1]);
				imageFormat = fn[1];
				imagePath = String.format("%sfm_%s-%010d.%s", LocalizationSdk.dataDir, floorId, imageVersion, imageFormat);
			}
			else files[0].delete(); // file with wrong name structure 
		}

		// In any case we go to the server and ask for a new floor version
		LocalizationSdk.session.connectAsync(true, new FloorImageRequest(this, callback));
	}
}
