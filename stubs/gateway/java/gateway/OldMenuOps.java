package gateway;

import com.google.gson.JsonObject;

/** Gateway operations: the older withdrawal menu, and the app's newest version. */
final class OldMenuOps {

    static void register(final Gateway g) {
        // 5436/A1005: the newest version of the app and where to download it.
        g.on("A1005", "5436", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject version = g.store().root().getAsJsonObject("oldMenu").getAsJsonObject("version");
                JsonObject reply = Gateway.ok();
                reply.addProperty("versionName", version.get("versionName").getAsString());
                reply.addProperty("downloadUrl", version.get("downloadUrl").getAsString());
                return reply;
            }
        });
    }
}
