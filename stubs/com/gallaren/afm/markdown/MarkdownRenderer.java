// Part of the stand-in for the markdown view library (com.gallaren.afm): turns markdown into an Android Spannable.
// Parsing is commonmark-java's (with GFM tables and strikethrough); $...$ and $$...$$ formulas are drawn by jlatexmath
// with the tree's macros (LatexMacroRegistry), falling back to their TeX source where AWT or the parse fails.
package com.gallaren.afm.markdown;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import com.gallaren.afm.latex.LatexMacroRegistry;
import com.gallaren.afm.styles.CodeStyle;
import com.gallaren.afm.styles.e_2;
import com.gallaren.afm.styles.f_2;
import com.gallaren.afm.styles.j_2;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableRow;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.CustomBlock;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.Parser;
import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MarkdownRenderer {
    private static final char MATH_OPEN = '\uE000';
    private static final char MATH_CLOSE = '\uE001';
    private static final float[] HEADING_SCALE = {1.5f, 1.3f, 1.15f, 1f, 1f, 1f};

    private static final Parser PARSER = Parser.builder()
            .extensions(Arrays.asList(TablesExtension.create(), StrikethroughExtension.create()))
            .build();

    private MarkdownRenderer() {}

    /** Renders markdown with the given style; textSizePx and textColor size and colour the formulas. */
    public static Spanned render(String markdown, f_2 style, Resources res, float textSizePx, int textColor) {
        List<String[]> formulas = new ArrayList<>();
        String source = extractMath(markdown == null ? "" : markdown, formulas);
        SpanVisitor visitor = new SpanVisitor(style, res, textSizePx, textColor, formulas);
        PARSER.parse(source).accept(visitor);
        SpannableStringBuilder out = visitor.out;
        int end = out.length();
        while (end > 0 && out.charAt(end - 1) == '\n') {
            end--;
        }
        out.delete(end, out.length());
        return out;
    }

    /**
     * Replaces each formula outside code with a private-use placeholder (so the parser leaves it whole) and records
     * {tex, "display"|"inline"}. An unclosed or blank delimiter stays text.
     */
    static String extractMath(String src, List<String[]> formulas) {
        StringBuilder out = new StringBuilder(src.length());
        boolean inFence = false;
        String fence = null;
        int i = 0;
        int n = src.length();
        while (i < n) {
            int lineEnd = src.indexOf('\n', i);
            if (lineEnd < 0) {
                lineEnd = n;
            }
            String trimmed = src.substring(i, lineEnd).trim();
            if (inFence) {
                if (trimmed.startsWith(fence)) {
                    inFence = false;
                }
                out.append(src, i, Math.min(lineEnd + 1, n));
                i = lineEnd + 1;
                continue;
            }
            if (trimmed.startsWith("```") || trimmed.startsWith("~~~")) {
                inFence = true;
                fence = trimmed.substring(0, 3);
                out.append(src, i, Math.min(lineEnd + 1, n));
                i = lineEnd + 1;
                continue;
            }
            // Outside fences, formulas may span lines (display math), so scan from here to the end of the paragraph.
            int j = i;
            while (j < n) {
                char ch = src.charAt(j);
                if (ch == '\n') {
                    out.append(ch);
                    j++;
                    break;
                }
                if (ch == '\\' && j + 1 < n) {
                    out.append(ch).append(src.charAt(j + 1));
                    j += 2;
                } else if (ch == '`') {
                    int run = 0;
                    while (j + run < n && src.charAt(j + run) == '`') {
                        run++;
                    }
                    String ticks = src.substring(j, j + run);
                    int close = src.indexOf(ticks, j + run);
                    int stop = close < 0 ? j + run : close + run;
                    out.append(src, j, stop);
                    j = stop;
                } else if (ch == '$') {
                    boolean display = j + 1 < n && src.charAt(j + 1) == '$';
                    String delim = display ? "$$" : "$";
                    int start = j + delim.length();
                    int close = findClose(src, start, delim);
                    String tex = close < 0 ? "" : src.substring(start, close);
                    boolean ok = close >= 0 && !tex.trim().isEmpty() && !tex.contains("\n\n")
                            && (display || (!Character.isWhitespace(tex.charAt(0))
                            && !Character.isWhitespace(tex.charAt(tex.length() - 1))));
                    if (!ok) {
                        out.append(delim);
                        j = start;
                        continue;
                    }
                    out.append(MATH_OPEN).append(formulas.size()).append(MATH_CLOSE);
                    formulas.add(new String[]{tex.trim(), display ? "display" : "inline"});
                    j = close + delim.length();
                } else {
                    out.append(ch);
                    j++;
                }
            }
            i = j;
        }
        return out.toString();
    }

    private static int findClose(String src, int from, String delim) {
        int k = from;
        while (true) {
            int c = src.indexOf(delim, k);
            if (c < 0) {
                return -1;
            }
            if (c > 0 && src.charAt(c - 1) == '\\') {
                k = c + 1;
                continue;
            }
            return c;
        }
    }

    private static final class SpanVisitor extends AbstractVisitor {
        final SpannableStringBuilder out = new SpannableStringBuilder();
        private final f_2 style;
        private final Resources res;
        private final float textSizePx;
        private final int textColor;
        private final List<String[]> formulas;
        private final int indentPx;
        private int listDepth;

        SpanVisitor(f_2 style, Resources res, float textSizePx, int textColor, List<String[]> formulas) {
            this.style = style;
            this.res = res;
            this.textSizePx = textSizePx;
            this.textColor = textColor;
            this.formulas = formulas;
            this.indentPx = Math.round(textSizePx * 1.2f);
        }

        private void blockStart() {
            int len = out.length();
            if (len == 0) {
                return;
            }
            if (out.charAt(len - 1) != '\n') {
                out.append('\n');
            }
            if (listDepth == 0 && (out.length() < 2 || out.charAt(out.length() - 2) != '\n')) {
                out.append('\n');
            }
        }

        private void span(Object what, int start) {
            if (out.length() > start) {
                out.setSpan(what, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void visit(Paragraph paragraph) {
            if (!(paragraph.getParent() instanceof ListItem) || paragraph.getPrevious() != null) {
                blockStart();
            }
            visitChildren(paragraph);
        }

        @Override
        public void visit(Heading heading) {
            blockStart();
            int start = out.length();
            visitChildren(heading);
            span(new StyleSpan(Typeface.BOLD), start);
            int level = Math.max(1, Math.min(6, heading.getLevel()));
            j_2 hs = style.F() == null ? null : style.F().get(level - 1);
            if (hs != null && hs.sizePx > 0) {
                span(new AbsoluteSizeSpan(hs.sizePx), start);
            } else {
                span(new RelativeSizeSpan(hs != null ? hs.sizeEm : HEADING_SCALE[level - 1]), start);
            }
        }

        @Override
        public void visit(Text text) {
            appendWithMath(text.getLiteral());
        }

        @Override
        public void visit(StrongEmphasis node) {
            int start = out.length();
            visitChildren(node);
            span(new StyleSpan(Typeface.BOLD), start);
        }

        @Override
        public void visit(Emphasis node) {
            int start = out.length();
            visitChildren(node);
            span(new StyleSpan(Typeface.ITALIC), start);
        }

        @Override
        public void visit(Code code) {
            CodeStyle cs = style.d();
            int start = out.length();
            out.append(code.getLiteral());
            span(new TypefaceSpan("monospace"), start);
            span(new BackgroundColorSpan(cs.inlineCodeBackgroundColor), start);
            span(new ForegroundColorSpan(cs.inlineFontColor), start);
            if (cs.inlineFontSize > 0) {
                span(new AbsoluteSizeSpan(cs.inlineFontSize), start);
            }
        }

        @Override
        public void visit(FencedCodeBlock block) {
            codeBlock(block.getLiteral());
        }

        @Override
        public void visit(IndentedCodeBlock block) {
            codeBlock(block.getLiteral());
        }

        private void codeBlock(String literal) {
            CodeStyle cs = style.d();
            blockStart();
            int start = out.length();
            String body = literal.endsWith("\n") ? literal.substring(0, literal.length() - 1) : literal;
            out.append(body);
            span(new TypefaceSpan("monospace"), start);
            span(new BackgroundColorSpan(cs.codeBackgroundColor), start);
            span(new ForegroundColorSpan(cs.codeFontColor), start);
            if (cs.codeFontSize > 0) {
                span(new AbsoluteSizeSpan(cs.codeFontSize), start);
            }
        }

        @Override
        public void visit(Link link) {
            e_2 ls = style.o();
            int start = out.length();
            visitChildren(link);
            final boolean underline = ls.underline;
            span(new URLSpan(link.getDestination()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                }
            }, start);
            span(new ForegroundColorSpan(ls.color), start);
        }

        @Override
        public void visit(BlockQuote quote) {
            blockStart();
            int start = out.length();
            visitChildren(quote);
            span(new QuoteSpan(0xFFCCCCCC), start);
        }

        @Override
        public void visit(BulletList list) {
            listBlock(list);
        }

        @Override
        public void visit(OrderedList list) {
            listBlock(list);
        }

        private void listBlock(Node list) {
            if (listDepth == 0) {
                blockStart();
            }
            listDepth++;
            visitChildren(list);
            listDepth--;
        }

        @Override
        public void visit(ListItem item) {
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
            int start = out.length();
            Node parent = item.getParent();
            if (parent instanceof OrderedList) {
                OrderedList ol = (OrderedList) parent;
                int index = ol.getMarkerStartNumber() == null ? 1 : ol.getMarkerStartNumber();
                for (Node n = parent.getFirstChild(); n != null && n != item; n = n.getNext()) {
                    index++;
                }
                out.append(String.valueOf(index)).append(". ");
            } else {
                out.append("\u2022 ");
            }
            visitChildren(item);
            span(new LeadingMarginSpan.Standard(indentPx * (listDepth - 1)), start);
        }

        @Override
        public void visit(ThematicBreak thematicBreak) {
            blockStart();
            out.append("\u2014\u2014\u2014");
        }

        @Override
        public void visit(SoftLineBreak softLineBreak) {
            out.append('\n');
        }

        @Override
        public void visit(HardLineBreak hardLineBreak) {
            out.append('\n');
        }

        @Override
        public void visit(HtmlInline htmlInline) {
            out.append(htmlInline.getLiteral());
        }

        @Override
        public void visit(HtmlBlock htmlBlock) {
            blockStart();
            out.append(htmlBlock.getLiteral().trim());
        }

        @Override
        public void visit(CustomBlock block) {
            if (block instanceof TableBlock) {
                blockStart();
            }
            visitChildren(block);
        }

        @Override
        public void visit(CustomNode node) {
            if (node instanceof Strikethrough) {
                int start = out.length();
                visitChildren(node);
                span(new StrikethroughSpan(), start);
            } else if (node instanceof TableRow) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
                int start = out.length();
                visitChildren(node);
                if (node.getParent() instanceof TableHead) {
                    span(new StyleSpan(Typeface.BOLD), start);
                }
            } else if (node instanceof TableCell) {
                if (node.getPrevious() != null) {
                    out.append(" | ");
                }
                visitChildren(node);
            } else {
                visitChildren(node);
            }
        }

        private void appendWithMath(String literal) {
            int i = 0;
            while (i < literal.length()) {
                int open = literal.indexOf(MATH_OPEN, i);
                int close = open < 0 ? -1 : literal.indexOf(MATH_CLOSE, open);
                if (open < 0 || close < 0) {
                    out.append(literal, i, literal.length());
                    return;
                }
                out.append(literal, i, open);
                String[] formula = formulas.get(Integer.parseInt(literal.substring(open + 1, close)));
                appendFormula(formula[0], "display".equals(formula[1]));
                i = close + 1;
            }
        }

        private void appendFormula(String tex, boolean display) {
            int start = out.length();
            out.append(tex);
            BitmapDrawable drawable = drawFormula(tex, display);
            if (drawable != null) {
                span(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start);
            } else {
                span(new TypefaceSpan("monospace"), start);
            }
        }

        private BitmapDrawable drawFormula(String tex, boolean display) {
            try {
                LatexMacroRegistry.install();
                TeXIcon icon = new TeXFormula(tex).createTeXIcon(
                        display ? TeXConstants.STYLE_DISPLAY : TeXConstants.STYLE_TEXT, textSizePx);
                icon.setForeground(new java.awt.Color(textColor, true));
                int w = Math.max(1, icon.getIconWidth());
                int h = Math.max(1, icon.getIconHeight());
                java.awt.image.BufferedImage image =
                        new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = image.createGraphics();
                icon.paintIcon(null, g, 0, 0);
                g.dispose();
                int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
                BitmapDrawable drawable = new BitmapDrawable(res, Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
                drawable.setBounds(0, 0, w, h);
                return drawable;
            } catch (Throwable e) {
                // No AWT on this runtime, or TeX the parser rejects: the formula stays as its source.
                return null;
            }
        }
    }
}
