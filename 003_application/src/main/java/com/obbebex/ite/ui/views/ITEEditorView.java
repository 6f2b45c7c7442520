package com.obbebex.ite.ui.views;

/**
 * An editor part showing one model element.
 */
public interface ITEEditorView {

	/**
	 * The element the editor currently shows, or null.
	 */
	Object getCurrentInputElement();
}
