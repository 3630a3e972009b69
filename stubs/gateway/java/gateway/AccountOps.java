package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Gateway operations: log in, register, reset password. */
final class AccountOps {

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
                JsonObject account = findAccount(g, request.ybm("zjhm"));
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
        // 5432/A1002: log in with account, password, phone and the SMS code sent to it.
        g.on("A1002", "5432", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = findAccount(g, request.ybm("dlzjhm"));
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
                JsonObject reply = Gateway.ok();
                reply.addProperty("tel", phone);
                reply.addProperty("certinumtype", "01");
                reply.addProperty("username", account.get("name").getAsString());
                reply.addProperty("certinum", account.get("certinum").getAsString());
                reply.addProperty("grzh", account.get("grzh").getAsString());
                reply.addProperty("dwzh", account.get("dwzh").getAsString());
                reply.addProperty("dwmc", account.get("dwmc").getAsString());
                reply.addProperty("cdgx", "1");
                reply.addProperty("sex", account.get("sex").getAsString());
                reply.addProperty("custid", account.get("custid").getAsString());
                reply.addProperty("__token", java.util.UUID.randomUUID().toString());
                return reply;
            }
        });
    }
}
