/*
 * Registers extra commands and environments in jlatexmath's static macro tables, once per process.
 * \xlongequal and \ce are bound to methods of classes named by string. The rest are text templates
 * whose #1 and #2 stand for arguments and are expanded by the parser. install must run before any
 * formula using these names is parsed; later calls return at once.
 */
package com.gallaren.afm.latex;

import org.scilab.forge.jlatexmath.MacroInfo;
import org.scilab.forge.jlatexmath.NewCommandMacro;
import org.scilab.forge.jlatexmath.NewEnvironmentMacro;

public final class LatexMacroRegistry {
    /**
     * Each class is named only in its string, so moving or renaming CeMacros or XLongEqualMacros
     * must be mirrored here.
     */
    private static final String CE_MACROS = "com.gallaren.afm.latex.CeMacros";
    private static final String X_LONG_EQUAL_MACROS = "com.gallaren.afm.latex.XLongEqualMacros";

    /**
     * Read outside the lock on the fast path; volatile makes the write at the end of install
     * visible there.
     */
    private static volatile boolean installed;

    private LatexMacroRegistry() {}

    public static void install() {
        if (installed) return;
        synchronized (LatexMacroRegistry.class) {
            // Checked again under the lock, so two threads racing past the first check register
            // everything only once.
            if (installed) return;
            // Macros backed by methods looked up by class and method name.
            MacroInfo.Commands.put(
                    "xlongequal",
                    new MacroInfo(
                            X_LONG_EQUAL_MACROS,
                            "xlongequal",
                            1.0f,
                            1.0f));
            // The \ce source is translated to plain LaTeX, then re-parsed.
            MacroInfo.Commands.put(
                    "ce",
                    new MacroInfo(CE_MACROS, "ce", 1.0f, 0.0f));
            installAliases();
            installCommandTemplates();
            installEnvironments();
            // Set only after every registration, so a thread that sees true also sees the complete
            // tables.
            installed = true;
        }
    }

    /*
     * Commands that map onto ones the parser already knows under another name.
     */
    private static void installAliases() {
        template("coloneqq", "\\colonequals", 0);
        template("eqqcolon", "\\equalscolon", 0);
        template("overbracket", "\\overbrack{#1}", 1);
        template("underbracket", "\\underbrack{#1}", 1);
        template("bm", "\\boldsymbol{#1}", 1);
        template("braket", "\\Braket{#1|#2}", 2);
        template("ring", "\\mathring{#1}", 1);
        template("mkern", "\\kern{#1}", 1);
        template("cancel", "\\st{#1}", 1);
    }

    private static void installCommandTemplates() {
        // Text style switches, approximated.
        template("textnormal", "\\text{#1}", 1);
        template("textup", "\\text{#1}", 1);
        template("textmd", "\\text{#1}", 1);
        template("textsl", "\\mathit{#1}", 1);
        template("emph", "\\mathit{#1}", 1);
        // Dirac delimiters.
        template("bra", "\\left\\langle{#1}\\right\\vert", 1);
        template("ket", "\\left\\vert{#1}\\right\\rangle", 1);
        // Numbering and line-break hints render as nothing.
        template("notag", "", 0);
        template("nonumber", "", 0);
        template("allowbreak", "", 0);
        template("shortintertext", "\\intertext{#1}", 1);
        template("color", "\\textcolor{#1}{#2}", 2);
        template("mathstrut", "\\vphantom{(}", 0);
        // Delimiter and physics shorthands.
        template("abs", "\\left|#1\\right|", 1);
        template("norm", "\\left\\|#1\\right\\|", 1);
        template("comm", "\\left[#1,#2\\right]", 2);
        template("anticomm", "\\left\\{#1,#2\\right\\}", 2);
        template("eval", "\\left.#1\\right|_{#2}", 2);
        template("vb", "\\mathbf{#1}", 1);
        template("va", "\\vec{#1}", 1);
        template("dv", "\\frac{d#1}{d#2}", 2);
        template("pdv", "\\frac{\\partial #1}{\\partial #2}", 2);
        // Group delimiters written as commands.
        template("begingroup", "{", 0);
        template("endgroup", "}", 0);
        template("bgroup", "{", 0);
        template("egroup", "}", 0);
        template("bigm", "\\mathrel{\\big#1}", 1);
    }

    /**
     * Environments defined by fixed begin and end templates.
     */
    private static void installEnvironments() {
        // equation becomes display math, so its content is laid out as inside \[...\].
        NewEnvironmentMacro.addNewEnvironment(
                "equation", "\\[", "\\]", 0);
        NewEnvironmentMacro.addNewEnvironment(
                "dcases",
                "\\left\\{\\begin{array}{l@{\\!}l}\\displaystyle",
                "\\end{array}\\right.",
                0);
        NewEnvironmentMacro.addNewEnvironment(
                "rcases",
                "\\left.\\begin{array}{l@{\\!}l}",
                "\\end{array}\\right\\}",
                0);
    }

    /**
     * args is the count of #n parameters the definition uses; zero makes a plain text replacement.
     */
    private static void template(String name, String definition, int args) {
        NewCommandMacro.addNewCommand(name, definition, args);
    }
}
