package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/**
 * Gateway operations: withdrawals, and the queries every withdrawal screen shares.
 * Its part of the state is the "withdraw" key: code tables (banks, accountStates, loanCentres,
 * commercialBanks), per ID number the person's marital status, account state and loan figures
 * ("people"), the house records ("properties": kind "1" online-signed contract, "0" old house
 * certificate, "2" real-estate certificate, the registered ownership that 5103/A3420 finds), the
 * loans of other cities' centres ("otherCityLoans") and, at run time, the withdrawals made
 * ("withdrawals"). The balance is accounts[].balance, lowered by every withdrawal.
 */
final class WithdrawOps {

    /** The "withdraw" key. */
    static JsonObject withdraw(Gateway g) {
        return g.store().root().getAsJsonObject("withdraw");
    }

    /** The stored account whose field (custid, grzh, certinum) has this value, or null. */
    static JsonObject accountBy(Gateway g, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : g.store().root().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.has(field) && account.get(field).getAsString().equalsIgnoreCase(value.trim())) {
                return account;
            }
        }
        return null;
    }

    /** The withdrawal details of an ID number ("people"), or null. */
    static JsonObject person(Gateway g, String certinum) {
        JsonObject people = withdraw(g).getAsJsonObject("people");
        return certinum == null ? null : people.getAsJsonObject(certinum.trim().toUpperCase());
    }

    static BigDecimal balance(JsonObject account) {
        return new BigDecimal(account.get("balance").getAsString());
    }

    /** A money amount, or null when the text is none. */
    static BigDecimal amount(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new BigDecimal(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The sum the account withdrew for this reason in the last 365 days. */
    static BigDecimal withdrawnThisYear(Gateway g, String certinum, String drawreason) {
        BigDecimal sum = BigDecimal.ZERO;
        LocalDate yearAgo = LocalDate.now().minusDays(365);
        for (JsonElement element : withdraw(g).getAsJsonArray("withdrawals")) {
            JsonObject taken = element.getAsJsonObject();
            if (taken.get("certinum").getAsString().equalsIgnoreCase(certinum)
                    && taken.get("drawreason").getAsString().equals(drawreason)
                    && !LocalDate.parse(taken.get("date").getAsString()).isBefore(yearAgo)) {
                sum = sum.add(new BigDecimal(taken.get("amount").getAsString()));
            }
        }
        return sum;
    }

    /**
     * The withdrawable amount (drawamt): the stored balance, and, where the reason rests on a
     * figure (down payment, bill, last year's repayments, rent limit), no more than that figure
     * less what was withdrawn for the same reason in the last 365 days; never below 0.
     */
    static BigDecimal drawable(Gateway g, JsonObject account, String drawreason, BigDecimal basis) {
        BigDecimal drawable = balance(account);
        if (basis != null) {
            BigDecimal left = basis.subtract(withdrawnThisYear(g, account.get("certinum").getAsString(), drawreason));
            drawable = drawable.min(left);
        }
        return drawable.max(BigDecimal.ZERO);
    }

    /** The figure a withdrawal reason rests on, as the trial (5045/A2025) is sent it; null for none. */
    static BigDecimal basis(Request request, String drawreason) {
        if ("01".equals(drawreason)) {
            BigDecimal down = amount(request.ybm("firstamt"));
            return down != null ? down : amount(request.ybm("buyhouseamt"));
        }
        if ("06".equals(drawreason)) {
            return amount(request.ybm("amt2"));
        }
        if ("02".equals(drawreason) || "12".equals(drawreason) || "71".equals(drawreason)) {
            return amount(request.ybm("jfje"));
        }
        return null;
    }

    /**
     * Takes a withdrawal: the amount must be above 0, within the balance and within what
     * drawable() allows for the basis; lowers the balance and records it. Answers the reply.
     */
    static JsonObject take(Gateway g, JsonObject account, String drawreason, String amountText,
                           BigDecimal basis, String billdate, String billamt) {
        if (account == null) {
            return Gateway.fail("E30001", "个人账户不存在");
        }
        BigDecimal amount = amount(amountText);
        if (amount == null || amount.signum() <= 0) {
            return Gateway.fail("E30002", "提取金额有误");
        }
        if (amount.compareTo(balance(account)) > 0) {
            return Gateway.fail("E30003", "提取金额不能大于账户余额");
        }
        if (amount.compareTo(drawable(g, account, drawreason, basis)) > 0) {
            return Gateway.fail("E30004", "提取金额不能大于可提取金额");
        }
        account.addProperty("balance", money(balance(account).subtract(amount)));
        JsonArray withdrawals = withdraw(g).getAsJsonArray("withdrawals");
        String apprnum = "TQ" + LocalDate.now().toString().replace("-", "") + String.format("%06d", withdrawals.size() + 1);
        JsonObject taken = new JsonObject();
        taken.addProperty("apprnum", apprnum);
        taken.addProperty("certinum", account.get("certinum").getAsString());
        taken.addProperty("grzh", account.get("grzh").getAsString());
        taken.addProperty("drawreason", drawreason);
        taken.addProperty("amount", money(amount));
        taken.addProperty("date", LocalDate.now().toString());
        taken.addProperty("billdate", billdate == null ? "" : billdate);
        taken.addProperty("billamt", billamt == null ? "" : billamt);
        withdrawals.add(taken);
        JsonObject reply = Gateway.ok();
        reply.addProperty("apprnum", apprnum);
        return reply;
    }

    /** The account a submit names: by ID number, else by fund account (accnum, unitaccnum2). */
    static JsonObject submitter(Gateway g, Request request) {
        JsonObject account = accountBy(g, "certinum", request.ybm("certinum"));
        if (account == null) {
            account = accountBy(g, "grzh", request.ybm("accnum"));
        }
        if (account == null) {
            account = accountBy(g, "grzh", request.ybm("unitaccnum2"));
        }
        return account;
    }

    /** The house record of an ID number of these kinds with this number, or null. */
    static JsonObject property(Gateway g, String certinum, String number, String... kinds) {
        for (JsonElement element : withdraw(g).getAsJsonArray("properties")) {
            JsonObject house = element.getAsJsonObject();
            if (certinum != null && house.get("certinum").getAsString().equalsIgnoreCase(certinum.trim())
                    && (number == null || house.get("number").getAsString().equals(number.trim()))
                    && Arrays.asList(kinds).contains(house.get("kind").getAsString())) {
                return house;
            }
        }
        return null;
    }

    /** A house query's reply: registration date, address and area, or notFound. */
    static JsonObject house(JsonObject house, String notFound) {
        if (house == null) {
            return Gateway.fail(notFound, "未查询到房产信息");
        }
        JsonObject reply = Gateway.ok();
        reply.addProperty("tqrfwdjrq", house.get("date").getAsString());
        reply.addProperty("tqrfwdz", house.get("address").getAsString());
        reply.addProperty("tqrfwmj", house.get("area").getAsString());
        return reply;
    }

    /**
     * Registers a submit sent after the face step: the amount is "money"; basisField names the
     * ybmapMessage field holding the figure the reason rests on (also kept as the bill amount),
     * billdateField the bill or purchase date kept with the withdrawal.
     */
    static void submit(final Gateway g, String aCode, String buzType, final String drawreason,
                       final String basisField, final String billdateField) {
        g.on(aCode, buzType, new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String billdate = billdateField == null ? null : request.ybm(billdateField);
                String billamt = basisField == null ? null : request.ybm(basisField);
                BigDecimal basis = amount(billamt);
                if ("01".equals(drawreason) && basis == null) {
                    basis = amount(request.ybm("buyhouseamt"));
                }
                return take(g, submitter(g, request), drawreason, request.param("money"), basis, billdate, billamt);
            }
        });
    }

    private static JsonObject row(String name, String title, String info) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("title", title);
        row.addProperty("info", info);
        return row;
    }

    static void register(final Gateway g) {
        // 5103/A3423: marital status of an ID number, with the spouse's name and ID number.
        g.on("A3423", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject person = person(g, request.ybm("tqrzjhm"));
                if (person == null) {
                    return Gateway.fail("E10001", "未查询到婚姻状况信息");
                }
                JsonObject reply = Gateway.ok();
                reply.addProperty("hyzt", person.get("hyzt").getAsString());
                reply.addProperty("poxm", person.get("poxm").getAsString());
                reply.addProperty("pozjhm", person.get("pozjhm").getAsString());
                return reply;
            }
        });
        // 5007/A3406: the account a withdrawal starts from (custid), its state, loan figures and
        // the code tables of the withdrawal screens; grzhye is the stored balance.
        g.on("A3406", "5007", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = accountBy(g, "custid", request.ybm("custid"));
                JsonObject person = account == null ? null : person(g, account.get("certinum").getAsString());
                if (person == null) {
                    return Gateway.fail("E10002", "未查询到个人账户信息");
                }
                JsonArray result = new JsonArray();
                result.add(row("grzhye", "账户余额", account.get("balance").getAsString()));
                result.add(row("dkye", "贷款余额", person.get("dkye").getAsString()));
                result.add(row("grzh", "个人账号", account.get("grzh").getAsString()));
                result.add(row("xingming", "姓名", account.get("name").getAsString()));
                result.add(row("dwzh", "单位账号", account.get("dwzh").getAsString()));
                result.add(row("dwmc", "单位名称", account.get("dwmc").getAsString()));
                result.add(row("zjhm", "证件号码", account.get("certinum").getAsString()));
                result.add(row("grzhzt", "账户状态", person.get("grzhzt").getAsString()));
                result.add(row("xb", "性别", "1".equals(account.get("sex").getAsString()) ? "男" : "女"));
                result.add(row("isloanflag", "是否有贷款", person.get("isloanflag").getAsString()));
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                reply.add("zhzt", withdraw(g).get("accountStates").deepCopy());
                reply.add("yhmc", withdraw(g).get("banks").deepCopy());
                reply.add("query1", withdraw(g).get("loanCentres").deepCopy());
                reply.add("zhkhyhmc", withdraw(g).get("commercialBanks").deepCopy());
                reply.addProperty("frzflag", person.get("frzflag").getAsString());
                reply.addProperty("jkhtbh", person.get("jkhtbh").getAsString());
                reply.addProperty("dkze", person.get("dkze").getAsString());
                reply.addProperty("synhke", person.get("synhke").getAsString());
                reply.addProperty("maxamt", person.get("maxamt").getAsString());
                reply.addProperty("xingming", account.get("name").getAsString());
                reply.addProperty("skrkhyh", person.get("skrkhyh").getAsString());
                reply.addProperty("bankaccnum", person.get("bankaccnum").getAsString());
                return reply;
            }
        });
        // 5103/A3424: the relation query before a trial: the owner and mate fields, a new
        // serial number (sendnode), whether this is the first withdrawal for the reason, and the
        // bill date and amount of a withdrawal for it by the person or spouse within a year.
        g.on("A3424", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String certinum = request.ybm("certinum");
                if (accountBy(g, "certinum", certinum) == null) {
                    return Gateway.fail("E10003", "未查询到提取人信息");
                }
                String drawreason = request.ybm("drawreason");
                String mate = request.ybm("matecertinum") == null ? "" : request.ybm("matecertinum");
                String billdate = "";
                String billamt = "";
                boolean first = true;
                LocalDate yearAgo = LocalDate.now().minusDays(365);
                for (JsonElement element : withdraw(g).getAsJsonArray("withdrawals")) {
                    JsonObject taken = element.getAsJsonObject();
                    String who = taken.get("certinum").getAsString();
                    if (taken.get("drawreason").getAsString().equals(drawreason)
                            && (who.equalsIgnoreCase(certinum) || (!mate.isEmpty() && who.equalsIgnoreCase(mate)))) {
                        first = false;
                        if (!LocalDate.parse(taken.get("date").getAsString()).isBefore(yearAgo)
                                && !taken.get("billdate").getAsString().isEmpty()) {
                            billdate = taken.get("billdate").getAsString();
                            billamt = taken.get("billamt").getAsString();
                        }
                    }
                }
                JsonObject counter = withdraw(g);
                int serial = counter.has("serial") ? counter.get("serial").getAsInt() + 1 : 1;
                counter.addProperty("serial", serial);
                JsonObject reply = Gateway.ok();
                reply.addProperty("relation", "01");
                reply.addProperty("procode", "TQ" + drawreason);
                reply.addProperty("firstflag", first ? "1" : "0");
                reply.addProperty("owncertinum", certinum);
                reply.addProperty("buyhousename", request.ybm("accname"));
                reply.addProperty("owncertitype", "01");
                reply.addProperty("matenum18", mate);
                reply.addProperty("matecertitype", mate.isEmpty() ? "" : "01");
                reply.addProperty("matename", request.ybm("peoplenames") == null ? "" : request.ybm("peoplenames"));
                reply.addProperty("sendnode", "WH" + LocalDate.now().toString().replace("-", "") + String.format("%06d", serial));
                reply.addProperty("billdate", billdate);
                reply.addProperty("billamt", billamt);
                return reply;
            }
        });
        // 5045/A2025: the withdrawal trial; drawamt from the stored balance and the reason's basis.
        g.on("A2025", "5045", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = accountBy(g, "certinum", request.ybm("certinum"));
                if (account == null) {
                    account = accountBy(g, "grzh", request.ybm("accnum"));
                }
                if (account == null) {
                    return Gateway.fail("E20001", "个人账户不存在");
                }
                String drawreason = request.ybm("drawreason");
                BigDecimal basis = basis(request, drawreason);
                if (basis == null && ("01".equals(drawreason) || "02".equals(drawreason) || "06".equals(drawreason)
                        || "12".equals(drawreason) || "71".equals(drawreason))) {
                    return Gateway.fail("E20002", "提取依据金额有误");
                }
                BigDecimal drawable = drawable(g, account, drawreason, basis);
                if (drawable.signum() <= 0) {
                    return Gateway.fail("E20003", "可提取金额为0，不能办理该提取");
                }
                JsonObject reply = Gateway.ok();
                reply.addProperty("drawamt", money(drawable));
                return reply;
            }
        });
        // 5041/A3407: interest at closing the account: the stored balance at 1.5% a year (360
        // days) since the last annual settlement on 30 June.
        g.on("A3407", "5041", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = accountBy(g, "grzh", request.ybm("grzh"));
                if (account == null) {
                    return Gateway.fail("E20001", "个人账户不存在");
                }
                LocalDate today = LocalDate.now();
                LocalDate settled = LocalDate.of(today.getYear(), 6, 30);
                if (settled.isAfter(today)) {
                    settled = settled.minusYears(1);
                }
                long days = ChronoUnit.DAYS.between(settled, today);
                BigDecimal interest = balance(account).multiply(new BigDecimal("0.015"))
                        .multiply(BigDecimal.valueOf(days)).divide(new BigDecimal("360"), 2, RoundingMode.HALF_UP);
                JsonObject reply = Gateway.ok();
                reply.addProperty("intamt", money(interest));
                return reply;
            }
        });
        // 5103/A3420: whether an ID number owns a registered house (house or real-estate
        // certificate); an online-signed contract is not yet ownership.
        g.on("A3420", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String certinum = request.ybm("tqrzjhm");
                if (certinum == null || certinum.trim().isEmpty()) {
                    return Gateway.fail("E10004", "提取人证件号码不能为空");
                }
                JsonObject reply = Gateway.ok();
                reply.addProperty("yfflag", property(g, certinum, null, "0", "2") == null ? "0" : "1");
                return reply;
            }
        });
        // 5103/A3421: a house by online-signed contract (tqrzllb "1") or house certificate ("0").
        g.on("A3421", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String kind = "0".equals(request.ybm("tqrzllb")) ? "0" : "1";
                return house(property(g, request.ybm("tqrzjhm"), request.ybm("tqrzlbh"), kind), "E90063");
            }
        });
        // 5103/A3422: a house by real-estate certificate number (7 digits).
        g.on("A3422", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return house(property(g, request.ybm("tqrzjhm"), request.ybm("tqrzlbh"), "2"), "E99999");
            }
        });
        // 5103/A3425: last year's repayments (amt2) of a loan from another city's centre.
        g.on("A3425", "5103", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String contract = request.ybm("loancontrnum");
                String certinum = request.ybm("certinum");
                String centre = request.ybm("query1");
                for (JsonElement element : withdraw(g).getAsJsonArray("otherCityLoans")) {
                    JsonObject loan = element.getAsJsonObject();
                    if (loan.get("loancontrnum").getAsString().equals(contract == null ? "" : contract.trim())
                            && loan.get("certinum").getAsString().equalsIgnoreCase(certinum == null ? "" : certinum.trim())
                            && loan.get("centre").getAsString().equals(centre)) {
                        JsonObject reply = Gateway.ok();
                        reply.addProperty("amt2", loan.get("lastYearRepaid").getAsString());
                        return reply;
                    }
                }
                return Gateway.fail("E90063", "贷款信息不存在");
            }
        });
        // The submits after the face step: each lowers the balance by "money".
        submit(g, "A3411", "5379", "01", "firstamt", "buyhousedate");
        submit(g, "A3404", "7004", "02", "amt1", "enddate");
        submit(g, "A3409", "7006", "71", "billamt", "billdate");
        submit(g, "A2024", "5368", "06", "amt2", null);
        submit(g, "A3426", "5407", "06", "amt2", null);
        // 5860/A2015: a withdrawal confirmed by the fund password and an SMS code checked by
        // 5089/A3401 (tqyy 73 rent, 03 retirement, 85 leaving the job); no basis but the balance.
        g.on("A2015", "5860", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String grzh = request.ybm("grzh");
                JsonObject account = accountBy(g, "grzh", grzh);
                if (account == null) {
                    return Gateway.fail("E30001", "个人账户不存在");
                }
                if (!account.get("fundPassword").getAsString().equals(request.ybm("grmm"))) {
                    return Gateway.fail("E30005", "密码不正确，请重新输入!");
                }
                if (FundOps.takeVerifiedPhone(g, grzh) == null) {
                    return Gateway.fail("E30006", "请先校验短信验证码");
                }
                String amount = request.param("money") != null ? request.param("money") : request.ybm("drawamt");
                return take(g, account, request.ybm("tqyy"), amount, null, null, null);
            }
        });
    }
}
