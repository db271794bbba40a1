/*
 * Shows a paged list of comments for one discover item and lets the user post a comment or reply
 * to one. The launching intent supplies the item id, the title, a mode flag and a comment id. Flag
 * 0 loads the general list. Any other value loads the list tied to the comment id and adds a
 * top-right button that opens the detail screen. Refresh, load-more and a successful post all go
 * through the two fetch methods, which share commentsCurrentPage and pageSize, and all three
 * requests report to one callback that dispatches on the request's what code.
 */
package so.shanku.essential.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import so.shanku.essential.adapter.GoodCommentsAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.XListView;

/**
 * <p>
 * Title : 项目评价与跟多评价列表页面
 * </p>
 */
public class FindCommentsActivity extends BaseUIActivity {

    @ViewInject(id = R.id.goods_comments_xlv)
    private XListView goods_comments_xlv;
    @ViewInject(id = R.id.comment_edit)
    private EditText pro_et_comment;
    @ViewInject(id = R.id.layout_comment)
    private RelativeLayout layout_comment_submit;
    @ViewInject(id = R.id.nodata_layout)
    private LinearLayout nodataLayout;

    private List<JsonMap<String, Object>> commentsDatas;
    private GoodCommentsAdapter goodsCommentsAdapter;
    @ViewInject(click = "commit_comment_click", id = R.id.comment_submit)
    private TextView comment_submit;
    /**
     * Set to 1 after a successful post and stays 1 afterwards, so every later first-page load
     * scrolls the list back to the top.
     */
    private int iscomment = 0;

    /**
     * discoredId comes from "msg1" and CommentId from "msg4". reId holds the Id of the comment
     * being replied to, and "0" means a top-level comment.
     */
    private String discoredId, reId, CommentId;

    /**
     * commentsCurrentPage counts the pages already loaded. Requests ask for commentsCurrentPage +
     * 1, so a fresh load asks for page 1.
     */
    private int commentsCurrentPage = 0, pageSize = 10;
    // 0：获取评论列表，其他：根据评论Id获取评论列表
    private int flag = 0;

