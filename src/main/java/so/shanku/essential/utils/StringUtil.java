/*
 * Static text helpers for checking phone, email and password input, formatting dates and money,
 * and rewriting image URL size suffixes. The Must money variants call getFormatMoney, which parses
 * text and delegates to the double overload for two-decimal output. Each money method catches
 * exceptions and returns a zero default instead of throwing.
 */
package so.shanku.essential.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isMobileNO(String mobiles){ 
		if(TextUtils.isEmpty(mobiles))
			return false;
		else{
			// Checks only a leading 1 and eleven characters; other characters are not checked, so
			// 1abcdefghij passes.
			if (mobiles.startsWith("1")&&mobiles.length()==11) {
				return true;
			} else {
				return false;
			}
		}
    }
	
	/**
	 * 隐藏手机号中间4位，只保留3位和后4位
	 *
	 * @param str
	 * @return
	 */
	public static String secretMobilePhone(String str){
		// Needs at least 11 characters: 13812345678 becomes 138****5678, anything after index 10
		// is dropped, and a shorter string throws StringIndexOutOfBoundsException.
		return str.substring(0,3)+"****"+str.substring(7,11);
	}

	/**
	 * @param email
	 *            email string
	 * @return True is email string is a email
	 */
	public static boolean isEmail(String email) {
		// Local part of letters, digits, underscore, hyphen and dot; domain of dotted labels or a
		// bracketed numeric start, ending in 2 to 4 letters or 1 to 3 digits. A null email throws.
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	    //密码规则判断   数字和字母
		public static boolean passwordAuthentication(String password) {
	           
			// Needs at least one character and letters or digits only; length is checked
			// separately by passwordAuthenticationLength.
			Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
			Matcher m = p.matcher(password);
			return m.matches();
		}
		//密码长度验证
		public static boolean passwordAuthenticationLength(String password)
		{
			// Accepts 6 to 16 characters inclusive: length 5 fails, 16 passes.
			if (password.length() > 5 && password.length() <= 16)
				return true;
			return false;
		}
		
		
		// 判断是否包含中文;
		public static boolean isHaveChineseChar(String str) {
			// Compares character count with byte count in the platform default charset, so any
			// multi-byte character makes them differ, Chinese or not, such as an accented letter
			// under UTF-8.
			return str.length() != str.getBytes().length;
		}
		
		/**
		 * 以 yyyy/MM/dd HH:mm:ss 格式输出当前时间
		 * @param timeStr
		 * @return
		 */
		public static String getData_yyyy_MM_dd_HH_mm(String timeStr){
			// timeStr is not read; the result is always the current time.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			return formatter.format(curDate);
		}
		/**
		 * 将时间字符串转换成 yyyy年MM月 格式输出，失败返回空字符串
		 * @param timeStr
		 * @return
		 */
		public static String getData_yyyy_MM(String timeStr) {
			String str="";
			// Any failure while parsing timeStr is caught and leaves the empty string as the
			// result.
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月");
				 SimpleDateFormat sdf=new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ");
				// 解析传入的时间字符串
				Date curDate = new Date(timeStr);
				str = formatter.format(curDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}
		/**
		 * <p>Description: 格式化带符号的金额，如果失败返回"￥0.00"</p>
		 *
		 * @param price
		 * @return
		 */
		public static String getFormatMoneyWithSign(String price) {
			String money = "￥0.00";
			try {
				// Empty text becomes 0, giving ￥0. The parse only validates, so the text is kept
				// as given: 12.5 gives ￥12.5, and null or abc give ￥0.00.
				if ("".equals(price)) {
					price="0";
				}
				@SuppressWarnings("unused")
				Double price_double = Double.parseDouble(price);
				money = "￥"+price;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return money;
		}
		/**
		 * <p>Description: 格式化带符号的金额(该方法必须输出结果) ，如果失败返回"￥0.00"</p>
		 *
		 * @param price
		 * @return
		 */
		public static String getFormatMoneyWithSignMust(String price) {
		    String money = "￥0.00";
		    try {
		        if ("".equals(price)) {
		            price="0";
		        }
		        // Unlike getFormatMoneyWithSign, this pads to two decimals: 12.5 gives ￥12.50.
		        money = "￥" + getFormatMoney(price);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return money;
		}
		
		/**
		 * <p>Description: 格式化带符号的金额(该方法必须输出结果) ，如果失败返回"￥0.00"</p>
		 *
		 * @param price
		 * @return
		 */
		
		public static String getFormatMoneyWithSignMust(double price) {
			String money = "￥0.00";
			try {
				money = "￥" + getFormatMoney(price);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return money;
		}
		
		
		
		
		
		/**
		 * 
		 * <p>Description: 格式化保留2位小数的金额(该方法必须输出结果) ，如果失败返回0.00</p>
		 *
		 * @param price
		 * @return
		 */
		public static String getFormatMoney(String price) {
			String money = "0.00";
			try {
				if ("".equals(price)) {
					price="0";
				}
				
				// Unparseable or null text is caught here, leaving 0.00.
				double amount=Double.parseDouble(price);
				
				money = getFormatMoney(amount);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}

			return money;
		}

		/**
		 * <p>Description: 格式化保留2位小数的金额(该方法必须输出结果) ，如果失败返回0.00</p>
		 *
		 * @param amount
		 * @return
		 */
		public static String getFormatMoney(double amount) {
			String money = "0.00";
			try {
				// -0.0 compares equal to 0 and is replaced by +0.0, so it prints as 0.00 rather
				// than -0.00.
				if (amount == 0) {
					amount = 0;
				}
				// The pattern always shows two decimals and DecimalFormat rounds HALF_EVEN by
				// default: 3 gives 3.00, 0.125 gives 0.12.
				DecimalFormat fmt = new DecimalFormat("0.00");
				money = fmt.format(amount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return money;
		}
		
		public static String getSSImage(String imgUrl)
		{
			if(TextUtils.isEmpty(imgUrl)) 
			  imgUrl="";
			else
			{
				// Examines the last 11 characters: photo_source.jpg becomes photo_SS.jpg, while a
				// longer suffix such as _source.jpeg is left unchanged. A URL shorter than 11
				// characters throws.
				String subStr=imgUrl.substring(0, imgUrl.length()-11);
				String subfifx=imgUrl.substring(imgUrl.length()-11);
				if(subfifx.startsWith("_source"))
				  imgUrl=subStr+subfifx.replace("_source", "_SS");
			}
           return imgUrl;
		}
		
		public static String get_MImage(String imgUrl)
		{
			if(TextUtils.isEmpty(imgUrl)) 
			  imgUrl="";
			else
			{
				// Same suffix rule as getSSImage, swapping _source for _M.
				String subStr=imgUrl.substring(0, imgUrl.length()-11);
				String subfifx=imgUrl.substring(imgUrl.length()-11);
				if(subfifx.startsWith("_source"))
				  imgUrl=subStr+subfifx.replace("_source", "_M");
			}
           return imgUrl;
		}
		
		
		public static String get_SImage(String imgUrl)
		{
			if(TextUtils.isEmpty(imgUrl)) 
			  imgUrl="";
			else
			{
				// Same suffix rule, swapping _source for _S.
				String subStr=imgUrl.substring(0, imgUrl.length()-11);
				String subfifx=imgUrl.substring(imgUrl.length()-11);
				if(subfifx.startsWith("_source"))
				  imgUrl=subStr+subfifx.replace("_source", "_S");
			}
           return imgUrl;
		}
		
		
  
	
}
