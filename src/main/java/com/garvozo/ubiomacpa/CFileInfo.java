/*
 * Builds a CHeaderInfo from an exam file. After the 8-byte lead, the fixed-length header fields
 * are read in file order into a CUserInfoX and then decoded. The exam date and time come from the
 * file name.
 */
package com.garvozo.ubiomacpa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CFileInfo {
    // 검사파일(name_YYYYMMDD_HHMMSS.ext)의 header 를 읽는다.
    public CHeaderInfo do_LoadHeader(String sFile) {
        CHeaderInfo info = new CHeaderInfo();
        CUserInfoX ui = new CUserInfoX();
        CByteManager cb = new CByteManager();
        // If opening or reading fails, the trace is printed and decoding still runs on the
        // zero-filled arrays, which gives empty strings and zeros.
        try (FileInputStream in = new FileInputStream(sFile)) {
            in.skip(8);
            in.read(ui.userName);
            in.read(ui.userAge);
            in.read(ui.userSex);
            in.read(ui.apgAGE);
            in.read(ui.apgTYPE);
            in.read(ui.dummy);
            in.read(ui.avgHRV);
            in.read(ui.userPhone);
        } catch (IOException e) {
            e.printStackTrace();
        }
        info.userName = cb.ByteArrayToString(ui.userName).trim();
        info.userAge = cb.BytesToInt(ui.userAge);
        info.userSex = cb.BytesToInt(ui.userSex);
        // ByteBuffer.wrap defaults to big-endian, which matches these doubles, while the ints go
        // through the little-endian BytesToInt.
        info.apgAge = ByteBuffer.wrap(ui.apgAGE).getDouble();
        info.apgType = ui.apgTYPE[0];
        info.avgHRV = ByteBuffer.wrap(ui.avgHRV).getDouble();
        info.userPhone = cb.ByteArrayToString(ui.userPhone).trim();

        String name = new File(sFile).getName();
        // The name must contain a '.' and only its last two '_' parts are used, so
        // "a_b_12345678_123456.dat" gives "1234/56/78 12:34:56".
        String[] part = name.substring(0, name.lastIndexOf('.')).split("_");
        if (part.length >= 3 && part[part.length - 2].length() == 8 && part[part.length - 1].length() == 6) {
            String d = part[part.length - 2], t = part[part.length - 1];
            info.csExamTime = String.format("%s/%s/%s %s:%s:%s", d.substring(0, 4), d.substring(4, 6), d.substring(6, 8),
                    t.substring(0, 2), t.substring(2, 4), t.substring(4, 6));
            info.examAge = Integer.parseInt(d.substring(0, 4)) - info.userAge;
        }
        return info;
    }
}
