/*
 * Lets the user create a new delivery address or edit an existing one, using four cascading
 * spinners for province, city, district and town whose lists come from web service calls. Each
 * request is sent through getDataUtil with a what code, and the single callBack routes the reply
 * by that code to the matching setAdapter method or result handler. Selecting an item in one
 * spinner requests the list for the next level, so lists load in the order province, city,
 * district, town. In edit mode the saved address record is requested only after the town level has
 * answered; flushAddressInfo then fills the text fields and positions the spinners, guarded by
 * isLoaded and the noSelect flags. Adding or updating posts the form and the selected ids, then
 * returns RESULT_OK and closes the screen.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

/**
 * 新增/修改收货地址界面
 */
public class ShoppingNewRecipientAddressActivity extends BaseUIActivity {

    @ViewInject(id = R.id.u_n_a_et_recipient)
    private EditText et_recipient;//收货人
    @ViewInject(id = R.id.u_n_a_et_phone)
    private EditText et_phone;//手机号码
    @ViewInject(id = R.id.u_n_a_et_addfetch)
    private EditText et_fetch;//街道
    @ViewInject(id = R.id.u_n_a_et_addfloor)
    private EditText et_floor;//楼号
    @ViewInject(id = R.id.u_n_a_et_address)
    private EditText et_address;//详细地址
    @ViewInject(id = R.id.u_n_a_et_youbian)
    private EditText et_youbian;//邮编

    /**
     * The click attribute ties this button to the public addNewAddress(View) method by its name,
     * so renaming that method breaks the binding.
     */
    @ViewInject(click = "addNewAddress", id = R.id.u_n_a_ib_config)
    private Button u_n_a_ib_recipient;//添加收货地址

    //省市县镇联动
    @ViewInject(id = R.id.u_n_a_sp_city)
    private Spinner s_sheng;
    @ViewInject(id = R.id.u_n_a_sp_city1)
    private Spinner s_shi;
    @ViewInject(id = R.id.u_n_a_sp_city3)
    private Spinner s_xian;
    @ViewInject(id = R.id.u_n_a_sp_city4)
    private Spinner s_zhen;

    /**
     * Becomes true only when the saved address record has arrived in the what_getInfo reply; until
     * then, edit mode drives the cascade from the city and district ids passed in the intent.
     */
    private boolean isLoaded = false;
    /**
     * Each noSelect flag stays true until its spinner has been positioned from the saved record,
     * so every level is restored from saved data at most once and later user choices are not
     * overridden.
     */
    private boolean noSelectSheng = true;
    private boolean noSelectShi = true;
    private boolean noSelectXian = true;
    private boolean isFirstSelectXian = true;
    private boolean noSelectZhen = true;
    private boolean isFirstSelectZhen = true;
    /******
     * 省市县镇联动
     **************************************************************/
    private String address_id;//地址id
    /**
     * The saved address record once loaded; it stays null in add mode and before the reply, and
     * several guards use that null to tell whether loading is finished.
     */
    private JsonMap<String, Object> info;
    private List<JsonMap<String, Object>> data_sheng;
    private List<JsonMap<String, Object>> data_shi;
    private List<JsonMap<String, Object>> data_xian;
    private List<JsonMap<String, Object>> data_zhen;
    /**
     * Set only when an address id was passed, from the msg2 (district) and msg3 (city) extras;
     * setAdapter_shi and setAdapter_xian parse them as integers.
     */
    private String districtid;
    private String cityid;

