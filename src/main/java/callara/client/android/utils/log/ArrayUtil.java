/*
 * Renders primitive and object arrays as text for logging. It reads an array's dimension and
 * element type from the JVM type descriptor that begins an array's default toString, such as
 * "[[I@..." for int[][]. arrayToString formats one row, and arrayToObject builds a matrix view
 * from it. traverseArray walks arrays of any depth and prints each innermost row with
 * Arrays.toString.
 */
package callara.client.android.utils.log;

import android.util.Pair;

import java.util.Arrays;

public final class ArrayUtil {

    /**
     * Relies on arrays not overriding toString, so their text starts with one '[' per dimension.
     * int[][] gives 2, and a non-array whose text does not start with '[' gives 0.
     */
    public static int getArrayDimension(Object obj) {
        int dim = 0;
        // count the leading '[' of the array's type descriptor
        for (int i = 0; i < (obj.toString()).length() && (obj.toString()).charAt(i) == '['; i++) {
            dim++;
        }
        return dim;
    }

    /**
     * Expects a two-dimensional array. Input that matches no primitive case is cast to Object[][],
     * which throws ClassCastException for other shapes. The pair holds (rows, width) plus one
     * formatted line per row, so {{1,2},{3,4}} gives ((2,2), "[1,\t2]" and "[3,\t4]" each followed
     * by a newline).
     */
    public static Pair<Pair<Integer, Integer>, String> arrayToObject(Object obj) {
    	StringBuilder strBuilder = new StringBuilder();
        int h = 0;
        int v = 0;
        if (obj instanceof int[][]) {
            int[][] matrix = (int[][]) obj;
            h = matrix.length;
            // The width comes from row 0 only, so jagged rows do not change v. An empty matrix
            // reports 0 instead of indexing row 0.
            v = (h == 0 ? 0 : matrix[0].length);
            for (int[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof byte[][]) {
            byte[][] matrix = (byte[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (byte[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof short[][]) {
            short[][] matrix = (short[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (short[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof long[][]) {
            long[][] matrix = (long[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (long[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof float[][]) {
            float[][] matrix = (float[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (float[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof double[][]) {
            double[][] matrix = (double[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (double[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof boolean[][]) {
            boolean[][] matrix = (boolean[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (boolean[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else if (obj instanceof char[][]) {
            char[][] matrix = (char[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (char[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        } else {
            Object[][] matrix = (Object[][]) obj;
            h = matrix.length;
            v = (h == 0 ? 0 : matrix[0].length);
            for (Object[] mat : matrix) {
                strBuilder.append(arrayToString(mat).second + "\n");
            }
        }
        return Pair.create(Pair.create(h, v), strBuilder.toString());
    }

    /**
     * Returns a raw Pair of (element count, text). Each element is written with a trailing comma
     * and tab, and non-primitive elements go through SystemUtil.objectToString.
     */
    public static Pair arrayToString(Object arrayObj) {
        int length = 0;
        StringBuilder str = new StringBuilder("[");
        if (arrayObj instanceof int[]) {
            int[] array = (int[]) arrayObj;
            length = array.length;
            for (int a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof byte[]) {
            byte[] array = (byte[]) arrayObj;
            length = array.length;
            for (byte a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof short[]) {
        	short[] array = (short[]) arrayObj;
            length = array.length;
            for (short a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof long[]) {
            long[] array = (long[]) arrayObj;
            length = array.length;
            for (long a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof float[]) {
            float[] array = (float[]) arrayObj;
            length = array.length;
            for (float a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof double[]) {
            double[] array = (double[]) arrayObj;
            length = array.length;
            for (double a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof boolean[]) {
            boolean[] array = (boolean[]) arrayObj;
            length = array.length;
            for (boolean a : array) {
                str.append(a + ",\t");
            }
        } else if (arrayObj instanceof char[]) {
            char[] array = (char[]) arrayObj;
            length = array.length;
            for (char a : array) {
                str.append(a + ",\t");
            }
        } else {
            // Any remaining input is taken as an object array, and other types make this cast
            // throw ClassCastException.
            Object[] array = (Object[]) arrayObj;
            length = array.length;
            for (Object a : array) {
                str.append(SystemUtil.objectToString(a) + ",\t");
            }
        }
        if (length == 0) {
            // nothing to trim, just close the bracket
            return Pair.create(length, str.append("]").toString());
        }
        // The last element's trailing ",\t" is exactly two characters and is replaced by the
        // closing bracket, so "[1,\t2,\t" turns into "[1,\t2]".
        return Pair.create(length, str.replace(str.length() - 2, str.length(), "]").toString());
    }
    
    public static boolean isArray(Object obj) {
        // A null argument throws NullPointerException.
        return obj.getClass().isArray();
    }

    /**
     * Reads the character right after the last '[' of the descriptor. "[[I@..." gives 'I', an
     * object array gives 'L', and a non-array gives 0.
     */
    public static char getType(Object obj) {
        char type = 0x00;
        if (isArray(obj)) {
            String objStr = obj.toString();
            type = objStr.substring(objStr.lastIndexOf("[") + 1, objStr.lastIndexOf("[") + 2).charAt(0);
        }
        return type;
    }

    /**
     * Appends a non-array value without a newline. A one-dimensional array is printed by the
     * Arrays.toString overload for its type code and then a newline. Deeper arrays are walked row
     * by row.
     */
    private static void traverseArray(StringBuilder result, Object obj) {
        if (!isArray(obj)) {
            result.append(obj.toString());
        } else if (getArrayDimension(obj) == 1) {
            switch (getType(obj)) {
                case 'B':
                    result.append(Arrays.toString((byte[]) obj)).append("\n");
                    break;
                case 'S':
                    result.append(Arrays.toString((short[]) obj)).append("\n");
                    break;
                case 'I':
                    result.append(Arrays.toString((int[]) obj)).append("\n");
                    break;
                case 'J':
                    result.append(Arrays.toString((long[]) obj)).append("\n");
                    break;
                case 'F':
                    result.append(Arrays.toString((float[]) obj)).append("\n");
                    break;
                case 'D':
                    result.append(Arrays.toString((double[]) obj)).append("\n");
                    break;
                case 'Z':
                    result.append(Arrays.toString((boolean[]) obj)).append("\n");
                    break;
                case 'L':
                    result.append(Arrays.toString((Object[]) obj)).append("\n");
                default:
                    break;
            }
        } else {
            // Any multi-dimensional array, even one of primitives, is an Object[] whose elements
            // are its sub-arrays, so this cast holds. For example, int[][]{{1,2},{3}} yields "[1,
            // 2]" and "[3]" on separate lines.
            for (int i = 0; i < ((Object[]) obj).length; i++) {
                traverseArray(result, ((Object[]) obj)[i]);
            }
        }

    }

    /**
     * Allocates the buffer that the recursive walk fills and returns its text.
     */
    public static String traverseArray(Object array) {
        StringBuilder result = new StringBuilder();
        traverseArray(result, array);
        return result.toString();
    }
}
