// A stand-in for the payment server, which can't be had here (see README, "Stand-ins").
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the payment server, for tests and the start command: a small HTTP server on
 * 127.0.0.1 that answers the calls the SDK makes (event batches, SDK config, PAY of flows V1 and V2)
 * from the request it gets, and keeps every request for its user to read.
 *
 * PAY answers follow the requested payment mode: UPI_INTENT opens the target app with an upi://pay
 * intent carrying the order and amount, UPI_COLLECT is a collect, PAY_PAGE opens a page on this
 * server; a request it can't read gets HTTP 400 with {"success":false,...}.
 */
public final class PaymentServerStub {
    public static final String EVENTS_PATH = "/apis/pg-ingestion/client/v1/events/batch";
    public static final String CONFIG_PATH = "/apis/pg-ingestion/client/v1/sdk/config";
    public static final String PAY_V1_PATH = "/apis/pg/v1/pay";
    public static final String PAY_V2_PATH = "/apis/pg/v2/pay";
    public static final String PAY_PAGE_PATH = "/pg/page";

    /** One request the server got. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** What the SDK config call answers. */
    public volatile int eventBatchSize = 10;
    public volatile String localEventLimit = "";

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Starts on a free port and points the SDK's base URLs at it; gives the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String baseUrl = baseUrl();
        System.setProperty("com.valdano.android.sdk.uatBaseUrl", baseUrl);
        System.setProperty("com.valdano.android.sdk.productionBaseUrl", baseUrl);
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of the requests got so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests got so far on one path. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Request got = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body);
        requests.add(got);
        try {
            switch (path) {
                case EVENTS_PATH:
                    JSONArray events = new JSONObject(body).getJSONArray("events");
                    send(exchange, 200, new JSONObject().put("success", true).put("received", events.length()));
                    break;
                case CONFIG_PATH:
                    send(exchange, 200, new JSONObject().put("eventBatchSize", eventBatchSize)
                            .put("localEventLimit", localEventLimit));
                    break;
                case PAY_V1_PATH: {
                    // {"request": Base64 of {"merchantId","merchantTransactionId","amount",
                    // "paymentInstrument":{"type","targetApp"}}}
                    String decoded = new String(Base64.getMimeDecoder().decode(
                            new JSONObject(body).getString("request")), StandardCharsets.UTF_8);
                    JSONObject request = new JSONObject(decoded);
                    JSONObject instrument = request.getJSONObject("paymentInstrument");
                    pay(exchange, request.getString("merchantId"), request.getString("merchantTransactionId"),
                            String.valueOf(request.getLong("amount")), instrument);
                    break;
                }
                case PAY_V2_PATH: {
                    // headers X-MERCHANT-ID, X-ORDER-ID; body {"token","paymentMode":{"type","targetApp"}}
                    JSONObject request = new JSONObject(body);
                    String orderId = got.header("X-ORDER-ID");
                    if (orderId == null || request.getString("token").isEmpty()) {
                        throw new IllegalArgumentException("order or token missing");
                    }
                    pay(exchange, got.header("X-MERCHANT-ID"), orderId, null,
                            request.getJSONObject("paymentMode"));
                    break;
                }
                case PAY_PAGE_PATH: {
                    byte[] page = ("<html><body><h1>Pay " + exchange.getRequestURI().getQuery()
                            + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html");
                    exchange.sendResponseHeaders(200, page.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(page);
                    }
                    break;
                }
                default:
                    send(exchange, 404, error("NOT_FOUND", path));
            }
        } catch (Exception e) {
            send(exchange, 400, error("BAD_REQUEST", String.valueOf(e.getMessage())));
        }
    }

    private void pay(HttpExchange exchange, String merchantId, String orderId, String amount,
                     JSONObject paymentMode) throws Exception {
        String type = paymentMode.getString("type");
        JSONObject instrument = new JSONObject().put("type", type);
        switch (type) {
            case "UPI_INTENT":
                StringBuilder uri = new StringBuilder("upi://pay?pa=").append(encode(merchantId + "@stub"))
                        .append("&pn=").append(encode(merchantId)).append("&tr=").append(encode(orderId));
                if (amount != null) {
                    // the request's amount is in paise, the intent's in rupees
                    uri.append("&am=").append(new java.math.BigDecimal(amount).movePointLeft(2).toPlainString());
                }
                uri.append("&cu=INR");
                instrument.put("intentUrl", uri.toString())
                        .putOpt("targetPackageName", paymentMode.optString("targetApp", null));
                break;
            case "UPI_COLLECT":
                break;
            case "PAY_PAGE":
                String url = baseUrl() + PAY_PAGE_PATH + "?merchantId=" + encode(merchantId)
                        + "&orderId=" + encode(orderId) + (amount != null ? "&amount=" + encode(amount) : "");
                instrument.put("redirectInfo", new JSONObject().put("url", url));
                break;
            default:
                send(exchange, 400, error("PAYMENT_MODE_NOT_SUPPORTED", type));
                return;
        }
        send(exchange, 200, new JSONObject().put("success", true).put("code", "SUCCESS")
                .put("data", new JSONObject().put("merchantId", merchantId)
                        .put("merchantTransactionId", orderId).put("instrumentResponse", instrument)));
    }

    private static JSONObject error(String code, String message) throws IOException {
        try {
            return new JSONObject().put("success", false).put("code", code).put("message", message);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static void send(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
