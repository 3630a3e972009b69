package gateway;

/** Gateway operations: repayment business. */
final class RepayOps {

    static void register(Gateway g) {
    }
}
