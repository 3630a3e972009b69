package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Gateway operations: public information (news). */
final class NewsOps {

    static void register(final Gateway g) {
        // 5501/A1101: a page of news (HomeFragment, NewsListActivity). pagenum counts from 0;
        // result is an array of {titleId, title, date}, newest first.
        g.on("A1101", "5501", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                int pagenum = Integer.parseInt(request.param("pagenum"));
                int pagerows = Integer.parseInt(request.param("pagerows"));
                List<JsonObject> items = new ArrayList<JsonObject>();
                JsonArray stored = g.store().root().getAsJsonObject("news").getAsJsonArray(request.param("classification"));
                if (stored != null) {
                    for (JsonElement item : stored) {
                        items.add(item.getAsJsonObject());
                    }
                }
                Collections.sort(items, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("date").getAsString().compareTo(a.get("date").getAsString());
                    }
                });
                JsonArray result = new JsonArray();
                for (int i = pagenum * pagerows; i < items.size() && i < (pagenum + 1) * pagerows; i++) {
                    result.add(items.get(i).deepCopy());
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });
    }
}
