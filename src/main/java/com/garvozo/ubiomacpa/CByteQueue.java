/*
 * Fixed-size circular byte queue whose methods all lock the same instance, so one thread can add
 * while another reads and removes.
 */
package com.garvozo.ubiomacpa;

// USB thread 에서 쌓고 main thread 에서 꺼내는 byte 큐 : 가득 차면 가장 오래된 byte 를 버린다.
public class CByteQueue {
    private final byte[] m_buf;
    private int m_head = 0;
    private int m_count = 0;

    public CByteQueue(int size) {
        m_buf = new byte[size];
    }

    public synchronized void add(byte b) {
        if (m_count == m_buf.length) del(0);
        m_buf[(m_head + m_count++) % m_buf.length] = b;
    }

    public synchronized byte get_at(int idx) {
        // Out-of-range indexes give 0, which cannot be told apart from a stored zero byte.
        return (idx < 0 || idx >= m_count) ? 0 : m_buf[(m_head + idx) % m_buf.length];
    }

    public synchronized byte del(int idx) {
        byte b = get_at(idx);
        if (idx < 0 || idx >= m_count) return b;
        // Shifts the bytes before idx one slot forward and then advances the head, which keeps the
        // order: holding a,b,c,d, del(2) leaves a,b,d.
        for (int i = idx; i > 0; i--)
            m_buf[(m_head + i) % m_buf.length] = m_buf[(m_head + i - 1) % m_buf.length];
        m_head = (m_head + 1) % m_buf.length;
        m_count--;
        return b;
    }

    public synchronized int get_count() {
        return m_count;
    }

    public synchronized int scanPos(byte b) {
        for (int i = 0; i < m_count; i++)
            if (get_at(i) == b) return i;
        return -1;
    }
}
