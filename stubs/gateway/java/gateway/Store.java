package gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The gateway's state: the classpath resource /gateway-data.json (stubs/gateway/data), read anew
 * for each gateway, one top-level key per area ("news", "accounts", ...). Handlers read and change it.
 */
public final class Store {

    private final JsonObject root;

    private Store(JsonObject root) {
        this.root = root;
    }

    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/gateway-data.json");
        if (in == null) {
            throw new IOException("gateway-data.json not on the classpath");
        }
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    /** The whole state; each area's part is under its own top-level key. */
    public JsonObject root() {
        return root;
    }
}
