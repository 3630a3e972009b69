package gateway;

/** Gateway operations: online signing, face check. */
final class SigningOps {

    static void register(Gateway g) {
    }
}
