package com.obvotec.mileren.mileren.download;

import com.google.android.gms.common.util.Hex;

/**
 * Hex codec for the Realm encryption key kept in EncryptedSharedPreferences.
 */
public final class HexCodec {

    private HexCodec() {
    }

    public static String bytesToHex(byte[] bytes) {
        // Lower-case hex with two characters per byte; for example, {0x0a, 0xff} gives "0aff".
        return Hex.bytesToStringLowercase(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        // Reverses bytesToHex; for example, "0aff" gives {0x0a, 0xff}.
        return Hex.stringToBytes(hex);
    }
}
