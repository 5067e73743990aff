/*
 * Stand-in for the app's server (com.kt.ktmyr.data.Http) on 127.0.0.1:18080, the URL in
 * res/values/config.xml. The POST endpoints take form fields that the app encrypts with
 * com.kt.ktmyr.data.aes256, decrypt them the same way, keep the user's lines and consents in memory
 * and answer an aes256-encrypted JSON text computed from the request:
 *   api/setting/info          the setting info: lines (plain keys, "Y"/"N"), consents, links, version
 *   api/widget/phoneNumUpdate the widget's line set to the given one; the lines under hidden keys
 *   api/alarm/settingUpdate   the three consents stored; answered with resultCd "0000"
 *   api/widget/info           the remaining data/voice/SMS of the given (or the widget's) line
 * A field that does not decrypt is answered with a failed code. Values and keys that the app
 * compares with hidden strings are written with the same dc expressions. Any GET is a page of the
 * service (the main page, FAQ, licences, menu links); /brand.png is the brand image.
 */
package server;

import com.kt.ktmyr.data.aes256;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xshield.dc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AppServer {
    public static final String BASE = "http://127.0.0.1:18080/";
    static final String CODE_OK = dc.Ȕ̓ɔ͔(-944223269);
    static final String RESULT_OK = dc._̑ǒʒˏ(-695443770);
    public static final String Y = dc._̌ȏ͎ɑ(1312619193);
    public static final String N = dc.Ȕ̓ɔ͔(-944192957);

    /** One of the user's lines with what remains of its plan. */
    public static final class Line {
        public final String telNum, prodNm, bizrNm;
        public boolean rep, widget;
        final int dataMb, dataTotalMb, voiceMin, voiceTotalMin, sms, smsTotal;

        public Line(String telNum, String prodNm, String bizrNm, boolean rep, boolean widget,
                    int dataMb, int dataTotalMb, int voiceMin, int voiceTotalMin, int sms, int smsTotal) {
            this.telNum = telNum;
            this.prodNm = prodNm;
            this.bizrNm = bizrNm;
            this.rep = rep;
            this.widget = widget;
            this.dataMb = dataMb;
            this.dataTotalMb = dataTotalMb;
            this.voiceMin = voiceMin;
            this.voiceTotalMin = voiceTotalMin;
            this.sms = sms;
            this.smsTotal = smsTotal;
        }
    }

    public final List<Line> lines = new CopyOnWriteArrayList<>(List.of(
            new Line("01012345678", "5G 슬림", "Acme 모바일", true, true, 6144, 10240, 150, 300, 80, 100),
            new Line("01098765432", "LTE 베이직", "Acme 모바일", false, false, 512, 2048, 30, 100, 10, 50)));
    public volatile String noticeAlarmYn = Y;
    public volatile String advertAlarmYn = N;
    public volatile String pushAlarmYn = Y;
    public volatile String version = "1.4";
    /** The paths of the API calls served, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final byte[] brand;

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        http.createContext("/", this::page);
        http.createContext("/api/", this::api);
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        brand = png.toByteArray();
    }

    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/brand.png")) {
            send(exchange, "image/png", brand);
        } else {
            String html = "<html><body><h1>" + (path.equals("/") ? "Acme" : path.substring(1)) + "</h1></body></html>";
            send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        String text;
        try {
            JSONObject answer = new JSONObject();
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer.put("code", CODE_OK);
            if (path.endsWith("/setting/info")) {
                settingInfo(answer);
            } else if (path.endsWith("/widget/phoneNumUpdate")) {
                widgetPhoneNumUpdate(form.get("phoneNum"), answer);
            } else if (path.endsWith("/alarm/settingUpdate")) {
                alarmSettingUpdate(form, answer);
            } else if (path.endsWith("/widget/info")) {
                widgetInfo(form.get("phoneNum"), answer);
            } else {
                answer.put("code", "404").put("errorDesc", "없는 요청입니다.");
            }
            text = answer.toString();
        } catch (Exception e) {
            text = "{\"code\":\"400\",\"errorDesc\":\"요청을 읽을 수 없습니다.\"}";
        }
        send(exchange, "text/plain; charset=utf-8", aes256.INSTANCE.enc(text).getBytes(StandardCharsets.UTF_8));
    }

    /** The form's fields, each decrypted. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), aes256.INSTANCE.dec(value));
            }
        }
        return fields;
    }

    private void settingInfo(JSONObject answer) throws Exception {
        JSONArray list = new JSONArray();
        for (Line line : lines) {
            list.put(new JSONObject().put("repCircuitYn", line.rep ? "Y" : "N").put("widgetPhoneNumYn", line.widget ? "Y" : "N")
                    .put("telNum", line.telNum).put("brandImageUrl", BASE + "brand.png")
                    .put("prodNm", line.prodNm).put("bizrNm", line.bizrNm));
        }
        answer.put("resultCd", RESULT_OK).put("resultData", new JSONObject().put("circuitInfoList", list)
                .put("noticeAlarmYn", noticeAlarmYn).put("advertAlarmYn", advertAlarmYn).put("pushAlarmYn", pushAlarmYn)
                .put("myPhoneFaqLink", BASE + "faq").put("opensourceLicenseLink", BASE + "opensource")
                .put("version", version).put("storeType", dc._̑ǒʒˏ(-695441266))
                .put("updateStoreUrl", "market://details?id=com.kt.ktmyr"));
    }

    private void widgetPhoneNumUpdate(String phoneNum, JSONObject answer) throws Exception {
        if (find(phoneNum) == null) {
            answer.put("resultCd", "9001").put("errorDesc", "등록되지 않은 회선입니다.");
            return;
        }
        JSONArray list = new JSONArray();
        for (Line line : lines) {
            line.widget = line.telNum.equals(phoneNum);
            list.put(new JSONObject().put(dc.ʎ̏͌ʓ(-448473446), line.rep ? Y : N).put(dc.ɍȎʒ̎(1178570119), line.widget ? Y : N)
                    .put(dc.ʎ̏͌ʓ(-448487894), line.telNum).put(dc.ʒ͍̒͏(1982058120), BASE + "brand.png")
                    .put(dc.ɍȎʒ̎(1178598031), line.prodNm).put(dc.ʎ̏͌ʓ(-448487134), line.bizrNm));
        }
        answer.put("resultCd", RESULT_OK).put("resultData", new JSONObject().put("circuitInfoList", list));
    }

    private void alarmSettingUpdate(Map<String, String> form, JSONObject answer) throws Exception {
        String notice = form.get("noticeAlarmYn"), advert = form.get("advertAlarmYn"), push = form.get("pushAlarmYn");
        if (!yn(notice) || !yn(advert) || !yn(push)) {
            answer.put("resultCd", "9002").put("resultDesc", "알림 설정 값이 올바르지 않습니다.");
            return;
        }
        noticeAlarmYn = notice;
        advertAlarmYn = advert;
        pushAlarmYn = push;
        answer.put("resultCd", "0000").put("resultData", new JSONObject().put(dc.ȒƏˎ͌(-871527299), notice)
                .put(dc.ʒ͍̒͏(1982070776), advert).put(dc._̌ȏ͎ɑ(1312785345), push));
    }

    private void widgetInfo(String phoneNum, JSONObject answer) throws Exception {
        Line line = find(phoneNum);
        for (Line each : lines) {
            if (line == null && each.widget) {
                line = each;
            }
        }
        if (line == null) {
            answer.put("resultCd", "9001").put("errorDesc", "등록되지 않은 회선입니다.");
            return;
        }
        answer.put("resultCd", RESULT_OK).put("resultData", new JSONObject().put("phoneNum", line.telNum)
                .put("dataRemain", String.format(Locale.ROOT, "%.1fGB", line.dataMb / 1024.0))
                .put("dataRemainPercent", String.valueOf(line.dataMb * 100 / line.dataTotalMb))
                .put("voiceRemain", line.voiceMin + "분").put("voiceRemainPercent", String.valueOf(line.voiceMin * 100 / line.voiceTotalMin))
                .put("smsRemain", line.sms + "건").put("smsRemainPercent", String.valueOf(line.sms * 100 / line.smsTotal))
                .put("menuButtonName_1", "요금 조회").put("menuButtonLink_1", BASE + "bill?tel=" + line.telNum)
                .put("menuButtonName_2", "사용량").put("menuButtonLink_2", BASE + "usage?tel=" + line.telNum)
                .put("menuButtonName_3", "부가서비스").put("menuButtonLink_3", BASE + "addon?tel=" + line.telNum)
                .put("menuButtonName_4", "고객센터").put("menuButtonLink_4", BASE + "help"));
    }

    private Line find(String telNum) {
        for (Line line : lines) {
            if (line.telNum.equals(telNum)) {
                return line;
            }
        }
        return null;
    }

    private static boolean yn(String value) {
        return Y.equals(value) || N.equals(value);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
