// Stand-in for Minecraft's DrawContext (class_332): records what is drawn, in screen coordinates, into `drawn`.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
    /** One drawn thing: kind is text, fill, item, button, field or sprite; x/y/w/h are screen pixels. */
    public record Drawn(String kind, String text, int x, int y, int w, int h, int color) {
        @Override public String toString() {
            return kind + (text != null ? " \"" + text + "\"" : "") + " @" + x + "," + y
                    + (kind.equals("text") ? "" : " " + w + "x" + h) + String.format(" #%06X", color & 0xFFFFFF);
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_4587 method_51448() { return matrices; }

    /** Fills a rectangle. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    /** Draws a string; returns the x after it. */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y, renderer.method_1727(text), renderer.field_2000, color);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** Draws a text; its style colour, when it has one, wins over {@code color}. */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        Integer styled = text.method_10866().color;
        return method_51433(renderer, text.getString(), x, y, styled != null ? styled : color, shadow);
    }

    /** Draws a string with shadow, centred on {@code centerX}. */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    /** Draws an item icon (16x16). */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        String name = stack.method_7964().getString();
        record("item", stack.method_7947() > 1 ? name + " x" + stack.method_7947() : name, x, y, 16, 16, 0xFFFFFF);
    }

    /** Starts clipping to a rectangle. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{matrices.x(x1), matrices.y(y1), matrices.x(x2), matrices.y(y2)});
    }

    public void method_44380() { scissors.pop(); }

    /** Records one drawn thing unless it lies wholly outside the clip rectangle. */
    void record(String kind, String text, int x, int y, int w, int h, int color) {
        int sx = matrices.x(x), sy = matrices.y(y);
        int sw = matrices.x(x + w) - sx, sh = matrices.y(y + h) - sy;
        int[] clip = scissors.peek();
        if (clip != null && (sx >= clip[2] || sy >= clip[3] || sx + sw <= clip[0] || sy + sh <= clip[1])) return;
        drawn.add(new Drawn(kind, text, sx, sy, sw, sh, color));
    }
}
