/*
 * Contract for a form element: lifecycle, visibility, enablement, validation and conditional
 * listeners.
 */
package br.com.ralvilia.formbuilder;

public interface Component {

	void submit();

	Object getTag();

	void reset();

	void show();

	void hide();

	void disable();

	void enable();

	boolean isValid();

	void registerConditional(Conditional conditional);

}
