// Stand-in for the app's own API server (every https://<host>/api/... the app calls), which can't be had.
// Answers on 127.0.0.1 with the {code, message, data} envelope that QbikeCallback parses, computed from
// the request and in-memory state; bikes come from bikes.csv.
package com.elnovia.qbike.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

public class ApiServer {

    // codes of net/ResponseCode
    static final int OK = 1000;
    static final int SESSION_TIMEOUT = 1001;
    static final int ERROR = 1005;
    static final int CAPTCHA_NEEDED = 2005;
    static final int WALLET_UNBOUND = 3005;
    static final int TIP = 1008;

    static final double NEAR_METRES = 1000;
    static final double SERVED_METRES = 50000;
    static final int CODES_WITHOUT_CAPTCHA = 3; // codes one phone may ask for within CODE_WINDOW_MS
    static final long CODE_WINDOW_MS = 10 * 60 * 1000;
    static final int REGISTER_REWARD = 500; // 分, for a new customer
    static final int RESERVE_SECONDS = 15 * 60;
    static final int RESERVES_PER_DAY = 5;
    /** Unit price in 分 per PRICE_MINUTES, by bike type. */
    static final Map<String, Integer> PRICES = Map.of("1", 100, "2", 50);
    static final int PRICE_MINUTES = 30;
    static final long DEPOSIT = 29900; // 分
    static final Map<String, String> CHANNELS = Map.of("ali_app", "支付宝", "wx_app", "微信", "qbao_wap", "钱宝");
    /** ID card check characters (GB 11643), by the weighted sum of the first 17 digits mod 11. */
    static final String ID_CHECKS = "10X98765432";
    static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Credit points: a ride ended with the lock shut, and a parking violation reported on the rider's bike. */
    static final int RIDE_CREDIT = 1;
    static final int PARKING_CREDIT = -5;
    static final int PARKING_FEEDBACK = 4; // the feedback type of 违规停车

    /** One endpoint: answers the data of a 1000 envelope, or throws ApiError for another code. */
    interface Endpoint {
        Object handle(Call call);
    }

    record Bike(String bid, String type, double lat, double lng) {
    }

    /** A bike as model/BikeInfo reads it. */
    record BikeInfo(String bid, String type, String lat, String lng, String dist) {
    }

    static class User {
        final String phone;
        int paymentCash; // 押金 0 unpaid, 1 paid, 2 refunded
        long deposit; // 分
        boolean nameAuth;
        long balance; // 分
        String wallet = ""; // bound wallet account
        Reservation reservation;
        LocalDate reserveDay;
        int reservedToday;
        Ride ride;
        final List<Trip> trips = new ArrayList<>();
        final List<Map<String, Object>> entries = new ArrayList<>(); // wallet entries, newest first
        final List<Map<String, Object>> credits = new ArrayList<>(); // credit records, newest first
        final Set<Object> readMessages = new HashSet<>(); // ids of the messages listed to the user

        User(String phone) {
            this.phone = phone;
        }

        Reservation reservation() {
            if (reservation != null && System.currentTimeMillis() >= reservation.until()) {
                reservation = null;
            }
            return reservation;
        }

        int leftCount() {
            return RESERVES_PER_DAY - (LocalDate.now().equals(reserveDay) ? reservedToday : 0);
        }

        /** A new customer until the deposit is paid. */
        boolean newCustomer() {
            return paymentCash != 1;
        }
    }

    record Reservation(Bike bike, double dragLat, double dragLng, long until) {
    }

    /** From the unlock to the return; its track starts at the bike and follows the positions the app sends. */
    static class Ride {
        final Bike bike;
        final String orderId;
        final long start = System.currentTimeMillis();
        final List<double[]> track = new ArrayList<>();
        boolean reported; // a return-failure report froze the account and stopped the bill

        Ride(Bike bike, String orderId) {
            this.bike = bike;
            this.orderId = orderId;
            track.add(new double[] {bike.lat(), bike.lng()});
        }

        void moveTo(double lat, double lng) {
            double[] last = track.get(track.size() - 1);
            if (last[0] != lat || last[1] != lng) {
                track.add(new double[] {lat, lng});
            }
        }

        int seconds() {
            return (int) ((System.currentTimeMillis() - start) / 1000);
        }

        int distance() {
            double metres = 0;
            for (int i = 1; i < track.size(); i++) {
                metres += ApiServer.distance(track.get(i - 1)[0], track.get(i - 1)[1], track.get(i)[0], track.get(i)[1]);
            }
            return (int) Math.round(metres);
        }

