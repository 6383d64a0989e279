// ubio-lib : uBio MacPA 분석엔진 (APG / HRV / Stress), DlgMenu 의 JNI... 함수로 호출된다.
//
// 센서 샘플 : 200 Hz (PCMFREQ), 1 샘플 = 3 byte, 상위 byte 먼저 (unsigned 24 bit).
// 처리 순서 : 원신호 -> 저역통과(8 샘플 이동평균) -> 기저선(1 s 이동평균) 제거 = 펄스파(Madc)
//            저역통과 신호의 기울기 최대점 = 박동, 박동간격(RR) -> 심박수 / HRV / LF,HF
//            저역통과 신호의 2차 미분 = APG (a,b,c,d,e 파)
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <cstdint>
#include <cstdio>
#include <cstring>
#include <deque>
#include <vector>

static const int PCMFREQ = 200;           // 샘플 주파수
static const int SYNC_SAMPLES = 50;       // SYNC_TIME 0.25 s 마다 SYNC_DATA(-1)
static const int LFHF_SAMPLES = 200;      // LFHF_TIME 1 s 마다 LF 비율
static const int MAX_SYNCS = 600;         // LIMIT_STRESS 150 s 분량의 SYNC 만 유지
static const double SYNC_DATA = -1;
static const int LP_LEN = 8;              // 저역통과 이동평균 길이
static const int LAG = 4;                 // 미분 간격 (20 ms)

class CHrv {
public:
    virtual ~CHrv() {}

    // ---- 수신/분석 데이터 ----
    std::vector<int> raws;            // 받은 모든 샘플 (파일 저장용)
    std::vector<jbyte> partial;       // 3 byte 가 안 되는 마지막 조각
    std::vector<double> lp;           // 저역통과 신호
    std::vector<double> madc;         // 펄스파 (기저선 제거)
    std::vector<double> slope;        // lp[n] - lp[n-LAG]
    std::vector<int> beats;           // 박동 위치 (샘플 index)
    std::vector<double> rrs;          // 유효 박동간격 (ms)
    std::vector<double> rrTimes;      // 그 박동의 시각 (s)
    std::deque<double> mhrv;          // 박동별 심박수 + SYNC_DATA
    std::vector<double> lfhf;         // 1 s 마다 LF/(LF+HF) %
    int syncs = 0, erased = 0, count = 0;
    double lpSum = 0, baseSum = 0;
    double rate = 0, sumRates = 0;
    int nRates = 0;
    // APG : 좋은 박동 수, b/a c/a d/a e/a 합, a->b,c,d,e 시간(s) 합
    int sumPeaks = 0;
    double ratioSum[4] = {0, 0, 0, 0}, timeSum[4] = {0, 0, 0, 0};
    // HRV 결과
    double stressLevel = 0, complexity = 0, lf = 0, hf = 0, meanHR = 0, stdRR = 0, rmsSD = 0;
    int age = 0;

    // 한 샘플을 처리한다.
    void onSample(int raw) {
        int n = (int) raws.size();
        raws.push_back(raw);
        lpSum += raw;
        if (n >= LP_LEN) lpSum -= raws[n - LP_LEN];
        lp.push_back(lpSum / std::min(n + 1, LP_LEN));
        baseSum += lp[n];
        if (n >= PCMFREQ) baseSum -= lp[n - PCMFREQ];
        madc.push_back(lp[n] - baseSum / std::min(n + 1, PCMFREQ));
        slope.push_back(n >= LAG ? lp[n] - lp[n - LAG] : 0);
        detectBeat(n);
        onCount(n + 1);
    }

