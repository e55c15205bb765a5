package app.shared;

/**
 * An int the callee can write back, such as the HTTP status of a request.
 */
public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
