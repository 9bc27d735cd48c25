// Stand-in for the emoji image repository that DataLab downloads from (a server that can't be
// reached here): a small HTTP server on 127.0.0.1, on a free port, that answers
// GET /<hex>-<platform>.png with a PNG it draws from that code point and platform, and 404 for
// any other path. It keeps the paths it was asked for.
package emojirepo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class EmojiRepository {

    private static final List<String> PLATFORMS = Arrays.asList("apple", "samsung", "microsoft", "lg", "google", "twitter", "htc");
    private static final Pattern PATH = Pattern.compile("/([0-9a-f]{1,6})-([a-z]+)\\.png");
    private static final int SIZE = 72;

    private HttpServer mServer;
    private List<String> mRequests = new CopyOnWriteArrayList<>();

    // Returns the repository's address, to which DataLab adds "<hex>-<platform>.png"
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<String> getRequests() {
        return mRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        mRequests.add(path);
        Matcher m = PATH.matcher(path);
        int platform = m.matches() ? PLATFORMS.indexOf(m.group(2)) : -1;
        if (platform < 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = draw(Integer.parseInt(m.group(1), 16), platform);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    // The platform gives the background and the number of corners, the code point the colour and the turn
    private static byte[] draw(int codePoint, int platform) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(platform / 7f, 0.25f, 1f));
        g.fillRoundRect(0, 0, SIZE, SIZE, SIZE / 4, SIZE / 4);
        Polygon shape = new Polygon();
        int corners = platform + 3;
        double turn = (codePoint % 360) * Math.PI / 180;
        for (int i = 0; i < corners; i++) {
            double angle = turn + 2 * Math.PI * i / corners;
            shape.addPoint((int) (SIZE / 2 + SIZE * 0.4 * Math.cos(angle)), (int) (SIZE / 2 + SIZE * 0.4 * Math.sin(angle)));
        }
        g.setColor(Color.getHSBColor((codePoint * 0.618034f) % 1, 0.9f, 0.85f));
        g.fillPolygon(shape);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
