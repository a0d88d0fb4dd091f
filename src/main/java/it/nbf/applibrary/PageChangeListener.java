package it.nbf.applibrary;

import android.support.v4.view.ViewPager;

/**
 * Adds no members; it only gives a package-level name to ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
