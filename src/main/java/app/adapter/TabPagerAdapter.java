package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.n;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends n {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(i fm) {
        super(fm);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence e(int position) {
        CharSequence v ;
        v = titles.get(position);
        return v;
    }

    @Override
    public Fragment p(int position) {
        Fragment f ;
        f=fragments.get(position);
        return f;
    }

    /**
     * The title and fragment are appended together so one index addresses both lists. Add tabs
     * only through this method.
     */
    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }
}
