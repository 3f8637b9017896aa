/*
 * Rewrites letters and digits by shifting each one forward through a 62-character alphabet with a
 * repeating eight-step pattern. It then stores a decimal check digit, computed from the shifted
 * bytes, in the last byte.
 */
package unnamed;

public final class Encoder {

    public byte[] data = null;
    public byte[] alphabet = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    public byte[] shifts = {7, 2, 6, 6, 1, 6, 2, 8};

    /**
     * With flashLimit true, data gets a spare trailing byte for the check digit. With false, the
     * last input byte is overwritten by the digit and is never shifted.
     */
    public Encoder(byte[] data, boolean flashLimit) {
        byte[] reverseFormat = {71, 80, 'S', 'L', 'q', 'O', 'T', 'y', 'v', 'm', 'r', 'K', 'H', 't', 'o', 'p', 'M', 'z', 'N', 'U', 'x', 'w', 'l', 's', 'J', 'I', 'u', 'n', 'Q', 'F', '9', 'C', 'j', 'e', 'X', 'a', '5', '8', 'D', 'i', 'f', 'W', 'b', '4', '1', 'd', 'Y', 'Z', '6', '7', 'E', 'h', 'g', 'V', 'c', '3', '2', 'k', 'B', 'A', '0', 'R'};
        if (flashLimit == true) {
            this.data = new byte[data.length + 1];
        } else {
            this.data = new byte[data.length];
        }
        for (int i = 0; i < data.length; i++) {
            this.data[i] = data[i];
        }
    }

    // Shifts every byte but the last through the alphabet, then stores the checksum digit in the last byte
    public final void encode() {
        int ctr = 0;
        for (int i = 0; i < data.length - 1; i++) {
            for (int j = 0; j < alphabet.length; j++) {
                if (alphabet[j] == data[i]) {
                    // Example: for input "A0", 'A' at index 10 shifted by 7 becomes 'H' and '0'
                    // shifted by 2 becomes '2'. Bytes not found in the alphabet stay as they are.
                    data[i] = alphabet[j + shifts[ctr]];
                    break;
                }
            }
            ctr++;
            if (ctr >= shifts.length) {
                ctr = 0;
            }
        }
        // For "H2" the digit is (17 + 2) % 10 = 9, stored as the character '9'.
        data[data.length - 1] = (new String("" + checksum())).getBytes()[0];
    }

    /**
     * Sums the alphabet indices of all bytes but the last, taking modulo 10 after each step so the
     * result stays 0 to 9.
     */
    public final byte checksum() {
        byte sum = 0;
        for (int i = 0; i < data.length - 1; i++) {

            for (int j = 0; j < alphabet.length; j++) {
                if (data[i] == alphabet[j]) {
                    sum += j;
                    sum %= 10;
                }
            }
        }
        return sum;
    }
}
