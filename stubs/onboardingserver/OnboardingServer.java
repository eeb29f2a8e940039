/*
 * STAND-IN: a small working replacement of the onboarding server that the app's HTTP client
 * (ApiService) talks to; the real server cannot be had here. Plain JDK HTTP server on a loopback
 * port, JSON through Gson, state kept in memory. It reads no document: the document fields come
 * from what the onboarding carried (the user id) and their confidence from the uploaded image's
 * contrast. Start: see README ("Onboarding server stand-in").
 */
package onboardingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Answers each request from one handler that strips leading slashes from the path and routes it by
 * exact match: onboarding/start and sign-in/start (the latter only for a user id already recorded)
 * create a session under a random UUID token, and every other path needs the Authorization header
 * value, taken as sent, to be such a token. A session started for sign-in may use only sign-in/
 * paths and an onboarding session only onboarding/ paths, while user/detail serves either. The
 * onboarding calls fill the session's images, liveness images and reviewed items, and
 * onboarding/verify, which needs all of them, records the user under the reviewed name that
 * sign-in/verify and user/detail later read. Failures come back as a JSON errorCode with a
 * matching status; a missing field, unparsable JSON or bad Base64 raises a runtime exception that
 * becomes 400 INVALID_REQUEST, and calls with nothing to return get an empty body.
 */
public class OnboardingServer {

    private static final String[] POSITIONS = {"TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT"};

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Users who completed onboarding, by user id: their user name. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    private static class Session {
        final boolean signIn;
        final String userId;
        byte[] frontImage;
        byte[] backImage;
        byte[] faceImage;
        JsonArray livenessImages;
        JsonArray reviewedItems;

        Session(boolean signIn, String userId) {
            this.signIn = signIn;
            this.userId = userId;
        }
    }

    private static class HttpError extends Exception {
        final int status;
        final String code;

        HttpError(int status, String code) {
            this.status = status;
            this.code = code;
        }
    }

    /** Listens on the loopback address at the given port (0 picks a free one). */
    public OnboardingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public OnboardingServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        OnboardingServer server = new OnboardingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("Onboarding server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            JsonObject body = "POST".equals(exchange.getRequestMethod()) ? readBody(exchange) : new JsonObject();
            answer = route(path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (HttpError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            answer = error;
        } catch (RuntimeException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "INVALID_REQUEST");
            answer = error;
        }
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject readBody(HttpExchange exchange) {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private JsonElement route(String path, JsonObject body, String token) throws HttpError {
        switch (path) {
            case "onboarding/start":
                return startSession(false, userId(body));
            case "sign-in/start":
                if (!users.containsKey(userId(body))) {
                    throw new HttpError(HttpURLConnection.HTTP_NOT_FOUND, "USER_NOT_FOUND");
                }
                return startSession(true, userId(body));
        }
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new HttpError(HttpURLConnection.HTTP_UNAUTHORIZED, "UNAUTHORIZED");
        }
        if (path.startsWith("sign-in/") && !session.signIn || path.startsWith("onboarding/") && session.signIn) {
            throw new HttpError(HttpURLConnection.HTTP_UNAUTHORIZED, "UNAUTHORIZED");
        }
        switch (path) {
            case "onboarding/generate/liveness-positions":
                return livenessPositions();
            case "onboarding/upload/document-images":
                session.frontImage = bytes(body, "frontImage");
                session.backImage = bytes(body, "backImage");
                return documentFields(session);
            case "onboarding/upload/face-image":
            case "sign-in/upload/face-image":
                session.faceImage = bytes(body, "image");
                return null;
            case "onboarding/upload/liveness-images":
                session.livenessImages = body.getAsJsonArray("images");
                return null;
            case "onboarding/review":
                session.reviewedItems = body.getAsJsonArray("items");
                return null;
            case "onboarding/verify":
                if (session.frontImage == null || session.backImage == null || session.faceImage == null
                        || session.livenessImages == null || session.livenessImages.size() == 0 || session.reviewedItems == null) {
                    throw new HttpError(HttpURLConnection.HTTP_BAD_REQUEST, "ONBOARDING_INCOMPLETE");
                }
                users.put(session.userId, reviewedName(session));
                return null;
            case "sign-in/verify":
                if (session.faceImage == null) {
                    throw new HttpError(HttpURLConnection.HTTP_BAD_REQUEST, "SIGN_IN_INCOMPLETE");
                }
                return userData(session);
            case "user/detail":
                if (!users.containsKey(session.userId)) {
                    throw new HttpError(HttpURLConnection.HTTP_NOT_FOUND, "USER_NOT_FOUND");
                }
                return userData(session);
            default:
                throw new HttpError(HttpURLConnection.HTTP_NOT_FOUND, "INVALID_REQUEST");
        }
    }

    private static String userId(JsonObject body) {
        return body.get("userId").getAsString();
    }

    private static byte[] bytes(JsonObject body, String name) {
        return Base64.getDecoder().decode(body.get(name).getAsString());
    }

    private JsonObject startSession(boolean signIn, String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(signIn, userId));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    /** Eight segments of 1000 ms; no target repeats within three consecutive segments. */
    private JsonObject livenessPositions() {
        JsonArray segments = new JsonArray();
        List<String> recent = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            String position;
            do {
                position = POSITIONS[random.nextInt(POSITIONS.length)];
            } while (recent.contains(position));
            recent.add(position);
            if (recent.size() > 2) {
                recent.remove(0);
            }
            JsonObject segment = new JsonObject();
            segment.addProperty("targetPosition", position);
            segment.addProperty("duration", 1000);
            segments.add(segment);
        }
        JsonObject answer = new JsonObject();
        answer.add("segments", segments);
        return answer;
    }

