/*
 * Converts strings, ints and doubles to and from the byte layouts of the exam data, using UTF-8
 * text and a chosen byte order.
 */
package com.garvozo.ubiomacpa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CByteManager {
    public byte[] StringToBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // native 쪽 경로용 : NUL 종료 문자열
    public byte[] StringToNbytes(String s) {
        byte[] b = StringToBytes(s);
        // The new array starts zero-filled, so its extra last byte is the NUL: "ab" becomes 61 62
        // 00.
        byte[] n = new byte[b.length + 1];
        System.arraycopy(b, 0, n, 0, b.length);
        return n;
    }

    private ByteBuffer buffer(int size, int endian) {
        // Only DlgMenu.LITTLE_END selects little-endian and any other value gives big-endian, so
        // IntToBytes(1, …) yields 01 00 00 00 or 00 00 00 01.
        return ByteBuffer.allocate(size).order(endian == DlgMenu.LITTLE_END ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public byte[] IntToBytes(int value, int endian) {
        return buffer(4, endian).putInt(value).array();
    }

    public byte[] DoubleToBytes(double value, int endian) {
        return buffer(8, endian).putDouble(value).array();
    }

    // header 의 정수는 LITTLE_END 로 저장된다.
    public int BytesToInt(byte[] b) {
        // Reads the first four bytes, so an array shorter than four throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public String ByteArrayToString(byte[] b) {
        // Stops at the first zero byte or at the array end, which drops the padding of a
        // fixed-length field.
        int len = 0;
        while (len < b.length && b[len] != 0) len++;
        return new String(b, 0, len, StandardCharsets.UTF_8);
    }
}
