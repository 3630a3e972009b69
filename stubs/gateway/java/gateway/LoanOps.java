package gateway;

/** Gateway operations: loans. */
final class LoanOps {

    static void register(Gateway g) {
    }
}