    /**
     * Field values from the user id the onboarding started with; each field's region is a band of
     * the front image and its confidence that band's contrast.
     */
    private JsonObject documentFields(Session session) throws HttpError {
        BufferedImage front = decode(session.frontImage);
        String id = session.userId.toUpperCase(Locale.ROOT);
        JsonArray viz = new JsonArray();
        viz.add(field(front, "document_number", id, 0));
        viz.add(field(front, "name", session.userId, 1));
        JsonArray mrz = new JsonArray();
        mrz.add(field(front, "mrz_document_number", id.replaceAll("[^A-Z0-9]", "<"), 2));
        mrz.add(field(front, "mrz_name", id.replaceAll("[^A-Z0-9]", "<") + "<<", 3));
        JsonObject answer = new JsonObject();
        answer.add("visualInspectionZone", viz);
        answer.add("machineReadableZone", mrz);
        return answer;
    }

    private static BufferedImage decode(byte[] image) throws HttpError {
        try {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            if (decoded != null) {
                return decoded;
            }
        } catch (IOException ignored) {
            // answered below
        }
        throw new HttpError(HttpURLConnection.HTTP_BAD_REQUEST, "INVALID_REQUEST");
    }

    /** Band {@code index} of four horizontal bands; confidence = luminance standard deviation / 64, at most 1. */
    private static JsonObject field(BufferedImage image, String key, String value, int index) {
        int x = image.getWidth() / 10;
        int width = image.getWidth() - 2 * x;
        int height = Math.max(1, image.getHeight() / 4);
        int y = Math.min(index * height, image.getHeight() - height);
        double sum = 0;
        double squares = 0;
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                int rgb = image.getRGB(column, row);
                double luminance = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                sum += luminance;
                squares += luminance * luminance;
            }
        }
        double count = (double) width * height;
        double deviation = Math.sqrt(Math.max(0, squares / count - (sum / count) * (sum / count)));
        JsonObject roi = new JsonObject();
        roi.addProperty("x", x);
        roi.addProperty("y", y);
        roi.addProperty("width", width);
        roi.addProperty("height", height);
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("value", value);
        field.addProperty("confidence", (float) Math.min(1, deviation / 64));
        field.add("roi", roi);
        return field;
    }

    /** The reviewed "name" field's value, else the user id. */
    private static String reviewedName(Session session) {
        for (JsonElement item : session.reviewedItems) {
            JsonObject reviewed = item.getAsJsonObject();
            if ("name".equals(reviewed.get("key").getAsString()) && reviewed.has("value")) {
                return reviewed.get("value").getAsString();
            }
        }
        return session.userId;
    }

    private JsonObject userData(Session session) throws HttpError {
        String username = users.get(session.userId);
        if (username == null) {
            throw new HttpError(HttpURLConnection.HTTP_NOT_FOUND, "USER_NOT_FOUND");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", session.userId);
        answer.addProperty("username", username);
        return answer;
    }
}
