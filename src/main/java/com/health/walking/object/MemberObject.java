/*
 * Gson fills a member record from a server reply using the keys RESULT, MSG, THUMBNAIL, NICKNAME,
 * SEX and COUNTRY named in @SerializedName. Java field names can change freely, but each
 * annotation string must match the reply key. A key the reply lacks leaves its field null, or 0
 * for country. Unlike the other data classes here, it is not Serializable.
 */
package com.health.walking.object;

import com.google.gson.annotations.SerializedName;

/**
 * 회원 정보
 * 1. 개요 : 회원 닉네임/사진/국가/성별
 */
public class MemberObject
{
	@SerializedName("RESULT") private String result;				// 결과
	@SerializedName("MSG") private String msg;						// 메시지
	@SerializedName("THUMBNAIL") private String thumbnailUrl;						// 이미지 URL
	@SerializedName("NICKNAME") private String nickName; 			// 회원 닉네임
	@SerializedName("SEX") private String sex;						// 성별
	/**
	 * A COUNTRY value that Gson can't read as an int makes the whole parse throw.
	 */
	@SerializedName("COUNTRY") private int country;							// 국가

	/**
	 * Prints one field per line; a missing string field shows as "null".
	 */
	public String toString()
	{
		String s = "{ result = " + result + "\n";
		s += " , msg = " + msg + "\n";
		s += " , thumbnailUrl = " + thumbnailUrl + "\n";
		s += " , nickName = " + nickName + "\n";
		s += " , sex = " + sex + "\n";
		s += " , country = " + country + " }";

		return s;
	}

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public int getCountry()
    {
        return country;
    }

    public void setCountry(int country)
    {
        this.country = country;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }
}
