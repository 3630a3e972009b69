/*
 * Serves canned public information and loan trials from the JSON tree in the gateway's store, with
 * one handler per A-code and buzType pair. List pages are sorted newest first by comparing date
 * strings, then sliced from pagenum times pagerows. Articles are found by matching titleId across
 * the lists whose classification starts with a given prefix. Loan trials round the months up to
 * whole years and take the first rate band whose maxYears reaches that term. Repayments are
 * computed in double and rounded half up to two decimals.
 */
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Gateway operations: public information. News and policies (key "news", one list per
 * classification: 01xx news, 02xx policies), downloads ("infoDownloads", 03xx), the service guide
 * and FAQ ("infoGuide", by strucid; its "agreements" hold the signing agreement), service outlets
 * ("infoOutlets", by area), partner developments ("infoProjects"), loan rates by term ("infoRates")
 * and the loan trials computed from them.
 */
final class NewsOps {

    static void register(final Gateway g) {
        // 5501/A1101: a page of news (HomeFragment, NewsListActivity). pagenum counts from 0;
        // result is an array of {titleId, title, date}, newest first.
        g.on("A1101", "5501", page(g, "news", false));
        // 5522/A1101: a page of policies (NewsZcfgListActivity, 0201-0204); 280001 when the page is empty.
        g.on("A1101", "5522", page(g, "news", true));
        // 5529/A1103: a page of downloads (CyxzActivity, 0301-0304).
        g.on("A1103", "5529", page(g, "infoDownloads", false));

        // A1102: one article by titleId (NewsDetailsActivity, ZcDetailsActivity); the buzType names its
        // list: 5527 news, 5522 policy, 5530 guide, FAQ or agreement. result {titleId, title, date, content}.
        g.on("A1102", "5527", article(g, "news", "01"));
        g.on("A1102", "5522", article(g, "news", "02"));
        g.on("A1102", "5530", article(g, "infoGuide", ""));
        // 5529/A1104: one download (CyxzDetailsActivity), with its fileName and fileUrl.
        g.on("A1104", "5529", article(g, "infoDownloads", ""));

        // 5530/A1105: the service guide (strucid 4) or the FAQ (strucid 3), as {titleId, title}.
        g.on("A1105", "5530", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonArray result = new JsonArray();
                JsonArray stored = g.store().root().getAsJsonObject("infoGuide").getAsJsonArray(request.param("strucid"));
                if (stored != null) {
                    for (JsonElement item : stored) {
                        result.add(summary(item.getAsJsonObject()));
                    }
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });

        // 5531/A1106: the service outlets of an area (WdcxTabActivity): {name, address, phone, worktime}.
        g.on("A1106", "5531", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonArray stored = g.store().root().getAsJsonObject("infoOutlets").getAsJsonArray(request.param("area"));
                JsonObject reply = Gateway.ok();
                reply.add("result", stored == null ? new JsonArray() : stored.deepCopy());
                return reply;
            }
        });

        // 5532/A1107: the partner developments (LpcxActivity), each an array of {name, title, info}.
        g.on("A1107", "5532", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject reply = Gateway.ok();
                reply.add("result", g.store().root().getAsJsonArray("infoProjects").deepCopy());
                return reply;
            }
        });

        // 5090 (URL without A-code): the fund and commercial loan rates for a term in years (HkssActivity).
        g.on("", "5090", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject rates = rates(g, request.param("loanDuration"));
                if (rates == null) {
                    return Gateway.fail("280002", "请选择贷款期限");
                }
                JsonObject result = new JsonObject();
                result.add("surplusLoanInterestRate", rates.get("surplusLoanInterestRate"));
                result.add("commercialLoanInterestRate", rates.get("commercialLoanInterestRate"));
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });

        // 5081/A1209: the fund loan trial (DkedssActivity): loanAmount, loanDuration in months,
        // repaymentType; the monthly repayment and total at the fund rate, and both rates of the term.
        g.on("A1209", "5081", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                BigDecimal amount = number(request.param("loanAmount"));
                int months = months(request.param("loanDuration"));
                String type = request.param("repaymentType");
                JsonObject rates = months < 1 ? null : rates(g, String.valueOf((months + 11) / 12));
                if (amount == null || amount.signum() <= 0 || rates == null || !isRepaymentType(type)) {
                    return Gateway.fail("280002", "试算参数有误");
                }
                BigDecimal[] fund = repayment(amount, number(rates.get("surplusLoanInterestRate").getAsString()), months, type);
                JsonObject result = new JsonObject();
                result.add("surplusLoanInterestRate", rates.get("surplusLoanInterestRate"));
                result.add("commercialLoanInterestRate", rates.get("commercialLoanInterestRate"));
                result.addProperty("monthRepaymentAmount", fund[0].toPlainString());
                result.addProperty("repaymentSum", fund[1].toPlainString());
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });

        // 5082/A1210: the fund loan against a commercial loan (DksssdbjActivity): the fund loan's
        // monthly repayment and total as sent (monthRepaymentAmount, repaymentSum, from 5081/A1209),
        // the commercial loan's computed from commercialLoanAmount at the rate given, and the
        // commercial minus the fund figures.
        g.on("A1210", "5082", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                BigDecimal amount = number(request.param("commercialLoanAmount"));
                BigDecimal commercialRate = number(request.param("commercialLoanInterestRate"));
                BigDecimal[] fund = {number(request.param("monthRepaymentAmount")), number(request.param("repaymentSum"))};
                int months = months(request.param("loanDuration"));
                String type = request.param("repaymentType");
                if (amount == null || amount.signum() <= 0 || commercialRate == null || fund[0] == null
                        || fund[1] == null || months < 1 || !isRepaymentType(type)) {
                    return Gateway.fail("280002", "试算参数有误");
                }
                BigDecimal[] commercial = repayment(amount, commercialRate, months, type);
                JsonObject result = new JsonObject();
                result.addProperty("surplusMonthRepaymentAmount", fund[0].toPlainString());
                result.addProperty("commercialMonthRepaymentAmount", commercial[0].toPlainString());
                result.addProperty("balanceMonthRepaymentAmount", commercial[0].subtract(fund[0]).toPlainString());
                result.addProperty("surplusRepaymentSum", fund[1].toPlainString());
                result.addProperty("commercialRepaymentSum", commercial[1].toPlainString());
                result.addProperty("balanceRepaymentSum", commercial[1].subtract(fund[1]).toPlainString());
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });
    }

    /** A page (pagenum from 0, pagerows) of the list key/classification, newest first, as summaries. */
    private static Gateway.Handler page(final Gateway g, final String key, final boolean emptyIsNoData) {
        return new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                int pagenum = Integer.parseInt(request.param("pagenum"));
                int pagerows = Integer.parseInt(request.param("pagerows"));
                List<JsonObject> items = new ArrayList<JsonObject>();
                JsonArray stored = g.store().root().getAsJsonObject(key).getAsJsonArray(request.param("classification"));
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
                    result.add(summary(items.get(i)));
                }
                if (emptyIsNoData && result.size() == 0) {
                    return Gateway.fail("280001", "暂无数据");
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        };
    }

    /** The item titleId of the lists under key whose classification starts with prefix. */
    private static Gateway.Handler article(final Gateway g, final String key, final String prefix) {
        return new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String titleId = request.param("titleId");
                for (Map.Entry<String, JsonElement> list : g.store().root().getAsJsonObject(key).entrySet()) {
                    if (!list.getKey().startsWith(prefix)) {
                        continue;
                    }
                    for (JsonElement item : list.getValue().getAsJsonArray()) {
                        if (item.getAsJsonObject().get("titleId").getAsString().equals(titleId)) {
                            JsonObject reply = Gateway.ok();
                            reply.add("result", item.deepCopy());
                            return reply;
                        }
                    }
                }
                return Gateway.fail("280001", "该信息不存在");
            }
        };
    }

    private static JsonObject summary(JsonObject item) {
        JsonObject summary = new JsonObject();
        for (String field : new String[]{"titleId", "title", "date"}) {
            if (item.has(field)) {
                summary.add(field, item.get(field));
            }
        }
        return summary;
    }

    /** The stored rates of the term in years (the first band reaching it), or null for no or a bad term. */
    private static JsonObject rates(Gateway g, String years) {
        int term;
        try {
            term = Integer.parseInt(years == null ? "" : years.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (term < 1) {
            return null;
        }
        for (JsonElement band : g.store().root().getAsJsonArray("infoRates")) {
            if (term <= band.getAsJsonObject().get("maxYears").getAsInt()) {
                return band.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isRepaymentType(String type) {
        return "10".equals(type) || "20".equals(type);
    }

    private static int months(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal number(String value) {
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The monthly repayment and the total of a loan of amount at the annual rate (in percent) over
     * months, to two decimals. Equal instalments ("10", 等额本息): every month P·r·(1+r)^n/((1+r)^n−1).
     * Equal principal ("20", 等额本金): the first (largest) month P/n + P·r, the total P + P·r·(n+1)/2.
     */
    private static BigDecimal[] repayment(BigDecimal amount, BigDecimal annualRate, int months, String type) {
        double principal = amount.doubleValue();
        double r = annualRate.doubleValue() / 100 / 12;
        double monthly;
        double total;
        if ("10".equals(type)) {
            monthly = r == 0 ? principal / months
                    : principal * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
            total = monthly * months;
        } else {
            monthly = principal / months + principal * r;
            total = principal + principal * r * (months + 1) / 2;
        }
        return new BigDecimal[]{
                BigDecimal.valueOf(monthly).setScale(2, RoundingMode.HALF_UP),
                BigDecimal.valueOf(total).setScale(2, RoundingMode.HALF_UP)};
    }
}