    // 기울기 최대점(n-1)이 최근 2 s 최대 기울기의 절반을 넘고 불응기 밖이면 박동이다.
    void detectBeat(int n) {
        if (n < 2 * LAG) return;
        int p = n - 1;
        if (!(slope[p] > slope[p - 1] && slope[p] >= slope[n])) return;
        double mx = 0;
        for (int i = std::max(0, n - 2 * PCMFREQ); i <= n; i++) mx = std::max(mx, slope[i]);
        if (mx < lp[n] * 0.001 || slope[p] < mx * 0.5) return;
        int refr = PCMFREQ / 4;
        if (!rrs.empty()) {
            std::vector<double> last(rrs.end() - std::min<size_t>(rrs.size(), 5), rrs.end());
            std::nth_element(last.begin(), last.begin() + last.size() / 2, last.end());
            refr = std::max(refr, (int) (0.6 * last[last.size() / 2] * PCMFREQ / 1000));
        }
        if (!beats.empty() && p - beats.back() < refr) return;
        onBeat(p);
    }

    void onBeat(int p) {
        if (!beats.empty()) {
            int prev = beats.back();
            double rr = (p - prev) * 1000.0 / PCMFREQ;
            if (rr >= 300 && rr <= 2000) {
                rrs.push_back(rr);
                rrTimes.push_back((double) p / PCMFREQ);
                mhrv.push_back(60000.0 / rr);
                if (!raws.empty()) analyzeApg(prev, p - prev);
            }
        }
        beats.push_back(p);
    }

    void onCount(int c) {
        count = c;
        if (c % SYNC_SAMPLES == 0) {
            mhrv.push_back(SYNC_DATA);
            if (++syncs > MAX_SYNCS) {
                while (!mhrv.empty()) {
                    double v = mhrv.front();
                    mhrv.pop_front();
                    if (v == SYNC_DATA) break;
                }
                syncs--;
                erased++;
            }
        }
        if (c % LFHF_SAMPLES == 0) {
            double l, h;
            power(rrs, rrTimes, l, h);
            lfhf.push_back(l + h > 0 ? 100.0 * l / (l + h) : 0);
            if (!raws.empty()) {
                sumRates += getRate(true);
                nRates++;
            }
        }
    }

    // 신호율 : 최근 2 s 펄스 진폭 / 신호 평균 (%)
    double getRate(bool update) {
        if (!update || lp.empty()) return rate;
        size_t from = lp.size() > 2 * PCMFREQ ? lp.size() - 2 * PCMFREQ : 0;
        double mn = lp[from], mx = lp[from], sum = 0;
        for (size_t i = from; i < lp.size(); i++) {
            mn = std::min(mn, lp[i]);
            mx = std::max(mx, lp[i]);
            sum += lp[i];
        }
        double mean = sum / (lp.size() - from);
        rate = mean > 0 ? (mx - mn) / mean * 100.0 : 0;
        return rate;
    }

    double apg(int n) {
        return lp[n + LAG] - 2 * lp[n] + lp[n - LAG];
    }

    // 박동 p (기울기 최대점) 의 APG : a = 그 앞 최대, 이후 극소 b, 극대 c, 극소 d, 극대 e
    void analyzeApg(int p, int rr) {
        int s0 = std::max(LAG, p - rr / 4), s1 = std::min((int) lp.size() - LAG - 1, p + rr * 3 / 4);
        if (s0 >= p || s1 <= p) return;
        int a = s0;
        for (int i = s0; i <= p; i++) if (apg(i) > apg(a)) a = i;
        int pos[5] = {a, 0, 0, 0, 0};
        int i = a;
        for (int k = 1; k < 5; k++) {
            bool wantMin = (k % 2 == 1);
            while (i < s1 && (wantMin ? apg(i + 1) < apg(i) : apg(i + 1) > apg(i))) i++;
            if (i >= s1) return;
            pos[k] = i;
        }
        double va = apg(a);
        if (va <= 0 || apg(pos[1]) >= 0) return;
        for (int k = 0; k < 4; k++) {
            ratioSum[k] += apg(pos[k + 1]) / va;
            timeSum[k] += (double) (pos[k + 1] - a) / PCMFREQ;
        }
        sumPeaks++;
    }

    double msumPeaks(int k) { return sumPeaks > 0 ? ratioSum[k] / sumPeaks : 0; }

