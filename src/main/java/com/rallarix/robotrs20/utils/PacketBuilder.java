/*
 * Encodes an SSID and password into a sequence of small integers, built once in the constructor
 * and read with getData. Each of five rounds appends a preamble and a header carrying the combined
 * length and an SSID CRC, repeated 20 times. Then come fifteen repeats of a password-length
 * header, each followed by the payload password + key + ssid. The payload is split into CRC-tagged
 * chunks of up to four bytes. Tag bits mark each value's role: 16, 32 and 48 for header nibbles,
 * 64 to 112 for length nibbles, 128 for chunk CRC and index, and 256 for data bytes.
 */
package com.rallarix.robotrs20.utils;

import java.util.Arrays;
import java.util.Random;

public class PacketBuilder {
    /**
     * append has no size check, so the values from all five rounds must fit in 32768 entries.
     */
    private int[] buffer = new int[32768];
    private int size = 0;
    private char key;

    public PacketBuilder(String ssid, String password) {
        // The key is a random char from 0 to 126. It is placed between the password and SSID in
        // the payload and returned by getKey.
        this.key = (char) new Random().nextInt(127);
        for (int i = 5; i > 0; i--){
            appendPreamble();
            appendHeader(ssid, password);
            for (int j = 0; j < 15; j++){
                appendLengthHeader(password);

                String msg = password + this.key + ssid;
                // getBytes uses the platform default charset, so the chunk count follows the
                // encoded byte length, not the char count.
                byte[] message = msg.getBytes();
                byte[] packet = new byte[4];

                int k = 0;
                // Sends msg's bytes in 4-byte chunks indexed by k; a 10-byte msg gives chunks 0 and
                // 1 plus a 2-byte chunk 2.
                for (; k < message.length / 4; k++){
                    System.arraycopy(message, k * 4, packet, 0, packet.length);
                    appendPacket(k, packet); /* send partial packets */
                }
                if (message.length % 4 != 0) {
                    packet = new byte[message.length % 4];
                    System.arraycopy(message, k * 4, packet, 0, packet.length);
                    appendPacket(k, packet); /* send leftover packet */
                }
            }
        }
    }

    private int computeStringCrc(String str) {
        return computeCrc(str.getBytes());
    }

    /**
     * CRC-8/MAXIM: reflected polynomial 0x8C, initial value 0x00.
     */
    private int computeCrc(byte[] message) {
        byte crc = 0;
        byte poly = (byte) 0x8c;
        for (byte m : message) {
            byte b = m;
            // Each step tests the low bit of crc XOR the current input bit, shifts crc right, and
            // XORs in the polynomial when that bit was 1. b is shifted right so its next bit
            // becomes the low bit.
            for (int i = 8; i != 0; i--, b = (byte) ((b & 0xff) >>> 1)){
                if (( (byte) ( (crc ^ b) & 0xFF & 1) ) != 0){
                    crc = (byte) ((crc & 0xff) >>> 1);
                    crc ^= poly;
                }else {
                    crc = (byte) ((crc & 0xff) >>> 1);
                }
            }
        }
        // The mask turns the signed byte back into the range 0 to 255.
        return crc & 0xff;
    }

    private void append(int sequence) {
        buffer[size++] = sequence;
    }

    private void appendPacket(int k, byte[] message) {
        final byte[] payload = new byte[1 + message.length];
        // The CRC covers the chunk index byte followed by the chunk data, so the same bytes at
        // another index give a different check value.
        payload[0] = (byte) (k & 0xff);
        System.arraycopy(message, 0, payload, 1, message.length);

        final int checksum = computeCrc(payload);

        append(128 | checksum);
        append(128 | k);

        for (byte b : message) {
            // Bit 8 keeps data bytes above every control value, since those never exceed 255.
            append(  (1 << 8) | (b & 0xff));
        }
    }

    private void appendHeader(String ssid, String password) {
        final int length = 1 + ssid.getBytes().length + password.getBytes().length;
        final int[] header = new int[4];
        // Takes the high nibble of the total length; 0 is replaced by 8. For example, length 10
        // gives 0, which becomes 8.
        header[0] = (length >>> 4) & 0xF | 0;
        if (header[0] == 0){
            header[0] = 8;
        }
        // Takes the low nibble, tagged with 16. For example, length 10 gives 10 | 16 = 26.
        header[1] = length & 0xF | 16;
        final int crc = computeStringCrc(ssid);
        header[2] = (crc >>> 4) & 0xF | 32;
        header[3] = crc & 0xF | 48;

        for (int i = 0; i < 20; i++){
            for (int k : header) {
                append(k);
            }
        }
    }

    private void appendLengthHeader(String password) {
        final int length = password.getBytes().length;
        final int[] lengthHeader = new int[4];
        lengthHeader[0] = (length >>> 4) & 0xF | 64;
        lengthHeader[1] = length & 0xF | 80;
        // The CRC is computed over a single byte, so a length above 255 keeps only its low 8 bits
        // before hashing.
        final int crc = computeCrc(new byte[] { (byte) length});
        lengthHeader[2] = (crc >>> 4) & 0xF | 96;
        lengthHeader[3] = crc & 0xF | 112;

        for (int i : lengthHeader) {
            append(i);
        }
    }

    private void appendPreamble() {
        // Fifty repeats of 1, 2, 3, 4 give 200 values per round.
        for (int j = 0; j < 50; j++){
            for (int i = 1; i <= 4; i++){
                append(i);
            }
        }
    }

    public int[] getData() {
        return Arrays.copyOf(buffer, size);
    }

    public char getKey() {
        return key;
    }

}
