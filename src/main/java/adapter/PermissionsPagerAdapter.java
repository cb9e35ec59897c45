/*
 * Builds one permission page per id in the given list, in list order. It also keeps a
 * position-to-page map that outside code can read to reach a page while it is attached, for
 * example to fade it. instantiateItem adds each attached page to the map and destroyItem removes
 * it, so the map follows the pager's own attach and detach calls.
 */
package adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import ui.PermissionFragment;

/**
 * One PermissionFragment page per permission id. The pages in use are kept in fragments by
 * position, so a position without a page answers null.
 */
public class PermissionsPagerAdapter extends FragmentPagerAdapter {
    public final SparseArray<Fragment> fragments = new SparseArray<>();
    private final List<String> permissions;

    public PermissionsPagerAdapter(List<String> permissions, FragmentManager fragmentManager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; the neighbouring pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.permissions = permissions;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the fragment manager holds no page for the position
        // yet; otherwise the existing page is reused. For that reason pages are recorded in
        // instantiateItem, not here.
        return PermissionFragment.newInstance(permissions.get(position));
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super returns either a newly made page or one the fragment manager already held, so
        // recording it here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
