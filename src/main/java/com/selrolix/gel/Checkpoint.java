/*
 * Keeps a static registry of checkpoints, filled by load from a JSON file and queried by find with
 * raw tag id bytes, so find returns null until load has run. Each checkpoint holds a level, a
 * location and an attitude, and converts a car offset measured from it into a LatLon through an
 * LTP at its location.
 */
package com.selrolix.gel;

import com.selrolix.gel.math.LTP;
import com.selrolix.gel.math.LatLon;
import com.selrolix.gel.math.Quaternion;
import com.selrolix.gel.math.Vector2D;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checkpoint {

    /**
     * Shared by all instances and never cleared; a repeated id keeps the last one loaded.
     */
    private static HashMap<String, Checkpoint> checkpoints = new HashMap<>();

    private int level;
    private LatLon location;
    private Quaternion attitude;

    private Checkpoint(int level, double latitude, double longitude, Quaternion attitude) {
        this.level = level;
        this.attitude = attitude;
        location = new LatLon(latitude, longitude);
    }

    public static Checkpoint find(byte[] id) {
        // Upper-case hex from byteArrayToHex matches the upper-cased keys from load, e.g. bytes
        // {0x0A, 0x1B} look up "0A1B".
        String s = Utils.byteArrayToHex(id);
        return checkpoints.get(s);
    }

    public static void load(File file) {
        try {
            String json = Utils.readWholeFile(file);
            if (json == null) {
                return;
            }
            JSONObject checkpoints = new JSONObject(json);
            JSONArray tags = checkpoints.getJSONArray("tags");
            for (int i = 0; i < tags.length(); ++i) {
                JSONObject tag = tags.getJSONObject(i);
                // Other tag types are skipped; a missing key or mistyped value throws
                // JSONException, stopping the loop with earlier tags kept.
                if (tag.getString("type").equals("nfc")) {
                    String id = tag.getString("id");
                    int level = tag.getInt("level");
                    double latitude = tag.getDouble("lat");
                    double longitude = tag.getDouble("lon");
                    JSONArray att = tag.getJSONArray("att");
                    Quaternion attitude = new Quaternion(
                            att.getDouble(0),
                            att.getDouble(1),
                            att.getDouble(2),
                            att.getDouble(3));
                    Checkpoint.checkpoints.put(id.toUpperCase(), new Checkpoint(
                        level, latitude, longitude, attitude));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Quaternion getAttitude() {
        return attitude;
    }

    /**
     * Plain Euclidean length of the offset, e.g. (3, 4) gives 5.
     */
    public double getCarDistance(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    public LatLon getCarLocation(double x, double y, double heading) {
        LTP ltp = new LTP(getLocation());
        // The offset is rotated by this heading difference, then negated; e.g. angle 0 maps (x, y)
        // to (-x, -y).
        double angle = getAttitude().getHeading() - heading;
        double posX = - x * Math.cos(angle) - y * Math.sin(angle);
        double posY =   x * Math.sin(angle) - y * Math.cos(angle);
        Vector2D carPosition = new Vector2D(posX, posY);
        return ltp.convert(carPosition);
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public int getLevel() {
        return level;
    }

    public LatLon getLocation() {
        return location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

}
