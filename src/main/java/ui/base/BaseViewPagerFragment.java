/*
 * Hosts a tabbed view pager of match-result pages whose fragments and titles come from the
 * subclass. initView wires the tabs to the pager, listens to the header and keeps the title in
 * step with the selected tab. A search typed in the header goes to the page currently shown. A
 * category toggle flips the static CategoryManager.isFootballActive flag and installs a new
 * adapter, which asks the subclass for fragments again. The sport icon always follows that flag.
 */
package ui.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telririo.R;

import java.util.List;

import ui.fragments.FavouriteMatchFragment;
import ui.fragments.FinishedResultFragment;
import ui.fragments.LiveResultFragment;
import ui.views.MatchResultHeader;

import utils.CategoryManager;

public abstract class BaseViewPagerFragment extends BaseFragment implements MatchResultHeader.HeaderViewListener {

    public ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;
    TextView tittle;
    ImageButton football_btn;

    View v;
    MatchResultHeader matchResultHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_viewpager, container, false);
        initView(v);
        return v;
    }

    protected void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps up to three pages on each side alive, so with three tabs every page
        // stays created.
        viewPager.setOffscreenPageLimit(3);

    }

    private void initView(View v) {
        viewPager = v.findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager, so the tab layout can read its page
        // titles.
        setupViewPager(viewPager);
        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        matchResultHeader = v.findViewById(R.id.header);
        matchResultHeader.setHeaderViewListener(this);
        tittle = v.findViewById(R.id.title);
        tittle.setText(getResources().getString(R.string.mac_sonuclari_s));
        football_btn = v.findViewById(R.id.football_btn);
        football_btn.setImageResource(CategoryManager.isFootballActive ? R.drawable.ic_futbol : R.drawable.ic_basketbol);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tittle.setText(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onSearchStringEntered(String searchString) {
        // adapter.getItem returns entries from getFragments. Index 0 must be a
        // FinishedResultFragment, 1 a LiveResultFragment and 2 a FavouriteMatchFragment, or the
        // casts throw. Any other position is ignored.
        switch (viewPager.getCurrentItem()) {
            case 0:
                ((FinishedResultFragment) adapter.getItem(0)).performSearch(searchString);
                break;
            case 1:
                ((LiveResultFragment) adapter.getItem(1)).performSearch(searchString);
                break;
            case 2:
                ((FavouriteMatchFragment) adapter.getItem(2)).performSearch(searchString);
                break;
        }
    }

    @Override
    public void onCategoryChanged() {
        CategoryManager.isFootballActive = !CategoryManager.isFootballActive;
        // A new adapter calls getFragments and getTitles again, so the subclass can supply pages
        // for the newly selected sport.
        setupViewPager(viewPager);
        football_btn.setImageResource(CategoryManager.isFootballActive ? R.drawable.ic_futbol : R.drawable.ic_basketbol);
    }

    protected abstract List<Fragment> getFragments();

    protected abstract String[] getTitles();

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // Fragments are fetched once per adapter and reused for every getItem call.
            fragments = getFragments();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list yields null.
            if (fragments != null && fragments.size() > position) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, not the fragment list, so the two need the
            // same length.
            return getTitles().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitles()[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on each data change, so
            // pages are rebuilt.
            return POSITION_NONE;
        }

    }
}
