/*
 * Holds two tabs, hot brands and the full sorted brand list, chosen with a radio group and shown
 * one at a time in R.id.linearlayout_manbrand. Tab fragments are cached in a map keyed by tab
 * index (0 for hot, 1 for the list) and are created on first selection with the same arguments
 * bundle. replaceView hides the current tab and adds or shows the target, so each tab keeps its
 * state. onCreateView first takes back tabs the activity's fragment manager restored, then selects
 * the hot tab, and only then installs the radio listener.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import so.shanku.essential.R;
import so.shanku.essential.activity.MainActivity;

public class ShoppingBrandFragment2 extends BaseFragment {

    @ViewInject(R.id.title_menu_iv)
    private ImageView title_menu_iv;
    @ViewInject(R.id.all_layout_back)
    private ImageView back_iv;
    @ViewInject(R.id.head_title)
    private TextView head_title_tv;
    @ViewInject(R.id.rg_man_brand)
    private RadioGroup rg_man_brand;

    /**
     * One bundle shared by both tabs, with "goods_id" set to "0".
     */
    private Bundle bundle;

    /**
     * Cache keyed by radio-button index: 0 for the hot tab, 1 for the list tab.
     */
    private HashMap<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

    /**
     * Tab now shown, compared by reference; null until the first replaceView unless a restored tab
     * was visible.
     */
    private Fragment currentFragment;


    /**
     * brandsId is never assigned or read in this class.
     */
    private int brandsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_brand_page_layout2, container, false);
        initCompont(view);
        back_iv.setVisibility(View.INVISIBLE);
        head_title_tv.setText(R.string.brand);
        // The header's menu icon becomes a search button, which initClick wires up.
        title_menu_iv.setImageResource(R.drawable.search);
        title_menu_iv.setVisibility(View.VISIBLE);
        initClick();
        bundle = new Bundle();
        bundle.putString("goods_id", "0");
        // When the activity is recreated, its manager has already restored the tabs it held; they
        // are taken into the cache by their tags, and a shown one as the current tab, so no second
        // copy is added over them.
        String[] tags = {ManBrandHotFragment.class.getName(), ManBrandListFragment.class.getName()};
        for (int i = 0; i < tags.length; i++) {
            Fragment restored = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
            if (restored != null) {
                fragments.put(i, (BaseFragment) restored);
                if (!restored.isHidden()) {
                    currentFragment = restored;
                }
            }
        }
        // If a restored hot tab is already current, this does nothing; the listener is installed
        // afterwards, so this first selection does not go through it.
        selectHotFragment();
        initCheck();
        return view;
    }

    public void initCheck() {

        rg_man_brand.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's index among the group's children; every child is cast
                // to RadioButton. Index 0 is hot, 1 is the list, and any other index is ignored.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId) {
                        switch (i) {
                            case 0:
                                selectHotFragment();
                                break;
                            case 1:
                                selecListFragment();
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Shows the cached list tab, or creates it with the shared bundle on first use.
     */
    private void selecListFragment() {

        if (fragments.get(1) != null) {
            replaceView(fragments.get(1));
        } else {
            ManBrandListFragment manBrandListFragment = new ManBrandListFragment();
            manBrandListFragment.setArguments(bundle);
            replaceView(manBrandListFragment);
            fragments.put(1, manBrandListFragment);
        }

    }

    /**
     * Shows the cached hot tab, or creates it with the shared bundle on first use.
     */
    private void selectHotFragment() {
        if (fragments.get(0) != null) {
            replaceView(fragments.get(0));
        } else {
            ManBrandHotFragment manBrandHotFragment = new ManBrandHotFragment();
            manBrandHotFragment.setArguments(bundle);
            replaceView(manBrandHotFragment);
            fragments.put(0, manBrandHotFragment);
        }
    }


    /**
     * The transaction hides the current fragment and then adds (tagged with its class name) or
     * shows the target, so the other tab's state and loaded data are kept. Selecting the
     * already-current fragment does nothing.
     */
    private void replaceView(BaseFragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                if (!fragment.isAdded()) {
                    // New fragments are tagged with their class name, the same tags onCreateView
                    // looks up after recreation.
                    fragmentTransaction.hide(currentFragment).add(R.id.linearlayout_manbrand, fragment, fragment.getClass().getName()).commit();
                } else {
                    fragmentTransaction.hide(currentFragment).show(fragment).commit();
                }
            } else {
                // First display: nothing to hide, so the target is only added.
                fragmentTransaction.add(R.id.linearlayout_manbrand, fragment, fragment.getClass().getName()).commit();
            }
            currentFragment = fragment;
        }
    }

    public void initCompont(View view) {
        ViewUtils.inject(this, view);
    }

    public void initClick() {
        title_menu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).brandFragmentSearch();
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state to the visible tab; for the list tab, this pushes its entries
        // into the adapter again.
        currentFragment.onHiddenChanged(hidden);
    }
}
