package gateway;

/** Gateway operations: withdrawals, part one. */
final class WithdrawOps {

    static void register(Gateway g) {
    }
}
