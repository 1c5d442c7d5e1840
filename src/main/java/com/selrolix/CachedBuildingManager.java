/*
 * Answers building and floor lookups from data on the device and falls back to the base
 * BuildingManager and the server only when that data is missing or out of date. loadLocalBuildings
 * parses the .gips map files natively and rebuilds the static id maps that the lookups read, so
 * those lookups call it first. Building records fetched from the server are saved as .sb files and
 * reused while their revision matches what the server reports. requestSaveOnCache downloads a list
 * of maps one at a time: requestFloorOrBuilding and nextMapFile call each other and share one
 * MapDownloadState until the iterator runs out.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

final class CachedBuildingManager extends BuildingManager {

	/**
	 * Filled only by the error fallback in buildingListCallback.
	 */
	ArrayList<Building> nearbyBuildings;
	/**
	 * Created by loadCachedBuildings; cacheBuilding writes into it, so requestBuildingByID loads
	 * the cache before any server fetch.
	 */
	HashMap<String, Building> cachedBuildings;
	boolean cacheLoaded;
	/**
	 * Set to true by requestNearestBuildings and to false by requestUserBuildings; it decides
	 * whether the error fallback filters local maps by distance.
	 */
	static boolean useLocation;
	/**
	 * Static maps rebuilt by every loadLocalBuildings call; buildingsById holds both building ids
	 * and floor ids, each pointing at the building.
	 */
	static HashMap<String, Floor> floorsById = null;
	static HashMap<String, Building> buildingsById = null;

	CachedBuildingManager(Context context) {
		super(context);
		this.userCallback = this.buildingListCallback;
		floorsById = null;
		buildingsById = null;
		cacheLoaded = false;
	}

	/**
	 * Progress shared across one chain of downloads; bytesDone is the running total that
	 * downloadFile returns each time.
	 */
	final class MapDownloadState {
		ProgressCallback progressCallback;
		int totalBytes;
		int bytesDone;
		Iterator<String> pendingIds;
	}

	private BuildingListCallback buildingListCallback = new BuildingListCallback() {

		@Override
		public synchronized void onBuildingListReceived(final Collection<Building> buildings) {
			LocalizationSdk.runOnMainThread(new Runnable() {
				public void run() {
					if (nearestCallback != null) {
						nearestCallback.onBuildingListReceived(buildings);
						nearestCallback = null;
					}
				}
			});
		}

		@Override
		public synchronized void onError(final SelroLixError error) {
			Location lastLocation = null;

			// The last location is read only after a nearest-buildings request, so user-building
			// errors return every local map.
			if (useLocation) {
				lastLocation = LocalizationSdk.positionLog.locationHub.getLastLocation();
			}

			nearbyBuildings = loadLocalBuildings(lastLocation);
			LocalizationSdk.runOnMainThread(new Runnable() {
				public void run() {
					if (nearestCallback != null) {
						// Code 10 is passed through as an error; any other error is answered with
						// the local list.
						if (error.getCode() == 10) {
							nearestCallback.onError(error);
							nearestCallback = null;
						} else {
							nearestCallback.onBuildingListReceived(nearbyBuildings);
							nearestCallback = null;
						}
					}
				}
			});
		}
	};

	/**
	 * Scans every .gips file, indexes its building and floors, and returns the buildings within
	 * the map search radius of location, or all of them when location is null.
	 */
	static ArrayList<Building> loadLocalBuildings(Location location) {

		ArrayList<Building> buildings = new ArrayList<Building>();

		try {
			File dir = new File(LocalizationSdk.dataDir);

			// If the directory is still missing, listFiles returns null and the outer catch
			// returns an empty list.
			if (!dir.exists())
				dir.mkdir();

			File[] dataFiles = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".gips");
				}
			});

			int maxRange = SelroLixCore.jniGetParameter(SelroLixCore.PARAM_GET_MAP_SEARCH_RAY);

			// The maps are replaced, not cleared, so ids from deleted files drop out.
			floorsById = new HashMap<String, Floor>();
			buildingsById = new HashMap<String, Building>();

			for (File dataFile : dataFiles) {
				if (LocalizationSdk.deleteIfZipExists(dataFile))
					continue;

				BuildingLoaderImpl loader = new BuildingLoaderImpl();

				try {
					// A file that fails to parse is deleted and skipped.
					SelroLixCore.jniLoadBuilding(loader, dataFile.getPath());
				} catch (Exception e) {
					dataFile.delete();
					continue;
				}

				Building b = loader.building;
				b.mapData = dataFile.getPath();
				b.latitude = 0;
				b.longitude = 0;

				buildingsById.put(b.buildingId, b);

				// The position is the mean of three corner points per floor, averaged over floors:
				// corners at 1, 2 and 3 give 2, and two floors at 2 and 4 give 3. A building with
				// no floors stays at 0,0.
				if (b.floors.length > 0) {
					for (Floor floor : b.floors) {
						floorsById.put(floor.floorId, floor);
						buildingsById.put(floor.floorId, b);
						// non e' proprio il centro ma va bene uguale
						b.latitude += (floor.coordinates[0] + floor.coordinates[2] + floor.coordinates[4]) / 3.0;
						b.longitude += (floor.coordinates[1] + floor.coordinates[3] + floor.coordinates[5]) / 3.0;
					}

					b.latitude /= b.floors.length;
					b.longitude /= b.floors.length;
				}

				if (location != null) {
					// distanceBetween writes the distance in metres into dist[0].
					float[] dist = new float[5];
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), b.latitude, b.longitude, dist);

					// A range of 0 means no limit; with 500, a building 320 m away is kept and one
					// 800 m away is left out.
					if (maxRange == 0 || dist[0] <= maxRange) {
						buildings.add(b);
					}
				} else {
					buildings.add(b);
				}
			}

		} catch (Exception e) {
		}

		return buildings;
	}

	/**
	 * Reads the .sb records once per instance into cachedBuildings.
	 */
	private void loadCachedBuildings() {
		if (!cacheLoaded) {
			cachedBuildings = new HashMap<String, Building>();
			File dir = new File(LocalizationSdk.dataDir);

			if (!dir.exists())
				dir.mkdir();

			File[] dataFiles = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".sb");
				}
			});

			try {

				DataInputStream in;

				for (File dataFile : dataFiles) {
					in = new DataInputStream(new FileInputStream(dataFile));
					try {
						Building building = readBuilding(in);
						cachedBuildings.put(building.buildingId, building);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cacheLoaded = true;
		}
	}

	/**
	 * Record layout: the id as a long, kind, name, revision and floor count, then for each floor
	 * its id, status, level, name, width, height and coordinates.
	 */
	private void cacheBuilding(Building building) {
		cachedBuildings.put(building.buildingId, building);
		String path = LocalizationSdk.dataDir + building.getId() + ".sb";
		File file = new File(path);
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new FileOutputStream(file));
			// The hex id is stored as a long; longValue keeps the low 64 bits, so ids of up to 16
			// hex digits keep their value.
			out.writeLong(new BigInteger(building.buildingId, 16).longValue());
			out.writeByte(building.kind);
			out.writeUTF(building.name);
			out.writeInt(building.revision);
			out.writeInt(building.floors.length);

			for (Floor floor : building.floors) {
				out.writeLong(new BigInteger(floor.floorId, 16).longValue());
				out.writeByte(floor.status);
				out.writeByte(floor.level);
				out.writeUTF(floor.name);
				out.writeFloat((float) floor.width);
				out.writeFloat((float) floor.height);

				for (double c : floor.coordinates) {
					// Fixed point with seven decimals: 45.1234567 becomes 451234567, and ±180 ×
					// 1e7 still fits in an int.
					out.writeInt((int) (c * 1e7));
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the exception path, where the earlier close was not reached.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Asks the server for the current revision of id on a session already opened with code.
	 */
	private static int queryFloorRevision(String id, int code) {
		try {
			LocalizationSdk.checkCode(code);
			DataOutputStream out = LocalizationSdk.session.outputStream;
			out.writeByte(151);
			out.writeInt(LocalizationSdk.session.getSequence());
			out.writeLong(new BigInteger(id, 16).longValue());
			// The reply is matched by the same request byte and the session's sequence number.
			code = LocalizationSdk.session.awaitResponse(151, LocalizationSdk.session.getSequence());
			LocalizationSdk.checkCode(code);
			DataInputStream in = LocalizationSdk.session.inputStream;
			int revision = in.readInt();
			// The revision is followed by one byte.
			in.readByte(); // trailing byte is not used
			return revision;
		} catch (Exception e) {
			// -255 marks an unknown revision; callers then keep their local copy.
			return -255;
		}
	}

	/**
	 * Starts the next download, or reports completion on the main thread when no ids remain.
	 */
	private void nextMapFile(final boolean fromCache, final MapDownloadState state) {
		if (state.pendingIds != null && state.pendingIds.hasNext()) {
			requestFloorOrBuilding(state.pendingIds.next().toLowerCase(), state);
		} else {
			LocalizationSdk.runOnMainThread(new Runnable() {
				public void run() {
					state.progressCallback.onCompleted();
				}
			});
		}
	}

	/**
	 * Downloads the map for one building or floor id, unless a local map with the server's
	 * revision already exists, and then moves on to the next id.
	 */
	private void requestFloorOrBuilding(final String id, final MapDownloadState state) {
		LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
			public void onResponse(int code, Object error) {
				loadLocalBuildings(null); // init buildingsById
				// Because floor ids are also indexed, a floor id finds its building's map too.
				Building b = buildingsById.get(id);

				int revision = -255;

				if (b != null) {
					revision = queryFloorRevision(b.buildingId, code);
				}

				// The download is skipped when the local map is current or its revision cannot be
				// checked.
				if (b != null && (revision == -255 || b.revision == revision)) {
					nextMapFile(false, state);
					return;
				}

				try {
					LocalizationSdk.checkCode(code);
					DataOutputStream out = LocalizationSdk.session.outputStream;
					out.writeByte(142);
					out.writeInt(LocalizationSdk.session.getSequence());
					out.writeLong(new BigInteger(id, 16).longValue());
					code = LocalizationSdk.session.awaitResponse(142, LocalizationSdk.session.getSequence());
					LocalizationSdk.checkCode(code);

					DataInputStream in = LocalizationSdk.session.inputStream;
					// The file is named after the id the server returns, which may differ from the
					// id requested.
					final String realId = LocalizationSdk.toHex16(in.readLong());
					final String fileName = LocalizationSdk.dataDir + "Map_" + realId + ".gips";
					state.bytesDone = LocalizationSdk.downloadFile(fileName, state.totalBytes, state.bytesDone, true, state.progressCallback);

					if (state.bytesDone > 0) {
						Iterator<Floor> justDownloaded;
						BuildingLoaderImpl loader = new BuildingLoaderImpl();
						// Parsing the new file checks it; a parse failure goes to the catch and is
						// reported as an error.
						SelroLixCore.jniLoadBuilding(loader, fileName);
						justDownloaded = Arrays.asList(loader.building.floors).iterator();

						nextMapFile(true, state);
					}
				} catch (final Exception e) {
					// The error is mapped from the last response code received.
					final int errorCode = code;
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							state.progressCallback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
						}
					});
				}
			}
		});
	}

	/**
	 * Fetches from the base class and saves the result as an .sb record before passing it on.
	 */
	private void requestBuildingFromServer(final String id, final BuildingCallback callback) {
		superRequestBuildingByID(id, new BuildingCallback() {

			@Override
			public void onError(SelroLixError error) {
				callback.onError(error);
			}

			@Override
			public void onBuildingReceived(Building building) {
				cacheBuilding(building);
				callback.onBuildingReceived(building);
			}
		});
	}

	@Override
	public final void requestBuildingByID(final String id, final BuildingCallback callback) {
		if (callback == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {
			public void onResponse(final int code, final Object error) {
				if (error == null) {
					loadLocalBuildings(null); // init buildingsById
					final String key = id.toLowerCase();
					final Building localBuilding = buildingsById.get(key);

					if (localBuilding != null) {
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onBuildingReceived(localBuilding);
							}
						});
					} else {
						loadCachedBuildings();
						final Building building = cachedBuildings.get(key);

						if (building != null) {
							LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
								public void onResponse(int code, Object error) {
									int revision = queryFloorRevision(building.buildingId, code);

									// Equal revisions, or a revision that cannot be checked,
									// return the cached record; otherwise it is fetched again and
									// the cache is rewritten.
									LocalizationSdk.runOnMainThread(building != null && (revision == -255 || building.revision == revision) ? new Runnable() {
										public void run() {
											callback.onBuildingReceived(building);
										}
									} : new Runnable() {
										public void run() {
											requestBuildingFromServer(building.buildingId, callback);
										}
									});
								}
							});
						} else {
							requestBuildingFromServer(id, callback);
						}
					}
				} else {
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});
				}
			}
		});
	}

	@Override
	public final void requestCachedBuildings(final BuildingListCallback callback) {
		if (callback == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {

			@Override
			public void onResponse(int code, final Object error) {
				if (error == null) {
					try {
						final ArrayList<Building> buildings = loadLocalBuildings(null);
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onBuildingListReceived(buildings);
							}
						});
					} catch (Exception e) {
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onError(new SelroLixError(SelroLixError.FLOOR_NOT_AVAILABLE));
							}
						});
					}
				} else {
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});
				}
			}
		});
	}

	@Override
	public final void requestFloorByID(final String id, final FloorCallback callback) {
		if (callback == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {

			@Override
			public void onResponse(int code, final Object error) {
				if (error == null) {
					loadLocalBuildings(null); // init floorsById
					final String key = id.toLowerCase();
					final Floor floor = floorsById.get(key);

					if (floor != null) {
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onFloorReceived(floor);
							}
						});
					} else {
						superRequestFloorByID(id, callback);
					}
				} else {
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});
				}

			}
		});

	}

	@Override
	public final void requestNearestBuildings(final BuildingListCallback callback) {
		if (callback == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {

			@Override
			public void onResponse(int code, final Object error) {
				if (error == null) {
					superRequestNearestBuildings(callback);
					// Tells the error fallback to filter local maps by the last location.
					useLocation = true;
				} else
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});
			}
		});
	}

	@Override
	public final void requestSaveOnCache(final Collection<String> ids, final ProgressCallback callback) {
		if (callback == null || ids == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {

			@Override
			public void onResponse(int code, final Object error) {
				if (error == null) {
					MapDownloadState state = new MapDownloadState();
					state.progressCallback = callback;
					// This total is the progress base passed to downloadFile; three ids give 24.
					state.totalBytes = ids.size() * 8;
					state.bytesDone = 0;
					state.pendingIds = ids.iterator();

					// An empty id list completes at once.
					if (state.pendingIds.hasNext()) {
						String id = state.pendingIds.next().toLowerCase();
						requestFloorOrBuilding(id, state);
					} else {
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onCompleted();
							}
						});
					}
				} else {
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});
				}

			}
		});
	}

	@Override
	public final void requestUserBuildings(final BuildingListCallback callback) {
		if (callback == null)
			return;

		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {

			@Override
			public void onResponse(int code, final Object error) {
				if (error == null) {
					superRequestUserBuildings(callback);
					// Makes the error fallback return all local maps.
					useLocation = false;
				} else
					LocalizationSdk.runOnMainThread(new Runnable() {
						public void run() {
							callback.onError((SelroLixError) error);
						}
					});

			}
		});

	}

	/**
	 * These wrappers let the anonymous callbacks reach the base implementations without going back
	 * through this class's overrides.
	 */
	private void superRequestNearestBuildings(BuildingListCallback callback) {
		super.requestNearestBuildings(callback);
	}

	private void superRequestBuildingByID(String id, BuildingCallback callback) {
		super.requestBuildingByID(id, callback);
	}

	private void superRequestFloorByID(String id, FloorCallback callback) {
		super.requestFloorByID(id, callback);
	}

	private void superRequestUserBuildings(BuildingListCallback callback) {
		super.requestUserBuildings(callback);
	}
}
