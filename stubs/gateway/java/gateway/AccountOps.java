package gateway;

/** Gateway operations: log in, register, reset password. */
final class AccountOps {

    static void register(Gateway g) {
    }
}
