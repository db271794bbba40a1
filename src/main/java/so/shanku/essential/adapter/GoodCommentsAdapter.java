/*
 * Binds comment records to rows showing the commenter's avatar, name, time and text. When flag is
 * 1, row 0 is drawn with fake-bold text and the darkGray1 colour. Every other row is reset to
 * normal weight and darkGray, which also clears the bold style on a recycled row. A reply gets a
 * bold "回复@name：" prefix built as HTML. Avatars come from the application bitmap map when cached,
 * otherwise from ImageLoader with the comment default options.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.CircleImageView;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

public class GoodCommentsAdapter extends MyBaseAdapter {

	/**
	 * Only the value 1 turns on the first-row highlight; any other value styles row 0 like the
	 * rest.
	 */
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public GoodCommentsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsCommentsAdapterViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GoodsCommentsAdapterViewHolder();
			convertView = layoutInflater.inflate(R.layout.goodscomments_item, null);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodsCommentsAdapterViewHolder) convertView.getTag();
		}
		bindData(position, viewHolder);
		return convertView;
	}

	private void bindData(int position, GoodsCommentsAdapterViewHolder viewHolder) {
		// The record for this row; "Name" and "ReturnName" are read with getString and checked
		// with TextUtils.isEmpty, which treats null as empty.
		JsonMap<String,Object> product_comments = datas.get(position);
		//获取用户昵称
		String name = product_comments.getString("Name");
		//获取用户头像 
		String headlog = product_comments.getStringNoNull("Header");

		//首条评论加粗显示
		if (position == 0 && flag == 1) {
			// These paint changes persist on the TextView, so the else branch has to undo them, or
			// a recycled row would stay bold.
			viewHolder.userName_tv.getPaint().setAntiAlias(true);//抗锯齿
			viewHolder.userName_tv.getPaint().setFakeBoldText(true);
			
			viewHolder.commit_time_tv.getPaint().setAntiAlias(true);//抗锯齿
			viewHolder.commit_time_tv.getPaint().setFakeBoldText(true);
			
			viewHolder.comments_content_tv.getPaint().setAntiAlias(true);//抗锯齿
			viewHolder.comments_content_tv.getPaint().setFakeBoldText(true);
			
			viewHolder.comments_content_tv.setTextColor(context.getResources().getColor(R.color.darkGray1));
		} else {
			// Anti-aliasing set above is left on; only the fake bold and the colour are reset.
			viewHolder.userName_tv.getPaint().setFakeBoldText(false);
			viewHolder.comments_content_tv.getPaint().setFakeBoldText(false);
			viewHolder.commit_time_tv.getPaint().setFakeBoldText(false);
			viewHolder.comments_content_tv.setTextColor(context.getResources().getColor(R.color.darkGray));
		}
		if (TextUtils.isEmpty(name)) {
			// With no name, the label is the no_name string followed by the position; for example,
			// row 3 gets no_name plus "3".
			viewHolder.userName_tv.setText(context.getString(R.string.no_name) + position);
		} else {
			viewHolder.userName_tv.setText(name);
		}
		viewHolder.commit_time_tv.setText(product_comments.getStringNoNull("CreateTimeStr"));
		
		// A cached bitmap for the avatar path is shown at once; otherwise ImageLoader fetches it
		// into the circular image view.
		if(MyApplication.getInstance().getBitmapHashMap().containsKey(headlog)){
			viewHolder.user_header_iv.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(headlog));
		}else{
			ImageLoader.getInstance().displayImage(headlog,viewHolder.user_header_iv, MyApplication.getInstance().getCommentDefaultOption(), new ImageLoaderBitmapCallBack());
		}
		//分辨自营
		viewHolder.userName_tv.setSelected(product_comments.getBoolean("isVendor"));
		
		String commentsContent = product_comments.getStringNoNull("Content");
		String returnName = product_comments.getString("ReturnName");
		
		// With a reply target the text is built as HTML. For target "abc" and content "ok", the
		// result is "<b>回复@abc：</b>ok", and Html.fromHtml shows the prefix in bold.
		if(!TextUtils.isEmpty(returnName)){
			String str_fomart = "<b>回复@%s：</b>%s";
			String msg = String.format(str_fomart, returnName,commentsContent);
			viewHolder. comments_content_tv.setText(Html.fromHtml(msg));//加粗
		}else{
			// Plain comments are set as-is, so no HTML is parsed.
			viewHolder. comments_content_tv.setText(commentsContent);
		}
		
	}

	/**
	 * Returns the content with the characters from startIndex up to endIndex shown in bold, or
	 * null when the content is empty or the range fails the checks. Because endIndex must be less
	 * than the length, "hello" with 0 and 5 gives null, while 0 and 4 bolds "hell".
	 */
	public SpannableString setTextBold(String content, int startIndex, int endIndex) {
		SpannableString sp = null;
		if (!TextUtils.isEmpty(content) && startIndex >= 0 && endIndex < content.length() && startIndex < endIndex) {
			sp = new SpannableString(content);
			sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * Its fields are filled by ViewUtils.inject in getView when the row is first inflated.
	 */
	public class GoodsCommentsAdapterViewHolder {

		/** 用户头像 */
		@ViewInject(R.id.user_header_iv)
		public CircleImageView user_header_iv;

		/** 用户名称tv */
		@ViewInject(R.id.userName_tv)
		public TextView userName_tv;

		/** 评论时间 */
		@ViewInject(R.id.commit_time_tv)
		public TextView commit_time_tv;

		/** 评论内容tv */
		@ViewInject(R.id.comments_content_tv)
		public TextView comments_content_tv;
	}
}
