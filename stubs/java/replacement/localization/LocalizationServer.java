package replacement.localization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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
 * features and resource files).
 *
 * It speaks plain TCP only: the SDK uses it for the API key 00112233445566778899AABBCCDDEEFF
 * (any other key asks for TLS with the vendor's pinned certificate, and the connection is closed).
 * Handled: the handshake, login (0x80), session probe (0xB0), activation (0xA3, always refused: the
 * SDK's activation is a licence check and stays in force), building or floor (0x83), floor
 * features (0x8D), tracking flags (0x89), building resource file (0xA9), the client's position
 * messages (0x61-0x67) and bye (0x40). Any other request ends the connection.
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
                if (type < 0x80) {
                    if (!message(type, in))
                        return;
                    continue;
                }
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

    /** Messages without reply: 0x40 ends the session, 0x61-0x67 are the client's tracking. */
    private static boolean message(int type, DataInputStream in) throws IOException {
        switch (type) {
            case 0x40:
                return false;
            case 0x63: // position: x, y, accuracy, status
                in.readFloat();
                in.readFloat();
                in.readShort();
                in.readByte();
                return true;
            case 0x64: // floor
                in.readLong();
                return true;
            case 0x67: // outdoor position: lat, lon, 0, altitude, accuracy
                in.readInt();
                in.readInt();
                in.readFloat();
                in.readShort();
                in.readByte();
                return true;
            case 0x61:
            case 0x62:
            case 0x65:
            case 0x66:
                return true;
            default:
                return false;
        }
    }

    private boolean request(int type, int sequence, DataInputStream in, DataOutputStream out) throws IOException {
        switch (type) {
            case 0x80: { // login
                JsonNode token = data.path("accounts").get(in.readUTF());
                String given = in.readUTF();
                reply(out, type, sequence, token != null && token.asText().equals(given) ? OK : INVALID_CREDENTIAL);
                return true;
            }
            case 0xB0: // session probe after TLS
                reply(out, type, sequence, SESSION_CONFIRMED);
                return true;
            case 0xA3: // activation: the request key is read and always refused
                in.readFully(new byte[in.readUnsignedShort()]);
                reply(out, type, sequence, DENIED);
                return true;
            case 0x83: { // building or floor by id
                String id = hex(in.readLong());
                for (JsonNode building : data.path("buildings")) {
                    if (building.path("id").asText().equals(id)) {
                        reply(out, type, sequence, OK);
                        out.writeByte(1);
                        writeBuilding(out, building);
                        return true;
                    }
                    for (JsonNode floor : building.path("floors"))
                        if (floor.path("id").asText().equals(id)) {
                            reply(out, type, sequence, OK);
                            out.writeByte(2);
                            writeFloor(out, floor);
                            return true;
                        }
                }
                reply(out, type, sequence, NOT_FOUND);
                return true;
            }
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
            case 0x89: { // tracking flags: this server records no positions, so none are asked for
                if (in.readByte() == 0)
                    in.readLong();
                reply(out, type, sequence, OK);
                out.writeInt(0);
                return true;
            }
            case 0xA9: { // a building resource file
                String id = hex(in.readLong());
                String path = in.readUTF();
                JsonNode resource = null;
                for (JsonNode building : data.path("buildings"))
                    if (building.path("id").asText().equals(id))
                        resource = building.path("resources").get(path);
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
