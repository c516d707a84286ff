/*
 * Holds one country's display name together with its pinyin and English forms, with plain
 * accessors; toString returns just the display name.
 */
package com.dalmelia.learn.loginmodule.bean;

public class Country {

    public String mName;
    public String mPinYin;
    public String mEnglish;

    public Country(String name, String pinyin, String english){
        mName = name;
        mPinYin = pinyin;
        mEnglish = english;
    }

    public Country(){

    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPinYin() {
        return mPinYin;
    }

    public void setPinYin(String pinYin) {
        this.mPinYin = pinYin;
    }

    public String getEnglish() {
        return mEnglish;
    }

    public void setEnglish(String english) {
        this.mEnglish = english;
    }

    @Override
    public String toString() {
        // String conversion shows the display name; this is null for an instance built with the
        // empty constructor until setName is called.
        return this.mName;
    }
}
