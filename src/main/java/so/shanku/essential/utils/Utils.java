/*
 * Keeps the signed-in user's profile in the preference file named essential, and adds TextView
 * paint helpers and click-debounce checks. saveUserInfos writes the whole profile from a server
 * map, single-field savers update one key, and getters read back with an empty-string default, or
 * 2 for sex. Login state depends only on a non-empty stored user id, and clearUserInfoData wipes
 * everything but the phone. Each save calls commit, which writes synchronously on the calling
 * thread.
 */
package so.shanku.essential.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import aym.util.json.JsonMap;

public class Utils {

	/**
	 * Every getter and saver opens this name with MODE_PRIVATE, so they all share one store.
	 */
	public static final String SP_NAME = "essential";

    /**
     * Same text as Constant.BUNDLE_EXTRA, so either constant reads the same extra.
     */
    public static final String BUNDLE_EXTRA = "bundle_extra";

    public static final String SP_KEY_USERID = "userId";

    public static final String SP_UserPhone = "userPhone";

    public static final String SP_USERREALNAME = "userRealName";

    public static final String SP_HEADICON = "headicon";

    public static final String SP_USERNAME = "userName";

    public static final String SP_USERSEX = "userSex";

    public static final String SP_UserEmail = "userEmail";

    public static final String SP_USER_NICKNAME = "userNickName";

    /**
     * The key text is isvisiter; it holds the boolean from saveUserLoginStyle.
     */
    public static final String SP_UserLoginStyle = "isvisiter";

    public static final String SP_Visiter_Account = "visiteraccount";

    public static final String Sp_HeaderPicPathPic = "headerpicpath";

    public static final String Sp_UserRegisterTime = "userRegisterTime";

    /**
     * Static, so each debounce window is shared by all screens for the life of the process;
     * starting at 0 means the first click is never counted as fast.
     */
    private static long lastBrandClickTime; // 对于品牌点击实现防止快速双击

    private static long lastClickTime; // 对于关注、收藏等功能按钮实现防止快速连击

    /**
     * 判断是否已经登录
     *
     * @param context
     * @return
     */
    public static boolean isHasLogin(Context context) {
        // After clearUserInfoData removes the id, this returns false.
        String userId = getUserId(context);
        return !TextUtils.isEmpty(userId);
    }

    /**
     * 获取保存的用户名
     *
     * @param context
     * @return
     */
    public static String getUserAccount(Context context) {
        // Returns the userName value from saveUserInfos, not the visitor account.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_USERNAME, "");
    }

