package gateway;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Gateway operations: online signing (image captcha, bank-card check, setting the fund password),
 * and the face check that business submissions pass. State under the data key "signing":
 * bankCards (ID number → bank card on file), and at run time captcha (the image captcha shown last),
 * certifies (bizNo → ID number), verified (ID numbers whose identity was checked by card or face)
 * and signed (ID number → reserved phone). The fund password set here is written into the
 * account's fundPassword, which the business screens' checks read.
 */
final class SigningOps {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static JsonObject signing(Gateway g) {
        return g.store().root().getAsJsonObject("signing");
    }

    private static JsonObject child(Gateway g, String key) {
        JsonObject signing = signing(g);
        if (!signing.has(key)) {
            signing.add(key, new JsonObject());
        }
        return signing.getAsJsonObject(key);
    }

    private static void markVerified(Gateway g, String certinum) {
        child(g, "verified").addProperty(certinum.toUpperCase(), true);
    }

    private static boolean isVerified(Gateway g, String certinum) {
        return child(g, "verified").has(certinum.toUpperCase());
    }

    /** The ID number a face check (5449/A1008) was started for, or null. */
    static String certifiedFor(Gateway g, String bizNo) {
        JsonObject certifies = child(g, "certifies");
        return bizNo != null && certifies.has(bizNo) ? certifies.get(bizNo).getAsString().trim() : null;
    }

    /** The stored account with this ID number and name, or null. */
    private static JsonObject account(Gateway g, String name, String certinum) {
        JsonObject account = AccountOps.findAccount(g, certinum);
        if (account == null || !account.get("name").getAsString().equals(name)) {
            return null;
        }
        return account;
    }

    /** A PNG of the text, Base64. */
    private static String image(String text) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        graphics.drawString(text, 14, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    static void register(final Gateway g) {
        final Random random = new Random();
        // 5449/A1008: starts an Alipay face check for a name and ID number; the app opens certifyUrl.
        g.on("A1008", "5449", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                if (request.param("fullName") == null || request.param("bodyCardNumber") == null) {
                    return Gateway.fail("100010", "姓名和证件号码不能为空");
                }
                String bizNo = g.newCertify();
                child(g, "certifies").addProperty(bizNo, request.param("bodyCardNumber"));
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
                String bizNo = request.param("bizNo");
                boolean passed = g.isVerified(bizNo);
                if (passed && child(g, "certifies").has(bizNo)) {
                    markVerified(g, child(g, "certifies").get(bizNo).getAsString());
                }
                JsonObject reply = Gateway.ok();
                reply.addProperty("passed", String.valueOf(passed));
                return reply;
            }
        });
        // 5431/A3201: a new image captcha (QyjbxxActivity); the text is kept for the check.
        g.on("A3201", "5431", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
                }
                signing(g).addProperty("captcha", text.toString());
                JsonObject reply = Gateway.ok();
                reply.addProperty("imgbase64", image(text.toString()));
                return reply;
            }
        });
        // "1000 "/A3202: checks the typed captcha against the one shown last (any case).
        g.on("A3202", "1000", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String typed = request.param("imgcheckid");
                if (!signing(g).has("captcha") || typed == null
                        || !signing(g).get("captcha").getAsString().equalsIgnoreCase(typed)) {
                    return Gateway.fail("100020", "图形验证码错误");
                }
                return Gateway.ok();
            }
        });
        // 7021/A3104: the bank-card check of online signing (QyyhrzActivity): the card must be the
        // one on file for that name and ID number.
        g.on("A3104", "7021", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String certinum = request.ybm("zjhm");
                JsonObject account = account(g, request.ybm("xingming"), certinum);
                if (account == null) {
                    return Gateway.fail("100021", "姓名与证件号码不符");
                }
                JsonObject cards = child(g, "bankCards");
                String card = request.ybm("yhkh");
                if (!cards.has(account.get("certinum").getAsString())
                        || !cards.get(account.get("certinum").getAsString()).getAsString().equals(card)) {
                    return Gateway.fail("100022", "银行卡信息验证不通过");
                }
                markVerified(g, certinum);
                return Gateway.ok();
            }
        });
        // 7022/A3105: signs the account online and sets its fund password, after the identity was
        // checked (card or face), with the reserved phone and the SMS code sent to it.
        g.on("A3105", "7022", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String certinum = request.ybm("zjhm");
                JsonObject account = account(g, request.ybm("xingming"), certinum);
                if (account == null) {
                    return Gateway.fail("100021", "姓名与证件号码不符");
                }
                if (!isVerified(g, certinum)) {
                    return Gateway.fail("100023", "请先完成身份认证");
                }
                String tel = request.ybm("tel");
                if (!account.get("phone").getAsString().equals(tel)) {
                    return Gateway.fail("100024", "预留手机号码不正确");
                }
                if (!g.checkCode(tel, request.ybm("yzm"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                String password = request.ybm("mima");
                if (password == null || !password.matches("[0-9]{6}")) {
                    return Gateway.fail("100025", "密码由6位数字组成");
                }
                account.addProperty("fundPassword", password);
                child(g, "signed").addProperty(account.get("certinum").getAsString(), tel);
                return Gateway.ok();
            }
        });
    }
}
