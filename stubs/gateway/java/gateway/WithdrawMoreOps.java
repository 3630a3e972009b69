package gateway;

/** Gateway operations: withdrawals, part two. */
final class WithdrawMoreOps {

    static void register(Gateway g) {
    }
}
