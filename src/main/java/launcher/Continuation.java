package launcher;

/**
 * What the code view runs when its code is submitted.
 */
public interface Continuation {
    void proceed();

    /**
     * The LoginView this step belongs to.
     */
    LoginView getView();
}
