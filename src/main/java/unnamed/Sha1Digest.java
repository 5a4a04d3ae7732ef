/*
 * Computes a SHA-1 digest of UTF-8 text and returns it in Base64. Bytes are packed into a 16-word
 * schedule until 64 fill a block, which processBlock compresses into the five chaining words over
 * 80 round steps. Call reset first, since the constructor leaves the chaining words zero, then
 * update as needed, then finish, then getBase64Digest. finish appends the padding and length and
 * writes the chaining words out as bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * An implementation of the Secure Hash Algorithm 1
 */
public final class Sha1Digest {
    /**
     * Running chaining words, carried from block to block and read out big-endian by finish.
     */
    private int[] chainState = new int[5];
    /**
     * Message length in bits: it grows by 8 per byte and becomes the last 8 padding bytes.
     */
    private long bitCount;
    /**
     * Filled by updateByte, then overwritten in place during processBlock as a 16-slot ring of
     * expanded words.
     */
    private int[] schedule = new int[16];
    /**
     * Bytes already in the current 64-byte block, 0 to 63 between calls.
     */
    private int bufferPos;
    private byte[] digestBytes;
    /**
     * Working copy used by the 80 steps, so chainState stays unchanged until the final additions.
     */
    public int[] roundState = new int[5];

    /**
     *    Constructor for a SHA-1 object.
     */
    public Sha1Digest() {
        chainState = new int[5];
        bitCount = 0;
        if (schedule == null)
            schedule = new int[16];
        digestBytes = new byte[20];
    }

    /**
    *    Rotates x left n bits.
    */
    private static int rotateLeft(int x, int n) {

        // Used with n from 1 to 30; bits shifted out on the left return on the right, so
        // rotateLeft(0x80000001, 1) is 0x00000003.
        return (x << n) | (x >>> (32 - n));
    }

    /**
    *    Byte-swaps the word at the given position of the block and returns it.
    */
    private int byteSwapWord(int bufferPos) {

        // updateByte puts the first of each four bytes in the low bits, but SHA-1 reads words
        // big-endian. The two masked rotations reverse the byte order, for example 0x44332211
        // becomes 0x11223344. The result is written back so later expansion reads the swapped
        // word.
        schedule[bufferPos] =
                (rotateLeft(schedule[bufferPos], 24)
                 & 0xff00ff00)
                | (rotateLeft(schedule[bufferPos], 8)
                   & 0x00ff00ff);
        return schedule[bufferPos];
    }

    /**
     *    Expands the word bufferPos position of the block.
     */
    private int expandWord(int bufferPos) {

        // Only the last 16 words are kept: offsets 13, 8 and 2 reach words t-3, t-8 and t-14, and
        // slot t&15 still holds t-16 before it is overwritten. For t=16 it combines slots 13, 8, 2
        // and 0 and stores the result in slot 0.
        schedule[bufferPos & 0x0f] =
                rotateLeft(
                        schedule[(bufferPos + 13) & 0x0f]
                        ^ schedule[(bufferPos + 8) & 0x0f]
                        ^ schedule[(bufferPos + 2) & 0x0f]
                        ^ schedule[bufferPos & 0x0f],
                        1);
        return schedule[bufferPos & 0x0f];
    }

    /**
     *    Executes the first round transformations.
     */
    private void roundFirst(int[] chainState,
                            int v, int w, int x, int y, int z,
                            int t) {

        // v, w, x, y, z pick which roundState slots act as a, b, c, d, e; processBlock rotates
        // these indexes each step instead of moving values. The choose function is written as d ^
        // (b & (c ^ d)).
        chainState[z] += (chainState[w] & (chainState[x] ^ chainState[y])
                       ^ chainState[y])
              + byteSwapWord(t)
              + 0x5a827999
              + rotateLeft(chainState[v],5);
        chainState[w] = rotateLeft(chainState[w],30);
    }

    /**
     *    Executes the second round transformations.
     */
    private void roundSecond(int[] chainState,
                             int v, int w, int x, int y, int z,
                             int t) {

        // Same function and constant as roundFirst; from step 16 the word comes from expandWord
        // instead of the swapped input.
        chainState[z] += (chainState[w] & (chainState[x] ^ chainState[y])
                       ^ chainState[y])
              + expandWord(t)
              + 0x5a827999
              + rotateLeft(chainState[v],5);
        chainState[w] = rotateLeft(chainState[w],30);
    }

    /**
     *    Executes the parity round transformations.
     */
    private void roundParity(int[] chainState,
                             int v, int w, int x, int y, int z,
                             int t) {

        chainState[z] += (chainState[w] ^ chainState[x] ^ chainState[y])
              + expandWord(t)
              + 0x6ed9eba1
              + rotateLeft(chainState[v],5);
        chainState[w] = rotateLeft(chainState[w],30);
    }

