/*
 * Stand-in for the online music API host that OnlineMusicFragment (track list) and
 * OnlineMusicItemFragment (preview and download) call. A JDK HTTP server bound to 127.0.0.1 on a free
 * port, serving the tracks it is given (audio files the run makes); point the app at it with
 * MusicSysConfig.onlineMusicApi = server.baseUrl(). No request leaves the machine.
 *   /api/v1/tracks?page=N  {"total":n,"tracks":[...]}: every track on page 1, none on pages 2-11
 *   /media/<id>.mp3        the track's audio file
 *   /img/<id>.png          its cover
 * Track ids are taken in order from the ids the app's category lists know (Recommend and Happy).
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class MusicServer {

    private static final String[] IDS = {"5a478b750b7a6a3f8bd51f35", "5b24df56a8d84400130f467e",
            "5a45f4520b7a6a3f8bd51b3c", "5a5300460b7a6a3f8bd52c34", "5a633e1b0b7a6a0f0d82e562"};

    private static final class Track {
        String id;
        String name;
        long durationMs;
        File audio;
        File cover;
    }

    private final List<Track> tracks = new ArrayList<>();
    private HttpServer server;

    /**
     * Adds a track (an mp3 file, its length in ms, a PNG cover or null) and returns its id.
     */
    public synchronized String addTrack(String name, File audio, long durationMs, File cover) {
        Track track = new Track();
        track.id = IDS[tracks.size()];
        track.name = name;
        track.audio = audio;
        track.durationMs = durationMs;
        track.cover = cover;
        tracks.add(track);
        return track.id;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/tracks", this::tracks);
        server.createContext("/media/", exchange -> file(exchange, false));
        server.createContext("/img/", exchange -> file(exchange, true));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void tracks(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        boolean first = query == null || !query.matches(".*(^|&)page=([2-9]|1[0-9]).*");
        StringBuilder json = new StringBuilder("{\"total\":" + tracks.size() + ",\"tracks\":[");
        for (int i = 0; first && i < tracks.size(); i++) {
            Track t = tracks.get(i);
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(t.id)
                    .append("\",\"name\":\"").append(t.name.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"duration\":").append(t.durationMs)
                    .append(",\"preview\":{\"url\":\"").append(baseUrl()).append("/media/").append(t.id)
                    .append(".mp3\",\"size\":").append(t.audio.length()).append("},\"cover\":")
                    .append(t.cover == null ? "null" : "{\"thumb_url\":\"" + baseUrl() + "/img/" + t.id + ".png\"}")
                    .append("}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void file(HttpExchange exchange, boolean cover) throws IOException {
        String name = exchange.getRequestURI().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        for (Track t : tracks) {
            File file = cover ? t.cover : t.audio;
            if (file != null && name.equals(t.id + (cover ? ".png" : ".mp3"))) {
                send(exchange, 200, cover ? "image/png" : "audio/mpeg", Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
