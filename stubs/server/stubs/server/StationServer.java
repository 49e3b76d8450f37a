/*
 * Serves a station's API and its ICY radio streams from a local data folder, using the JDK's
 * HttpServer. Every request goes through handle, which picks a reply by path. JSON files pass
 * through sendJson, which swaps {base} for the live URL, and file names pass through safeResolve,
 * which refuses names that leave the folder. A stream request holds its pool thread in stream,
 * which takes silent frames from an AdtsFrames or Mp3Frames, puts a metadata block after every
 * metaint audio bytes and sleeps to keep real-time pace. stop clears the shared running flag and
 * interrupts the pool, which ends open streams.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the station's API server (the one {@code APIService} talks to) and for its radio
 * streams, written from the app's callers ({@code APIService}, {@code DataModel},
 * {@code RTFDataProvider}, {@code Localizer}, {@code RadioPlayerHandler} and the recorders).
 *
 * <p>It binds to 127.0.0.1 and serves the files of its data folder (default {@code stubs/server/data},
 * relative to the working directory), where {@code {base}} in JSON is replaced by {@link #baseUrl()}:
 * <ul>
 * <li>{@code GET <base>project/info?lang=} — {@code project.json}; any Authorization header is accepted.</li>
 * <li>{@code GET <base>channel/{id}?lang=} — the same station when {@code id} is its id.</li>
 * <li>{@code GET <base>i18n/{lang}.json} — {@code i18n/<lang>.json}, string-resource entry name to text.</li>
 * <li>{@code GET <base>stream/{name}} — an endless ICY stream described by {@code streams/<name>.properties}:
 * silent ADTS (AAC LC) or MPEG-1 Layer III frames at the stream's bitrate, paced in real time, with
 * {@code icy-metaint} blocks (when the request has {@code Icy-MetaData: 1}) carrying {@code StreamTitle='Artist - Title'} from {@code titles.txt}.
 * The title changes every {@code stubs.server.titleIntervalMs} ms and is sent when it changes.</li>
 * <li>{@code GET <base><file>} — any other file of the folder (the logo {@code logo.png}, {@code site.html}).</li>
 * </ul>
 * An unknown id, language or file gives 404 with {@code {"message": "..."}}.
 *
 * <p>System properties: {@code stubs.server.port} (default 0, a free port), {@code stubs.server.data}
 * (default {@code stubs/server/data}), {@code stubs.server.titleIntervalMs} (default 3000).
 */
public class StationServer {

    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final long titleIntervalMs;
    private final long startedAt = System.currentTimeMillis();
    private volatile boolean running = true;

