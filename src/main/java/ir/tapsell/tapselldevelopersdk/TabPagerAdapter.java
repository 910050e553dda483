/*
 * Supplies the pages of a tabbed pager in FirstPage, serving fragments from the given list in
 * order and taking tab titles from string resources resolved against the page.
 */
package ir.tapsell.tapselldevelopersdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments;
	final FirstPage page;
	public TabPagerAdapter(FirstPage page, FragmentManager fm, List frags) {
		super(fm);
		this.page = page;
		this.fragments = frags;
		if (this.fragments == null) {
			throw new NullPointerException("fragment list cannot be null");
			
		}
	}
	
	@Override
	public int getCount() {
		return this.fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		
		// Position 0 gets the call-to-action list title, and every other position, including any
		// past the second, gets the market title.
		return position == 0 ? page.getString(ResourceHelper.getResourceId(page, "string", "ctalist_title")) : page.getString(ResourceHelper.getResourceId(page, "string", "market_title"));
	}
}