    double mdisPeaks(int k) { return sumPeaks > 0 ? timeSum[k] / sumPeaks : 0; }

    // 노화지수 (b-c-d-e)/a
    double agingIndex() { return msumPeaks(0) - msumPeaks(1) - msumPeaks(2) - msumPeaks(3); }

    // APG 나이 : Takazawa et al. (Hypertension 1998) 의 회귀식 (b-c-d-e)/a = 0.023 * 나이 - 1.515
    double apgAge() {
        if (sumPeaks < 3) return 0;
        return std::min(120.0, std::max(1.0, (agingIndex() + 1.515) / 0.023));
    }

    // APG Type A(젊은 형태)~G(노화 형태) : 노화지수 0.3 구간마다 한 type
    int apgType() {
        if (sumPeaks < 3) return -1;
        return std::min(6, std::max(0, (int) std::floor((agingIndex() + 1.3) / 0.3)));
    }

    double minBpm() { return rrs.empty() ? 0 : 60000.0 / *std::max_element(rrs.begin(), rrs.end()); }

    double maxBpm() { return rrs.empty() ? 0 : 60000.0 / *std::min_element(rrs.begin(), rrs.end()); }

    double avgBpm() {
        if (rrs.empty()) return 0;
        double s = 0;
        for (double r : rrs) s += r;
        return 60000.0 / (s / rrs.size());
    }

    // 박동간격을 4 Hz 로 재표본화, 선형추세 제거 후 periodogram 의 LF(0.04-0.15 Hz), HF(0.15-0.4 Hz) 파워 (ms^2)
    static void power(const std::vector<double> &rr, const std::vector<double> &t, double &lfp, double &hfp) {
        lfp = hfp = 0;
        if (rr.size() < 4 || t.back() - t.front() < 5) return;
        const double fs = 4.0;
        std::vector<double> x;
        size_t j = 0;
        for (double tt = t.front(); tt <= t.back(); tt += 1 / fs) {
            while (j + 1 < t.size() && t[j + 1] < tt) j++;
            double v = rr[j];
            if (j + 1 < t.size()) v += (rr[j + 1] - rr[j]) * (tt - t[j]) / (t[j + 1] - t[j]);
            x.push_back(v);
        }
        size_t n = x.size();
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (size_t k = 0; k < n; k++) {
            sx += k; sy += x[k]; sxx += (double) k * k; sxy += k * x[k];
        }
        double den = n * sxx - sx * sx;
        double b = den != 0 ? (n * sxy - sx * sy) / den : 0, a = (sy - b * sx) / n;
        for (size_t k = 0; k < n; k++) x[k] -= a + b * k;
        const double df = 0.005;
        for (double f = 0.04; f < 0.4; f += df) {
            double re = 0, im = 0;
            for (size_t k = 0; k < n; k++) {
                re += x[k] * cos(2 * M_PI * f * k / fs);
                im -= x[k] * sin(2 * M_PI * f * k / fs);
            }
            double p = 2 * (re * re + im * im) / (n * fs) * df;
            if (f < 0.15) lfp += p; else hfp += p;
        }
    }

    // 표본 엔트로피 (m=2, r=0.2 SD)
    static double sampleEntropy(const std::vector<double> &x, double sd) {
        int n = (int) x.size();
        double r = 0.2 * sd, A = 0, B = 0;
        for (int i = 0; i + 2 < n; i++)
            for (int j = i + 1; j + 2 < n; j++)
                if (fabs(x[i] - x[j]) <= r && fabs(x[i + 1] - x[j + 1]) <= r) {
                    B++;
                    if (fabs(x[i + 2] - x[j + 2]) <= r) A++;
                }
        return (A > 0 && B > 0) ? -log(A / B) : 0;
    }

