package com.garvozo.ubiomacpa;

// native 엔진이 만든다 : 심박수 히스토그램. index = bpm, 값 = 비율(0~1)
public class CHistoRef {
    public int PyLen;           // pyData 길이 (bpm 0 ~ PyLen-1)
    public double[] pyData;     // 평활된 심박수 분포
    public double fMax;         // pyData, nbData 의 최대값
    public double minHRV;       // nbData[0] 의 bpm
    public double maxHRV;
    public int NBLen;           // nbData 길이 = maxHRV - minHRV (1 bpm 구간)
    public double[] nbData;     // 1 bpm 구간별 박동 비율
}
