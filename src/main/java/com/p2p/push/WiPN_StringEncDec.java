/*
 * Encodes a byte string into printable letter pairs with a 16-byte key, and decodes it back. Each
 * value becomes two chars, high nibble plus 'A' and low nibble plus 'a'. Values are chained
 * through a running check value that starts random, so the same input encodes differently on each
 * call. Both methods return 0 on success and -1 on failure.
 */
package com.p2p.push;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec {

	public int iPN_StringEnc(byte[] key, byte[] from_data, byte[] out_data,
			int out_data_lenth) {

		String from_data_str = new String(from_data);
		int[] encTable = new int[17];
		// Output needs 2 header chars plus 2 per input byte, plus one byte left as a zero
		// terminator by Arrays.fill. For example, 5 input bytes need 13.
		if (out_data_lenth < (2 * from_data.length + 3)) {
			return -1;
		}

		for (int i = 0; i < 16; i++) {
			encTable[i] = key[i];
		}
		int CheckValue;
		Random random;

		random = new Random();
		random.setSeed(System.currentTimeMillis());

		CheckValue = (random.nextInt() & 0x7fffffff) % 256;

		Arrays.fill(out_data, (byte) 0);

		// The random seed is written first, so the decoder can start its chain from it; for
		// example, 0x3C becomes 'D' then 'm'.
		out_data[0] = (byte) (((CheckValue & 0xF0) >> 4) + 0x41);
		out_data[1] = (byte) ((CheckValue & 0xF) + 0x61);

		for (int i = 0; i < from_data.length; i++) {
			// The key index depends on the previous output value and the position, so the decoder
			// can rebuild it from the preceding char pair.
			int index = (CheckValue % 23 * CheckValue + i) % 16;
			CheckValue = CheckValue ^ encTable[index];
			CheckValue = CheckValue ^ from_data[i];
			out_data[2 * i + 2] = (byte) (((CheckValue & 0xF0) >> 4) + 0x41);
			out_data[2 * i + 3] = (byte) ((CheckValue & 0xF) + 0x61);
		}

		String out_data_str = new String(out_data);

		return 0;
	}

	public int iPN_StringDnc(byte[] key, byte[] from_data, byte[] out_data,
			int out_data_lenth) {

		String from_data_str = new String(from_data);
		int[] encTable = new int[17];
		int enc_data_size = 0, data_size = 0;

		// The encoded length ends at the first zero byte or at the array end. The first pair is
		// the seed, so only data_size - 1 bytes are decoded.
		for (int i = 0; i < from_data.length && from_data[i] != 0; i++) {
			enc_data_size++;
		}
		data_size = enc_data_size / 2;
		if ((out_data_lenth < data_size) || (enc_data_size % 2) == 1) {
			return -1;
		}

		for (int i = 0; i < 16; i++) {
			encTable[i] = key[i];
		}

		Arrays.fill(out_data, (byte) 0);

		int data = (from_data[0] - 0x41) << 4;
		data += (from_data[1] - 0x61);
		int pre_val = data;
		for (int i = 0; i < (data_size - 1); i++) {
			int Checksum = from_data[2 * i + 2] - 0x41;
			Checksum <<= 4;
			Checksum += (from_data[2 * i + 3] - 0x61);

			out_data[i] = (byte) (pre_val ^ (encTable[(pre_val % 23 * pre_val + i) % 16] ^ Checksum));

			// A signed value below 32 rejects control bytes and also every byte from 0x80 up.
			if (out_data[i] > 127 || out_data[i] < 32)
				return -1;

			pre_val = Checksum;
		}

		String out_data_str = new String(out_data);

		return 0;
	}

}
