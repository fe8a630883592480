/*
 * Declares one operation, show, for an object that displays a prompt.
 */
package com.cymevio.fruitbox;

public interface PromptDialog {
    public void show();
}
