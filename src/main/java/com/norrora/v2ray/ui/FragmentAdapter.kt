/*
 * Feeds a caller-supplied fragment list to a ViewPager2, one page per entry in list order.
 */
package com.norrora.v2ray.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentAdapter(fragmentActivity: FragmentActivity, private val mFragments: List<Fragment>) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return mFragments.size
    }

    /**
     * Returns the list's own instance rather than building a new one.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]

    }


}
