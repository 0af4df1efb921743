/*
 * Scans a \ce body once, left to right. Letters, digit subscripts, scripts and hydrate dots
 * collect in a pending buffer, which is flushed into the output as one \mathrm{...} run at each
 * plus sign, bracket or arrow. Bracket, Cond, Arrow and Script each carry one parsed piece and the
 * index where scanning resumes. Any character, script or condition the scan cannot handle discards
 * the partial output and returns the whole input escaped inside \mathrm{...}, with the degraded
 * flag set.
 */
package com.gallaren.afm.latex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Translates a small subset of {@code \ce} chemistry notation (formulas, scripts,
 * charges and reaction arrows) into plain LaTeX.
 */
final class ChemFormulaTranslator {
    public static final class Bracket {
        final String content;
        final int end;

        private Bracket(final @NonNull String content, final int end) {
            this.content = content;
            this.end = end;
        }
    }
    public static final class Cond {
        final String over;

        final String under;

        /**
         * Index just after the last group consumed, where translate resumes scanning.
         */
        final int end;

        /**
         * Set when either group holds a '$'; translate then degrades the whole expression.
         */
        final boolean unsupported;

        private Cond(
                final @NonNull String over,
                final String under,
                final int end,
                final boolean unsupported) {
            this.over = over;
            this.under = under;
            this.end = end;
            this.unsupported = unsupported;
        }

        /**
         * Parses an optional {@code [over]} condition written right after an arrow, itself
         * optionally followed at once by an {@code [under]} group.
         *
         * @param end Position just after the arrow.
         * @return the condition, or null when no complete bracket group follows.
         */
        @Nullable
        public static Cond parse(final @NonNull String expr, final int end) {
            // The '[' must follow the arrow directly. After a space it begins the next formula.
            int s = end;
            if (s >= expr.length ( ) || expr.charAt (s) != '[') return null;
            Bracket first = readBracketGroup (expr, s);
            if (first == null) return null;
            int condEnd = first.end;
            int next = condEnd;
            String under = null;
            // The under group must start right where the first one ends. If it never closes, it is
            // ignored: condEnd stays after the first group, and translate later emits its '[' as a
            // plain bracket. For "->[heat][Pt]", over is "heat" and under is "Pt".
            if (next < expr.length ( ) && expr.charAt (next) == '[') {
                Bracket second = readBracketGroup (expr, next);
                if (second != null) {
                    under = second.content;
                    condEnd = second.end;
                }
            }
            // Math inside a condition is not supported.
            return new Cond(
                    first.content,
                    under,
                    condEnd,
                    first.content.indexOf ('$') >= 0 || (under != null && under.indexOf ('$') >= 0));
        }

        /**
         * Only a leftward arrow gets \xleftarrow; every other arrow, including <=> and <->, is
         * drawn as \xrightarrow once a condition is attached. The under text goes in the optional
         * argument, so "->[heat][Pt]" gives \xrightarrow[\text{Pt}]{\text{heat}}.
         */
        @NonNull
        public String toLatex(final boolean leftward) {
            final String command = leftward ? "\\xleftarrow" : "\\xrightarrow";
            if (under == null) return command + "{\\text{" + over + "}}";
            return command + "[\\text{" + under + "}]{\\text{" + over + "}}";
        }
    }

    public static final class Arrow {
        final String latex;

        final int length;

        final boolean leftward;

        private Arrow(@NonNull String latex, int length, boolean leftward) {
            this.latex = latex;
            this.length = length;
            this.leftward = leftward;
        }

        /**
         * "<->" is tested before its prefix "<-", which would otherwise match and leave the '>' to
         * be rejected. Returns null when no arrow starts at pos, and translate then degrades.
         */
        @NonNull
        public static Arrow match(@NonNull String expr, int pos) {
            if (ChemFormulaTranslator.startsWith (expr, pos, "<=>"))
                return new Arrow("\\Longleftrightarrow", 3, false);
            if (ChemFormulaTranslator.startsWith (expr, pos, "<->"))
                return new Arrow("\\longleftrightarrow", 3, false);
            if (ChemFormulaTranslator.startsWith (expr, pos, "->"))
                return new Arrow("\\longrightarrow", 2, false);
            if (ChemFormulaTranslator.startsWith (expr, pos, "<-"))
                return new Arrow("\\longleftarrow", 2, true);
            if (ChemFormulaTranslator.startsWith (expr, pos, "=>"))
                return new Arrow("\\Longrightarrow", 2, false);
            return null;
        }
    }
    public static final class Script {
        final String content;

        final int end;

        private Script(@NonNull String content, int end) {
            this.content = content;
            this.end = end;
        }
    }

