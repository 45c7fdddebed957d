/*
 * Stand-in for the network services MajiPlayer talks to (not part of the MIDlet): one loopback HTTP
 * server that the MIDlet reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N),
 * so requests arrive with absolute URIs and are routed on host + path:
 *   player.example/server/AdServer             ad service (m=ads, ol=1, m=acc2), ads from <data>/ads/*.png|jpg,
 *                                              the online HTML ad from <data>/ads/online.html
 *   player.example/server/ThemeRestAPI         theme service (method=themes|preview|theme), <data>/themes/X.res + X.png
 *   player.example/server/Lyrics               lyrics by artist and title, <data>/lyrics/"Artist - Title.lrc"
 *   examplesoft.example/ActivationServer/...   licence server: always refuses ("i", invalid key)
 *   sync.example/SyncServer/CincopaServlet     sync service (m=p providers, m=t folder tree, m=f files)
 *                                              over <data>/sync/<provider>/<folders...>/<files>; login "demo"
 *   sync.example/SyncServer/content/<path>     the file contents the sync service hands out
 *   ajax.googleapis.com/ajax/services/search/images  image search over <data>/covers/<album>.png|jpg,
 *                                              and ajax.googleapis.com/covers?f=<file> serves the image
 * Usage: java server.StandInServer <port> <data folder>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    private final File data;

    private StandInServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java server.StandInServer <port> <data folder>");
            System.exit(2);
        }
        final StandInServer s = new StandInServer(new File(args[1]).getCanonicalFile());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("StandInServer on 127.0.0.1:" + http.getAddress().getPort() + " serving " + s.data);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        }
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        System.out.println(ex.getRequestMethod() + " " + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        byte[] body = null;
        String type = "application/octet-stream";
        if (host.equals("player.example") && path.equals("/server/AdServer")) {
            body = ads(q);
        } else if (host.equals("player.example") && path.equals("/server/ThemeRestAPI")) {
            body = themes(q);
            type = "preview".equals(q.get("method")) ? "image/png" : type;
        } else if (host.equals("player.example") && path.equals("/server/Lyrics")) {
            body = lyrics(q);
            type = "text/plain; charset=utf-8";
        } else if (host.equals("examplesoft.example") && path.equals("/ActivationServer/ActivationServlet")) {
            Out o = new Out();
            o.writeUTF("i");
            body = o.bytes();
        } else if (host.equals("sync.example") && path.equals("/SyncServer/CincopaServlet")) {
            body = sync(q);
        } else if (host.equals("sync.example") && path.startsWith("/SyncServer/content/")) {
            body = read(file("sync", path.substring("/SyncServer/content/".length())));
        } else if (host.equals("ajax.googleapis.com") && path.equals("/ajax/services/search/images")) {
            body = imageSearch(q.get("q"));
            type = "text/javascript; charset=utf-8";
        } else if (host.equals("ajax.googleapis.com") && path.equals("/covers")) {
            body = read(file("covers", q.get("f")));
            type = "image/png";
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            send(ex, 200, type, body);
        }
    }

    // ---- ad service: the records AdRecord.read reads, one per image of <data>/ads ----
    private byte[] ads(Map<String, String> q) throws IOException {
        Out o = new Out();
        if ("acc2".equals(q.get("m"))) {
            o.writeUTF("ok"); // an ad log event accepted
        } else if ("1".equals(q.get("ol"))) {
            File page = new File(data, "ads/online.html"); // the online HTML ad, read while no ad is cached
            o.writeBoolean(page.isFile());
            if (page.isFile()) {
                writeAd(o, 3, 0, "online", read(page), System.currentTimeMillis());
            }
        } else {
            String user = q.get("u");
            o.writeUTF(user == null || user.length() == 0 || user.equals("null") ? "standin" : user);
            File[] images = Arrays.stream(list(new File(data, "ads"), false)).filter(f -> !f.getName().endsWith(".html")).toArray(File[]::new);
            o.writeInt(images.length);
            long now = System.currentTimeMillis();
            for (int i = 0; i < images.length; i++) {
                writeAd(o, 2, i + 1, base(images[i].getName()), read(images[i]), now);
            }
        }
        return o.bytes();
    }

    private static void writeAd(DataOutputStream o, int type, int id, String name, byte[] image, long now) throws IOException {
        // the layout AdRecord.read reads: version, type (2 image, 3 HTML), adId, eventId, url, width, height,
        // start and expiry time, data
        boolean png = image.length > 24 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        o.writeByte(1);
        o.writeByte(type);
        str(o, "ad" + id);
        str(o, "ev" + id);
        str(o, "http://player.example/ads/" + enc(name));
        o.writeInt(png ? readInt(image, 16) : 0);
        o.writeInt(png ? readInt(image, 20) : 0);
        o.writeLong(now - 86400000L);
        o.writeLong(now + 30L * 86400000L);
        o.writeInt(image.length);
        o.write(image);
    }

    private static void str(DataOutputStream o, String s) throws IOException {
        o.writeBoolean(true);
        o.writeUTF(s);
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
    }

    // ---- theme service: <data>/themes/<name>.res with <name>.png previews ----
    private byte[] themes(Map<String, String> q) throws IOException {
        String method = q.get("method");
        if ("themes".equals(method)) {
            Out o = new Out();
            File[] res = list(new File(data, "themes"), false);
            int n = 0;
            for (File f : res) {
                n += f.getName().endsWith(".res") ? 1 : 0;
            }
            o.writeInt(n);
            for (File f : res) {
                if (f.getName().endsWith(".res")) {
                    o.writeUTF(base(f.getName()));
                }
            }
            return o.bytes();
        }
        String theme = q.get("theme");
        if (theme == null) {
            return null;
        }
        if ("preview".equals(method)) {
            return read(file("themes", theme + ".png"));
        }
        return "theme".equals(method) ? read(file("themes", theme + ".res")) : null;
    }

    // ---- lyrics: <data>/lyrics/"<artist> - <title>.lrc", matched without case ----
    private byte[] lyrics(Map<String, String> q) throws IOException {
        String want = (q.get("artist") + " - " + q.get("title") + ".lrc").toLowerCase();
        for (File f : list(new File(data, "lyrics"), false)) {
            if (f.getName().toLowerCase().equals(want)) {
                return read(f);
            }
        }
        return null;
    }

    // ---- sync service over <data>/sync ----
    private byte[] sync(Map<String, String> q) throws IOException {
        Out o = new Out();
        boolean ok = "demo".equals(q.get("u")) && q.get("p") != null && q.get("p").length() > 0;
        String m = q.get("m");
        File root = new File(data, "sync");
        if ("p".equals(m)) {
            File[] providers = ok ? list(root, true) : new File[0];
            o.writeShort(providers.length);
            for (File p : providers) {
                o.writeShort(2);
                o.writeUTF("id");
                o.writeUTF(p.getName());
                o.writeUTF("name");
                o.writeUTF(p.getName());
            }
        } else if ("t".equals(m)) {
            File dir = ok ? file("sync", q.get("id")) : null;
            if (dir != null && dir.isDirectory()) {
                writeTree(o, dir, q.get("id"));
            } else {
                o.writeShort(0);
            }
        } else if ("f".equals(m)) {
            File dir = ok ? file("sync", q.get("id")) : null;
            File[] files = dir != null && dir.isDirectory() ? list(dir, false) : new File[0];
            o.writeShort(files.length);
            for (File f : files) {
                String ref = q.get("id") + "/" + f.getName();
                o.writeShort(2);
                o.writeUTF("filename");
                o.writeUTF(f.getName());
                o.writeUTF("content");
                o.writeUTF("http://sync.example/SyncServer/content/" + encPath(ref));
            }
        } else {
            return null;
        }
        return o.bytes();
    }

    /** One node of the form CincopaSyncManager.readTree reads: key, type (1 text, 3 children). */
    private static void writeTree(DataOutputStream o, File dir, String ref) throws IOException {
        File[] subs = list(dir, true);
        o.writeShort(subs.length > 0 ? 3 : 2);
        o.writeUTF("name");
        o.writeByte(1);
        o.writeUTF(dir.getName());
        o.writeUTF("reference");
        o.writeByte(1);
        o.writeUTF(ref);
        if (subs.length > 0) {
            o.writeUTF("children");
            o.writeByte(3);
            o.writeShort(subs.length);
            for (File s : subs) {
                writeTree(o, s, ref + "/" + s.getName());
            }
        }
    }

    // ---- image search: the first cover whose name is contained in the query ----
    private byte[] imageSearch(String query) throws IOException {
        String words = norm(query);
        StringBuilder json = new StringBuilder("{\"responseData\": {\"results\":[");
        for (File f : list(new File(data, "covers"), false)) {
            String name = norm(base(f.getName()));
            if (name.length() > 0 && (" " + words + " ").contains(" " + name + " ")) {
                // Unlike Google's image search service, which returned a page of several web
                // results, each with fields such as the full image url, size and content, this
                // returns at most one result (the loop breaks after the first match), taken from
                // the local covers folder, and gives it only a title and a thumbnail URL that
                // points back at this server's /covers path.
                json.append("{\"GsearchResultClass\":\"GimageSearch\",\"titleNoFormatting\":\"")
                        .append(base(f.getName())).append("\",\"tbUrl\":\"http://ajax.googleapis.com/covers?f\\u003d")
                        .append(enc(f.getName())).append("\"}");
                break;
            }
        }
        json.append("]}, \"responseDetails\": null, \"responseStatus\": 200}");
        return json.toString().getBytes("UTF-8");
    }

    private static String norm(String s) {
        return s == null ? "" : s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    // ---- helpers ----
    /** A file under <data>/<area>, or null when the relative path leaves that folder. */
    private File file(String area, String rel) throws IOException {
        if (rel == null) {
            return null;
        }
        File top = new File(data, area).getCanonicalFile();
        File f = new File(top, rel).getCanonicalFile();
        return f.getPath().startsWith(top.getPath()) ? f : null;
    }

    private static File[] list(File dir, boolean dirs) {
        File[] all = dir.listFiles();
        if (all == null) {
            return new File[0];
        }
        Arrays.sort(all);
        return Arrays.stream(all).filter(f -> !f.getName().startsWith(".") && f.isDirectory() == dirs).toArray(File[]::new);
    }

    private static byte[] read(File f) throws IOException {
        return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static String base(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A data stream whose bytes become the answer. */
    private static final class Out extends DataOutputStream {
        Out() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                m.put(dec(eq < 0 ? pair : pair.substring(0, eq)), dec(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return m;
    }

    /** Decodes %XX (and a short %X) as UTF-8; '+' stays. */
    private static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int n = 0;
            while (c == '%' && n < 2 && i + 1 + n < s.length() && Character.digit(s.charAt(i + 1 + n), 16) >= 0) {
                n++;
            }
            if (n > 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 1 + n), 16));
                i += n;
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encPath(String s) {
        return enc(s).replace("%2F", "/");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
