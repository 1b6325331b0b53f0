/*
 * Callback invoked with the PageData once page data has finished loading.
 */
package ralletra;

public interface PageLoadListener {
    void onPageDataLoadFinish(PageData pageData);
}
