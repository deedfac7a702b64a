/*
 * Single-method callback that receives one result as an untyped Object.
 */
package listeners;

public interface ValueListener {
    void onValue(Object value);
}
