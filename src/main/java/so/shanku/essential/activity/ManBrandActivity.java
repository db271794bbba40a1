/*
 * Shows one brand's page with two sub-pages, a hot list and a full list, chosen by a radio group.
 * The "bundle_extra" bundle from the launching intent supplies the title (goods_name) and brandsId
 * (goods_id). The same bundle is handed to each sub-page as its arguments. Each sub-page is built
 * on first selection, cached by position, and switched by hiding the shown one and adding or
 * showing the other inside linearlayout_manbrand.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.fragment.BaseFragment;
import so.shanku.essential.fragment.ManBrandHotFragment;
import so.shanku.essential.fragment.ManBrandListFragment;

public class ManBrandActivity extends BaseUIActivity{
	@ViewInject(id = R.id.rg_man_brand)
	private RadioGroup rg_man_brand;
	
	/**
	 * Key 0 holds the hot page and key 1 the list page once built.
	 */
	private HashMap<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
	private Fragment currentFragment;
	private int brandsId;
	private Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_brand);
		setCenter_title(getIntent().getBundleExtra("bundle_extra").getString("goods_name"));
		brandsId =getIntent().getBundleExtra("bundle_extra").getInt("goods_id");
		bundle = getIntent().getBundleExtra("bundle_extra");
		// The hot page is shown before the listener is attached, so the first screen does not wait
		// for a check-change event.
		selectHotFragment();
		initCheck();
	}

	public void initCheck() {
		rg_man_brand.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the checked button's child position: 0 opens the hot page, 1 the list
				// page, other positions do nothing. Every child is cast to RadioButton, so the
				// group must hold only those.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton childCheck = (RadioButton) group.getChildAt(i);
					if (childCheck.getId() == checkedId) {
						switch (i) {
						case 0:
							selectHotFragment();
							break;
						case 1:
							selecListFragment();
							break;
						}
					}
				}

			}
		});

	}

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
	 * A page once added stays in the manager and is only hidden, so switching back keeps its
	 * state; passing the page already shown does nothing.
	 */
	private void replaceView(BaseFragment fragment) {
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (currentFragment != null) {
				if (!fragment.isAdded()) {
					transaction.hide(currentFragment)
							.add(R.id.linearlayout_manbrand, fragment).commit();
				} else {
					transaction.hide(currentFragment).show(fragment).commit();
				}
			} else {
				transaction.add(R.id.linearlayout_manbrand, fragment).commit();
			}
			currentFragment = fragment;
		}
	}
}
