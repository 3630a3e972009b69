package gateway;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the fund centre's gateway (https://host/miapp/appid.Axxxx/gateway), which cannot be
 * had here. A plain JDK HTTP server: operations are routed on the URL's A-code plus the buzType
 * parameter, answered by handlers that the area classes (NewsOps, AccountOps, ...) register, from
 * an in-memory state seeded by gateway-data.json. It also stands in for the SMS sender and for the
 * Alipay face check. Every operation but the public ones is made for a logged-in user and needs the
 * __token of that user's last log-in; any other token is answered 299998 (session expired).
 */
public final class Gateway {

    /** One operation: computes the reply from the request and the gateway's state. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    /**
     * The operations (A-code/buzType) that need no log-in: news, policies, downloads, guide and FAQ,
     * outlets, rates and trials, version, register, log-in, password reset, SMS codes, captcha,
     * online signing and the face check. A new public operation is added here.
     */
    private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList(
            "A1101/5501", "A1102/5527",                 // news
            "A1101/5522", "A1102/5522",                 // policies
            "A1103/5529", "A1104/5529",                 // downloads
            "A1105/5530", "A1102/5530",                 // guide and FAQ
            "A1106/5531",                               // outlets
            "A1107/5532",                               // partner developments
            "/5090", "A1209/5081", "A1210/5082",        // rates and trials
            "A1005/5436",                               // version
            "A1001/5431",                               // register
            "A1002/5432", "A1003/5432",                 // log-in, face log-in
            "A1004/5437",                               // password reset
            "A3400/5088",                               // SMS codes (log-in, register, reset, signing)
            "A3201/5431", "A3202/1000",                 // captcha
            "A3104/7021", "A3105/7022",                 // online signing
            "A1008/5449", "A1009/5449"));               // face check

    private final HttpServer server;
    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> certifies = new ConcurrentHashMap<String, Boolean>();
    /** ID number → the __token issued at that user's last log-in. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();

    private Gateway(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts a gateway with a fresh copy of the data file on the port (0 = a free port). */
    public static Gateway start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Gateway gateway = new Gateway(server, Store.load());
        NewsOps.register(gateway);
        AccountOps.register(gateway);
        FundOps.register(gateway);
        SigningOps.register(gateway);
        LoanOps.register(gateway);
        RepayOps.register(gateway);
        WithdrawOps.register(gateway);
        WithdrawMoreOps.register(gateway);
        OldMenuOps.register(gateway);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                gateway.serveGateway(exchange);
            }
        });
        server.createContext("/alipay/certify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                gateway.serveCertify(exchange);
            }
        });
        server.start();
        return gateway;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Gateway gateway = start(port);
        System.out.println("gateway listening on http://127.0.0.1:" + gateway.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Registers an operation; buzType null answers every buzType of that A-code not registered on its own. */
    public void on(String aCode, String buzType, Handler handler) {
        handlers.put(aCode + "/" + buzType, handler);
    }

    /** A success reply: recode "000000" and msg. */
    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("recode", "000000");
        reply.addProperty("msg", "交易成功");
        return reply;
    }

    /** A failure reply: recode, the same value as code (for the Gson-bean screens), and msg. */
    public static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("recode", code);
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    // ---- Sessions ----

    /** Issues the __token of a log-in of the ID number; it replaces the one of its last log-in. */
    public String newSession(String certinum) {
        String token = UUID.randomUUID().toString();
        sessions.put(certinum.toUpperCase(), token);
        return token;
    }

    /** True when the token (which names the user it was issued to) is the one of that user's last log-in. */
    private boolean isSession(String token) {
        return token != null && sessions.containsValue(token);
    }

    // ---- SMS stand-in ----

    /** Makes a random 6-digit code for the phone, logs it as the sent SMS and keeps it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    public boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    public String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- Alipay face-check stand-in ----

    /** Starts a face check and answers its bizNo; opening certifyUrl(bizNo) marks it verified. */
    public String newCertify() {
        String bizNo = UUID.randomUUID().toString().replace("-", "");
        certifies.put(bizNo, Boolean.FALSE);
        return bizNo;
    }

    public boolean isVerified(String bizNo) {
        return bizNo != null && Boolean.TRUE.equals(certifies.get(bizNo));
    }

    public String certifyUrl(String bizNo) {
        return "http://127.0.0.1:" + port() + "/alipay/certify?bizNo=" + bizNo;
    }

    // ---- HTTP ----

    private void serveGateway(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        int at = segments.length - 1;
        while (at > 0 && !"gateway".equals(segments[at])) {
            at--;
        }
        if (at < 1) {
            send(exchange, 404, "text/plain;charset=UTF-8", "not found");
            return;
        }
        // ".../app00035101.A1101/gateway" -> A1101; ".../APP_ID/gateway" has no A-code -> "".
        String app = segments[at - 1];
        String aCode = app.indexOf('.') > -1 ? app.substring(app.lastIndexOf('.') + 1) : "";

        Map<String, String> params = new LinkedHashMap<String, String>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (contentType == null || contentType.contains("application/x-www-form-urlencoded")) {
            readForm(body, params);
        }
        String buzType = params.get("buzType") == null ? null : params.get("buzType").trim();
        System.out.println("gateway " + exchange.getRequestMethod() + " " + aCode + " " + buzType);

        Request request = new Request(aCode, buzType, params);
        Handler handler = handlers.get(aCode + "/" + buzType);
        if (handler == null) {
            handler = handlers.get(aCode + "/" + null);
        }
        JsonObject reply;
        if (handler == null) {
            reply = fail("999999", "未知交易");
        } else if (!PUBLIC.contains(aCode + "/" + buzType) && !isSession(params.get("__token"))) {
            reply = fail("299998", "登录已失效,请重新登录");
        } else {
            try {
                reply = handler.handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail("999999", "网关处理出错");
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString());
    }

    private void serveCertify(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String bizNo = params.get("bizNo");
        System.out.println("alipay certify " + bizNo);
        if (bizNo == null || !certifies.containsKey(bizNo)) {
            send(exchange, 404, "text/html;charset=UTF-8",
                    "<html><head><meta charset=\"UTF-8\"><title>认证失败</title></head><body>认证失败</body></html>");
            return;
        }
        certifies.put(bizNo, Boolean.TRUE);
        send(exchange, 200, "text/html;charset=UTF-8",
                "<html><head><meta charset=\"UTF-8\"><title>认证完成</title></head><body>认证完成</body></html>");
    }

    private static void readForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq > -1 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq > -1 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