    /**
     *    Executes the majority round transformations.
     */
    private void roundMajority(int[] chainState,
                               int v, int w, int x, int y, int z,
                               int t) {

        // Bitwise majority of the three words; subtracting the constant gives the same 32-bit
        // result as adding its two's-complement value.
        chainState[z] += (((chainState[w] | chainState[x])
                        & chainState[y])
                | (chainState[w] & chainState[x]))
              + expandWord(t)
              - 0x70e44324
              + rotateLeft(chainState[v],5);
        chainState[w] = rotateLeft(chainState[w],30);
    }

    /**
     *    Executes the final round transformations.
     */
    private void roundFinal(int[] chainState,
                            int v, int w, int x, int y, int z,
                            int t) {

        chainState[z] += (chainState[w] ^ chainState[x] ^ chainState[y])
              + expandWord(t)
              - 0x359d3e2a
              + rotateLeft(chainState[v],5);
        chainState[w] = rotateLeft(chainState[w],30);
    }

    /**
     * Perform the SHA-1 transformation on the state.
     */
    private void processBlock() {
        // Steps 0 to 15 use the swapped input words and steps 16 to 79 use expanded ones; the
        // index pattern repeats every five steps.
        roundState[0] = chainState[0];
        roundState[1] = chainState[1];
        roundState[2] = chainState[2];
        roundState[3] = chainState[3];
        roundState[4] = chainState[4];

        roundFirst(roundState,0,1,2,3,4,0);
        roundFirst(roundState,4,0,1,2,3,1);
        roundFirst(roundState,3,4,0,1,2,2);
        roundFirst(roundState,2,3,4,0,1,3);
        roundFirst(roundState,1,2,3,4,0,4);
        roundFirst(roundState,0,1,2,3,4,5);
        roundFirst(roundState,4,0,1,2,3,6);
        roundFirst(roundState,3,4,0,1,2,7);
        roundFirst(roundState,2,3,4,0,1,8);
        roundFirst(roundState,1,2,3,4,0,9);
        roundFirst(roundState,0,1,2,3,4,10);
        roundFirst(roundState,4,0,1,2,3,11);
        roundFirst(roundState,3,4,0,1,2,12);
        roundFirst(roundState,2,3,4,0,1,13);
        roundFirst(roundState,1,2,3,4,0,14);
        roundFirst(roundState,0,1,2,3,4,15);
        roundSecond(roundState,4,0,1,2,3,16);
        roundSecond(roundState,3,4,0,1,2,17);
        roundSecond(roundState,2,3,4,0,1,18);
        roundSecond(roundState,1,2,3,4,0,19);
        roundParity(roundState,0,1,2,3,4,20);
        roundParity(roundState,4,0,1,2,3,21);
        roundParity(roundState,3,4,0,1,2,22);
        roundParity(roundState,2,3,4,0,1,23);
        roundParity(roundState,1,2,3,4,0,24);
        roundParity(roundState,0,1,2,3,4,25);
        roundParity(roundState,4,0,1,2,3,26);
        roundParity(roundState,3,4,0,1,2,27);
        roundParity(roundState,2,3,4,0,1,28);
        roundParity(roundState,1,2,3,4,0,29);
        roundParity(roundState,0,1,2,3,4,30);
        roundParity(roundState,4,0,1,2,3,31);
        roundParity(roundState,3,4,0,1,2,32);
        roundParity(roundState,2,3,4,0,1,33);
        roundParity(roundState,1,2,3,4,0,34);
        roundParity(roundState,0,1,2,3,4,35);
        roundParity(roundState,4,0,1,2,3,36);
        roundParity(roundState,3,4,0,1,2,37);
        roundParity(roundState,2,3,4,0,1,38);
        roundParity(roundState,1,2,3,4,0,39);
        roundMajority(roundState,0,1,2,3,4,40);
        roundMajority(roundState,4,0,1,2,3,41);
        roundMajority(roundState,3,4,0,1,2,42);
        roundMajority(roundState,2,3,4,0,1,43);
        roundMajority(roundState,1,2,3,4,0,44);
        roundMajority(roundState,0,1,2,3,4,45);
        roundMajority(roundState,4,0,1,2,3,46);
        roundMajority(roundState,3,4,0,1,2,47);
        roundMajority(roundState,2,3,4,0,1,48);
        roundMajority(roundState,1,2,3,4,0,49);
        roundMajority(roundState,0,1,2,3,4,50);
        roundMajority(roundState,4,0,1,2,3,51);
        roundMajority(roundState,3,4,0,1,2,52);
        roundMajority(roundState,2,3,4,0,1,53);
        roundMajority(roundState,1,2,3,4,0,54);
        roundMajority(roundState,0,1,2,3,4,55);
        roundMajority(roundState,4,0,1,2,3,56);
        roundMajority(roundState,3,4,0,1,2,57);
        roundMajority(roundState,2,3,4,0,1,58);
        roundMajority(roundState,1,2,3,4,0,59);
        roundFinal(roundState,0,1,2,3,4,60);
        roundFinal(roundState,4,0,1,2,3,61);
        roundFinal(roundState,3,4,0,1,2,62);
        roundFinal(roundState,2,3,4,0,1,63);
        roundFinal(roundState,1,2,3,4,0,64);
        roundFinal(roundState,0,1,2,3,4,65);
        roundFinal(roundState,4,0,1,2,3,66);
        roundFinal(roundState,3,4,0,1,2,67);
        roundFinal(roundState,2,3,4,0,1,68);
        roundFinal(roundState,1,2,3,4,0,69);
        roundFinal(roundState,0,1,2,3,4,70);
        roundFinal(roundState,4,0,1,2,3,71);
        roundFinal(roundState,3,4,0,1,2,72);
        roundFinal(roundState,2,3,4,0,1,73);
        roundFinal(roundState,1,2,3,4,0,74);
        roundFinal(roundState,0,1,2,3,4,75);
        roundFinal(roundState,4,0,1,2,3,76);
        roundFinal(roundState,3,4,0,1,2,77);
        roundFinal(roundState,2,3,4,0,1,78);
        roundFinal(roundState,1,2,3,4,0,79);

        // Adding the working words back links this block's result into the next block.
        chainState[0] += roundState[0];
        chainState[1] += roundState[1];
        chainState[2] += roundState[2];
        chainState[3] += roundState[3];
        chainState[4] += roundState[4];
    }

