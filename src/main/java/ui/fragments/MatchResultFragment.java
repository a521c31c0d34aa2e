/*
 * Hosts the finished, live and favourite match lists as three pager tabs, with the titles in the
 * same order as the fragments. All tabs share one DataActionListener, so a data change reported by
 * any tab makes every BaseMatchResultFragment tab refresh its adapter through notifyData. The
 * pager keeps all three pages alive and refreshes its adapter whenever the favourites tab is
 * selected.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.telririo.R;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseMatchResultFragment;
import ui.base.BaseViewPagerFragment;

public class MatchResultFragment extends BaseViewPagerFragment {

    @Override
    protected String[] getTitles() {
        return new String[]{getString(R.string.match_result), getString(R.string.live_result),getString(R.string.favourite_result)};
    }

    /**
     * Copies the same keys as LiveResultFragment.getInstance: extra must not be null, and bid is
     * copied only when from_service is present.
     */
    public static MatchResultFragment getInstance(Bundle extra) {
        MatchResultFragment matchResultFragment = new MatchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("back", extra.getInt("back", R.string.geri));
        bundle.putString("sporttype", extra.getString("sporttype"));
        if (extra.containsKey("from_service")) {
            bundle.putInt("bid", extra.getInt("bid"));
            bundle.putString("sporttype", extra.getString("sporttype"));
        }
        matchResultFragment.setArguments(bundle);

        return matchResultFragment;
    }

    @Override
    protected List<Fragment> getFragments() {
        // Tabs are created with new and without arguments; the list order fixes the positions that
        // onPageSelected tests.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FinishedResultFragment());
        fragments.add(new LiveResultFragment());
        fragments.add(new FavouriteMatchFragment());
        BaseMatchResultFragment.DataActionListener dataActionListener = new BaseMatchResultFragment.DataActionListener() {
            @Override
            public void onDataChanged() {
                // The listener captures the list itself, so it reaches every tab, including the
                // one that reported the change.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseMatchResultFragment) {
                        BaseMatchResultFragment dataMatch = (BaseMatchResultFragment) fragment;
                        dataMatch.notifyData();
                    }
                }
            }
        };
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseMatchResultFragment) {
                BaseMatchResultFragment dataMatch = (BaseMatchResultFragment) fragment;
                dataMatch.setDataActionListener(dataActionListener);
            }
        }
        return fragments;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A limit of 2 keeps both neighbours of any page loaded, so with three pages none is
        // destroyed while the user moves between tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 2:{
                        // Position 2 is the favourites tab; the pager adapter is told its data
                        // changed each time that tab is selected.
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
