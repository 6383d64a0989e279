package com.garvozo.ubiomacpa;

// Review 그래프의 한 점 : type 1:심박수 2:APG 나이 4:스트레스
public class CReviewList {
    public String csDateTime;
    public int type;
    public int cnt;
    public double value;
    public String csText;
    public String fName;
    public int examAge;
    public int x, y;
    public int sx, sy, ex, ey;
}