    /**
     *    Reset the state of this object.
     */
    public final void reset() {
        // Standard SHA-1 initial chaining values. schedule is not cleared because updateByte
        // clears each byte slot before writing it.
        chainState[0] = 0x67452301;
        chainState[1] = 0xefcdab89;
        chainState[2] = 0x98badcfe;
        chainState[3] = 0x10325476;
        chainState[4] = 0xc3d2e1f0;
        bitCount = 0;
        digestBytes = new byte[20];
        bufferPos = 0;
    }

    /**
     *    Updates the hash with a byte.
     */
    private synchronized void updateByte(byte inp) {
        // Bit offset inside the word: byte position 5 lands in word 1 at bits 8 to 15.
        int bufferBit = (bufferPos & 3) * 8;

        bitCount += 8;

        // Cleared first because the slot still holds an expanded word from the previous block.
        schedule[bufferPos >> 2] &= ~(0xff << bufferBit);

        schedule[bufferPos >> 2] |=
                ((inp & 0xff) << bufferBit);

        ++bufferPos;

        if (bufferPos == 64) {
            processBlock();
            bufferPos = 0;
        }
    }

    /**
     *    Updates the hash with an array of bytes.
     */
    private synchronized void updateBytes(byte[] inp) {

        // The loop variable shadows the field, so only updateByte advances the block position.
        for (int bufferPos = 0; bufferPos < inp.length; ++bufferPos)
            updateByte(inp[bufferPos]);
    }

    /**
     *    Updates the hash with the UTF-8 bytes of a string.
     */
    public final synchronized void update(String str)  {
        try {
            // A non-ASCII character such as 'é' adds two bytes. If the encoding throws, nothing is
            // hashed and the error is only logged.
            byte[] bytes = str.getBytes("UTF-8");
            updateBytes(bytes);
        }
        catch (UnsupportedEncodingException e) {
            if (Logger.debugEnabled)
                Logger.logException("SHA1", "updateASCII()", e);
        }
    }

    /**
     *    Finish the hash.
     */
    public final void finish() {
        byte[] pad = new byte[8];
        int bufferPos;

        // The length is captured before padding because each padding byte also adds 8 to bitCount;
        // for example, 3 bytes gives 24.
        for (bufferPos = 0; bufferPos < 8; ++bufferPos) {
            pad[bufferPos] =
                    (byte)((bitCount >>> ((7 - bufferPos) * 8)) & 0xff);
        }

        updateByte((byte)128);
        // After the 0x80 marker, zeros fill the block up to 56 bytes, which leaves room for the 8
        // length bytes. A 3-byte message gets 52 zeros. A 60-byte message fills its block, which
        // is compressed, then pads a second block up to 56.
        while (this.bufferPos != 56)
            updateByte((byte)0);
        updateBytes(pad);

        for (bufferPos = 0; bufferPos < 20; ++bufferPos) {
            // Byte i comes from word i>>2, most significant first: byte 5 is bits 16 to 23 of
            // chainState[1].
            digestBytes[bufferPos] = (byte)
                    (chainState[bufferPos >> 2] >> (((3 - (bufferPos & 3)) * 8))
                     & 0xff);
        }
    }

    /**
     *    Produce a formatted digest based on the input.
     */
    public final String getBase64Digest() {
        // Meaningful only after finish, the only method that fills digestBytes.
        return Base64.encodeRange(digestBytes, 0, 20);
    }
}
