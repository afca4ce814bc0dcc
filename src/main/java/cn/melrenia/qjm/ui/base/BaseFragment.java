package cn.melrenia.qjm.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.cache.DataCache;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Both fields are taken when the fragment is constructed, not when it is attached.
     */
    protected AppContext appContext = AppContext.getInstance();
    protected DataCache dataCache = appContext.getDataCache();
    /** Shown again after it was left. */
    protected boolean isRenter;
    /** One of the pages of a view pager, which loads it when its page is shown. */
    protected boolean isInViewPagerFragment;

    /** Loads the fragment's data for the first time. */
    public void initData() {
    }

    /** Brings the shown data up to date when it has aged. */
    public void refreshUIOrData() {
    }

    /**
     * The default reports empty. Fragments that hold data override this.
     */
    public boolean dataEmpty() {
        return true;
    }

    /** A new fragment of that class, with the extras as its arguments. */
    public static <T extends Fragment> T newInstance(Context context, Class<T> cls, Bundle extras) {
        try {
            // This needs a public no-argument constructor. Otherwise the reflective failure is
            // rethrown as an IllegalArgumentException.
            T fragment = cls.newInstance();
            // A copy of the extras is used, so later changes to the caller's bundle do not reach
            // the fragment. Null extras give empty arguments.
            fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
