package replacement.localization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement for the SDK's localization server, which can't be had: a small working
 * server for the binary protocol of com.selrolix.ServerConnection, on loopback at the port the
 * manifest meta-data SelroLix_server_port names, over data read at start from
 * stubs/data/localization-seed.json (client keys, accounts, buildings with their floors,
 * features, beacons, mapped lines and paths, and resource files).
 *
 * It speaks plain TCP only: the SDK uses it for the API key 00112233445566778899AABBCCDDEEFF
 * (any other key asks for TLS with the vendor's pinned certificate, and the connection is closed).
 * Handled: the handshake, login (0x80), session probe (0xB0), activation (0xA3, always refused: the
 * SDK's activation is a licence check and stays in force), bye (0x40), and the requests that the
 * SDK sends without its activation: buildings in a box (0x88), feature by tag (0xA6), foreign id
 * (0xAE), beacon list (0x99), the features (0x8D) and resource files (0xA9) of the buildings these
 * give, and the mapper's lines and paths of a floor (0x90, 0x98) and uploads (0x91, 0x93, 0x94,
 * 0x95). Any other message ends the connection.
 *
 * Start: LocalizationServer.main([port [seed file]]) (default 18090 and stubs/data/localization-seed.json,
 * from the project directory), or start(port)/stop() from tests.
 */
public final class LocalizationServer {

    public static final int DEFAULT_PORT = 18090;
    public static final Path DEFAULT_SEED = Paths.get("stubs", "data", "localization-seed.json");

    static final int OK = 85, DENIED = 2, NOT_FOUND = 4, INVALID_KEY = 5, INVALID_CREDENTIAL = 6, UNSUPPORTED = 7, SESSION_CONFIRMED = 11;

    private static LocalizationServer running;

    private final JsonNode data;
    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    private LocalizationServer(int port, Path seed) throws IOException {
        data = new ObjectMapper().readTree(seed.toFile());
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        new Thread(this::accept, "localization-server").start();
    }

    public static synchronized LocalizationServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static synchronized LocalizationServer start(int port, Path seed) throws IOException {
        stop();
        running = new LocalizationServer(port, seed);
        return running;
    }

    public static synchronized void stop() {
        if (running == null)
            return;
        try {
            running.server.close();
            synchronized (running.clients) {
                for (Socket client : running.clients)
                    client.close();
            }
        } catch (IOException e) {
        }
        running = null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        System.out.println("localization server on 127.0.0.1:" + port);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                new Thread(() -> serve(client), "localization-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            if (!handshake(in, out))
                return;
            while (true) {
                int type = in.readUnsignedByte();
                if (type < 0x80)
                    return; // 0x40 ends the session
                int sequence = in.readInt();
                if (!request(type, sequence, in, out))
                    return;
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
        }
    }

    /**
     * "GiPS", version 0x8001, flags (1 = TLS follows, 4 = first connection: a token follows), then
     * 2, 0x1106, the 16-byte client key and the device id. Answers 85, or a status and a text.
     */
    private boolean handshake(DataInputStream in, DataOutputStream out) throws IOException {
        String magic = in.readUTF();
        int version = in.readUnsignedShort();
        int flags = in.readUnsignedShort();
        if ((flags & 1) != 0)
            return false; // TLS with the vendor's certificate: not served here
        if (!magic.equals("GiPS") || version != 0x8001 || in.readShort() != 2 || in.readUnsignedShort() != 0x1106)
            return refuse(out, UNSUPPORTED, "unsupported version");
        byte[] key = new byte[16];
        in.readFully(key);
        in.readUTF(); // device id
        if ((flags & 4) != 0)
            in.readUTF(); // token
        if (!contains(data.path("keys"), String.format("%032x", new BigInteger(1, key))))
            return refuse(out, INVALID_KEY, "invalid key");
        out.writeByte(OK);
        out.flush();
        return true;
    }

    private static boolean refuse(DataOutputStream out, int status, String text) throws IOException {
        out.writeByte(status);
        out.writeUTF(text);
        out.flush();
        return false;
    }

    /** One request at a time: uploads change the data that other requests read. */
    private synchronized boolean request(int type, int sequence, DataInputStream in, DataOutputStream out) throws IOException {
        switch (type) {
            case 0x80: { // login
                JsonNode token = data.path("accounts").get(in.readUTF());
                String given = in.readUTF();
                reply(out, type, sequence, token != null && token.asText().equals(given) ? OK : INVALID_CREDENTIAL);
                return true;
            }
            case 0xB0: // session probe: the SDK sends it on each connection that it opens for a request
                reply(out, type, sequence, SESSION_CONFIRMED);
                return true;
            case 0xA3: // activation: the request key is read and always refused
                in.readFully(new byte[in.readUnsignedShort()]);
                reply(out, type, sequence, DENIED);
                return true;
            case 0x8D: { // features of a floor: by id, and those matching "key=value"
                JsonNode floor = floor(hex(in.readLong()));
                in.readUTF(); // language
                Set<Integer> ids = new HashSet<>();
                for (int k = in.readShort(); k > 0; k--)
                    ids.add(in.readInt());
                int limit = in.readShort();
                String query = in.readUTF();
                if (floor == null) {
                    reply(out, type, sequence, NOT_FOUND);
                    return true;
                }
                List<JsonNode> found = new ArrayList<>();
                for (JsonNode feature : floor.path("features"))
                    if ((ids.isEmpty() && query.isEmpty()) || ids.contains((int) new BigInteger(feature.path("id").asText(), 16).longValue()) || matches(feature, query))
                        if (limit <= 0 || found.size() < limit)
                            found.add(feature);
                reply(out, type, sequence, OK);
                out.writeInt(found.size());
                for (JsonNode feature : found)
                    writeFeature(out, feature);
                return true;
            }
            case 0x88: { // buildings with a floor's reference point in the box: 0, 2, south-west and north-east corners
                in.readShort();
                in.readShort();
                double south = in.readInt() / 1e7, west = in.readInt() / 1e7, north = in.readInt() / 1e7, east = in.readInt() / 1e7;
                List<JsonNode> found = new ArrayList<>();
                for (JsonNode building : data.path("buildings"))
                    for (JsonNode floor : building.path("floors"))
                        for (int i = 0; i < 6; i += 2) {
                            double lat = floor.path("coordinates").path(i).asDouble(), lon = floor.path("coordinates").path(i + 1).asDouble();
                            if (lat >= south && lat <= north && lon >= west && lon <= east && !found.contains(building))
                                found.add(building);
                        }
                reply(out, type, sequence, OK);
                out.writeInt(found.size());
                for (JsonNode building : found)
                    writeBuilding(out, building);
                return true;
            }
            case 0xA6: { // the feature that has the tag among its names, with its building and floor
                in.readUTF(); // language
                String tag = in.readUTF();
                for (JsonNode building : data.path("buildings"))
                    for (JsonNode floor : building.path("floors"))
                        for (JsonNode feature : floor.path("features"))
                            if (contains(feature.path("names"), tag)) {
                                reply(out, type, sequence, OK);
                                out.writeLong(id(building));
                                out.writeLong(id(floor));
                                writeFeature(out, feature);
                                return true;
                            }
                reply(out, type, sequence, NOT_FOUND);
                return true;
            }
            case 0xAE: { // the building that another system knows by this id
                String foreignId = in.readUTF();
                for (JsonNode building : data.path("buildings"))
                    if (building.path("foreignId").asText().equals(foreignId)) {
                        reply(out, type, sequence, OK);
                        out.writeLong(id(building));
                        return true;
                    }
                reply(out, type, sequence, NOT_FOUND);
                return true;
            }
            case 0x99: { // a building's beacons: UTF id, float level, float distance
                JsonNode building = building(hex(in.readLong()));
                if (building == null) {
                    reply(out, type, sequence, NOT_FOUND);
                    return true;
                }
                reply(out, type, sequence, OK);
                out.writeInt(building.path("beacons").size());
                for (JsonNode beacon : building.path("beacons")) {
                    out.writeUTF(beacon.path("id").asText());
                    out.writeFloat((float) beacon.path("level").asDouble());
                    out.writeFloat((float) beacon.path("distance").asDouble());
                }
                return true;
            }
            case 0x90: // a floor's mapped lines and points: long id, short n, n (float x, float y)
            case 0x98: { // its test paths: long id, UTF description, short n, n (float x, float y, byte floor offset)
                JsonNode floor = floor(hex(in.readLong()));
                if (floor == null) {
                    reply(out, type, sequence, NOT_FOUND);
                    return true;
                }
                JsonNode entries = floor.path(type == 0x90 ? "lines" : "paths");
                reply(out, type, sequence, OK);
                out.writeInt(entries.size());
                for (JsonNode entry : entries) {
                    out.writeLong(id(entry));
                    if (type == 0x98)
                        out.writeUTF(entry.path("description").asText());
                    out.writeShort(entry.path("points").size());
                    for (JsonNode point : entry.path("points")) {
                        out.writeFloat((float) point.path(0).asDouble());
                        out.writeFloat((float) point.path(1).asDouble());
                        if (type == 0x98)
                            out.writeByte(point.path(2).asInt());
                    }
                }
                return true;
            }
            case 0x91: { // a line or point recorded on a floor: its points are kept, the recording is not
                JsonNode floor = floor(hex(in.readLong()));
                in.readInt(); // age in seconds
                ObjectNode line = JsonNodeFactory.instance.objectNode();
                ArrayNode points = line.putArray("points");
                for (int k = in.readShort(); k > 0; k--)
                    points.addArray().add(in.readFloat()).add(in.readFloat());
                in.readFully(new byte[in.readInt()]);
                return keep(out, type, sequence, floor, "lines", line);
            }
            case 0x93: { // a test path recorded on a floor: its description and points are kept
                JsonNode floor = floor(hex(in.readLong()));
                in.readInt(); // age in seconds
                ObjectNode path = JsonNodeFactory.instance.objectNode().put("description", in.readUTF());
                in.readInt(); // length of the rest
                in.readShort(); // 3
                in.readInt(); // start
                in.readInt(); // duration
                ArrayNode points = path.putArray("points");
                for (int k = in.readInt(); k > 0; k--) {
                    in.readInt(); // time
                    points.addArray().add(in.readFloat()).add(in.readFloat()).add(in.readByte());
                }
                in.readFully(new byte[in.readInt()]);
                return keep(out, type, sequence, floor, "paths", path);
            }
            case 0x94: // Wi-Fi access points (UTF bssid, UTF ssid, int frequency) seen while mapping
            case 0x95: // BLE devices (UTF address, UTF key) seen while mapping: taken, nothing here reads them
                for (int k = in.readShort(); k > 0; k--) {
                    in.readUTF();
                    in.readUTF();
                    if (type == 0x94)
                        in.readInt();
                }
                reply(out, type, sequence, OK);
                return true;
            case 0xA9: { // a building resource file
                JsonNode building = building(hex(in.readLong()));
                String path = in.readUTF();
                JsonNode resource = building == null ? null : building.path("resources").get(path);
                if (resource == null) {
                    reply(out, type, sequence, NOT_FOUND);
                    return true;
                }
                byte[] file = resource.isObject() ? zip(resource) : resource.asText().getBytes(StandardCharsets.UTF_8);
                reply(out, type, sequence, OK);
                out.writeInt(file.length);
                out.write(file);
                return true;
            }
            default:
                return false; // its body can't be parsed: the connection ends
        }
    }

    /** Keeps an uploaded line or path in the floor's data under the next free id, and answers that id. */
    private boolean keep(DataOutputStream out, int type, int sequence, JsonNode floor, String section, ObjectNode entry) throws IOException {
        if (floor == null) {
            reply(out, type, sequence, NOT_FOUND);
            return true;
        }
        ArrayNode entries = ((ObjectNode) floor).withArrayProperty(section);
        long id = 1;
        for (JsonNode kept : entries)
            id = Math.max(id, id(kept) + 1);
        entries.add(entry.put("id", hex(id)));
        reply(out, type, sequence, OK);
        out.writeLong(id);
        return true;
    }

    private static void reply(DataOutputStream out, int type, int sequence, int status) throws IOException {
        out.writeByte(type);
        out.writeInt(sequence);
        out.writeByte(status);
    }

    /** Building = long id, byte kind, UTF name, int revision, int floor count, the floors. */
    private static void writeBuilding(DataOutputStream out, JsonNode building) throws IOException {
        out.writeLong(id(building));
        out.writeByte(building.path("kind").asInt());
        out.writeUTF(building.path("name").asText());
        out.writeInt(building.path("revision").asInt());
        out.writeInt(building.path("floors").size());
        for (JsonNode floor : building.path("floors"))
            writeFloor(out, floor);
    }

    /** Floor = long id, byte status, byte level, UTF name, float width, float height, 6 int deg*1e7. */
    private static void writeFloor(DataOutputStream out, JsonNode floor) throws IOException {
        out.writeLong(id(floor));
        out.writeByte(floor.path("status").asInt());
        out.writeByte(floor.path("level").asInt());
        out.writeUTF(floor.path("name").asText());
        out.writeFloat((float) floor.path("width").asDouble());
        out.writeFloat((float) floor.path("height").asDouble());
        for (int i = 0; i < 6; i++)
            out.writeInt((int) Math.round(floor.path("coordinates").path(i).asDouble() * 1e7));
    }

    /**
     * Feature = long id, int type, short n + n UTF names, short m + m (float x, float y, int lat*1e7,
     * int lon*1e7), short h + h (UTF key, UTF value).
     */
    private static void writeFeature(DataOutputStream out, JsonNode feature) throws IOException {
        out.writeLong(id(feature));
        out.writeInt(feature.path("type").asInt());
        out.writeShort(feature.path("names").size());
        for (JsonNode name : feature.path("names"))
            out.writeUTF(name.asText());
        out.writeShort(feature.path("points").size());
        for (JsonNode point : feature.path("points")) {
            out.writeFloat((float) point.path(0).asDouble());
            out.writeFloat((float) point.path(1).asDouble());
            out.writeInt((int) Math.round(point.path(2).asDouble() * 1e7));
            out.writeInt((int) Math.round(point.path(3).asDouble() * 1e7));
        }
        out.writeShort(feature.path("attributes").size());
        for (Iterator<Map.Entry<String, JsonNode>> i = feature.path("attributes").fields(); i.hasNext(); ) {
            Map.Entry<String, JsonNode> attribute = i.next();
            out.writeUTF(attribute.getKey());
            out.writeUTF(attribute.getValue().asText());
        }
    }

    private JsonNode building(String id) {
        for (JsonNode building : data.path("buildings"))
            if (building.path("id").asText().equals(id))
                return building;
        return null;
    }

    private JsonNode floor(String id) {
        for (JsonNode building : data.path("buildings"))
            for (JsonNode floor : building.path("floors"))
                if (floor.path("id").asText().equals(id))
                    return floor;
        return null;
    }

    private static boolean matches(JsonNode feature, String query) {
        int equals = query.indexOf('=');
        return equals > 0 && feature.path("attributes").path(query.substring(0, equals)).asText("\0").equals(query.substring(equals + 1));
    }

    /** A resource given as an object is a zip archive of its entries (name to text). */
    private static byte[] zip(JsonNode entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Iterator<Map.Entry<String, JsonNode>> i = entries.fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = i.next();
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write((entry.getValue().isTextual() ? entry.getValue().asText() : entry.getValue().toString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static boolean contains(JsonNode list, String value) {
        for (JsonNode item : list)
            if (item.asText().equalsIgnoreCase(value))
                return true;
        return false;
    }

    private static long id(JsonNode record) {
        return new BigInteger(record.path("id").asText(), 16).longValue();
    }

    private static String hex(long id) {
        return String.format("%016x", id);
    }
}
