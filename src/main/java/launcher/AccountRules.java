package launcher;

public class AccountRules {
    /**
     * Only accounts saved in the settings file can be removed.
     */
    public static boolean isRemovable(String name) {
        // Compares the name against the saved user list using exact string equality.
        return AccountStore.getUserList().contains(name);
    }
}
