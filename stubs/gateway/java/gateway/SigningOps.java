package gateway;

import com.google.gson.JsonObject;

/** Gateway operations: online signing, and the face check that business submissions pass. */
final class SigningOps {

    static void register(final Gateway g) {
        // 5449/A1008: starts an Alipay face check for a name and ID number; the app opens certifyUrl.
        g.on("A1008", "5449", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                if (request.param("fullName") == null || request.param("bodyCardNumber") == null) {
                    return Gateway.fail("100010", "姓名和证件号码不能为空");
                }
                String bizNo = g.newCertify();
                JsonObject reply = Gateway.ok();
                reply.addProperty("bizNo", bizNo);
                reply.addProperty("certifyUrl", g.certifyUrl(bizNo));
                return reply;
            }
        });
        // 5449/A1009: the face check's result, passed only once its certify page was opened.
        g.on("A1009", "5449", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject reply = Gateway.ok();
                reply.addProperty("passed", String.valueOf(g.isVerified(request.param("bizNo"))));
                return reply;
            }
        });
    }
}
