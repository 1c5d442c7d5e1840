/*
 * Keeps one TCP connection to the localization server, optionally upgraded to TLS, and multiplexes
 * numbered requests over it. connectSync performs the handshake, follows server redirects, uploads
 * cached data files, starts ReaderThread and, when static account credentials are set, logs in.
 * connectAsync runs connectSync on a new thread when the network looks usable; otherwise it reuses
 * the healthy connection. Frames whose type has bit 0x80 set are replies: they go either to a
 * caller blocked in awaitResponse or to a callback in pendingCallbacks, keyed by sequence. Other
 * frames are control messages. The reader thread and synchronous requesters share the input stream
 * by taking this object's monitor.
 */
package com.selrolix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

final class ServerConnection {
    interface ResponseCallback {
        public void onResponse(int result, Object tag);
    }

    /**
     * Checks every 200 ms whether bytes are available and holds the monitor only for the check.
     * This lets synchronous requesters take the monitor in between and read their own replies. It
     * exits once it is no longer the current readerThread or reading is cleared. An exception
     * while still reading fails every pending callback.
     */
    final class ReaderThread extends Thread {
        public final void run() {
            try {
                reading = true;

                while (true) {
                    // poll instead of blocking, so other callers can use the stream in between
                    while (reading) {
                        synchronized (ServerConnection.this) {
                            // connectSync creates a new reader for each connection. A replaced
                            // reader stops without touching the stream.
                            if (readerThread != this)
                                return;

                            if (inputStream.available() > 0)
                                break;
                        }

                        Thread.sleep(200);
                    }

                    // disconnect cleared reading while this thread was polling, so it leaves
                    // without reading.
                    if (!reading)
                        return;

                    synchronized (ServerConnection.this) {
                        if (readerThread != this)
                            return;

                        int type = inputStream.readUnsignedByte();

                        // A reply frame is a type byte, an int sequence and a status byte, and is
                        // handed to the matching callback. Any other type is a control message and
                        // is read inline.
                        if ((type & 0x80) != 0)
                            dispatchResponse(type, inputStream.readInt(), inputStream.readByte());
                        else
                            handleControl(type);
                    }
                }
            } catch (Exception e) {
                if (reading)
                    failAllPending(e);
            } finally {
                // Clearing this makes isHealthy false once the current reader has ended, whatever
                // the cause.
                if (readerThread == this)
                    reading = false;
            }
        }
    }

    /**
     * Set to true once a handshake is accepted. While false, the handshake carries flag 4 and
     * omits the token.
     */
    private boolean firstConnect = false;

    private String host;
    private int port;

    private byte clientKey[];
    private String deviceId, token;

    private IndoorLocalizer.Listener listener;
    private boolean useTls;

    private SensorTag filter;
    private ReaderThread readerThread;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Written with each request. awaitResponse increments it, so each request uses the current
     * value and the next one gets value plus one.
     */
    private int sequence = 0;
    /**
     * Entries leave when their reply arrives. A read error or a server message 64 fails them all
     * at once.
     */
    private HashMap<Integer, ResponseCallback> pendingCallbacks = new HashMap<Integer, ResponseCallback>();
    /**
     * Used by scheduled reconnects, whose outcome no caller waits for.
     */
    ResponseCallback noopCallback = new ResponseCallback() {
        @Override
        public void onResponse(int result, Object tag) {
        }
    };
    DataOutputStream outputStream;
    DataInputStream inputStream;

    /**
     * Replies with an unknown sequence are dropped. The callback receives the status as its result
     * and the reply type as its tag.
     */
    private void dispatchResponse(int type, int sequence, int statusCode) throws Exception {
        ResponseCallback cb = pendingCallbacks.remove(sequence);

        if (cb != null)
            cb.onResponse(statusCode, type);
    }

    /**
     * Each waiting callback gets result 1, the same generic failure code connectSync reports. The
     * map is then emptied so that no callback fires twice.
     */
    private void failAllPending(Exception e) {
        e.printStackTrace();

        for (ResponseCallback cb : pendingCallbacks.values())
            if (cb != null)
                cb.onResponse(1, null);

        pendingCallbacks.clear();
    }

