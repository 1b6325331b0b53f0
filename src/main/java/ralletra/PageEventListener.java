/*
 * Callback told of a page change with a string and an int.
 */
package ralletra;

public interface PageEventListener {

    void onPageChanged(String str, int i);
}