    public static final class Result {
        final String latex;

        final boolean degraded;

        public Result(final @NonNull String latex, final boolean degraded) {
            this.latex = latex;
            this.degraded = degraded;
        }
    }

    /**
     * Digits after a letter, ')' or ']' become a subscript; otherwise they are written as is,
     * which keeps coefficients upright. In "2H2O" the first 2 stays plain and the second becomes
     * H_2, and "C12" gives C_{12}.
     */
    private static void appendNumber(@NonNull StringBuilder out, @NonNull StringBuilder pending, @NonNull String digits) {
        // A subscript of more than one digit is braced, so all its digits are lowered.
        final String subscript = digits.length ( ) > 1 ? "{" + digits + "}" : digits;
        // While a run is pending, the preceding character is read from it. After " \cdot " that
        // character is a space, so the 5 in "CuSO4.5H2O" stays plain.
        if (pending.length ( ) > 0) {
            char last = pending.charAt (pending.length ( ) - 1);
            if (isLetter (last) || last == ')' || last == ']') {
                pending.append ('_').append (subscript);
            } else pending.append (digits);
            return;
        }
        // With nothing pending, only a closing bracket already in out subscripts the digits, so
        // "(OH)2" gives (\mathrm{OH})_2. An empty out yields char 0 and keeps them plain.
        char last = lastChar (out);
        if (last == ')' || last == ']') out.append ('_').append (subscript);
        else out.append (digits);
    }

    @NonNull
    private static Result degrade(@NonNull String expr) {
        return new Result(degradeLatex (expr), true);
    }

    @NonNull
    public static String degradeLatex(String expr) {
        final String escaped = escapeForDegrade (expr == null ? "" : expr);
        return "\\mathrm{" + escaped + '}';
    }

    @NonNull
    private static String escapeForDegrade(@NonNull String value) {
        final StringBuilder out = new StringBuilder(value.length ( ) + 8);
        for (int i = 0; i < value.length ( ); i++) {
            final char n = value.charAt (i);
            // The trailing space ends the \backslash control word, so a following letter is not
            // read as part of its name.
            if (n == '\\') out.append ("\\backslash ");
            else if (n == '{' || n == '}' || n == '%') out.append ('\\').append (n);
            else if (n == '$') {
                // Dropped.
            } else if (n == '^' || n == '_') {
                // A script character is kept only when a script operand follows it.
                if (i + 1 < value.length ( ) && isScriptStart (value.charAt (i + 1)))
                    out.append (n);
            } else {
                out.append (n);
            }
        }
        return out.toString ( );
    }

    /**
     * An empty buffer adds nothing, so back-to-back operators create no empty \mathrm{} groups.
     * Scripts collected in pending land inside the same run, e.g. \mathrm{SO_4^{2-}}.
     */
    private static void flush(@NonNull StringBuilder out, @NonNull StringBuilder pending) {
        if (pending.length ( ) == 0) return;
        out.append ("\\mathrm{").append (pending).append ('}');
        pending.setLength (0);
    }

    private static boolean isDigit(char n) {
        return n >= '0' && n <= '9';
    }

    private static boolean isLetter(char n) {
        return Character.isLetter (n);
    }

    /**
     * Whether a character can directly begin a script operand.
     */
    private static boolean isScriptStart(char n) {
        // Mirrors what readScript accepts at its first position: a brace, a run of digits and
        // signs, or one letter.
        return isLetter (n) || isDigit (n) || n == '{' || n == '+' || n == '-';
    }

    private static char lastChar(@NonNull StringBuilder out) {
        return out.length ( ) == 0 ? 0 : out.charAt (out.length ( ) - 1);
    }

    /** @return index of the '}' matching the '{' at {@code open}, or -1. */
    private static int matchBrace(@NonNull String expr, int open) {
        int depth = 0;
        for (int i = open; i < expr.length ( ); i++) {
            char n = expr.charAt (i);
            if (n == '{') depth++;
            else if (n == '}' && --depth == 0) return i;
        }
        return -1;
    }

    @Nullable
    private static Bracket readBracketGroup(@NonNull String expr, int opening) {
        final StringBuilder content = new StringBuilder( );
        int depth = 0;
        // A ']' closes the group only at brace depth 0, so "[{a]b}]" yields content "{a]b}".
        // Reaching the end of input without a closing ']' returns null.
        int i = opening + 1;
        while (i < expr.length ( )) {
            final char n = expr.charAt (i);
            if (n == '{') {
                depth++;
                content.append (n);
            } else if (n == '}') {
                depth--;
                content.append (n);
            } else if (n == ']' && depth == 0) return new Bracket(content.toString ( ).trim ( ), i + 1);
            else content.append (n);
            i++;
        }
        return null;
    }

