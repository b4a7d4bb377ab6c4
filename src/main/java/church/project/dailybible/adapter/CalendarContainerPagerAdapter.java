/*
 * Supplies a two-page ViewPager and remembers the live fragment of each page. Position 0 builds a
 * lecture-list fragment, and any other position builds a calendar fragment. Each fragment the
 * pager instantiates is stored under its position in a sparse array and is dropped when the page
 * is destroyed. getRegisteredFragment therefore returns null for a page that is not currently
 * created.
 */
package church.project.dailybible.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import church.project.dailybible.app.LectureList.LectureListFragment;
import church.project.dailybible.app.calendar.CalendarFragment;

/**
 * The calendar's two pages: 0 the month's lecture list, 1 the tracking calendar. Keeps the live
 * page fragments so the container can reach them.
 */
public class CalendarContainerPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds only pages that exist now: instantiateItem adds them and destroyItem removes them.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public CalendarContainerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 and 1, so this else branch only ever builds the calendar
        // page.
        return position == 0 ? LectureListFragment.newInstance() : CalendarFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment that its FragmentManager already holds for this
        // page, and calls getItem only when there is none. The fragment recorded here is the one
        // actually shown, even after a restore.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is forgotten before the superclass detaches it, so a lookup never returns a
        // fragment that is being torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
