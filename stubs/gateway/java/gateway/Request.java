package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriza.sxszgjj.Common.Util.AESUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One gateway request: its A-code and buzType, and its parameters (query string and form body),
 * with the values the app encrypts (BaseApp.aes, AESUtils) decrypted; a plain value is taken as it is.
 */
public final class Request {

    private final String aCode;
    private final String buzType;
    private final Map<String, String> params;
    private JsonObject ybmapMessage;

    Request(String aCode, String buzType, Map<String, String> params) {
        this.aCode = aCode;
        this.buzType = buzType;
        this.params = params;
    }

    /** The A-code of the URL (".../app00035101.A1101/gateway" gives "A1101"); "" when the URL has none. */
    public String aCode() {
        return aCode;
    }

    /** The buzType parameter, trimmed. */
    public String buzType() {
        return buzType;
    }

    /** A top-level parameter, decrypted; null when absent. */
    public String param(String name) {
        return decrypt(params.get(name));
    }

    /** A value of the ybmapMessage JSON object, decrypted; null when absent. */
    public String ybm(String key) {
        if (ybmapMessage == null) {
            String text = params.get("ybmapMessage");
            ybmapMessage = text == null || text.trim().isEmpty()
                    ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        JsonElement value = ybmapMessage.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return decrypt(value.getAsString());
    }

    /**
     * Undoes AESUtils.encrypt (AES/ECB/PKCS5Padding, Base64 without line breaks). A value that does
     * not decrypt, or whose decryption does not encrypt back to it, was sent plain.
     */
    static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(AESUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String again = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            return again.equals(value) ? plain : value;
        } catch (Exception e) {
            return value;
        }
    }
}