    /**
     * Only for TLS: sends a 0xb0 request and requires status 11 within a 5 s read timeout. Any
     * other status schedules a reconnect and throws. On success, later reads use a 30 s timeout.
     */
    private void confirmSession(boolean tls) throws Exception {
        if (tls) {
            socket.setSoTimeout(5000);
            outputStream.writeByte(0xb0);
            outputStream.writeInt(sequence);

            if (awaitResponse(0xb0, sequence) != 11) {
                scheduleReconnect();
                throw new LocalizerException();
            }

            socket.setSoTimeout(30000);
        }
    }

    /**
     * Code 5 removes an emitter (type byte, then UTF id). Code 4 sets one with a 24-bit tag. Code
     * 64 carries a server message that fails all pending calls and closes the connection. Anything
     * else throws UnexpectedException, which ends the reader or the waiting call.
     */
    private void handleControl(int controlType) throws Exception {
        switch (controlType) {
            case 5:
                LocalizationSdk.removeEmitterValue(inputStream.readByte(), inputStream.readUTF());
                break;
            case 4:
                byte emitterType = inputStream.readByte();
                String id = inputStream.readUTF();
                byte tagTypeBits[] = new byte[3];
                int tagType;
                inputStream.readFully(tagTypeBits);
                // 24-bit big-endian value
                tagType = (tagTypeBits[0] << 16) | ((tagTypeBits[1] & 0xff) << 8) | (tagTypeBits[2] & 0xff);
                LocalizationSdk.setEmitterValue(emitterType, id, tagType);
                break;
            case 64:
                String message = inputStream.readUTF();
                failAllPending(new UnknownHostException(message));
                // disconnect clears reading first. When the closed socket then makes a read fail,
                // the exception is not reported to callbacks a second time.
                disconnect();
                socket.close();
                break;
            default:
                throw new UnexpectedException();
        }
    }

    /**
     * Reads on the caller's thread until the reply of callType and sequence arrives, and returns its status
     * byte. Callers hold this object's monitor, which keeps ReaderThread from consuming the reply.
     * The sequence is advanced first, so the next request gets a new number.
     */
    final int awaitResponse(int callType, int sequence) throws Exception {
        int type;
        // Only the field is incremented; the parameter keeps the number that was actually sent. A
        // request sent as 7 waits for a reply numbered 7, while the next request will use 8.
        this.sequence++;
        int statusCode = 0;
        boolean matched = false;

        // responses to other calls and control messages are handled while waiting
        do {
            type = inputStream.readUnsignedByte();

            if ((type & 0x80) != 0) {
                int responseSequence = inputStream.readInt();
                statusCode = inputStream.readUnsignedByte();

                // Replies to other requests are routed to their callbacks, so nothing read while
                // waiting is lost.
                if (type != callType || responseSequence != sequence)
                    dispatchResponse(type, responseSequence, statusCode);
                else
                    matched = true;
            } else
                handleControl(type);
        } while (!matched);

        return statusCode;
    }

    /**
     * Translates a server status into a SelroLixError code. Any status not listed also drops the
     * connection.
     */
    final SelroLixError mapErrorCode(int statusCode) {
        switch (statusCode) {
            case 2:
                return new SelroLixError(SelroLixError.DENIED);
            case 3:
                return new SelroLixError(SelroLixError.NOT_READY);
            case 4:
                return new SelroLixError(SelroLixError.FLOOR_NOT_AVAILABLE);
            case 5:
                return new SelroLixError(SelroLixError.INVALID_KEY);
            case 6:
                return new SelroLixError(SelroLixError.INVALID_CREDENTIAL);
            case 7:
                return new SelroLixError(SelroLixError.UNSUPPORTED_VERSION);
            case 10:
                return new SelroLixError(SelroLixError.NOT_UNIQUE_FEATURE);
            default:
                disconnect();
                return new SelroLixError(SelroLixError.CONNECTION_ERROR);
        }
    }

    /**
     * Re-applies the special request stored by the last handshake that returned status 90.
     */
    private static void reportSpecialRequest() {
        SpecialRequestHandler.processSpecialRequest(LocalizationSdk.getPreference("special_request"));
    }

    Socket socket = null;

