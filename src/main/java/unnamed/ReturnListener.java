package unnamed;

/** The capture layout's return (back) button. */
public interface ReturnListener {
    void onReturn();
}