    private static int readDigits(@NonNull String expr, int i) {
        int end = i;
        while (end < expr.length ( ) && isDigit (expr.charAt (end))) end++;
        return end;
    }

    @Nullable
    private static Script readScript(@NonNull String expr, int pos) {
        if (pos >= expr.length ( )) return null;
        if (expr.charAt (pos) == '{') {
            final int close = matchBrace (expr, pos);
            if (close < 0) return null;
            return new Script(expr.substring (pos + 1, close).trim ( ), close + 1);
        }
        int end = pos;
        while (end < expr.length ( ) && (isDigit (expr.charAt (end)) || expr.charAt (
                end
        ) == '+' || expr.charAt (end) == '-')) {
            end++;
        }
        // Only one letter is taken unbraced: "^ab" scripts "a" and leaves "b" as ordinary text.
        if (end == pos && isLetter (expr.charAt (pos))) end = pos + 1;
        if (end == pos) return null;
        return new Script(expr.substring (pos, end), end);
    }

    private static int skipSpaces(@NonNull String expr, int i) {
        int end = i;
        while (end < expr.length ( ) && (expr.charAt (end) == ' ' || expr.charAt (end) == '\t')) {
            end++;
        }
        return end;
    }

    /**
     * regionMatches returns false when the query would run past the end of target, so no bounds
     * check is needed.
     */
    private static boolean startsWith(@NonNull String target, int offset, @NonNull String query) {
        return target.regionMatches (offset, query, 0, query.length ( ));
    }

    /**
     * @param ce The expression body (the {@code \ce} argument, braces stripped).
     */
    @NonNull
    public static Result translate(final String ce) {
        if (ce == null || ce.isEmpty ( )) return new Result("\\mathrm{}", false);
        final StringBuilder out = new StringBuilder(ce.length ( ) + 16);
        final StringBuilder pending = new StringBuilder( );
        int i = 0;
        while (i < ce.length ( )) {
            final char n = ce.charAt (i);
            // Whitespace is dropped without flushing pending, so "H 2" still gives H_2 and
            // space-separated letters join one run.
            if (n == ' ' || n == '\t' || n == '\n' || n == '\r') {
                i++;
                continue;
            }
            if (isLetter (n)) {
                pending.append (n);
                i++;
                continue;
            }
            if (isDigit (n)) {
                final int end = readDigits (ce, i);
                final String digits = ce.substring (i, end);
                appendNumber (out, pending, digits);
                i = end;
                continue;
            }
            if (n == '+') {
                flush (out, pending);
                out.append (" + ");
                i++;
                continue;
            }
            // Brackets go straight to out, outside any \mathrm run, which lets appendNumber
            // subscript a count that follows ')' or ']'.
            if (n == '(' || n == ')' || n == '[' || n == ']') {
                flush (out, pending);
                out.append (n);
                i++;
                continue;
            }
            // The dot joins the pending run instead of flushing it, so "CuSO4.5H2O" becomes
            // \mathrm{CuSO_4 \cdot 5H_2O}.
            if (n == '.') {
                pending.append (" \\cdot ");
                i++;
                continue;
            }
            if (n == '^' || n == '_') {
                i++;
                final Script script = readScript (ce, i);
                // A '^' or '_' at the end, before an unreadable operand, or with '$' in its
                // operand degrades the whole expression.
                if (script == null || script.content.indexOf ('$') >= 0) return degrade (ce);
                pending.append (n).append ('{').append (script.content).append ('}');
                i = script.end;
                continue;
            }
            // Every remaining character must begin an arrow; a lone '-', '=' or '<' matches none
            // and reaches the fallback below.
            final Arrow arrow = Arrow.match (ce, i);
            if (arrow != null) {
                i += arrow.length;
                final Cond cond = Cond.parse (ce, i);
                if (cond != null && cond.unsupported) return degrade (ce);

                flush (out, pending);
                // Traced: "2H2 + O2 -> 2H2O" yields 2\mathrm{H_2} + \mathrm{O_2} \longrightarrow
                // 2\mathrm{H_2O}, with the arrow padded by spaces like '+'.
                out.append (' ')
                    .append (cond == null ? arrow.latex : cond.toLatex (arrow.leftward))
                    .append (' ');
                if (cond != null) i = cond.end;
                continue;
            }
            // Any other character is unsupported: fall back to plain text.
            return degrade (ce);
        }
        flush (out, pending);
        // out can only be empty here when the input held nothing but whitespace.
        if (out.length ( ) == 0) return new Result("\\mathrm{}", false);
        return new Result(out.toString ( ), false);
    }
}
