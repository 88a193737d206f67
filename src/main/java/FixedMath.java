/**
 * Fixed-point arithmetic for the shot, free-kick and cross flights. Values carry 12 fractional
 * bits, so 4096 is 1; angles are fixed-point radians.
 */
public class FixedMath {

    // pi in the fixed-point unit
    public static final int PI = 12868;

    /**
     * Shifts left by 12, so 3 becomes 12288; values from 524288 up overflow the int.
     */
    public static int toFixed(int value) {
        return value << 12;
    }

    // Drops the fraction (rounds towards minus infinity)
    public static int toInt(int value) {
        // With the arithmetic shift, -2048 (minus one half) gives -1, not 0.
        return value >> 12;
    }

    // The products and quotients overflow an int, so both go through a long
    public static int mul(int a, int b) {
        // For example, mul(6144, 8192), that is 1.5 times 2, gives 50331648 >> 12 = 12288.
        return (int) (((long) a * b) >> 12);
    }

    public static int div(int a, int b) {
        // Shifting the dividend first keeps the 12 fraction bits in the quotient, so div(4096,
        // 8192) gives 2048; the long division truncates towards zero and throws
        // ArithmeticException when b is 0.
        return (int) (((long) a << 12) / b);
    }

    // Both round to the nearest unit, so the sine of the right angle is exactly 4096
    public static int sin(int angle) {
        // The angle is turned back into radians by dividing by 4096, so PI / 2 = 6434 gives 4096.
        return (int) Math.floor(Math.sin(angle / 4096.0) * 4096.0 + 0.5);
    }

    public static int cos(int angle) {
        // PI gives -4096, because the rounding floors -4095.5 down.
        return (int) Math.floor(Math.cos(angle / 4096.0) * 4096.0 + 0.5);
    }
}
