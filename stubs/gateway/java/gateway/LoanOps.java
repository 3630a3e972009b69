package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Gateway operations: loans. Its part of the state is the "loans" key: one object per loan contract
 * or loan application (certinum, grzh, jkhtbh, amount dkje, issue date dkffrq, term dkqs in months,
 * annual rate dkll, method hkfs, due day ydhkr, status htzt, repayment account hkzh/hkyh, reserved
 * phone sjhm, the borrower's contact details dwdh, jtdh, jtzz, email, lxr, lxrdh, and the repayments
 * made, "records"). Balances and plans are computed from these.
 */
final class LoanOps {

    /** Contract status codes (htzt). */
    static final String[][] STATES = {{"01", "已受理"}, {"02", "审批中"}, {"03", "审批通过"},
            {"04", "已签合同"}, {"05", "已放款"}, {"06", "已结清"}};
    /** Repayment method codes (hkfs). */
    static final String[][] METHODS = {{"01", "等额本息"}, {"02", "等额本金"}};

    static JsonArray loans(Gateway g) {
        return g.store().root().getAsJsonArray("loans");
    }

    /** The loan or application with this contract (application) number, or null. */
    static JsonObject findLoan(Gateway g, String jkhtbh) {
        if (jkhtbh == null) {
            return null;
        }
        for (JsonElement element : loans(g)) {
            if (element.getAsJsonObject().get("jkhtbh").getAsString().equals(jkhtbh.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The loans and applications of an ID number, oldest first. */
    static List<JsonObject> loansOf(Gateway g, String certinum) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : loans(g)) {
            if (certinum != null && element.getAsJsonObject().get("certinum").getAsString().equalsIgnoreCase(certinum.trim())) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** The loan being repaid (status 05) of a fund account, or null. */
    static JsonObject repayingLoan(Gateway g, String grzh) {
        for (JsonElement element : loans(g)) {
            JsonObject loan = element.getAsJsonObject();
            if (loan.get("grzh").getAsString().equals(grzh == null ? "" : grzh.trim()) && "05".equals(text(loan, "htzt"))) {
                return loan;
            }
        }
        return null;
    }

    static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** A ybmapMessage value, "" when absent. */
    static String text(Request request, String key) {
        return request.ybm(key) == null ? "" : request.ybm(key);
    }

    /** An amount, or null when the value is not a number. */
    static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A date as yyyy-MM-dd from yyyy-MM-dd or yyyyMMdd; null when absent or empty. */
    static String day(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String date = value.trim();
        return date.length() == 8 ? LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).toString() : date;
    }

    static String label(String[][] table, String code) {
        for (String[] row : table) {
            if (row[0].equals(code)) {
                return row[1];
            }
        }
        return code;
    }

    /** A method code from a code ("01", "02") or its text ("等额本息", "等额本金"); null otherwise. */
    static String methodCode(String value) {
        for (String[] row : METHODS) {
            if (row[0].equals(value) || row[1].equals(value)) {
                return row[0];
            }
        }
        return null;
    }

    static JsonArray table(String[][] rows) {
        JsonArray table = new JsonArray();
        for (String[] row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("apprflagID", row[0]);
            item.addProperty("apprflagMSG", row[1]);
            table.add(item);
        }
        return table;
    }

    static JsonObject row(String name, String title, String info) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("title", title);
        row.addProperty("info", info);
        return row;
    }

    static JsonObject row(String name, String title, String info, String format) {
        JsonObject row = row(name, title, info);
        row.addProperty("format", format);
        return row;
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static boolean isApplication(JsonObject loan) {
        return text(loan, "dkffrq").isEmpty();
    }

    /** Amount still owed: the contract amount less the principal of every repayment made. */
    static BigDecimal balance(JsonObject loan) {
        if (isApplication(loan)) {
            return BigDecimal.ZERO;
        }
        BigDecimal balance = new BigDecimal(text(loan, "dkje"));
        for (JsonElement record : loan.getAsJsonArray("records")) {
            balance = balance.subtract(new BigDecimal(text(record.getAsJsonObject(), "bjje")));
        }
        return balance;
    }

    /** The period of the last record; an early repayment is recorded in the period it was made in. */
    static int paidPeriods(JsonObject loan) {
        JsonArray records = loan.has("records") ? loan.getAsJsonArray("records") : new JsonArray();
        return records.size() == 0 ? 0 : Integer.parseInt(text(records.get(records.size() - 1).getAsJsonObject(), "dqqc"));
    }

    static LocalDate dueDate(JsonObject loan, int period) {
        LocalDate month = LocalDate.parse(text(loan, "dkffrq")).plusMonths(period);
        return month.withDayOfMonth(Math.min(Integer.parseInt(text(loan, "ydhkr")), month.lengthOfMonth()));
    }

    /**
     * Every period of the loan: the repaid ones as recorded, then the rest computed from the balance
     * over the periods left with the current method (01 equal instalments, 02 equal principal).
     * Each period holds dqqc, jhhkrq, cqye, hkje, dqyhbj, dqyhlx and paid. Empty for an application.
     */
    static List<JsonObject> plan(JsonObject loan) {
        List<JsonObject> periods = new ArrayList<JsonObject>();
        if (isApplication(loan)) {
            return periods;
        }
        BigDecimal balance = new BigDecimal(text(loan, "dkje"));
        int period = 0;
        for (JsonElement element : loan.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            period = Integer.parseInt(text(record, "dqqc"));
            BigDecimal principal = new BigDecimal(text(record, "bjje"));
            periods.add(period(loan, period, balance, new BigDecimal(text(record, "fse")), principal,
                    new BigDecimal(text(record, "lxje")), true));
            balance = balance.subtract(principal);
        }
        int left = Integer.parseInt(text(loan, "dkqs")) - period;
        double rate = Double.parseDouble(text(loan, "dkll")) / 100 / 12;
        BigDecimal start = balance;
        BigDecimal instalment = left > 0
                ? BigDecimal.valueOf(start.doubleValue() * rate * Math.pow(1 + rate, left) / (Math.pow(1 + rate, left) - 1))
                .setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        for (int k = 1; k <= left; k++) {
            BigDecimal interest = balance.multiply(BigDecimal.valueOf(rate)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal principal;
            if (k == left) {
                principal = balance;
            } else if ("01".equals(text(loan, "hkfs"))) {
                principal = instalment.subtract(interest);
            } else {
                principal = start.divide(BigDecimal.valueOf(left), 2, RoundingMode.HALF_UP);
            }
            periods.add(period(loan, period + k, balance, principal.add(interest), principal, interest, false));
            balance = balance.subtract(principal);
        }
        return periods;
    }

    private static JsonObject period(JsonObject loan, int number, BigDecimal opening, BigDecimal amount,
                                     BigDecimal principal, BigDecimal interest, boolean paid) {
        JsonObject period = new JsonObject();
        period.addProperty("dqqc", String.valueOf(number));
        period.addProperty("jhhkrq", dueDate(loan, number).toString());
        period.addProperty("cqye", money(opening));
        period.addProperty("hkje", money(amount));
        period.addProperty("dqyhbj", money(principal));
        period.addProperty("dqyhlx", money(interest));
        period.addProperty("paid", paid);
        return period;
    }

    /** The first unpaid period's amount, "" when none is left. */
    static String nextInstalment(JsonObject loan) {
        for (JsonObject period : plan(loan)) {
            if (!period.get("paid").getAsBoolean()) {
                return text(period, "hkje");
            }
        }
        return "";
    }

    /** The fields of the loan detail (5071/A2003), balance first. */
    static JsonArray detail(JsonObject loan) {
        boolean application = isApplication(loan);
        int term = Integer.parseInt(text(loan, "dkqs"));
        JsonArray result = new JsonArray();
        result.add(row("dkye", "贷款余额(元)", money(balance(loan))));
        result.add(row("jkhtbh", application ? "贷款申请编号" : "借款合同编号", text(loan, "jkhtbh")));
        result.add(row("jkrxm", "借款人姓名", text(loan, "jkrxm")));
        result.add(row("dkje", "贷款金额(元)", text(loan, "dkje")));
        result.add(row("dkffrq", "放款日期", text(loan, "dkffrq")));
        result.add(row("dkqs", "贷款期数(月)", String.valueOf(term)));
        result.add(row("yhqs", "已还期数", String.valueOf(paidPeriods(loan))));
        result.add(row("ydhkr", "约定还款日", application ? "" : "每月" + text(loan, "ydhkr") + "日"));
        result.add(row("yhke", "月还款额(元)", application ? "" : nextInstalment(loan)));
        result.add(row("htzt", "合同状态", label(STATES, text(loan, "htzt"))));
        result.add(row("dkll", "贷款利率", application ? "" : text(loan, "dkll") + "%"));
        result.add(row("hkfs", "还款方式", label(METHODS, text(loan, "hkfs"))));
        result.add(row("dqrq", "到期日期", application ? "" : dueDate(loan, term).toString()));
        result.add(row("hkzh", "还款账号", text(loan, "hkzh")));
        result.add(row("hkyh", "还款银行", text(loan, "hkyh")));
        result.add(row("fwzl", "房屋坐落", text(loan, "fwzl")));
        return result;
    }

    static void register(final Gateway g) {
        // 5071/A2009: the contract numbers of an ID number (sent plain), one {jkhtbh} per contract.
        g.on("A2009", "5071", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonArray result = new JsonArray();
                for (JsonObject loan : loansOf(g, request.ybm("zjhm"))) {
                    if (!isApplication(loan)) {
                        JsonObject contract = new JsonObject();
                        contract.addProperty("jkhtbh", text(loan, "jkhtbh"));
                        result.add(contract);
                    }
                }
                if (result.size() == 0) {
                    return Gateway.fail("E90063", "未查询到贷款合同信息");
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });
        // 5076/A2009: by ID number (zjhm), one group of rows per loan or application (DkzhActivity);
        // by fund account (accnum), the loan being repaid, its rows marked format 1 (summary) or 2
        // (details), its repayment account as result1, and the contract number and reserved phone
        // that the change screens carry on (HkfsbgActivity, HkzhbgActivity).
        g.on("A2009", "5076", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String accnum = request.ybm("accnum");
                if (accnum == null) {
                    JsonArray result = new JsonArray();
                    for (JsonObject loan : loansOf(g, request.ybm("zjhm"))) {
                        JsonArray group = new JsonArray();
                        group.add(row("jkhtbh", isApplication(loan) ? "贷款申请编号" : "借款合同编号", text(loan, "jkhtbh")));
                        group.add(row("dkje", "贷款金额(元)", text(loan, "dkje")));
                        group.add(row("htzt", "合同状态", label(STATES, text(loan, "htzt"))));
                        result.add(group);
                    }
                    if (result.size() == 0) {
                        return Gateway.fail("E90063", "未查询到贷款信息");
                    }
                    JsonObject reply = Gateway.ok();
                    reply.add("result", result);
                    return reply;
                }
                JsonObject loan = repayingLoan(g, accnum);
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到正在还款的贷款");
                }
                JsonArray result = new JsonArray();
                result.add(row("jkhtbh", "借款合同编号", text(loan, "jkhtbh"), "1"));
                result.add(row("jkrxm", "借款人姓名", text(loan, "jkrxm"), "1"));
                result.add(row("dkje", "贷款金额(元)", text(loan, "dkje"), "1"));
                result.add(row("dkye", "贷款余额(元)", money(balance(loan)), "1"));
                result.add(row("hkfs", "还款方式", label(METHODS, text(loan, "hkfs")), "1"));
                result.add(row("dkffrq", "放款日期", text(loan, "dkffrq"), "2"));
                result.add(row("dkqs", "贷款期数(月)", text(loan, "dkqs"), "2"));
                result.add(row("yhqs", "已还期数", String.valueOf(paidPeriods(loan)), "2"));
                result.add(row("dkll", "贷款利率", text(loan, "dkll") + "%", "2"));
                result.add(row("yhke", "月还款额(元)", nextInstalment(loan), "2"));
                result.add(row("hkzh", "还款账号", text(loan, "hkzh"), "2"));
                result.add(row("hkyh", "还款银行", text(loan, "hkyh"), "2"));
                JsonArray account = new JsonArray();
                account.add(row("hkzh", "原还款账号", text(loan, "hkzh")));
                account.add(row("hkyh", "原还款银行", text(loan, "hkyh")));
                account.add(row("hkzhhm", "账户户名", text(loan, "jkrxm")));
                JsonObject reply = Gateway.ok();
                reply.addProperty("msginfo", "公积金贷款变更业务");
                reply.addProperty("loancontrnum", text(loan, "jkhtbh"));
                reply.addProperty("sjhm", text(loan, "sjhm"));
                reply.add("result", result);
                reply.add("result1", account);
                return reply;
            }
        });
        // 5071/A2003: one loan's details, by jkhtbh (encrypted) or by zjhm and jkhth (plain).
        g.on("A2003", "5071", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String jkhtbh = request.ybm("jkhtbh") != null ? request.ybm("jkhtbh") : request.ybm("jkhth");
                JsonObject loan = findLoan(g, jkhtbh);
                String zjhm = request.ybm("zjhm");
                if (loan == null || (zjhm != null && !text(loan, "certinum").equalsIgnoreCase(zjhm.trim()))) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", detail(loan));
                return reply;
            }
        });
        // 5072/A2004: the repayments made on a loan from begdate to enddate (either may be absent;
        // yyyy-MM-dd or yyyyMMdd), newest first, one group of rows each.
        g.on("A2004", "5072", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = findLoan(g, request.ybm("jkhtbh"));
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                String from = day(request.ybm("begdate"));
                String to = day(request.ybm("enddate"));
                JsonArray result = new JsonArray();
                if (!isApplication(loan)) {
                    for (JsonElement element : loan.getAsJsonArray("records")) {
                        JsonObject record = element.getAsJsonObject();
                        String paid = text(record, "hkrq");
                        if ((from != null && paid.compareTo(from) < 0) || (to != null && paid.compareTo(to) > 0)) {
                            continue;
                        }
                        JsonArray group = new JsonArray();
                        group.add(row("dqqc", "期次", text(record, "dqqc")));
                        group.add(row("hkrq", "还款日期", text(record, "hkrq")));
                        group.add(row("fse", "发生额", text(record, "fse")));
                        group.add(row("bjje", "本金金额", text(record, "bjje")));
                        group.add(row("lxje", "利息金额", text(record, "lxje")));
                        group.add(row("fxje", "罚息金额", text(record, "fxje")));
                        result.add(group);
                    }
                }
                JsonArray newestFirst = new JsonArray();
                for (int i = result.size() - 1; i >= 0; i--) {
                    newestFirst.add(result.get(i));
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", newestFirst);
                return reply;
            }
        });
        // 5073/A2006: a loan's repayment plan, the periods due from begdate to enddate (either may
        // be absent; yyyy-MM-dd or yyyyMMdd), one group of rows per period.
        g.on("A2006", "5073", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = findLoan(g, request.ybm("jkhtbh"));
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                String from = day(request.ybm("begdate"));
                String to = day(request.ybm("enddate"));
                JsonArray result = new JsonArray();
                for (JsonObject period : plan(loan)) {
                    String due = text(period, "jhhkrq");
                    if ((from != null && due.compareTo(from) < 0) || (to != null && due.compareTo(to) > 0)) {
                        continue;
                    }
                    boolean paid = period.get("paid").getAsBoolean();
                    String zero = "0.00";
                    JsonArray group = new JsonArray();
                    group.add(row("dqqc", "期次", text(period, "dqqc")));
                    group.add(row("jhhkrq", "计划还款日期", due));
                    group.add(row("dkll", "贷款利率", text(loan, "dkll") + "%"));
                    group.add(row("cqye", "期初余额", text(period, "cqye")));
                    group.add(row("hkje", "还款金额", text(period, "hkje")));
                    group.add(row("dqyhbj", "当期应还本金", text(period, "dqyhbj")));
                    group.add(row("dqyhlx", "当期应还利息", text(period, "dqyhlx")));
                    group.add(row("whbj", "未还本金", paid ? zero : text(period, "dqyhbj")));
                    group.add(row("whlx", "未还利息", paid ? zero : text(period, "dqyhlx")));
                    group.add(row("whfx", "未还罚息", zero));
                    group.add(row("whhj", "未还合计", paid ? zero : text(period, "hkje")));
                    group.add(row("scfxjxr", "上次罚息计息日", ""));
                    group.add(row("bqzt", "本期状态", paid ? "已还" : "未还"));
                    result.add(group);
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                return reply;
            }
        });
        // 5445/A2005: the progress of every loan and application of an ID number, with the code
        // tables of the repayment method (hkfs) and of the contract status (dkhtzt).
        g.on("A2005", "5445", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonArray result = new JsonArray();
                for (JsonObject loan : loansOf(g, request.ybm("zjhm"))) {
                    JsonArray group = new JsonArray();
                    group.add(row("jkhtbh", isApplication(loan) ? "贷款申请编号" : "借款合同编号", text(loan, "jkhtbh")));
                    group.add(row("jkrxm", "借款人姓名", text(loan, "jkrxm")));
                    group.add(row("sqrq", "申请日期", text(loan, "sqrq")));
                    group.add(row("dkje", "贷款金额(元)", text(loan, "dkje")));
                    group.add(row("dkqs", "贷款期数(月)", text(loan, "dkqs")));
                    group.add(row("dkhkfs", "还款方式", text(loan, "hkfs")));
                    group.add(row("htzt", "合同状态", text(loan, "htzt")));
                    result.add(group);
                }
                if (result.size() == 0) {
                    return Gateway.fail("E90063", "未查询到贷款信息");
                }
                JsonObject reply = Gateway.ok();
                reply.add("result", result);
                reply.add("hkfs", table(METHODS));
                reply.add("dkhtzt", table(STATES));
                return reply;
            }
        });
        // 5087/A3402: a loan application of the fund account grzh; stored as a loan in status 01,
        // so the loan list and the progress show it.
        g.on("A3402", "5087", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = FundOps.findByGrzh(g, request.ybm("grzh"));
                if (account == null) {
                    return Gateway.fail("100011", "个人账号不存在");
                }
                BigDecimal price = amount(request.ybm("fwzj"));
                BigDecimal downPayment = amount(request.ybm("gfsfk"));
                BigDecimal applied = amount(request.ybm("sqje"));
                int years = amount(request.ybm("sqnx")) == null ? 0 : amount(request.ybm("sqnx")).intValue();
                if (price == null || downPayment == null || downPayment.compareTo(price) > 0) {
                    return Gateway.fail("100020", "首付款不能大于房屋总价");
                }
                if (applied == null || applied.signum() <= 0 || applied.remainder(new BigDecimal("10000")).signum() != 0) {
                    return Gateway.fail("100021", "申请金额须为10000的整数倍");
                }
                if (years < 1 || years > 30) {
                    return Gateway.fail("100022", "贷款申请期限须为1至30年");
                }
                String certinum = text(account, "certinum");
                if (certinum.equalsIgnoreCase(text(request, "gtjkrzjhm"))) {
                    return Gateway.fail("100023", "借款人与共同借款人不能是同一个人");
                }
                String today = LocalDate.now().toString();
                int sameDay = 0;
                for (JsonElement element : loans(g)) {
                    if (text(element.getAsJsonObject(), "sqrq").equals(today)) {
                        sameDay++;
                    }
                }
                JsonObject application = new JsonObject();
                application.addProperty("certinum", certinum);
                application.addProperty("grzh", text(account, "grzh"));
                application.addProperty("jkrxm", text(account, "name"));
                application.addProperty("jkhtbh", "SQ" + today.replace("-", "") + String.format("%03d", sameDay + 1));
                application.addProperty("sqrq", today);
                application.addProperty("dkje", money(applied));
                application.addProperty("dkffrq", "");
                application.addProperty("dkqs", String.valueOf(years * 12));
                application.addProperty("dkll", "");
                application.addProperty("hkfs", text(request, "hkfs"));
                application.addProperty("ydhkr", "");
                application.addProperty("htzt", "01");
                application.addProperty("hkzh", "");
                application.addProperty("hkyh", "");
                application.addProperty("sjhm", text(account, "phone"));
                application.addProperty("fwzl", "");
                for (String key : new String[]{"fwxz", "dntfdk", "fwzj", "gfsfk", "wqhth", "bdcqzh", "dbfs",
                        "gtjkrxm", "gtjkrxb", "gtjkrzjhm"}) {
                    application.addProperty(key, text(request, key));
                }
                loans(g).add(application);
                return Gateway.ok();
            }
        });
        // 5379/A3400: an SMS code to the account's own phone, by name, ID number and phone (plain).
        g.on("A3400", "5379", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject account = AccountOps.findAccount(g, request.ybm("zjhm"));
                if (account == null || !text(account, "name").equals(request.ybm("xingming"))
                        || !text(account, "phone").equals(request.ybm("sjhm"))) {
                    return Gateway.fail("100002", "姓名、证件号码与手机号码不匹配");
                }
                g.sendCode(request.ybm("sjhm"));
                return Gateway.ok();
            }
        });
        // 5893/A2701: changes the repayment method of a loan being repaid. HkfsbgSecActivity sends
        // loancontrnum, the new dkhkfs and grmm after its code was checked (5089/A3401);
        // HkfsbgFinalActivity sends sqbh, xhkfs, mima and the code yzm sent by 5379/A3400.
        g.on("A2701", "5893", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                boolean withCode = request.ybm("loancontrnum") == null;
                JsonObject loan = findLoan(g, withCode ? request.ybm("sqbh") : request.ybm("loancontrnum"));
                if (loan == null || !"05".equals(text(loan, "htzt"))) {
                    return Gateway.fail("E90063", "未查询到正在还款的贷款");
                }
                JsonObject account = AccountOps.findAccount(g, text(loan, "certinum"));
                if (!text(account, "fundPassword").equals(withCode ? request.ybm("mima") : request.ybm("grmm"))) {
                    return Gateway.fail("100030", "公积金密码错误");
                }
                if (withCode ? !g.checkCode(request.ybm("sjhm"), request.ybm("yzm"))
                        : !text(loan, "sjhm").equals(FundOps.takeVerifiedPhone(g, text(loan, "grzh")))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                String method = methodCode(withCode ? request.ybm("xhkfs") : request.ybm("dkhkfs"));
                if (method == null || method.equals(text(loan, "hkfs"))) {
                    return Gateway.fail("100031", "新还款方式不能与原还款方式相同");
                }
                loan.addProperty("hkfs", method);
                return Gateway.ok();
            }
        });
        // 5893/A2702: changes the repayment account (hkzh) of a loan being repaid, after the code
        // check (5089/A3401) of HkzhbgSecActivity, with the fund password grmm.
        g.on("A2702", "5893", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = findLoan(g, request.ybm("loancontrnum"));
                if (loan == null || !"05".equals(text(loan, "htzt"))) {
                    return Gateway.fail("E90063", "未查询到正在还款的贷款");
                }
                JsonObject account = AccountOps.findAccount(g, text(loan, "certinum"));
                if (!text(account, "fundPassword").equals(request.ybm("grmm"))) {
                    return Gateway.fail("100030", "公积金密码错误");
                }
                String newAccount = request.ybm("hkzh");
                if (newAccount == null || !newAccount.matches("[0-9]{16,19}")) {
                    return Gateway.fail("100032", "还款账号须为16至19位数字");
                }
                if (!text(loan, "sjhm").equals(FundOps.takeVerifiedPhone(g, text(loan, "grzh")))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                loan.addProperty("hkzh", newAccount);
                return Gateway.ok();
            }
        });
        // 5893/A2707: the borrower's contact details (JkrlxfsxgActivity) on the loan being repaid of
        // the fund account grzh, with the code yzm sent to that account by 7006/A3400.
        g.on("A2707", "5893", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = repayingLoan(g, request.ybm("grzh"));
                if (loan == null) {
                    return Gateway.fail("E90063", "未查询到正在还款的贷款");
                }
                if (!g.checkCode(FundOps.sentPhone(g, request.ybm("grzh")), request.ybm("yzm"))) {
                    return Gateway.fail("100004", "短信验证码错误");
                }
                for (String key : new String[]{"dwdh", "jtdh", "jtzz", "email", "lxr", "lxrdh"}) {
                    loan.addProperty(key, text(request, key));
                }
                return Gateway.ok();
            }
        });
    }
}
