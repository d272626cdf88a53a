/*
 * Base fragment with helpers shared by screens. It covers navigation keyed by fragment class name,
 * switching the toolbar controls held in SecureHomeActivity's static views, sizing a ListView to
 * all its rows, and removing the signed-in user from a user array. addFragment works on the
 * manager this fragment belongs to, while replaceFragment goes through the parent fragment's
 * manager.
 */
package app.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.social.model.content.UserDetail;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * The fragment must be attached, because getActivity() is null otherwise.
     */
    public Context getAppContext()
    {
        return getActivity().getApplicationContext();
    }

    /**
     * Which toolbar control applyProfileMode shows; the other two are hidden.
     */
    public enum HomeProfileMode
    {
        PROFILE,
        OTHERPROFILE,
        NEWCHAT
    }

    /**
     * Follows the same rule as BaseActivity.addFragment, but on this fragment's FragmentManager.
     * An existing entry with the class name is popped back to; otherwise the fragment is added
     * once.
     */
    protected void addFragment(Fragment fragment, int containerId)
    {
        String newFragmentTag = fragment.getClass().getName();
        FragmentManager fragmentManager = getFragmentManager();

        boolean fragmentPopped = fragmentManager.popBackStackImmediate(newFragmentTag, 0);
        if (!fragmentPopped && fragmentManager.findFragmentByTag(newFragmentTag) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(containerId, fragment, newFragmentTag);
            ft.addToBackStack(newFragmentTag);
            ft.commit();
        }
    }

    /**
     * Unlike addFragment, this always pushes a new entry, using the parent fragment's manager, so
     * it must be called from a nested fragment. commitAllowingStateLoss lets it run after state
     * was saved, but the transaction is then lost on restore.
     */
    protected void replaceFragment(Fragment fragment, int containerId)
    {
        String newFragmentTag = fragment.getClass().getName();
        FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(containerId, fragment, newFragmentTag);
        ft.addToBackStack(newFragmentTag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Writes to static views on SecureHomeActivity, so those must already be set. Exactly one of
     * the three becomes VISIBLE.
     */
    public static void applyProfileMode(HomeProfileMode mode)
    {
        switch (mode)
        {
            case PROFILE:
                SecureHomeActivity.toolbarNewChatButton.setVisibility(View.GONE);
                SecureHomeActivity.toolbarProfilePic.setVisibility(View.VISIBLE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.GONE);
                break;
            case OTHERPROFILE:
                SecureHomeActivity.toolbarNewChatButton.setVisibility(View.GONE);
                SecureHomeActivity.toolbarProfilePic.setVisibility(View.GONE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.VISIBLE);
                break;
            case NEWCHAT:
                SecureHomeActivity.toolbarNewChatButton.setVisibility(View.VISIBLE);
                SecureHomeActivity.toolbarProfilePic.setVisibility(View.GONE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the list's height to the sum of its rows plus the dividers between them. For example,
     * three rows of 40 px with a 2 px divider give 3*40 + 2*2 = 124 px. The height spec is
     * UNSPECIFIED, so each row reports its natural height.
     */
    public static void fitListViewHeight(ListView list)
    {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null)
        {
            return;
        }
        int totalHeight = 0;
        View view = null;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int position = 0; position < adapter.getCount(); position++)
        {
            // Passes the previous row back as convertView, so each row is measured before the next
            // call can reuse it.
            view = adapter.getView(position, view, list);
            if (position == 0)
            {
                // Set only on the first row; adapters that reuse the convertView keep these params
                // for later rows.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + (list.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * Copies the array into a mutable list and drops the entry whose id equals
     * SecureHomeActivity.currentUserId; 9999999 marks "no match". If several entries match, only
     * the last is removed, and with no match the list equals the input.
     */
    protected List<UserDetail> withoutCurrentUser(UserDetail[] inputUsers)
    {
        List<UserDetail> users = new ArrayList<UserDetail>(Arrays.asList(inputUsers));
        int currIndex = 9999999;
        for(int i = 0; i < users.size();i++)
        {
            if(users.get(i).getId() == SecureHomeActivity.currentUserId) {
                currIndex = i;
            }
        }
        if(currIndex != 9999999) {
            users.remove(currIndex);
        }
        return users;
    }
}