    // HRV 결과 : 스트레스 = HRV(SDNN) 가 낮을수록, LF/HF 가 높을수록 크다 (0~100).
    void setResult(int userAge) {
        age = userAge;
        stressLevel = complexity = lf = hf = meanHR = stdRR = rmsSD = 0;
        if (rrs.size() < 3) return;
        meanHR = avgBpm();
        double mean = 60000.0 / meanHR, ss = 0, d2 = 0;
        for (size_t i = 0; i < rrs.size(); i++) {
            ss += (rrs[i] - mean) * (rrs[i] - mean);
            if (i > 0) d2 += (rrs[i] - rrs[i - 1]) * (rrs[i] - rrs[i - 1]);
        }
        stdRR = sqrt(ss / rrs.size());
        rmsSD = sqrt(d2 / (rrs.size() - 1));
        double lfp, hfp;
        power(rrs, rrTimes, lfp, hfp);
        lf = lfp > 0 ? log(lfp) : 0;
        hf = hfp > 0 ? log(hfp) : 0;
        complexity = std::round(sampleEntropy(rrs, stdRR) * 100) + 0.0;
        double variability = std::min(1.0, std::max(0.0, (log(std::max(stdRR, 1.0)) - log(15.0)) / (log(150.0) - log(15.0))));
        double balance = (lfp > 0 && hfp > 0) ? std::min(1.0, std::max(0.0, (log(lfp / hfp) + 2) / 4)) : 0.5;
        stressLevel = 100 * (0.7 * (1 - variability) + 0.3 * balance);
    }

    static bool g_online;
};

class CHrvStress : public CHrv {
};

bool CHrv::g_online = false;
static CHrv *g_hrv = nullptr;

static CHrv *hrv() {
    if (g_hrv == nullptr) g_hrv = new CHrv();
    return g_hrv;
}

static void reset(CHrv *h) {
    if (g_hrv != nullptr) delete g_hrv;
    g_hrv = h;
}

// ---- 파일 : lead 8 byte ("UBPG"/"UBHV" + 샘플 수) + header 256 byte + 데이터 ----
static bool readFile(JNIEnv *env, jbyteArray path, const char *magic, std::vector<int> &data, int &samples) {
    jbyte *p = env->GetByteArrayElements(path, nullptr);
    FILE *f = fopen((const char *) p, "rb");
    env->ReleaseByteArrayElements(path, p, JNI_ABORT);
    if (f == nullptr) return false;
    char lead[4];
    int32_t n = 0, v;
    unsigned char header[256];
    bool ok = fread(lead, 1, 4, f) == 4 && memcmp(lead, magic, 4) == 0 && fread(&n, 4, 1, f) == 1 && fread(header, 1, 256, f) == 256;
    while (ok && fread(&v, 4, 1, f) == 1) data.push_back(v);
    fclose(f);
    samples = n;
    return ok;
}

static void writeFile(JNIEnv *env, jbyteArray path, jbyteArray header, const char *magic, int samples, const std::vector<int> &data) {
    jbyte *p = env->GetByteArrayElements(path, nullptr);
    FILE *f = fopen((const char *) p, "wb");
    env->ReleaseByteArrayElements(path, p, JNI_ABORT);
    if (f == nullptr) return;
    unsigned char h[256] = {0};
    env->GetByteArrayRegion(header, 0, std::min(256, (int) env->GetArrayLength(header)), (jbyte *) h);
    int32_t n = samples;
    fwrite(magic, 1, 4, f);
    fwrite(&n, 4, 1, f);
    fwrite(h, 1, 256, f);
    for (int v : data) {
        int32_t x = v;
        fwrite(&x, 4, 1, f);
    }
    fclose(f);
}

static jobject newObject(JNIEnv *env, const char *name, jclass &cls) {
    cls = env->FindClass(name);
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "()V"));
}

static jdoubleArray newArray(JNIEnv *env, const std::vector<double> &v) {
    jdoubleArray a = env->NewDoubleArray((jsize) v.size());
    env->SetDoubleArrayRegion(a, 0, (jsize) v.size(), v.data());
    return a;
}

#define JNI(type, name) extern "C" JNIEXPORT type JNICALL Java_com_garvozo_ubiomacpa_DlgMenu_##name