    /**
     * Both callers shown hold the monitor. The steps are: close any previous connection, send the
     * magic string, version and flags, optionally upgrade to TLS, then send the key and device id.
     * errorCode holds the value the callback receives if a LocalizerException interrupts the
     * sequence. The useTls parameter only decides whether confirmSession runs; the handshake
     * follows the useTls field.
     */
    private void connectSync(boolean useTls, ResponseCallback callback) {
        disconnect();
        closeSocket();

        int errorCode = 1;
        boolean redirected = false;

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            outputStream = new DataOutputStream(socket.getOutputStream());

            outputStream.writeUTF("GiPS");
            outputStream.writeShort(0x8001);

            // handshake flags: 1 = TLS follows, 4 = first connection of this instance
            outputStream.writeShort((this.useTls ? 1 : 0) | (firstConnect ? 0 : 4));

            if (this.useTls) {
                // The TLS socket wraps the connected TCP socket with autoClose set. The flags
                // therefore went out in plain text, everything after them goes over TLS, and the
                // output stream must be rebuilt on the new socket.
                socket = createTlsSocketFactory().createSocket(socket, host, port, true);
                outputStream = new DataOutputStream(socket.getOutputStream());
            }

            inputStream = new DataInputStream(socket.getInputStream());

            outputStream.writeShort(2);
            outputStream.writeShort(0x1106);
            outputStream.write(clientKey);
            outputStream.writeUTF(deviceId);

            if (!firstConnect)
                outputStream.writeUTF(token);

            // Status 85 accepts the device. Status 90 carries a special-request string. Any other
            // status is passed unchanged to the callback through LocalizerException.
            errorCode = inputStream.readByte();

            if (errorCode != 85) {
                String error = inputStream.readUTF().toLowerCase();

                // 90 carries a special request, which may redirect to another server
                if (errorCode != 90)
                    throw new LocalizerException();

                LocalizationSdk.savePreference("special_request", error);
                SpecialRequestHandler.processSpecialRequest(error);
                errorCode = 85;
                // With one field only the host changes. With two or more, the second is parsed as
                // the port, and a non-numeric port ends in the generic failure path. A retry
                // happens only when the address actually differs, so a redirect to the current
                // address does not loop.
                String fields[] = LocalizationSdk.splitValue(error, "redirect:");

                if (fields != null) {
                    if (fields.length == 1 && !host.equals(fields[0])) {
                        host = fields[0];
                        redirected = true;
                    } else if (fields.length >= 2) {
                        int redirectOverridePort = Integer.parseInt(fields[1]);

                        if (!host.equals(fields[0]) || port != redirectOverridePort) {
                            host = fields[0];
                            port = redirectOverridePort;
                            redirected = true;
                        }
                    }
                }

                if (redirected) {
                    // The nested call redoes the whole handshake against the new address and
                    // closes the current socket through its closeSocket.
                    connectSync(useTls, callback);
                    return;
                }
            } else
                SpecialRequestHandler.resetSpecialRequest();

            // From now on, reconnections send the token.
            firstConnect = true;
            // Uploads happen before the reader starts, so awaitResponse reads their replies
            // without competing with it.
            uploadCachedFiles();

            readerThread = new ReaderThread();
            readerThread.start();

            // Clears the flag set by scheduleReconnect. While that flag is true, connectAsync
            // refuses to connect.
            LocalizationSdk.ready = false;
            int responseType = 0x80;

            // With no account credentials the login is skipped. errorCode 1 is what the callback
            // gets if confirmSession then throws LocalizerException.
            if (accountId.equals("") && accountToken.equals("")) {
                errorCode = 1;
                confirmSession(useTls);
                callback.onResponse(85, null);
                return;
            }

            outputStream.writeByte(responseType);
            outputStream.writeInt(sequence);
            outputStream.writeUTF(accountId);
            outputStream.writeUTF(accountToken);
            errorCode = awaitResponse(responseType, sequence);

            // A rejected login is reported as 6, whatever status the server sent.
            if (errorCode != 85) {
                errorCode = 6;
                throw new LocalizerException();
            }

            errorCode = 1;
            confirmSession(useTls);
            callback.onResponse(85, responseType);
        } catch (LocalizerException e) {
            // The callback receives the code reached when the exception was thrown.
            callback.onResponse(errorCode, null);
        } catch (Exception e) {
            // Any other failure, such as a timeout, an I/O error or a bad port, re-applies the
            // stored special request, retries after 5 s and reports 1.
            reportSpecialRequest();
            scheduleReconnect();
            callback.onResponse(1, null);
        }
    }

    /**
     * Clearing reading stops the reader. The method then sends control byte 0x40 and waits up to 1
     * s for the reader to end. All errors are ignored, including the absence of a stream before
     * the first connect. The socket stays open; closeSocket closes it.
     */
    final void disconnect() {
        try {
            reading = false;
            outputStream.writeByte(0x40);

            if (readerThread != null) {
                readerThread.join(1000);
                readerThread = null;
            }
        } catch (Exception e) {
        }
    }

    private void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Setting ready makes connectAsync decline until the retry runs. The retry waits 5 s, then
     * reconnects under the monitor with useTls false, which skips confirmSession, and discards the
     * outcome.
     */
    private void scheduleReconnect() {
        LocalizationSdk.ready = true;
        final ServerConnection me = this;

        (new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }

                synchronized (me) {
                    me.connectSync(false, me.noopCallback);
                }
            }
        })).start();
    }

    /**
     * Runs only while SelroLix reports offline mode and both localizers are in state 2. Each file
     * in dataDir whose name starts with gd_, in any case, is gzipped in memory and sent as a 0xaa
     * request carrying its name and compressed length.
     */
    private void uploadCachedFiles() {
        if (!SelroLix.isOffline())
            return;

        if (SelroLix.getIndoorLocalizer().state != 2)
            return;

        if (SelroLix.getOutdoorLocalizer().state != 2)
            return;

        byte data[] = new byte[1024];
        File files[] = new File(LocalizationSdk.dataDir).listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File file, String name) {
                return name.toLowerCase().startsWith("gd_");
            }
        });

        for (File file : files) {
            // An empty file is deleted without being sent. Any other file is deleted once
            // checkCode returns without throwing. Out-of-memory, LocalizerException and I/O
            // failures keep the file, and any other exception deletes it.
            try {
                if (file.length() != 0) {
                    ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
                    GZIPOutputStream compressedOut = new GZIPOutputStream(compressedStream);
                    FileInputStream in = new FileInputStream(file);

                    try {
                        while (true) {
                            int count = in.read(data);

                            if (count <= 0)
                                break;

                            compressedOut.write(data, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                    // Closing the GZIP stream writes its trailer, so size() afterwards gives the
                    // full compressed length.
                    compressedOut.close();
                    compressedStream.close();
                    int compressedLength = compressedStream.size();

                    outputStream.writeByte(0xaa);
                    outputStream.writeInt(sequence);
                    outputStream.writeByte(0);
                    outputStream.writeUTF(file.getName());
                    outputStream.writeInt(compressedLength);
                    outputStream.write(compressedStream.toByteArray(), 0, compressedLength);
                    LocalizationSdk.checkCode(awaitResponse(0xaa, sequence));
                }

                file.delete();
            } catch (OutOfMemoryError e) {
                // keep the file for a later upload
            } catch (LocalizerException e) {
                // keep the file for a later upload
            } catch (IOException e) {
                // keep the file for a later upload
            } catch (Exception e) {
                file.delete();
            }
        }
    }

    private boolean isNetworkUsable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network still verifying a poor link counts as unusable even though it is connecting.
        return networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getDetailedState() != NetworkInfo.DetailedState.VERIFYING_POOR_LINK;
    }

    // trusts only the bundled server certificate
    private static SSLSocketFactory createTlsSocketFactory() {
        // Builds a key store holding the single embedded X.509 certificate and a TLS context whose
        // trust manager uses it. Any failure is rethrown as a RuntimeException.
        try {
            byte certificateData[] = Base64.decode("MIIC4TCCAcmgAwIBAgIQE6kvAiRz/qNMUNqJCmTXZjANBgkqhkiG9w0BAQUFADATMREwDwYDVQQDDAhHaVBTdGVjaDAeFw0xODEwMTAxMjAzNTZaFw00NTEwMTAxMjEzNTdaMBMxETAPBgNVBAMMCEdpUFN0ZWNoMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuecN4lJLJzlESoDhvtUmLwcWM2d29bKYTiuGoO67OUC7DoSxOSqXltPI2HNO2nMMSwGDJl+Sy0fN9O99RNb9pa4FRgSrcYnFgkt9Znc9ZUeW5eKFKjEGHqveFsBmIa1oL5CND13JEOd+kCL3Fw/yz+pxvDoWN7FmzTMU3/i6RF92iq0uATGR3RqpFERXBF4ENS3p+G5C/fKCIt7n5VAzzTQlACcR4EETZJkLCghIsEmSz7QsCCbAd9K/LYcN0jHD6OmaHq+fpcWApuduxObJdEgvWLmqQql3+HVKlMTiRSvMw/NEGIjHTwETtLxZKycLwIHVZgBy1LlvzcaM+xM80QIDAQABozEwLzAOBgNVHQ8BAf8EBAMCAgQwHQYDVR0OBBYEFHjXKmI1rhh3hF80u2B6aiTzRICeMA0GCSqGSIb3DQEBBQUAA4IBAQA8FwP0KXYPnoVfBaA2RonZZ/dC9LQsQndOuTK0bQ/a/rKFGXLmG0/iLMuICRixAEJ9fC1y0eRK8qb1uoKG53Y+fkGaPNr2vSgCPAQdIqz6U7ArTJqkMMKmDRNxor7yDJCtZN5UqDGEO+TThCsp62EyA9Q1YxT/qYjrN+LDNH540dlo90NipjabVhTJxAMUncubKXZ3EYxOKeuseZVN6mdID01RfrswIAkME8Xi5/j++TMUfDgTkT0yN8wAaf9/9JTpcHppy68goO5psPZ28MTePj0KrMkLweHt1Q+M+K1E7RECWC2pUUftUHgwGnQw8ftlIAtemzvCj2ClWG/S4SMR",
                    Base64.DEFAULT);
            ByteArrayInputStream certificateStream = new ByteArrayInputStream(certificateData);
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(certificateStream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    ServerConnection(String host, int port, byte clientKey[], String deviceId, String token) {
        reading = false;
        this.host = host;
        this.port = port;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.token = token;
        listener = null;
        filter = null;
        wifiManager = (WifiManager) LocalizationSdk.appContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) LocalizationSdk.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TLS is off only for one fixed API key, compared without regard to case. Every other key
        // uses TLS.
        useTls = !LocalizationSdk.apiKey.toUpperCase().equals("00112233445566778899AABBCCDDEEFF");
    }

    static String accountId = "";
    static String accountToken = "";
    /**
     * True while a reader runs. It is cleared by disconnect or when the current reader ends, and
     * isHealthy requires it.
     */
    boolean reading = false;

    final int getSequence() {
        return sequence;
    }

    /**
     * Runs on a new thread under the monitor, so concurrent calls queue. If a reconnect is
     * pending, the network is unusable or the Wi-Fi level is 0, it tears the connection down and
     * reports 1. A healthy connection is reused: cached files are uploaded and the session is
     * confirmed. Otherwise a full connectSync runs.
     */
    final void connectAsync(final boolean tls, final ResponseCallback callback) {
        final ServerConnection me = this;

        (new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean habitat;

                synchronized (me) {
                    if (LocalizationSdk.ready || !isNetworkUsable() || !hasGoodSignal()) {
                        habitat = false;
                    } else
                        habitat = true;

                    if (!habitat) {
                        reportSpecialRequest();
                        disconnect();
                        closeSocket();
                        socket = null;
                        callback.onResponse(1, null);

                        return;
                    }

                    if (!isHealthy())
                        connectSync(tls, callback);
                    else {
                        try {
                            uploadCachedFiles();
                        } catch (Exception e) {

                        }

                        try {
                            confirmSession(tls);
                            callback.onResponse(85, null);
                        } catch (Exception e) {
                            callback.onResponse(1, null);
                        }
                    }
                }
            }
        })).start();
    }

    final boolean isHealthy() {
        boolean alive = socket != null;
        // Needs a connected, unclosed socket with both directions open, a running reader, a usable
        // network and a good signal. A null socket short-circuits to false.
        return alive && socket.isConnected() && alive && !socket.isOutputShutdown() && alive && !socket.isInputShutdown() && alive && !socket.isClosed() && reading && alive && isNetworkUsable() && hasGoodSignal();
    }

    final boolean hasGoodSignal() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Networks other than Wi-Fi keep the default 5 and always pass. On Wi-Fi, the RSSI is
        // mapped to a level from 0 to 4, and only level 0 fails.
        int strength = 5;

        if (wifiManager != null)
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo info = wifiManager.getConnectionInfo();

                if (info != null)
                    strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            }

        return strength > 0;
    }

    /**
     * Taking the monitor keeps this from interleaving with a connect or with a frame being read.
     * The socket itself is not closed here.
     */
    final synchronized void close() {
        disconnect();
    }

}
