/*
 * Sends spawn and outcome announcements to Discord webhook URLs without making callers wait. post
 * and postOutcome filter on settings and on https, build a JSON body either from a text template
 * or as a rich embed, and add it to a bounded queue that a single daemon thread drains and POSTs.
 * start must run before anything is queued, because both posting methods return early while not
 * running. stop discards pending messages and lets the worker exit, and when the queue is full the
 * oldest message is evicted and counted as a drop.
 */
package com.ixnoria.mod.announce;

import com.ixnoria.common.tracker.SpawnRecord;
import com.ixnoria.common.util.DiscordMessage;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.config.DiscordIntegrationSettings;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DiscordWebhook {
    private DiscordWebhook() {}

    /**
     * Used both as the client's connect timeout and as the per-request timeout in send.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final int QUEUE_CAPACITY = 64;
    private static final int DROP_LOG_INTERVAL = 25;

    /**
     * Bounded, so a stalled endpoint cannot pile up messages; enqueue evicts the oldest entry
     * instead of blocking the caller.
     */
    private static final BlockingQueue<Message> QUEUE = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private static final AtomicInteger DROPPED = new AtomicInteger();

    private static volatile HttpClient client;
    /**
     * Identity of the current worker. drain exits once this no longer points at itself, which
     * retires an old thread after stop followed by start.
     */
    private static volatile Thread worker;
    private static volatile boolean running;

    private record Message(String url, String json) {}

    /**
     * Does nothing while already running. Otherwise it resets the queue and drop count so a
     * restart begins empty, then builds a fresh client and a daemon worker that does not keep the
     * JVM alive.
     */
    public static synchronized void start() {
        if (running) return;
        running = true;
        QUEUE.clear();
        DROPPED.set(0);
        client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
        worker = new Thread(DiscordWebhook::drain, "IxnoRia-Discord");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Anything queued but unsent is lost here. The interrupt wakes the worker out of its poll, and
     * a send already under way holds its own reference to the client.
     */
    public static synchronized void stop() {
        running = false;
        QUEUE.clear();
        Thread t = worker;
        if (t != null) t.interrupt();
        worker = null;
        client = null;
    }

    public static void post(String url, String template, SpawnRecord record, int x, int y, int z) {
        // With no settings, the enabled check is skipped and the template path is always taken, so
        // the color argument goes unused.
        post(url, template, record, x, y, z, null, 0xFFFFAA00);
    }

    public static void post(String url, String template, SpawnRecord record, int x, int y, int z, DiscordIntegrationSettings settings, int categoryColor) {
        if (url == null || url.isBlank() || !running) return;
        
        if (settings != null && !settings.enabled()) return;

        // Only https URLs are accepted. Anything else is logged with the record's category, not
        // the URL, and dropped.
        if (!url.startsWith("https://")) {
            IxnoRia.LOGGER.warn("Ignoring a discord-webhook for '{}' that isn't an https:// url",
                    record.category());
            return;
        }

        String json;
        if (settings != null && settings.richEmbeds()) {
            json = buildRichEmbedJson(record, x, y, z, categoryColor);
        } else {
            // Prefix the species name with its traits (boss, shiny, legendary, ...)
            String speciesName = record.species();
            if (record.traits() != null && !record.traits().isBlank()) {
                List<String> traits = new ArrayList<>();
                // Traits are a comma list, trimmed and lower-cased, so " Boss,SHINY" yields [boss,
                // shiny]; blank pieces are skipped.
                for (String t : record.traits().split(",")) {
                    String clean = t.trim().toLowerCase(Locale.ROOT);
                    if (!clean.isEmpty()) traits.add(clean);
                }
                
                // Labels come out in this fixed order regardless of input order, and each appears
                // once even if repeated. Shiny shows if either the flag or the trait says so:
                // traits "shiny,boss" on species S give "Boss ✨ Shiny S".
                List<String> parts = new ArrayList<>();
                if (traits.contains("boss")) parts.add("Boss");
                if (record.shiny() || traits.contains("shiny")) parts.add("✨ Shiny");
                if (traits.contains("legendary")) parts.add("Legendary");
                if (traits.contains("mythic") || traits.contains("mythical")) parts.add("Mythic");
                if (traits.contains("ultra-beast") || traits.contains("ultrabeast")) parts.add("Ultra-Beast");
                if (traits.contains("ancient")) parts.add("Ancient");
                if (traits.contains("starter")) parts.add("Starter");
                
                if (!parts.isEmpty()) {
                    speciesName = String.join(" ", parts) + " " + speciesName;
                }
            } else if (record.shiny()) {
                speciesName = "✨ Shiny " + speciesName;
            }

            // The template gets the decorated name plus prettified biome and world ids; the
            // category is passed as is.
            json = DiscordMessage.body(DiscordMessage.render(template,
                    speciesName,
                    record.category(),
                    pretty(record.biome()),
                    pretty(record.world()),
                    x, y, z));
        }
        
        // A null body from the renderer means nothing is queued.
        if (json == null) return;
        enqueue(new Message(url, json));
    }

    /**
     * Unlike post, a null settings object suppresses the message here. The three known outcomes
     * are matched case-insensitively and each is gated by its own setting; any other string takes
     * the despawn wording and color but is not gated by postDespawns.
     */
    public static void postOutcome(String url, SpawnRecord record, String outcome, String by, DiscordIntegrationSettings settings, int color) {
        if (url == null || url.isBlank() || !running || settings == null || !settings.enabled()) return;
        if (!url.startsWith("https://")) return;
        
        boolean isCatch = "caught".equalsIgnoreCase(outcome);
        boolean isDefeat = "defeated".equalsIgnoreCase(outcome);
        boolean isDespawn = "despawned".equalsIgnoreCase(outcome);

        if (isCatch && !settings.postCaptures()) return;
        if (isDefeat && !settings.postDefeats()) return;
        if (isDespawn && !settings.postDespawns()) return;
        
        // A missing or blank actor is shown as "someone".
        String actionPhrase = isCatch ? "was caught by " + (by != null && !by.isBlank() ? by : "someone") + "!" :
                              isDefeat ? "was defeated by " + (by != null && !by.isBlank() ? by : "someone") + "!" :
                              "despawned.";
        
        String shinyPrefix = record.shiny() ? "✨ Shiny " : "";
        
        String json;
        if (settings.richEmbeds()) {
            // Fixed colors per outcome; the color parameter is not consulted.
            int embedColor = isCatch ? 0x55FF55 : isDefeat ? 0xFF5555 : 0xAAAAAA;
            // The JSON is assembled by hand, so every text value goes through
            // DiscordMessage.escape before landing inside a string.
            json = "{\"embeds\":[{" +
                    "\"title\":\"" + DiscordMessage.escape("🏆 " + shinyPrefix + record.species() + " " + (isCatch ? "Caught" : isDefeat ? "Defeated" : "Despawned")) + "\"," +
                    "\"description\":\"**" + DiscordMessage.escape(shinyPrefix + record.species()) + "** " + DiscordMessage.escape(actionPhrase) + "\"," +
                    "\"color\":" + embedColor + "," +
                    "\"footer\":{\"text\":\"CobbleTracker\"}}]}";
        } else {
            json = DiscordMessage.body("🏆 **" + shinyPrefix + record.species() + "** " + actionPhrase);
        }
        enqueue(new Message(url, json));
    }

    /**
     * Category, biome and coordinates are always present. Level, nature and ability are appended
     * only when details exist and are non-empty, each with a leading comma so the array stays
     * valid.
     */
    private static String buildRichEmbedJson(SpawnRecord record, int x, int y, int z, int color) {
        StringBuilder sb = new StringBuilder();
        String shinyPrefix = record.shiny() ? "✨ Shiny " : "";
        String title = shinyPrefix + record.species() + " Spawned!";
        String description = "A wild **" + shinyPrefix + record.species() + "** was detected in the world!";
        // Keeps the low 24 bits: the default 0xFFFFAA00 becomes 0xFFAA00, i.e. 16755200.
        int embedColor = color & 0xFFFFFF;

        sb.append("{\"embeds\":[{");
        sb.append("\"title\":\"").append(DiscordMessage.escape(title)).append("\",");
        sb.append("\"description\":\"").append(DiscordMessage.escape(description)).append("\",");
        sb.append("\"color\":").append(embedColor).append(",");
        sb.append("\"fields\":[");
        
        sb.append("{\"name\":\"Category\",\"value\":\"").append(DiscordMessage.escape(pretty(record.category()))).append("\",\"inline\":true},");
        sb.append("{\"name\":\"Biome\",\"value\":\"").append(DiscordMessage.escape(pretty(record.biome()))).append("\",\"inline\":true},");
        sb.append("{\"name\":\"Coordinates\",\"value\":\"").append(x).append(", ").append(y).append(", ").append(z).append("\",\"inline\":true}");
        
        if (record.details() != null && !record.details().isEmpty()) {
            if (record.details().level() > 0) {
                sb.append(",{\"name\":\"Level\",\"value\":\"").append(record.details().level()).append("\",\"inline\":true}");
            }
            if (!record.details().nature().isEmpty()) {
                sb.append(",{\"name\":\"Nature\",\"value\":\"").append(DiscordMessage.escape(pretty(record.details().nature()))).append("\",\"inline\":true}");
            }
            if (!record.details().ability().isEmpty()) {
                sb.append(",{\"name\":\"Ability\",\"value\":\"").append(DiscordMessage.escape(pretty(record.details().ability()))).append("\",\"inline\":true}");
            }
        }

        sb.append("],\"footer\":{\"text\":\"CobbleTracker\"}");
        sb.append("}]}");
        return sb.toString();
    }

    /**
     * Never blocks: when full, the oldest message is removed to make room for the new one, and the
     * eviction is counted.
     */
    private static void enqueue(Message message) {
        if (QUEUE.offer(message)) return;
        QUEUE.poll();
        QUEUE.offer(message);
        countDrop();
    }

    private static void countDrop() {
        // Logs on the 1st, 26th, 51st and later drops, where n % 25 == 1, so a sustained backlog
        // is reported without flooding the log.
        int n = DROPPED.incrementAndGet();
        if (n % DROP_LOG_INTERVAL == 1) {
            IxnoRia.LOGGER.warn("Discord webhook is falling behind - {} announcement(s) dropped so far", n);
        }
    }

    /**
     * Runs on the worker thread. The one-second poll timeout lets the loop re-check running and
     * its own identity even when nothing arrives, so it ends within about a second of stop.
     */
    private static void drain() {
        Thread self = Thread.currentThread();
        while (running && worker == self) {
            Message message;
            try {
                message = QUEUE.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the flag before exiting. An interrupt re-raised by send also ends the
                // loop here on the next poll.
                self.interrupt();
                return;
            }
            if (message != null) send(message);
        }
    }

    private static void send(Message message) {
        // Local copy, because stop may null the field at any moment.
        HttpClient http = client;
        if (http == null) return;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(message.url()))
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "IxnoRia")
                    .POST(HttpRequest.BodyPublishers.ofString(message.json()))
                    .build();
            // The response body is discarded. A non-2xx status is only logged, and messages are
            // never retried.
            HttpResponse<Void> response = http.send(request, HttpResponse.BodyHandlers.discarding());
            int status = response.statusCode();
            if (status < 200 || status >= 300) {
                IxnoRia.LOGGER.warn("Discord webhook returned HTTP {}", status);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Only the exception's class name is logged, not its message.
            IxnoRia.LOGGER.warn("Discord webhook post failed: {}", e.getClass().getSimpleName());
        }
    }

    /**
     * Drops everything up to the first colon, turns underscores into spaces and upper-cases just
     * the first letter, so "ns:warm_ocean" becomes "Warm ocean". Null or empty input gives "".
     */
    public static String pretty(String id) {
        if (id == null || id.isEmpty()) return "";
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        s = s.replace('_', ' ');
        return s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