    /**
     * 请求类型标志
     */
    private final int what_getInfo = 1;
    private final int what_saveInfo = 2;
    private final int what_updateInfo = 3;
    private final int what_sheng = 4;
    private final int what_shi = 5;
    private final int what_xian = 6;
    private final int what_zhen = 7;
    private final int what_isdefault = 8;
    private final int what_getUserInfo = 9;
    /**
     * Current state of the default-address toggle; it is flipped locally before the server call in
     * Isdefault and is set from the record in flushAddressInfo.
     */
    private boolean isDefault = false;
    @ViewInject(id = R.id.rl_address_default)
    private RelativeLayout rl_Isdefault;
    /**
     * Clicking this icon calls the public Isdefault(View) method through the click attribute.
     */
    @ViewInject(click = "Isdefault", id = R.id.iv_address_default)
    private ImageView btn_Isdefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_new_address);

        Intent intent = getIntent();
        // A non-null msg1 means edit mode. An empty string still passes this null check, so the
        // city and district extras are read, while the title and the save path below use isEmpty
        // and treat that case as a new address.
        address_id = intent.getStringExtra("msg1");
        if (address_id != null) {
            districtid = intent.getStringExtra("msg2");
            cityid = intent.getStringExtra("msg3");
            Log.i("***", "districtid=" + districtid);
        }


        if (TextUtils.isEmpty(address_id)) {
            setCenter_title(R.string.u_n_a_title);
            // The default toggle sends the address id to the server, so it is hidden when adding,
            // because no id exists yet.
            rl_Isdefault.setVisibility(View.GONE);
        } else {
            setCenter_title(R.string.u_n_a_title_update);
        }

        //初始化标志位
        isLoaded = false;
        noSelectSheng = true;
        noSelectShi = true;
        noSelectXian = true;
        isFirstSelectXian = true;
        noSelectZhen = true;
        isFirstSelectZhen = true;


        // Starts the cascade: the province reply fills s_sheng, and that spinner's selection event
        // then requests the cities, and so on down the levels.
        getData_sheng();//首次加载开始需要调用省的方法

        // One shared listener serves all four spinners and tells them apart by comparing the
        // parent view.
        s_sheng.setOnItemSelectedListener(itemSelectedListener);
        s_shi.setOnItemSelectedListener(itemSelectedListener);
        s_xian.setOnItemSelectedListener(itemSelectedListener);
        s_zhen.setOnItemSelectedListener(itemSelectedListener);

    }

    /**
     * 刷新地址状态
     *
     * @param info
     */
    private void flushAddressInfo(JsonMap<String, Object> info) {
        // Stored before the spinners are positioned, because the setAdapter methods reached later
        // through the cascade check info to restore the lower levels.
        this.info = info;
        et_recipient.setText(info.getStringNoNull("consignee"));
        et_phone.setText(info.getStringNoNull("phone"));
        et_fetch.setText(info.getStringNoNull("addressDetailP1"));
        et_floor.setText(info.getStringNoNull("addressDetailP2"));
        et_address.setText(info.getStringNoNull("detail"));
        et_youbian.setText(info.getStringNoNull("postCode"));
        // The default toggle and its icon fall back to "on" when the response has no isDefault value.
        isDefault = info.getBoolean("isDefault", true);
        if (info.getBoolean("isDefault", true)) {
            btn_Isdefault.setImageResource(R.drawable.address_default_on);
        } else {
            btn_Isdefault.setImageResource(R.drawable.address_default_off);
        }

        // Each level looks up its saved id in the list loaded at the moment; if the province
        // changes here, the selection event reloads the cities and setAdapter_shi restores that
        // level when the new list arrives.
        if (isLoaded && noSelectSheng && info != null) {
            int sheng = info.getInt("province");
            int i, p = 0;
            for (i = 0; i < data_sheng.size(); i++) {
                if (sheng == data_sheng.get(i).getInt("ProvinceID")) {
                    p = i;
                    break;
                }
            }
            // A match at index 0 and no match both leave p at 0, so in both cases the spinner
            // keeps its current position; for example, saved province 11 found at index 3 selects
            // position 3.
            if (p != 0) {
                s_sheng.setSelection(p);
            }
            noSelectSheng = false;
        }
        if (isLoaded && noSelectShi && info != null) {
            int shiId = info.getInt("city");
            int i, p = 0;
            for (i = 0; i < data_shi.size(); i++) {
                if (shiId == data_shi.get(i).getInt("CityID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_shi.setSelection(p);
            }
            noSelectShi = false;
        }
        if (isLoaded && noSelectXian && info != null) {
            int xianId = info.getInt("district");
            int i, p = 0;
            for (i = 0; i < data_xian.size(); i++) {
                if (xianId == data_xian.get(i).getInt("DistrictID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_xian.setSelection(p);
            }
            noSelectXian = false;
        }
        if (isLoaded && noSelectZhen && info != null) {
            int zhenId = info.getInt("subDistrictId");
            // If no town reply has arrived yet, this returns with noSelectZhen still true, so
            // setAdapter_zhen can apply the saved town later.
            if (data_zhen == null) return;
            if (data_zhen.size() != 0) {
                s_zhen.setVisibility(View.VISIBLE);
                int i, p = 0;
                for (i = 0; i < data_zhen.size(); i++) {
                    if (zhenId == data_zhen.get(i).getInt("Id")) {
                        p = i;
                        break;
                    }
                }
                if (p != 0) {
                    s_zhen.setSelection(p);
                }
                noSelectZhen = false;
            } else {
                s_zhen.setVisibility(View.GONE);
            }

        }
    }


    /******
     * 省市县镇联动
     **********************************************************************************************/


    /**
     * 设置省份下拉数据
     *
     * @param data
     */
    private void setAdapter_sheng(List<JsonMap<String, Object>> data) {
        // Keeps the list so that a spinner position maps back to its ProvinceID in onItemSelected
        // and in the save and update requests; the spinner labels are built in the same order as
        // the list.
        data_sheng = data;
        String[] sheng = new String[data_sheng.size()];
        for (int i = 0; i < data_sheng.size(); i++) {
            sheng[i] = data_sheng.get(i).getStringNoNull("ProvinceName");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sheng);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_sheng.setPromptId(R.string.u_n_a_tv_text_select_province);
        // Setting a new adapter lets the spinner report a selection, which requests the cities of
        // that province.
        s_sheng.setAdapter(adapter);

    }

    /**
     * Binds the city list to s_shi. In edit mode it then selects the city from the msg3 extra, and
     * once the record has loaded it selects the saved city while noSelectShi is still true.
     */
    private void setAdapter_shi(List<JsonMap<String, Object>> data) {

        data_shi = data;
        String[] shi = new String[data_shi.size()];
        for (int i = 0; i < data_shi.size(); i++) {
            shi[i] = data_shi.get(i).getStringNoNull("CityName");

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shi);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_shi.setPromptId(R.string.u_n_a_tv_text_select_city);
        s_shi.setAdapter(adapter);


        //若是更改,这一步只做市的初始化
        if (address_id != null) {
            // Requires msg3 to hold a decimal integer; parseInt throws for a missing or
            // non-numeric extra. Edit mode runs this on every city reply, not only the first one.
            int shiId = Integer.parseInt(cityid);
            int i, p = 0;
            for (i = 0; i < data_shi.size(); i++) {
                if (shiId == data_shi.get(i).getInt("CityID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_shi.setSelection(p);
            }
            noSelectShi = false;
        }
        // Runs only when the edit branch above has not already cleared noSelectShi, so in edit
        // mode this lookup by info's city value is usually skipped.
        if (isLoaded && noSelectShi && info != null) {
            int shiId = info.getInt("city");
            int i, p = 0;
            for (i = 0; i < data_shi.size(); i++) {
                if (shiId == data_shi.get(i).getInt("CityID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_shi.setSelection(p);
            }
            noSelectShi = false;

        }


    }


    /**
     * Binds the district list to s_xian and restores the district the same way setAdapter_shi
     * restores the city, using the msg2 extra first and then the saved record.
     */
    private void setAdapter_xian(List<JsonMap<String, Object>> data) {
        data_xian = data;
        String[] xian = new String[data_xian.size()];
        for (int i = 0; i < data_xian.size(); i++) {
            xian[i] = data_xian.get(i).getStringNoNull("DistrictName");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, xian);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_xian.setPromptId(R.string.u_n_a_tv_text_select_district);
        s_xian.setAdapter(adapter);


        //若是更改,这里只初始化区
        if (address_id != null) {
            // Requires msg2 to hold a decimal integer; parseInt throws otherwise.
            int xianId = Integer.parseInt(districtid);
            int i, p = 0;
            for (i = 0; i < data_xian.size(); i++) {
                if (xianId == data_xian.get(i).getInt("DistrictID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_xian.setSelection(p);
            }
            noSelectXian = false;

        }
        if (isLoaded && noSelectXian && info != null) {
            int xianId = info.getInt("district");
            int i, p = 0;
            for (i = 0; i < data_xian.size(); i++) {
                if (xianId == data_xian.get(i).getInt("DistrictID")) {
                    p = i;
                    break;
                }
            }
            if (p != 0) {
                s_xian.setSelection(p);
            }
            noSelectXian = false;
        }
    }


    /**
     * Binds the town list to s_zhen, which is shown only when the list is non-empty. The saved
     * town is restored only after the record has loaded and only once.
     */
    private void setAdapter_zhen(List<JsonMap<String, Object>> data) {
        data_zhen = data;
        // Some districts have no towns; in that case the spinner is hidden and save and update
        // leave the town id out.
        if (data_zhen.size() != 0) {
            s_zhen.setVisibility(View.VISIBLE);
            String[] zhen = new String[data_zhen.size()];
            for (int i = 0; i < data_zhen.size(); i++) {
                zhen[i] = data_zhen.get(i).getStringNoNull("Name");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.address_spinner_item, zhen);
            adapter.setDropDownViewResource(R.layout.item_spinner_zhen);
            s_zhen.setPromptId(R.string.u_n_a_tv_text_select_district);
            s_zhen.setAdapter(adapter);

            // On the first pass in edit mode, info is still null and nothing is selected; the
            // selection event that follows requests the record, and flushAddressInfo restores the
            // town.
            if (isLoaded && noSelectZhen && info != null) {
                int zhenId = info.getInt("subDistrictId");
                int i, p = 0;
                for (i = 0; i < data_zhen.size(); i++) {
                    if (zhenId == data_zhen.get(i).getInt("Id")) {
                        p = i;
                        break;
                    }
                }

                if (p != 0) {
                    s_zhen.setSelection(p);
                }
                noSelectZhen = false;
            }
        } else {
            s_zhen.setVisibility(View.GONE);
        }

    }

    /**
     * Turns a selection at one level into a request for the next level. Each data list must
     * already be filled when its spinner fires, because positions index straight into it.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.equals(s_sheng)) {
                JsonMap<String, Object> s = data_sheng.get(position);
                getData_shi(s.getStringNoNull("ProvinceID"));
            } else if (parent.equals(s_shi)) {
                // Before the record has loaded, edit mode asks for districts of the city id passed
                // in the intent instead of the selected row, so the saved district appears even if
                // the city lookup did not match.
                if (address_id != null && !isLoaded) {
                    getData_xian(cityid);
                } else {
                    JsonMap<String, Object> s = data_shi.get(position);
                    getData_xian(s.getStringNoNull("CityID"));
                }


            } else if (parent.equals(s_xian)) {
                // Same rule for towns: before loading, edit mode uses the district id from the
                // intent.
                if (address_id != null && !isLoaded) {
                    getData_zhen(districtid);
                } else {
                    JsonMap<String, Object> s = data_xian.get(position);
                    getData_zhen(s.getStringNoNull("DistrictID"));
                }


            } else if (parent.equals(s_zhen)) {

                // The first town selection in edit mode is the trigger for fetching the saved
                // record; the return stops the code below from reading lists while loading is
                // still in progress.
                if (!isLoaded && info == null && !TextUtils.isEmpty(address_id)) {
                    getData_getAddressInfo();
                    return;
                }

                // Guards the get calls below, which would throw on a list cleared by a town reply
                // with Code 1.
                if (data_zhen.size() == 0) {
                    return;
                }

                JsonMap<String, Object> sheng = data_sheng.get(s_sheng.getSelectedItemPosition());
                JsonMap<String, Object> shi = data_shi.get(s_shi.getSelectedItemPosition());
                JsonMap<String, Object> xian = data_xian.get(s_xian.getSelectedItemPosition());
                JsonMap<String, Object> zhen = data_zhen.get(s_zhen.getSelectedItemPosition());
                String s = sheng.getStringNoNull("ProvinceName") + shi.getStringNoNull("CityName")
                        + xian.getStringNoNull("DistrictName") + zhen.getStringNoNull("Name") ;

                if (!isLoaded || !isFirstSelectZhen || info == null || TextUtils.isEmpty(address_id)) {
                    return;
                }
                isFirstSelectZhen = false;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * 改变是否默认地址
     *
     * @param v
     */
    public void Isdefault(View v) {
        // The icon and the flag change at once and are not rolled back when the request fails.
        if (isDefault) {
            btn_Isdefault.setImageResource(R.drawable.address_default_off);
            isDefault = false;
        } else {
            btn_Isdefault.setImageResource(R.drawable.address_default_on);
            isDefault = true;
        }

        // Sends the new value, not the old one, together with the address id; the reply handler
        // shows the server message and sets RESULT_OK without closing the screen.
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "addressDefault");
        params.put("AddressId", address_id);
        params.put("IsDefault", isDefault);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/SetAddressDefault");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_isdefault);
        getDataUtil.getData(queue);
    }

    /**
     * 执行添加或修改地址
     *
     * @param v
     */
    public void addNewAddress(View v) {
        String shouhuaren = et_recipient.getText().toString();
        String dianhua = et_phone.getText().toString();
        String hao = et_fetch.getText().toString();
        String loushi = et_floor.getText().toString();
        String dizhi = et_address.getText().toString();
        String youbian = et_youbian.getText().toString();

        // Recipient, phone and detail are required, while street, floor and postcode may be empty.
        // The phone is checked for format only after all three are present.
        if (TextUtils.isEmpty(shouhuaren) || TextUtils.isEmpty(dianhua) || TextUtils.isEmpty(dizhi)) {
            toast.showToast(R.string.u_n_a_alerm_infonull);
        } else if (!StringUtil.isMobileNO(dianhua)) {
            toast.showToast(R.string.phone_formal_error);
        } else {
            // Drops rapid repeat taps so that one tap does not send the add or update request
            // twice.
            if (Utils.isFastClick()) return;
            // An empty or missing id means a new address; the same isEmpty test sets the title in
            // onCreate.
            if (TextUtils.isEmpty(address_id)) {
                getData_saveAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
            } else {
                getData_updataAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
            }

        }

    }

    /**
     * Requests the saved record for address_id; the what_getInfo reply sets isLoaded and calls
     * flushAddressInfo.
     */
    private void getData_getAddressInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "addressbyid");
        params.put("Id", address_id);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetAddressById");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_getInfo);
        getDataUtil.getData(queue);
    }

    /**
     * Posts the edited form with the selected province, city, district and town ids plus the
     * address id; the reply shows the server message, sets RESULT_OK and closes the screen.
     */
    private void getData_updataAddressInfo(String consignee, String phone, String hao, String loushi, String detail, String postCode) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "updateadresbyid");

        params.put("consignee", consignee);
        params.put("phone", phone);
        params.put("addressDetailP1", hao);
        params.put("addressDetailP2", loushi);
        // Reads the ids through the current spinner positions, so all three lists must be loaded
        // before the user can submit.
        params.put("province", data_sheng.get(s_sheng.getSelectedItemPosition()).getStringNoNull("ProvinceID"));
        params.put("city", data_shi.get(s_shi.getSelectedItemPosition()).getStringNoNull("CityID"));
        params.put("district", data_xian.get(s_xian.getSelectedItemPosition()).getStringNoNull("DistrictID"));
        // Three cases for the town id: no town reply yet sends 0, a non-empty list sends the
        // selected Id, and an empty list (cleared after a Code 1 reply) leaves the key out
        // entirely.
        if (data_zhen == null) {
            params.put("subDistrictId", 0);
        } else if (data_zhen.size() != 0) {
            params.put("subDistrictId", data_zhen.get(s_zhen.getSelectedItemPosition()).getStringNoNull("Id"));
        }

        params.put("detail", detail);
        params.put("postCode", postCode);
        params.put("userName", Utils.getUserAccount(this));
        params.put("id", address_id);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UpdateAddressById");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_updateInfo);
        getDataUtil.getData(queue);
    }

    /**
     * Builds the same fields as the update call, minus the address id, and sends them to the
     * insert action; the subDistrictId rule is the same three-case one.
     */
    private void getData_saveAddressInfo(String consignee, String phone, String hao, String loushi, String detail, String postCode) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "inseradres");

        params.put("consignee", consignee);
        params.put("phone", phone);
        params.put("addressDetailP1", hao);
        params.put("addressDetailP2", loushi);
        params.put("province", data_sheng.get(s_sheng.getSelectedItemPosition()).getStringNoNull("ProvinceID"));
        params.put("city", data_shi.get(s_shi.getSelectedItemPosition()).getStringNoNull("CityID"));
        params.put("district", data_xian.get(s_xian.getSelectedItemPosition()).getStringNoNull("DistrictID"));

        if (data_zhen == null) {
            params.put("subDistrictId", 0);
        } else if (data_zhen.size() != 0) {
            params.put("subDistrictId", data_zhen.get(s_zhen.getSelectedItemPosition()).getStringNoNull("Id"));
        }

        params.put("detail", detail);
        params.put("postCode", postCode);
        params.put("userName", Utils.getUserAccount(this));
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/InserAddressById");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_saveInfo);
        getDataUtil.getData(queue);
    }


    /**
     * 获取用户基本信息
     */
    private void getData_userInfo() {
        // Requests the account's profile; the what_getUserInfo reply copies its phone into the
        // phone field.
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "userInfo");
        params.put("userName", Utils.getUserAccount(this));

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_getUserInfo);
        getDataUtil.getData(queue);
    }

    /**
     * 省
     */
    private void getData_sheng() {
        // The loading indicator shown here is dismissed when the district reply arrives, after the
        // province and city replies have passed through.
        loadingToast.show();
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetProvince");
        queue.setParams(null);
        queue.setCallBack(callBack);
        queue.setWhat(what_sheng);
        getDataUtil.getData(queue);
    }

    /**
     * 根据省获取市
     */
    private void getData_shi(String provinceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "ProvinceID");
        params.put("provinceId", provinceId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetCityByProvinceID");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_shi);
        getDataUtil.getData(queue);
    }

    /**
     * 根据市获取县
     */
    private void getData_xian(String cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "CityID");
        params.put("cityId", cityId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetDistrictByCityID");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_xian);
        getDataUtil.getData(queue);
    }

    /**
     * 根据县区获取镇
     */
    private void getData_zhen(String districtId) {
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "DistrictId");
        params.put("districtId", districtId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetSubDistrictByDistrictId");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_zhen);
        getDataUtil.getData(queue);
    }

    /**
     * Single handler for every request in this screen. Town replies are judged by their Code
     * field, and all other replies go through ShowGetDataError.isOkAndCodeIsNot1 before they are
     * dispatched by what.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
                if (entity.what == what_zhen) {
                    // Code 1 means the district has no towns: the spinner is hidden and the old
                    // list is cleared, so save sends no subDistrictId.
                    if (data.getInt("Code") == 1) {
                        s_zhen.setVisibility(View.GONE);
                        // Because the town spinner then never fires a selection, edit mode must
                        // fetch the saved record here instead.
                        if (!isLoaded && info == null && !TextUtils.isEmpty(address_id)) {
                            getData_getAddressInfo();
                        }
                        if (data_zhen != null) {
                            data_zhen.clear();
                        }
                    } else if (data.getInt("Code") == 0) {
                        // Code 0 carries a town list in Info; binding it lets s_zhen fire and go
                        // on with the edit-mode load.
                        setAdapter_zhen(JsonParseHelper.
                                getJsonMap_List_JsonMap(entity.getInfo(), "Info"));

                        if (entity.getInfo() == null) {
                            s_zhen.setVisibility(View.GONE);
                        }
                    } else {
                        ShowGetDataError.isOkAndCodeIsNot1(
                                ShoppingNewRecipientAddressActivity.this, entity.getInfo());
                    }
                } else {
                    // Only when this check returns true are the handlers below run.
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingNewRecipientAddressActivity.this, entity.getInfo())) {

                        if (entity.what == what_getInfo) {
                            List<JsonMap<String, Object>> info = JsonParseHelper.
                                    getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                            // An empty Info list leaves isLoaded false, and the form stays as the
                            // cascade left it.
                            if (info.size() > 0) {
                                isLoaded = true;
                                flushAddressInfo(info.get(0));
                            }
                        } else if (entity.what == what_saveInfo) {
                            loadingToast.dismiss();
                            JsonMap<String, Object> jsonMap = JsonParseHelper.
                                    getJsonMap_List_JsonMap(entity.getInfo(), "Info").get(0);
                            toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
                            // The address text returned to the caller joins province, city,
                            // district and the detail field only; street, floor and town are not
                            // included.
                            String addressStr = (data_sheng.get(s_sheng.getSelectedItemPosition())).getStringNoNull("ProvinceName") +
                                    (data_shi.get(s_shi.getSelectedItemPosition())).getStringNoNull("CityName") +
                                    (data_xian.get(s_xian.getSelectedItemPosition())).getStringNoNull("DistrictName") +
                                    et_address.getText().toString();
                            String userName = et_recipient.getText().toString();
                            String userPhone = et_phone.getText().toString();
                            // The new address id is read from the One field of the first Info
                            // entry; get(0) above throws if Info is empty.
                            String userAddressId = jsonMap.getStringNoNull("One");
                            Intent intent = new Intent();
                            intent.putExtra("msg1", userName);
                            intent.putExtra("msg2", userPhone);
                            intent.putExtra("msg3", addressStr);
                            intent.putExtra("msg4", userAddressId);
                            setResult(RESULT_OK, intent);
                            mContext.finish();
                        } else if (entity.what == what_updateInfo) {
                            loadingToast.dismiss();
                            toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
                            Intent intent = new Intent();
                            // The caller receives only RESULT_OK here, with no extras.
                            setResult(RESULT_OK, intent);
                            mContext.finish();
                        } else if (what_sheng == entity.what) {
                            setAdapter_sheng(JsonParseHelper.
                                    getJsonMap_List_JsonMap(entity.getInfo(), "Info"));//解析返回json
                        } else if (what_shi == entity.what) {
                            setAdapter_shi(JsonParseHelper.
                                    getJsonMap_List_JsonMap(entity.getInfo(), "Info"));//解析返回json
                        } else if (what_xian == entity.what) {
                            // Dismisses the indicator shown by getData_sheng, because the district
                            // reply comes last in the first load.
                            loadingToast.dismiss();
                            setAdapter_xian(JsonParseHelper.
                                    getJsonMap_List_JsonMap(entity.getInfo(), "Info"));//解析返回json
                        } else if (what_isdefault == entity.what) {
                            loadingToast.dismiss();
                            toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));//解析返回json
                            setResult(RESULT_OK);
                        } else if (entity.what == what_getUserInfo) {
                            List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                            // An empty profile list is reported like a network failure, and the
                            // loading indicator stays up.
                            if (list.size() == 0) {
                                ShowGetDataError.showNetError(ShoppingNewRecipientAddressActivity.this);
                            } else {
                                loadingToast.dismiss();
                                JsonMap<String, Object> info = list.get(0);
                                et_phone.setText(info.getStringNoNull("phone"));
                            }

                        }
                    }
                }
            } else {
                ShowGetDataError.showNetError(ShoppingNewRecipientAddressActivity.this);
            }
        }
    };
}
