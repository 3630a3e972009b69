package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gateway operations: log in, register, reset password, face log-in. Registered accounts are added
 * to the Store's "accounts" array, and resets change it, for the gateway's run.
 */
final class AccountOps {

    /** The reply of a successful log-in (A1002, and the face log-in A1003): the account's profile and a new session. */
    static JsonObject loggedIn(Gateway g, JsonObject account) {
        JsonObject reply = Gateway.ok();
        reply.addProperty("tel", account.get("phone").getAsString());
        reply.addProperty("certinumtype", "01");
        reply.addProperty("username", account.get("name").getAsString());
        reply.addProperty("certinum", account.get("certinum").getAsString());
        reply.addProperty("grzh", account.get("grzh").getAsString());
        reply.addProperty("dwzh", account.get("dwzh").getAsString());
        reply.addProperty("dwmc", account.get("dwmc").getAsString());
        reply.addProperty("cdgx", "1");
        reply.addProperty("sex", account.get("sex").getAsString());
        reply.addProperty("custid", account.get("custid").getAsString());
        reply.addProperty("__token", g.newSession(account.get("certinum").getAsString()));
        return reply;
    }

    /** The stored account with this ID number (any case), or null. */
    static JsonObject findAccount(Gateway g, String certinum) {
        if (certinum == null) {
            return null;
        }
        for (JsonElement element : g.store().root().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("certinum").getAsString().equalsIgnoreCase(certinum.trim())) {
                return account;
            }
        }
        return null;
    }

    /** The stored account a log-in names: by its ID number, or by its phone for an 11-character account. */
    static JsonObject findLoginAccount(Gateway g, String userId) {
        if (userId != null && userId.trim().length() == 11) {
            for (JsonElement element : g.store().root().getAsJsonArray("accounts")) {
                if (element.getAsJsonObject().get("phone").getAsString().equals(userId.trim())) {
                    return element.getAsJsonObject();
                }
            }
            return null;
        }
        return findAccount(g, userId);
    }

    static void register(final Gateway g) {
        // 5088/A3400: an SMS code to the phone of an identity (login, register, reset, link...).
        // For a login (flag 6) the phone must be the account's own.
        g.on("A3400", "5088", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String phone = request.ybm("sjhm");
                if (phone == null || !phone.matches("1[0-9]{10}")) {
                    return Gateway.fail("100001", "手机号码不正确");
                }
                JsonObject account = "6".equals(request.ybm("flag"))
                        ? findLoginAccount(g, request.ybm("zjhm")) : findAccount(g, request.ybm("zjhm"));
                if ("6".equals(request.ybm("flag"))
                        && (account == null || !phone.equals(account.get("phone").getAsString()))) {
                    return Gateway.fail("100002", "账号与手机号码不匹配");
                }
                g.sendCode(phone);
                JsonObject reply = Gateway.ok();
                reply.addProperty("grzh", account == null ? "" : account.get("grzh").getAsString());
                return reply;
            }
        });
        // 5432/A1002: log in with account (ID number or phone), password, phone and the SMS code sent to it.
        g.on("A1002", "5432", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = findLoginAccount(g, request.ybm("dlzjhm"));
                if (account == null || !account.get("password").getAsString().equals(request.ybm("dlmm"))) {
                    return Gateway.fail("100003", "账号或密码错误");
                }
                String phone = request.ybm("dlsjh");
                if (!account.get("phone").getAsString().equals(phone)) {
                    return Gateway.fail("100002", "账号与手机号码不匹配");
                }
                if (!g.checkCode(phone, request.ybm("dxyzm"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                return loggedIn(g, account);
            }
        });
        // 5431/A1001: registers an account (RegisterActivity) with the SMS code sent to its phone.
        // It has no fund account yet, so its account fields are empty.
        g.on("A1001", "5431", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String certinum = request.ybm("certinum");
                String name = request.ybm("accname");
                String phone = request.ybm("sjhm");
                String password = request.ybm("pwd");
                if (certinum == null || !certinum.matches("[0-9]{17}[0-9X]")) {
                    return Gateway.fail("100005", "证件号码不正确");
                }
                if (findAccount(g, certinum) != null) {
                    return Gateway.fail("100006", "该证件号码已注册");
                }
                if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                    return Gateway.fail("100007", "姓名和密码不能为空");
                }
                if (!g.checkCode(phone, request.ybm("actmp100"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                JsonObject account = new JsonObject();
                account.addProperty("name", name);
                account.addProperty("certinum", certinum);
                account.addProperty("phone", phone);
                account.addProperty("password", password);
                account.addProperty("grzh", "");
                account.addProperty("custid", "");
                account.addProperty("dwzh", "");
                account.addProperty("dwmc", "");
                // The 17th digit of the ID number is odd for a man ("1") and even for a woman ("2").
                account.addProperty("sex", (certinum.charAt(16) - '0') % 2 == 1 ? "1" : "2");
                g.store().root().getAsJsonArray("accounts").add(account);
                return Gateway.ok();
            }
        });
        // 5437/A1004: sets a new login password for the account whose name, ID number and phone
        // (tel) match. FindPsdActivity sends xingming, password and the SMS code (vercode), which
        // must be the one sent to that phone; FindPsdSubActivity sends xm and newpassword only.
        g.on("A1004", "5437", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = findAccount(g, request.ybm("zjhm"));
                String name = request.ybm("xingming") != null ? request.ybm("xingming") : request.ybm("xm");
                String phone = request.param("tel");
                String password = request.ybm("password") != null ? request.ybm("password") : request.ybm("newpassword");
                if (account == null || !account.get("name").getAsString().equals(name)
                        || !account.get("phone").getAsString().equals(phone)) {
                    return Gateway.fail("100008", "姓名、证件号码与预留手机号码不一致");
                }
                if (request.ybm("xingming") != null && !g.checkCode(phone, request.ybm("vercode"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                if (password == null || password.isEmpty()) {
                    return Gateway.fail("100007", "新密码不能为空");
                }
                account.addProperty("password", password);
                return Gateway.ok();
            }
        });
        // 5432/A1003: face log-in (LoginSlActivity): logs in the account of the ID number and name
        // once the face check bizNo (5449/A1008) made for that ID number has been passed in Alipay.
        g.on("A1003", "5432", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = findAccount(g, request.ybm("dlzjhm"));
                if (account == null || !account.get("name").getAsString().equals(request.ybm("xingming"))) {
                    return Gateway.fail("100009", "姓名与证件号码不匹配");
                }
                if (!g.isVerified(request.ybm("bizNo"))) {
                    return Gateway.fail("100011", "人脸认证未通过");
                }
                if (!account.get("certinum").getAsString().equalsIgnoreCase(SigningOps.certifiedFor(g, request.ybm("bizNo")))) {
                    return Gateway.fail("100012", "人脸认证与证件号码不符");
                }
                return loggedIn(g, account);
            }
        });
    }
}
