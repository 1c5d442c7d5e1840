package com.selrolix;

/**
 * A building representation: its floors and the resource files kept for it on the server.
 */
public class Building {

	/** Callback interface receiving a resource (an URL or an id) or the failure to get it */
	public interface ResourceCallback {
		void onResource(String resource);

		void onError(SelroLixError error);
	}

	String		buildingId;
	byte		status;
	byte		kind;
	int			version;
	int			revision;
	String		name;
	String		description;
	Floor[]		floors;
	double		latitude, longitude;
	/** path of the local map file given to the core */
	String		mapData;

	Building() {
	}

	/** Returns the identifier of the building.
	 * @return the building ID
	 */
	public String getId() {
		return buildingId;
	}

	/** Returns the floors of the building.
	 * @return the floors
	 */
	public Floor[] getFloors() {
		return floors;
	}

	/** Downloads a resource file of the building into the app's external files directory.
	 * @param path the path of the resource within the building's resources
	 * @param callback receives the local path, the progress or the error
	 */
	public void requestResourceFile(String path, FileCallback callback) {
		LocalizationSdk.session.connectAsync(true, new BuildingFileRequest(this, path, callback));
	}
}
