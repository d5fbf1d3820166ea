// Stand-in for the game's highscore server, which is not rebuilt: it keeps the scores sent to it
// (action=savehighscore) and answers the best ten of them (action=readhighscore), HTTPS for
// highscore.example and HTTP for www.highscore.example, on this machine only (stubs/highscore/hosts).
package highscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HighscoreServer implements HttpHandler {

    private final List<Integer> punkte = new ArrayList<Integer>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    /**
     * Serves HTTPS on httpsPort (the key from keyStore) and HTTP on httpPort, on 127.0.0.1.
     */
    public static HighscoreServer start(int httpsPort, int httpPort, String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HighscoreServer hs = new HighscoreServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        hs.servers.add(https);
        hs.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0));
        for (HttpServer s : hs.servers) {
            s.createContext("/savetohighscore.php", hs);
            s.start();
        }
        return hs;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            Map<String, String> q = new HashMap<String, String>();
            String query = ex.getRequestURI().getRawQuery();
            for (String p : (query == null ? "" : query).split("&")) {
                String[] kv = p.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String antwort;
            int status = 200;
            if ("savehighscore".equals(q.get("action"))) {
                synchronized (punkte) {
                    punkte.add(Integer.parseInt(q.get("punkte")));
                }
                antwort = "OK";
            } else if ("readhighscore".equals(q.get("action"))) {
                StringBuilder sb = new StringBuilder();
                synchronized (punkte) {
                    List<Integer> best = new ArrayList<Integer>(punkte);
                    Collections.sort(best, Collections.reverseOrder());
                    for (int i = 0; i < best.size() && i < 10; i++) {
                        sb.append(i > 0 ? "*" : "").append("#").append(i + 1).append(";").append(best.get(i));
                    }
                }
                antwort = "<highscore><hsreihe>" + sb + "</hsreihe></highscore>";
            } else {
                status = 400;
                antwort = "unknown action";
            }
            byte[] b = antwort.getBytes("UTF-8");
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * README: java -cp target/classes highscore.HighscoreServer (as root, for ports 443 and 80).
     */
    public static void main(String[] args) throws Exception {
        start(443, 80, "target/highscore.jks", "highscore");
        System.out.println("Highscore stand-in on 127.0.0.1:443 (HTTPS) and :80 (HTTP)");
    }
}