JNI(void, JNIcreateCHrv)(JNIEnv *, jclass) { reset(new CHrv()); }
JNI(void, JNIcreateCHrvStress)(JNIEnv *, jclass) { reset(new CHrvStress()); }
// 같은 종류의 엔진을 새로 만들어 모든 데이터와 결과를 지운다.
static CHrv *initHrv() {
    reset(dynamic_cast<CHrvStress *>(hrv()) != nullptr ? new CHrvStress() : new CHrv());
    return g_hrv;
}
JNI(void, JNIinitHrv)(JNIEnv *, jclass) { initHrv(); }
JNI(void, JNIsetOnline)(JNIEnv *, jclass, jboolean on) { CHrv::g_online = on; }
JNI(jboolean, JNIisOnline)(JNIEnv *, jclass) { return CHrv::g_online; }

JNI(void, JNIonAdc)(JNIEnv *env, jclass cls, jbyteArray buf, jint len) {
    CHrv *h = hrv();
    size_t beats = h->beats.size();
    std::vector<jbyte> b(len);
    env->GetByteArrayRegion(buf, 0, len, b.data());
    b.insert(b.begin(), h->partial.begin(), h->partial.end());     // 앞 호출에서 남은 샘플 조각
    size_t i = 0;
    for (; i + 2 < b.size(); i += 3)
        h->onSample(((b[i] & 0xff) << 16) | ((b[i + 1] & 0xff) << 8) | (b[i + 2] & 0xff));
    h->partial.assign(b.begin() + i, b.end());
    jmethodID play = env->GetStaticMethodID(cls, "do_playSound", "()V");
    for (size_t k = beats; CHrv::g_online && k < h->beats.size(); k++) env->CallStaticVoidMethod(cls, play);  // 박동음
}

JNI(jint, JNIgetSecs)(JNIEnv *, jclass) { return hrv()->count / PCMFREQ; }
JNI(jint, JNIgetBpm)(JNIEnv *, jclass) {
    CHrv *h = hrv();
    if (h->rrs.empty()) return 0;
    size_t k = std::min<size_t>(4, h->rrs.size());
    double s = 0;
    for (size_t i = h->rrs.size() - k; i < h->rrs.size(); i++) s += h->rrs[i];
    return (jint) std::lround(60000.0 / (s / k));
}
JNI(jdouble, JNIgetRate)(JNIEnv *, jclass, jboolean update) { return hrv()->getRate(update); }
JNI(jdouble, JNIgetSumRates)(JNIEnv *, jclass) { CHrv *h = hrv(); return h->nRates > 0 ? h->sumRates / h->nRates : 0; }
JNI(jint, JNIgetMadcLen)(JNIEnv *, jclass) { return (jint) hrv()->madc.size(); }
JNI(jdouble, JNIgetMadc)(JNIEnv *, jclass, jint i) {
    CHrv *h = hrv();
    return i >= 0 && i < (jint) h->madc.size() ? h->madc[i] : 0;
}
JNI(jint, JNIgetMadcLenStress)(JNIEnv *env, jclass cls) { return Java_com_garvozo_ubiomacpa_DlgMenu_JNIgetMadcLen(env, cls); }
JNI(jdouble, JNIgetMadcStress)(JNIEnv *env, jclass cls, jint i) { return Java_com_garvozo_ubiomacpa_DlgMenu_JNIgetMadc(env, cls, i); }

// 화면에 보이는 최근 1000 샘플(5 s)의 최소/최대
static double madcRange(bool max) {
    CHrv *h = hrv();
    if (h->madc.empty()) return 0;
    size_t from = h->madc.size() > 1000 ? h->madc.size() - 1000 : 0;
    return max ? *std::max_element(h->madc.begin() + from, h->madc.end()) : *std::min_element(h->madc.begin() + from, h->madc.end());
}
JNI(jdouble, JNIgetRRMin)(JNIEnv *, jclass) { return madcRange(false); }
JNI(jdouble, JNIgetRRMax)(JNIEnv *, jclass) { return madcRange(true); }

