package com.dalmelia.scan;

import android.content.Context;

import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;

public class ChatType implements Contants{
	public Context context;
		
	public ChatType(Context context){
		this.context=context;
	}
	
	
	/**
	 * Maps a numeric small type code to a localized label, falling back to the big category label
	 * from bigType whenever the code is blank, not numeric or not listed.
	 */
	public String chatType(String type,String bigType){
		// trim() runs before any null check, so a null type throws here instead of reaching the
		// fallback; callers must pass a non-null string.
		type=type.trim();
		String types = null;
		// Only the length test matters here: after trim() the string cannot be null, and !=
		// compares references, not contents.
		if(type.length()>0&&type!=""&&type!=null){
			// parseInt throws NumberFormatException for input such as "a1" or "1.0"; the catch
			// below turns that into the big-type fallback.
			try
			{
			switch(Integer.parseInt(type)){
			case 0:
				types= context.getResources().getString(R.string.tongyongs);
				break;
			case 1:
				types=context.getResources().getString(R.string.kes);
				break;
			case 2:
				types=context.getResources().getString(R.string.aokeliusis);
				break;
			case 3:
				types=context.getResources().getString(R.string.zhumulangmas);
				break;
			case 4:
				types=context.getResources().getString(R.string.hongwans);
				break;
			case 5:
				types=context.getResources().getString(R.string.boyas);
				break;
			case 6:
				types=context.getResources().getString(R.string.yas);
				break;
			// Compound labels join a family prefix and a digit string with no separator, e.g. 8
			// gives kes + zero and 33 gives zhumulangmas + one.
			case 8:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.zero);
				break;
			case 9:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case 10:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.nine);
				break;
			// 76 shares the label of 11, and 77 below shares the label of 13, so two codes can
			// yield the same text.
			case 11:
			case 76:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.one);
				break;
			case 12:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.zero);
				break;
			case 13:
			case 77:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.two);
				break;
			case 14:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.three);
				break;
			case 15:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.four);
				break;
			case 16:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.five);
				break;
			case 18:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.six);
				break;
			case 19:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.seven);
				break;
			case 20:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.eight);
				break;
			case 21:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.nine);
				break;
			case 24:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			case 25:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.three);
				break;	
			case 26:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.four);
				break;
			case 27:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.five);
				break;
			case 28:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.six);
				break;
			case 29:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.seven);
				break;
			case 30:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.eight);
				break;
			case 32:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.zero);
				break;
			case 33:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.one);
				break;
			case 34:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.two);
				break;
			case 35:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.three);
				break;
			case 36:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.four);
				break;
			case 37:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.five);
				break;
			case 38:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.six);
				break;
			case 39:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.seven);
				break;
			case 40:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.eight);
				break;
			case 41:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.nine);
				break;
			case 42:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.zero);
				break;
			case 43:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.one);
				break;
			case 44:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.two);
				break;
			case 45:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.three);
				break;
			case 46:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.four);
				break;
			case 47:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.five);
				break;
			case 48:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.six);
				break;
			case 49:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.seven);
				break;
			case 50:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.eight);
				break;
			case 51:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.nine);
				break;
			case 52:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.zero);
				break;
			case 53:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.one);
				break;
			case 54:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.two);
				break;
			case 55:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.three);
				break;
			case 56:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.four);
				break;
			case 57:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.five);
				break;
			case 58:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.six);
				break;
			case 59:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.seven);
				break;
			case 60:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.eight);
				break;	
			case 61:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.nine);
				break;
			case 62:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.zero);
				break;
			case 63:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.one);
				break;
			case 64:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.two);
				break;
			case 65:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.three);
				break;
			case 66:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.four);
				break;
			case 67:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.five);
				break;
			case 68:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.six);
				break;
			case 69:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.seven);
				break;
			case 70:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.eight);
				break;	
			case 71:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.nine);
				break;
			// 72 and 73 both give kes + one, the same text as code 9; 74 and 75 both give kes +
			// two, the same as code 24.
			case 72:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case 73:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case 74:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			case 75:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			// 80 has a label here but no case in chatTypeSmalltoBig, where it maps to "".
			case 80:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two_zero_one);
				break;	
			// Unlisted codes such as 7, 17, 22, 23, 31, 78 and 79 get the big-type label instead
			// of a specific one.
			default:
				types=bigChatType(bigType);
				break;
			}
			}
			catch(Exception e)
			{
				types=bigChatType(bigType);
				e.printStackTrace();
			}
		}else{
			types=bigChatType(bigType);
		}
		return types;
	}
	   /**
	    * 将appType在各种语言下的大类别
	    * @param appType
	    * @return
	    */
		public String bigChatType(String appType){
			if(appType.equals("1")){
				appType=context.getString(R.string.ke);
			}else if(appType.equals("2")){
				appType=context.getString(R.string.aokeliusi);
			}else if(appType.equals("3")){
				appType=context.getString(R.string.zhumulangma);
			}else if(appType.equals("4")){
				appType=context.getString(R.string.hongwan);
			}else if(appType.equals("5")){
				appType=context.getString(R.string.boya);
			}else if(appType.equals("6")){
				appType=context.getString(R.string.ya);
    		}
			return appType;
		}
		
		
		/**
		 * 查看  支持 不同语言类型
		 * @param langType
		 * @return
		 */
		public String langsupportChatType(String langType){
			String langTypeStr="";
			if(langType.equals("1")){
				langTypeStr=context.getString(R.string.ch);
			}else if(langType.equals("2")){
				langTypeStr=context.getString(R.string.en);
			}else if(langType.equals("3")){
				langTypeStr=context.getString(R.string.hk);
			}else if(langType.equals("4")){
				langTypeStr=context.getString(R.string.fr);
			}else if(langType.equals("5")){
				langTypeStr=context.getString(R.string.de);
			}else if(langType.equals("6")){
				langTypeStr=context.getString(R.string.es);
			}else if(langType.equals("7")){
				langTypeStr=context.getString(R.string.jp);
			}else if(langType.equals("8")){
				langTypeStr=context.getString(R.string.kr);
			
    		}
			return langTypeStr;
		}
	
		   
		/**
		 * 
		 * @param smalltype
		 * @return bigtype
		 */
	public	String chatTypeSmalltoBig(int smalltype){
			String types="";
			switch(smalltype){
			case 0:
				types= "0";
				break;
			case 1:
			// Family "1" also owns 72 to 75, which sit outside its 8 to 10 and 24 to 30 blocks;
			// keep this list in step with chatType when codes are added.
			case 8:
			case 9:
			case 10:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 72:
			case 73:
			case 74:
			case 75:
				types= "1";
				break;
			case 2:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			// 76 and 77 belong to family "2", matching their shared labels with 11 and 13 in
			// chatType.
			case 76:
			case 77:
				types= "2";
				break;
			case 3:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				types= "3";
				break;
			case 4:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
				types= "4";
				break;
			case 5:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
				types= "5";
				break;
			case 6:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				types= "6";
				break;
			default:
				
				break;
			}
			
		return types;
		}
}
