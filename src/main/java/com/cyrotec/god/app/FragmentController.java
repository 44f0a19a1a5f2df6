/*
 * Keeps the tab fragments of one screen in a map keyed by tag, all added to a container, with one
 * shown and the rest hidden. add registers a fragment, or reuses one the FragmentManager restored
 * under the same tag. changeMainFragments shows the chosen tag, hides every other registered
 * fragment, and then tells a BaseFragment it is visible.
 */
package com.cyrotec.god.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主界面各个 tab 的 Fragment 切换：放在同一容器中，显示一个，隐藏其余
 */
public class FragmentController {

    private FragmentManager mFragmentManager;

    /**
     * Insertion order is kept, so show and hide calls run in the order fragments were added.
     * Adding an existing tag replaces its entry.
     */
    private Map<String, Fragment> mFragments = new LinkedHashMap<>();

    public FragmentController(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public void add(boolean show, String tag, int containerId, Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // 界面重建时沿用已恢复的 Fragment
        Fragment restored = mFragmentManager.findFragmentByTag(tag);
        // After recreation the restored instance is used and the fragment passed in is discarded.
        // Callers should read fragments back through the controller, not keep the instance they
        // passed.
        if (restored != null) {
            fragment = restored;
        } else {
            transaction.add(containerId, fragment, tag);
        }
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        // commit is asynchronous, and add does not call dispatchVisible. Only changeMainFragments
        // fires visibility callbacks.
        transaction.commit();
        mFragments.put(tag, fragment);
    }

    public void changeMainFragments(String tag) {
        Fragment current = mFragments.get(tag);
        // An unknown tag is ignored, leaving the current visibility unchanged.
        if (current == null) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments.values()) {
            if (fragment == current) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // Applies the show and hide calls right away, so the fragment is no longer hidden when
        // dispatchVisible runs.
        mFragmentManager.executePendingTransactions();
        // Fragments that are not BaseFragment are shown but get no visibility callback.
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).dispatchVisible();
        }
    }
}
