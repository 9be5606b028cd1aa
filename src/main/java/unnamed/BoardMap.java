package unnamed;

/**
 * Holds two static byte tables; both stay null until assigned.
 */
public final class BoardMap {
    public static byte[] primaryTable;
    public static byte[] secondaryTable;
}