        /** The unit price for each PRICE_MINUTES begun. */
        long cost() {
            int units = Math.max(1, (seconds() + PRICE_MINUTES * 60 - 1) / (PRICE_MINUTES * 60));
            return (long) units * PRICES.getOrDefault(bike.type(), 100);
        }
    }

    /** A recharge order (rechargeType 1 deposit, 3 wallet), unpaid until the payment's notice arrives. */
    static class Order {
        final String no = UUID.randomUUID().toString().replace("-", "");
        final User user;
        final int rechargeType;
        final long fee;
        final String channel;
        boolean paid;

        Order(User user, int rechargeType, long fee, String channel) {
            this.user = user;
            this.rechargeType = rechargeType;
            this.fee = fee;
            this.channel = channel;
        }
    }

    record Trip(int id, String bikeId, long cost, long createTime, int useTime, int distance, String points) {
    }

    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String message) {
            this(code, message, "");
        }

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Bike> bikes; // where each bike stands; a returned bike stands where its ride ended
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Long>> codeRequests = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> walletsAwaitingPhone = new HashMap<>(); // UUID -> wallet account
    private final SecureRandom random = new SecureRandom();
    private byte[] apk;
    private int rings;
    private final Map<String, List<Map<String, Object>>> banners = new HashMap<>(); // by "position/popupType"
    private final Set<String> openLocks = new HashSet<>();
    private int lastTripId;
    private final List<Order> orders = new ArrayList<>();
    private Map<String, Object> latestVersion;
    private final List<Map<String, Object>> messages = new ArrayList<>(); // to every user, newest first
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, User> lastRiders = new HashMap<>(); // by bike number, set as a ride ends

    public ApiServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.createContext("/download/", this::download);
        server.createContext("/pay/", this::cashier);
        bikes = loadBikes(Path.of(System.getProperty("qbike.bikes", "stubs/server/bikes.csv")));

        endpoints.put("route/biz/banner/index", this::bannerIndex);
        endpoints.put("route/biz/near", this::near);
        endpoints.put("app/checkUpdate", this::checkUpdate);
        endpoints.put("msg/code/send", this::sendCode);
        endpoints.put("captcha/get", this::captcha);
        endpoints.put("login", this::login);
        endpoints.put("logout", this::logout);
        endpoints.put("open/login", this::walletLogin);
        endpoints.put("user/relieveAccount", call -> {
            call.needUser().wallet = "";
            return null;
        });
        endpoints.put("user/info", this::userInfo);
        endpoints.put("route/biz/message/hasNew", call -> {
            User user = call.needUser();
            return messages.stream().filter(m -> !user.readMessages.contains(m.get("id"))).count();
        });
        endpoints.put("route/biz/message/list", call -> {
            User user = call.needUser();
            Map<String, Object> page = page(messages, call);
            ((List<?>) page.get("result")).forEach(m -> user.readMessages.add(((Map<?, ?>) m).get("id")));
            return page;
        });
        endpoints.put("route/biz/credit/score/list", call -> {
            List<Map<String, Object>> credits = call.needUser().credits;
            return page("2".equals(call.params.get("type"))
                    ? credits.stream().filter(c -> c.get("eventsType").equals("2")).toList() : credits, call);
        });
        endpoints.put("route/biz/customer/service/problem/feedback", this::feedback);
        endpoints.put("route/biz/guide/list", call -> List.of(guide("1", "如何用车", "0", ""),
                guide("2", "押金与退款", "0", ""), guide("3", "计费规则", "0", ""),
                guide("4", "租车协议", "1", url() + "/api/wap/protocal/rental.html")));
        endpoints.put("route/biz/behavior/reward/register",
                call -> call.needUser().newCustomer() ? String.valueOf(REGISTER_REWARD) : "");
        endpoints.put("route/biz/icon/list", call -> List.of(icon("意见反馈", 1), icon("用户指南", 2), icon("在线客服", 3)));
        endpoints.put("route/biz/icon/img", call -> iconImage(call.intParam("linkPage")));
        endpoints.put("route/biz/billing/info", this::billingInfo);
        endpoints.put("route/biz/reserve", this::reserve);
        endpoints.put("route/biz/reserve/cancel", call -> {
            call.reserved();
            call.needUser().reservation = null;
            return null;
        });
        endpoints.put("route/biz/use/ringring", call -> {
            log("ring bike " + call.reserved().bike().bid());
            rings++;
            return null;
        });
        endpoints.put("route/biz/user/status/info", this::userStatus);
        endpoints.put("route/biz/use/wake", this::wake);
        endpoints.put("route/biz/use/callback/status", call -> {
            Ride ride = call.needUser().ride;
            if (ride == null || !ride.orderId.equals(call.param("orderId"))) {
                throw new ApiError(ERROR, "订单不存在");
            }
            return Map.of("orderId", ride.orderId, "isCallback", openLocks.contains(ride.bike.bid()) ? 1 : 0);
        });
        endpoints.put("route/biz/use/back/result", this::backResult);
        endpoints.put("route/biz/use/back/query", call -> {
            User user = call.needUser();
            Trip trip = trip(user, call.param("orderKey"));
            return Map.of("orderKey", String.valueOf(trip.id()), "cost", trip.cost(), "purseBalance", user.balance,
                    "useTime", trip.useTime(), "distance", trip.distance());
        });
        endpoints.put("route/biz/use/back/fail/report", call -> {
            Ride ride = riding(call.needUser());
            ride.reported = true;
            log("return failure of bike " + ride.bike.bid() + " reported with " + call.files.size() + " photos: "
                    + call.param("desc"));
            return null;
        });
        endpoints.put("route/biz/user/trip", call -> page(call.needUser().trips, call));
        endpoints.put("route/biz/user/trip/detail", call -> {
            User user = call.needUser();
            Trip trip = trip(user, call.param("id"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("bikeId", trip.bikeId());
            detail.put("distance", trip.distance());
            detail.put("useTime", trip.useTime());
            detail.put("userMobile", user.phone);
            detail.put("headPortrait", "");
            detail.put("points", trip.points());
            return detail;
        });
        endpoints.put("route/payment/asset/account/user", call -> {
            User user = call.needUser();
            return Map.of("purseBalance", user.balance, "depositBalance", user.deposit);
        });
        endpoints.put("route/payment/purse/detail", call -> page(call.needUser().entries, call));
        endpoints.put("route/biz/get/param", call -> {
            if (!"deposit_amount".equals(call.param("configCode"))) {
                throw new ApiError(ERROR, "参数不存在");
            }
            return Map.of("paramVal", String.valueOf(DEPOSIT));
        });
        endpoints.put("route/biz/cost/recharge", this::recharge);
        endpoints.put("route/biz/order/state", call -> {
            User user = call.needUser();
            Order order = orders.stream().filter(o -> o.user == user && o.no.equals(call.param("orderId")))
                    .findFirst().orElseThrow(() -> new ApiError(ERROR, "订单不存在"));
            return Map.of("state", order.paid ? 2 : 1);
        });
        endpoints.put("route/biz/refund/deposit", call -> {
            User user = call.needUser();
            if (user.paymentCash != 1 || user.ride != null) {
                throw new ApiError(ERROR, user.ride != null ? "您有未结束的行程" : "您未缴纳押金");
            }
            user.entries.add(0, entry("押金退还", "deposit", "押金", user.deposit));
            user.paymentCash = 2;
            user.deposit = 0;
            return null;
        });
        endpoints.put("user/auth/id", call -> {
            User user = call.needUser();
            String id = call.param("idNumber").toUpperCase();
            call.param("fullName");
            boolean valid = id.matches("\\d{17}[\\dX]") && id.charAt(17)
                    == ID_CHECKS.charAt(IntStream.range(0, 17).map(i -> (id.charAt(i) - '0') * ID_WEIGHTS[i]).sum() % 11);
            if (!valid) {
                throw new ApiError(ERROR, "身份证号码不正确");
            }
            user.nameAuth = true;
            return null;
        });
        endpoints.put("user/auth", call -> {
            User user = call.needUser();
            if (call.files.size() < 2) {
                throw new ApiError(ERROR, "请上传证件照");
            }
            log("foreigner identity of " + call.param("realName") + ", " + call.param("nationality") + " "
                    + call.param("idNo") + " with " + call.files.size() + " photos, approved");
            user.nameAuth = true;
            return null;
        });
    }

    public void start() {
        server.start();
        log("listening on " + url() + " with " + bikes.size() + " bikes");
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A newer app version, downloaded from this server as the given package file. */
    public synchronized void setLatestVersion(String version, String desc, byte[] apk, int forceUpgrade) {
        this.apk = apk;
        latestVersion = versionInfo(version, desc, url() + "/download/qbike-" + version + ".apk", forceUpgrade);
    }

    /** The SMS or voice code last sent to the phone, as its owner would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The captcha last drawn for the phone, as its owner would read it off the image. */
    public synchronized String captcha(String phone) {
        return captchas.get(phone);
    }

    /** The bike's lock is shut by hand, as its rider does before returning it. */
    public synchronized void closeLock(String bikeId) {
        openLocks.remove(bikeId);
    }

    /**
     * The payment service's notice that the user's newest order is paid: a deposit order pays the deposit,
     * a wallet order adds to the balance. No payment can be made here, so only a run calls this.
     */
    public synchronized void payLastOrder(String phone) {
        Order order = orders.stream().filter(o -> o.user.phone.equals(phone)).reduce((a, b) -> b).orElseThrow();
        if (order.paid) {
            return;
        }
        order.paid = true;
        if (order.rechargeType == 1) {
            order.user.paymentCash = 1;
            order.user.deposit = order.fee;
        } else {
            order.user.balance += order.fee;
        }
        order.user.entries.add(0, entry(order.rechargeType == 1 ? "押金缴纳" : "余额充值", order.channel,
                CHANNELS.get(order.channel), order.fee));
    }

    /** A message to every user (messageType 3 system, with a title only; 4 activity, with a summary and image). */
    public synchronized void addMessage(int messageType, String title, String contentSummary, String messageImg) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", String.valueOf(messages.size() + 1));
        message.put("pushTime", String.valueOf(System.currentTimeMillis()));
        message.put("messageType", messageType);
        message.put("title", title);
        message.put("contentSummary", contentSummary);
        message.put("messageImg", messageImg);
        messages.add(0, message);
    }

    /** The feedback received, one line each: type, bike, photo count and text. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** How many times a reserved bike was told to ring. */
    public synchronized int rings() {
        return rings;
    }

    /** Marks the user's deposit paid and identity checked and sets the wallet balance (分). */
    public synchronized void setUserPaid(String phone, long balance) {
        User user = users.computeIfAbsent(phone, User::new);
        user.paymentCash = 1;
        user.deposit = DEPOSIT;
        user.nameAuth = true;
        user.balance = balance;
    }

    /**
     * A banner of the position (1 startup, 2 popup) and, for a popup, the popup type it answers (1 first
     * start, 2 a new customer's later start, 3 other later starts; 0 for startup banners). Its target type
     * tells BarnerActivity what a tap opens: 1 targetContent as a web page, 2 as text, 3 messages,
     * 6 sign-in, 7 deposit, 8 identity.
     */
    public synchronized void addBanner(int bannerPosition, int popupType, int targetType, String listImgPath,
            String targetContent, String title) {
        List<Map<String, Object>> list = banners.computeIfAbsent(bannerPosition + "/" + popupType,
                p -> new ArrayList<>());
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("listImgPath", listImgPath);
        banner.put("sort", list.size() + 1);
        banner.put("targetContent", targetContent);
        banner.put("targetType", targetType);
        banner.put("title", title);
        list.add(banner);
    }

    // ---- endpoints

    /** Banners added for the position and popupType (0 when not given), as AdsModel {list: [...]}. */
    private Object bannerIndex(Call call) {
        String key = call.intParam("bannerPosition") + "/" + call.params.getOrDefault("popupType", "0");
        return Map.of("list", new ArrayList<>(banners.getOrDefault(key, List.of())));
    }

    /** NearbyBike: 3 with the bikes within 1000 m, 2 when the nearest is within 50 km, 1 when farther. */
    private Object near(Call call) {
        double lat = call.doubleParam("dragLatitude");
        double lng = call.doubleParam("dragLongitude");
        List<Bike> sorted = new ArrayList<>(bikes);
        sorted.removeIf(this::inUse);
        sorted.sort(Comparator.comparingDouble(b -> distance(lat, lng, b.lat(), b.lng())));
        List<BikeInfo> near = new ArrayList<>();
        for (Bike bike : sorted) {
            long dist = Math.round(distance(lat, lng, bike.lat(), bike.lng()));
            if (dist > NEAR_METRES) {
                break;
            }
            near.add(new BikeInfo(bike.bid(), bike.type(), String.valueOf(bike.lat()), String.valueOf(bike.lng()),
                    String.valueOf(dist)));
        }
        double closest = sorted.isEmpty() ? Double.MAX_VALUE
                : distance(lat, lng, sorted.get(0).lat(), sorted.get(0).lng());
        int status = !near.isEmpty() ? 3 : closest <= SERVED_METRES ? 2 : 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        data.put("closestDistance", status == 1 ? "" : String.valueOf(Math.round(closest)));
        data.put("bikes", near);
        return data;
    }

    /** UpdateInfo: the version set by setLatestVersion, else "0", which no app version is older than. */
    private Object checkUpdate(Call call) {
        return latestVersion != null ? latestVersion : versionInfo("0", "", "", 0);
    }

    /** Sends a 4-digit code (logged here in place of the SMS or voice call); asks for a captcha past the limit. */
    private Object sendCode(Call call) {
        String phone = call.param("mobile");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new ApiError(ERROR, "手机号格式不正确");
        }
        long now = System.currentTimeMillis();
        List<Long> times = codeRequests.computeIfAbsent(phone, p -> new ArrayList<>());
        times.removeIf(t -> now - t > CODE_WINDOW_MS);
        String captcha = call.params.getOrDefault("captcha", "");
        if (times.size() >= CODES_WITHOUT_CAPTCHA) {
            if (captcha.isEmpty()) {
                throw new ApiError(CAPTCHA_NEEDED, "请输入图形验证码");
            }
            if (!captcha.equals(captchas.remove(phone))) {
                throw new ApiError(ERROR, "图形验证码错误");
            }
            times.clear();
        }
        times.add(now);
        String code = digits(4);
        smsCodes.put(phone, code);
        log(("2".equals(call.params.get("type")) ? "voice" : "SMS") + " code for " + phone + ": " + code);
        // "true" shows the rental agreement line to a phone not yet registered
        return String.valueOf(!users.containsKey(phone));
    }

    /** A PNG of 4 new digits for the phone, drawn as seven-segment figures. */
    private Object captcha(Call call) {
        String text = digits(4);
        captchas.put(call.param("mobile"), text);
        log("captcha for " + call.param("mobile") + ": " + text);
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // bits a..g
        int[][] bars = {{1, 0, 8, 2}, {9, 1, 2, 8}, {9, 10, 2, 8}, {1, 18, 8, 2}, {0, 10, 2, 8}, {0, 1, 2, 8},
                {1, 9, 8, 2}}; // x, y, w, h per segment in a 11x20 cell
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x1E, 0x3A, 0x8A));
        for (int i = 0; i < text.length(); i++) {
            int bits = segments[text.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 1) {
                    g.fillRect(10 + i * 28 + bars[s][0] * 2, 4 + bars[s][1] * 2, bars[s][2] * 2, bars[s][3] * 2);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** Signs in with the phone's code; a UUID from open/login binds that wallet account to the phone. */
    private Object login(Call call) {
        String phone = call.param("username");
        if (!call.param("password").equals(smsCodes.get(phone))) {
            throw new ApiError(ERROR, "验证码错误");
        }
        smsCodes.remove(phone);
        User user = users.computeIfAbsent(phone, User::new);
        String wallet = walletsAwaitingPhone.remove(call.params.getOrDefault("UUID", ""));
        if (wallet != null) {
            bindWallet(wallet, user);
        }
        return newSession(call, user);
    }

    private Object logout(Call call) {
        sessions.remove(call.session());
        return null;
    }

    /**
     * The wallet's redirect page: a code is the wallet account it was issued for. A bound account, or
     * one the session's user binds now, signs in (1000); otherwise a UUID awaits a phone (3005).
     */
    private Object walletLogin(Call call) {
        String wallet = call.param("code");
        User user = users.values().stream().filter(u -> wallet.equals(u.wallet)).findFirst().orElse(call.user());
        if (user == null) {
            String uuid = UUID.randomUUID().toString();
            walletsAwaitingPhone.put(uuid, wallet);
            throw new ApiError(WALLET_UNBOUND, "请绑定手机号", Map.of("UUID", uuid));
        }
        bindWallet(wallet, user);
        return newSession(call, user);
    }

    private void bindWallet(String wallet, User user) {
        users.values().forEach(u -> u.wallet = wallet.equals(u.wallet) ? "" : u.wallet);
        user.wallet = wallet;
    }

    /** LoginModel for the user, with a new JSESSIONID also set as a cookie. */
    private Object newSession(Call call, User user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user);
        call.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("JSESSIONID", id);
        model.put("paymentCash", user.paymentCash);
        model.put("nameAuth", user.nameAuth);
        model.put("username", user.phone);
        model.put("qbaoUsername", user.wallet);
        model.put("isNewCustomer", user.newCustomer());
        model.put("state", 0);
        return model;
    }

    private Object userInfo(Call call) {
        User user = call.needUser();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("mobile", user.phone);
        info.put("nameAuth", user.nameAuth);
        info.put("newCustomer", user.newCustomer());
        info.put("paymentCash", user.paymentCash);
        info.put("creditScore", String.valueOf(user.credits.stream()
                .mapToInt(c -> Integer.parseInt((String) c.get("eventsScoreStr"))).sum()));
        info.put("ridingKilometres",
                String.format(Locale.ROOT, "%.3f", user.trips.stream().mapToInt(Trip::distance).sum() / 1000.0));
        info.put("ridingTime", String.valueOf(user.trips.stream().mapToInt(Trip::useTime).sum() / 60));
        return info;
    }

    /**
     * Feedback of type 1 (general) or a problem with a bike (types 2 to 5); a parking violation (4)
     * costs the bike's last rider credit.
     */
    private Object feedback(Call call) {
        call.needUser();
        int type = call.intParam("type");
        String desc = call.param("desc");
        String bikeNum = type == 1 ? "" : bike(call.param("bikeNum")).bid();
        if (type == PARKING_FEEDBACK && lastRiders.containsKey(bikeNum)) {
            credit(lastRiders.get(bikeNum), "违规停车", PARKING_CREDIT);
        }
        feedback.add("type " + type + (bikeNum.isEmpty() ? "" : " bike " + bikeNum) + " with " + call.files.size()
                + " photos: " + desc);
        log("feedback " + feedback.get(feedback.size() - 1));
        return null;
    }

    private static Map<String, Object> guide(String id, String guideName, String desType, String wapUrl) {
        return Map.of("id", id, "sort", id, "guideName", guideName, "desType", desType, "wapUrl", wapUrl);
    }

    private Map<String, Object> icon(String title, int linkPage) {
        return Map.of("title", title, "img", url() + "/api/route/biz/icon/img?linkPage=" + linkPage, "linkPage", linkPage);
    }

    /** A plain placeholder icon: a solid disc, blue, green or orange by the service's page. */
    private static byte[] iconImage(int linkPage) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(new int[] {0x2196F3, 0x4CAF50, 0xFF6008}[Math.floorMod(linkPage - 1, 3)]));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        return png(image);
    }

    private Object billingInfo(Call call) {
        Bike bike = bike(call.param("bikeNum"));
        return Map.of("bikeNum", bike.bid(), "price", PRICES.getOrDefault(bike.type(), 100), "time", PRICE_MINUTES);
    }

    /** ReserveBike; 1008 when the wallet is empty. */
    private Object reserve(Call call) {
        User user = call.needUser();
        Bike bike = bike(call.param("bikeNum"));
        if (user.reservation() != null) {
            throw new ApiError(ERROR, "您已预约了单车");
        }
        if (inUse(bike)) {
            throw new ApiError(ERROR, "该车已被预约");
        }
        if (user.leftCount() <= 0) {
            throw new ApiError(ERROR, "今日预约次数已用完");
        }
        if (user.balance <= 0) {
            throw new ApiError(TIP, "余额不足，请充值");
        }
        user.reservedToday = RESERVES_PER_DAY - user.leftCount() + 1;
        user.reserveDay = LocalDate.now();
        user.reservation = new Reservation(bike, call.doubleParam("dragLatitude"), call.doubleParam("dragLongitude"),
                System.currentTimeMillis() + RESERVE_SECONDS * 1000L);
        return Map.of("bikeNum", bike.bid(), "timeLeft", RESERVE_SECONDS);
    }

    /** UserBikeStatus: 1 while a reservation runs, 2 while riding, 3 once a return failure is reported, else 0. */
    private Object userStatus(Call call) {
        User user = call.needUser();
        Reservation reservation = user.reservation();
        Ride ride = user.ride;
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("userStatus", ride != null ? ride.reported ? 3 : 2 : reservation != null ? 1 : 0);
        status.put("rejectedStatus", user.nameAuth ? 1 : 0);
        status.put("balance", user.balance);
        status.put("maxCount", RESERVES_PER_DAY);
        status.put("leftCount", user.leftCount());
        if (ride != null) {
            status.put("bikeNum", ride.bike.bid());
            status.put("useTime", ride.seconds());
            status.put("distance", ride.distance());
            status.put("cost", ride.cost());
        } else if (reservation != null) {
            status.put("bikeNum", reservation.bike().bid());
            status.put("timeLeft", (int) ((reservation.until() - System.currentTimeMillis()) / 1000));
            status.put("positions", Map.of("dragLatitude", String.valueOf(reservation.dragLat()),
                    "dragLongitude", String.valueOf(reservation.dragLng()),
                    "bikeLatitude", String.valueOf(reservation.bike().lat()),
                    "bikeLongitude", String.valueOf(reservation.bike().lng())));
        }
        return status;
    }

    /** Opens the bike's lock, which the lock does at once, and starts a ride; ReturnCartInfo with the orderId. */
    private Object wake(Call call) {
        User user = call.needUser();
        Bike bike = bike(call.param("bikeId"));
        if (user.ride != null) {
            throw new ApiError(ERROR, "您有未结束的行程");
        }
        if (user.paymentCash != 1 || !user.nameAuth) {
            throw new ApiError(ERROR, "请先缴纳押金并完成实名认证");
        }
        if (user.balance <= 0) {
            throw new ApiError(ERROR, "余额不足，请充值");
        }
        user.reservation = null;
        if (inUse(bike)) {
            throw new ApiError(ERROR, "该车正在被使用");
        }
        user.ride = new Ride(bike, UUID.randomUUID().toString().replace("-", ""));
        openLocks.add(bike.bid());
        log("lock of bike " + bike.bid() + " opened");
        return Map.of("orderId", user.ride.orderId);
    }

    /** ReturnCarResult: 0 while the lock is open; once shut, the ride is paid from the wallet and kept as a trip. */
    private Object backResult(Call call) {
        User user = call.needUser();
        Ride ride = riding(user);
        if (ride.reported || openLocks.contains(ride.bike.bid())) {
            return Map.of("backBikeResult", 0, "orderKey", "");
        }
        StringBuilder points = new StringBuilder();
        for (double[] p : ride.track) {
            points.append('#').append(p[1]).append(',').append(p[0]);
        }
        Trip trip = new Trip(++lastTripId, ride.bike.bid(), ride.cost(), System.currentTimeMillis(), ride.seconds(),
                ride.distance(), points.toString());
        user.trips.add(0, trip);
        user.balance -= trip.cost();
        user.entries.add(0, entry("骑行消费", "purse", "余额", trip.cost()));
        credit(user, "正常还车", RIDE_CREDIT);
        lastRiders.put(ride.bike.bid(), user);
        double[] end = ride.track.get(ride.track.size() - 1);
        bikes.set(bikes.indexOf(ride.bike), new Bike(ride.bike.bid(), ride.bike.type(), end[0], end[1]));
        user.ride = null;
        return Map.of("backBikeResult", 1, "orderKey", String.valueOf(trip.id()));
    }

    /**
     * Wallet order for rechargeType 3 (totalFee 分) or 1 (the deposit); PayData with what each channel
     * needs. The wallet channel pays on the cashier page under /pay/, which leads on to paySuccessUrl once paid.
     */
    private Object recharge(Call call) {
        User user = call.needUser();
        String channel = call.param("payChannel");
        int type = call.intParam("rechargeType");
        long fee = call.intParam("totalFee");
        if (!CHANNELS.containsKey(channel) || (type != 1 && type != 3) || fee <= 0) {
            throw new ApiError(ERROR, "参数错误");
        }
        if (type == 1 && (user.paymentCash == 1 || fee != DEPOSIT)) {
            throw new ApiError(ERROR, user.paymentCash == 1 ? "押金已缴纳" : "押金金额不正确");
        }
        Order order = new Order(user, type, fee, channel);
        orders.add(order);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("bizOrderNo", order.no);
        pay.put("payGateway", url() + "/pay/" + order.no);
        pay.put("paySuccessUrl", url() + "/pay/" + order.no + "/done");
        pay.put("signString", "out_trade_no=" + order.no + "&total_fee=" + fee + "&subject=" + CHANNELS.get(channel));
        return pay;
    }

    // ---- helpers

    /** One page of the list by pageIndex (from 1) and pageSize, as TripListInfo and PurseModel read it. */
    private static Map<String, Object> page(List<?> list, Call call) {
        int size = call.intParam("pageSize");
        int from = Math.min(list.size(), (call.intParam("pageIndex") - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("result", list.subList(from, Math.min(list.size(), from + size)));
        page.put("totalNum", list.size());
        page.put("pageSize", size);
        page.put("totalPage", (list.size() + size - 1) / size);
        return page;
    }

    /** A wallet entry as PurseModel reads it; the amount is positive, its text says which way it went. */
    private static Map<String, Object> entry(String bizTypeText, String channel, String channelText, long amount) {
        return Map.of("bizTypeText", bizTypeText, "stateText", "交易成功", "channel", channel,
                "channelText", channelText, "amount", amount, "transTime", System.currentTimeMillis());
    }

    /** A credit record as CreditPointsList reads it; eventsType 2 marks a negative one. */
    private static void credit(User user, String creditEvents, int score) {
        user.credits.add(0, Map.of("createTime", System.currentTimeMillis(), "creditEvents", creditEvents,
                "eventsScoreStr", (score > 0 ? "+" : "") + score, "eventsType", score < 0 ? "2" : "1"));
    }

    private Ride riding(User user) {
        if (user.ride == null) {
            throw new ApiError(ERROR, "没有进行中的行程");
        }
        return user.ride;
    }

    /** The user's trip whose id (also its orderKey) is given. */
    private Trip trip(User user, String id) {
        return user.trips.stream().filter(t -> String.valueOf(t.id()).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(ERROR, "行程不存在"));
    }

    private boolean inUse(Bike bike) {
        return reservedBy(bike) != null || users.values().stream().anyMatch(u -> u.ride != null && u.ride.bike == bike);
    }

    private Bike bike(String bid) {
        return bikes.stream().filter(b -> b.bid().equals(bid)).findFirst()
                .orElseThrow(() -> new ApiError(ERROR, "单车不存在"));
    }

    private User reservedBy(Bike bike) {
        return users.values().stream().filter(u -> u.reservation() != null && u.reservation().bike() == bike)
                .findFirst().orElse(null);
    }

    private String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    private static Map<String, Object> versionInfo(String version, String desc, String downloadUrl, int forceUpgrade) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", version);
        info.put("desc", desc);
        info.put("downloadUrl", downloadUrl);
        info.put("forceUpgrade", forceUpgrade);
        return info;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static List<Bike> loadBikes(Path file) {
        List<Bike> list = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",");
                if (f.length == 4) {
                    list.add(new Bike(f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()),
                            Double.parseDouble(f[3].trim())));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("bikes file " + file.toAbsolutePath(), e);
        }
        return list;
    }

    static void log(String line) {
        System.out.println("[ApiServer] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = path.startsWith("/api/") ? endpoints.get(path.substring(5)) : null;
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            if (endpoint == null) {
                status = 404;
                throw new ApiError(ERROR, "no such endpoint: " + path);
            }
            Call call = new Call(exchange);
            synchronized (this) {
                Object data = endpoint.handle(call);
                if (data instanceof byte[] image) {
                    send(exchange, 200, "image/png", image);
                    return;
                }
                envelope.put("code", OK);
                envelope.put("message", "成功");
                envelope.put("data", data == null ? "" : data);
            }
        } catch (ApiError e) {
            envelope.put("code", e.code);
            envelope.put("message", e.getMessage());
            envelope.put("data", e.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope.put("code", ERROR);
            envelope.put("message", String.valueOf(e));
            envelope.put("data", "");
        }
        send(exchange, status, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        log(exchange.getRequestMethod() + " " + path + " -> " + status + " " + envelope.get("code"));
    }

    /** The package file of the version set by setLatestVersion. */
    private void download(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (this) {
            file = apk;
        }
        exchange.getRequestBody().readAllBytes();
        send(exchange, file == null ? 404 : 200, "application/vnd.android.package-archive",
                file == null ? new byte[0] : file);
        log("GET " + exchange.getRequestURI().getPath() + " -> " + (file == null ? 404 : 200));
    }

    /**
     * The wallet's cashier, a payment service that is not rebuilt: its page names the order, and once a run
     * has marked the order paid it leads on to the order's paySuccessUrl.
     */
    private void cashier(HttpExchange exchange) throws IOException {
        String no = exchange.getRequestURI().getPath().substring(5).replace("/done", "");
        Order order;
        synchronized (this) {
            order = orders.stream().filter(o -> o.no.equals(no)).findFirst().orElse(null);
        }
        exchange.getRequestBody().readAllBytes();
        if (order != null && order.paid && !exchange.getRequestURI().getPath().endsWith("/done")) {
            exchange.getResponseHeaders().set("Location", "/pay/" + no + "/done");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String text = order == null ? "订单不存在" : "钱宝支付 ¥" + order.fee / 100.0 + (order.paid ? " 已支付" : " 待支付");
        send(exchange, order == null ? 404 : 200, "text/html;charset=UTF-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: its parameters from query string and form body, its headers and its session. */
    class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<byte[]> files = new ArrayList<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1),
                        type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        /** Text parts go to params, file parts (those with a filename) to files; the body is read as Latin-1. */
        private void parseMultipart(String body, String boundary) {
            for (String part : body.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)); // less the CRLF
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.add(bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(ERROR, "缺少参数：" + name);
            }
            return value;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(ERROR, "参数错误：" + name);
            }
        }

        double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(ERROR, "参数错误：" + name);
            }
        }

        /** The JSESSIONID in the Cookie header that names a session, or null. */
        String session() {
            for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : cookies.split("[;,]")) {
                    String c = cookie.trim();
                    if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) {
                        return c.substring(11);
                    }
                }
            }
            return null;
        }

        /** The user of the call's session, or null. */
        User user() {
            return sessions.get(session());
        }

        /** The session's user; a call that needs one answers 1001 without it. */
        User needUser() {
            User user = user();
            if (user == null) {
                throw new ApiError(SESSION_TIMEOUT, "登录已过期，请重新登录");
            }
            if (user.ride != null && !user.ride.reported && header("latitude") != null) {
                user.ride.moveTo(Double.parseDouble(header("latitude")), Double.parseDouble(header("longitude")));
            }
            return user;
        }

        /** The session user's running reservation; 1005 without one. */
        Reservation reserved() {
            Reservation reservation = needUser().reservation();
            if (reservation == null) {
                throw new ApiError(ERROR, "没有预约的单车");
            }
            return reservation;
        }
    }
}