    /**
     * Holds the RegistTimeH5 field from saveUserInfos; empty if nothing was saved.
     */
    public static String getRegisterTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(Sp_UserRegisterTime, "");
    }

    /**
     * 获取个人昵称 未设置昵称取用户名
     *
     * @param context
     * @return
     */
    public static String getUserNickNameOrAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A nickname saved as an empty string counts as unset, so the user name is returned
        // instead.
        if (TextUtils.isEmpty(sp.getString(SP_USER_NICKNAME, ""))) {
            return sp.getString(SP_USERNAME, "");
        } else
            return sp.getString(SP_USER_NICKNAME, "");
    }

    /**
     * 获取个人昵称
     *
     * @param context
     * @return
     */
    public static String getUserNickName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_USER_NICKNAME, "");
    }

    /**
     * 获取电话号码
     *
     * @param context
     * @return
     */
    public static String getUserPhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_UserPhone, "");
    }

    /**
     * 获个人邮箱
     *
     * @param context
     * @return
     */
    public static String getUserEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_UserEmail, "");
    }

    public static int getUserSex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Uses the same default of 2 that saveUserInfos passes for a missing Sex field.
        return sp.getInt(SP_USERSEX, 2);
    }

    /**
     * Each single-field saver opens its own editor and commits one key, leaving every other key as
     * it was.
     */
    public static void saveUserPic(Context context, String picUrl) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(Sp_HeaderPicPathPic, picUrl);
        // 提交修改
        editor.commit();
    }

    public static void saveUserEmail(Context context, String email) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_UserEmail, email);
        // 提交修改
        editor.commit();
    }

    public static void saveUserNickName(Context context, String nickName) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_USER_NICKNAME, nickName);
        // 提交修改
        editor.commit();
    }

    /**
     * Stored as an int, matching the getInt read in getUserSex.
     */
    public static void saveUserSex(Context context, int sex) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putInt(SP_USERSEX, sex);
        // 提交修改
        editor.commit();
    }

    /**
     * true marks a visitor login; getUserLoginStyle reads it back with false as the default.
     */
    public static void saveUserLoginStyle(Context context, boolean isvisiter) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putBoolean(SP_UserLoginStyle, isvisiter);
        // 提交修改
        editor.commit();
    }

    // false非游客登录，true游客登录
    public static boolean getUserLoginStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_UserLoginStyle, false);
    }

    public static void saveUserRealName(Context context, String realName) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_USERREALNAME, realName);
        // 提交修改
        editor.commit();
    }


    /**
     * clearUserInfoData removes this value together with the rest of the profile.
     */
    public static void saveVisiter(Context context, String visitorAccount) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_Visiter_Account, visitorAccount);
        // 提交修改
        editor.commit();
    }

    public static String getVisiterAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_Visiter_Account, "");
    }
    /**
     * 获取用户id(Guid)
     *
     * @param context
     * @return
     */
    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_USERID, "");
    }

    /**
     * 获取保存的真实姓名
     *
     * @param context
     * @return
     */
    public static String getUserRealName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_USERREALNAME, "");
    }

    /**
     * 获取用户Pic
     *
     * @param context
     * @return
     */
    public static String getUserPic(Context context) {
        // Returns the Photo value from saveUserInfos or whatever saveUserPic stored last.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(Sp_HeaderPicPathPic, "");
    }

    /**
     * Overwrites nine profile keys in one commit, mapping server fields to preference keys, for
     * example NickName to userNickName and RegistTimeH5 to userRegisterTime; Sex is read with 2 as
     * its default. The visitor flag and visitor account are left untouched.
     */
    public static void saveUserInfos(Context context, JsonMap<String, Object> data) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_KEY_USERID, data.getStringNoNull("Id"));
        editor.putString(SP_UserPhone, data.getStringNoNull("Phone"));
        editor.putString(SP_USER_NICKNAME, data.getStringNoNull("NickName"));
        editor.putString(SP_UserEmail, data.getStringNoNull("Email"));
        editor.putString(SP_USERREALNAME, data.getStringNoNull("RealName"));
        editor.putInt(SP_USERSEX, data.getInt("Sex", 2));
        editor.putString(Sp_HeaderPicPathPic, data.getStringNoNull("Photo"));
        editor.putString(Sp_UserRegisterTime, data.getStringNoNull("RegistTimeH5"));
        editor.putString(SP_USERNAME, data.getStringNoNull("UserName"));
        // 提交修改
        editor.commit();
    }
    /**
     * 清除用户信息数据
     *
     * @param context
     */
    public static void clearUserInfoData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String userPhone = preferences.getString(SP_UserPhone, "");//保留登录手机号
        SharedPreferences.Editor editor = preferences.edit();
        // On commit, clear is applied before the other edits no matter the call order, so the
        // phone put next survives.
        editor.clear();
        editor.putString(SP_UserPhone, userPhone);
        // 提交修改
        editor.commit();
    }
    /**
     * 保存电话
     *
     * @param mContext
     * @param phone
     */
    public static void saveUserPhone(Context mContext, String phone) {
        // This phone is the one value clearUserInfoData keeps.
        SharedPreferences preferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString(SP_UserPhone, phone);
        // 提交修改
        editor.commit();
    }
    /**
     * 给Button加下划线
     *
     * @param textView
     */
    public static void addUnderLine(TextView textView) {
        // setFlags replaces the whole flag set, so an earlier strike-through is dropped;
        // setAntiAlias then adds anti-aliasing back.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * 给Button加删除线
     *
     * @param textView
     */
    public static void addDeleteLine(TextView textView) {
        // Also replaces the flags, so an earlier underline is dropped.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * 清除Button的删除线等文字样式
     *
     * @param textView
     */
    public static void clearDeleteLine(TextView textView) {
        // Setting only the anti-alias flag removes underline and strike-through together.
        textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * 防重复点击品牌
     *
     * @return
     */
    public static boolean isBrandFastClick() {
        long time = System.currentTimeMillis();
        // A click within 200 ms returns true without moving the timestamp, so timing runs from the
        // last accepted click: taps at t, t+150 and t+250 give false, true, false.
        if (time - lastBrandClickTime < 200) {
            return true;
        }
        lastBrandClickTime = time;
        return false;
    }

    /**
     * 防重复点击关注、收藏、评价等功能
     *
     * @return
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Same rule with an 800 ms window and a separate timestamp, so brand clicks and these
        // button clicks never block each other.
        if (time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
