package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Gateway operations: repayment business. Its part of the state is the "repay" key: the bank code
 * table ("banks") and, per loan contract of the "loans" key ("contracts"), what is owed besides the
 * balance (oweprin, oweint, owepun, newint), the least partial early repayment (ahdpartrepaylow),
 * the deduction bank, the co-borrower and the entrusted deduction agreement (dedprotoflag "1"
 * signed / "2" not, dedprotonum, each borrower's dedseq). At run time also each contract's current
 * "instance" and checked agreement change ("pending"), the early repayment applications by apprnum
 * ("applications") and a serial number. An early repayment that goes through is added to the loan's
 * records, which lowers its balance, and a fund deduction lowers the account's balance.
 */
final class RepayOps {

    static final String[][] CERTIFICATE_TYPES = {{"01", "身份证"}, {"02", "军官证"}, {"03", "护照"}};
    static final String[][] DEDUCTION_TYPES = {{"01", "公积金按月扣划"}, {"02", "公积金按年扣划"}};
    static final String[][] AGREEMENT_STATES = {{"1", "已签订"}, {"2", "未签订"}};
    static final BigDecimal STEP = new BigDecimal("10000");

    static JsonObject repay(Gateway g) {
        return g.store().root().getAsJsonObject("repay");
    }

    /** The repayment part of a contract, or null. */
    static JsonObject contract(Gateway g, String jkhtbh) {
        JsonObject contracts = repay(g).getAsJsonObject("contracts");
        return jkhtbh == null || !contracts.has(jkhtbh.trim()) ? null : contracts.getAsJsonObject(jkhtbh.trim());
    }

    static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    static String serial(Gateway g, String prefix) {
        JsonObject repay = repay(g);
        int next = repay.has("serial") ? repay.get("serial").getAsInt() + 1 : 1;
        repay.addProperty("serial", next);
        return prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", next);
    }

    static BigDecimal amount(JsonObject object, String key) {
        return new BigDecimal(LoanOps.text(object, key));
    }

    /** An amount the app sent (commas allowed), or null when it is none. */
    static BigDecimal amount(String value) {
        try {
            return value == null ? null : new BigDecimal(value.replace(",", "").replace("，", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Interest and penalty owed now, paid first out of any early repayment. */
    static BigDecimal interestOwed(JsonObject contract) {
        return amount(contract, "oweint").add(amount(contract, "owepun")).add(amount(contract, "newint"));
    }

    /** The least partial early repayment: everything owed now plus ahdpartrepaylow. */
    static BigDecimal minimum(JsonObject contract) {
        return amount(contract, "oweprin").add(interestOwed(contract)).add(amount(contract, "ahdpartrepaylow"));
    }

    /** A full early repayment: the balance (overdue principal included) and the interest owed. */
    static BigDecimal total(JsonObject loan, JsonObject contract) {
        return LoanOps.balance(loan).add(interestOwed(contract));
    }

    /** Why this amount cannot be repaid early on the loan, or null when it can. */
    static String amountRefusal(JsonObject loan, JsonObject contract, BigDecimal amount) {
        BigDecimal total = total(loan, contract);
        if (amount == null || amount.signum() <= 0) {
            return "还款金额有误";
        }
        if (amount.compareTo(total) > 0) {
            return "还款金额不能大于提前全部还款金额" + LoanOps.money(total) + "元";
        }
        if (amount.compareTo(total) == 0) {
            return null;
        }
        if (amount.compareTo(minimum(contract)) < 0) {
            return "还款金额不能小于" + LoanOps.money(minimum(contract)) + "元";
        }
        if (amount.remainder(STEP).signum() != 0) {
            return "提前部分还款金额须为10000的整数倍";
        }
        return null;
    }

    /** The failure reply when the loan cannot be repaid early, or null when it can. */
    static JsonObject notRepayable(JsonObject loan, JsonObject contract) {
        if (loan == null || contract == null) {
            return Gateway.fail("E90063", "未查询到该贷款合同信息");
        }
        if (!"05".equals(LoanOps.text(loan, "htzt"))) {
            return Gateway.fail("E90064", "该贷款不在还款期内,不能办理提前还款");
        }
        return null;
    }

    /** Why the fund account cannot pay this amount, or null when it can. */
    static String fundRefusal(Gateway g, JsonObject loan, BigDecimal amount) {
        JsonObject account = FundOps.findByGrzh(g, LoanOps.text(loan, "grzh"));
        if (account == null) {
            return "未查询到公积金账户";
        }
        return amount.compareTo(amount(account, "balance")) > 0 ? "公积金账户余额不足" : null;
    }

    /** Carries out an early repayment application: a record on the loan, the fund paid from. */
    static void repayEarly(Gateway g, JsonObject application) {
        JsonObject loan = LoanOps.findLoan(g, LoanOps.text(application, "jkhtbh"));
        JsonObject contract = contract(g, LoanOps.text(application, "jkhtbh"));
        BigDecimal amount = amount(application, "amount");
        BigDecimal interest = amount(contract, "oweint").add(amount(contract, "newint"));
        BigDecimal penalty = amount(contract, "owepun");
        JsonArray records = loan.getAsJsonArray("records");
        JsonObject record = new JsonObject();
        record.addProperty("dqqc", records.size() == 0 ? "0"
                : LoanOps.text(records.get(records.size() - 1).getAsJsonObject(), "dqqc"));
        record.addProperty("hkrq", LocalDate.now().toString());
        record.addProperty("fse", LoanOps.money(amount));
        record.addProperty("bjje", LoanOps.money(amount.subtract(interest).subtract(penalty)));
        record.addProperty("lxje", LoanOps.money(interest));
        record.addProperty("fxje", LoanOps.money(penalty));
        records.add(record);
        if (LoanOps.balance(loan).signum() == 0) {
            loan.addProperty("htzt", "06");
        }
        for (String owed : new String[]{"oweprin", "oweint", "owepun", "newint"}) {
            contract.addProperty(owed, "0.00");
        }
        if ("1".equals(LoanOps.text(application, "settlemode"))) {
            JsonObject account = FundOps.findByGrzh(g, LoanOps.text(loan, "grzh"));
            account.addProperty("balance", LoanOps.money(amount(account, "balance").subtract(amount)));
        }
        contract.remove("instance");
        application.addProperty("state", "done");
    }

    /** The borrowers of a contract, main first: name, certitype, certinum, dedseq. */
    static JsonObject[] borrowers(JsonObject loan, JsonObject contract) {
        JsonObject main = new JsonObject();
        main.addProperty("name", LoanOps.text(loan, "jkrxm"));
        main.addProperty("certitype", "01");
        main.addProperty("certinum", LoanOps.text(loan, "certinum"));
        main.addProperty("dedseq", LoanOps.text(contract, "dedseq"));
        return contract.has("coBorrower") ? new JsonObject[]{main, contract.getAsJsonObject("coBorrower")}
                : new JsonObject[]{main};
    }

    static boolean isBorrower(JsonObject loan, JsonObject contract, String certinum) {
        for (JsonObject borrower : borrowers(loan, contract)) {
            if (certinum != null && LoanOps.text(borrower, "certinum").equalsIgnoreCase(certinum.trim())) {
                return true;
            }
        }
        return false;
    }

    static void setAgreement(Gateway g, JsonObject contract, boolean signed, String seqno, String seqno1) {
        contract.addProperty("dedprotoflag", signed ? "1" : "2");
        contract.addProperty("dedprotonum", signed ? serial(g, "WT") : "");
        contract.addProperty("dedseq", signed ? seqno : "");
        if (contract.has("coBorrower")) {
            contract.getAsJsonObject("coBorrower").addProperty("dedseq", signed ? seqno1 : "");
        }
        contract.remove("pending");
    }

    /** The early repayment figures (A3412 fund deduction, A3415 bank deduction). */
    static Gateway.Handler prepayInfo(final Gateway g, final boolean bank) {
        return new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("jkhtbh"));
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                JsonObject refused = notRepayable(loan, contract);
                if (refused != null) {
                    return refused;
                }
                contract.addProperty("instance", serial(g, "SL"));
                JsonArray result1 = new JsonArray();
                result1.add(LoanOps.row("jkhtbh", "借款合同编号", LoanOps.text(loan, "jkhtbh")));
                result1.add(LoanOps.row("dkye", "贷款余额(元)", LoanOps.money(LoanOps.balance(loan))));
                result1.add(LoanOps.row("oweprin", "逾期本金(元)", LoanOps.text(contract, "oweprin")));
                result1.add(LoanOps.row("oweint", "逾期利息(元)", LoanOps.text(contract, "oweint")));
                result1.add(LoanOps.row("owepun", "逾期罚息(元)", LoanOps.text(contract, "owepun")));
                result1.add(LoanOps.row("newint", "当期利息(元)", LoanOps.text(contract, "newint")));
                result1.add(LoanOps.row("ahdpartrepaylow", "提前部分还款最低本金(元)", LoanOps.text(contract, "ahdpartrepaylow")));
                result1.add(LoanOps.row("plantotalamt", "提前全部还款金额(元)", LoanOps.money(total(loan, contract))));
                JsonObject reply = Gateway.ok();
                if (bank) {
                    result1.add(LoanOps.row("agentbankcode", "扣款银行", LoanOps.text(contract, "agentbankcode")));
                    reply.add("fkyh", repay(g).getAsJsonArray("banks"));
                }
                reply.addProperty("instance", LoanOps.text(contract, "instance"));
                reply.add("result1", result1);
                return reply;
            }
        };
    }

    /** Step 1 of an early repayment after the face check (A3414 fund deduction, A3416 bank deduction). */
    static Gateway.Handler prepayApply(final Gateway g, final String settlemode) {
        return new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("jkhtbh"));
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                JsonObject refused = notRepayable(loan, contract);
                if (refused != null) {
                    return refused;
                }
                if (!LoanOps.text(contract, "instance").equals(request.ybm("instance"))) {
                    return Gateway.fail("E90065", "业务已失效,请重新办理");
                }
                BigDecimal amount = amount(request.ybm("repaytolamt"));
                BigDecimal money = amount(request.param("money"));
                if (amount == null || money == null || amount.compareTo(money) != 0) {
                    return Gateway.fail("E90066", "还款金额有误");
                }
                String refusal = amountRefusal(loan, contract, amount);
                if (refusal == null && "1".equals(settlemode)) {
                    refusal = fundRefusal(g, loan, amount);
                }
                if (refusal != null) {
                    return Gateway.fail("E90067", refusal);
                }
                String apprnum = serial(g, "TQ");
                JsonObject application = new JsonObject();
                application.addProperty("jkhtbh", LoanOps.text(loan, "jkhtbh"));
                application.addProperty("amount", LoanOps.money(amount));
                application.addProperty("settlemode", settlemode);
                application.addProperty("state", "applied");
                child(repay(g), "applications").add(apprnum, application);
                JsonObject reply = Gateway.ok();
                reply.addProperty("apprnum", apprnum);
                return reply;
            }
        };
    }

    /** The applied-for early repayment of apprnum, or null. */
    static JsonObject application(Gateway g, String apprnum) {
        JsonObject applications = child(repay(g), "applications");
        if (apprnum == null || !applications.has(apprnum)) {
            return null;
        }
        JsonObject application = applications.getAsJsonObject(apprnum);
        return "applied".equals(LoanOps.text(application, "state")) ? application : null;
    }

    static void register(final Gateway g) {
        g.on("A3412", "5890", prepayInfo(g, false));
        g.on("A3415", "5891", prepayInfo(g, true));
        g.on("A3414", "5889", prepayApply(g, "1"));
        g.on("A3416", "5889", prepayApply(g, "2"));

        // 7011/A2704 (and 5088 for a contract with a co-borrower): flag 3 checks an early repayment
        // by fund deduction (transfamt); flag 2 checks an agreement change (isflag 1 sign, 2 release;
        // seqno and seqno1 the deduction order of borrower and co-borrower) and keeps it for A2705.
        Gateway.Handler check = new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String jkhtbh = request.ybm("jkhtbh");
                if ("3".equals(request.ybm("flag"))) {
                    JsonObject loan = LoanOps.findLoan(g, jkhtbh);
                    JsonObject contract = contract(g, jkhtbh);
                    JsonObject refused = notRepayable(loan, contract);
                    if (refused != null) {
                        return refused;
                    }
                    if (!LoanOps.text(contract, "instance").equals(request.ybm("instance"))) {
                        return Gateway.fail("E90065", "业务已失效,请重新办理");
                    }
                    if (!LoanOps.text(loan, "grzh").equals(request.ybm("grzh"))) {
                        return Gateway.fail("E90068", "公积金账户与贷款不符");
                    }
                    BigDecimal amount = amount(request.ybm("transfamt"));
                    String refusal = amountRefusal(loan, contract, amount);
                    if (refusal == null) {
                        refusal = fundRefusal(g, loan, amount);
                    }
                    return refusal == null ? Gateway.ok() : Gateway.fail("E90067", refusal);
                }
                JsonObject loan = LoanOps.findLoan(g, jkhtbh);
                JsonObject contract = contract(g, jkhtbh);
                if (loan == null || contract == null) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                String instance = request.ybm("instance");
                if (!contract.has("instance") || (instance != null && !instance.equals(LoanOps.text(contract, "instance")))) {
                    return Gateway.fail("E90065", "业务已失效,请重新办理");
                }
                String isflag = request.ybm("isflag");
                String seqno = request.ybm("seqno");
                String seqno1 = request.ybm("seqno1");
                boolean signed = "1".equals(LoanOps.text(contract, "dedprotoflag"));
                if ("1".equals(isflag)) {
                    if (signed) {
                        return Gateway.fail("E90071", "委托扣划协议已签订");
                    }
                    if (!"1".equals(seqno) && !"2".equals(seqno)) {
                        return Gateway.fail("E90072", "请选择主借款人扣划顺序");
                    }
                    if (contract.has("coBorrower")) {
                        if (!"1".equals(seqno1) && !"2".equals(seqno1)) {
                            return Gateway.fail("E90072", "请选择共同借款人扣划顺序");
                        }
                        if (seqno.equals(seqno1)) {
                            return Gateway.fail("E90073", "扣划顺序不能一致");
                        }
                    }
                } else if ("2".equals(isflag)) {
                    if (!signed) {
                        return Gateway.fail("E90074", "委托扣划协议未签订");
                    }
                } else {
                    return Gateway.fail("E90075", "业务类型有误");
                }
                JsonObject pending = new JsonObject();
                pending.addProperty("instance", LoanOps.text(contract, "instance"));
                pending.addProperty("isflag", isflag);
                pending.addProperty("seqno", seqno == null ? "" : seqno);
                pending.addProperty("seqno1", seqno1 == null ? "" : seqno1);
                contract.add("pending", pending);
                return Gateway.ok();
            }
        };
        g.on("A2704", "7011", check);
        g.on("A2704", "5088", check);

        // 5887/A3417: confirms an applied-for early repayment (apprnum, repaytolamt), which then
        // goes through.
        g.on("A3417", "5887", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject application = application(g, request.ybm("apprnum"));
                if (application == null) {
                    return Gateway.fail("E90069", "未查询到待确认的提前还款申请");
                }
                BigDecimal amount = amount(request.ybm("repaytolamt"));
                if (amount == null || amount.compareTo(amount(application, "amount")) != 0) {
                    return Gateway.fail("E90066", "还款金额有误");
                }
                repayEarly(g, application);
                return Gateway.ok();
            }
        });

        // 7008/A3413: the older early repayment by bank deduction; applies for the amount and
        // answers what the SMS step and its submit (5382/A3414) need.
        g.on("A3413", "7008", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("loancontrnum"));
                JsonObject contract = contract(g, request.ybm("loancontrnum"));
                JsonObject refused = notRepayable(loan, contract);
                if (refused != null) {
                    return refused;
                }
                if (!LoanOps.text(loan, "certinum").equalsIgnoreCase(String.valueOf(request.ybm("certinum1")))
                        || !LoanOps.text(loan, "grzh").equals(request.ybm("grzh"))) {
                    return Gateway.fail("E90068", "借款人与贷款不符");
                }
                BigDecimal amount = amount(request.ybm("repaytolamt"));
                String refusal = amountRefusal(loan, contract, amount);
                if (refusal != null) {
                    return Gateway.fail("E90067", refusal);
                }
                String apprnum = serial(g, "TQ");
                JsonObject application = new JsonObject();
                application.addProperty("jkhtbh", LoanOps.text(loan, "jkhtbh"));
                application.addProperty("amount", LoanOps.money(amount));
                application.addProperty("settlemode", "2");
                application.addProperty("state", "applied");
                child(repay(g), "applications").add(apprnum, application);
                String bank = String.valueOf(request.ybm("payerbankcode"));
                for (JsonElement row : repay(g).getAsJsonArray("banks")) {
                    if (bank.equals(LoanOps.text(row.getAsJsonObject(), "apprflagID"))) {
                        bank = LoanOps.text(row.getAsJsonObject(), "apprflagMSG");
                    }
                }
                JsonArray rows = new JsonArray();
                rows.add(LoanOps.row("jkhtbh", "借款合同编号", LoanOps.text(loan, "jkhtbh")));
                rows.add(LoanOps.row("repaytolamt", "提前还款金额(元)", LoanOps.money(amount)));
                rows.add(LoanOps.row("payerbankcode", "扣款银行", bank));
                rows.add(LoanOps.row("payerbankacc", "扣款账号", String.valueOf(request.ybm("payerbankacc"))));
                rows.add(LoanOps.row("dkye", "还款后贷款余额(元)", LoanOps.money(LoanOps.balance(loan)
                        .subtract(amount.subtract(interestOwed(contract))))));
                JsonObject reply = Gateway.ok();
                reply.addProperty("apprnum", apprnum);
                reply.addProperty("settlemode", "2");
                reply.addProperty("msginfo", "提前还款" + LoanOps.money(amount) + "元");
                reply.addProperty("sjhm", LoanOps.text(loan, "sjhm"));
                reply.add("result", rows);
                reply.add("result1", rows);
                return reply;
            }
        });
        // 5382/A3414: the older submit, after the SMS code was checked (5089/A3401), with the fund
        // password (grmm) and the amount again (money).
        g.on("A3414", "5382", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject application = application(g, request.ybm("apprnum"));
                if (application == null) {
                    return Gateway.fail("E90069", "未查询到待确认的提前还款申请");
                }
                JsonObject loan = LoanOps.findLoan(g, LoanOps.text(application, "jkhtbh"));
                JsonObject account = FundOps.findByGrzh(g, LoanOps.text(loan, "grzh"));
                if (!LoanOps.text(account, "fundPassword").equals(request.ybm("grmm"))) {
                    return Gateway.fail("100021", "公积金密码错误");
                }
                if (FundOps.takeVerifiedPhone(g, LoanOps.text(loan, "grzh")) == null) {
                    return Gateway.fail("100022", "请先获取并校验短信验证码");
                }
                BigDecimal money = amount(request.param("money"));
                if (money == null || money.compareTo(amount(application, "amount")) != 0) {
                    return Gateway.fail("E90066", "还款金额有误");
                }
                repayEarly(g, application);
                return Gateway.ok();
            }
        });

        // 5860/A2703: the entrusted deduction agreement of a contract, one row group per borrower.
        g.on("A2703", "5860", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("jkhtbh"));
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                if (loan == null || contract == null) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                contract.addProperty("instance", serial(g, "SL"));
                contract.remove("pending");
                JsonArray result = new JsonArray();
                for (JsonObject borrower : borrowers(loan, contract)) {
                    JsonArray rows = new JsonArray();
                    rows.add(LoanOps.row("jkrxm", "借款人姓名", LoanOps.text(borrower, "name")));
                    rows.add(LoanOps.row("certitype", "证件类型", LoanOps.text(borrower, "certitype")));
                    rows.add(LoanOps.row("zjhm", "证件号码", LoanOps.text(borrower, "certinum")));
                    rows.add(LoanOps.row("dedoptype", "扣划方式", LoanOps.text(contract, "dedoptype")));
                    rows.add(LoanOps.row("dedprotoflag", "协议状态", LoanOps.text(contract, "dedprotoflag")));
                    rows.add(LoanOps.row("dedseq", "扣划顺序", LoanOps.text(borrower, "dedseq")));
                    rows.add(LoanOps.row("dedprotonum", "协议编号", LoanOps.text(contract, "dedprotonum")));
                    result.add(rows);
                }
                JsonObject reply = Gateway.ok();
                reply.addProperty("instance", LoanOps.text(contract, "instance"));
                reply.add("result", result);
                reply.add("certitype", LoanOps.table(CERTIFICATE_TYPES));
                reply.add("dedoptype", LoanOps.table(DEDUCTION_TYPES));
                reply.add("dedprotoflag", LoanOps.table(AGREEMENT_STATES));
                return reply;
            }
        });
        // 5860/A2705: carries out the agreement change that the check (A2704) kept for instance.
        g.on("A2705", "5860", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                JsonObject pending = contract == null || !contract.has("pending") ? null : contract.getAsJsonObject("pending");
                if (pending == null || !LoanOps.text(pending, "instance").equals(request.ybm("instance"))) {
                    return Gateway.fail("E90076", "请先完成委托扣划校验");
                }
                setAgreement(g, contract, "1".equals(LoanOps.text(pending, "isflag")),
                        LoanOps.text(pending, "seqno"), LoanOps.text(pending, "seqno1"));
                return Gateway.ok();
            }
        });
        // 5888/A2705: signs the agreement of a borrower's contract (zjhm) with the fund password,
        // after the SMS code was checked (5089/A3401); the borrower first, the co-borrower second.
        g.on("A2705", "5888", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("jkhtbh"));
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                if (loan == null || contract == null || !isBorrower(loan, contract, request.ybm("zjhm"))) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                JsonObject account = FundOps.findByGrzh(g, LoanOps.text(loan, "grzh"));
                if (!LoanOps.text(account, "fundPassword").equals(request.ybm("grmm"))) {
                    return Gateway.fail("100021", "公积金密码错误");
                }
                if (FundOps.takeVerifiedPhone(g, LoanOps.text(loan, "grzh")) == null) {
                    return Gateway.fail("100022", "请先获取并校验短信验证码");
                }
                if ("1".equals(LoanOps.text(contract, "dedprotoflag"))) {
                    return Gateway.fail("E90071", "委托扣划协议已签订");
                }
                setAgreement(g, contract, true, "1", "2");
                return Gateway.ok();
            }
        });
        // 5384/A2703: the signed agreement of a borrower (zjhm) that may be cancelled: contract
        // rows (format 1) and agreement rows (format 2).
        g.on("A2703", "5384", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                String zjhm = request.ybm("zjhm");
                for (JsonElement element : LoanOps.loans(g)) {
                    JsonObject loan = element.getAsJsonObject();
                    JsonObject contract = contract(g, LoanOps.text(loan, "jkhtbh"));
                    if (contract == null || !"1".equals(LoanOps.text(contract, "dedprotoflag"))
                            || !isBorrower(loan, contract, zjhm)) {
                        continue;
                    }
                    JsonArray result = new JsonArray();
                    result.add(LoanOps.row("jkhtbh", "借款合同编号", LoanOps.text(loan, "jkhtbh"), "1"));
                    result.add(LoanOps.row("jkrxm", "借款人姓名", LoanOps.text(loan, "jkrxm"), "1"));
                    result.add(LoanOps.row("dkye", "贷款余额(元)", LoanOps.money(LoanOps.balance(loan)), "1"));
                    result.add(LoanOps.row("dedprotonum", "协议编号", LoanOps.text(contract, "dedprotonum"), "2"));
                    result.add(LoanOps.row("dedoptype", "扣划方式", LoanOps.label(DEDUCTION_TYPES, LoanOps.text(contract, "dedoptype")), "2"));
                    for (JsonObject borrower : borrowers(loan, contract)) {
                        result.add(LoanOps.row("dedseq", LoanOps.text(borrower, "name") + "扣划顺序", LoanOps.text(borrower, "dedseq"), "2"));
                    }
                    JsonObject reply = Gateway.ok();
                    reply.addProperty("msginfo", "委托扣划撤销");
                    reply.addProperty("jkhtbh", LoanOps.text(loan, "jkhtbh"));
                    reply.addProperty("sjhm", LoanOps.text(loan, "sjhm"));
                    reply.add("result", result);
                    return reply;
                }
                return Gateway.fail("E90077", "未查询到已签订的委托扣划协议");
            }
        });
        // 5891/A2706: cancels the signed agreement of a borrower's (zjhm) contract.
        g.on("A2706", "5891", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                JsonObject loan = LoanOps.findLoan(g, request.ybm("jkhtbh"));
                JsonObject contract = contract(g, request.ybm("jkhtbh"));
                if (loan == null || contract == null || !isBorrower(loan, contract, request.ybm("zjhm"))) {
                    return Gateway.fail("E90063", "未查询到该贷款合同信息");
                }
                if (!"1".equals(LoanOps.text(contract, "dedprotoflag"))) {
                    return Gateway.fail("E90074", "委托扣划协议未签订");
                }
                setAgreement(g, contract, false, "", "");
                return Gateway.ok();
            }
        });
    }
}
