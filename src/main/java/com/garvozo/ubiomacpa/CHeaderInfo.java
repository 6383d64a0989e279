/*
 * Holds one decoded exam-file header as filled by CFileInfo.do_LoadHeader, and its strings start
 * empty rather than null.
 */
package com.garvozo.ubiomacpa;

public class CHeaderInfo {
    public String userName = "";
    public int userAge;         // 출생년도
    public int userSex;
    public String userPhone = "";
    public double apgAge;
    public byte apgType;
    public double avgHRV;
    public String csExamTime = "";  // YYYY/MM/DD HH:MM:SS
    public int examAge;         // 검사년도 - 출생년도
}
