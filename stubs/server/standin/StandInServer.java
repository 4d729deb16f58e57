// Stand-in for the makeup server and the app server, which can't be had here. One small HTTP
// server on 127.0.0.1; the app keeps its own host names and reaches it through the JVM's
// http.proxyHost / http.proxyPort (useAsProxy). Face analysis and eyebrow drawing are plain: every
// reply is computed from the request and the uploaded photo, never canned.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class StandInServer {
    static final List<String> WOMAN = Arrays.asList("B004", "P003", "W001", "T002", "T004");
    static final List<String> MAN = Arrays.asList("NJ001", "NW001", "NP001");

    private final HttpServer server;
    private final File appDir;
    private final Map<String, BufferedImage> photos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private volatile String latest;

    /** Serves the web folder appDir under /app/, and the makeup calls. Port 0 takes a free one. */
    public StandInServer(int port, File appDir) throws IOException {
        this.appDir = appDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, so the app's own URLs reach it. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/app/")) {
                File file = new File(appDir, path.substring(5));
                send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
            } else if (path.startsWith("/Mus-development/") || path.startsWith("/api/")) {
                String call = path.substring(path.indexOf('/', 1) + 1);
                if (call.equals("upload")) {
                    send(ex, 200, upload(ex.getRequestBody().readAllBytes(), q.get("sex")));
                } else if (call.equals("getUrl") && photos.containsKey("" + q.get("sessionID"))) {
                    String name = q.get("sessionID") + "/" + q.get("key") + ".png";
                    pictures.put(name, png(photos.get(q.get("sessionID"))));
                    send(ex, 200, ("../pic/" + name).getBytes("UTF-8"));
                } else if (call.equals("drawEyebrow")) {
                    String sid = q.containsKey("sessionID") ? q.get("sessionID") : latest;
                    String reply = sid == null || !photos.containsKey(sid) ? null : draw(sid, q);
                    send(ex, reply == null ? 404 : 200, reply == null ? null : reply.getBytes("UTF-8"));
                } else if (call.startsWith("pic/") && pictures.containsKey(call.substring(4))) {
                    send(ex, 200, pictures.get(call.substring(4)));
                } else {
                    send(ex, 404, null);
                }
            } else {
                send(ex, 404, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null);
        }
    }

    /** Keeps the photo under a new session; the recommended order is picked from the photo. */
    private byte[] upload(byte[] body, String sex) throws IOException {
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(body));
        String sid = "s" + counter.incrementAndGet();
        List<String> codes = "man".equals(sex) ? MAN : WOMAN;
        int first = 0;
        if (photo != null) {
            photos.put(sid, photo);
            latest = sid;
            first = (int) mean(photo) % codes.size();
        }
        StringBuilder recommend = new StringBuilder();
        for (int i = 0; i < codes.size(); i++) {
            recommend.append(codes.get((first + i) % codes.size()));
        }
        return ("{\"header\":\"" + (photo != null ? "success" : "unreadable") + "\",\"recommend\":\""
                + recommend + "\",\"sessionID\":\"" + sid
                + "\",\"externalLink\":\"http://shop.example/eyebrow-sticker?session=" + sid + "\"}")
                .getBytes("UTF-8");
    }

    /** Draws the two brows in the asked colour, strength and thickness; the score moves with them. */
    private String draw(String sid, Map<String, String> q) throws IOException {
        BufferedImage photo = photos.get(sid);
        String id = q.get("eyebrowID");
        int shape = Math.max(WOMAN.indexOf(id), MAN.indexOf(id));
        if (shape < 0) {
            return null;
        }
        int w = photo.getWidth(), h = photo.getHeight();
        String thick = "" + q.get("thick");
        int thickness = Math.max(1, h * (thick.equals("S") ? 2 : thick.equals("L") ? 6 : 4) / 100);
        float degree = Math.max(0f, Math.min(1f, Float.parseFloat(q.get("degree"))));
        Color colour = "brown1".equals(q.get("color")) ? new Color(120, 72, 40) : new Color(40, 40, 40);
        int y = h * 3 / 10, tilt = (shape - 1) * h / 50, gap = w / 10 + shape * w / 100;
        Polygon left = brow(w / 2 - gap / 2 - w / 4, w / 2 - gap / 2, y, tilt, thickness);
        Polygon right = brow(w / 2 + gap / 2 + w / 4, w / 2 + gap / 2, y, tilt, thickness);

        BufferedImage result = copy(photo);
        Graphics2D g = result.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, degree));
        g.setColor(colour);
        g.fill(left);
        g.fill(right);
        g.dispose();
        BufferedImage outline = copy(photo);
        g = outline.createGraphics();
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(2));
        g.draw(left);
        g.draw(right);
        g.dispose();

        int n = counter.incrementAndGet();
        pictures.put(sid + "/result" + n + ".png", png(result));
        pictures.put(sid + "/outline" + n + ".png", png(outline));
        double score = Math.min(0.99, 0.6 + 0.04 * shape + (thick.equals("M") ? 0.1 : 0.05) + 0.15 * degree);
        double brightness = mean(photo);
        return "{\"scoreAfter\":\"" + String.format("%.2f", score)
                + "\",\"faceType\":\"" + (w * 10 / h >= 8 ? "圆脸" : "长脸")
                + "\",\"faceFeature\":\"" + (brightness > 128 ? "肤色明亮" : "肤色柔和")
                + "\",\"canthusType\":\"" + (tilt > 0 ? "上扬" : tilt < 0 ? "下垂" : "平直")
                + "\",\"eyeType\":\"" + (w > h ? "细长眼" : "杏眼")
                + "\",\"browHeight\":\"" + String.format("%.2f", (double) y / h)
                + "\",\"browThickness\":\"" + thickness
                + "\",\"browAngle\":\"" + Math.round(Math.toDegrees(Math.atan2(tilt, w / 4)))
                + "\",\"browDistance\":\"" + gap
                + "\",\"boutlineURL\":\"./pic/" + sid + "/outline" + n + ".png"
                + "\",\"resultURL\":\"./pic/" + sid + "/result" + n + ".png\"}";
    }

    /** A brow from its outer end to its inner end, the outer end raised by tilt. */
    private static Polygon brow(int outerX, int innerX, int y, int tilt, int thickness) {
        return new Polygon(new int[] {outerX, innerX, innerX, outerX},
                new int[] {y - tilt, y, y + thickness, y - tilt + thickness}, 4);
    }

    private static BufferedImage copy(BufferedImage photo) {
        BufferedImage image = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawImage(photo, 0, 0, null);
        return image;
    }

    private static double mean(BufferedImage photo) {
        double sum = 0;
        for (int x = 0; x < photo.getWidth(); x++) {
            for (int y = 0; y < photo.getHeight(); y++) {
                int rgb = photo.getRGB(x, y);
                sum += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
            }
        }
        return sum / (photo.getWidth() * photo.getHeight());
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    /** By hand: java -cp target/test-classes standin.StandInServer [port] [web folder] */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/app"));
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }
}