JNI(jint, JNIgetMhrvLen)(JNIEnv *, jclass) { return (jint) hrv()->mhrv.size(); }
JNI(jdouble, JNIgetMhrv)(JNIEnv *, jclass, jint i) {
    CHrv *h = hrv();
    return i >= 0 && i < (jint) h->mhrv.size() ? h->mhrv[i] : 0;
}
JNI(jint, JNIgetErasedSyncs)(JNIEnv *, jclass) { return hrv()->erased; }
JNI(jint, JNIgetLfHfLen)(JNIEnv *, jclass) { return (jint) hrv()->lfhf.size(); }
JNI(jdouble, JNIgetLfHf)(JNIEnv *, jclass, jint i) {
    CHrv *h = hrv();
    return i >= 0 && i < (jint) h->lfhf.size() ? h->lfhf[i] : 0;
}

// ---- APG ----
JNI(jint, JNIgetSumPeaks)(JNIEnv *, jclass) { return hrv()->sumPeaks; }
JNI(jdouble, JNIgetMsumPeaks)(JNIEnv *, jclass, jint k) { return k >= 0 && k < 4 ? hrv()->msumPeaks(k) : 0; }
JNI(jdouble, JNIgetMdisPeaks)(JNIEnv *, jclass, jint k) { return k >= 0 && k < 4 ? hrv()->mdisPeaks(k) : 0; }
JNI(jdouble, JNIgetApgAge)(JNIEnv *, jclass) { return hrv()->apgAge(); }
JNI(jint, JNIgetApgType)(JNIEnv *, jclass) { return hrv()->apgType(); }
JNI(jdouble, JNIgetAvgHRV)(JNIEnv *, jclass) { return hrv()->avgBpm(); }
JNI(jobject, JNIgetAvgBpm)(JNIEnv *env, jclass) {
    CHrv *h = hrv();
    jclass cls;
    jobject o = newObject(env, "com/garvozo/ubiomacpa/CAvgBpm", cls);
    env->SetDoubleField(o, env->GetFieldID(cls, "avgHRV", "D"), h->avgBpm());
    env->SetDoubleField(o, env->GetFieldID(cls, "minHRV", "D"), h->minBpm());
    env->SetDoubleField(o, env->GetFieldID(cls, "maxHRV", "D"), h->maxBpm());
    return o;
}

JNI(void, JNIsavePcmJava)(JNIEnv *env, jclass, jbyteArray path, jbyteArray header) {
    CHrv *h = hrv();
    writeFile(env, path, header, "UBPG", (int) h->raws.size(), h->raws);
}

JNI(jboolean, JNIloadPcmJava)(JNIEnv *env, jclass, jbyteArray path) {
    std::vector<int> data;
    int n;
    CHrv *h = initHrv();
    if (!readFile(env, path, "UBPG", data, n)) return false;
    for (int v : data) h->onSample(v);
    return true;
}

// ---- HRV / Stress ----
JNI(void, JNIsetResultRef)(JNIEnv *, jclass, jint sex, jint age) { hrv()->setResult(age); }

JNI(jobject, JNIgetResultRef)(JNIEnv *env, jclass) {
    CHrv *h = hrv();
    jclass cls;
    jobject o = newObject(env, "com/garvozo/ubiomacpa/CResultRef", cls);
    env->SetDoubleField(o, env->GetFieldID(cls, "stressLevel", "D"), h->stressLevel);
    env->SetDoubleField(o, env->GetFieldID(cls, "Complexity", "D"), h->complexity);
    env->SetIntField(o, env->GetFieldID(cls, "age", "I"), h->age);
    env->SetDoubleField(o, env->GetFieldID(cls, "lf", "D"), h->lf);
    env->SetDoubleField(o, env->GetFieldID(cls, "hf", "D"), h->hf);
    env->SetDoubleField(o, env->GetFieldID(cls, "meanHR", "D"), h->meanHR);
    env->SetDoubleField(o, env->GetFieldID(cls, "stdRR", "D"), h->stdRR);
    env->SetDoubleField(o, env->GetFieldID(cls, "rmsSD", "D"), h->rmsSD);
    return o;
}

