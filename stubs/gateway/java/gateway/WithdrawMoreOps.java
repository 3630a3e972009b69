package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Gateway operations: withdrawals, part two (repay a commercial loan, property fee, retirement,
 * settling abroad, leaving the job). Seed data and the record of submitted withdrawals are under
 * the "withdrawMore" key; each submit lowers the account's balance.
 */
final class WithdrawMoreOps {

    static void register(final Gateway g) {
        // 7039/A3427: a commercial loan's contract total (htdkje) and last year's repayments
        // (shbxhj), found by contract number, borrower ID number and lending bank; for the bank
        // "ccb" the borrower's name must match as well. E90063 when there is none.
        g.on("A3427", "7039", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String bank = request.ybm("zhkhyhmc");
                for (JsonElement element : data(g).getAsJsonArray("commercialLoans")) {
                    JsonObject loan = element.getAsJsonObject();
                    if (loan.get("jkhtbh").getAsString().equals(request.ybm("jkhtbh"))
                            && loan.get("certinum").getAsString().equalsIgnoreCase(String.valueOf(request.ybm("certinum")))
                            && loan.get("bank").getAsString().equals(bank)
                            && (!"ccb".equals(bank) || loan.get("name").getAsString().equals(request.ybm("accname")))) {
                        JsonObject reply = Gateway.ok();
                        reply.addProperty("htdkje", loan.get("htdkje").getAsString());
                        reply.addProperty("shbxhj", loan.get("shbxhj").getAsString());
                        return reply;
                    }
                }
                return Gateway.fail("E90063", "未查询到商业贷款信息");
            }
        });
        // 7008/A3405: withdrawal to repay a commercial loan (drawreason 06).
        g.on("A3405", "7008", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return withdraw(g, accountOf(g, request.ybm("accnum")), "06", request.param("money"),
                        request.ybm("payeebankacc0"));
            }
        });
        // 5367/A3410: property fee, one-step (drawreason 12).
        g.on("A3410", "5367", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return withdraw(g, accountOf(g, request.ybm("accnum")), "12", request.param("money"),
                        request.ybm("payeebankacc0"));
            }
        });
        // 7023/A3419: property fee, pre-handled; the payee account travels as matename.
        g.on("A3419", "7023", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return withdraw(g, accountOf(g, request.ybm("unitaccnum2")), "12", request.param("money"),
                        request.ybm("matename"));
            }
        });
        // 5365/A3408: retirement (drawreason 03).
        g.on("A3408", "5365", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return withdraw(g, accountOf(g, request.ybm("accnum")), "03", request.param("money"),
                        request.ybm("payeebankacc0"));
            }
        });
        // 7014/A3403: settling abroad, pre-handled; the payee account travels as matename.
        g.on("A3403", "7014", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                return withdraw(g, accountOf(g, request.ybm("unitaccnum2")), "05", request.param("money"),
                        request.ybm("matename"));
            }
        });
        // 5860/A2015: withdrawal confirmed by the SMS code checked through 5089/A3401 and by the
        // fund password (tqyy 03 retirement, 85 leaving the job, 73 renting).
        g.on("A2015", "5860", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = accountOf(g, request.ybm("grzh"));
                if (FundOps.takeVerifiedPhone(g, request.ybm("grzh")) == null) {
                    return Gateway.fail("100004", "请先校验短信验证码");
                }
                if (account != null && !account.get("fundPassword").getAsString().equals(request.ybm("grmm"))) {
                    return Gateway.fail("300102", "交易密码错误,请重新输入！");
                }
                return withdraw(g, account, request.ybm("tqyy"), request.param("money"), null);
            }
        });
    }

    private static JsonObject data(Gateway g) {
        return g.store().root().getAsJsonObject("withdrawMore");
    }

    /** The stored account with this personal account number (grzh), or null. */
    private static JsonObject accountOf(Gateway g, String grzh) {
        for (JsonElement element : g.store().root().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("grzh").getAsString().equals(grzh)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Takes the amount from the account's balance (at most the balance; the closing interest of
     * a retirement or settling-abroad withdrawal is paid on top of it) and records the withdrawal.
     */
    private static JsonObject withdraw(Gateway g, JsonObject account, String reason, String money, String payee) {
        if (account == null) {
            return Gateway.fail("300100", "个人账户不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(money.trim());
        } catch (RuntimeException e) {
            return Gateway.fail("300103", "提取金额有误");
        }
        BigDecimal balance = new BigDecimal(account.get("balance").getAsString());
        BigDecimal limit = balance.add("03".equals(reason) || "05".equals(reason) ? closingInterest(balance) : BigDecimal.ZERO);
        if (amount.signum() <= 0 || amount.compareTo(limit) > 0) {
            return Gateway.fail("300104", "提取金额不能大于可提取金额");
        }
        account.addProperty("balance", balance.subtract(amount.min(balance)).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject record = new JsonObject();
        record.addProperty("grzh", account.get("grzh").getAsString());
        record.addProperty("drawreason", reason);
        record.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        record.addProperty("payeeAccount", payee);
        JsonArray withdrawals = data(g).getAsJsonArray("withdrawals");
        withdrawals.add(record);
        return Gateway.ok();
    }

    /** The closing interest on a balance. */
    static BigDecimal closingInterest(BigDecimal balance) {
        return BigDecimal.ZERO;
    }
}