    /**
     * activity初始化方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_comments_layout);
        // Lets the editor take focus in touch mode, which the requestFocus call in the item click
        // handler relies on.
        pro_et_comment.setFocusableInTouchMode(true);
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-runs initData, so it reloads for the new intent's item and mode
        // with a fresh adapter.
        initData(intent);
    }

    /**
     * 该方法用于初始化传递过来的Intent值 比如解析 赋值 等
     **/
    private void initData(Intent intent) {
        // A new adapter is made on every call. setCommentsListData attaches it to the list when
        // the first page arrives.
        goodsCommentsAdapter = new GoodCommentsAdapter(this);
        discoredId = intent.getStringExtra("msg1");

        setCenter_title(intent.getStringExtra("msg2"));

        CommentId = intent.getStringExtra("msg4");

        try {
            // getIntExtra returns 0 when "msg3" is absent, which selects the general comment list.
            flag = intent.getIntExtra("msg3", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mode chosen here is also used by refresh, load-more and the post-success reload, so
        // all of them stay on the same server list.
        if (flag == 0) {
            getCommentList(true);
        } else {
            getCommentsById(true);
            setBtn_menu(R.drawable.scan_find_detail, onClickListener);
        }

        goodsCommentsAdapter.setFlag(flag);

        // Each new intent starts with no reply target.
        reId = "0";

        goods_comments_xlv.setXListViewListener(loadXListViewMoreListener);
        goods_comments_xlv.setPullRefreshEnable(true);
        goods_comments_xlv.setPullLoadEnable(true);
        goods_comments_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Row positions are one ahead of commentsDatas, so data row 1 maps to index 0.
                String userInfoId = commentsDatas.get(position - 1).getStringNoNull(
                        "UserInfoId");
                // Tapping your own comment shows a toast and clears any reply target. Tapping
                // another user's comment makes it the reply target, puts the author's name in the
                // hint and forces the keyboard open.
                if (userInfoId
                        .equalsIgnoreCase(Utils.getUserId(mContext))) {
                    toast.showToast(R.string.index_nocomment);
                    pro_et_comment.setText("");
                    pro_et_comment.setHint(R.string.comment_submit_hint);
                    reId = "0";
                } else {
                    String replyName = commentsDatas.get(position - 1).getStringNoNull(
                            "Name");
                    pro_et_comment.setHint("回复：" + replyName);
                    reId = commentsDatas.get(position - 1).getStringNoNull("Id");
                    pro_et_comment.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(pro_et_comment, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    /**
     * 右上角按钮点击，跳转到发现详情
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The discover id is passed to the detail screen under the "goods_id" key.
            bundle.putString("goods_id", discoredId);
            jumpTo(FindDetailActivity.class, bundle, false);
        }
    };

    /**
     * 设置 获取更多 监听 获取依次数据源
     */
    private XListView.IXListViewListener loadXListViewMoreListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from the first page in the current mode.
            if (flag == 0) {
                getCommentList(true);
            } else {
                getCommentsById(true);
            }
        }

        @Override
        public void onLoadMore() {
            // Load-more continues from the page counter without clearing it.
            if (flag == 0) {
                getCommentList(false);
            } else {
                getCommentsById(false);
            }
        }
    };

    /**
     * 获取评论列表
     *
     * @param chearAllData 是否刷新重载
     */
    public void getCommentList(boolean chearAllData) {
        // Resetting the counter makes the request ask for page 1 and makes setCommentsListData
        // replace the list instead of appending to it.
        if (chearAllData) {
            commentsCurrentPage = 0;
        }
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("DiscoverId", discoredId);
        params.put("currentPage", commentsCurrentPage + 1);
        params.put("pageSize", pageSize);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetCommentsList");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_GetDiscoverCommentsList);
        getDataUtil.getData(queue);
    }

    /**
     * 提交评论
     */
    public void commit_comment_click(View v) {
        // Empty text does nothing. A logged-out user is sent to login and the typed text stays in
        // the editor.
        if (!TextUtils.isEmpty(pro_et_comment.getText())) {
            if (!isHasLogin()) {
                gotoLogin();
            } else {
                getAddComment();
            }
        }
    }

    /**
     * 添加一条评论
     */
    public void getAddComment() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("DiscoverId", discoredId);
        params.put("UserInfoId", Utils.getUserId(this));
        params.put("Content", pro_et_comment.getText());
        // "0" posts a top-level comment. Any other value posts a reply to that comment Id.
        params.put("DiscoverCommentId", reId);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetDiscoverComment");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_GetDiscoverComment);
        getDataUtil.getData(queue);
    }

    /**
     * 根据评论Id获取评论列表
     */
    private void getCommentsById(boolean chearAllData) {
        if (chearAllData) {
            commentsCurrentPage = 0;
        }
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("DiscoverId", discoredId);
        params.put("currentPage", commentsCurrentPage + 1);
        params.put("pageSize", pageSize);
        // Same paging as getCommentList, plus the comment id taken from the intent.
        params.put("CommentId", CommentId);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetDiscoverCommentsListMessage");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_GetDiscoverCommentsListMessage);
        getDataUtil.getData(queue);
    }

    /**
     * 请求服务器回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isCodeSuccess(mContext,
                        entity.getInfo())) {
                    // After a successful post the editor and reply target are cleared, the
                    // keyboard is hidden and the first page is reloaded in the current mode.
                    if (entity.what == GetDataConfing.What_GetDiscoverComment) {//添加评论
                        pro_et_comment.setText("");
                        pro_et_comment.setHint(R.string.comment_submit_hint);
                        reId = "0";
                        iscomment = 1;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pro_et_comment.getWindowToken(), 0); // 隐藏键盘
                        if (flag == 0) {
                            getCommentList(true);
                        } else {
                            getCommentsById(true);
                        }

                    } else if (entity.what == GetDataConfing.What_GetDiscoverCommentsList || entity.what == GetDataConfing.What_GetDiscoverCommentsListMessage) {
                        // Both list requests return their rows under "Info" and share the same
                        // handling.
                        setCommentsListData(JsonParseHelper
                                .getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
                        validateData();
                    }
                }

            } else {
                ShowGetDataError.showNetError(mContext);
            }
            // Runs for every outcome, so the loading toast and the list's refresh and load-more
            // states end even after an error.
            loadingToast.dismiss();
            goods_comments_xlv.stopLoadMore();
            goods_comments_xlv.stopRefresh();
        }
    };

    /**
     * 判断服务器返回的数据是否是有效的进行显示
     **/
    private void validateData() {
        // commentsDatas is null until the first list response arrives, and that case shows the
        // no-data layout.
        if (commentsDatas == null || commentsDatas.isEmpty()) {
            goods_comments_xlv.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            goods_comments_xlv.setVisibility(View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置评论列表listView数据源
     *
     * @param commentsDatas_temp 本次获取的评论数据
     */
    private void setCommentsListData(List<JsonMap<String, Object>> commentsDatas_temp) {
        // Load-more stays on only when the batch is a non-zero multiple of pageSize. With pageSize
        // 10, a batch of 10 keeps it on, while 7 or 0 turns it off.
        if (commentsDatas_temp.size() == 0 || commentsDatas_temp.size() % pageSize != 0) {
            goods_comments_xlv.setPullLoadEnable(false);
        } else {
            goods_comments_xlv.setPullLoadEnable(true);
        }
        // On the first page the list is replaced and the adapter re-attached. On later pages the
        // rows are appended to the existing list and the adapter is notified.
        if (commentsCurrentPage == 0) {
            commentsDatas = commentsDatas_temp;
            goodsCommentsAdapter.setDatas(commentsDatas);
            goods_comments_xlv.setAdapter(goodsCommentsAdapter);
            if (iscomment == 1) {
                goods_comments_xlv.setSelection(0);
            }
        } else {
            commentsDatas.addAll(commentsDatas_temp);
            goodsCommentsAdapter.notifyDataSetChanged();
        }
        // For example, a refresh leaves the counter at 1, so the next load-more asks for page 2.
        commentsCurrentPage++;
    }

}
