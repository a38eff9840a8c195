/*
 * Exposes a wrapped source object as an editable accessible text component by calling its methods
 * by name through ReflectionUtils on the inherited source field. Text reads go through getText,
 * which fetches the source's whole text on every call. Writes go through setText. getCharCount
 * instead asks the source for getLength, so the count and the text are obtained separately.
 * getAtIndex checks the index against freshly read text, then either picks a character or hands
 * word and sentence lookups to the inherited getPartAtIndex.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;

public class AccessibleJFTextArea extends AccessibleJFContainer implements AccessibleEditableText {


    public AccessibleJFTextArea(Object source) {
        super(source);
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TEXT;
    }



    @Override
    public String getAfterIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public String getAtIndex(int part, int index) {
        // The text is read anew on each call, so the bounds check and the lookup below work on the
        // same snapshot.
        String text = getText();
        // Null text or an index outside 0..length-1 yields null; for text "abc", index 3 fails the
        // check while index 2 passes.
        if (text == null || index < 0 || index >= text.length()) {
            return null;
        }
        switch (part) {
            case AccessibleText.CHARACTER:
                // For text "abc" and index 1 this returns "b".
                return String.valueOf(text.charAt(index));
            case AccessibleText.WORD:
            // WORD and SENTENCE share one path, and the inherited helper receives the already
            // checked text instead of fetching it again.
            case AccessibleText.SENTENCE:
                return getPartAtIndex(text, part, index);
        }

        // Any part value other than the three handled constants falls through to null.
        return null;
    }

    @Override
    public String getBeforeIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public int getCaretPosition() {
        return 0;
    }

    @Override
    public int getCharCount() {
        // The cast expects the source's getLength to return an Integer; a null result is reported
        // as 0 characters.
        Integer length = (Integer) ReflectionUtils.callMethod(source, "getLength");
        return length != null ? length : 0;
    }

    @Override
    public AttributeSet getCharacterAttribute(int i) {
        return null;
    }

    @Override
    public Rectangle getCharacterBounds(int i) {
        return null;
    }

    @Override
    public int getIndexAtPoint(Point point) {
        return 0;
    }

    @Override
    public String getSelectedText() {
        return null;
    }

    @Override
    public int getSelectionEnd() {
        return 0;
    }

    @Override
    public int getSelectionStart() {
        return 0;
    }

    @Override
    public void setTextContents(String s) {
        // Whole-text replacement goes straight to the source's setText through the private helper.
        setText(s);
    }


    @Override
    public void cut(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void delete(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public String getTextRange(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void insertTextAtIndex(int index, String s) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void paste(int startIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void replaceText(int startIndex, int endIndex, String s) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void selectText(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void setAttributes(int startIndex, int endIndex, AttributeSet attributeSet) {
        throw new UnsupportedOperationException("Not implemented yet");

    }

    private void setText(String text) {
        ReflectionUtils.callMethod(source, "setText", text);
    }

    private String getText() {
        // The cast expects a String or null from the source; getAtIndex treats null as no text.
        return (String) ReflectionUtils.callMethod(source, "getText");
    }
}
