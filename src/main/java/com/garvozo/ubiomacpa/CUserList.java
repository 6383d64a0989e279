package com.garvozo.ubiomacpa;

// 사용자 정보 : userAge 는 출생년도(4자리)
public class CUserList {
    public String userName = "";
    public int userAge = 0;
    public int userSex = 1;
    public String userPhone = "";
    public String fullText = "";
}
