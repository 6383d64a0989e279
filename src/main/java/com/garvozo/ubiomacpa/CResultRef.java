package com.garvozo.ubiomacpa;

// native 엔진이 만든다 : HRV/스트레스 분석결과
public class CResultRef {
    public double stressLevel;  // 0~100
    public double Complexity;   // sample entropy x 100
    public int age;
    public double lf;           // ln(LF ms^2)
    public double hf;           // ln(HF ms^2)
    public double meanHR;       // bpm
    public double stdRR;        // SDNN ms
    public double rmsSD;        // RMSSD ms
}
