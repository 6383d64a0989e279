package com.garvozo.ubiomacpa;

// native 엔진이 만든다 : 검사의 평균/최소/최대 심박수(bpm)
public class CAvgBpm {
    /**
     * The names say HRV, but the class comment says these are heart rates in bpm.
     */
    public double avgHRV;
    public double minHRV;
    public double maxHRV;
}
