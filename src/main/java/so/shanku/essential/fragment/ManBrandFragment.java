/*
 * Hosts two brand tabs in a RadioGroup and swaps the fragment shown in linearlayout_manbrand. The
 * hot-brand list appears at creation and whenever the first button is checked, and the full brand
 * list appears for the second button. Every switch creates a new fragment instance.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;

public class ManBrandFragment extends BaseFragment {

	@ViewInject(R.id.rg_man_brand)
	private RadioGroup rg_man_brand;
	
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_man_brand, container, false);
		initCompont(view);
		// The hot tab is placed before the listener is attached, so the first screen does not
		// depend on a check event.
		replaceView(new ManBrandHotFragment());
		initCheck();
		return view;
	}
	
	public void initCompont(View view) {
		ViewUtils.inject(this, view);
	}
	
	public void initCheck (){
		rg_man_brand.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fragments.clear();
				// Children are matched by position against the checked id, so the button order in
				// the layout decides which fragment opens. Every child is cast to RadioButton.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (radioButton.getId() == checkedId) {
						switch (i) {
						case 0:// 热点品牌Hot标签
							replaceView(new ManBrandHotFragment());
							break;
						case 1:// 品牌列表全部标签
							replaceView(new ManBrandListFragment());
							break;
						default:
							break;
						}
					}
				}
			}
		});
	}
	
	private void replaceView(Fragment fragment) {// 接收参数
		FragmentTransaction t = getFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the container before adding the new one. commit
		// applies it asynchronously.
		t.replace(R.id.linearlayout_manbrand, fragment);// replace替换
		t.commit();
	}
}
