/*
 * Pure checks for the editor: whether a wallet pair is acceptable, and what a keypad expression
 * adds up to.
 */
package id.pribadi.saku;

final class EditorMath {
    static boolean validPair(boolean transfer, String from, String to) {
        if (from == null || from.isEmpty()) return false;
        if (transfer) return to != null && !to.isEmpty() && !from.equals(to);
        return !"Tabungan".equals(from);
    }

    /**
     * Splits on + and -, with a sentinel + after the end that flushes the last term, so
     * 1200+300-500 gives 1000. Empty terms, overflow, or a total of zero or less throw.
     */
    static long amount(String text) {
        long total = 0;
        int term = 0;
        boolean subtract = false;
        for (int i = 0; i <= text.length(); i++) {
            char key = i == text.length() ? '+' : text.charAt(i);
            if (key != '+' && key != '-') continue;
            long value = Long.parseLong(text.substring(term, i));
            total = subtract ? Math.subtractExact(total, value)
                             : Math.addExact(total, value);
            term = i + 1;
            subtract = key == '-';
        }
        if (total <= 0) throw new IllegalArgumentException();
        return total;
    }
}
