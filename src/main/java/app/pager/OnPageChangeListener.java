/*
 * Callback interface for page scroll progress, page selection and scroll-state changes, each
 * reported as plain numbers.
 */
package app.pager;

public interface OnPageChangeListener {

    void onPageScrolled(int scrollPos, float offset, int offsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