    private StationServer(int port, Path dataDir, long titleIntervalMs) throws IOException {
        this.dataDir = dataDir;
        this.titleIntervalMs = titleIntervalMs;
        // Binding to the loopback address means only clients on the same machine can connect,
        // unlike a public station server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Each stream holds its thread for as long as the client listens.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server configured by the system properties above. */
    public static StationServer start() throws IOException {
        return new StationServer(Integer.getInteger("stubs.server.port", 0),
                Paths.get(System.getProperty("stubs.server.data", "stubs/server/data")),
                Long.getLong("stubs.server.titleIntervalMs", 3000L));
    }

    /** The API base URL, e.g. {@code http://127.0.0.1:41234/}; it ends with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Stops serving; open streams end at their next frame. */
    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until the process ends and prints its base URL. */
    public static void main(String[] args) throws IOException {
        StationServer server = start();
        System.out.println("StationServer " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Only GET is served");
            } else if (path.equals("/project/info")) {
                sendJson(exchange, dataDir.resolve("project.json"), "No project data");
            } else if (path.startsWith("/channel/")) {
                String id = path.substring("/channel/".length());
                Path project = dataDir.resolve("project.json");
                Matcher m = ID.matcher(read(project));
                if (m.find() && m.group(1).equals(id)) {
                    sendJson(exchange, project, "");
                } else {
                    sendError(exchange, 404, "Channel " + id + " not found");
                }
            } else if (path.startsWith("/i18n/") && path.endsWith(".json")) {
                String lang = path.substring("/i18n/".length(), path.length() - ".json".length());
                sendJson(exchange, safeResolve("i18n/" + lang + ".json"), "No localization for language '" + lang + "'");
            } else if (path.startsWith("/stream/")) {
                Path description = safeResolve("streams/" + path.substring("/stream/".length()) + ".properties");
                if (description == null || !Files.isRegularFile(description)) {
                    sendError(exchange, 404, "Stream not found");
                } else {
                    stream(exchange, description);
                }
            } else {
                Path file = safeResolve(path.substring(1));
                if (file == null || !Files.isRegularFile(file)) {
                    sendError(exchange, 404, "Not found: " + path);
                } else {
                    byte[] body = Files.readAllBytes(file);
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Resolves a relative name inside the data folder, or null when it would leave it. */
    private Path safeResolve(String name) {
        Path p = dataDir.resolve(name).normalize();
        return p.startsWith(dataDir.normalize()) ? p : null;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange exchange, Path file, String notFound) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            sendError(exchange, 404, notFound);
            return;
        }
        String json = read(file).replace("{base}", baseUrl());
        send(exchange, 200, json);
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "{\"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private String titleAt(List<String> titles, long now) {
        return titles.get((int) (((now - startedAt) / titleIntervalMs) % titles.size()));
    }

    /**
     * Writes frames until the client goes away or the server stops. Frames are paced by their
     * duration, so the stream runs at its bitrate; the metadata block every metaint audio bytes
     * holds the title when it differs from the last one sent, else is empty (length byte 0).
     */
    private void stream(HttpExchange exchange, Path description) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(description.toFile())) {
            p.load(in);
        }
        boolean aac = "AAC".equals(p.getProperty("format"));
        int bitrate = Integer.parseInt(p.getProperty("bitrate"));
        int sampleRate = Integer.parseInt(p.getProperty("samplerate", "44100"));
        int metaint = Integer.parseInt(p.getProperty("metaint", "8192"));
        List<String> titles = Files.readAllLines(dataDir.resolve("titles.txt"), StandardCharsets.UTF_8);
        titles.removeIf(String::isEmpty);

        // Metadata blocks go only to clients that ask for them with "Icy-MetaData: 1".
        boolean withMeta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", p.getProperty("content-type"));
        if (withMeta) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(metaint));
        }
        exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
        exchange.getResponseHeaders().set("icy-name", p.getProperty("name", ""));
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();

        Frames frames = aac ? new AdtsFrames(bitrate, sampleRate) : new Mp3Frames(bitrate, sampleRate);
        long start = System.nanoTime();
        long sentNanos = 0;
        int untilMeta = metaint;
        String lastTitle = null;
        try {
            while (running) {
                byte[] frame = frames.next();
                int off = 0;
                while (off < frame.length) {
                    int n = Math.min(untilMeta, frame.length - off);
                    out.write(frame, off, n);
                    off += n;
                    untilMeta -= n;
                    if (untilMeta == 0 && withMeta) {
                        String title = titleAt(titles, System.currentTimeMillis());
                        out.write(title.equals(lastTitle) ? new byte[1] : metadataBlock(title));
                        lastTitle = title;
                    }
                    if (untilMeta == 0) {
                        untilMeta = metaint;
                    }
                }
                out.flush();
                sentNanos += frames.durationNanos();
                long ahead = sentNanos - (System.nanoTime() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead / 1_000_000, (int) (ahead % 1_000_000));
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client disconnected, or the server is stopping.
        }
    }

    /** An ICY metadata block: one length byte (in 16-byte units), then the text padded with zeros. */
    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(blocks);
        block.write(text, 0, text.length);
        block.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
        return block.toByteArray();
    }

    private interface Frames {
        byte[] next();

        long durationNanos();
    }

    /**
     * Silent AAC LC stereo frames in ADTS: a channel pair element whose two channels have no scale
     * factor bands, then fill elements up to the frame size that the bitrate gives, then END.
     */
    private static final class AdtsFrames implements Frames {
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        private final int sampleRate;
        private final int rateIndex;
        private final long bytesPerSecond;
        private long frameCount;
        private long bytesSent;

        AdtsFrames(int bitrateKbps, int sampleRate) {
            this.sampleRate = sampleRate;
            int index = -1;
            for (int i = 0; i < RATES.length; i++) {
                if (RATES[i] == sampleRate) index = i;
            }
            this.rateIndex = index;
            this.bytesPerSecond = bitrateKbps * 1000L / 8;
        }

        @Override
        public long durationNanos() {
            return 1024L * 1_000_000_000L / sampleRate;
        }

        @Override
        public byte[] next() {
            frameCount++;
            // Frame sizes vary by a byte so that the average matches the bitrate.
            int length = (int) (frameCount * 1024 * bytesPerSecond / sampleRate - bytesSent);
            bytesSent += length;
            Bits bits = new Bits(length);
            // ADTS header, no CRC: sync, MPEG-4, layer 0, protection absent, AAC LC, rate, stereo.
            bits.put(0xFFF, 12).put(0, 1).put(0, 2).put(1, 1).put(1, 2).put(rateIndex, 4).put(0, 1)
                    .put(2, 3).put(0, 1).put(0, 1).put(0, 1).put(0, 1).put(length, 13).put(0x7FF, 11).put(0, 2);
            // CPE, tag 0, no common window; each channel: global gain, long window, max_sfb 0,
            // no predictor, no pulse, no TNS, no gain control.
            bits.put(1, 3).put(0, 4).put(0, 1);
            for (int ch = 0; ch < 2; ch++) {
                bits.put(100, 8).put(0, 1).put(0, 2).put(0, 1).put(0, 6).put(0, 1).put(0, 1).put(0, 1).put(0, 1);
            }
            // FIL elements: count bytes of extension payload EXT_FILL (type and nibble 0, then 0xA5).
            while (true) {
                int room = (length * 8 - bits.position() - 3) / 8; // bytes left before END
                if (room < 2) break; // a FIL needs at least 7 bits plus one byte
                int cnt = Math.min(room - 1 - (room - 1 >= 15 ? 1 : 0), 269);
                if (cnt <= 0) break;
                bits.put(6, 3);
                if (cnt >= 15) {
                    bits.put(15, 4).put(cnt - 14, 8);
                } else {
                    bits.put(cnt, 4);
                }
                bits.put(0, 4).put(0, 4);
                for (int i = 1; i < cnt; i++) {
                    bits.put(0xA5, 8);
                }
            }
            bits.put(7, 3);
            return bits.bytes();
        }
    }

    /** Silent MPEG-1 Layer III frames: a header, all-zero side information (no main data), zeros. */
    private static final class Mp3Frames implements Frames {
        private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] RATES = {44100, 48000, 32000};
        private final int bitrateKbps;
        private final int sampleRate;
        private final int bitrateIndex;
        private final int rateIndex;
        private long remainder;

        Mp3Frames(int bitrateKbps, int sampleRate) {
            this.bitrateKbps = bitrateKbps;
            this.sampleRate = sampleRate;
            int b = -1;
            for (int i = 1; i < BITRATES.length; i++) {
                if (BITRATES[i] == bitrateKbps) b = i;
            }
            int r = -1;
            for (int i = 0; i < RATES.length; i++) {
                if (RATES[i] == sampleRate) r = i;
            }
            bitrateIndex = b;
            rateIndex = r;
        }

        @Override
        public long durationNanos() {
            return 1152L * 1_000_000_000L / sampleRate;
        }

        @Override
        public byte[] next() {
            // 144 * bitrate / rate bytes; the padding bit adds a byte when the fraction adds up.
            long numerator = 144L * bitrateKbps * 1000;
            int length = (int) (numerator / sampleRate);
            remainder += numerator % sampleRate;
            int padding = 0;
            if (remainder >= sampleRate) {
                remainder -= sampleRate;
                padding = 1;
            }
            byte[] frame = new byte[length + padding];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            frame[2] = (byte) ((bitrateIndex << 4) | (rateIndex << 2) | (padding << 1));
            frame[3] = (byte) 0x00; // stereo, no emphasis
            return frame;
        }
    }

    /** Writes bits most significant first into a zeroed array. */
    private static final class Bits {
        private final byte[] data;
        private int pos;

        Bits(int length) {
            data = new byte[length];
        }

        Bits put(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if (((value >> i) & 1) != 0) {
                    data[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                }
                pos++;
            }
            return this;
        }

        int position() {
            return pos;
        }

        byte[] bytes() {
            return data;
        }
    }
}
