package com.garvozo.ubiomacpa;

// 검사파일 header(256 byte)의 고정길이 필드 : 파일 앞 8 byte 는 엔진의 lead
public class CUserInfoX {
    public byte[] userName = new byte[32];  // 0x00
    public byte[] userAge = new byte[4];    // 0x20 출생년도 (LITTLE_END)
    public byte[] userSex = new byte[4];    // 0x24 1:남 2:여 (LITTLE_END)
    public byte[] apgAGE = new byte[8];     // 0x28 APG 나이 / Stress 레벨 (BIG_END double)
    public byte[] apgTYPE = new byte[1];    // 0x30 'A'~'G'
    public byte[] dummy = new byte[7];      // 0x31
    public byte[] avgHRV = new byte[8];     // 0x38 평균 심박수 (BIG_END double)
    public byte[] userPhone = new byte[32]; // 0x40
    public byte[] dummy2 = new byte[160];   // 0x60 ~ 0xFF
}
