// Stand-in, on this machine, for the outside place-search, geocoder and weather
// services the app calls (they cannot be reached here). Used by the tests and the
// start command. Everything it answers comes from the small table below or is computed.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 18089;

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static ExecutorService executor;

    // id, country code, label, latitude, longitude
    private static final Object[][] PLACES = {
        {"NT_IST01", "TUR", "Turkey, Istanbul, Kadikoy", 40.99, 29.03},
        {"NT_IST02", "TUR", "Turkey, Istanbul, Besiktas", 41.04, 29.01},
        {"NT_ANK01", "TUR", "Turkey, Ankara, Cankaya", 39.92, 32.85},
        {"NT_BER01", "DEU", "Germany, Berlin, Berlin", 52.52, 13.40},
        {"NT_LON01", "GBR", "United Kingdom, England, London", 51.51, -0.13},
        {"NT_TOS01", "NOR", "Norway, Troms, Tromso", 69.65, 18.96},
        {"NT_CAI01", "EGY", "Egypt, Cairo, Cairo", 30.04, 31.24},
        {"NT_SAO01", "BRA", "Brazil, Sao Paulo, Sao Paulo", -23.55, -46.63},
        {"NT_TYO01", "JPN", "Japan, Tokyo, Tokyo", 35.68, 139.69},
        {"NT_SYD01", "AUS", "Australia, New South Wales, Sydney", -33.87, 151.21},
        {"NT_LAX01", "USA", "United States, California, Los Angeles", 34.05, -118.24},
        {"NT_NBO01", "KEN", "Kenya, Nairobi, Nairobi", -1.29, 36.82},
    };

    private static final String CODE_TABLE = "113 Sunny;116 Partly cloudy;119 Cloudy;122 Overcast;143 Mist;"
        + "176 Patchy rain possible;179 Patchy snow possible;182 Patchy sleet possible;"
        + "185 Patchy freezing drizzle possible;200 Thundery outbreaks possible;227 Blowing snow;230 Blizzard;248 Fog;"
        + "260 Freezing fog;263 Patchy light drizzle;266 Light drizzle;281 Freezing drizzle;"
        + "284 Heavy freezing drizzle;293 Patchy light rain;296 Light rain;299 Moderate rain at times;"
        + "302 Moderate rain;305 Heavy rain at times;308 Heavy rain;311 Light freezing rain;"
        + "314 Moderate or heavy freezing rain;317 Light sleet;320 Moderate or heavy sleet;323 Patchy light snow;"
        + "326 Light snow;329 Patchy moderate snow;332 Moderate snow;335 Patchy heavy snow;338 Heavy snow;"
        + "350 Ice pellets;353 Light rain shower;356 Moderate or heavy rain shower;359 Torrential rain shower;"
        + "362 Light sleet showers;365 Moderate or heavy sleet showers;368 Light snow showers;"
        + "371 Moderate or heavy snow showers;374 Light showers of ice pellets;"
        + "377 Moderate or heavy showers of ice pellets;386 Patchy light rain with thunder;"
        + "389 Moderate or heavy rain with thunder;392 Patchy light snow with thunder;"
        + "395 Moderate or heavy snow with thunder";
    // codes that need freezing weather (snow, sleet, ice pellets, freezing drizzle/rain/fog)
    private static final String COLD_CODES = " 179 182 185 227 230 260 281 284 311 314 317 320 323 326 329 332 335 338"
        + " 350 362 365 368 371 374 377 392 395 ";
    private static final Map<Integer, String> DESC = new LinkedHashMap<>();
    private static final List<Integer> WARM = new ArrayList<>();
    private static final List<Integer> COLD = new ArrayList<>(List.of(143, 248));
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    static {
        for (String entry : CODE_TABLE.split(";")) {
            int code = Integer.parseInt(entry.substring(0, 3));
            DESC.put(code, entry.substring(4));
            if (COLD_CODES.contains(" " + code + " ")) {
                COLD.add(code);
            } else if (code > 122) {
                WARM.add(code);
            }
        }
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not bind port " + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * Only three paths are served; any other path gives 404, and a RuntimeException from a handler
     * becomes a 500 with the exception text.
     */
    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/suggest.json" -> suggest(ex, q);
                case "/geocode.json" -> geocode(ex, q.get("locationid"));
                case "/weather.ashx" -> weather(ex, q);
                default -> send(ex, 404, Map.of("error", "not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void suggest(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.get("query");
        if (query == null) {
            send(ex, 400, Map.of("error", "missing query parameter"));
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Object[] p : PLACES) {
            String label = (String) p[2];
            // Place search only looks at the twelve labels in the table, matching by
            // case-insensitive substring, and returns at most the first five in table order,
            // unlike a real place search.
            if (list.size() < 5 && label.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                list.add(map("label", label, "language", "en", "countryCode", p[1], "locationId", p[0],
                    "matchLevel", "city"));
            }
        }
        send(ex, 200, map("suggestions", list));
    }

    private static void geocode(HttpExchange ex, String id) throws IOException {
        List<Object> views = new ArrayList<>();
        for (Object[] p : PLACES) {
            if (p[0].equals(id)) {
                Map<String, Object> location = map("LocationId", p[0], "LocationType", "area",
                    "DisplayPosition", map("Latitude", p[3], "Longitude", p[4]), "Address", map("Label", p[2]));
                Map<String, Object> result = map("Relevance", 1.0, "MatchLevel", "city", "Location", location);
                views.add(map("_type", "SearchResultsViewType", "ViewId", 0, "Result", List.of(result)));
            }
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        send(ex, 200, map("Response", map("MetaInfo", map("Timestamp", now), "View", views)));
    }

    /**
     * Reads only the q and num_of_days parameters and ignores any others sent. A q that is not
     * "lat,lon" within ±90/±180 gives the 400 error body, and num_of_days is clamped to 1..14,
     * with 14 when it is missing or not a number.
     */
    private static void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] parts = q.getOrDefault("q", "").split(",", -1);
        double lat = number(parts[0]);
        double lon = parts.length == 2 ? number(parts[1]) : Double.NaN;
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            String msg = "Unable to find any matching weather location to the query submitted!";
            send(ex, 400, map("data", map("error", List.of(map("msg", msg)))));
            return;
        }
        double n = number(q.getOrDefault("num_of_days", "14"));
        int days = Double.isNaN(n) ? 14 : (int) Math.max(1, Math.min(14, n));
        // Every date and hour here is UTC, whatever the place's own time zone, unlike a real
        // weather service reporting local time.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        Map<String, Object> current = sample(lat, lon, now.toLocalDate(), now.getHour(), true);
        current.put("observation_time", now.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
        List<Object> weather = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            List<Object> hourly = new ArrayList<>();
            IntSummaryStatistics temps = new IntSummaryStatistics();
            int uv = 1;
            for (int hour = 0; hour < 24; hour += 3) {
                Map<String, Object> h = sample(lat, lon, date, hour, false);
                temps.accept(Integer.parseInt((String) h.get("tempC")));
                uv = Math.max(uv, Integer.parseInt((String) h.get("uvIndex")));
                hourly.add(h);
            }
            weather.add(map("date", date.toString(), "maxtempC", "" + temps.getMax(), "mintempC", "" + temps.getMin(),
                "avgtempC", "" + Math.round(temps.getAverage()), "uvIndex", "" + uv, "hourly", hourly));
        }
        String query = String.format(Locale.ROOT, "Lat %.2f and Lon %.2f", lat, lon);
        send(ex, 200, map("data", map("request", List.of(map("type", "LatLon", "query", query)),
            "current_condition", List.of(current), "weather", weather)));
    }

    // The whole model: a deterministic function of (lat, lon, date, hour).
    private static Map<String, Object> sample(double lat, double lon, LocalDate date, int hour, boolean current) {
        // Values come from a hash, not from observations. The hour hash varies per three-hour
        // slot, while the day hash (hour -1) is shared by every slot of that date for the base
        // wind, humidity and pressure, so one place and UTC date always give the same forecast.
        long h = hash(lat, lon, date.toEpochDay(), hour);
        long day = hash(lat, lon, date.toEpochDay(), -1);
        double season = 0.15 * lat * Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0);
        double diurnal = 4 * Math.cos(2 * Math.PI * (hour - 15) / 24.0);
        double noise = bits(h, 0, 1000) / 1000.0 * 3 - 1.5;
        int temp = (int) Math.round(30 - 0.45 * Math.abs(lat) + season + diurnal + noise);
        int r = bits(h, 10, 100);
        int code = r < 55 ? 113 + 3 * (r % 4)
            : temp < 1 ? COLD.get(bits(h, 17, COLD.size())) : WARM.get(bits(h, 17, WARM.size()));
        boolean wet = code > 122 && code != 143 && code != 248 && code != 260;
        int kmph = 3 + bits(day, 0, 20) + bits(h, 24, 6);
        int deg = Math.floorMod(bits(day, 8, 360) + bits(h, 30, 41) - 20, 360);
        int cloud = code == 113 ? bits(h, 44, 11) : code == 116 ? 20 + bits(h, 44, 31) : 65 + bits(h, 44, 36);
        double sun = hour > 6 && hour < 18 ? Math.sin(Math.PI * (hour - 6) / 12.0) : 0;
        String desc = code == 113 && (hour < 6 || hour >= 20) ? "Clear" : DESC.get(code);
        Map<String, Object> m = current
            ? map("observation_time", "", "temp_C", "" + temp, "temp_F", "" + Math.round(temp * 1.8 + 32))
            : map("time", "" + hour * 100, "tempC", "" + temp);
        m.putAll(map("weatherCode", "" + code, "weatherDesc", List.of(map("value", desc)),
            "windspeedMiles", "" + Math.round(kmph * 0.621), "windspeedKmph", "" + kmph,
            "winddirDegree", "" + deg, "winddir16Point", POINTS[(int) Math.round(deg / 22.5) % 16],
            "precipMM", String.format(Locale.ROOT, "%.1f", wet ? 0.1 + bits(h, 50, 60) / 10.0 : 0.0),
            "humidity", "" + Math.min(100, 45 + bits(day, 20, 25) + bits(h, 36, 10) + (wet ? 15 : 0)),
            "visibility", "" + (code == 143 || code == 248 || code == 260 ? 2 : wet ? 7 : 10),
            "pressure", "" + (1003 + bits(day, 30, 22) + bits(h, 40, 4) - (wet ? 6 : 0)),
            "cloudcover", "" + cloud, "FeelsLikeC", "" + (temp - (kmph > 15 ? 1 + (kmph - 15) / 8 : 0)),
            "uvIndex", "" + (1 + Math.round((1 - Math.abs(lat) / 90) * 8 * sun * (1 - cloud / 200.0)))));
        return m;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static long hash(double lat, double lon, long epochDay, int hour) {
        long x = Math.round(lat * 10_000) * 3_600_001L + Math.round(lon * 10_000);
        x = x * 1_000_003L + epochDay * 31 + hour + 0x9E3779B97F4A7C15L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }

    private static int bits(long h, int shift, int mod) {
        return (int) Math.floorMod(h >>> shift, (long) mod);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                m.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
