package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Gateway operations: the older withdrawal menu (还贷提取, 退休提取, 购房两年内无交易提取), and the
 * app's newest version. Its part of the state is the "oldMenu" key: "version"; "people" (per ID
 * number the centre's fields a withdrawal carries: zqorgcode, zqocid, hjstatus, hjny; the retirement
 * date txrq; the payee bank card yhmc/yhkh; the house purchases that may be withdrawn for, each
 * used once); and "withdrawals", one entry per accepted withdrawal. A withdrawal takes btje from the
 * subsidy balance (btye of the fund area's person, 0 when none) and je from the fund balance
 * (accounts[].balance), both lowered at run time.
 */
final class OldMenuOps {

    /** Withdrawal types (cllx) of the three screens. */
    static final String REPAY_LOAN = "64";
    static final String RETIREMENT = "03";
    static final String HOUSE = "01";

    private static JsonObject oldMenu(Gateway g) {
        return g.store().root().getAsJsonObject("oldMenu");
    }

    /** The person's entry under oldMenu.people, empty when the data has none. */
    private static JsonObject person(Gateway g, JsonObject account) {
        JsonObject people = oldMenu(g).getAsJsonObject("people");
        String certinum = account.get("certinum").getAsString().toUpperCase();
        return people != null && people.has(certinum) ? people.getAsJsonObject(certinum) : new JsonObject();
    }

    /** The fund area's person of the account (holding btye), or null. */
    private static JsonObject fundPerson(Gateway g, JsonObject account) {
        JsonObject fund = g.store().root().getAsJsonObject("fund");
        JsonObject people = fund == null ? null : fund.getAsJsonObject("people");
        String certinum = account.get("certinum").getAsString().toUpperCase();
        return people != null && people.has(certinum) ? people.getAsJsonObject(certinum) : null;
    }

    private static BigDecimal subsidy(Gateway g, JsonObject account) {
        JsonObject person = fundPerson(g, account);
        String btye = person == null ? "" : LoanOps.text(person, "btye");
        return btye.isEmpty() ? BigDecimal.ZERO : new BigDecimal(btye);
    }

    private static BigDecimal balance(JsonObject account) {
        return new BigDecimal(LoanOps.text(account, "balance"));
    }

    /** The loan being repaid whose repayment account is hkzh, of this ID number when given, or null. */
    private static JsonObject loanByAccount(Gateway g, String hkzh, String certinum) {
        for (JsonElement element : LoanOps.loans(g)) {
            JsonObject loan = element.getAsJsonObject();
            if (hkzh != null && hkzh.trim().equals(LoanOps.text(loan, "hkzh")) && "05".equals(LoanOps.text(loan, "htzt"))
                    && (certinum == null || certinum.equalsIgnoreCase(LoanOps.text(loan, "certinum")))) {
                return loan;
            }
        }
        return null;
    }

    /** The interest of one month on the balance still owed. */
    private static BigDecimal interest(JsonObject loan) {
        return LoanOps.balance(loan).multiply(new BigDecimal(LoanOps.text(loan, "dkll")))
                .divide(new BigDecimal("1200"), 2, RoundingMode.HALF_UP);
    }

    /** What pays the loan off: the balance still owed and one month's interest. */
    private static BigDecimal payoff(JsonObject loan) {
        return LoanOps.balance(loan).add(interest(loan));
    }

    /** The first purchase of the person not yet withdrawn for, or null. */
    private static JsonObject unusedHouse(JsonObject person) {
        JsonArray houses = person.getAsJsonArray("houses");
        if (houses != null) {
            for (JsonElement element : houses) {
                if (!"1".equals(LoanOps.text(element.getAsJsonObject(), "used"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The account of fund account grzh whose ID number is zjhm, or null. */
    private static JsonObject account(Gateway g, String grzh, String zjhm) {
        JsonObject account = AccountOps.findAccount(g, zjhm);
        return account != null && grzh != null && grzh.trim().equals(LoanOps.text(account, "grzh")) ? account : null;
    }

    /** The rows every check answers: the centre's fields, balances, what may be withdrawn and the payee. */
    private static JsonArray checkRows(Gateway g, JsonObject account, BigDecimal limit,
                                       String payeeName, String payeeBank, String payeeAccount) {
        JsonObject person = person(g, account);
        JsonArray result = new JsonArray();
        result.add(LoanOps.row("dwzh", "单位账号", LoanOps.text(account, "dwzh")));
        result.add(LoanOps.row("hjny", "汇缴年月", LoanOps.text(person, "hjny")));
        result.add(LoanOps.row("gjjye", "公积金余额(元)", LoanOps.money(balance(account))));
        result.add(LoanOps.row("btye", "补贴余额(元)", LoanOps.money(subsidy(g, account))));
        result.add(LoanOps.row("kyye", "可提取金额(元)", LoanOps.money(limit)));
        result.add(LoanOps.row("skrmc", "收款人姓名", payeeName));
        result.add(LoanOps.row("skryh", "收款银行", payeeBank));
        result.add(LoanOps.row("skrzh", "收款账号", payeeAccount));
        result.add(LoanOps.row("zqorgcode", "", LoanOps.text(person, "zqorgcode")));
        result.add(LoanOps.row("zqocid", "", LoanOps.text(person, "zqocid")));
        result.add(LoanOps.row("hjstatus", "", LoanOps.text(person, "hjstatus")));
        return result;
    }

    private static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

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
        // 7037/A2903: what pays off the loan repaid from account hkzh, its total as hj.
        g.on("A2903", "7037", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = loanByAccount(g, request.ybm("hkzh"), null);
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到该还款账号的贷款");
                }
                JsonArray result = new JsonArray();
                result.add(LoanOps.row("bj", "剩余本金(元)", LoanOps.money(LoanOps.balance(loan))));
                result.add(LoanOps.row("lx", "应还利息(元)", LoanOps.money(interest(loan))));
                result.add(LoanOps.row("hj", "合计(元)", LoanOps.money(payoff(loan))));
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });
        // 7016/A2901: may the account withdraw to repay the loan of account hkzh? Up to the fund and
        // subsidy balances, and no more than pays the loan off; paid to the loan's repayment account.
        g.on("A2901", "7016", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = account(g, request.ybm("grzh"), request.ybm("zjhm"));
                if (account == null) {
                    return Gateway.fail("100011", "个人账号不存在");
                }
                JsonObject loan = loanByAccount(g, request.ybm("hkzh"), account.get("certinum").getAsString());
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到该还款账号的贷款");
                }
                BigDecimal limit = balance(account).add(subsidy(g, account)).min(payoff(loan));
                JsonObject reply = Gateway.ok();
                reply.add("result", checkRows(g, account, limit, LoanOps.text(loan, "jkrxm"),
                        LoanOps.text(loan, "hkyh"), LoanOps.text(loan, "hkzh")));
                return reply;
            }
        });
        // 7017/A2501: may the account withdraw on retirement? Only once its retirement is recorded
        // (txrq); up to the fund and subsidy balances, paid to the person's bank card.
        g.on("A2501", "7017", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = account(g, request.ybm("grzh"), request.ybm("zjhm"));
                if (account == null) {
                    return Gateway.fail("100011", "个人账号不存在");
                }
                JsonObject person = person(g, account);
                if (LoanOps.text(person, "txrq").isEmpty()) {
                    return Gateway.fail("100030", "未查询到退休信息，不能办理退休提取");
                }
                JsonObject reply = Gateway.ok();
                JsonArray result = checkRows(g, account, balance(account).add(subsidy(g, account)),
                        LoanOps.text(account, "name"), LoanOps.text(person, "yhmc"), LoanOps.text(person, "yhkh"));
                result.add(LoanOps.row("txrq", "退休日期", LoanOps.text(person, "txrq")));
                reply.add("result", result);
                return reply;
            }
        });
        // 5368/A2902: the withdrawal (cllx 64 repay loan, 03 retirement, 01 house purchase). Checks
        // the fund password, the SMS code sent to the account's phone, the amount (money) against
        // what may be withdrawn, and its split: btje from the subsidy first, je from the fund.
        g.on("A2902", "5368", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = FundOps.findByGrzh(g, request.ybm("grzh"));
                if (account == null) {
                    return Gateway.fail("100011", "个人账号不存在");
                }
                if (!LoanOps.text(account, "fundPassword").equals(request.ybm("mima"))) {
                    return Gateway.fail("100012", "个人公积金密码错误");
                }
                String phone = LoanOps.text(account, "phone");
                if (!phone.equals(request.ybm("sjhm")) || !g.checkCode(phone, request.ybm("yzm"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                BigDecimal money = amount(request.param("money"));
                if (money == null || money.signum() <= 0) {
                    return Gateway.fail("100031", "提取金额不正确");
                }
                BigDecimal subsidy = subsidy(g, account);
                BigDecimal limit = balance(account).add(subsidy);
                String cllx = request.ybm("cllx");
                JsonObject person = person(g, account);
                JsonObject house = null;
                if (REPAY_LOAN.equals(cllx)) {
                    JsonObject loan = loanByAccount(g, request.ybm("hkzh"), account.get("certinum").getAsString());
                    if (loan == null) {
                        return Gateway.fail("E90063", "未查询到该还款账号的贷款");
                    }
                    limit = limit.min(payoff(loan));
                } else if (RETIREMENT.equals(cllx)) {
                    if (LoanOps.text(person, "txrq").isEmpty()) {
                        return Gateway.fail("100030", "未查询到退休信息，不能办理退休提取");
                    }
                } else if (HOUSE.equals(cllx)) {
                    house = unusedHouse(person);
                    if (house == null) {
                        return Gateway.fail("100032", "未查询到可提取的两年内购房信息");
                    }
                    limit = limit.min(new BigDecimal(LoanOps.text(house, "gfze")));
                } else {
                    return Gateway.fail("100033", "提取类型不正确");
                }
                if (money.compareTo(limit) > 0) {
                    return Gateway.fail("100034", "提取金额不能大于" + LoanOps.money(limit) + "元");
                }
                BigDecimal fromSubsidy = money.min(subsidy);
                BigDecimal je = amount(request.ybm("je"));
                BigDecimal btje = amount(request.ybm("btje"));
                // The screens send je as Double text (e.g. "2000.0"): taken to the fen.
                if (je == null || btje == null
                        || je.setScale(2, RoundingMode.HALF_UP).compareTo(money.subtract(fromSubsidy)) != 0
                        || btje.setScale(2, RoundingMode.HALF_UP).compareTo(fromSubsidy) != 0) {
                    return Gateway.fail("100035", "提取金额与补贴余额拆分不符");
                }
                account.addProperty("balance", LoanOps.money(balance(account).subtract(money.subtract(fromSubsidy))));
                JsonObject fundPerson = fundPerson(g, account);
                if (fundPerson != null) {
                    fundPerson.addProperty("btye", LoanOps.money(subsidy.subtract(fromSubsidy)));
                }
                if (house != null) {
                    house.addProperty("used", "1");
                }
                JsonObject withdrawal = new JsonObject();
                withdrawal.addProperty("grzh", LoanOps.text(account, "grzh"));
                withdrawal.addProperty("cllx", cllx);
                withdrawal.addProperty("money", LoanOps.money(money));
                withdrawal.addProperty("je", LoanOps.money(money.subtract(fromSubsidy)));
                withdrawal.addProperty("btje", LoanOps.money(fromSubsidy));
                withdrawal.addProperty("sprq", request.ybm("sprq"));
                if (request.ybm("hkzh") != null) {
                    withdrawal.addProperty("hkzh", request.ybm("hkzh"));
                }
                oldMenu(g).getAsJsonArray("withdrawals").add(withdrawal);
                return Gateway.ok();
            }
        });
    }
}
