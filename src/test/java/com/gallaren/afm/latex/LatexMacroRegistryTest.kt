/*
 * Exercises the app's LaTeX layer with plain JUnit, without Robolectric.
 * LatexMacroRegistry.install adds macros that every TeXFormula parsed afterwards accepts, and
 * ChemFormulaTranslator turns chemistry notation into LaTeX. The first check needs \pdv not yet
 * installed in this JVM, because install changes parsing for everything that follows.
 */
package com.gallaren.afm.latex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import org.scilab.forge.jlatexmath.ParseException
import org.scilab.forge.jlatexmath.TeXConstants
import org.scilab.forge.jlatexmath.TeXFormula

/** LaTeX in a reply is parsed with the app's macros (\ce and the physics shorthands). */
class LatexMacroRegistryTest {
    @Test
    fun installedMacrosParseInFormulas() {
        // Before install, \pdv is unknown and the constructor throws ParseException; reaching the
        // AssertionError line fails the test.
        try {
            TeXFormula("\\pdv{f}{x}")
            throw AssertionError("\\pdv is unknown before install")
        } catch (expected: ParseException) {
        }
        LatexMacroRegistry.install()
        // A second install must not throw.
        LatexMacroRegistry.install()
        TeXFormula("\\ce{2H2 + O2 -> 2H2O} \\pdv{f}{x} \\abs{y}")
        // dcases is an environment rather than a command, and it parses too.
        TeXFormula("\\begin{dcases} a & b \\end{dcases}")
        // Layout happens only when the icon is built, so painting it into an image proves
        // \xlongequal renders; a zero width would mean it drew nothing.
        val icon = TeXFormula("a \\xlongequal{x} b").createTeXIcon(TeXConstants.STYLE_DISPLAY, 20f)
        val image = BufferedImage(icon.iconWidth, icon.iconHeight, BufferedImage.TYPE_INT_ARGB)
        icon.paintIcon(null, image.createGraphics(), 0, 0)
        assertTrue(icon.iconWidth > 0)
    }

    @Test
    fun chemistryTranslatesAndDegradesUnsupportedInput() {
        // Coefficients stay outside \mathrm, element counts become subscripts, and -> becomes
        // \longrightarrow.
        val ok = ChemFormulaTranslator.translate("2H2 + O2 -> 2H2O")
        assertFalse(ok.degraded)
        assertEquals("2\\mathrm{H_2} + \\mathrm{O_2} \\longrightarrow 2\\mathrm{H_2O}", ok.latex)
        // A braced charge becomes a superscript inside the same \mathrm group, and a two-digit
        // count such as 12 is wrapped in braces.
        assertEquals("\\mathrm{SO_4^{2-}}", ChemFormulaTranslator.translate("SO4^{2-}").latex)
        assertEquals("\\mathrm{C_6H_{12}O_6}", ChemFormulaTranslator.translate("C6H12O6").latex)
        // Input it cannot handle is marked degraded but still returned: the backslash becomes
        // \backslash and the trailing underscore is dropped.
        val bad = ChemFormulaTranslator.translate("a\\b_")
        assertTrue(bad.degraded)
        assertEquals("\\mathrm{a\\backslash b}", bad.latex)
        // Blank input gives an empty \mathrm group.
        assertEquals("\\mathrm{}", ChemFormulaTranslator.translate("   ").latex)
    }

    @Test
    fun aBracketedProductAfterASpaceIsNotTakenAsTheArrowsCondition() {
        // After "-> " with a space, a bracket starts the product; only a bracket right after the
        // arrow, as in ->[heat], becomes the condition written over it.
        val complex = "[\\mathrm{Cu}(\\mathrm{NH_3})_4]\\mathrm{^{2+}}"
        assertEquals("\\mathrm{A} \\longrightarrow $complex", ChemFormulaTranslator.translate("A -> [Cu(NH3)4]^2+").latex)
        assertEquals(
            "\\mathrm{A} \\xrightarrow{\\text{heat}} $complex",
            ChemFormulaTranslator.translate("A ->[heat] [Cu(NH3)4]^2+").latex)
    }
}