// 심박수 히스토그램 : pyData = bpm 0~199 의 평활 분포 (가우스 커널 2 bpm), nbData = minHRV 부터 1 bpm 구간의 박동 비율
JNI(jobject, JNIgetHistoRef)(JNIEnv *env, jclass) {
    CHrv *h = hrv();
    const int PY = 200;
    std::vector<double> py(PY, 0.0), nb;
    int mn = 0, mx = 0;
    if (!h->rrs.empty()) {
        mn = (int) std::floor(h->minBpm());
        mx = (int) std::floor(h->maxBpm()) + 1;
        nb.assign(mx - mn, 0.0);
        for (double r : h->rrs) {
            double bpm = 60000.0 / r;
            nb[std::min(mx - mn - 1, (int) std::floor(bpm) - mn)] += 1.0 / h->rrs.size();
            for (int i = 0; i < PY; i++)
                py[i] += exp(-0.5 * pow((i - bpm) / 2.0, 2)) / (2.0 * sqrt(2 * M_PI)) / h->rrs.size();
        }
    }
    double fMax = 0;
    for (double v : py) fMax = std::max(fMax, v);
    for (double v : nb) fMax = std::max(fMax, v);
    jclass cls;
    jobject o = newObject(env, "com/garvozo/ubiomacpa/CHistoRef", cls);
    env->SetIntField(o, env->GetFieldID(cls, "PyLen", "I"), PY);
    env->SetObjectField(o, env->GetFieldID(cls, "pyData", "[D"), newArray(env, py));
    env->SetDoubleField(o, env->GetFieldID(cls, "fMax", "D"), fMax);
    env->SetDoubleField(o, env->GetFieldID(cls, "minHRV", "D"), mn);
    env->SetDoubleField(o, env->GetFieldID(cls, "maxHRV", "D"), mx);
    env->SetIntField(o, env->GetFieldID(cls, "NBLen", "I"), (jint) nb.size());
    env->SetObjectField(o, env->GetFieldID(cls, "nbData", "[D"), newArray(env, nb));
    return o;
}

// 상대 스트레스 : 연령대(10년)/성별 기준집단의 스트레스 레벨 평균(표준편차 15)에 대한 백분위(%).
// 기준값은 나이가 들수록 HRV 가 줄어 스트레스 레벨이 높아지는 경향을 따른 엔진 자체의 표이다.
JNI(jdouble, JNIgetRelativeStress)(JNIEnv *, jclass, jdouble stress, jint age, jint sex) {
    static const double mean[2][8] = {{40, 42, 45, 48, 51, 54, 57, 60},   // 남
                                      {42, 44, 47, 50, 53, 56, 59, 62}};  // 여
    int g = std::min(7, std::max(0, age / 10));
    double z = (stress - mean[sex == 2 ? 1 : 0][g]) / 15.0;
    return 50.0 * (1 + erf(z / sqrt(2.0)));
}

JNI(void, JNIsaveHrvJava)(JNIEnv *env, jclass, jbyteArray path, jbyteArray header) {
    CHrv *h = hrv();
    writeFile(env, path, header, "UBHV", h->count, h->beats);
}

// 박동 위치를 같은 순서로 다시 넣어 심박수 계열, SYNC, LF 비율, 결과를 복원한다.
JNI(jboolean, JNIloadHrvJava)(JNIEnv *env, jclass, jbyteArray path) {
    std::vector<int> beats;
    int n;
    CHrv *h = initHrv();
    if (!readFile(env, path, "UBHV", beats, n)) return false;
    size_t b = 0;
    for (int c = 1; c <= n; c++) {
        while (b < beats.size() && beats[b] + 2 == c) h->onBeat(beats[b++]);
        h->onCount(c);
    }
    return true;
}
