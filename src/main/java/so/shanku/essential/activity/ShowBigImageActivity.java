/*
 * Full-screen pager for images passed in the bundle_extra bundle: image_json_str holds a JSON list
 * and image_position the image to open on. onCreate parses the list, wires the back button to
 * finish, and gives the list to the adapter. The adapter also receives the indicator container and
 * listens for page changes.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.adapter.ShowBigImageAdapter;

public class ShowBigImageActivity extends BaseActivity {

    @ViewInject(id = R.id.gallery_show_big_image)
    private ViewPager showBigImage;
    @ViewInject(id = R.id.back)
    private TextView back;
    private int position;
    private List<JsonMap<String, Object>> data_imageList;

    @ViewInject(id = R.id.view_ind_layout)
    LinearLayout view_ind_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_bigimage_activity);
        // 获取参数
        Intent intent = getIntent();
        // The caller must supply bundle_extra; image_position and image_json_str are read from it
        // directly.
        Bundle bundle = intent.getBundleExtra("bundle_extra");
        position = bundle.getInt("image_position");
        data_imageList = JsonParseHelper.getList_JsonMap(bundle.getString("image_json_str"));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowBigImageActivity.this.finish();
            }
        });
        showBigImage(data_imageList);
    }

    // 展示大图片
    private void showBigImage(List<JsonMap<String, Object>> data) {
        // An empty list leaves the pager without an adapter.
        if (data.size() != 0) {
            ShowBigImageAdapter adapter = new ShowBigImageAdapter(this, data_imageList);
            adapter.setIndContainerView(view_ind_layout);
            showBigImage.setAdapter(adapter);
            showBigImage.setOnPageChangeListener(adapter);
            // Starts 100 list lengths in, plus position. With 5 images and position 2, the pager
            // opens at page 502.
            showBigImage.setCurrentItem(data_imageList.size() * 100 + position);
        }
    }
}
