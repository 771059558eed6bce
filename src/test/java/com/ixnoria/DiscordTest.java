/*
 * Starts a loopback HTTPS receiver, points the webhook setting at it, and checks the JSON bodies
 * posted when a legendary spawns and when it is caught. Every request body is queued, and each
 * check polls that queue with a ten-second limit, so a missing post fails instead of hanging. A
 * second session turns rich embeds on, and the spawn post must then be an embed carrying level,
 * nature and ability fields.
 */
package com.ixnoria;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.jupiter.api.Assertions.*;

/** Posts to a local HTTPS receiver whose test certificate the JVM trusts. */
class DiscordTest {
    @TempDir
    Path root;

    @Test
    void spawnsAndCatchesArePosted() throws Exception {
        char[] password = "changeit".toCharArray();
        // The one keystore from the test resources supplies both the server's key and the trust
        // store.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("/webhook.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Replaces the JVM-wide default SSL context, so connections built from the default context
        // trust this store. Nothing here resets it after the test.
        SSLContext.setDefault(ssl);
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // webhook URL is built. A backlog of 0 means the system default.
        HttpsServer receiver = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.setHttpsConfigurator(new HttpsConfigurator(ssl));
        receiver.createContext("/hook", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 sends no body. close ends the exchange so the poster's request
            // completes.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        // The leading spaces match those of the empty webhook line this replaces.
        String hook = "    discord-webhook: \"https://localhost:" + receiver.getAddress().getPort() + "/hook\"";
        try {
            ConsoleSession.config(root, "    discord-webhook: \"\"", hook);
            try (ConsoleSession console = new ConsoleSession(root)) {
                console.run("join Ash op", "spawn mewtwo at 100 64 100");
                // poll returns null after ten seconds without a post, and assertEquals reports
                // that as a mismatch.
                assertEquals("{\"content\":\"A wild **Legendary Mewtwo** appeared in Plains (Overworld) at 100 64 100!\"}", posts.poll(10, TimeUnit.SECONDS));
                console.run("throw Ash mewtwo");
                assertEquals("{\"content\":\"🏆 **Mewtwo** was caught by Ash!\"}", posts.poll(10, TimeUnit.SECONDS));
            }
            // The webhook pair is passed again, together with the pair that switches rich-embeds
            // on.
            ConsoleSession.config(root, "    discord-webhook: \"\"", hook, "  rich-embeds: false", "  rich-embeds: true");
            try (ConsoleSession console = new ConsoleSession(root)) {
                console.run("join Ash op", "spawn mewtwo nature=timid ability=pressure at 100 64 100");
                String rich = posts.poll(10, TimeUnit.SECONDS);
                // Substring checks only fix the leading title; the order of the other fields and
                // any extra fields do not matter.
                assertTrue(rich.startsWith("{\"embeds\":[{\"title\":\"Mewtwo Spawned!\"") && rich.contains("\"color\":16733525")
                        && rich.contains("{\"name\":\"Level\",\"value\":\"10\"")
                        && rich.contains("{\"name\":\"Nature\",\"value\":\"Timid\"") && rich.contains("{\"name\":\"Ability\",\"value\":\"Pressure\""), rich);
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            receiver.stop(0);
        }
    }
}
