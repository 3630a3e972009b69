package gateway;

/** Gateway operations: older withdrawal menu, version. */
final class OldMenuOps {

    static void register(Gateway g) {
    }
}
