package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Gateway operations: more withdrawals (repay a commercial loan, property fee, retirement,
 * settling abroad; leaving the job submits through 5860/A2015 of WithdrawOps). Its part of the
 * state is the "withdrawMore" key: the commercial loans that 7039/A3427 finds. The submits take
 * the money through WithdrawOps, which lowers the balance and records the withdrawal.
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
                for (JsonElement element : g.store().root().getAsJsonObject("withdrawMore").getAsJsonArray("commercialLoans")) {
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
                return Gateway.fail("E90063", "贷款信息不存在");
            }
        });
        // The submits after the face step: repay a commercial loan (06, within last year's
        // repayments amt2), property fee one-step and pre-handled (12, the amount is "money").
        WithdrawOps.submit(g, "A3405", "7008", "06", "amt2", null);
        WithdrawOps.submit(g, "A3410", "5367", "12", null, null);
        WithdrawOps.submit(g, "A3419", "7023", "12", null, null);
        // Retirement (03) and settling abroad (05) close the account: "money" is the balance plus
        // the closing interest at most, and the whole balance goes.
        closing(g, "A3408", "5365", "03");
        closing(g, "A3403", "7014", "05");
    }

    private static void closing(final Gateway g, String aCode, String buzType, final String drawreason) {
        g.on(aCode, buzType, new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = WithdrawOps.submitter(g, request);
                BigDecimal money = WithdrawOps.amount(request.param("money"));
                // The screens compute money with doubles: compared to the fen.
                if (account != null && (money == null
                        || money.setScale(2, RoundingMode.HALF_UP).compareTo(WithdrawOps.balance(account)
                                .add(closingInterest(WithdrawOps.balance(account)))) > 0)) {
                    return Gateway.fail("E30004", "提取金额不能大于账户余额与销户利息之和");
                }
                String all = account == null ? null : WithdrawOps.money(WithdrawOps.balance(account));
                return WithdrawOps.take(g, account, drawreason, all, null, null, null);
            }
        });
    }

    /** The closing interest as 5041/A3407 gives it: 1.5% a year (360 days) since the last 30 June. */
    private static BigDecimal closingInterest(BigDecimal balance) {
        LocalDate today = LocalDate.now();
        LocalDate settled = LocalDate.of(today.getYear(), 6, 30);
        if (settled.isAfter(today)) {
            settled = settled.minusYears(1);
        }
        return balance.multiply(new BigDecimal("0.015")).multiply(BigDecimal.valueOf(ChronoUnit.DAYS.between(settled, today)))
                .divide(new BigDecimal("360"), 2, RoundingMode.HALF_UP);
    }
}
