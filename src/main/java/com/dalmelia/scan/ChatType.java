/*
 * Turns numeric robot type codes into display labels read from the Android string resources of the
 * given Context. chatType parses a fine-grained code and builds a label from a family prefix
 * string plus, for most sub-codes, a digit string. Codes it cannot parse, or does not list, fall
 * back to bigChatType, which maps a coarse category code "1" to "6" to a family name.
 * chatTypeSmalltoBig goes the other way, collapsing a fine-grained int code into that coarse
 * category string. langsupportChatType separately maps a language code "1" to "8" to a language
 * label. chatType, bigChatType and langsupportChatType all read the shared context field, so it
 * must hold a Context before they are called.
 */
package com.dalmelia.scan;

import android.content.Context;

import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;

public class ChatType implements Contants{
	/**
	 * Source of every string resource used by chatType, bigChatType and langsupportChatType;
	 * chatTypeSmalltoBig does not touch it. It is public and can be reassigned after construction.
	 */
	public Context context;
		
	/**
	 * Keeps the given Context for the later resource lookups; nothing is resolved here.
	 */
	public ChatType(Context context){
		this.context=context;
	}
	
	
	/**
	 * type is the fine-grained code as decimal text; bigType is the coarse category code that
	 * bigChatType uses whenever type does not resolve here. Every path assigns types, either from
	 * a case below or from bigChatType.
	 */
	public String chatType(String type,String bigType){
		// Trimming lets padded input such as " 12 " parse as 12.
		type=type.trim();
		String types = null;
		// A type that is empty after trimming skips the switch and goes straight to the else
		// branch, which returns bigChatType(bigType).
		if(type.length()>0&&type!=""&&type!=null){
			try
			{
			// Integer.parseInt throws NumberFormatException on text such as "abc" or "1.5"; the
			// catch below turns that into the coarse fallback.
			switch(Integer.parseInt(type)){
			// The general code and the six family base codes (C, M, H, F, S, AF) each map to a
			// single family string with no digit suffix.
			case RobotType_General:
				types= context.getResources().getString(R.string.tongyongs);
				break;
			case RobotType_C:
				types=context.getResources().getString(R.string.kes);
				break;
			case RobotType_M:
				types=context.getResources().getString(R.string.aokeliusis);
				break;
			case RobotType_H:
				types=context.getResources().getString(R.string.zhumulangmas);
				break;
			case RobotType_F:
				types=context.getResources().getString(R.string.hongwans);
				break;
			case RobotType_S:
				types=context.getResources().getString(R.string.boyas);
				break;
			case RobotType_AF:
				types=context.getResources().getString(R.string.yas);
				break;
			case RobotType_C0:
				// Sub-codes join the family string and a digit string with no separator added. For
				// example, RobotType_C0 yields the kes text immediately followed by the zero text.
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_C1:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case RobotType_C9:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.nine);
				break;
			// M1 and M1_1 fall through to the same label, and M2 and M2_1 do the same below, so
			// two codes show one name.
			case RobotType_M1:
			case RobotType_M1_1:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.one);
				break;
			case RobotType_M0:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_M2:
			case RobotType_M2_1:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.two);
				break;
			case RobotType_M3:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.three);
				break;
			case RobotType_M4:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.four);
				break;
			case RobotType_M5:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.five);
				break;
			case RobotType_M6:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.six);
				break;
			case RobotType_M7:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_M8:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.eight);
				break;
			case RobotType_M9:
				types=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.nine);
				break;
			case RobotType_C2:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			case RobotType_C3:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.three);
				break;	
			case RobotType_C4:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.four);
				break;
			case RobotType_C5:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.five);
				break;
			case RobotType_C6:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.six);
				break;
			case RobotType_C7:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_C8:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.eight);
				break;
			case RobotType_H0:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_H1:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.one);
				break;
			case RobotType_H2:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.two);
				break;
			case RobotType_H3:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.three);
				break;
			case RobotType_H4:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.four);
				break;
			case RobotType_H5:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.five);
				break;
			case RobotType_H6:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.six);
				break;
			case RobotType_H7:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_H8:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.eight);
				break;
			case RobotType_H9:
				types=context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.nine);
				break;
			case RobotType_F0:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_F1:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.one);
				break;
			case RobotType_F2:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.two);
				break;
			case RobotType_F3:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.three);
				break;
			case RobotType_F4:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.four);
				break;
			case RobotType_F5:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.five);
				break;
			case RobotType_F6:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.six);
				break;
			case RobotType_F7:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_F8:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.eight);
				break;
			case RobotType_F9:
				types=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.nine);
				break;
			case RobotType_S0:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_S1:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.one);
				break;
			case RobotType_S2:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.two);
				break;
			case RobotType_S3:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.three);
				break;
			case RobotType_S4:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.four);
				break;
			case RobotType_S5:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.five);
				break;
			case RobotType_S6:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.six);
				break;
			case RobotType_S7:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_S8:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.eight);
				break;	
			case RobotType_S9:
				types=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.nine);
				break;
			case RobotType_AF0:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.zero);
				break;
			case RobotType_AF1:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.one);
				break;
			case RobotType_AF2:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.two);
				break;
			case RobotType_AF3:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.three);
				break;
			case RobotType_AF4:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.four);
				break;
			case RobotType_AF5:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.five);
				break;
			case RobotType_AF6:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.six);
				break;
			case RobotType_AF7:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.seven);
				break;
			case RobotType_AF8:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.eight);
				break;	
			case RobotType_AF9:
				types=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.nine);
				break;
			// C1_1 and C1_2 build exactly the same text as C1, and C2_1 and C2_2 the same as C2.
			// The codes stay distinct, but their labels are identical.
			case RobotType_C1_1:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case RobotType_C1_2:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
				break;
			case RobotType_C2_1:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			case RobotType_C2_2:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
				break;
			// C201 takes its suffix from one dedicated resource instead of joining single digits.
			// It is also absent from chatTypeSmalltoBig, which returns "" for it.
			case RobotType_C201:
				types=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two_zero_one);
				break;	
			default:
				// A number with no case here is not an error; the label comes from the coarse
				// category in bigType instead.
				types=bigChatType(bigType);
				break;
			}
			}
			catch(Exception e)
			{
				// Any exception inside the try lands here, whether from parsing or from a resource
				// lookup. The call still returns the coarse label after printing the stack trace,
				// so callers never see the exception.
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
			// Matching uses String.equals, so "01" or " 1" do not match "1". These lookups use the
			// singular resources (ke, aokeliusi, and so on), unlike the plural-named ones chatType
			// prefixes sub-codes with.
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
			// appType is reused to hold the result. Any code outside "1" to "6" comes back
			// unchanged; for example "7", or the "0" that chatTypeSmalltoBig gives for the general
			// type, is returned as the raw code text rather than a label.
			return appType;
		}
		
		
		/**
		 * 查看  支持 不同语言类型
		 * @param langType
		 * @return
		 */
		public String langsupportChatType(String langType){
			// The default is the empty string, so an unknown code such as "9" yields "" here.
			// bigChatType behaves differently and echoes the input.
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
			// Produces the coarse category as text, numbered like bigChatType's input: the general
			// type gives "0", and families C, M, H, F, S and AF give "1" to "6". For example,
			// RobotType_H5 gives "3", and bigChatType("3") then returns the zhumulangma string.
			String types="";
			switch(smalltype){
			case RobotType_General:
				types= "0";
				break;
			// Every listed C variant, including C1_1, C1_2, C2_1 and C2_2, collapses to category
			// "1". C201 is not listed.
			case RobotType_C:
			case RobotType_C0:
			case RobotType_C1:
			case RobotType_C9:
			case RobotType_C2:
			case RobotType_C3:
			case RobotType_C4:
			case RobotType_C5:
			case RobotType_C6:
			case RobotType_C7:
			case RobotType_C8:
			case RobotType_C1_1:
			case RobotType_C1_2:
			case RobotType_C2_1:
			case RobotType_C2_2:
				types= "1";
				break;
			// M1_1 and M2_1 join the other M codes under "2", matching the labels chatType builds
			// for them.
			case RobotType_M:
			case RobotType_M1:
			case RobotType_M0:
			case RobotType_M2:
			case RobotType_M3:
			case RobotType_M4:
			case RobotType_M5:
			case RobotType_M6:
			case RobotType_M7:
			case RobotType_M8:
			case RobotType_M9:
			case RobotType_M1_1:
			case RobotType_M2_1:
				types= "2";
				break;
			case RobotType_H:
			case RobotType_H0:
			case RobotType_H1:
			case RobotType_H2:
			case RobotType_H3:
			case RobotType_H4:
			case RobotType_H5:
			case RobotType_H6:
			case RobotType_H7:
			case RobotType_H8:
			case RobotType_H9:
				types= "3";
				break;
			case RobotType_F:
			case RobotType_F0:
			case RobotType_F1:
			case RobotType_F2:
			case RobotType_F3:
			case RobotType_F4:
			case RobotType_F5:
			case RobotType_F6:
			case RobotType_F7:
			case RobotType_F8:
			case RobotType_F9:
				types= "4";
				break;
			case RobotType_S:
			case RobotType_S0:
			case RobotType_S1:
			case RobotType_S2:
			case RobotType_S3:
			case RobotType_S4:
			case RobotType_S5:
			case RobotType_S6:
			case RobotType_S7:
			case RobotType_S8:
			case RobotType_S9:
				types= "5";
				break;
			case RobotType_AF:
			case RobotType_AF0:
			case RobotType_AF1:
			case RobotType_AF2:
			case RobotType_AF3:
			case RobotType_AF4:
			case RobotType_AF5:
			case RobotType_AF6:
			case RobotType_AF7:
			case RobotType_AF8:
			case RobotType_AF9:
				types= "6";
				break;
			default:
				
				// Unlisted codes, including RobotType_C201, leave types as "", so callers get an
				// empty category rather than an exception.
				break;
			}
			
		return types;
		}
}
