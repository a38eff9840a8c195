/*
 * Exposes a JBK text field as accessible text, reading its content through reflective getText and
 * getLength calls and writing it through setText. Character, word and sentence lookup at an index
 * work. Caret, selection and geometry queries return fixed values, and the other editing calls
 * throw UnsupportedOperationException.
 */
package com.zalretec.CustomAccessible.JBK;

import com.zalretec.CustomAccessible.ReflectionUtils;

import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.text.AttributeSet;

public class AccessibleJFField extends AccessibleJFComponent implements AccessibleEditableText {
    public AccessibleJFField(Object source) {
        super(source);
    }

    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TEXT;
    }

    public String getAfterIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Returns null for null text, an index outside 0..length-1, or a part other than character,
     * word or sentence. With text "hi there", index 4 gives "t", "there" or the whole sentence.
     */
    public String getAtIndex(int part, int index) {
        String text = (String) ReflectionUtils.callMethod(source, "getText");
        if ((text != null) && (index >= 0) && (index < text.length())) {
            switch(part) {
                case AccessibleText.CHARACTER:
                    return Character.toString(text.charAt(index));

                case AccessibleText.WORD:
                case AccessibleText.SENTENCE:
                    return getPartAtIndex(text, part, index);

                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    public String getBeforeIndex(int part, int index) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Caret, selection start and end, and index at point all report 0, and selected text reports
     * null, whatever the field holds.
     */
    public int getCaretPosition() {
        return 0;
    }

    /**
     * The count comes from the source's getLength, not from the text that getAtIndex reads; a null
     * result gives 0.
     */
    public int getCharCount() {
        Integer length = (Integer) ReflectionUtils.callMethod(source, "getLength");
        return (length!=null) ? length.intValue() : 0;
    }

    public AttributeSet getCharacterAttribute(int i) {
        return null;
    }

    public Rectangle getCharacterBounds(int i) {
        return null;
    }

    public int getIndexAtPoint(Point pt) {
        return 0;
    }

    public String getSelectedText() {
        return null;
    }

    public int getSelectionEnd() {
        return 0;
    }

    public int getSelectionStart() {
        return 0;
    }

    /**
     * Replaces the whole content through the source's setText; this is the only supported write
     * operation.
     */
    public void setTextContents(String s) {
        ReflectionUtils.callMethod(source, "setText", new Object[] {s});
    }

    public void cut(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public void delete(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public String getTextRange(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public void insertTextAtIndex(int index, String s) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public void paste(int startIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public void replaceText(int startIndex, int endIndex, String s) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public void selectText(int startIndex, int endIndex) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
    public void setAttributes(int startIndex, int endIndex,  AttributeSet as) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
