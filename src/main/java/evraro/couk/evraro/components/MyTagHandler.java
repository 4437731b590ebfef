/*
 * Turns ul, ol and li tags into plain-text lines while Html.fromHtml builds the output. Each item
 * starts on a new line with a bullet or its running number, indented four spaces per enclosing
 * list level. A stack holds one counter per open list, so nested lists keep separate numbering.
 */
package evraro.couk.evraro.components;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pinta las listas html (ul, ol, li) que Html.fromHtml no trata: viñetas en ul, números en ol.
 */
public class MyTagHandler implements Html.TagHandler {
    private final Deque<int[]> listas = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // -1 = lista sin numerar; >= 0 = último número usado
                listas.push(new int[]{tag.equalsIgnoreCase("ol") ? 0 : -1});
            } else if (!listas.isEmpty()) {
                listas.pop();
            }
            nuevaLinea(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                nuevaLinea(output);
                int[] lista = listas.peek();
                StringBuilder sangria = new StringBuilder();
                // The loop starts at 1, so top-level items have no indent and a list nested two
                // deep gets four spaces.
                for (int i = 1; i < listas.size(); i++) {
                    sangria.append("    ");
                }
                // An li outside any list, or inside a ul, gets a bullet.
                if (lista != null && lista[0] >= 0) {
                    lista[0]++;
                    output.append(sangria).append(String.valueOf(lista[0])).append(". ");
                } else {
                    output.append(sangria).append("\u2022 ");
                }
            } else {
                nuevaLinea(output);
            }
        }
    }

    private void nuevaLinea(Editable output) {
        // Adds a newline only when the text does not already end with one, so consecutive tags
        // leave no blank lines and nothing is added at the very start.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
