/*
 * Shows a dialog whose title, message and one to three buttons are set through setters and a
 * button count given to the constructor before the dialog is created. onCreate applies the stored
 * values, showing the title and message rows only when one was set, and uses a string in
 * preference to a resource id. Each button reports its number to the DialogCallBack and adds the
 * constructor's what code when that code is non-zero. Setter calls made after onCreate do not
 * change the visible text.
 */
package so.shanku.essential.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.essential.R;

public class WihteRoundCornersDialog extends Dialog {

	private LinearLayout ll_title;
	private LinearLayout ll_message;
	private LinearLayout ll_onebutton;
	private LinearLayout ll_twobutton;
	private LinearLayout ll_threebutton;
	private TextView tv_title;
	private TextView tv_message;
	private TextView tv_onebutton;
	private TextView tv_twobutton;
	private TextView tv_threebutton;
	private String title;
	private String message;
	private String btn1;
	private String btn2;
	private String btn3;
	private Context mContext;
	private DialogCallBack callBack;
	/**
	 * Number of button rows to show; the one-argument constructor leaves it at 0, so onCreate
	 * makes none visible.
	 */
	private int count;
	/**
	 * Zero means no code was given, so passing 0 to the five-argument constructor behaves like the
	 * four-argument one.
	 */
	private int what=0;
	/**
	 * A resource id of 0 counts as unset, and a string set for the same slot takes priority over
	 * an id.
	 */
	private int titleid=0;
	private int messageid=0;
	private int btn1id=0;
	private int btn2id=0;
	private int btn3id=0;

	public WihteRoundCornersDialog(Context context) {
		super(context);
		mContext = context;
	}

	public WihteRoundCornersDialog(Context context,int theme, int num,DialogCallBack callBack) {
		super(context, theme);
		mContext = context;
		this.count=num;
		this.callBack=callBack;
	   
	}

	public WihteRoundCornersDialog(Context context,int theme, int num,DialogCallBack callBack,int what) {
		super(context, theme);
		mContext = context;
		this.count=num;
		this.callBack=callBack;
		this.what=what;
	   
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whiteroundcornersdialog);	
		
		ll_title=(LinearLayout) findViewById(R.id.white_dialog_ll_title);
		ll_message=(LinearLayout) findViewById(R.id.white_dialog_ll_message);
		ll_onebutton=(LinearLayout) findViewById(R.id.white_dialog_ll_btn);
		ll_twobutton=(LinearLayout) findViewById(R.id.white_ll_two_button);
		ll_threebutton=(LinearLayout) findViewById(R.id.white_ll_three_button);
		tv_title=(TextView) findViewById(R.id.white_dialog_title);
		tv_message=(TextView) findViewById(R.id.white_dialog_message);
		tv_onebutton=(TextView) findViewById(R.id.white_one_button);
		tv_twobutton=(TextView) findViewById(R.id.white_two_button);
		tv_threebutton=(TextView) findViewById(R.id.white_three_button);
		
		// Rows are revealed cumulatively, so a count of 2 shows the first and second rows; values
		// other than 1, 2 or 3 reveal none.
		if(count==1){
			ll_onebutton.setVisibility(View.VISIBLE);
		}else if(count==2){
			ll_onebutton.setVisibility(View.VISIBLE);
			ll_twobutton.setVisibility(View.VISIBLE);
		}else if(count==3){
			ll_onebutton.setVisibility(View.VISIBLE);
			ll_twobutton.setVisibility(View.VISIBLE);
			ll_threebutton.setVisibility(View.VISIBLE);
		}
		if(title!=null){
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}else if(titleid!=0){
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(titleid);
		}
		if(message!=null){
			ll_message.setVisibility(View.VISIBLE);
			tv_message.setText(message);
		}else if(messageid!=0){
			ll_message.setVisibility(View.VISIBLE);
			tv_message.setText(messageid);
		}
		if(btn1!=null){
			tv_onebutton.setText(btn1);
		}else if(btn1id!=0){
			tv_onebutton.setText(btn1id);
		}
		if(btn2!=null){
			tv_twobutton.setText(btn2);
		}else if(btn2id!=0){
			tv_twobutton.setText(btn2id);
		}
		if(btn3!=null){
			tv_threebutton.setText(btn3);
		}else if(btn3id!=0){
			tv_threebutton.setText(btn3id);
		}
		
		if(tv_onebutton!=null){
			 tv_onebutton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// With what set to 5, a click here calls bttonclick(1, 5); with what at 0 it
					// calls bttonclick(1).
					if(what!=0){
						callBack.bttonclick(1,what);
					}else{
						callBack.bttonclick(1);
					}
				}

			 });
			 
		 }
		if(tv_twobutton!=null){
			tv_twobutton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				    // When no callback was passed, this button only logs instead of reporting the
				    // click.
				    if(callBack==null){
				    	Log.e("", "ssssssssssssssss"+String.valueOf(callBack));
				    }else{
				    	if(what!=0){
				    		callBack.bttonclick(2,what);
				    	}else{
				    		callBack.bttonclick(2);
				    	}
				    }
				}
				
			});
		}
		if(tv_threebutton!=null){
			tv_threebutton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(what!=0){
						callBack.bttonclick(3,what);
					}else{
						callBack.bttonclick(3);
					}
				}
				
			});
		}
		
	}
	
	/**
	 * The text views are looked up in onCreate, so this must be called after the dialog is
	 * created; button numbers other than 1 to 3 are ignored.
	 */
	public void setButtonBackground(int button, int img) {
		switch (button) {
		case 1:
			tv_onebutton.setBackgroundResource(img);
			break;
		case 2:
			 tv_twobutton.setBackgroundResource(img);
			break;
		case 3:
			tv_threebutton.setBackgroundResource(img);
			break;
		default:
			break;
		}
	}
	
	public void setTitletext(String title){
		this.title=title;
	}
	
	public void setTitletext(int title){
		this.titleid=title;
	}
	
	public void setMessagetext(String message){
		this.message=message;
	}
	
	public void setMessagetext(int message){
		this.messageid=message;
	}
	
	/**
	 * Each overload fills slots starting from the first button and leaves the later slots
	 * unchanged.
	 */
	public void setButtonText(String btn1){
		this.btn1=btn1;
	}
	
	public void setButtonText(int btn1){
		this.btn1id=btn1;
	}
	
	public void setButtonText(String btn1,String btn2){
		this.btn1=btn1;
		this.btn2=btn2;
	}
	
	public void setButtonText(int btn1,int btn2){
		this.btn1id=btn1;
		this.btn2id=btn2;
	}
	
	public void setButtonText(String btn1,String btn2,String btn3){
		this.btn1=btn1;
		this.btn2=btn2;
		this.btn3=btn3;
	}
	
	public void setButtonText(int btn1,int btn2,int btn3){
		this.btn1id=btn1;
		this.btn2id=btn2;
		this.btn3id=btn3;
	}
	
	
	/**
	 * The dialog calls the two-argument form when it has a non-zero what code and the one-argument
	 * form otherwise, so an implementer must handle both.
	 */
	public interface DialogCallBack{
	 public void bttonclick(int button,int what);

	void bttonclick(int i);
	  
	}

}
